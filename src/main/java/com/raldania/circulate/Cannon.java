/*
 * Models a rectangular cup that counts the balls of its owner's type lying inside it. The
 * constructor converts pixel values to fixed point with 10 fractional bits. It then rotates the
 * four corners about the centre and adds three consecutive walls to GameWorld.walls, keeping the
 * fourth, open edge as hitbox. countHits and draw read those walls at wallIndex to wallIndex + 2,
 * so those slots must keep holding them.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

public final class Cannon {
  /**
   * The open front edge, from the (+depth/2, +width/2) corner to the (+depth/2, -width/2) corner.
   * Its id is -1 because it is not stored in GameWorld.walls.
   */
  public LineSegment hitbox;
  public int wallIndex;
  private long width;
  private long depth;
  public long[] startPosition;
  public long[] position;
  public int ownerId;
  public int minHits;
  public int hitCount;
  private long startDistance;
  private long endDistance;

  public Cannon(CirculateCanvas game, int owner, int hitsNeeded, int xPos, int yPos, int widthVal, int depthVal, int rotation) {
    this.hitbox = null;
    this.wallIndex = 0;
    this.width = 0;
    this.depth = 0;
    this.startPosition = new long[2];
    this.position = new long[2];
    this.hitCount = 0;
    this.startDistance = 0;
    this.endDistance = 0;
    this.ownerId = owner;
    this.minHits = hitsNeeded;
    this.width = (long)widthVal << 10;
    this.depth = (long)depthVal << 10;
    this.startPosition[0] = (long)xPos << 10;
    this.startPosition[1] = (long)yPos << 10;
    this.position[0] = (long)xPos << 10;
    this.position[1] = (long)yPos << 10;
    // Corners in the cup's own frame, before rotation, with depth along x and width along y. With
    // depth 20 and width 10 pixels, frontFace is (10240, 5120) in fixed point.
    long[] frontFace = new long[] { this.depth / 2L, this.width / 2L };
    long[] backFace = new long[] { -this.depth / 2L, this.width / 2L };
    long[] backSide = new long[] { -this.depth / 2L, -this.width / 2L };
    long[] frontSide = new long[] { this.depth / 2L, -this.width / 2L };
    frontFace = FixedMath.rotate(frontFace[0], frontFace[1], rotation);
    backFace = FixedMath.rotate(backFace[0], backFace[1], rotation);
    backSide = FixedMath.rotate(backSide[0], backSide[1], rotation);
    frontSide = FixedMath.rotate(frontSide[0], frontSide[1], rotation);
    frontFace[0] += xPos << 10;
    backFace[0] += xPos << 10;
    backSide[0] += xPos << 10;
    frontSide[0] += xPos << 10;
    frontFace[1] += yPos << 10;
    backFace[1] += yPos << 10;
    backSide[1] += yPos << 10;
    frontSide[1] += yPos << 10;
    this.hitbox = new LineSegment(-1, FixedMath.toInt(frontFace[0]), FixedMath.toInt(frontFace[1]), FixedMath.toInt(frontSide[0]), FixedMath.toInt(frontSide[1]));
    // Wall wallIndex joins frontFace to backFace, wallIndex + 1 is the back edge and wallIndex + 2
    // joins backSide to frontSide, so the front stays open. GameWorld.walls needs room for three
    // more entries.
    this.wallIndex = GameWorld.wallCount;
    GameWorld.walls[GameWorld.wallCount] = new LineSegment(GameWorld.wallCount, FixedMath.toInt(frontFace[0]), FixedMath.toInt(frontFace[1]), FixedMath.toInt(backFace[0]), FixedMath.toInt(backFace[1]));
    GameWorld.wallCount++;
    GameWorld.walls[GameWorld.wallCount] = new LineSegment(GameWorld.wallCount, FixedMath.toInt(backFace[0]), FixedMath.toInt(backFace[1]), FixedMath.toInt(backSide[0]), FixedMath.toInt(backSide[1]));
    GameWorld.wallCount++;
    GameWorld.walls[GameWorld.wallCount] = new LineSegment(GameWorld.wallCount, FixedMath.toInt(backSide[0]), FixedMath.toInt(backSide[1]), FixedMath.toInt(frontSide[0]), FixedMath.toInt(frontSide[1]));
    GameWorld.wallCount++;
  }

  public final boolean countHits(Ball[] balls, int ballCount) {
    // hitCount is rebuilt on every call, and startDistance and endDistance only hold scratch
    // values. With minHits 0 the result is true even when no ball qualifies.
    this.hitCount = 0;
    int i = 0;
    while (i < ballCount) {
      if (balls[i].type == this.ownerId) {
        Ball ball = balls[i];
        boolean hitSide = false;
        this.startDistance = FixedMath.segmentHitDistance(ball, GameWorld.walls[this.wallIndex]);
        this.endDistance = FixedMath.segmentHitDistance(ball, GameWorld.walls[this.wallIndex + 2]);
        // A ball counts as inside across the width only if it is within width minus half its radius
        // of both long edges. The bound is squared because it is compared with the result of
        // segmentHitDistance.
        if (this.startDistance < FixedMath.square(this.width - (ball.radius >> 1)) && this.endDistance < FixedMath.square(this.width - (ball.radius >> 1))) {
          // Reached only when the width test passes. The ball must also be within depth minus half
          // its radius of both the back edge and the open front edge.
          this.startDistance = FixedMath.segmentHitDistance(ball, GameWorld.walls[this.wallIndex + 1]);
          this.endDistance = FixedMath.segmentHitDistance(ball, this.hitbox);
          hitSide = this.startDistance < FixedMath.square(this.depth - (ball.radius >> 1)) && this.endDistance < FixedMath.square(this.depth - (ball.radius >> 1));
        }
        if (hitSide) {
          this.hitCount++;
        }
      }
      i++;
    }
    return this.hitCount >= this.minHits;
  }

  /** Turns the cup about the disc centre by angle degrees from where the level put it. */
  public final void updatePosition(int angle) {
    // Rotating from startPosition makes angle absolute: two calls with 30 leave the centre at 30
    // degrees, not 60. The three walls are not moved here.
    this.position = FixedMath.rotate(this.startPosition[0], this.startPosition[1], angle);
    this.hitbox.rotate(angle);
  }

  /** Its side walls' open edge in its colour, a disc and the count of balls still needed. */
  public final void draw(Graphics g, int xOff, int yOff) {
    LineSegment[] walls = GameWorld.walls;
    g.setColor(GameWorld.palette[this.ownerId]);
    g.setClip(0, 0, 240, 320);
    // World y grows upward, so it is subtracted from yOff. This line joins the starts of walls
    // wallIndex and wallIndex + 2, and the next line joins their ends.
    g.drawLine(xOff + FixedMath.toInt(walls[wallIndex].start[0]), yOff - FixedMath.toInt(walls[wallIndex].start[1]), xOff + FixedMath.toInt(walls[wallIndex + 2].start[0]), yOff - FixedMath.toInt(walls[wallIndex + 2].start[1]));
    g.drawLine(xOff + FixedMath.toInt(walls[wallIndex].end[0]), yOff - FixedMath.toInt(walls[wallIndex].end[1]), xOff + FixedMath.toInt(walls[wallIndex + 2].end[0]), yOff - FixedMath.toInt(walls[wallIndex + 2].end[1]));
    g.fillArc(xOff + FixedMath.toInt(position[0]) - 9, yOff - FixedMath.toInt(position[1]) - 9, 18, 18, 0, 360);
    // Math.max keeps the shown count at 0 once enough balls are in, so minHits 3 and hitCount 5
    // show 0, not -2.
    SceneRenderer.ssfResources[0].drawChars(g, Integer.toString(Math.max(0, minHits - hitCount)).toCharArray(), xOff + FixedMath.toInt(position[0]), yOff - FixedMath.toInt(position[1]), Graphics.HCENTER | Graphics.VCENTER);
  }
}
