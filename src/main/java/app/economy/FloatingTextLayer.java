/*
 * Manages a HUD score sprite and a list of short-lived number popups, and updates and draws them
 * every frame. init must run first, because it builds the sprites, the font animation and the
 * popup list that every other method uses; only isTouched checks for null. The add methods append
 * a TimedBanner or TimedGauge to the shared list. update advances the score sprite and every popup
 * by the time since its previous call, and draw renders the score sprite first and then the popups
 * over it in insertion order.
 */
package app.economy;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.animation.SpritePlayer;
import app.collections2.ObjectList;
import app.economy.widget.ScreenAnchor;
import app.economy.widget.TimedBanner;
import app.economy.widget.TimedGauge;
import app.economy.widget.Widget;
import app.zenrivel.FrameTimer;
import app.render.tiles.TileCache;

public final class FloatingTextLayer
{
    public static void init()
    {
        // The HUD anchor sits 50 to the left of TileCache.offsetX + 1280, and the score sprite is
        // placed at that same point.
        hudX = TileCache.offsetX + 1280 - 50;
        hudY = -5;
        hudSpacing = 111;
        ScreenAnchor.configure(0, 444);
        fontAtlas = new AnimationPlayer(new AnimationSequence(2685, 6, 15, true), false);
        fontAtlas.scale = 32768;
        rubyCounter = new SpritePlayer((short)12913);
        sapphireCounter = new SpritePlayer((short)12912);
        popups = new ObjectList(16);
        scoreDisplay = new SpritePlayer(fontIds);
        scoreDisplay.setFrame(ALIGN_LEFT);
        scoreDisplay.setFromPacked(4683);
        scoreDisplay.setPosition(TileCache.offsetX + 1280 - 50, hudY);
    }

    public static void addScoreText(int value)
    {
        addText(value, 640, 384);
    }

    public static void addText(int value, int x, int y)
    {
        String text = value + "";
        // Each popup gets its own widget but shares fontAtlas, so every text popup draws with the
        // same font animation.
        TimedBanner banner = new TimedBanner(fontAtlas, 32, text, x, x, y, y - 96, 255, 0, 32768, 49152, 0, 0, 750);
        popups.add(banner);
    }

    public static boolean isTouched(int x, int y)
    {
        return scoreDisplay == null ? false : scoreDisplay.contains(x, y);
    }

    public static void update()
    {
        // Elapsed time is measured between calls to update, and the first call measures from 0, so
        // it covers all active time so far.
        int elapsed = (int)(FrameTimer.getActiveTime() - lastUpdateMillis);
        lastUpdateMillis = FrameTimer.getActiveTime();
        scoreDisplay.advance(elapsed);
        boolean allDone = true;

        for (int index = 0; index < popups.getSize(); ++index)
        {
            Widget widget = (Widget)popups.get(index);
            widget.update(elapsed);

            if (widget.isActive())
            {
                allDone = false;
            }
        }

        // Finished popups are not removed one at a time. They stay in the list, still updated and
        // drawn, until every popup is inactive, and then the list is cleared at once.
        if (allDone)
        {
            popups.clear();
        }
    }

    public static void advanceTimers(int frame)
    {
        scoreDisplay.setFrame(frame);
    }

    public static void addRubyPopup(int amount, int x, int y)
    {
        String text = amount + "";
        // Ruby and sapphire popups draw with their own counter sprite instead of fontAtlas.
        TimedGauge gauge = new TimedGauge(rubyCounter, 24, text, x, x, y, y - 96, 255, 0, 65536, 98304, 0, 0, 750);
        popups.add(gauge);
    }

    public static void draw()
    {
        scoreDisplay.drawAtStart();

        for (int index = 0; index < popups.getSize(); ++index)
        {
            Widget widget = (Widget)popups.get(index);
            widget.render();
        }
    }

    public static void addSapphirePopup(int amount, int x, int y)
    {
        String text = amount + "";
        TimedGauge gauge = new TimedGauge(sapphireCounter, 24, text, x, x, y, y - 96, 255, 0, 65536, 98304, 0, 0, 750);
        popups.add(gauge);
    }

    public static int hudX;
    public static int hudY;
    public static int hudSpacing;
    private static SpritePlayer scoreDisplay;
    private static AnimationPlayer fontAtlas;
    private static ObjectList popups;
    private static SpritePlayer rubyCounter;
    private static SpritePlayer sapphireCounter;
    public static int ALIGN_LEFT = 0;
    public static int ALIGN_CENTER = 1;
    public static int ALIGN_RIGHT = 2;
    private static long lastUpdateMillis = 0L;
    private static int popupWidth = 128;
    private static int popupGap = 20;
    private static int popupMaxHeight = 256;
    private static int popupMinHeight = 128;
    private static short[] fontIds = new short[] {(short)14539, (short)14538, (short)14537};
}
