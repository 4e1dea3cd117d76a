/*
 * Builds and drives the top HUD through static state. show loads a sprite range, creates the
 * icons, title and two side bars, and positions them from SpriteCache offsets. update advances
 * them each frame, moves both bars to fadeTimer's eased height and rebuilds the currency label
 * texts only when their values change. setDialogOpen retargets fadeTimer between panelX and midY.
 * hide releases the sprite range and the bars, so show must run before update.
 */
package app.game.overlay;

import app.anim.curve.EasedValue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.ServiceConfig;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;

public final class HudLayer {
    private static int mode;
    private static int labelX;
    private static int labelY;
    private static Viewport menuIconA;
    private static Viewport iconB;
    private static Viewport iconC;
    private static Viewport iconD;
    private static Viewport iconE;
    private static Viewport badge;
    private static Viewport compassIcon;
    private static AnimatedActor title;
    private static AnimatedActor leftBar;
    private static AnimatedActor rightBar;
    private static String labelA = "";
    private static String labelB = "";
    private static String labelC = "";
    private static String labelD = "";
    /**
     * Halved once, on the first call to show.
     */
    private static int[] BUTTON_SIZES = {64, 24, 148, 22};
    private static boolean dialogOpen;
    private static EasedValue fadeTimer;
    private static EasedValue idleTimer;

    private static int selected = -1;
    private static int pressed = 0;

    private static int iconY2;

    private static int midY;
    private static int panelX;
    private static int labelRightX;
    private static int[] DIALOG_SIZES = {300, 500};

    private static boolean initialized = false;

    /**
     * These start at -1, so the first update builds the label texts for any count other than -1.
     */
    private static int lastPrimary = -1;
    private static int lastSecondary = -1;
    private static int lastPlaceholder = -1;
    private static int lastPressed = -1;
    private static int[] STEP_TABLE = {0, 1, 5, 10, 15, 20, 25, 30, 40, 50};

    /**
     * Ten frame sets, of which the last differs. update picks one each frame from
     * ScriptPlayer.counters[0]; RIGHT_FRAMES uses counters[1] the same way.
     */
    private static short[] LEFT_FRAMES = {14602,
            14602,
            14602,
            14602,
            14602,
            14602,
            14602,
            14602,
            14602,
            14603
    };

    private static short[] RIGHT_FRAMES = {
            14600,
            14600,
            14600,
            14600,
            14600,
            14600,
            14600,
            14600,
            14600,
            14601
    };

    public static void show() {
        mode = 0;

        if (!initialized) {
            initialized = true;
            // Computed once against SpriteCache.offsetY at the first show, so later offset changes
            // don't move them.
            panelX = 505 - SpriteCache.offsetY;

            // The open dialog eases the bars to midY.
            midY = 384 - SpriteCache.offsetY;
            for (int i = 0; i < BUTTON_SIZES.length; i++)
                BUTTON_SIZES[i] = BUTTON_SIZES[i] / 2;
        }

        // hide releases the same start and count.
        SpriteCache.loadRange(4599, 45);
        leftBar = new AnimatedActor(LEFT_FRAMES);
        rightBar = new AnimatedActor(RIGHT_FRAMES);
        fadeTimer = new EasedValue(panelX, 10);
        // dialogOpen persists across shows, so this call retargets fadeTimer to panelX only when
        // the previous state was open.
        setDialogOpen(false);
        menuIconA = new Viewport(4628);
        iconB = new Viewport(4603);
        iconC = new Viewport(4602);
        compassIcon = new Viewport(4729);
        badge = new Viewport(4629);
        iconD = new Viewport(4635);
        iconE = new Viewport(4636);
        title = new AnimatedActor((short) 14539);
        title.setTransform(4683);

        title.setWorldPos(HudCounters.labelX - (HudCounters.labelSize), HudCounters.labelY);
        int rx = SpriteCache.offsetX;
        int ry = SpriteCache.offsetY;

        menuIconA.setPosition(rx, ry);
        iconB.setPosition(rx + 21, ry + 31);
        iconC.setPosition(rx + 21, ry + 31 + 28 + 2);
        badge.setPosition(rx + 86, ry + 72);
        // The badge is shown only while not logged in.
        badge.visible = !ServiceConfig.loggedIn;
        iconD.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
        iconE.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);

        int offsetX = SpriteCache.offsetX + 480;
        int offsetY = SpriteCache.offsetY + 56;
        rx += 21;
        labelX = rx + 12;
        labelY = ry + 31 - 7;
        labelRightX = labelX;
        iconY2 = labelY + 28 + 2;
        // compassIcon is placed from its own target: 0.75 of its x back from offsetX+480 and 0.8
        // of its y below offsetY+56. A target of (100, 50) gives (offsetX+405, offsetY+96).
        int targetX = compassIcon.getTarget().x;
        int targetY = compassIcon.getTarget().y;
        int right = offsetX - (int) (targetX * 0.75f);
        int top = offsetY + (int) (targetY * 0.80f);
        compassIcon.setPosition(right, top);
        idleTimer = new EasedValue(0,
                15);
        selected = -1;
        pressed = 0;
    }

    public static void update(int elapsed) {

        menuIconA.commitSelection();
        iconC.commitSelection();
        iconB.commitSelection();
        badge.commitSelection();
        title.advance(elapsed);
        rightBar.advance(elapsed);
        leftBar.advance(elapsed);
        iconD.commitSelection();
        iconE.commitSelection();

        fadeTimer.step();
        idleTimer.step();
        // Both bars share fadeTimer's y. The right bar's x mirrors the left bar's about 640.
        rightBar.setWorldPos(640 - SpriteCache.offsetX, fadeTimer.value);
        leftBar.setWorldPos(SpriteCache.offsetX, fadeTimer.value);
        leftBar.switchFrameSet(ScriptPlayer.counters[0]);
        rightBar.switchFrameSet(ScriptPlayer.counters[1]);

        // Rebuild the label texts only when the shown values change
        if (lastPrimary != ServiceConfig.dataSet.currentCrowns) {
            labelA = "" + ServiceConfig.dataSet.currentCrowns;
        }
        if (lastSecondary != ServiceConfig.dataSet.currentRubies) {
            labelB = "" + ServiceConfig.dataSet.currentRubies;
        }

        // Stored after the checks, so the next frame compares against this frame's values.
        lastPrimary = ServiceConfig.dataSet.currentCrowns;
        lastSecondary = ServiceConfig.dataSet.currentRubies;
        lastPressed = pressed;
    }

    public static void setMode(int mode) {
        HudLayer.mode = mode;
    }

    public static void setDialogOpen(boolean dialogOpen) {
        // Retargeting only on a change keeps repeated calls from restarting the ease.
        if (HudLayer.dialogOpen != dialogOpen) {
            if (dialogOpen) {
                fadeTimer.setTarget(midY);
            } else {
                fadeTimer.setTarget(panelX);
            }
        }
        HudLayer.dialogOpen = dialogOpen;
    }

    public static void hide() {
        // update needs show to run again afterwards, because the bars are left null.
        TextureManager.releaseSpriteRange(4599, 45);
        leftBar = null;
        rightBar = null;
    }

}
