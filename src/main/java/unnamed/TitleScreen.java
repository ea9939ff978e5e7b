package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.SceneRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * Element slots 0–6 in Game's start and end arrays hold the title layout. reset, resetLayout and
 * select all write those same slots.
 */
public final class TitleScreen {
    
    // Reference to the game's entry point
    private static CirculateCanvas game;
    
    // Current UI state (1 = title screen, 2 = title screen transition)
    public int state = 1;
    
    // Selected menu item
    public int selection = 0;
    
    // Frame count
    private static int frames = 0;

    // Time since last input on the UI
    public static long lastInput = 0;
    
    // Entry point
    public TitleScreen( CirculateCanvas game ) {
        
        // Store a reference to the parent controller
        TitleScreen.game = game;
        
        // Set up a default title screen layout
        reset();
    }
    
    // Reset the title screen and start panning in the elements
    public final void reset() {
        
        // Return the cursor to the top
        this.selection = 0;
        
        // Set animation endpoints
        CirculateCanvas.curX[0] = 104;
        CirculateCanvas.curY[0] = 5;
        CirculateCanvas.targetX[0] = 104;
        CirculateCanvas.targetY[0] = -SceneRenderer.imageHeights[8];
        CirculateCanvas.curX[1] = 104;
        // Elements begin just off the top or sides of the screen (negative font spacing or image
        // sizes) and slide to their end points.
        CirculateCanvas.curY[1] = -SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[1] = 104;
        CirculateCanvas.targetY[1] = 5;
        CirculateCanvas.curX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.curY[2] = -2 * SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[2] = 20;
        CirculateCanvas.curX[3] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[3] = 90;
        CirculateCanvas.targetX[3] = 30;
        CirculateCanvas.targetY[3] = 90;
        CirculateCanvas.curX[4] = 104;
        CirculateCanvas.curY[4] = -CirculateCanvas.sizeW[4];
        CirculateCanvas.targetX[4] = 104;
        CirculateCanvas.targetY[4] = 90;
        CirculateCanvas.curX[5] = 208 + SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[5] = 90;
        CirculateCanvas.targetX[5] = 178;
        CirculateCanvas.targetY[5] = 90;
        CirculateCanvas.curX[6] = 0;
        CirculateCanvas.curY[6] = 208;
        CirculateCanvas.targetX[6] = 0;
        CirculateCanvas.targetY[6] = 115;
    }
    
    // Select the menu item at index and move the elements' end points off
    // screen
    public final void select( int index ) {
        
        // Set the new selection
        this.selection = index;
        
        // Reset the title screen end point
        CirculateCanvas.targetX[0] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[0] = -SceneRenderer.imageHeights[8];
        
        CirculateCanvas.targetX[1] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[1] = -SceneRenderer.ssfResources[0].getHeight();
        
        CirculateCanvas.targetX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[2] = -4 * SceneRenderer.ssfResources[0].getHeight();
        
        CirculateCanvas.targetX[3] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[3] = 150;
        
        CirculateCanvas.targetX[4] = 104;
        CirculateCanvas.targetY[4] = -CirculateCanvas.sizeW[4];
        
        CirculateCanvas.targetX[5] = 208 + SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[5] = 150;
        
        CirculateCanvas.targetX[6] = 0;
        CirculateCanvas.targetY[6] = 208;
    }
    
    // Reset the layout of all elements but the first
    public final void resetLayout() {
        
        // Return the cursor to the top
        this.selection = 0;
        
        // Set animation endpoints
        CirculateCanvas.curX[1] = 104;
        CirculateCanvas.curY[1] = -SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[1] = 104;
        CirculateCanvas.targetY[1] = 5;
        CirculateCanvas.curX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.curY[2] = -2 * SceneRenderer.ssfResources[0].getHeight();
        CirculateCanvas.targetX[2] = CirculateCanvas.screenWidth >> 1;
        CirculateCanvas.targetY[2] = 20;
        CirculateCanvas.curX[3] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[3] = 90;
        CirculateCanvas.targetX[3] = 30;
        CirculateCanvas.targetY[3] = 90;
        CirculateCanvas.curX[4] = 104;
        CirculateCanvas.curY[4] = -CirculateCanvas.sizeW[4];
        CirculateCanvas.targetX[4] = 104;
        CirculateCanvas.targetY[4] = 90;
        CirculateCanvas.curX[5] = 208 + SceneRenderer.imageWidths[11];
        CirculateCanvas.curY[5] = 90;
        CirculateCanvas.targetX[5] = 178;
        CirculateCanvas.targetY[5] = 90;
        CirculateCanvas.curX[6] = 0;
        CirculateCanvas.curY[6] = 208;
        CirculateCanvas.targetX[6] = 0;
        CirculateCanvas.targetY[6] = 115;
    }
    
    // Select the previous level
    public final void scrollUp() {
        this.state = 2;
        
        // Step back one level, wrapping around after 50
        CirculateCanvas.currentLevel =
            (CirculateCanvas.currentLevel + 50 - 1) % 50;
        
        // Record the change in the last UI interaction
        TitleScreen.lastInput = System.currentTimeMillis();
    }
    
    // Select the next level
    public final void scrollDown() {
        this.state = 2;
        
        // Step forward one level, wrapping around after 50
        CirculateCanvas.currentLevel = (CirculateCanvas.currentLevel + 1) % 50;
        
        // Record the change in the last UI interaction
        TitleScreen.lastInput = System.currentTimeMillis();
    }
    
    // Paint called from the parent controller
    public final void paint( Graphics g ) {
        
        switch (this.state) {
        
        case 1:
            paintTitle(g);
            break;
                
        case 2:
            paintTransition(g);
            break;
        
        default:
            break;
        }
        
        // Increment the frame count for the next tick
        TitleScreen.frames++;
    }
    
    // Paint the UI when on the title screen
    private void paintTitle( Graphics g ) {
        
        CirculateCanvas.animateLayout(2, 3);
        
        // Clear screen
        g.setClip(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
        
        // Draw the transition
        game.renderer.paintTransition(g);
        
        // Draw all title screen elements
        game.renderer.paintLevelScreen(g);
        
        // Only draw text 5 when enough stars have been collected for the
        // selected level
        if (CirculateCanvas.totalStars >=
            CirculateCanvas.levelStarsNeeded[CirculateCanvas.currentLevel])
        {
            SceneRenderer.ssfResources[0].drawChars(g,
                SceneRenderer.texts[5].toCharArray(),
                2, 206, 68);
        }
        
        SceneRenderer.ssfResources[0].drawChars(g,
            SceneRenderer.texts[6].toCharArray(),
            206, 206, 72);
        
        // Reset color and clipping
        g.setColor(0xFFFFFF);
        // The clip is reset to a 240x320 area, not to screenWidth and screenHeight.
        g.setClip(0, 0, 240, 320);
        
        // Once a menu item has been selected, transfer the user to the
        // matching game state
        if (this.state == 1 &&
            this.selection != 0)
        {
            switch (this.selection) {
            
            case 1:
                
                // Start the game
                CirculateCanvas.screenState = 5;
                CirculateCanvas.menuPanel.state = 2;
                CirculateCanvas.menuPanel.placePage(0, 0, 60);
                CirculateCanvas.menuPanel.showPage(0);
                CirculateCanvas.menuPanel.selectItem(
                    CirculateCanvas.menuPanel.indexOf(SceneRenderer.
                    texts[11]));
                break;
            
            default:
                break;
            }
        }
    }
    
    // Perform a title screen transition
    private void paintTransition( Graphics g ) {
        
        // Draw a regular title screen
        paintTitle(g);
        
        // When the transition finishes, the UI state becomes this
        this.state = 1;
    }
}
