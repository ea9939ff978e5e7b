/*
 * A timed emitter that fires a Target ahead of itself once per delay and takes its symbols from a
 * string of digits. Each symbol passes from nextSymbol to currentSymbol and then into a Target.
 * The constructor fills both symbol slots and adds a Marker to Level's shared list. update must be
 * called repeatedly to fire shots, and rotate re-aims the emitter from its stored start layout.
 * draw shows the aim ring, the body, the queued symbol behind the centre and the current symbol in
 * front of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Ball
{
    // coordinates are fixed-point values with 10 fractional bits
    public long[] position;
    public long[] startPosition;
    public long[] aimPoint;
    public long[] initialAim;
    public long radius;
    /**
     * Milliseconds between shots, compared with System.currentTimeMillis differences in update.
     */
    public long delay;
    public AwardGalleryCanvas game;
    public long lastTime;
    /**
     * Each character is parsed as one decimal digit, so a non-digit makes Integer.parseInt throw
     * NumberFormatException.
     */
    public String sequence;
    /**
     * Counts how many more symbols advanceSymbol may draw, whether from the string or at random.
     */
    public int remaining;
    /**
     * -1 means no symbol is loaded. A shot still spawns a Target with this value.
     */
    public int currentSymbol;
    public int nextSymbol;
    public int sequenceIndex;
    /**
     * Unit vector from the centre toward aimPoint. It is rebuilt whenever aimPoint moves.
     */
    private long[] direction;

    public Ball(AwardGalleryCanvas game, int x, int y, int angle, long delay, String sequence, int remaining)
    {
        position = new long[2];
        startPosition = new long[2];
        aimPoint = new long[2];
        initialAim = new long[2];
        currentSymbol = -1;
        nextSymbol = -1;
        sequenceIndex = 0;
        direction = new long[2];
        this.game = game;
        // 18432 is 18 in fixed point and serves as the emitter's radius.
        radius = 18432L;
        startPosition[0] = position[0] = x << 10;
        startPosition[1] = position[1] = y << 10;
        // aimPoint is the spot one radius out from the centre along the angle. An angle of 0 puts
        // it at x + 18.
        initialAim[0] = aimPoint[0] = position[0] + ((radius * FixedMath.cos(angle)) >> 10);
        initialAim[1] = aimPoint[1] = position[1] + ((radius * FixedMath.sin(angle)) >> 10);
        // computeDirection reads position and aimPoint, so both must be set first.
        direction = computeDirection(aimPoint[0], aimPoint[1]);
        this.delay = delay;
        this.remaining = remaining;
        this.sequence = sequence;
        lastTime = System.currentTimeMillis();
        // Two calls fill the queue. With sequence "12" and remaining 5, current becomes 1 and next
        // becomes 2, leaving remaining at 3 and sequenceIndex at 0.
        advanceSymbol();
        currentSymbol = nextSymbol;
        advanceSymbol();
        // markerCount is bumped after the store so the next emitter writes to the following slot.
        Level.markers[Level.markerCount] = new Marker(FixedMath.toInt(position[0]), FixedMath.toInt(position[1]), FixedMath.toInt(radius));
        ++Level.markerCount;
    }

    /**
     * When remaining reaches 0, nextSymbol becomes -1 and nothing more is taken from the sequence.
     * Otherwise the symbol at sequenceIndex is read and the index wraps back to the start of the
     * string; an empty sequence gives a random colour, 0 to 3.
     */
    private void advanceSymbol()
    {
        if (remaining == 0) {
            nextSymbol = -1;
        } else {
            if (sequence.length() == 0) {
                nextSymbol = Rand.nextInt(0, 3);
            } else {
                nextSymbol = Integer.parseInt(String.valueOf(sequence.charAt(sequenceIndex)));
                sequenceIndex = (sequenceIndex + 1) % sequence.length();
            }

            --remaining;
        }
    }

    public final void update()
    {
        // This fires once per delay interval. Resetting lastTime afterwards spaces the shots
        // evenly.
        if (System.currentTimeMillis() - lastTime > delay) {
            // Symbols 0 to 3 pass themselves as the indicator's style argument, 4 maps to 0 and 5
            // to 2. Any other value, such as 8 or -1, shows no flash.
            switch(currentSymbol) {
                case 0:
                case 1:
                case 2:
                case 3:
                    Panel.drawIndicator(Level.originX + FixedMath.toInt(aimPoint[0]), Level.originY - FixedMath.toInt(aimPoint[1]), 0, 360, 6, 10, 6, 1, 1850, 6, currentSymbol, true);
                    break;
                case 4:
                    Panel.drawIndicator(Level.originX + FixedMath.toInt(aimPoint[0]), Level.originY - FixedMath.toInt(aimPoint[1]), 0, 360, 6, 10, 6, 1, 1850, 6, 0, true);
                    break;
                case 5:
                    Panel.drawIndicator(Level.originX + FixedMath.toInt(aimPoint[0]), Level.originY - FixedMath.toInt(aimPoint[1]), 0, 360, 6, 10, 6, 1, 1850, 6, 2, true);
                    break;
                default:
                    break;
            }

            // The Target spawns 5/3 of a radius ahead along direction. With radius 18 and
            // direction (1024, 0), the offset is 5*1024*18432/3 >> 10 = 30720, which is 30 units.
            Level.targets[Level.targetCount] = new Target(game, currentSymbol, 0, FixedMath.toInt(position[0] + ((5L * direction[0] * radius / 3L) >> 10)), FixedMath.toInt(position[1] + ((5L * direction[1] * radius / 3L) >> 10)), '-', 20);
            ++Level.targetCount;
            lastTime = System.currentTimeMillis();
            // The queued symbol becomes current, and the next one is drawn, or -1 once remaining
            // is 0.
            currentSymbol = nextSymbol;
            advanceSymbol();
        }

    }

    /**
     * Writes the raw difference into direction and then replaces it with the normalized result. It
     * depends on position being current, which is why rotate sets position first.
     */
    private long[] computeDirection(long targetX, long targetY)
    {
        direction[0] = targetX - position[0];
        direction[1] = targetY - position[1];
        direction = FixedMath.normalize(direction[0], direction[1]);
        return direction;
    }

    public final void rotate(int angle)
    {
        // Rotating the start values and not the current ones makes the angle absolute, so
        // rotate(30) twice leaves the same layout as once.
        position = FixedMath.rotate(startPosition[0], startPosition[1], angle);
        aimPoint = FixedMath.rotate(initialAim[0], initialAim[1], angle);
        direction = computeDirection(aimPoint[0], aimPoint[1]);
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(Level.ballColor);
        // 4096 is 4 units, so the 8-pixel ring is centred on aimPoint. Y is subtracted from
        // offsetY because screen y grows downward.
        graphics.drawArc(offsetX + FixedMath.toInt(aimPoint[0] - 4096L), offsetY - FixedMath.toInt(aimPoint[1] + 4096L), 8, 8, 0, 360);
        graphics.setColor(0);
        // 2048 is 2 units, so the filled disc is drawn 2 units smaller than radius.
        graphics.fillArc(offsetX + FixedMath.toInt(position[0] - radius + 2048L), offsetY - FixedMath.toInt(position[1] + radius - 2048L), FixedMath.toInt(radius - 2048L << 1), FixedMath.toInt(radius - 2048L << 1), 0, 360);
        // The queued symbol sits half a radius behind the centre and the current one half a radius
        // ahead. Symbol 8 uses image 13 instead of a frame of sprite 6.
        if (nextSymbol == 8) {
            SceneRenderer.drawImageAligned(graphics, 13, offsetX + FixedMath.toInt(position[0] + ((-direction[0] * (radius >> 1)) >> 10)), offsetY - FixedMath.toInt(position[1] + ((-direction[1] * (radius >> 1)) >> 10)), 3);
        } else if (nextSymbol != -1) {
            SceneRenderer.sprites[6].draw(graphics, nextSymbol, System.currentTimeMillis(), offsetX + FixedMath.toInt(position[0] + ((-direction[0] * (radius >> 1)) >> 10)), offsetY - FixedMath.toInt(position[1] + ((-direction[1] * (radius >> 1)) >> 10)), true);
        }

        if (currentSymbol == 8) {
            SceneRenderer.drawImageAligned(graphics, 13, offsetX + FixedMath.toInt(position[0] + ((direction[0] * (radius >> 1)) >> 10)), offsetY - FixedMath.toInt(position[1] + ((direction[1] * (radius >> 1)) >> 10)), 3);
        } else if (currentSymbol != -1) {
            SceneRenderer.sprites[6].draw(graphics, currentSymbol, System.currentTimeMillis(), offsetX + FixedMath.toInt(position[0] + ((direction[0] * (radius >> 1)) >> 10)), offsetY - FixedMath.toInt(position[1] + ((direction[1] * (radius >> 1)) >> 10)), true);
        }

    }
}
