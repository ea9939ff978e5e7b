/*
 * Draws the trophy list (screenState 7), the detail page of the selected trophy (screenState 8)
 * and a continue prompt (screenState 9), all from static state shared with the canvas.
 * selectPrevious and selectNext move selectedIndex within 0 to 24 and nudge scrollTargetY. Each
 * drawList call eases scrollY toward scrollTargetY and then recomputes scrollTargetY from the
 * selection, so the list slides over several paints until the selected row reaches its place.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

/**
 * 管理游戏中的奖杯（称号）界面逻辑
 * 处理奖杯相关信息的展示、列表滚动和选择操作，以及游戏不同屏幕状态下的界面绘制。
 */
// 游戏奖杯界面
public final class LevelSelectScreen {
    // 选中项的循环闪烁颜色
    private static final int[] gradientColors = {
            0x913909, 0x9D420D, 0x96390D
    };
    // 列表X坐标
    private static int listX = 15;
    // 列表X初始坐标
    private static int initialListX = 15;
    // 列表滚动Y坐标
    private static int scrollY = 30;
    // 列表滚动目标Y坐标
    private static int scrollTargetY = 30;
    // 列表选择索引
    public static int selectedIndex = 0;
    // 词条X坐标
    private static int itemX = 0;
    // 词条Y坐标
    private static int itemY = 0;

    /**
     * 构造函数
     * 初始化列表的起始位置
     * @param canvas 游戏画布对象
     */
    public LevelSelectScreen(CirculateCanvas canvas) {
        // All fields are static, so building a new screen only resets the list position;
        // selectedIndex keeps its old value.
        listX = initialListX;
        scrollY = scrollTargetY;
    }

    /**
     * 选择上一个奖杯，更新列表滚动目标位置和选中索引
     */
    public static void selectPrevious() {
        // This offset only affects the step taken on the next drawList call, because drawList then
        // resets scrollTargetY to 99 − 32 × selectedIndex.
        scrollTargetY += 30;
        selectedIndex = Math.max(0, selectedIndex - 1);
    }

    /**
     * 选择下一个奖杯，更新列表滚动目标位置和选中索引
     */
    public static void selectNext() {
        scrollTargetY -= 30;
        // The upper bound 24 matches the 25 rows drawn by drawList.
        selectedIndex = Math.min(selectedIndex + 1, 24);
    }

    /**
     * 根据当前游戏屏幕状态在图形上下文上绘制相应的界面元素
     * @param g 图形上下文对象
     */
    public static void paint(Graphics g) {
        switch (CirculateCanvas.screenState) {
            case 7: // 奖杯列表
                SceneRenderer.drawFrame(g, 5, 5, 230, 300);
                itemX = 20;
                itemY = 222;
                // The summary block below the list is clipped to a 200 × 72 box starting at y 222.
                g.setClip(itemX, itemY, 200, 72);
                g.setColor(0xFFFFFF);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawLine(itemX, itemY, itemX + 240 - 2 * 20, itemY);
                itemY += 8;
                TextRenderer.drawOutlined(g, "已解锁", itemX, itemY, 0xFFFFFF, -1, 0);
                // x 240 − itemX with a right-top anchor leaves a 20-pixel right margin, matching
                // the 20-pixel left margin of the labels.
                TextRenderer.drawOutlined(g, new StringBuffer().append(CirculateCanvas.earnedTrophyCount).append("/").append(25).toString(), 240 - itemX, itemY, 0xFFFFFF, -1, Graphics.RIGHT | Graphics.TOP);
                itemY += GameTexts.fontHeight;
                TextRenderer.drawOutlined(g, "星星", itemX, itemY, 0xFFFFFF, -1, 0);
                TextRenderer.drawOutlined(g, new StringBuffer().append(CirculateCanvas.totalStars).append("颗").toString(), 240 - itemX, itemY, 0xFFFFFF, -1, Graphics.RIGHT | Graphics.TOP);
                itemY += GameTexts.fontHeight;
                TextRenderer.drawOutlined(g, "称号得分", itemX, itemY, 0xFFFFFF, -1, 0);
                TextRenderer.drawOutlined(g, new StringBuffer().append(CirculateCanvas.earnedPoints).append("/5000").toString(), 240 - itemX, itemY, 0xFFFFFF, -1, Graphics.RIGHT | Graphics.TOP);

                drawList(g);

                // The left soft key label only appears when the selected trophy is visible.
                if (CirculateCanvas.trophyVisible[selectedIndex]) {
                    TextRenderer.drawOutlined(g, "察看", 0, 320 - GameTexts.fontHeight, 0xFFFFFF, 0x000000, 0);
                }
                // Shifting left by two character widths leaves room for the two-character label at
                // the right edge.
                TextRenderer.drawOutlined(g, "返回", 240 - (GameTexts.charWidth << 1), 320 - GameTexts.fontHeight, 0xFFFFFF, 0x000000, 0);
                break;
            case 8: // 奖杯详情
                // The detail page shows the trophy at selectedIndex, which selectPrevious and
                // selectNext keep within 0 to 24.
                int i = selectedIndex;

                SceneRenderer.drawFrame(g, 5, 5, 230, 300);
                itemX = 120;
                itemY = 35;
                g.setClip(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(20, 50, 220, 50);
                g.drawLine(20, 85, 220, 85);
                g.setColor(0x666666);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawLine(20, 160, 220, 160);
                TextRenderer.drawText(g, GameTexts.playerRanks[i], 240, itemY - GameTexts.fontHeight / 2, 0xFF0000, 0xF29400);
                itemY += GameTexts.fontHeight;
                TextRenderer.drawText(g, GameTexts.achievements[i], 240, itemY, 0xFFFFFF, -1);
                itemY += 45;
                // Sprite frame 1 of resource 12 marks an earned trophy and frame 0 an unearned
                // one.
                if (CirculateCanvas.trophyEarned[i]) {
                    SceneRenderer.lqaResources[12].drawSprite(g, 1, System.currentTimeMillis(), itemX, itemY + 2, true);
                } else {
                    SceneRenderer.lqaResources[12].drawSprite(g, 0, System.currentTimeMillis(), itemX, itemY + 2, true);
                }
                itemY += 15;
                TextRenderer.drawText(g, new StringBuffer().append(String.valueOf(CirculateCanvas.trophyPoints[i])).append("分").toString(), 240, itemY, 0xFFFFFF, -1);
                itemY += GameTexts.fontHeight;
                if (CirculateCanvas.trophyEarned[i]) {
                    TextRenderer.drawText(g, "已解锁", 240, itemY, 0xFFFFFF, -1);
                } else {
                    TextRenderer.drawText(g, "未解锁", 240, itemY, 0xFFFFFF, -1);
                }

                itemX = 20;
                // The totals block is placed six font heights above the bottom, so it moves with
                // the font size.
                itemY = 320 - GameTexts.fontHeight * 6;
                g.setClip(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawLine(20, itemY + 2 * 10, 220, itemY + 2 * 10);
                g.drawLine(20, 320 - GameTexts.fontHeight - GameTexts.fontHeight / 2 + 3, 220, 320 - GameTexts.fontHeight - GameTexts.fontHeight / 2 + 3);
                TextRenderer.drawText(g, "玩家成绩", 240, itemY - GameTexts.fontHeight / 2, 0xFFFFFF, 0);
                itemY += 3 * 10;
                TextRenderer.drawOutlined(g, "已解锁", itemX, itemY, 0xFFFFFF, -1, 0);
                TextRenderer.drawOutlined(g, new StringBuffer().append(CirculateCanvas.earnedTrophyCount).append("/").append(25).toString(), 240 - itemX, itemY, 0xFFFFFF, -1, Graphics.RIGHT | Graphics.TOP);
                itemY += GameTexts.fontHeight;
                TextRenderer.drawOutlined(g, "称号得分", itemX, itemY, 0xFFFFFF, -1, 0);
                TextRenderer.drawOutlined(g, new StringBuffer().append(CirculateCanvas.earnedPoints).append("/5000").toString(), 240 - itemX, itemY, 0xFFFFFF, -1, Graphics.RIGHT | Graphics.TOP);
                itemY += GameTexts.fontHeight;
                TextRenderer.drawOutlined(g, "星星", itemX, itemY, 0xFFFFFF, -1, 0);
                TextRenderer.drawOutlined(g, new StringBuffer().append(CirculateCanvas.totalStars).append("颗").toString(), 240 - itemX, itemY, 0xFFFFFF, -1, Graphics.RIGHT | Graphics.TOP);

                TextRenderer.drawOutlined(g, "返回", 240 - (GameTexts.charWidth << 1), 320 - GameTexts.fontHeight, 0xFFFFFF, 0x000000, 0);
                break;
            case 9:
                TextRenderer.drawOutlined(g, "继续", 0, 320 - GameTexts.fontHeight, 0xFFFFFF, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 绘制奖杯列表，包括列表项、奖杯状态、分数和滚动条
     * @param g 图形上下文对象
     */
    private static void drawList(Graphics g) {
        // With d = 10 the step is 3 and scrollY moves 3 pixels; with d = 2 the step is the minimum
        // of 1.
        int d = scrollTargetY - scrollY;
        if (d != 0) {
            // 每次向目标位置移动剩余距离的三分之一，至少 1 像素
            int step = Math.max(1, Math.abs(d / 3));
            if (Math.abs(d) < step) {
                scrollY = scrollTargetY;
            } else if (d > 0) {
                scrollY += step;
            } else if (d < 0) {
                scrollY -= step;
            }
        }
        // Both branches leave scrollTargetY = 99 − 32 × selectedIndex, so the top of the selected
        // row is aimed at y 99; index 0 gives 99 and index 3 gives 3.
        if (scrollTargetY + 32 * selectedIndex < 99) {
            scrollTargetY += 99 - scrollTargetY - 32 * selectedIndex;
        } else if (scrollTargetY + 32 * selectedIndex > 99) {
            scrollTargetY -= scrollTargetY + 32 * selectedIndex - 14 - 85;
        }
        // scrollY is kept within −600 to 30; at index 0 the target 99 is never reached and the
        // list rests at 30.
        if (scrollY > 30) {
            scrollY = 30;
        }
        // The bottom limit applies once scrollY falls below −600; at index 24 the target is −669,
        // so scrollY stops at −600 and the last row's top sits at 168.
        if (scrollY + 32 * 25 < 200) {
            scrollY = -600;
        }
        int i = 0;
        itemX = listX;
        itemY = scrollY;
        // Rows are 32 pixels apart; the clip limits drawing to the list window from y 30 to 202.
        while (i < 25) {
            g.setClip(itemX, 30, 200, 172);
            if (i == selectedIndex) {
                g.setColor(gradientColors[CirculateCanvas.paintCount % 3]);
                g.fillRect(itemX, itemY, 200, 21);
            }
            // Each part of a row is drawn only when its own reference point lies between 30 and
            // 200, so partly scrolled rows can show some parts and hide others.
            if (30 <= itemY + 20 && itemY + 20 <= 200) {
                g.setColor(0xFFFFFF);
                g.setStrokeStyle(1);
                g.drawLine(itemX, itemY + 20 + 2, itemX + 240 - 2 * 20, itemY + 20 + 2);
            }
            if (30 <= itemY && itemY <= 200) {
                if (CirculateCanvas.trophyVisible[i]) {
                    TextRenderer.drawOutlined(g, GameTexts.playerRanks[i], itemX + 2, itemY, 0xFFCC33, -1, 0);
                } else {
                    TextRenderer.drawOutlined(g, "隐藏称号", itemX + 2, itemY, 0xFF0000, -1, 0);
                }
            }
            if (30 <= itemY + 5 && itemY + 5 <= 200) {
                // The icon needs the trophy to be earned and not pending; the selected row uses
                // frame 1.
                if (CirculateCanvas.trophyEarned[i] && !CirculateCanvas.trophyPending[i]) {
                    if (i == selectedIndex) {
                        SceneRenderer.lqaResources[12].drawSprite(g, 1, System.currentTimeMillis(), itemX + (200 - 2 * 20), itemY + (16 - 5), true);
                    } else {
                        SceneRenderer.lqaResources[12].drawSprite(g, 0, System.currentTimeMillis(), itemX + (200 - 2 * 20), itemY + (16 - 5), true);
                    }
                }
                SceneRenderer.ssfResources[1].drawChars(g, Integer.toString(CirculateCanvas.trophyPoints[i]).toCharArray(), itemX + 200 - 2, itemY + 5, 24);
            }
            itemY += 32;
            i++;
        }
        g.setColor(0xAC6318);
        g.setStrokeStyle(Graphics.SOLID);
        g.setClip(220, 32, 5, 172);
        g.drawRect(220, 32, 5 - 1, 172 - 2);
        // Thumb offset is 134 × index / 24, so index 12 gives 67 and index 24 gives 134. 32 + 134
        // + 36 reaches exactly the track bottom at 202.
        g.fillRect(221, 32 + Math.min(134, (134 * (32 * selectedIndex)) / (32 * 24)), 3, 36);
    }
}
