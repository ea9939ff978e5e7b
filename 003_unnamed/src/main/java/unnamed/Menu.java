package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu
{
    private static Game game;
    /**
     * State 1 paints normally. State 2 paints once and then returns to 1.
     */
    public int state = 1;
    public int selection = 0;
    private static int frameCount = 0;
    public static long lastChangeTime = 0L;

    public Menu(Game game)
    {
        Menu.game = game;
        layoutItems();
    }

    /**
     * This resets the selection and sets the start, end and y values for items 0 to 6.
     */
    public final void layoutItems()
    {
        selection = 0;
        Game.itemX[0] = 120;
        Game.itemStartX[0] = 5;
        Game.itemEndX[0] = 120;
        Game.itemY[0] = -SceneRenderer.imageHeights[8];
        Game.itemX[1] = 120;
        Game.itemStartX[1] = -SceneRenderer.fonts[0].lineHeight;
        Game.itemEndX[1] = 120;
        Game.itemY[1] = 5;
        Game.itemX[2] = Game.screenWidth >> 1;
        Game.itemStartX[2] = (-2 * SceneRenderer.fonts[0].lineHeight);
        Game.itemEndX[2] = (Game.screenWidth >> 1);
        Game.itemY[2] = 60;
        Game.itemX[3] = -SceneRenderer.imageWidths[11];
        Game.itemStartX[3] = 150;
        Game.itemEndX[3] = 50;
        Game.itemY[3] = 150;
        Game.itemX[4] = 120;
        Game.itemStartX[4] = -Game.itemWidths[4];
        Game.itemEndX[4] = 120;
        Game.itemY[4] = 150;
        Game.itemX[5] = 240 + SceneRenderer.imageWidths[11];
        Game.itemStartX[5] = 150;
        Game.itemEndX[5] = 190;
        Game.itemY[5] = 150;
        Game.itemX[6] = 0;
        Game.itemStartX[6] = 320;
        Game.itemEndX[6] = 0;
        Game.itemY[6] = 200;
    }

    /**
     * Items are moved to their exit positions, mostly off screen.
     */
    public final void setSelection(int selection)
    {
        this.selection = selection;
        Game.itemEndX[0] = Game.screenWidth >> 1;
        Game.itemY[0] = -SceneRenderer.imageHeights[8];
        Game.itemEndX[1] = Game.screenWidth >> 1;
        Game.itemY[1] = -SceneRenderer.fonts[0].lineHeight;
        Game.itemEndX[2] = Game.screenWidth >> 1;
        Game.itemY[2] = (-4 * SceneRenderer.fonts[0].lineHeight);
        Game.itemEndX[3] = -SceneRenderer.imageWidths[11];
        Game.itemY[3] = 150;
        Game.itemEndX[4] = 120;
        Game.itemY[4] = -Game.itemWidths[4];
        Game.itemEndX[5] = 240 + SceneRenderer.imageWidths[11];
        Game.itemY[5] = 150;
        Game.itemEndX[6] = 0;
        Game.itemY[6] = 320;
    }

    /**
     * This matches layoutItems except that item 0 is left alone and items 3 and 5 end at 30 and
     * 210.
     */
    public final void layoutCompact()
    {
        selection = 0;
        Game.itemX[1] = 120;
        Game.itemStartX[1] = -SceneRenderer.fonts[0].lineHeight;
        Game.itemEndX[1] = 120;
        Game.itemY[1] = 5;
        Game.itemX[2] = Game.screenWidth >> 1;
        Game.itemStartX[2] = (-2 * SceneRenderer.fonts[0].lineHeight);
        Game.itemEndX[2] = (Game.screenWidth >> 1);
        Game.itemY[2] = 60;
        Game.itemX[3] = -SceneRenderer.imageWidths[11];
        Game.itemStartX[3] = 150;
        Game.itemEndX[3] = 30;
        Game.itemY[3] = 150;
        Game.itemX[4] = 120;
        Game.itemStartX[4] = -Game.itemWidths[4];
        Game.itemEndX[4] = 120;
        Game.itemY[4] = 150;
        Game.itemX[5] = 240 + SceneRenderer.imageWidths[11];
        Game.itemStartX[5] = 150;
        Game.itemEndX[5] = 210;
        Game.itemY[5] = 150;
        Game.itemX[6] = 0;
        Game.itemStartX[6] = 320;
        Game.itemEndX[6] = 0;
        Game.itemY[6] = 200;
    }

    public final void previous()
    {
        state = 2;
        // Adding 50 before subtracting keeps the value from going negative, so 0 wraps to 49.
        Game.menuIndex = (Game.menuIndex + 50 - 1) % 50;
        lastChangeTime = System.currentTimeMillis();
    }

    public final void next()
    {
        state = 2;
        // Moving on from 49 wraps back to 0.
        Game.menuIndex = (Game.menuIndex + 1) % 50;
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
        System.currentTimeMillis();
        Game.setAnchor(2, 3);
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        game.renderer.drawTransition(graphics);
        game.renderer.drawGameState(graphics);

        // Text 5 is shown only when the time has reached the threshold for the current index.
        if (Game.time >= Game.thresholds[Game.menuIndex]) {
            SceneRenderer.fonts[0].drawText(graphics, SceneRenderer.texts[5].toCharArray(), 2, 318, 68);
        }

        SceneRenderer.fonts[0].drawText(graphics, SceneRenderer.texts[6].toCharArray(), 238, 318, 72);
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 240, 320);
        if (state == 1 && selection != 0) {
            switch(selection) {
                case 1:
                    // Selection 1 switches the game to state 5 and sends this menu into state 2,
                    // so it repaints once.
                    Game.state = 5;
                    Game.menu.state = 2;
                    Game.menu.showItem(0, 0, 80);
                    Game.menu.selection = 0;
                    Game.menu.setSelection(Game.menu.indexOf(SceneRenderer.texts[11]));
                    break;
                default:
                    break;
            }
        }

    }

    private void paintAndReset(Graphics graphics)
    {
        paintMain(graphics);
        // Putting the state back to 1 makes state 2 last exactly one frame.
        state = 1;
    }
}
