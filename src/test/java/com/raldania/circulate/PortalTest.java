/*
 * Checks the portal menu item (texts[12]), which hands an address to the platform. First the
 * platform's MicroEmulator is replaced by a dynamic proxy that refuses platformRequest with
 * ConnectionNotFoundException and passes every other call through; the game must stay on the main
 * menu with its menu music. Then the real emulator is put back and the item chosen again; the
 * request reaches the platform, shown through its Message listener, and the game's MIDlet ends.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

public class PortalTest {

    @Test
    public void thePortalItemAsksThePlatformToOpenItsAddressThenEndsOrStaysWhenItCannot() {
        Vector<String> messages = new Vector<String>();
        // Collects the text of each platform message, the only sign here that the real emulator
        // received the request.
        Message.addListener((level, title, text, error) -> messages.add(text));
        Emulator.startToMenu(Emulator.FIRE);
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        assertTrue(game instanceof GameMIDlet);

        MicroEmulator platform = MIDletBridge.getMicroEmulator();
        AtomicBoolean refused = new AtomicBoolean();
        // Wraps the current emulator so only platformRequest fails; the flag records that the game
        // reached it.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                if (method.getName().equals("platformRequest")) {
                    refused.set(true);
                    throw new ConnectionNotFoundException("no browser");
                }
                // Every other method goes through reflection to the real emulator, so the game
                // runs as normal while wrapped.
                return method.invoke(platform, args);
            }));
        Emulator.select(SceneRenderer.texts[12]);
        Emulator.waitFor("the refused request", refused::get);
        Emulator.waitFor("the menu music again", () -> SoundPlayer.currentMusic == 0);
        // After the refusal the game is still on the main menu in state 5 and is the same MIDlet
        // instance.
        assertEquals("a refused address leaves the game on the menu", 5, CirculateCanvas.screenState);
        assertTrue(MIDletBridge.getCurrentMIDlet() == game);
        // Restores the real emulator before the second try so the request is carried out.
        MIDletBridge.setMicroEmulator(platform);

        // FIRE selects the portal item again, as the menu selection has not moved.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the platform request", () -> messages.toString().contains("http://"));
        Emulator.waitFor("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
