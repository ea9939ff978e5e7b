/*
 * Starts the game from scratch and answers the sound question with FIRE, expecting sound on, menu
 * music 0 and the main menu with texts[11] selected.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void answeringYesToSoundReachesTheMainMenuWithMusic() {
        Emulator.start();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the main menu", () -> CirculateCanvas.screenState == 5);
        assertTrue(CirculateCanvas.soundOn);
        assertEquals(0, SoundPlayer.currentMusic);
        assertEquals(SceneRenderer.texts[11], CirculateCanvas.menuPanel.selectedItem());
    }
}
