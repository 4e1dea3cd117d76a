/*
 * Draws the currency counter panel and the numbers that float up when amounts change. init must
 * run first, since it builds the font sprite, the gem icons, the panel and the widget list that
 * the other methods use. Callers add labels, call update each frame to advance the panel and every
 * label by elapsed active time, then call draw to render them.
 */
package app.currency.tracking;

import app.collections.ObjectList;
import app.frame.FrameTimer;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import app.widget.Layout;
import app.widget.TextPopup;
import app.widget.TextTicker;
import app.widget.Widget;

public final class HudCounters {
    private static SpriteAnimator fontSheet;
    /**
     * Floating labels; they are kept until every one is inactive, then cleared together.
     */
    private static ObjectList widgets;
    private static AnimatedActor counterPanel;
    private static AnimatedActor sapphireIcon;
    private static AnimatedActor rubyIcon;
    /**
     * Panel anchor 26 pixels left of the 480-wide screen's right edge, shifted by
     * SpriteCache.offsetX.
     */
    public static int labelX;
    public static int labelY;
    public static int labelSize;
    /**
     * Frame-set indices passed to advance; init starts the panel on STATE_IDLE.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = 1;
    public static int STATE_DONE = 2;
    private static long lastUpdate = 0L;
    private static int panelWidth = 128;
    private static int panelHeight = 20;
    private static int maxValue = 256;
    private static int minValue = 128;
    private static short[] digitCodes = {
            14539, 14538, 14537
    };

    public static void init() {
        labelX = SpriteCache.offsetX + 480 - 26;
        labelY = 25;
        labelSize = 57;
        Layout.setLayout(0, 444);
        fontSheet = new SpriteAnimator(new AnimationClip(2685, 6, 15, true), false);
        fontSheet.scale = 32768;
        sapphireIcon = new AnimatedActor((short) 12913);
        rubyIcon = new AnimatedActor((short) 12912);
        widgets = new ObjectList(16);
        counterPanel = new AnimatedActor(digitCodes);
        counterPanel.switchFrameSet(STATE_IDLE);
        counterPanel.setTransform(4683);
        counterPanel.setWorldPos(SpriteCache.offsetX + 480 - 26, labelY);
    }

    public static void addCounter(int amount) {
        // Places the label at the fixed screen position 320, 192.
        addLabel(amount, 320, 192);
    }

    // Floating number that rises 48 pixels and fades out over 750 ms.
    public static void addLabel(int amount, int x, int y) {
        String digitText = amount + "";
        TextPopup popup = new TextPopup(fontSheet, 16, digitText, x, x,
                y, y - 48, 255, 0, 32768, 49152, 0, 0, 750);
        widgets.add(popup);
    }

    public static boolean isPointInside(int x, int y) {
        // False before init has created the panel.
        return counterPanel == null ? false :
                counterPanel.containsPoint(x, y);
    }

    public static void update() {
        // Milliseconds since the last update; the first call measures from 0, so its delta is the
        // whole active time so far.
        int delta = (int) (FrameTimer.getActiveTime() - lastUpdate);
        lastUpdate = FrameTimer.getActiveTime();
        counterPanel.advance(delta);
        boolean allFinished = true;

        for (int i = 0; i < widgets.getSize(); i++) {
            Widget w = (Widget) widgets.get(i);
            w.update(delta);

            if (w.isActive())
                allFinished = false;
        }

        // Finished labels are not removed one by one; the list only empties when none is active.
        if (allFinished)
            widgets.clear();
    }

    public static void advance(int state) {
        // Selects the panel's frame set, such as STATE_ACTIVE.
        counterPanel.switchFrameSet(state);
    }

    public static void addSapphireLabel(int amount, int x, int y) {
        String sapphireText = amount + "";
        // Same rise and duration as addLabel, but drawn with the sapphire icon; addRubyLabel
        // differs only in its icon.
        TextTicker ticker = new TextTicker(sapphireIcon, 12,
                sapphireText, x, x, y, y - 48, 255, 0, 65536, 98304,
                0, 0, 750);
        widgets.add(ticker);
    }

    public static void draw() {
        // The panel is drawn first, so the labels appear on top of it.
        counterPanel.drawAtOrigin();

        for (int i = 0; i < widgets.getSize(); i++) {
            Widget w = (Widget) widgets.get(i);
            w.draw();
        }
    }

    public static void addRubyLabel(int amount, int x, int y) {
        String rubyText = amount + "";
        TextTicker ticker = new TextTicker(rubyIcon, 12, rubyText,
                x, x, y, y - 48, 255, 0, 65536, 98304, 0, 0, 750);
        widgets.add(ticker);
    }
}
