/*
 * Lays out and paints a menu of seven animated items through AwardGalleryCanvas's shared per-item
 * arrays, and steps the canvas's menuIndex through 50 entries. layoutItems and layoutCompact set
 * entry values, and setSelection rewrites them so the items leave the screen. previous and next
 * put state at 2, and paint then draws one frame through paintAndReset and returns state to 1. In
 * state 1, paintMain also acts on selection 1 by moving the canvas to state 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu
{
    /**
     * Static, so each new Menu replaces the canvas reference for every instance.
     */
    private static AwardGalleryCanvas game;
    /**
     * 1 is idle and 2 follows previous or next. paint draws nothing for other values but still
     * counts the frame.
     */
    public int state = 1;
    /**
     * 0 means nothing is chosen. paintMain acts only on 1.
     */
    public int selection = 0;
    private static int frameCount = 0;
    public static long lastChangeTime = 0L;

    public Menu(AwardGalleryCanvas game)
    {
        Menu.game = game;
        layoutItems();
    }

    /**
     * For slots 0 to 6 it sets the current value, a start value, an end value and a y. Slots 0 to
     * 2 begin above or left of the screen by negative image or font sizes and end at 120. Slots 3
     * and 5 start beyond the left and right edges by the width of image 11, with end values 50 and
     * 190, each 70 from 120.
     */
    public final void layoutItems()
    {
        selection = 0;
        AwardGalleryCanvas.itemX[0] = 120;
        AwardGalleryCanvas.itemStartX[0] = 5;
        AwardGalleryCanvas.itemEndX[0] = 120;
        AwardGalleryCanvas.itemY[0] = -SceneRenderer.imageHeights[8];
        AwardGalleryCanvas.itemX[1] = 120;
        AwardGalleryCanvas.itemStartX[1] = -SceneRenderer.fonts[0].lineHeight;
        AwardGalleryCanvas.itemEndX[1] = 120;
        AwardGalleryCanvas.itemY[1] = 5;
        AwardGalleryCanvas.itemX[2] = AwardGalleryCanvas.screenWidth >> 1;
        AwardGalleryCanvas.itemStartX[2] = (-2 * SceneRenderer.fonts[0].lineHeight);
        AwardGalleryCanvas.itemEndX[2] = (AwardGalleryCanvas.screenWidth >> 1);
        AwardGalleryCanvas.itemY[2] = 60;
        AwardGalleryCanvas.itemX[3] = -SceneRenderer.imageWidths[11];
        AwardGalleryCanvas.itemStartX[3] = 150;
        AwardGalleryCanvas.itemEndX[3] = 50;
        AwardGalleryCanvas.itemY[3] = 150;
        AwardGalleryCanvas.itemX[4] = 120;
        AwardGalleryCanvas.itemStartX[4] = -AwardGalleryCanvas.itemWidths[4];
        AwardGalleryCanvas.itemEndX[4] = 120;
        AwardGalleryCanvas.itemY[4] = 150;
        AwardGalleryCanvas.itemX[5] = 240 + SceneRenderer.imageWidths[11];
        AwardGalleryCanvas.itemStartX[5] = 150;
        AwardGalleryCanvas.itemEndX[5] = 190;
        AwardGalleryCanvas.itemY[5] = 150;
        AwardGalleryCanvas.itemX[6] = 0;
        AwardGalleryCanvas.itemStartX[6] = 320;
        AwardGalleryCanvas.itemEndX[6] = 0;
        AwardGalleryCanvas.itemY[6] = 200;
    }

    /**
     * The argument is stored, but the layout does not depend on it. The y and end values send
     * every slot off-screen: negative sizes above, 320 below for slot 6, and slots 3 and 5 back
     * past the edges.
     */
    public final void setSelection(int selection)
    {
        this.selection = selection;
        AwardGalleryCanvas.itemEndX[0] = AwardGalleryCanvas.screenWidth >> 1;
        AwardGalleryCanvas.itemY[0] = -SceneRenderer.imageHeights[8];
        AwardGalleryCanvas.itemEndX[1] = AwardGalleryCanvas.screenWidth >> 1;
        AwardGalleryCanvas.itemY[1] = -SceneRenderer.fonts[0].lineHeight;
        AwardGalleryCanvas.itemEndX[2] = AwardGalleryCanvas.screenWidth >> 1;
        AwardGalleryCanvas.itemY[2] = (-4 * SceneRenderer.fonts[0].lineHeight);
        AwardGalleryCanvas.itemEndX[3] = -SceneRenderer.imageWidths[11];
        AwardGalleryCanvas.itemY[3] = 150;
        AwardGalleryCanvas.itemEndX[4] = 120;
        AwardGalleryCanvas.itemY[4] = -AwardGalleryCanvas.itemWidths[4];
        AwardGalleryCanvas.itemEndX[5] = 240 + SceneRenderer.imageWidths[11];
        AwardGalleryCanvas.itemY[5] = 150;
        AwardGalleryCanvas.itemEndX[6] = 0;
        AwardGalleryCanvas.itemY[6] = 320;
    }

    /**
     * Same as layoutItems, except slot 0 is left untouched and slots 3 and 5 end at 30 and 210, 90
     * from 120.
     */
    public final void layoutCompact()
    {
        selection = 0;
        AwardGalleryCanvas.itemX[1] = 120;
        AwardGalleryCanvas.itemStartX[1] = -SceneRenderer.fonts[0].lineHeight;
        AwardGalleryCanvas.itemEndX[1] = 120;
        AwardGalleryCanvas.itemY[1] = 5;
        AwardGalleryCanvas.itemX[2] = AwardGalleryCanvas.screenWidth >> 1;
        AwardGalleryCanvas.itemStartX[2] = (-2 * SceneRenderer.fonts[0].lineHeight);
        AwardGalleryCanvas.itemEndX[2] = (AwardGalleryCanvas.screenWidth >> 1);
        AwardGalleryCanvas.itemY[2] = 60;
        AwardGalleryCanvas.itemX[3] = -SceneRenderer.imageWidths[11];
        AwardGalleryCanvas.itemStartX[3] = 150;
        AwardGalleryCanvas.itemEndX[3] = 30;
        AwardGalleryCanvas.itemY[3] = 150;
        AwardGalleryCanvas.itemX[4] = 120;
        AwardGalleryCanvas.itemStartX[4] = -AwardGalleryCanvas.itemWidths[4];
        AwardGalleryCanvas.itemEndX[4] = 120;
        AwardGalleryCanvas.itemY[4] = 150;
        AwardGalleryCanvas.itemX[5] = 240 + SceneRenderer.imageWidths[11];
        AwardGalleryCanvas.itemStartX[5] = 150;
        AwardGalleryCanvas.itemEndX[5] = 210;
        AwardGalleryCanvas.itemY[5] = 150;
        AwardGalleryCanvas.itemX[6] = 0;
        AwardGalleryCanvas.itemStartX[6] = 320;
        AwardGalleryCanvas.itemEndX[6] = 0;
        AwardGalleryCanvas.itemY[6] = 200;
    }

    public final void previous()
    {
        state = 2;
        // Adding 49 before the modulo keeps the result non-negative, since Java's % can return a
        // negative. From 0 this gives 49.
        AwardGalleryCanvas.menuIndex = (AwardGalleryCanvas.menuIndex + 50 - 1) % 50;
        lastChangeTime = System.currentTimeMillis();
    }

    public final void next()
    {
        state = 2;
        // From 49 this wraps to 0.
        AwardGalleryCanvas.menuIndex = (AwardGalleryCanvas.menuIndex + 1) % 50;
        lastChangeTime = System.currentTimeMillis();
    }

    public final void paint(Graphics graphics)
    {
        switch(state) {
            case 1:
                paintMain(graphics);
                break;
            case 2:
                paintAndReset(graphics);
                break;
            default:
                break;
        }

        ++frameCount;
    }

    private void paintMain(Graphics graphics)
    {
        AwardGalleryCanvas.setAnchor(2, 3);
        graphics.setClip(0, 0, AwardGalleryCanvas.screenWidth, AwardGalleryCanvas.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, AwardGalleryCanvas.screenWidth, AwardGalleryCanvas.screenHeight);
        game.renderer.drawTransition(graphics);
        game.renderer.drawGameState(graphics);

        // thresholds must hold at least 50 entries because menuIndex runs from 0 to 49. Text 5
        // shows at the bottom left only once time reaches the entry's threshold.
        if (AwardGalleryCanvas.time >= AwardGalleryCanvas.thresholds[AwardGalleryCanvas.menuIndex]) {
            SceneRenderer.fonts[0].drawText(graphics, SceneRenderer.texts[5].toCharArray(), 2, 318, 68);
        }

        SceneRenderer.fonts[0].drawText(graphics, SceneRenderer.texts[6].toCharArray(), 238, 318, 72);
        graphics.setColor(16777215);
        // Drawing is clipped back to the fixed 240 by 320 area after the full-screen clip above.
        graphics.setClip(0, 0, 240, 320);
        // Only selection 1 has an effect. It sends the canvas to state 5 and drives the canvas's
        // shared menu rather than necessarily this one.
        if (state == 1 && selection != 0) {
            switch(selection) {
                case 1:
                    AwardGalleryCanvas.state = 5;
                    AwardGalleryCanvas.menu.state = 2;
                    AwardGalleryCanvas.menu.showItem(0, 0, 80);
                    AwardGalleryCanvas.menu.selection = 0;
                    AwardGalleryCanvas.menu.setSelection(AwardGalleryCanvas.menu.indexOf(SceneRenderer.texts[11]));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * State 2 lasts one frame. Because paintMain checks state == 1, a selection is not acted on
     * during that frame.
     */
    private void paintAndReset(Graphics graphics)
    {
        paintMain(graphics);
        state = 1;
    }
}
