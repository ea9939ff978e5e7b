/*
 * Enters the cheat code on the main menu, checks the star total and time limit it sets, then plays
 * a level and uses '*' to switch the debug overlay on and off and '#' to win.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class CheatTest {

    /** Keeps the text of every string drawn. */
    static class Texts extends Graphics {
        /**
         * Collects each string passed to drawString, one per line.
         */
        final StringBuffer drawn = new StringBuffer();

        public void drawString(String s, int x, int y, int anchor) {
            drawn.append(s).append('\n');
        }
    }

    /**
     * Paints one frame on the test thread into the recording Graphics and returns all the text
     * drawn.
     */
    private static String paint() {
        Texts g = new Texts();
        GameMIDlet.canvas.paint(g);
        return g.drawn.toString();
    }

    @Test
    public void theCodeGivesStarsAShortLimitAWinKeyAndTheDebugCounters() throws Exception {
        Emulator.startToMenu(Emulator.RIGHT_SOFT);
        for (char key : "19771106".toCharArray()) {
            Emulator.press(key);
        }
        // The cheat sets these at once: 250 stars and a 61-second limit.
        assertEquals(250, CirculateCanvas.totalStars);
        assertEquals(61000L, CirculateCanvas.timeLimit);
        Emulator.toBoard();
        CirculateCanvas.levelFiles[0] = "0,0,5,255,255,255,0,0,0\nBA,0,0,-40,20,-,0,0\nBA,2,0,40,20,-,0,0\nEND";
        Emulator.play(0);
        // "sqrt " comes only from the debug overlay's lines, so its presence shows whether the
        // overlay is on.
        assertFalse(paint().contains("sqrt "));
        Emulator.press('*');
        assertTrue(paint().contains("sqrt "));
        Emulator.press('*');
        assertFalse(paint().contains("sqrt "));
        Emulator.press('#');
        // Screen state 17 is the win screen.
        Emulator.waitFor("the win", () -> CirculateCanvas.screenState == 17);
    }
}
