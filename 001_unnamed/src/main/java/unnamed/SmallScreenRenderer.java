package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SmallScreenRenderer
{
	private Game game;
	
	public static String[] texts=null;
	public static Animation[] resLQA=new Animation[14];
	public static Image[] resImages=new Image[16];
	public static int[] resImageWidth=new int[16];
	public static int[] resImageHeight=new int[16];
	public static SsfFont[] fonts=new SsfFont[4];
	
	public StringBuffer textBuffer=new StringBuffer();
	
	public long animStartTime=0;
	
	public SmallScreenRenderer(Game midlet)
	{
		game=midlet;
	}
	
	public final void loadTexts()
	{
		// texts is cleared before the reload, so a failed read leaves it null instead of holding
		// stale strings.
		texts=null;
		Game.initialize();
		
		// This must match the entry count stored in /texts.dat, or the indices used below will
		// point at the wrong strings.
		int TOTAL_TEXTS=210;
		texts=ResourceLoader.readTexts(ResourceLoader.readResource("/texts.dat"),TOTAL_TEXTS);
		
		//preprocess some texts
		GameRenderer.texts[34]=ResourceLoader.replace(GameRenderer.texts[34],"%%SRL%%","LQNS42003");
		GameRenderer.texts[34]=ResourceLoader.replace(GameRenderer.texts[34],"%%VERSION%%",((MIDlet) game.midlet).getAppProperty("MIDlet-Version"));
		
		//level titles and hints are stored in pairs
		for (int i=0; i<25; i++)
		{
			Game.levelTitles[i]=texts[60+2*i];
			Game.levelHints[i]=texts[60+2*i+1];
			Game.levelCleared[i]=false; //starting clearing status
			Game.levelUnlocked[i]=true;
		}
		
		Game.levelPoints[0]=100;
		Game.levelPoints[1]=150;
		Game.levelPoints[2]=200;
		Game.levelPoints[3]=250;
		Game.levelPoints[4]=500;
		Game.levelBonus[0]=10;
		Game.levelBonus[1]=20;
		Game.levelBonus[2]=30;
		Game.levelBonus[3]=40;
		Game.levelBonus[4]=50;
		Game.levelPoints[5]=100;
		Game.levelPoints[6]=200;
		Game.levelPoints[7]=300;
		Game.levelPoints[8]=400;
		Game.levelBonus[5]=50;
		Game.levelBonus[6]=100;
		Game.levelBonus[7]=150;
		Game.levelBonus[8]=200;
		Game.levelPoints[9]=100;
		Game.levelPoints[10]=150;
		Game.levelPoints[11]=250;
		Game.levelPoints[12]=500;
		Game.levelBonus[9]=10;
		Game.levelBonus[10]=20;
		Game.levelBonus[11]=30;
		Game.levelBonus[12]=40;
		Game.levelPoints[13]=50;
		Game.levelPoints[14]=100;
		Game.levelPoints[15]=150;
		Game.levelPoints[16]=200;
		Game.levelBonus[13]=50;
		Game.levelBonus[14]=100;
		Game.levelBonus[15]=200;
		Game.levelBonus[16]=500;
		Game.levelPoints[17]=50;
		Game.levelPoints[18]=50;
		Game.levelUnlocked[17]=false;
		Game.levelUnlocked[18]=false;
		Game.levelPoints[19]=100;
		Game.levelPoints[20]=200;
		Game.levelPoints[21]=300;
		Game.levelBonus[19]=9000;
		Game.levelBonus[20]=18000;
		Game.levelBonus[21]=36000;
		Game.levelUnlocked[19]=false;
		Game.levelUnlocked[20]=false;
		Game.levelUnlocked[21]=false;
		Game.levelPoints[22]=100;
		Game.levelPoints[23]=200;
		Game.levelPoints[24]=300;
		Game.levelBonus[22]=50;
		Game.levelBonus[23]=100;
		Game.levelBonus[24]=200;
		Game.levelUnlocked[22]=false;
		Game.levelUnlocked[23]=false;
		Game.levelUnlocked[24]=false;
	}
	
	/**
	 * Each type has its own cache, indexed by resource: 0 is Animation (14 slots), 1 is Image (16
	 * slots), 2 is SsfFont (4 slots). An index outside these bounds throws. Loading a resource
	 * that is already loaded is a logged no-op.
	 */
	public static void loadResource(int resource,int type)
	{
		System.out.println("   Load resource res="+resource+" type="+type);
		switch (type)
		{
			case 0: //LQA animations
				if (resLQA[resource]==null)
				{
					resLQA[resource]=new Animation(ResourceLoader.readResource("/res"+resource+".lqa"));
				}
				else
				{
					System.out.println("     RES_CACHE: LQA resource number "+resource+" already loaded");
				}
				break;
				
			case 1: //Regular images
			{
				String loadFormat="gnp";
				if (resImages[resource]==null)
				{
					if (loadFormat.equals("gnp"))
					{
						try
						{
							// If createImage fails, the exception is only printed. The slot stays
							// null, and the getWidth call below will then throw a
							// NullPointerException.
							resImages[resource]=Image.createImage("/res"+resource+".gnp");
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace();
						}
					}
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
					fonts[resource]=new SsfFont(ResourceLoader.readResource("/res"+resource+".ssf"),null);
				}
				else
				{
					System.out.println("      RES_CACHE: SSF resource number "+resource+" already loaded");
				}
				break;
		}
	}
	
	/**
	 * Clearing a slot only drops this reference. For images, the cached width and height are left
	 * as they were, so drawImageClipped keeps clipping to the old size.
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
		g.setClip(0,0,Game.screenWidth,Game.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0,0,Game.screenWidth,Game.screenHeight);
		
		renderTransition(g);
		Game.level.render(g);
	}
	
	
	public final void renderWithOverlay(Graphics g)
	{
		renderScreen(g);
		MenuScreen.drawScreen(g);
	}
	
	public final void renderPanel(Graphics g)
	{
		Game.titleScreen.paint(g);
	}
	
	
	public static void renderSplash(Graphics g)
	{
		if (resLQA[0]!=null)
		{
			// The splash and title screens use a fixed 208x208 area rather than Game.screenWidth
			// and Game.screenHeight.
			g.setClip(0,0,208,208);
			g.setColor(0x000000);
			g.fillRect(0,0,208,208);
			resLQA[0].draw(g,0,System.currentTimeMillis()-Game.splashStartTime,31,104,false);
		}
	}
	
	public static void renderLogo(Graphics g)
	{
		if (resImages[6]!=null)
		{
			g.setClip(0,0,208,208);
			g.setColor(0x000000);
			g.fillRect(0,0,208,208);
			drawImageClipped(g,6,104,104,Graphics.VCENTER|Graphics.HCENTER);
		}
	}
	
	
	public static void renderTitle(Graphics g)
	{
		g.setClip(0,0,208,208);
		g.setColor(0x000000);
		g.fillRect(0,0,208,208);
		fonts[0].drawText(g,texts[1].toCharArray(),104,104,Graphics.VCENTER|Graphics.HCENTER);
		fonts[0].drawText(g,texts[2].toCharArray(),2,208-2,Graphics.BASELINE|Graphics.LEFT);
		fonts[0].drawText(g,texts[3].toCharArray(),208-2,208-2,Graphics.BASELINE|Graphics.RIGHT);
	}
	
	public final void renderProgressBar(Graphics g)
	{
		if (resImages[7]!=null)
		{
			g.setClip(0,0,Game.screenWidth,Game.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0,0,Game.screenWidth,Game.screenHeight);
			drawImageClipped(g,7,0,0,Graphics.TOP|Graphics.LEFT);
		}
		
		//draw a progress bar
		g.setColor(0x000000);
		// The frame is drawn at 191 wide. This leaves a 1-pixel margin around the 188-pixel fill,
		// which starts at x+2.
		g.fillRect(8,208-12,175+16,6);
		g.setColor(0xFFFFFF);
		g.drawRect(8,208-12,175+16,6);
		g.setColor(0xFF0000);
		// The bar width grows in step with the loaded/total ratio, up to 188 pixels when
		// everything is loaded. Game.totalCount must be nonzero. The multiplication is done before
		// the division so small ratios are not truncated to 0: 3 of 12 loaded gives 47 pixels.
		g.fillRect(10,208-10,Game.loadedCount*188/Game.totalCount,3);
	}
	
	public final void renderStageScreen(Graphics g)
	{
		switch (Game.screenState)
		{
			case 6:
				int LEVEL_CLEARED_SUBY=5;
				fonts[0].drawText(g,texts[35].toCharArray(),Game.panelX[1],Game.panelY[1],Graphics.TOP|Graphics.HCENTER);
				// The animation time counts from TitleScreen.lastInput, so the result animation
				// restarts whenever input is received.
				resLQA[2].draw(g,Game.resultFrames[Game.currentLevel],System.currentTimeMillis()-TitleScreen.lastInput,Game.panelX[4],Game.panelY[4],true);
				
				tileRegion(g,0,Game.panelY[2],208,40);
				textBuffer.setLength(0);
				textBuffer.append(GameRenderer.texts[28]);
				textBuffer.append(" ");
				textBuffer.append(Game.currentLevel+1);
				textBuffer.append("/");
				textBuffer.append(50);
				fonts[3].drawText(g,textBuffer.toString().toCharArray(),Game.panelX[2],Game.panelY[2]+LEVEL_CLEARED_SUBY,Graphics.TOP|Graphics.HCENTER); //level number
				fonts[0].drawText(g,Game.levelNames[Game.currentLevel].toCharArray(),Game.panelX[2],Game.panelY[2]+LEVEL_CLEARED_SUBY+fonts[0].height+5+3,Graphics.TOP|Graphics.HCENTER); //level title
				
				//stats block
				tileRegion(g,Game.panelX[6],Game.panelY[6],208,75);
				textBuffer.setLength(0);
				textBuffer.append(ResourceLoader.replace(GameRenderer.texts[36],"%%STARS%%",Integer.toString(Game.starsEarned)));
				fonts[2].drawText(g,textBuffer.toString().toCharArray(),Game.panelX[6]+208/2,Game.panelY[6]+5,Graphics.TOP|Graphics.HCENTER);
				
				textBuffer.setLength(0);
				textBuffer.append(GameRenderer.texts[39]);
				textBuffer.append(": ");
				textBuffer.append(Game.score);
				fonts[2].drawText(g,textBuffer.toString().toCharArray(),Game.panelX[6]+208/2,Game.panelY[6]+(5+fonts[0].height),Graphics.TOP|Graphics.HCENTER); //score
				//stars needed for next stage
				if (Game.starsEarned<Game.starsRequired[Game.currentLevel])
				{
					textBuffer.setLength(0);
					textBuffer.append(ResourceLoader.replace(GameRenderer.texts[37],"%%STARS%%", Integer.toString(Game.starsRequired[Game.currentLevel])));
					fonts[3].drawText(g,textBuffer.toString().toCharArray(),5,Game.panelY[6]+3*(fonts[0].height+4),208-10,36,Graphics.TOP|Graphics.HCENTER);
				}
				else if (Game.levelMoves[Game.currentLevel]==0)
				{
					fonts[0].drawText(g,GameRenderer.texts[38].toCharArray(),5,Game.panelY[6]+3*(fonts[0].height+4),208-10,36,Graphics.TOP|Graphics.HCENTER);
				}
				else
				{
					textBuffer.setLength(0);
					textBuffer.append(GameRenderer.texts[40]);
					textBuffer.append(": ");
					textBuffer.append(Game.stats.formatScore(4,Game.levelScores[Game.currentLevel]));
					fonts[1].drawText(g,textBuffer.toString().toCharArray(),Game.panelX[6]+156-10,Game.panelY[6]+3*(fonts[0].height+5),Graphics.TOP|Graphics.HCENTER);
					
					textBuffer.setLength(0);
					textBuffer.append(GameRenderer.texts[41]);
					textBuffer.append(": ");
					textBuffer.append(Game.bestTimes[Game.currentLevel]);
					fonts[1].drawText(g,textBuffer.toString().toCharArray(),Game.panelX[6]+156-10,Game.panelY[6]+4*(fonts[0].height+5),Graphics.TOP|Graphics.HCENTER);
					
					textBuffer.setLength(0);
					textBuffer.append(Game.levelMoves[Game.currentLevel]);
					textBuffer.append(" ");
					textBuffer.append(GameRenderer.texts[29]);
					fonts[1].drawText(g,textBuffer.toString().toCharArray(),Game.panelX[6]+15+5+15,Game.panelY[6]+3*(fonts[0].height+5),Graphics.TOP|Graphics.HCENTER);
					
					drawStars(g,Game.levelMoves[Game.currentLevel],Game.panelX[6]+40,Game.panelY[6]+4+4*(fonts[0].height+5));
				}
				
				g.setColor(0xFFFFFF);
				g.setClip(0,0,Game.screenWidth,Game.screenHeight);
				g.setStrokeStyle(Graphics.SOLID);
				g.drawLine(Game.panelX[2]-60,Game.panelY[2]+LEVEL_CLEARED_SUBY+fonts[0].height+3,Game.panelX[2]+60,Game.panelY[2]+LEVEL_CLEARED_SUBY+fonts[0].height+3);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(Game.panelX[6]+208/2-100,Game.panelY[6]+2*(fonts[0].height+5)+3,Game.panelX[6]+208/2+100,Game.panelY[6]+2*(fonts[0].height+5)+3);
				
				drawImageClipped(g,11,Game.panelX[3],Game.panelY[3],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,Game.panelX[5],Game.panelY[5],Graphics.VCENTER|Graphics.HCENTER);
				
				Sparks.render(g,resLQA[3]);
				
				drawImageClipped(g,8,Game.panelX[0],Game.panelY[0],Graphics.TOP|Graphics.HCENTER);
				break;
				
			case 9:
			{
				tileRegion(g,0,Game.panelY[7],208,Game.panelHeight[7]);
				tileRegion(g,0,Game.panelY[8],208,Game.panelHeight[8]);
				
				fonts[3].drawText(g,texts[50].toString().toCharArray(),208/2,Game.panelY[7]+5,Graphics.TOP|Graphics.HCENTER);
				fonts[2].drawText(g,Game.levelTitles[Game.selectedLevel].toCharArray(),208/2,Game.panelY[7]+5+17,Graphics.TOP|Graphics.HCENTER); //level title
				fonts[1].drawText(g,Game.levelHints[Game.selectedLevel].toString().toCharArray(),2,Game.panelY[7]+5+2*fonts[0].height+22,208-2*2,30,Graphics.TOP|Graphics.HCENTER);
				resLQA[12].draw(g,1,System.currentTimeMillis(),208/2,Game.panelY[7]+5+4*fonts[0].height+37,true);
				
				//level points
				textBuffer.setLength(0);
				textBuffer.append(Game.levelPoints[Game.selectedLevel]);
				textBuffer.append(" ");
				textBuffer.append(texts[30]);
				fonts[0].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5+4*fonts[0].height+50,Graphics.TOP|Graphics.HCENTER);
				
				//stylized hr
				g.setClip(0,Game.panelY[7],Game.screenWidth,120);
				g.setColor(0xFFFFFF);
				g.setStrokeStyle(Graphics.SOLID);
				// The rule lines grow 10 pixels per frame on each side from frame 5, capped at 60
				// and 90. While stageFrame < 5 the min term is negative, so the line's endpoints
				// swap and it still draws.
				g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3,208/2+Math.min(10*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15,208/2+Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15);
			}
			break;
				
			case 15:
				tileRegion(g,0,Game.panelY[7],208,Game.panelHeight[7]);
				tileRegion(g,0,Game.panelY[8],208,Game.panelHeight[8]);
				
				// Text is drawn only once the panel has reached its target Y. Until then
				// stageFrame and animStartTime are reset every frame, so the staged reveal starts
				// counting when the panel settles.
				if (Game.panelY[7]==Game.panelTargetY[7])
				{
					// The flash animation plays only during the first 400 ms after the panel
					// settles.
					if ((System.currentTimeMillis()-animStartTime)<400)
						resLQA[11].draw(g,0,System.currentTimeMillis()-animStartTime,208/2,208/2,false);
					
					//DRAW TEXTS
					textBuffer.setLength(0);
					textBuffer.append(texts[28]);
					textBuffer.append(" ");
					textBuffer.append(Game.currentLevel+1);
					fonts[3].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
					fonts[0].drawText(g,Game.levelNames[Game.currentLevel].toCharArray(),208/2,Game.panelY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
					if (Game.stageFrame>10)
						fonts[1].drawText(g,Game.levelSubtitles[Game.currentLevel].toCharArray(),10,Game.panelY[7]+5+2*fonts[0].height+20,208-2*10,65,Graphics.TOP|Graphics.HCENTER); //subtitle
					//blinking prompt
					if ((Game.stageFrame>15)&&((Game.stageFrame%14)<7)) {fonts[2].drawText(g,texts[45].toCharArray(),208/2,Game.panelY[7]+112,Graphics.BASELINE|Graphics.HCENTER);}
					
					//stylized hr
					if (Game.stageFrame>5)
					{
						g.setClip(0,Game.panelY[7],Game.screenWidth,120);
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.drawLine(208/2-Math.min(12*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3,208/2+Math.min(12*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3);
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawLine(208/2-Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15,208/2+Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15);
						g.drawLine(208/2-Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+95,208/2+Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+95);
					}
				}
				else
				{
					//panel still moving: restart the intro timing
					Game.stageFrame=0;
					animStartTime=System.currentTimeMillis();
				}
				
				drawImageClipped(g,11,Game.panelX[4],Game.panelY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,Game.panelX[6],Game.panelY[6],Graphics.VCENTER|Graphics.HCENTER);
				break;
				
			case 16:
				tileRegion(g,0,Game.panelY[7],208,Game.panelHeight[7]);
				tileRegion(g,0,Game.panelY[8],208,Game.panelHeight[8]);
				
				//DRAW TEXTS
				textBuffer.setLength(0);
				textBuffer.append(GameRenderer.texts[28]);
				textBuffer.append(" ");
				textBuffer.append(Game.currentLevel+1);
				fonts[3].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
				fonts[0].drawText(g,Game.levelNames[Game.currentLevel].toCharArray(),208/2,Game.panelY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
				fonts[1].drawText(g,Game.levelSubtitles[Game.currentLevel].toCharArray(),10,Game.panelY[7]+5+2*fonts[0].height+20,208-2*10,65,Graphics.TOP|Graphics.HCENTER); //subtitle
				fonts[2].drawText(g,GameRenderer.texts[45].toCharArray(),208/2,Game.panelY[7]+112,Graphics.BASELINE|Graphics.HCENTER);
				
				//stylized hr
				g.setClip(0,Game.panelY[7],Game.screenWidth,120);
				g.setColor(0xFFFFFF);
				g.setStrokeStyle(Graphics.SOLID);
				g.drawLine(208/2-Math.min(12*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3,208/2+Math.min(12*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(208/2-Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15,208/2+Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15);
				g.drawLine(208/2-Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+95,208/2+Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+95);
				drawImageClipped(g,11,Game.panelX[4],Game.panelY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,Game.panelX[6],Game.panelY[6],Graphics.VCENTER|Graphics.HCENTER);
				break;
				
			case 17:
			{
				tileRegion(g,0,Game.panelY[7],208,Game.panelHeight[7]);
				tileRegion(g,0,Game.panelY[8],208,Game.panelHeight[8]);
				
				if (Game.panelY[7]==Game.panelTargetY[7])
				{
					//shrinking flash bar
					if (Game.stageFrame<10)
					{
						// The flash band is centered on panelY[8]. It starts 20 pixels tall and
						// shrinks by 3 each frame, down to 2 pixels at frame 6. It is hidden from
						// frame 10 on, before the height could go negative.
						g.setClip(0,Game.panelY[8]-(20-3*Math.min(Game.stageFrame,10))/2,Game.screenWidth,20-3*Math.min(Game.stageFrame,10));
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.fillRect(0,Game.panelY[8]-(20-3*Math.min(Game.stageFrame,10))/2,Game.screenWidth,20-3*Math.min(Game.stageFrame,10));
					}
					
					//Draw some texts
					textBuffer.setLength(0);
					textBuffer.append(ResourceLoader.replace(texts[31],"%%NUMBER%%", Integer.toString(Game.currentLevel+1)));
					fonts[3].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5,Graphics.TOP|Graphics.HCENTER);
					
					fonts[0].drawText(g,Game.levelNames[Game.currentLevel].toCharArray(),208/2,Game.panelY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
					
					// The bonus, time bonus, stars text and star row appear at frames 10, 15, 20
					// and 25, one after another.
					if (Game.stageFrame>10)
					{
						//Bonus
						textBuffer.setLength(0);
						textBuffer.append(texts[42]);
						textBuffer.append(": ");
						textBuffer.append(Game.bonusScore);
						fonts[1].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5+2*fonts[0].height+17+5,Graphics.TOP|Graphics.HCENTER);
					}
					if (Game.stageFrame>15)
					{
						//Time Bonus
						textBuffer.setLength(0);
						textBuffer.append(texts[43]);
						textBuffer.append(": ");
						textBuffer.append(Game.timeBonus);
						fonts[1].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5+3*fonts[0].height+17+5+2,Graphics.TOP|Graphics.HCENTER);
					}
					
					if (Game.stageFrame>20)
					{
						//Stars won
						textBuffer.setLength(0);
						textBuffer.append(ResourceLoader.replace(texts[44],"%%STARS%%", Integer.toString(Game.rankStars)));
						fonts[1].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5+4*fonts[0].height+17+5+4,Graphics.TOP|Graphics.HCENTER);
					}
					
					if (Game.stageFrame>25)
					{
						// Passing 5-rankStars as the ranking makes the number of animated stars
						// equal rankStars. The rest are drawn as empty stars.
						drawRankStars(g,5,5-Game.rankStars,208-99,Game.panelY[7]+5+4*fonts[0].height+45);
					}
					
					//stylized hr
					if (Game.stageFrame>5)
					{
						g.setClip(0,Game.panelY[7],Game.screenWidth,120);
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3,208/2+Math.min(10*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3);
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15,208/2+Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15);
						g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+103,208/2+Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+103);
					}
				}
				else {Game.stageFrame=0;}
				drawImageClipped(g,11,Game.panelX[4],Game.panelY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,Game.panelX[6],Game.panelY[6],Graphics.VCENTER|Graphics.HCENTER);
			}
			break;
				
			case 22:
				tileRegion(g,0,Game.panelY[7],208,Game.panelHeight[7]);
				tileRegion(g,0,Game.panelY[8],208,Game.panelHeight[8]);
				
				//Draw some texts
				textBuffer.setLength(0);
				textBuffer.append(texts[28]);
				textBuffer.append(" ");
				textBuffer.append(Game.currentLevel+1);
				fonts[3].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
				fonts[0].drawText(g,Game.levelNames[Game.currentLevel].toCharArray(),208/2,Game.panelY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
				fonts[1].drawText(g,Game.levelSubtitles[Game.currentLevel].toCharArray(),10,Game.panelY[7]+5+2*fonts[0].height+20,208-2*10,65,Graphics.TOP|Graphics.HCENTER); //subtitle
				//blinking prompt
				if ((Game.stageFrame>15)&&((Game.stageFrame%14)<7)) {fonts[2].drawText(g,texts[8].toCharArray(),208/2,Game.panelY[7]+112,Graphics.BASELINE|Graphics.HCENTER);}
				
				//stylized hr
				g.setClip(0,Game.panelY[7],Game.screenWidth,120);
				g.setColor(0xFFFFFF);
				g.setStrokeStyle(Graphics.SOLID);
				g.drawLine(208/2-Math.min(12*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3,208/2+Math.min(12*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(208/2-Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15,208/2+Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15);
				g.drawLine(208/2-Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+95,208/2+Math.min(15*(Game.stageFrame-5),90),Game.panelY[7]+95);
				break;
				
			case 18:
			case 19:
			{
				tileRegion(g,0,Game.panelY[7],208,Game.panelHeight[7]);
				tileRegion(g,0,Game.panelY[8],208,Game.panelHeight[8]);
				
				if (Game.panelY[7]==Game.panelTargetY[7])
				{
					//shrinking flash bar
					if (Game.stageFrame<10)
					{
						g.setClip(0,Game.panelY[8]-(20-3*Math.min(Game.stageFrame,10))/2,Game.screenWidth,20-3*Math.min(Game.stageFrame,10));
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.fillRect(0,Game.panelY[8]-(20-3*Math.min(Game.stageFrame,10))/2,Game.screenWidth,20-3*Math.min(Game.stageFrame,10));
					}
					
					textBuffer.setLength(0);
					textBuffer.append(texts[28]);
					textBuffer.append(" ");
					textBuffer.append(Game.currentLevel+1);
					textBuffer.append("/");
					textBuffer.append(50);
					fonts[3].drawText(g,textBuffer.toString().toCharArray(),208/2,Game.panelY[7]+5,Graphics.TOP|Graphics.HCENTER); //stage X
					fonts[0].drawText(g,Game.levelNames[Game.currentLevel].toCharArray(),208/2,Game.panelY[7]+5+15,Graphics.TOP|Graphics.HCENTER); //level title
					
					if (Game.stageFrame>10)
					{
						if (Game.screenState==18)
							fonts[3].drawText(g,texts[32].toCharArray(),208/2,208-94,Graphics.VCENTER|Graphics.HCENTER);
						else fonts[3].drawText(g,GameRenderer.texts[59].toCharArray(),208/2,208-94,Graphics.VCENTER|Graphics.HCENTER);
					}
					
					//stylized hr
					if (Game.stageFrame>5)
					{
						g.setClip(0,Game.panelY[7],Game.screenWidth,120);
						g.setColor(0xFFFFFF);
						g.setStrokeStyle(Graphics.SOLID);
						g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3,208/2+Math.min(10*(Game.stageFrame-5),60),Game.panelY[7]+5+fonts[0].height+3);
						g.setStrokeStyle(Graphics.DOTTED);
						g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15,208/2+Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+5+2*fonts[0].height+15);
						g.drawLine(208/2-Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+103,208/2+Math.min(10*(Game.stageFrame-5),90),Game.panelY[7]+103);
					}
				}
				else {Game.stageFrame=0;}
				drawImageClipped(g,11,Game.panelX[4],Game.panelY[4],Graphics.VCENTER|Graphics.HCENTER);
				drawImageClipped(g,12,Game.panelX[6],Game.panelY[6],Graphics.VCENTER|Graphics.HCENTER);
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
		fonts[0].drawText(g,texts[46].toCharArray(),5,2,Graphics.LEFT|Graphics.TOP);
		if (GameLevel.mode==0)
			fonts[2].drawText(g,texts[47].toCharArray(),5,15,Graphics.LEFT|Graphics.TOP);
		else fonts[2].drawText(g,texts[48].toCharArray(),5,15,Graphics.LEFT|Graphics.TOP);
		fonts[0].drawText(g,texts[42].toCharArray(),208-5,2,Graphics.RIGHT|Graphics.TOP);
		fonts[2].drawText(g,Game.stats.formatTime(4).toCharArray(),208-5,15,Graphics.RIGHT|Graphics.TOP);
		//draw stars left by time
		if (Game.stats.elapsedMillis()<46000L)
			drawStars(g,5,208-25,36);
		else if (Game.stats.elapsedMillis()<56000L)
			drawRankStars(g,5,1,208-25,36);
		else if (Game.stats.elapsedMillis()<66000L)
			drawRankStars(g,5,2,208-25,36);
		else if (Game.stats.elapsedMillis()<91000L)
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
		if (Game.transitioning)
		{
			drawImageClipped(g,Game.transitionFromImage,208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
			
			switch (Game.transitionType)
			{
				case -1: //wipe from the left
					// The solid part of the new image covers x from 0 to step*4. The four strips
					// after it, 16, 12, 8 and 4 pixels wide, are placed 0, 7, 13 and 19 steps
					// ahead, which gives a tapered leading edge. For step=10 they start at x=40,
					// 68, 92 and 116.
					g.setClip(0,0,Game.transitionStep*4,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(Game.transitionStep*4,0,16,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((Game.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((Game.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((Game.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					// The wipe finishes once step*4 is past the right edge plus the 20-step
					// lead-in, that is step > 72. The step is only advanced while drawing, so the
					// transition moves forward only as fast as frames are rendered.
					if (Game.transitionStep>(208/4+20))
					{
						Game.transitioning=false;
						Game.currentImage=Game.transitionToImage;
					}
					else Game.transitionStep+=4;
					break;
					
				case 0: //wipe from both sides
					g.setClip(0,0,Game.transitionStep*4,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(Math.max(0,208-Game.transitionStep*4),0,208,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					g.setClip(Game.transitionStep*4,0,16,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((Game.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((Game.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip((Game.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					g.setClip(208-(Game.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(Game.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(Game.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-Game.transitionStep*4,0,16,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					// Both edges move inward, so the wipe only has to reach the middle. It ends
					// after step > 46, since 46*4 = 184 already covers half of 208 plus the
					// strips.
					if (Game.transitionStep>46)
					{
						Game.transitioning=false;
						Game.currentImage=Game.transitionToImage;
					}
					else Game.transitionStep+=3;
					break;
					
				case 1: //wipe from the right
					// This mirrors case -1: the solid part starts at 208-step*4, clamped to 0, and
					// the strips trail to its left.
					g.setClip(Math.max(0,208-Game.transitionStep*4),0,208,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					g.setClip(208-(Game.transitionStep+19)*4,0,4,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(Game.transitionStep+13)*4,0,8,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-(Game.transitionStep+7)*4,0,12,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					g.setClip(208-Game.transitionStep*4,0,16,208);
					g.drawImage(resImages[Game.transitionToImage],208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
					
					if (Game.transitionStep>(208/4+20))
					{
						Game.transitioning=false;
						Game.currentImage=Game.transitionToImage;
					}
					else Game.transitionStep+=4;
					break;
			}
		}
		else
		{
			//keep showing last from a while
			drawImageClipped(g,Game.currentImage,208/2,208/2,Graphics.VCENTER|Graphics.HCENTER);
			
			//Check if a transition occurs
			if ((System.currentTimeMillis()-Game.transitionStart)>200)
			{
				// The from image and the to image are both captured here. Later changes to
				// Game.nextImage do not affect a wipe that is already running.
				if (Game.currentImage!=Game.nextImage)
				{
					//Begin transition to next image from old image
					Game.transitioning=true;
					// The step starts at -20 so the first frames only draw clips at negative x and
					// show nothing new. Wipe cases -1 and 1 step by 4, so about five frames pass
					// before the new image appears. Case 0 steps by 3, so about seven frames pass.
					Game.transitionStep=-20; //this parameter allows certain x frames to be given before transitions appear
					Game.transitionToImage=Game.nextImage;
					Game.transitionFromImage=Game.currentImage;
					Game.transitionType=Game.nextTransitionType;
				}
			}
		}
	}
	
	public static void tileRegion(Graphics g,int tileX,int tileY,int width,int height)
	{
		final int TILE_SIZE=20;
		// The loop bound uses <= so a partial last tile is drawn. The setClip width is the minimum
		// of the remaining size and 20, so the tiles never spill past width or height. For width
		// 208 this gives 11 columns, and the last one is 8 pixels wide. When width is an exact
		// multiple of 20, the last pass has a zero-size clip and draws nothing.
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
	 * resImages[9] is used as a sheet. The corner pieces are taken from its outer 8 pixels by
	 * drawing it offset by 36. The edges and the fill reuse the same image in steps of 20, with
	 * each draw limited by the clip.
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
			g.drawImage(resImages[9],startx+j*20,starty,Graphics.TOP|Graphics.LEFT);
			g.setClip(startx+8+j*20,starty+height-8,Math.min(width-16-j*20,20),8);
			g.drawImage(resImages[9],startx+j*20,starty+height,Graphics.BOTTOM|Graphics.LEFT);
		}
		
		for (int i=0; i<=(height-16)/20; i++)
		{
			g.setClip(startx,starty+8+i*20,8,Math.min(height-16-i*20,20));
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
		for (int k=0; k<starsMax; k++)
			resLQA[4].draw(g,0,System.currentTimeMillis()-k*50,i-5*starsMax+k*10,j,true);
	}
	
	/**
	 * The first starsMax-ranking stars are animated and the remaining ones use image 15. The row
	 * is centered on i with a 10-pixel spacing. Each animation's start is offset by 50 ms per
	 * index, so the stars are staggered.
	 */
	private static void drawRankStars(Graphics g,int starsMax,int ranking,int i,int j)
	{
		for (int k=0; k<starsMax; k++)
			if (k<(starsMax-ranking)) //animated stars first, empty star images for the rest
				resLQA[4].draw(g,0,System.currentTimeMillis()-k*50,i-5*starsMax+k*10,j,true);
			else drawImageClipped(g,15,i-5*starsMax+k*10,j,Graphics.VCENTER|Graphics.HCENTER);
	}
	
	/**
	 * Sets the clip to exactly the image's bounding box for the given anchor, so nothing outside
	 * it is touched. The width and height come from resImageWidth/resImageHeight, which are filled
	 * only by loadResource, so an unloaded image gives a zero-size clip. The null check comes
	 * after the clip on purpose: the clip is still narrowed even when nothing is drawn. An anchor
	 * not listed leaves the previous clip in place.
	 */
	public static void drawImageClipped(Graphics g,int resNumber,int dstx,int dsty,int anchor)
	{
		switch (anchor)
		{
			case Graphics.VCENTER|Graphics.HCENTER:
				// Centering uses a shift by one for halving. For a 40x30 image at (104,104), the
				// clip is (84,89,40,30).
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
		
		if (resImages[resNumber]==null)
		{
			System.out.println("*** resImages["+resNumber+"] is NULL");
			return;
		}
		
		g.drawImage(resImages[resNumber],dstx,dsty,anchor);
	}
	
	
	public final void renderLoading(Graphics g)
	{
		drawImageClipped(g,8,((Displayable) game).getWidth()>>1,((Displayable) game).getHeight()>>1,Graphics.VCENTER|Graphics.HCENTER);
		// The text is placed 5 pixels below the centered image: (height + imageHeight + 10)/2 is
		// the image's bottom edge plus 5. Image 8 must be loaded, or getHeight throws.
		fonts[0].drawText(g,texts[58].toCharArray(),((Displayable) game).getWidth()>>1,(((Displayable) game).getHeight()+resImages[8].getHeight()+10)>>1,Graphics.TOP|Graphics.HCENTER);
	}
}
