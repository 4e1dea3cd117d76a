package app.camera.control;

import app.battle.GameWorld;
import app.battle.SequenceState;
import app.game.play.FrameTimer;
import app.game.play.motion.Vec2;

public final class SceneModel {

    // States.
    /** isRunning() is false in this state. */
    public static final int    STATE_FINISHED      = 2;
    // Main.
    int phase = 1;
    GameWorld view;

    // Origin position.
    public Vec2 origin;
    // Camera position.
    public Vec2 cameraPosition;
    // Stage bounds.
    public Vec2 bounds;
    Vec2 velocity;
    // Memos.
    SequenceState config;
    int cursorX;
    int cursorY;

    private int budget;

    // Active.
    boolean active = true;
    // Status.
    public int state;

    // Constructor.
    public SceneModel(GameWorld world) {
        this.view = world;

        // Objects.
        origin = new Vec2();
        cameraPosition = new Vec2();
            // Fixed at (15, 10) in 16.16 fixed point.
            bounds = new Vec2((15 << 16) | 0x0000, (10 << 16) | 0x0000);
        velocity = new Vec2();

        // Stays null until setConfig supplies one.
        config = null;

        // Define boundaries.
        cursorX = 0;
        cursorY = 0;

        budget = 50000;
        state = 0;
    }

    // Calculate range.
    public int computeRange() {
        // Division runs before tickMs scaling: budget 50000 gives 3200000/33 = 96969, times tickMs
        // 16 is 1551504, and >>6 gives 24242.
        return (budget * 64 / 33) * FrameTimer.tickMs >> 6;
    }

    // Update boundaries.
    public void setCursor(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    // Set memos for this instance.
    public void setConfig(SequenceState config, int cursorX, int cursorY) {
        this.config = config;
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }

    // Set camera position.
    public void setCameraPosition(Vec2 pos) {
            cameraPosition.copyFrom(pos);
            }

    // Check if alive.
    public boolean isRunning() {
        // Only STATE_FINISHED stops it; the initial state 0 counts as running.
        return (state != STATE_FINISHED);
    }
}
