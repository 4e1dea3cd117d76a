package app.game.battle;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import synth.envelope.EnvelopeGenerator;
import app.game.world.view.HudLayout;
import app.geometry.Point;
import app.sprite.AnimatedActor;

/**
 * Sprite with a shadow, placed at a random spot in a grid slot, that scales up
 * and fades out once started.
 */
public final class ScenePainter {
    
    private static int margin;

    private short[][] spriteFrames = {
        {4965, 4964, 4966},
        {4965, 4964, 4966},
        {4992, 4979, 4987},
    };
    
    private short[][] altSpriteFrames = {
        {14608, 14606, 14607},
        {14608, 14606, 14607},
        {14611, 14610, 14612},
    };

    private static int frameLimit = 311;
    private EnvelopeGenerator frameCounter;
    private EasedValue animator;
    private AnimatedActor mainSprite, shadowSprite;
    private Rect2 clipBounds = new Rect2();
    private Point offset;
    private boolean finished;
    private boolean active;
    private int frameIndex;

    /**
     * Creates the actor and places it at a random position within the grid slot.
     */
    public ScenePainter(int mood, short slotIndex) {
        // The field is static, so every new instance sets it for all instances.
        margin = 80;
        int variant = ServiceConfig.mode;
        // Any mode at or beyond the row count falls back to row 0.
        if (variant >= spriteFrames.length) variant = 0;
        
        // The same column picks the main frame here and the shadow frame set below, so both
        // sprites match.
        this.frameIndex = MersenneTwister.nextRange(0, spriteFrames[variant].length - 1);
        mainSprite = new AnimatedActor((short) 14605, 
        	new short[] { 4963 }, 
        	new short[] { this.spriteFrames[variant][frameIndex] });
        shadowSprite = new AnimatedActor(altSpriteFrames[variant]);
        
        // Keeps the sprite 33 units inside each side edge of its slot.
        int xPos = HudLayout.getSlotPoint(mood, slotIndex).x + MersenneTwister.nextRange(33, HudLayout.gridSpacing - 33);
        int yPos = HudLayout.getSlotPoint(mood, slotIndex).y + HudLayout.laneWidth;

        mainSprite.setTransform(4963);
        mainSprite.setWorldPos(xPos, yPos);
        mainSprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        shadowSprite.setWorldPos(xPos, yPos);
        shadowSprite.visible = false;
        shadowSprite.switchFrameSet(frameIndex);
        shadowSprite.setFrameIndex(0);

        frameCounter = new EnvelopeGenerator(10);
        animator = new EasedValue(0, 20);
        animator.setTarget(255);

        finished = false;
        active = false;
        offset = new Point();
    }

    /**
     * Starts the scale-up and fade-out and shows the shadow sprite.
     */
    public void start() {
        frameCounter.reset(32768);
        animator.setTarget(0);
        active = true;

        ActionQueue.scheduleWithDefault(1257);

        // Screen position: world position relative to the last camera focus.
        int yield = ServiceConfig.dataSet.crownsPerGiftFound;
        Point destCoord = mainSprite.getWorldPos();
        destCoord.x -= offset.x;
        destCoord.y -= offset.y;
        
        HudCounters.addLabel(yield, destCoord.x, destCoord.y);
        CurrencyTracker.logSpend(yield, 0, 0, "");

        shadowSprite.visible = true;
        shadowSprite.setFrameIndex(0);
    }

    /**
     * Advances the animation while inside the clip bounds and marks the actor
     * finished once it has faded out.
     */
    public void update(int span) {
        if (mainSprite.intersects(clipBounds)) {
            mainSprite.advance(span);
            shadowSprite.advance(span);

            // The envelope level is added to the base 0x10000, so a level of 32768 gives 0x18000.
            mainSprite.setScale(0x10000 + frameCounter.currentLevel);
            mainSprite.opacity = animator.value;

            frameCounter.advance(span);
            animator.step();

            // Finishing needs start() to have run, opacity below 5 and the shadow's frame set
            // done; because this sits inside the clip check, an actor outside the clip bounds
            // never finishes.
            if (active && animator.value < 5 && shadowSprite.frameSet.isFinished()) {
                finished = true;
            }
        }
    }

    /**
     * Updates the clip bounds around the camera focus and draws the sprites.
     */
    public void follow(Point focus) {
        clipBounds.left = focus.x - margin;
        clipBounds.top = focus.y - margin;
        // The clip is the 640 by 384 view plus margin on every side; with margin 80 that is 800 by
        // 544.
        clipBounds.right = clipBounds.left + 640 + (margin * 2);
        clipBounds.bottom = clipBounds.top + 384 + (margin * 2);

        if (mainSprite.intersects(clipBounds)) {
            mainSprite.drawRotated(focus, 0);
            shadowSprite.drawRotated(focus, 0);
        }

        // Saved after drawing so start() can turn the world position into a screen position.
        offset.copyFrom(focus);
    }

    public boolean isFinished() { return finished; }
    
    /**
     * Only actors that have not been started count.
     */
    public boolean isVisibleIn(Rect2 clip) { return !active && mainSprite.intersects(clip); }
}
