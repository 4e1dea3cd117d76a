/*
 * Draws a sprite layer at a fixed position plus a list of short-lived number labels. init must run
 * first, since it builds the atlas, the two label layers, the label list and the positioned layer
 * that the other methods use. The add methods push a TitleBanner or SubtitleBanner onto the list;
 * update advances the layer and every label by the time since its last call and clears the list
 * once no label is active, and draw renders the layer and then calls update on each label.
 */
package app.core.state;

import ItemList.ObjectList;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import app.timing.FrameTimer;
import b.a.a.d.p.banner.SubtitleBanner;
import b.a.a.d.p.banner.TextLayout;
import b.a.a.d.p.banner.TitleBanner;
import b.a.a.d.p.banner.Widget;
import game.fog.FogGrid;

public final class HudLabels {
    public static int labelX;
    public static int labelY;
    public static int labelSize;
    private static AnimatedSprite atlas;
    private static Sprite layer;
    private static short[] layerIds;
    private static Sprite bonusLayer;
    private static Sprite penaltyLayer;
    public static int startFrame;
    public static int stateActive;
    public static int stateDone;
    /**
     * Starts at 0, so the first update passes the whole FrameTimer.getElapsed() value as its
     * delta.
     */
    private static long lastTime;
    private static ObjectList labels;
    private static int alphaMax;
    private static int fadeFrames;
    private static int scaleMax;
    private static int scaleHalf;
    
    static {
        HudLabels.startFrame = 0;
        HudLabels.stateActive = 1;
        HudLabels.stateDone = 2;
        HudLabels.lastTime = 0L;
        HudLabels.alphaMax = 128;
        HudLabels.fadeFrames = 20;
        HudLabels.scaleMax = 256;
        HudLabels.scaleHalf = 128;
        HudLabels.layerIds = new short[] { 14539, 14538, 14537 };
    }
    
    public static void init() {
        // labelX and the layer's x are both FogGrid.originX + 910.
        HudLabels.labelX = FogGrid.originX + 960 - 50;
        HudLabels.labelY = 101;
        HudLabels.labelSize = 111;
        TextLayout.setSpacing(0, 444);
        (HudLabels.atlas = new AnimatedSprite(new AnimationFrame(2685, 6, 15, true), false)).scale = 32768;
        HudLabels.bonusLayer = new Sprite((short)12913);
        HudLabels.penaltyLayer = new Sprite((short)12912);
        HudLabels.labels = new ObjectList(16);
        (HudLabels.layer = new Sprite(HudLabels.layerIds)).setFrame(HudLabels.startFrame);
        HudLabels.layer.setTransform(4683);
        HudLabels.layer.setPosition(FogGrid.originX + 960 - 50, HudLabels.labelY);
    }
    
    /**
     * Places the label at the fixed point 640, 384.
     */
    public static void showScoreLabel(final int n) {
        addScoreLabel(n, 640, 384);
    }
    
    public static void addScoreLabel(final int n, final int n2, final int n3) {
        final String text = n + "";
        final TitleBanner titleBanner = new TitleBanner(HudLabels.atlas, 32, text, n2, n2, n3, n3 - 96, 255, 0, 32768, 49152, 0, 0, 750);
        HudLabels.labels.add(titleBanner);
    }
    
    /**
     * False before init, when layer is still null.
     */
    public static boolean isTouched(final int n, final int n2) {
        return HudLabels.layer != null && HudLabels.layer.containsPoint(n, n2);
    }
    
    public static void update() {
        final int n = (int)(FrameTimer.getElapsed() - HudLabels.lastTime);
        HudLabels.lastTime = FrameTimer.getElapsed();
        HudLabels.layer.advance(n);
        boolean b = true;
        for (int i = 0; i < HudLabels.labels.getSize(); ++i) {
            final Widget widget = (Widget)HudLabels.labels.get(i);
            widget.advance(n);
            if (widget.isActive()) {
                b = false;
            }
        }
        // Labels that finish early stay in the list and keep being advanced until the last one
        // finishes.
        if (b) {
            HudLabels.labels.clear();
        }
    }
    
    public static void tickTimer(final int n) {
        HudLabels.layer.setFrame(n);
    }
    
    /**
     * Bonus and penalty labels differ only in the layer they use.
     */
    public static void addBonusLabel(final int n, final int n2, final int n3) {
        final String text = n + "";
        final SubtitleBanner subtitleBanner = new SubtitleBanner(HudLabels.bonusLayer, 24, text, n2, n2, n3, n3 - 96, 255, 0, 65536, 98304, 0, 0, 750);
        HudLabels.labels.add(subtitleBanner);
    }
    
    public static void draw() {
        HudLabels.layer.render();
        for (int i = 0; i < HudLabels.labels.getSize(); ++i) {
            ((Widget)HudLabels.labels.get(i)).update();
        }
    }
    
    public static void addPenaltyLabel(final int n, final int n2, final int n3) {
        final String text = n + "";
        final SubtitleBanner subtitleBanner = new SubtitleBanner(HudLabels.penaltyLayer, 24, text, n2, n2, n3, n3 - 96, 255, 0, 65536, 98304, 0, 0, 750);
        HudLabels.labels.add(subtitleBanner);
    }
}
