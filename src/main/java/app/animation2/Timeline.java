/*
 * Plays a scripted sprite animation read from an archive entry: load parses a header and a flat
 * command array, advance moves time forward and applies commands to Channels, and the draw methods
 * render visible channels in channelOrder. An instant set takes three shorts (header, time,
 * value), an eased change five (header, start time, start value, end time, end value); the header
 * holds the channel in the high byte, the type in bits 4 to 7 and the attribute in the low 4 bits.
 * Commands must be sorted by start time, because cmdIndex only moves forward until seek rewinds
 * it.
 */
package app.animation2;

import app.economy.Easing;
import app.font.Effects;
import app.mathutil.EvtaNex;
import app.render.tiles.TileCache;
import app.storage2.AssetArchive;

public final class Timeline {
  /**
   * Shared by every Timeline: positions are scaled by drawScale and sprite scales by drawScale /
   * 400.
   */
  public static int drawScale;
  /**
   * The script buffer and read cursor are static and shared, reset at the start of every load.
   */
  private static byte[] scriptBytes;
  private static int readPos;
  private boolean seeking;
  private int[] zOrder;
  private Channel[] channels;
  private short[] commands;
  private int cmdIndex;
  private boolean hasStartOffset;
  /**
   * Each slot holds the offset of an eased command still running, or -1 when free; the slot count
   * comes from the script.
   */
  private short[] activeCommands;
  /**
   * Counts raw ticks; currentTime is in script units of ten ticks, rounded to nearest.
   */
  private int elapsedRaw;
  private boolean toggled;
  private short[] channelOrder;
  private int currentTime;
  private int duration;
  private int durationTicks;
  private int repeatCount;
  private int startOffset;

  private static int readByte() {
    int b = (int)scriptBytes[readPos] & 0xFF;
    ++readPos;
    return b;
  }

  public static Timeline load(short entryId) {
    Timeline timeline = new Timeline();
    readPos = 0;
    scriptBytes = AssetArchive.readEntryBytes(entryId);
    // Big-endian header layout: duration, a flag byte whose bit 0 enables a loop start offset,
    // channel count, the optional start offset, active slot count, command count, then the
    // commands.
    timeline.duration = (int)readShort();
    timeline.durationTicks = timeline.duration * 10;
    timeline.hasStartOffset = (readByte() & 1) > 0;
    int numChannels = readByte();
    timeline.channelOrder = new short[numChannels];
    timeline.channels = new Channel[numChannels];

    for(int i = 0; i < numChannels; ++i) {
      timeline.channels[i] = new Channel();
      timeline.channelOrder[i] = (short)i;
    }

    if (timeline.hasStartOffset) {
      // Read like readShort and stored in ticks, so an offset of 12 becomes 120.
      int offset = (short)(((int)scriptBytes[readPos] << 8 | (int)scriptBytes[readPos + 1] & 255));
      readPos += 2;
      timeline.startOffset = offset * 10;
    }

    int numActive = readShort();
    timeline.activeCommands = new short[numActive];
    int cmdCount = readShort();
    timeline.commands = new short[cmdCount];

    for(int i = 0; i < timeline.commands.length; ++i) {
      timeline.commands[i] = readShort();
    }

    // All reading is done here, so the entry can be released before the in-memory setup below.
    AssetArchive.release();
    timeline.elapsedRaw = 0;
    timeline.currentTime = 0;
    timeline.cmdIndex = 0;
    timeline.seeking = false;
    timeline.repeatCount = 1;

    for(int i = 0; i < timeline.activeCommands.length; ++i) {
      timeline.activeCommands[i] = -1;
    }

    timeline.zOrder = new int[numChannels];
    return timeline;
  }

  private static short readShort() {
    short s = (short)((int)scriptBytes[readPos] << 8 | (int)scriptBytes[readPos + 1] & 255);
    readPos += 2;
    return s;
  }

  private boolean executeCommand(int offset) {
    boolean dynamic = false;
    // Decoding example: header 0x02F8 is channel 2, type 15, attribute 8, an instant alpha set.
    int channel = (this.commands[offset + 0] & '\uff00') >> 8;
    int type = (this.commands[offset + 0] & 240) >> 4;
    int attr = (this.commands[offset + 0] & 15) >> 0;
    if (type == 15) {
      // Channels 255 and 254 address no Channel, so instant commands on them change nothing here;
      // updateAudio skips them too.
      if (channel == 255) {
        // channel 255 has no target; nothing to do
      } else if (channel != 254) {
        // Attribute 7 moves the channel within the draw order by a relative amount: with order
        // 0,1,2,3, channel 1 and offset 2, the entries after it shift left and channel 1 lands
        // last, giving 0,2,3,1.
        if (attr == 7) {
          short dest = this.commands[offset + 2];
          int from = 0;

          for(int i = 0; i < channelOrder.length; ++i) {
            if (channelOrder[i] == channel) {
              from = i;
              break;
            }
          }

          int to = from + dest;
          if (dest < 0) {
            for(int i = from; i > to; --i) {
              channelOrder[i] = channelOrder[i - 1];
            }
          }

          if (dest > 0) {
            for(int i = from; i < to; ++i) {
              channelOrder[i] = channelOrder[i + 1];
            }
          }

          channelOrder[to] = (short)channel;
        } else {
          this.channels[channel].setAttribute(attr, this.commands[offset + 2]);
        }
      }
    } else {
      int easingType = type;
      // Eased values come from Easing.interpolate, using the command type as the curve kind and
      // the time since the command's start against its full length.
      int dt = this.currentTime - this.commands[offset + 1];
      int duration = this.commands[offset + 3] - this.commands[offset + 1];
      int startVal = this.commands[offset + 2];
      int endVal = this.commands[offset + 4];
      // Scale attributes are read as unsigned by Channel, so both endpoints are widened without
      // sign here to keep values above 32767 from turning negative.
      if (attr == 3 || attr == 9 || attr == 10) {
        startVal = startVal & '\uffff';
        endVal = endVal & '\uffff';
      }

      int value = Easing.interpolate(easingType, startVal, endVal, dt, duration);
      if (channel != 255 && channel != 254) {
        this.channels[channel].setAttribute(attr, (short)value);
      }

      // Returns true for every eased command, even on channel 255 or 254, because callers use it
      // to step over five shorts instead of three.
      dynamic = true;
    }

    return dynamic;
  }

  public final void stopEffects() {
    this.updateAudio(false);
  }

  /**
   * Rebuilds state by resetting every channel and slot and replaying from time zero, so all
   * commands up to the target are applied again in order; a zero duration makes the modulo throw
   * ArithmeticException.
   */
  public final void seek(int time) {
    this.elapsedRaw = 0;
    this.currentTime = 0;
    this.cmdIndex = 0;

    for(int i = 0; i < this.channels.length; ++i) {
      this.channels[i].reset();
      this.channelOrder[i] = (short)i;
    }

    for(int i = 0; i < this.activeCommands.length; ++i) {
      this.activeCommands[i] = -1;
    }

    this.seeking = true;
    this.advance(time % this.durationTicks);
    this.seeking = false;
  }

  public final void draw(int baseX, int baseY) {
    for(int i = 0; i < this.zOrder.length; ++i) {
      // zOrder is filled as the inverse of channelOrder, mapping each channel to its draw
      // position.
      this.zOrder[this.channelOrder[i]] = i;
    }

    for(int i = 0; i < this.channelOrder.length; ++i) {
      Channel ch = this.channels[this.channelOrder[i]];
      int scl = drawScale;
      if (ch.visible) {
        // Positions are multiplied by drawScale through fixedMul, shifted by 15 and offset by the
        // base point; scales are widened by 4 bits and multiplied by drawScale / 400.
        int x = (EvtaNex.fixedMul(ch.posX, scl) >> 15) + baseX;
        int y = (EvtaNex.fixedMul(ch.posY, scl) >> 15) + baseY;
        int sx = EvtaNex.fixedMul(ch.scaleX << 4, scl / 400);
        int sy = EvtaNex.fixedMul(ch.scaleY << 4, scl / 400);
        Effects.drawEffect(ch.spriteId, x, y, ch.flipped, ch.rotation, ch.alpha, sx, sy);
      }
    }

  }

  public final void drawScaled(int baseX, int baseY, int scale) {
    for(int i = 0; i < this.zOrder.length; ++i) {
      this.zOrder[this.channelOrder[i]] = i;
    }

    for(int i = 0; i < this.channelOrder.length; ++i) {
      Channel ch = this.channels[this.channelOrder[i]];
      int s = drawScale;
      if (ch.visible) {
        int x = (EvtaNex.fixedMul(ch.posX, s) >> 15) + baseX;
        int y = (EvtaNex.fixedMul(ch.posY, s) >> 15) + baseY;
        int sx = EvtaNex.fixedMul(ch.scaleX << 4, s / 400);
        int sy = EvtaNex.fixedMul(ch.scaleY << 4, s / 400);
        // Passes scale where draw passes the channel alpha, so every channel is drawn with this
        // value in place of its own alpha.
        Effects.drawEffect(ch.spriteId, x, y, ch.flipped, ch.rotation, scale, sx, sy);
      }
    }

  }

  public final void drawFlipped(int baseX, int baseY, boolean flip) {
    for(int i = 0; i < this.zOrder.length; ++i) {
      this.zOrder[this.channelOrder[i]] = i;
    }

    for(int i = 0; i < this.channelOrder.length; ++i) {
      Channel ch = this.channels[this.channelOrder[i]];
      int s = drawScale;
      if (ch.visible) {
        int x = (EvtaNex.fixedMul(ch.posX, s) >> 15) + baseX;
        int y = (EvtaNex.fixedMul(ch.posY, s) >> 15) + baseY;
        int sx = EvtaNex.fixedMul(ch.scaleX << 4, s / 400);
        int sy = EvtaNex.fixedMul(ch.scaleY << 4, s / 400);
        // When flip is set each channel's own flip is inverted, so channels already flipped draw
        // unflipped.
        Effects.drawEffect(ch.spriteId, x, y, flip ? !ch.flipped : ch.flipped, ch.rotation, ch.alpha, sx, sy);
      }
    }

  }

  /**
   * Walks the commands with the same 3 or 5 short stride as advance, acting only on instant
   * sprite-id sets (type 15, attribute 0) for real channels.
   */
  public void updateAudio(boolean stop) {
    int cmd = 0;

    while(cmd < this.commands.length) {
      int type = (this.commands[cmd + 0] & 240) >> 4;
      if (type == 15) {
        int attr = (this.commands[cmd + 0] & 15) >> 0;
        if (attr == 0) {
          int channel = (this.commands[cmd + 0] & '\uff00') >> 8;
          if (channel != 255 && channel != 254) {
            // With stop false every such sprite id is locked in TileCache and toggled is set; with
            // stop true, a set toggled makes the id stop and clears the flag instead, so the next
            // entry locks again.
            if (this.toggled && stop) {
              Effects.stopEffect(this.commands[cmd + 2]);
              this.toggled = false;
            } else {
              this.toggled = true;
              TileCache.instance.lock(this.commands[cmd + 2]);
            }
          }
        }

        cmd += 3;
      } else {
        cmd += 5;
      }
    }

  }

  public final boolean isFinished() {
    return this.currentTime >= this.duration;
  }

  public final boolean advance(int deltaTicks) {
    boolean finished = false;
    // A timeline that already reached its duration reports finished without consuming the ticks.
    if (this.currentTime >= this.duration) {
      finished = true;
    } else {
      this.elapsedRaw += deltaTicks;
      // Adding 5 before dividing rounds to nearest: 14 ticks give 1, 15 give 2.
      this.currentTime = (this.elapsedRaw + 5) / 10;
      // At the end, a repeat count above 1, or of 0, replays from the overshoot; otherwise a start
      // offset, if present, restarts there. For duration 100 and 1003 ticks, seek(3) restarts at
      // time 0 with 3 ticks carried.
      if (this.currentTime >= this.duration) {
        if (this.repeatCount > 1) {
          --this.repeatCount;
          this.seek(this.elapsedRaw - this.durationTicks);
        } else if (this.repeatCount == 0) {
          this.seek(this.elapsedRaw - this.durationTicks);
        } else if (this.hasStartOffset) {
          this.seek(this.startOffset + this.elapsedRaw - this.durationTicks);
        }
      }

      // Running eased commands are evaluated again each tick and free their slot once time reaches
      // their end time.
      for(int i = 0; i < this.activeCommands.length; ++i) {
        if (this.activeCommands[i] >= 0) {
          this.executeCommand(this.activeCommands[i]);
          if (this.currentTime >= this.commands[(this.activeCommands[i] + 3)]) {
            this.activeCommands[i] = -1;
          }
        }
      }

      // Newly due commands start in order; an eased command that has not ended takes the first
      // free slot, and if none is free it is applied only this once.
      while(this.cmdIndex < this.commands.length && this.currentTime >= this.commands[this.cmdIndex + 1]) {
        boolean hasDuration = this.executeCommand(this.cmdIndex);
        if (hasDuration) {
          if (this.currentTime < this.commands[this.cmdIndex + 3]) {
            for(int i = 0; i < this.activeCommands.length; ++i) {
              if (this.activeCommands[i] == -1) {
                this.activeCommands[i] = (short)this.cmdIndex;
                break;
              }
            }
          }

          this.cmdIndex += 5;
        } else {
          this.cmdIndex += 3;
        }
      }

      // After a restart currentTime is usually back below duration, so true mostly marks an end
      // that did not loop.
      if (this.currentTime >= this.duration) {
        finished = true;
      }
    }

    return finished;
  }
}
