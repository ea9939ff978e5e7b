/*
 * Checks one rule of play per test on a small level written as text in place of the first level,
 * then played through the canvas. The class starts once on the board; each test builds its level
 * with play and waits for a screen state or reads GameWorld. After each test the time limit is put
 * back and the game returns to the board, so the tests run in any order.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the world, each on a small level put in place of the first one (in the decoded
 * form of levels.bin) and played through the canvas.
 */
public class WorldRulesTest {
    /**
     * Opening fields shared by every test level, followed by the mode in play.
     */
    private static final String HEADER = "0,0,5,255,255,255,";

    @BeforeClass
    public static void startOnTheBoard() {
        Emulator.startToMenu(Emulator.RIGHT_SOFT);
        Emulator.toBoard();
    }

    /**
     * Builds the level text: the header with the mode and ",0,0" as the first line, each given
     * line on its own line, and "END" last; it replaces levelFiles[0] and opens that level. The
     * cup tests use mode 1, the others mode 0.
     */
    private static void play(int mode, String... lines) throws InterruptedException {
        StringBuffer level = new StringBuffer(HEADER + mode + ",0,0\n");
        for (String line : lines) {
            level.append(line).append('\n');
        }
        CirculateCanvas.levelFiles[0] = level.append("END").toString();
        Emulator.play(0);
    }

    @After
    public void back() {
        // Resets the time limit to 600000 ms, as one test lowers it to 1500.
        CirculateCanvas.timeLimit = 600000L;
        Emulator.backToBoard();
    }

    @Test
    public void aColourClearsOnlyWhenAllItsBallsLinkUp() throws Exception {
        play(0, "WA,0,-112,0,-30", "BA,0,0,-40,20,-,0,0", "BA,0,0,-60,40,-,0,0", "BA,0,0,40,20,-,0,0");
        Thread.sleep(5000);
        // After five seconds the level is still in state 16 with all three type-0 balls left, so a
        // colour whose balls do not all link is not cleared.
        assertEquals(16, CirculateCanvas.screenState);
        assertEquals(3, GameWorld.typeCounts[0]);
    }

    @Test
    public void losingPartOfAColourFailsAndOffersARetry() throws Exception {
        play(0, "HO,-40,-92,12", "BA,0,0,-40,40,-,0,0", "BA,0,0,40,40,-,0,0", "BA,0,0,40,60,-,0,0");
        // Losing a ball of the colour fails the level (state 18); FIRE retries it and shows its
        // intro (state 15).
        Emulator.waitFor("the failure", () -> CirculateCanvas.screenState == 18);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("the retried intro", () -> CirculateCanvas.screenState == 15);
    }

    @Test
    public void passingTheTimeLimitIsTimeUp() throws Exception {
        // A 1500 ms limit ends this level in state 19 before it can be won.
        CirculateCanvas.timeLimit = 1500L;
        play(0, "BA,0,0,-40,20,-,0,0", "BA,2,0,40,20,-,0,0");
        Emulator.waitFor("time up", () -> CirculateCanvas.screenState == 19);
    }

    @Test
    public void aCupLevelIsWonWhenTheCupHoldsItsBalls() throws Exception {
        // The same cup line wins with two balls and, in the next test, fails with only one.
        play(1, "CO,0,-85,40,46,90,0,2", "BA,0,0,-8,30,-,0,0", "BA,0,0,8,50,-,0,0");
        Emulator.waitFor("the win", () -> CirculateCanvas.screenState == 17);
    }

    @Test
    public void aCupLevelFailsWhenTooFewBallsAreLeft() throws Exception {
        play(1, "CO,0,-85,40,46,90,0,2", "BA,0,0,-8,30,-,0,0");
        Emulator.waitFor("the failure", () -> CirculateCanvas.screenState == 18);
    }

    @Test
    public void aDoorDoesNotCloseOnABall() throws Exception {
        play(0, "DO,-30,-102,30,-102,1,1", "DO,-30,50,30,50,2,1", "BA,6,0,0,0,-,0,0", "BA,0,0,-60,20,-,0,0", "WA,-30,-112,-30,-60");
        Thread.sleep(2500);
        // Keys '1' and '2' act on the two doors; the one with a ball in it stays open and its wall
        // is not highlighted.
        Emulator.press('1');
        Emulator.press('2');
        Emulator.waitFor("the free door to close", () -> !GameWorld.doors[1].pressed);
        assertTrue("the door on the ball stays open", GameWorld.doors[0].pressed);
        assertFalse(GameWorld.walls[GameWorld.doors[0].wallIndex].highlighted);
    }

    @Test
    public void aBombClearsTheBallsAroundIt() throws Exception {
        play(0, "BA,9,0,0,20,1,0,0", "BA,6,0,-20,0,-,0,0", "BA,6,0,20,0,-,0,0");
        Thread.sleep(2000);
        // Kept before the blast so its state can be watched.
        Ball neighbour = GameWorld.entities[1];
        // The '1' key is pressed twice; a ball caught in the blast turns to state -1, its death,
        // and the level is then won.
        Emulator.press('1');
        Emulator.press('1');
        Emulator.waitFor("the blast", () -> neighbour.state != 0);
        Thread.sleep(300);
        assertEquals("a ball in the blast plays its death", -1, neighbour.state);
        Emulator.waitFor("the win", () -> CirculateCanvas.screenState == 17);
    }

    @Test
    public void anEmitterWithAnEmptySequenceFiresColourBallsAndIsDrawnWhenSpent() throws Exception {
        play(0, "TH,0,-60,90,200,,2", "BA,6,0,40,20,-,0,0");
        // The emitter's sequence field is empty; two fired balls plus the level's one ball make
        // three entities.
        Emulator.waitFor("two balls fired", () -> GameWorld.entityCount == 3);
        // Types 0 to 3 together count both fired balls, so each is a colour ball; the spent
        // emitter must then paint without error.
        assertEquals("both are colour balls", 2, GameWorld.typeCounts[0] + GameWorld.typeCounts[1]
            + GameWorld.typeCounts[2] + GameWorld.typeCounts[3]);
        GameMIDlet.canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void aBallRestsOnAWallTooFlatForAFixedPointSlope() throws Exception {
        play(0, "WA,-1100,-50,1100,-49", "BA,6,0,0,0,-,0,0");
        Thread.sleep(2000);
        // The frame time must keep advancing while the ball sits on the nearly level wall, so the
        // game loop does not stall.
        long frame = CirculateCanvas.frameTime;
        Thread.sleep(300);
        assertTrue("the game goes on", CirculateCanvas.frameTime > frame);
        // Positions are compared shifted left 10 bits, so the ball must be above -51200.
        assertTrue("the ball is on the wall", GameWorld.entities[0].position[1] > -50 << 10);
    }
}
