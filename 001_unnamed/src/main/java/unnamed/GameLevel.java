package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameLevel
{
  public Game game;
  public static boolean pendingDraw = true;
  public static int mode = 0;

  public static int cameraX;

  public static int cameraY;

  public static long worldLimit;

  public static int frameTick = 0;

  public static int physicsMode = 0;

  public static int stateRunning = 1;
  public static int stateDone = 2;
  public static int startCount = 10;

  public static int speedLimit = 250;
  public static long drag = 0L;
  public static int backColor = 0xffffff;
  public static final int[] palette = { 0xb4282a, 0xb1df23, 0x0093f7, 0xf9d926, 0xe45a03, 0xbadef2, 0x808080, 0xad4cf1, 0x46697c, 0x000000 };

  public static DamageText[] sprites = new DamageText[16];
  public static int spriteCount = 0;

  public static int[] typeCounts = new int[15];
  public static int[] expectedCounts = new int[15];

  public static int[][] contact = new int[16][16];
  public static int[] groupSize = new int[15];
  public static boolean[] visited = new boolean[16];

  public static boolean done = false;
  public static Wall[] walls = new Wall[32];
  public static int wallCount = 0;
  public static CircleWall[] circleWalls = new CircleWall[16];
  public static int circleWallCount = 0;
  public static Zone[] conveyors = new Zone[4];
  public static int conveyorCount = 0;
  public static Door[] doors = new Door[4];
  public static int doorCount = 0;
  public static Beacon[] holes = new Beacon[4];
  public static int holeCount = 0;
  public static Bomb[] thorns = new Bomb[4];
  public static int thornCount = 0;
  public int step = 0;
  public long overlap = 0L;
  public long distHole = 0L;
  public long distBumper = 0L;
  public long[] normal = { 0L, 0L };
  public long[] point = { 0L, 0L };
  public String levelText = "";
  public StringBuffer readBuffer = new StringBuffer(16);
  public static long frameCounter = 1L;

  public GameLevel(Game game)
  {
    this.game = game;
    physicsMode = 0;
    worldLimit = 86016L;
    drag = 5120L;
    cameraX = Game.width >> 1;
    cameraY = Game.height >> 1;
    layoutStart();
  }

  public final void update()
  {
    applyGravity();
    step=0;
    // Fifteen sub-steps per frame. stepCollisions reads step to decide which obstacle kinds to
    // test and when to classify contacts, so that code changes if this count changes.
    while(step < 15)
    {
        stepCollisions();
        step++;
    }
    checkLevelState();
  }

  private void layoutStart()
  {
    pendingDraw = true;
    Game.spriteX[3] = -GameRenderer.imageWidths[11];
    Game.spriteY[3] = 150;
    Game.spriteX[4] = 104;
    Game.spriteY[4] = 208 + Game.spriteSize[4];
    Game.spriteX[5] = 208 + GameRenderer.imageWidths[11];
    Game.spriteY[5] = 150;
  }

  public final void layoutFlat()
  {
    pendingDraw = true;
    Game.spriteX[3] = 50;
    Game.spriteY[3] = 150;
    Game.spriteX[4] = 104;
    Game.spriteY[4] = 150;
    Game.spriteX[5] = 158;
    Game.spriteY[5] = 150;
  }

  private static void layoutBottom()
  {
    pendingDraw = true;
    Game.spriteStartX[7] = -Game.spriteSize[7];
    Game.spriteY[7] = (208 - Game.spriteSize[7] - Game.spriteSize[8]) / 2;
    Game.spriteStartX[8] = 208;
    Game.spriteY[8] = Game.spriteY[7] + Game.spriteSize[7];
  }

  public final void layoutSecond()
  {
    pendingDraw = true;
    Game.spriteY[7] = 208;
    Game.spriteY[8] = 208 + Game.spriteSize[7];
  }

  public static void layoutMixed()
  {
    pendingDraw = true;
    Game.spriteX[4] = -GameRenderer.imageWidths[11];
    Game.spriteY[4] = 150;
    Game.spriteX[6] = 208 + GameRenderer.imageWidths[11];
    Game.spriteY[6] = 150;

    Game.spriteStartX[7] = -Game.spriteSize[7];
    Game.spriteY[7] = (208 - Game.spriteSize[7] - Game.spriteSize[8]) / 2;
    Game.spriteStartX[8] = 208;
    Game.spriteY[8] = Game.spriteY[7] + Game.spriteSize[7];
  }

  private static void applyGravity()
  {
    // In mode 0 gravity pulls along negative y, scaled per sprite by gravityScale/1024. In any
    // other mode every obstacle is rotated by frameTick, and sprites are rotated by physicsMode
    // itself.
    if (physicsMode == 0)
    {
      for (int i = 0; i < spriteCount; i++)
      {
        // visited is cleared here, once per frame, before resolveGroupSizes flood-fills the
        // contact graph.
        visited[i] = false;
        if ((sprites[i].state == 0) || (sprites[i].state == 1))
          sprites[i].position[1] -= drag * sprites[i].gravityScale >> 10;
      }
    }
    else
    {
      for (int i = 0; i < spriteCount; i++) {
        visited[i] = false;
        // Type 8 sprites are exempt from gravity in the rotating mode.
        if ((sprites[i].type == 8) || ((sprites[i].state != 0) && (sprites[i].state != 1))) {
          continue;
        }
        sprites[i].position[1] -= drag / 4L;
      }

      for (int i = 0; i < conveyorCount; i++)
        conveyors[i].updatePosition(frameTick);
      for (int i = 0; i < wallCount; i++)
        walls[i].updatePosition(frameTick);
      for (int i = 0; i < circleWallCount; i++)
        circleWalls[i].center = FixedMath.rotate(circleWalls[i].origin[0], circleWalls[i].origin[1], frameTick);
      for (int i = 0; i < thornCount; i++)
        thorns[i].rotate(frameTick);
      for (int i = 0; i < holeCount; i++) {
        holes[i].position = FixedMath.rotate(holes[i].startPosition[0], holes[i].startPosition[1], frameTick);
      }
      for (int i = 0; i < spriteCount; i++)
        if ((sprites[i].state == 0) || (sprites[i].state == 1) || (sprites[i].state == 2))
          sprites[i].position = FixedMath.rotate(sprites[i].position[0], sprites[i].position[1], physicsMode);
    }
    Sparks.update();
  }

  private void stepCollisions()
  {
    for (int i = 0; i < spriteCount; i++)
    {
      if (sprites[i].state == -2)
      {
        continue;
      }
      // The diagonal is always 1, so a sprite counts as its own contact. Off-diagonal cells are
      // cleared below, before this frame's pairs are tested.
      contact[i][i] = 1;
      for (int j = 0; j < spriteCount; j++)
      {
        if (i == j)
          continue;
        contact[i][j] = 0;
        contact[j][i] = 0;
        if (overlapsSprite(sprites[i], sprites[j]))
        {
          overlap = FixedMath.distanceSquared(sprites[i].position[0], sprites[i].position[1],
            sprites[j].position[0], sprites[j].position[1]);
          if (overlap < FixedMath.square(sprites[i].radius + sprites[j].radius))
          {
            overlap = (sprites[i].radius + sprites[j].radius - FixedMath.sqrt(overlap));
            normal = FixedMath.normalize(sprites[j].position[0] - sprites[i].position[0], sprites[j].position[1] - sprites[i].position[1]);

            // A sprite in state 2 is immovable, so the other sprite takes the whole penetration.
            // Otherwise each is pushed half the depth in opposite directions along the normal.
            if (sprites[i].state == 2)
              sprites[j].push(normal[0], normal[1], overlap / 1L);
            else if (sprites[j].state == 2)
              sprites[i].push(normal[0], normal[1], -(overlap / 1L));
            else {
              sprites[i].push(normal[0], normal[1], -(overlap / 2L / 1L));
              sprites[j].push(normal[0], normal[1], overlap / 2L / 1L);
            }
          }
          // Pair classification runs only on the last of the 15 sub-steps, after positions have
          // settled, so contacts reflect the final overlap of the frame.
          if (step == 14) {
            switch (sprites[i].type)
            {
            case 0:
            case 1:
            case 2:
            case 3:
              // By this point overlap holds either a squared distance or, if the circles touched,
              // a penetration depth. Same-type sprites within an extra 3072 fixed-point units (3.0
              // at the 1024 scale) still count as touching.
              if ((sprites[i].type != sprites[j].type) || (overlap > FixedMath.square(sprites[i].radius + sprites[j].radius + 3072L)))
                break;
              contact[i][j] = 1;
              contact[j][i] = 1;

              break;
            case 4:
            case 5:
              if ((sprites[i].type == sprites[j].type) || ((sprites[j].type != 4) && (sprites[j].type != 5)) || (overlap > FixedMath.square(sprites[i].radius + sprites[j].radius)))
                break;
              contact[i][j] = 1;
              contact[j][i] = 1;

              break;

            case 8:
              if ((sprites[j].type == 8) ||
                (sprites[j].type == 7) ||
                (overlap > FixedMath.square(sprites[i].radius + sprites[j].radius)))
                break;
              sprites[i].activate(System.currentTimeMillis());
              break;


            case 6:
            case 7:
            default:
              break;
            }
          }
        }
      }
      // The world is a disc of radius worldLimit around the origin. A sprite whose centre passes
      // worldLimit - radius is placed back on that circle. For example, worldLimit 86016 (84.0)
      // and radius 4096 (4.0) put it at 79.0 along its direction from the centre.
      if (FixedMath.distanceSquared(0L, 0L, sprites[i].position[0], sprites[i].position[1]) > FixedMath.square(worldLimit - sprites[i].radius))
      {
        normal = FixedMath.normalize(sprites[i].position[0], sprites[i].position[1]);
        sprites[i].push(normal[0] * (worldLimit - sprites[i].radius) >> 10, normal[1] * (worldLimit - sprites[i].radius) >> 10);
      }
      // Wall tests run on odd sub-steps and circle walls on even ones, to split the cost across
      // the 15 sub-steps. Sub-step 14 runs both so the final state honours every obstacle.
      if ((step == 14) || (step % 2 == 1)) {
        for (int j = 0; j < wallCount; j++)
          if (walls[j].active)
            sprites[i].bounceOff(walls[j]);
        for (int j = 0; j < wallCount; j++)
        {
          // relations[j] is read as 1 for the segment body, 2 for the rotatedStart end and 3 for
          // the rotatedEnd end. Each case pushes out along that feature's own normal.
          if ((!walls[j].active) || (sprites[i].relations[j] != 1))
            continue;
          overlap = FixedMath.distanceToWall(sprites[i], walls[j]);
          if (overlap < sprites[i].wallReach)
          {
            overlap = FixedMath.sqrt(overlap);
            point = walls[j].normal(sprites[i].position[0], sprites[i].position[1]);
            sprites[i].push(point[0], point[1], sprites[i].radius - overlap);
          }

        }

        for (int j = 0; j < wallCount; j++)
        {
          if (!walls[j].active)
            continue;
          if (sprites[i].relations[j] == 2)
          {
            distHole = FixedMath.distanceSquared(sprites[i].position[0], sprites[i].position[1],
              walls[j].rotatedStart[0], walls[j].rotatedStart[1]);
            distHole = FixedMath.sqrt(distHole);
            point = FixedMath.normalize(sprites[i].position[0] - walls[j].rotatedStart[0], sprites[i].position[1] - walls[j].rotatedStart[1]);
            sprites[i].push(point[0], point[1], sprites[i].radius - distHole);
          }
          else if (sprites[i].relations[j] == 3)
          {
            distBumper = FixedMath.distanceSquared(sprites[i].position[0], sprites[i].position[1],
              walls[j].rotatedEnd[0], walls[j].rotatedEnd[1]);
            distBumper = FixedMath.sqrt(distBumper);
            point = FixedMath.normalize(sprites[i].position[0] - walls[j].rotatedEnd[0], sprites[i].position[1] - walls[j].rotatedEnd[1]);
            sprites[i].push(point[0], point[1], sprites[i].radius - distBumper);
          }
        }

      }

      if ((step == 14) || (step % 2 == 0)) {
        for (int j = 0; j < circleWallCount; j++)
        {
          long hitDist = 0;
          if (!overlapsCircle(sprites[i], circleWalls[j]) ||
            ((hitDist = FixedMath.distanceSquared(sprites[i].position[0], sprites[i].position[1],
              circleWalls[j].center[0], circleWalls[j].center[1])) >= FixedMath.square(sprites[i].radius + circleWalls[j].radius)))
            continue;
          hitDist = FixedMath.sqrt(hitDist);
          point = circleWalls[j].normal(sprites[i].position[0], sprites[i].position[1]);
          sprites[i].push(point[0], point[1], sprites[i].radius + circleWalls[j].radius - hitDist / 1L);
        }

      }

      // Holes are tested once per frame, on the last sub-step. The loop stops at the first hole
      // whose checkTarget accepts this sprite.
      if ((step != 14) || (sprites[i].holeChecked))
        continue;
      for (int j = 0; j < holeCount; j++)
        if (overlapsHole(sprites[i], holes[j]) && (holes[j].checkTarget(i)))
          break;
    }
  }

  private void checkLevelState()
  {
    // Group and pair resolution happen before removeDead, so sprites that reach state -2 this
    // frame are removed in the same frame. Removal is skipped while a resolution is still
    // reporting activity.
    done = false;
    if (typeCounts[0] + typeCounts[1] + typeCounts[2] + typeCounts[3] != 0)
      done = resolveGroupSizes();
    if (typeCounts[4] + typeCounts[5] != 0)
      done = done || resolveGroups();
    for (int i = 0; i < thornCount; i++) {
      if ((spriteCount < 16) && (thorns[i].digit >= 0))
        thorns[i].update();
    }
    if (!done)
      removeDead();
    switch (mode) {
    case 0:
      // Mode 0 fails the level when a colour's live count is neither zero nor its starting count,
      // meaning a partial group was cleared. It completes once types 4 and 5 are gone, and type 6
      // is also gone unless coloured types were present.
      if (((expectedCounts[0] != 0) || (expectedCounts[1] != 0) || (expectedCounts[2] != 0) || (expectedCounts[3] != 0)) && ((typeCounts[0] != 0) || (typeCounts[1] != 0) || (typeCounts[2] != 0) || (typeCounts[3] != 0)))
      {
        if ((typeCounts[0] != 0) && (typeCounts[0] != expectedCounts[0]) || (typeCounts[1] != 0) && (typeCounts[1] != expectedCounts[1]) || (typeCounts[2] != 0) && (typeCounts[2] != expectedCounts[2]) || (typeCounts[3] != 0) && (typeCounts[3] != expectedCounts[3]))
        {
          Game.state = 18;
          Game.showingResult = false;
          Game.pendingReset = false;
          Game.timer.reset();
          layoutBottom();
        }
      }
      else if ((typeCounts[4] == 0) && (typeCounts[5] == 0) && ((typeCounts[6] == 0) || (expectedCounts[0] != 0) || (expectedCounts[1] != 0) || (expectedCounts[2] != 0) || (expectedCounts[3] != 0)))
      {
        Game.state = 17;
        finishLevel();
      }
      break;
    case 1:
      // Mode 1 assumes success and lets any conveyor lower it. With no thorns, a conveyor needing
      // more hits than its side has sprites left can never finish, so the level fails at once.
      Game.state = 17;
      for (int i = 0; i < conveyorCount; i++)
      {
        if ((thornCount == 0) && (conveyors[i].hitsNeeded > typeCounts[conveyors[i].side]))
        {
          Game.state = 18;
          Game.showingResult = false;
          Game.pendingReset = false;
          Game.timer.reset();
          layoutBottom();
          break;
        }
        if (conveyors[i].isCompleted(sprites, spriteCount))
          continue;
        if (Game.canRetry) {
          Game.state = 24;
          continue;
        }
        Game.state = 16;
      }

      if (Game.state != 17)
        break;
      finishLevel();
    }

    // The time limit is checked after the mode result and overrides it with state 19.
    if (Game.timer.elapsed() > Game.timeLimit)
    {
      Game.state = 19;
      Game.timer.reset();
      layoutBottom();
    }
  }

  public final void finishLevel()
  {
    // The timer is reset before elapsed() is read. elapsedTime therefore reflects whatever
    // elapsed() reports after a reset.
    Game.timer.reset();
    Game.elapsedTime = Game.timer.elapsed();
    Game.elapsedText = Game.timer.formatted(4);
    layoutBottom();
    // Score is 0.01 point per millisecond below 91 s and never drops below zero. For example, 46
    // 000 ms gives (91000-46000)/100 = 450.
    Game.score = (Math.max(0, 91000 - (int)Game.elapsedTime) / 100);
    if (Game.elapsedTime < 46000L)
      Game.rank = 5;
    else if (Game.elapsedTime < 56000L)
      Game.rank = 4;
    else if (Game.elapsedTime < 66000L)
      Game.rank = 3;
    else if (Game.elapsedTime < 91000L)
      Game.rank = 2;
    else
      Game.rank = 1;
    // A tie with the saved best also overwrites the stored time and rank.
    if (Game.score >= Game.bestScores[Game.levelIndex])
    {
      Game.bestTimes[Game.levelIndex] = Game.elapsedTime;
      Game.bestScores[Game.levelIndex] = Game.score;
      Game.bestRanks[Game.levelIndex] = Game.rank;
      Game.bestScoreTotal = RandomUtil.sum(Game.bestScores);
      Game.bestRankTotal = RandomUtil.sum(Game.bestRanks);
      Game.saveBest();
    }
    Game.bestStars = Game.computeStars();
    Game.bestBonus = Game.computeBonus();
    // Unlocks are checked for all 25 entries after the best values are updated, so a new best can
    // unlock entries in this same call.
    for (int i = 0; i < 25; i++) {
      if ((!Game.unlocked[i]) && (Game.isUnlockable(i)))
      {
        Game.newlyUnlocked[i] = true;
        Game.unlocked[i] = true;
        Game.unlockRequested[i] = true;
      }
    }
    Game.unlockedCount = RandomUtil.countTrue(Game.unlocked);
    Game.unlockTotal = Game.totalUnlocks();
    Game.saveProgress();
  }

  /**
   * Axis-aligned box test used as a cheap prefilter before the exact squared-distance check.
   */
  private static boolean overlapsCircle(DamageText first, CircleWall circle)
  {
    if (((first.position[0] + first.radius >= circle.center[0] - circle.radius) && (first.position[0] - first.radius <= circle.center[0] + circle.radius)) && ((first.position[1] + first.radius >= circle.center[1] - circle.radius) && (first.position[1] - first.radius <= circle.center[1] + circle.radius)))
    {
      return true;
    }

    return false;
  }

  private static boolean overlapsSprite(DamageText first, DamageText second)
  {
    if (((first.position[0] + first.radius >= second.position[0] - second.radius) && (first.position[0] - first.radius <= second.position[0] + second.radius)) && ((first.position[1] + first.radius >= second.position[1] - second.radius) && (first.position[1] - first.radius <= second.position[1] + second.radius)))
    {
      return true;
    }

    return false;
  }

  private static boolean overlapsHole(DamageText first, Beacon hole)
  {
    if (((first.position[0] + first.radius >= hole.position[0] - hole.radius) && (first.position[0] - first.radius <= hole.position[0] + hole.radius)) && ((first.position[1] + first.radius >= hole.position[1] - hole.radius) && (first.position[1] - first.radius <= hole.position[1] + hole.radius)))
    {
      return true;
    }

    return false;
  }

  private static boolean resolveGroups()
  {
    long currentTimeMillis = System.currentTimeMillis();
    boolean found = false;
    for (int i = 0; i < spriteCount; i++)
      if ((sprites[i].state != -2) && (sprites[i].state != -1) && ((sprites[i].type == 4) || (sprites[i].type == 5))) {
        for (int j = i + 1; j < spriteCount; j++) {
          if ((contact[i][j] == 1) && (sprites[i].type != sprites[j].type)) {
            found = true;
            // Of two touching sprites of different types 4 and 5, the one activated later is
            // activated now. If both have the same activatedAt, both are activated.
            if (sprites[i].activatedAt > sprites[j].activatedAt)
              sprites[j].activate(currentTimeMillis);
            else if (sprites[i].activatedAt < sprites[j].activatedAt)
              sprites[i].activate(currentTimeMillis);
            else {
              sprites[i].activate(currentTimeMillis);
              sprites[j].activate(currentTimeMillis);
            }
          }
        }
      }
    return found;
  }

  private boolean resolveGroupSizes()
  {
    long currentTimeMillis = System.currentTimeMillis();
    boolean result = false;
    // All four colour sizes start at 1 and are then reset per group as each unvisited sprite
    // starts a flood fill. markGroup(0) always seeds from slot 0, even if slot 0 is not a coloured
    // sprite.
    groupSize[0] = 1;
    groupSize[1] = 1;
    groupSize[2] = 1;
    groupSize[3] = 1;
    markGroup(0);
    for (int i = 0; i < spriteCount; i++) {
      if ((sprites[i].state == -2) || (sprites[i].state == -1) || (sprites[i].type > 3) || (visited[i])) {
        continue;
      }
      // Only the most recent group of each colour leaves its size in groupSize. A colour is hit
      // only when that group is larger than 1 and equals the colour's starting count.
      groupSize[sprites[i].type] = 1;
      markGroup(i);
    }
    for (int i = 0; i < spriteCount; i++)
      if ((sprites[i].state == -2) || (sprites[i].type > 3))
        continue;
      else if ((groupSize[sprites[i].type] > 1) && (groupSize[sprites[i].type] == expectedCounts[sprites[i].type]))
        result = sprites[i].tryHit(true, currentTimeMillis);
      else
        result = sprites[i].tryHit(false, currentTimeMillis);
    return result;
  }

  /**
   * Depth-first recursion over the contact matrix. Depth is at most spriteCount, which is 16 at
   * most.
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

  public static void resetStates()
  {
    for (int i = 0; i < spriteCount; i++)
      if ((sprites[i].type < 3) && (sprites[i].state == 1))
        sprites[i].state = 0;
  }

  private static void removeDead()
  {
    // Walks backwards so that removing an entry and shifting the tail left never skips the next
    // entry still to be checked.
    for (int i = spriteCount - 1; i >= 0; i--) {
      if (sprites[i].state != -2) {
        continue;
      }
      // Each removed sprite lowers its type's live count, which checkLevelState compares against
      // expectedCounts to judge the level.
      typeCounts[sprites[i].type] -= 1;
      for (int j = i; j < spriteCount - 1; j++) {
        sprites[j] = sprites[(j + 1)];
        // The holes' per-sprite active flags are indexed by sprite slot, so they shift together
        // with the sprites to keep the same sprite in each slot.
        for (int k = 0; k < holeCount; k++) {
          holes[k].active[j] = holes[k].active[(j + 1)];
        }
      }
      spriteCount -= 1;
      Game.counters[13]++;
      Game.counters[14]++;
      Game.counters[15]++;
      Game.counters[16]++;
    }
  }

  public final void render(Graphics graphics)
  {
    // The whole screen is cleared to black before the backdrop and the state-specific layers are
    // drawn.
    graphics.setClip(0, 0, Game.width, Game.height);
    graphics.setColor(0);
    graphics.fillRect(0, 0, Game.width, Game.height);
    game.backdrop.drawBackground(graphics);
    switch (Game.state) {
    case 16:
      renderWorld(graphics);
      game.backdrop.drawBorder(graphics);
      GameRenderer.fonts[2].draw(graphics, Game.levelTitles[Game.levelIndex].toCharArray(), 2, 194, 68);
      GameRenderer.fonts[0].draw(graphics, levelText.toCharArray(), 2, 206, 68);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[10].toCharArray(), 206, 206, 72);
      frameCounter += 1L;
      break;
    case 17:
    case 9:
      renderWorld(graphics);
      game.backdrop.drawBorder(graphics);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[8].toCharArray(), 2, 206, 68);
      break;
    case 18:
    case 19:
      renderWorld(graphics);
      game.backdrop.drawBorder(graphics);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[9].toCharArray(), 2, 206, 68);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[10].toCharArray(), 206, 206, 72);
      break;
    case 20:
      renderWorld(graphics);
      GameRenderer.tileRegion(graphics, 0, 0, 208, 208);
      Game.hud.draw(graphics);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[5].toCharArray(), 2, 206, 68);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[8].toCharArray(), 206, 206, 72);
      break;
    case 21:
      renderWorld(graphics);
      GameRenderer.tileRegion(graphics, 0, 0, 208, 208);
      graphics.setColor(11297560);
      graphics.setClip(8, 8, 192, GameRenderer.fonts[0].height + 8);
      graphics.fillRoundRect(10, 10, 188, GameRenderer.fonts[0].height + 4, 10, 10);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[15].toCharArray(), 104, 11, 17);
      Game.scrollPos = GameRenderer.fonts[1].drawWrapped(graphics, GameRenderer.texts[33].toCharArray(), 2, 30, 204, 163, 17, Game.scrollPos, 7, 11297560);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[6].toCharArray(), 206, 206, 72);
      break;
    case 15:
      renderWorld(graphics);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[7].toCharArray(), 2, 206, 68);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[6].toCharArray(), 206, 206, 72);
      break;
    case 24:
      renderWorld(graphics);
      game.backdrop.drawBorder(graphics);
      frameCounter += 1L;
      break;
    case 22:
      renderWorld(graphics);
      game.backdrop.drawBorder(graphics);
      GameRenderer.fonts[0].draw(graphics, GameRenderer.texts[8].toCharArray(), 2, 206, 68);
      break;
    }

    Sparks.render(graphics, GameRenderer.lqaResources[3]);
    // pendingDraw is cleared after one drawn frame unless keepRunning is set.
    if (pendingDraw)
    {
      Game.showScreen(2, 3);
      game.backdrop.drawForeground(graphics);
      if (!Game.keepRunning)
        pendingDraw = false;
    }
  }

  private static void renderWorld(Graphics graphics)
  {
    for (int i = 0; i < holeCount; i++)
      holes[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < spriteCount; i++)
      sprites[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < conveyorCount; i++)
      conveyors[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < wallCount; i++) {
      if ((walls[i].active) || (walls[i].visible)) {
        if (walls[i].visible)
          walls[i].draw(graphics, cameraX, cameraY, 1);
        else
          walls[i].draw(graphics, cameraX, cameraY, 0);
      }
    }
    for (int i = 0; i < circleWallCount; i++)
      circleWalls[i].draw(graphics, cameraX, cameraY);
    // Thorns, doors and hole targets are clipped to the 208x208 play area.
    graphics.setClip(0, 0, 208, 208);
    for (int i = 0; i < thornCount; i++)
      thorns[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < doorCount; i++)
      doors[i].draw(graphics, cameraX, cameraY);
    for (int i = 0; i < holeCount; i++)
      holes[i].drawTargets(graphics, cameraX, cameraY);
    GameRenderer.lqaResources[5].drawSprite(graphics, 0, System.currentTimeMillis(), cameraX, cameraY, true);
    GameRenderer.lqaResources[5].drawSprite(graphics, 1, System.currentTimeMillis(), cameraX, cameraY, true);
  }

  public static void loadLevelTable()
  {
    // Field 1 of each level's first line is its size and field 8 its bonus. Titles and subtitles
    // alternate in texts starting at index 110.
    for (int i = 0; i < 50; i++)
    {
      String[] lines = split(Game.levelNames[i], '\n');
      String[] fields = split(lines[0], ',');
      Game.levelSizes[i] = Integer.parseInt(fields[1]);
      Game.levelBonuses[i] = Integer.parseInt(fields[8]);
      Game.levelTitles[i] = GameRenderer.texts[(110 + 2 * i)];
      Game.levelSubtitles[i] = GameRenderer.texts[(110 + 2 * i + 1)];
    }
    // Offsets are cumulative, and each band is the running sum of its fixed step. For example,
    // entry 20 = 9 + 3*11 = 42 + 1 = 43.
    for (int i = 0; i < 9; i++)
      Game.levelOffsets[i] = 0;
    for (int i = 9; i < 20; i++)
      Game.levelOffsets[i] = (9 + 3 * (i - 9));
    for (int i = 20; i < 23; i++)
      Game.levelOffsets[i] = (43 + 4 * (i - 20));
    for (int i = 23; i < 29; i++)
      Game.levelOffsets[i] = (56 + 5 * (i - 23));
    for (int i = 29; i < 35; i++)
      Game.levelOffsets[i] = (87 + 6 * (i - 29));
    for (int i = 35; i < 50; i++)
      Game.levelOffsets[i] = (124 + 7 * (i - 35));
  }

  public final boolean loadLevel(String text)
  {
    return parseLevel(readFileText(text));
  }

  public final String[] readLevelNames() {
    levelText = new String(ResourceLoader.readBytes("/levels.bin"));
    String[] levels = split(levelText, '|');
    for (int i = 0; i < levels.length; i++)
      levels[i] = decodeText(levels[i]);
    return levels;
  }

  private String readFileText(String name) {
    readBuffer.setLength(0);
    DataInputStream stream = ResourceLoader.openStream(name);
    try {
      int read;
      // Each byte becomes one char, with no charset decoding.
      while ((read = stream.read()) != -1)
        readBuffer.append((char)read);
    } catch (Exception ex) {
      System.out.println(new StringBuffer().append("Can't open ").append(name).append(" file").toString());
      return "";
    }
    return readBuffer.toString();
  }

  public final boolean parseLevel(String text)
  {
    levelText = new StringBuffer().append(GameRenderer.texts[28]).append(" ").append(Game.levelIndex + 1).toString();
    String[] lines = split(text, '\n');
    frameTick = 0;
    physicsMode = 0;
    spriteCount = 0;
    wallCount = 0;
    circleWallCount = 0;
    conveyorCount = 0;
    doorCount = 0;
    holeCount = 0;
    thornCount = 0;
    for (int i = 0; i < typeCounts.length; i++)
      typeCounts[i] = 0;
    // Header fields: 1 is time, 2 is drag as an integer shifted to 10-bit fixed point, 3-5 are RGB
    // bytes packed into backColor, and 6 is mode.
    String[] header = split(lines[0], ',');
    Game.levelTime = Integer.parseInt(header[1]);
    drag = (Integer.parseInt(header[2]) << 10);
    backColor = (65536 * Integer.parseInt(header[3]) + 256 * Integer.parseInt(header[4]) + Integer.parseInt(header[5]));
    mode = Integer.parseInt(header[6]);

    for (int i = 1; i < lines.length; i++)
    {
      // expectedCounts is captured only when END is reached. Returning false means END was missing
      // and the level is incomplete.
      if (lines[i].startsWith("END")) {
        for (int j = 0; j < typeCounts.length; j++)
          expectedCounts[j] = typeCounts[j];
        return true;
      }

      String[] fields;
      if ((fields = split(lines[i], ','))[0].equals("BA"))
      {
        // Each record type fills a fixed-size array with no bounds check: 16 sprites, 32 walls, 16
        // circle walls and 4 of each other kind.
        sprites[spriteCount] = new DamageText(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), Integer.parseInt(fields[7]));
        // A type 7 sprite with flag 1 starts in state 2, which collision handling treats as
        // immovable.
        if ((Integer.parseInt(fields[1]) == 7) && (Integer.parseInt(fields[6]) == 1))
          sprites[spriteCount].state = 2;
        spriteCount += 1;
        continue;
      }
      if (fields[0].equals("WA"))
      {
        walls[wallCount] = new Wall(wallCount, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]));
        wallCount += 1;
        continue;
      }
      if (fields[0].equals("CW"))
      {
        circleWalls[circleWallCount] = new CircleWall(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
        circleWallCount += 1;
        continue;
      }
      if (fields[0].equals("CO"))
      {
        conveyors[conveyorCount] = new Zone(game, Integer.parseInt(fields[6]), Integer.parseInt(fields[7]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
        conveyorCount += 1;
        continue;
      }
      if (fields[0].equals("DO"))
      {
        doors[doorCount] = new Door(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), false);
        if (Integer.parseInt(fields[6]) == 1)
          doors[doorCount].open();
        doorCount += 1;
        continue;
      }
      if (fields[0].equals("HO"))
      {
        holes[holeCount] = new Beacon(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
        holeCount += 1;
        continue;
      }
      if (fields[0].equals("TH"))
      {
        thorns[thornCount] = new Bomb(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Long.parseLong(fields[4]), fields[5], Integer.parseInt(fields[6]));
        thornCount += 1;
        continue;
      }
    }

    return false;
  }


  /**
   * Consecutive or trailing separators yield empty strings. A text with no separator gives a
   * one-element array.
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
    int unusedIndex = 0;
    for (int i = 0; i < count; i++) {
      int indexOf = text.indexOf(String.valueOf(separator), start);
      parts[i] = text.substring(start, indexOf);
      start = indexOf + 1;
    }
    parts[count] = text.substring(start);
    return parts;
  }

  /**
   * Per-character substitution: any character found in the mask string is replaced by the
   * character at the same index in the alphabet string, and all other characters pass through
   * unchanged.
   */
  private static String decodeText(String encoded) {
    String[] masks = { "MURCIELAGOS.0123456789" };
    String[] alphabets = { "0123456789,BAWCODHTEND" };
    StringBuffer buffer = new StringBuffer(encoded.length());
    for (int i = 0; i < encoded.length(); i++) {
      char ch = encoded.charAt(i);
      int indexOf;
      if ((indexOf = masks[(i % masks.length)].indexOf(ch)) == -1)
        buffer.append(ch);
      else {
        buffer.append(alphabets[(i % alphabets.length)].charAt(indexOf));
      }
    }
    return buffer.toString();
  }
}
