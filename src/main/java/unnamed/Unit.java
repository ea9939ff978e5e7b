/*
 * Models one game piece in 22.10 fixed point (value << 10, so 1024 is 1.0); its type and level
 * choose a collision radius, colour, gravity sign and sprites. state drives both behaviour and
 * drawing: 0 draws the plain sprite, 1 a blinking disc, 2 a flashing variant, 3 an explosion and
 * -1 a dying animation, while -2, set when those animations end, draws nothing. trigger,
 * setTouched and startDying change state from game logic. The paint helpers also change state, on
 * the touch timeout, at animation ends and when the trigger window expires. checkCollision tests
 * the unit's circle against a LineSegment and stores the result per segment index in lineState.
 */
package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.FixedMath;
import com.raldania.circulate.SceneRenderer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Unit {
	public CirculateCanvas game;
    /**
     * startDying ignores -1 and -2, and paint draws nothing for -2.
     */
    public int state;
    
    public int type;
    public int level;
    
    /**
     * 8192 (8.0) for level 0, 12288 (12.0) for level 1; any other level leaves it at 0.
     */
    public long radius;
    /**
     * Cached once so checkCollision can compare squared distances against it.
     */
    public long radiusSq;
    
    public long[] pos;
    /**
     * Copied from pos at the end of every paint, so it holds the last drawn position.
     */
    public long[] prevPos;
    /**
     * Set by the constructor to +1.0 or -1.0 according to type.
     */
    public long gravityScale;

    /**
     * Disc colour in paintPulse; stays white unless type is 0..3.
     */
    public int color;
    
    /**
     * Per-segment result of checkCollision, indexed by segment.index, so segment indexes must stay
     * within 0..31.
     */
    public int lineState[];

    public boolean active;
    
    public char tag;    
    
    /**
     * Arms types 7 and 9: a second trigger while armed acts on the unit. Painting clears the flag
     * 2000 ms after triggerTime.
     */
    public boolean triggered;
    public long triggerTime;
    
    /**
     * Set when the unit enters state 1; paintPulse starts its death 1800 ms later.
     */
    public long lastTouchTime;
    public long hitTime;
    public long explodeTime;
    
    public boolean firstFrame;
    
    /**
     * Scratch values written by checkCollision and trigger.
     */
    public long distance;
    public long distStart;
    public long distEnd;
    
    public Unit(CirculateCanvas game, int type, int level, int x, int y, char tag, int approachSide)
    {
    	this.state = 0;
    	
    	this.pos = new long[2];
    	this.prevPos = new long[2];
    	this.color = 0xffffff;
    	this.lineState = new int[32];
    	this.active = false;
    	this.triggered = false;
    	this.firstFrame = true;
    	
        this.game = game;
        this.type = type;
        // Every construction counts toward GameWorld.typeCounts for its type.
        GameWorld.typeCounts[this.type]++;
        // Coordinates shift left 10 into fixed point, so x=5 becomes 5120. prevPos starts equal to
        // pos, so the first frame shows no movement.
        this.pos[0]= this.prevPos[0] = ((long) x) << 10;
        this.pos[1]= this.prevPos[1] = ((long) y) << 10;
        this.level = level;
        
        switch (this.level){
        case 0:
            this.radius = 8192L;
            break;
        case 1:
            this.radius = 12288L;
            break;
        default:
        	break;
        }
        
        this.radiusSq = FixedMath.square(this.radius);
        
        switch (this.type)
        {
            case 8:
                // -1024 is -1.0: gravity pulls type 8 the opposite way to every other type.
                gravityScale = -1024L;
                break;
            default:
                gravityScale = 1024L;
                break;
        }
        
        switch (this.type){
        case 0:
        	this.color = 0xFF0000;
        	break;
        case 1:
        	this.color = 0x00FF00;
            break;
        case 2:
        	this.color = 0x2595E3;
            break;
        case 3:
        	this.color = 0xFFFF00;
        	break;
        default:
        	break;
        }

        this.state = 0;
        this.tag = tag;
    }
    
    public final void trigger(){
    	switch(type){
    	case 7:
    		// Type 7: the first call arms it and starts the 2000 ms window; calls while armed
    		// toggle state between 0 and 2. When armed in any other state, a call re-arms and
    		// restarts the window.
    		if(triggered && (state == 0 || state == 2)){
    			if(state == 2){
    				state = 0;
    			}
    			else {
    				state = 2;
    			}
    		}
    		else {
    			this.triggered = true;
    			this.triggerTime = System.currentTimeMillis();
    		}
    		break;
    	case 9:
    		// Type 9: the first call arms it; a second call while armed and in state 0 explodes
    		// it.
    		if(triggered && state == 0){
            	state = 3;
            	explodeTime = System.currentTimeMillis();
            	// every other unit within the blast range starts dying
    			for(int i = 0; i < GameWorld.entityCount; i++){
    				distance = FixedMath.distanceSq(pos[0], pos[1], GameWorld.entities[i].position[0], GameWorld.entities[i].position[1]);
    				// Entities at distance 0, exactly at this position, are skipped. The range
    				// test compares squared distance with 921600.
    				if(distance != 0 && distance < 921600L){
    					GameWorld.entities[i].hit(System.currentTimeMillis());
    				}
    			}
    		}
    		else {
    			triggered = true;
    			triggerTime = System.currentTimeMillis();
        	}
    		break;
    	default:
    		break;
    	}
    }
    
    public final void setPos(long x, long y){
        pos[0] = x;
        pos[1] = y;
    }
    
    /**
     * Pushes by depth along (dirX, dirY), scaled down by 1024. Example: dirX=2048, depth=16 gives
     * 32768>>10 = 32.
     */
    public final void move(long dirX, long dirY, long depth)
    {
        pos[0]+=(dirX * depth) >> 10;
        pos[1]+=(dirY * depth) >> 10;
    }

    public final void startDying(long currentTime){
    	// Units already at -1 or -2 keep their first hitTime, so repeated hits do not restart the
    	// dying animation.
    	if(state != -1 && state != -2 ){
    		state = -1;
    		hitTime = currentTime;
    	}
    }
    
    public final boolean setTouched(boolean touched, long currentTime){
    	// A dying unit ignores touch changes and reports true.
    	if(state == -1){
    		return true;
    	}
    	if(touched) {
    		// lastTouchTime is set only on entering state 1, so continued touching does not extend
    		// the 1800 ms timeout in paintPulse.
    		if(state != 1) {
    			lastTouchTime = currentTime;
    		}
    		state = 1;
    	}
    	else {
    		// Any state other than -1, including 2, 3 and -2, drops to 0 when the unit is not
    		// touched.
    		state = 0;
    		lastTouchTime = 0;
    	}
    	if(state == -1){
    		return true;
    	}
    	return false;
    }

    // 0 = none, 1 = along the segment, 2 = near its start, 3 = near its end
    public final int checkCollision(LineSegment segment)
    {
    	// Cleared first so that every miss path returns 0.
    	this.lineState[segment.index] = 0;
        // Bounding-box check before any distance math: the circle's box, widened by radius, must
        // overlap the segment's box on x and then on y.
        if (this.pos[0] - this.radius < Math.max(segment.start[0], segment.end[0]) && this.pos[0] + this.radius > Math.min(segment.start[0], segment.end[0]))
        {
            if (this.pos[1] - this.radius < Math.max(segment.start[1], segment.end[1]) && this.pos[1] + this.radius > Math.min(segment.start[1], segment.end[1]))
            {
                long[] cp = new long[]{0, 0};
                // When pos projects within the segment, state 1 needs the distance from
                // segmentHitDistance to be under radiusSq.
                if (FixedMath.projectOnSegment(this.pos[0], this.pos[1], segment.start[0], segment.start[1], segment.end[0],
                		segment.end[1], cp))
                {
                    this.distance = FixedMath.segmentHitDistance(this.pos[0], this.pos[1], segment);
                    if (this.distance < this.radiusSq)
                    {
                    	this.lineState[segment.index] = 1;
                    }
                }
                else
                {
                    // Otherwise the endpoints decide: 2 when pos is within the radius of start
                    // while end is at least segment.length away, 3 for the mirror case.
                    distStart = FixedMath.distanceSq(this.pos[0], this.pos[1], segment.start[0], segment.start[1]);
                    distEnd = FixedMath.distanceSq(this.pos[0], this.pos[1], segment.end[0], segment.end[1]);

                    if (distStart < this.radiusSq && distEnd >= segment.length)
                    {
                    	this.lineState[segment.index] = 2;
                    }
                    else if (distEnd < this.radiusSq && distStart >= segment.length)
                    {
                    	this.lineState[segment.index] = 3;
                    }
                }
                return this.lineState[segment.index];
            }
            return this.lineState[segment.index];
        }
        return this.lineState[segment.index];
    }

    public final void paint(Graphics g, int displacementX, int displacementY)
    {
    	
    	switch(state){
    	case -1:
    		paintDying(g,  displacementX,  displacementY);
    		break;
    	case 0:
    		paintIdle(g,  displacementX,  displacementY);
    		break;
    	case 1:
    		paintPulse(g,  displacementX,  displacementY);
    		break;
    	case 2:
    		paintFlashing(g, displacementX, displacementY);
    		break;
    	case 3:
    		paintExplode(g, displacementX,displacementY);
    		break;
    	default:
    		break;
    	}
    	// Recorded after drawing, so prevPos matches the position painted this frame, even in
    	// states that draw nothing.
    	prevPos[0]= this.pos[0];
    	prevPos[1]= this.pos[1];
    }
    

    private void paintIdle(Graphics g, int displacementX, int displacementY){
    	switch(type){
    	case 0:
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 5:
    	case 6:
            // Animation frames come in blocks of 10 per level. Screen y is displacementY minus
            // world y, so world y points up.
            SceneRenderer.lqaResources[6].drawSprite(g, type + 10 * level, System.currentTimeMillis(), displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), true);
    		break;
    	case 7:
    		// Within 2000 ms of triggerTime a red disc is drawn under the sprite; after that the
    		// unit is disarmed. A unit never triggered has triggerTime 0 and simply stays
    		// disarmed.
    		if(CirculateCanvas.frameTime - triggerTime < 2000){
    			g.setColor(0xFF0000);
    			g.setClip(displacementX + FixedMath.toInt(pos[0]) - 18, displacementY - FixedMath.toInt(pos[1]) - 18, 36, 36);
                // Diameter 24 + 7*level, offset 12 + 4*level: level 0 gives a 24 px disc at -12,
                // level 1 a 31 px disc at -16, both inside the 36 px clip.
                g.fillArc(displacementX + FixedMath.toInt(pos[0]) - 12 - 4 * level, displacementY - FixedMath.toInt(pos[1]) - 12 - 4 * level, 24 + 7*level, 24 + 7*level, 0, 360);
    		}
    		else {
    			triggered = false;
    		}
            SceneRenderer.lqaResources[6].drawSprite(g, 7 + 10 * level, System.currentTimeMillis(), displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), true);

	        break;
    	case 8:
    		// Widens the clip that earlier disc drawing may have narrowed.
    		g.setClip(0, 0, 240, 320);
    		if (level == 0){
    			SceneRenderer.drawImageAnchored(g, 13, displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), 3);
    		}
    		else {
    			SceneRenderer.drawImageAnchored(g, 14, displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), 3);
    		}

    		break;
    	case 9:
    		if(CirculateCanvas.frameTime - triggerTime < 2000){
    			g.setColor(0xFF0000);
    			g.setClip(displacementX + FixedMath.toInt(pos[0]) - 14, displacementY - FixedMath.toInt(pos[1]) - 14, 28, 28);
                g.fillArc(displacementX + FixedMath.toInt(pos[0]) - 12, displacementY - FixedMath.toInt(pos[1]) - 12, 24, 24, 0, 360);
    		}
    		else {
    			triggered = false;
    		}
            // Frame 9 is used at every level.
            SceneRenderer.lqaResources[6].drawSprite(g, 9, System.currentTimeMillis(), displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), true);
    		break;
    	default:
    		break;
    	}
    	
    }
    

    private void paintDying(Graphics g, int displacementX, int displacementY){
    	// Animation time is measured from hitTime, and the frame index is the level.
    	SceneRenderer.lqaResources[7].drawSprite(g, level, System.currentTimeMillis() - hitTime, displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), false);
		// firstFrame makes the vibration, particle and burst effects fire once per unit.
		if(firstFrame){
			firstFrame = !firstFrame;
			switch(type){
    		case 0:
    		case 1:
    		case 2:
    		case 3:
    			if (CirculateCanvas.vibrateOn){
		            Display.getDisplay(game.midlet).vibrate(200);
    			}
				Animation.spawnParticles(displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), 30, 150, 5, 10, 6, 1, 1850, 8, type, true);
				break;
    		case 4:
    		case 5:
    			Animation.spawnBurst(displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), 700, 4, 4);
    			break;
    		default:
    			break;
    		}
		}
		// 690 ms after the hit the unit becomes -2 and stops drawing.
		if(System.currentTimeMillis() - hitTime > 690L){
			state = -2;
		}
    }
    
    private void paintPulse(Graphics g, int displacementX, int displacementY){
    	paintIdle(g, displacementX, displacementY);
    	// Disc is drawn only on even paint counts, so it blinks; it is 2 * radius across.
    	if(CirculateCanvas.paintCount % 2 == 0){
	        g.setColor(color);
	        g.setClip(displacementX + FixedMath.toInt(pos[0] - radius), displacementY - FixedMath.toInt(pos[1] + radius), FixedMath.toInt(radius << 1), FixedMath.toInt(radius << 1));
	        g.fillArc(displacementX + FixedMath.toInt(pos[0] - radius), displacementY - FixedMath.toInt(pos[1] + radius), FixedMath.toInt(radius << 1), FixedMath.toInt(radius << 1), 0, 360);
    	}
    	// Once 1800 ms have passed since entering state 1, the unit starts dying on its own.
    	if(System.currentTimeMillis() - lastTouchTime > 1800){
    		state = -1;
    		hitTime = System.currentTimeMillis();
    	}
    }
    private void paintFlashing(Graphics g, int displacementX, int displacementY){
    	// Same 2000 ms window and disc as type 7 in paintIdle, but with sprite frame 8 + 10*level.
    	if(CirculateCanvas.frameTime - triggerTime < 2000){
			g.setColor(0xFF0000);
			g.setClip(displacementX + FixedMath.toInt(pos[0]) - 18, displacementY - FixedMath.toInt(pos[1]) - 18, 36, 36);
            g.fillArc(displacementX + FixedMath.toInt(pos[0]) - 12 - 4 * level, displacementY - FixedMath.toInt(pos[1]) - 12 - 4 * level, 24 + 7*level, 24 + 7*level, 0, 360);
		}
		else {
			triggered = false;
		}
        SceneRenderer.lqaResources[6].drawSprite(g, 8 + 10 * level, System.currentTimeMillis(), displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), true);
    }
    
    private void paintExplode(Graphics g, int displacementX, int displacementY){
    	// Explosion animation is timed from explodeTime; after 490 ms the unit becomes -2.
    	SceneRenderer.lqaResources[8].drawSprite(g, 0, System.currentTimeMillis() - explodeTime, displacementX + FixedMath.toInt(pos[0]), displacementY - FixedMath.toInt(pos[1]), true);
        if(System.currentTimeMillis() - explodeTime > 490L){
        	state = -2;
        }
    }
}
