/*
 * Manages a tray of four card slots. initialize lays out the tray background, panel and slot
 * buttons, scaling the shared coordinate tables once, and setupCards gives each card a sprite and
 * motion, fade and scale interpolators. update ticks those interpolators each frame and copies
 * their values onto the sprites, and render draws them in layer order. setMode fades the tray and
 * cards, resetSlot sends a card from its slot toward its target, and findSlot, tryCapture and
 * slotLocked decide which slots can still be picked. initialize must run before the methods that
 * use these arrays, because it creates them.
 */
package app.game.tray;

import app.core.state.HudLabels;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.media.Sprite;
import app.bridalix.game.IconWidget;
import app.viewport.Viewport;
import game.fog.FogGrid;

public final class HandTray {
    private static int mode      = 0;
    private static Viewport      trayBackground;
    private static Interpolator  trayOffset;
    private static Sprite[]      slots;
    private static Viewport[]    cardSprites;
    private static Interpolator[] cardCounters;
    private static PointInterpolator[] cardMotions;
    // Locked slots cannot be picked unless debug mode is on
    private static boolean[]     slotLocked;
    private static Viewport      panel;
    private static Interpolator[] cardTimers;
    private static boolean       scaled  = false;
    /**
     * Card sprite per slot. All the per-slot tables here line up by index 0 to 3.
     */
    private static short[]   cardSpriteIds = {8172, 8175, 8178, 8170};
    /**
     * Start point of each card's motion. initialize may halve it and shift it up, changing it in
     * place.
     */
    private static int[][]   slotPositions = {{454, 416}, {575, 416}, {715, 416}, {844, 416}};
    /**
     * End point of each card's motion in resetSlot. initialize scales it the same way as
     * slotPositions.
     */
    private static int[][] slotTargets = {{187, 851}, {468, 851}, {795, 851}, {1088, 851}};
    // Start and end values of the card timers
    private static int[] timerRange = {35000, 90000};
    private static short[]  slotSpriteIds = {16241, 16242, 16243, 16240};
    // Horizontal positions of the slot buttons
    private static int[] slotYs = {298, 528, 758, 988};

    /**
     * Per-index value given to the motion and scale interpolators in setupCards. Its index must be
     * 0 to 8.
     */
    private static int[] dropHeights = {60, 55, 50, 45, 50, 55, 60, 55, 50};
    private static int   slotSpacing = 41;
    private static boolean layoutAdjusted = false;

    /**
     * Returns the first slot whose sprite contains the point and that is unlocked, or any such
     * slot in debug mode. Returns -1 if none matches.
     */
    public static int findSlot(int x, int y) {
        int i;
        for (i = 0; i < slots.length; i++) {
            if (slots[i].containsPoint(x, y) && (!slotLocked[i] || ServerConfig.debugMode)) {
                return i;
            }
        }
        i = -1;
        return i;
    }

    public static IconWidget cardAt(int slot) {
        // Offsets the slot position by the WorldView screen and border sizes, then looks up the
        // widget there. The result may be null.
        Vector2i pos = new Vector2i(slotPositions[slot][0], slotPositions[slot][1]);
        pos.x += WorldView.baseScreenWidth - WorldView.tileSize;
        pos.y += WorldView.baseScreenHeight - WorldView.borderSize;
        IconWidget w = ViewRegistry.findView(pos);
        return w == null ? null : w;
    }

    public static void initialize() {
        mode = 0;
        // The tables are static and are changed in place, so this flag keeps repeat calls from
        // halving them again. For example, 454,416 becomes 227,208.
        if (!scaled) {
            scaled = true;
            if (ServerConfig.tutorialDone) {
                slotSpacing = slotSpacing / 2;
                for (int i = 0; i < slotPositions.length; i++) {
                    slotPositions[i][0] = slotPositions[i][0] / 2;
                    slotPositions[i][1] = slotPositions[i][1] / 2;
                }
                for (int i = 0; i < slotTargets.length; i++) {
                    slotTargets[i][0] = slotTargets[i][0] / 2;
                    slotTargets[i][1] = slotTargets[i][1] / 2;
                }
                for (int i = 0; i < slotYs.length; i++) {
                    slotYs[i] = slotYs[i] / 2;
                }
            }
        }
        cardSprites = new Viewport[4];
        cardMotions = new PointInterpolator[4];
        cardCounters = new Interpolator[4];
        cardTimers = new Interpolator[4];
        slotLocked = new boolean[4];
        // Creates fresh sprites and interpolators for every card each time the tray is
        // initialized.
        setupCards(0);
        trayOffset = new Interpolator(0, 30);
        trayBackground = new Viewport(8174);
        // The tray sits higher as the grid origin grows. With originY 100, the shift is 50, so the
        // tray is at y 718.
        int scaleFactor = FogGrid.originY / 2;
        int yPos = 768 - scaleFactor;
        // This vertical shift is also applied only once, since it edits the same shared tables.
        if (!layoutAdjusted) {
            layoutAdjusted = true;
            for (int i = 0; i < slotPositions.length; i++) {
                slotPositions[i][1] -= scaleFactor;
                slotTargets[i][1] -= scaleFactor;
            }
        }
        trayBackground.setPosition(640, yPos);
        trayBackground.alpha = trayOffset.value;
        panel = new Viewport(8180);
        panel.setPosition(640, yPos - slotSpacing);
        slots = new Sprite[cardSpriteIds.length];
        // Slot buttons take the panel's y, which is slotSpacing above the tray, and their x values
        // come from slotYs.
        yPos = panel.getPosition().y;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Sprite(slotSpriteIds[i]);
            slots[i].setPosition(slotYs[i], yPos);
            slots[i].setTransform(8179);
        }
    }

    public static void setupCards(int index) {
        for (int i = 0; i < 4; i++) {
            cardSprites[i] = new Viewport(cardSpriteIds[i]);
            cardSprites[i].alpha = 0;
            cardMotions[i] = new PointInterpolator(slotPositions[i][0], slotPositions[i][1], dropHeights[index], 4);
            cardCounters[i] = new Interpolator(0, 15);
            cardTimers[i] = new Interpolator(0, dropHeights[index], 4);
        }
    }

    public static boolean tryCapture(int slot) {
        // The slot's draw result against the card bounds decides the capture. A capture freezes
        // the slot animation and locks the slot, so findSlot skips it.
        boolean captured = slots[slot].draw(cardSprites[slot].bounds);
        if (captured) {
            slots[slot].setAnimationSpeed(0);
            slotLocked[slot] = true;
        }
        return captured;
    }
    public static void  clearFrame(){}
    public static void update(int delta) {
        // The background alpha is read before trayOffset ticks, and the panel alpha after.
        trayBackground.alpha = trayOffset.value;
        trayBackground.advance();
        trayOffset.tick(delta);
        panel.advance();
        panel.alpha = trayOffset.value;
        for (int i = 0; i < cardSprites.length; i++) {
            slots[i].advance(delta);
            cardCounters[i].tick(delta);
            cardMotions[i].tick(delta);
            cardTimers[i].tick(delta);
            // Each card follows its motion position, takes its alpha from its counter and takes
            // its scale from its timer.
            cardSprites[i].moveTo(cardMotions[i].current());
            cardSprites[i].alpha = cardCounters[i].value;
            cardSprites[i].scale = cardTimers[i].value;
        }
    }

    public static void render() {
        // Cards are drawn above the background but below the panel and slot buttons.
        trayBackground.drawCurrent();
        for (int i = 0; i < cardSprites.length; i++) {
            cardSprites[i].drawCurrent();
        }
        panel.drawCurrent();
        for (int i = 0; i < slots.length; i++) {
            slots[i].render();
        }
        FogGrid.idle();
    }

    public static void setMode(int newMode) {
        // Modes 0 and 1 fade the tray out, and mode 1 also fades every card. Modes 2 and 3 fade
        // the tray in. Any other value only changes mode.
        switch (newMode) {
            case 0:
                trayOffset.setTarget(0);
                break;
            case 1:
                trayOffset.setTarget(0);
                for (int i = 0; i < cardCounters.length; i++) {
                    cardCounters[i].setTarget(0);
                }
                break;
            case 2:
                trayOffset.setTarget(255);
                break;
            case 3:
                trayOffset.setTarget(255);
                break;
        }
        mode = newMode;
    }

    public static void resetSlot(int slot) {
        // This is skipped while the card is still moving. Otherwise the card jumps back to its
        // slot, moves toward its target, fades from 0 to 255, scales from 35000 to 90000, and the
        // slot becomes pickable again.
        if (!cardMotions[slot].isMoving()) {
            PointInterpolator interp = cardMotions[slot];
            int xPos = slotPositions[slot][0];
            int yPos = slotPositions[slot][1];
            interp.xAxis.reset(xPos);
            interp.yAxis.reset(yPos);
            cardMotions[slot].setTargets(slotTargets[slot][0], slotTargets[slot][1]);
            cardCounters[slot].reset(0);
            cardCounters[slot].setTarget(255);
            cardTimers[slot].reset(timerRange[0]);
            cardTimers[slot].setTarget(timerRange[1]);
            slotLocked[slot] = false;
        }
    }

    public static void unlockSlot(int slot) {
        // This sets the locked flag, so findSlot skips the slot unless debug mode is on.
        slotLocked[slot] = true;
    }

    public static void playEffect(int id) {
        // Shows the given id as a score label at the panel position.
        HudLabels.addScoreLabel(id, panel.getPosition().x, panel.getPosition().y);
    }
}
