/*
 * Draws every screen of the game and keeps the caches of the resources those screens use. Static
 * arrays hold LQA sprite sets, images with their cached sizes, and SSF fonts. loadResource fills
 * them from files named "/res<n>.<ext>", unloadResource empties them, and the paint methods read
 * them by fixed index, so each resource must be loaded before the screen that uses it is painted.
 * loadTexts fills the text table and the trophy tables kept in CirculateCanvas. The paint methods
 * read shared CirculateCanvas state (screenState, frameCounter, curX/curY, transition fields) and
 * write some of it back to drive animations.
 */
package unnamed;

import com.raldania.circulate.*;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance methods reach the owning canvas through game; most drawing helpers and all resource
 * caches are static and shared by every instance.
 */
public final class GameRenderer {
	/**
	 * Used by loadTexts to read the MIDlet's application property and by paintLoadingScreen to get
	 * the canvas size.
	 */
	private CirculateCanvas game;

	public GameRenderer(CirculateCanvas game) {
		this.game = game;
	}

	/** Textos do xogo, lidos de /texts.dat. */
	public static String[] texts = null;

	/**
	 * Slots are indexed by resource number, so valid numbers run from 0 to 13; a null slot means
	 * the resource is not loaded.
	 */
	public static LqaResource[] lqaResources = new LqaResource[14];
	/**
	 * Slot 0 is shared by image numbers 0 to 4 (see loadResource); numbers 5 to 15 each have their
	 * own slot.
	 */
	public static Image[] images = new Image[16];
	/**
	 * Parallel to images and filled at load time, so drawAnchoredImage can compute clip rectangles
	 * without querying the Image.
	 */
	public static int[] imageWidths = new int[16];
	public static int[] imageHeights = new int[16];
	/**
	 * Four font slots. The paint methods use 0 to 3 directly with no null check, so all four must
	 * be loaded before any text is drawn.
	 */
	public static SsfResource[] fonts = new SsfResource[4];

	/* tipos de recurso de loadResource e unloadResource */
	private static final int RESOURCE_TYPE_LQA = 0;
	private static final int RESOURCE_TYPE_IMAGE = 1;
	private static final int RESOURCE_TYPE_FONT = 2;

	/**
	 * Scratch buffer shared by the paint methods; every use starts with setLength(0), so text from
	 * an earlier line never leaks into the next one.
	 */
	public StringBuffer textBuffer = new StringBuffer();
	/**
	 * Time in milliseconds when the state-15 panel reached its target; the flash sprite is drawn
	 * only during the 400 ms after it.
	 */
	public long flashStart = 0;

	/**
	 * Carga os textos, completa o texto de serie e versión e inicializa os datos das
	 * misións.
	 */
	public final void loadTexts() {
		// Dropping the old table before forcing collection lets its memory be reclaimed before the
		// new table is parsed, so both are never held together.
		texts = null;
		CirculateCanvas.collectGarbage();

		// The highest indices read by this class are 60 to 109, used by the trophy loop below.
		texts = RecordStorage.parseTexts(RecordStorage.readResource("/texts.dat"), 210);

		String nkey = "LQME" + "1" + "0" + "0" + "0" + "1";
		// texts[34] has two placeholders, replaced one after the other; the version comes from the
		// MIDlet-Version application property.
		texts[34] = RecordStorage.replace(texts[34], "%%SRL%%", nkey);
		texts[34] = RecordStorage.replace(texts[34], "%%VERSION%%",
				game.midlet.getAppProperty("MIDlet-Version"));

		// Trophy texts are stored as name/description pairs starting at 60. For example, trophy 3
		// takes texts[66] and texts[67]. Every trophy is first reset to not earned and visible,
		// and the lines below then hide some of them, so this loop must run before those
		// assignments.
		for (int i = 0; i < 25; i++) {
			CirculateCanvas.trophyNames[i] = texts[60 + (i * 2)];
			CirculateCanvas.trophyDescriptions[i] = texts[60 + (i * 2) + 1];
			CirculateCanvas.trophyEarned[i] = false;
			CirculateCanvas.trophyVisible[i] = true;
		}

		// Points and thresholds are set in runs of trophies: 0 to 4, 5 to 8, 9 to 12, 13 to 16, 17
		// and 18, 19 to 21, and 22 to 24. Within each run both values rise with the index.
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

		// Trophies 17 and 18 get points here but no threshold, so their threshold entries keep
		// whatever CirculateCanvas already holds.
		CirculateCanvas.trophyPoints[17] = 50;
		CirculateCanvas.trophyPoints[18] = 50;

		// This overrides the trophyVisible = true set in the loop above for these two.
		CirculateCanvas.trophyVisible[17] = false;
		CirculateCanvas.trophyVisible[18] = false;

		CirculateCanvas.trophyPoints[19] = 100;
		CirculateCanvas.trophyPoints[20] = 200;
		CirculateCanvas.trophyPoints[21] = 300;

		// This run's thresholds, 9000 to 36000, are on a far larger scale than the other runs.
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
	 * Carga un recurso segundo o seu tipo, se aínda non estaba en memoria.
	 * 
	 * @param res  número do recurso.
	 * @param type tipo do recurso.
	 */
	public static void loadResource(int res, int type) {

		// Every request is logged, including cache hits.
		System.out.println("   Load resource res=" + res + " type=" + type);

		// A type other than the three constants matches no case, so nothing is loaded and nothing
		// is logged.
		switch (type) {
		case RESOURCE_TYPE_LQA:
			// LQA data is parsed only on the first request; later calls reuse the cached object
			// until unloadResource clears the slot.
			if (lqaResources[res] == null) {
				lqaResources[res] = new LqaResource(RecordStorage.readResource("/res" + res + ".lqa"));
			} else
				System.out.println("     RES_CACHE: LQA resource number " + res + " already loaded");
			break;

		case RESOURCE_TYPE_IMAGE:
			// Image numbers 0 to 4 share slot 0 and are never served from the cache. For example,
			// loadResource(3, RESOURCE_TYPE_IMAGE) frees slot 0 and loads /res3.gnp into
			// images[0], so drawing index 0 shows whichever of them was loaded last.
			if (res < 5) {
				// as imaxes por debaixo de 5 comparten o espazo 0
				unloadResource(0, RESOURCE_TYPE_IMAGE);
				// Collecting after the unload frees the old image's memory before the new one is
				// decoded.
				CirculateCanvas.collectGarbage();

				try {
					// An IOException is only printed; execution carries on to the size lookup
					// below.
					images[0] = Image.createImage("/res" + res + ".gnp");
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The cached size always belongs to the image currently in slot 0.
				imageWidths[0] = images[0].getWidth();
				imageHeights[0] = images[0].getHeight();
			} else if (images[res] == null) {
				try {
					images[res] = Image.createImage("/res" + res + ".gnp");
				} catch (IOException e) {
					e.printStackTrace();
				}

				imageWidths[res] = images[res].getWidth();
				imageHeights[res] = images[res].getHeight();
			} else
				System.out.println("      RES_CACHE: PNG resource number " + res + " already loaded");
			break;

		case RESOURCE_TYPE_FONT:
			if (fonts[res] == null) {
				// The font is parsed only on the first request and then cached; null is passed as
				// the constructor's second argument.
				fonts[res] = new SsfResource(RecordStorage.readResource("/res" + res + ".ssf"), null);
			} else
				System.out.println("      SSF resource number " + res + " already loaded");
			break;
		}
	}

	/**
	 * Libera un recurso da memoria, se estaba cargado.
	 * 
	 * @param res  número do recurso.
	 * @param type tipo do recurso.
	 */
	public static void unloadResource(int res, int type) {
		// Clearing a slot only drops the reference, so the next loadResource call with the same
		// number reads the file again. An unknown type does nothing.
		switch (type) {
		case RESOURCE_TYPE_LQA:
			if (lqaResources[res] == null) {
				System.out.println("      LQA resource number " + res + " is NOT in memory");
				break;
			}

			lqaResources[res] = null;
			System.out.println("      LQA resource number " + res + " unloaded");
			break;

		case RESOURCE_TYPE_IMAGE:
			// For the shared slot, loadResource calls this with res 0 whatever the image number.
			// The cached width and height of a cleared image are left unchanged.
			if (images[res] == null) {
				System.out.println("      PNG resource number " + res + " is NOT in memory");
				break;
			}

			images[res] = null;
			System.out.println("      PNG resource number " + res + " unloaded");
			break;

		case RESOURCE_TYPE_FONT:
			if (fonts[res] == null) {
				System.out.println("      SSF resource number " + res + " is NOT in memory");
				break;
			}

			fonts[res] = null;
			System.out.println("      SSF resource number " + res + " unloaded");
			break;

		}
	}

	/* MÉTODOS DE DIBUXO =============================================================== */

	/**
	 * Debuxa a pantalla: fondo, transición e a pantalla do estado actual.
	 * 
	 * @param g contexto gráfico do <code>Canvas</code>.
	 */
	public final void paintScreen(Graphics g) {
		// The clip is reset first because earlier drawing, such as drawAnchoredImage, leaves a
		// small clip set, and the black fill must cover the whole screen to erase the previous
		// frame.
		g.setClip(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);

		// The background or transition is drawn before the menu panel so that the panel appears on
		// top.
		paintTransition(g);

		/* pantalla do estado actual */
		CirculateCanvas.menuPanel.paint(g);
	}

	/**
	 * Debúxase a pantalla e despois a interface superposta.
	 * 
	 * @param g contexto gráfico do <code>Canvas</code>
	 */
	public final void paintWithOverlay(Graphics g) {
		// The overlay is painted after the full screen so it lies on top of it.
		paintScreen(g);

		/* interface superposta */
		LevelSelectScreen.paint(g);
	}

	/**
	 * Debuxa a interface superposta.
	 * 
	 * @param g contexto gráfico do <code>Canvas</code>
	 */
	public final void paintOverlay(Graphics g) {
		// Delegates entirely to the world's own renderer; nothing is cleared first.
		CirculateCanvas.world.render(g);
	}

	/* MÉTODOS ÚTILS =================================================================== */

	public static void paintSplash(Graphics g) {
		// Nothing is drawn until LQA set 0 is loaded, so the previous frame stays on screen. The
		// fill covers a fixed 240x300 area rather than the canvas size.
		if (lqaResources[0] != null) {
			g.setClip(0, 0, 240, 300);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 300);

			// The time argument is the milliseconds since splashLastTime, so resetting that field
			// restarts the splash animation.
			lqaResources[0].drawSprite(g, 0, (System.currentTimeMillis() - GameMIDlet.canvas.splashLastTime), 15, 150, false);

		}
	}

	public static void paintTitleImage(Graphics g) {
		// Title image 6 is centred at (120, 150), the middle of the fixed 240x300 area, and only
		// once it is loaded.
		if (images[6] != null) {
			g.setClip(0, 0, 240, 300);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 300);

			drawAnchoredImage(g, 6, 120, 150, Graphics.HCENTER
					| Graphics.VCENTER);

		}
	}

	public static void paintMenuLabels(Graphics g) {
		// Unlike the splash and title methods, this has no null check: fonts[0] and texts must
		// already be loaded.
		g.setClip(0, 0, 240, 300);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 300);

		// texts[1] is centred on screen, while texts[2] and texts[3] sit on a baseline at y 298,
		// anchored to the left and right edges 2 px in.
		fonts[0].drawChars(g, texts[1].toCharArray(), 120, 150, Graphics.HCENTER
				| Graphics.VCENTER);

		fonts[0].drawChars(g, texts[2].toCharArray(), 2, 298, Graphics.LEFT | Graphics.BASELINE);

		fonts[0].drawChars(g, texts[3].toCharArray(), 238, 298, Graphics.RIGHT | Graphics.BASELINE);

	}

	/**
	 * ------------------------------------------------------
	 * Debuxado da barra de progreso da carga de recursos
	 * ------------------------------------------------------
	 * 
	 * @param g contexto gráfico da canvas.
	 */
	public final void paintProgressBar(Graphics g) {
		// Background image 7 is optional, but the bar below is always drawn.
		if (images[7] != null) {
			g.setClip(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);

			drawAnchoredImage(g, 7, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x000000);
		// The outline covers x 8 to 231 and y 288 to 294, because drawRect spans width+1 and
		// height+1 pixels; the fill inside it starts at (10, 290).
		g.fillRect(8, 288, 223, 6);

		g.setColor(0xFFFFFF);
		g.drawRect(8, 288, 223, 6);

		g.setColor(0xFF0000);

		// Fill width = loadProgress * 220 / loadTotal, multiplied before dividing to keep integer
		// precision. For example, 30 of 60 gives 110 px, and a complete load gives 220 px, ending
		// at x 229 inside the outline. loadTotal must not be zero.
		g.fillRect(10, 290, (CirculateCanvas.loadProgress * 220) / CirculateCanvas.loadTotal, 3);

	}

	public final void paintStage(Graphics g) {
		// Each case draws one panel whose animated positions come from the curX/curY slots. States
		// without a case draw nothing here.
		switch (CirculateCanvas.screenState) {
		/** DEBUXADO DO PANEL DE RESULTADOS ----------------- */
		case 6:

			// In this case, slot 1 holds the heading, 4 the level sprite, 2 the level-name band, 6
			// the stats band, 3 and 5 images 11 and 12, and 0 image 8.
			fonts[0].drawChars(g, texts[35].toCharArray(), CirculateCanvas.curX[1], CirculateCanvas.curY[1], Graphics.TOP | Graphics.HCENTER);

			// The frame index comes from the current level's entry in levelThumbnails; the
			// animation time counts from the last touch.
			lqaResources[2].drawSprite(g, CirculateCanvas.levelThumbnails[CirculateCanvas.currentLevel], System.currentTimeMillis() - CirculateScreen.lastTouchTime, CirculateCanvas.curX[4], CirculateCanvas.curY[4] + 0, true);

			/* ---------- NOME DO NIVEL ------------------------------------------ */
			tileArea(g, 0, CirculateCanvas.curY[2], 240, 40);
			// The heading shows the level 1-based out of a fixed 50; for example, currentLevel 4
			// gives "<texts[28]> 5/50".
			textBuffer.setLength(0);
			textBuffer.append(texts[28]);
			textBuffer.append(" ");
			textBuffer.append((CirculateCanvas.currentLevel + 1));
			textBuffer.append("/");
			textBuffer.append(50);
			fonts[3].drawChars(g, textBuffer.toString().toCharArray(), CirculateCanvas.curX[2], CirculateCanvas.curY[2] + 5, Graphics.TOP | Graphics.HCENTER);

			// The title is placed one fonts[0] line plus 8 px below the heading, leaving room for
			// the solid rule drawn later at +3.
			fonts[0].drawChars(g, CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(), CirculateCanvas.curX[2], CirculateCanvas.curY[2] + 5 + fonts[0].getHeight() + 8, Graphics.TOP | Graphics.HCENTER);

			// The stats band is 240x75, tiled with image 10.
			tileArea(g, CirculateCanvas.curX[6], CirculateCanvas.curY[6], 240, 75);

			textBuffer.setLength(0);
			textBuffer.append(RecordStorage.replace(texts[36], "%%STARS%%", Integer.toString(CirculateCanvas.totalStars)));

			fonts[2].drawChars(g, textBuffer.toString().toCharArray(), CirculateCanvas.curX[6] + 120, CirculateCanvas.curY[6] + 5, Graphics.TOP | Graphics.HCENTER);

			textBuffer.setLength(0);
			textBuffer.append(texts[39]);
			textBuffer.append(": ");
			textBuffer.append(CirculateCanvas.totalScore);
			fonts[2].drawChars(g, textBuffer.toString().toCharArray(), CirculateCanvas.curX[6] + 120, CirculateCanvas.curY[6] + (5 + fonts[0].getHeight()), Graphics.TOP | Graphics.HCENTER);

			// There are three outcomes. If the player lacks enough stars, texts[37] shows the
			// required count. If the level has never been starred, texts[38] is shown. Otherwise
			// the best time, best score and star rows are shown.
			if (CirculateCanvas.totalStars < CirculateCanvas.levelStarsNeeded[CirculateCanvas.currentLevel]) {
				textBuffer.setLength(0);
				textBuffer.append(RecordStorage.replace(texts[37], "%%STARS%%", Integer.toString(CirculateCanvas.levelStarsNeeded[CirculateCanvas.currentLevel])));
				// The text wraps inside a 230 px box starting at x 5, three font lines below the
				// top of the band.
				fonts[3].drawWrapped(g, textBuffer.toString().toCharArray(), 5, CirculateCanvas.curY[6] + 3 * (fonts[0].getHeight() + 4), 230, 36, Graphics.TOP | Graphics.HCENTER);

			} else {

				if (CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel] == 0) {
					fonts[0].drawWrapped(g, texts[38].toCharArray(), 5, CirculateCanvas.curY[6] + 3 * (fonts[0].getHeight() + 4), 230, 36, Graphics.TOP | Graphics.HCENTER);
				} else {

					textBuffer.setLength(0);
					textBuffer.append(texts[40]);
					textBuffer.append(": ");
					textBuffer.append(CirculateCanvas.stopwatch.formatMillis(4, CirculateCanvas.levelTimes[CirculateCanvas.currentLevel]));
					fonts[1].drawChars(g, textBuffer.toString().toCharArray(), CirculateCanvas.curX[6] + 120, CirculateCanvas.curY[6] + 3 * (fonts[0].getHeight() + 5), Graphics.TOP | Graphics.HCENTER);

					textBuffer.setLength(0);
					textBuffer.append(texts[41]);
					textBuffer.append(": ");
					textBuffer.append(CirculateCanvas.levelScores[CirculateCanvas.currentLevel]);
					fonts[1].drawChars(g, textBuffer.toString().toCharArray(), CirculateCanvas.curX[6] + 120, CirculateCanvas.curY[6] + 4 * (fonts[0].getHeight() + 5), Graphics.TOP | Graphics.HCENTER);

					textBuffer.setLength(0);
					// The same "<stars> <texts[29]>" string is drawn twice, at x offsets 35 and
					// 205 from the band, each with its own animated star row underneath.
					textBuffer.append(CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel]);
					textBuffer.append(" ");
					textBuffer.append(texts[29]);

					fonts[1].drawChars(g, textBuffer.toString().toCharArray(), CirculateCanvas.curX[6] + 15 + 20, CirculateCanvas.curY[6] + 3 * (fonts[0].getHeight() + 5), Graphics.TOP | Graphics.HCENTER);

					fonts[1].drawChars(g, textBuffer.toString().toCharArray(), CirculateCanvas.curX[6] + 240 - 55 + 20, CirculateCanvas.curY[6] + 3 * (fonts[0].getHeight() + 5), Graphics.TOP | Graphics.HCENTER);

					drawStars(g, CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel], CirculateCanvas.curX[6] + 40, CirculateCanvas.curY[6] + 4 + 4 * (fonts[0].getHeight() + 5));

					drawStars(g, CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel], CirculateCanvas.curX[6] + 240 - 31, CirculateCanvas.curY[6] + 4 + 4 * (fonts[0].getHeight() + 5));
				}
			}

			/* ---------- DEBUXADO DE BARRAS ----------------------------------- */
			g.setColor(0xFFFFFF);

			// The clip is reset because the text and tile drawing above left a narrow clip in
			// place, which would hide the rules.
			g.setClip(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
			g.setStrokeStyle(Graphics.SOLID);

			// A solid rule runs 60 px each side of the name band's centre, just under the heading;
			// a dotted rule runs 100 px each side across the stats band.
			g.drawLine(CirculateCanvas.curX[2] - 60, CirculateCanvas.curY[2] + 5 + fonts[0].getHeight() + 3, CirculateCanvas.curX[2] + 60, CirculateCanvas.curY[2] + 5
					+ fonts[0].getHeight() + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(CirculateCanvas.curX[6] + 120 - 100, CirculateCanvas.curY[6] + 2 * (fonts[0].getHeight() + 5) + 3, CirculateCanvas.curX[6] + 120 + 100, CirculateCanvas.curY[6]
					+ 2 * (fonts[0].getHeight() + 5) + 3);

			drawAnchoredImage(g, 11, CirculateCanvas.curX[3], CirculateCanvas.curY[3], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, CirculateCanvas.curX[5], CirculateCanvas.curY[5], Graphics.HCENTER | Graphics.VCENTER);

			// The animation is drawn before image 8, so image 8 ends up on top of it.
			Animation.render(g, lqaResources[3]);

			drawAnchoredImage(g, 8, CirculateCanvas.curX[0], CirculateCanvas.curY[0], Graphics.TOP | Graphics.HCENTER);
			break;

		/** DEBUXADO DO PANEL DE MISIÓN ------------- */
		case 9:

			// The top band (slot 7) and the bottom band (slot 8) take their heights from sizeH.
			tileArea(g, 0, CirculateCanvas.curY[7], 240, CirculateCanvas.sizeH[7]);
			tileArea(g, 0, CirculateCanvas.curY[8], 240, CirculateCanvas.sizeH[8]);
			fonts[3].drawChars(g, texts[50].toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5, Graphics.HCENTER | Graphics.TOP);

			/* SUBTITULO DA MISIÓN */
			fonts[2].drawChars(g, CirculateCanvas.trophyNames[CirculateCanvas.pendingTrophy].toCharArray(), 120, CirculateCanvas.curY[7] + 22, Graphics.HCENTER | Graphics.TOP);

			/* DESCRIPCIÓN DA MISIÓN */
			fonts[1].drawWrapped(g, CirculateCanvas.trophyDescriptions[CirculateCanvas.pendingTrophy].toString().toCharArray(), 2, CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 22, 236, 30, Graphics.HCENTER | Graphics.TOP);

			// The sprite's time argument is absolute clock time, so its animation does not restart
			// with the panel.
			lqaResources[12].drawSprite(g, 1, System.currentTimeMillis(), 120, CirculateCanvas.curY[7] + 5 + 4 * fonts[0].getHeight() + 37, true);

			textBuffer.setLength(0);
			// The pending trophy's points are followed by the label in texts[30].
			textBuffer.append(CirculateCanvas.trophyPoints[CirculateCanvas.pendingTrophy]);
			textBuffer.append(" ");
			textBuffer.append(texts[30]);
			fonts[0].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5 + 4 * fonts[0].getHeight() + 50, Graphics.HCENTER | Graphics.TOP);

			/* liñas */
			g.setClip(0, CirculateCanvas.curY[7], CirculateCanvas.screenWidth, 120);
			g.setColor(0xFFFFFF);
			g.setStrokeStyle(Graphics.SOLID);

			// Each half-width is 10*(frameCounter-5) clamped to 0..60 for the solid rule and 0..90
			// for the dotted rule. For example, frameCounter 8 gives 30 px each side, and from 11
			// on the solid rule is at its full 60.
			g.drawLine(120 - Math.max(0, Math.min(10 * (CirculateCanvas.frameCounter - 5), 60)), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3, 120 + Math.max(0, Math.min(10 * (CirculateCanvas.frameCounter - 5), 60)), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(120 - Math.max(0, Math.min(10 * (CirculateCanvas.frameCounter - 5), 90)), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15, 120 + Math.max(0, Math.min(10 * (CirculateCanvas.frameCounter - 5), 90)), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15);
			break;

		case 15:
			tileArea(g, 0, CirculateCanvas.curY[7], 240, CirculateCanvas.sizeH[7]);
			tileArea(g, 0, CirculateCanvas.curY[8], 240, CirculateCanvas.sizeH[8]);
			// Content is drawn only once the top band has reached its target. Until then the else
			// branch resets frameCounter and flashStart on every frame, so each staged effect
			// counts from the moment the band settles.
			if (CirculateCanvas.curY[7] == CirculateCanvas.targetY[7]) {
				if (System.currentTimeMillis() - flashStart < 400) {
					// The flash sprite plays only during the first 400 ms after settling.
					lqaResources[11].drawSprite(g, 0, System.currentTimeMillis() - flashStart, 120, 150, false);
				}

				textBuffer.setLength(0);
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				textBuffer.append((CirculateCanvas.currentLevel + 1));
				fonts[3].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5, Graphics.HCENTER | Graphics.TOP);

				fonts[0].drawChars(g, CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(), 120, CirculateCanvas.curY[7] + 20, Graphics.HCENTER | Graphics.TOP);

				// The hint appears after frame 10, and the prompt after 15. The prompt blinks
				// because frameCounter % 14 < 7 is true for 7 frames, then false for 7.
				if (CirculateCanvas.frameCounter > 10)
					fonts[1].drawWrapped(g, CirculateCanvas.levelHints[CirculateCanvas.currentLevel].toCharArray(), 10, CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 20, 220, 65, Graphics.HCENTER | Graphics.TOP);

				/* texto intermitente */
				if (CirculateCanvas.frameCounter > 15 && CirculateCanvas.frameCounter % 14 < 7) {
					fonts[2].drawChars(g, texts[45].toCharArray(), 120, CirculateCanvas.curY[7] + 112, Graphics.HCENTER | Graphics.BASELINE);
				}

				/* liñas */
				if (CirculateCanvas.frameCounter > 5) {
					g.setClip(0, CirculateCanvas.curY[7], CirculateCanvas.screenWidth, 120);
					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.drawLine(120 - Math.min(12 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3, 120 + Math.min(12 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3);

					g.setStrokeStyle(Graphics.DOTTED);

					g.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15, 120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15);

					g.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 95, 120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 95);

				}

			} else {
				CirculateCanvas.frameCounter = 0;
				flashStart = System.currentTimeMillis();
			}
			// Images 11 and 12 are drawn even while the band is still moving.
			drawAnchoredImage(g, 11, CirculateCanvas.curX[4], CirculateCanvas.curY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, CirculateCanvas.curX[6], CirculateCanvas.curY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		case 16:
			// This case has the same layout as state 15, but with no settle check, flash or
			// staging: the hint and a steady, non-blinking prompt are drawn on every frame.
			tileArea(g, 0, CirculateCanvas.curY[7], 240, CirculateCanvas.sizeH[7]);
			tileArea(g, 0, CirculateCanvas.curY[8], 240, CirculateCanvas.sizeH[8]);

			textBuffer.setLength(0);
			textBuffer.append(texts[28]);
			textBuffer.append(" ");
			textBuffer.append((CirculateCanvas.currentLevel + 1));
			fonts[3].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5, Graphics.HCENTER | Graphics.TOP);

			fonts[0].drawChars(g, CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(), 120, CirculateCanvas.curY[7] + 20, Graphics.HCENTER | Graphics.TOP);

			fonts[1].drawWrapped(g, CirculateCanvas.levelHints[CirculateCanvas.currentLevel].toCharArray(), 10, CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 20, 220, 65, Graphics.HCENTER | Graphics.TOP);

			fonts[2].drawChars(g, texts[45].toCharArray(), 120, CirculateCanvas.curY[7] + 112, Graphics.HCENTER | Graphics.BASELINE);

			/* liñas */
			g.setClip(0, CirculateCanvas.curY[7], CirculateCanvas.screenWidth, 120);
			g.setColor(0xFFFFFF);
			g.setStrokeStyle(Graphics.SOLID);

			// Here only min caps the half-width, so the rules' length follows frameCounter
			// directly.
			g.drawLine(120 - Math.min(12 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3, 120 + Math.min(12 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15, 120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15);

			g.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 95, 120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 95);

			drawAnchoredImage(g, 11, CirculateCanvas.curX[4], CirculateCanvas.curY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, CirculateCanvas.curX[6], CirculateCanvas.curY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		case 22:
			// This case is like state 16, but its prompt is texts[8], which blinks after frame 15,
			// and it draws no images 11 and 12.
			tileArea(g, 0, CirculateCanvas.curY[7], 240, CirculateCanvas.sizeH[7]);
			tileArea(g, 0, CirculateCanvas.curY[8], 240, CirculateCanvas.sizeH[8]);
			textBuffer.setLength(0);
			textBuffer.append(texts[28]);
			textBuffer.append(" ");
			textBuffer.append((CirculateCanvas.currentLevel + 1));
			fonts[3].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5, Graphics.HCENTER | Graphics.TOP);

			fonts[0].drawChars(g, CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(), 120, CirculateCanvas.curY[7] + 20, Graphics.HCENTER | Graphics.TOP);

			fonts[1].drawWrapped(g, CirculateCanvas.levelHints[CirculateCanvas.currentLevel].toCharArray(), 10, CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 20, 220, 65, Graphics.HCENTER | Graphics.TOP);

			if (CirculateCanvas.frameCounter > 15) {
				if (CirculateCanvas.frameCounter % 14 < 7) {
					fonts[2].drawChars(g, texts[8].toCharArray(), 120, CirculateCanvas.curY[7] + 112, Graphics.HCENTER | Graphics.BASELINE);
				}
			}

			/* liñas */
			g.setClip(0, CirculateCanvas.curY[7], CirculateCanvas.screenWidth, 120);
			g.setColor(0xFFFFFF);
			g.setStrokeStyle(Graphics.SOLID);

			g.drawLine(120 - Math.min(12 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3, 120 + Math.min(12 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15, 120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15);

			g.drawLine(120 - Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 95, 120 + Math.min(15 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 95);

			break;

		case 18:
		case 19:
			// States 18 and 19 share this panel and differ only in the message chosen below.
			tileArea(g, 0, CirculateCanvas.curY[7], 240, CirculateCanvas.sizeH[7]);
			tileArea(g, 0, CirculateCanvas.curY[8], 240, CirculateCanvas.sizeH[8]);

			if (CirculateCanvas.curY[7] == CirculateCanvas.targetY[7]) {
				// A white bar centred on curY[8] shrinks by 3 px per frame: height 20 at frame 0,
				// 11 at frame 3 and 2 at frame 6. From frame 7 the computed height is negative, so
				// nothing is filled.
				if (CirculateCanvas.frameCounter < 10) {
					g.setClip(0, CirculateCanvas.curY[8] - (20 - 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2, CirculateCanvas.screenWidth, 20 - 3 * Math.min(CirculateCanvas.frameCounter, 10));

					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.fillRect(0, CirculateCanvas.curY[8] - (20 - 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2, CirculateCanvas.screenWidth, 20 - 3 * Math.min(CirculateCanvas.frameCounter, 10));
				}

				textBuffer.setLength(0);
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				textBuffer.append((CirculateCanvas.currentLevel + 1));
				// This heading includes the fixed "/50" total, unlike states 15 and 16.
				textBuffer.append("/");
				textBuffer.append(50);
				fonts[3].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5, Graphics.HCENTER | Graphics.TOP);

				fonts[0].drawChars(g, CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(), 120, CirculateCanvas.curY[7] + 20, Graphics.HCENTER | Graphics.TOP);

				if (CirculateCanvas.frameCounter > 10) {
					// After frame 10, state 18 shows texts[32] and state 19 shows texts[59], at a
					// fixed y of 160.
					if (CirculateCanvas.screenState == 18) {
						fonts[3].drawChars(g, texts[32].toCharArray(), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						fonts[3].drawChars(g, texts[59].toCharArray(), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
					}
				}

				/* liñas */
				if (CirculateCanvas.frameCounter > 5) {
					g.setClip(0, CirculateCanvas.curY[7], CirculateCanvas.screenWidth, 120);
					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					// These rules grow 10 px per frame, reaching 60 px at frame 11 and 90 px at
					// frame 14; the third rule sits 103 px below the band top.
					g.drawLine(120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3, 120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3);

					g.setStrokeStyle(Graphics.DOTTED);
					g.drawLine(120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15, 120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15);

					g.drawLine(120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 103, 120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 103);
				}
			} else {
				// Holding frameCounter at 0 until the band settles makes every staged reveal count
				// from the settle moment.
				CirculateCanvas.frameCounter = 0;
			}
			drawAnchoredImage(g, 11, CirculateCanvas.curX[4], CirculateCanvas.curY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, CirculateCanvas.curX[6], CirculateCanvas.curY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		case 17:
			tileArea(g, 0, CirculateCanvas.curY[7], 240, CirculateCanvas.sizeH[7]);
			tileArea(g, 0, CirculateCanvas.curY[8], 240, CirculateCanvas.sizeH[8]);

			// This case uses the same settle gate and white flash bar as states 18 and 19.
			if (CirculateCanvas.curY[7] == CirculateCanvas.targetY[7]) {
				if (CirculateCanvas.frameCounter < 10) {
					g.setClip(0, CirculateCanvas.curY[8] - (20 - 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2, CirculateCanvas.screenWidth, 20 - 3 * Math.min(CirculateCanvas.frameCounter, 10));

					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.fillRect(0, CirculateCanvas.curY[8] - (20 - 3 * Math.min(CirculateCanvas.frameCounter, 10)) / 2, CirculateCanvas.screenWidth, 20 - 3 * Math.min(CirculateCanvas.frameCounter, 10));
				}

				textBuffer.setLength(0);
				// The heading here is texts[31] with the 1-based level number placed into
				// %%NUMBER%%.
				textBuffer.append(RecordStorage.replace(texts[31], "%%NUMBER%%", Integer.toString(CirculateCanvas.currentLevel + 1)));

				fonts[3].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5, Graphics.HCENTER | Graphics.TOP);
				fonts[0].drawChars(g, CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(), 120, CirculateCanvas.curY[7] + 20, Graphics.HCENTER | Graphics.TOP);

				// The results are revealed in stages: time after frame 10, score after 15, star
				// text after 20, and star row after 25.
				if (CirculateCanvas.frameCounter > 10) {

					textBuffer.setLength(0);
					textBuffer.append(texts[42]);
					textBuffer.append(": ");
					textBuffer.append(CirculateCanvas.resultTime);

					fonts[1].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 22, Graphics.HCENTER | Graphics.TOP);
				}

				if (CirculateCanvas.frameCounter > 15) {
					textBuffer.setLength(0);
					textBuffer.append(texts[43]);
					textBuffer.append(": ");
					textBuffer.append(CirculateCanvas.resultScore);

					fonts[1].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5 + 3 * fonts[0].getHeight() + 24, Graphics.HCENTER | Graphics.TOP);
				}

				if (CirculateCanvas.frameCounter > 20) {

					textBuffer.setLength(0);
					textBuffer.append(RecordStorage.replace(texts[44], "%%STARS%%", Integer.toString(CirculateCanvas.resultStars)));
					fonts[1].drawChars(g, textBuffer.toString().toCharArray(), 120, CirculateCanvas.curY[7] + 5 + 4 * fonts[0].getHeight() + 26, Graphics.HCENTER | Graphics.TOP);

				}

				if (CirculateCanvas.frameCounter > 25) {
					// resultStars animated stars are followed by empty ones up to five; for
					// example, resultStars 3 gives 3 animated stars and 2 empty images.
					drawStarsCount(g, 5, 5 - CirculateCanvas.resultStars, 125, CirculateCanvas.curY[7] + 5 + 4 * fonts[0].getHeight() + 45);
				}

				/* liñas */
				if (CirculateCanvas.frameCounter > 5) {
					g.setClip(0, CirculateCanvas.curY[7], CirculateCanvas.screenWidth, 120);
					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.drawLine(120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3, 120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 60), CirculateCanvas.curY[7] + 5 + fonts[0].getHeight() + 3);

					g.setStrokeStyle(Graphics.DOTTED);
					g.drawLine(120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15, 120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 5 + 2 * fonts[0].getHeight() + 15);

					g.drawLine(120 - Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 103, 120 + Math.min(10 * (CirculateCanvas.frameCounter - 5), 90), CirculateCanvas.curY[7] + 103);
				}
			} else {
				CirculateCanvas.frameCounter = 0;
			}
			drawAnchoredImage(g, 11, CirculateCanvas.curX[4], CirculateCanvas.curY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, CirculateCanvas.curX[6], CirculateCanvas.curY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		}

	}

	public final void paintHud(Graphics g) {
		// The mode label below is texts[47] when GameWorld.levelMode is 0 and texts[48] for any
		// other value.
		fonts[0].drawChars(g, texts[46].toCharArray(), 5, 5, Graphics.TOP | Graphics.LEFT);

		if (GameWorld.levelMode == 0)
			fonts[2].drawChars(g, texts[47].toCharArray(), 5, 18, Graphics.TOP | Graphics.LEFT);
		else
			fonts[2].drawChars(g, texts[48].toCharArray(), 5, 18, Graphics.TOP | Graphics.LEFT);

		fonts[0].drawChars(g, texts[42].toCharArray(), 235, 5, Graphics.TOP | Graphics.RIGHT);

		// The stopwatch text is right-aligned 5 px from the right edge of the 240 px area.
		fonts[2].drawChars(g, CirculateCanvas.stopwatch.format(4).toCharArray(), 235, 18, Graphics.TOP | Graphics.RIGHT);

		// All five stars stay filled until 61 s. Each further 10 s empties one more, down to at
		// least one filled star. For example, 75000 ms falls in the 71 to 81 s range, giving 2
		// empty and 3 filled.
		if (CirculateCanvas.stopwatch.getElapsed() < 61000)
			drawStars(g, 5, 215, 36);
		else if (CirculateCanvas.stopwatch.getElapsed() < 71000)
			drawStarsCount(g, 5, 1, 215, 36);
		else if (CirculateCanvas.stopwatch.getElapsed() < 81000)
			drawStarsCount(g, 5, 2, 215, 36);
		else if (CirculateCanvas.stopwatch.getElapsed() < 91000)
			drawStarsCount(g, 5, 3, 215, 36);
		else
			drawStarsCount(g, 5, 4, 215, 36);

	}

	public final void paintTransition(Graphics g) {

		// While a transition runs, this draws the old background whole and then copies parts of
		// the new one on top, each part through its own clip. It calls drawImage directly because
		// drawAnchoredImage would replace the strip clip with the image's bounds.
		if (CirculateCanvas.inTransition) {

			drawAnchoredImage(g, CirculateCanvas.transitionFrom, 120, 150, Graphics.HCENTER | Graphics.VCENTER);

			switch (CirculateCanvas.transitionType) {
			case -1:
				// Type -1 wipes from left to right. It shows a solid area up to 4*step, then
				// strips 16, 12, 8 and 4 px wide at 4*step, +28, +52 and +76, giving a broken
				// leading edge.
				g.setClip(0, 0, CirculateCanvas.transitionStep * 4, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(CirculateCanvas.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((CirculateCanvas.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((CirculateCanvas.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((CirculateCanvas.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				// The step runs -20, -16, ... 84, which makes 27 frames. The final frame still
				// draws, then sets the background to the target; by step 60 the solid area already
				// covers all 240 px.
				if (CirculateCanvas.transitionStep > 80) {
					CirculateCanvas.inTransition = false;
					CirculateCanvas.background = CirculateCanvas.transitionTo;
				} else {
					CirculateCanvas.transitionStep += 4;
				}
				break;

			case 0:
				// Type 0 closes from both sides at once, with mirrored strips on the right
				// measured from x 240.
				g.setClip(0, 0, CirculateCanvas.transitionStep * 4, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(Math.max(0, 240 - CirculateCanvas.transitionStep * 4), 0, 240, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(CirculateCanvas.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((CirculateCanvas.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((CirculateCanvas.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((CirculateCanvas.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (CirculateCanvas.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (CirculateCanvas.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (CirculateCanvas.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - CirculateCanvas.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				// The step runs -20, -17, ... 52 in steps of 3. The two solid halves meet at step
				// 30, when 4*30 = 120 px comes from each side.
				if (CirculateCanvas.transitionStep > 50) {
					CirculateCanvas.inTransition = false;
					CirculateCanvas.background = CirculateCanvas.transitionTo;
				} else
					CirculateCanvas.transitionStep += 3;

				break;

			case 1:
				// Type 1 is the right half of type 0 only, wiping from right to left at 4 per
				// frame.
				g.setClip(Math.max(0, 240 - CirculateCanvas.transitionStep * 4), 0, 240, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (CirculateCanvas.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (CirculateCanvas.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (CirculateCanvas.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - CirculateCanvas.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[CirculateCanvas.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				if (CirculateCanvas.transitionStep > 80) {
					CirculateCanvas.inTransition = false;
					CirculateCanvas.background = CirculateCanvas.transitionTo;
				} else
					CirculateCanvas.transitionStep += 4;
				break;
			}

		} else {
			// A new transition starts only when more than 200 ms have passed since the last key
			// press, so rapid input delays it. Its step starts at -20, so the first frames show
			// only the leading strips.
			drawAnchoredImage(g, CirculateCanvas.background, 120, 150, Graphics.HCENTER | Graphics.VCENTER);

			if ((System.currentTimeMillis() - CirculateCanvas.lastKeyTime > 200) && (CirculateCanvas.background != CirculateCanvas.nextBackground)) {
				CirculateCanvas.inTransition = true;
				CirculateCanvas.transitionStep = -20;
				CirculateCanvas.transitionTo = CirculateCanvas.nextBackground;
				// The type is copied at start, so changing nextTransitionType mid-transition
				// affects only the next one.
				CirculateCanvas.transitionFrom = CirculateCanvas.background;
				CirculateCanvas.transitionType = CirculateCanvas.nextTransitionType;
			}

		}
	}

	public static void tileArea(Graphics g, int x, int y, int width, int height) {

		// The area is covered with 20x20 tiles of image 10, and each tile is clipped so the last
		// row and column are cut to fit. For example, height 75 gives rows of 20, 20, 20 and 15.
		// Because the loop uses <=, width 240 runs one extra column with a zero-width clip, which
		// draws nothing.
		for (int j = 0; j <= width / 20; j++) {
			for (int k = 0; k <= height / 20; k++) {
				g.setClip(x + j * 20, y + k * 20, Math.min(width - j * 20, 20), Math.min(height - k * 20, 20));
				// The anchor 20 is TOP|LEFT.
				g.drawImage(images[10], x + j * 20, y + k * 20, 20);
			}
		}
	}

	public static void drawFrame(Graphics g, int x, int y, int width, int height) {

		// TOP LEFT
		g.setClip(x, y, 8, 8);
		g.drawImage(images[9], x, y, 20);
		// TOP RIGHT

		g.setClip(x + width - 8, y, 8, 8);
		// With the image drawn 28 px left of the 8 px clip, image columns 28 to 35 fill the
		// top-right corner; the bottom corners use the same offset vertically.
		g.drawImage(images[9], x + width - 8 - 28, y, 20);
		// BOTTOM LEFT
		g.setClip(x, y + height - 8, 8, 8);
		g.drawImage(images[9], x, y + height - 8 - 28, 20);
		// BOTTOM RIGHT
		g.setClip(x + width - 8, y + height - 8, 8, 8);
		g.drawImage(images[9], x + width - 8 - 28, y + height - 8 - 28, 20);

		for (int i = 0; i <= (width - 16) / 20; i++) {
			// The clip starts at x+8 while the image starts at x+i*20, so image columns 8 to 27
			// fill each 20 px edge segment; the last segment is cut to the remaining width.
			g.setClip(x + 8 + i * 20, y, Math.min(width - 16 - i * 20, 20), 8);
			g.drawImage(images[9], x + i * 20, y, 20);

			g.setClip(x + 8 + i * 20, y + height - 8, Math.min(width - 16 - i * 20, 20), 8);
			// The anchor 36 is BOTTOM|LEFT, so the image's bottom edge sits on y+height.
			g.drawImage(images[9], x + i * 20, y + height, 8 + 28);
		}

		for (int i = 0; i <= (height - 16) / 20; i++) {
			g.setClip(x, y + 8 + i * 20, 8, Math.min(height - 16 - i * 20, 20));
			g.drawImage(images[9], x, y + i * 20, 20);

			g.setClip(x + width - 8, y + 8 + i * 20, 8, Math.min(height - 16 - i * 20, 20));
			// The anchor 24 is TOP|RIGHT, so the image's right edge sits on x+width.
			g.drawImage(images[9], x + width, y + i * 20, 24);
		}

		// The interior uses the same 8 px image offset on both axes.
		for (int i = 0; i <= (width - 16) / 20; i++) {
			for (int j = 0; j <= (height - 16) / 20; j++) {
				g.setClip(x + 8 + i * 20, y + 8 + j * 20, Math.min(width - 16 - i * 20, 20), Math.min(height - 16 - j * 20, 20));
				g.drawImage(images[9], x + i * 20, y + j * 20, 20);
			}
		}
	}

	private static void drawStars(Graphics g, int n, int x, int y) {
		// Stars are placed 10 px apart at x-5n+10j, so the row is centred on x-5; for example, n 5
		// and x 215 give centres at 190, 200, ... 230. Each star's time is 50 ms behind the
		// previous one, so the stars animate out of step.
		for (int j = 0; j < n; j++) {
			lqaResources[4].drawSprite(g, 0, System.currentTimeMillis() - (50 * j), x - 5 * n + 10 * j, y, true);
		}
	}

	/* debuxa n estrelas; as últimas empty quedan baleiras */
	private static void drawStarsCount(Graphics g, int n, int empty, int x, int y) {
		for (int j = 0; j < n; j++) {
			// The first n-empty stars are animated sprites and the rest are image 15. An empty
			// value of n or more gives all static images.
			if (j < n - empty) {
				lqaResources[4].drawSprite(g, 0, System.currentTimeMillis() - (50 * j), x - 5 * n + 10 * j, y, true);
			} else {
				drawAnchoredImage(g, 15, x - 5 * n + 10 * j, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	public static void drawAnchoredImage(Graphics g, int img, int xpos, int ypos, int anchor) {
		// The clip is set to the image's own rectangle for the given anchor, using the cached
		// sizes, where >>1 halves them. For example, a 40x20 image centred at (120, 150) gets the
		// clip (100, 140, 40, 20). Anchors not listed, such as BASELINE, leave the current clip as
		// it was.
		switch (anchor) {
		case Graphics.HCENTER | Graphics.VCENTER:
			g.setClip(xpos - (imageWidths[img] >> 1), ypos - (imageHeights[img] >> 1), imageWidths[img], imageHeights[img]);
			break;

		case Graphics.HCENTER | Graphics.TOP:
			g.setClip(xpos - (imageWidths[img] >> 1), ypos, imageWidths[img], imageHeights[img]);
			break;

		case Graphics.HCENTER | Graphics.BOTTOM:
			g.setClip(xpos - (imageWidths[img] >> 1), ypos - imageHeights[img], imageWidths[img], imageHeights[img]);
			break;

		case Graphics.LEFT | Graphics.TOP:
			g.setClip(xpos, ypos, imageWidths[img], imageHeights[img]);
			break;

		case Graphics.LEFT | Graphics.VCENTER:
			g.setClip(xpos, ypos - (imageHeights[img] >> 1), imageWidths[img], imageHeights[img]);
			break;

		case Graphics.LEFT | Graphics.BOTTOM:
			g.setClip(xpos, ypos - imageHeights[img], imageWidths[img], imageHeights[img]);
			break;

		case Graphics.RIGHT | Graphics.VCENTER:
			g.setClip(xpos - imageWidths[img], ypos - (imageHeights[img] >> 1), imageWidths[img], imageHeights[img]);
			break;

		case Graphics.RIGHT | Graphics.TOP:
			g.setClip(xpos - imageWidths[img], ypos, imageWidths[img], imageHeights[img]);
			break;

		case Graphics.RIGHT | Graphics.BOTTOM:
			g.setClip(xpos - imageWidths[img], ypos - imageHeights[img], imageWidths[img], imageHeights[img]);
			break;

		default:
			break;
		}

		// A missing image is logged and skipped, but the clip set above stays in effect for
		// whatever the caller draws next.
		if (images[img] == null) {
			System.out.println("*** resImages[" + img + "] is NULL");
			return;
		}
		g.drawImage(images[img], xpos, ypos, anchor);
	}

	public final void paintLoadingScreen(Graphics g) {
		// This uses the real canvas size rather than the fixed 240x300 area.
		drawAnchoredImage(g, 8, ((Displayable) game).getWidth() >> 1, ((Displayable) game).getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);

		// The text's y is (H + imageHeight + 10)/2, which is 5 px below the bottom of the centred
		// image 8. This reads images[8] directly, so image 8 must be loaded.
		fonts[0].drawChars(g, texts[58].toCharArray(), ((Displayable) game).getWidth() >> 1,
				(((Displayable) game).getHeight() + GameRenderer.images[8].getHeight() + 10) >> 1, Graphics.HCENTER | Graphics.TOP);

	}

}
