/*
 * Runs one level of a rotating circular puzzle world. parseLevel turns level text into shared
 * static arrays of balls, walls, pillars, cannons, doors, holes and emitters. Each call to update
 * applies gravity or rotation, resolves collisions over several passes, applies contact reactions,
 * removes finished balls and checks the win and loss rules. render paints the world and the screen
 * overlays. drawWorld, called from render, moves balls through their timed states into
 * STATE_REMOVED, and update deletes them later, so both must run each frame. World coordinates are
 * packed fixed-point values with y pointing up, converted to pixels with FixedMath.toInt.
 */
package com.raldania.circulate;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.RandomUtil;
import unnamed.RecordStorage;

/**
 * Every world array and count is static, so only one level can be live at a time. The instance
 * holds only the canvas link, scratch values for the physics loop and text buffers.
 */
public final class GameWorld {
    // --- Level modes
    static final int LEVEL_MODE_NORMAL = 0;
    /**
     * update picks its win and loss rules from levelMode, and parseLevel reads the value from
     * header field 6.
     */
    static final int LEVEL_MODE_CANNON = 1;

    // --- Ball states
    static final int STATE_IDLE = 0;        // Ball affected by gravity
    static final int STATE_RELEASED = 1;    // Ball blinking before fading out
    static final int STATE_BOUNCE = 2;      // Fixed ball that pushes the others away
    static final int STATE_ABSORBED = 3;    // Poof animation, then removed
    /**
     * In the negative states a ball gets no gravity or rotation and takes no part in colour
     * grouping. Of the two, only STATE_REMOVED is also skipped by the collision loop.
     */
    static final int STATE_IN_TRANSIT = -1; // Fading out with particles, then removed
    static final int STATE_REMOVED = -2;    // Waiting to be taken out of the ball array

    static final int ITERATIONS = 15;             // Physics iterations per frame
    /**
     * The extra reach is added to the sum of radii before squaring. Two balls of radius 10240
     * therefore link while their squared distance is at most (20480 + 3072) squared.
     */
    static final int COLOR_MATCH_DISTANCE = 3072; // Extra reach for same-colour grouping
    /**
     * drawWorld compares this with CirculateCanvas.frameTime minus the ball's armTime. Once that
     * limit is passed, the red flash stops and armed is cleared.
     */
    static final int FLASH_FRAMES_MAX = 2000;     // Flash duration of a fixed ball in ms

    /**
     * initTables fills the background, thumbnail, title, hint and stars-needed tables for this
     * many level definitions.
     */
    static final int LEVEL_COUNT = 50;        // Number of levels in level pack
    /**
     * finishLevel tests each trophy index from 0 up to this count with isUnlocked.
     */
    static final int TROPHY_COUNT = 25;       // Number of trophies available

    /**
     * Gives access to the sound player, renderer and text box position, and is passed to each
     * world object built by parseLevel.
     */
    private CirculateCanvas game;

    /**
     * Set whenever a layout target moves. While it is set, render steps the layout animation and
     * paints the level screen on each frame, and it is cleared once CirculateCanvas.animating is
     * false.
     */
    public static boolean screenDirty = true;
    public static int levelMode = LEVEL_MODE_NORMAL; // Level mode (normal or cannon)

    // World origin on screen
    public static int originX = 0;
    /**
     * World point (0,0) is drawn at this screen pixel. World x is added to originX and world y is
     * subtracted from originY. The constructor centres it, for example at 120,160 on a 240 by 320
     * screen.
     */
    public static int originY = 0;

    /**
     * Each ball's centre is kept within this radius minus the ball's own radius. The constructor
     * sets it to 112640, which is 110 shifted left by 10.
     */
    private static long worldRadius = 0L; // Radius of the circular world, packed units

    /**
     * Absolute rotation applied to walls, pillars, holes, cannons and emitters, always from their
     * stored base positions. parseLevel resets it to 0.
     */
    public static int angle = 0;
    /**
     * A non-zero value means the world is turning. Balls then fall at a quarter of the gravity and
     * are rotated by this amount from where they are, not by angle.
     */
    public static int turnSpeed = 0;

    public static int turnAcceleration = 1;
    public static int turnStartSpeed = 2;
    public static int maxTurnSpeed = 10;
    public static int turnDelay = 250;

    /**
     * parseLevel sets it from header field 2 shifted left by 10, so a value of 5 gives 5120, which
     * is the constructor default.
     */
    private static long gravity = 0L; // Falling speed, packed units

    // Colour of the pillars, walls and emitters
    public static int levelColor = 16777215;

    // Colours indexed by cannon colour
    public static final int[] palette = {11806762, 11656995, 37879, 16374054, 14965251, 12246770, 8421504,
            11357425, 4614524, 0};

    /**
     * Holds 16 slots, and parseLevel does no bounds check, so a level may hold at most 16 balls.
     * Slots 0 to entityCount - 1 are live. They stay packed because each removal shifts the later
     * balls down. Emitters pause while all 16 slots are in use.
     */
    public static Ball[] entities = new Ball[16];
    public static int entityCount = 0;

    /**
     * Live count of balls per type, indexed by Ball.type. update lowers it as removed balls leave
     * the array, and the level rules compare it with expectedCounts.
     */
    public static int[] typeCounts = new int[15];
    /**
     * Copy of typeCounts taken when parseLevel reaches END, so it holds each type's count at the
     * start of the level.
     */
    private static int[] expectedCounts = new int[15];

    /**
     * Pair link table, indexed by ball slot. Each checked pair is cleared in both directions, and
     * links are set only on the last physics iteration. After the collision loop it therefore
     * reflects only the contacts of that final pass.
     */
    private static int[][] collisionMatrix = new int[16][16];
    /**
     * Size of a linked group per colour, filled by markConnected. Only entries 0 to 3 are used.
     */
    private static int[] groupSizes = new int[15];
    /**
     * Flood-fill marks for markConnected. The gravity loops clear one mark per live slot at the
     * start of each update.
     */
    private static boolean[] visited = new boolean[16];

    /**
     * True when a ball reaction happened this frame. While it is true, the type 4/5 pass is
     * skipped and balls in STATE_REMOVED stay in the array until a later frame.
     */
    private static boolean resolved = false;

    /**
     * Holds up to 32 segments. Each wall keeps its array slot as its index, and balls use that
     * index to address their lineState entries. Only highlighted walls take part in collisions.
     */
    public static LineSegment[] walls = new LineSegment[32];
    public static int wallCount = 0;

    /**
     * Fixed circles that push balls out on the even physics iterations. Drawn in levelColor.
     */
    public static Pillar[] pillars = new Pillar[16];
    public static int pillarCount = 0;

    /**
     * Read only by the cannon-mode rules and by the drawing code. Each cannon is drawn between
     * walls wallIndex and wallIndex + 2.
     */
    private static Cannon[] cannons = new Cannon[4];
    private static int cannonCount = 0;

    /**
     * Each door is drawn as a small square at the midpoint of wall wallIndex, red or green
     * depending on pressed.
     */
    public static Target[] doors = new Target[4];
    public static int doorCount = 0;

    /**
     * Each hole keeps capture flags and capture times per ball slot, indexed the same way as
     * entities.
     */
    private static Hole[] holes = new Hole[4];
    private static int holeCount = 0;

    /**
     * Each emitter is updated only while a ball slot is free and its currentColor is not negative.
     */
    private static Ball2[] emitters = new Ball2[4];
    private static int emitterCount = 0;

    /**
     * Number of the current physics pass, from 0 to ITERATIONS - 1. The last pass also runs the
     * contact, hole and wall-end checks.
     */
    private int iteration = 0;
    /**
     * Scratch value for ball contact. It first holds the squared centre distance, then the overlap
     * depth once a collision is found.
     */
    private long distance = 0L;
    /**
     * Scratch distances from a ball to a wall's start or end point, square-rooted before they are
     * used as push depths.
     */
    private long startDistance = 0L;
    private long endDistance = 0L;
    /**
     * Direction vectors returned by FixedMath.normalize. Multiplying one by a length and shifting
     * right by 10 gives a position, so they are treated as scaled by 1024.
     */
    private long[] normal = {0L, 0L};
    private long[] push = {0L, 0L};

    // Display text
    private String levelText = "";
    /**
     * Reused by readResource, which clears it before each read.
     */
    private StringBuffer textBuffer = new StringBuffer(16);
    /**
     * Advanced by one on each render while the screen state is 16 or 24.
     */
    public static long animTick = 1L;

    /**
     * Resets turning, radius and gravity to their defaults and centres the origin. Layout targets
     * 3 and 5 are placed beyond the left and right edges of a 240-pixel width, and target 4 below
     * the 320-pixel height.
     */
    public GameWorld(CirculateCanvas game) {
        this.game = game;
        turnSpeed = 0;
        worldRadius = 112640L;
        gravity = 5120L;
        originX = CirculateCanvas.screenWidth >> 1;
        originY = CirculateCanvas.screenHeight >> 1;
        screenDirty = true;
        CirculateCanvas.targetX[3] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[3] = 150;
        CirculateCanvas.targetX[4] = 120;
        CirculateCanvas.targetY[4] = 320 + CirculateCanvas.sizeH[4];
        CirculateCanvas.targetX[5] = 240 + SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[5] = 150;
    }

    // PHYSICS — collision detection and response

    public final void update() {
        // Runs one frame in this order: gravity or rotation, fifteen collision passes, colour
        // grouping, type 4/5 clashes, emitters, removal of dead balls, then the mode and timer
        // checks. Later steps read flags that earlier steps set, such as collisionMatrix, visited
        // and resolved, so the order cannot change freely.
        int i;
        // A turn speed of 0 means no rotation is in progress, so full gravity applies, scaled by
        // gravityScale. A gravityScale of 1024 is 1.0 after the shift by 10.
        if (turnSpeed == 0) { // Apply gravity
            // Besides applying gravity, this loop clears each slot's flood-fill mark for this
            // frame's colour grouping.
            for (i = 0; i < entityCount; i++) {
                visited[i] = false;
                if (entities[i].state == STATE_IDLE
                        || entities[i].state == STATE_RELEASED) {
                    // Example: a gravity of 5120 with a gravityScale of 512 gives 2621440, shifted
                    // right by 10 to a drop of 2560 units this frame.
                    long dy = gravity * entities[i].gravityScale;
                    entities[i].position[1] -= dy >> 10;
                }
            }
        } else { // Reduced gravity, then rotate the whole world
            for (i = 0; i < entityCount; i++) {
                visited[i] = false;
                // Type 8 balls get no reduced gravity while the world turns, but they are still
                // rotated below when idle, released or bouncing.
                if (entities[i].type != 8) {
                    if (entities[i].state == STATE_IDLE
                            || entities[i].state == STATE_RELEASED) {
                        // While turning, the drop is a flat quarter of the gravity, for example
                        // 1280 for 5120, and gravityScale is not applied.
                        entities[i].position[1] -= (gravity / 4);
                    }
                }
            }
            for (i = 0; i < cannonCount; i++) {
                Cannon base = cannons[i];
                // Static objects rotate from their stored base position by angle, so the angle
                // does not build up error frame after frame.
                base.position = FixedMath.rotate(base.startPosition[0], base.startPosition[1], angle);
                base.hitbox.rotate(angle);
            }
            for (i = 0; i < wallCount; i++) {
                walls[i].rotate(angle);
            }
            for (i = 0; i < pillarCount; i++) {
                // Pillars and holes keep their base position in previousPosition and are rebuilt
                // from it on each turning frame.
                pillars[i].position = FixedMath.rotate(
                        pillars[i].previousPosition[0],
                        pillars[i].previousPosition[1], angle);
            }
            for (i = 0; i < emitterCount; i++) {
                emitters[i].rotate(angle);
            }
            for (i = 0; i < holeCount; i++) {
                holes[i].position = FixedMath.rotate(
                        holes[i].previousPosition[0], holes[i].previousPosition[1],
                        angle);
            }

            // Rotate balls
            for (i = 0; i < entityCount; i++) {
                if (entities[i].state == STATE_IDLE
                        || entities[i].state == STATE_RELEASED
                        || entities[i].state == STATE_BOUNCE) {
                    // Balls rotate by turnSpeed from their current position, since they move freely
                    // and have no base position.
                    entities[i].position = FixedMath.rotate(
                            entities[i].position[0],
                            entities[i].position[1], turnSpeed);
                }
            }
        }
        // Shared animations advance once per update, before the collision passes move any ball.
        Animation.update();

        // Physics: handle collisions of balls, boundary, walls, pillars and holes
        for (iteration = 0; iteration < ITERATIONS; iteration++) {
            // Pairs are handled in slot order, and each push moves the balls at once, so later
            // pairs see positions already changed by earlier ones. Repeating the pass fifteen
            // times spreads these corrections through stacks of touching balls.
            for (i = 0; i < entityCount; i++) { // For each ball
                if (entities[i].state == STATE_REMOVED) {
                    continue;
                }
                // Collision matrix for ball grouping
                collisionMatrix[i][i] = 1;
                // Every ball counts as linked to itself, and the j loop skips the diagonal.
                for (int j = 0; j < entityCount; j++) { // For each other ball
                    if (i == j) {
                        continue;
                    }
                    // Clearing the pair in both directions means a link survives only if the pair
                    // is linked again on the last iteration. Pairs whose boxes do not overlap stay
                    // unlinked.
                    collisionMatrix[i][j] = 0;
                    collisionMatrix[j][i] = 0;
                    Ball a = entities[i];
                    Ball b = entities[j];
                    // Box-box check to speed up circle collisions
                    boolean boxHit = (a.position[0] + a.radius >= b.position[0] - b.radius
                            && a.position[0] - a.radius <= b.position[0] + b.radius
                            && a.position[1] + a.radius >= b.position[1] - b.radius && a.position[1]
                            - a.radius <= b.position[1] + b.radius);
                    if (boxHit) {
                        // Comparing the squared distance with the squared sum of radii avoids a
                        // square root for pairs that do not touch.
                        distance = FixedMath.distanceSq(entities[i].position[0],
                                entities[i].position[1], entities[j].position[0],
                                entities[j].position[1]);
                        // Circle-circle collision distance
                        if (distance < FixedMath.square(entities[i].radius + entities[j].radius)) {
                            // The overlap depth is the sum of radii minus the centre distance.
                            // Example: two radii of 10240 with centres 15360 apart give 20480 -
                            // 15360 = 5120.
                            distance = entities[i].radius + entities[j].radius
                                    - FixedMath.sqrt(distance);
                            // The unit direction points from ball i toward ball j. bounce receives
                            // a signed depth along it: negative for i, positive for j.
                            normal = FixedMath
                                    .normalize(
                                            entities[j].position[0]
                                                    - entities[i].position[0],
                                            entities[j].position[1]
                                                    - entities[i].position[1]);
                            if (entities[i].state == STATE_BOUNCE) {
                                // Fixed ball: the other one takes the whole overlap
                                entities[j].bounce(normal[0], normal[1],
                                        distance);
                            } else if (entities[j].state == STATE_BOUNCE) {
                                entities[i].bounce(normal[0], normal[1],
                                        -distance);
                            } else {
                                // Two free balls share the overlap, each getting half with
                                // opposite signs. In the 5120 example each gets 2560.
                                entities[i].bounce(normal[0], normal[1],
                                        -distance / 2);
                                entities[j]
                                        .bounce(normal[0], normal[1], distance / 2);
                            }
                        }
                        if (iteration == (ITERATIONS - 1)) {
                            // Contact reactions only on last iteration
                            switch (entities[i].type) {
                                case 0:
                                case 1:
                                case 2:
                                case 3: {
                                    // Close balls of the same colour are linked
                                    if (entities[i].type == entities[j].type) {
                                        // The link reach is the sum of radii plus
                                        // COLOR_MATCH_DISTANCE, squared before comparison.
                                        if (distance <= FixedMath
                                                .square(entities[i].radius
                                                        + entities[j].radius
                                                        + COLOR_MATCH_DISTANCE)) {
                                            collisionMatrix[i][j] = 1;
                                            collisionMatrix[j][i] = 1;
                                        }
                                    }
                                    break;
                                }
                                case 4:
                                case 5: {
                                    // Touching balls of types 4 and 5 are linked
                                    if (entities[i].type != entities[j].type) {
                                        // Only a type 4 paired with a type 5 links; two balls of
                                        // the same type among 4 and 5 never do.
                                        if (entities[j].type == 4
                                            || entities[j].type == 5) {
                                            if (distance <= FixedMath.square(entities[i].radius + entities[j].radius)) {
                                                collisionMatrix[i][j] = 1;
                                                collisionMatrix[j][i] = 1;
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 8: {
                                    // Type 8 is hit by any ball except types 7 and 8
                                    if (entities[j].type != 8
                                            && entities[j].type != 7) {
                                        if (distance <= FixedMath
                                                .square(entities[i].radius
                                                        + entities[j].radius)) {
                                            // hit receives the current time once for each touching
                                            // ball, on the last pass only.
                                            entities[i]
                                                    .hit(System.currentTimeMillis());
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }

                // Push the ball back inside the circular world
                if (FixedMath.distanceSq(0L, 0L, entities[i].position[0],
                        entities[i].position[1]) > FixedMath.square(worldRadius - entities[i].radius)) {
                    // The ball is placed on the circle of radius worldRadius minus its own radius,
                    // along its direction from the centre. Example: with worldRadius 112640 and
                    // radius 10240, its centre ends 102400 from the middle.
                    normal = FixedMath.normalize(entities[i].position[0],
                            entities[i].position[1]);
                    entities[i].position[0] = normal[0] * (worldRadius - entities[i].radius) >> 10;
                    entities[i].position[1] = normal[1] * (worldRadius - entities[i].radius) >> 10;
                }

                // Wall collisions on odd iterations and the last one
                if (iteration == (ITERATIONS - 1) || (iteration % 2 == 1)) {
                    // This first pass marks, for each highlighted wall, whether the ball touches
                    // the wall body (1), its start point (2), its end point (3) or none (0), and
                    // the next two passes respond to those marks. Walls are handled on odd passes
                    // plus the last one, 8 of the 15.
                    for (int j = 0; j < wallCount; j++) { // For each wall
                        if (walls[j].highlighted) {
                            Ball a = entities[i];
                            LineSegment w = walls[j];
                            // The mark is reset before each test, so a ball that has moved away
                            // loses it. Marks for walls that are not highlighted are never acted
                            // on, because both response passes require highlighted.
                            a.lineState[w.index] = 0;
                            if (a.position[0] - a.radius < Math.max(w.start[0], w.end[0])
                                    && a.position[0] + a.radius > Math.min(w.start[0], w.end[0])) {
                                if (a.position[1] - a.radius < Math.max(w.start[1], w.end[1])
                                        && a.position[1] + a.radius > Math.min(w.start[1], w.end[1])) {
                                    // Intersecting this wall bounding box
                                    long[] foot = {0L, 0L};
                                    // The projection result only decides between the body test and
                                    // the end-point test; the foot values written into foot are
                                    // not read.
                                    if (FixedMath.projectOnSegment(a.position[0], a.position[1], w.start[0], w.start[1], w.end[0], w.end[1], foot)) { // Foot of the perpendicular lies on the wall
                                        a.distance = FixedMath.segmentHitDistance(a, w);
                                        if (a.distance < a.hitRadius) {
                                            a.lineState[w.index] = 1; // Touching the wall body
                                        }
                                    } else { // Foot outside the wall: check its ends
                                        a.distStart = FixedMath.distanceSq(a.position[0],
                                                a.position[1], w.start[0],
                                                w.start[1]);
                                        a.distEnd = FixedMath.distanceSq(a.position[0],
                                                a.position[1], w.end[0],
                                                w.end[1]);
                                        // An end counts as touched when the ball is within
                                        // hitRadius of it while the other end is at least w.length
                                        // away.
                                        if (a.distStart < a.hitRadius && a.distEnd >= w.length) {
                                            a.lineState[w.index] = 2; // Touching the start point
                                        } else if (a.distEnd < a.hitRadius && a.distStart >= w.length) {
                                            a.lineState[w.index] = 3; // Touching the end point
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Bounce off wall bodies
                    for (int j = 0; j < wallCount; j++) {
                        // lineState is indexed by the slot j here, which equals w.index because
                        // parseLevel gives each wall its slot as its index.
                        if (walls[j].highlighted && entities[i].lineState[j] == 1) {
                            // The distance is measured again because pushes earlier in this pass
                            // may already have moved the ball.
                            distance = FixedMath.segmentHitDistance(entities[i], walls[j]);
                            if (distance < entities[i].hitRadius) {
                                // The value is square-rooted, so segmentHitDistance is treated as
                                // a squared distance here. The push depth is the radius minus the
                                // root.
                                distance = FixedMath.sqrt(distance);
                                LineSegment w = walls[j];
                                long x = entities[i].position[0];
                                long y = entities[i].position[1];
                                // Wall normal facing the ball
                                long[] side = {w.end[1] - w.start[1], w.start[0] - w.end[0]};
                                // For a wall direction (dx, dy) from start to end, the two
                                // perpendiculars are (dy, -dx) and (-dy, dx). The cross-product
                                // sign test picks the one on the ball's side.
                                if ((y - w.start[1]) * (w.end[0] - w.start[0])
                                        > (x - w.start[0]) * (w.end[1] - w.start[1])) {
                                    side[0] = w.start[1] - w.end[1];
                                    side[1] = w.end[0] - w.start[0];
                                }
                                push = FixedMath.normalize(side[0], side[1]);
                                entities[i]
                                        .bounce(push[0], push[1], entities[i].radius - distance);
                            }
                        }
                    }

                    // Bounce off wall end points
                    for (int j = 0; j < wallCount; j++) {
                        // An end-point push moves the ball straight away from the touched end by
                        // its radius minus its distance. Example: a radius of 10240 at 8192 from
                        // the end moves it 2048.
                        if (walls[j].highlighted) {
                            if (entities[i].lineState[j] == 2) {
                                startDistance = FixedMath.distanceSq(entities[i].position[0], entities[i].position[1],
                                        walls[j].start[0], walls[j].start[1]);
                                startDistance = FixedMath.sqrt(startDistance);
                                push = FixedMath.normalize(entities[i].position[0] - walls[j].start[0],
                                        entities[i].position[1] - walls[j].start[1]);
                                entities[i].bounce(push[0], push[1], entities[i].radius - startDistance);
                            } else if (entities[i].lineState[j] == 3) {
                                endDistance = FixedMath.distanceSq(entities[i].position[0], entities[i].position[1],
                                        walls[j].end[0], walls[j].end[1]);
                                endDistance = FixedMath.sqrt(endDistance);
                                push = FixedMath.normalize(entities[i].position[0] - walls[j].end[0],
                                        entities[i].position[1] - walls[j].end[1]);
                                entities[i].bounce(push[0], push[1], entities[i].radius - endDistance);
                            }
                        }
                    }
                }

                // Pillar collisions on even iterations and the last one
                if (iteration == (ITERATIONS - 1) || (iteration % 2 == 0)) {
                    // Pillars run on the even passes, which include the last one (14), so each
                    // pillar is checked 8 times per frame.
                    for (int j = 0; j < pillarCount; j++) { // For each pillar
                        Ball a = entities[i];
                        Pillar b = pillars[j];
                        // Box-box check to speed up circle collisions
                        boolean boxHit = (a.position[0] + a.radius >= b.position[0] - b.radius
                                && a.position[0] - a.radius <= b.position[0] + b.radius
                                && a.position[1] + a.radius >= b.position[1]
                                - b.radius && a.position[1] - a.radius <= b.position[1]
                                + b.radius);
                        if (boxHit) {
                            long pillarDistance = FixedMath.distanceSq(entities[i].position[0],
                                    entities[i].position[1],
                                    pillars[j].position[0],
                                    pillars[j].position[1]);
                            if (pillarDistance < FixedMath.square(
                                    entities[i].radius + pillars[j].radius)) {
                                pillarDistance = FixedMath.sqrt(pillarDistance);
                                long[] away = {entities[i].position[0] - pillars[j].position[0],
                                        entities[i].position[1] - pillars[j].position[1]};
                                push = FixedMath.normalize(away[0], away[1]);
                                // The ball moves along the direction from the pillar to the ball
                                // by the sum of radii minus the centre distance, and the pillar
                                // itself never moves.
                                entities[i]
                                        .bounce(push[0], push[1], entities[i].radius
                                                + pillars[j].radius - pillarDistance);
                            }
                        }
                    }
                }

                // Last iteration only: check whether the ball falls into a hole
                if (iteration == (ITERATIONS - 1)) {
                    // A ball already marked inHole is not tested against any hole again.
                    if (!entities[i].inHole) {
                        for (int j = 0; j < holeCount; j++) { // For each hole
                            Ball a = entities[i];
                            Hole h = holes[j];
                            // Box-box check to speed up circle collisions
                            if (a.position[0] + a.radius >= h.position[0] - h.radius
                                    && a.position[0] - a.radius <= h.position[0] + h.radius
                                    && a.position[1] + a.radius >= h.position[1] - h.radius
                                    && a.position[1] - a.radius <= h.position[1] + h.radius) {
                                boolean inHole = (entities[i].inHole
                                        && h.captured[i]);
                                if (!inHole) {
                                    h.distance = FixedMath.distanceSq(h.position[0],
                                            h.position[1],
                                            entities[i].position[0],
                                            entities[i].position[1]);
                                    // A capture happens when the centres are closer than the sum
                                    // of radii. The time is stored per ball slot so that drawWorld
                                    // can end the capture after the hole's timeout.
                                    if (h.distance < FixedMath.square(entities[i].radius + h.radius)) {
                                        entities[i].inHole = true;
                                        h.captured[i] = true;
                                        h.capturedAt[i] = System
                                                .currentTimeMillis();
                                    } else {
                                        // A ball inside a hole's box but outside its circle has
                                        // its flags cleared for that hole.
                                        entities[i].inHole = false;
                                        h.captured[i] = false;
                                    }
                                    inHole = (entities[i].inHole && h.captured[i]);
                                }
                                if (inHole) {
                                    break; // A ball can fall in only one hole
                                }
                            }
                        }
                    }
                }
            }
        }

        // resolved starts false on each frame, is then set by the colour-match pass, and may be
        // set again by the type 4/5 pass.
        resolved = false;
        // *** COLOR-MATCH subprocess ***
        // Groups of linked same-colour balls are measured and reported to each ball
        if ((typeCounts[0] + typeCounts[1]
                + typeCounts[2] + typeCounts[3]) != 0) {
            long currentTime = System.currentTimeMillis();
            // Each colour starts at 1, which counts the first ball of the group. markConnected
            // adds one for each newly reached linked ball.
            groupSizes[0] = 1;
            groupSizes[1] = 1;
            groupSizes[2] = 1;
            groupSizes[3] = 1;
            // The flood first starts at slot 0, whatever that ball's type. It then starts again
            // from each active coloured ball not yet reached. Each start resets its colour's size,
            // so the size kept for a colour is that of the last group of that colour found.
            markConnected(0);
            for (i = 0; i < entityCount; i++) {
                if (entities[i].state != STATE_REMOVED
                        && entities[i].state != STATE_IN_TRANSIT
                        && entities[i].type <= 3 // Coloured balls only
                        && !visited[i]) {
                    groupSizes[entities[i].type] = 1;
                    markConnected(i);
                }
            }
            // Example: three red balls at start, all linked, give a size of 3, which equals
            // expectedCounts, so each red ball gets update(true). If one of them is apart, the
            // kept size is 1 or 2 and every red ball gets update(false).
            for (i = 0; i < entityCount; i++) {
                if (entities[i].state != STATE_REMOVED) {
                    if (entities[i].type <= 3) { // Coloured balls only
                        // A group holding every ball of its colour is complete
                        if (groupSizes[entities[i].type] > 1
                                && (groupSizes[entities[i].type] == expectedCounts[entities[i].type])) {
                            // resolved keeps only the result of the last coloured ball updated in
                            // this loop.
                            resolved = entities[i].update(true, currentTime);
                        } else {
                            resolved = entities[i].update(false, currentTime);
                        }
                    }
                }
            }
            if (CirculateCanvas.soundOn) {
                if (resolved) {
                    SoundPlayer.playWav(2, 1);
                }
            }
        }

        // *** TYPE 4 / TYPE 5 COLLISION subprocess ***
        // The lower-level ball of a touching pair is hit, both when levels are equal
        if (typeCounts[4] + typeCounts[5] != 0) {
            // Skipped when colour matching already reacted this frame, and resolved then stays
            // true.
            if (!resolved) {
                long currentTime = System.currentTimeMillis();
                boolean dirty = false;
                for (i = 0; i < entityCount; i++) {
                    if (entities[i].state != STATE_REMOVED && entities[i].state != STATE_IN_TRANSIT
                            && (entities[i].type == 4 || entities[i].type == 5)) {
                        // Each pair is visited once, with j after i. The link table is set here
                        // only for a type 4 touching a type 5 on the last pass.
                        for (int j = (i + 1); j < entityCount; j++) {
                            if (collisionMatrix[i][j] == 1 && entities[i].type != entities[j].type) {
                                dirty = true;
                                // Example: subtypes 2 and 1 hit only the subtype-1 ball, while
                                // equal subtypes hit both balls.
                                if (entities[i].subtype > entities[j].subtype) {
                                    entities[j].hit(currentTime);
                                } else if (entities[i].subtype < entities[j].subtype) {
                                    entities[i].hit(currentTime);
                                } else {
                                    entities[i].hit(currentTime);
                                    entities[j].hit(currentTime);
                                }
                            }
                        }
                    }
                }
                if (CirculateCanvas.soundOn) {
                    if (dirty) {
                        SoundPlayer.playWav(3, 1);
                    }
                }
                // Any clash counts as a reaction and holds back ball removal for this frame.
                resolved = dirty;
            } else {
                resolved = true;
            }
        }
        // Update emitters while there is room for new balls
        for (i = 0; i < emitterCount; i++) {
            // Emitters advance only while a ball slot is free. The entity array holds 16.
            if (entityCount < 16 && emitters[i].currentColor >= 0) {
                // A negative currentColor leaves the emitter idle even when a slot is free.
                emitters[i].update();
            }
        }

        // Remove balls marked as removed (from last to first)
        if (!resolved) {
            // Walking from the last slot down means each shift moves only balls already checked,
            // so no marked ball is skipped. Removal happens only on a frame where resolved is
            // false.
            for (i = entityCount - 1; i >= 0; i--) {
                if (entities[i].state == STATE_REMOVED) {
                    // typeCounts drops here, and the level rules below compare it with
                    // expectedCounts.
                    typeCounts[entities[i].type]--;
                    // Shift the following balls down, with their hole status
                    for (int j = i; j < (entityCount - 1); j++) {
                        entities[j] = entities[j + 1];
                        // Hole capture flags and times are indexed by ball slot, so they must shift
                        // with the balls or a hole would track the wrong ball.
                        for (int k = 0; k < holeCount; k++) {
                            holes[k].captured[j] = holes[k].captured[j + 1];
                            holes[k].capturedAt[j] = holes[k].capturedAt[j + 1];
                        }
                    }
                    entityCount--;
                    // Each removed ball advances trophy counters 13 to 16 by one.
                    CirculateCanvas.trophyProgress[13]++;
                    CirculateCanvas.trophyProgress[14]++;
                    CirculateCanvas.trophyProgress[15]++;
                    CirculateCanvas.trophyProgress[16]++;
                }
            }
        }

        // Level mode logic
        switch (levelMode) {
            // Normal mode is won when the coloured goal is met and no type 4 or 5 ball remains.
            // Type 6 balls block the win only in a level that started with no coloured balls.
            case LEVEL_MODE_NORMAL:
                // No coloured balls at start, or none left
                if (expectedCounts[0] == 0 && expectedCounts[1] == 0 && expectedCounts[2] == 0 && expectedCounts[3] == 0
                    || typeCounts[0] == 0 && typeCounts[1] == 0 && typeCounts[2] == 0 && typeCounts[3] == 0) {
                    if (typeCounts[4] == 0 && typeCounts[5] == 0
                            && (typeCounts[6] == 0 || expectedCounts[0] != 0 || expectedCounts[1] != 0
                            || expectedCounts[2] != 0 || expectedCounts[3] != 0)) {
                        CirculateCanvas.screenState = 17;
                        finishLevel();
                        if (CirculateCanvas.soundOn) {
                            game.soundPlayer.playMidi(1, 1);
                        }
                    }
                    // This break also skips the loss test below for as long as the branch
                    // condition holds.
                    break;
                }
                // Lost when a colour has fewer balls left than at start
                if ((typeCounts[0] != 0 && (typeCounts[0] != expectedCounts[0])) || (typeCounts[1] != 0 && (typeCounts[1] != expectedCounts[1])) || (typeCounts[2] != 0 && (typeCounts[2] != expectedCounts[2])) || (typeCounts[3] != 0 && (typeCounts[3] != expectedCounts[3]))) {
                    // Reached when a colour has balls left but not as many as at start, for
                    // example 2 of 3 red. The level is then lost with state 18, turning stops and
                    // the clock halts.
                    CirculateCanvas.screenState = 18;
                    CirculateCanvas.rotatingCcw = false;
                    CirculateCanvas.rotatingCw = false;
                    CirculateCanvas.stopwatch.stop();
                    layoutMenu();
                    if (CirculateCanvas.soundOn) {
                        game.soundPlayer.playMidi(2, 1);
                    }
                }
                break;
            case LEVEL_MODE_CANNON:
                // State 17 is assumed first. Any cannon not yet satisfied turns it into 16, and a
                // cannon without enough balls turns it into 18. Example: with no emitters, a
                // cannon needing 3 hits while 2 balls of its colour remain loses the level.
                CirculateCanvas.screenState = 17;
                for (i = 0; i < cannonCount; i++) {
                    // With no emitters, a cannon fails once fewer balls of its colour remain than its
                    // shot limit. While emitters exist, more balls can still appear.
                    if (emitterCount != 0 || (cannons[i].minHits <= typeCounts[cannons[i].ownerId])) {
                        if (!cannons[i].countHits(entities, entityCount)) {
                            // At least one cannon is not satisfied yet
                            CirculateCanvas.screenState = 16;
                        }
                    } else {
                        // Not enough balls left for this cannon
                        CirculateCanvas.screenState = 18;
                        CirculateCanvas.rotatingCcw = false;
                        CirculateCanvas.rotatingCw = false;
                        CirculateCanvas.stopwatch.stop();
                        layoutMenu();
                        if (CirculateCanvas.soundOn) {
                            game.soundPlayer.playMidi(2, 1);
                        }
                        // Once the level is lost, the remaining cannons are not checked.
                        break;
                    }
                }
                // State 17 is still set only if every cannon passed its check.
                if (CirculateCanvas.screenState == 17) {
                    finishLevel();
                    if (CirculateCanvas.soundOn) {
                        game.soundPlayer.playMidi(1, 1);
                    }
                }
                break;
            default:
                break;
        }

        // Lose condition by timer
        if (CirculateCanvas.stopwatch.getElapsed() > CirculateCanvas.timeLimit) {
            // Exceeding timeLimit sets state 19 and stops the clock, whatever the mode rules set
            // earlier in this frame.
            CirculateCanvas.screenState = 19;
            CirculateCanvas.stopwatch.stop();
            layoutMenu();
            if (CirculateCanvas.soundOn) {
                game.soundPlayer.playMidi(2, 1);
            }
        }
    }

    // GAME STATE MANAGEMENT

    /**
     * Resets the selector positions for a level replay.
     */
    public final void resetSelectors() {
        // Places selectors 3 to 5 at x 50, 120 and 190 on row 150. Marking the layout dirty makes
        // render animate them there.
        screenDirty = true;
        CirculateCanvas.targetX[3] = 50;
        CirculateCanvas.targetY[3] = 150;
        CirculateCanvas.targetX[4] = 120;
        CirculateCanvas.targetY[4] = 150;
        CirculateCanvas.targetX[5] = 190;
        CirculateCanvas.targetY[5] = 150;
    }

    /**
     * Initializes menu panel layout positions.
     */
    private static void layoutMenu() {
        // Panel 7 starts above the screen and panel 8 below it. Their targets stack 7 then 8,
        // centred on the 320-pixel height. Example: heights of 100 and 60 give targets of 80 and
        // 180.
        screenDirty = true;
        CirculateCanvas.curY[7] = -CirculateCanvas.sizeH[7];
        CirculateCanvas.targetY[7] = (320 - CirculateCanvas.sizeH[7] - CirculateCanvas.sizeH[8]) / 2;
        CirculateCanvas.curY[8] = 320;
        CirculateCanvas.targetY[8] = CirculateCanvas.targetY[7] + CirculateCanvas.sizeH[7];
    }

    /**
     * Slides the menu panels out below the screen.
     */
    public final void layoutSlide() {
        // Only the targets change here; the current positions are left for the layout animation to
        // move.
        screenDirty = true;
        CirculateCanvas.targetY[7] = 320;
        CirculateCanvas.targetY[8] = 320 + CirculateCanvas.sizeH[7];
    }

    /**
     * Slides the selectors out and the menu panels in.
     */
    public static void layoutPanels() {
        // Selector 4 goes past the left edge and selector 6 past the right, while panels 7 and 8
        // get the same placement as in layoutMenu.
        screenDirty = true;
        // Slide selectors out
        CirculateCanvas.targetX[4] = -SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[4] = 150;
        CirculateCanvas.targetX[6] = 240 + SceneRenderer.imageWidths[11];
        CirculateCanvas.targetY[6] = 150;
        // Slide menu panel in
        CirculateCanvas.curY[7] = -CirculateCanvas.sizeH[7];
        CirculateCanvas.targetY[7] = (320 - CirculateCanvas.sizeH[7] - CirculateCanvas.sizeH[8]) / 2;
        CirculateCanvas.curY[8] = 320;
        CirculateCanvas.targetY[8] = CirculateCanvas.targetY[7] + CirculateCanvas.sizeH[7];
    }

    /**
     * Records the result of a won level: elapsed time, formatted time, score and stars. It marks
     * the level solved, keeps the best result and saves the scores, then grants any newly unlocked
     * trophies and saves them.
     */
    public final void finishLevel() {
        // The clock stops before its value is read, so the recorded time and the formatted text
        // agree.
        CirculateCanvas.stopwatch.stop();
        CirculateCanvas.resultMillis = CirculateCanvas.stopwatch.getElapsed();
        CirculateCanvas.resultTime = CirculateCanvas.stopwatch.format(4);
        layoutMenu();
        // Score from the time spent
        CirculateCanvas.resultScore = Math.max(0, 91000 - (int) (CirculateCanvas.resultMillis)) / 100;
        // Rating 1 to 5 from the time spent
        if (CirculateCanvas.resultMillis < 46000L) {
            CirculateCanvas.resultStars = 5;
        } else if (CirculateCanvas.resultMillis < 56000L) {
            CirculateCanvas.resultStars = 4;
        } else if (CirculateCanvas.resultMillis < 66000L) {
            CirculateCanvas.resultStars = 3;
        } else if (CirculateCanvas.resultMillis < 91000L) {
            CirculateCanvas.resultStars = 2;
        } else {
            CirculateCanvas.resultStars = 1;
        }
        // With 50000 ms the score above is (91000 - 50000) / 100 = 410 and the rating is 4. At
        // 91000 ms or more the score is 0 and the rating is 1.
        CirculateCanvas.levelSolved[CirculateCanvas.currentLevel] = 1; // Register the solved level
        // A tie also replaces the stored time and stars, because the test is greater than or
        // equal.
        if (CirculateCanvas.resultScore >= CirculateCanvas.levelScores[CirculateCanvas.currentLevel]) { // Keep the best result
            CirculateCanvas.levelTimes[CirculateCanvas.currentLevel] = CirculateCanvas.resultMillis;
            CirculateCanvas.levelScores[CirculateCanvas.currentLevel] = CirculateCanvas.resultScore;
            CirculateCanvas.levelBestStars[CirculateCanvas.currentLevel] = CirculateCanvas.resultStars;
            // Both totals are recomputed over all level entries, not adjusted by the difference.
            CirculateCanvas.totalScore = RandomUtil.sum(CirculateCanvas.levelScores);
            CirculateCanvas.totalStars = RandomUtil.sum(CirculateCanvas.levelBestStars);
            CirculateCanvas.saveScores();
        }

        // Award trophies that became available
        CirculateCanvas.solvedCount = CirculateCanvas.countSolved();
        CirculateCanvas.perfectCount = CirculateCanvas.countPerfect();
        // Only trophies not yet earned are checked. Each newly unlocked one is made visible,
        // earned and pending together.
        for (int i = 0; i < TROPHY_COUNT; i++) {
            if (!(CirculateCanvas.trophyEarned[i])) {
                if (CirculateCanvas.isUnlocked(i)) {
                    CirculateCanvas.trophyVisible[i] = true;
                    CirculateCanvas.trophyEarned[i] = true;
                    CirculateCanvas.trophyPending[i] = true;
                }
            }
        }
        // The counts are rebuilt from the tables. Trophies are saved on every finish, while scores
        // are saved only when the best result changes.
        CirculateCanvas.earnedTrophyCount = RandomUtil.countTrue(CirculateCanvas.trophyEarned);
        CirculateCanvas.earnedPoints = CirculateCanvas.sumTrophyPoints();

        CirculateCanvas.saveTrophies();
    }

    // UTILITY METHODS

    /**
     * Recursively marks linked coloured balls and counts them in the group of the starting ball.
     */
    private void markConnected(int i) {
        // Depth-first search: each call marks i, then for every unvisited coloured j linked to i
        // it adds one to the group of i's type and recurses into j. Recursion depth is bounded by
        // the 16 slots, because each ball is marked before its neighbours are visited.
        visited[i] = true;
        for (int j = 0; j < entityCount; j++) {
            if (entities[j].type <= 3) {
                if ((i != j) && visited[j] == false) {
                    if (collisionMatrix[j][i] == 1) {
                        // Coloured balls link only to balls of the same type, so i's type is the
                        // colour of the whole group.
                        groupSizes[entities[i].type]++;
                        markConnected(j);
                    }
                }
            }
        }
    }

    /**
     * Puts blinking balls of types 0 to 3 back to the idle state.
     */
    public static void resetReleasedBalls() {
        // Returning a ball to idle ends its blink, so drawWorld no longer starts its fade-out
        // after 1800 ms.
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].type <= 3) {
                if (entities[i].state == STATE_RELEASED) {
                    entities[i].state = STATE_IDLE;
                }
            }
        }
    }

    // RENDERING

    /**
     * Renders the game screen for the current screen state, with overlays and soft key labels.
     */
    public final void render(Graphics g) {

        // Paint background clear
        g.setClip(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);
        // The full screen is cleared to black before the transition and the world are drawn.
        g.setColor(0);
        g.fillRect(0, 0, CirculateCanvas.screenWidth, CirculateCanvas.screenHeight);

        // Paint slide transition
        game.renderer.paintTransition(g);

        // Each case draws the world and adds the timer and soft-key labels for that state. Labels
        // sit one font height above the bottom of the 320-pixel screen, and the right label is
        // anchored at x 240.
        switch (CirculateCanvas.screenState) {
            case 9:
            // 17 is the state update sets on a win.
            case 17: {
                drawWorld(g);
                game.renderer.paintTimer(g);
                TextRenderer.drawOutlined(g, "继续", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                break;
            }
            case 15: {
                drawWorld(g);
                TextRenderer.drawOutlined(g, "开始", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextRenderer.drawOutlined(g, "返回", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            // 16 is the state cannon mode keeps while any cannon is still unsatisfied.
            case 16: {
                drawWorld(g);
                game.renderer.paintTimer(g);
                TextRenderer.drawOutlined(g, "提示", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextRenderer.drawOutlined(g, "菜单", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                // Animate tick counter
                animTick += 1L;
                break;
            }
            // 18 and 19 are the loss states update sets for missing balls and for running out of
            // time.
            case 18:
            case 19: {
                drawWorld(g);
                game.renderer.paintTimer(g);
                TextRenderer.drawOutlined(g, "重新开始", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextRenderer.drawOutlined(g, "退出", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            // The world is covered with tiles before the menu panel is painted on top.
            case 20: {
                drawWorld(g);
                SceneRenderer.fillTiles(g, 0, 0, 240, 320);
                CirculateCanvas.menuPanel.paint(g);
                TextRenderer.drawOutlined(g, "选定", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                TextRenderer.drawOutlined(g, "返回", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 21: {
                drawWorld(g);
                SceneRenderer.fillTiles(g, 0, 0, 240, 320);
                // Scrollable text panel
                g.setClip(8, 98, 224, SceneRenderer.ssfResources[0].getHeight() + 8);
                // Text lines are clipped to the panel box and start at y 101.
                int yPos = 101;
                ListState.itemCount = GameTexts.wrappedLines.size();
                ListState.visibleItems = (320 - (GameTexts.fontHeight << 3)) / GameTexts.fontHeight;
                if (ListState.itemCount - game.textBoxLine - 1 <= ListState.visibleItems) {
                    ListState.visibleItems = ListState.itemCount - game.textBoxLine;
                }
                for (int i = 0; i < ListState.visibleItems; i++) {
                    TextRenderer.drawOutlined(g, GameTexts.wrappedLines.elementAt(i + game.textBoxLine).toString(), 2 * GameTexts.charWidth, yPos, 16777215, -1, 0);
                    yPos += GameTexts.fontHeight;
                }
                TextRenderer.drawScrollBar(g, 240 - 2 * GameTexts.charWidth + GameTexts.charWidth / 2, 101, GameTexts.charWidth, 320 - (GameTexts.fontHeight << 3), ListState.itemCount, ListState.visibleItems, game.textBoxLine, 0);
                SceneRenderer.drawImageAnchored(g, 8, 120, 5, 17);
                TextRenderer.drawOutlined(g, "返回", 240, 320 - GameTexts.fontHeight, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 22: {
                drawWorld(g);
                game.renderer.paintTimer(g);
                TextRenderer.drawOutlined(g, "继续", 0, 320 - GameTexts.fontHeight, 16777215, 0, 0);
                break;
            }
            case 24: {
                drawWorld(g);
                game.renderer.paintTimer(g);
                animTick += 1L;
                break;
            }
            default: {
                break;
            }
        }

        // Shared animations are drawn over every screen state.
        Animation.render(g, SceneRenderer.lqaResources[3]);

        if (screenDirty) {
            // The layout steps once per paint while dirty, and screenDirty clears only after a
            // step leaves animating false.
            CirculateCanvas.animateLayout(2, 3);
            game.renderer.paintLevelScreen(g);
            if (!CirculateCanvas.animating) {
                // Layout animation finished
                screenDirty = false;
            }
        }

    }

    /**
     * Draws the complete world: holes, balls (by state), cannons, walls, pillars, emitters, doors and hole capture beams.
     */
    private static void drawWorld(Graphics g) {
        // Draw holes
        for (int t = 0; t < holeCount; t++) {
            // World y points up, so screen y is originY minus the converted world y.
            Hole h = holes[t];
            int bx = originX, by = originY;
            // Two sprite layers are drawn centred on each hole.
            SceneRenderer.lqaResources[9].drawSprite(g, 0, System
                    .currentTimeMillis(), bx
                    + FixedMath.toInt(h.position[0]), by
                    - FixedMath.toInt(h.position[1]), true);
            SceneRenderer.lqaResources[10].drawSprite(g, 0, System
                    .currentTimeMillis(), bx
                    + FixedMath.toInt(h.position[0]), by
                    - FixedMath.toInt(h.position[1]), true);
        }

        // Paint each ball
        for (int i = 0; i < entityCount; i++) {
            Ball b = entities[i];
            int bx = originX, by = originY;
            switch (b.state) {
                // The fade sprite plays from fadeStart. The one-shot effects run only on the first
                // paint, because pendingSound is set to false at once. Coloured balls vibrate and
                // shed particles, while types 4 and 5 burst and play a sound.
                case STATE_IN_TRANSIT: {
                    SceneRenderer.lqaResources[7].drawSprite(g, b.subtype, System
                            .currentTimeMillis()
                            - b.fadeStart, bx
                            + FixedMath.toInt(b.position[0]), by
                            - FixedMath.toInt(b.position[1]), false);
                    if (b.pendingSound) {
                        b.pendingSound = !b.pendingSound;
                        switch (b.type) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                if (CirculateCanvas.vibrateOn) {
                                    Display.getDisplay(b.game.midlet).vibrate(200);
                                }
                                Animation.spawnParticles(
                                        bx + FixedMath.toInt(b.position[0]),
                                        by - FixedMath.toInt(b.position[1]), 30, 150,
                                        5, 10, 6, 1, 1850, 8, b.type, true);
                                break;
                            }
                            case 4:
                            case 5: {
                                Animation.spawnBurst(
                                        bx + FixedMath.toInt(b.position[0]),
                                        by - FixedMath.toInt(b.position[1]), 700, 4, 4);
                                if (CirculateCanvas.soundOn) {
                                    SoundPlayer.playWav(4, 1);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // After 690 ms the ball is marked STATE_REMOVED, and update removes it from
                    // the array on a frame where resolved is false.
                    if ((System.currentTimeMillis() - b.fadeStart) > 690L) { // Fade-out duration
                        b.state = STATE_REMOVED;
                    }
                    break;
                }
                case STATE_IDLE: {
                    b.draw(g, bx, by);
                    break;
                }
                case STATE_RELEASED: {
                    b.draw(g, bx, by);
                    // Blink on every other paint
                    if (CirculateCanvas.paintCount % 2 == 0) {
                        // The disc is filled only on even paint counts, so it flashes over the
                        // drawn ball.
                        g.setColor(b.color);
                        g.setClip(bx + FixedMath.toInt(b.position[0] - b.radius),
                                by - FixedMath.toInt(b.position[1] + b.radius),
                                FixedMath
                                        .toInt(b.radius << 1), FixedMath
                                        .toInt(b.radius << 1));
                        g.fillArc(
                                bx + FixedMath.toInt(b.position[0] - b.radius),
                                by - FixedMath.toInt(b.position[1] + b.radius),
                                FixedMath
                                        .toInt(b.radius << 1), FixedMath
                                        .toInt(b.radius << 1), 0,
                                360);
                    }
                    // A blinking ball starts fading 1800 ms after it was last selected.
                    if (System.currentTimeMillis() - b.lastSelectedTime > 1800L) {
                        // The fade-out starts here, and fadeStart is reset so that the in-transit
                        // timing counts from this paint.
                        b.state = STATE_IN_TRANSIT;
                        b.fadeStart = System.currentTimeMillis();
                    }
                    break;
                }
                case STATE_BOUNCE: {
                    // The red disc grows with subtype: its diameter is 24 + 7 times subtype, for
                    // example 38 pixels for subtype 2.
                    if (CirculateCanvas.frameTime - b.armTime < FLASH_FRAMES_MAX) {
                        g.setColor(16711680);
                        g.setClip(bx + FixedMath.toInt(b.position[0]) - 18, by
                                - FixedMath.toInt(b.position[1]) - 18, 36, 36);
                        g.fillArc(bx + FixedMath.toInt(b.position[0]) - 12 - 4 * b.subtype, by
                                - FixedMath.toInt(b.position[1]) - 12 - 4 * b.subtype, 24 + 7 * b.subtype, 24 + 7 * b.subtype, 0, 360);
                    } else {
                        // Once the flash time has passed, armed is cleared on every paint.
                        b.armed = false;
                    }
                    // The sprite frame is 8 + 10 times subtype, for example 18 for subtype 1.
                    SceneRenderer.lqaResources[6].drawSprite(g, 8 + 10 * b.subtype, System.currentTimeMillis(), bx + FixedMath.toInt(b.position[0]), by - FixedMath.toInt(b.position[1]), true);
                    break;
                }
                case STATE_ABSORBED: {
                    // The poof plays from poofTime. The sound call repeats on each paint until the
                    // ball is removed after 490 ms.
                    SceneRenderer.lqaResources[8].drawSprite(g, 0, System.currentTimeMillis() - b.poofTime, bx + FixedMath.toInt(b.position[0]), by - FixedMath.toInt(b.position[1]), true);
                    if (CirculateCanvas.soundOn) {
                        SoundPlayer.playWav(0, 1);
                    }
                    if (System.currentTimeMillis() - b.poofTime > 490L) { // Poof animation duration
                        b.state = STATE_REMOVED;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // lastPosition records where the ball was last painted, whatever its state.
            b.lastPosition[0] = b.position[0];
            b.lastPosition[1] = b.position[1];
        }

        // Paint cannons
        for (int i = 0; i < cannonCount; i++) {
            Cannon c = cannons[i];
            int bx = originX, by = originY;
            // The cannon colour comes from palette by ownerId. Two lines join walls wallIndex and
            // wallIndex + 2 at their start points and at their end points.
            g.setColor(palette[c.ownerId]);
            g.setClip(0, 0, 240, 320);
            g.drawLine(bx + FixedMath.toInt(walls[c.wallIndex].start[0]), by - FixedMath.toInt(walls[c.wallIndex].start[1]), bx + FixedMath.toInt(walls[c.wallIndex + 2].start[0]), by - FixedMath.toInt(walls[c.wallIndex + 2].start[1]));
            g.drawLine(bx + FixedMath.toInt(walls[c.wallIndex].end[0]), by - FixedMath.toInt(walls[c.wallIndex].end[1]), bx + FixedMath.toInt(walls[c.wallIndex + 2].end[0]), by - FixedMath.toInt(walls[c.wallIndex + 2].end[1]));
            g.fillArc(bx + FixedMath.toInt(c.position[0]) - 6 - 3, by - FixedMath.toInt(c.position[1]) - 6 - 3, 12 + 6, 12 + 6, 0, 360);
            // Shows the hits still needed, never below 0. For example, minHits 3 with 1 hit shows
            // 2.
            SceneRenderer.ssfResources[0].drawChars(g, Integer.toString(Math.max(0, c.minHits - c.hitCount)).toCharArray(), bx + FixedMath.toInt(c.position[0]), by - FixedMath.toInt(c.position[1]), Graphics.HCENTER | Graphics.VCENTER);
        }
        // Paint highlighted and selected walls
        for (int i = 0; i < wallCount; i++) {
            // Walls that are neither highlighted nor selected are not drawn. Selected wins when
            // both flags are set.
            if (walls[i].highlighted || walls[i].selected) {
                if (walls[i].selected) {
                    walls[i].draw(g, originX, originY, 1);
                } else {
                    walls[i].draw(g, originX, originY, 0);
                }
            }
        }

        // Paint each pillar
        for (int i = 0; i < pillarCount; i++) {
            Pillar p = pillars[i];
            int bx = originX, by = originY;
            {
                g.setColor(levelColor);
                // The clip is set to the pillar's bounding square before the circle is filled in
                // levelColor.
                g
                 .setClip(bx + FixedMath.toInt(p.position[0] - p.radius),
                          by - FixedMath.toInt(p.position[1] + p.radius), FixedMath
                                   .toInt(p.radius << 1), FixedMath
                                   .toInt(p.radius << 1));
                g.fillArc(
                        bx + FixedMath.toInt(p.position[0] - p.radius),
                        by - FixedMath.toInt(p.position[1] + p.radius),
                        FixedMath.toInt(p.radius << 1),
                        FixedMath.toInt(p.radius << 1), 0, 360);
            }
        }

        // Paint emitters
        g.setClip(0, 0, 240, 320);
        // The full-screen clip is restored before the emitters paint, so the last pillar's clip
        // does not cut them.
        for (int i = 0; i < emitterCount; i++) {
            emitters[i].paint(g, originX, originY);
        }

        // Paint doors at the middle of their walls
        for (int i = 0; i < doorCount; i++) {
            Target t = doors[i];
            int bx = originX, by = originY;
            // The wall midpoint is start / 2 + end / 2 on each axis, and the 14-pixel clip square
            // is centred on it.
            g.setClip(bx - 7 + FixedMath.toInt(walls[t.wallIndex].start[0] / 2 + walls[t.wallIndex].end[0] / 2), by - 7 - FixedMath.toInt(walls[t.wallIndex].start[1] / 2 + walls[t.wallIndex].end[1] / 2), 14, 14);
            g.setColor(16711680);
            // The door is red while not pressed and green (65280) when pressed, with a 10 by 9
            // black inner box drawn over it.
            if (t.pressed) {
                g.setColor(65280);
            }
            g.fillRect(bx - 6 + FixedMath.toInt(walls[t.wallIndex].start[0] / 2 + walls[t.wallIndex].end[0] / 2), by - 5 - FixedMath.toInt(walls[t.wallIndex].start[1] / 2 + walls[t.wallIndex].end[1] / 2), 12, 11);
            g.setColor(0);
            g.fillRect(bx - 5 + FixedMath.toInt(walls[t.wallIndex].start[0] / 2 + walls[t.wallIndex].end[0] / 2), by - 4 - FixedMath.toInt(walls[t.wallIndex].start[1] / 2 + walls[t.wallIndex].end[1] / 2), 10, 9);
            // In MIDP Graphics, anchor 3 is HCENTER | VCENTER, so the key character is centred on
            // the midpoint.
            SceneRenderer.ssfResources[2].drawChars(g, String.valueOf(t.key)
                    .toCharArray(), bx
                    + FixedMath.toInt(walls[t.wallIndex].start[0] / 2 + walls[t.wallIndex].end[0] / 2), by
                    - FixedMath.toInt(walls[t.wallIndex].start[1] / 2 + walls[t.wallIndex].end[1] / 2), 3);
        }

        // Paint balls being pulled into holes
        for (int t = 0; t < holeCount; t++) {
            Hole h = holes[t];
            int bx = originX, by = originY;
            // All 16 entity slots are scanned, not only up to entityCount.
            for (int j = 0; j < 16; j++) {
                if (h.captured[j]) {
                    // Within the hole's timeout after capture, a beam joins hole and ball, and
                    // coloured balls shed particles. After the timeout the ball starts fading, the
                    // capture ends and trophy counters 22 to 24 each advance by one.
                    if ((System.currentTimeMillis() - h.capturedAt[j]) < h.timeout) {
                        // Beam from hole to ball
                        Animation.drawLightning(g, bx
                                + FixedMath.toInt(h.position[0]), by
                                - FixedMath.toInt(h.position[1]), bx
                                + FixedMath.toInt(entities[j].position[0]), by
                                - FixedMath.toInt(entities[j].position[1]), 2838656, 3, 10);
                        switch (entities[j].type) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                Animation.spawnParticles(
                                        bx + FixedMath.toInt(entities[j].position[0]),
                                        by - FixedMath.toInt(entities[j].position[1]), 30,
                                        150, 8, 10, 6, 1, 1850, 1,
                                        entities[j].type, true);
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        entities[j].state = STATE_IN_TRANSIT;
                        entities[j].fadeStart = System
                                .currentTimeMillis();
                        h.captured[j] = false;
                        CirculateCanvas.trophyProgress[22]++;
                        CirculateCanvas.trophyProgress[23]++;
                        CirculateCanvas.trophyProgress[24]++;
                    }
                }
            }
        }

        // Two frames of this sprite are drawn at the world centre after everything else.
        SceneRenderer.lqaResources[5].drawSprite(g, 0, System.currentTimeMillis(), originX, originY, true);
        SceneRenderer.lqaResources[5].drawSprite(g, 1, System.currentTimeMillis(), originX, originY, true);
    }

    // STATIC INITIALIZATION

    /**
     * Fills the level tables (backgrounds, thumbnails, titles, hints, stars needed) from the level definitions.
     */
    public static void initTables() {
        // Header fields are parsed with Integer.parseInt, so each definition's first line must
        // have at least nine comma-separated fields, with fields 1 and 8 numeric.
        int i;
        for (i = 0; i < LEVEL_COUNT; i++) {
            // Only the first line of each level definition holds the header fields read here.
            // Field 1 is the background image and field 8 the thumbnail frame.
            String[] f = split(split(CirculateCanvas.levelFiles[i], '\n')[0], ','); // First line only
            CirculateCanvas.levelBackgrounds[i] = Integer.parseInt(f[1]);
            CirculateCanvas.levelThumbnails[i] = Integer.parseInt(f[8]);
            // Titles and hints alternate from text 110 on. For example, level index 3 uses texts
            // 116 and 117.
            CirculateCanvas.levelTitles[i] = SceneRenderer.texts[110 + i * 2];
            CirculateCanvas.levelHints[i] = SceneRenderer.texts[110 + i * 2 + 1];
        }
        // No stars are needed for the first nine levels, then the requirement grows by 3, 4, 5, 6
        // and 7 per level in successive bands. For example, level 9 needs 9, 19 needs 39, 20 needs
        // 43, 23 needs 56, 29 needs 87, 35 needs 124 and 49 needs 222.
        for (i = 0; i < 9; i++) {
            CirculateCanvas.levelStarsNeeded[i] = 0;
        }
        for (i = 9; i < 20; i++) {
            CirculateCanvas.levelStarsNeeded[i] = 9 + 3 * (i - 9);
        }
        for (i = 20; i < 23; i++) {
            CirculateCanvas.levelStarsNeeded[i] = 43 + 4 * (i - 20);
        }
        for (i = 23; i < 29; i++) {
            CirculateCanvas.levelStarsNeeded[i] = 56 + 5 * (i - 23);
        }
        for (i = 29; i < 35; i++) {
            CirculateCanvas.levelStarsNeeded[i] = 87 + 6 * (i - 29);
        }
        for (i = 35; i < 50; i++) {
            CirculateCanvas.levelStarsNeeded[i] = 124 + 7 * (i - 35);
        }
    }

    /**
     * Returns false when the text has no END line. A failed read yields an empty string for
     * parseLevel.
     */
    public final boolean loadLevel(String resource) {
        return parseLevel(readResource(resource));
    }

    public final String[] readLevelList() {
        // Reads /levels.bin as one string in the platform default encoding. It is split into level
        // texts at each '|', and each text is passed through substituteChars.
        levelText = new String(RecordStorage.readResource("/levels.bin"));
        String[] levels = split(levelText, '|');
        for (int i = 0; i < levels.length; i++) {
            levels[i] = substituteChars(levels[i]);
        }
        return levels;
    }

    private String readResource(String resource) {
        // Bytes are read one at a time and each is widened to a char, so no multi-byte decoding
        // takes place.
        textBuffer.setLength(0);
        int ch;
        // A null stream makes the first read throw, and the catch turns that into an empty result.
        DataInputStream fp = RecordStorage.openStream(resource);
        try {
            while ((ch = fp.read()) != -1) {
                textBuffer.append((char) ch);
            }
        } catch (Exception e) {
            // On any read error a message is printed and an empty string is returned; the finally
            // block still closes an open stream.
            System.out.println("Can't open " + resource + " file");
            return "";
        } finally {
            try {
                if (fp != null) {
                    fp.close();
                }
            } catch (IOException e) {
            }
        }
        return textBuffer.toString();
    }

    // LEVEL PARSING

    /**
     * Parses level data into all game objects. Returns true when the END line is reached.
     */
    public final boolean parseLevel(String levelData) {
        // levelText becomes text 28 followed by the 1-based level number, so level index 4 shows
        // 5.
        levelText = SceneRenderer.texts[28] + " " + (CirculateCanvas.currentLevel + 1);
        // Every count is reset before parsing, so the arrays are refilled from slot 0. Objects
        // left in higher slots are ignored by the loops, which run only up to the counts.
        String[] item = split(levelData, '\n');
        angle = 0;
        turnSpeed = 0;
        entityCount = 0;
        wallCount = 0;
        pillarCount = 0;
        cannonCount = 0;
        doorCount = 0;
        holeCount = 0;
        emitterCount = 0;
        for (int i = 0; i < typeCounts.length; i++) {
            typeCounts[i] = 0;
        }
        // Header line
        String[] config = split(item[0], ',');
        // The header fields are: 1 background, 2 gravity, 3 to 5 red, green and blue, and 6 level
        // mode. Example: a colour of 255, 128, 0 gives 16711680 + 32768 + 0 = 16744448.
        CirculateCanvas.nextBackground = Integer.parseInt(config[1]);
        gravity = (Integer.parseInt(config[2])) << 10;
        // Colour of the pillars, walls and emitters
        levelColor = 65536 * Integer.parseInt(config[3]) + 256 * Integer.parseInt(config[4]) + Integer.parseInt(config[5]);
        // Level mode: 0 normal, 1 cannon
        levelMode = Integer.parseInt(config[6]);
        // Each later line holds one object, with a two-letter tag as its first field, and lines
        // with other tags are skipped. There are no bounds checks, so a level may hold at most 16
        // balls, 32 walls, 16 pillars and 4 each of cannons, doors, holes and emitters.
        for (int i = 1; i < item.length; i++) {
            String line = item[i];
            // END saves the current typeCounts as expectedCounts, the start counts used by the
            // level rules, and stops parsing, so any lines after it are never read.
            if (line.startsWith("END")) {
                for (int k = 0; k < typeCounts.length; k++) {
                    expectedCounts[k] = typeCounts[k];
                }
                return true;
            }
            String[] fields = split(item[i], ',');
            if (fields[0].equals("BA")) { // Balls
                {
                    entities[entityCount] = new Ball(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), Integer.parseInt(fields[7]));
                    // Field 6 matters only for type 7 balls, where a value of 1 makes the ball a
                    // fixed one in STATE_BOUNCE.
                    if (Integer.parseInt(fields[1]) == 7) {
                        if (Integer.parseInt(fields[6]) == 1) {
                            entities[entityCount].state = STATE_BOUNCE;
                        }
                    }
                    entityCount++;
                }
            } else if (fields[0].equals("WA")) { // Wall segments
                {
                    // A wall's index is its array slot, which balls use to address their lineState
                    // entries.
                    walls[wallCount] = new LineSegment(wallCount, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]));
                    wallCount++;
                }
            } else if (fields[0].equals("CW")) { // Pillars
                {
                    pillars[pillarCount] = new Pillar(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                    pillarCount++;
                }
            } else if (fields[0].equals("CO")) { // Cannons
                {
                    // Fields 6 and 7 are passed to the constructor first, followed by fields 1 to
                    // 5.
                    cannons[cannonCount] = new Cannon(game, Integer.parseInt(fields[6]), Integer.parseInt(fields[7]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]));
                    cannonCount++;
                }
            } else if (fields[0].equals("DO")) { // Doors
                {
                    doors[doorCount] = new Target(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), fields[5].charAt(0), false);
                    // The door is built with false and toggled once when field 6 is 1.
                    if (Integer.parseInt(fields[6]) == 1) {
                        doors[doorCount].toggle();
                    }
                    doorCount++;
                }
            } else if (fields[0].equals("HO")) { // Holes
                {
                    holes[holeCount] = new Hole(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                    holeCount++;
                }
            } else if (fields[0].equals("TH")) { // Emitters
                {
                    // Field 4 is parsed as a long and field 5 is passed on as text.
                    emitters[emitterCount] = new Ball2(game, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Long.parseLong(fields[4]), fields[5], Integer.parseInt(fields[6]));
                    emitterCount++;
                }
            }
        }
        // Without an END line, expectedCounts keeps the values from the previous level.
        return false;
    }

    // PRIVATE HELPERS

    private static String[] split(String str, char delimiter) {
        // Counts the delimiters first to size the result, then cuts between them with indexOf.
        // Empty pieces are kept: "a,,b" gives "a", "" and "b", a trailing delimiter gives a
        // trailing empty piece, and an empty input gives one empty string.
        int occurrences = 0;
        int i;
        String[] result1;
        for (i = 0; i < str.length(); i++) {
            if (str.charAt(i) == delimiter) {
                occurrences += 1;
            }
        }
        result1 = new String[occurrences + 1];
        int firstIdx = 0;
        int index;
        for (i = 0; i < occurrences; i++) {
            index = str.indexOf(String.valueOf(delimiter), firstIdx);
            result1[i] = str.substring(firstIdx, index);
            firstIdx = index + 1;
        }
        result1[occurrences] = str.substring(firstIdx);
        return result1;
    }

    /**
     * Each character found in the first table string is replaced by the character at the same
     * position in the second table string; all other characters are copied unchanged.
     */
    private static String substituteChars(String text) {
        // Character substitution table for level data
        final String[] arrayA = {"MURCIELAGOS.0123456789"};
        final String[] arrayB = {"0123456789,BAWCODHTEND"};
        StringBuffer result = new StringBuffer(text.length());
        // Each array holds a single string, so i % sizeA and i % sizeB are always 0 and the same
        // pair of strings is used at every position.
        int sizeA = arrayA.length;
        int sizeB = arrayB.length;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int map = arrayA[i % sizeA].indexOf(ch);
            if (map == -1) {
                result.append(ch);
            } else {
                result.append(arrayB[i % sizeB].charAt(map));
            }
        }
        return result.toString();
    }
}
