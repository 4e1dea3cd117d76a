package app.game.round2;

import app.cooking.view.GuestPanel;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import b.a.a.d.p.polar.PolarPoint;
import app.evtanex.EvtaNex;
import app.media.Sprite;

/**
 * A single wandering sprite on the Collector minigame board.
 *
 * <p>It idles, walks towards randomly chosen targets, or plays a third
 * animation, switching states at random once it has waited long enough.
 */
public final class RoundController {

    /**
     * The limits below are static and shared by all instances. The halving runs once per process,
     * on the first construction, and is never undone.
     */
    private static boolean initialized = false;

    private static int minX = 0xC0;

    private static int maxX = 0x440;

    private static int minY = 0x258;

    private static int maxY = 0x2CA;

    /**
     * Walk speed in units per 1000 ms, before the 2..16 clamp in update.
     */
    private static int speedScale = 130;

    private static int waitLimit = 1000;

    private static int margin = 320;

    private PolarPoint polar;

    private short targetIndex;

    private app.geom2.Vector2i target;

    private boolean facingLeft;

    private Rect2 bounds;

    private byte dir;

    private int elapsed;

    private int posX;

    private int posY;

    private app.media.Sprite sprite;

    private int state;

    /**
     * Constructs one entity at a randomized position. On the first construction,
     * halves the speed and range constants when {@code ServerConfig.tutorialDone}
     * is set.
     */
    public RoundController() {
        state = 0;
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                // Each limit is halved with integer division. For example, 130 becomes 65 and 0xC0
                // becomes 0x60.
                speedScale = speedScale / 2;
                minX = minX / 2;
                maxX = maxX / 2;
                minY = minY / 2;
                maxY = maxY / 2;
            }
        }
        this.polar = new PolarPoint();
        this.sprite = new Sprite(GuestPanel.hoverSpriteIds[16]);
        this.sprite.setTransform(7170);
        this.dir = (byte) MersenneRandom.nextRange(0, 1);
        // The start x is drawn from 0..1280, not minX..maxX, so an entity can begin outside the
        // walk range. y stays within minY..maxY.
        this.posX = MersenneRandom.nextRange(0, 1280);
        this.posY = MersenneRandom.nextRange(minY, maxY);
        this.facingLeft = MersenneRandom.nextRange(0, 1) == 0;
        this.sprite.setZoom(65536);
        this.bounds = new Rect2();
        this.target = new app.geom2.Vector2i(MersenneRandom.nextRange(minX, maxX), MersenneRandom.nextRange(minY, maxY));
        this.polar.setOrigin(this.posX, this.posY);
        this.polar.setTarget(this.target.x, this.target.y);
        this.targetIndex = this.polar.angle;
        this.facingLeft = this.target.x >= this.posX ? false : true;
    }

    /**
     * Resets this entity to an idle state.
     */
    public final void reset() {
        setState(0);
    }

    /**
     * Advances the current state, moves towards the target while walking, and
     * advances the sprite animation.
     */
    public final void update(final int delta) {
        this.elapsed = this.elapsed + delta;
        switch (this.state) {
            case 0: {
                // Rolls happen once per frame after waitLimit ms. A walk is tried first and state
                // 2 only if that roll misses, so the switch rate depends on frame rate.
                if (this.elapsed > RoundController.waitLimit) {
                    if (MersenneRandom.nextRange(0, 30) == 0) {
                        setState(1);
                        break;
                    } else if (MersenneRandom.nextRange(0, 30) == 0) {
                        setState(2);
                    }
                }
                break;
            }
            case 1: {
                // Step = speedScale * delta / 1000, clamped to 2..16. For example, 130 * 16 / 1000
                // = 2 and 130 * 100 / 1000 = 13.
                final int delta2 = Math.max(2, Math.min(16, RoundController.speedScale * delta / 1000));
                this.polar.setOrigin(this.posX, this.posY);
                this.polar.setLength(delta2);
                this.polar.setAngle(PolarPoint.angleBetween(this.target.x - this.posX, this.target.y - this.posY));
                this.posX = this.polar.getTarget().x;
                this.posY = this.polar.getTarget().y;
                // Distance is computed in 16.16 and then truncated. Stopping within 64 units,
                // which is more than the largest step of 16, ends the walk before it can pass the
                // target.
                final int dist = EvtaNex.fixedSqrt(this.target.x - this.posX << 0x10, this.target.y - this.posY << 0x10, 0x10000);
                final int idist = dist >> 0x10;
                if (idist < 0x40) {
                    setState(0);
                }
                break;
            }
            case 2: {
                if (this.elapsed > RoundController.waitLimit && MersenneRandom.nextRange(0, 30) == 0) {
                    setState(0);
                    break;
                }
                break;
            }
        }
        this.sprite.setPosition(this.posX, this.posY);
        this.sprite.flipped = this.facingLeft;
        // Animation advances only when draw reports the sprite inside bounds. Those bounds hold
        // whatever draw() last set.
        if (this.sprite.draw(this.bounds)) {
            this.sprite.advance(delta);
        }
    }

    /**
     * Renders the sprite when it lies within the screen widened by the margin.
     */
    public final void draw() {
        // The visible area is the 1280x768 screen grown by the margin on every side: x -320..1600,
        // y -320..1088.
        this.bounds.left = -RoundController.margin;
        this.bounds.top = -RoundController.margin;
        this.bounds.right = RoundController.margin + 1280;
        this.bounds.bottom = RoundController.margin + 768;
        if (this.sprite.draw(this.bounds)) {
            this.sprite.render();
        }
    }

    /**
     * Transitions to a new animation state and configures the sprite frame.
     */
    private void setState(final int newState) {
        this.state = newState;
        // Resetting elapsed restarts the waitLimit delay for each new state.
        this.elapsed = 0;
        switch (newState) {
            case 0: {
                this.sprite.setFrame(0);
                break;
            }
            case 1: {
                // Each walk picks a fresh target within the limits and faces toward it.
                this.target = new app.geom2.Vector2i(MersenneRandom.nextRange(RoundController.minX, RoundController.maxX), MersenneRandom.nextRange(RoundController.minY, RoundController.maxY));
                this.facingLeft = this.target.x < this.posX;
                this.sprite.setFrame(1);
                break;
            }
            case 2: {
                this.sprite.setFrame(5);
                break;
            }

            default:
                break;
        }
    }

    /** Returns true if the given screen point hits this entity's sprite. */
    public final boolean containsPoint(final int screenX, final int screenY) {
        return sprite.containsPoint(screenX, screenY);
    }
}
