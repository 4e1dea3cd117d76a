/*
 * A wandering background sprite with three states: idle (0), walking to a random target (1) and a
 * second idle pose (2). update adds elapsed time, picks random transitions once idleDelay has
 * passed, moves toward the target in clamped steps and animates only while the sprite overlaps the
 * view bounds. The roaming area and speed are static and shared by every instance, and the first
 * construction halves them once when ServiceConfig.pendingSync is set. updateBounds rebuilds the
 * visibility rectangle and draws the sprite when it overlaps.
 */
package app.stage.flow;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.RoomOverlay;
import app.geom.Rect2;
import app.geometry.Point;
import app.geometry.heading.AimVector;
import app.sprite.AnimatedActor;
import app.util.EvtaNex;

public final class RoamingActor {
    private static int minX = 192;
    private static int maxX = 1088;
    private static int minY = 600;
    private static int maxY = 714;
    private static int speedScale = 130;
    private static int idleDelay = 1000;
    private static int margin = 160;
    /**
     * This static guard lets the halving happen only at the first construction. Every later
     * instance uses the already-halved values, and nothing resets them.
     */
    private static boolean tuned = false;
    private int state = 0;
    private int timer;
    private int posX;
    private int posY;
    private Point target;
    private byte facing;
    private AnimatedActor sprite;
    private boolean facingRight;
    private short pathStep;
    private Rect2 bounds;
    private AimVector path;

    public RoamingActor() {
        if (!tuned) {
            tuned = true;
            if (ServiceConfig.pendingSync) {
                // For example maxX 1088 becomes 544 and speedScale 130 becomes 65. idleDelay and
                // margin are not halved.
                speedScale /= 2;
                minX /= 2;
                maxX /= 2;
                minY /= 2;
                maxY /= 2;
            }
        }
        path = new AimVector();
        sprite = new AnimatedActor(RoomOverlay.specialCharacterTypes[16]);
        sprite.setTransform(7170);
        facing = (byte)MersenneTwister.nextRange(0, 1);
        // The start x is drawn from 0 to 640, not from minX to maxX, so an actor can start outside
        // its walking range.
        posX = MersenneTwister.nextRange(0, 640);
        posY = MersenneTwister.nextRange(minY, maxY);
        facingRight = MersenneTwister.nextRange(0, 1) == 0;
        sprite.setScale(65536);
        bounds = new Rect2();
        target = new Point(MersenneTwister.nextRange(minX, maxX), MersenneTwister.nextRange(minY, maxY));
        path.setOrigin(posX, posY);
        path.setTarget(target.x, target.y);
        pathStep = path.angle;
        facingRight = target.x < posX;
    }

    private void setState(int newState) {
        state = newState;
        // Resetting the timer makes idleDelay count from the moment each state is entered.
        timer = 0;
        switch (newState) {
        case 0:
            sprite.switchFrameSet(0);
            break;
        case 1:
            target = new Point(MersenneTwister.nextRange(minX, maxX), MersenneTwister.nextRange(minY, maxY));
            facingRight = target.x < posX;
            sprite.switchFrameSet(1);
            break;
        case 2:
            sprite.switchFrameSet(5);
            break;
        default:
            break;
        }
    }

    public void updateBounds() {
        // update tests against this same rectangle, so an actor animates only inside the 640 by
        // 384 view widened by margin on every side.
        bounds.left = -margin;
        bounds.top = -margin;
        bounds.right = margin + 640;
        bounds.bottom = margin + 384;
        if (sprite.intersects(bounds)) {
            sprite.drawAtOrigin();
        }
    }

    public void update(int deltaTime) {
        timer += deltaTime;
        switch (state) {
        case 0:
            if (timer > idleDelay) {
                // Each tick after the delay makes two separate rolls. Walking is tried first, and
                // the pose is tried only if walking was not chosen.
                if (MersenneTwister.nextRange(0, 30) == 0) {
                    setState(1);
                    break;
                }
                if (MersenneTwister.nextRange(0, 30) == 0) {
                    setState(2);
                }
            }
            break;
        case 1:
            // The step is speed times milliseconds over 1000, clamped to 2..16 pixels. For example
            // 130*33/1000 = 4, and with the halved speed 65*33/1000 = 2.
            int step = Math.max(2, Math.min(16, speedScale * deltaTime / 1000));
            path.setOrigin(posX, posY);
            path.setDistance(step);
            path.setAngle(AimVector.computeAngle(target.x - posX, target.y - posY));
            posX = path.copyTarget().x;
            posY = path.copyTarget().y;
            // The differences are shifted into 16.16 fixed point and the result is shifted back,
            // so the test is in pixels: within 64 of the target, the actor goes idle.
            if (EvtaNex.sqrtFixed(target.x - posX << 16, target.y - posY << 16, 65536) >> 16 < 64) {
                setState(0);
            }
            break;
        case 2:
            if (timer > idleDelay && MersenneTwister.nextRange(0, 30) == 0) {
                setState(0);
            }
            break;
        default:
            break;
        }
        sprite.setWorldPos(posX, posY);
        sprite.mirrored = facingRight;
        // Off-screen actors still move, but their animation frames do not advance.
        if (sprite.intersects(bounds)) {
            sprite.advance(deltaTime);
        }
    }

    public boolean hitTest(int screenX, int screenY) {
        return sprite.containsPoint(screenX, screenY);
    }

    /**
     * StageFlow.onTouch calls this on a tapped actor, forcing it idle and restarting its delay.
     */
    public void reset() {
        setState(0);
    }
}
