/*
 * Loads the game's text table, animated sprites, images and bitmap fonts into static slot arrays,
 * and paints the game's screens from them using layout, level, award and timer values held in
 * static fields of AwardGalleryCanvas. loadTexts fills the string table and the award point,
 * target and enabled tables, while loadResource and unloadResource fill and clear one cached slot
 * by numeric id and type. drawFrame clears the screen, advances the background transition and then
 * hands over to the current screen; the other draw methods serve particular states and mostly
 * index slots without null checks, so the resources they name must be loaded first. Helpers such
 * as fillTiles, drawFrameBox and drawImageAligned set the clip for each piece they draw and leave
 * it narrowed, which is why callers reset the clip before lines or full-screen fills.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The resource caches are static, so every renderer instance and the static helpers share one set
 * of loaded resources; only the canvas reference, textBuffer and startTime belong to an instance.
 */
public final class SceneRenderer
{
  /**
   * The canvas this renderer serves; loadTexts reads the MIDlet's application properties through
   * it and drawSlideToOpen reads the display size from it.
   */
  private AwardGalleryCanvas game;

	/**
	 * String table read by fixed position throughout this class; it stays null until loadTexts
	 * runs, so any draw method that reads it must come after that call.
	 */
	public static String[] texts = null;

  /**
   * Animated sprites read from "/resN.lqa", where the slot number is the resource id N; with 14
   * slots the valid ids are 0 to 13.
   */
  public static AnimSprite[] lqaResources = new AnimSprite[14];

  /**
   * Images read from "/resN.gnp" by id; 27 slots, so ids 0 to 26.
   */
  public static Image[] pngImages = new Image[27];
  /**
   * Width and height are cached when an image loads so drawImageAligned can size its clip without
   * querying the image; unloadResource leaves these entries as they were.
   */
  public static int[] imageWidths = new int[27];
  public static int[] imageHeights = new int[27];

  /**
   * Bitmap fonts read from "/resN.ssf"; four slots, ids 0 to 3.
   */
  public static BitmapFont[] ssfFonts = new BitmapFont[4];

  /**
   * Scratch buffer shared by drawGameState to build labels without new buffers each frame; every
   * use starts with setLength(0) so text from the previous label does not carry over.
   */
  public StringBuffer textBuffer = new StringBuffer();
  
  public SceneRenderer(AwardGalleryCanvas game)
  {
    this.game = game;
  }


  /**
   * Reads the string table and resets the award tables: names, descriptions, locked state and
   * enabled state for all 25 awards, plus fixed point values and targets per award group.
   */
  public final void loadTexts()
  {
	// Drops the previous table before the file is read and split, so the old array is no longer
	// reachable from here while the new one is built.
	texts = null;
	// Called before any award array below is written.
	AwardGalleryCanvas.initArrays();
	// The count passed to splitStrings is 212; the class reads positions up to 210 elsewhere.
	texts = ResourceLoader.splitStrings(ResourceLoader.readResource("/texts.dat"), 212);
	// Entry 34 has its "%%SRL%%" line removed and its version placeholder filled from the
	// MIDlet-Version attribute of the application descriptor.
	texts[34] = ResourceLoader.replace(texts[34], "%%SRL%%\n", "");
	texts[34] = ResourceLoader.replace(texts[34], "%%VERSION%%", ((MIDlet) this.game.midlet).getAppProperty("MIDlet-Version"));
    // Award names and descriptions sit in pairs from position 60 on; award i uses 60 + 2i and 61 +
    // 2i, so award 3 reads positions 66 and 67 and the last award, 24, reads 108 and 109.
    for (int i = 0; i < 25; i++)
    {
      AwardGalleryCanvas.awardNames[i] = texts[60 + 2 * i];
      AwardGalleryCanvas.awardDescriptions[i] = texts[60 + 2 * i + 1];
      // Every award starts locked and enabled; the groups from 17 on are disabled again further
      // down.
      AwardGalleryCanvas.awardUnlocked[i] = false;
      AwardGalleryCanvas.awardEnabled[i] = true;
    }
    // First group, awards 0 to 4: points and targets pair by index, so award 2 is worth 200 points
    // with a target of 30.
    AwardGalleryCanvas.awardPoints[0] = 100;
    AwardGalleryCanvas.awardPoints[1] = 150;
    AwardGalleryCanvas.awardPoints[2] = 200;
    AwardGalleryCanvas.awardPoints[3] = 250;
    AwardGalleryCanvas.awardPoints[4] = 500;
    AwardGalleryCanvas.awardTargets[0] = 10;
    AwardGalleryCanvas.awardTargets[1] = 20;
    AwardGalleryCanvas.awardTargets[2] = 30;
    AwardGalleryCanvas.awardTargets[3] = 40;
    AwardGalleryCanvas.awardTargets[4] = 50;
    // Second group, awards 5 to 8: 100 to 400 points for targets 50 to 200.
    AwardGalleryCanvas.awardPoints[5] = 100;
    AwardGalleryCanvas.awardPoints[6] = 200;
    AwardGalleryCanvas.awardPoints[7] = 300;
    AwardGalleryCanvas.awardPoints[8] = 400;
    AwardGalleryCanvas.awardTargets[5] = 50;
    AwardGalleryCanvas.awardTargets[6] = 100;
    AwardGalleryCanvas.awardTargets[7] = 150;
    AwardGalleryCanvas.awardTargets[8] = 200;
    // Third group, awards 9 to 12: 100 to 500 points for targets 10 to 40.
    AwardGalleryCanvas.awardPoints[9] = 100;
    AwardGalleryCanvas.awardPoints[10] = 150;
    AwardGalleryCanvas.awardPoints[11] = 250;
    AwardGalleryCanvas.awardPoints[12] = 500;
    AwardGalleryCanvas.awardTargets[9] = 10;
    AwardGalleryCanvas.awardTargets[10] = 20;
    AwardGalleryCanvas.awardTargets[11] = 30;
    AwardGalleryCanvas.awardTargets[12] = 40;
    // Fourth group, awards 13 to 16: 50 to 200 points for targets 50 to 500.
    AwardGalleryCanvas.awardPoints[13] = 50;
    AwardGalleryCanvas.awardPoints[14] = 100;
    AwardGalleryCanvas.awardPoints[15] = 150;
    AwardGalleryCanvas.awardPoints[16] = 200;
    AwardGalleryCanvas.awardTargets[13] = 50;
    AwardGalleryCanvas.awardTargets[14] = 100;
    AwardGalleryCanvas.awardTargets[15] = 200;
    AwardGalleryCanvas.awardTargets[16] = 500;    
    // Awards 17 and 18 get 50 points each but no target is written here, and both are disabled.
    AwardGalleryCanvas.awardPoints[17] = 50;
    AwardGalleryCanvas.awardPoints[18] = 50;
    AwardGalleryCanvas.awardEnabled[17] = false;
    AwardGalleryCanvas.awardEnabled[18] = false;
    // Awards 19 to 21 carry the largest targets, 9000, 18000 and 36000, and are disabled.
    AwardGalleryCanvas.awardPoints[19] = 100;
    AwardGalleryCanvas.awardPoints[20] = 200;
    AwardGalleryCanvas.awardPoints[21] = 300;
    AwardGalleryCanvas.awardTargets[19] = 9000;    
    AwardGalleryCanvas.awardTargets[20] = 18000;
    AwardGalleryCanvas.awardTargets[21] = 36000;
    AwardGalleryCanvas.awardEnabled[19] = false;
    AwardGalleryCanvas.awardEnabled[20] = false;
    AwardGalleryCanvas.awardEnabled[21] = false;
    // Awards 22 to 24 take 100 to 300 points for targets 50 to 200 and are disabled as well.
    AwardGalleryCanvas.awardPoints[22] = 100;
    AwardGalleryCanvas.awardPoints[23] = 200;
    AwardGalleryCanvas.awardPoints[24] = 300;
    AwardGalleryCanvas.awardTargets[22] = 50;
    AwardGalleryCanvas.awardTargets[23] = 100;
    AwardGalleryCanvas.awardTargets[24] = 200;
    AwardGalleryCanvas.awardEnabled[22] = false;
    AwardGalleryCanvas.awardEnabled[23] = false;
    AwardGalleryCanvas.awardEnabled[24] = false;    
  }

  /**
   * Loads one resource into its cache slot: type 0 is an animated sprite, type 1 an image, type 2
   * a bitmap font, and id picks both the slot and the file "/res" + id + extension, e.g. id 7 with
   * type 1 reads "/res7.gnp". A slot that is already filled is left alone, so repeated calls only
   * log; any other type value does nothing beyond the log line.
   */
  public static void loadResource(int id, int type)
  {
    String path = null;
    System.out.println("   Load resource res=" + id + " type=" + type);
    switch (type)
    {
    case 0: 
      // Cache check: the sprite file is read only when the slot is empty.
      if (lqaResources[id] == null)
      {
        path = "/res" + id + ".lqa";
        
        lqaResources[id] = new AnimSprite(ResourceLoader.readResource(path));
      }
      else
      {
        System.out.println("     RES_CACHE: LQA resource number " + id + " already loaded");
      }
      return;
    case 1: 
      if (pngImages[id] == null)
      {
        String extension = "gnp";
        if (extension.equals("gnp")) try
        {
          // Image.createImage throws IOException when the resource cannot be read; the exception
          // is printed and the method goes on.
          pngImages[id] = Image.createImage("/res" + id + ".gnp");
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        // The size is cached right after loading; drawImageAligned and drawLevelBadge read these
        // arrays instead of the image.
        imageWidths[id] = pngImages[id].getWidth();
        imageHeights[id] = pngImages[id].getHeight();
      }
      else
      {
        System.out.println("      RES_CACHE: PNG resource number " + id + " already loaded");
      }
      break;

    case 2: 
      if (ssfFonts[id] == null)
      {
        // The font is built from the raw bytes of the ".ssf" file.
        ssfFonts[id] = new BitmapFont(ResourceLoader.readResource("/res" + id + ".ssf"), null);
      }
      else
      {
        System.out.println("      RES_CACHE: SSF resource number " + id + " already loaded");
      }
      break;
    }
  }
  
  /**
   * Empties one cache slot so its object is no longer referenced from here; a later loadResource
   * with the same id and type reads the file again. An empty slot is only logged, and an unknown
   * type does nothing.
   */
  public static void unloadResource(int id, int type)
  {
    switch (type)
    {
    case 0: 
      if (lqaResources[id] == null)
      {
        System.out.println("      LQA resource number " + id + " is NOT in memory");
        return;
      }
      lqaResources[id] = null;
      System.out.println("      LQA resource number " + id + " unloaded");
      return;
    case 1: 
      if (pngImages[id] == null)
      {
        System.out.println("      PNG resource number " + id + " is NOT in memory");
        return;
      }
      pngImages[id] = null;
      System.out.println("      PNG resource number " + id + " unloaded");
      return;
    case 2: 
      if (ssfFonts[id] == null)
      {
        System.out.println("      SSF resource number " + id + " is NOT in memory");
        return;
      }
      ssfFonts[id] = null;
      System.out.println("      SSF resource number " + id + " unloaded");
      break;
    }
  }
  
  /**
   * Per-frame entry point: clears the whole screen to black with a full-screen clip, draws the
   * background or the transition in progress, and then lets the current screen paint on top.
   */
  public final void drawFrame(Graphics g)
  {
    // A full clip is set first because the previous frame may have left any narrowed rectangle
    // from a helper.
    g.setClip(0, 0, AwardGalleryCanvas.screenWidth, AwardGalleryCanvas.screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, AwardGalleryCanvas.screenWidth, AwardGalleryCanvas.screenHeight);
    
    // The background comes before the screen's own paint so the screen's content stays on top.
    drawTransition(g);

    AwardGalleryCanvas.currentScreen.paint(g);
  }
  
  /**
   * Delegates to the splash painter.
   */
  public final void drawOverlay(Graphics g)
  {
    SplashScreen.paintSplash(g);
  }
  
  /**
   * Delegates to the overlay object held by the canvas.
   */
  public final void drawPanel(Graphics g)
  {
    AwardGalleryCanvas.overlay.paint(g);
  }
  
  /**
   * Clears a fixed 240 by 320 area to black and shows a prompt: with font 1 and text 210 present,
   * that text is centred at (120, 160); otherwise a fallback in the system font is drawn.
   */
  public static void drawContinuePrompt(Graphics g)
  {
	int promptY = 106;
	String secondLine = "";
	String prompt = "Press 5 to continue";
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    // Both the font slot and the table entry are checked, so this path is skipped when the table
    // has not been loaded yet.
    if ((ssfFonts[1] != null) && (texts[210] != null))
    {
    	ssfFonts[1].drawString(g, texts[210].toCharArray(), 120, 160, 3);

        return;
    }
    
    
    
    
    // Fallback: white text in the small plain system font, anchored top centre (17) at x 120, y
    // 106.
    g.setColor(16777215);
    g.setFont(Font.getFont(0, 0, 8));
    g.drawString(prompt, 120, promptY, 17);
    if (!secondLine.equals(""))
    {
      g.drawString(secondLine, 120, promptY + g.getFont().getHeight(), 17);
    }
  }
  
  /**
   * Draws sprite 0 over a black screen; nothing is drawn while that sprite is not loaded.
   */
  public static void drawSplash(Graphics graphics)
  {
    if (lqaResources[0] != null)
    {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      
      // Passes the milliseconds elapsed since splashStartTime as the sprite's time argument, with
      // the sprite placed at (15, 160).
      lqaResources[0].draw(graphics, 0, System.currentTimeMillis() - AwardGalleryCanvas.splashStartTime, 15, 160, false);
    }
  }
  
  /**
   * Draws image 6 centred on a white screen; nothing is drawn while that image is not loaded.
   */
  public static void drawLogo(Graphics graphics)
  {
    if (pngImages[6] != null)
    {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 240, 320);
      drawImageAligned(graphics, 6, 120, 160, 3);
    }
  }
  
  /**
   * Draws three table entries with font 0 over black: entry 1 centred, entry 2 at the bottom left
   * and entry 3 at the bottom right, using the MIDP anchor values 68 (BASELINE|LEFT) and 72
   * (BASELINE|RIGHT) at y 318. Font 0 and the text table must already be loaded.
   */
  public static void drawMainMenu(Graphics graphics)
  {
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);
    ssfFonts[0].drawString(graphics, texts[1].toCharArray(), 120, 160, 3);
    ssfFonts[0].drawString(graphics, texts[2].toCharArray(), 2, 318, 68);
    ssfFonts[0].drawString(graphics, texts[3].toCharArray(), 238, 318, 72);
  }
  
  /**
   * Set and read only by state 15 in drawGameState, where it times the 400 ms sprite that plays
   * when the panel arrives.
   */
  public long startTime = 0L;
  
  /**
   * Draws image 7 as a backdrop when it is loaded, then a progress bar near the bottom whose red
   * fill is proportional to loadProgress out of loadTotal.
   */
  public final void drawLoadingBar(Graphics graphics)
  {
    if (pngImages[7] != null)
    {
      graphics.setClip(0, 0, AwardGalleryCanvas.screenWidth, AwardGalleryCanvas.screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, AwardGalleryCanvas.screenWidth, AwardGalleryCanvas.screenHeight);
      
      drawImageAligned(graphics, 7, 0, 0, 20);
    }
    // Black fill and white outline; drawRect with width 223 spans x 8 to 231, enclosing the fill
    // that starts at 10.
    graphics.setColor(0);
    graphics.fillRect(8, 308, 223, 6);
    graphics.setColor(16777215);
    graphics.drawRect(8, 308, 223, 6);
    
    graphics.setColor(16711680);
    // Multiplying before dividing keeps integer precision: progress 3 of 10 gives 3 * 220 / 10 =
    // 66 pixels. loadTotal must be non-zero.
    graphics.fillRect(10, 310, AwardGalleryCanvas.loadProgress * 220 / AwardGalleryCanvas.loadTotal, 3);
  }
  
  /**
   * Paints the content of several game states chosen by AwardGalleryCanvas.state, laying text,
   * tiles, sprites and animated divider lines out from the shared layoutX, layoutY and
   * layoutHeight tables. Several states grow their dividers and reveal lines step by step from
   * animTick once the panel at layout slot 7 has reached its target position.
   */
  public final void drawGameState(Graphics graphics)
  {
    switch (AwardGalleryCanvas.state)
    {
    // State 6: a header, a sprite for the current level, a tiled title strip with the level number
    // and name, and a tiled panel below with star total, score and per-level results.
    case 6: 
      ssfFonts[0].drawString(graphics, texts[35].toCharArray(), AwardGalleryCanvas.layoutX[1], AwardGalleryCanvas.layoutY[1], 17);
      
      // The frame argument is the current level's entry in levelAnimFrames and the time argument
      // is the milliseconds since Menu.lastChangeTime.
      lqaResources[2].draw(graphics, AwardGalleryCanvas.levelAnimFrames[AwardGalleryCanvas.currentLevel], System.currentTimeMillis() - Menu.lastChangeTime, AwardGalleryCanvas.layoutX[4], AwardGalleryCanvas.layoutY[4], true);
      

      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[2], 240, 40);
      
      // Builds entry 28, a space and "n/50"; currentLevel 4 yields entry 28 followed by " 5/50".
      this.textBuffer.setLength(0);
      this.textBuffer.append(texts[28]);
      this.textBuffer.append(" ");
      this.textBuffer.append(AwardGalleryCanvas.currentLevel + 1);
      this.textBuffer.append("/");
      this.textBuffer.append(50);
      ssfFonts[3].drawString(graphics, this.textBuffer.toString().toCharArray(), AwardGalleryCanvas.layoutX[2], AwardGalleryCanvas.layoutY[2] + 5, 17);
      
      // The level name goes one line height plus 8 pixels below the number line, leaving room for
      // the divider drawn at line height plus 3.
      ssfFonts[0].drawString(graphics, AwardGalleryCanvas.levelNames[AwardGalleryCanvas.currentLevel].toCharArray(), AwardGalleryCanvas.layoutX[2], AwardGalleryCanvas.layoutY[2] + 5 + ssfFonts[0].lineHeight + 8, 17);
      

      // Panel background: a 240 by 75 tiled area at layout point 6.
      fillTiles(graphics, AwardGalleryCanvas.layoutX[6], AwardGalleryCanvas.layoutY[6], 240, 75);
      
      this.textBuffer.setLength(0);
      // Entry 36 gets its "%%STARS%%" placeholder replaced by the player's total star count.
      this.textBuffer.append(ResourceLoader.replace(texts[36], "%%STARS%%", Integer.toString(AwardGalleryCanvas.starCount)));
      ssfFonts[2].drawString(graphics, this.textBuffer.toString().toCharArray(), AwardGalleryCanvas.layoutX[6] + 120, AwardGalleryCanvas.layoutY[6] + 5, 17);
      

      this.textBuffer.setLength(0);
      this.textBuffer.append(texts[39]);
      this.textBuffer.append(": ");
      this.textBuffer.append(AwardGalleryCanvas.totalScore);
      ssfFonts[2].drawString(graphics, this.textBuffer.toString().toCharArray(), AwardGalleryCanvas.layoutX[6] + 120, AwardGalleryCanvas.layoutY[6] + (ssfFonts[0].lineHeight + 7), 17);
      

      // Three cases: with too few stars the requirement text is shown, e.g. 25 stars against a
      // requirement of 30 shows entry 37 with "30"; with enough stars but none earned on this
      // level entry 38 is shown; otherwise the level's best time, best score and stars.
      if (AwardGalleryCanvas.starCount < AwardGalleryCanvas.requiredStars[AwardGalleryCanvas.currentLevel])
      {
        this.textBuffer.setLength(0);
        this.textBuffer.append(ResourceLoader.replace(texts[37], "%%STARS%%", Integer.toString(AwardGalleryCanvas.requiredStars[AwardGalleryCanvas.currentLevel])));
        // Wrapped into a 230-pixel-wide box starting at x 5, three line steps below the panel top.
        ssfFonts[3].drawWrapped(graphics, this.textBuffer.toString().toCharArray(), 5, AwardGalleryCanvas.layoutY[6] + 3 * (ssfFonts[0].lineHeight + 4), 230, 36, 17);
      }
      else if (AwardGalleryCanvas.levelStars[AwardGalleryCanvas.currentLevel] == 0)
      {
        ssfFonts[0].drawWrapped(graphics, texts[38].toCharArray(), 5, AwardGalleryCanvas.layoutY[6] + 3 * (ssfFonts[0].lineHeight + 4), 230, 36, 17);
      }
      else
      {
        this.textBuffer.setLength(0);
        this.textBuffer.append(texts[40]);
        this.textBuffer.append(": ");
        // The stored best time for the level is formatted by the shared timer object.
        this.textBuffer.append(AwardGalleryCanvas.timer.format(4, AwardGalleryCanvas.bestTimes[AwardGalleryCanvas.currentLevel]));
        ssfFonts[1].drawString(graphics, this.textBuffer.toString().toCharArray(), AwardGalleryCanvas.layoutX[6] + 120, AwardGalleryCanvas.layoutY[6] + 3 * (ssfFonts[0].lineHeight + 5), 17);
        
        this.textBuffer.setLength(0);
        this.textBuffer.append(texts[41]);
        this.textBuffer.append(": ");
        this.textBuffer.append(AwardGalleryCanvas.bestScores[AwardGalleryCanvas.currentLevel]);
        ssfFonts[1].drawString(graphics, this.textBuffer.toString().toCharArray(), AwardGalleryCanvas.layoutX[6] + 120, AwardGalleryCanvas.layoutY[6] + 4 * (ssfFonts[0].lineHeight + 5), 17);
        
        this.textBuffer.setLength(0);
        this.textBuffer.append(AwardGalleryCanvas.levelStars[AwardGalleryCanvas.currentLevel]);
        this.textBuffer.append(" ");
        this.textBuffer.append(texts[29]);
        // The star text is drawn at layoutX[6] + 35 here and again at layoutX[6] + 205 below; the
        // star rows that follow are centred at +40 and +209 under those labels.
        ssfFonts[1].drawString(graphics, this.textBuffer.toString().toCharArray(), AwardGalleryCanvas.layoutX[6] + 15 + 20, AwardGalleryCanvas.layoutY[6] + 3 * (ssfFonts[0].lineHeight + 5), 17);
        

        ssfFonts[1].drawString(graphics, this.textBuffer.toString().toCharArray(), AwardGalleryCanvas.layoutX[6] + 240 - 55 + 20, AwardGalleryCanvas.layoutY[6] + 3 * (ssfFonts[0].lineHeight + 5), 17);
        

        drawStarRow(graphics, AwardGalleryCanvas.levelStars[AwardGalleryCanvas.currentLevel], AwardGalleryCanvas.layoutX[6] + 40, AwardGalleryCanvas.layoutY[6] + 4 + 4 * (ssfFonts[0].lineHeight + 5));
        
        drawStarRow(graphics, AwardGalleryCanvas.levelStars[AwardGalleryCanvas.currentLevel], AwardGalleryCanvas.layoutX[6] + 240 - 31, AwardGalleryCanvas.layoutY[6] + 4 + 4 * (ssfFonts[0].lineHeight + 5));
      }
      // The clip is reset to the full screen because fillTiles and the font calls above may leave
      // it narrowed, and the dividers must not be cut off.
      graphics.setColor(16777215);
      graphics.setClip(0, 0, AwardGalleryCanvas.screenWidth, AwardGalleryCanvas.screenHeight);
      
      // Stroke style 0 is solid: a 120-pixel divider centred on layoutX[2] just under the level
      // number.
      graphics.setStrokeStyle(0);
      graphics.drawLine(AwardGalleryCanvas.layoutX[2] - 60, AwardGalleryCanvas.layoutY[2] + 5 + ssfFonts[0].lineHeight + 3, AwardGalleryCanvas.layoutX[2] + 60, AwardGalleryCanvas.layoutY[2] + 5 + ssfFonts[0].lineHeight + 3);
      

      // Stroke style 1 is dotted: a 200-pixel divider centred on the panel, two line steps below
      // its top.
      graphics.setStrokeStyle(1);
      graphics.drawLine(AwardGalleryCanvas.layoutX[6] + 120 - 100, AwardGalleryCanvas.layoutY[6] + 2 * (ssfFonts[0].lineHeight + 5) + 3, AwardGalleryCanvas.layoutX[6] + 120 + 100, AwardGalleryCanvas.layoutY[6] + 2 * (ssfFonts[0].lineHeight + 5) + 3);
      


      // Images 11 and 12 are centred on layout points 3 and 5, and image 8 is anchored top centre
      // at layout point 0.
      drawImageAligned(graphics, 11, AwardGalleryCanvas.layoutX[3], AwardGalleryCanvas.layoutY[3], 3);
      
      drawImageAligned(graphics, 12, AwardGalleryCanvas.layoutX[5], AwardGalleryCanvas.layoutY[5], 3);
      
      Panel.drawAnimation(graphics,lqaResources[3]);


      drawImageAligned(graphics, 8, AwardGalleryCanvas.layoutX[0], AwardGalleryCanvas.layoutY[0], 17);
      
      break;
    // State 9: details of the award at selectedAward, its name, wrapped description, a sprite and
    // its point value over two tiled areas, with the two dividers growing outward from x 120.
    case 9: 
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[7], 240, AwardGalleryCanvas.layoutHeight[7]);
      
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[8], 240, AwardGalleryCanvas.layoutHeight[8]);
      
      ssfFonts[3].drawString(graphics, texts[50].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5, 17);
      
      // selectedAward indexes the same award tables that loadTexts filled, so it must lie between
      // 0 and 24.
      ssfFonts[0].drawString(graphics, AwardGalleryCanvas.awardNames[AwardGalleryCanvas.selectedAward].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 23, 17);
      
      ssfFonts[1].drawWrapped(graphics, AwardGalleryCanvas.awardDescriptions[AwardGalleryCanvas.selectedAward].toCharArray(), 2, AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 22, 236, 30, 17);
      
      // Sprite 12 is drawn with the absolute current time rather than an elapsed one.
      lqaResources[12].draw(graphics, 1, System.currentTimeMillis(), 120, AwardGalleryCanvas.layoutY[7] + 5 + 4 * ssfFonts[0].lineHeight + 37, true);
      
      this.textBuffer.setLength(0);
      this.textBuffer.append(AwardGalleryCanvas.awardPoints[AwardGalleryCanvas.selectedAward]);
      this.textBuffer.append(" ");
      this.textBuffer.append(texts[30]);
      ssfFonts[0].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5 + 4 * ssfFonts[0].lineHeight + 50, 17);
      
      // The dividers are clipped to a 120-pixel band starting at the panel top.
      graphics.setClip(0, AwardGalleryCanvas.layoutY[7], AwardGalleryCanvas.screenWidth, 120);
      graphics.setColor(16777215);
      graphics.setStrokeStyle(0);
      // Half-width is 10 * (animTick - 5) clamped to 0..60: animTick 8 gives 30, a line from x 90
      // to 150, and from tick 11 on it stays 60 to 180. At tick 5 or lower both ends sit at 120.
      graphics.drawLine(120 - Math.max(0, Math.min(10 * (AwardGalleryCanvas.animTick - 5), 60)), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3, 120 + Math.max(0, Math.min(10 * (AwardGalleryCanvas.animTick - 5), 60)), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3);
      
      graphics.setStrokeStyle(1);
      // The dotted divider grows the same way up to a half-width of 90, reached at tick 14,
      // spanning x 30 to 210.
      graphics.drawLine(120 - Math.max(0, Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90)), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15, 120 + Math.max(0, Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90)), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15);
      
      break;
    // State 17: a results panel that reveals level number and name, then time, score, stars text
    // and star rating in stages as animTick rises, once the panel has settled.
    case 17: 
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[7], 240, AwardGalleryCanvas.layoutHeight[7]);
      
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[8], 240, AwardGalleryCanvas.layoutHeight[8]);
      // Nothing is staged until the panel's y reaches its target; while it is still moving,
      // animTick is held at 0 so the sequence starts from the beginning when it lands.
      if (AwardGalleryCanvas.layoutY[7] == AwardGalleryCanvas.layoutTargetY[7])
      {
        if (AwardGalleryCanvas.animTick < 10)
        {
          // A white flash band centred on layoutY[8] shrinks by 3 pixels per tick: height 20 at
          // tick 0, 8 at tick 4 (from layoutY[8] - 4), 2 at tick 6; from tick 7 the height is
          // negative and nothing is filled.
          graphics.setClip(0, AwardGalleryCanvas.layoutY[8] - (20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10)) / 2, AwardGalleryCanvas.screenWidth, 20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10));
          

          graphics.setColor(16777215);
          graphics.setStrokeStyle(0);
          graphics.fillRect(0, AwardGalleryCanvas.layoutY[8] - (20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10)) / 2, AwardGalleryCanvas.screenWidth, 20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10));
        }
        this.textBuffer.setLength(0);
        this.textBuffer.append(ResourceLoader.replace(texts[31],  "%%NUMBER%%", Integer.toString(AwardGalleryCanvas.currentLevel + 1)));
        ssfFonts[3].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5, 17);
        

        ssfFonts[0].drawString(graphics, AwardGalleryCanvas.levelNames[AwardGalleryCanvas.currentLevel].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 20, 17);
        
        // Staged reveal: time after tick 10, score after 15, stars text after 20 and the star
        // rating after 25, each a fixed step further down the panel.
        if (AwardGalleryCanvas.animTick > 10)
        {
          this.textBuffer.setLength(0);
          this.textBuffer.append(texts[42]);
          this.textBuffer.append(": ");
          this.textBuffer.append(AwardGalleryCanvas.resultTime);
          ssfFonts[1].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 22, 17);
        }
        if (AwardGalleryCanvas.animTick > 15)
        {
          this.textBuffer.setLength(0);
          this.textBuffer.append(texts[43]);
          this.textBuffer.append(": ");
          this.textBuffer.append(AwardGalleryCanvas.resultScore);
          ssfFonts[1].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5 + 3 * ssfFonts[0].lineHeight + 24, 17);
        }
        if (AwardGalleryCanvas.animTick > 20)
        {
          this.textBuffer.setLength(0);
          this.textBuffer.append(ResourceLoader.replace(texts[44], "%%STARS%%", Integer.toString(AwardGalleryCanvas.earnedStars)));
          ssfFonts[1].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5 + 4 * ssfFonts[0].lineHeight + 26, 17);
        }
        if (AwardGalleryCanvas.animTick > 25) {
          // Five star places with 5 - earnedStars empty: earnedStars 3 draws animated stars at x
          // 100, 110, 120 and image 15 at 130 and 140.
          drawStarRating(graphics, 5, 5 - AwardGalleryCanvas.earnedStars, 125, AwardGalleryCanvas.layoutY[7] + 5 + 4 * ssfFonts[0].lineHeight + 45);
        }
        // After tick 5 three dividers grow from x 120: the solid one to half-width 60 and two
        // dotted ones to 90, the last one fixed 103 pixels below the panel top.
        if (AwardGalleryCanvas.animTick > 5)
        {
          graphics.setClip(0, AwardGalleryCanvas.layoutY[7], AwardGalleryCanvas.screenWidth, 120);
          graphics.setColor(16777215);
          graphics.setStrokeStyle(0);
          graphics.drawLine(120 - Math.min(10 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3, 120 + Math.min(10 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3);
          


          graphics.setStrokeStyle(1);
          graphics.drawLine(120 - Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15, 120 + Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15);
          


          graphics.drawLine(120 - Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 103, 120 + Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 103);
        }
      }
      else
      {
        // Keeps the staged sequence at its start while the panel moves.
        AwardGalleryCanvas.animTick = 0;
      }
      // Images 11 and 12 are centred on layout points 4 and 6 in every branch.
      drawImageAligned(graphics, 11, AwardGalleryCanvas.layoutX[4], AwardGalleryCanvas.layoutY[4], 3);
      
      drawImageAligned(graphics, 12, AwardGalleryCanvas.layoutX[6], AwardGalleryCanvas.layoutY[6], 3);
      
      break;
    // States 18 and 19 share one layout: the same settling wait, flash band, level line and
    // dividers as state 17, and after tick 10 a single message whose entry and font depend on
    // which state is active.
    case 18: case 19: 
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[7], 240, AwardGalleryCanvas.layoutHeight[7]);
      
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[8], 240, AwardGalleryCanvas.layoutHeight[8]);
      if (AwardGalleryCanvas.layoutY[7] == AwardGalleryCanvas.layoutTargetY[7])
      {
        if (AwardGalleryCanvas.animTick < 10)
        {
          graphics.setClip(0, AwardGalleryCanvas.layoutY[8] - (20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10)) / 2, AwardGalleryCanvas.screenWidth, 20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10));
          

          graphics.setColor(16777215);
          graphics.setStrokeStyle(0);
          graphics.fillRect(0, AwardGalleryCanvas.layoutY[8] - (20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10)) / 2, AwardGalleryCanvas.screenWidth, 20 - 3 * Math.min(AwardGalleryCanvas.animTick, 10));
        }
        this.textBuffer.setLength(0);
        this.textBuffer.append(texts[28]);
        this.textBuffer.append(" ");
        this.textBuffer.append(AwardGalleryCanvas.currentLevel + 1);
        this.textBuffer.append("/");
        this.textBuffer.append(50);
        ssfFonts[3].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5, 17);
        

        ssfFonts[0].drawString(graphics, AwardGalleryCanvas.levelNames[AwardGalleryCanvas.currentLevel].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 20, 17);
        
        // State 18 shows entry 32 in font 1 and state 19 shows entry 59 in font 3, both centred at
        // (120, 170).
        if (AwardGalleryCanvas.animTick > 10) {
          if (AwardGalleryCanvas.state == 18) {
            ssfFonts[1].drawString(graphics, texts[32].toCharArray(), 120, 170, 3);
          } else {
            ssfFonts[3].drawString(graphics, texts[59].toCharArray(), 120, 170, 3);
          }
        }
        if (AwardGalleryCanvas.animTick > 5)
        {
          graphics.setClip(0, AwardGalleryCanvas.layoutY[7], AwardGalleryCanvas.screenWidth, 120);
          graphics.setColor(16777215);
          graphics.setStrokeStyle(0);
          graphics.drawLine(120 - Math.min(10 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3, 120 + Math.min(10 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3);
          


          graphics.setStrokeStyle(1);
          graphics.drawLine(120 - Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15, 120 + Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15);
          


          graphics.drawLine(120 - Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 103, 120 + Math.min(10 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 103);
        }
      }
      else
      {
        AwardGalleryCanvas.animTick = 0;
      }
      drawImageAligned(graphics, 11, AwardGalleryCanvas.layoutX[4], AwardGalleryCanvas.layoutY[4], 3);
      
      drawImageAligned(graphics, 12, AwardGalleryCanvas.layoutX[6], AwardGalleryCanvas.layoutY[6], 3);
      
      break;
    // State 15: level number, name and wrapped description with a blinking prompt; on arrival of
    // the panel, sprite 11 also plays for 400 ms.
    case 15: 
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[7], 240, AwardGalleryCanvas.layoutHeight[7]);
      
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[8], 240, AwardGalleryCanvas.layoutHeight[8]);
      if (AwardGalleryCanvas.layoutY[7] == AwardGalleryCanvas.layoutTargetY[7])
      {
        // startTime is reset every frame while the panel is moving, so the 400 ms window opens
        // when the panel reaches its target.
        if (System.currentTimeMillis() - this.startTime < 400L) {
          lqaResources[11].draw(graphics, 0, System.currentTimeMillis() - this.startTime, 120, 160, false);
        }
        this.textBuffer.setLength(0);
        this.textBuffer.append(texts[28]);
        this.textBuffer.append(" ");
        this.textBuffer.append(AwardGalleryCanvas.currentLevel + 1);
        ssfFonts[3].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5, 17);
        

        ssfFonts[0].drawString(graphics, AwardGalleryCanvas.levelNames[AwardGalleryCanvas.currentLevel].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 20, 17);
        
        if (AwardGalleryCanvas.animTick > 10) {
          // The description wraps in a 220-pixel box starting at x 10 and is limited by the value
          // 65 passed after the width.
          ssfFonts[1].drawWrapped(graphics, AwardGalleryCanvas.levelDescriptions[AwardGalleryCanvas.currentLevel].toCharArray(), 10, AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 20, 220, 65, 17);
        }
        // Blinks once animTick passes 15: shown when animTick % 14 is below 7, so ticks 16 to 20
        // show it, 21 to 27 hide it, and 28 to 34 show it again.
        if ((AwardGalleryCanvas.animTick > 15) && (AwardGalleryCanvas.animTick % 14 < 7)) {
          ssfFonts[2].drawString(graphics, texts[45].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 112, 65);
        }
        if (AwardGalleryCanvas.animTick > 5)
        {
          graphics.setClip(0, AwardGalleryCanvas.layoutY[7], AwardGalleryCanvas.screenWidth, 120);
          graphics.setColor(16777215);
          graphics.setStrokeStyle(0);
          // Faster growth than the other states: the solid divider reaches its half-width of 60 at
          // tick 10 and the dotted ones reach 90 at tick 11.
          graphics.drawLine(120 - Math.min(12 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3, 120 + Math.min(12 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3);
          


          graphics.setStrokeStyle(1);
          graphics.drawLine(120 - Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15, 120 + Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15);
          


          graphics.drawLine(120 - Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 95, 120 + Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 95);
        }
      }
      else
      {
        // Both the staged sequence and the 400 ms sprite window are restarted while the panel is
        // moving.
        AwardGalleryCanvas.animTick = 0;
        this.startTime = System.currentTimeMillis();
      }
      drawImageAligned(graphics, 11, AwardGalleryCanvas.layoutX[4], AwardGalleryCanvas.layoutY[4], 3);
      
      drawImageAligned(graphics, 12, AwardGalleryCanvas.layoutX[6], AwardGalleryCanvas.layoutY[6], 3);
      
      break;
    // State 16: the same content as state 15 but with no settling wait, no staging and a steady
    // prompt, with the dividers still sized from animTick.
    case 16: 
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[7], 240, AwardGalleryCanvas.layoutHeight[7]);
      
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[8], 240, AwardGalleryCanvas.layoutHeight[8]);
      
      this.textBuffer.setLength(0);
      this.textBuffer.append(texts[28]);
      this.textBuffer.append(" ");
      this.textBuffer.append(AwardGalleryCanvas.currentLevel + 1);
      ssfFonts[3].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5, 17);
      

      ssfFonts[0].drawString(graphics, AwardGalleryCanvas.levelNames[AwardGalleryCanvas.currentLevel].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 20, 17);
      
      ssfFonts[1].drawWrapped(graphics, AwardGalleryCanvas.levelDescriptions[AwardGalleryCanvas.currentLevel].toCharArray(), 10, AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 20, 220, 65, 17);
      

      ssfFonts[2].drawString(graphics, texts[45].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 112, 65);
      
      graphics.setClip(0, AwardGalleryCanvas.layoutY[7], AwardGalleryCanvas.screenWidth, 120);
      graphics.setColor(16777215);
      graphics.setStrokeStyle(0);
      graphics.drawLine(120 - Math.min(12 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3, 120 + Math.min(12 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3);
      


      graphics.setStrokeStyle(1);
      graphics.drawLine(120 - Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15, 120 + Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15);
      


      graphics.drawLine(120 - Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 95, 120 + Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 95);
      


      drawImageAligned(graphics, 11, AwardGalleryCanvas.layoutX[4], AwardGalleryCanvas.layoutY[4], 3);
      
      drawImageAligned(graphics, 12, AwardGalleryCanvas.layoutX[6], AwardGalleryCanvas.layoutY[6], 3);
      
      break;
    // State 22: like state 16, with entry 8 blinking on the same 7-on, 7-off pattern in place of
    // the steady prompt, and without images 11 and 12.
    case 22: 
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[7], 240, AwardGalleryCanvas.layoutHeight[7]);
      
      fillTiles(graphics, 0, AwardGalleryCanvas.layoutY[8], 240, AwardGalleryCanvas.layoutHeight[8]);
      
      this.textBuffer.setLength(0);
      this.textBuffer.append(texts[28]);
      this.textBuffer.append(" ");
      this.textBuffer.append(AwardGalleryCanvas.currentLevel + 1);
      ssfFonts[3].drawString(graphics, this.textBuffer.toString().toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 5, 17);
      
      ssfFonts[0].drawString(graphics, AwardGalleryCanvas.levelNames[AwardGalleryCanvas.currentLevel].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 20, 17);
      
      ssfFonts[1].drawWrapped(graphics, AwardGalleryCanvas.levelDescriptions[AwardGalleryCanvas.currentLevel].toCharArray(), 10, AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 20, 220, 65, 17);
      

      if ((AwardGalleryCanvas.animTick > 15) && (AwardGalleryCanvas.animTick % 14 < 7)) {
        ssfFonts[2].drawString(graphics, texts[8].toCharArray(), 120, AwardGalleryCanvas.layoutY[7] + 112, 65);
      }
      graphics.setClip(0, AwardGalleryCanvas.layoutY[7], AwardGalleryCanvas.screenWidth, 120);
      graphics.setColor(16777215);
      graphics.setStrokeStyle(0);
      graphics.drawLine(120 - Math.min(12 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3, 120 + Math.min(12 * (AwardGalleryCanvas.animTick - 5), 60), AwardGalleryCanvas.layoutY[7] + 5 + ssfFonts[0].lineHeight + 3);
      


      graphics.setStrokeStyle(1);
      graphics.drawLine(120 - Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15, 120 + Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 5 + 2 * ssfFonts[0].lineHeight + 15);
      


      graphics.drawLine(120 - Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 95, 120 + Math.min(15 * (AwardGalleryCanvas.animTick - 5), 90), AwardGalleryCanvas.layoutY[7] + 95);
      
      break;
    }
  }

  /**
   * Draws the in-play header: entry 46 with a mode-dependent line under it at the top left, the
   * time label with the running time at the top right (anchor 24 is TOP|RIGHT), and a star rating
   * that drops as the elapsed value passes fixed thresholds.
   */
  public final void drawStatusBar(Graphics graphics)
  {
    ssfFonts[0].drawString(graphics, texts[46].toCharArray(), 5, 5, 20);
    // Level.mode 0 picks entry 47; every other mode picks entry 48.
    if (Level.mode == 0) {
      ssfFonts[2].drawString(graphics, texts[47].toCharArray(), 5, 18, 20);
    } else {
      ssfFonts[2].drawString(graphics, texts[48].toCharArray(), 5, 18, 20);
    }
    ssfFonts[0].drawString(graphics, texts[42].toCharArray(), 235, 5, 24);
    ssfFonts[2].drawString(graphics, AwardGalleryCanvas.timer.formatElapsed(4).toCharArray(), 235, 18, 24);
    
    // Threshold example: an elapsed value of 60000 falls between 56000 and 66000, so the rating
    // shows two empty places, animated stars at x 190, 200 and 210 and image 15 at 220 and 230.
    // Below 46000 all five stars are animated.
    if (AwardGalleryCanvas.timer.getElapsed() < 46000L) {
      drawStarRow(graphics, 5, 215, 36);
    } else if (AwardGalleryCanvas.timer.getElapsed() < 56000L) {
      drawStarRating(graphics, 5, 1, 215, 36);
    } else if (AwardGalleryCanvas.timer.getElapsed() < 66000L) {
      drawStarRating(graphics, 5, 2, 215, 36);
    } else if (AwardGalleryCanvas.timer.getElapsed() < 91000L) {
      drawStarRating(graphics, 5, 3, 215, 36);
    } else {
      drawStarRating(graphics, 5, 4, 215, 36);
    }
  }
  
  // Wipes the next background over the previous one in strips of shrinking width.
  public final void drawTransition(Graphics graphics)
  {
    // During a transition the old background is drawn whole each frame and the new image is drawn
    // over it through a series of clip rectangles that widen with transitionStep; type 0 closes
    // from both sides, type 1 from the right and type -1 from the left.
    if (AwardGalleryCanvas.transitionActive)
    {
      // The old image comes first, centred, so the parts of the screen outside every clip below
      // still show it.
      drawImageAligned(graphics, AwardGalleryCanvas.transitionFrom, 120, 160, 3);
      
      switch (AwardGalleryCanvas.transitionType)
      {
      case 0: 
        // At step s the new image shows through a solid band from 0 to 4s on the left and from 240
        // - 4s on the right, plus four strips ahead of each band, 16, 12, 8 and 4 pixels wide. For
        // s = 10 the left side covers 0 to 40, 40 to 56, 68 to 80, 92 to 100 and 116 to 120.
        graphics.setClip(0, 0, AwardGalleryCanvas.transitionStep * 4, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(Math.max(0, 240 - AwardGalleryCanvas.transitionStep * 4), 0, 240, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(AwardGalleryCanvas.transitionStep * 4, 0, 16, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip((AwardGalleryCanvas.transitionStep + 7) * 4, 0, 12, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip((AwardGalleryCanvas.transitionStep + 13) * 4, 0, 8, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip((AwardGalleryCanvas.transitionStep + 19) * 4, 0, 4, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        // The same four strips mirrored from the right edge inward.
        graphics.setClip(240 - (AwardGalleryCanvas.transitionStep + 19) * 4, 0, 4, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(240 - (AwardGalleryCanvas.transitionStep + 13) * 4, 0, 8, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(240 - (AwardGalleryCanvas.transitionStep + 7) * 4, 0, 12, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(240 - AwardGalleryCanvas.transitionStep * 4, 0, 16, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        // Steps run -20, -17, ... 49, 52, 25 frames in all; at 52 the bands cover 0 to 208 and 32
        // to 240, so the screen is fully covered when the transition ends and the new image
        // becomes the current background.
        if (AwardGalleryCanvas.transitionStep > 50)
        {
          AwardGalleryCanvas.transitionActive = false;
          AwardGalleryCanvas.currentBackground = AwardGalleryCanvas.transitionTo;
        }
        else
        {
          AwardGalleryCanvas.transitionStep += 3;
        }
        break;
      // Right-to-left wipe: only the right band and its strips.
      case 1: 
        graphics.setClip(Math.max(0, 240 - AwardGalleryCanvas.transitionStep * 4), 0, 240, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(240 - (AwardGalleryCanvas.transitionStep + 19) * 4, 0, 4, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(240 - (AwardGalleryCanvas.transitionStep + 13) * 4, 0, 8, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(240 - (AwardGalleryCanvas.transitionStep + 7) * 4, 0, 12, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(240 - AwardGalleryCanvas.transitionStep * 4, 0, 16, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        // Steps run -20, -16, ... 80, 84, 27 frames; at 84 the band starts at max(0, 240 - 336) =
        // 0 and covers the whole width.
        if (AwardGalleryCanvas.transitionStep > 80)
        {
          AwardGalleryCanvas.transitionActive = false;
          AwardGalleryCanvas.currentBackground = AwardGalleryCanvas.transitionTo;
        }
        else
        {
          AwardGalleryCanvas.transitionStep += 4;
        }
        break;
      // Left-to-right wipe: only the left band and its strips, with the same step range and end as
      // type 1.
      case -1: 
        graphics.setClip(0, 0, AwardGalleryCanvas.transitionStep * 4, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip(AwardGalleryCanvas.transitionStep * 4, 0, 16, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip((AwardGalleryCanvas.transitionStep + 7) * 4, 0, 12, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip((AwardGalleryCanvas.transitionStep + 13) * 4, 0, 8, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        graphics.setClip((AwardGalleryCanvas.transitionStep + 19) * 4, 0, 4, 320);
        graphics.drawImage(pngImages[AwardGalleryCanvas.transitionTo], 120, 160, 3);
        
        if (AwardGalleryCanvas.transitionStep > 80)
        {
          AwardGalleryCanvas.transitionActive = false;
          AwardGalleryCanvas.currentBackground = AwardGalleryCanvas.transitionTo;
        }
        else
        {
          AwardGalleryCanvas.transitionStep += 4;
        }
        break;
      }
    }
    else
    {
      // With no transition running the current background is drawn and a pending request is
      // checked.
      drawImageAligned(graphics, AwardGalleryCanvas.currentBackground, 120, 160, 3);
      
      // A new transition starts only when more than 200 ms have passed since backgroundChangeTime
      // and the requested background differs from the current one; this frame still shows the old
      // image.
      if ((System.currentTimeMillis() - AwardGalleryCanvas.backgroundChangeTime > 200L) && 
        (AwardGalleryCanvas.currentBackground != AwardGalleryCanvas.requestedBackground))
      {
        AwardGalleryCanvas.transitionActive = true;
        // Starting at -20 gives the bands zero or negative width and places every strip off screen
        // (the nearest left strip spans -4 to 0), so the first frame of the wipe still shows only
        // the old image.
        AwardGalleryCanvas.transitionStep = -20;
        AwardGalleryCanvas.transitionTo = AwardGalleryCanvas.requestedBackground;
        AwardGalleryCanvas.transitionFrom = AwardGalleryCanvas.currentBackground;
        AwardGalleryCanvas.transitionType = AwardGalleryCanvas.requestedTransition;
      }
    }
  }
  
  // Covers the area with image 10 in 20-pixel tiles.
  public static final void fillTiles(Graphics graphics, int x, int y, int width, int height)
  {
    // Loops run to width / 20 and height / 20 inclusive: for 240 by 75, columns 0 to 12 and rows 0
    // to 3; column 12 gets a clip of width 0 and draws nothing, and row 3 is cut to 15 pixels.
    for (int i = 0; i <= width / 20; i++) {
      for (int j = 0; j <= height / 20; j++)
      {
        // Each tile is clipped to its own 20-pixel cell and to what remains of the area, so only
        // the top-left 20 by 20 of image 10 shows per cell. The last tile's clip stays set after
        // the loop.
        graphics.setClip(x + i * 20, y + j * 20, Math.min(width - i * 20, 20), Math.min(height - j * 20, 20));
        


        graphics.drawImage(pngImages[10], x + i * 20, y + j * 20, 20);
      }
    }
  }
  
  /**
   * Vertical offset added to every badge image position in drawLevelBadge.
   */
  public static int yOffset = 0;
  
  /**
   * Fills the screen with the current colour, then either shows the gallery (state 28) with arrows
   * and a counter, or shows a badge image for levels whose number is a multiple of 5.
   */
  public static final void drawLevelBadge(Graphics graphics)
  {
    graphics.setClip(0, 0, 240, 320);
    graphics.fillRect(0, 0, 240, 320);
    // State 28 is the gallery view; every other state takes the level badge branch.
    if (AwardGalleryCanvas.state == 28)
    {
      if (AwardGalleryCanvas.galleryUnlocked)
      {
        // galleryIndex 1 to 10 selects images 16 to 25 (image 15 + index); any other value draws
        // no image, but the arrows and counter below are still drawn.
        switch (AwardGalleryCanvas.galleryIndex)
        {
        case 1: 
          // Centred with a top-left anchor: a 200 by 280 image is placed at x (240 - 200) / 2 = 20
          // and y (320 - 280) / 2 + yOffset = 20 + yOffset. drawImage is called directly, so the
          // full-screen clip from the start of the method applies.
          graphics.drawImage(pngImages[16], (240 - imageWidths[16]) / 2, (320 - imageHeights[16]) / 2 + yOffset, 20);
          


          break;
        case 2: 
          graphics.drawImage(pngImages[17], (240 - imageWidths[17]) / 2, (320 - imageHeights[17]) / 2 + yOffset, 20);
          


          break;
        case 3: 
          graphics.drawImage(pngImages[18], (240 - imageWidths[18]) / 2, (320 - imageHeights[18]) / 2 + yOffset, 20);
          


          break;
        case 4: 
          graphics.drawImage(pngImages[19], (240 - imageWidths[19]) / 2, (320 - imageHeights[19]) / 2 + yOffset, 20);
          


          break;
        case 5: 
          graphics.drawImage(pngImages[20], (240 - imageWidths[20]) / 2, (320 - imageHeights[20]) / 2 + yOffset, 20);
          


          break;
        case 6: 
          graphics.drawImage(pngImages[21], (240 - imageWidths[21]) / 2, (320 - imageHeights[21]) / 2 + yOffset, 20);
          


          break;
        case 7: 
          graphics.drawImage(pngImages[22], (240 - imageWidths[22]) / 2, (320 - imageHeights[22]) / 2 + yOffset, 20);
          


          break;
        case 8: 
          graphics.drawImage(pngImages[23], (240 - imageWidths[23]) / 2, (320 - imageHeights[23]) / 2 + yOffset, 20);
          


          break;
        case 9: 
          graphics.drawImage(pngImages[24], (240 - imageWidths[24]) / 2, (320 - imageHeights[24]) / 2 + yOffset, 20);
          


          break;
        case 10: 
          graphics.drawImage(pngImages[25], (240 - imageWidths[25]) / 2, (320 - imageHeights[25]) / 2 + yOffset, 20);
          


          break;
        }
        


      }
      else
      {


        // While the gallery is locked, image 26 is shown in place of any gallery image.
        graphics.drawImage(pngImages[26], (240 - imageWidths[26]) / 2, (320 - imageHeights[26]) / 2 + yOffset, 20);
        



      }
      


      
      
      
      // Left and right arrow triangles at mid-height, 10 pixels wide along each screen edge.
      graphics.setColor(16647098);
      graphics.fillTriangle(5, 130, 10, 120, 10, 140);
      
      graphics.fillTriangle(235, 130, 230, 120, 230, 140);
      
      // Counter text such as "3/10", drawn with font 3 below the image.
      String str = new StringBuffer().append(AwardGalleryCanvas.galleryIndex).append("/10").toString();
      ssfFonts[3].drawString(graphics, str.toCharArray(), 115, 310, 17);

    }
    else
    {
        // The 1-based level number n picks image 15 + n / 5 when n is a multiple of 5 up to 50;
        // currentLevel 14 gives n 15 and image 18. Other levels leave only the filled screen.
        switch(AwardGalleryCanvas.currentLevel + 1){
       case 5:
    	 graphics.drawImage(pngImages[16], (240 - imageWidths[16]) / 2, (320 - imageHeights[16]) / 2 + yOffset, 20);
	  	 break;
       case 10:
	    graphics.drawImage(pngImages[17], (240 - imageWidths[17]) / 2, (320 - imageHeights[17]) / 2 + yOffset, 20);
	  	 break;
       case 15:
	     graphics.drawImage(pngImages[18], (240 - imageWidths[18]) / 2, (320 - imageHeights[18]) / 2 + yOffset, 20);
	   	 break;
       case 20:
	     graphics.drawImage(pngImages[19], (240 - imageWidths[19]) / 2, (320 - imageHeights[19]) / 2 + yOffset, 20);
	   	  break;
       case 25:
	     graphics.drawImage(pngImages[20], (240 - imageWidths[20]) / 2, (320 - imageHeights[20]) / 2 + yOffset, 20);
	   	  break;
       case 30:
	     graphics.drawImage(pngImages[21], (240 - imageWidths[21]) / 2, (320 - imageHeights[21]) / 2 + yOffset, 20);

	   	  break;
       case 35:
	     graphics.drawImage(pngImages[22], (240 - imageWidths[22]) / 2, (320 - imageHeights[22]) / 2 + yOffset, 20);

	      break;
       case 40:
	     graphics.drawImage(pngImages[23], (240 - imageWidths[23]) / 2, (320 - imageHeights[23]) / 2 + yOffset, 20);

	       break;
       case 45:
	     graphics.drawImage(pngImages[24], (240 - imageWidths[24]) / 2, (320 - imageHeights[24]) / 2 + yOffset, 20);

	       break;
       case 50:
	     graphics.drawImage(pngImages[25], (240 - imageWidths[25]) / 2, (320 - imageHeights[25]) / 2 + yOffset, 20);

	      break;
       default :
	        break;
       }
    }
  }
 
  /**
   * Draws a framed box from image 9: four 8 by 8 corners, edges tiled 20 pixels at a time between
   * them and a tiled centre. The offsets of 36 read image 9's columns and rows 28 to 35 for the
   * far corners, and the edge and centre draws read its middle 20 pixels, so the code treats image
   * 9 as 36 by 36 with an 8-pixel border.
   */
  public static final void drawFrameBox(Graphics graphics, int x, int y, int width, int height)
  {
    graphics.setClip(x, y, 8, 8);
    graphics.drawImage(pngImages[9], x, y, 20);
    
    graphics.setClip(x + width - 8, y, 8, 8);
    // Drawing at x + width - 36 puts image columns 28 to 35 inside the 8-pixel corner clip.
    graphics.drawImage(pngImages[9], x + width - 36, y, 20);
    
    graphics.setClip(x, y + height - 8, 8, 8);
    graphics.drawImage(pngImages[9], x, y + height - 36, 20);
    
    graphics.setClip(x + width - 8, y + height - 8, 8, 8);
    graphics.drawImage(pngImages[9], x + width - 36, y + height - 36, 20);
    

    // Top and bottom edges: for width 100 the loop runs i = 0 to 4 with clips 20, 20, 20, 20 and 4
    // wide from x + 8, reaching x + 92 where the right corner begins.
    for (int i = 0; i <= (width - 16) / 20; i++)
    {
      graphics.setClip(x + 8 + i * 20, y, Math.min(width - 16 - i * 20, 20), 8);
      

      graphics.drawImage(pngImages[9], x + i * 20, y, 20);
      

      graphics.setClip(x + 8 + i * 20, y + height - 8, Math.min(width - 16 - i * 20, 20), 8);
      

      // Anchor 36 is BOTTOM|LEFT, so the image's bottom edge sits at y + height and the 8-pixel
      // clip shows its bottom border rows.
      graphics.drawImage(pngImages[9], x + i * 20, y + height, 36);
    }
    // Left and right edges, tiled down the side in 20-pixel steps the same way as the top and
    // bottom.
    for (int j = 0; j <= (height - 16) / 20; j++)
    {
      graphics.setClip(x, y + 8 + j * 20, 8, Math.min(height - 16 - j * 20, 20));
      

      graphics.drawImage(pngImages[9], x, y + j * 20, 20);
      

      graphics.setClip(x + width - 8, y + 8 + j * 20, 8, Math.min(height - 16 - j * 20, 20));
      

      // Anchor 24 is TOP|RIGHT, so the image's right edge sits at x + width and the clip shows its
      // rightmost 8 columns.
      graphics.drawImage(pngImages[9], x + width, y + j * 20, 24);
    }
    // The centre is tiled with the middle 20 by 20 of image 9, each cell clipped to what remains
    // inside the border.
    for (int k = 0; k <= (width - 16) / 20; k++) {
      for (int m = 0; m <= (height - 16) / 20; m++)
      {
        graphics.setClip(x + 8 + k * 20, y + 8 + m * 20, Math.min(width - 16 - k * 20, 20), Math.min(height - 16 - m * 20, 20));
        

        graphics.drawImage(pngImages[9], x + k * 20, y + m * 20, 20);
      }
    }
  }
  
  /**
   * Draws count animated copies of sprite 4 in a row, each 10 pixels apart and offset left by 5 *
   * count from centerX.
   */
  private static void drawStarRow(Graphics graphics, int count, int centerX, int y)
  {
    for (int i = 0; i < count; i++) {
      // For count 5 and centerX 215 the stars sit at x 190, 200, 210, 220 and 230; each one gets a
      // time value 50 lower than the star before it.
      lqaResources[4].draw(graphics, 0, System.currentTimeMillis() - 50 * i, centerX - 5 * count + 10 * i, y, true);
    }
  }
  
  /**
   * Draws count star places, the first count - emptyCount as animated sprite 4 and the rest as
   * image 15, on the same 10-pixel spacing as drawStarRow.
   */
  private static void drawStarRating(Graphics graphics, int count, int emptyCount, int centerX, int y)
  {
    for (int i = 0; i < count; i++) {
      // Filled stars come first, so empty places always appear on the right.
      if (i < count - emptyCount) {
        lqaResources[4].draw(graphics, 0, System.currentTimeMillis() - 50 * i, centerX - 5 * count + 10 * i, y, true);
      } else {
        drawImageAligned(graphics, 15, centerX - 5 * count + 10 * i, y, 3);
      }
    }
  }
  
  /**
   * Sets the clip to exactly the area the image will cover for the given anchor, then draws the
   * image. The anchor values are MIDP combinations: 3 is HCENTER|VCENTER, 6 VCENTER|LEFT, 10
   * VCENTER|RIGHT, 17 TOP|HCENTER, 20 TOP|LEFT, 24 TOP|RIGHT, 33 BOTTOM|HCENTER, 36 BOTTOM|LEFT
   * and 40 BOTTOM|RIGHT.
   */
  public static void drawImageAligned(Graphics graphics, int index, int x, int y, int anchor)
  {
    // Clip example for anchor 3: a 40 by 30 image at (120, 160) gives a clip of x 100, y 145,
    // width 40, height 30; ">> 1" halves each size.
    switch (anchor)
    {
    case 10: 
      graphics.setClip(x - imageWidths[index], y - (imageHeights[index] >> 1), imageWidths[index], imageHeights[index]);
      


      break;
    case 6: 
      graphics.setClip(x, y - (imageHeights[index] >> 1), imageWidths[index], imageHeights[index]);
      




      break;
    case 3: 
      graphics.setClip(x - (imageWidths[index] >> 1), y - (imageHeights[index] >> 1), imageWidths[index], imageHeights[index]);
      

      break;
    case 20: 
      graphics.setClip(x, y, imageWidths[index], imageHeights[index]);
      




      break;
    case 24: 
      graphics.setClip(x - imageWidths[index], y, imageWidths[index], imageHeights[index]);
      


      break;
    case 17: 
      graphics.setClip(x - (imageWidths[index] >> 1), y, imageWidths[index], imageHeights[index]);
      




      break;
    case 33: 
      graphics.setClip(x - (imageWidths[index] >> 1), y - imageHeights[index], imageWidths[index], imageHeights[index]);
      


      break;
    case 36: 
      graphics.setClip(x, y - imageHeights[index], imageWidths[index], imageHeights[index]);
      




      break;
    case 40: 
      graphics.setClip(x - imageWidths[index], y - imageHeights[index], imageWidths[index], imageHeights[index]);
      



      break;
    // Any other anchor leaves the clip as the caller set it.
    default: 
      break;
    }
    
    // An empty slot is logged and nothing is drawn, though the clip has already been set from the
    // cached size.
    if (pngImages[index] == null)
    {
      System.out.println("*** resImages[" + index + "] is NULL");
    }
    else
    {
      graphics.drawImage(pngImages[index], x, y, anchor);
    }
  }
  
  /**
   * Centres image 8 on the canvas with a text line below it; when font 0 is missing the same
   * message is drawn in the system font, and any exception in either path falls back to a plain
   * centred message.
   */
  public final void drawSlideToOpen(Graphics graphics)
  {
	try {
		// Centre of the canvas comes from its own width and height rather than the fixed 240 by
		// 320 used elsewhere.
		drawImageAligned(graphics, 8, ((Displayable) this.game).getWidth() >> 1, ((Displayable) this.game).getHeight() >> 1, 3);
		
		if (ssfFonts[0] != null)
		{
			// ">> 1" binds looser than "+", so y is (height + image height + 10) / 2: for a
			// 320-pixel canvas and a 100-pixel image that is 215, 5 pixels below the image's
			// bottom edge at 210.
			ssfFonts[0].drawString(graphics, texts[58].toCharArray(), ((Displayable) this.game).getWidth() >> 1, ((Displayable) this.game).getHeight() + pngImages[8].getHeight() + 10 >> 1, 17);
		}
		else
		{
			// System font fallback in white; the text position uses the cached image height, not
			// the image object.
			graphics.setFont(AwardGalleryCanvas.defaultFont);
			graphics.setColor(255, 255, 255);
			graphics.setClip(0, 0, 320, 240);

			graphics.drawString("SLIDE TO OPEN", ((Displayable) this.game).getWidth() >> 1, ((Displayable) this.game).getHeight() + imageHeights[8] + 10 >> 1, 17);
		}
		
	} catch (Exception e) {
		// Reached when anything in the normal path throws, for example an unloaded text table; the
		// screen is cleared and the message is drawn with a top-centre anchor at the canvas
		// centre.
		graphics.setClip(0, 0, ((Displayable) this.game).getWidth(), ((Displayable) this.game).getHeight());
		graphics.fillRect(0, 0, ((Displayable) this.game).getWidth(), ((Displayable) this.game).getHeight());

		graphics.setFont(AwardGalleryCanvas.defaultFont);
		graphics.setColor(255, 255, 255);
		graphics.drawString("SLIDE TO OPEN", ((Displayable) this.game).getWidth() / 2, ((Displayable) this.game).getHeight() / 2, 17);
	}
  }
  
}
