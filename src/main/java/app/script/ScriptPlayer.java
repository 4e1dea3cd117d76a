/*
 * Interprets a script stored as an array of shorts that spawns, hides and plays sprites, queues
 * and cancels actions, branches on ten local variables and writes the static counters array.
 * create loads the script and calls reset, which sizes the per-sprite arrays from the first short
 * and starts the program counter at 1. Each step call either runs opcodes until one breaks the
 * loop or, while blocked, clears whichever wait has ended; either way it then advances every
 * visible sprite. draw renders visible sprites at positions scaled from 16-bit coordinates, while
 * release, reset and rewind restart the script keeping different amounts of state.
 */
package app.script;

import app.bits.AssetReader;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.QueueBridge;
import app.currency.tracking.ServiceConfig;
import app.game.yacht.minigame.YachtMiniGame;
import app.input.KeyInput;
import synth.song.SongPlayer;

public final class ScriptPlayer {
    // Array containing the script
    private short[] script;
    // Sprite used
    private SongPlayer[] sprites;
    // All the sprites x offset
    private int[] baseX;
    // All the sprites y offset
    private int[] baseY;
    // Which sprites are visible
    private boolean[] visible;
    // Array of 10 changeable values
    private int[] variables;
    // Script counter
    private int pc;
    // The sprite current playing
    private int activeSprite;
    // Time until script should continue
    private int waitUntil;
    // Focus sprite
    private int focusSprite;
    // Waiting for dialog skip
    private boolean waiting;
    // Whether queued actions are skipped
    private boolean muted;
    // Sprite playing sound
    private int heldSprite;
    // Time passed since start
    private int time;

    /**
     * Shared by every ScriptPlayer: opcodes 10, 11 and 13 to 19 write fixed values into it, and
     * any instance's reset zeroes all seven slots.
     */
    public static int[] counters = new int[7];

    private static String[] spriteNames = {"Pixeline", "Ib", "Mumle", "Croc", "whiteman", "UngaBunga", "Indy"};

    private static int defaultDelay = 30;

    /**
     * A coordinate of 65535 lands just under scaleX pixels right of offsetX; create halves these
     * four once when ServiceConfig.pendingSync is set.
     */
    private static int offsetX = 128;
    private static int offsetY = 0;
    private static int scaleX = 1024;
    private static int scaleY = 768;

    /**
     * Makes the halving happen only on the first create call, whatever ServiceConfig.pendingSync
     * says later.
     */
    private static boolean initialized = false;

    public static boolean releaseOnStop = false;

    public ScriptPlayer() {
        // Must start at -1: create calls reset, which cancels the queued action of any heldSprite
        // other than -1, so a default of 0 would cancel target 0.
        heldSprite = -1;
    }

    // Returns a new script instance
    public static ScriptPlayer create(short scriptID) {
        if (!initialized) {
            initialized = true;
            // With pendingSync set the values become 64, 0, 512 and 384.
            if (ServiceConfig.pendingSync) {
                offsetX /= 2;
                offsetY /= 2;
                scaleX /= 2;
                scaleY /= 2;
            }
        }
        ScriptPlayer scriptPlayer= new ScriptPlayer();
        scriptPlayer.script = AssetReader.readShortArray(scriptID);
        // reset reads script[0], so the script must be loaded first.
        scriptPlayer.reset();
        return scriptPlayer;
    }

    public static void warmUp() {

    }

    // A script is blocked while it waits for input, a timer, a sprite or a queued action.
    private boolean isBlocked() {
        return this.waiting || this.waitUntil > 0 || this.activeSprite >= 0 || this.focusSprite >= 0;
    }

    // Unload all recources that are not needed when script stops
    public final void release() {
        // The held action is cancelled before reset, which would otherwise do it too; after this
        // heldSprite is -1.
        if (heldSprite >= 0) {
            ActionQueue.cancelByTarget(this.heldSprite);
            heldSprite = -1;
        }
        if (releaseOnStop) {
            for (int i = 0; i < this.sprites.length; i++) {
                if (this.sprites[i] != null) {
                    this.sprites[i].sendPendingCommands(true);
                    this.sprites[i] = null;
                }
            }
        }
        // reset also zeroes the static counters, so releasing one player clears them for all
        // players.
        this.reset();
    }

    // Sets a value of a script variable at @param index to @param value`
    public final void setVariable(int index, int value) {
        // Indices outside 0 to 9 are ignored without error.
        if (index >= 0 && index <= 9) {
            variables[index] = value;
        }
    }

    // Returns true if the script has run all commands and is not blocked, otherwise false.
   public final boolean isFinished() {
       // A script whose last opcode set a wait is not finished until that wait clears.
       return pc >= script.length && !isBlocked();
   }


    // Runs the script until it blocks or stops, updates the sprites, and returns true when the script is done
    public final boolean step(int delta) {
        boolean result = true;

        // Once finished, step returns true without moving time or advancing sprites.
        if (!isFinished()) {
            this.time += delta;
            if (!isBlocked()) {
                // Opcodes 0, 4 and 7 continue rather than break, so the loop keeps running; only
                // opcode 1, a failed enqueue, an unknown opcode or the script's end stop it, and
                // their block applies from the next step.
                while (pc < script.length) {
                    switch (script[pc]) {
                        case 0: // Wait for a time
                            // The operand counts tens of time units: at time 100 an operand of 5
                            // sets waitUntil to 150, cleared on the first step where time exceeds
                            // 150.
                            waitUntil = time + script[pc + 1] * 10;
                            this.pc += 2;
                            continue;
                        case 1: // End this step
                            // Moving past the opcode lets the next unblocked step resume after it.
                            pc += 1;
                            break;
                        case 2: // Spawn sprite

                            // Layout is opcode, asset id, sprite slot, x, y and one more short
                            // that is skipped; the slot must be below script[0].
                            short spriteID = script[pc + 2];
                            sprites[spriteID] = SongPlayer.createPlayer(script[pc + 1], null, null);
                            // Masking reads the coordinate as unsigned, so a stored -1 becomes
                            // 65535.
                            baseX[spriteID] = script[pc + 3] & 0xFFFF;
                            baseY[spriteID] = script[pc + 4] & 0xFFFF;
                            sprites[spriteID].sendPendingCommands(false);
                            visible[spriteID] = true;
                            this.pc += 6;
                            continue;

                        case 3: // Remove Sprite

                            spriteID = script[pc + 1];
                            if (activeSprite == spriteID) {
                                activeSprite = -1;
                            }
                            // The sprite is only hidden: it stays in its slot but no longer
                            // advances or draws.
                            visible[spriteID] = false;
                            this.pc += 2;
                            continue;

                        case 4: // Play Sprite
                            activeSprite = script[pc + 1];
                            this.pc += 2;
                            continue;

                        case 5: // Start held action

                            spriteID = script[pc + 1];
                            if (muted) {
                                this.heldSprite = -1;
                                if (focusSprite == spriteID) {
                                    this.focusSprite = -1;
                                }
                                this.pc += 2;
                                continue;
                            } else {
                                // A negative result means nothing was queued: QueueBridge.update()
                                // runs and the loop breaks with pc still on this opcode, so the
                                // next step retries it.
                                int priority = ActionQueue.enqueueRange(spriteID, ActionQueue.defaultLow, ServiceConfig.defaultCap);
                                if (priority >= 0) {
                                    this.heldSprite = spriteID;
                                    if (this.focusSprite == spriteID) {
                                        this.focusSprite = -1;
                                    }
                                    this.pc += 2;
                                    continue;
                                } else {
                                    QueueBridge.update();
                                }
                                break;
                            }

                        case 6: // Stop held action
                            spriteID = script[pc + 1];

                            // When muted the opcode is consumed without cancelling anything;
                            // otherwise heldSprite is cleared even if it named another sprite.
                            if (!muted) {
                                ActionQueue.cancelByTarget(spriteID);
                                this.heldSprite = -1;
                                if (this.focusSprite == spriteID) {
                                    this.focusSprite = -1;
                                }
                            }
                            this.pc += 2;
                            continue;

                        case 7: // set focus sprite
                            this.focusSprite = script[pc + 1];
                            this.pc += 2;
                            continue;

                        case 8: // conditional

                            // The variable index must lie in 0 to 9; the target is compared as a
                            // signed short.
                            int variableValue = this.variables[script[pc + 1]];
                            short conditionType = script[pc + 2];
                            short targetValue = script[pc + 3];
                            boolean conditionMet = false;
                            // Types are 0 greater, 1 less, 2 equal, 3 not equal; any other type
                            // never matches, so the jump is taken.
                            if (conditionType == 0) { //more than
                                conditionMet = variableValue > targetValue;
                            } else if (conditionType == 2) { //equals
                                conditionMet = variableValue == targetValue;
                            } else if (conditionType == 1) { //less than
                                conditionMet = variableValue < targetValue;
                            } else if (conditionType == 3) {
                                conditionMet = variableValue != targetValue;
                            }
                            if (!conditionMet) {
                                // The offset counts from the end of this five-short instruction:
                                // at pc 10 with offset 4, a false condition moves pc to 19.
                                pc += script[pc + 4];
                            }
                            pc += 5;
                            continue;

                        case 10: // Set the counter at index

                            // Opcodes 10, 11 and 13 to 19 store 9, 0, then 2 up to 8; opcode 12
                            // has no case and ends the script through default.
                            counters[script[pc + 1]] = 9;
                            this.pc += 2;
                            continue;

                        case 11:
                            counters[script[pc + 1]] = 0;
                            this.pc += 2;
                            continue;

                        case 13:
                            counters[script[pc + 1]] = 2;
                            this.pc += 2;
                            continue;

                        case 14:
                            counters[script[pc + 1]] = 3;
                            this.pc += 2;
                            continue;

                        case 15:
                            counters[script[pc + 1]] = 4;
                            this.pc += 2;
                            continue;

                        case 16:
                            counters[script[pc + 1]] = 5;
                            this.pc += 2;
                            continue;

                        case 17:
                            counters[script[pc + 1]] = 6;
                            this.pc += 2;
                            continue;

                        case 18:
                            counters[script[pc + 1]] = 7;
                            this.pc += 2;
                            continue;

                        case 19:
                            counters[script[pc + 1]] = 8;
                            this.pc += 2;
                            continue;

                        case 20: // Run Yacht Task 20
                            YachtMiniGame.updateChoice();
                            this.pc += 1;
                            continue;

                        case 21: // Run Yacht Task 21
                            // Any positive operand gives true; zero or negative gives false.
                            boolean value = script[pc + 1] > 0;
                            YachtMiniGame.setBounce(value);
                            this.pc += 2;
                            continue;

                        case 22: // Run Yacht Task 22
                            YachtMiniGame.finish();
                            this.pc += 1;
                            continue;

                        // An unknown opcode has no known length, so the script ends here.
                        default:
                            this.pc = script.length;
                            break;
                    }
                    // Reached after a case breaks out of the switch, ending this step's run of
                    // opcodes.
                    break;
                }


            } else {

                // The strict compare keeps the wait until time has passed waitUntil, not just
                // reached it.
                if (waitUntil != 0 && waitUntil < time) {
                    waitUntil = 0;
                }
                if (waiting && KeyInput.isKeyPressed(1)) {
                    waiting = false;
                }
                // The slot must hold a spawned sprite, since isFinished() is called on it
                // directly.
                if (this.activeSprite >= 0 && this.sprites[this.activeSprite].isFinished()) {
                    this.activeSprite = -1;
                }

                if (this.focusSprite >= 0 && !ActionQueue.isWaitingFor(focusSprite)) {
                    focusSprite = -1;
                }
            }
            // Visible sprites advance every unfinished step, blocked or not, so animations keep
            // running during waits.
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null && visible[i]) {
                    sprites[i].advance(delta);
                }
            }
            result = isFinished();

        }

        return result;
    }

    // makes all sprites draw themselves
    public final void draw() {
       for (int i = 0; i < this.sprites.length; i++) {
           if (this.sprites[i] != null && this.visible[i]) {
               // Coordinates are scaled in 16.16 fixed point: baseX 32768 with scaleX 1024 gives
               // 512, plus offsetX 128 is 640.
               int x = offsetX + (baseX[i] * scaleX >> 16);
               int y = offsetY + ((this.baseY[i] * this.scaleY) >> 16);
               SongPlayer sp = sprites[i];
                // Tracks are rendered in trackOrder sequence at the same position; the remaining
                // arguments are fixed constants.
                for (int ti = 0; ti < sp.trackOrder.length; ti++) {
                    sp.channels[sp.trackOrder[ti]].render(x, y, false, 0.0f, 65536.0F, 65536.0F, 65536.0F);
                }
           }
       }
    }

    /**
     * Same setup as reset(), except it clears heldSprite without cancelling its action first and
     * leaves the shared counters alone.
     */
    public final void allocate() {
        short len = this.script[0];
        this.sprites = new SongPlayer[len];
        this.baseX = new int[len];
        this.baseY = new int[len];
        this.visible = new boolean[len];
        this.variables = new int[10];

        // Starts at 1 because script[0] is the sprite slot count, not an opcode.
        this.pc = 1;
        this.activeSprite = -1;
        this.waitUntil = 0;
        this.focusSprite = -1;
        this.waiting = false;
        this.heldSprite = -1;
    }

    // Resets the script to be replayed.
    public final void reset() {
        // heldSprite's queued action is cancelled below, and heldSprite cleared.
        short len = this.script[0];
        this.sprites = new SongPlayer[len];
        this.baseX = new int[len];
        this.baseY = new int[len];
        this.visible = new boolean[len];
        this.variables = new int[10];

        this.pc = 1;
        this.activeSprite = -1;
        this.waitUntil = 0;
        this.focusSprite = -1;
        this.waiting = false;

        // Cancelling before clearing keeps a queued action from outliving the script.
        if (heldSprite != -1) {
            ActionQueue.cancelByTarget(heldSprite);
            heldSprite = -1;
        }

        // counters is static, so this clears them for every ScriptPlayer.
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
    }

    // Plays the script once again from start
    public final void rewind() {
        // Only the program counter and block state restart; sprites, visibility, variables, time
        // and heldSprite are kept.
        this.pc = 1;
        this.activeSprite = -1;
        this.waitUntil = 0;
        this.focusSprite = -1;
        this.waiting = false;
    }
}
