/*
 * Makes a wall that can be switched on and off and is labelled with a key character: one segment
 * added to GameWorld.walls and marked selected. toggle flips pressed, clearing the wall's
 * highlighted flag on pressing and setting it on release. draw shows the key at the wall's
 * midpoint. The hidden argument is not read.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Target {
  private CirculateCanvas game;
  public int wallIndex;
  public boolean pressed;
  public char key;

  public Target(CirculateCanvas game, int x1, int y1, int x2, int y2, char key, boolean hidden) {
    this.pressed = false;
    this.game = game;
    this.key = key;
    this.pressed = false;
    this.wallIndex = GameWorld.wallCount;
    GameWorld.walls[GameWorld.wallCount] = new LineSegment(GameWorld.wallCount, x1, y1, x2, y2);
    ++GameWorld.wallCount;
    GameWorld.walls[this.wallIndex].selected = true;
  }

  /**
   * A release is refused while any entity is within hitRadius of the wall and FixedMath.intersects
   * holds for it. pressed then stays true, highlighted stays false, and the device vibrates if
   * vibration is on. The sound plays even on a refused release.
   */
  public final boolean toggle() {
    if (CirculateCanvas.soundOn) {
      SoundPlayer.playWav(1, 1);
    }
    this.pressed = !this.pressed;
    if (this.pressed) {
      GameWorld.walls[this.wallIndex].highlighted = false;
    } else {
      for (int i = 0; i < GameWorld.entityCount; ++i) {
        if ((FixedMath.segmentHitDistance(GameWorld.entities[i], GameWorld.walls[this.wallIndex]) < GameWorld.entities[i].hitRadius) && FixedMath.intersects(GameWorld.entities[i].position[0], GameWorld.entities[i].position[1], GameWorld.walls[this.wallIndex].start[0], GameWorld.walls[this.wallIndex].start[1], GameWorld.walls[this.wallIndex].end[0], GameWorld.walls[this.wallIndex].end[1])) {
          if (CirculateCanvas.vibrateOn) {
            Display.getDisplay(this.game.midlet).vibrate(200);
          }
          this.pressed = true;
          return this.pressed;
        }
      }
      GameWorld.walls[this.wallIndex].highlighted = true;
    }
    return this.pressed;
  }

  /** Its key in a box at the middle of its wall: red while closed, green while open. */
  public final void draw(Graphics g, int xOff, int yOff) {
    LineSegment w = GameWorld.walls[this.wallIndex];
    // Each end is halved before the two are added, which gives the midpoint in fixed point before
    // toInt.
    int x = xOff + FixedMath.toInt(w.start[0] / 2 + w.end[0] / 2);
    int y = yOff - FixedMath.toInt(w.start[1] / 2 + w.end[1] / 2);
    g.setClip(x - 7, y - 7, 14, 14);
    g.setColor(this.pressed ? 0x00FF00 : 0xFF0000);
    g.fillRect(x - 6, y - 5, 12, 11);
    g.setColor(0);
    g.fillRect(x - 5, y - 4, 10, 9);
    SceneRenderer.ssfResources[2].drawChars(g, String.valueOf(this.key).toCharArray(), x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
}
