/*
 * Drives a menu whose items sit on a ring around the screen centre, plus a scrolling text box and
 * a yes/no prompt drawn over it. Each of three groups keeps parallel arrays of labels, sub-labels,
 * and the current and target radius and angle of every item. groupIndex picks the group shown and
 * cursor the selected item. previousItem and nextItem move the targets and set state 2; each paint
 * call then eases the current values one step toward them and returns to state 1 once all have
 * arrived. Item sprites depend on CirculateCanvas.screenState, and the text box content depends on
 * its title.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

public final class ListState {
  private static CirculateCanvas game;
  /**
   * Meaning of each value: 1 paints the ring, 2 eases the ring and slides any open box away, 3
   * paints the text box over the ring, 4 paints the confirmation prompt. Only 1 and 2 are assigned
   * inside this class.
   */
  public int state;
  private int frameCount;
  private int groupIndex;
  private int cursor;
  private String[][] labels;
  /**
   * Per group and item, the current distance from the centre. targetRadii holds the value paint is
   * easing it toward.
   */
  private int[][] radii;
  private int[][] targetRadii;
  /**
   * Per group and item, the current angle in degrees. Targets may run past 360 or below 0 during a
   * rotation, and paint folds them back into 0..359 when it finishes.
   */
  private int[][] angles;
  private int[][] targetAngles;
  private String title;
  private int boxX;
  private int targetBoxX;
  private int boxY;
  private int targetBoxY;
  private int boxWidth;
  private int targetBoxWidth;
  private int boxHeight;
  private int targetBoxHeight;
  public int scrollOffset;
  /**
   * Static, so it is shared by every instance. paintBox rewrites it, and visibleItems, on each
   * frame once the box has reached its size.
   */
  public static int itemCount;
  private String[][] subLabels;
  public static int visibleItems;

  public ListState(CirculateCanvas game, int groupCount) {
    this.state = 1;
    this.frameCount = 0;
    this.groupIndex = 0;
    this.cursor = 0;
    this.labels = null;
    this.radii = null;
    this.targetRadii = null;
    this.angles = null;
    this.targetAngles = null;
    this.title = "";
    this.boxX = 0;
    this.targetBoxX = 0;
    this.boxY = 0;
    this.targetBoxY = 0;
    this.boxWidth = 0;
    this.targetBoxWidth = 0;
    this.boxHeight = 0;
    this.targetBoxHeight = 0;
    this.scrollOffset = 0;
    this.subLabels = null;
    ListState.game = game;
    this.boxY = CirculateCanvas.screenHeight;
    this.targetBoxY = CirculateCanvas.screenHeight;
    // There are three groups, so setItems and setItemLabels reject any group outside 0..2.
    this.labels = new String[3][];
    this.radii = new int[3][];
    this.targetRadii = new int[3][];
    this.angles = new int[3][];
    this.targetAngles = new int[3][];
    this.subLabels = new String[3][];
    initDefaults();
  }

  /**
   * Items are spaced evenly from 270 degrees. For example, 4 items sit at 270, 0, 90 and 180. An
   * empty items array is accepted, because the loop never divides by its zero length.
   */
  public final boolean setItems(int group, String[] items) {
    if (group < 0) {
      return false;
    } else if (group >= this.labels.length) {
      return false;
    } else {
      // The array is stored, not copied. Every item starts at radius 80 with current and target
      // angle equal, so nothing animates until a move.
      this.labels[group] = items;
      this.radii[group] = new int[items.length];
      this.targetRadii[group] = new int[items.length];
      this.angles[group] = new int[items.length];
      this.targetAngles[group] = new int[items.length];
      for (int i = 0; i < items.length; ++i) {
        this.radii[group][i] = 80;
        this.targetRadii[group][i] = 80;
        // The step uses integer division. With 7 items it is 51, so the last item lands at 576 %
        // 360 = 216, and the gap back to the first item is 54 degrees.
        this.angles[group][i] = (270 + i * (360 / items.length)) % 360;
        this.targetAngles[group][i] = (270 + i * (360 / items.length)) % 360;
      }
      return true;
    }
  }

  public final boolean setItemLabels(int group, String[] itemLabels) {
    if (group < 0) {
      return false;
    } else if (group >= this.subLabels.length) {
      return false;
    } else {
      // paintItems reads the sub-label at index cursor, so itemLabels needs at least as many
      // entries as the group has items.
      this.subLabels[group] = itemLabels;
      return true;
    }
  }

  public final void showPage(int group) {
    // Only switches the group. cursor is kept, so it must also be a valid index in the new group
    // before the next paint.
    this.groupIndex = group;
  }

  public final void selectItem(int i) {
    // Puts item i in the 270-degree slot and the following items after it in order. With 4 items
    // and i = 1, items 1, 2, 3 and 0 get 270, 0, 90 and 180. Setting current and target together
    // makes the jump instant.
    this.cursor = i;
    for (int j = 0; j < this.labels[this.groupIndex].length; ++j) {
      this.angles[this.groupIndex][(j + this.cursor) % this.labels[this.groupIndex].length] = (270 + j * (360 / this.labels[this.groupIndex].length)) % 360;
      this.targetAngles[this.groupIndex][(j + this.cursor) % this.labels[this.groupIndex].length] = (270 + j * (360 / this.labels[this.groupIndex].length)) % 360;
    }
  }

  public final void placePage(int group, int x, int y) {
    // x and y are not read. Radii drop to 0 with a target of 80, so the ring grows out from the
    // centre, but only while state is 2, the one case that eases values.
    for (int i = 0; i < this.labels[group].length; ++i) {
      this.radii[group][i] = 0;
      this.targetRadii[group][i] = 80;
    }
  }

  /** @param width unused
   * @param x unused */
  public final void showText(String title, String text, int x, int y, int width, int height) {
    // The title parameter is not read. text becomes the title, which paintBox compares with
    // texts[33]. The current and target box values are set together, so opening does not animate.
    this.scrollOffset = 0;
    this.title = text;
    this.boxX = 10;
    this.boxY = y;
    this.boxWidth = 220;
    this.boxHeight = height;
    this.targetBoxX = 10;
    this.targetBoxY = y;
    this.targetBoxWidth = 220;
    this.targetBoxHeight = height;
  }

  public final void setItem(int group, int index, String label) {
    // No bounds check here: group and index must fall inside arrays already set by setItems.
    this.labels[group][index] = label;
  }

  public final void setItemLabel(int group, int index, String label) {
    this.subLabels[group][index] = label;
  }

  public final String selectedItem() {
    return this.labels[this.groupIndex][this.cursor];
  }

  public final int indexOf(String str) {
    int i = 0;
    // Returns the first matching index in the current group, or -1. A null str matches nothing,
    // because String.equals(null) is false.
    while (i < this.labels[this.groupIndex].length) {
      if (this.labels[this.groupIndex][i].equals(str)) {
        return i;
      }
      ++i;
    }
    return -1;
  }

  public static void initDefaults() {
    // Starts image 8 one image height above the top of the screen, with a target of (120, 5).
    // paintItems draws it at curX[0], curY[0].
    CirculateCanvas.curX[0] = 120;
    CirculateCanvas.curY[0] = -SceneRenderer.imageHeights[8];
    CirculateCanvas.targetX[0] = 120;
    CirculateCanvas.targetY[0] = 5;
  }

  public final void slideOutPage(int group, int particleCount) {
    for (int i = 0; i < this.labels[group].length; ++i) {
      // Uses the same ring position as paintItems but without the 5120 added to py there, so
      // particles appear slightly below each sprite.
      long px = this.radii[group][i] * FixedMath.cos(this.angles[group][i]);
      long py = this.radii[group][i] * FixedMath.sin(this.angles[group][i]);
      Animation.spawnParticles(CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), 30, 150, 5, 10, 6, 1, 1850, particleCount, 3, true);
    }
  }

  public final void previousItem() {
    // The two control schemes mirror each other. Under controlSchemeOne with 4 items, cursor 0
    // becomes 3 and every target gains 90, carrying item 3 from 180 to 270.
    this.state = 2;
    if (CirculateCanvas.controlSchemeOne) {
      this.state = 2;
      this.cursor = (this.cursor + this.labels[this.groupIndex].length - 1) % this.labels[this.groupIndex].length;
      for (int i = 0; i < this.labels[this.groupIndex].length; ++i) {
        this.targetAngles[this.groupIndex][i] += 360 / this.labels[this.groupIndex].length;
      }
    } else {
      this.cursor = (this.cursor + 1) % this.labels[this.groupIndex].length;
      for (int i = 0; i < this.labels[this.groupIndex].length; ++i) {
        this.targetAngles[this.groupIndex][i] -= 360 / this.labels[this.groupIndex].length;
      }
    }
  }

  public final void nextItem() {
    this.state = 2;
    if (CirculateCanvas.controlSchemeOne) {
      // Under controlSchemeOne, cursor 0 of 4 becomes 1 and every target loses 90, so item 1 moves
      // from 0 to -90, the same slot as 270.
      this.cursor = (this.cursor + 1) % this.labels[this.groupIndex].length;
      for (int i = 0; i < this.labels[this.groupIndex].length; ++i) {
        this.targetAngles[this.groupIndex][i] -= 360 / this.labels[this.groupIndex].length;
      }
    } else {
      this.state = 2;
      this.cursor = (this.cursor + this.labels[this.groupIndex].length - 1) % this.labels[this.groupIndex].length;
      for (int i = 0; i < this.labels[this.groupIndex].length; ++i) {
        this.targetAngles[this.groupIndex][i] += 360 / this.labels[this.groupIndex].length;
      }
    }
  }

  public final void paint(Graphics g) {
    switch (this.state) {
      case 1:
        paintItems(g);
        break;
      case 2:
        {
          // Stays true only if no angle or radius changed this frame and no box is still on
          // screen.
          boolean done = true;
          CirculateCanvas.animateLayout(2, 4);
          for (int j = 0; j < this.labels[this.groupIndex].length; ++j) {
            int da;
            if ((da = this.targetAngles[this.groupIndex][j] - this.angles[this.groupIndex][j]) != 0) {
              done = false;
              // Each step covers a quarter of the gap, but at least 2. From a gap of 90 the steps
              // are 22, 17, 12 and so on. A gap of 1 closes at once because it is below the
              // minimum step.
              int abs = Math.max(2, Math.abs(da / 4));
              if (Math.abs(da) < abs) {
                this.angles[this.groupIndex][j] = this.targetAngles[this.groupIndex][j];
              } else if (da > 0) {
                this.angles[this.groupIndex][j] += abs;
              } else if (da < 0) {
                this.angles[this.groupIndex][j] -= abs;
              }
            }
            if ((da = this.targetRadii[this.groupIndex][j] - this.radii[this.groupIndex][j]) != 0) {
              done = false;
              int abs = Math.max(2, Math.abs(da / 4));
              if (Math.abs(da) < abs) {
                this.radii[this.groupIndex][j] = this.targetRadii[this.groupIndex][j];
              } else if (da > 0) {
                this.radii[this.groupIndex][j] += abs;
              } else if (da < 0) {
                this.radii[this.groupIndex][j] -= abs;
              }
            }
          }
          this.paintItems(g);
          // A text box still on screen is sent back below the bottom edge. The state cannot return
          // to 1 until the box has gone.
          if (this.boxY < CirculateCanvas.screenHeight) {
            done = false;
            this.targetBoxY = CirculateCanvas.screenHeight;
            this.paintBox(g);
          }
          if (done) {
            this.state = 1;
            // Folds the angles back into 0..359 with cursor at 270, as selectItem does, so the
            // targets do not keep growing over many rotations.
            for (int i = 0; i < this.labels[this.groupIndex].length; ++i) {
              this.angles[this.groupIndex][(i + this.cursor) % this.labels[this.groupIndex].length] = (270 + i * (360 / this.labels[this.groupIndex].length)) % 360;
              this.targetAngles[this.groupIndex][(i + this.cursor) % this.labels[this.groupIndex].length] = (270 + i * (360 / this.labels[this.groupIndex].length)) % 360;
            }
          }
          break;
        }
      case 3:
        paintBox(g);
        break;
      case 4:
        {
          paintItems(g);
          // A frame across the bottom 70 pixels holds the question, whose text depends on whether
          // screenState is 13.
          SceneRenderer.drawFrame(g, 0, CirculateCanvas.screenHeight - 70, CirculateCanvas.screenWidth, 80);
          if (CirculateCanvas.screenState == 13) {
            TextRenderer.drawWrapped(g, "\u6e38\u620f\u91cd\u65b0\u5f00\u59cb\n\u786e\u5b9a\u5417\uff1f", 240, 320 - GameTexts.fontHeight * 3 - 3, 16777215, 0);
          } else {
            TextRenderer.drawWrapped(g, "\u786e\u5b9a\u5417", 240, 320 - GameTexts.fontHeight * 3 - 3, 16777215, 0);
          }
          // Anchor 0 places the first answer from the left edge. Anchor 24 is RIGHT | TOP, so the
          // second answer ends at x 235.
          TextRenderer.drawOutlined(g, "\u662f", 5, 320 - GameTexts.fontHeight, 16777215, 0, 0);
          TextRenderer.drawOutlined(g, "\u5426", 235, 320 - GameTexts.fontHeight, 16777215, 0, 24);
          break;
        }
    }
    this.frameCount++;
  }

  private void paintItems(Graphics g) {
    for (int i = 0; i < this.labels[this.groupIndex].length; ++i) {
      // Polar to screen: x is the centre plus r cos a, and y is the centre minus r sin a, because
      // screen y grows downward.
      long px = this.radii[this.groupIndex][i] * FixedMath.cos(this.angles[this.groupIndex][i]);
      long py = this.radii[this.groupIndex][i] * FixedMath.sin(this.angles[this.groupIndex][i]) + 5120L;
      // Sprite choice by screenState: 10 and 13 use one fixed map, 20 another, and 5, 7, 8, 11, 12
      // and 14 use frame i + 1. Any other state draws no item sprites, only the text and image
      // below.
      if (CirculateCanvas.screenState != 5 && CirculateCanvas.screenState != 11 && CirculateCanvas.screenState != 12 && CirculateCanvas.screenState != 14 && CirculateCanvas.screenState != 7 && CirculateCanvas.screenState != 8) {
        if (CirculateCanvas.screenState == 10 || CirculateCanvas.screenState == 13) {
          // Items 2, 3 and 4 map to frames 1, 10 and 6. Any other item i uses i + 8, so items 0
          // and 1 use 8 and 9.
          int index = 0;
          switch (i) {
            case 2:
              index = 1;
              break;
            case 3:
              index = 10;
              break;
            case 4:
              index = 6;
              break;
            default:
              index = i + 8;
              break;
          }
          SceneRenderer.lqaResources[1].drawSprite(g, index, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          if (i == this.cursor && CirculateCanvas.screenState == 10) {
            // Frame 0 of the same resource is drawn over the selected item as its highlight.
            // Screen 13 gets no highlight.
            SceneRenderer.lqaResources[1].drawSprite(g, 0, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          }
        } else if (CirculateCanvas.screenState == 20) {
          int index;
          switch (i) {
            case 0:
              index = 1;
              break;
            case 1:
              index = 10;
              break;
            case 2:
              index = 4;
              break;
            case 3:
              index = 8;
              break;
            case 4:
              index = 9;
              break;
            case 5:
              index = 6;
              break;
            default:
              index = 0;
              break;
          }
          SceneRenderer.lqaResources[1].drawSprite(g, index, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          if (i == this.cursor && CirculateCanvas.screenState == 20) {
            SceneRenderer.lqaResources[1].drawSprite(g, 0, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          }
        }
      } else if (CirculateCanvas.screenState == 5) {
        if (ListState.game.showPortalItem) {
          // items 5 and 6 swap their sprites
          int index;
          if (i == 5) {
            index = 6;
          } else if (i == 6) {
            index = 5;
          } else {
            index = i;
          }
          // After the +1, item 5 draws frame 7 and item 6 draws frame 6. All other items draw i +
          // 1.
          SceneRenderer.lqaResources[1].drawSprite(g, index + 1, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          if (i == this.cursor && CirculateCanvas.screenState == 5) {
            SceneRenderer.lqaResources[1].drawSprite(g, 0, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          }
        } else {
          SceneRenderer.lqaResources[1].drawSprite(g, i + 1, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          if (i == this.cursor && CirculateCanvas.screenState == 5) {
            SceneRenderer.lqaResources[1].drawSprite(g, 0, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
          }
        }
      } else {
        SceneRenderer.lqaResources[1].drawSprite(g, i + 1, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
        if (i == this.cursor && CirculateCanvas.screenState == 5) {
          SceneRenderer.lqaResources[1].drawSprite(g, 0, System.currentTimeMillis(), CirculateCanvas.screenWidth / 2 + FixedMath.toInt(px), CirculateCanvas.screenHeight / 2 - FixedMath.toInt(py), true);
        }
      }
    }
    // The selected item's sub-label is drawn at the screen centre. Anchor 33 is HCENTER | BOTTOM,
    // so the text sits just above that point.
    TextRenderer.drawOutlined(g, this.subLabels[this.groupIndex][this.cursor], CirculateCanvas.screenWidth / 2, CirculateCanvas.screenHeight / 2, 16777215, 0, 33);
    // The left label is left out on screens 20, 11, 12, 7 and 8. The right label appears only on
    // screen 10.
    if (CirculateCanvas.screenState != 20 && CirculateCanvas.screenState != 11 && CirculateCanvas.screenState != 12 && CirculateCanvas.screenState != 7 && CirculateCanvas.screenState != 8) {
      TextRenderer.drawOutlined(g, "\u9009\u5b9a", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
      if (CirculateCanvas.screenState == 10) {
        TextRenderer.drawOutlined(g, "\u8fd4\u56de", 240 - (GameTexts.charWidth << 1), 320 - GameTexts.fontHeight, 16777215, 0, 0);
      }
    }
    Animation.render(g, SceneRenderer.lqaResources[3]);
    if (CirculateCanvas.screenState != 20) {
      SceneRenderer.drawImageAnchored(g, 8, CirculateCanvas.curX[0], CirculateCanvas.curY[0], 17);
    }
    g.setColor(16777215);
  }

  private void paintBox(Graphics g) {
    // done tracks only width and height, so text is drawn once the size has settled, even while x
    // and y are still moving.
    boolean done = true;
    int fade = 0;
    int slot = 0;
    int dx = 0;
    int dy = 0;
    int dw = this.targetBoxWidth - this.boxWidth;
    if (dw != 0) {
      done = false;
      int i = 0;
      i = Math.max(2, Math.abs(dw / 4));
      if (Math.abs(dw) < i) {
        this.boxWidth = this.targetBoxWidth;
      } else if (dw > 0) {
        this.boxWidth += i;
      } else if (dw < 0) {
        this.boxWidth -= i;
      }
    }
    int dh;
    if ((dh = this.targetBoxHeight - this.boxHeight) != 0) {
      done = false;
      int i = 0;
      i = Math.max(2, Math.abs(dh / 4));
      if (Math.abs(dh) < i) {
        this.boxHeight = this.targetBoxHeight;
      } else if (dh > 0) {
        this.boxHeight += i;
      } else if (dh < 0) {
        this.boxHeight -= i;
      }
    }
    if ((dx = this.targetBoxX - this.boxX) != 0) {
      int i = 0;
      // Position has a larger minimum step than size: 4 per frame against 2.
      i = Math.max(4, Math.abs(dx / 4));
      if (Math.abs(dx) < i) {
        this.boxX = this.targetBoxX;
      } else if (dx > 0) {
        this.boxX += i;
      } else if (dx < 0) {
        this.boxX -= i;
      }
    }
    if ((dy = this.targetBoxY - this.boxY) != 0) {
      int i = 0;
      i = Math.max(4, Math.abs(dy / 4));
      if (Math.abs(dy) < i) {
        this.boxY = this.targetBoxY;
      } else if (dy > 0) {
        this.boxY += i;
      } else if (dy < 0) {
        this.boxY -= i;
      }
    }
    if (this.state == 3) {
      paintItems(g);
    }
    SceneRenderer.drawFrame(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
    // Counts the rows that fit below a top margin of one line. A 200-pixel box with a 20-pixel
    // font holds (200 - 20) / 20 = 9.
    visibleItems = (this.boxHeight - GameTexts.fontHeight) / GameTexts.fontHeight;
    int ty = this.boxY + GameTexts.fontHeight;
    if (done) {
      g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
      // The title picks the content. A title equal to texts[33] shows GameTexts.wrappedLines with
      // a left margin of 6; any other title shows GameTexts.credits centred across 240.
      if (this.title.equals(SceneRenderer.texts[33])) {
        itemCount = GameTexts.wrappedLines.size();
        // Near the end of the list, visibleItems shrinks to the remaining entries. With 20 items
        // and textBoxLine 12, rows 12 to 19 are drawn.
        if (itemCount - ListState.game.textBoxLine < visibleItems) {
          visibleItems = itemCount - ListState.game.textBoxLine;
        }
        for (int i = 0; i < visibleItems; ++i) {
          TextRenderer.drawOutlined(g, GameTexts.wrappedLines.elementAt(i + ListState.game.textBoxLine).toString(), this.boxX + 6, ty, 16777215, -1, 0);
          ty += GameTexts.fontHeight;
        }
        // game.textBoxLine is the first row shown and is passed on as the scroll position.
        TextRenderer.drawScrollBar(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, itemCount, visibleItems, ListState.game.textBoxLine, 0);
      } else {
        itemCount = GameTexts.credits.length;
        if (itemCount - ListState.game.textBoxLine < visibleItems) {
          visibleItems = itemCount - ListState.game.textBoxLine;
        }
        for (int i = 0; i < visibleItems; ++i) {
          TextRenderer.drawText(g, GameTexts.credits[i + ListState.game.textBoxLine], 240, ty, 16777215, -1);
          ty += GameTexts.fontHeight;
        }
        TextRenderer.drawScrollBar(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, itemCount, visibleItems, ListState.game.textBoxLine, 0);
      }
    }
    if (this.state != 2) {
      TextRenderer.drawOutlined(g, "\u8fd4\u56de", 240 - (GameTexts.charWidth << 1), 320 - GameTexts.fontHeight, 16777215, 0, 0);
    }
  }
  static {
    itemCount = 0;
    visibleItems = 0;
  }
}
