package com.raldania.circulate;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the game MIDlet inside MicroEmulator's headless MIDP implementation, as a 240x320
 * device, and drives it through the canvas's own key handling.
 */
final class Emulator {
    private static String home;
    /**
     * Key codes as the canvas reads them, sent straight to keyPressed and keyReleased.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Record stores are files under a home folder new to this JVM, so a second start reads what
     * the first one saved and no other test's records.
     */
    static void start() {
        // The folder is made once, and user.home is set before the first start, so every later
        // start in this JVM shares the same records.
        if (home == null) {
            try {
                home = Files.createTempDirectory("circulate").toString();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("user.home", home);
        }
        // Each call starts a new MIDlet in the same JVM; static canvas state is not reset by this
        // call.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320", GameMIDlet.class.getName()});
        waitFor("the sound question", () -> CirculateCanvas.screenState == 3);
    }

    /** Starts the game and answers the sound question with the given key (fire: yes, right soft: no). */
    static void startToMenu(int soundAnswer) {
        start();
        press(soundAnswer);
        waitFor("the main menu", () -> CirculateCanvas.screenState == 5);
    }

    /**
     * A press and a release a frame apart, then a frame's pause: a release empties the canvas's
     * key queue in some states, so a key sent in the same frame would be lost.
     */
    static void press(int keyCode) {
        GameMIDlet.canvas.keyPressed(keyCode);
        pause();
        GameMIDlet.canvas.keyReleased(keyCode);
        pause();
    }

    /** A frame's pause, also enough for the rest of the frame that set a new state. */
    static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Turns the ring until the label is under the cursor, then fires. */
    static void select(String label) {
        // Stops after eight turns and then fires on whatever is selected, so a missing label picks
        // a wrong item and does not hang.
        for (int i = 0; i < 8 && !label.equals(CirculateCanvas.menuPanel.selectedItem()); i++) {
            String before = CirculateCanvas.menuPanel.selectedItem();
            press(RIGHT);
            waitFor("the ring to turn", () -> !before.equals(CirculateCanvas.menuPanel.selectedItem()));
        }
        press(FIRE);
    }

    /** From the main menu to the level board. */
    static void toBoard() {
        select(SceneRenderer.texts[11]);
        waitFor("the level board", () -> CirculateCanvas.screenState == 6);
    }

    /** From the board: selects the level, opens it, waits out the intro and starts play. */
    static void play(int level) throws InterruptedException {
        // Steps left, wrapping around the board if needed, one confirmed step at a time.
        while (CirculateCanvas.currentLevel != level) {
            int before = CirculateCanvas.currentLevel;
            press(LEFT);
            waitFor("a step back", () -> CirculateCanvas.currentLevel != before);
        }
        press(FIRE);
        waitFor("the level intro", () -> CirculateCanvas.screenState == 15);
        // Fire is sent only after the intro has run a little over three seconds.
        Thread.sleep(3100);
        press(FIRE);
        waitFor("play", () -> CirculateCanvas.screenState != 15);
    }

    /** From play, a pause, the intro or a result, back to the level board. */
    static void backToBoard() {
        // State 22 is the hint, which closes on fire.
        if (CirculateCanvas.screenState == 22) {
            press(FIRE);
        }
        if (CirculateCanvas.screenState == 16 || CirculateCanvas.screenState == 21) {
            press(RIGHT_SOFT);
            waitFor("the pause menu", () -> CirculateCanvas.screenState == 20);
        }
        if (CirculateCanvas.screenState == 20) {
            select(SceneRenderer.texts[17]);
        } else if (CirculateCanvas.screenState != 17 && CirculateCanvas.screenState != 6) {
            press(RIGHT_SOFT);
        }
        while (CirculateCanvas.screenState == 17 || CirculateCanvas.screenState == 9) {
            int before = CirculateCanvas.screenState;
            press(FIRE);
            // A trophy notice can keep the same state, so a pending trophy also ends the wait.
            waitFor("the next screen", () -> CirculateCanvas.screenState != before || CirculateCanvas.pendingTrophy >= 0);
        }
        waitFor("the level board", () -> CirculateCanvas.screenState == 6);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 20 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen state " + CirculateCanvas.screenState + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
