/*
 * Plays the game's own first level and moves about the level board, driving the canvas through the
 * Emulator helper by key presses and checking the static state of CirculateCanvas. All three tests
 * share one game, started once on the board, so each leaves the board showing for the next. Scores
 * and best stars are read both from memory and from the "Scores" record the game writes after a
 * win.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.RecordStorage;

/** The level board and the game's own first level, played through the canvas. */
public class LevelTest {

    /**
     * Starts once for the whole class, answering the start question with RIGHT_SOFT where the menu
     * tests use FIRE, then opens the level board.
     */
    @BeforeClass
    public static void startOnTheBoard() {
        Emulator.startToMenu(Emulator.RIGHT_SOFT);
        Emulator.toBoard();
    }

    @Test
    public void theFirstLevelIsWonAndItsBestIsKept() throws Exception {
        Emulator.play(0);
        Emulator.waitFor("the win", () -> CirculateCanvas.screenState == 17);
        Emulator.pause();
        // The score is derived from the time: a win in 30000 ms gives (91000 - 30000) / 100 = 610,
        // and a win must take under 46000 ms.
        long time = CirculateCanvas.levelTimes[0];
        assertTrue(time > 0 && time < 46000);
        assertEquals((91000 - time) / 100, CirculateCanvas.levelScores[0]);
        assertEquals(5, CirculateCanvas.levelBestStars[0]);
        String scores = RecordStorage.load("Scores").readUTF();
        // The saved record begins with the time, the score, the five stars and a 1, each followed
        // by '#'.
        assertTrue(scores, scores.startsWith(time + "#" + CirculateCanvas.levelScores[0] + "#5#1#"));
        Emulator.backToBoard();
        assertEquals("the next level is selected", 1, CirculateCanvas.currentLevel);
        Emulator.play(1);
        Emulator.backToBoard();
    }

    @Test
    public void aLevelAfterAnUnsolvedOneIsRefused() throws Exception {
        // Steps right until the fifth level is selected; the short sleep lets each key reach the
        // canvas before currentLevel is read again.
        while (CirculateCanvas.currentLevel != 4) {
            Emulator.press(Emulator.RIGHT);
            Thread.sleep(50);
        }
        Emulator.press(Emulator.FIRE);
        Thread.sleep(500);
        // Level 4 is refused because the levels before it are not won, so FIRE leaves the board in
        // state 6 instead of opening the level.
        assertEquals(6, CirculateCanvas.screenState);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.LEFT);
        }
        // Four steps left bring the selection back to the first level for the other tests.
        Emulator.waitFor("level 1", () -> CirculateCanvas.currentLevel == 0);
    }

    @Test
    public void theBoardWrapsAround() {
        int start = CirculateCanvas.currentLevel;
        Emulator.press(Emulator.LEFT);
        // The board has 50 levels and wraps, so one step left from level 0 lands on (0 + 49) % 50
        // = 49, and one step right returns.
        Emulator.waitFor("a step back", () -> CirculateCanvas.currentLevel == (start + 49) % 50);
        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor("a step on", () -> CirculateCanvas.currentLevel == start);
    }
}
