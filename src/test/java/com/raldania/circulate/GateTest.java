/*
 * Runs on one emulator started in the class setup, at the level board. Each test marks the level
 * before its target solved, steps the board cursor right to the target and fires. It then checks
 * that the activation notice opens and closes and that the screen state afterwards is still the
 * board or the result. Level indices are zero-based, so index 9 is the tenth level.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.RecordStorage;

/**
 * The activation notice before level 10 answers unpaid, so level 10 stays closed. The notice
 * after the result of level 9 comes back at every key there, so that test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GateTest {

    @BeforeClass
    public static void startOnTheBoard() {
        // Right soft answers no to the sound question.
        Emulator.startToMenu(Emulator.RIGHT_SOFT);
        Emulator.toBoard();
    }

    /**
     * Steps the cursor right one level at a time, waiting for each step before the next press.
     */
    private static void toLevel(int level) {
        while (CirculateCanvas.currentLevel != level) {
            int before = CirculateCanvas.currentLevel;
            Emulator.press(Emulator.RIGHT);
            Emulator.waitFor("a step on", () -> CirculateCanvas.currentLevel != before);
        }
    }

    /**
     * The first fire opens the notice over the current screen and the second closes it. The extra
     * pause lets the frame finish before the state is checked.
     */
    private static void noticeOpensAndCloses(int state) {
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the activation notice", () -> GameMIDlet.canvas.helpActive);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the notice to close", () -> !GameMIDlet.canvas.helpActive);
        Emulator.pause();
        assertEquals(state, CirculateCanvas.screenState);
    }

    @Test
    public void closedBeforeLevelTenEvenWithTheCheat() throws Exception {
        // Index 8, the ninth level, is marked solved before the cursor moves to index 9.
        CirculateCanvas.levelSolved[8] = 1;
        toLevel(9);
        // Back on the board (state 6) rather than in the level intro shows that the tenth level
        // did not open.
        noticeOpensAndCloses(6);
        for (char key : "19771106".toCharArray()) {
            Emulator.press(key);
        }
        // The wait accepts index 9 only, so the second try is on the tenth level again.
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor("level 10", () -> CirculateCanvas.currentLevel == 9);
        noticeOpensAndCloses(6);
        // The notice's record store must still exist after both tries.
        assertNotNull("the notice keeps its record", RecordStorage.load("tencent"));
    }

    @Test
    public void shownAfterTheResultOfLevelNine() throws Exception {
        CirculateCanvas.levelSolved[7] = 1;
        // The ninth level's file is swapped before the cursor reaches it, so Emulator.play opens
        // this content and the test waits for its win.
        CirculateCanvas.levelFiles[8] = "0,0,5,255,255,255,0,0,0\nBA,0,0,-20,0,-,0,0\nBA,0,0,20,0,-,0,0\nEND";
        toLevel(8);
        Emulator.play(8);
        Emulator.waitFor("the win", () -> CirculateCanvas.screenState == 17);
        // The notice appears over the result, and state 17 must remain after it closes.
        noticeOpensAndCloses(17);
    }
}
