/*
 * Runs a fixed pool of 30 short-lived animated sprites, kept in parallel arrays indexed by slot.
 * Free slots form a singly linked list through nextFree, headed by freeHead: spawn pops the head,
 * and updateAll pushes a slot back once its frame index passes the end of its table. updateAll
 * advances waits, frames and movement using FrameTimer.frameCost, and drawAll draws every live
 * slot relative to the camera.
 */
package app.game.sprite;

import app.fx.tween.FrameTimer;
import app.graphics.Effects;
import app.minigame.physics.Vec2;
import game.fog.FogGrid;

public final class SpriteAnimPool {
    /**
     * Frame ids passed to Effects.drawFrame; each table lists its frames in playback order.
     */
    private static short[] idleFrames = new short[] {(short) 300, (short) 301, (short) 302, (short) 303, (short) 304};
    private static short[] jumpFrames = new short[] {(short) 305, (short) 306, (short) 307};
    private static short[] runFrames = new short[] {(short) 308, (short) 309, (short) 310, (short) 311};
    private int slotCount = 30;
    private int[] nextFree = new int[this.slotCount];
    private int freeHead;
    private boolean[] active;
    private int[] kind;
    private boolean[] flipped;
    private int[] posX;
    private int[] posY;
    private int[] velX;
    private int[] velY;
    private short[][] frameTable;
    private int[] frameIndex;
    private int[] frameDelay;
    private int[] subTimer;
    private int[] waitTimer;
    private int[] layer;

    public SpriteAnimPool(int n) {
        int i;
        // Chain every slot into the free list; the last one ends it with -1.
        for (i = 0; i < this.slotCount; i++) {
            if (i == this.slotCount - 1) {
                this.nextFree[i] = -1;
            } else {
                this.nextFree[i] = i + 1;
            }
        }
        this.freeHead = 0;
        this.active = new boolean[this.slotCount];
        this.kind = new int[this.slotCount];
        this.flipped = new boolean[this.slotCount];
        this.posX = new int[this.slotCount];
        this.posY = new int[this.slotCount];
        this.velX = new int[this.slotCount];
        this.velY = new int[this.slotCount];
        // Each slot starts with an empty table and keeps its last assigned table after being
        // freed.
        this.frameTable = new short[this.slotCount][0];
        this.frameIndex = new int[this.slotCount];
        this.frameDelay = new int[this.slotCount];
        this.subTimer = new int[this.slotCount];
        this.waitTimer = new int[this.slotCount];
        this.layer = new int[this.slotCount];
        FogGrid.markRange(300, 12);
    }

    public final void updateAll() {
        int i;
        for (i = 0; i < this.slotCount; i++) {
            if (this.active[i]) {
                // A positive waitTimer holds the slot still and hidden, because drawAll skips it,
                // until the timer counts down to zero; it is never left negative.
                if (this.waitTimer[i] > 0) {
                    int[] iArr = this.waitTimer;
                    iArr[i] = iArr[i] - FrameTimer.frameCost;
                    if (this.waitTimer[i] < 0) {
                        this.waitTimer[i] = 0;
                    }
                } else {
                    int steps;
                    int[] iArr2 = this.subTimer;
                    iArr2[i] = iArr2[i] + FrameTimer.frameCost;
                    // Advances as many frames as whole frameDelay periods have built up and keeps
                    // the remainder: with delay 66, a subTimer of 50 plus a frame cost of 90 gives
                    // 140, which is two steps with 8 left over.
                    if (this.subTimer[i] >= this.frameDelay[i]) {
                        steps = 0;
                        do {
                            iArr2 = this.subTimer;
                            iArr2[i] = iArr2[i] - this.frameDelay[i];
                            steps++;
                        } while (this.subTimer[i] >= this.frameDelay[i]);
                        iArr2 = this.frameIndex;
                        iArr2[i] = iArr2[i] + steps;
                    }
                    if (this.frameIndex[i] >= this.frameTable[i].length) {
                        // Animation finished: return the slot to the free list.
                        this.active[i] = false;
                        // Pushing the slot onto the head makes it the next one spawn reuses; it
                        // does not move on this update.
                        this.nextFree[i] = this.freeHead;
                        this.freeHead = i;
                    } else {
                        switch (this.kind[i]) {
                            case 1:
                                // Only kind 1 falls, gaining FrameTimer.baseCost per update up to
                                // baseLimit.
                                this.velY[i] = this.velY[i] + FrameTimer.baseCost;
                                if (this.velY[i] > FrameTimer.baseLimit) {
                                    this.velY[i] = FrameTimer.baseLimit;
                                    break;
                                }
                                break;
                        }
                        this.posX[i] = this.posX[i] + this.velX[i];
                        this.posY[i] = this.posY[i] + this.velY[i];
                    }
                }
            }
        }
    }

    public final void spawn(int type, int x, int y, int vx, int vy, int extra1, int extra2, boolean reuseSlot) {
        int slot = this.freeHead;
        // When the free list is empty (freeHead is -1), the request is dropped without notice.
        if (slot >= 0) {
            this.freeHead = this.nextFree[slot];
            this.active[slot] = true;
            this.kind[slot] = type;
            this.posX[slot] = x;
            this.posY[slot] = y;
            this.velX[slot] = vx;
            this.velY[slot] = vy;
            this.flipped[slot] = false;
            this.frameIndex[slot] = 0;
            this.subTimer[slot] = 0;
            this.waitTimer[slot] = 0;
            this.layer[slot] = -1;
            // Types 0 and 1 share the idle table at delay 66, type 2 uses the jump table and type
            // 3 the run table, both at 99. Any other type leaves the slot's previous table and
            // delay.
            switch (type) {
                case 0:
                    this.frameTable[slot] = idleFrames;
                    this.frameDelay[slot] = 66;
                    return;
                case 1:
                    this.frameTable[slot] = idleFrames;
                    this.frameDelay[slot] = 66;
                    return;
                case 2:
                    this.frameTable[slot] = jumpFrames;
                    this.frameDelay[slot] = 99;
                    return;
                case 3:
                    this.frameTable[slot] = runFrames;
                    this.frameDelay[slot] = 99;
                    return;
                default:
                    return;
            }
        }
    }

    public final void drawAll(Vec2 cam) {
        int prevLayer = -1;
        // The camera is brought to the same scale as the sprites: multiplied by 4 and later
        // shifted right by 16.
        long camX = (((long) cam.x) * 4) >> 0;
        long camY = (((long) cam.y) * 4) >> 0;
        for (int i = 0; i < this.slotCount; i++) {
            if (this.active[i] && this.waitTimer[i] <= 0) {
                int dx = this.posX[i];
                int dy = this.posY[i];
                // Flipped slots are drawn at their stored values with no camera offset; spawn
                // always sets flipped to false.
                if (!this.flipped[i]) {
                    // Fixed-point world position to screen position relative to the camera.
                    dx = (int) (((((long) dx) * 4) >> 0 >> 16) - (camX >> 16));
                    dy = (int) (((((long) dy) * 4) >> 0 >> 16) - (camY >> 16));
                }
                if (prevLayer != this.layer[i]) {
                    prevLayer = this.layer[i];
                }
                Effects.drawFrame(this.frameTable[i][this.frameIndex[i]], dx, dy);
            }
        }
    }
}
