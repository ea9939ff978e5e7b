/*
 * Creates the one shared canvas, makes it the current screen and starts a thread whose run() calls
 * canvas.run() over and over until the running flag is cleared, then reports the MIDlet as
 * destroyed. The platform lifecycle callbacks change that shared static state: startApp may
 * restart the stored music, pauseApp stops audio and switches an active game to a pause menu, and
 * destroyApp saves the config and clears both running flags so the loop ends.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏的入口类，继承自 MIDlet 并实现 Runnable 接口 包含游戏的启动、暂停、销毁以及主线程运行逻辑
 *
 * 充当游戏主类的角色，管理游戏的生命周期
 */
// midlet
public class GameMIDlet extends MIDlet implements Runnable {
    private Thread thread;
    /**
     * Checked once per pass of the game loop and cleared only by destroyApp.
     */
    public boolean running;

    /**
     * Static so the callbacks and other classes reach the same canvas; the callbacks check it for
     * null before using it.
     */
    public static CirculateCanvas canvas;

    /**
     * 构造函数，初始化游戏画布并启动游戏主线程
     */
    public GameMIDlet() {
        // 创建游戏画布
        canvas = new CirculateCanvas(this);
        // The canvas is made current before the game thread starts, so the first pass of canvas.run()
        // already has a displayed screen.
        Display.getDisplay(this).setCurrent(canvas);
        // 启动游戏主线程
        thread = new Thread(this);
        thread.start();

    }

    /**
     * 启动应用程序时调用
     */
    public void startApp() {
        // Music is resumed only once screenState is above 4, sound is on, and the stored track is
        // neither 1 nor 2.
        if ((canvas != null) && (CirculateCanvas.screenState > 4)) {
            if ((SoundPlayer.previousMusic != 1) && (SoundPlayer.previousMusic != 2)) {
                if (CirculateCanvas.soundOn) {
                    canvas.soundPlayer.playMidi(SoundPlayer.previousMusic, -1);
                }
            }
        }
    }

    /**
     * 暂停应用程序时调用
     */
    public void pauseApp() {
        if (canvas != null) {
            // 停止当前的音乐和音效
            SoundPlayer.stopMidi(SoundPlayer.currentMusic);
            SoundPlayer.stopWav(SoundPlayer.currentWav);

            // 重置旋转状态
            CirculateCanvas.rotatingCcw = false;
            CirculateCanvas.rotatingCw = false;

            // 如果当前处于游戏界面，暂停游戏
            if (CirculateCanvas.screenState == 16) {
                // The stopwatch is stopped before switching screenState 16 to 20, so time spent
                // paused is not added to the elapsed game time.
                CirculateCanvas.stopwatch.stop();
                CirculateCanvas.screenState = 20;
                CirculateCanvas.menuPanel.state = 2;
                CirculateCanvas.menuPanel.placePage(2, 0, 80);
                CirculateCanvas.menuPanel.showPage(2);
                CirculateCanvas.menuPanel.selectItem(0);
            }
            // serviceRepaints blocks until the queued repaint is done, so the pause screen is
            // drawn before pauseApp returns.
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /**
     * 销毁应用程序时调用
     *
     * @param unconditional 是否无条件销毁
     */
    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // 保存配置并停止音乐和音效
            CirculateCanvas.saveConfig();
            SoundPlayer.stopMidi(SoundPlayer.currentMusic);
            SoundPlayer.stopWav(SoundPlayer.currentWav);
            // 结束游戏主线程
            running = false;
            CirculateCanvas.running = false;
        }
    }

    /**
     * 游戏主线程
     */
    public void run() {
        running = true;
        // 游戏循环
        while (running) {
            canvas.run();
        }
        // Reached only after destroyApp clears running and the current canvas.run() call returns.
        notifyDestroyed();
    }
}
