/*
 * Each test starts at the level board, enters level index 0 through the intro (the @Before method)
 * and goes back to the board afterwards (the @After method). In between it pauses play in one way
 * or another: the hint, the pause menu, a platform pause, a landscape canvas or a key that turns
 * the arena. Most checks read the static stopwatch, screen state, music and settings fields of the
 * running game.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Pauses around a level in play: in place of the first level, one that is never won, as a colour of one ball never clears. */
public class InPlayTest {

    @BeforeClass
    public static void startOnTheBoard() {
        // Fire answers yes to the sound question, so the menu music plays and the music checks
        // have something to stop and restart.
        Emulator.startToMenu(Emulator.FIRE);
        Emulator.toBoard();
        // The level file is replaced only once the board is reached, and stays replaced for every
        // test in the class.
        CirculateCanvas.levelFiles[0] = "0,0,5,255,255,255,0,0,0\nBA,0,0,-40,20,-,0,0\nBA,2,0,40,20,-,0,0\nEND";
    }

    @Before
    public void play() throws Exception {
        Emulator.play(0);
    }

    @After
    public void back() {
        Emulator.backToBoard();
    }

    /**
     * The elapsed time read 200 ms apart must be equal, which shows the stopwatch is stopped.
     */
    private static void assertStopwatchStands() throws InterruptedException {
        long time = CirculateCanvas.stopwatch.getElapsed();
        Thread.sleep(200);
        assertEquals(time, CirculateCanvas.stopwatch.getElapsed());
    }

    @Test
    public void theHintPausesTheStopwatchUntilFire() throws Exception {
        // Left soft in play opens the hint (state 22).
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor("the hint", () -> CirculateCanvas.screenState == 22);
        assertStopwatchStands();
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("play", () -> CirculateCanvas.screenState == 16);
        // After fire returns to play (state 16), the elapsed time must grow again.
        long time = CirculateCanvas.stopwatch.getElapsed();
        Thread.sleep(200);
        assertTrue(CirculateCanvas.stopwatch.getElapsed() > time);
    }

    @Test
    public void thePauseMenuContinuesRestartsShowsHelpAndSwitchesSoundAndVibration() throws Exception {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the pause menu", () -> CirculateCanvas.screenState == 20);
        assertStopwatchStands();
        Emulator.select(SceneRenderer.texts[8]);
        Emulator.waitFor("play", () -> CirculateCanvas.screenState == 16);
        // The level runs over a second before the restart, so an elapsed time under 1000 ms
        // afterwards shows that the restart reset the stopwatch.
        Thread.sleep(1200);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the pause menu", () -> CirculateCanvas.screenState == 20);
        Emulator.select(SceneRenderer.texts[9]);
        Emulator.waitFor("play", () -> CirculateCanvas.screenState == 16);
        assertTrue(CirculateCanvas.stopwatch.getElapsed() < 1000);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the pause menu", () -> CirculateCanvas.screenState == 20);
        Emulator.select(SceneRenderer.texts[15]);
        Emulator.waitFor("the help", () -> CirculateCanvas.screenState == 21);
        // Right soft leaves the help for the pause menu.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the pause menu", () -> CirculateCanvas.screenState == 20);
        // Selecting a setting's label switches it, and the pause menu stays open, so the next
        // select runs from the same ring.
        Emulator.select(SceneRenderer.texts[21] + " " + SceneRenderer.texts[25]);
        Emulator.waitFor("sound off", () -> !CirculateCanvas.soundOn);
        Emulator.select(SceneRenderer.texts[21] + " " + SceneRenderer.texts[26]);
        Emulator.waitFor("sound on", () -> CirculateCanvas.soundOn);
        Emulator.select(SceneRenderer.texts[22] + " " + SceneRenderer.texts[25]);
        Emulator.waitFor("vibration off", () -> !CirculateCanvas.vibrateOn);
    }

    @Test
    public void quittingTheLevelGoesToTheBoardWithTheMenuMusic() {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the pause menu", () -> CirculateCanvas.screenState == 20);
        Emulator.select(SceneRenderer.texts[17]);
        Emulator.waitFor("the board", () -> CirculateCanvas.screenState == 6);
        // Music 0 is the menu music the test name asks for.
        assertEquals(0, SoundPlayer.currentMusic);
    }

    @Test
    public void aSystemPauseOpensThePauseMenuAndStopsTheMusic() throws Exception {
        GameMIDlet midlet = GameMIDlet.canvas.midlet;
        // pauseApp and startApp go through MicroEmulator's MIDlet access as the platform would
        // call them. The asserts run without waiting, so their effects must be done by the time
        // each call returns.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(20, CirculateCanvas.screenState);
        // -1 means no music is playing.
        assertEquals(-1, SoundPlayer.currentMusic);
        assertStopwatchStands();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals(0, SoundPlayer.currentMusic);
    }

    @Test
    public void aLandscapeCanvasPausesTheLevelUntilItIsUprightAgain() throws Exception {
        // The display and its paintable area are set to 320x240 and the canvas is told its size
        // changed, as on a turn to landscape.
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle upright = display.getDisplayRectangle();
        Rectangle paintable = display.getDisplayPaintable();
        display.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
        display.setDisplayPaintable(new Rectangle(0, 0, 320, 240));
        MIDletBridge.getMIDletAccess(GameMIDlet.canvas.midlet).getDisplayAccess().sizeChanged();
        try {
            Emulator.waitFor("the landscape notice", () -> CirculateCanvas.screenState == 26);
            assertStopwatchStands();
        } finally {
            display.setDisplayRectangle(upright);
            display.setDisplayPaintable(paintable);
            MIDletBridge.getMIDletAccess(GameMIDlet.canvas.midlet).getDisplayAccess().sizeChanged();
        }
        // Turning upright again leads to the pause menu (state 20), not straight back into play.
        Emulator.waitFor("the pause menu", () -> CirculateCanvas.screenState == 20);
    }

    @Test
    public void theControlSchemeDecidesWhichWayTheArenaTurns() {
        boolean scheme = CirculateCanvas.controlSchemeOne;
        // '4' widens to its character code, which is the MIDP key code of the 4 key, and the press
        // goes straight to the canvas without Emulator.press's release.
        GameMIDlet.canvas.keyPressed('4');
        Emulator.waitFor("a turn", () -> GameWorld.turnSpeed != 0);
        // Only the sign of turnSpeed is kept, for comparison after the scheme is flipped.
        boolean positive = GameWorld.turnSpeed > 0;
        GameMIDlet.canvas.keyReleased('4');
        Emulator.waitFor("the end of the turn", () -> GameWorld.turnSpeed == 0);
        CirculateCanvas.controlSchemeOne = !scheme;
        try {
            GameMIDlet.canvas.keyPressed('4');
            Emulator.waitFor("a turn", () -> GameWorld.turnSpeed != 0);
            // With the other scheme, the same key must turn the arena the other way.
            assertEquals(!positive, GameWorld.turnSpeed > 0);
            GameMIDlet.canvas.keyReleased('4');
        } finally {
            // The scheme is put back, so the shared game state is unchanged for later tests.
            CirculateCanvas.controlSchemeOne = scheme;
        }
    }
}
