/*
 * Animates a progress bar, a pair of countdown sprites, a swinging aim sprite and three tap icons.
 * Two eased values, speedMeter and powerMeter, are vertical offsets added to panelY: 160 pushes
 * their sprites down and 0 brings them up. setMode picks their targets and, in modes 1 and 2,
 * restarts progressMeter. update steps the values and, in modes 1 and 2, bounces progress between
 * 0 and 65536 and turns it into an AimVector angle. draw uses the stepped values. The icon taps
 * register only in StateMachine state 3.
 */
package app.game.hud;

public final class MeterPanel {
    private static app.anim.curve.EasedValue speedMeter;
    private static app.anim.curve.EasedValue powerMeter;
    private static app.anim.curve.EasedValue progressMeter;
    private static int meterY = 240;
    private static int panelY;
    private static app.view.camera.Viewport leftIcon;
    private static app.view.camera.Viewport rightIcon;
    private static app.geometry.heading.AimVector renderer;
    private static app.view.camera.Viewport centerIcon;
    private static boolean initialized = false;
    private static int mode;

    public static void init() {
        // meterY, the aim distance, is halved only on the first init when pendingSync is set, like
        // the other HUD tables.
        if (!initialized) {
            initialized = true;
            if (app.currency.tracking.ServiceConfig.pendingSync) {
                meterY /= 2;
            }
        }
        speedMeter = new app.anim.curve.EasedValue(160, 10);
        powerMeter = new app.anim.curve.EasedValue(160, 10);
        progressMeter = new app.anim.curve.EasedValue(0, 30, 1);
        renderer = new app.geometry.heading.AimVector();
        panelY = 280;
        mode = 0;
        leftIcon = new app.view.camera.Viewport(471);
        rightIcon = new app.view.camera.Viewport(472);
        centerIcon = new app.view.camera.Viewport(473);
        // The icons sit 26 px in from each side and at the centre (240), all at y 291 (320 - 29),
        // relative to the SpriteCache offsets.
        leftIcon.setPosition(app.render.cache.SpriteCache.offsetX + 26, app.render.cache.SpriteCache.offsetY + 320 - 29);
        rightIcon.setPosition(app.render.cache.SpriteCache.offsetX + 480 - 26, app.render.cache.SpriteCache.offsetY + 320 - 29);
        centerIcon.setPosition(app.render.cache.SpriteCache.offsetX + 240, app.render.cache.SpriteCache.offsetY + 320 - 29);
    }

    public static void setMode(int newMode) {
        mode = newMode;
        switch (mode) {
            case 0: {
                powerMeter.setTarget(160);
                speedMeter.setTarget(160);
                break;
            }
            case 1: {
                powerMeter.setTarget(0);
                speedMeter.setTarget(160);
                // Each entry into mode 1 or 2 restarts progress from 0 toward 65536. Mode 0 leaves
                // progress where it was, and any other mode value only stores the mode.
                progressMeter.reset(0);
                progressMeter.setTarget(65536);
                break;
            }
            case 2: {
                powerMeter.setTarget(160);
                speedMeter.setTarget(0);
                progressMeter.reset(0);
                progressMeter.setTarget(65536);
                break;
            }
        }
    }

    public static void release() {
        speedMeter = null;
        powerMeter = null;
        progressMeter = null;
        renderer = null;
        leftIcon = null;
        rightIcon = null;
        centerIcon = null;
    }

    public static int getProgress() {
        return progressMeter.value;
    }

    public static boolean isLeftTapped(int tapX, int tapY) {
        if (app.game.state2.StateMachine.getState() != 3) return false;
        return leftIcon.containsPoint(tapX, tapY);
    }

    public static boolean isRightTapped(int tapX, int tapY) {
        if (app.game.state2.StateMachine.getState() != 3) return false;
        return rightIcon.containsPoint(tapX, tapY);
    }

    public static boolean isCenterTapped(int tapX, int tapY) {
        // In every state except 3, this returns true without checking the position; only state 3
        // tests the centre icon's bounds.
        if (app.game.state2.StateMachine.getState() != 3
            && app.game.state2.StateMachine.getState() != 4
            && app.game.state2.StateMachine.getState() != 5) return true;
        if (app.game.state2.StateMachine.getState() == 4
            || app.game.state2.StateMachine.getState() == 5) return true;
        return centerIcon.containsPoint(tapX, tapY);
    }

    public static void update() {
        speedMeter.step();
        powerMeter.step();
        leftIcon.tick();
        rightIcon.tick();
        centerIcon.tick();
        switch (mode) {
            case 1:
            case 2: {
                progressMeter.step();
                // When the value reaches the top, the target flips to 0, and at 0 it flips back,
                // so progress keeps sweeping while the mode lasts.
                if (progressMeter.value >= 65536) {
                    progressMeter.setTarget(0);
                }
                if (progressMeter.value <= 0) {
                    progressMeter.setTarget(65536);
                }
                int originY = powerMeter.value + 358;
                int angle = app.currency.tracking.EvtaNex.roundToInt(progressMeter.value * 90) + 225;
                // Origin and distance are shifted left 16 bits, giving 16 fractional bits; with
                // powerMeter at 0 the origin is (240, 358) before the shift.
                renderer.setOrigin(240 << 16, originY << 16);
                renderer.setDistance(meterY << 16);
                renderer.setAngle(angle);
                break;
            }
        }
    }

    public static void draw() {
        app.render.cache.SpriteCache.initialize();
        int meterBaseY = panelY + speedMeter.value;
        int barY = meterBaseY + 10;
        app.render.ScreenRenderer.setColorRgb(0);
        app.render.ScreenRenderer.fillRect(117, barY - 19, 253, 38);
        app.render.ScreenRenderer.setColorRgb(0xFF0000);
        // The red fill is proportional to progress: 32768 * 253 / 65536 gives 126 px, and 65536
        // fills all 253. The largest product, 65536 * 253, fits in an int.
        app.render.ScreenRenderer.fillRect(117, barY - 19, progressMeter.value * 253 / 65536, 38);
        app.render.TextureManager.drawSprite(1353, 243, barY);
        int countdownY = panelY + powerMeter.value;
        app.render.TextureManager.drawSprite(1355, 240, countdownY);
        app.render.TextureManager.drawSprite(1356, 240, countdownY);
        // The aim sprite appears only once powerMeter has eased all the way to 0, which only mode
        // 1's target of 0 leads to.
        if (powerMeter.value == 0) {
            app.geometry.Point tip = renderer.copyTarget();
            app.render.TextureManager.drawSpriteFlipped(1361,
                app.currency.tracking.EvtaNex.roundToInt(tip.x),
                app.currency.tracking.EvtaNex.roundToInt(tip.y), false, renderer.angle);
        }
        // The icons are drawn only in state 3, the same state in which the tap checks look at
        // their bounds.
        if (app.game.state2.StateMachine.getState() == 3) {
            leftIcon.renderHome();
            rightIcon.renderHome();
            centerIcon.renderHome();
        }
    }
}
