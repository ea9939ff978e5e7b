/*
 * Draws the level badge and then text 6 at the bottom right corner (238, 318). The constructor
 * only stores the canvas in a static field shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen
{
    public SplashScreen(AwardGalleryCanvas game)
    {
        SplashScreen.game = game;
    }

    private static AwardGalleryCanvas game;
    private static int[] colorTable = new int[]{9517321, 10306061, 9845005};
    private static int marginX = 15;
    private static int marginY = 30;

    public static void paintSplash(Graphics graphics)
    {
        SceneRenderer.drawLevelBadge(graphics);
        SceneRenderer.fonts[0].drawText(graphics, SceneRenderer.texts[6].toCharArray(), 238, 318, 9);
    }
}
