package app.sprite.effects;

import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;
import app.render.TextureManager;
import app.render.cache.SpriteCache;

/**
 * Pooled short-lived sprite effects.
 *
 * <p>Effect records are kept in parallel primitive arrays and linked through an
 * intrusive free list, so spawning and updating effects does not allocate.
 */
public final class EffectPool {
   /**
    * Frame tables are shared by every slot that uses them, so they must not be changed per effect.
    * Their ids run 300 to 311, the twelve ids loaded in the constructor.
    */
   private static short[] sparkFrames = new short[]{300, 301, 302, 303, 304};
   private static short[] flashFrames = new short[]{305, 306, 307};
   private static short[] burstFrames = new short[]{308, 309, 310, 311};
   /**
    * Capacity stays 30 whatever size is passed in, and every array below is sized from it.
    */
   private int capacity = 30;
   private int[] nextFree = new int[this.capacity];
   /**
    * Index of the first free slot, or -1 when every slot is in use. Freed slots are pushed on the
    * front, so the most recently freed slot is reused first.
    */
   private int freeHead;
   private boolean[] active;
   private int[] kind;
   private boolean[] mirrored;
   private int[] x;
   private int[] y;
   private int[] velocityX;
   private int[] velocityY;
   private short[][] frames;
   private int[] frameIndex;
   private int[] frameTicks;
   private int[] tickProgress;
   private int[] delay;
   private int[] layer;

   public EffectPool(int poolSize) {
      // Chain every slot into the free list; the last slot ends it with -1.
      for(int i = 0; i < this.capacity; ++i) {
         this.nextFree[i] = i == this.capacity - 1 ? -1 : i + 1;
      }

      this.freeHead = 0;
      this.active = new boolean[this.capacity];
      this.kind = new int[this.capacity];
      this.mirrored = new boolean[this.capacity];
      this.x = new int[this.capacity];
      this.y = new int[this.capacity];
      this.velocityX = new int[this.capacity];
      this.velocityY = new int[this.capacity];
      this.frames = new short[this.capacity][0];
      this.frameIndex = new int[this.capacity];
      this.frameTicks = new int[this.capacity];
      this.tickProgress = new int[this.capacity];
      this.delay = new int[this.capacity];
      this.layer = new int[this.capacity];
      SpriteCache.loadRange(300, 12);
   }

   /**
    * Advances the frame timing and motion of active effects (kind 1 also
    * falls under gravity), returning a slot to the free list when its frame
    * sequence ends.
    */
   public final void update() {
      for(int i = 0; i < this.capacity; ++i) {
         if(this.active[i]) {
            // While a delay is pending, the effect neither animates nor moves, and draw() skips
            // it. The tick that clears the delay does not also advance the frame.
            if(this.delay[i] > 0) {
               this.delay[i] -= FrameTimer.tickMs;
               if(this.delay[i] < 0) {
                  this.delay[i] = 0;
               }
            } else {
               this.tickProgress[i] += FrameTimer.tickMs;
               if(this.tickProgress[i] >= this.frameTicks[i]) {
                  int steps = 0;

                  // This catches up several frames when one tick is longer than a frame. For
                  // example, frameTicks 66 with tickProgress 150 steps twice and leaves 18.
                  do {
                     this.tickProgress[i] -= this.frameTicks[i];
                     ++steps;
                  } while(this.tickProgress[i] >= this.frameTicks[i]);

                  this.frameIndex[i] += steps;
               }

               // The slot is retired here, before motion, so an active slot keeps a frameIndex
               // that draw() can use to index frames.
               if(this.frameIndex[i] >= this.frames[i].length) {
                  this.active[i] = false;
                  this.nextFree[i] = this.freeHead;
                  this.freeHead = i;
               } else {
                  switch(this.kind[i]) {
                  case 1:
                     // Kind 1 accelerates downward by baseSpeed each tick, capped at baseAccel.
                     this.velocityY[i] += FrameTimer.baseSpeed;
                     if(this.velocityY[i] > FrameTimer.baseAccel) {
                        this.velocityY[i] = FrameTimer.baseAccel;
                     }
                     break;
                  default:
                     break;
                  }

                  this.x[i] += this.velocityX[i];
                  this.y[i] += this.velocityY[i];
               }
            }
         }
      }
   }

   /**
    * Takes a slot from the free list and initializes its kind, position,
    * velocity and frame sequence. Does nothing when the pool is full; the
    * delay, layer and screen-space arguments are not applied.
    */
   public final void spawn(int effectKind, int startX, int startY, int startVelocityX, int startVelocityY, int startDelay, int drawLayer, boolean screenSpace) {
      int slot = this.freeHead;
      if(slot >= 0) {
         this.freeHead = this.nextFree[slot];
         this.active[slot] = true;
         this.kind[slot] = effectKind;
         this.mirrored[slot] = false;
         this.x[slot] = startX;
         this.y[slot] = startY;
         this.velocityX[slot] = startVelocityX;
         this.velocityY[slot] = startVelocityY;
         this.frameIndex[slot] = 0;
         this.tickProgress[slot] = 0;
         this.delay[slot] = 0;
         this.layer[slot] = -1;
         switch(effectKind) {
         case 0:
            this.frames[slot] = sparkFrames;
            this.frameTicks[slot] = 66;
            break;
         case 1:
            this.frames[slot] = sparkFrames;
            this.frameTicks[slot] = 66;
            break;
         case 2:
            this.frames[slot] = flashFrames;
            this.frameTicks[slot] = 99;
            break;
         case 3:
            this.frames[slot] = burstFrames;
            this.frameTicks[slot] = 99;
         }
      }

   }

   /**
    * Draws active effects whose delay has elapsed. World-space effects are
    * scaled and converted from fixed point to screen pixels relative to the camera.
    */
   public final void draw(Vec2 camera) {
      int currentLayer = -1;
      // Doubles the 16.16 camera position in a long so the product cannot overflow int.
      long cameraX = camera.x * 8L >> 2;
      long cameraY = camera.y * 8L >> 2;

      for(int i = 0; i < this.capacity; ++i) {
         if(this.active[i] && this.delay[i] <= 0) {
            int drawX = this.x[i];
            int drawY = this.y[i];
            if(!this.mirrored[i]) {
               // Scales by two, drops the 16 fraction bits and subtracts the camera. For example,
               // x 655360 (10.0) becomes 20 px, camera.x 196608 (3.0) gives 6 px, and drawX is 14.
               drawX = (int)((drawX * 8L >> 2 >> 16) - (cameraX >> 16));
               drawY = (int)((drawY * 8L >> 2 >> 16) - (cameraY >> 16));
            }

            if(currentLayer != this.layer[i]) {
               currentLayer = this.layer[i];
            }

            TextureManager.drawSprite(this.frames[i][this.frameIndex[i]], drawX, drawY);
         }
      }

   }
}
