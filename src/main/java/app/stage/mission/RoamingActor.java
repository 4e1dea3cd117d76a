/*
 * A wandering figure that idles, walks to random points inside a fixed band of the 1280×768
 * screen, or holds a special frame, switching between these by random draws. update moves it and
 * advances its sprite each frame, draw renders it, and hitTest and reset let the mission's touch
 * handling send it back to idle. Walking steps from the current position toward the target through
 * a Bearing, at a distance scaled by dt.
 */
package app.stage.mission;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.cooking.BetScene;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.mathutil.EvtaNex;
import app.economy.bearing.Bearing;

public final class RoamingActor {
    /**
     * Shared bounds and speed; the first actor constructed halves them once when
     * ServiceConfig.paused is set, and every later actor reuses the halved values.
     */
    private static int minX = 192, maxX = 1088, minY = 600, maxY = 714;
    private static int speed = 130;
    private static int idleDelay = 1000;
    private static int margin = 320;
    private static boolean tuned = false;

    private int state;
    private int x, y;
    private Point2D target;
    private boolean facingLeft;
    /**
     * Milliseconds spent in the current state, compared against idleDelay.
     */
    private int idleTimer;
    private byte direction;
    private SpritePlayer sprite;
    private Rect2 bounds;
    private short pathX;
    private Bearing path;

    public RoamingActor() {
        state = 0;
        if (!tuned) {
            tuned = true;
            if (ServiceConfig.paused) {
                speed /= 2;
                minX /= 2; maxX /= 2;
                minY /= 2; maxY /= 2;
            }
        }
        path = new Bearing();
        sprite = new SpritePlayer(BetScene.alternateTiles[16]);
        sprite.setFromPacked(7170);
        direction = (byte) MersenneTwister.nextIntInRange(0, 1);
        // Start x spans the full 1280 width, wider than the minX to maxX range that targets use.
        x = MersenneTwister.nextIntInRange(0, 1280);
        y = MersenneTwister.nextIntInRange(minY, maxY);
        facingLeft = MersenneTwister.nextIntInRange(0, 1) == 0;
        sprite.setScale(1 << 16);
        bounds = new Rect2();
        target = new Point2D(
                MersenneTwister.nextIntInRange(minX, maxX),
                MersenneTwister.nextIntInRange(minY, maxY));
        path.setOrigin(x, y);
        path.setTarget(target.x, target.y);
        pathX = path.angle;
        // Facing is set from which side of the start point the target lies on.
        facingLeft = target.x < x ? true : false;
    }

    private void setState(int s) {
        state = s;
        // Each state change restarts the timer, so the idleDelay wait applies afresh.
        idleTimer = 0;
        switch (s) {
            case 0: // idle
                sprite.setFrame(0);
                break;
            case 1: // walking
                // Every walk picks a new random target inside the band.
                target = new Point2D(
                        MersenneTwister.nextIntInRange(minX, maxX),
                        MersenneTwister.nextIntInRange(minY, maxY));
                facingLeft = target.x < x ? true : false;
                sprite.setFrame(1);
                break;
            case 2: // special animation
                sprite.setFrame(5);
                break;
        }
    }

    public final void draw() {
        // Bounds are the screen padded by margin on every side, -320 to 1600 by -320 to 1088;
        // update reuses them for its own drawAt check.
        bounds.left = -margin;
        bounds.top = -margin;
        bounds.right = margin + 1280;
        bounds.bottom = margin + 768;
        if (sprite.drawAt(bounds)) {
            sprite.drawAtStart();
        }
    }

    public final void update(int dt) {
        idleTimer += dt;
        switch (state) {
            case 0: // idle — pick new behavior
                // After idleDelay ms, each frame tries walking first and then the special frame,
                // each on a random draw of 0; otherwise the actor stays idle and retries next
                // frame.
                if (idleTimer > idleDelay) {
                    if (MersenneTwister.nextIntInRange(0, 30) == 0) {
                        setState(1);
                    } else if (MersenneTwister.nextIntInRange(0, 30) == 0) {
                        setState(2);
                    }
                }
                break;

            case 1: { // walk toward target
                // Step is speed·dt/1000 clamped to 2–16. With speed 130, dt 33 gives 4290/1000 =
                // 4, dt 10 gives 1 raised to 2, and dt 200 gives 26 capped at 16.
                int step = Math.max(2, Math.min(16, (speed * dt) / 1000));
                path.setOrigin(x, y);
                path.setDistance(step);
                path.setAngle(Bearing.angleBetween(target.x - x, target.y - y));
                x = path.getTarget().x;
                y = path.getTarget().y;
                // Remaining distance in 16.16 fixed point, shifted back to whole units; within 64
                // units the actor idles instead of stepping onto the exact target.
                int dist = EvtaNex.fixedSqrt(
                        (target.x - x) << 16,
                        (target.y - y) << 16,
                        1 << 16) >> 16;
                if (dist < 64) {
                    setState(0);
                }
                break;
            }

            case 2: // special anim — wait then return to idle
                if (idleTimer > idleDelay) {
                    if (MersenneTwister.nextIntInRange(0, 30) == 0) {
                        setState(0);
                    }
                }
                break;
        }

        sprite.setPosition(x, y);
        sprite.mirrored = facingLeft;
        // The animation advances only when drawAt accepts the bounds last set by draw.
        if (sprite.drawAt(bounds)) {
            sprite.advance(dt);
        }
    }

    public final boolean hitTest(int cellX, int cellY) {
        return sprite.contains(cellX, cellY);
    }

    public final void reset() {
        setState(0);
    }
}
