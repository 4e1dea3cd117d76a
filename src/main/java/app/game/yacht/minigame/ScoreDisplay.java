/*
 * Draws the current value and multiplier as text on a viewport that slides vertically and jitters
 * a few pixels. setTarget stores new numbers and slides the panel to target. step swaps the
 * numbers in once the slider reaches target and, if the new score is not 0, slides back to
 * highTarget. Drawing happens only in mode 1, and setMode(1) runs init, which creates the slider
 * and scroller that step needs. bouncedLeft switches the label between "score X streak" and a
 * written-out sum.
 */
package app.game.yacht.minigame;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.render.cache.SpriteCache;
import app.view.camera.Viewport;

public final class ScoreDisplay {
    private static Viewport background;
    private static int      mode;
    private static boolean bouncedLeft;
    private static boolean initialized;
    private static boolean visible;
    private static boolean pendingBounce;
    private static int pendingScore;
    private static int score;
    private static int pendingStreak;
    private static int streak;
    private static int offset;
    private static int target;
    /**
     * These defaults are twice the sizes that init uses when ServiceConfig.pendingSync is set.
     */
    private static int highTarget = 170*2;
    private static int textWidth = 130*2;
    private static int labelBaseX = -65*2;
    private static int labelBaseY = 100*2;
    private static EasedValue slider;
    private static EasedPoint scroller;

    /**
     * Initializes viewport, texts, and tweening state for mini-game display elements.
     */
    public static void init() {
        // The initialized guard applies the sizing once, so repeated init calls never halve the
        // sizes twice.
        if (!initialized) {
            initialized = true;
            target = 384;
            if (ServiceConfig.pendingSync) {
                highTarget = 170;
                textWidth = 130;
                labelBaseX = -65;
                labelBaseY = 100;
            }
        }
        // Everything from here runs on every init: the slider restarts at target, the jitter
        // starts at 0, and pending swaps and bounces are cleared.
        offset = 192;
        
        slider = new EasedValue(target, 30);
        background  = new Viewport(8024);
        scroller = new EasedPoint(0, 0, 30);
        visible = false;
        pendingBounce = false;
        bouncedLeft = false;
    }

    public static void step(int ticks) {
        
        // The position is set from the values before this step's advance, so drawing lags the
        // easing by one step.
        background.setPosition(offset+scroller.getCurrent().x, 0+slider.value+scroller.getCurrent().y);
        background.commitSelection();
        slider.advance(ticks);
        scroller.advance(ticks);
        
        // A bounce waits until the slider reaches target, then flips the label style and slides
        // back to highTarget.
        if (pendingBounce) {
            if (slider.value == target) {
                bouncedLeft = !bouncedLeft;
                pendingBounce = false;
                slider.setTarget(highTarget);
            }
        }
        
        // On a random tick a new jitter offset between -5 and 5 is picked on each axis, and the
        // scroller eases toward it.
        if (MersenneTwister.nextRange(0, 10)==0) {
            scroller.setTargets(MersenneTwister.nextRange(-5,5), MersenneTwister.nextRange(-5,5));
        }
        
        // visible marks a pending swap; new numbers take effect only when the slider is at or past
        // target. A score of 0 leaves the panel at target.
        if (visible) {
            if (slider.value >= target) {
                visible = false;
                score = pendingScore;
                streak = pendingStreak;
                if (score > 0)
                    slider.setTarget(highTarget);
            }
        }
    }

    public static void setTarget(int newScore, int streak) {
        pendingScore = newScore;
        pendingStreak = streak;

        // New numbers are only stored here; score and streak change in step once the slide
        // finishes.
        slider.setTarget(target);
        visible = true;
    }


    public static void setBounce(boolean on) {
        // Asking for the style already in use does nothing; otherwise the panel slides to target
        // before flipping.
        if (on != bouncedLeft) {
            pendingBounce = true;
            slider.setTarget(target);
        }
    }

    /** Does nothing. */
    public static void noop() {}

    /** Sets the display mode; mode 1 initializes the display. */
    public static void setMode(int newMode) {
        mode = newMode;
        switch(mode) {
            case 1:
                init();
                break;
        }
        
    }

    /** Display text. */
    public static void draw() {
        if(mode == 1) {
            background.renderHome();
            int textX = labelBaseX+offset+scroller.getCurrent().x;
            int textY = (labelBaseY+slider.value+scroller.getCurrent().y);
            String label = score+"";
            if (!bouncedLeft) {
                label += (" X "+streak);
            } else {
                // The sum form repeats the score streak times: score 3 with streak 4 gives "3+3 +3
                // +3 ".
                for (int i=1; i < streak; i++)
                    label += ("+"+score+" ");
            }
            //Drawing text
            SpriteCache.drawText(textX, bouncedLeft && streak > 3 ? textY-15 : textY, 
                textWidth, 3*15, 
                label, 
                0x06, 0, 
                0x63, true);
        }
    }
}
