/*
 * Holds the game's Chinese text tables and breaks the help paragraphs into screen-width lines. The
 * static initializer picks a font, measures one CJK character and fills the tables. wrapHelpText
 * then uses that width to cut every help entry into wrappedLines, clearing the vector first so
 * repeated calls do not duplicate lines.
 */
package com.raldania.circulate;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GameTexts {
   private static Font font;
   /**
    * Width of one CJK character; wrapping assumes every character is this wide.
    */
   static final int charWidth;
   static final int fontHeight;
   private static String[] helpTexts;
   private static StringBuffer lineBuffer = new StringBuffer();
   public static Vector wrappedLines = new Vector();
   public static String[] worldNames;
   public static String[] hints;
   public static String[] credits;
   static final String[] playerRanks;
   static final String[] achievements;

   public static void wrapHelpText() {
      wrappedLines.removeAllElements();
      // Leaves four character widths of margin: with charWidth 12, w is 192 and charsPerLine is
      // 16.
      int w = 240 - (charWidth + 3 * charWidth);
      int charsPerLine = w / charWidth;

      for(int i = 0; i < helpTexts.length; ++i) {
         char[] line = helpTexts[i].toCharArray();
         // One more than the number of full lines, so an empty entry still yields one empty line,
         // which keeps the blank separators. A length that is an exact multiple of charsPerLine
         // adds a trailing empty line.
         int numLines = line.length / charsPerLine + 1;
         int startIndex = 0;
         int lastIndex;
         if (line.length < charsPerLine) {
            lastIndex = line.length;
         } else {
            lastIndex = charsPerLine;
         }

         try {
            for(int j = 0; j < numLines; ++j) {
               for(int k = 0; k < lastIndex; ++k) {
                  lineBuffer.append(line[k + j * charsPerLine]);
               }

               // Counts the characters left after j + 1 lines, which holds because lastIndex
               // equals charsPerLine on every line but the last. With 20 characters and 16 per
               // line, the first line takes 0..15 and then 20 - 16 = 4 characters remain for the
               // second.
               lastIndex = line.length - lastIndex * (j + 1);
               if (lastIndex > charsPerLine) {
                  lastIndex = charsPerLine;
               }

               wrappedLines.addElement(lineBuffer.toString());
               // The one shared buffer must be emptied after each line.
               lineBuffer.setLength(0);
            }
         } catch (Exception e) {
            System.out.println(e.getMessage());
         }
      }

   }

   static {
      font = Font.getFont(0, 0, 8);
      // Measured on a CJK character because the text tables consist mostly of such characters.
      charWidth = font.charWidth('是');
      fontHeight = font.getHeight();
      helpTexts = new String[]{"游戏介绍", "", "展现敏捷身手,挑战智力极限,命运之轮的奥秘等待您去揭开...", "", "游戏规则", "", "根据每关提示完成游戏,过关时间越短得到的星越多。", "", "操作说明", "", "左右键或4、6键旋转轮盘在菜单设置里可以选择控制一或控制二,分别为顺时针方向旋转和逆时针方向旋转。", ""};
      worldNames = new String[]{"伊甸园", "反物质世界", "反物质世界", "反物质世界", "冰火炼狱", "融化", "星之门", "终极武器", "黑洞", "红色狂潮", "人造重力", "冰火炼狱", "反物质世界", "终极爆破", "伊甸园", "伊甸园", "归宿", "伊甸园", "归宿", "反物质世界", "黑洞", "冰火炼狱", "星之门", "归宿", "终极武器", "伊甸园", "归宿", "伊甸园", "归宿", "反物质世界", "冰火炼狱", "银色狂想", "反物质世界", "伊甸园", "冰火炼狱", "反物质世界", "反物质世界", "黑洞", "反物质世界", "冰火炼狱", "反物质世界", "伊甸园", "反物质世界", "伊甸园", "冰火炼狱", "归宿", "反物质世界", "归宿", "伊甸园", "冰火炼狱", "反物质世界"};
      hints = new String[]{"把红球放到箱子里", "把相同颜色的球放在一起", "把相同颜色的球放在一起", "把相同颜色的球放在一起", "把火球和冰球放在一起", "把冰球放到箱子里", "使用7、8或9键打开门", "使用1、2或3键选择炸弹,再按相同键就爆炸", "把金属球放到黑洞里", "聚合所有的红球", "使用7、8或9键启动停止球", "把球分别放到对应的箱子里", "把球放到相应颜色的箱子里", "炸弹可消灭金属", "把球放到相应颜色的箱子里", "把球装满相应颜色的箱子", "我们要改变重力", "装满相应颜色的箱子", "把泡泡放到箱子里", "把球装满相应颜色的箱子", "小心黑洞", "把球装满相应颜色的箱子", "躲避黑洞，装满箱子", "使用炸弹消灭所有球", "把球装满相应颜色的箱子", "不要碰到火球", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把红球放到一起", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把相同颜色的球放在一起", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "躲避黑洞，把箱子装满", "把红球聚在一起", "把球装满相应颜色的箱子", "把相同颜色的球放到一起", "把球装满相应颜色的箱子", "把相同颜色的球放到一起", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "小心冰球，它会冻死你!", "把黄球放到一起", "小心火球", "把球装满相应颜色的箱子", "把球装满相应颜色的箱子", "把颜色相同的球放到一起"};
      credits = new String[]{"乾坤大挪移", " ", "版本", "1.0", " ", "示例游戏工作室", "", "客服电话：", "01000000000", "", "客服信箱：", "service@", "studio.example", ""};
      // playerRanks and achievements hold 25 entries each.
      playerRanks = new String[]{"好玩家", "优秀玩家", "卓越玩家", "难以置信的玩家", "天才玩家", "太阳系", "星系", "银河系", "已知宇宙", "观星者", "天文学家", "宇航员", "宇宙学家", "球猎人", "气球射手", "炸药专家", "大爆炸", "学习阅读", "引人注目的人", "旋转木马", "搅拌器", "离心机", "吸尘器", "垃圾车", "世界毁灭者"};
      achievements = new String[]{"完成10个关卡", "完成20个关卡", "完成30个关卡", "完成40个关卡", "完成50个关卡", "获得50颗星", "获得100颗星", "获得150颗星", "获得200颗星", "获得10关的5星评价", "获得20关的5星评价", "获得30关的5星评价", "获得40关的5星评价", "消灭50个球", "消灭100个球", "消灭200个球", "消灭500个球", "阅读帮助", "阅读关于", "旋转9000度", "旋转18000度", "旋转36000度", "把50个球扔进黑洞", "把100个球扔进黑洞", "把200个球扔进黑洞"};
   }
}
