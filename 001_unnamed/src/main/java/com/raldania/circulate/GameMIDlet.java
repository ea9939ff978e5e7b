package com.raldania.circulate;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameRenderer;

/**
 * Owns the canvas and a dedicated thread that drives the game loop; the loop runs until running is
 * cleared, then the MIDlet destroys itself.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    private Thread thread;
    private Game canvas;
    public boolean running;
    
    /**
     * The game thread is started from the constructor, not startApp, so startApp being called
     * again after a pause never starts a second loop.
     */
    public GameMIDlet() {
        this.canvas = new Game(this);
        Display.getDisplay(this).setCurrent(this.canvas);
        this.thread = new Thread(this);
        this.thread.start();
    }
    
    public void startApp() {
    }
    
    /**
     * Pausing mutes sound and music and drops focus. If screen 16 is showing, groups are resolved
     * and the game is sent to screen 20 through a transition.
     */
    public void pauseApp() {
        if (canvas != null) {
            Game.focused = false;
            Game.soundOn = false;
            Game.musicOn = false;
            
            Game.transition.start(2, 3, GameRenderer.texts[21] + " " +
                GameRenderer.texts[26]);
            Game.transition.start(1, 0, GameRenderer.texts[21] + " " +
                GameRenderer.texts[26]);
            
            if (Game.screenId == 16) {
                Game.level.resolveGroups();
                Game.screenId = 20;
                Game.transition.nextScreen = 2;
                Game.transition.start(2, 0, 60);
                Game.transition.transitionType = 2;
                Game.transition.begin(0);
            }
            
            canvas.repaint();
            // serviceRepaints blocks until the pending paint is done, so the paused state is drawn
            // before the system suspends the MIDlet.
            canvas.serviceRepaints();
        }
    }
    
    public void destroyApp( boolean unconditional ) {
        if (this.canvas != null) Game.shutdown();
    }
    
    /**
     * Each tick runs on this thread; after running goes false, notifyDestroyed is called from
     * here.
     */
    public void run() {
        this.running = true;
        
        while (this.running) this.canvas.tick();
        
        this.notifyDestroyed();
    }
}
