/*
 * Works through the main menu ring item by item: options, sound, control scheme, reset, help,
 * about, trophies and exit, all reached by selecting menu texts through the Emulator. The game
 * starts once with FIRE at the sound question, and after every test the canvas is brought back to
 * the main menu in state 5. Tests that change shared settings, such as the control scheme or a
 * hidden trophy, put them back so later tests see the same game. Reset is checked in memory and in
 * the "Scores" and "Trophies" records.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.RecordStorage;

/** The items of the main menu ring, through the canvas's keys. */
public class MenuJobsTest {
    /**
     * Holds SceneRenderer.texts, the menu labels each item is selected by.
     */
    private static String[] T;

    @BeforeClass
    public static void startOnTheMenu() {
        Emulator.startToMenu(Emulator.FIRE);
        T = SceneRenderer.texts;
    }

    @After
    public void backToTheMenu() {
        // One RIGHT_SOFT leaves any sub-screen a test ended on; the wait then holds the next test
        // until the main menu shows.
        if (CirculateCanvas.screenState != 5) {
            Emulator.press(Emulator.RIGHT_SOFT);
        }
        Emulator.waitFor("the main menu", () -> CirculateCanvas.screenState == 5);
    }

    private static void openOptions() {
        Emulator.select(SceneRenderer.texts[14]);
        Emulator.waitFor("the options", () -> CirculateCanvas.screenState == 10);
    }

    @Test
    public void soundTurnsTheMusicOffAndOn() {
        openOptions();
        // Each sound item's label is T[21] and a space followed by T[25] or T[26]; the first turns
        // sound off and stops the music (-1), the second turns it on and starts music 0.
        Emulator.select(T[21] + " " + T[25]);
        Emulator.waitFor("sound off", () -> !CirculateCanvas.soundOn && SoundPlayer.currentMusic == -1);
        Emulator.select(T[21] + " " + T[26]);
        Emulator.waitFor("sound on", () -> CirculateCanvas.soundOn && SoundPlayer.currentMusic == 0);
    }

    @Test
    public void theControlSchemeSwapsTheRingKeys() {
        openOptions();
        boolean scheme = CirculateCanvas.controlSchemeOne;
        // Selects whichever scheme item the current scheme shows; after the switch the options
        // panel must list the other label.
        Emulator.select(scheme ? T[23] : T[24]);
        Emulator.waitFor("the other scheme", () -> CirculateCanvas.controlSchemeOne != scheme);
        assertTrue(CirculateCanvas.menuPanel.indexOf(scheme ? T[24] : T[23]) >= 0);
        // Leaves to the main menu and opens the options again, then switches back, so the scheme
        // is restored for later tests.
        Emulator.select(T[6]);
        Emulator.waitFor("the main menu", () -> CirculateCanvas.screenState == 5);
        Emulator.select(T[14]);
        Emulator.waitFor("the options", () -> CirculateCanvas.screenState == 10);
        Emulator.select(scheme ? T[24] : T[23]);
        Emulator.waitFor("the first scheme", () -> CirculateCanvas.controlSchemeOne == scheme);
    }

    @Test
    public void resetAsksFirstThenClearsScoresAndTrophies() throws Exception {
        openOptions();
        Emulator.select(T[19]);
        Emulator.waitFor("the question", () -> CirculateCanvas.screenState == 13);
        // RIGHT_SOFT declines the reset question and nothing is cleared; the values set next are
        // there to prove the confirmed reset clears them.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the options", () -> CirculateCanvas.screenState == 10);
        CirculateCanvas.levelScores[3] = 500;
        CirculateCanvas.trophyEarned[2] = true;
        // FIRE reopens the question, as the reset item is still selected, and LEFT_SOFT confirms
        // it.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the question", () -> CirculateCanvas.screenState == 13);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the options", () -> CirculateCanvas.screenState == 10);
        assertEquals(0, CirculateCanvas.levelScores[3]);
        assertFalse(CirculateCanvas.trophyEarned[2]);
        assertFalse(CirculateCanvas.trophyVisible[20]);
        assertTrue(RecordStorage.load("Scores").readUTF().startsWith("0#0#0#0#0#0#0#0#0#0#0#0#0#0#0#0#"));
        // The "Trophies" record holds four '#'-separated fields per trophy; after a reset the
        // first three trophies each store 0#0#1#0.
        assertTrue(RecordStorage.load("Trophies").readUTF().startsWith("0#0#1#0#0#0#1#0#0#0#1#0#"));
    }

    @Test
    public void helpScrollsWithKeyRepeatWithinItsEndsAndEarnsItsTrophy() throws Exception {
        Emulator.select(T[15]);
        Emulator.waitFor("the help box", () -> CirculateCanvas.screenState == 11);
        // Opening help earns trophy 17.
        assertTrue(CirculateCanvas.trophyEarned[17]);
        Emulator.pause();
        int rows = ListState.visibleItems;
        // Presses DOWN on the canvas without releasing it, so the key counts as held and repeats.
        GameMIDlet.canvas.keyPressed(Emulator.DOWN);
        Emulator.waitFor("the first step", () -> GameMIDlet.canvas.textBoxLine == 1);
        Thread.sleep(100);
        // After 100 ms the line is still 1, as repeat starts only after 200 ms.
        assertEquals("a held key repeats only after 200 ms", 1, GameMIDlet.canvas.textBoxLine);
        // Scrolling stops when the first shown line plus the visible rows equals the item count;
        // the extra 300 ms then show it does not go past that.
        Emulator.waitFor("the end of the text", () -> GameMIDlet.canvas.textBoxLine > 0
            && GameMIDlet.canvas.textBoxLine + ListState.visibleItems == ListState.itemCount);
        Thread.sleep(300);
        assertEquals(ListState.itemCount - ListState.visibleItems, GameMIDlet.canvas.textBoxLine);
        assertEquals("the last rows fill the box, no more", rows, ListState.visibleItems);
        GameMIDlet.canvas.keyReleased(Emulator.DOWN);
        Emulator.pause();
        GameMIDlet.canvas.keyPressed(Emulator.UP);
        Emulator.waitFor("the top", () -> GameMIDlet.canvas.textBoxLine == 0);
        GameMIDlet.canvas.keyReleased(Emulator.UP);
        Emulator.pause();
    }

    @Test
    public void aboutOpensIsDrawnAndEarnsItsTrophy() {
        Emulator.select(T[16]);
        Emulator.waitFor("the about box", () -> CirculateCanvas.screenState == 11);
        // Opening about earns trophy 18, and painting it on a 240 by 320 image must finish without
        // error.
        assertTrue(CirculateCanvas.trophyEarned[18]);
        GameMIDlet.canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void theTrophyListOpensTheDetailOfAVisibleTrophyOnly() {
        Emulator.select(T[13]);
        Emulator.waitFor("the trophy list", () -> CirculateCanvas.screenState == 7);
        Emulator.press(Emulator.DOWN);
        Emulator.waitFor("the second trophy", () -> LevelSelectScreen.selectedIndex == 1);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("its detail", () -> CirculateCanvas.screenState == 8);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the list", () -> CirculateCanvas.screenState == 7);
        // With trophy 1 hidden, FIRE must not open its detail: UP still moves the list and the
        // state stays 7.
        CirculateCanvas.trophyVisible[1] = false;
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.UP);
        Emulator.waitFor("the first trophy", () -> LevelSelectScreen.selectedIndex == 0);
        assertEquals(7, CirculateCanvas.screenState);
        CirculateCanvas.trophyVisible[1] = true;
    }

    @Test
    public void theTrophyListThumbTracksTheLastRows() {
        Emulator.select(T[13]);
        Emulator.waitFor("the trophy list", () -> CirculateCanvas.screenState == 7);
        // Moves the selection to row 20 of the 25-row trophy list.
        while (LevelSelectScreen.selectedIndex < 20) {
            Emulator.press(Emulator.DOWN);
        }
        Image screen = Image.createImage(240, 320);
        GameMIDlet.canvas.paint(screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int thumb = 33;
        // Scans down pixel column 222 from row 33 for the first pixel of the thumb colour,
        // stopping before row 202.
        while (thumb < 202 && (rgb[thumb * 240 + 222] & 0xFFFFFF) != 0xAC6318) {
            thumb++;
        }
        // The thumb's top is 32 + 134 * 20 / 24 = 32 + 111 = 143 with integer division.
        assertEquals("the thumb of row 20 of 25", 32 + 134 * 20 / 24, thumb);
        // Sets the selection straight back to the first row so later list tests start at the top.
        LevelSelectScreen.selectedIndex = 0;
    }

    @Test
    public void exitCanBeDeclined() {
        Emulator.select(T[17]);
        Emulator.waitFor("the exit question", () -> CirculateCanvas.screenState == 14);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the main menu", () -> CirculateCanvas.screenState == 5);
        // Declining the exit question with RIGHT_SOFT returns to the main menu and leaves the
        // MIDlet running.
        assertTrue(GameMIDlet.canvas.midlet.running);
    }
}
