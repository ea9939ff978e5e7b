/*
 * Runs a level-selection screen that keeps start and target positions for seven layout slots in
 * CirculateCanvas's shared static arrays, and paints the screen each frame after
 * CirculateCanvas.animateLayout has moved those positions. resetDefaultLayout and resume slide the
 * slots in from off-screen. setAlternateLayout sends only the targets off-screen and raises a
 * confirm-exit substate. selectPrevious and selectNext cycle currentLevel through 50 levels and
 * set a state that lasts for one painted frame.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

public final class CirculateScreen {
    /**
     * Static, so each new instance replaces the canvas that every instance paints through.
     */
    private static CirculateCanvas owner;

    // States
    private static final int SHOWING = 1;
    private static final int DITHERSELECTION = 2;

    // Substates
    private static final int NONE = 0;
    private static final int CONFIRM_EXIT = 1;

    private int state = SHOWING;

    private int substate = NONE;

    /**
     * Counts paint calls, including frames in the selection state.
     */
    private static int frameCount = 0;
    /**
     * Set by both selection methods to the wall-clock time of the latest level change.
     */
    public static long lastTouchTime = 0L;

    public CirculateScreen(CirculateCanvas owner) {
        CirculateScreen.owner = owner;
        // Reads SceneRenderer image sizes, so those resources must be loaded before construction.
        resetDefaultLayout();
    }

    public final void resetDefaultLayout() {
        substate = NONE;

        // Slot 0 starts at y 5 and targets just above the screen, while slot 1 drops from above
        // into y 5, so the two swap places.
        CirculateCanvas.curX[0] = 120;
        CirculateCanvas.curY[0] = 5;
        CirculateCanvas.targetX[0] = 120;
        CirculateCanvas.targetY[0] = -SceneRenderer.imageHeights[8];

        CirculateCanvas.curX[1] = 120;
        CirculateCanvas.curY[1] = -SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[1] = 120;
        CirculateCanvas.targetY[1] = 5;

        // Half the width, e.g. 240 >> 1 = 120; slot 2 starts two resource heights above the top.
        CirculateCanvas.curX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.curY[2] = -2 * SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[2] = 60;

        // Slots 3 and 5 enter from the left and right edges and stop at 50 and 190, which are 70
        // either side of slot 4 at 120.
        CirculateCanvas.curX[3] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[3] = 150;
        CirculateCanvas.targetX[3] = 50;
        CirculateCanvas.targetY[3] = 150;

        CirculateCanvas.curX[4] = 120;
        CirculateCanvas.curY[4] = -CirculateCanvas.sizeW[4];
        CirculateCanvas.targetX[4] = 120;
        CirculateCanvas.targetY[4] = 150;

        CirculateCanvas.curX[5] = 240 + SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[5] = 150;
        CirculateCanvas.targetX[5] = 190;
        CirculateCanvas.targetY[5] = 150;

        // Slot 6 rises from the bottom edge at 320 to 200.
        CirculateCanvas.curX[6] = 0;
        CirculateCanvas.curY[6] = 320;
        CirculateCanvas.targetX[6] = 0;
        CirculateCanvas.targetY[6] = 200;
    }

    public final void setAlternateLayout(int type) {
        // Only targets change, so each slot moves off-screen from wherever it currently is.
        substate = CONFIRM_EXIT;

        CirculateCanvas.targetX[0] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[0] = -SceneRenderer.imageHeights[8];

        CirculateCanvas.targetX[1] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[1] = -SceneRenderer.ssfResources[0].getHeight();

        CirculateCanvas.targetX[2] = CirculateCanvas.screenWidth >> 1;
        // Four heights up, farther than the two-height start used when entering.
        CirculateCanvas.targetY[2] = -4 * SceneRenderer.ssfResources[0].getHeight();

        CirculateCanvas.targetX[3] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[3] = 150;

        CirculateCanvas.targetX[4] = 120;
        CirculateCanvas.targetY[4] = -CirculateCanvas.sizeW[4];

        CirculateCanvas.targetX[5] = 240 + SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[5] = 150;

        CirculateCanvas.targetX[6] = 0;
        CirculateCanvas.targetY[6] = 320;
    }

    public final void resume() {
        // Slot 0 is not repositioned here, unlike in resetDefaultLayout.
        substate = NONE;

        CirculateCanvas.curX[1] = 120;
        CirculateCanvas.curY[1] = -SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[1] = 120;
        CirculateCanvas.targetY[1] = 5;

        CirculateCanvas.curX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.curY[2] = -2 * SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[2] = 60;

        CirculateCanvas.curX[3] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[3] = 150;
        // Slots 3 and 5 end at 30 and 210, wider than the 50 and 190 of the default layout.
        CirculateCanvas.targetX[3] = 30;
        CirculateCanvas.targetY[3] = 150;

        CirculateCanvas.curX[4] = 120;
        CirculateCanvas.curY[4] = -CirculateCanvas.sizeW[4];
        CirculateCanvas.targetX[4] = 120;
        CirculateCanvas.targetY[4] = 150;

        CirculateCanvas.curX[5] = 240 + SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[5] = 150;
        CirculateCanvas.targetX[5] = 210;
        CirculateCanvas.targetY[5] = 150;

        CirculateCanvas.curX[6] = 0;
        CirculateCanvas.curY[6] = 320;
        CirculateCanvas.targetX[6] = 0;
        CirculateCanvas.targetY[6] = 200;
    }

    public final void selectPrevious() {
        this.state = DITHERSELECTION;
        // Adding 50 before subtracting keeps the value non-negative: level 0 gives (0 + 49) % 50 =
        // 49.
        CirculateCanvas.currentLevel =
                (CirculateCanvas.currentLevel + 50 - 1) % 50;

        lastTouchTime = System.currentTimeMillis();
    }

    public final void selectNext() {
        this.state = DITHERSELECTION;
        // Wraps the last level to the first: 49 gives 50 % 50 = 0.
        CirculateCanvas.currentLevel =
                (CirculateCanvas.currentLevel + 1) % 50;

        lastTouchTime = System.currentTimeMillis();
    }

    public final void paint(Graphics g) {
        switch (state) {
        case SHOWING:
            paintContent(g);
            break;
        case DITHERSELECTION:
            paintContent(g);
            // Reverting after one frame means the dialog check in paintContent, which needs
            // SHOWING, is skipped on the frame right after a level change.
            state = SHOWING;
            break;
        }

        frameCount++;
    }

    private void paintContent(Graphics g) {
        // Positions are advanced before anything is drawn, so the frame shows the updated layout.
        CirculateCanvas.animateLayout(2, 3);

        // Clear screen
        g.setClip(0, 0, CirculateCanvas.screenWidth,
                  CirculateCanvas.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, CirculateCanvas.screenWidth,
                   CirculateCanvas.screenHeight);

        owner.renderer.paintTransition(g);
        owner.renderer.paintLevelScreen(g);
        // The select label is drawn only for level 0 or when the previous level's levelSolved
        // entry is 1; for example, level 5 needs levelSolved[4] == 1.
        g.setClip(0, 0, 240, 320);

        // Select
        if (CirculateCanvas.currentLevel == 0 ||
            CirculateCanvas.levelSolved[CirculateCanvas.currentLevel - 1] ==
            1)
            TextRenderer.drawOutlined(g, "\u9009\u5b9a", 0,
                                  320 - GameTexts.fontHeight, 0xffffff, 0, 0);

        // Back
        TextRenderer.drawOutlined(g, "\u8fd4\u56de",
                              240 - (GameTexts.charWidth << 1),
                              320 - GameTexts.fontHeight, 0xffffff, 0, 0);

        g.setColor(0xffffff);

        // Dialog box
        g.setClip(0, 0, 240, 320);
        // Nothing here clears the substate, so this block runs on every SHOWING frame while it
        // stays CONFIRM_EXIT.
        if (state == SHOWING && substate != NONE)
            switch (substate) {
            case CONFIRM_EXIT:
                CirculateCanvas.screenState = 5;
                CirculateCanvas.menuPanel.state = 2;
                CirculateCanvas.menuPanel.placePage(0, 0, 80);
                CirculateCanvas.menuPanel.showPage(0);
                // Preselects the menu item whose text matches SceneRenderer.texts[11].
                CirculateCanvas.menuPanel.selectItem(CirculateCanvas.menuPanel.
                        indexOf(SceneRenderer.texts[11]));
                break;
            }
    }
}
