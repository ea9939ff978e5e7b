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
            rows = new int[count][height];
            for (int i = 0; i < count; i++) {
                chars[i] = in.readChar();
                advances[i] = in.readShort();
                for (int r = 0; r < height; r++) {
                    rows[i][r] = in.readInt();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getHeight() {
        return height;
    }

    private int glyph(char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /** One line of text placed by a Graphics anchor (LEFT/HCENTER/RIGHT with TOP/VCENTER/BASELINE/BOTTOM). */
    public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            int k = glyph(text[i]);
            width += k < 0 ? blankAdvance : advances[k];
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= height;
        }
        for (int i = 0; i < text.length; i++) {
            int k = glyph(text[i]);
            if (k < 0) {
                x += blankAdvance;
                continue;
            }
            for (int r = 0; r < height; r++) {
                for (int b = 0; b < 32; b++) {
                    if ((rows[k][r] >>> b & 1) != 0) {
                        g.fillRect(x + b, y + r, 1, 1);
                    }
                }
            }
            x += advances[k];
        }
    }
}
