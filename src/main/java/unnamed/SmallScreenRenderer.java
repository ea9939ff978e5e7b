/*
 * Loads the localized text table and caches numbered animation, image and font resources in static
 * arrays, then draws every screen of the game from them. Positions, timers and screen state are
 * read from static fields on CirculateCanvas, and some are written back: renderTransition advances
 * the background wipe, and the stage screens reset frameCounter while their panel is still
 * sliding. loadTexts must run before any method that reads texts or the trophy tables, and each
 * resource slot must be loaded before a render method uses it. Most draw calls first set their own
 * clip, so each element leaves the Graphics clip narrowed for whatever is drawn next.
 */
package unnamed;

import com.raldania.circulate.*;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is tied to one canvas. The resource caches and texts are static, so every instance
 * shares them and the static draw helpers can be called without an instance.
 */
final class SmallScreenRenderer
{
	/**
	 * Read only by loadTexts, for the MIDlet-Version attribute, and by renderLoading, which casts
	 * it to Displayable to get the real canvas size.
	 */
	private CirculateCanvas game;
	
	/**
	 * Stays null until loadTexts runs. Render methods index it directly, so calling one earlier
	 * throws.
	 */
	public static String[] texts=null;
	/**
	 * Cache slots for type 0 in loadResource, indexed by resource number, so valid numbers are 0
	 * to 13.
	 */
	public static LqaResource[] resLQA=new LqaResource[14];
	/**
	 * Cache slots for type 1, resource numbers 0 to 15. A null entry means not loaded or unloaded.
	 */
	public static Image[] resImages=new Image[16];
	/**
	 * Filled at load time so drawImageClipped can compute a clip box without touching the Image.
	 * unloadResource leaves these sizes in place, so an unloaded slot keeps its old size.
	 */
	public static int[] resImageWidth=new int[16];
	public static int[] resImageHeight=new int[16];
	/**
	 * Cache slots for type 2. The render methods use indexes 0 to 3 as different text styles.
	 */
	public static SsfResource[] fonts=new SsfResource[4];
	
	/**
	 * Shared scratch buffer for building labels. Every use starts with setLength(0), and its
	 * contents are valid only until the next label is built.
	 */
	public StringBuffer textBuffer=new StringBuffer();
	
	/**
	 * Start time of the intro sprite on screen state 15. renderStageScreen keeps resetting it to
	 * now while the panel moves, so it ends up holding the moment the panel settled.
	 */
	public long animStartTime=0;
	
	public SmallScreenRenderer(CirculateCanvas canvas)
	{
		game=canvas;
	}
	
	public final void loadTexts()
	{
		// The old array is dropped and the heap collected before parsing, so the previous strings
		// and the new ones do not have to fit in memory at the same time.
		texts=null;
		CirculateCanvas.collectGarbage();
		
		int TOTAL_TEXTS=210;
		// Exactly 210 entries are requested. The highest index read in this class is 109, which is
		// the last trophy description.
		texts=RecordStorage.parseTexts(RecordStorage.readResource("/texts.dat"),TOTAL_TEXTS);
		
		//preprocess some texts
		texts[34]=RecordStorage.replace(texts[34],"%%SRL%%","LQNS42003");
		// getAppProperty reads the MIDlet-Version attribute from the application descriptor, so
		// the displayed version follows the packaged build and not a constant.
		texts[34]=RecordStorage.replace(texts[34],"%%VERSION%%",game.midlet.getAppProperty("MIDlet-Version"));
		
		//level titles and hints are stored in pairs
		for (int i=0; i<25; i++)
		{
			// Trophy i takes two consecutive entries, starting at 60: trophy 0 uses texts 60 and
			// 61, and trophy 24 uses 108 and 109.
			CirculateCanvas.trophyNames[i]=texts[60+2*i];
			CirculateCanvas.trophyDescriptions[i]=texts[60+2*i+1];
			// Every trophy is reset here, so reloading texts also clears earned flags that were
			// set earlier in memory.
			CirculateCanvas.trophyEarned[i]=false; //starting clearing status
			CirculateCanvas.trophyVisible[i]=true;
		}
		
		// The tables are filled in groups of trophies: 0-4, 5-8, 9-12, 13-16, 17-18, 19-21 and
		// 22-24. Trophies 17 and 18 get points but no threshold here. Trophies 17 to 24 are marked
		// not visible, which overrides the loop above.
		CirculateCanvas.trophyPoints[0]=100;
		CirculateCanvas.trophyPoints[1]=150;
		CirculateCanvas.trophyPoints[2]=200;
		CirculateCanvas.trophyPoints[3]=250;
		CirculateCanvas.trophyPoints[4]=500;
		CirculateCanvas.trophyThresholds[0]=10;
		CirculateCanvas.trophyThresholds[1]=20;
		CirculateCanvas.trophyThresholds[2]=30;
		CirculateCanvas.trophyThresholds[3]=40;
		CirculateCanvas.trophyThresholds[4]=50;
		CirculateCanvas.trophyPoints[5]=100;
		CirculateCanvas.trophyPoints[6]=200;
		CirculateCanvas.trophyPoints[7]=300;
		CirculateCanvas.trophyPoints[8]=400;
		CirculateCanvas.trophyThresholds[5]=50;
		CirculateCanvas.trophyThresholds[6]=100;
		CirculateCanvas.trophyThresholds[7]=150;
		CirculateCanvas.trophyThresholds[8]=200;
		CirculateCanvas.trophyPoints[9]=100;
		CirculateCanvas.trophyPoints[10]=150;
		CirculateCanvas.trophyPoints[11]=250;
		CirculateCanvas.trophyPoints[12]=500;
		CirculateCanvas.trophyThresholds[9]=10;
		CirculateCanvas.trophyThresholds[10]=20;
		CirculateCanvas.trophyThresholds[11]=30;
		CirculateCanvas.trophyThresholds[12]=40;
		CirculateCanvas.trophyPoints[13]=50;
		CirculateCanvas.trophyPoints[14]=100;
		CirculateCanvas.trophyPoints[15]=150;
		CirculateCanvas.trophyPoints[16]=200;
		CirculateCanvas.trophyThresholds[13]=50;
		CirculateCanvas.trophyThresholds[14]=100;
		CirculateCanvas.trophyThresholds[15]=200;
		CirculateCanvas.trophyThresholds[16]=500;
		CirculateCanvas.trophyPoints[17]=50;
		CirculateCanvas.trophyPoints[18]=50;
		CirculateCanvas.trophyVisible[17]=false;
		CirculateCanvas.trophyVisible[18]=false;
		CirculateCanvas.trophyPoints[19]=100;
		CirculateCanvas.trophyPoints[20]=200;
		CirculateCanvas.trophyPoints[21]=300;
		// Thresholds for 19-21 double at each step: 9000, 18000, 36000.
		CirculateCanvas.trophyThresholds[19]=9000;
		CirculateCanvas.trophyThresholds[20]=18000;
		CirculateCanvas.trophyThresholds[21]=36000;
		CirculateCanvas.trophyVisible[19]=false;
		CirculateCanvas.trophyVisible[20]=false;
		CirculateCanvas.trophyVisible[21]=false;
		CirculateCanvas.trophyPoints[22]=100;
		CirculateCanvas.trophyPoints[23]=200;
		CirculateCanvas.trophyPoints[24]=300;
		CirculateCanvas.trophyThresholds[22]=50;
		CirculateCanvas.trophyThresholds[23]=100;
		CirculateCanvas.trophyThresholds[24]=200;
		CirculateCanvas.trophyVisible[22]=false;
		CirculateCanvas.trophyVisible[23]=false;
		CirculateCanvas.trophyVisible[24]=false;
	}
	
	/**
	 * Each type has its own cache, indexed by resource: 0 is LqaResource (14 slots), 1 is Image (16
	 * slots), 2 is SsfResource (4 slots). An index outside these bounds throws. Loading a resource
	 * that is already loaded is a logged no-op.
	 */
	public static void loadResource(int resource,int type)
	{
		// Every call is logged, including calls for slots that are already cached.
		System.out.println("   Load resource res="+resource+" type="+type);
		// A type other than 0, 1 or 2 matches no case and does nothing beyond the log line.
		switch (type)
		{
			case 0: //LQA animations
				if (resLQA[resource]==null)
				{
					// The file path is built from the number and an extension per type: resource 3
					// as type 0 reads "/res3.lqa", and as type 1 it reads "/res3.gnp".
					resLQA[resource]=new LqaResource(RecordStorage.readResource("/res"+resource+".lqa"));
				}
				else
				{
					System.out.println("     RES_CACHE: LQA resource number "+resource+" already loaded");
				}
				break;
				
			case 1: //Regular images
			{
				if (resImages[resource]==null)
				{
					try
					{
						// Image.createImage loads the image from the application jar at the given
						// path.
						resImages[resource]=Image.createImage("/res"+resource+".gnp");
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
					// The width and height are cached right after creation, so drawImageClipped
					// can build its clip box from these arrays.
					resImageWidth[resource]=resImages[resource].getWidth();
					resImageHeight[resource]=resImages[resource].getHeight();
				}
				else
				{
					System.out.println("      RES_CACHE: PNG resource number "+resource+" already loaded");
				}
			}
			break;
				
			case 2: //SSF fonts
				if (fonts[resource]==null)
				{
					// The parsed font gets the raw bytes and a null second argument.
					fonts[resource]=new SsfResource(RecordStorage.readResource("/res"+resource+".ssf"),null);
				}
				else
				{
					System.out.println("      RES_CACHE: SSF resource number "+resource+" already loaded");
				}
				break;
		}
	}
	
	/**
	 * Only clears the cache slot. The cached width and height stay, and the memory is freed only
	 * once nothing else holds the object. An unknown type does nothing.
	 */
	public static void unloadResource(int resource,int type)
	{
		switch (type)
		{
			case 0:
				if (resLQA[resource]==null)
				{
					System.out.println("      LQA resource number "+resource+" is NOT in memory");
				}
				else
				{
					resLQA[resource]=null;
					System.out.println("      LQA resource number "+resource+" unloaded");
				}
				break;
				
			case 1:
				if (resImages[resource]==null)
				{
					System.out.println("      PNG resource number "+resource+" is NOT in memory");
				}
				else
				{
					resImages[resource]=null;
					System.out.println("      PNG resource number "+resource+" unloaded");
				}
				break;
				
			case 2:
				if (fonts[resource]==null)
				{
					System.out.println("      SSF resource number "+resource+" is NOT in memory");
				}
				else
				{
					fonts[resource]=null;
					System.out.println("      SSF resource number "+resource+" unloaded");
				}
				break;
		}
	}
	
	//RENDER FUNCTIONS
	
	
	/**
	 *
	 * Renders the current screen.
	 *
	 */
	public final void renderScreen(Graphics g)
	{
		//Clear screen
		g.setClip(0,0,CirculateCanvas.screenWidth,CirculateCanvas.screenHeight);
		// The black fill covers the whole screen before the background, so any area the background
		// image does not reach stays black.
		g.setColor(0x000000);
		g.fillRect(0,0,CirculateCanvas.screenWidth,CirculateCanvas.screenHeight);
		
		// The background goes before the menu panel so the panel paints over it. This call also
		// advances any running wipe, so renderScreen must run once per frame for the wipe to
		// progress.
		renderTransition(g);
		CirculateCanvas.menuPanel.paint(g);
	}
	
	
	/**
	 * The full screen is drawn first so the level select layer paints on top of it.
	 */
	public final void renderWithOverlay(Graphics g)
	{
		renderScreen(g);
		LevelSelectScreen.paint(g);
	}
	
	/**
	 * Draws only the game world, with no clear and no background.
	 */
	public final void renderPanel(Graphics g)
	{
		CirculateCanvas.world.render(g);
	}
	
	
	public static void renderSplash(Graphics g)
	{
		// Draws nothing until slot 0 is loaded, so this can be called while loading is still in
		// progress.
		if (resLQA[0]!=null)
		{
			// The splash and title screens use a fixed 208x208 area rather than CirculateCanvas.screenWidth
			// and CirculateCanvas.screenHeight.
			g.setClip(0,0,208,208);
			g.setColor(0x000000);
			g.fillRect(0,0,208,208);
			// The time since splashLastTime selects the animation frame. The sprite is anchored at
			// x 31 and y 104.
			resLQA[0].drawSprite(g,0,System.currentTimeMillis()-GameMIDlet.canvas.splashLastTime,31,104,false);
		}
	}
	
	public static void renderLogo(Graphics g)
	{
		// Draws nothing until image 6 is loaded. When it is, the image is centred at 104,104, the
		// middle of the 208 by 208 area.
		if (resImages[6]!=null)
		{
			g.setClip(0,0,208,208);
			g.setColor(0x000000);
			g.fillRect(0,0,208,208);
			drawImageClipped(g,6,104,104,Graphics.VCENTER|Graphics.HCENTER);
		}
	}
	
	
	/**
	 * Unlike the splash and logo, this has no load check, so fonts[0] and texts must already be
	 * loaded.
	 */
	public static void renderTitle(Graphics g)
	{
		g.setClip(0,0,208,208);
		g.setColor(0x000000);
		g.fillRect(0,0,208,208);
		fonts[0].drawChars(g,texts[1].toCharArray(),104,104,Graphics.VCENTER|Graphics.HCENTER);
		// Two footer labels sit on a baseline 2 pixels above the bottom: texts[2] flush left at x
		// 2, texts[3] flush right at x 206.
		fonts[0].drawChars(g,texts[2].toCharArray(),2,208-2,Graphics.BASELINE|Graphics.LEFT);
		fonts[0].drawChars(g,texts[3].toCharArray(),208-2,208-2,Graphics.BASELINE|Graphics.RIGHT);
	}
	
	/**
	 * The background image is optional, but the bar is always drawn, so the bar shows even before
	 * image 7 is loaded.
	 */
	public final void renderProgressBar(Graphics g)
	{
		if (resImages[7]!=null)
		{
			g.setClip(0,0,CirculateCanvas.screenWidth,CirculateCanvas.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0,0,CirculateCanvas.screenWidth,CirculateCanvas.screenHeight);
			drawImageClipped(g,7,0,0,Graphics.TOP|Graphics.LEFT);
		}
		
		//draw a progress bar
		g.setColor(0x000000);
		// The bar frame spans x 8 to 199 and y 196 to 202. The red fill starts 2 pixels inside at
		// x 10, y 198.
		g.fillRect(8,208-12,175+16,6);
		// The outline is drawn after the black fill so it stays visible on top of it.
		g.setColor(0xFFFFFF);
		g.drawRect(8,208-12,175+16,6);
		g.setColor(0xFF0000);
		// The bar width grows in step with the loaded/total ratio, up to 188 pixels when
		// everything is loaded. CirculateCanvas.loadTotal must be nonzero. The multiplication is done before
		// the division so small ratios are not truncated to 0: 3 of 12 loaded gives 47 pixels.
		g.fillRect(10,208-10,CirculateCanvas.loadProgress*188/CirculateCanvas.loadTotal,3);
	}
	
	/**
	 * Draws the overlay panels for screen states 6, 9, 15, 16, 17, 18, 19 and 22, and nothing for
	 * any other state. Element positions come from the curX and curY slots, which other code
	 * moves. This method only reads them, apart from resetting frameCounter and animStartTime
	 * while a panel is still moving.
	 */
	public final void renderStageScreen(Graphics g)
	{
		switch (CirculateCanvas.screenState)
		{
			case 6:
				// Vertical offset of the level number inside its band. It is reused for the title
				// and the solid rule below, so all three move together.
				int LEVEL_CLEARED_SUBY=5;
				fonts[0].drawChars(g,texts[35].toCharArray(),CirculateCanvas.curX[1],CirculateCanvas.curY[1],Graphics.TOP|Graphics.HCENTER);
				// The animation time counts from CirculateScreen.lastTouchTime, so the result animation
				// restarts whenever input is received.
				resLQA[2].drawSprite(g,CirculateCanvas.levelThumbnails[CirculateCanvas.currentLevel],System.currentTimeMillis()-CirculateScreen.lastTouchTime,CirculateCanvas.curX[4],CirculateCanvas.curY[4],true);
				
				// Tiles a 40 pixel band the full 208 width as the backdrop for the level number
				// and title.
				tileRegion(g,0,CirculateCanvas.curY[2],208,40);
				textBuffer.setLength(0);
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				// currentLevel is zero-based, so index 0 shows as "1/50". The 50 is a fixed total.
				textBuffer.append(CirculateCanvas.currentLevel+1);
				textBuffer.append("/");
				textBuffer.append(50);
				fonts[3].drawChars(g,textBuffer.toString().toCharArray(),CirculateCanvas.curX[2],CirculateCanvas.curY[2]+LEVEL_CLEARED_SUBY,Graphics.TOP|Graphics.HCENTER); //level number
				// The title sits one font height plus 8 pixels below the number line.
				fonts[0].drawChars(g,CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(),CirculateCanvas.curX[2],CirculateCanvas.curY[2]+LEVEL_CLEARED_SUBY+fonts[0].getHeight()+5+3,Graphics.TOP|Graphics.HCENTER); //level title
				
				//stats block
				tileRegion(g,CirculateCanvas.curX[6],CirculateCanvas.curY[6],208,75);
				textBuffer.setLength(0);
				// The %%STARS%% placeholder in texts[36] is replaced with the running totalStars.
				textBuffer.append(RecordStorage.replace(texts[36],"%%STARS%%",Integer.toString(CirculateCanvas.totalStars)));
				fonts[2].drawChars(g,textBuffer.toString().toCharArray(),CirculateCanvas.curX[6]+208/2,CirculateCanvas.curY[6]+5,Graphics.TOP|Graphics.HCENTER);
				
				textBuffer.setLength(0);
				textBuffer.append(texts[39]);
				textBuffer.append(": ");
				textBuffer.append(CirculateCanvas.totalScore);
				fonts[2].drawChars(g,textBuffer.toString().toCharArray(),CirculateCanvas.curX[6]+208/2,CirculateCanvas.curY[6]+(5+fonts[0].getHeight()),Graphics.TOP|Graphics.HCENTER); //score
				//stars needed for next stage
				if (CirculateCanvas.totalStars<CirculateCanvas.levelStarsNeeded[CirculateCanvas.currentLevel])
				{
					// The three branches are: too few total stars for this level shows the
					// required count from levelStarsNeeded; otherwise a level never rated (best
					// stars 0) shows texts[38]; otherwise the best time, best score and best stars
					// are shown.
					textBuffer.setLength(0);
					textBuffer.append(RecordStorage.replace(texts[37],"%%STARS%%", Integer.toString(CirculateCanvas.levelStarsNeeded[CirculateCanvas.currentLevel])));
					// Wrapped into a 198 pixel wide column starting at x 5, three lines below the
					// stats top.
					fonts[3].drawWrapped(g,textBuffer.toString().toCharArray(),5,CirculateCanvas.curY[6]+3*(fonts[0].getHeight()+4),208-10,36,Graphics.TOP|Graphics.HCENTER);
				}
				else if (CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel]==0)
				{
					fonts[0].drawWrapped(g,texts[38].toCharArray(),5,CirculateCanvas.curY[6]+3*(fonts[0].getHeight()+4),208-10,36,Graphics.TOP|Graphics.HCENTER);
				}
				else
				{
					textBuffer.setLength(0);
					textBuffer.append(texts[40]);
					textBuffer.append(": ");
					// The level's stored best time is formatted through the same stopwatch
					// formatter the HUD uses.
					textBuffer.append(CirculateCanvas.stopwatch.formatMillis(4,CirculateCanvas.levelTimes[CirculateCanvas.currentLevel]));
					fonts[1].drawChars(g,textBuffer.toString().toCharArray(),CirculateCanvas.curX[6]+156-10,CirculateCanvas.curY[6]+3*(fonts[0].getHeight()+5),Graphics.TOP|Graphics.HCENTER);
					
					textBuffer.setLength(0);
					textBuffer.append(texts[41]);
					textBuffer.append(": ");
					textBuffer.append(CirculateCanvas.levelScores[CirculateCanvas.currentLevel]);
					fonts[1].drawChars(g,textBuffer.toString().toCharArray(),CirculateCanvas.curX[6]+156-10,CirculateCanvas.curY[6]+4*(fonts[0].getHeight()+5),Graphics.TOP|Graphics.HCENTER);
					
					textBuffer.setLength(0);
					textBuffer.append(CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel]);
					textBuffer.append(" ");
					textBuffer.append(texts[29]);
					fonts[1].drawChars(g,textBuffer.toString().toCharArray(),CirculateCanvas.curX[6]+15+5+15,CirculateCanvas.curY[6]+3*(fonts[0].getHeight()+5),Graphics.TOP|Graphics.HCENTER);
					
					// Draws as many animated stars as the level's best star count.
					drawStars(g,CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel],CirculateCanvas.curX[6]+40,CirculateCanvas.curY[6]+4+4*(fonts[0].getHeight()+5));
				}
				
				// The clip is reset to the full screen because the earlier calls left it narrowed
				// to their last element.
				g.setColor(0xFFFFFF);
				g.setClip(0,0,CirculateCanvas.screenWidth,CirculateCanvas.screenHeight);
				g.setStrokeStyle(Graphics.SOLID);
				// Solid rule 120 pixels wide, centred on slot 2, just under the level number.
				g.drawLine(CirculateCanvas.curX[2]-60,CirculateCanvas.curY[2]+LEVEL_CLEARED_SUBY+fonts[0].getHeight()+3,CirculateCanvas.curX[2]+60,CirculateCanvas.curY[2]+LEVEL_CLEARED_SUBY+fonts[0].getHeight()+3);
				g.setStrokeStyle(Graphics.DOTTED);
				// Dotted rule 200 pixels wide across the stats block, between the score line and
				// the lower rows.
				g.drawLine(CirculateCanvas.curX[6]+208/2-100,CirculateCanvas.curY[6]+2*(fonts[0].getHeight()+5)+3,CirculateCanvas.curX[6]+208/2+100,CirculateCanvas.curY[6]+2*(fonts[0].getHeight()+5)+3);
				
				drawImageClipped(g,11,CirculateCanvas.curX[3],CirculateCanvas.curY[3],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,CirculateCanvas.curX[5],CirculateCanvas.curY[5],Graphics.VCENTER|Graphics.HCENTER);
				
				// The shared Animation layer draws with resource 3 after the panels, so it appears
				// over them.
				Animation.render(g,resLQA[3]);
				
				// Image 8 is drawn last so it overlaps everything else in this state.
				drawImageClipped(g,8,CirculateCanvas.curX[0],CirculateCanvas.curY[0],Graphics.TOP|Graphics.HCENTER);
				break;
				
			case 9:
			{
				// Both panel bands take their heights from sizeH, so a band animating open grows
				// its tiled area.
				tileRegion(g,0,CirculateCanvas.curY[7],208,CirculateCanvas.sizeH[7]);
				tileRegion(g,0,CirculateCanvas.curY[8],208,CirculateCanvas.sizeH[8]);
				
				fonts[3].drawChars(g,texts[50].toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5,Graphics.TOP|Graphics.HCENTER);
				// pendingTrophy indexes the name, description and points tables filled in
				// loadTexts.
				fonts[2].drawChars(g,CirculateCanvas.trophyNames[CirculateCanvas.pendingTrophy].toCharArray(),208/2,CirculateCanvas.curY[7]+5+17,Graphics.TOP|Graphics.HCENTER); //level title
				fonts[1].drawWrapped(g,CirculateCanvas.trophyDescriptions[CirculateCanvas.pendingTrophy].toString().toCharArray(),2,CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+22,208-2*2,30,Graphics.TOP|Graphics.HCENTER);
				// The raw clock time is passed, not an elapsed time, so the sprite frame follows
				// wall time rather than when this screen opened.
				resLQA[12].drawSprite(g,1,System.currentTimeMillis(),208/2,CirculateCanvas.curY[7]+5+4*fonts[0].getHeight()+37,true);
				
				//level points
				textBuffer.setLength(0);
				textBuffer.append(CirculateCanvas.trophyPoints[CirculateCanvas.pendingTrophy]);
				textBuffer.append(" ");
				textBuffer.append(texts[30]);
				fonts[0].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5+4*fonts[0].getHeight()+50,Graphics.TOP|Graphics.HCENTER);
				
				//stylized hr
				g.setClip(0,CirculateCanvas.curY[7],CirculateCanvas.screenWidth,120);
				// The clip above limits drawing to a 120 pixel band from the panel top, so the
				// rules cannot spill outside the panel.
				g.setColor(0xFFFFFF);
				g.setStrokeStyle(Graphics.SOLID);
				// The rule lines grow 10 pixels per frame on each side from frame 5, capped at 60
				// and 90. While frameCounter < 5 the min term is negative, so the line's endpoints
				// swap and it still draws.
				g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15);
			}
			break;
				
			case 15:
				tileRegion(g,0,CirculateCanvas.curY[7],208,CirculateCanvas.sizeH[7]);
				tileRegion(g,0,CirculateCanvas.curY[8],208,CirculateCanvas.sizeH[8]);
				
				// Text is drawn only once the panel has reached its target Y. Until then
				// frameCounter and animStartTime are reset every frame, so the staged reveal starts
				// counting when the panel settles.
				if (CirculateCanvas.curY[7]==CirculateCanvas.targetY[7])
				{
					// The intro sprite plays only during the first 400 ms after the panel settles.
					if ((System.currentTimeMillis()-animStartTime)<400)
						resLQA[11].drawSprite(g,0,System.currentTimeMillis()-animStartTime,208/2,208/2,false);
					
					//DRAW TEXTS
					textBuffer.setLength(0);
					textBuffer.append(texts[28]);
					textBuffer.append(" ");
					textBuffer.append(CirculateCanvas.currentLevel+1);
					fonts[3].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
					fonts[0].drawChars(g,CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(),208/2,CirculateCanvas.curY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
					// The hint appears from frame 11. The prompt below starts at frame 16 and
					// blinks on a 14 frame cycle, shown for the first 7 frames of each cycle.
					if (CirculateCanvas.frameCounter>10)
						fonts[1].drawWrapped(g,CirculateCanvas.levelHints[CirculateCanvas.currentLevel].toCharArray(),10,CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+20,208-2*10,65,Graphics.TOP|Graphics.HCENTER); //subtitle
					//blinking prompt
					if ((CirculateCanvas.frameCounter>15)&&((CirculateCanvas.frameCounter%14)<7)) {fonts[2].drawChars(g,texts[45].toCharArray(),208/2,CirculateCanvas.curY[7]+112,Graphics.BASELINE|Graphics.HCENTER);}
					
					//stylized hr
					if (CirculateCanvas.frameCounter>5)
					{
						// The rules appear from frame 6 and grow 12 and 15 pixels per frame on
						// each side. At frame 8 the half widths are 36 and 45. The solid rule
						// reaches its cap of 60 at frame 10 and the dotted rules reach 90 at frame
						// 11.
						g.setClip(0,CirculateCanvas.curY[7],CirculateCanvas.screenWidth,120);
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.drawLine(208/2-Math.min(12*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3,208/2+Math.min(12*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3);
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawLine(208/2-Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15,208/2+Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15);
						g.drawLine(208/2-Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+95,208/2+Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+95);
					}
				}
				else
				{
					//panel still moving: restart the intro timing
					CirculateCanvas.frameCounter=0;
					animStartTime=System.currentTimeMillis();
				}
				
				// These two images are drawn whether or not the panel has settled, so they move
				// with their own slots 4 and 6.
				drawImageClipped(g,11,CirculateCanvas.curX[4],CirculateCanvas.curY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,CirculateCanvas.curX[6],CirculateCanvas.curY[6],Graphics.VCENTER|Graphics.HCENTER);
				break;
				
			case 16:
				tileRegion(g,0,CirculateCanvas.curY[7],208,CirculateCanvas.sizeH[7]);
				tileRegion(g,0,CirculateCanvas.curY[8],208,CirculateCanvas.sizeH[8]);
				
				//DRAW TEXTS
				textBuffer.setLength(0);
				// Same layout as state 15, but with no settle check and no timing: the hint and
				// the prompt are always drawn, and the prompt does not blink.
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				textBuffer.append(CirculateCanvas.currentLevel+1);
				fonts[3].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
				fonts[0].drawChars(g,CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(),208/2,CirculateCanvas.curY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
				fonts[1].drawWrapped(g,CirculateCanvas.levelHints[CirculateCanvas.currentLevel].toCharArray(),10,CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+20,208-2*10,65,Graphics.TOP|Graphics.HCENTER); //subtitle
				fonts[2].drawChars(g,texts[45].toCharArray(),208/2,CirculateCanvas.curY[7]+112,Graphics.BASELINE|Graphics.HCENTER);
				
				//stylized hr
				g.setClip(0,CirculateCanvas.curY[7],CirculateCanvas.screenWidth,120);
				g.setColor(0xFFFFFF);
				g.setStrokeStyle(Graphics.SOLID);
				// There is no frameCounter>5 guard here. At frame 0 the half width is min(-60,60)
				// = -60, so the line spans 44 to 164. It shrinks to a point at frame 5, then grows
				// back to its cap.
				g.drawLine(208/2-Math.min(12*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3,208/2+Math.min(12*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(208/2-Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15,208/2+Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15);
				g.drawLine(208/2-Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+95,208/2+Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+95);
				drawImageClipped(g,11,CirculateCanvas.curX[4],CirculateCanvas.curY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,CirculateCanvas.curX[6],CirculateCanvas.curY[6],Graphics.VCENTER|Graphics.HCENTER);
				break;
				
			case 17:
			{
				tileRegion(g,0,CirculateCanvas.curY[7],208,CirculateCanvas.sizeH[7]);
				tileRegion(g,0,CirculateCanvas.curY[8],208,CirculateCanvas.sizeH[8]);
				
				if (CirculateCanvas.curY[7]==CirculateCanvas.targetY[7])
				{
					//shrinking flash bar
					if (CirculateCanvas.frameCounter<10)
					{
						// The flash band is centered on curY[8]. It starts 20 pixels tall and
						// shrinks by 3 each frame, down to 2 pixels at frame 6. It is hidden from
						// frame 10 on, before the height could go negative.
						g.setClip(0,CirculateCanvas.curY[8]-(20-3*Math.min(CirculateCanvas.frameCounter,10))/2,CirculateCanvas.screenWidth,20-3*Math.min(CirculateCanvas.frameCounter,10));
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.fillRect(0,CirculateCanvas.curY[8]-(20-3*Math.min(CirculateCanvas.frameCounter,10))/2,CirculateCanvas.screenWidth,20-3*Math.min(CirculateCanvas.frameCounter,10));
					}
					
					//Draw some texts
					textBuffer.setLength(0);
					// %%NUMBER%% in texts[31] becomes the one-based level number, for example 7
					// for currentLevel 6.
					textBuffer.append(RecordStorage.replace(texts[31],"%%NUMBER%%", Integer.toString(CirculateCanvas.currentLevel+1)));
					fonts[3].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5,Graphics.TOP|Graphics.HCENTER);
					
					fonts[0].drawChars(g,CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(),208/2,CirculateCanvas.curY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
					
					if (CirculateCanvas.frameCounter>10)
					{
						//Bonus
						textBuffer.setLength(0);
						// The result lines are revealed one every five frames: this label at frame
						// 11, the next at 16, the stars text at 21 and the star row at 26.
						textBuffer.append(texts[42]);
						textBuffer.append(": ");
						textBuffer.append(CirculateCanvas.resultTime);
						fonts[1].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+17+5,Graphics.TOP|Graphics.HCENTER);
					}
					if (CirculateCanvas.frameCounter>15)
					{
						//Time Bonus
						textBuffer.setLength(0);
						textBuffer.append(texts[43]);
						textBuffer.append(": ");
						textBuffer.append(CirculateCanvas.resultScore);
						fonts[1].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5+3*fonts[0].getHeight()+17+5+2,Graphics.TOP|Graphics.HCENTER);
					}
					
					if (CirculateCanvas.frameCounter>20)
					{
						//Stars won
						textBuffer.setLength(0);
						// %%STARS%% in texts[44] is replaced with the stars earned on this run.
						textBuffer.append(RecordStorage.replace(texts[44],"%%STARS%%", Integer.toString(CirculateCanvas.resultStars)));
						fonts[1].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5+4*fonts[0].getHeight()+17+5+4,Graphics.TOP|Graphics.HCENTER);
					}
					
					if (CirculateCanvas.frameCounter>25)
					{
						// Passing 5-resultStars as the ranking makes the number of animated stars
						// equal resultStars. The rest are drawn as empty stars.
						drawRankStars(g,5,5-CirculateCanvas.resultStars,208-99,CirculateCanvas.curY[7]+5+4*fonts[0].getHeight()+45);
					}
					
					//stylized hr
					if (CirculateCanvas.frameCounter>5)
					{
						g.setClip(0,CirculateCanvas.curY[7],CirculateCanvas.screenWidth,120);
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						// Here the rules grow 10 pixels per frame on each side, so the solid rule
						// reaches 60 at frame 11 and the dotted ones reach 90 at frame 14.
						g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3);
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15);
						g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+103,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+103);
					}
				}
				else {CirculateCanvas.frameCounter=0;}
				// Drawn after the panel content and outside the settle check, so the side images
				// show even while frameCounter is being held at 0.
				drawImageClipped(g,11,CirculateCanvas.curX[4],CirculateCanvas.curY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,CirculateCanvas.curX[6],CirculateCanvas.curY[6],Graphics.VCENTER|Graphics.HCENTER);
			}
			break;
				
			case 22:
				tileRegion(g,0,CirculateCanvas.curY[7],208,CirculateCanvas.sizeH[7]);
				tileRegion(g,0,CirculateCanvas.curY[8],208,CirculateCanvas.sizeH[8]);
				
				//Draw some texts
				textBuffer.setLength(0);
				// Same layout as state 16, but the blinking prompt uses texts[8] instead of
				// texts[45] and follows the same frame 16, 14 frame cycle.
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				textBuffer.append(CirculateCanvas.currentLevel+1);
				fonts[3].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
				fonts[0].drawChars(g,CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(),208/2,CirculateCanvas.curY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
				fonts[1].drawWrapped(g,CirculateCanvas.levelHints[CirculateCanvas.currentLevel].toCharArray(),10,CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+20,208-2*10,65,Graphics.TOP|Graphics.HCENTER); //subtitle
				//blinking prompt
				if ((CirculateCanvas.frameCounter>15)&&((CirculateCanvas.frameCounter%14)<7)) {fonts[2].drawChars(g,texts[8].toCharArray(),208/2,CirculateCanvas.curY[7]+112,Graphics.BASELINE|Graphics.HCENTER);}
				
				//stylized hr
				g.setClip(0,CirculateCanvas.curY[7],CirculateCanvas.screenWidth,120);
				g.setColor(0xFFFFFF);
				g.setStrokeStyle(Graphics.SOLID);
				g.drawLine(208/2-Math.min(12*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3,208/2+Math.min(12*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(208/2-Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15,208/2+Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15);
				g.drawLine(208/2-Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+95,208/2+Math.min(15*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+95);
				break;
				
			case 18:
			case 19:
			{
				tileRegion(g,0,CirculateCanvas.curY[7],208,CirculateCanvas.sizeH[7]);
				tileRegion(g,0,CirculateCanvas.curY[8],208,CirculateCanvas.sizeH[8]);
				
				if (CirculateCanvas.curY[7]==CirculateCanvas.targetY[7])
				{
					//shrinking flash bar
					if (CirculateCanvas.frameCounter<10)
					{
						g.setClip(0,CirculateCanvas.curY[8]-(20-3*Math.min(CirculateCanvas.frameCounter,10))/2,CirculateCanvas.screenWidth,20-3*Math.min(CirculateCanvas.frameCounter,10));
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.fillRect(0,CirculateCanvas.curY[8]-(20-3*Math.min(CirculateCanvas.frameCounter,10))/2,CirculateCanvas.screenWidth,20-3*Math.min(CirculateCanvas.frameCounter,10));
					}
					
					textBuffer.setLength(0);
					// States 18 and 19 share this layout and differ only in the centred message
					// chosen below.
					textBuffer.append(texts[28]);
					textBuffer.append(" ");
					textBuffer.append(CirculateCanvas.currentLevel+1);
					textBuffer.append("/");
					textBuffer.append(50);
					fonts[3].drawChars(g,textBuffer.toString().toCharArray(),208/2,CirculateCanvas.curY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
					fonts[0].drawChars(g,CirculateCanvas.levelTitles[CirculateCanvas.currentLevel].toCharArray(),208/2,CirculateCanvas.curY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
					
					if (CirculateCanvas.frameCounter>10)
					{
						// After frame 10, state 18 shows texts[32] and state 19 shows texts[59],
						// centred vertically at y 114.
						if (CirculateCanvas.screenState==18)
							fonts[3].drawChars(g,texts[32].toCharArray(),208/2,208-94,Graphics.VCENTER|Graphics.HCENTER);
						else fonts[3].drawChars(g,texts[59].toCharArray(),208/2,208-94,Graphics.VCENTER|Graphics.HCENTER);
					}
					
					//stylized hr
					if (CirculateCanvas.frameCounter>5)
					{
						g.setClip(0,CirculateCanvas.curY[7],CirculateCanvas.screenWidth,120);
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),60),CirculateCanvas.curY[7]+5+fonts[0].getHeight()+3);
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+5+2*fonts[0].getHeight()+15);
						g.drawLine(208/2-Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+103,208/2+Math.min(10*(CirculateCanvas.frameCounter-5),90),CirculateCanvas.curY[7]+103);
					}
				}
				else {CirculateCanvas.frameCounter=0;}
				drawImageClipped(g,11,CirculateCanvas.curX[4],CirculateCanvas.curY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,CirculateCanvas.curX[6],CirculateCanvas.curY[6],Graphics.VCENTER|Graphics.HCENTER);
			}
			break;
		}
	}
	
	
	/**
	 *
	 * General hud rendering
	 *
	 */
	public final void renderHud(Graphics g)
	{
		// Left column: texts[46] as a label, then texts[47] when GameWorld.levelMode is 0 or
		// texts[48] for any other mode.
		fonts[0].drawChars(g,texts[46].toCharArray(),5,2,Graphics.LEFT|Graphics.TOP);
		if (GameWorld.levelMode==0)
			fonts[2].drawChars(g,texts[47].toCharArray(),5,15,Graphics.LEFT|Graphics.TOP);
		else fonts[2].drawChars(g,texts[48].toCharArray(),5,15,Graphics.LEFT|Graphics.TOP);
		fonts[0].drawChars(g,texts[42].toCharArray(),208-5,2,Graphics.RIGHT|Graphics.TOP);
		// format(4) gives the stopwatch text under the texts[42] label. The star row below ranks
		// the elapsed time: under 46 s shows 5 animated stars, under 56 s shows 4, under 66 s
		// shows 3, under 91 s shows 2, and later shows 1, with empty stars filling the rest. At 60
		// s the ranking is 2, so 3 stars animate.
		fonts[2].drawChars(g,CirculateCanvas.stopwatch.format(4).toCharArray(),208-5,15,Graphics.RIGHT|Graphics.TOP);
		//draw stars left by time
		if (CirculateCanvas.stopwatch.getElapsed()<46000L)
			drawStars(g,5,208-25,36);
		else if (CirculateCanvas.stopwatch.getElapsed()<56000L)
			drawRankStars(g,5,1,208-25,36);
		else if (CirculateCanvas.stopwatch.getElapsed()<66000L)
			drawRankStars(g,5,2,208-25,36);
		else if (CirculateCanvas.stopwatch.getElapsed()<91000L)
			drawRankStars(g,5,3,208-25,36);
		else drawRankStars(g,5,4,208-25,36);
	}
	
	
	/**
	 *
	 * Draws the background image and advances the wipe transition between images.
	 *
	 */
	public final void renderTransition(Graphics g)
	{
		// Each call both draws and advances the wipe by one step, so the wipe speed depends on how
		// often this is called.
		if (CirculateCanvas.inTransition)
		{
			// The old image fills the screen first. Clipped copies of the new image are then drawn
			// over it, and these copies use g.drawImage directly with no null check, so the target
			// image must be loaded.
			drawImageClipped(g,CirculateCanvas.transitionFrom,208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
			
			switch (CirculateCanvas.transitionType)
			{
				case -1: //wipe from the left
					// The solid area covers x 0 to step*4. Four strips of width 16, 12, 8 and 4
					// then follow it at step*4, (step+7)*4, (step+13)*4 and (step+19)*4, giving a
					// broken leading edge. At step -16 only the last strip shows, at x 12 to 16.
					g.setClip(0,0,CirculateCanvas.transitionStep*4,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(CirculateCanvas.transitionStep*4,0,16,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((CirculateCanvas.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((CirculateCanvas.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((CirculateCanvas.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					// The step goes -20, -16 and so on up to 76. The wipe ends on the frame where
					// the step first exceeds 72, after the solid area has covered all 208 pixels
					// at step 52. Setting background sends later frames to the steady branch.
					if (CirculateCanvas.transitionStep>(208/4+20))
					{
						CirculateCanvas.inTransition=false;
						CirculateCanvas.background=CirculateCanvas.transitionTo;
					}
					else CirculateCanvas.transitionStep+=4;
					break;
					
				case 0: //wipe from both sides
					g.setClip(0,0,CirculateCanvas.transitionStep*4,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					// The max keeps the right-hand clip from starting at a negative x. A negative
					// start would leave the rightmost columns outside the 208 wide clip once the
					// step passes 52.
					g.setClip(Math.max(0,208-CirculateCanvas.transitionStep*4),0,208,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					g.setClip(CirculateCanvas.transitionStep*4,0,16,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((CirculateCanvas.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((CirculateCanvas.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((CirculateCanvas.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					// These four strips mirror the left edge strips from the right-hand side.
					g.setClip(208-(CirculateCanvas.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(CirculateCanvas.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(CirculateCanvas.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-CirculateCanvas.transitionStep*4,0,16,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					// Both sides move 3 per frame from -20 and meet in the middle at step 26. The
					// wipe finishes at step 49, the first value past 46.
					if (CirculateCanvas.transitionStep>46)
					{
						CirculateCanvas.inTransition=false;
						CirculateCanvas.background=CirculateCanvas.transitionTo;
					}
					else CirculateCanvas.transitionStep+=3;
					break;
					
				case 1: //wipe from the right
					// This is the right-to-left mirror of case -1, with the same step size and the
					// same end condition.
					g.setClip(Math.max(0,208-CirculateCanvas.transitionStep*4),0,208,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					g.setClip(208-(CirculateCanvas.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(CirculateCanvas.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(CirculateCanvas.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-CirculateCanvas.transitionStep*4,0,16,208);
					g.drawImage(resImages[CirculateCanvas.transitionTo],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					if (CirculateCanvas.transitionStep>(208/4+20))
					{
						CirculateCanvas.inTransition=false;
						CirculateCanvas.background=CirculateCanvas.transitionTo;
					}
					else CirculateCanvas.transitionStep+=4;
					break;
			}
		}
		else
		{
			//keep showing last from a while
			drawImageClipped(g,CirculateCanvas.background,208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
			
			//Check if a transition occurs
			if ((System.currentTimeMillis()-CirculateCanvas.lastKeyTime)>200)
			{
				// The from image and the to image are both captured here. Later changes to
				// CirculateCanvas.nextBackground do not affect a wipe that is already running.
				if (CirculateCanvas.background!=CirculateCanvas.nextBackground)
				{
					//Begin transition to next image from old image
					CirculateCanvas.inTransition=true;
					// This runs only after more than 200 ms have passed since
					// CirculateCanvas.lastKeyTime, so repeated key presses postpone the wipe. From
					// -20, the first strip of a side wipe becomes visible at step -16.
					CirculateCanvas.transitionStep=-20; //this parameter allows certain x frames to be given before transitions appear
					CirculateCanvas.transitionTo=CirculateCanvas.nextBackground;
					CirculateCanvas.transitionFrom=CirculateCanvas.background;
					// Types -1, 0 and 1 select a wipe from the left, from both sides or from the
					// right. For any other value the step is never advanced and the end check
					// never runs, so the old image stays on screen and inTransition stays true.
					CirculateCanvas.transitionType=CirculateCanvas.nextTransitionType;
				}
			}
		}
	}
	
	/**
	 * Covers the region with 20 pixel cells of image 10, clipping each cell, so only the image's
	 * top-left 20 by 20 corner is used. The loops run width/20+1 times so a partial last cell is
	 * covered. A width of 208 gives 11 columns, the last only 8 pixels wide. When the size is an
	 * exact multiple of 20, as with a height of 40, the extra cell has a zero clip and draws
	 * nothing.
	 */
	public static void tileRegion(Graphics g,int tileX,int tileY,int width,int height)
	{
		final int TILE_SIZE=20;
		for (int i=0; i<=width/TILE_SIZE; i++)
		{
			for (int j=0; j<=height/TILE_SIZE; j++)
			{
				g.setClip(tileX+i*TILE_SIZE,tileY+j*TILE_SIZE,Math.min(width-i*TILE_SIZE,TILE_SIZE),Math.min(height-j*TILE_SIZE,TILE_SIZE));
				g.drawImage(resImages[10],tileX+i*TILE_SIZE,tileY+j*TILE_SIZE,Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	
	/**
	 * Builds a frame from parts of image 9. Each clip exposes one slice: the left or top 8 pixels,
	 * the middle span from 8 to 28, or the slice from 28 to 36 for the far corners. The edges and
	 * fill repeat the middle slice in 20 pixel steps, with the last step shortened by the min
	 * term.
	 */
	public static void drawFrame(Graphics g,int startx,int starty,int width,int height)
	{
		//draw corners
		g.setClip(startx,starty,8,8);
		g.drawImage(resImages[9],startx,starty,Graphics.TOP|Graphics.LEFT);
		g.setClip(startx+width-8,starty,8,8);
		g.drawImage(resImages[9],startx+width-36,starty,Graphics.TOP|Graphics.LEFT);
		g.setClip(startx,starty+height-8,8,8);
		g.drawImage(resImages[9],startx,starty+height-36,Graphics.TOP|Graphics.LEFT);
		g.setClip(startx+width-8,starty+height-8,8,8);
		g.drawImage(resImages[9],startx+width-36,starty+height-36,Graphics.TOP|Graphics.LEFT);
		
		//draw border
		for (int j=0; j<=(width-16)/20; j++)
		{
			g.setClip(startx+8+j*20,starty,Math.min(width-16-j*20,20),8);
			// The top edge shows image columns 8 to 28. The bottom edge is anchored at its BOTTOM
			// so the clip shows the image's last 8 rows.
			g.drawImage(resImages[9],startx+j*20,starty,Graphics.TOP|Graphics.LEFT);
			g.setClip(startx+8+j*20,starty+height-8,Math.min(width-16-j*20,20),8);
			g.drawImage(resImages[9],startx+j*20,starty+height,Graphics.BOTTOM|Graphics.LEFT);
		}
		
		for (int i=0; i<=(height-16)/20; i++)
		{
			g.setClip(startx,starty+8+i*20,8,Math.min(height-16-i*20,20));
			// The left edge shows image rows 8 to 28. The right edge is anchored RIGHT at
			// startx+width so the clip shows the image's last 8 columns.
			g.drawImage(resImages[9],startx,starty+i*20,Graphics.TOP|Graphics.LEFT);
			g.setClip(startx+width-8,starty+8+i*20,8,Math.min(height-16-i*20,20));
			g.drawImage(resImages[9],startx+width,starty+i*20,Graphics.TOP|Graphics.RIGHT);
		}
		
		//fill the inside
		for (int j=0; j<=(width-16)/20; j++)
		{
			for (int i=0; i<=(height-16)/20; i++)
			{
				g.setClip(startx+8+j*20,starty+8+i*20,Math.min(width-16-j*20,20),Math.min(height-16-i*20,20));
				g.drawImage(resImages[9],startx+j*20,starty+i*20,Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	
	//Generic drawing functions
	private static void drawStars(Graphics g,int starsMax,int i,int j)
	{
		// Stars are placed 10 pixels apart from x i-5*starsMax. For 5 stars that gives i-25
		// through i+15. Each star's time is offset by 50 ms, so their animations run out of step.
		for (int k=0; k<starsMax; k++)
			resLQA[4].drawSprite(g,0,System.currentTimeMillis()-k*50,i-5*starsMax+k*10,j,true);
	}
	
	private static void drawRankStars(Graphics g,int starsMax,int ranking,int i,int j)
	{
		// The first starsMax-ranking slots are animated and the rest show image 15. With 5 stars
		// and ranking 2, 3 are animated and 2 are empty.
		for (int k=0; k<starsMax; k++)
			if (k<(starsMax-ranking)) //animated stars first, empty star images for the rest
				resLQA[4].drawSprite(g,0,System.currentTimeMillis()-k*50,i-5*starsMax+k*10,j,true);
			else drawImageClipped(g,15,i-5*starsMax+k*10,j,Graphics.VCENTER|Graphics.HCENTER);
	}
	
	public static void drawImageClipped(Graphics g,int resNumber,int dstx,int dsty,int anchor)
	{
		// The clip is set to the box the image will occupy for the given anchor, using the cached
		// sizes. An odd size is rounded down by >>1: a width of 31 gives an offset of 15. Anchors
		// not listed, such as BASELINE, leave the clip as it was.
		switch (anchor)
		{
			case Graphics.VCENTER|Graphics.HCENTER:
				g.setClip(dstx-(resImageWidth[resNumber]>>1),dsty-(resImageHeight[resNumber]>>1),resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.VCENTER|Graphics.LEFT:
				g.setClip(dstx,dsty-(resImageHeight[resNumber]>>1),resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.VCENTER|Graphics.RIGHT:
				g.setClip(dstx-resImageWidth[resNumber],dsty-(resImageHeight[resNumber]>>1),resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.TOP|Graphics.HCENTER:
				g.setClip(dstx-(resImageWidth[resNumber]>>1),dsty,resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.TOP|Graphics.LEFT:
				g.setClip(dstx,dsty,resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.TOP|Graphics.RIGHT:
				g.setClip(dstx-resImageWidth[resNumber],dsty,resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.BOTTOM|Graphics.HCENTER:
				g.setClip(dstx-(resImageWidth[resNumber]>>1),dsty-resImageHeight[resNumber],resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.BOTTOM|Graphics.LEFT:
				g.setClip(dstx,dsty-resImageHeight[resNumber],resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
				
			case Graphics.BOTTOM|Graphics.RIGHT:
				g.setClip(dstx-resImageWidth[resNumber],dsty-resImageHeight[resNumber],resImageWidth[resNumber],resImageHeight[resNumber]);
				break;
		}
		
		// The clip has already been changed by this point, so a missing image still leaves the
		// clip narrowed for the next call.
		if (resImages[resNumber]==null)
		{
			System.out.println("*** resImages["+resNumber+"] is NULL");
			return;
		}
		
		g.drawImage(resImages[resNumber],dstx,dsty,anchor);
	}
	
	
	public final void renderLoading(Graphics g)
	{
		// This screen centres on the actual canvas size instead of the fixed 208 area used
		// elsewhere.
		drawImageClipped(g,8,((Displayable) game).getWidth()>>1,((Displayable) game).getHeight()>>1,Graphics.VCENTER|Graphics.HCENTER);
		// The text top is at (height + image height + 10)/2, which is 5 pixels below the image's
		// bottom edge. With a 208 canvas and a 40 pixel image that is y 129. This reads
		// resImages[8] directly, so image 8 must be loaded.
		fonts[0].drawChars(g,texts[58].toCharArray(),((Displayable) game).getWidth()>>1,(((Displayable) game).getHeight()+resImages[8].getHeight()+10)>>1,Graphics.TOP|Graphics.HCENTER);
	}
}
