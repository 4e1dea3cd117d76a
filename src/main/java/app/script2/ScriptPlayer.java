package app.script2;

import app.minigame.flow.StageController;
import app.synth.song.SongPlayer;
import app.core.state.ActionQueue;
import app.core.state.GameBridge;
import app.core.state.ServerConfig;
import app.input3.KeyState;
import app.storage.BfcArchive;

/**
 * 
 * Script player takes a script (an array of shorts) and plays it.
 * 
 */
public final class ScriptPlayer {

    /** Script registers. */
    static public int[] registers = new int[7];

    /* Sprite names. */
    static private String[] spriteNames = {
        "Pixeline", "Ib", "Mumle", "Croc", "whiteman",
        "UngaBunga", "Indy"
    };

    static private int timeoutFrames = 30;

    /**
     * Clear all sprites when the player is released.
     */
    static public boolean releaseOnStop = false;

    /** X-offset on the screen. */
    static private int originX = 128;
    /** Y-offset on the screen. */
    static private int originY = 0;

    /**
     * Positions are 16-bit fractions of these sizes, e.g. 65535 maps to just under 1024 pixels, so
     * x spans 128 to 1151.
     */
    static private int scaleX = 1024;
    static private int scaleY = 768;

    /**
     * Origin and scale are static and shared, so this flag ensures the preschool halving runs once
     * per process.
     */
    static private boolean initialized = false;

    /**
     * Create script player from file.
     * 
     * @param file file number that keeps the script.
     * @return script player ready for playback.
     */
    static public ScriptPlayer fromScript(short file) {

        // Initialize once
        if (!initialized) {
            // Set before adjusting so later calls never halve again; preschool ends with origin
            // 64,0 and scale 512x384.
            initialized = true;

            // Adjust screen location and scale for preschool
            if (ServerConfig.preschool) {
                originX /= 2;
                originY /= 2;
                scaleX /= 2;
                scaleY /= 2;
            }
        }

        ScriptPlayer player = new ScriptPlayer();
        player.program = BfcArchive.readShortArray(file);
        // rewind sizes the per-sprite arrays from program[0] and starts execution at word 1.
        player.rewind();

        return player;
    }

    /* Script program */
    private short[] program;

    /* Cast of sprites */
    private SongPlayer[] sprites;
    /**
     * Indexed like sprites. Positions hold unsigned 16-bit values, and only active slots advance
     * and draw.
     */
    private int[] posX;
    private int[] posY;
    private boolean[] active;

    /* State */
    private int pc;
    /**
     * Accumulated milliseconds; neither rewind nor resetPosition resets it, and waitUntil is
     * measured against it.
     */
    private int time;
    private int[] variables;
    /**
     * Wait conditions: -1, or 0 for waitUntil, means not waiting (see isBusy).
     */
    private int focusSprite;
    private int waitUntil;
    private int cameraTarget;
    private boolean blocked;

    /** Sprite with a scheduled action. */
    private int heldSprite = -1;

    /** Currently in skip mode. */
    private boolean skipMode;

    /**
     * program[0] is the sprite count. Old sprites are dropped without flushing, and variables are
     * zeroed.
     */
    public final void rewind() {
        int spriteCount = (int) program[0];
        this.sprites = new SongPlayer[spriteCount];
        this.posX = new int[spriteCount];
        this.posY = new int[spriteCount];
        this.active = new boolean[spriteCount];
        this.variables = new int[10];

        this.pc = 1;
        this.focusSprite = -1;
        this.waitUntil = 0;
        this.cameraTarget = -1;
        this.blocked = false;

        // Cancels the action this player still holds in the queue.
        if (this.heldSprite != -1) {
            ActionQueue.cancelPending(this.heldSprite);
            this.heldSprite = -1;
        }

        // registers is static, so this clears values shared by every ScriptPlayer.
        for (int i = 0; i < registers.length; i++) {
            registers[i] = 0;
        }
    }

    /**
     * Reset position to the beginning of the program.
     */
    public final void resetPosition() {
        // Keeps sprites, variables, registers and the held action; only execution position and
        // waits restart.
        pc = 1;
        focusSprite = -1;
        waitUntil = 0;
        cameraTarget = -1;
        blocked = false;
    }

    /**
     * 
     * @param variable variable id (0 - 9).
     * @param value actual value to fill in the variable.
     */
    public final void setVariable(int variable, int value) {
        // Indices outside 0-9 are ignored, matching the 10-slot variables array.
        if (variable < 0 || variable > 9) {
            return; // out of bounds
        }
        variables[variable] = value;
    }

    /**
     * Check if a playing script has finished.
     * 
     * @return true if the script has ended and nothing is pending,
     * false otherwise.
     */
    public final boolean isFinished() {
        // Both reaching the end of the program and having no open wait are required.
        return pc >= program.length && !isBusy();
    }

    /**
     * Update script as per current time.
     * 
     * @param timePassedMs passed from last update or initialization time in milliseconds.
     * @return true if the script has ended and nothing is pending,
     * false otherwise.
     */
    public final boolean update(int timePassedMs) {
        if (isFinished()) {
            return true;
        }
        time += timePassedMs;

        // Opcodes run only when not waiting. A busy update only checks whether waits have cleared,
        // so execution resumes on a later update.
        if (!isBusy()) {
            while (pc < program.length) {
                // Each opcode moves pc past its operands. continue runs the next opcode in this
                // update; break ends the loop until the next update.
                switch (program[pc]) {
                    case 0: // Wait
                        // The operand is in tens of milliseconds, e.g. 50 waits 500 ms.
                        waitUntil = time + (program[pc + 1] * 10);
                        pc += 2;
                        continue;

                    case 1: // Stop for this update
                        pc++;
                        break;

                    // Operands are song id, slot, x, y and one more word that is skipped (six
                    // words in total).
                    case 2: // Start sprite
                    {
                        short songId = program[pc + 1];
                        short spriteIndex = program[pc + 2];

                        sprites[spriteIndex] = SongPlayer.create(songId, null, null);
                        // Masking reads the short as unsigned, so -1 becomes 65535.
                        posX[spriteIndex] =  (int) program[pc + 3] & 0xFFFF;
                        posY[spriteIndex] =  (int) program[pc + 4] & 0xFFFF;
                        sprites[spriteIndex].flushEvents(false);
                        active[spriteIndex] = true;
                        pc += 6;
                        continue;
                    }

                    case 3: // Deactivate sprite
                    {
                        short removeIndex = program[pc + 1];
                        // Drops a wait on this sprite, since inactive sprites are no longer
                        // advanced and may never finish.
                        if (focusSprite == removeIndex) {
                            focusSprite = -1;
                        }
                        active[removeIndex] = false;
                        pc += 2;
                        continue;
                    }

                    case 4: // Wait for sprite to finish
                        focusSprite = program[pc + 1];
                        pc += 2;
                        continue;

                    case 5: // Schedule action
                    {
                        short spriteId = program[pc + 1];
                        // In skip mode nothing is scheduled; the held sprite and any matching
                        // action wait are cleared and the operand is skipped.
                        if (skipMode) {
                            heldSprite = -1;
                            if (cameraTarget == spriteId) {
                                cameraTarget = -1;
                            }
                            pc += 2;
                            continue;
                        }
                        if (ActionQueue.scheduleWithParam(
                            spriteId,
                            ActionQueue.defaultLow,
                            ServerConfig.thumbHeight) >= 0) {
                            heldSprite = spriteId;
                            if (cameraTarget == spriteId) {
                                cameraTarget = -1;
                            }
                            pc += 2;
                            continue;
                        }

                        // Scheduling failed; stop for this update.
                        GameBridge.update();
                        // pc is not advanced on failure, so the same schedule opcode is retried on
                        // the next update.
                        break;
                    }

                    case 6: // Cancel action
                        // In skip mode only the operand is skipped and nothing is cancelled.
                        if (!skipMode) {
                            int releaseId = (int) program[pc + 1];
                            ActionQueue.cancelPending(releaseId);
                            heldSprite = -1;
                            if (cameraTarget == releaseId) {
                                cameraTarget = -1;
                            }
                            pc += 2;
                            continue;
                        }
                        pc += 2;
                        continue;

                    case 7: // Wait for action
                        // The script stays busy until ActionQueue has nothing pending for this id.
                        cameraTarget = (int) program[pc + 1];
                        pc += 2;
                        continue;

                    // Operands are variable index (0-9), operator (0 >, 1 <, 2 ==, 3 !=), constant
                    // and jump distance. A failed test skips that many extra words, e.g. 4 lands 9
                    // words on. Unknown operators count as failed.
                    case 8: // Skip unless variable comparison holds
                    {
                        int v1 = variables[program[pc + 1]];
                        short op = program[pc + 2];
                        short v2 = program[pc + 3];

                        boolean condition = false;
                        if (op == 0) {
                            condition = v1 > v2;
                        } else if (op == 2) {
                            condition = v1 == v2;
                        } else if (op == 1) {
                            condition = v1 < v2;
                        } else if (op == 3) {
                            condition = v1 != v2;
                        }

                        if (!condition) {
                            pc += program[pc + 4];
                        }
                        pc += 5;
                        continue;
                    }

                    case 10: // Set register to 9
                    {
                        // The register index comes from the script and must be 0-6.
                        int i = program[pc + 1];
                        registers[i] = 9;
                        pc += 2;
                        continue;
                    }

                    case 11: // Set register to 0
                        registers[program[pc + 1]] = 0;
                        pc += 2;
                        continue;

                    case 13: // Set register to 2
                        registers[program[pc + 1]] = 2;
                        pc += 2;
                        continue;

                    case 14: // Set register to 3
                        registers[program[pc + 1]] = 3;
                        pc += 2;
                        continue;

                    case 15: // Set register to 4
                        registers[program[pc + 1]] = 4;
                        pc += 2;
                        continue;

                    case 16: // Set register to 5
                        registers[program[pc + 1]] = 5;
                        pc += 2;
                        continue;

                    case 17: // Set register to 6
                        registers[program[pc + 1]] = 6;
                        pc += 2;
                        continue;

                    case 18: // Set register to 7
                        registers[program[pc + 1]] = 7;
                        pc += 2;
                        continue;

                    case 19: // Set register to 8
                        registers[program[pc + 1]] = 8;
                        pc += 2;
                        continue;

                    case 20: // Display message
                        StageController.renderMessage();
                        pc++;
                        continue;

                    case 21: // HUD on/off
                        // Any positive operand shows the HUD; zero or negative hides it.
                        StageController.setHudVisible(program[pc + 1] > 0);
                        pc += 2;
                        continue;

                    case 22:
                        StageController.tickSpin();
                        pc++;
                        continue;

                    // An unknown opcode has no known length, so the script ends here.
                    default:
                        pc = program.length;
                        break;
                }
                break;
            }
        } else {
            // The comparison is strict, so the wait ends on the first update after time exceeds
            // waitUntil.
            if (waitUntil != 0 && waitUntil < time) {
                waitUntil = 0;
            }

            if (blocked && KeyState.wasJustPressed(1)) {
                blocked = false;
            }

            if (focusSprite >= 0 && sprites[focusSprite].isFinished()) {
                focusSprite = -1;
            }

            if (cameraTarget >= 0 && !ActionQueue.hasPendingFor(cameraTarget)) {
                cameraTarget = -1;
            }
        }

        // Sprites advance even while the script waits, which lets sprite waits finish.
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && active[i]) {
                sprites[i].advance(timePassedMs);
            }
        }

        return isFinished();
    }

    /**
     * Draw active sprites on screen.
     */
    public final void draw() {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && active[i]) {
                // Scaled 16.16 fixed point, e.g. posX 32768 * 1024 >> 16 = 512, plus 128 gives
                // 640.
                int x = originX + ((posX[i] * scaleX) >> 16);
                int y = originY + ((posY[i] * scaleY) >> 16);
                SongPlayer sp = sprites[i];
                // Channels draw in channelOrder sequence, so later entries are drawn over earlier
                // ones.
                for (int ch = 0; ch < sp.channelOrder.length; ch++) {
                    sp.channels[sp.channelOrder[ch]].draw(x, y, false, 0.0F, 65536.0F, 65536.0F, 65536.0F);
                }
            }
        }
    }

    public static void prepare() {
    }

    /**
     * Prepare variables to start from the beginning.
     */
    public final void allocate() {
        // Unlike rewind, this clears heldSprite without cancelling it in the queue and leaves
        // registers untouched.
        int spriteCount = (int) program[0];
        this.sprites = new SongPlayer[spriteCount];
        this.posX = new int[spriteCount];
        this.posY = new int[spriteCount];
        this.active = new boolean[spriteCount];
        this.variables = new int[10];

        this.pc = 1;
        this.focusSprite = -1;
        this.waitUntil = 0;
        this.cameraTarget = -1;
        this.blocked = false;
        this.heldSprite = -1;
    }

    /**
     * Check if the script is blocked, waiting for a timer, a sprite
     * or a scheduled action.
     */
    private boolean isBusy() {
        return this.blocked || this.waitUntil > 0 || this.focusSprite >= 0 || this.cameraTarget >= 0;
    }

    /**
     * Release the scheduled action, optionally clear the sprites, and
     * reset the player.
     */
    public final void release() {
        if (this.heldSprite >= 0) {
            ActionQueue.cancelPending(this.heldSprite);
            this.heldSprite = -1;
        }

        // Without releaseOnStop, sprites are not flushed; rewind replaces the array either way.
        if (releaseOnStop) {
            // Release sprites
            for (int i = 0; i < this.sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].flushEvents(true);
                    sprites[i] = null;
                }
            }
        }

        // Release variables
        this.rewind();
    }

}
