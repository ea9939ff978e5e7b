package com.raldania.circulate;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
  private static Font font;

  /**
   * Breaks str into lines of at most 30 characters, or at each '\n'. An '&' is not drawn and
   * resets the count, so it lets a line run longer. The last character flushes the line in
   * progress. An empty str draws nothing. Each line is drawn in color.
   */
  public static void
  drawWrapped(Graphics gfx, String str, int width, int topY, int color, int outlineColor) {
    String curStr = "";
    int curYfont = 0;
    int curDisplayedCount = 0;
    gfx.setFont(font);
    for (int i = 0; i < str.length(); ++i) {
      if ((str.charAt(i) != '\n') && (str.charAt(i) != '&')) {
        curStr = curStr + str.charAt(i);
      }
      if ((++curDisplayedCount >= 30) || (str.charAt(i) == '\n') || (i >= str.length() - 1)) {
        drawText(gfx, curStr, 240, topY + curYfont * font.getHeight() + 10, color, 0);
        ++curYfont;
        curDisplayedCount = 0;
        curStr = "";
      }
      if (str.charAt(i) == '&') {
        curDisplayedCount = 0;
      }
    }
  }

  public static void drawText(Graphics gfx, String str, int width, int topY, int color, int outlineColor) {
    gfx.setColor(color);
    gfx.setFont(font);
    // The text is centred in width. With 240 and a string 100 pixels wide, the left edge is
    // (240 - 100) / 2 = 70.
    gfx.setClip((width - font.stringWidth(str)) / 2, topY, font.stringWidth(str), font.getHeight());
    drawOutlined(gfx, str, (width - font.stringWidth(str)) / 2, topY, color, outlineColor, 0);
  }

  /**
   * A negative outlineColor skips the eight offset copies that form the outline. The clip is reset
   * to the full 240 x 320 screen before drawing.
   */
  public static void drawOutlined(Graphics gfx, String str, int leftX, int topY, int color, int outlineColor, int anchorType) {
    gfx.setFont(font);
    gfx.setClip(0, 0, 240, 320);
    if (outlineColor >= 0) {
      gfx.setColor(outlineColor);
      gfx.drawString(str, leftX - 1, topY - 1, anchorType);
      gfx.drawString(str, leftX, topY - 1, anchorType);
      gfx.drawString(str, leftX + 1, topY - 1, anchorType);
      gfx.drawString(str, leftX - 1, topY, anchorType);
      gfx.drawString(str, leftX + 1, topY, anchorType);
      gfx.drawString(str, leftX - 1, topY + 1, anchorType);
      gfx.drawString(str, leftX, topY + 1, anchorType);
      gfx.drawString(str, leftX + 1, topY + 1, anchorType);
    }
    gfx.setColor(color);
    gfx.drawString(str, leftX, topY, anchorType);
  }

  /**
   * The knob height is the track divided by itemCount - visibleCount - 1, or by 1 when that is
   * smaller. When firstVisible reaches itemCount - visibleCount - 1, the bar fills the whole track.
   * The fill is clipped to barH, so only the filled part shows.
   */
  public static void drawScrollBar(Graphics gfx, int leftX, int topY, int width, int height, int itemCount, int visibleCount, int firstVisible, int boxHeight) {
    int barX = (leftX + width - GameTexts.charWidth - 5);
    int barY = 0;
    int barH = 0;
    int knobH = (height - (GameTexts.fontHeight << 1)) / Math.max(1, itemCount - visibleCount - 1);
    if (firstVisible < itemCount - visibleCount - 1) {
      barY = topY + GameTexts.fontHeight;
      barH = knobH + knobH * firstVisible;
    } else {
      barY = topY + GameTexts.fontHeight;
      barH = height - (GameTexts.fontHeight << 1);
    }
    gfx.setClip(barX, barY, 5, barH);
    gfx.setStrokeStyle(0);
    gfx.setColor(11297560);
    gfx.fillRect(barX - 1, topY + GameTexts.fontHeight, 7, height - (GameTexts.fontHeight << 1));
    gfx.setClip(0, 0, 240, 320);
    gfx.setColor(16777215);
    gfx.drawRect(barX - 1, topY + GameTexts.fontHeight, 7, height - (GameTexts.fontHeight << 1));
  }
  static {
    font = Font.getFont(0, 0, 8);
  }
}
