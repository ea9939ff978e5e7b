package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

import unnamed.RandomUtil;
import unnamed.LqaResource;

/**
 * 用于管理动画效果的类 包含粒子效果的生成、更新和渲染，以及特定的绘制方法如锯齿线绘制等
 */
// 动画
public final class Animation {
    // 最大粒子数量
    private static final int MAX_PARTICLES = 64;
    // 粒子位置，一维坐标[i][j]中，i表示第i个粒子，j表示第j个坐标轴
    private static long[][] position = new long[MAX_PARTICLES][2];
    // 粒子速度，与粒子位置类似
    private static long[][] velocity = new long[MAX_PARTICLES][2];
    // 记录每个粒子的开始时间
    private static long[] startTime = new long[MAX_PARTICLES];
    // 每个粒子的生命周期
    private static long[] lifetime = new long[MAX_PARTICLES];
    // 每个粒子的激活状态
    private static boolean[] active = new boolean[MAX_PARTICLES];
    // 每个粒子是否受重力影响（纵向速度每次更新递减）
    private static boolean[] gravity = new boolean[MAX_PARTICLES];
    // 每个粒子的尺寸，[i][0]表示第i个粒子的宽度，[i][1]表示第i个粒子的高度
    private static int[][] size = new int[MAX_PARTICLES][2];
    // 每个粒子的类型
    private static int[] type = new int[MAX_PARTICLES];
    // 空闲的粒子数量
    public static int freeParticles = MAX_PARTICLES;
    // 临时变量（当前分配到的粒子索引）
    private static int slot;
    // 临时变量（随机生成的角度）
    private static int angle;

    /**
     * 生成指定数量的粒子
     *
     * @param spawnX 生成位置的X坐标
     * @param spawnY 生成位置的Y坐标
     * @param minAngle 最小生成角度
     * @param maxAngle 最大生成角度
     * @param minSpeed 最小速度
     * @param maxSpeed 最大速度
     * @param particleWidth 粒子宽度
     * @param particleHeight 粒子高度
     * @param particleLifetime 粒子生命周期
     * @param numParticles 生成粒子数量
     * @param particleType 粒子类型
     * @param withGravity 是否受重力影响
     */
    public static void spawnParticles(int spawnX, int spawnY, int minAngle, int maxAngle, int minSpeed, int maxSpeed, int particleWidth, int particleHeight, int particleLifetime, int numParticles, int particleType, boolean withGravity) {
        // The request is capped to the free count. The loop still stops early if the scan finds no
        // inactive slot.
        numParticles = Math.min(numParticles, freeParticles);
        for (int i = 0; i < numParticles; i++) {
            // Linear scan for the first inactive slot, up to 64 checks per particle.
            int k = -1;
            int j = 0;
            while (j < 64) {
                if (!active[j]) {
                    k = j;
                    break;
                }
                j++;
            }
            slot = k;
            if (slot == -1) {
                break;
            }
            // Positions are fixed point with 10 fractional bits, so spawnX 5 is stored as 5120.
            position[slot][0] = spawnX << 10;
            position[slot][1] = spawnY << 10;

            size[slot][0] = particleWidth;
            size[slot][1] = particleHeight;

            startTime[slot] = System.currentTimeMillis();
            lifetime[slot] = particleLifetime;

            type[slot] = particleType;

            angle = minAngle + RandomUtil.randomInRange(0, maxAngle - minAngle);
            // One random speed for both axes, so the particle flies at the chosen angle.
            int speed = RandomUtil.randomInRange(minSpeed, maxSpeed);
            velocity[slot][0] = FixedMath.cos(angle) * speed;
            velocity[slot][1] = FixedMath.sin(angle) * speed;
            active[slot] = true;
            gravity[slot] = withGravity;
            freeParticles--;
        }
    }

    /**
     * 在指定位置生成一组使用固定参数的粒子
     *
     * @param x 生成位置的X坐标
     * @param y 生成位置的Y坐标
     * @param particleType 未使用
     * @param particleCount 未使用
     * @param particleLifetime 未使用
     */
    public static void spawnBurst(int x, int y, int particleType, int particleCount, int particleLifetime) {
        // The last three arguments are ignored. A burst is always 4 particles of type 4 that live
        // 700 ms, with angles 80 to 100, speeds 1 to 4, and no gravity.
        spawnParticles(x, y, 80, 100, 1, 4, 0, 0, 700, 4, 4, false);
    }

    /**
     * 更新所有粒子的位置和状态
     */
    public static void update() {
        for (int i = 0; i < 64; i++) {
            if (active[i]) {
                // A particle expires once its elapsed time exceeds its lifetime. Freeing it here
                // keeps freeParticles in step with the active flags.
                if (System.currentTimeMillis() > startTime[i] + lifetime[i]) {
                    active[i] = false;
                    freeParticles++;
                } else {
                    position[i][0] += velocity[i][0];
                    // The y velocity is subtracted because position y is drawn as screen y, which
                    // grows downward. A positive velocity therefore moves the particle up.
                    position[i][1] -= velocity[i][1];
                    if (gravity[i]) {
                        // 1024 is 1.0 in this fixed point. Each update pulls the particle's
                        // vertical speed down by one unit.
                        velocity[i][1] -= 1024L;
                    }
                }
            }
        }
    }

    /**
     * 渲染所有激活的粒子
     *
     * @param g 图形上下文
     * @param lqa 粒子动画
     */
    public static void render(Graphics g, LqaResource lqa) {
        for (int i = 0; i < 64; i++) {
            if (active[i]) {
                // Elapsed milliseconds since spawn are passed as the animation time.
                lqa.drawSprite(g, type[i], System.currentTimeMillis() - startTime[i], FixedMath.toInt(position[i][0]), FixedMath.toInt(position[i][1]), true);
            }
        }
    }

    /**
     * 绘制类似锯齿线的图形
     *
     * @param g 图形上下文
     * @param startX 起始点X坐标
     * @param startY 起始点Y坐标
     * @param endX 终点X坐标
     * @param endY 终点Y坐标
     * @param color 线条颜色
     * @param reserved 未使用
     * @param reservedExtra 未使用
     */
    public static void drawLightning(Graphics g, int startX, int startY, int endX, int endY, int color, int reserved, int reservedExtra) {
        int prevX, prevY;
        // Segment count is the longer axis span divided by 10, clamped to 3..10. A span of 120
        // gives 10 and a span of 20 gives 3.
        int numSegments = Math.max(3, Math.min(Math.max(Math.abs(endX - startX), Math.abs(endY - startY)) / 10, 10));

        // The clip is the endpoints' bounding box padded by 10 pixels on each side. This matches
        // the jitter, which is the difference of two random(0, 10) draws.
        g.setClip(Math.min(startX, endX) - 10, Math.min(startY, endY) - 10,
                Math.abs(endX - startX) + 2 * 10, Math.abs(endY - startY) + 2 * 10);
        g.setStrokeStyle(0);

        // Three independently jittered bolts are drawn over one another.
        for (int i = 0; i < 3; i++) {
            prevX = startX;
            prevY = startY;

            for (int j = 1; j < numSegments; j++) {
                int x = startX + j * (endX - startX) / numSegments - RandomUtil.randomInRange(0, 10) + RandomUtil.randomInRange(0, 10);
                int y = startY + j * (endY - startY) / numSegments - RandomUtil.randomInRange(0, 10) + RandomUtil.randomInRange(0, 10);
                // The white offset strokes go first so the coloured strokes sit on top of them.
                g.setColor(0xFFFFFF);
                g.drawLine(prevX - 1, prevY, x - 1, y);
                g.drawLine(prevX, prevY - 1, x, y - 1);
                g.setColor(color);
                g.drawLine(prevX, prevY, x, y);
                g.drawLine(prevX + 1, prevY, x + 1, y);

                prevX = x;
                prevY = y;
            }
            // The final segment always ends exactly at the end point.
            g.setColor(0xFFFFFF);
            g.drawLine(prevX - 1, prevY, endX - 1, endY);
            g.drawLine(prevX, prevY - 1, endX, endY - 1);
            g.setColor(color);
            g.drawLine(prevX, prevY, endX, endY);
            g.drawLine(prevX + 1, prevY, endX + 1, endY);
        }
    }
}
