package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A .ssf bitmap font. The file, big-endian: short line height, short advance of a glyph the
 * file lacks, short glyph count; per glyph a char, a short advance and one int bit row per line
 * of height (bit 0 is the leftmost pixel). Glyphs are drawn in the current colour.
 */
public final class SsfResource {
    private int height;
    private int blankAdvance;
    /**
     * This starts empty, so a font whose header fails to read finds no glyph and advances by
     * blankAdvance without touching the null arrays.
     */
    private char[] chars = new char[0];
    private int[] advances;
    private int[][] rows;

    /** The second argument is null at every caller and is not read. */
    public SsfResource(byte[] data, Object unused) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            height = in.readShort();
            blankAdvance = in.readShort();
            int count = in.readShort();
            chars = new char[count];
            advances = new int[count];
            // One int per row limits a glyph bitmap to 32 pixels wide.
            rows = new int[count][height];
            for (int i = 0; i < count; i++) {
                chars[i] = in.readChar();
                advances[i] = in.readShort();
                for (int r = 0; r < height; r++) {
                    rows[i][r] = in.readInt();
                }
            }
        } catch (IOException e) {
            // A truncated file is not fatal, because unread glyphs keep char 0, advance 0 and
            // empty rows.
            e.printStackTrace();
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * This is a linear search, and for a duplicated char the first entry wins.
     */
    private int glyph(char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private int advance(char c) {
        int k = glyph(c);
        return k < 0 ? blankAdvance : advances[k];
    }

    /**
     * Width is the sum of advances, with blankAdvance for a char the font lacks.
     */
    private int width(char[] text, int from, int to) {
        int width = 0;
        for (int i = from; i < to; i++) {
            width += advance(text[i]);
        }
        return width;
    }

    /** One line of text placed by a Graphics anchor (LEFT/HCENTER/RIGHT with TOP/VCENTER/BASELINE/BOTTOM). */
    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        int width = width(text, 0, text.length);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            // BASELINE is treated like BOTTOM, so the line's top sits one height above y.
            y -= height;
        }
        for (int i = 0; i < text.length; i++) {
            int k = glyph(text[i]);
            for (int r = 0; k >= 0 && r < height; r++) {
                for (int b = 0; b < 32; b++) {
                    // The shift is unsigned, so bit 31 is read as column 31 and not as a sign.
                    if ((rows[k][r] >>> b & 1) != 0) {
                        g.fillRect(x + b, y + r, 1, 1);
                    }
                }
            }
            // A missing glyph draws nothing but still takes blankAdvance.
            x += advance(text[i]);
        }
    }

    /** One line, cut after the last character that ends within maxWidth. */
    public void drawTextLimited(Graphics g, char[] text, int x, int y, int anchor, int maxWidth) {
        int n = 0;
        // With advances of 6 and a maxWidth of 20, three chars (18) are kept; a first char wider
        // than maxWidth leaves an empty line.
        while (n < text.length && width(text, 0, n + 1) <= maxWidth) {
            n++;
        }
        char[] line = new char[n];
        System.arraycopy(text, 0, line, 0, n);
        drawChars(g, line, x, y, anchor);
    }

    /** The end of the line that starts at start: the last space or end within w, or the first word. */
    private int lineEnd(char[] text, int start, int w) {
        // The returned index is the break char or the text length, and callers step past it with
        // +1.
        int end = start;
        int fit = start;
        while (end < text.length && text[end] != '\n') {
            end++;
            if ((end == text.length || text[end] == ' ' || text[end] == '\n') && width(text, start, end) <= w) {
                fit = end;
            }
        }
        return fit == start ? end : fit;
    }

    /** One line in the box from x, w wide: at its left, middle or right by the anchor. */
    private void drawLine(Graphics g, char[] text, int from, int to, int x, int w, int y, int anchor) {
        char[] line = new char[to - from];
        System.arraycopy(text, from, line, 0, line.length);
        if ((anchor & Graphics.HCENTER) != 0) {
            x += w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w;
        }
        // TOP is forced because the caller has already placed the line's top, and the anchor's
        // vertical bits are dropped.
        drawChars(g, line, x, y, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
    }

    /**
     * Text broken at spaces into lines no wider than w (a longer word stands alone), drawn in the
     * box at (x, y), w wide and h high, one line height apart, as many as fit.
     */
    public void drawWrapped(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
        for (int start = 0, top = y; start < text.length && top + height <= y + h; top += height) {
            int end = lineEnd(text, start, w);
            drawLine(g, text, start, end, x, w, top, anchor);
            // Only one break char is skipped, so a second space begins the next line.
            start = end + 1;
        }
    }

    /**
     * The same text as a box that shows its lines from line scroll on, with a scroll bar of
     * barWidth in barColour at its right edge. Returns scroll kept within the lines there are.
     */
    public int drawWrapped(Graphics g, char[] text, int x, int y, int w, int h, int anchor, int scroll, int barWidth, int barColour) {
        int lines = 0;
        // Lines are counted at the same width they are drawn at, so the count matches the drawing.
        for (int start = 0; start < text.length; start = lineEnd(text, start, w - barWidth) + 1) {
            lines++;
        }
        int visible = h / height;
        // With 10 lines and 4 visible, scroll stays within 0 to 6, and it is 0 when all lines fit.
        scroll = Math.max(0, Math.min(scroll, lines - visible));
        int top = y;
        // Lines before scroll are still measured to find where the visible ones start.
        for (int start = 0, line = 0; start < text.length && line < scroll + visible; line++) {
            int end = lineEnd(text, start, w - barWidth);
            if (line >= scroll) {
                drawLine(g, text, start, end, x, w - barWidth, top, anchor);
                top += height;
            }
            start = end + 1;
        }
        if (lines > visible) {
            g.setColor(barColour);
            // The width and height minus one make the outline exactly barWidth by h pixels.
            g.drawRect(x + w - barWidth, y, barWidth - 1, h - 1);
            // With h 80, 10 lines, 4 visible and scroll 3, the thumb starts 24 down and is 32
            // high; lines is above 0 here.
            g.fillRect(x + w - barWidth, y + h * scroll / lines, barWidth, h * visible / lines);
        }
        return scroll;
    }
}
