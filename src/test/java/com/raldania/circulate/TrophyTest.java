/*
 * Checks that a trophy earned while winning a level is shown in a pop-up, written to the
 * "Trophies" record and read back when the game starts again.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.RecordStorage;

public class TrophyTest {

    @Test
    public void aTrophyEarnedInALevelIsShownKeptAndReadAtTheNextStart() throws Exception {
        Emulator.startToMenu(Emulator.RIGHT_SOFT);
        Emulator.toBoard();
        // Presets trophy 13's progress to 48 so winning the first level takes it to 50, which
        // earns it.
        CirculateCanvas.trophyProgress[13] = 48;
        Emulator.play(0);
        Emulator.waitFor("the win", () -> CirculateCanvas.screenState == 17);
        Emulator.pause();
        assertTrue(CirculateCanvas.trophyEarned[13]);
        assertFalse(CirculateCanvas.trophyEarned[14]);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the trophy pop-up", () -> CirculateCanvas.screenState == 9);
        // After the win, FIRE shows the pop-up (state 9) for trophy 13; FIRE again leads to the
        // board.
        assertEquals(13, CirculateCanvas.pendingTrophy);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the level board", () -> CirculateCanvas.screenState == 6);
        String[] saved = RecordStorage.load("Trophies").readUTF().split("#");
        // Each trophy takes four fields, so trophy 13's progress and earned flag are at indexes 52
        // and 53.
        assertEquals("50", saved[4 * 13]);
        assertEquals("1", saved[4 * 13 + 1]);

        // Clears the flag in memory only; starting again must restore it and the progress from the
        // record.
        CirculateCanvas.trophyEarned[13] = false;
        Emulator.start();
        assertTrue(CirculateCanvas.trophyEarned[13]);
        assertEquals(50, CirculateCanvas.trophyProgress[13]);
    }
}
