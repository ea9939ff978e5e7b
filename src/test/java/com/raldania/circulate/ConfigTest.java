/*
 * Turns vibration off in the options, leaves through the exit question, and checks the config
 * record that the exit wrote. A second start must then read that record back, and a platform
 * destroy must stop the frame loop.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;

import org.junit.Test;

import unnamed.RecordStorage;

public class ConfigTest {

    @Test
    public void exitSavesConfigTheNextStartReadsItAndADestroyEndsTheGameLoop() throws Exception {
        Emulator.startToMenu(Emulator.RIGHT_SOFT);
        Emulator.select(SceneRenderer.texts[14]);
        Emulator.waitFor("the options", () -> CirculateCanvas.screenState == 10);
        // The option's label is the setting's text and its current value joined by a space.
        Emulator.select(SceneRenderer.texts[22] + " " + SceneRenderer.texts[25]);
        Emulator.waitFor("vibration off", () -> !CirculateCanvas.vibrateOn);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the main menu", () -> CirculateCanvas.screenState == 5);
        Emulator.select(SceneRenderer.texts[17]);
        Emulator.waitFor("the exit question", () -> CirculateCanvas.screenState == 14);
        // Left soft confirms the exit question, which ends the loop and saves.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the end of the game loop", () -> !GameMIDlet.canvas.midlet.running);
        DataInputStream saved = RecordStorage.load("Config");
        // The record holds one UTF string of '#'-ended fields, compared as a whole.
        assertEquals("0#1#0#", saved.readUTF());

        // vibrateOn is forced true first, so a false after the restart can only come from the
        // loaded record.
        CirculateCanvas.vibrateOn = true;
        Emulator.start();
        assertFalse(CirculateCanvas.vibrateOn);

        GameMIDlet.canvas.midlet.destroyApp(true);
        // Half a second lets the loop finish any frame in progress; frameTime must then stand
        // still for 300 ms more.
        Thread.sleep(500);
        long lastFrame = CirculateCanvas.frameTime;
        Thread.sleep(300);
        assertEquals("no frame after the platform's destroy", lastFrame, CirculateCanvas.frameTime);
    }
}
