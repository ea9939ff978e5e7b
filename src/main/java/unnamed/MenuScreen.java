/*
 * Draws the trophy screens chosen by CirculateCanvas.screenState: a scrolling list of 25 trophies,
 * a detail page for the selected trophy with overall totals, and a one-line prompt. selectPrevious
 * and selectNext move selectedIndex. Each drawList call recomputes the target scroll from
 * selectedIndex and eases scrollY toward it, so the list animates only while frames keep being
 * painted. All state is static and shared across calls, including a reusable StringBuffer and a
 * cursor that each draw method resets before use.
 */
package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.SceneRenderer;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    /**
     * Highlight colours are picked by paintCount modulo 3, so the selected row changes colour
     * between paints.
     */
    private static final int[] colors = {0x913909, 0x9D420D, 0x96390D};
    private static int listX = 8;
    private static int defaultListX = 8;
    private static int scrollY = 30;
    private static int targetScrollY = 30;
    /**
     * Kept within 0 to 24, one index per trophy row.
     */
    public static int selectedIndex = 0;
    private static int cursorX = 0;
    private static int cursorY = 0;

    /**
     * Only resets the static list position and snaps scrollY to targetScrollY; selectedIndex is
     * kept.
     */
    public MenuScreen(CirculateCanvas game) {
        listX = defaultListX;
        scrollY = targetScrollY;
    }

    public static void selectPrevious() {
        // drawList overwrites targetScrollY from selectedIndex on its next call, so this offset
        // lasts only until then.
        targetScrollY += 30;
        selectedIndex = Math.max(0, selectedIndex - 1);
    }

    public static void selectNext() {
        targetScrollY -= 30;
        selectedIndex = Math.min(selectedIndex + 1, 24);
    }

    public static void drawScreen(Graphics g) {
        switch (CirculateCanvas.screenState) {
            case 7:
                drawList(g);
                // drawHeader repaints the frame and title and then calls drawList again, so in
                // state 7 the list and its scroll easing run twice per paint.
                drawHeader(g);

                // The bottom-left prompt appears only for a visible trophy, while texts[6] at the
                // bottom right is drawn in every case.
                if (CirculateCanvas.trophyVisible[selectedIndex]) {
                    SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[27].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
                }
                SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[6].toCharArray(), 206, 206, Graphics.BASELINE | Graphics.RIGHT);

                break;
            case 8:
                drawDetails(g, selectedIndex);
                SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[6].toCharArray(), 206, 206, Graphics.BASELINE | Graphics.RIGHT);
                break;
            case 9:
                SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[8].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
                break;
        }
    }

    private static void drawDetails(Graphics g, int menuSelectedIndex) {
        SceneRenderer.drawFrame(g, 2, 5, 204, 188);
        g.setColor(0x000000);
        // The clip limits the black title bar to its rounded box, whose height follows the height
        // of ssfResources[3].
        g.setClip(7, 10, 194, SceneRenderer.ssfResources[3].getHeight() + 6);
        g.fillRoundRect(8, 11, 192, SceneRenderer.ssfResources[3].getHeight() + 4, 10, 10);
        SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[56].toCharArray(), 102, 12, Graphics.TOP | Graphics.HCENTER);

        // 104 is the horizontal centre of the 208 px screen; the body is laid out by moving
        // cursorY down.
        cursorX = 104;
        cursorY = 25;
        // The clip is widened back to the full 208 by 208 screen before the body is drawn.
        g.setClip(0, 0, 208, 208);
        g.setColor(0xFFFFFF);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(20, 40, 188, 40);
        SceneRenderer.ssfResources[2].drawChars(g, CirculateCanvas.trophyNames[menuSelectedIndex].toCharArray(), cursorX, cursorY + 5, Graphics.TOP | Graphics.HCENTER);
        cursorY += 20;
        SceneRenderer.ssfResources[1].drawWrapped(g, CirculateCanvas.trophyDescriptions[menuSelectedIndex].toCharArray(), 20, cursorY, 168, 30, Graphics.TOP | Graphics.HCENTER);
        cursorY += 30;

        if (CirculateCanvas.trophyEarned[menuSelectedIndex]) {
            SceneRenderer.lqaResources[12].drawSprite(g, 1, System.currentTimeMillis(), cursorX, cursorY + 2, true);
        } else {
            SceneRenderer.lqaResources[12].drawSprite(g, 0, System.currentTimeMillis(), cursorX, cursorY + 2, true);
        }


        cursorY += 15;

        // The shared buffer is cleared before each line is built, since it keeps its previous
        // contents.
        buffer.setLength(0);
        buffer.append(CirculateCanvas.trophyPoints[menuSelectedIndex]);
        buffer.append(" ");
        buffer.append(SceneRenderer.texts[30]);
        SceneRenderer.ssfResources[0].drawChars(g, buffer.toString().toCharArray(), cursorX, cursorY, Graphics.TOP | Graphics.HCENTER);

        cursorY += 15;
        buffer.setLength(0);
        buffer.append(CirculateCanvas.trophyPoints[menuSelectedIndex]);
        buffer.append(" ");
        buffer.append(SceneRenderer.texts[30]);
        // The buffer is then replaced by texts[50] or texts[51], depending on whether the trophy
        // is earned.
        if (CirculateCanvas.trophyEarned[menuSelectedIndex]) {
            buffer.setLength(0);
            buffer.append(SceneRenderer.texts[50]);
            SceneRenderer.ssfResources[0].drawChars(g, buffer.toString().toCharArray(), cursorX, cursorY, Graphics.TOP | Graphics.HCENTER);
        } else {
            buffer.setLength(0);
            buffer.append(SceneRenderer.texts[51]);
            SceneRenderer.ssfResources[0].drawChars(g, buffer.toString().toCharArray(), cursorX, cursorY, Graphics.TOP | Graphics.HCENTER);
        }

        cursorX = 10;
        cursorY = 133;
        g.setClip(0, 0, 208, 208);
        g.setColor(0xFFFFFF);
        g.setStrokeStyle(Graphics.SOLID);

        g.drawLine(10, cursorY + 12, 198, cursorY + 12);
        SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[52].toCharArray(), 104, cursorY, Graphics.TOP | Graphics.HCENTER);
        cursorY += 15;

        buffer.setLength(0);
        // Earned trophy count over the fixed total of 25, right-aligned against the 10 px margin.
        buffer.append(CirculateCanvas.earnedTrophyCount);
        buffer.append("/");
        buffer.append(25);
        SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[53].toCharArray(), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        SceneRenderer.ssfResources[2].drawChars(g, buffer.toString().toCharArray(), 208 - cursorX, cursorY, Graphics.TOP | Graphics.RIGHT);

        cursorY += 12;
        buffer.setLength(0);
        buffer.append(CirculateCanvas.earnedPoints);
        buffer.append("/5000");
        SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[54].toCharArray(), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        SceneRenderer.ssfResources[2].drawChars(g, buffer.toString().toCharArray(), 208 - cursorX, cursorY, Graphics.TOP | Graphics.RIGHT);

        cursorY += 12;
        SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[55].toCharArray(), cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
        // The number is right-aligned 16 px further left to leave room for the sprite drawn after
        // it.
        SceneRenderer.ssfResources[2].drawChars(g, Integer.toString(CirculateCanvas.totalStars).toCharArray(), 208 - cursorX - 16, cursorY, Graphics.TOP | Graphics.RIGHT);
        SceneRenderer.lqaResources[4].drawSprite(g, 0, System.currentTimeMillis(), 208 - cursorX - 8, cursorY + 5, true);
    }
    /**
     * Reused by drawDetails to compose text lines without allocating a new buffer for each line.
     */
    public static StringBuffer buffer = new StringBuffer();

    private static void drawHeader(Graphics g) {
        SceneRenderer.drawFrame(g, 2, 5, 204, 188);
        g.setColor(0x000000);
        g.setClip(7, 10, 194, SceneRenderer.ssfResources[3].getHeight() + 6);
        g.fillRoundRect(8, 11, 192, SceneRenderer.ssfResources[3].getHeight() + 4, 10, 10);
        SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[56].toCharArray(), 102, 12, Graphics.TOP | Graphics.HCENTER);

        drawList(g);
    }

    private static void drawList(Graphics g) {
        int itemHeight = 32;
        int scrollGap;

        // smooth scrolling
        scrollGap = (targetScrollY - scrollY);
        if (scrollGap != 0) {
            // Moves a third of the remaining gap per call, at least 1 px; a gap of 30 gives steps
            // of 10, 6, 4, 3, 2 and so on.
            int step = Math.max(1, Math.abs(scrollGap / 3));

            if (Math.abs(scrollGap) < step) {
                scrollY = targetScrollY;
            } else {
                if (scrollGap > 0) {
                    scrollY += step;
                } else if (scrollGap < 0) {
                    scrollY -= step;
                }
            }
        }

        // keep the selected row in view
        if (targetScrollY + itemHeight * selectedIndex < 89) {
            // Sets targetScrollY to 89 - 32 * selectedIndex, which places the selected row at y
            // 89; index 3 gives -7.
            targetScrollY += 89 - targetScrollY - itemHeight * selectedIndex;
        } else if (targetScrollY + itemHeight * selectedIndex > 89) {
            // 14 + 75 equals 89, so this branch gives the same target, 89 - 32 * selectedIndex.
            targetScrollY -= targetScrollY + itemHeight * selectedIndex - 14 - 75;
        }

        // scrollY is clamped to the range -620 to 30; index 0 targets 89, but the list stops at
        // 30, so the first row starts at the window top.
        if (scrollY > 30) {
            scrollY = 30;
        }
        // At the lower limit the last row starts at -620 + 24 * 32 = 148, inside the window that
        // ends at 180.
        if (scrollY + (25 * itemHeight) < 180) {
            scrollY = -620;
        }

        cursorX = listX;
        cursorY = scrollY;
        for (int i = 0; i < 25; i++) {
            // The clip is set for each row to the 152 px list window, so rows partly outside it
            // are cut off.
            g.setClip(cursorX, 30, 192, 152);
            if (i == selectedIndex) {
                g.setColor(colors[CirculateCanvas.paintCount % 3]);
                g.fillRect(cursorX, cursorY, 192, 21);
            }

            //draw line
            if (30 <= cursorY + 20 && cursorY + 20 <= 180) {
                g.setColor(0xFFFFFF);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(cursorX, cursorY + 22, cursorX + 208 - 40, cursorY + 22);
            }

           if (30 <= cursorY && cursorY <= 180) {
                // Hidden trophies show the placeholder texts[57] in ssfResources[3] instead of
                // their name.
                if (CirculateCanvas.trophyVisible[i]) {
                    SceneRenderer.ssfResources[2].drawTextLimited(g, CirculateCanvas.trophyNames[i].toCharArray(), cursorX + 2, cursorY, Graphics.TOP | Graphics.LEFT, 150);
                } else {
                    SceneRenderer.ssfResources[3].drawTextLimited(g, SceneRenderer.texts[57].toCharArray(), cursorX + 2, cursorY + 2, Graphics.TOP | Graphics.LEFT, 150);
                }
            }

             if (30 <= cursorY + 5 && cursorY + 5 <= 180) {

                // The earned icon is skipped while trophyPending is set, and it uses frame 1 on
                // the selected row.
                if (CirculateCanvas.trophyEarned[i] && CirculateCanvas.trophyPending[i] == false) {
                    if (i == selectedIndex) {
                        SceneRenderer.lqaResources[12].drawSprite(g, 1, System.currentTimeMillis(), cursorX + 192 - 40, cursorY + 11, true);
                    } else {
                        SceneRenderer.lqaResources[12].drawSprite(g, 0, System.currentTimeMillis(), cursorX + 192 - 40, cursorY + 11, true);
                    }
                }

                SceneRenderer.ssfResources[1].drawChars(g, Integer.toString(CirculateCanvas.trophyPoints[i]).toCharArray(), cursorX + 192 - 7, cursorY + 5, Graphics.TOP | Graphics.RIGHT);
            }

             if (30 <= cursorY + 5 && cursorY + 5 <= 180) {

                 if (CirculateCanvas.trophyVisible[i]) {
                     SceneRenderer.ssfResources[1].drawTextLimited(g, CirculateCanvas.trophyDescriptions[i].toCharArray(), cursorX + 2, cursorY + 10, Graphics.TOP | Graphics.LEFT, 142);
                 }
             }

            // Rows are 32 px apart, though the highlight is only 21 px tall.
            cursorY += itemHeight;
        }

        // scroll bar
        g.setColor(0xAC6318);
        g.setStrokeStyle(Graphics.SOLID);
        // Clips drawing to the 5 px scroll bar column at the right of the list.
        g.setClip(194, 32, 5, 152);
        g.drawRect(194, 32, 4, 150);
        // The thumb offset is the selected row's offset scaled by 122 over 768 px, so the 28 px
        // thumb stays inside the 150 px track: index 24 gives 768 * 122 / 768 = 122.
        g.fillRect(195, 32 + Math.min(122, 122 * (itemHeight * selectedIndex) / 768), 3, 28);
    }
}
