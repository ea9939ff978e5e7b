/*
 * Paints four live counters (paint calls, the animation tick, square-root calls and free heap in
 * kilobytes) as green text on a black box in the top-left corner of the screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.raldania.circulate.CirculateCanvas;
import com.raldania.circulate.FixedMath;
import com.raldania.circulate.GameWorld;

/** The debug counters, drawn over the frame while the cheat's '*' has them on. */
public final class DebugOverlay {

    public static void draw(Graphics g) {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String[] lines = {
            "paint " + CirculateCanvas.paintCount,
            "tick " + GameWorld.animTick,
            "sqrt " + FixedMath.sqrtCalls,
            "free " + Runtime.getRuntime().freeMemory() / 1024 + "K"
        };
        // The clip is reset to the whole screen first, so a clip left over from earlier drawing in
        // the frame cannot cut the box off.
        g.setClip(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
        g.setFont(font);
        g.setColor(0x000000);
        // The box is a fixed 90 pixels wide and one font height per line tall, so text wider than
        // 90 pixels is drawn beyond its right edge.
        g.fillRect(0, 0, 90, lines.length * font.getHeight());
        g.setColor(0x00FF00);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 0, i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
