package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

/**
 * 柱类，表示游戏中的柱子实体
 * 包含柱子的位置和半径信息。
 */
public final class Pillar {

    public long[] position = new long[2];   // 当前的坐标
    public long[] previousPosition = new long[2];    // 前一个坐标
    public long radius;    // 半径

    /**
     * 构造函数
     * 初始化柱的位置和半径信息
     * @param x 柱在X轴上的初始坐标
     * @param y 柱在Y轴上的初始坐标
     * @param radius 柱的半径
     */
    public Pillar(int x, int y, int radius) {
        // Coordinates and radius are fixed point with 10 fractional bits, so radius 12 becomes
        // 12288. previousPosition starts equal to position.
        this.position[0] = this.previousPosition[0] = (long) x << 10;
        this.position[1] = this.previousPosition[1] = (long) y << 10;
        this.radius = (long) radius << 10;
    }

    /** The unit vector from the centre towards (x, y), along which a ball is pushed out. */
    public final long[] normal(long x, long y) {
        return FixedMath.normalize(x - this.position[0], y - this.position[1]);
    }

    /** A disc in the level colour, centred at (xOff, yOff) plus the position. */
    public final void draw(Graphics g, int xOff, int yOff) {
        g.setColor(GameWorld.levelColor);
        g.setClip(xOff + FixedMath.toInt(this.position[0] - this.radius), yOff - FixedMath.toInt(this.position[1] + this.radius), FixedMath.toInt(this.radius << 1), FixedMath.toInt(this.radius << 1));
        g.fillArc(xOff + FixedMath.toInt(this.position[0] - this.radius), yOff - FixedMath.toInt(this.position[1] + this.radius), FixedMath.toInt(this.radius << 1), FixedMath.toInt(this.radius << 1), 0, 360);
    }
}
