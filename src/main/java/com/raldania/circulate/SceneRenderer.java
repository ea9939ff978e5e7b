/*
 * Loads resources into static caches indexed by resource number (animations, PNG images, fonts)
 * and paints every game screen onto a 240x320 canvas whose centre is (120,160). loadGameData fills
 * the shared text table and trophy tables before anything reads them, and loadResource must fill a
 * PNG slot and its cached size before drawImageAnchored or the tiling helpers use it. The paint
 * methods read layout and timing state held in CirculateCanvas (curX/curY, targetY, sizeH,
 * frameCounter, screenState). paintTransition also writes state back: it advances transitionStep,
 * ends a wipe, or starts a new one. Because the helpers replace the clip rectangle before each
 * draw, callers set their own clip again before drawing text or lines.
 */
package com.raldania.circulate;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.LqaResource;
import unnamed.RecordStorage;
import unnamed.SsfResource;

/**
 * The non-static painters need the canvas instance. The caches and drawing helpers are static and
 * shared by every instance.
 */
public final class SceneRenderer {
	/**
	 * Canvas that supplies the splash image, accent colour, MIDlet properties and screen size.
	 */
	private CirculateCanvas game;
	/**
	 * Null until loadGameData runs. After that it holds the 210 entries parsed from /texts.dat.
	 */
	public static String[] texts = null;
	/**
	 * LQA animations by resource number (0..13), filled lazily by loadResource type 0.
	 */
	public static LqaResource lqaResources[] = new LqaResource[14];
	/**
	 * PNG images by resource number (0..17). A null slot means not loaded, and drawImageAnchored
	 * then logs and skips the draw.
	 */
	private static Image pngImages[] = new Image[18];
	/**
	 * Set together with the image when it loads. unloadPng clears only the image, so the sizes
	 * stay and clipping still uses them.
	 */
	public static int imageWidths[] = new int[18];
	public static int imageHeights[] = new int[18];
	/**
	 * Fonts by resource number. Slot 0 supplies the line height for most layouts in
	 * paintLevelScreen, so it must be loaded before those screens paint.
	 */
	public static SsfResource ssfResources[] = new SsfResource[4];
	/**
	 * Time at which the level-intro panel reached its target. It times the 400 ms sprite on that
	 * screen.
	 */
	private long startTime;
	/**
	 * Scratch storage reused by every drawWrappedText call on this instance, cleared at the start
	 * of each call.
	 */
	private StringBuffer lineBuffer;
	private Vector lines;

	public SceneRenderer(CirculateCanvas gameInstance) {
		startTime = 0;
		lineBuffer = new StringBuffer();
		lines = new Vector();
		game = gameInstance;
	}

	/**
	 * The old text array is released and garbage collected before parsing, so both arrays never
	 * have to fit in memory at once.
	 */
	public final void loadGameData() {
		texts = null;
		CirculateCanvas.collectGarbage();
		// Parses exactly 210 entries. The indices used below (34, 58, 60..109) must fall inside
		// that count.
		texts = RecordStorage.parseTexts(
				RecordStorage.readResource("/texts.dat"), 210);
		// Entry 34 carries two placeholder tokens. One becomes a fixed code string, the other the
		// MIDlet-Version application property.
		texts[34] = RecordStorage.replace(texts[34], "%%SRL%%", "LQNS63002");
		texts[34] = RecordStorage.replace(texts[34], "%%VERSION%%",
				game.midlet.getAppProperty("MIDlet-Version"));
		// Each trophy takes two consecutive entries from 60 on: name at 60+2i, description at
		// 61+2i. Trophy 24 therefore uses entries 108 and 109. All 25 start as not earned and
		// visible.
		for (int i = 0; i < 25; i++) {
			CirculateCanvas.trophyNames[i] = texts[60 + i * 2];
			CirculateCanvas.trophyDescriptions[i] = texts[60 + i * 2 + 1];
			CirculateCanvas.trophyEarned[i] = false;
			CirculateCanvas.trophyVisible[i] = true;
		}
		// Points and thresholds come in ascending groups: 0..4, 5..8, 9..12 and 13..16. Within a
		// group, a larger threshold pays more points.
		CirculateCanvas.trophyPoints[0] = 100;
		CirculateCanvas.trophyPoints[1] = 150;
		CirculateCanvas.trophyPoints[2] = 200;
		CirculateCanvas.trophyPoints[3] = 250;
		CirculateCanvas.trophyPoints[4] = 500;
		CirculateCanvas.trophyThresholds[0] = 10;
		CirculateCanvas.trophyThresholds[1] = 20;
		CirculateCanvas.trophyThresholds[2] = 30;
		CirculateCanvas.trophyThresholds[3] = 40;
		CirculateCanvas.trophyThresholds[4] = 50;
		CirculateCanvas.trophyPoints[5] = 100;
		CirculateCanvas.trophyPoints[6] = 200;
		CirculateCanvas.trophyPoints[7] = 300;
		CirculateCanvas.trophyPoints[8] = 400;
		CirculateCanvas.trophyThresholds[5] = 50;
		CirculateCanvas.trophyThresholds[6] = 100;
		CirculateCanvas.trophyThresholds[7] = 150;
		CirculateCanvas.trophyThresholds[8] = 200;
		CirculateCanvas.trophyPoints[9] = 100;
		CirculateCanvas.trophyPoints[10] = 150;
		CirculateCanvas.trophyPoints[11] = 250;
		CirculateCanvas.trophyPoints[12] = 500;
		CirculateCanvas.trophyThresholds[9] = 10;
		CirculateCanvas.trophyThresholds[10] = 20;
		CirculateCanvas.trophyThresholds[11] = 30;
		CirculateCanvas.trophyThresholds[12] = 40;
		CirculateCanvas.trophyPoints[13] = 50;
		CirculateCanvas.trophyPoints[14] = 100;
		CirculateCanvas.trophyPoints[15] = 150;
		CirculateCanvas.trophyPoints[16] = 200;
		CirculateCanvas.trophyThresholds[13] = 50;
		CirculateCanvas.trophyThresholds[14] = 100;
		CirculateCanvas.trophyThresholds[15] = 200;
		CirculateCanvas.trophyThresholds[16] = 500;
		// Trophies 17 and 18 get points here but no threshold, and they are hidden.
		CirculateCanvas.trophyPoints[17] = 50;
		CirculateCanvas.trophyPoints[18] = 50;
		CirculateCanvas.trophyVisible[17] = false;
		CirculateCanvas.trophyVisible[18] = false;
		// Trophies 19..21 use thresholds 9000, 18000 and 36000 and start hidden, like 22..24
		// below.
		CirculateCanvas.trophyPoints[19] = 100;
		CirculateCanvas.trophyPoints[20] = 200;
		CirculateCanvas.trophyPoints[21] = 300;
		CirculateCanvas.trophyThresholds[19] = 9000;
		CirculateCanvas.trophyThresholds[20] = 18000;
		CirculateCanvas.trophyThresholds[21] = 36000;
		CirculateCanvas.trophyVisible[19] = false;
		CirculateCanvas.trophyVisible[20] = false;
		CirculateCanvas.trophyVisible[21] = false;
		CirculateCanvas.trophyPoints[22] = 100;
		CirculateCanvas.trophyPoints[23] = 200;
		CirculateCanvas.trophyPoints[24] = 300;
		CirculateCanvas.trophyThresholds[22] = 50;
		CirculateCanvas.trophyThresholds[23] = 100;
		CirculateCanvas.trophyThresholds[24] = 200;
		CirculateCanvas.trophyVisible[22] = false;
		CirculateCanvas.trophyVisible[23] = false;
		CirculateCanvas.trophyVisible[24] = false;
	}

	/**
	 * resourceType picks the file kind: 0 reads "/resN.lqa", 1 loads "/resN.png" and 2 reads
	 * "/resN.ssf". For example, (7, 1) loads "/res7.png". Any other type does nothing. resourceId
	 * must be inside the array for that kind (14, 18 or 4 slots).
	 */
	public static void loadResource(int resourceId, int resourceType) {
		System.out.println("   Load resource res=" + resourceId + " type="
				+ resourceType);
		switch (resourceType) {
		case 0: // LQA animation
			// A filled slot is kept and only a cache message is logged, so repeated calls for the
			// same resource cost no file reads.
			if (lqaResources[resourceId] != null) {
				System.out.println("     RES_CACHE: LQA resource number "
						+ resourceId + " already loaded");
			} else {
				lqaResources[resourceId] = new LqaResource(RecordStorage
						.readResource(
								new StringBuffer().append("/res").append(
										resourceId).append(".lqa").toString()));
			}
			break;

		case 1: // PNG image
			if (pngImages[resourceId] != null) {
				System.out.println("      RES_CACHE: PNG resource number "
						+ resourceId + " already loaded");
			} else {
				try {
					pngImages[resourceId] = Image
							.createImage(new StringBuffer()
									.append("/res").append(resourceId)
									.append(".png").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Width and height are cached so anchored clipping can be computed without
				// querying the image at each draw.
				imageWidths[resourceId] = pngImages[resourceId].getWidth();
				imageHeights[resourceId] = pngImages[resourceId].getHeight();
			}
			break;

		case 2: // SSF font
			if (ssfResources[resourceId] != null) {
				System.out.println("      RES_CACHE: SSF resource number "
						+ resourceId + " already loaded");
			} else {
				ssfResources[resourceId] = new SsfResource(RecordStorage
						.readResource(new StringBuffer().append("/res").append(
								resourceId).append(".ssf").toString()), null);
			}
			break;
		}
	}

	/**
	 * Only the image slot is cleared. A later loadResource call sees null and reads the file
	 * again, while the cached width and height stay as they were.
	 */
	public static void unloadPng(int resourceId, int resourceType) {
		if (pngImages[resourceId] == null) {
			System.out.println("      PNG resource number " + resourceId
					+ " is NOT in memory");
		} else {
			pngImages[resourceId] = null;
			System.out.println("      PNG resource number " + resourceId
					+ " unloaded");
		}
	}

	/**
	 * The order sets the layering: black fill first, then the background or wipe, then the menu
	 * panel on top.
	 */
	public final void paintScene(Graphics c) {
		c.setClip(0, 0, CirculateCanvas.screenWidth,
				CirculateCanvas.screenHeight);
		c.setColor(0);
		c.fillRect(0, 0, CirculateCanvas.screenWidth,
				CirculateCanvas.screenHeight);
		paintTransition(c);
		CirculateCanvas.menuPanel.paint(c);
	}

	/**
	 * Paints the full scene, then the level-select layer above it.
	 */
	public final void paintWithOverlay(Graphics c) {
		paintScene(c);
		LevelSelectScreen.paint(c);
	}

	public final void paintPanel(Graphics c) {
		CirculateCanvas.world.render(c);
	}

	/**
	 * Nothing is drawn until the canvas has a splash image. The image is centred on the
	 * accent-coloured screen, anchor 3 being HCENTER|VCENTER.
	 */
	public final void paintSplash(Graphics c) {
		if (game.splashImage != null) {
			c.setColor(game.accentColor);
			c.fillRect(0, 0, 240, 320);
			c.drawImage(game.splashImage, 120, 160, 3);
		}
	}

	/**
	 * Draws only once PNG slot 6 is loaded, centred on a white (0xFFFFFF) screen.
	 */
	public static void paintTitle(Graphics c) {
		if (pngImages[6] != null) {
			c.setClip(0, 0, 240, 320);
			c.setColor(16777215);
			c.fillRect(0, 0, 240, 320);
			drawImageAnchored(c, 6, 120, 160, 3);
		}
	}

	/**
	 * The question sits one font height above the middle of a black screen. The two answer labels
	 * sit one font height above the bottom, one at x 0 and one at x 240.
	 */
	public static void paintSoundPrompt(Graphics c) {
		c.setClip(0, 0, 240, 320);
		c.setColor(0);
		c.fillRect(0, 0, 240, 320);
		TextRenderer.drawText(c, "\u662f\u5426\u5f00\u542f\u58f0\u97f3",
				240, 160 - GameTexts.fontHeight, 16777215, 0);
		c.setClip(0, 0, 240, 320);
		TextRenderer.drawOutlined(c, "\u662f", 0,
				320 - GameTexts.fontHeight, 16777215, 0, 0);
		TextRenderer.drawOutlined(c, "\u5426", 240,
				320 - GameTexts.fontHeight, 16777215, 0, 24);
	}

	/**
	 * The offsets centre image 7 with anchor 0. A 200x100 image, for example, lands at (20, 110).
	 */
	public final void paintLoading(Graphics c) {
		if (pngImages[7] != null) {
			c.setClip(0, 0, 240, 320);
			c.setColor(0);
			c.fillRect(0, 0, 240, 320);
			drawImageAnchored(c, 7, (240 - pngImages[7].getWidth()) / 2,
					(320 - pngImages[7].getHeight()) / 2, 0);
		}
		// Progress bar: black body, white outline, then a red fill up to 220 px wide. loadTotal
		// must be nonzero. With loadProgress 3 of loadTotal 10 the fill is 3*220/10 = 66 px.
		c.setColor(0);
		c.fillRect(8, 308, 223, 6);
		c.setColor(16777215);
		c.drawRect(8, 308, 223, 6);
		c.setColor(16711680);
		c.fillRect(10, 310,
				(CirculateCanvas.loadProgress * 220)
						/ CirculateCanvas.loadTotal, 3);
	}

	/**
	 * Breaks text by a fixed count of characters per line, ignoring word boundaries, and draws the
	 * lines one font height apart from (x, y).
	 */
	private void drawWrappedText(Graphics g, String text, int x, int y,
			int maxWidth, int color) {
		lines.removeAllElements();
		// charsPerLine must be positive for the division below. With maxWidth 180 and charWidth 12
		// it is 15.
		int charsPerLine = maxWidth / GameTexts.charWidth;
		char[] chars = text.toCharArray();
		// For 40 characters and 15 per line, lineCount = 40/15 + 1 = 3, and the lines hold 15, 15
		// and 10 characters.
		int lineCount = chars.length / charsPerLine + 1;
		int lineStart = 0;
		int lineLength;
		if (chars.length < charsPerLine) {
			lineLength = chars.length;
		} else {
			lineLength = charsPerLine;
		}
		try {
			for (int i = 0; i < lineCount; i++) {
				for (int j = 0; j < lineLength; j++) {
					lineBuffer.append(chars[j + i * charsPerLine]);
				}
				// Remaining length after the lines done so far, capped to one line. After the
				// second line of the 40-character example it is 40 - 15*2 = 10. When the length is
				// an exact multiple, the final pass appends an empty line.
				lineLength = chars.length - lineLength * (i + 1);
				if (lineLength > charsPerLine) {
					lineLength = charsPerLine;
				}
				lines.addElement(lineBuffer.toString());
				lineBuffer.setLength(0);
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		for (int i = 0; i < lines.size(); i++) {
			// In MIDP, anchor 0 is treated as TOP|LEFT, so y is the top of each line.
			g.drawString(lines.elementAt(i).toString(), x, y, 0);
			y += GameTexts.fontHeight;
		}
	}

	/**
	 * Each case paints one overlay for the current screenState. Panels slide via curX/curY, and
	 * frameCounter drives staged reveals. Where a case checks curY[7] against targetY[7], its
	 * animation starts only once the panel has arrived.
	 */
	public final void paintLevelScreen(Graphics c) {
		switch (CirculateCanvas.screenState) {
		case 6: // Select level (选择关卡)
			TextRenderer.drawText(c, "\u9009\u62e9\u5173\u5361", 240, 0,
					16777215, 0);
			// The thumbnail animation runs on the time since the last touch, so it restarts on
			// each touch.
			lqaResources[2].drawSprite(
					c,
					CirculateCanvas.levelThumbnails[CirculateCanvas.currentLevel],
					System.currentTimeMillis()
							- CirculateScreen.lastTouchTime,
					CirculateCanvas.curX[4], CirculateCanvas.curY[4], true);
			fillTiles(c, 0, CirculateCanvas.curY[2], 240, 40);
			// Shows a 1-based level number out of 50, then the world name. currentLevel 4 gives
			// "5/50  " followed by that name.
			TextRenderer.drawText(c, new StringBuffer()
					.append(CirculateCanvas.currentLevel + 1).append("/")
					.append(50).append("  ")
					.append(GameTexts.worldNames[CirculateCanvas.currentLevel])
					.toString(), 240,
					CirculateCanvas.curY[2] + GameTexts.fontHeight / 2,
					16763955, 0);
			fillTiles(c, CirculateCanvas.curX[6], CirculateCanvas.curY[6],
					240, 75);
			TextRenderer.drawText(c, new StringBuffer()
					.append("\u4f60\u6709")
					.append(Integer.toString(CirculateCanvas.totalStars))
					.append("\u9897\u661f    \u603b\u5206:")
					.append(CirculateCanvas.totalScore).toString(),
					240, CirculateCanvas.curY[6]
							+ GameTexts.fontHeight / 3, 16777215, -1);
			// A level counts as open if it is the first one or the previous level is solved.
			// Otherwise the locked text is shown.
			if (CirculateCanvas.currentLevel < 1
					|| CirculateCanvas.levelSolved[CirculateCanvas.currentLevel - 1] != 0) {
				// A nonzero best star count means the level has a saved result. Best time, score
				// and two star rows are shown, at curX[6]+40 and curX[6]+209.
				if (CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel] != 0) {
					TextRenderer.drawText(c, new StringBuffer()
							.append("\u6700\u4f73\u65f6\u95f4:")
							.append(CirculateCanvas.stopwatch.formatMillis(4,
									CirculateCanvas.levelTimes[CirculateCanvas.currentLevel]))
							.append(" \u5f97\u5206:")
							.append(
									CirculateCanvas.levelScores[CirculateCanvas.currentLevel])
							.toString(), 240,
							CirculateCanvas.curY[6] + 3
									* ssfResources[0].getHeight(), 16777215,
							-1);
					drawStarRow(c,
							CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel],
							CirculateCanvas.curX[6] + 40,
							CirculateCanvas.curY[6]
									+ 4
									+ 4
									* (ssfResources[0].getHeight() + 5));
					drawStarRow(
							c,
							CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel],
							CirculateCanvas.curX[6] + 240 - 31,
							CirculateCanvas.curY[6]
									+ 4
									+ 4
									* (ssfResources[0].getHeight() + 5));
				} else {
					// Unsolved open level: a 200 px white rule centred on curX[6]+120, with green
					// (0x33FF33) text under it.
					c.setColor(16777215);
					c.setClip(0, 0, CirculateCanvas.screenWidth,
							CirculateCanvas.screenHeight);
					c.setStrokeStyle(1);
					c.drawLine(CirculateCanvas.curX[6] + 120 - 100,
							CirculateCanvas.curY[6] + 2
									* (ssfResources[0].getHeight() + 5) + 3,
							CirculateCanvas.curX[6] + 120 + 100,
							CirculateCanvas.curY[6] + 2
									* (ssfResources[0].getHeight() + 5) + 3);
					TextRenderer.drawText(
							c,
							"\u53ef\u4ee5\u88ab\u6fc0\u6d3b",
							240,
							CirculateCanvas.curY[6] + 3
									* (ssfResources[0].getHeight() + 4),
							3407667, 0);
				}
			} else {
				// Locked level: the same rule with red (0xFF0000) text.
				c.setColor(16777215);
				c.setClip(0, 0, CirculateCanvas.screenWidth,
						CirculateCanvas.screenHeight);
				c.setStrokeStyle(1);
				c.drawLine(CirculateCanvas.curX[6] + 120 - 100,
						CirculateCanvas.curY[6] + 2
								* (ssfResources[0].getHeight() + 5) + 3,
						CirculateCanvas.curX[6] + 120 + 100,
						CirculateCanvas.curY[6] + 2
								* (ssfResources[0].getHeight() + 5) + 3);
				TextRenderer.drawText(c, "\u672a\u6fc0\u6d3b",
						240, CirculateCanvas.curY[6]
								+ 3
								* (ssfResources[0].getHeight() + 4),
						16711680, 0);
			}
			drawImageAnchored(c, 11, CirculateCanvas.curX[3],
					CirculateCanvas.curY[3], 3);
			drawImageAnchored(c, 12, CirculateCanvas.curX[5],
					CirculateCanvas.curY[5], 3);
			Animation.render(c, lqaResources[3]);
			// Anchor 17 is HCENTER|TOP.
			drawImageAnchored(c, 8, CirculateCanvas.curX[0],
					CirculateCanvas.curY[0], 17);
			break;

		// pendingTrophy indexes playerRanks, achievements and trophyPoints together, so all three
		// tables must cover it.
		case 9: // Title earned (获得称号)
			fillTiles(c, 0, CirculateCanvas.curY[7], 240,
					CirculateCanvas.sizeH[7]);
			fillTiles(c, 0, CirculateCanvas.curY[8], 240,
					CirculateCanvas.sizeH[8]);
			TextRenderer.drawText(c, new StringBuffer()
					.append("\u83b7\u5f97\u79f0\u53f7:")
					.append(GameTexts.playerRanks[CirculateCanvas.pendingTrophy])
					.toString(), 240,
					CirculateCanvas.curY[7] + GameTexts.fontHeight / 2,
					16711680, 0);
			TextRenderer.drawText(c,
					GameTexts.achievements[CirculateCanvas.pendingTrophy],
					240, CirculateCanvas.curY[7] + 5
							+ 2 * ssfResources[0].getHeight() + 22, 16777215,
					-1);
			lqaResources[12].drawSprite(c, 1,
					System.currentTimeMillis(), 120,
					CirculateCanvas.curY[7] + 5 + 4
							* ssfResources[0].getHeight() + 37, true);
			TextRenderer.drawText(
					c,
					new StringBuffer()
							.append(CirculateCanvas.trophyPoints[CirculateCanvas.pendingTrophy])
							.append("\u5206").toString(),
					240,
					CirculateCanvas.curY[7] + 5 + 4
							* ssfResources[0].getHeight() + 50, 16777215, -1);
			// The clip limits the rule to a 120 px band starting at the panel top.
			c.setClip(0, CirculateCanvas.curY[7],
					CirculateCanvas.screenWidth, 120);
			c.setColor(16777215);
			c.setStrokeStyle(1);
			// The half-width grows 10 px per frame after frame 5 and is held between 0 and 90. At
			// frameCounter 8 it is 30, so the line runs from x 90 to 150.
			c.drawLine(120 - Math.max(0, Math.min(10 * (CirculateCanvas.frameCounter - 5), 90)),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 15,
					120 + Math.max(0, Math.min(10 * (CirculateCanvas.frameCounter - 5), 90)),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 15);
			break;

		case 15: // Level intro (请按开始键)
			fillTiles(c, 0, CirculateCanvas.curY[7], 240,
					CirculateCanvas.sizeH[7]);
			fillTiles(c, 0, CirculateCanvas.curY[8], 240,
					CirculateCanvas.sizeH[8]);
			// Content appears only once the top panel has reached its target. While it slides, the
			// else branch keeps frameCounter and startTime reset.
			if (CirculateCanvas.curY[7] == CirculateCanvas.targetY[7]) {
				// The LQA 11 sprite plays only during the first 400 ms after arrival.
				if (System.currentTimeMillis() - startTime < 400L) {
					lqaResources[11]
							.drawSprite(c, 0, System.currentTimeMillis()
									- startTime, 120, 160, false);
				}
				TextRenderer.drawText(c, new StringBuffer()
						.append(CirculateCanvas.currentLevel + 1)
						.append("  ").append(
								GameTexts.worldNames[CirculateCanvas.currentLevel])
						.toString(), 240,
						CirculateCanvas.curY[7] + GameTexts.fontHeight / 2,
						16763955, 0);
				if (CirculateCanvas.frameCounter > 10) {
					// The hint's width is the rule's full span, 2*min(15*(frameCounter-5), 90). At
					// frameCounter 11 that is 180, starting at x 30.
					drawWrappedText(
							c,
							GameTexts.hints[CirculateCanvas.currentLevel],
							120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 20,
							Math.min(15 * (CirculateCanvas.frameCounter - 5), 90) << 1,
							16777215);
				}
				// Blinks from frame 16 on: visible while frameCounter mod 14 is below 7, so 7
				// frames on and 7 off.
				if (CirculateCanvas.frameCounter > 15
						&& (CirculateCanvas.frameCounter % 14) < 7) {
					TextRenderer.drawText(c,
							"\u8bf7\u6309\u5f00\u59cb\u952e",
							240, CirculateCanvas.curY[8]
									+ (GameTexts.fontHeight << 2), 16763955, 0);
				}
				if (CirculateCanvas.frameCounter > 5) {
					c.setClip(0, CirculateCanvas.curY[7],
							CirculateCanvas.screenWidth, 120);
					c.setColor(16777215);
					c.setStrokeStyle(1);
					c.drawLine(
							120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 15,
							120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 15);
					// The second rule lies three font heights below the first text line,
					// bracketing the hint.
					c.drawLine(
							120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 20
									+ GameTexts.fontHeight * 3,
							120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 20
									+ GameTexts.fontHeight * 3);
				}
			} else {
				// Reset on every frame during the slide, so counting starts on the first frame at
				// the target.
				CirculateCanvas.frameCounter = 0;
				startTime = System.currentTimeMillis();
			}
			drawImageAnchored(c, 11, CirculateCanvas.curX[4],
					CirculateCanvas.curY[4], 3);
			drawImageAnchored(c, 12, CirculateCanvas.curX[6],
					CirculateCanvas.curY[6], 3);
			break;

		// Same banner as the intro, with no arrival check. The lower tiles are sizeH[7] plus six
		// font heights tall.
		case 16: // Level title banner
			fillTiles(c, 0, CirculateCanvas.curY[7], 240,
					CirculateCanvas.sizeH[7]);
			fillTiles(
					c,
					0,
					CirculateCanvas.curY[8],
					240,
					(CirculateCanvas.sizeH[7] + GameTexts.fontHeight * 6));
			TextRenderer.drawText(c, new StringBuffer()
					.append(CirculateCanvas.currentLevel + 1).append("  ")
					.append(GameTexts.worldNames[CirculateCanvas.currentLevel])
					.toString(), 240,
					CirculateCanvas.curY[7] + GameTexts.fontHeight / 2,
					16763955, 0);
			c.setClip(0, CirculateCanvas.curY[7],
					CirculateCanvas.screenWidth, 120);
			c.setColor(16777215);
			c.setStrokeStyle(1);
			// There is no lower bound of 0 here, unlike the title-earned case. Before frame 5 the
			// left end lies to the right of the centre.
			c.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 15,
					120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 15);
			c.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 20
							+ GameTexts.fontHeight * 3,
					120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 20
							+ GameTexts.fontHeight * 3);
			drawImageAnchored(c, 11, CirculateCanvas.curX[4],
					CirculateCanvas.curY[4], 3);
			drawImageAnchored(c, 12, CirculateCanvas.curX[6],
					CirculateCanvas.curY[6], 3);
			break;

		case 17: // Level completed (恭喜过关)
			fillTiles(c, 0, CirculateCanvas.curY[7], 240,
					CirculateCanvas.sizeH[7]);
			fillTiles(c, 0, CirculateCanvas.curY[8], 240,
					CirculateCanvas.sizeH[8]);
			if (CirculateCanvas.curY[7] == CirculateCanvas.targetY[7]) {
				// During the first 10 frames a white bar centred on curY[8] shrinks 3 px per
				// frame. At frameCounter 4 it is 8 px tall, starting at curY[8]-4. Once the height
				// reaches zero or less, MIDP fills nothing.
				if (CirculateCanvas.frameCounter < 10) {
					c.setClip(0, CirculateCanvas.curY[8] - (20
							- 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2,
							CirculateCanvas.screenWidth, 20 - 3
									* Math.min(CirculateCanvas.frameCounter, 10));
					c.setColor(16777215);
					c.setStrokeStyle(0);
					c.fillRect(0, CirculateCanvas.curY[8] - (20
							- 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2,
							CirculateCanvas.screenWidth, 20 - 3
									* Math.min(CirculateCanvas.frameCounter, 10));
				}
				TextRenderer.drawText(c, "\u606d\u559c\u8fc7\u5173",
						240, CirculateCanvas.curY[7] + 5, 10092339, 0);
				// The results appear in stages: time after frame 10, score after 15, star text
				// after 20 and star icons after 25.
				if (CirculateCanvas.frameCounter > 10) {
					TextRenderer.drawOutlined(
							c,
							new StringBuffer()
									.append("\u65f6\u95f4:").append(
											CirculateCanvas.resultTime)
									.toString(), 115,
							CirculateCanvas.curY[7] + 5
									+ 2
									* ssfResources[0].getHeight() + 15,
							16777215, -1, 24);
				}
				if (CirculateCanvas.frameCounter > 15) {
					TextRenderer.drawOutlined(c, new StringBuffer()
							.append("\u5f97\u5206:").append(
									CirculateCanvas.resultScore).toString(),
							125,
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 15,
							16777215, -1, 0);
				}
				if (CirculateCanvas.frameCounter > 20) {
					TextRenderer.drawText(c, new StringBuffer()
							.append("\u4f60\u83b7\u5f97").append(
									Integer.toString(CirculateCanvas.resultStars))
							.append("\u9897\u661f").toString(),
							240, CirculateCanvas.curY[7]
									+ 5
									+ 2
									* ssfResources[0].getHeight() + 15
									+ GameTexts.fontHeight, 16777215, -1);
				}
				if (CirculateCanvas.frameCounter > 25) {
					// The second argument counts empty stars. resultStars 3 gives 5-3 = 2, so
					// three animated stars and two empty ones.
					drawStarRating(
							c,
							5,
							5 - CirculateCanvas.resultStars,
							125,
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 20
									+ (GameTexts.fontHeight << 1));
				}
				if (CirculateCanvas.frameCounter > 5) {
					c.setClip(0, CirculateCanvas.curY[7],
							CirculateCanvas.screenWidth, 120);
					c.setColor(16777215);
					c.setStrokeStyle(1);
					c.drawLine(
							120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 10,
							120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 10);
					// The lower rule sits at a fixed 103 px below the panel top, not at a
					// font-based offset.
					c.drawLine(
							120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 103,
							120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 103);
				}
			} else {
				CirculateCanvas.frameCounter = 0;
			}
			drawImageAnchored(c, 11, CirculateCanvas.curX[4],
					CirculateCanvas.curY[4], 3);
			drawImageAnchored(c, 12, CirculateCanvas.curX[6],
					CirculateCanvas.curY[6], 3);
			break;

		// Both states share one layout. After frame 10, screenState picks which red message is
		// shown.
		case 18: // Level failed (你失败了)
		case 19: // Time is up (时间到了)
			fillTiles(c, 0, CirculateCanvas.curY[7], 240,
					CirculateCanvas.sizeH[7]);
			fillTiles(c, 0, CirculateCanvas.curY[8], 240,
					CirculateCanvas.sizeH[8]);
			if (CirculateCanvas.curY[7] == CirculateCanvas.targetY[7]) {
				if (CirculateCanvas.frameCounter < 10) {
					c.setClip(0, CirculateCanvas.curY[8] - (20
							- 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2,
							CirculateCanvas.screenWidth, 20 - 3
									* Math.min(CirculateCanvas.frameCounter, 10));
					c.setColor(16777215);
					c.setStrokeStyle(0);
					c.fillRect(0, CirculateCanvas.curY[8] - (20
							- 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2,
							CirculateCanvas.screenWidth, 20 - 3
									* Math.min(CirculateCanvas.frameCounter, 10));
				}
				TextRenderer.drawText(c, new StringBuffer()
						.append(CirculateCanvas.currentLevel + 1).append("  ")
						.append(GameTexts.worldNames[CirculateCanvas.currentLevel])
						.toString(), 240,
						CirculateCanvas.curY[7] + GameTexts.fontHeight / 2,
						16763955, 0);
				if (CirculateCanvas.frameCounter > 10) {
					if (CirculateCanvas.screenState == 18) {
						TextRenderer.drawText(c,
								"\u4f60\u5931\u8d25\u4e86!",
								240, 160, 16711680, 0);
					} else {
						TextRenderer.drawText(c,
								"\u65f6\u95f4\u5230\u4e86!",
								240, 160, 16711680, 0);
					}
				}
				if (CirculateCanvas.frameCounter > 5) {
					c.setClip(0, CirculateCanvas.curY[7],
							CirculateCanvas.screenWidth, 120);
					c.setColor(16777215);
					c.setStrokeStyle(1);
					c.drawLine(
							120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 15,
							120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 5 + 2
									* ssfResources[0].getHeight() + 15);
					c.drawLine(
							120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 103,
							120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90),
							CirculateCanvas.curY[7] + 103);
				}
			} else {
				CirculateCanvas.frameCounter = 0;
			}
			drawImageAnchored(c, 11, CirculateCanvas.curX[4],
					CirculateCanvas.curY[4], 3);
			drawImageAnchored(c, 12, CirculateCanvas.curX[6],
					CirculateCanvas.curY[6], 3);
			break;

		// Same banner as the intro, without the arrival check or the sprite. The prompt uses the
		// same 7-on, 7-off blink.
		case 22: // Level hint (继续)
			fillTiles(c, 0, CirculateCanvas.curY[7], 240,
					CirculateCanvas.sizeH[7]);
			fillTiles(c, 0, CirculateCanvas.curY[8], 240,
					CirculateCanvas.sizeH[8]);
			TextRenderer.drawText(c, new StringBuffer()
					.append(CirculateCanvas.currentLevel + 1).append("  ")
					.append(GameTexts.worldNames[CirculateCanvas.currentLevel])
					.toString(), 240,
					CirculateCanvas.curY[7] + GameTexts.fontHeight / 2,
					16763955, 0);
			drawWrappedText(c, GameTexts.hints[CirculateCanvas.currentLevel],
					120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5
							+ 2
							* ssfResources[0].getHeight() + 20,
					Math.min(15 * (CirculateCanvas.frameCounter - 5), 90) << 1,
					16777215);
			if (CirculateCanvas.frameCounter > 15
					&& (CirculateCanvas.frameCounter % 14) < 7) {
				TextRenderer.drawText(c, "\u7ee7\u7eed",
						240, CirculateCanvas.curY[8]
								+ (GameTexts.fontHeight << 2), 16763955, 0);
			}
			c.setClip(0, CirculateCanvas.curY[7],
					CirculateCanvas.screenWidth, 120);
			c.setColor(16777215);
			c.setStrokeStyle(1);
			c.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 15,
					120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 15);
			c.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 20
							+ GameTexts.fontHeight * 3,
					120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90),
					CirculateCanvas.curY[7] + 5 + 2
							* ssfResources[0].getHeight() + 20
							+ GameTexts.fontHeight * 3);
			break;
		}
	}

	/**
	 * Star count by elapsed time: under 46 s gives 5 animated stars, under 56 s 4, under 66 s 3,
	 * under 91 s 2, otherwise 1. drawStarRow with 5 stars uses the same x positions as
	 * drawStarRating, so the row does not shift between bands.
	 */
	public final void paintTimer(Graphics c) {
		TextRenderer.drawOutlined(c, new StringBuffer()
				.append("\u65f6\u95f4:")
				.append(CirculateCanvas.stopwatch.format(4)).toString(),
				240, 0, 16777215, -1, 24);
		if (CirculateCanvas.stopwatch.getElapsed() < 46000L) {
			drawStarRow(c, 5, 215, 36);
		} else if (CirculateCanvas.stopwatch.getElapsed() < 56000L) {
			drawStarRating(c, 5, 1, 215, 36);
		} else if (CirculateCanvas.stopwatch.getElapsed() < 66000L) {
			drawStarRating(c, 5, 2, 215, 36);
		} else if (CirculateCanvas.stopwatch.getElapsed() < 91000L) {
			drawStarRating(c, 5, 3, 215, 36);
		} else {
			drawStarRating(c, 5, 4, 215, 36);
		}
	}

	/**
	 * Wipe transition from image transitionFrom to image transitionTo. transitionStep counts in
	 * 4-pixel steps and starts at -20, so for the first frames every reveal clip has a negative or
	 * off-screen position and nothing of the new image shows yet.
	 */
	public final void paintTransition(Graphics c) {
		if (CirculateCanvas.inTransition) {
			// The old image is drawn in full first. The new image is then painted over it inside
			// narrowing clip strips.
			drawImageAnchored(c, CirculateCanvas.transitionFrom, 120, 160, 3);
			// transitionType selects the direction. 0 opens from both edges toward the middle, 1
			// opens from the right only, and -1 from the left only. The state is copied from
			// nextTransitionType when the wipe starts.
			switch (CirculateCanvas.transitionType) {
			case 0:
				// Solid part of the reveal. Its width is transitionStep*4, so transitionStep=10 uncovers
				// x 0..40.
				c.setClip(0, 0, CirculateCanvas.transitionStep << 2, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(Math.max(0, 240
						- (CirculateCanvas.transitionStep << 2)), 0, 240, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				// Four trailing stripes 16, 12, 8 and 4 pixels wide sit ahead of the solid edge.
				// In "transitionStep + 7 << 2" the addition binds first, so this is
				// (transitionStep+7)*4. With transitionStep=10 the stripes start at x 40, 68, 92 and
				// 116.
				c.setClip(CirculateCanvas.transitionStep << 2, 0, 16, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(CirculateCanvas.transitionStep + 7 << 2, 0, 12, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(CirculateCanvas.transitionStep + 13 << 2, 0, 8, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(CirculateCanvas.transitionStep + 19 << 2, 0, 4, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep + 19 << 2), 0, 4,
						320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep + 13 << 2), 0, 8,
						320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep + 7 << 2), 0, 12,
						320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep << 2), 0, 16, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				// Both edges meet sooner, so the two-sided wipe finishes after transitionStep passes
				// 50. The one-sided wipes run to 80. Ending the wipe records transitionTo as the shown
				// image, so the idle branch stops retriggering.
				if (CirculateCanvas.transitionStep > 50) {
					CirculateCanvas.inTransition = false;
					CirculateCanvas.background = CirculateCanvas.transitionTo;
				} else {
					CirculateCanvas.transitionStep += 3;
				}
				break;

			// Mirrors the right half of case 0, advancing 4 per frame. At transitionStep 80, 240 -
			// 320 is negative, so the max(0, ...) clip spans the whole width before the wipe ends.
			case 1:
				c.setClip(Math.max(0, 240
						- (CirculateCanvas.transitionStep << 2)), 0, 240, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep + 19 << 2), 0, 4,
						320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep + 13 << 2), 0, 8,
						320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep + 7 << 2), 0, 12,
						320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(240 - (CirculateCanvas.transitionStep << 2), 0, 16, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				if (CirculateCanvas.transitionStep > 80) {
					CirculateCanvas.inTransition = false;
					CirculateCanvas.background = CirculateCanvas.transitionTo;
				} else {
					CirculateCanvas.transitionStep += 4;
				}
				break;

			// Mirrors the left half of case 0. At transitionStep 80 the solid clip is 320 px wide
			// and covers the screen.
			case -1:
				c.setClip(0, 0, CirculateCanvas.transitionStep << 2, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(CirculateCanvas.transitionStep << 2, 0, 16, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(CirculateCanvas.transitionStep + 7 << 2, 0, 12, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(CirculateCanvas.transitionStep + 13 << 2, 0, 8, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				c.setClip(CirculateCanvas.transitionStep + 19 << 2, 0, 4, 320);
				c.drawImage(pngImages[CirculateCanvas.transitionTo], 120, 160, 3);
				if (CirculateCanvas.transitionStep > 80) {
					CirculateCanvas.inTransition = false;
					CirculateCanvas.background = CirculateCanvas.transitionTo;
				} else {
					CirculateCanvas.transitionStep += 4;
				}
				break;
			}
		} else {
			// Draws the settled background. A wipe starts only after more than 200 ms without key
			// input, so while keys keep changing nextBackground the screen stays put and only the
			// final target is wiped to.
			drawImageAnchored(c, CirculateCanvas.background, 120, 160, 3);
			if (System.currentTimeMillis() - CirculateCanvas.lastKeyTime > 200L
					&& CirculateCanvas.background != CirculateCanvas.nextBackground) {
				CirculateCanvas.inTransition = true;
				CirculateCanvas.transitionStep = -20;
				CirculateCanvas.transitionTo = CirculateCanvas.nextBackground;
				CirculateCanvas.transitionFrom = CirculateCanvas.background;
				CirculateCanvas.transitionType = CirculateCanvas.nextTransitionType;
			}
		}
	}

	/**
	 * Fills an area with 20x20 cells of PNG 10, each drawn top-left (anchor 20) at its cell. There
	 * are always 13 columns from x, clipped to 240 - i*20, so the thirteenth has zero width. h/20
	 * + 1 rows are drawn, the last clipped to what remains. With h 75, four rows are drawn and the
	 * last is 15 px tall.
	 */
	public static void fillTiles(Graphics c, int x, int y, int w, int h) {
		for (int i = 0; i <= 12; i++) {
			for (int j = 0; j <= h / 20; j++) {
				c.setClip(x + i * 20, y + j * 20,
						Math.min(240 - i * 20, 20), Math.min(h - j * 20,
								20));
				c.drawImage(pngImages[10], x + i * 20, y + j * 20, 20);
			}
		}
	}

	/**
	 * Builds a box from PNG 9 by shifting the image so the wanted part falls inside each clip.
	 * Corners are 8x8, edges 8 px thick, and the centre is tiled in 20 px cells. For the top-right
	 * corner, the image is drawn at x+w-36 and clipped at x+w-8, which shows image columns 28..35.
	 */
	public static void drawFrame(Graphics c, int x, int y, int w, int h) {
		c.setClip(x, y, 8, 8);
		c.drawImage(pngImages[9], x, y, 20);
		c.setClip(x + w - 8, y, 8, 8);
		c.drawImage(pngImages[9], x + w - 36, y, 20);
		c.setClip(x, y + h - 8, 8, 8);
		c.drawImage(pngImages[9], x, y + h - 36, 20);
		c.setClip(x + w - 8, y + h - 8, 8, 8);
		c.drawImage(pngImages[9], x + w - 36, y + h - 36, 20);
		// Edge pieces run (w-16)/20 + 1 times, the last clipped short. With w 100 the widths are
		// 20, 20, 20, 20 and 4. The bottom edge uses anchor 36 (LEFT|BOTTOM) at y+h, and the right
		// edge anchor 24 (RIGHT|TOP) at x+w.
		for (int i = 0; i <= (w - 16) / 20; i++) {
			c.setClip(x + 8 + i * 20, y,
					Math.min(w - 16 - i * 20, 20), 8);
			c.drawImage(pngImages[9], x + i * 20, y, 20);
			c.setClip(x + 8 + i * 20, y + h - 8, Math.min(
					w - 16 - i * 20, 20), 8);
			c.drawImage(pngImages[9], x + i * 20, y + h, 36);
		}
		for (int j = 0; j <= (h - 16) / 20; j++) {
			c.setClip(x, y + 8 + j * 20, 8,
					Math.min(h - 16 - j * 20, 20));
			c.drawImage(pngImages[9], x, y + j * 20, 20);
			c.setClip(x + w - 8, y + 8 + j * 20, 8, Math.min(h
					- 16 - j * 20, 20));
			c.drawImage(pngImages[9], x + w, y + j * 20, 24);
		}
		for (int i = 0; i <= (w - 16) / 20; i++) {
			for (int j = 0; j <= (h - 16) / 20; j++) {
				c.setClip(x + 8 + i * 20, y + 8 + j * 20,
						Math.min(w - 16 - i * 20, 20), Math.min(h - 16 - j
								* 20, 20));
				c.drawImage(pngImages[9], x + i * 20, y + j * 20, 20);
			}
		}
	}

	/**
	 * Places the stars 10 px apart, starting at cx - stars*5. Three stars at cx 100 sit at x 85,
	 * 95 and 105. Each star's animation time lags the previous one by 50 ms, so the stars animate
	 * out of step.
	 */
	private static void drawStarRow(Graphics c, int stars, int cx, int cy) {
		for (int i = 0; i < stars; i++) {
			lqaResources[4].drawSprite(c, 0, System
					.currentTimeMillis()
					- i * 50, cx - stars * 5 + i * 10, cy, true);
		}
	}

	// Draws five stars centred on cx; the last 'ratio' of them use the empty-star image.
	private static void drawStarRating(Graphics c, int filled, int ratio,
			int cx, int cy) {
		// The x positions cx-25+i*10 match drawStarRow for five stars. Empty stars use PNG 15,
		// centred.
		for (int i = 0; i < 5; i++) {
			if (i < 5 - ratio) {
				lqaResources[4].drawSprite(c, 0, System
						.currentTimeMillis()
						- i * 50, cx - 25 + i * 10, cy, true);
			} else {
				drawImageAnchored(c, 15, cx - 25 + i * 10, cy, 3);
			}
		}
	}

	/**
	 * Replaces the clip with the image's own rectangle for the anchor, using the cached size, then
	 * draws. For a 40x30 image with anchor 3 at (120,160), the clip becomes (100, 145, 40, 30). An
	 * anchor missing from the list keeps the caller's clip.
	 */
	public static void drawImageAnchored(Graphics c, int resId, int x, int y,
			int anchor) {
		switch (anchor) {
		case 3: // HCENTER|VCENTER
			c.setClip(x - (imageWidths[resId] >> 1), y
					- (imageHeights[resId] >> 1), imageWidths[resId],
					imageHeights[resId]);
			break;

		case 33: // HCENTER|BOTTOM
			c.setClip(x - (imageWidths[resId] >> 1), y - imageHeights[resId],
					imageWidths[resId], imageHeights[resId]);
			break;

		case 17: // HCENTER|TOP
			c.setClip(x - (imageWidths[resId] >> 1), y, imageWidths[resId],
					imageHeights[resId]);
			break;

		case 6: // LEFT|VCENTER
			c.setClip(x, y - (imageHeights[resId] >> 1), imageWidths[resId],
					imageHeights[resId]);
			break;

		case 36: // LEFT|BOTTOM
			c.setClip(x, y - imageHeights[resId], imageWidths[resId],
					imageHeights[resId]);
			break;

		case 20: // LEFT|TOP
			c.setClip(x, y, imageWidths[resId], imageHeights[resId]);
			break;

		case 10: // RIGHT|VCENTER
			c.setClip(x - imageWidths[resId], y - (imageHeights[resId] >> 1),
					imageWidths[resId], imageHeights[resId]);
			break;

		case 40: // RIGHT|BOTTOM
			c.setClip(x - imageWidths[resId], y - imageHeights[resId],
					imageWidths[resId], imageHeights[resId]);
			break;

		case 24: // RIGHT|TOP
			c.setClip(x - imageWidths[resId], y, imageWidths[resId],
					imageHeights[resId]);
			break;

		default:
			break;
		}
		// The clip is already set when a missing image is detected, so the caller's clip is
		// replaced even though nothing is drawn.
		if (pngImages[resId] == null) {
			System.out.println("*** resImages[" + resId + "] is NULL");
			return;
		}
		c.drawImage(pngImages[resId], x, y, anchor);
	}

	public final void paintIntro(Graphics c) {
		// Copies a 240x320 region of PNG 5 with transform 5, which MIDP's Sprite defines as a
		// 90-degree rotation, anchored top-left at the origin.
		c.drawRegion(pngImages[5], 0, 0, 240, 320, 5, 0, 0, 20);
		drawImageAnchored(c, 8, game.getWidth() >> 1, game.getHeight() >> 1, 3);
		// The addition binds before the shift, so y = (height + image 8 height + 10) / 2, just
		// under the centred image. With height 320 and a 100 px image, y is 215. This needs texts
		// loaded and font slot 0 present.
		ssfResources[0].drawChars(c, texts[58].toCharArray(),
				game.getWidth() >> 1, game.getHeight()
						+ pngImages[8].getHeight() + 10 >> 1,
				17);
	}
}
