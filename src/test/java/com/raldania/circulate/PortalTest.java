package com.raldania.circulate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class PortalTest {

    @Test
    public void thePortalItemAsksThePlatformToOpenItsAddressThenEnds() {
        Vector<String> messages = new Vector<String>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        Emulator.startToMenu(Emulator.FIRE);
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        assertTrue(game instanceof GameMIDlet);
        Emulator.select(SceneRenderer.texts[12]);
        Emulator.waitFor("the platform request", () -> messages.toString().contains("http://"));
        Emulator.waitFor("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
