package app.animation3;

import app.economy.CommandQueue;
import app.economy.ServiceBridge;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.sequence.EventSequencer;
import app.storage2.AssetArchive;
import game.minigame.yacht.state.YachtGame;

/**
 * Runs a script stored as a short array. Word 0 is the sprite count and instructions start at word
 * 1. The flags array is static, so every player shares it and any reset zeroes it for all of them.
 */
public final class AnimationPlayer {
  public static int[] flags;
  private static String[] names;
  private static int frameDelay;
  public static boolean releaseSpritesOnStop;
  private static int offsetX;
  private static int offsetY;
  private static int scaleX;
  private static int scaleY;
  private static boolean initialized;

  private EventSequencer[] sprites;
  private short[] script;
  private int pc;
  private int[] spriteX;
  private int[] spriteY;
  private boolean[] spriteActive;
  private int[] variables;
  private int currentSound = -1;
  private int currentVoice;
  private int time;
  private int waitSprite;
  private int waitUntil;
  private boolean suppressed;
  private boolean waitingForPlayback;

  static {
    AnimationPlayer.flags = new int[7];
    AnimationPlayer.names = new String[] { "Pixeline", "Ib", "Mumle", "Croc", "whiteman", "UngaBunga", "Indy" };
    AnimationPlayer.frameDelay = 30;
    AnimationPlayer.releaseSpritesOnStop = false;
    AnimationPlayer.offsetX = 128;
    AnimationPlayer.offsetY = 0;
    AnimationPlayer.scaleX = 1024;
    AnimationPlayer.scaleY = 768;
    AnimationPlayer.initialized = false;
  }

  public static void initStatics() {
  }

  /**
   * The halving happens only on the first call. For example, scaleX 1024 becomes 512 and stays
   * there for every later player, even if ServiceConfig.paused changes.
   */
  public static AnimationPlayer create(short _arcId) {
    if(!AnimationPlayer.initialized) {
      AnimationPlayer.initialized = true;
      if(ServiceConfig.paused) {
        AnimationPlayer.offsetX /= 2;
        AnimationPlayer.offsetY /= 2;
        AnimationPlayer.scaleX /= 2;
        AnimationPlayer.scaleY /= 2;
      }
    }

    AnimationPlayer instance = new AnimationPlayer();
    instance.script = AssetArchive.readShortArray(_arcId);
    instance.reset();
    return instance;
  }

  /**
   * Any pending wait blocks the script. For sprite and voice, -1 means no wait; for the timer, 0
   * means none.
   */
  private boolean isBlocked() {
    return this.waitingForPlayback || this.waitUntil > 0 || this.waitSprite >= 0 || this.currentVoice >= 0;
  }

  /**
   * The reset also zeroes the shared flags, which other players see.
   */
  public final void stop() {
    if(this.currentSound >= 0)
      CommandQueue.cancelPage(this.currentSound);

    if(AnimationPlayer.releaseSpritesOnStop) {
      int i = 0;

      while(true) {
        if(i >= this.sprites.length)
          break;

        if(this.sprites[i] != null) {
          this.sprites[i].applyMarkers(true);
          this.sprites[i] = null;
        }

        i++;
      }
    }

    this.reset();
  }

  /**
   * Out-of-range indices are ignored, because the array has 10 slots.
   */
  public final void setVariable(int _index, int _value) {
    if(_index >= 0 && _index <= 9)
      this.variables[_index] = _value;
  }

  /**
   * A trailing wait still keeps the script unfinished after the last instruction.
   */
  public final boolean isFinished() {
    return this.pc >= this.script.length && !this.isBlocked();
  }

  /**
   * Returns true once finished. The loop stops only at opcode 0x1, a failed enqueue or the end of
   * the script. Waits set inside it start blocking on the next update.
   */
  public final boolean update(int _delta) {
    if(this.isFinished()) {
      return true;
    } else {
      this.time += _delta;

      // If we are not blocked (waiting), then we can run through some entries in the script file.
      if(!this.isBlocked()) {
        scriptLoop:
        while(this.pc < this.script.length) {
          switch(this.script[this.pc]) {
            // Creates a sprite.
            case 0x2: {
              // Pick sprite index.
              short sprite = this.script[this.pc + 0x00002];

              // Operand 1 selects the sequencer and operand 2 the slot, which must be below
              // script[0]. Word 5 is not read but counts in the 6-word length.
              this.sprites[sprite] = EventSequencer.create(this.script[this.pc + 0x00001], null, null);

              // Copy sprite position.
              this.spriteX[sprite] = this.script[this.pc + 0x00003] & 0xFFFF;
              this.spriteY[sprite] = this.script[this.pc + 0x00004] & 0xFFFF;

              this.sprites[sprite].applyMarkers(false);

              // Activate the sprite.
              this.spriteActive[sprite] = true;

              // Advance the program counter.
              this.pc += 0x00006;
              break;
            }

            // Deactivates a sprite.
            case 0x3: {
              short sprite = this.script[this.pc + 0x00001];
              // An inactive sprite no longer advances, so waiting on it would never end. Releasing
              // the wait here prevents that.
              if(this.waitSprite == sprite)
                this.waitSprite = -1;
              this.spriteActive[sprite] = false;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Wait for sprite to finish.
            case 0x4: {
              this.waitSprite = this.script[this.pc + 0x00001];

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Enqueues sounds.
            case 0x5: {
              short soundPage = this.script[this.pc + 0x00001];
              if(this.suppressed) {
                // If suppressed, only clear the current sound.
                this.currentSound = -1;
                // Starting the awaited voice page releases the voice wait.
                if(this.currentVoice == soundPage)
                  this.currentVoice = -1;
              } else {
                int result = CommandQueue.enqueueCommand(soundPage, CommandQueue.defaultLevel, ServiceConfig.levelMid);
                if(result < 0) {
                  // On failure, stop here; the instruction is retried on the next update.
                  ServiceBridge.updateFrame();
                  break scriptLoop;
                } else {
                  this.currentSound = soundPage;
                  if(this.currentVoice == soundPage)
                    this.currentVoice = -1;
                }
              }

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Stop sound.
            case 0x6: {
              short soundPage = this.script[this.pc + 0x00001];

              if(!this.suppressed) {
                CommandQueue.cancelPage(soundPage);
                this.currentSound = -1;
                if(this.currentVoice == soundPage)
                  this.currentVoice = -1;
              }

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Set the current page as voice.
            case 0x7: {
              // Blocks until this page stops playing, unless a later 0x5 or 0x6 for the same page
              // clears the wait first.
              this.currentVoice = this.script[this.pc + 0x00001];

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Processes comparison codes 0, 1, 2 and 3 which correspond to >, <, == and !=.
            case 0x8: {
              // Fetch comparison variants (left value right).
              int leftVal = this.variables[this.script[this.pc + 0x00001]];
              short operator = this.script[this.pc + 0x00002];
              short rightVal = this.script[this.pc + 0x00003];

              boolean result = false;
              if(operator == 0)
                result = leftVal > rightVal;
              else if(operator == 2)
                result = leftVal == rightVal;
              else if(operator == 1)
                result = leftVal < rightVal;
              else if(operator == 3)
                result = leftVal != rightVal;

              // If the comparison fails, skip the given number of entries.
              if(!result)
                this.pc += this.script[this.pc + 0x00004];

              // Advance the program counter past the instruction.
              this.pc += 0x00005;
              break;
            }

            // Sets flag A
            case 0xA: {
              // The operand must be a flag index from 0 to 6. Each flag opcode stores its own
              // fixed value.
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 9;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag B
            case 0xB: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 0;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag C
            case 0xD: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 2;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag D
            case 0xE: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 3;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag E
            case 0xF: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 4;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag F
            case 0x10: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 5;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag G
            case 0x11: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 6;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag H
            case 0x12: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 7;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // Sets flag I
            case 0x13: {
              AnimationPlayer.flags[this.script[this.pc + 0x00001]] = 8;

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            // One-word instructions: only the opcode is consumed.
            case 0x14: {
              YachtGame.refreshDisplay();
              this.pc++;
              break;
            }

            case 0x15: {
              YachtGame.setCameraFlag(this.script[this.pc + 0x00001] > 0);

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }

            case 0x16: {
              YachtGame.finishPuzzleRound();
              this.pc++;
              break;
            }

            // Completes the current frame.
            case 0x1: {
              this.pc++;
              break scriptLoop;
            }

            // Sets a timer to wait for.
            case 0x0: {
              // Set timer value.
              this.waitUntil = this.time + (this.script[this.pc + 0x00001] * 10);

              // Advance the program counter.
              this.pc += 0x00002;
              break;
            }
          }
        }
      } else {
        // Clear the timer once it has expired.
        if(this.waitUntil != 0 && this.waitUntil < this.time)
          this.waitUntil = 0;

        // If the key has been pressed, stop the blocking.
        if(this.waitingForPlayback && KeyInput.isPressed(0x0001))
          this.waitingForPlayback = false;

        // Stop waiting for sprite completion.
        if(this.waitSprite >= 0 && this.sprites[this.waitSprite].isFinished())
          this.waitSprite = -1;

        // If the current voice is completed, stop waiting for it.
        if(this.currentVoice >= 0 && !CommandQueue.isPlayingPage(this.currentVoice))
          this.currentVoice = -1;
      }

      // Advance the active sprites.
      for(int i = 0; i < this.sprites.length; i++)
        if(this.sprites[i] != null && this.spriteActive[i])
          this.sprites[i].advance(_delta);

      return this.isFinished();
    }
  }

  public final void draw() {
    for(int i = 0; i < this.sprites.length; i++) {
      if(this.sprites[i] != null && this.spriteActive[i]) {
        // Produce screen coordinates.
        int drawX = AnimationPlayer.offsetX + ((this.spriteX[i] * AnimationPlayer.scaleX) >> 16);
        int drawY = AnimationPlayer.offsetY + ((this.spriteY[i] * AnimationPlayer.scaleY) >> 16);

        // Render the active sprite.
        EventSequencer sprite = this.sprites[i];
        for(int j = 0; j < sprite.channelIndex.length; j++)
          (sprite.channels[sprite.channelIndex[j]]).draw(drawX, drawY, false, 0.0F, 65536.0F, 65536.0F, 65536.0F);
      }
    }
  }

  /**
   * Like reset, but it leaves the shared flags and any playing sound untouched and simply forgets
   * currentSound.
   */
  public final void initScript() {
    short spriteCount = this.script[0];
    this.sprites = new EventSequencer[spriteCount];
    this.spriteX = new int[spriteCount];
    this.spriteY = new int[spriteCount];
    this.spriteActive = new boolean[spriteCount];
    this.variables = new int[10];
    this.pc = 1;
    this.waitSprite = -1;
    this.waitUntil = 0;
    this.currentVoice = -1;
    this.waitingForPlayback = false;
    this.currentSound = -1;
  }

  /**
   * Replaces the sprite arrays from script[0] without releasing the old sprites. It cancels the
   * current sound but keeps currentSound's value, then zeroes the shared flags.
   */
  public final void reset() {
    short spriteCount = this.script[0];
    this.sprites = new EventSequencer[spriteCount];
    this.spriteX = new int[spriteCount];
    this.spriteY = new int[spriteCount];
    this.spriteActive = new boolean[spriteCount];
    this.variables = new int[10];
    this.pc = 1;
    this.waitSprite = -1;
    this.waitUntil = 0;
    this.currentVoice = -1;
    this.waitingForPlayback = false;
    if(this.currentSound != -1)
      CommandQueue.cancelPage(this.currentSound);

    // Zero flags.
    for(int i = 0; i < AnimationPlayer.flags.length; i++)
      AnimationPlayer.flags[i] = 0;
  }

  /**
   * Restarts from the first instruction but keeps sprites, variables, flags and the current sound.
   */
  public final void rewind() {
    this.pc = 1;
    this.waitSprite = -1;
    this.waitUntil = 0;
    this.currentVoice = -1;
    this.waitingForPlayback = false;
  }
}
