/*
 * Plays a keyframed sprite animation loaded from an asset, in which a list of commands drives
 * per-voice parameters tick by tick and render draws the voices through TextureManager. load
 * parses the asset into commands and voices. advance adds the elapsed time, runs commands whose
 * start tick has arrived, keeps interpolating unfinished ones through activeSlots, and loops
 * through rewind. Each command's header word holds the target voice in the high byte, the type in
 * bits 4 to 7 and the parameter in bits 0 to 3. Type 15 sets a value at once and takes three
 * shorts; every other type interpolates and takes five.
 */
package app.game.play;

import app.bits.AssetReader;
import app.currency.tracking.Easing;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.util.EvtaNex;

public final class Timeline {
   /**
    * One scale factor shared by every timeline's render. It is applied to offsets with a 15-bit
    * shift and to sprite scale after dividing by 400.
    */
   public static int speed;
   private int tick;
   private int length;
   private boolean hasOffset;
   private int offset;
   private boolean restart;
   private short[] commands;
   /**
    * Start positions in commands of the interpolations still running, with -1 marking a free slot.
    */
   private short[] activeSlots;
   private int elapsed;
   /**
    * Voice indices in drawing order. rewind restores the identity order.
    */
   private short[] voiceOrder;
   private int cmdIndex;
   private Voice[] voices;
   private boolean soundFlag;
   private int loopTicks;
   private int loopCount;
   private int[] order;
   /**
    * The parse buffer and its cursor are shared by all instances, so load resets pos before
    * reading.
    */
   private static byte[] data;
   private static int pos = 0;

   /**
    * Walks commands with their 3- or 5-short stride and acts only on type 15 sprite-setting (param
    * 0) commands aimed at a real voice. Without cut, each such sprite is loaded into SpriteCache.
    * With cut, the single soundFlag alternates: a sprite is released when the flag is set and the
    * next one is loaded when it is clear.
    */
   public void stopVoices(boolean cut) {
      int i = 0;
      while(i < this.commands.length) {
         // type 15 commands take three shorts, all others take five
         if(((this.commands[0 + i] & 240) >> 4) == 15) {
            if(((this.commands[0 + i] & 15) >> 0) == 0) {
               int target = (this.commands[0 + i] & '\uff00') >> 8;
               if(target != 255 && target != 254) {
                  if(this.soundFlag && cut) {
                     TextureManager.releaseSprite(this.commands[2 + i]);
                     this.soundFlag = false;
                  } else {
                     this.soundFlag = true;
                     SpriteCache.load(this.commands[2 + i]);
                  }
               }
            }

            i += 3;
         } else {
            i += 5;
         }
      }

   }

   /**
    * Applies one command at the current tick. Returns true for an interpolating command (5 shorts)
    * and false for an immediate one (3 shorts), and callers use that result as the stride. Targets
    * 254 and 255 address no voice, but an interpolating command aimed at them still counts as
    * animating.
    */
   private boolean exec(int cmdPos) {
      boolean animating = false;
      int target = (this.commands[0 + cmdPos] & '\uff00') >> 8;
      int type = (this.commands[0 + cmdPos] & 240) >> 4;
      int param = (this.commands[0 + cmdPos] & 15) >> 0;
      if(type == 15) {
         if(target != 255 && target != 254) {
            if(param == 7) {
               // move the voice within the draw order
               int move = this.commands[cmdPos + 2];
               int index = 0;

               int pos;
               // If the target is not found, pos stays 0.
               for(pos = 0; index < this.voiceOrder.length; ++index) {
                  if(this.voiceOrder[index] == target) {
                     pos = index;
                     break;
                  }
               }

               // Shifts the entries between the old and new position by one, then puts the target
               // in its new place. For order [0,1,2,3], target 3 and move -2, pos is 3, newPos is
               // 1 and the result is [0,3,1,2].
               int newPos = pos + move;
               if(move < 0) {
                  for(index = pos; index > newPos; --index) {
                     this.voiceOrder[index] = this.voiceOrder[index - 1];
                  }
               }

               if(move > 0) {
                  for(index = pos; index < newPos; ++index) {
                     this.voiceOrder[index] = this.voiceOrder[index + 1];
                  }
               }

               this.voiceOrder[newPos] = (short)target;
            } else {
               this.voices[target].setParameter(param, this.commands[cmdPos + 2]);
            }
         }
      } else {
         // Five-short layout: start tick, start value, end tick, end value. Here end is the
         // duration in ticks.
         int sinceStart = this.tick - this.commands[1 + cmdPos];
         int end = this.commands[3 + cmdPos] - this.commands[1 + cmdPos];
         int start = this.commands[2 + cmdPos];
         int stop = this.commands[4 + cmdPos];
         // Scale parameters are unsigned 16-bit. Values above 32767 are stored as negative shorts,
         // so they are masked back before interpolating.
         if(param == 3 || param == 9 || param == 10) {
            start &= '\uffff';
            stop &= '\uffff';
         }

         int value = Easing.interpolate(type, start, stop, sinceStart, end);
         if(target != 255 && target != 254) {
            this.voices[target].setParameter(param, (short)value);
         }

         animating = true;
      }

      return animating;
   }

   private static short readShort() {
      // Reads a big-endian signed short.
      short value = (short)(data[pos] << 8 | data[pos + 1] & 255);
      pos += 2;
      return value;
   }

   public final void reset() {
      this.stopVoices(false);
   }

   /**
    * Resets the voices and slots, then replays from tick 0 up to offset modulo loopTicks so that
    * commands due by then are applied again. length must be nonzero for the modulo.
    */
   public final void rewind(int offset) {
      this.tick = 0;
      this.elapsed = 0;
      this.cmdIndex = 0;

      for(int index = 0; index < this.voices.length; ++index) {
         this.voices[index].reset();
         this.voiceOrder[index] = (short)index;
      }

      for(int index1 = 0; index1 < this.activeSlots.length; ++index1) {
         this.activeSlots[index1] = -1;
      }

      this.restart = true;
      this.advance(offset % this.loopTicks);
      this.restart = false;
   }

   /**
    * order receives the inverse of voiceOrder, mapping each voice to its draw position. Voices are
    * then drawn in voiceOrder, invisible ones are skipped, and each uses its own priority.
    */
   public final void render(int x, int y) {
      for(int index = 0; index < this.order.length; ++index) {
         this.order[this.voiceOrder[index]] = index;
      }

      for(int index1 = 0; index1 < this.voiceOrder.length; ++index1) {
         Voice voice = this.voices[this.voiceOrder[index1]];
         int scale = speed;
         if(voice.visible) {
            int posX = x + (EvtaNex.mulFixed(voice.offsetX, scale) >> 15);
            int posY = y + (EvtaNex.mulFixed(voice.offsetY, scale) >> 15);
            int sx = EvtaNex.mulFixed(voice.scaleX << 4, scale / 400);
            int sy = EvtaNex.mulFixed(voice.scaleY << 4, scale / 400);
            TextureManager.drawSpriteFull(voice.spriteId, posX, posY, voice.flipX, voice.angle, voice.priority, sx, sy);
         }
      }

   }

   /**
    * Same as the two-argument render, but every voice is drawn with the given priority.
    */
   public final void render(int x, int y, int priority) {
      for(int index = 0; index < this.order.length; ++index) {
         this.order[this.voiceOrder[index]] = index;
      }

      for(int index1 = 0; index1 < this.voiceOrder.length; ++index1) {
         Voice voice = this.voices[this.voiceOrder[index1]];
         int scale = speed;
         if(voice.visible) {
            int posX = x + (EvtaNex.mulFixed(voice.offsetX, scale) >> 15);
            int posY = y + (EvtaNex.mulFixed(voice.offsetY, scale) >> 15);
            int sx = EvtaNex.mulFixed(voice.scaleX << 4, scale / 400);
            int sy = EvtaNex.mulFixed(voice.scaleY << 4, scale / 400);
            TextureManager.drawSpriteFull(voice.spriteId, posX, posY, voice.flipX, voice.angle, priority, sx, sy);
         }
      }

   }

   /**
    * Like render(x, y), but flipped inverts each voice's flipX flag before drawing.
    */
   public final void render(int x, int y, boolean flipped) {
      for(int index = 0; index < this.order.length; ++index) {
         this.order[this.voiceOrder[index]] = index;
      }

      for(int index1 = 0; index1 < this.voiceOrder.length; ++index1) {
         Voice voice = this.voices[this.voiceOrder[index1]];
         int scale = speed;
         if(voice.visible) {
            int posX = x + (EvtaNex.mulFixed(voice.offsetX, scale) >> 15);
            int posY = y + (EvtaNex.mulFixed(voice.offsetY, scale) >> 15);
            int sx = EvtaNex.mulFixed(voice.scaleX << 4, scale / 400);
            int sy = EvtaNex.mulFixed(voice.scaleY << 4, scale / 400);
            TextureManager.drawSpriteFull(voice.spriteId, posX, posY, !flipped?voice.flipX:!voice.flipX, voice.angle, voice.priority, sx, sy);
         }
      }

   }

   /**
    * Asset layout, big-endian: length in ticks, a flags byte (bit 0 means a loop offset follows),
    * a voice count byte, the optional 2-byte loop offset, the active slot count, the command
    * count, then the command shorts.
    */
   public static Timeline load(short assetId) {
      Timeline timeline = new Timeline();
      pos = 0;
      data = AssetReader.readEntry(assetId);
      timeline.length = readShort();
      // elapsed counts ten units per tick, so one loop spans length * 10 units.
      timeline.loopTicks = timeline.length * 10;
      timeline.hasOffset = (readByte() & 1) > 0;
      int voiceCount = readByte();
      timeline.voiceOrder = new short[voiceCount];
      timeline.voices = new Voice[voiceCount];

      for(int index = 0; index < voiceCount; ++index) {
         timeline.voices[index] = new Voice();
         timeline.voiceOrder[index] = (short)index;
      }

      if(timeline.hasOffset) {
         int word = (data[pos] & 255) << 8 | data[pos + 1] & 255;
         pos += 2;
         // The offset is read unsigned, then cast to short so that it is signed, and scaled into
         // elapsed units.
         timeline.offset = (short)word * 10;
      }

      timeline.activeSlots = new short[readShort() + 0];
      timeline.commands = new short[readShort()];

      for(int i = 0; i < timeline.commands.length; ++i) {
         timeline.commands[i] = readShort();
      }

      AssetReader.reset();
      timeline.elapsed = 0;
      timeline.tick = 0;
      timeline.cmdIndex = 0;
      timeline.restart = false;
      // 1 plays once. advance treats 0 as looping forever and larger values as extra plays.
      timeline.loopCount = 1;

      for(int i1 = 0; i1 < timeline.activeSlots.length; ++i1) {
         timeline.activeSlots[i1] = -1;
      }

      timeline.order = new int[voiceCount];
      return timeline;
   }

   public final boolean isFinished() {
      return this.tick >= this.length;
   }

   /**
    * Returns true once finished. After the end, with no loop left, the call does nothing until
    * rewind.
    */
   public final boolean advance(int dt) {
      if(this.tick >= this.length) {
         return true;
      } else {
         this.elapsed += dt;
         // Rounds to the nearest tick: elapsed 14 gives tick 1, and 15 gives tick 2.
         this.tick = (this.elapsed + 5) / 10;
         if(this.tick >= this.length) {
            // Looping restarts with the overshoot carried over. For example, with length 10 and
            // elapsed 104, rewind replays to 4. With hasOffset, the replay also starts offset
            // units in.
            if(this.loopCount > 1) {
               --this.loopCount;
               this.rewind(this.elapsed - this.loopTicks);
            } else if(this.loopCount == 0) {
               this.rewind(this.elapsed - this.loopTicks);
            } else if(this.hasOffset) {
               this.rewind(this.offset + this.elapsed - this.loopTicks);
            }
         }

         int i;
         // Runs again the interpolations started on earlier ticks. A slot is freed only after a
         // run at or past its end tick, so the end value always gets applied.
         for(i = 0; i < this.activeSlots.length; ++i) {
            if(this.activeSlots[i] >= 0) {
               this.exec(this.activeSlots[i]);
               if(this.tick >= this.commands[3 + this.activeSlots[i]]) {
                  this.activeSlots[i] = -1;
               }
            }
         }

         // Runs each command whose start tick has arrived, in stored order, so the commands must
         // be sorted by start tick.
         while(this.cmdIndex < this.commands.length && this.tick >= this.commands[1 + this.cmdIndex]) {
            if(this.exec(this.cmdIndex)) {
               // Only unfinished interpolations need a slot. If every slot is taken, the command
               // runs on this tick only.
               if(this.tick < this.commands[3 + this.cmdIndex]) {
                  for(i = 0; i < this.activeSlots.length; ++i) {
                     if(this.activeSlots[i] == -1) {
                        this.activeSlots[i] = (short)this.cmdIndex;
                        break;
                     }
                  }
               }

               this.cmdIndex += 5;
            } else {
               this.cmdIndex += 3;
            }
         }

         return this.tick >= this.length;
      }
   }

   private static int readByte() {
      int value = data[pos] & 255;
      ++pos;
      return value;
   }
}
