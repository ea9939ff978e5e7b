/*
 * Draws the trophy screens: a scrolling list of 25 trophy rows with a totals strip, a detail card
 * for the selected trophy, and the softkey labels, chosen in paint by CirculateCanvas.screenState.
 * selectPrevious and selectNext move selectedIndex within 0..24. Each paintList call then eases
 * scrollY one step toward targetScrollY and recomputes targetScrollY from selectedIndex, so the
 * selected row settles near y=99. All state is static and shared between the paint methods,
 * including the drawX/drawY cursors and textBuffer, which each method overwrites before use.
 */
package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.SceneRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * Static state for the trophy list of 25 rows, 32 px apart, shown in a viewport from y=30 to y=200.
 * scrollY eases toward targetScrollY every frame in paintList.
 */
public final class ListScreen {
	/**
	 * Highlight colours for the selected row; paintList picks one by CirculateCanvas.paintCount %
	 * 3, so the highlight cycles through all three on successive paints.
	 */
	private final static int[] PALETTE = { 0x913909, 0x9D420D, 0x96390D };
	private static int listX = 15;
	/**
	 * Value the constructor copies into listX, the left edge shared by every row, the highlight
	 * and the row separators.
	 */
	private static int initialListX = 15;
	/**
	 * Top of row 0 in screen pixels, clamped by paintList to -600..30. At -600 the last row's top
	 * is -600 + 24*32 = 168, still inside the viewport.
	 */
	private static int scrollY = 30;
	/**
	 * paintList rewrites this on each call to 99 - 32 * selectedIndex, for example 99 for row 0
	 * and -61 for row 5.
	 */
	private static int targetScrollY = 30;
	/**
	 * Index into the 25-entry trophy arrays, kept in 0..24 by selectPrevious and selectNext;
	 * paintDetail also reads it.
	 */
	public static int selectedIndex = 0;
	/**
	 * Shared drawing cursors; each paint method sets both before drawing, so nothing depends on
	 * values left by another method.
	 */
	private static int drawX = 0;
	private static int drawY = 0;
	
	/**
	 * Reused for number-plus-text strings; each use starts with setLength(0).
	 */
	public static StringBuffer textBuffer = new StringBuffer();

	/**
	 * Snaps the current scroll onto the target, so a newly built screen starts without an easing
	 * animation.
	 */
	public ListScreen(CirculateCanvas game) {
		ListScreen.listX = ListScreen.initialListX;
		ListScreen.scrollY = ListScreen.targetScrollY;
	}
	
	public static void selectPrevious() {
		// The 30 px nudge lasts only until the next paintList, which recomputes targetScrollY from
		// selectedIndex.
		targetScrollY += 30;
		selectedIndex = Math.max(0, selectedIndex - 1);
	}
	
	public static void selectNext() {
		// Decrements even when selectedIndex is already 24; the recomputation in paintList undoes
		// that.
		targetScrollY -= 30;
		selectedIndex = Math.min(selectedIndex + 1, 24);
	}

	public static void paint(Graphics g) {
		switch(CirculateCanvas.screenState) {
		case 7: // trophy list
			// paintSummary also ends by calling paintList, so in this state the list and its
			// easing step run twice per paint.
			paintList(g);
			
			paintSummary(g);
			
			// The extra left softkey label appears only while the highlighted trophy is visible.
			if (CirculateCanvas.trophyVisible[selectedIndex]) {
				SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[27].toCharArray(), 2, 298, Graphics.LEFT | Graphics.BASELINE);
			}
			
			// Right softkey label, right-aligned at x=238 on the same baseline, y=298, as the left
			// label.
			SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[6].toCharArray(), 238, 298, Graphics.RIGHT | Graphics.BASELINE);
			break;
			
		case 8: // trophy detail
			paintDetail(g, selectedIndex);
			
			SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[6].toCharArray(), 238, 298, Graphics.RIGHT | Graphics.BASELINE);
			break;
			
		case 9:
			// This state draws only a left softkey label.
			SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[8].toCharArray(), 2, 298, Graphics.LEFT | Graphics.BASELINE);
			break;
		}
	}
	
	/**
	 * Full-screen card for one trophy. index must be within 0..24 to match the trophy arrays.
	 */
	private static void paintDetail(Graphics g, int index) {
		SceneRenderer.drawFrame(g, 5, 5, 230, 280);
		
		// Draw header
		g.setColor(0x000000);
		// Clip confines the black rounded header to a band as tall as font 3 plus 6 px.
		g.setClip(7, 10, 220, SceneRenderer.ssfResources[3].getHeight() + 6);
		g.fillRoundRect(11, 11, 218, SceneRenderer.ssfResources[3].getHeight() + 4, 10, 10);
		SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[56].toCharArray(), 115, 12, Graphics.HCENTER | Graphics.TOP);
		
		drawX = 120;
		drawY = 35;
		
		// Draw separator lines
		g.setClip(0, 0, 240, 300);
		// The clip was widened to the full 240x300 area just above; the header clip would
		// otherwise hide everything below it.
		g.setColor(0xffffff);
		g.setStrokeStyle(Graphics.DOTTED);
		// Dotted lines at y=50 and y=85 bracket the wrapped description, which starts at y=55.
		g.drawLine(20, 50, 220, 50);
		
		g.drawLine(20, 85, 220, 85);
		
		g.setColor(0x666666);
		g.setStrokeStyle(Graphics.SOLID);
		g.drawLine(20, 160, 220, 160);
		
		
		// Draw trophy name and description
		SceneRenderer.ssfResources[3].drawChars(g, CirculateCanvas.trophyNames[index].toCharArray(), drawX, drawY, Graphics.HCENTER | Graphics.TOP);
		drawY += 20;
		// Wraps within 200 px starting at x=20, so the text centres on x=120, the same centre as
		// the name above.
		SceneRenderer.ssfResources[1].drawWrapped(g, CirculateCanvas.trophyDescriptions[index].toCharArray(), 20, drawY, 200, 30, Graphics.HCENTER | Graphics.TOP);
		// drawY becomes 100: icon at y=102, points line at 115, status line at 130.
		drawY += 45;
		
		// Draw trophy icon
		if (CirculateCanvas.trophyEarned[index]) {
			// Sprite frame 1 marks an earned trophy, frame 0 an unearned one.
			SceneRenderer.lqaResources[12].drawSprite(g, 1, System.currentTimeMillis(), drawX, drawY + 2, true);
		} else {
			SceneRenderer.lqaResources[12].drawSprite(g, 0, System.currentTimeMillis(), drawX, drawY + 2, true);
		}
		
		// Draw game status
		drawY += 15;
		textBuffer.setLength(0);
		textBuffer.append(CirculateCanvas.trophyPoints[index]);
		textBuffer.append(" ");
		textBuffer.append(SceneRenderer.texts[30]);
		SceneRenderer.ssfResources[0].drawChars(g, textBuffer.toString().toCharArray(), drawX, drawY, Graphics.HCENTER | Graphics.TOP);
		drawY += 15;
		
		textBuffer.setLength(0);
		textBuffer.append(CirculateCanvas.trophyPoints[index]);
		textBuffer.append(" ");
		textBuffer.append(SceneRenderer.texts[30]);
		// Status line is texts[50] when earned, texts[51] otherwise.
		if (CirculateCanvas.trophyEarned[index]) {
			textBuffer.setLength(0);
			textBuffer.append(SceneRenderer.texts[50]);
			SceneRenderer.ssfResources[0].drawChars(g, textBuffer.toString().toCharArray(), drawX, drawY, Graphics.HCENTER | Graphics.TOP);
		} else {
			textBuffer.setLength(0);
			textBuffer.append(SceneRenderer.texts[51]);
			SceneRenderer.ssfResources[0].drawChars(g, textBuffer.toString().toCharArray(), drawX, drawY, Graphics.HCENTER | Graphics.TOP);
		}
		
		drawX = 20;
		// Totals block: title at y=190, solid lines at 210 and 260, value rows at 220, 232 and
		// 244.
		drawY = 190;
		
		// Draw separator lines
		g.setClip(0, 0, 240, 300);
		g.setColor(0xffffff);
		g.setStrokeStyle(Graphics.SOLID);
		g.drawLine(20, drawY + 20, 220, drawY + 20);
		g.drawLine(20, drawY + 70, 220, drawY + 70);
		
		SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[52].toCharArray(), 120, drawY, Graphics.HCENTER | Graphics.TOP);
		
		// draw totals
		drawY += 30;		
		
		// Earned count over the fixed total of 25 trophies.
		textBuffer.setLength(0);
		textBuffer.append(CirculateCanvas.earnedTrophyCount);
		textBuffer.append("/");
		textBuffer.append(25);
		SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[53].toCharArray(), drawX, drawY, Graphics.LEFT | Graphics.TOP);
		// Right-aligned at 240 - drawX = 220, mirroring the 20 px left margin of the label.
		SceneRenderer.ssfResources[2].drawChars(g, textBuffer.toString().toCharArray(), 240 - drawX, drawY, Graphics.RIGHT | Graphics.TOP);
		
		drawY += 12;
		
		textBuffer.setLength(0);
		textBuffer.append(CirculateCanvas.earnedPoints);
		textBuffer.append("/5000");
		SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[54].toCharArray(), drawX, drawY, Graphics.LEFT | Graphics.TOP);
		SceneRenderer.ssfResources[2].drawChars(g, textBuffer.toString().toCharArray(), 240 - drawX, drawY, Graphics.RIGHT | Graphics.TOP);
		
		drawY += 12;
		
		SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[55].toCharArray(), drawX, drawY, Graphics.LEFT | Graphics.TOP);
		// Star count ends at x=204, 16 px short of the right margin, leaving room for the star
		// sprite at x=212.
		SceneRenderer.ssfResources[2].drawChars(g, Integer.toString(CirculateCanvas.totalStars).toCharArray(), 240 - drawX - 16, drawY, Graphics.RIGHT | Graphics.TOP);
		SceneRenderer.lqaResources[4].drawSprite(g, 0, System.currentTimeMillis(), 240 - drawX - 8, drawY + 5, true);
		
		
	}
	
	/**
	 * Draws the frame and header, then the totals strip along the bottom (y=222..294), then the
	 * list itself.
	 */
	private static void paintSummary(Graphics g) {
		SceneRenderer.drawFrame(g, 5, 5, 230, 280);
		
		// Draw header
		g.setColor(0x000000);
		g.setClip(7, 10, 220, SceneRenderer.ssfResources[3].getHeight() + 6);
		g.fillRoundRect(11, 11, 218, SceneRenderer.ssfResources[3].getHeight() + 4, 10, 10);
		SceneRenderer.ssfResources[0].drawChars(g, SceneRenderer.texts[56].toCharArray(), 115, 12, Graphics.HCENTER | Graphics.TOP);
		
		
		drawX = 20;
		drawY = 222;
		
		// Draw separator line
		g.setClip(drawX, drawY, 200, 72);
		g.setColor(0xffffff);
		g.setStrokeStyle(Graphics.SOLID);
		g.drawLine(drawX, drawY, drawX + 240 - 40, drawY);
		
		// draw totals
		drawY += 8;		
		
		textBuffer.setLength(0);
		textBuffer.append(CirculateCanvas.earnedTrophyCount);
		textBuffer.append("/");
		textBuffer.append(25);
		SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[53].toCharArray(), drawX, drawY, Graphics.LEFT | Graphics.TOP);
		// drawX + 240 - 40 is 220, the same right edge as the separator line.
		SceneRenderer.ssfResources[2].drawChars(g, textBuffer.toString().toCharArray(), drawX + 240 - 40, drawY, Graphics.RIGHT | Graphics.TOP);
		
		drawY += 14;
		
		textBuffer.setLength(0);
		textBuffer.append(CirculateCanvas.earnedPoints);
		textBuffer.append("/5000");
		SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[54].toCharArray(), drawX, drawY, Graphics.LEFT | Graphics.TOP);
		SceneRenderer.ssfResources[2].drawChars(g, textBuffer.toString().toCharArray(), drawX + 240 - 40, drawY, Graphics.RIGHT | Graphics.TOP);
		
		drawY += 20;
		
		SceneRenderer.ssfResources[1].drawChars(g, SceneRenderer.texts[55].toCharArray(), drawX, drawY, Graphics.LEFT | Graphics.TOP);
		// Star count right-aligned at x=200, with the star sprite beside it at x=212.
		SceneRenderer.ssfResources[2].drawChars(g, Integer.toString(CirculateCanvas.totalStars).toCharArray(), drawX + 240 - 60, drawY, Graphics.RIGHT | Graphics.TOP);
		SceneRenderer.lqaResources[4].drawSprite(g, 0, System.currentTimeMillis(), drawX + 240 - 48, drawY + 5, true);
		
		// paintList sets its own clip on every row, so the totals clip above does not limit the
		// list.
		paintList(g);
	}
	
	/**
	 * Eases scrollY one step, recomputes targetScrollY, clamps scrollY, then draws the row parts
	 * that fall inside y 30..200, and finally the scrollbar.
	 */
	private static void paintList(Graphics g) {
		int gap, step;
		// ease the scroll position towards its target
		if((gap = targetScrollY - scrollY) != 0){
			// Step is a third of the remaining gap, at least 1 px. Moving from 30 toward -61 gives
			// steps of 30, 20, 13 and so on, down to 1 px per paint, so the list slows as it
			// settles.
			step = Math.max(1, Math.abs(gap/3));
			if(Math.abs(gap) <  step) {
				scrollY = targetScrollY;
			}
			else if(gap > 0){
				scrollY += step;
			}
			else if(gap < 0){
				scrollY -= step;
			}
			
		}
		// keep the selected row in view
		if(targetScrollY + 32 * selectedIndex < 99){
			// Both branches set targetScrollY to 99 - 32 * selectedIndex, which puts the selected
			// row's top at y=99; row 5 gives -61. The easing above still heads toward the target
			// from the previous call.
			targetScrollY += 99 - targetScrollY - 32 * selectedIndex;
		}
		else if(targetScrollY + 32 * selectedIndex > 99){
			targetScrollY -= targetScrollY + 32 * selectedIndex - 14 - 85;
		}
		
		// Rows 0..2 want targets above 30 (99, 67 and 35); the clamp stops row 0 from dropping
		// below the top of the viewport.
		if(scrollY > 30){
			scrollY = 30;
		}
		
		// The lowest allowed offset is -600 (800 is 25 rows of 32 px); row 24's target of -669 is
		// held at -600.
		if(scrollY + 800 < 200){
			scrollY = -600;
		}
		
		drawX = listX;
		drawY = scrollY;
		for (int i = 0; i < 25; i++, drawY += 32) {
			// Clip is the list viewport, 200 px wide from y=30 to y=202, reapplied on every row.
			g.setClip(drawX, 30, 200, 172);
			if(i == selectedIndex){
				// Highlight is 21 px tall, leaving 11 px of each 32 px row unfilled.
				g.setColor(PALETTE[CirculateCanvas.paintCount % 3]);
				g.fillRect(drawX, drawY, 200, 21);
			}
			
			// Each part is drawn only if its own anchor lies in 30..200: the separator by
			// drawY+20, the name by drawY, the icon and points by drawY+5.
			if (30 <= drawY + 20 && drawY + 20 <= 200) {
				g.setColor(0xffffff);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawLine(drawX, drawY + 22, drawX + 240 - 40, drawY + 22);
			}			
			
    		if (30 <= drawY && drawY <= 200) {
    			if(CirculateCanvas.trophyVisible[i]) {
        			SceneRenderer.ssfResources[2].drawTextLimited(g, CirculateCanvas.trophyNames[i].toCharArray(), drawX + 2, drawY, Graphics.LEFT | Graphics.TOP, 150);
    			} else {
    				// Hidden trophies show texts[57] in font 3, 2 px lower, in place of the name
    				// and description.
    				SceneRenderer.ssfResources[3].drawTextLimited(g, SceneRenderer.texts[57].toCharArray(), drawX + 2, drawY + 2, Graphics.LEFT | Graphics.TOP, 150);
    			}
    		}
    		
    		if (30 <= drawY + 5 && drawY + 5 <= 200) {
    			// Icon appears only for earned trophies that are not pending: frame 1 on the
    			// selected row, frame 0 elsewhere, 40 px in from the row's right edge.
    			if (CirculateCanvas.trophyEarned[i] && !CirculateCanvas.trophyPending[i]) {
    				if(i == selectedIndex) {
	    				SceneRenderer.lqaResources[12].drawSprite(g, 1, System.currentTimeMillis(), drawX + 200 - 40, drawY + 11, true);
    				} else {
	    				SceneRenderer.lqaResources[12].drawSprite(g, 0, System.currentTimeMillis(), drawX + 200 - 40, drawY + 11, true);
    				}
    				
    			}
    			SceneRenderer.ssfResources[1].drawChars(g, Integer.toString(CirculateCanvas.trophyPoints[i]).toCharArray(), drawX + 200 - 2, drawY +5, Graphics.RIGHT | Graphics.TOP);
    			
    		}
			if (30 <= drawY + 5 && drawY + 5 <= 200) {
				if(CirculateCanvas.trophyVisible[i]) {
	    			// Description is limited to 142 px, 8 px narrower than the name, and sits
	    			// under it at drawY+10.
	    			SceneRenderer.ssfResources[1].drawTextLimited(g, CirculateCanvas.trophyDescriptions[i].toCharArray(), drawX + 2, drawY + 10, Graphics.LEFT | Graphics.TOP, 142);
				}
			}
		}
		
		g.setColor(0xAC6318);
		g.setStrokeStyle(Graphics.SOLID);
		g.setClip(220, 32, 5, 172);
		g.drawRect(220, 32, 4, 170);
		// draw scrollbar thumb
		g.fillRect(221, 32 + Math.min(134, (134 * (32 * selectedIndex)/ 768)), 3, 36);
	
	}
}
