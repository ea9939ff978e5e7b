/*
 * Runs one ball launcher. It keeps its centre and aim point in fixed point with 10 fractional
 * bits. Each update() after delayMs has passed emits a particle burst at the aim point, adds a new
 * Ball to GameWorld.entities just outside its rim, and advances a two-slot colour queue
 * (currentColor, then nextColor) fed by chooseNextColor. rotate() rebuilds the centre, aim point
 * and firing direction from the unrotated copies, and paint() draws the aim ring, the dark body
 * and both queued balls.
 */
package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

import unnamed.RandomUtil;

public final class Ball2 {
   private CirculateCanvas game;
   // 球的位置（定点数坐标，fixed point，单位可能是1/1024单位）
   private long[] position = new long[2];
   // 球的原始世界坐标（未加入旋转修正前的逻辑位置）
   private long[] homePosition = new long[2];
   // 发射方向点/瞄点
   private long[] aimPoint = new long[2];
   // 初始瞄点（用于旋转的参考点）
   private long[] initialAim = new long[2];
   // 球发射的冷却时间，多久能发下一颗球
   private long delayMs;
   // 用来记录上一个球发射的时刻，用于发射球的时间判断
   private long lastTimeMs;
   /**
    * Digits naming colours in firing order, read cyclically; an empty string means random colours.
    */
   private String colorSequence;
   /**
    * Balls still to be drawn into the queue; counts down in chooseNextColor, which stops handing
    * out colours at zero.
    */
   private int remainingColors;
   public int currentColor = -1;
   private int nextColor = -1;
   private int sequenceIndex = 0;
   private long radius;
   /**
    * Unit-length firing vector in fixed point; computeDirection replaces the array rather than
    * updating it.
    */
   private long[] direction = new long[2];

   public Ball2(CirculateCanvas game, int x, int y, int angle, long delay, String ballSequence, int totalBalls) {
      this.game = game;
      // 18432 is 18 << 10, an 18-unit launcher radius in the same fixed-point format as the
      // coordinates.
      this.radius = 18432L;
      //加载相关参数
      this.position[0] = this.homePosition[0] = x << 10;
      this.position[1] = this.homePosition[1] = y << 10;
      // The aim point lies one radius from the centre at the given angle; shifting the product
      // right by 10 drops the extra fixed-point factor.
      this.aimPoint[0] = this.initialAim[0] = this.position[0] + (this.radius * FixedMath.cos(angle) >> 10);
      this.aimPoint[1] = this.initialAim[1] = this.position[1] + (this.radius * FixedMath.sin(angle) >> 10);
      this.direction = this.computeDirection(this.aimPoint[0], this.aimPoint[1]);
      this.delayMs = delay;
      this.remainingColors = totalBalls;
      this.colorSequence = ballSequence;
      this.lastTimeMs = System.currentTimeMillis();

      // Filling the queue takes two draws: the first becomes currentColor and the second the
      // preview. totalBalls = 1 leaves nextColor at -1, and totalBalls = 0 leaves both at -1.
      this.chooseNextColor();
      this.currentColor = this.nextColor;
      this.chooseNextColor();

      //添加全局静态Pillar
      GameWorld.pillars[GameWorld.pillarCount] = new Pillar(FixedMath.toInt(this.position[0]), FixedMath.toInt(this.position[1]), FixedMath.toInt(this.radius));
      ++GameWorld.pillarCount;
   }

   //从总序列中选一个索引，决定下一个颜色，耗光则为-1；序列为空时随机选颜色0-3
   private void chooseNextColor() {
      if (this.remainingColors == 0) {
         // -1 empties the preview slot, which paint() treats as nothing to draw.
         this.nextColor = -1;
      } else {
         if (this.colorSequence.length() == 0) {
            this.nextColor = RandomUtil.randomInRange(0, 3);
         } else {
            // Each character must be a decimal digit or parseInt throws. The index wraps, so
            // sequence "12" with totalBalls 5 yields 1, 2, 1, 2, 1.
            this.nextColor = Integer.parseInt(String.valueOf(this.colorSequence.charAt(this.sequenceIndex)));
            this.sequenceIndex = (this.sequenceIndex + 1) % this.colorSequence.length();
         }

         --this.remainingColors;
      }
   }

   public final void update() {
      // The comparison is strict: with delayMs 1000, a ball fires on the first update more than
      // one second after the previous shot or after construction.
      if (System.currentTimeMillis() - this.lastTimeMs > this.delayMs) {
         // Colours 0 to 3 tint the burst with their own index, while 4 and 5 reuse particle
         // colours 0 and 2; any other value, such as 8, fires without a burst.
         switch (this.currentColor) {
            case 0:
            case 1:
            case 2:
            case 3:
               // Screen y is originY minus world y because world y grows upward.
               Animation.spawnParticles(GameWorld.originX + FixedMath.toInt(this.aimPoint[0]),GameWorld.originY - FixedMath.toInt(this.aimPoint[1]),0, 360, 6, 10, 6, 1, 1850, 6, this.currentColor, true);
               break;
            case 4:
               Animation.spawnParticles(GameWorld.originX + FixedMath.toInt(this.aimPoint[0]), GameWorld.originY - FixedMath.toInt(this.aimPoint[1]), 0, 360, 6, 10, 6,   1, 1850, 6, 0, true);
               break;
            case 5:
               Animation.spawnParticles(GameWorld.originX + FixedMath.toInt(this.aimPoint[0]), GameWorld.originY - FixedMath.toInt(this.aimPoint[1]), 0, 360, 6, 10, 6, 1, 1850, 6, 2, true);
         }

         //这是实际生成出来的球，方向是发射方向
         GameWorld.entities[GameWorld.entityCount] = new Ball(this.game, this.currentColor, 0, FixedMath.toInt(this.position[0] + (5L * this.direction[0] * this.radius / 3L >> 10)), FixedMath.toInt(this.position[1] + (5L * this.direction[1] * this.radius / 3L >> 10)), '-', 20);
         ++GameWorld.entityCount;
         this.lastTimeMs = System.currentTimeMillis();
         //取出颜色队列中的下一个颜色
         this.currentColor = this.nextColor;
         this.chooseNextColor();
      }

   }

   private long[] computeDirection(long aimX, long aimY) {
      //计算球朝向哪里喷
      this.direction[0] = aimX - this.position[0];
      this.direction[1] = aimY - this.position[1];
      // Normalising yields a fixed-point unit vector, which callers scale by a length and shift
      // right by 10.
      this.direction = FixedMath.normalize(this.direction[0], this.direction[1]);
      return this.direction;
   }

   public final void rotate(int angle) {
      //将原始坐标和初始瞄点按 angle 旋转，并重新计算发射方向
      this.position = FixedMath.rotate(this.homePosition[0], this.homePosition[1], angle);
      this.aimPoint = FixedMath.rotate(this.initialAim[0], this.initialAim[1], angle);
      this.direction = this.computeDirection(this.aimPoint[0], this.aimPoint[1]);
   }

   public final void paint(Graphics g, int xOff, int yOff) {
      // Resets the clip to the full 240 by 320 screen before drawing.
      g.setClip(0, 0, 240, 320);
      //在瞄点处绘制小圆圈
      g.setColor(GameWorld.levelColor);
      // The 4096 offset is 4 units, which centres the 8-pixel ring on the aim point.
      g.drawArc(xOff + FixedMath.toInt(this.aimPoint[0] - 4096L), yOff - FixedMath.toInt(this.aimPoint[1] + 4096L), 8, 8, 0, 360);
      //绘制发射器本体
      g.setColor(0);
      // The body is drawn with its radius reduced by 2048 (2 units), giving a 32-pixel disc for
      // the 18-unit radius.
      g.fillArc(xOff + FixedMath.toInt(this.position[0] - this.radius + 2048L), yOff - FixedMath.toInt(this.position[1] + this.radius - 2048L), FixedMath.toInt(this.radius - 2048L << 1), FixedMath.toInt(this.radius - 2048L << 1), 0, 360);
      //绘制星星或下一颗将要出现的球
      if (this.nextColor == 8) {
         // The next ball is previewed half a radius behind the centre, opposite the firing
         // direction, and the current ball half a radius in front. Color 8 is drawn as image 13
         // instead of a sprite.
         SceneRenderer.drawImageAnchored(g, 13, xOff + FixedMath.toInt(this.position[0] + (-this.direction[0] * (this.radius >> 1) >> 10)), yOff - FixedMath.toInt(this.position[1] + (-this.direction[1] * (this.radius >> 1) >> 10)), Graphics.HCENTER | Graphics.VCENTER);
      } else if (this.nextColor != -1) {
         SceneRenderer.lqaResources[6].drawSprite(g, this.nextColor, System.currentTimeMillis(), xOff + FixedMath.toInt(this.position[0] + (-this.direction[0] * (this.radius >> 1) >> 10)), yOff - FixedMath.toInt(this.position[1] + (-this.direction[1] * (this.radius >> 1) >> 10)), true);
      }
      //绘制即将发射的球或星星
      if (this.currentColor == 8) {
         SceneRenderer.drawImageAnchored(g, 13, xOff + FixedMath.toInt(this.position[0] + (this.direction[0] * (this.radius >> 1) >> 10)), yOff - FixedMath.toInt(this.position[1] + (this.direction[1] * (this.radius >> 1) >> 10)), Graphics.HCENTER | Graphics.VCENTER);
      } else if (this.currentColor != -1) {
         SceneRenderer.lqaResources[6].drawSprite(g, this.currentColor, System.currentTimeMillis(), xOff + FixedMath.toInt(this.position[0] + (this.direction[0] * (this.radius >> 1) >> 10)), yOff - FixedMath.toInt(this.position[1] + (this.direction[1] * (this.radius >> 1) >> 10)), true);
      }

   }
}
