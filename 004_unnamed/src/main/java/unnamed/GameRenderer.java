package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameRenderer {
	private GameState game;

	public GameRenderer(GameState game) {
		this.game = game;
	}

	/** Textos do xogo, lidos de /texts.dat. */
	public static String[] texts = null;

	public static LqaResource[] lqaResources = new LqaResource[14];
	public static Image[] images = new Image[16];
	public static int[] imageWidths = new int[16];
	public static int[] imageHeights = new int[16];
	public static BitmapFont[] fonts = new BitmapFont[4];

	/* tipos de recurso de loadResource e unloadResource */
	private static final int RESOURCE_TYPE_LQA = 0;
	private static final int RESOURCE_TYPE_IMAGE = 1;
	private static final int RESOURCE_TYPE_TEXT = 2;

	public StringBuffer textBuffer = new StringBuffer();
	public long flashStart = 0;

	/**
	 * Carga os textos, completa o texto de serie e versión e inicializa os datos das
	 * misións.
	 */
	public final void loadTexts() {
		texts = null;
		GameState.freeMemory();

		// 210 is the number of strings expected in texts.dat; the indexes used below (up to 60 +
		// 24*2 + 1 = 109) must fall inside it.
		texts = ResourceLoader.splitStrings(ResourceLoader.readResource("/texts.dat"), 210);

		// The serial key is placed into text 34 along with the MIDlet-Version property from the
		// application descriptor.
		String nkey = "LQME" + "1" + "0" + "0" + "0" + "1";
		texts[34] = ResourceLoader.replace(texts[34], "%%SRL%%", nkey);
		texts[34] = ResourceLoader.replace(texts[34], "%%VERSION%%",
				((MIDlet) game.midlet).getAppProperty("MIDlet-Version"));

		// Each mission takes two consecutive texts from 60 upward, title then description. For
		// example, mission 3 uses 66 and 67.
		for (int i = 0; i < 25; i++) {
			GameState.missionTitles[i] = texts[60 + (i * 2)];
			GameState.missionDescriptions[i] = texts[60 + (i * 2) + 1];
			GameState.missionCompleted[i] = false;
			GameState.missionAvailable[i] = true;
		}

		GameState.missionRewards[0] = 100;
		GameState.missionRewards[1] = 150;
		GameState.missionRewards[2] = 200;
		GameState.missionRewards[3] = 250;
		GameState.missionRewards[4] = 500;

		GameState.missionGoals[0] = 10;
		GameState.missionGoals[1] = 20;
		GameState.missionGoals[2] = 30;
		GameState.missionGoals[3] = 40;
		GameState.missionGoals[4] = 50;

		GameState.missionRewards[5] = 100;
		GameState.missionRewards[6] = 200;
		GameState.missionRewards[7] = 300;
		GameState.missionRewards[8] = 400;

		GameState.missionGoals[5] = 50;
		GameState.missionGoals[6] = 100;
		GameState.missionGoals[7] = 150;
		GameState.missionGoals[8] = 200;

		GameState.missionRewards[9] = 100;
		GameState.missionRewards[10] = 150;
		GameState.missionRewards[11] = 250;
		GameState.missionRewards[12] = 500;

		GameState.missionGoals[9] = 10;
		GameState.missionGoals[10] = 20;
		GameState.missionGoals[11] = 30;
		GameState.missionGoals[12] = 40;

		GameState.missionRewards[13] = 50;
		GameState.missionRewards[14] = 100;
		GameState.missionRewards[15] = 150;
		GameState.missionRewards[16] = 200;

		GameState.missionGoals[13] = 50;
		GameState.missionGoals[14] = 100;
		GameState.missionGoals[15] = 200;
		GameState.missionGoals[16] = 500;

		// Missions 17 and 18 get rewards but no goals, so their goal values stay whatever they
		// held before.
		GameState.missionRewards[17] = 50;
		GameState.missionRewards[18] = 50;

		// Missions 17–24 start unavailable; everything else was marked available in the loop
		// above.
		GameState.missionAvailable[17] = false;
		GameState.missionAvailable[18] = false;

		GameState.missionRewards[19] = 100;
		GameState.missionRewards[20] = 200;
		GameState.missionRewards[21] = 300;

		GameState.missionGoals[19] = 9000;
		GameState.missionGoals[20] = 18000;
		GameState.missionGoals[21] = 36000;

		GameState.missionAvailable[19] = false;
		GameState.missionAvailable[20] = false;
		GameState.missionAvailable[21] = false;

		GameState.missionRewards[22] = 100;
		GameState.missionRewards[23] = 200;
		GameState.missionRewards[24] = 300;

		GameState.missionGoals[22] = 50;
		GameState.missionGoals[23] = 100;
		GameState.missionGoals[24] = 200;

		GameState.missionAvailable[22] = false;
		GameState.missionAvailable[23] = false;
		GameState.missionAvailable[24] = false;
	}

	/**
	 * Carga un recurso segundo o seu tipo, se aínda non estaba en memoria.
	 * 
	 * @param res  número do recurso.
	 * @param type tipo do recurso.
	 */
	public static void loadResource(int res, int type) {

		System.out.println("   Load resource res=" + res + " type=" + type);

		switch (type) {
		case RESOURCE_TYPE_LQA:
			if (lqaResources[res] == null) {
				lqaResources[res] = new LqaResource(ResourceLoader.readResource("/res" + res + ".lqa"));
			} else
				System.out.println("     RES_CACHE: LQA resource number " + res + " already loaded");
			break;

		case RESOURCE_TYPE_IMAGE:
			String extension = "gnp";
			// Image numbers below 5 all share slot 0, so loading one discards the previous one
			// first. The width and height are then read from slot 0, not from res.
			if (res < 5) {
				// as imaxes por debaixo de 5 comparten o espazo 0
				unloadResource(0, RESOURCE_TYPE_IMAGE);
				GameState.freeMemory();

				if (extension.equals("gnp"))
					try {
						images[0] = Image.createImage("/res" + res + ".gnp");
					} catch (IOException e) {
						e.printStackTrace();
					}

				// If createImage failed, images[0] is null here and getWidth throws. The same
				// holds for images[res] below.
				imageWidths[0] = images[0].getWidth();
				imageHeights[0] = images[0].getHeight();
			} else if (images[res] == null) {
				if (extension.equals("gnp"))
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

		case RESOURCE_TYPE_TEXT:
			if (fonts[res] == null) {
				fonts[res] = new BitmapFont(ResourceLoader.readResource("/res" + res + ".ssf"), null);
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
			if (images[res] == null) {
				System.out.println("      PNG resource number " + res + " is NOT in memory");
				break;
			}

			images[res] = null;
			System.out.println("      PNG resource number " + res + " unloaded");
			break;

		case RESOURCE_TYPE_TEXT:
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
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		paintTransition(g);

		/* pantalla do estado actual */
		GameState.screen.paint(g);
	}

	/**
	 * Debúxase a pantalla e despois a interface superposta.
	 * 
	 * @param g contexto gráfico do <code>Canvas</code>
	 */
	public final void paintWithOverlay(Graphics g) {
		paintScreen(g);

		/* interface superposta */
		Overlay.paint(g);
	}

	/**
	 * Debuxa a interface superposta.
	 * 
	 * @param g contexto gráfico do <code>Canvas</code>
	 */
	public final void paintOverlay(Graphics g) {
		GameState.dialog.paint(g);
	}

	/* MÉTODOS ÚTILS =================================================================== */

	public static void paintSplash(Graphics g) {
		if (lqaResources[0] != null) {
			// Splash, title and menu paint a fixed 240x300 area rather than the canvas size.
			g.setClip(0, 0, 240, 300);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 300);

			lqaResources[0].draw(g, 0, (System.currentTimeMillis() - GameState.splashStart), 15, 150, false);

		}
	}

	public static void paintTitleImage(Graphics g) {
		if (images[6] != null) {
			g.setClip(0, 0, 240, 300);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 300);

			drawAnchoredImage(g, 6, 120, 150, Graphics.HCENTER
					| Graphics.VCENTER);

		}
	}

	public static void paintMenuLabels(Graphics g) {
		g.setClip(0, 0, 240, 300);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 300);

		fonts[0].drawString(g, texts[1].toCharArray(), 120, 150, Graphics.HCENTER
				| Graphics.VCENTER);

		fonts[0].drawString(g, texts[2].toCharArray(), 2, 298, Graphics.LEFT | Graphics.BASELINE);

		fonts[0].drawString(g, texts[3].toCharArray(), 238, 298, Graphics.RIGHT | Graphics.BASELINE);

	}

	/**
	 * ------------------------------------------------------
	 * Debuxado da barra de progreso da carga de recursos
	 * ------------------------------------------------------
	 * 
	 * @param g contexto gráfico da canvas.
	 */
	public final void paintProgressBar(Graphics g) {
		if (images[7] != null) {
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

			drawAnchoredImage(g, 7, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x000000);
		g.fillRect(8, 288, 223, 6);

		g.setColor(0xFFFFFF);
		g.drawRect(8, 288, 223, 6);

		g.setColor(0xFF0000);

		// The bar is 220 px at full progress. For example, 3 of 12 loaded gives 55 px. loadTotal
		// must be non-zero, or the division throws.
		g.fillRect(10, 290, (GameState.loadedCount * 220) / GameState.loadTotal, 3);

	}

	public final void paintStage(Graphics g) {
		switch (GameState.state) {
		/** DEBUXADO DO PANEL DE RESULTADOS ----------------- */
		case 6:

			fonts[0].drawString(g, texts[35].toCharArray(), GameState.panelX[1], GameState.panelY[1], Graphics.TOP | Graphics.HCENTER);

			lqaResources[2].draw(g, GameState.levelAnimations[GameState.level], System.currentTimeMillis() - Timeline.startTime, GameState.panelX[4], GameState.panelY[4] + 0, true);

			/* ---------- NOME DO NIVEL ------------------------------------------ */
			tileArea(g, 0, GameState.panelY[2], 240, 40);
			textBuffer.setLength(0);
			textBuffer.append(texts[28]);
			textBuffer.append(" ");
			textBuffer.append((GameState.level + 1));
			textBuffer.append("/");
			textBuffer.append(50);
			fonts[3].drawString(g, textBuffer.toString().toCharArray(), GameState.panelX[2], GameState.panelY[2] + 5, Graphics.TOP | Graphics.HCENTER);

			fonts[0].drawString(g, GameState.levelNames[GameState.level].toCharArray(), GameState.panelX[2], GameState.panelY[2] + 5 + fonts[0].height + 8, Graphics.TOP | Graphics.HCENTER);

			tileArea(g, GameState.panelX[6], GameState.panelY[6], 240, 75);

			textBuffer.setLength(0);
			textBuffer.append(ResourceLoader.replace(texts[36], "%%STARS%%", Integer.toString(GameState.stars)));

			fonts[2].drawString(g, textBuffer.toString().toCharArray(), GameState.panelX[6] + 120, GameState.panelY[6] + 5, Graphics.TOP | Graphics.HCENTER);

			textBuffer.setLength(0);
			textBuffer.append(texts[39]);
			textBuffer.append(": ");
			textBuffer.append(GameState.resultValue);
			fonts[2].drawString(g, textBuffer.toString().toCharArray(), GameState.panelX[6] + 120, GameState.panelY[6] + (5 + fonts[0].height), Graphics.TOP | Graphics.HCENTER);

			// If fewer stars were earned than the level requires, the required count is shown.
			// Otherwise it shows either text 38, or the best time, record and bonus stars when
			// bonus stars exist.
			if (GameState.stars < GameState.requiredStars[GameState.level]) {
				textBuffer.setLength(0);
				textBuffer.append(ResourceLoader.replace(texts[37], "%%STARS%%", Integer.toString(GameState.requiredStars[GameState.level])));
				fonts[3].drawWrapped(g, textBuffer.toString().toCharArray(), 5, GameState.panelY[6] + 3 * (fonts[0].height + 4), 230, 36, Graphics.TOP | Graphics.HCENTER);

			} else {

				if (GameState.bonusStars[GameState.level] == 0) {
					fonts[0].drawWrapped(g, texts[38].toCharArray(), 5, GameState.panelY[6] + 3 * (fonts[0].height + 4), 230, 36, Graphics.TOP | Graphics.HCENTER);
				} else {

					textBuffer.setLength(0);
					textBuffer.append(texts[40]);
					textBuffer.append(": ");
					textBuffer.append(GameState.timer.format(4, GameState.bestTimes[GameState.level]));
					fonts[1].drawString(g, textBuffer.toString().toCharArray(), GameState.panelX[6] + 120, GameState.panelY[6] + 3 * (fonts[0].height + 5), Graphics.TOP | Graphics.HCENTER);

					textBuffer.setLength(0);
					textBuffer.append(texts[41]);
					textBuffer.append(": ");
					textBuffer.append(GameState.levelRecords[GameState.level]);
					fonts[1].drawString(g, textBuffer.toString().toCharArray(), GameState.panelX[6] + 120, GameState.panelY[6] + 4 * (fonts[0].height + 5), Graphics.TOP | Graphics.HCENTER);

					textBuffer.setLength(0);
					textBuffer.append(GameState.bonusStars[GameState.level]);
					textBuffer.append(" ");
					textBuffer.append(texts[29]);

					fonts[1].drawString(g, textBuffer.toString().toCharArray(), GameState.panelX[6] + 15 + 20, GameState.panelY[6] + 3 * (fonts[0].height + 5), Graphics.TOP | Graphics.HCENTER);

					fonts[1].drawString(g, textBuffer.toString().toCharArray(), GameState.panelX[6] + 240 - 55 + 20, GameState.panelY[6] + 3 * (fonts[0].height + 5), Graphics.TOP | Graphics.HCENTER);

					drawStars(g, GameState.bonusStars[GameState.level], GameState.panelX[6] + 40, GameState.panelY[6] + 4 + 4 * (fonts[0].height + 5));

					drawStars(g, GameState.bonusStars[GameState.level], GameState.panelX[6] + 240 - 31, GameState.panelY[6] + 4 + 4 * (fonts[0].height + 5));
				}
			}

			/* ---------- DEBUXADO DE BARRAS ----------------------------------- */
			g.setColor(0xFFFFFF);

			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			g.setStrokeStyle(Graphics.SOLID);

			g.drawLine(GameState.panelX[2] - 60, GameState.panelY[2] + 5 + fonts[0].height + 3, GameState.panelX[2] + 60, GameState.panelY[2] + 5
					+ fonts[0].height + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(GameState.panelX[6] + 120 - 100, GameState.panelY[6] + 2 * (fonts[0].height + 5) + 3, GameState.panelX[6] + 120 + 100, GameState.panelY[6]
					+ 2 * (fonts[0].height + 5) + 3);

			drawAnchoredImage(g, 11, GameState.panelX[3], GameState.panelY[3], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, GameState.panelX[5], GameState.panelY[5], Graphics.HCENTER | Graphics.VCENTER);

			Sprites.paint(g, lqaResources[3]);

			drawAnchoredImage(g, 8, GameState.panelX[0], GameState.panelY[0], Graphics.TOP | Graphics.HCENTER);
			break;

		/** DEBUXADO DO PANEL DE MISIÓN ------------- */
		case 9:

			tileArea(g, 0, GameState.panelY[7], 240, GameState.panelHeight[7]);
			tileArea(g, 0, GameState.panelY[8], 240, GameState.panelHeight[8]);
			fonts[3].drawString(g, texts[50].toString().toCharArray(), 120, GameState.panelY[7] + 5, Graphics.HCENTER | Graphics.TOP);

			/* SUBTITULO DA MISIÓN */
			fonts[2].drawString(g, GameState.missionTitles[GameState.mission].toCharArray(), 120, GameState.panelY[7] + 22, Graphics.HCENTER | Graphics.TOP);

			/* DESCRIPCIÓN DA MISIÓN */
			fonts[1].drawWrapped(g, GameState.missionDescriptions[GameState.mission].toString().toCharArray(), 2, GameState.panelY[7] + 5 + 2 * fonts[0].height + 22, 236, 30, Graphics.HCENTER | Graphics.TOP);

			lqaResources[12].draw(g, 1, System.currentTimeMillis(), 120, GameState.panelY[7] + 5 + 4 * fonts[0].height + 37, true);

			textBuffer.setLength(0);
			textBuffer.append(GameState.missionRewards[GameState.mission]);
			textBuffer.append(" ");
			textBuffer.append(texts[30]);
			fonts[0].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5 + 4 * fonts[0].height + 50, Graphics.HCENTER | Graphics.TOP);

			/* liñas */
			g.setClip(0, GameState.panelY[7], GameState.screenWidth, 120);
			g.setColor(0xFFFFFF);
			g.setStrokeStyle(Graphics.SOLID);

			// The line grows 10 px per side per frame after frame 5 and is capped at 60 (solid) or
			// 90 (dotted). For example, frame 8 gives a half-width of 30. Before frame 5 the min
			// gives a negative value, so the endpoints swap.
			g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3, 120 + Math.min(10 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15, 120 + Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15);
			break;

		case 15:
			tileArea(g, 0, GameState.panelY[7], 240, GameState.panelHeight[7]);
			tileArea(g, 0, GameState.panelY[8], 240, GameState.panelHeight[8]);
			// Panel content is drawn only once panel 7 has reached its target. While it is still
			// moving, the frame and flash timer are reset each paint, so the animations start when
			// the panel settles.
			if (GameState.panelY[7] == GameState.panelTargetY[7]) {
				if (System.currentTimeMillis() - flashStart < 400) {
					lqaResources[11].draw(g, 0, System.currentTimeMillis() - flashStart, 120, 150, false);
				}

				textBuffer.setLength(0);
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				textBuffer.append((GameState.level + 1));
				fonts[3].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5, Graphics.HCENTER | Graphics.TOP);

				fonts[0].drawString(g, GameState.levelNames[GameState.level].toCharArray(), 120, GameState.panelY[7] + 20, Graphics.HCENTER | Graphics.TOP);

				if (GameState.frame > 10)
					fonts[1].drawWrapped(g, GameState.levelDescriptions[GameState.level].toCharArray(), 10, GameState.panelY[7] + 5 + 2 * fonts[0].height + 20, 220, 65, Graphics.HCENTER | Graphics.TOP);

				/* texto intermitente */
				if (GameState.frame > 15 && GameState.frame % 14 < 7) {
					fonts[2].drawString(g, texts[45].toCharArray(), 120, GameState.panelY[7] + 112, Graphics.HCENTER | Graphics.BASELINE);
				}

				/* liñas */
				if (GameState.frame > 5) {
					g.setClip(0, GameState.panelY[7], GameState.screenWidth, 120);
					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.drawLine(120 - Math.min(12 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3, 120 + Math.min(12 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3);

					g.setStrokeStyle(Graphics.DOTTED);

					g.drawLine(120 - Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15, 120 + Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15);

					g.drawLine(120 - Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 95, 120 + Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 95);

				}

			} else {
				GameState.frame = 0;
				flashStart = System.currentTimeMillis();
			}
			drawAnchoredImage(g, 11, GameState.panelX[4], GameState.panelY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, GameState.panelX[6], GameState.panelY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		case 16:
			tileArea(g, 0, GameState.panelY[7], 240, GameState.panelHeight[7]);
			tileArea(g, 0, GameState.panelY[8], 240, GameState.panelHeight[8]);

			textBuffer.setLength(0);
			textBuffer.append(texts[28]);
			textBuffer.append(" ");
			textBuffer.append((GameState.level + 1));
			fonts[3].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5, Graphics.HCENTER | Graphics.TOP);

			fonts[0].drawString(g, GameState.levelNames[GameState.level].toCharArray(), 120, GameState.panelY[7] + 20, Graphics.HCENTER | Graphics.TOP);

			fonts[1].drawWrapped(g, GameState.levelDescriptions[GameState.level].toCharArray(), 10, GameState.panelY[7] + 5 + 2 * fonts[0].height + 20, 220, 65, Graphics.HCENTER | Graphics.TOP);

			fonts[2].drawString(g, texts[45].toCharArray(), 120, GameState.panelY[7] + 112, Graphics.HCENTER | Graphics.BASELINE);

			/* liñas */
			g.setClip(0, GameState.panelY[7], GameState.screenWidth, 120);
			g.setColor(0xFFFFFF);
			g.setStrokeStyle(Graphics.SOLID);

			g.drawLine(120 - Math.min(12 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3, 120 + Math.min(12 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(120 - Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15, 120 + Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15);

			g.drawLine(120 - Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 95, 120 + Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 95);

			drawAnchoredImage(g, 11, GameState.panelX[4], GameState.panelY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, GameState.panelX[6], GameState.panelY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		case 22:
			tileArea(g, 0, GameState.panelY[7], 240, GameState.panelHeight[7]);
			tileArea(g, 0, GameState.panelY[8], 240, GameState.panelHeight[8]);
			textBuffer.setLength(0);
			textBuffer.append(texts[28]);
			textBuffer.append(" ");
			textBuffer.append((GameState.level + 1));
			fonts[3].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5, Graphics.HCENTER | Graphics.TOP);

			fonts[0].drawString(g, GameState.levelNames[GameState.level].toCharArray(), 120, GameState.panelY[7] + 20, Graphics.HCENTER | Graphics.TOP);

			fonts[1].drawWrapped(g, GameState.levelDescriptions[GameState.level].toCharArray(), 10, GameState.panelY[7] + 5 + 2 * fonts[0].height + 20, 220, 65, Graphics.HCENTER | Graphics.TOP);

			if (GameState.frame > 15) {
				if (GameState.frame % 14 < 7) {
					fonts[2].drawString(g, texts[8].toCharArray(), 120, GameState.panelY[7] + 112, Graphics.HCENTER | Graphics.BASELINE);
				}
			}

			/* liñas */
			g.setClip(0, GameState.panelY[7], GameState.screenWidth, 120);
			g.setColor(0xFFFFFF);
			g.setStrokeStyle(Graphics.SOLID);

			g.drawLine(120 - Math.min(12 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3, 120 + Math.min(12 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3);

			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(120 - Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15, 120 + Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15);

			g.drawLine(120 - Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 95, 120 + Math.min(15 * (GameState.frame - 5), 90), GameState.panelY[7] + 95);

			break;

		case 18:
		case 19:
			tileArea(g, 0, GameState.panelY[7], 240, GameState.panelHeight[7]);
			tileArea(g, 0, GameState.panelY[8], 240, GameState.panelHeight[8]);

			if (GameState.panelY[7] == GameState.panelTargetY[7]) {
				if (GameState.frame < 10) {
					// The white bar is 20 px tall at frame 0 and loses 3 px per frame, around the
					// panel-8 edge. At frame 6 it is 2 px tall. The guard frame < 10 keeps the
					// height positive; at frame 7 it would reach -1.
					g.setClip(0, GameState.panelY[8] - (20 - 3 * Math.min(GameState.frame, 10)) / 2, GameState.screenWidth, 20 - 3 * Math.min(GameState.frame, 10));

					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.fillRect(0, GameState.panelY[8] - (20 - 3 * Math.min(GameState.frame, 10)) / 2, GameState.screenWidth, 20 - 3 * Math.min(GameState.frame, 10));
				}

				textBuffer.setLength(0);
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				textBuffer.append((GameState.level + 1));
				textBuffer.append("/");
				textBuffer.append(50);
				fonts[3].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5, Graphics.HCENTER | Graphics.TOP);

				fonts[0].drawString(g, GameState.levelNames[GameState.level].toCharArray(), 120, GameState.panelY[7] + 20, Graphics.HCENTER | Graphics.TOP);

				if (GameState.frame > 10) {
					if (GameState.state == 18) {
						fonts[3].drawString(g, texts[32].toCharArray(), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
					} else {
						fonts[3].drawString(g, texts[59].toCharArray(), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
					}
				}

				/* liñas */
				if (GameState.frame > 5) {
					g.setClip(0, GameState.panelY[7], GameState.screenWidth, 120);
					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3, 120 + Math.min(10 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3);

					g.setStrokeStyle(Graphics.DOTTED);
					g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15, 120 + Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15);

					g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 103, 120 + Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 103);
				}
			} else {
				GameState.frame = 0;
			}
			drawAnchoredImage(g, 11, GameState.panelX[4], GameState.panelY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, GameState.panelX[6], GameState.panelY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		case 17:
			tileArea(g, 0, GameState.panelY[7], 240, GameState.panelHeight[7]);
			tileArea(g, 0, GameState.panelY[8], 240, GameState.panelHeight[8]);

			if (GameState.panelY[7] == GameState.panelTargetY[7]) {
				if (GameState.frame < 10) {
					g.setClip(0, GameState.panelY[8] - (20 - 3 * Math.min(GameState.frame, 10)) / 2, GameState.screenWidth, 20 - 3 * Math.min(GameState.frame, 10));

					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.fillRect(0, GameState.panelY[8] - (20 - 3 * Math.min(GameState.frame, 10)) / 2, GameState.screenWidth, 20 - 3 * Math.min(GameState.frame, 10));
				}

				textBuffer.setLength(0);
				textBuffer.append(ResourceLoader.replace(texts[31], "%%NUMBER%%", Integer.toString(GameState.level + 1)));

				fonts[3].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5, Graphics.HCENTER | Graphics.TOP);
				fonts[0].drawString(g, GameState.levelNames[GameState.level].toCharArray(), 120, GameState.panelY[7] + 20, Graphics.HCENTER | Graphics.TOP);

				if (GameState.frame > 10) {

					textBuffer.setLength(0);
					textBuffer.append(texts[42]);
					textBuffer.append(": ");
					textBuffer.append(GameState.levelTime);

					fonts[1].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5 + 2 * fonts[0].height + 22, Graphics.HCENTER | Graphics.TOP);
				}

				if (GameState.frame > 15) {
					textBuffer.setLength(0);
					textBuffer.append(texts[43]);
					textBuffer.append(": ");
					textBuffer.append(GameState.levelScore);

					fonts[1].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5 + 3 * fonts[0].height + 24, Graphics.HCENTER | Graphics.TOP);
				}

				if (GameState.frame > 20) {

					textBuffer.setLength(0);
					textBuffer.append(ResourceLoader.replace(texts[44], "%%STARS%%", Integer.toString(GameState.earnedStars)));
					fonts[1].drawString(g, textBuffer.toString().toCharArray(), 120, GameState.panelY[7] + 5 + 4 * fonts[0].height + 26, Graphics.HCENTER | Graphics.TOP);

				}

				if (GameState.frame > 25) {
					// Five stars are drawn, and the last 5 - earnedStars of them are drawn empty.
					drawStarsCount(g, 5, 5 - GameState.earnedStars, 125, GameState.panelY[7] + 5 + 4 * fonts[0].height + 45);
				}

				/* liñas */
				if (GameState.frame > 5) {
					g.setClip(0, GameState.panelY[7], GameState.screenWidth, 120);
					g.setColor(0xFFFFFF);
					g.setStrokeStyle(Graphics.SOLID);

					g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3, 120 + Math.min(10 * (GameState.frame - 5), 60), GameState.panelY[7] + 5 + fonts[0].height + 3);

					g.setStrokeStyle(Graphics.DOTTED);
					g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15, 120 + Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 5 + 2 * fonts[0].height + 15);

					g.drawLine(120 - Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 103, 120 + Math.min(10 * (GameState.frame - 5), 90), GameState.panelY[7] + 103);
				}
			} else {
				GameState.frame = 0;
			}
			drawAnchoredImage(g, 11, GameState.panelX[4], GameState.panelY[4], Graphics.HCENTER | Graphics.VCENTER);

			drawAnchoredImage(g, 12, GameState.panelX[6], GameState.panelY[6], Graphics.HCENTER | Graphics.VCENTER);

			break;

		}

	}

	public final void paintHud(Graphics g) {
		fonts[0].drawString(g, texts[46].toCharArray(), 5, 5, Graphics.TOP | Graphics.LEFT);

		if (Options.mode == 0)
			fonts[2].drawString(g, texts[47].toCharArray(), 5, 18, Graphics.TOP | Graphics.LEFT);
		else
			fonts[2].drawString(g, texts[48].toCharArray(), 5, 18, Graphics.TOP | Graphics.LEFT);

		fonts[0].drawString(g, texts[42].toCharArray(), 235, 5, Graphics.TOP | Graphics.RIGHT);

		fonts[2].drawString(g, GameState.timer.formatElapsed(4).toCharArray(), 235, 18, Graphics.TOP | Graphics.RIGHT);

		// The star rating drops one star for every 10 s after 61 s of elapsed time; 91 s or more
		// leaves a single full star.
		if (GameState.timer.elapsed() < 61000)
			drawStars(g, 5, 215, 36);
		else if (GameState.timer.elapsed() < 71000)
			drawStarsCount(g, 5, 1, 215, 36);
		else if (GameState.timer.elapsed() < 81000)
			drawStarsCount(g, 5, 2, 215, 36);
		else if (GameState.timer.elapsed() < 91000)
			drawStarsCount(g, 5, 3, 215, 36);
		else
			drawStarsCount(g, 5, 4, 215, 36);

	}

	public final void paintTransition(Graphics g) {

		if (GameState.inTransition) {

			drawAnchoredImage(g, GameState.transitionFrom, 120, 150, Graphics.HCENTER | Graphics.VCENTER);

			switch (GameState.transitionType) {
			case -1:
				// The four narrowing strips (16, 12, 8 and 4 pixels wide) trail the solid area,
				// giving a dissolving edge that sweeps left to right. The sweep ends once the step
				// passes 80, about 320 px.
				g.setClip(0, 0, GameState.transitionStep * 4, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(GameState.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((GameState.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((GameState.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((GameState.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				// The background is switched only when the sweep finishes. Until then the new
				// image is drawn only through the strip clips, on top of the old one.
				if (GameState.transitionStep > 80) {
					GameState.inTransition = false;
					GameState.background = GameState.transitionTo;
				} else {
					GameState.transitionStep += 4;
				}
				break;

			case 0:
				// This type wipes from both sides at once. With a step of 3 per frame it ends
				// after the step passes 50, when the two solid areas (0..200 and 40..240) already
				// overlap.
				g.setClip(0, 0, GameState.transitionStep * 4, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				// The x is clamped to 0 because at a large step 240 - step * 4 goes negative. The
				// clip width is not reduced, since the clip is intersected with the screen anyway.
				g.setClip(Math.max(0, 240 - GameState.transitionStep * 4), 0, 240, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(GameState.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((GameState.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((GameState.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip((GameState.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (GameState.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (GameState.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (GameState.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - GameState.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				if (GameState.transitionStep > 50) {
					GameState.inTransition = false;
					GameState.background = GameState.transitionTo;
				} else
					GameState.transitionStep += 3;

				break;

			case 1:
				// This is the mirror of type -1: the image is revealed from the right edge
				// leftward, with the narrowing strips leading on the left.
				g.setClip(Math.max(0, 240 - GameState.transitionStep * 4), 0, 240, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (GameState.transitionStep + 19) * 4, 0, 4, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (GameState.transitionStep + 13) * 4, 0, 8, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - (GameState.transitionStep + 7) * 4, 0, 12, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				g.setClip(240 - GameState.transitionStep * 4, 0, 16, 300);
				g.drawImage(images[GameState.transitionTo], 120, 150, Graphics.HCENTER | Graphics.VCENTER);

				if (GameState.transitionStep > 80) {
					GameState.inTransition = false;
					GameState.background = GameState.transitionTo;
				} else
					GameState.transitionStep += 4;
				break;
			}

		} else {
			drawAnchoredImage(g, GameState.background, 120, 150, Graphics.HCENTER | Graphics.VCENTER);

			if ((System.currentTimeMillis() - GameState.backgroundTime > 200) && (GameState.background != GameState.nextBackground)) {
				GameState.inTransition = true;
				// The step starts at -20 so the widest strip, at (step + 19) * 4, begins just off
				// the left edge; at step -20 it sits at x = -4.
				GameState.transitionStep = -20;
				GameState.transitionTo = GameState.nextBackground;
				GameState.transitionFrom = GameState.background;
				GameState.transitionType = GameState.nextTransitionType;
			}

		}
	}

	/**
	 * Tiles image 10 in 20x20 cells, clipping the last row and column to the area. The loops use
	 * <=, so when a size is a multiple of 20 there is one extra pass with a zero-size clip, which
	 * draws nothing.
	 */
	public static void tileArea(Graphics g, int x, int y, int width, int height) {

		for (int j = 0; j <= width / 20; j++) {
			for (int k = 0; k <= height / 20; k++) {
				// Anchor 20 is TOP | LEFT.
				g.setClip(x + j * 20, y + k * 20, Math.min(width - j * 20, 20), Math.min(height - k * 20, 20));
				g.drawImage(images[10], x + j * 20, y + k * 20, 20);
			}
		}
	}

	/**
	 * Builds a frame from image 9: 8 px corners, 20 px edge and fill tiles. The width and height
	 * should be at least 16.
	 */
	public static void drawFrame(Graphics g, int x, int y, int width, int height) {

		// TOP LEFT
		g.setClip(x, y, 8, 8);
		g.drawImage(images[9], x, y, 20);
		// TOP RIGHT

		g.setClip(x + width - 8, y, 8, 8);
		g.drawImage(images[9], x + width - 8 - 28, y, 20);
		// BOTTOM LEFT
		g.setClip(x, y + height - 8, 8, 8);
		g.drawImage(images[9], x, y + height - 8 - 28, 20);
		// BOTTOM RIGHT
		g.setClip(x + width - 8, y + height - 8, 8, 8);
		g.drawImage(images[9], x + width - 8 - 28, y + height - 8 - 28, 20);

		for (int i = 0; i <= (width - 16) / 20; i++) {
			g.setClip(x + 8 + i * 20, y, Math.min(width - 16 - i * 20, 20), 8);
			g.drawImage(images[9], x + i * 20, y, 20);

			g.setClip(x + 8 + i * 20, y + height - 8, Math.min(width - 16 - i * 20, 20), 8);
			g.drawImage(images[9], x + i * 20, y + height, 8 + 28);
		}

		for (int i = 0; i <= (height - 16) / 20; i++) {
			g.setClip(x, y + 8 + i * 20, 8, Math.min(height - 16 - i * 20, 20));
			g.drawImage(images[9], x, y + i * 20, 20);

			g.setClip(x + width - 8, y + 8 + i * 20, 8, Math.min(height - 16 - i * 20, 20));
			g.drawImage(images[9], x + width, y + i * 20, 24);
		}

		for (int i = 0; i <= (width - 16) / 20; i++) {
			for (int j = 0; j <= (height - 16) / 20; j++) {
				g.setClip(x + 8 + i * 20, y + 8 + j * 20, Math.min(width - 16 - i * 20, 20), Math.min(height - 16 - j * 20, 20));
				g.drawImage(images[9], x + i * 20, y + j * 20, 20);
			}
		}
	}

	private static void drawStars(Graphics g, int n, int x, int y) {
		for (int j = 0; j < n; j++) {
			// The n stars are centred on x, 10 px apart. Each star's animation is offset by 50 ms
			// so they do not move in step.
			lqaResources[4].draw(g, 0, System.currentTimeMillis() - (50 * j), x - 5 * n + 10 * j, y, true);
		}
	}

	/* debuxa n estrelas; as últimas u quedan baleiras */
	private static void drawStarsCount(Graphics g, int n, int u, int x, int y) {
		for (int j = 0; j < n; j++) {
			if (j < n - u) {
				lqaResources[4].draw(g, 0, System.currentTimeMillis() - (50 * j), x - 5 * n + 10 * j, y, true);
			} else {
				drawAnchoredImage(g, 15, x - 5 * n + 10 * j, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	/**
	 * The clip is set to the image's bounds for the anchor, so drawing is not cut short by an
	 * earlier clip. Any other anchor leaves the previous clip in place.
	 */
	public static void drawAnchoredImage(Graphics g, int img, int xpos, int ypos, int anchor) {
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

		// A missing image is logged and skipped rather than drawn. The clip has already been
		// changed at this point.
		if (images[img] == null) {
			System.out.println("*** resImages[" + img + "] is NULL");
			return;
		}
		g.drawImage(images[img], xpos, ypos, anchor);
	}

	public final void paintLoadingScreen(Graphics g) {
		// This centres image 8 and places the text below it, using half the screen height plus
		// half the image height plus 5.
		drawAnchoredImage(g, 8, ((Displayable) game).getWidth() >> 1, ((Displayable) game).getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);

		fonts[0].drawString(g, texts[58].toCharArray(), ((Displayable) game).getWidth() >> 1,
				(((Displayable) game).getHeight() + GameRenderer.images[8].getHeight() + 10) >> 1, Graphics.HCENTER | Graphics.TOP);

	}

}
