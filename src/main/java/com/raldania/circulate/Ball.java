package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

/**
 * 该类代表游戏中的球类
 * 包含球的位置、速度、类型、状态等信息，负责球的移动、状态变化和绘制。
 */
public final class Ball {
    CirculateCanvas game;

    // 球的当前位置坐标
    public long[] position = new long[2];
    // 球的初始位置坐标，用于记录球的起始状态
    public long[] lastPosition = new long[2];

    // 球的速度
    public long radius;
    // 球速度的平方
    public long hitRadius;

    // 球的种类
    public int type;
    // 球的子类型
    public int subtype;
    // 球的显示颜色
    public int color = 0xFFFFFF;

    // 球的运动方向
    public long gravityScale;
    // 球的状态
    public int state;
    // 记录球最后被选中的时间
    public long lastSelectedTime;
    // 记录球被消除的时间
    public long fadeStart;
    // 附加的时间记录
    public long poofTime;

    // 标记球是否可被消除
    public boolean pendingSound;
    // 球的运动起始时间
    public long distance;
    // 球的运动持续时间
    public long distStart;
    // 球造成伤害的时间
    public long distEnd;

    // 附加数据
    public int[] lineState;
    // 用于放电的球
    public boolean inHole;
    // 球的显示符号
    public char key;
    // 球是否在屏幕上可见
    public boolean armed;
    // 球生成的时间
    public long armTime;

    /**
     * 构造函数 初始化球的各种属性
     *
     * @param canvas            游戏画布实例
     * @param type              球的类型标识
     * @param subtype           球的子类型标识
     * @param initialX          球的初始X坐标
     * @param initialY          球的初始Y坐标
     * @param key        球的显示符号
     * @param unused            未使用的参数
     */
    public Ball(CirculateCanvas canvas, int type, int subtype, int initialX, int initialY, char key, int unused) {
        this.lineState = new int[32];
        this.inHole = false;
        this.armed = false;
        this.pendingSound = true;
        this.game = canvas;
        this.type = type;

        // Every new ball adds to GameWorld.typeCounts, so type must be a valid index there.
        GameWorld.typeCounts[this.type]++;

        // Fixed point with 10 fractional bits: initialX 100 is stored as 102400.
        this.position[0] = this.lastPosition[0] = (long) initialX << 10;
        this.position[1] = this.lastPosition[1] = (long) initialY << 10;

        this.subtype = subtype;

        // Subtype 0 gives radius 8.0 and subtype 1 gives 12.0. Any other subtype leaves radius at 0.
        switch (this.subtype) {
            case 0:
                // 设置为慢速
                this.radius = 8192L;
                break;
            case 1:
                // 设置为快速
                this.radius = 12288L;
                break;
        }

        // The square is cached once here and is not recomputed if radius is changed later.
        this.hitRadius = FixedMath.square(this.radius);

        switch (this.type) {
            case 8:
                // Type 8 starts with gravityScale -1.0; all other types start with +1.0.
                this.gravityScale = -1024L;
                break;
            default:
                this.gravityScale = 1024L;
                break;
        }

        // Only types 0 to 3 get a colour; the rest keep the white default.
        switch (this.type) {
            case 0:
                this.color = 0xFF0000;
                break;
            case 1:
                this.color = 0x00FF00;
                break;
            case 2:
                this.color = 0x2595E3;
                break;
            case 3:
                this.color = 0xFFFF00;
                break;
            default:
                break;
        }

        this.state = 0;
        this.key = key;
    }

    /**
     * 根据给定的偏移量移动球的位置
     *
     * @param dirX X轴偏移量
     * @param dirY Y轴偏移量
     * @param depth 时间因子，用于根据时间调整移动距离
     */
    public final void bounce(long dirX, long dirY, long depth) {
        // Offset and depth are both fixed point, so the product is shifted back by 10. An
        // offset of 2048 (2.0) with depth 512 (0.5) moves by 1024 (1.0).
        this.position[0] += (dirX * depth) >> 10;
        this.position[1] += (dirY * depth) >> 10;
    }

    /**
     * 将球标记为无效状态
     *
     * @param currentTime 当前时间
     */
    public final void hit(long currentTime) {
        // States -1 and -2 are left alone, so fadeStart keeps the time of the first
        // elimination.
        if (this.state != -1 && this.state != -2) {
            this.state = -1;
            this.fadeStart = currentTime;
        }
    }

    /**
     * 设置球的选中状态
     *
     * @param isSelected 是否选中
     * @param currentTime 当前时间
     * @return 球是否处于无效状态
     */
    public final boolean update(boolean isSelected, long currentTime) {
        // Once the ball is in state -1, selection changes are ignored and true is returned.
        if (this.state == -1) {
            return true;
        } else {
            if (isSelected) {
                // lastSelectedTime is set only on entering state 1, so it records when the current
                // selection began.
                if (this.state != 1) {
                    this.lastSelectedTime = currentTime;
                }
                this.state = 1;
            } else {
                this.state = 0;
                this.lastSelectedTime = 0L;
            }

            // State is 0 or 1 at this point.
            return this.state == -1;
        }
    }

    /**
     * 在指定位置绘制球的图像
     *
     * @param g 图形上下文
     * @param x 绘制位置的X坐标
     * @param y 绘制位置的Y坐标
     */
    public final void draw(Graphics g, int x, int y) {
        // Screen y subtracts the ball's y, so ball positions grow upward.
        switch (this.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // The frame index is type plus 10 times subtype, so type 3 with subtype 1 uses
                // frame 13.
                SceneRenderer.lqaResources[6].drawSprite(g, this.type + 10 * this.subtype, System.currentTimeMillis(), x + FixedMath.toInt(this.position[0]), y - FixedMath.toInt(this.position[1]), true);
                break;
            case 7:
                // A red disc is drawn for the first 2000 ms after armTime; after that the ball
                // is marked not armed.
                if (CirculateCanvas.frameTime - this.armTime < 2000L) {
                    g.setColor(0xFF0000);
                    // The clip is padded by 6 pixels. The disc widens by 7 pixels per subtype and
                    // is offset by 4.
                    g.setClip(x + FixedMath.toInt(this.position[0]) - 12 - 6, y - FixedMath.toInt(this.position[1]) - 12 - 6, 24 + 2 * 6, 24 + 2 * 6);
                    g.fillArc(x + FixedMath.toInt(this.position[0]) - 12 - 4 * this.subtype, y - FixedMath.toInt(this.position[1]) - 12 - 4 * this.subtype, 24 + 7 * this.subtype, 24 + 7 * this.subtype, 0, 360);
                } else {
                    this.armed = false;
                }
                SceneRenderer.lqaResources[6].drawSprite(g, 7 + 10 * this.subtype, System.currentTimeMillis(), x + FixedMath.toInt(this.position[0]), y - FixedMath.toInt(this.position[1]), true);
                break;
            case 8:
                // The clip is reset to the full 240x320 screen, since earlier draws may have
                // narrowed it.
                g.setClip(0, 0, 240, 320);
                if (this.subtype == 0) {
                    SceneRenderer.drawImageAnchored(g, 13, x + FixedMath.toInt(this.position[0]), y - FixedMath.toInt(this.position[1]), 3);
                } else {
                    SceneRenderer.drawImageAnchored(g, 14, x + FixedMath.toInt(this.position[0]), y - FixedMath.toInt(this.position[1]), 3);
                }
                break;
            case 9:
                if (CirculateCanvas.frameTime - this.armTime < 2000L) {
                    g.setColor(0xFF0000);
                    g.setClip(x + FixedMath.toInt(this.position[0]) - 12 - 2, y - FixedMath.toInt(this.position[1]) - 12 - 2, 24 + 2 * 2, 24 + 2 * 2);
                    g.fillArc(x + FixedMath.toInt(this.position[0]) - 12, y - FixedMath.toInt(this.position[1]) - 12, 24, 24, 0, 360);
                } else {
                    this.armed = false;
                }
                // Type 9 always uses frame 9 whatever its subtype.
                SceneRenderer.lqaResources[6].drawSprite(g, 9, System.currentTimeMillis(), x + FixedMath.toInt(this.position[0]), y - FixedMath.toInt(this.position[1]), true);
        }
    }

    public final void setPos(long x, long y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * Sets lineState for the wall: 1 touching its body, 2 its start point, 3 its end point, 0
     * clear of it.
     */
    public final void checkCollision(LineSegment w) {
        lineState[w.index] = 0;
        if (position[0] - radius < Math.max(w.start[0], w.end[0]) && position[0] + radius > Math.min(w.start[0], w.end[0])
                && position[1] - radius < Math.max(w.start[1], w.end[1]) && position[1] + radius > Math.min(w.start[1], w.end[1])) {
            if (FixedMath.projectOnSegment(position[0], position[1], w.start[0], w.start[1], w.end[0], w.end[1], new long[2])) {
                if (FixedMath.segmentHitDistance(this, w) < hitRadius) {
                    lineState[w.index] = 1;
                }
            } else {
                distStart = FixedMath.distanceSq(position[0], position[1], w.start[0], w.start[1]);
                distEnd = FixedMath.distanceSq(position[0], position[1], w.end[0], w.end[1]);
                if (distStart < hitRadius && distEnd >= w.length) {
                    lineState[w.index] = 2;
                } else if (distEnd < hitRadius && distStart >= w.length) {
                    lineState[w.index] = 3;
                }
            }
        }
    }
}
