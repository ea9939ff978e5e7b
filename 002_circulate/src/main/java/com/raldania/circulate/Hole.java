package com.raldania.circulate;

public final class Hole {
  public long[] position;
  public long distance;
  public long weight;
  public long radius;
  public boolean[] captured;
  public long[] history;
  public long[] previousPosition;

  /**
   * Position and radius are kept in fixed point with 10 fractional bits, so a pixel value of 3 is
   * stored as 3072.
   */
  public Hole(CirculateCanvas game, int xPos, int yPos, int extraInt) {
    this.position = new long[2];
    this.previousPosition = new long[2];
    this.weight = 100;
    this.captured = new boolean[16];
    this.history = new long[16];
    this.position[0] =
    this.previousPosition[0] = (long)xPos << 10;
    this.position[1] =
    this.previousPosition[1] = (long)yPos << 10;
    this.radius = (long)extraInt << 10;
  }
}
