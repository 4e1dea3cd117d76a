/*
 * Shows a short-lived banner: an AnimationPlayer carried by a PointTween from the start point
 * toward the target point. Alpha, level and offset interpolators feed the player's alpha, scale
 * and rotation and the label's scale, colour and style. Each render queues the label into the
 * shared Widget text queue and flushes it. update advances the motion and tweens and deactivates
 * the banner once elapsed exceeds duration.
 */
package app.economy.widget;

import app.animation.AnimationPlayer;
import app.ease.PointTween;
import app.easing.Interpolator;

public final class TimedBanner extends Widget {
    public int alpha;
    public int highLevel;
    public int lowLevel;
    public int slideOffset;
    public int elapsed;
    public int duration;
    String text;
    private PointTween motion;
    private Interpolator alphaTween;
    private Interpolator levelTween;
    private Interpolator offsetTween;
    AnimationPlayer renderer;
    public int startOffset;
    public int extraOffset;
    public int textInset;

    public TimedBanner(AnimationPlayer animationPlayer, int i, String string, int startX, int targetX, int velocityY, int targetY, int reserved1, int reserved2, int reserved3, int reserved4, int reserved5, int reserved6, int reserved7) {
        this.motion = new PointTween(startX, velocityY, 22, 1);
        this.motion.setTargets(targetX, targetY);
        this.alpha = 255;
        this.startOffset = 0;
        this.lowLevel = 128;
        this.highLevel = 192;
        this.slideOffset = 0;
        this.extraOffset = 0;
        this.duration = 750;
        this.textInset = 32;
        this.text = string;
        this.alphaTween = new Interpolator(255, 312, 7);
        this.alphaTween.setTarget(0);
        this.levelTween = new Interpolator(this.lowLevel, 312, 7);
        this.levelTween.setTarget(this.highLevel);
        this.offsetTween = new Interpolator(0, 312, 7);
        this.offsetTween.setTarget(0);
        this.renderer = animationPlayer;
        super.activate();
    }
    
    @Override
    public final void render() {
        if (this.active) {
            ScreenAnchor.configure(5, 444);
            int i = this.motion.getValue().x;
            int y = this.motion.getValue().y;
            this.renderer.setPosition(i, y);
            // The renderer alpha is 128 plus the alpha tween's value, capped at 255, so 200 gives
            // 255 and 50 gives 178.
            this.renderer.alpha = Math.min(255, 128 + this.alphaTween.getTarget());
            this.renderer.rotation = this.offsetTween.getTarget();
            // Shifting left by 8 turns the level into the 65536-based scale, so 128 gives 32768
            // (half size) and 192 gives 49152.
            this.renderer.scale = this.levelTween.getTarget() << 8;
            this.renderer.drawAtOrigin();
            int textX = 2 * this.textInset + i;
            textQueue.enqueue(textX, y - 21, this.text, this.levelTween.getTarget() << 8, this.alphaTween.getTarget(), this.offsetTween.getTarget());
            textQueue.drawAll();
        }
    }

    @Override
    public final void update(int i) {
        this.motion.advance();
        // The check runs before elapsed grows, so the banner stays active for one more update
        // after passing duration.
        if (this.elapsed > this.duration) {
            this.active = false;
        }
        this.alphaTween.step();
        this.levelTween.step();
        if (this.active) {
            this.renderer.advance(i);
            this.elapsed += i;
        }
    }
}
