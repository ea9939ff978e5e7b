package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

public final class Hole {
  public long[] position;
  public long distance;
  public long timeout;
  public long radius;
  public boolean[] captured;
  public long[] capturedAt;
  public long[] previousPosition;

  /**
   * Position and radius are kept in fixed point with 10 fractional bits, so a pixel value of 3 is
   * stored as 3072.
   */
  public Hole(CirculateCanvas game, int xPos, int yPos, int radius) {
    this.position = new long[2];
    this.previousPosition = new long[2];
    this.timeout = 100;
    this.captured = new boolean[16];
    this.capturedAt = new long[16];
    this.position[0] =
    this.previousPosition[0] = (long)xPos << 10;
    this.position[1] =
    this.previousPosition[1] = (long)yPos << 10;
    this.radius = (long)radius << 10;
  }

  /** Whether ball i, not yet captured, now lies within the hole; a captured ball's time starts. */
  public final boolean checkTarget(int i) {
    Ball ball = GameWorld.entities[i];
    if (ball.inHole && captured[i]) {
      return true;
    }
    distance = FixedMath.distanceSq(position[0], position[1], ball.position[0], ball.position[1]);
    ball.inHole = captured[i] = distance < FixedMath.square(ball.radius + radius);
    if (captured[i]) {
      capturedAt[i] = System.currentTimeMillis();
    }
    return captured[i];
  }

  /** Its two animation layers at (xOff, yOff) plus the position. */
  public final void draw(Graphics g, int xOff, int yOff) {
    SceneRenderer.lqaResources[9].drawSprite(g, 0, System.currentTimeMillis(), xOff + FixedMath.toInt(position[0]), yOff - FixedMath.toInt(position[1]), true);
    SceneRenderer.lqaResources[10].drawSprite(g, 0, System.currentTimeMillis(), xOff + FixedMath.toInt(position[0]), yOff - FixedMath.toInt(position[1]), true);
  }

  /**
   * A beam to each captured ball while its pull lasts (timeout ms), then the ball starts to fade,
   * is released and counts for the hole trophies.
   */
  public final void drawTargets(Graphics g, int xOff, int yOff) {
    for (int j = 0; j < 16; j++) {
      if (!captured[j]) {
        continue;
      }
      Ball ball = GameWorld.entities[j];
      if (System.currentTimeMillis() - capturedAt[j] < timeout) {
        Animation.drawLightning(g, xOff + FixedMath.toInt(position[0]), yOff - FixedMath.toInt(position[1]), xOff + FixedMath.toInt(ball.position[0]), yOff - FixedMath.toInt(ball.position[1]), 2838656, 3, 10);
        if (ball.type < 4) {
          Animation.spawnParticles(xOff + FixedMath.toInt(ball.position[0]), yOff - FixedMath.toInt(ball.position[1]), 30, 150, 8, 10, 6, 1, 1850, 1, ball.type, true);
        }
      } else {
        ball.state = GameWorld.STATE_IN_TRANSIT;
        ball.fadeStart = System.currentTimeMillis();
        captured[j] = false;
        CirculateCanvas.trophyProgress[22]++;
        CirculateCanvas.trophyProgress[23]++;
        CirculateCanvas.trophyProgress[24]++;
      }
    }
  }
}
