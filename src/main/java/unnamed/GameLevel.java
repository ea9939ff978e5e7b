/*
 * Runs one level of a rotating-arena ball game, with all level data held in static tables of
 * balls, line walls, round pillars, cannons, doors, holes and emitters. parseLevel fills those
 * tables from level text. Each update applies gravity or rotation, runs fifteen collision
 * sub-steps, and then judges groups, win, loss and the time limit. render draws the world and the
 * footer for the current CirculateCanvas.screenState. The contact matrix built on the last
 * sub-step and the visited flags cleared by applyGravity are read later in the same update, so
 * that call order must hold.
 */
package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.FixedMath;
import com.raldania.circulate.SceneRenderer;
import com.raldania.circulate.Ball;
import com.raldania.circulate.Target;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameLevel
{
  public CirculateCanvas game;
  /**
   * Set by every layout method; render keeps driving the layout animation while it is true and
   * clears it after a frame in which CirculateCanvas.animating is false.
   */
  public static boolean pendingDraw = true;
  /**
   * Read from header field 6 of the level text; checkLevelState uses 0 for the ball-count rules
   * and 1 for the cannon rules.
   */
  public static int mode = 0;

  /**
   * Half the screen size, passed to every draw call as the offset of the arena origin, so a
   * 208-pixel-wide screen puts the origin at x 104.
   */
  public static int cameraX;

  public static int cameraY;

  /**
   * Radius of the circular arena, compared against each sprite's squared distance from the origin;
   * the constructor sets 86016, which is 84 in the 1024-scaled units implied by the >>10 shifts.
   */
  public static long worldLimit;

  /**
   * Absolute rotation passed to every obstacle while the arena turns; parseLevel resets it to 0.
   */
  public static int angle = 0;

  /**
   * Zero selects the still-arena branch of applyGravity; any other value is also the angle each
   * sprite is rotated by per update.
   */
  public static int turnSpeed = 0;

  public static int turnAcceleration = 1;
  public static int turnStartSpeed = 2;
  public static int maxTurnSpeed = 10;

  public static int turnDelay = 250;
  /**
   * Per-update fall distance; parseLevel stores header field 2 shifted left by 10, so a header
   * value of 5 gives 5120, the constructor default.
   */
  public static long drag = 0L;
  /**
   * Packed from header fields 3, 4 and 5 as red, green and blue, so 255,128,0 becomes 0xff8000.
   */
  public static int backColor = 0xffffff;
  public static final int[] palette = { 0xb4282a, 0xb1df23, 0x0093f7, 0xf9d926, 0xe45a03, 0xbadef2, 0x808080, 0xad4cf1, 0x46697c, 0x000000 };

  /**
   * Only the first spriteCount slots are live; removeDead closes gaps so live sprites stay
   * contiguous.
   */
  public static Ball[] sprites = new Ball[16];
  public static int spriteCount = 0;

  /**
   * Indexed by sprite type; parseLevel zeroes it, removeDead decrements it per removed sprite, and
   * the END record copies it into expectedCounts.
   */
  public static int[] typeCounts = new int[15];
  public static int[] expectedCounts = new int[15];

  /**
   * Symmetric touch flags between sprite slots; pairs are only set on sub-step 14, so after update
   * it reflects the last sub-step alone.
   */
  public static int[][] contact = new int[16][16];
  /**
   * For types 0 to 3, the size of the most recently flood-filled group of that type.
   */
  public static int[] groupSize = new int[15];
  public static boolean[] visited = new boolean[16];

  public static boolean done = false;
  public static LineSegment[] walls = new LineSegment[32];
  public static int wallCount = 0;
  public static Pillar[] circleWalls = new Pillar[16];
  public static int circleWallCount = 0;
  public static Cannon[] cannons = new Cannon[4];
  public static int cannonCount = 0;
  public static Target[] doors = new Target[4];
  public static int doorCount = 0;
  public static Hole[] holes = new Hole[4];
  public static int holeCount = 0;
  public static Ball2[] emitters = new Ball2[4];
  public static int emitterCount = 0;
  /**
   * Sub-step index from 0 to 14 during update; stepCollisions uses its parity to alternate wall
   * and pillar tests.
   */
  public int step = 0;
  /**
   * Scratch value reused as a squared distance and then as a penetration depth.
   */
  public long overlap = 0L;
  public long startDistance = 0L;
  public long endDistance = 0L;
  /**
   * Scratch vectors, each replaced whole by the arrays returned from normalize and normal.
   */
  public long[] normal = { 0L, 0L };
  public long[] point = { 0L, 0L };
  /**
   * Holds the footer label built by parseLevel, but readLevelNames leaves the raw levels.bin text
   * here until the next parse.
   */
  public String levelText = "";
  public StringBuffer readBuffer = new StringBuffer(16);
  /**
   * Counts frames drawn in screen states 16 and 24.
   */
  public static long frameCounter = 1L;

  /**
   * Restores defaults before any level is parsed and centres the camera, e.g. a 208-pixel screen
   * gives cameraX 104.
   */
  public GameLevel(CirculateCanvas game)
  {
    this.game = game;
    turnSpeed = 0;
    worldLimit = 86016L;
    drag = 5120L;
    cameraX = CirculateCanvas.screenWidth >> 1;
    cameraY = CirculateCanvas.screenHeight >> 1;
    layoutStart();
  }

  public final void update()
  {
    // Gravity and rotation run once, then fifteen sub-steps spread the collision pushes; resetting
    // step first lets stepCollisions treat 14 as the final pass that records contacts.
    applyGravity();
    step=0;
    while(step < 15)
    {
        stepCollisions();
        step++;
    }
    // Runs after all sub-steps so that group and win checks read the contacts recorded on sub-step
    // 14.
    checkLevelState();
  }

  /**
   * Places layout slots 3 and 5 just past the left and right edges by one image width, and slot 4
   * below the 208-pixel bottom by its own height; render's animateLayout call reads these targets
   * while pendingDraw is set.
   */
  private void layoutStart()
  {
    pendingDraw = true;
    CirculateCanvas.targetX[3] = -SceneRenderer.imageWidths[11];
    CirculateCanvas.targetY[3] = 150;
    CirculateCanvas.targetX[4] = 104;
    CirculateCanvas.targetY[4] = 208 + CirculateCanvas.sizeH[4];
    CirculateCanvas.targetX[5] = 208 + SceneRenderer.imageWidths[11];
    CirculateCanvas.targetY[5] = 150;
  }

  /**
   * Lines slots 3, 4 and 5 up at y 150 with x 50, 104 and 158, spaced 54 apart and centred on 104.
   */
  public final void layoutFlat()
  {
    pendingDraw = true;
    CirculateCanvas.targetX[3] = 50;
    CirculateCanvas.targetY[3] = 150;
    CirculateCanvas.targetX[4] = 104;
    CirculateCanvas.targetY[4] = 150;
    CirculateCanvas.targetX[5] = 158;
    CirculateCanvas.targetY[5] = 150;
  }

  /**
   * Starts slot 7 above the top and slot 8 at the bottom, then targets them stacked and centred:
   * heights 40 and 60 give targetY 54 for slot 7 and 94 for slot 8.
   */
  private static void layoutBottom()
  {
    pendingDraw = true;
    CirculateCanvas.curY[7] = -CirculateCanvas.sizeH[7];
    CirculateCanvas.targetY[7] = (208 - CirculateCanvas.sizeH[7] - CirculateCanvas.sizeH[8]) / 2;
    CirculateCanvas.curY[8] = 208;
    CirculateCanvas.targetY[8] = CirculateCanvas.targetY[7] + CirculateCanvas.sizeH[7];
  }

  /**
   * Sends both slots below the bottom edge, keeping slot 8 one slot-7 height under slot 7.
   */
  public final void layoutSecond()
  {
    pendingDraw = true;
    CirculateCanvas.targetY[7] = 208;
    CirculateCanvas.targetY[8] = 208 + CirculateCanvas.sizeH[7];
  }

  /**
   * Moves slots 4 and 6 off the left and right edges and brings slots 7 and 8 in centred, as
   * layoutBottom does.
   */
  public static void layoutMixed()
  {
    pendingDraw = true;
    CirculateCanvas.targetX[4] = -SceneRenderer.imageWidths[11];
    CirculateCanvas.targetY[4] = 150;
    CirculateCanvas.targetX[6] = 208 + SceneRenderer.imageWidths[11];
    CirculateCanvas.targetY[6] = 150;

    CirculateCanvas.curY[7] = -CirculateCanvas.sizeH[7];
    CirculateCanvas.targetY[7] = (208 - CirculateCanvas.sizeH[7] - CirculateCanvas.sizeH[8]) / 2;
    CirculateCanvas.curY[8] = 208;
    CirculateCanvas.targetY[8] = CirculateCanvas.targetY[7] + CirculateCanvas.sizeH[7];
  }

  private static void applyGravity()
  {
    // While turnSpeed is 0 gravity pulls along negative y, scaled per sprite by gravityScale/1024.
    // While the arena turns every obstacle is rotated by angle, and sprites are rotated by
    // turnSpeed itself.
    if (turnSpeed == 0)
    {
      for (int i = 0; i < spriteCount; i++)
      {
        // Clearing visited here is what lets resolveGroupSizes start each update with no sprite
        // marked.
        visited[i] = false;
        // Only states 0 and 1 fall; with drag 5120 and gravityScale 512 a sprite drops
        // 5120*512>>10 = 2560 per update.
        if ((sprites[i].state == 0) || (sprites[i].state == 1))
          sprites[i].position[1] -= drag * sprites[i].gravityScale >> 10;
      }
    }
    else
    {
      for (int i = 0; i < spriteCount; i++) {
        visited[i] = false;
        if ((sprites[i].type == 8) || ((sprites[i].state != 0) && (sprites[i].state != 1))) {
          continue;
        }
        // While turning, the fall is a flat quarter of drag, 1280 for drag 5120, with no
        // per-sprite scale, and type 8 does not fall.
        sprites[i].position[1] -= drag / 4L;
      }

      // Obstacles are rotated from their stored previousPosition by the absolute angle, so their
      // rotation never accumulates, while sprites below are rotated from their current position
      // and so turn further each update.
      for (int i = 0; i < cannonCount; i++)
        cannons[i].updatePosition(angle);
      for (int i = 0; i < wallCount; i++)
        walls[i].rotate(angle);
      for (int i = 0; i < circleWallCount; i++)
        circleWalls[i].position = FixedMath.rotate(circleWalls[i].previousPosition[0], circleWalls[i].previousPosition[1], angle);
      for (int i = 0; i < emitterCount; i++)
        emitters[i].rotate(angle);
      for (int i = 0; i < holeCount; i++) {
        holes[i].position = FixedMath.rotate(holes[i].previousPosition[0], holes[i].previousPosition[1], angle);
      }
      for (int i = 0; i < spriteCount; i++)
        if ((sprites[i].state == 0) || (sprites[i].state == 1) || (sprites[i].state == 2))
          sprites[i].position = FixedMath.rotate(sprites[i].position[0], sprites[i].position[1], turnSpeed);
    }
    // Animation.update runs once per update in both branches.
    Animation.update();
  }

  private void stepCollisions()
  {
    for (int i = 0; i < spriteCount; i++)
    {
      // Sprites in state -2 are awaiting removal and take part in no tests as the first of a pair.
      if (sprites[i].state == -2)
      {
        continue;
      }
      // A sprite counts as touching itself, which markGroup never reads because it skips j equal
      // to index.
      contact[i][i] = 1;
      for (int j = 0; j < spriteCount; j++)
      {
        if (i == j)
          continue;
        // Both entries are cleared before each test, so a pair is decided by whichever side of it
        // is evaluated last in this pass.
        contact[i][j] = 0;
        contact[j][i] = 0;
        // The cheap box test rejects far pairs before the squared-distance check.
        if (overlapsSprite(sprites[i], sprites[j]))
        {
          overlap = FixedMath.distanceSq(sprites[i].position[0], sprites[i].position[1],
            sprites[j].position[0], sprites[j].position[1]);
          if (overlap < FixedMath.square(sprites[i].radius + sprites[j].radius))
          {
            // Depth of interpenetration: radii 4096 each at distance 6144 give 2048.
            overlap = (sprites[i].radius + sprites[j].radius - FixedMath.sqrt(overlap));
            normal = FixedMath.normalize(sprites[j].position[0] - sprites[i].position[0], sprites[j].position[1] - sprites[i].position[1]);

            // A state-2 sprite is never pushed by another sprite; the other one moves the whole
            // depth instead of half.
            if (sprites[i].state == 2)
              sprites[j].bounce(normal[0], normal[1], overlap);
            else if (sprites[j].state == 2)
              sprites[i].bounce(normal[0], normal[1], -overlap);
            else {
              // Otherwise each sprite moves half the depth in opposite directions, 1024 each in
              // the example above.
              sprites[i].bounce(normal[0], normal[1], -(overlap / 2L));
              sprites[j].bounce(normal[0], normal[1], overlap / 2L);
            }
          }
          // Contacts and hits are recorded on the last sub-step only, after the positions have
          // settled.
          if (step == 14) {
            switch (sprites[i].type)
            {
            case 0:
            case 1:
            case 2:
            case 3:
              // Types 0 to 3 link only to their own type, allowing a 3072 margin beyond touching;
              // at this point overlap holds the depth if the circles touched and the squared
              // distance if only the boxes did.
              if ((sprites[i].type != sprites[j].type) || (overlap > FixedMath.square(sprites[i].radius + sprites[j].radius + 3072L)))
                break;
              contact[i][j] = 1;
              contact[j][i] = 1;

              break;
            case 4:
            case 5:
              // Types 4 and 5 link only to the opposite one of that pair.
              if ((sprites[i].type == sprites[j].type) || ((sprites[j].type != 4) && (sprites[j].type != 5)) || (overlap > FixedMath.square(sprites[i].radius + sprites[j].radius)))
                break;
              contact[i][j] = 1;
              contact[j][i] = 1;

              break;

            case 8:
              // A type 8 sprite is hit by any overlapping sprite except types 7 and 8.
              if ((sprites[j].type == 8) ||
                (sprites[j].type == 7) ||
                (overlap > FixedMath.square(sprites[i].radius + sprites[j].radius)))
                break;
              sprites[i].hit(System.currentTimeMillis());
              break;


            case 6:
            case 7:
            default:
              break;
            }
          }
        }
      }
      // Keeps the sprite inside the arena: with worldLimit 86016 and radius 4096, a centre outside
      // 81920 is placed at distance 81920 along its own direction, e.g. (1024,0) gives x =
      // 1024*81920>>10 = 81920.
      if (FixedMath.distanceSq(0L, 0L, sprites[i].position[0], sprites[i].position[1]) > FixedMath.square(worldLimit - sprites[i].radius))
      {
        normal = FixedMath.normalize(sprites[i].position[0], sprites[i].position[1]);
        sprites[i].setPos(normal[0] * (worldLimit - sprites[i].radius) >> 10, normal[1] * (worldLimit - sprites[i].radius) >> 10);
      }
      // Walls are tested on odd sub-steps and pillars on even ones; sub-step 14 runs both.
      if ((step == 14) || (step % 2 == 1)) {
        // checkCollision is called for every highlighted wall before either pass below reads
        // lineState.
        for (int j = 0; j < wallCount; j++)
          if (walls[j].highlighted)
            sprites[i].checkCollision(walls[j]);
        for (int j = 0; j < wallCount; j++)
        {
          // lineState[j] is read as 1 for the segment body, 2 for the rotatedStart end and 3 for
          // the rotatedEnd end. Each case pushes out along that feature's own normal.
          if ((!walls[j].highlighted) || (sprites[i].lineState[j] != 1))
            continue;
          // The value is square-rooted before use, so the push is radius minus that root.
          overlap = FixedMath.segmentHitDistance(sprites[i], walls[j]);
          if (overlap < sprites[i].hitRadius)
          {
            overlap = FixedMath.sqrt(overlap);
            point = walls[j].normal(sprites[i].position[0], sprites[i].position[1]);
            sprites[i].bounce(point[0], point[1], sprites[i].radius - overlap);
          }

        }

        // Wall ends are handled in a second pass, after every body push has moved the sprite.
        for (int j = 0; j < wallCount; j++)
        {
          if (!walls[j].highlighted)
            continue;
          if (sprites[i].lineState[j] == 2)
          {
            startDistance = FixedMath.distanceSq(sprites[i].position[0], sprites[i].position[1],
              walls[j].start[0], walls[j].start[1]);
            startDistance = FixedMath.sqrt(startDistance);
            point = FixedMath.normalize(sprites[i].position[0] - walls[j].start[0], sprites[i].position[1] - walls[j].start[1]);
            // Pushes away from the start point by radius minus distance, e.g. radius 4096 at
            // distance 3000 moves 1096.
            sprites[i].bounce(point[0], point[1], sprites[i].radius - startDistance);
          }
          else if (sprites[i].lineState[j] == 3)
          {
            endDistance = FixedMath.distanceSq(sprites[i].position[0], sprites[i].position[1],
              walls[j].end[0], walls[j].end[1]);
            endDistance = FixedMath.sqrt(endDistance);
            point = FixedMath.normalize(sprites[i].position[0] - walls[j].end[0], sprites[i].position[1] - walls[j].end[1]);
            sprites[i].bounce(point[0], point[1], sprites[i].radius - endDistance);
          }
        }

      }

      if ((step == 14) || (step % 2 == 0)) {
        for (int j = 0; j < circleWallCount; j++)
        {
          long hitDist = 0;
          // The assignment inside the condition keeps the squared distance in hitDist for the
          // square root below when the test passes.
          if (!overlapsCircle(sprites[i], circleWalls[j]) ||
            ((hitDist = FixedMath.distanceSq(sprites[i].position[0], sprites[i].position[1],
              circleWalls[j].position[0], circleWalls[j].position[1])) >= FixedMath.square(sprites[i].radius + circleWalls[j].radius)))
            continue;
          hitDist = FixedMath.sqrt(hitDist);
          point = circleWalls[j].normal(sprites[i].position[0], sprites[i].position[1]);
          // Radii 4096 and 8192 at distance 10000 push the sprite out by 2288.
          sprites[i].bounce(point[0], point[1], sprites[i].radius + circleWalls[j].radius - hitDist);
        }

      }

      // Holes are checked once per update, on the last sub-step, and only for sprites not already
      // in one.
      if ((step != 14) || (sprites[i].inHole))
        continue;
      // The search stops at the first hole whose checkTarget accepts this sprite.
      for (int j = 0; j < holeCount; j++)
        if (overlapsHole(sprites[i], holes[j]) && (holes[j].checkTarget(i)))
          break;
    }
  }

  private void checkLevelState()
  {
    done = false;
    // done ends up true when either group pass reports a result, and a true value holds off
    // removeDead for this update.
    if (typeCounts[0] + typeCounts[1] + typeCounts[2] + typeCounts[3] != 0)
      done = resolveGroupSizes();
    if (typeCounts[4] + typeCounts[5] != 0)
      done = done || resolveGroups();
    for (int i = 0; i < emitterCount; i++) {
      // Emitters only run while a sprite slot is free and their currentColor is non-negative.
      if ((spriteCount < 16) && (emitters[i].currentColor >= 0))
        emitters[i].update();
    }
    if (!done)
      removeDead();
    switch (mode) {
    case 0:
      // Mode 0 fails when a colour that is still present no longer has its starting count, e.g.
      // three reds expected with one lost leaves 2 and sets state 18, while a full group of three
      // removed at once leaves 0 and passes.
      if (((expectedCounts[0] != 0) || (expectedCounts[1] != 0) || (expectedCounts[2] != 0) || (expectedCounts[3] != 0)) && ((typeCounts[0] != 0) || (typeCounts[1] != 0) || (typeCounts[2] != 0) || (typeCounts[3] != 0)))
      {
        if ((typeCounts[0] != 0) && (typeCounts[0] != expectedCounts[0]) || (typeCounts[1] != 0) && (typeCounts[1] != expectedCounts[1]) || (typeCounts[2] != 0) && (typeCounts[2] != expectedCounts[2]) || (typeCounts[3] != 0) && (typeCounts[3] != expectedCounts[3]))
        {
          CirculateCanvas.screenState = 18;
          CirculateCanvas.rotatingCcw = false;
          CirculateCanvas.rotatingCw = false;
          CirculateCanvas.stopwatch.stop();
          layoutBottom();
        }
      }
      else if ((typeCounts[4] == 0) && (typeCounts[5] == 0) && ((typeCounts[6] == 0) || (expectedCounts[0] != 0) || (expectedCounts[1] != 0) || (expectedCounts[2] != 0) || (expectedCounts[3] != 0)))
      {
        // Winning needs no type 4 or 5 left, and either no type 6 left or a level that started
        // with types 0 to 3.
        CirculateCanvas.screenState = 17;
        finishLevel();
      }
      break;
    case 1:
      // Mode 1 assumes success and lets any cannon lower it. With no emitters, a cannon needing
      // more hits than its side has sprites left can never finish, so the level fails at once.
      CirculateCanvas.screenState = 17;
      // A cannon whose countHits is false sets state 16, or 24 in editor mode, and that blocks
      // finishLevel below.
      for (int i = 0; i < cannonCount; i++)
      {
        if ((emitterCount == 0) && (cannons[i].minHits > typeCounts[cannons[i].ownerId]))
        {
          CirculateCanvas.screenState = 18;
          CirculateCanvas.rotatingCcw = false;
          CirculateCanvas.rotatingCw = false;
          CirculateCanvas.stopwatch.stop();
          layoutBottom();
          break;
        }
        if (cannons[i].countHits(sprites, spriteCount))
          continue;
        if (CirculateCanvas.editorMode) {
          CirculateCanvas.screenState = 24;
          continue;
        }
        CirculateCanvas.screenState = 16;
      }

      if (CirculateCanvas.screenState != 17)
        break;
      finishLevel();
    }

    // The time limit is checked on every update after the mode rules and sets state 19 once
    // elapsed time exceeds timeLimit.
    if (CirculateCanvas.stopwatch.getElapsed() > CirculateCanvas.timeLimit)
    {
      CirculateCanvas.screenState = 19;
      CirculateCanvas.stopwatch.stop();
      layoutBottom();
    }
  }

  public final void finishLevel()
  {
    // The stopwatch is stopped before its elapsed time, the time spent on the level, is read.
    CirculateCanvas.stopwatch.stop();
    CirculateCanvas.resultMillis = CirculateCanvas.stopwatch.getElapsed();
    // The result text is built with the stopwatch's own format, whose argument is passed as 4.
    CirculateCanvas.resultTime = CirculateCanvas.stopwatch.format(4);
    layoutBottom();
    // Score counts down from 91 seconds in tenths: 30000 ms gives (91000-30000)/100 = 610, and
    // 91000 ms or more gives 0.
    CirculateCanvas.resultScore = (Math.max(0, 91000 - (int)CirculateCanvas.resultMillis) / 100);
    // Stars follow the same time: 30000 ms gives 5, 70000 ms gives 2, and 91000 ms or more gives
    // 1.
    if (CirculateCanvas.resultMillis < 46000L)
      CirculateCanvas.resultStars = 5;
    else if (CirculateCanvas.resultMillis < 56000L)
      CirculateCanvas.resultStars = 4;
    else if (CirculateCanvas.resultMillis < 66000L)
      CirculateCanvas.resultStars = 3;
    else if (CirculateCanvas.resultMillis < 91000L)
      CirculateCanvas.resultStars = 2;
    else
      CirculateCanvas.resultStars = 1;
    // A tie with the stored best also replaces it, so an equal score records the newer time and
    // stars.
    if (CirculateCanvas.resultScore >= CirculateCanvas.levelScores[CirculateCanvas.currentLevel])
    {
      CirculateCanvas.levelTimes[CirculateCanvas.currentLevel] = CirculateCanvas.resultMillis;
      CirculateCanvas.levelScores[CirculateCanvas.currentLevel] = CirculateCanvas.resultScore;
      CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel] = CirculateCanvas.resultStars;
      CirculateCanvas.totalScore = RandomUtil.sum(CirculateCanvas.levelScores);
      CirculateCanvas.totalStars = RandomUtil.sum(CirculateCanvas.levelBestStars);
      CirculateCanvas.saveScores();
    }
    CirculateCanvas.solvedCount = CirculateCanvas.countSolved();
    CirculateCanvas.perfectCount = CirculateCanvas.countPerfect();
    // Each of the 25 trophies that newly meets isUnlocked is marked earned, visible and pending
    // once; this method never clears those flags.
    for (int i = 0; i < 25; i++) {
      if ((!CirculateCanvas.trophyEarned[i]) && (CirculateCanvas.isUnlocked(i)))
      {
        CirculateCanvas.trophyVisible[i] = true;
        CirculateCanvas.trophyEarned[i] = true;
        CirculateCanvas.trophyPending[i] = true;
      }
    }
    CirculateCanvas.earnedTrophyCount = RandomUtil.countTrue(CirculateCanvas.trophyEarned);
    CirculateCanvas.earnedPoints = CirculateCanvas.sumTrophyPoints();
    CirculateCanvas.saveTrophies();
  }

  /**
   * Axis-aligned box test on the two bounding squares; touching edges count as overlap because of
   * the >= and <= comparisons.
   */
  private static boolean overlapsCircle(Ball first, Pillar circle)
  {
    if (((first.position[0] + first.radius >= circle.position[0] - circle.radius) && (first.position[0] - first.radius <= circle.position[0] + circle.radius)) && ((first.position[1] + first.radius >= circle.position[1] - circle.radius) && (first.position[1] - first.radius <= circle.position[1] + circle.radius)))
    {
      return true;
    }

    return false;
  }

  /**
   * Same box test between two sprites, used to skip the exact distance check for far pairs.
   */
  private static boolean overlapsSprite(Ball first, Ball second)
  {
    if (((first.position[0] + first.radius >= second.position[0] - second.radius) && (first.position[0] - first.radius <= second.position[0] + second.radius)) && ((first.position[1] + first.radius >= second.position[1] - second.radius) && (first.position[1] - first.radius <= second.position[1] + second.radius)))
    {
      return true;
    }

    return false;
  }

  /**
   * Same box test against a hole's square, run before checkTarget.
   */
  private static boolean overlapsHole(Ball first, Hole hole)
  {
    if (((first.position[0] + first.radius >= hole.position[0] - hole.radius) && (first.position[0] - first.radius <= hole.position[0] + hole.radius)) && ((first.position[1] + first.radius >= hole.position[1] - hole.radius) && (first.position[1] - first.radius <= hole.position[1] + hole.radius)))
    {
      return true;
    }

    return false;
  }

  /**
   * Settles clashes between touching type 4 and type 5 sprites: the lower subtype is hit, so
   * subtypes 3 and 2 hit the one with 2, and equal subtypes hit both.
   */
  private static boolean resolveGroups()
  {
    // One timestamp is shared by every hit in this pass.
    long currentTimeMillis = System.currentTimeMillis();
    boolean found = false;
    for (int i = 0; i < spriteCount; i++)
      if ((sprites[i].state != -2) && (sprites[i].state != -1) && ((sprites[i].type == 4) || (sprites[i].type == 5))) {
        // Starting j after i visits each pair once.
        for (int j = i + 1; j < spriteCount; j++) {
          if ((contact[i][j] == 1) && (sprites[i].type != sprites[j].type)) {
            found = true;
            if (sprites[i].subtype > sprites[j].subtype)
              sprites[j].hit(currentTimeMillis);
            else if (sprites[i].subtype < sprites[j].subtype)
              sprites[i].hit(currentTimeMillis);
            else {
              sprites[i].hit(currentTimeMillis);
              sprites[j].hit(currentTimeMillis);
            }
          }
        }
      }
    return found;
  }

  /**
   * Flood-fills touching sprites of types 0 to 3 and tells each such sprite whether its whole
   * colour is one connected group.
   */
  private boolean resolveGroupSizes()
  {
    long currentTimeMillis = System.currentTimeMillis();
    boolean result = false;
    groupSize[0] = 1;
    groupSize[1] = 1;
    groupSize[2] = 1;
    groupSize[3] = 1;
    // The fill from slot 0 runs first whatever that sprite's type, before the loop marks each
    // remaining unvisited sprite.
    markGroup(0);
    for (int i = 0; i < spriteCount; i++) {
      if ((sprites[i].state == -2) || (sprites[i].state == -1) || (sprites[i].type > 3) || (visited[i])) {
        continue;
      }
      // Resetting the size before each fill means groupSize keeps only the last group found per
      // type, so a colour split into two groups of 2 with 4 expected records 2.
      groupSize[sprites[i].type] = 1;
      markGroup(i);
    }
    // A sprite is updated with true only when its type's group has more than one member and
    // matches expectedCounts, e.g. three blues chained together with 3 expected.
    for (int i = 0; i < spriteCount; i++)
      if ((sprites[i].state == -2) || (sprites[i].type > 3))
        continue;
      else if ((groupSize[sprites[i].type] > 1) && (groupSize[sprites[i].type] == expectedCounts[sprites[i].type]))
        result = sprites[i].update(true, currentTimeMillis);
      else
        result = sprites[i].update(false, currentTimeMillis);
    // Each sprite's update overwrites result, so the value returned comes from the last sprite
    // updated.
    return result;
  }

  /**
   * Depth-first walk over contact, adding one to the group size of the sprite at index for each
   * new neighbour; recursion depth is bounded by the 16 sprite slots.
   */
  private void markGroup(int index)
  {
    visited[index] = true;
    for (int j = 0; j < spriteCount; j++) {
      if ((sprites[j].type > 3) || (j == index) || (visited[j]) || (contact[j][index] != 1))
        continue;
      groupSize[sprites[index].type] += 1;
      markGroup(j);
    }
  }

  /**
   * Returns types 0 to 3 from state 1 to state 0.
   */
  public static void resetStates()
  {
    for (int i = 0; i < spriteCount; i++)
      if ((sprites[i].type <= 3) && (sprites[i].state == 1))
        sprites[i].state = 0;
  }

  private static void removeDead()
  {
    // Walking from the end means shifting later sprites down never skips one still to be checked:
    // [A, B dead, C] becomes [A, C] with count 2.
    for (int i = spriteCount - 1; i >= 0; i--) {
      if (sprites[i].state != -2) {
        continue;
      }
      typeCounts[sprites[i].type] -= 1;
      for (int j = i; j < spriteCount - 1; j++) {
        sprites[j] = sprites[(j + 1)];
        // The holes' per-sprite active flags and times are indexed by sprite slot, so they shift
        // together with the sprites to keep the same sprite in each slot.
        for (int k = 0; k < holeCount; k++) {
          holes[k].captured[j] = holes[k].captured[(j + 1)];
          holes[k].capturedAt[j] = holes[k].capturedAt[(j + 1)];
        }
      }
      spriteCount -= 1;
      // Each removed sprite advances four trophy counters by one.
      CirculateCanvas.trophyProgress[13]++;
      CirculateCanvas.trophyProgress[14]++;
      CirculateCanvas.trophyProgress[15]++;
      CirculateCanvas.trophyProgress[16]++;
    }
  }

  public final void render(Graphics graphics)
  {
    // The clip is reset to the full screen because renderWorld and the help box leave narrower
    // clips behind.
    graphics.setClip(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
    graphics.setColor(0);
    graphics.fillRect(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
    game.renderer.paintTransition(graphics);
    // Every state draws the world first and differs in the overlays and footer texts drawn at y
    // 206; states not listed here draw only the transition and the overlays below.
    switch (CirculateCanvas.screenState) {
    case 16:
      renderWorld(graphics);
      game.renderer.paintTimer(graphics);
      SceneRenderer.ssfResources[2].drawChars(graphics, CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(), 2, 194, Graphics.BASELINE | Graphics.LEFT);
      SceneRenderer.ssfResources[0].drawChars(graphics, levelText.toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[10].toCharArray(), 206, 206, Graphics.BASELINE | Graphics.RIGHT);
      frameCounter += 1L;
      break;
    case 17:
    case 9:
      renderWorld(graphics);
      game.renderer.paintTimer(graphics);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[8].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
      break;
    case 18:
    case 19:
      renderWorld(graphics);
      game.renderer.paintTimer(graphics);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[9].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[10].toCharArray(), 206, 206, Graphics.BASELINE | Graphics.RIGHT);
      break;
    case 20:
      renderWorld(graphics);
      // The menu state tiles over the world before painting the menu panel.
      SceneRenderer.fillTiles(graphics, 0, 0, 208, 208);
      CirculateCanvas.menuPanel.paint(graphics);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[5].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[8].toCharArray(), 206, 206, Graphics.BASELINE | Graphics.RIGHT);
      break;
    case 21:
      renderWorld(graphics);
      SceneRenderer.fillTiles(graphics, 0, 0, 208, 208);
      graphics.setColor(11297560);
      // The clip keeps the rounded title bar to the height of one line of font 0 plus 8.
      graphics.setClip(8, 8, 192, SceneRenderer.ssfResources[0].getHeight() + 8);
      graphics.fillRoundRect(10, 10, 188, SceneRenderer.ssfResources[0].getHeight() + 4, 10, 10);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[15].toCharArray(), 104, 11, Graphics.TOP | Graphics.HCENTER);
      // drawWrapped returns the updated first line, which is stored back so the help text keeps
      // its scroll position between frames.
      GameMIDlet.canvas.textBoxLine = SceneRenderer.ssfResources[1].drawWrapped(graphics, SceneRenderer.texts[33].toCharArray(), 2, 30, 204, 163, Graphics.TOP | Graphics.HCENTER, GameMIDlet.canvas.textBoxLine, 7, 11297560);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[6].toCharArray(), 206, 206, Graphics.BASELINE | Graphics.RIGHT);
      break;
    case 15:
      renderWorld(graphics);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[7].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[6].toCharArray(), 206, 206, Graphics.BASELINE | Graphics.RIGHT);
      break;
    case 24:
      renderWorld(graphics);
      game.renderer.paintTimer(graphics);
      frameCounter += 1L;
      break;
    case 22:
      renderWorld(graphics);
      game.renderer.paintTimer(graphics);
      SceneRenderer.ssfResources[0].drawChars(graphics, SceneRenderer.texts[8].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
      break;
    }

    Animation.render(graphics, SceneRenderer.lqaResources[3]);
    // pendingDraw is cleared after one drawn frame unless animating is set.
    if (pendingDraw)
    {
      // While pendingDraw is set the layout slots are animated and the level screen is drawn over
      // everything else.
      CirculateCanvas.animateLayout(2, 3);
      game.renderer.paintLevelScreen(graphics);
      if (!CirculateCanvas.animating)
        pendingDraw = false;
    }
  }

  /**
   * Draws back to front: holes, sprites, cannons, walls, pillars, then the clipped layer and two
   * frames of one animated resource at the camera offset.
   */
  private static void renderWorld(Graphics graphics)
  {
    for (int i = 0; i < holeCount; i++)
      holes[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < spriteCount; i++)
      sprites[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < cannonCount; i++)
      cannons[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < wallCount; i++) {
      // Selected walls draw in style 1 and other highlighted walls in style 0; walls that are
      // neither are not drawn.
      if ((walls[i].highlighted) || (walls[i].selected)) {
        if (walls[i].selected)
          walls[i].draw(graphics, cameraX, cameraY, 1);
        else
          walls[i].draw(graphics, cameraX, cameraY, 0);
      }
    }
    for (int i = 0; i < circleWallCount; i++)
      circleWalls[i].draw(graphics, cameraX, cameraY);
    // Emitters, doors and hole targets are clipped to the 208x208 play area.
    graphics.setClip(0, 0, 208, 208);
    for (int i = 0; i < emitterCount; i++)
      emitters[i].paint(graphics, cameraX, cameraY);
    for (int i = 0; i < doorCount; i++)
      doors[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < holeCount; i++)
      holes[i].drawTargets(graphics, cameraX, cameraY);
    SceneRenderer.lqaResources[5].drawSprite(graphics, 0, System.currentTimeMillis(), cameraX, cameraY, true);
    SceneRenderer.lqaResources[5].drawSprite(graphics, 1, System.currentTimeMillis(), cameraX, cameraY, true);
  }

  /**
   * Reads only the header line of each of the 50 level files, taking background from field 1 and
   * thumbnail from field 8.
   */
  public static void loadLevelTable()
  {
    for (int i = 0; i < 50; i++)
    {
      String[] lines = split(CirculateCanvas.levelFiles[i], '\n');
      String[] fields = split(lines[0], ',');
      CirculateCanvas.levelBackgrounds[i] = Integer.parseInt(fields[1]);
      CirculateCanvas.levelThumbnails[i] = Integer.parseInt(fields[8]);
      // Each level owns two consecutive texts from 110, so level 0 uses 110 and 111 and level 49
      // uses 208 and 209.
      CirculateCanvas.levelTitles[i] = SceneRenderer.texts[(110 + 2 * i)];
      CirculateCanvas.levelHints[i] = SceneRenderer.texts[(110 + 2 * i + 1)];
    }
    // Stars needed to unlock: levels 0 to 8 need none, then 9 to 19 need 9 to 39 in steps of 3, 20
    // to 22 need 43 to 51, 23 to 28 need 56 to 81, 29 to 34 need 87 to 117, and 35 to 49 need 124
    // to 222.
    for (int i = 0; i < 9; i++)
      CirculateCanvas.levelStarsNeeded[i] = 0;
    for (int i = 9; i < 20; i++)
      CirculateCanvas.levelStarsNeeded[i] = (9 + 3 * (i - 9));
    for (int i = 20; i < 23; i++)
      CirculateCanvas.levelStarsNeeded[i] = (43 + 4 * (i - 20));
    for (int i = 23; i < 29; i++)
      CirculateCanvas.levelStarsNeeded[i] = (56 + 5 * (i - 23));
    for (int i = 29; i < 35; i++)
      CirculateCanvas.levelStarsNeeded[i] = (87 + 6 * (i - 29));
    for (int i = 35; i < 50; i++)
      CirculateCanvas.levelStarsNeeded[i] = (124 + 7 * (i - 35));
  }

  public final boolean loadLevel(String text)
  {
    // readFileText returns an empty string when the resource cannot be read.
    return parseLevel(readFileText(text));
  }

  public final String[] readLevelNames() {
    // Entries in the resource are separated by '|' and each one is decoded separately.
    levelText = new String(RecordStorage.readResource("/levels.bin"));
    String[] levels = split(levelText, '|');
    for (int i = 0; i < levels.length; i++)
      levels[i] = decodeText(levels[i]);
    return levels;
  }

  /**
   * Each byte read becomes one char in the range 0 to 255, and the shared readBuffer is emptied
   * first so an earlier file never leaks into this one.
   */
  private String readFileText(String name) {
    readBuffer.setLength(0);
    DataInputStream stream = RecordStorage.openStream(name);
    try {
      int read;
      while ((read = stream.read()) != -1)
        readBuffer.append((char)read);
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("Can't open ").append(name).append(" file").toString());
      // On failure the empty string is returned after the finally block has closed the stream.
      return "";
    } finally {
      try {
        if (stream != null)
          stream.close();
      } catch (IOException ex) {
      }
    }
    return readBuffer.toString();
  }

  public final boolean parseLevel(String text)
  {
    // Footer label is a text followed by the one-based level number, so currentLevel 4 shows 5.
    levelText = new StringBuffer().append(SceneRenderer.texts[28]).append(" ").append(CirculateCanvas.currentLevel + 1).toString();
    String[] lines = split(text, '\n');
    angle = 0;
    turnSpeed = 0;
    spriteCount = 0;
    wallCount = 0;
    circleWallCount = 0;
    cannonCount = 0;
    doorCount = 0;
    holeCount = 0;
    emitterCount = 0;
    // All counts are zeroed so the records below rebuild the level from empty tables.
    for (int i = 0; i < typeCounts.length; i++)
      typeCounts[i] = 0;
    String[] header = split(lines[0], ',');
    CirculateCanvas.nextBackground = Integer.parseInt(header[1]);
    drag = (Integer.parseInt(header[2]) << 10);
    backColor = (65536 * Integer.parseInt(header[3]) + 256 * Integer.parseInt(header[4]) + Integer.parseInt(header[5]));
    mode = Integer.parseInt(header[6]);

    // Lines are records tagged by their first field; lines with other tags are ignored.
    for (int i = 1; i < lines.length; i++)
    {
      // END fixes the starting counts as the targets that checkLevelState compares against, and is
      // the only path that returns true.
      if (lines[i].startsWith("END")) {
        for (int j = 0; j < typeCounts.length; j++)
          expectedCounts[j] = typeCounts[j];
        return true;
      }

      String[] fields;
      if ((fields = split(lines[i], ','))[0].equals("BA"))
      {
        sprites[spriteCount] = new Ball(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), Integer.parseInt(fields[7]));
        // A type 7 ball with field 6 set to 1 starts in state 2, which the collision pass never
        // pushes.
        if ((Integer.parseInt(fields[1]) == 7) && (Integer.parseInt(fields[6]) == 1))
          sprites[spriteCount].state = 2;
        spriteCount += 1;
        continue;
      }
      if (fields[0].equals("WA"))
      {
        walls[wallCount] = new LineSegment(wallCount, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]));
        wallCount += 1;
        continue;
      }
      if (fields[0].equals("CW"))
      {
        circleWalls[circleWallCount] = new Pillar(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
        circleWallCount += 1;
        continue;
      }
      if (fields[0].equals("CO"))
      {
        // Fields 6 and 7 are passed to the Cannon constructor ahead of fields 1 to 5.
        cannons[cannonCount] = new Cannon(game, Integer.parseInt(fields[6]), Integer.parseInt(fields[7]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
        cannonCount += 1;
        continue;
      }
      if (fields[0].equals("DO"))
      {
        doors[doorCount] = new Target(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), false);
        // Field 6 set to 1 toggles the door once right after it is built.
        if (Integer.parseInt(fields[6]) == 1)
          doors[doorCount].toggle();
        doorCount += 1;
        continue;
      }
      if (fields[0].equals("HO"))
      {
        holes[holeCount] = new Hole(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
        holeCount += 1;
        continue;
      }
      if (fields[0].equals("TH"))
      {
        // Field 4 is parsed as a long and field 5 is passed as the raw string.
        emitters[emitterCount] = new Ball2(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Long.parseLong(fields[4]), fields[5], Integer.parseInt(fields[6]));
        emitterCount += 1;
        continue;
      }
    }

    // Text without an END line returns false.
    return false;
  }


  /**
   * Counts separators first so the array size is exact; empty pieces are kept, so "a,,b" gives
   * "a", "", "b" and "" gives one empty string.
   */
  private static String[] split(String text, char separator)
  {
    String[] parts = null;
    int count = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == separator) {
        count += 1;
      }
    }
    parts = new String[count + 1];
    int start = 0;
    for (int i = 0; i < count; i++) {
      int indexOf = text.indexOf(String.valueOf(separator), start);
      parts[i] = text.substring(start, indexOf);
      start = indexOf + 1;
    }
    parts[count] = text.substring(start);
    return parts;
  }

  /**
   * Character substitution: a character found in the mask string is replaced by the character at
   * the same position in the alphabet string, and others pass through unchanged.
   */
  private static String decodeText(String encoded) {
    String[] masks = { "MURCIELAGOS.0123456789" };
    String[] alphabets = { "0123456789,BAWCODHTEND" };
    StringBuffer buffer = new StringBuffer(encoded.length());
    for (int i = 0; i < encoded.length(); i++) {
      char ch = encoded.charAt(i);
      int indexOf;
      // Each array holds one string, so i % length is always 0 and the same pair is used at every
      // position.
      if ((indexOf = masks[(i % masks.length)].indexOf(ch)) == -1)
        buffer.append(ch);
      else {
        buffer.append(alphabets[(i % alphabets.length)].charAt(indexOf));
      }
    }
    return buffer.toString();
  }
}
