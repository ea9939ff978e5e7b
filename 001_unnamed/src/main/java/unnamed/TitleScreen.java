package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Element slots 0–6 in Game's start and end arrays hold the title layout. reset, resetLayout and
 * select all write those same slots.
 */
public final class TitleScreen {
    
    // Reference to the game's entry point
    private static Game game;
    
    // Current UI state (1 = title screen, 2 = title screen transition)
    public int state = 1;
    
    // Selected menu item
    public int selection = 0;
    
    // Frame count
    private static int frames = 0;

    // Time since last input on the UI
    public static long lastInput = 0;
    
    // Entry point
    public TitleScreen( Game game ) {
        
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
        unnamed.Game.startX[0] = 104;
        unnamed.Game.startY[0] = 5;
        unnamed.Game.endX[0] = 104;
        unnamed.Game.endY[0] = -unnamed.GameRenderer.imageHeights[8];
        unnamed.Game.startX[1] = 104;
        // Elements begin just off the top or sides of the screen (negative font spacing or image
        // sizes) and slide to their end points.
        unnamed.Game.startY[1] = -unnamed.GameRenderer.fonts[0].spacing;
        unnamed.Game.endX[1] = 104;
        unnamed.Game.endY[1] = 5;
        unnamed.Game.startX[2] = unnamed.Game.screenWidth >> 1;
        unnamed.Game.startY[2] = -2 * unnamed.GameRenderer.fonts[0].spacing;
        unnamed.Game.endX[2] = unnamed.Game.screenWidth >> 1;
        unnamed.Game.endY[2] = 20;
        unnamed.Game.startX[3] = -unnamed.GameRenderer.imageWidths[11];
        unnamed.Game.startY[3] = 90;
        unnamed.Game.endX[3] = 30;
        unnamed.Game.endY[3] = 90;
        unnamed.Game.startX[4] = 104;
        unnamed.Game.startY[4] = -unnamed.Game.labelWidths[4];
        unnamed.Game.endX[4] = 104;
        unnamed.Game.endY[4] = 90;
        unnamed.Game.startX[5] = 208 + unnamed.GameRenderer.imageWidths[11];
        unnamed.Game.startY[5] = 90;
        unnamed.Game.endX[5] = 178;
        unnamed.Game.endY[5] = 90;
        unnamed.Game.startX[6] = 0;
        unnamed.Game.startY[6] = 208;
        unnamed.Game.endX[6] = 0;
        unnamed.Game.endY[6] = 115;
    }
    
    // Select the menu item at index and move the elements' end points off
    // screen
    public final void select( int index ) {
        
        // Set the new selection
        this.selection = index;
        
        // Reset the title screen end point
        unnamed.Game.endX[0] = unnamed.Game.screenWidth >> 1;
        unnamed.Game.endY[0] = -unnamed.GameRenderer.imageHeights[8];
        
        unnamed.Game.endX[1] = unnamed.Game.screenWidth >> 1;
        unnamed.Game.endY[1] = -unnamed.GameRenderer.fonts[0].spacing;
        
        unnamed.Game.endX[2] = unnamed.Game.screenWidth >> 1;
        unnamed.Game.endY[2] = -4 * unnamed.GameRenderer.fonts[0].spacing;
        
        unnamed.Game.endX[3] = -unnamed.GameRenderer.imageWidths[11];
        unnamed.Game.endY[3] = 150;
        
        unnamed.Game.endX[4] = 104;
        unnamed.Game.endY[4] = -unnamed.Game.labelWidths[4];
        
        unnamed.Game.endX[5] = 208 + unnamed.GameRenderer.imageWidths[11];
        unnamed.Game.endY[5] = 150;
        
        unnamed.Game.endX[6] = 0;
        unnamed.Game.endY[6] = 208;
    }
    
    // Reset the layout of all elements but the first
    public final void resetLayout() {
        
        // Return the cursor to the top
        this.selection = 0;
        
        // Set animation endpoints
        unnamed.Game.startX[1] = 104;
        unnamed.Game.startY[1] = -unnamed.GameRenderer.fonts[0].spacing;
        unnamed.Game.endX[1] = 104;
        unnamed.Game.endY[1] = 5;
        unnamed.Game.startX[2] = unnamed.Game.screenWidth >> 1;
        unnamed.Game.startY[2] = -2 * unnamed.GameRenderer.fonts[0].spacing;
        unnamed.Game.endX[2] = unnamed.Game.screenWidth >> 1;
        unnamed.Game.endY[2] = 20;
        unnamed.Game.startX[3] = -unnamed.GameRenderer.imageWidths[11];
        unnamed.Game.startY[3] = 90;
        unnamed.Game.endX[3] = 30;
        unnamed.Game.endY[3] = 90;
        unnamed.Game.startX[4] = 104;
        unnamed.Game.startY[4] = -unnamed.Game.labelWidths[4];
        unnamed.Game.endX[4] = 104;
        unnamed.Game.endY[4] = 90;
        unnamed.Game.startX[5] = 208 + unnamed.GameRenderer.imageWidths[11];
        unnamed.Game.startY[5] = 90;
        unnamed.Game.endX[5] = 178;
        unnamed.Game.endY[5] = 90;
        unnamed.Game.startX[6] = 0;
        unnamed.Game.startY[6] = 208;
        unnamed.Game.endX[6] = 0;
        unnamed.Game.endY[6] = 115;
    }
    
    // Select the previous level
    public final void scrollUp() {
        this.state = 2;
        
        // Step back one level, wrapping around after 50
        unnamed.Game.levelIndex =
            (unnamed.Game.levelIndex + 50 - 1) % 50;
        
        // Record the change in the last UI interaction
        TitleScreen.lastInput = System.currentTimeMillis();
    }
    
    // Select the next level
    public final void scrollDown() {
        this.state = 2;
        
        // Step forward one level, wrapping around after 50
        unnamed.Game.levelIndex = (unnamed.Game.levelIndex + 1) % 50;
        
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
        
        // now is never read.
        long now = System.currentTimeMillis();
        
        unnamed.Game.setLayer(2, 3);
        
        // Clear screen
        g.setClip(0, 0, unnamed.Game.screenWidth, unnamed.Game.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, unnamed.Game.screenWidth, unnamed.Game.screenHeight);
        
        // Draw the transition
        game.renderer.renderTransition(g);
        
        // Draw all title screen elements
        game.renderer.renderStageScreen(g);
        
        // Only draw text 5 when enough stars have been collected for the
        // selected level
        if (unnamed.Game.totalStars >=
            unnamed.Game.starThresholds[unnamed.Game.levelIndex])
        {
            unnamed.GameRenderer.fonts[0].drawText(g,
                unnamed.GameRenderer.texts[5].toCharArray(),
                2, 206, 68);
        }
        
        unnamed.GameRenderer.fonts[0].drawText(g,
            unnamed.GameRenderer.texts[6].toCharArray(),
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
                unnamed.Game.screenId = 5;
                unnamed.Game.transition.nextScreen = 2;
                unnamed.Game.transition.start(0, 0, 60);
                unnamed.Game.transition.transitionType = 0;
                unnamed.Game.transition.begin(
                    unnamed.Game.transition.find(unnamed.GameRenderer.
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
