package com.raldania.circulate;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the platform's activation (purchase) screen, a billing service that is not
 * rebuilt here. It shows a plain notice and always answers unpaid: step never reaches 2, so
 * the levels behind the gate stay closed. Its byte is kept in the "tencent" store through
 * SaveManager. Any key dismisses it.
 */
public final class HelpScreen {
    /** 2 would mean activated; this stand-in never sets it. */
    public int step = 0;
    public byte option = 0;

    public HelpScreen(GameMIDlet midlet) {
        SaveManager.load(this);
    }

    public void open(int step) {
    }

    public void paint(Graphics g) {
        int w = CirculateCanvas.screenWidth;
        int h = CirculateCanvas.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString("\u672a\u6fc0\u6d3b", w / 2, h / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Not activated", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void handleKey(char key) {
        SaveManager.save(this);
        GameMIDlet.canvas.helpActive = false;
    }
}
