/*
 * Builds and draws one map marker from a TowerRecord: a body sprite, a shadow sprite, a
 * level-dependent frame sprite, name and level text, and a progress bar anchored to a Camera focus
 * point. The constructor fixes every position once from HudLayout and the record's style index.
 * Each tick, advance picks the frame column from the completed level count and eases the meter
 * towards the fraction of the way to the next threshold. draw recomputes the culling rectangle
 * that advance also tests, so advance culls against the rectangle from the most recent draw.
 */
package app.cooking;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.CurrencyTracker;
import app.economy.GameState;
import app.economy.MersenneTwister;
import app.ease.Interpolator;
import app.font.FontTable;
import app.font.Screen;
import app.game.board3.HudLayout;
import app.geometry2.Point2D;
import app.mathutil.StringTable;
import app.render.tiles.TileCache;
import app.viewport2.Camera;
import app.webservice.TowerRecord;

public final class MarkerView
{
    private TowerRecord info;
    private int typeIndex;
    private Point2D center;
    private SpritePlayer body;
    private Point2D anchor;
    private SpritePlayer shadow;
    private SpritePlayer frame;
    private Camera glow;
    private Interpolator meter;
    /**
     * Static and reassigned by every constructor, so all markers share the last value read.
     */
    private static String label;
    private static int margin;
    /**
     * Percent offsets scaled by HudLayout dimensions in the constructor to place the body and the
     * frame relative to the layout base point.
     */
    private static Point2D iconSize = new Point2D(0x41, 0x14);
    private static Point2D barSize = new Point2D(0x5a, 0x19);
    private Rect2 bounds = new Rect2();

    /**
     * Indexed by style index, then by level clamped to the last column, so any level of 10 or more
     * shows column 10.
     */
    public static short[][] frameCodes = {
            {0x32BB, 0x32BC, 0x32BD, 0x32BE, 0x32BF, 0x32C0, 0x32C1, 0x32C2, 0x32C3, 0x32C4, 0x32C5}, 
            {0x32C6, 0x32C7, 0x32C8, 0x32C9, 0x32CA, 0x32CB, 0x32CC, 0x32CD, 0x32CE, 0x32CF, 0x32D0}, 
            {0x32D1, 0x32D2, 0x32D3, 0x32D4, 0x32D5, 0x32D6, 0x32D7, 0x32D8, 0x32D9, 0x32DA, 0x32DB}, 
            {0x32DC, 0x32DD, 0x32DE, 0x32DF, 0x32E0, 0x32E1, 0x32E2, 0x32E3, 0x32E4, 0x32E5, 0x32E6}, 
            {0x32E7, 0x32E8, 0x32E9, 0x32EA, 0x32EB, 0x32EC, 0x32ED, 0x32EE, 0x32EF, 0x32F0, 0x32F1}, 
            {0x32F2, 0x32F3, 0x32F4, 0x32F5, 0x32F6, 0x32F7, 0x32F8, 0x32F9, 0x32FA, 0x32FB, 0x32FC}, 
            {0x32FD, 0x32FE, 0x32FF, 0x3300, 0x3301, 0x3302, 0x3303, 0x3304, 0x3305, 0x3306, 0x3307}, 
            {0x3308, 0x3309, 0x330A, 0x330B, 0x330C, 0x330D, 0x330E, 0x330F, 0x3310, 0x3311, 0x3312}, 
            {0x3313, 0x3314, 0x3315, 0x3316, 0x3317, 0x3318, 0x3319, 0x331A, 0x331B, 0x331C, 0x331D}, 
            {0x32DC, 0x32DD, 0x32DE, 0x32DF, 0x32E0, 0x32E1, 0x32E2, 0x32E3, 0x32E4, 0x32E5, 0x32E6}, 
            {0x32DC, 0x32DD, 0x32DE, 0x32DF, 0x32E0, 0x32E1, 0x32E2, 0x32E3, 0x32E4, 0x32E5, 0x32E6}
        };
    /**
     * Paired by index with secondaryCodes; both are indexed by the record's style index, so that
     * index must stay below 11.
     */
    public static short[] primaryCodes = {0x3915, 0x3917, 0x3919, 0x391B, 0x391D, 0x3921, 0x3923, 0x3925, 0x3927, 0x391F, 0x3929};
    public static short[] secondaryCodes = {0x3916, 0x3918, 0x391A, 0x391C, 0x391E, 0x3922, 0x3924, 0x3926, 0x3928, 0x3920, 0x392A};

    public MarkerView(TowerRecord record)
    {
        // Culling margin in pixels, used by draw to widen the visible rectangle on every side.
        margin = 0xa0;
        label = StringTable.getString(0x100002);
        this.info = record;
        this.typeIndex = GameState.serviceTable.towerDefinitions[record.idA].styleIndex;
        Point2D base = HudLayout.positionFor(record.idB, record.kind);
        // The x offset scales by layoutHeight and the y offset by layoutWidth; with layoutHeight
        // 200 the x offset is 200*65/100 = 130.
        this.center = new Point2D(base.x + HudLayout.layoutHeight * iconSize.x / 100, base.y + HudLayout.layoutWidth * iconSize.y / 100);
        short s = primaryCodes[this.typeIndex];
        this.body = new SpritePlayer(s);
        this.body.setPosition(this.center);
        this.body.setFromPacked(0x1382);
        this.anchor = new Point2D(base.x + HudLayout.layoutHeight * barSize.x / 100, base.y + HudLayout.layoutWidth * barSize.y / 100);
        s = secondaryCodes[this.typeIndex];
        this.shadow = new SpritePlayer(s);
        this.shadow.setPosition(this.anchor);
        this.shadow.setFromPacked(0x1384);
        short[] codes = frameCodes[this.typeIndex];
        this.frame = new SpritePlayer(codes);
        this.frame.setPosition(this.anchor);
        // Random starting opacity between 0 and 10000, so markers built together do not look
        // identical.
        this.frame.setOpacity(MersenneTwister.nextIntInRange(0, 0x2710));
        // Bar anchor sits 55 pixels left of the centre and 10% of the body's target height below
        // it.
        int glowX = (this.center.x - 55);
        int glowY = (this.center.y + this.body.getTarget().y * 10 / 100);
        this.glow = new Camera(0x1383);
        this.glow.setFocusPosition(glowX, glowY);
        // Meter values are 16.16 fixed point, where 65536 means a full bar.
        this.meter = new Interpolator(0, 15);
    }

    /**
     * Recomputed from the record's score on each call rather than cached, so it follows score
     * changes at once.
     */
    public final int getLevel()
    {
        return CurrencyTracker.countCompletedLevels(this.info.idC);
    }

    public final TowerRecord getInfo()
    {
        return this.info;
    }

    public final void advance(int step)
    {
        // Skips all animation when the frame lies outside the rectangle from the last draw.
        if (!this.frame.intersects(this.bounds))
            return;
        int i = Math.min(frameCodes[this.typeIndex].length - 1, getLevel());
        this.frame.setFrame(i);
        this.frame.advance(step);
        this.shadow.advance(step);
        this.body.advance(step);
        this.glow.finishTransition();
        // progress towards the next level threshold, in 16.16 fixed point
        int j;
        if (getLevel() < GameState.serviceTable.levelThresholds.length)
        {
            // Level 0 measures from zero; e.g. thresholds {100, 300}, level 1, score 200 gives
            // (200-100)/(300-100)*65536 = 32768.
            int previous = getLevel() > 0 ? GameState.serviceTable.levelThresholds[(getLevel() - 1)] : 0;
            i = previous;
            j = (int)((float)(this.info.idC - i) / (GameState.serviceTable.levelThresholds[getLevel()] - i) * 65536.0F);
        }
        else
        {
            // Past the last threshold, the table's final step size is repeated, so this branch
            // needs at least two thresholds.
            i = GameState.serviceTable.levelThresholds.length - 1;
            int k = getLevel() - GameState.serviceTable.levelThresholds.length;
            int m = GameState.serviceTable.levelThresholds[i] - GameState.serviceTable.levelThresholds[(i - 1)];
            // E.g. thresholds {100, 300}, level 3: k = 1, m = 200, n = 500, and score 600 gives
            // 100/200*65536 = 32768.
            int n = k * m + GameState.serviceTable.levelThresholds[(GameState.serviceTable.levelThresholds.length - 1)];
            j = (int)((float)(this.info.idC - n) / m * 65536.0F);
        }
        // Capped at a full bar; the meter then eases towards the target over its own steps.
        this.meter.setTarget(Math.min(65536, j));
        this.meter.advance();
    }

    public final void draw(Point2D origin)
    {
        // Screen area 1280 by 768 widened by the margin on each side, giving 1600 by 1088 when the
        // margin is 160.
        this.bounds.left = (origin.x - margin);
        this.bounds.top = (origin.y - margin);
        this.bounds.right = (this.bounds.left + 1280 + margin * 2);
        this.bounds.bottom = (this.bounds.top + 768 + margin * 2);
        if (!this.frame.intersects(this.bounds))
            return;
        // Draw order puts the frame above the shadow and the body beneath both.
        this.body.draw(origin, 0);
        this.shadow.draw(origin, 0);
        this.frame.draw(origin, 0);
        int i = FontTable.measureText(this.info.nameText, 2);
        // Name text is centred on the marker centre and placed 37% of the body's target height
        // below it.
        TileCache.drawSprite(this.center.x - origin.x - i / 2, this.center.y - origin.y + this.body.getTarget().y * 37 / 100, i, i, this.info.nameText, 2, 0, 99, false);
        // Level label is the shared label string followed by the level number, placed 25% of the
        // body height above the centre.
        i = FontTable.measureText(label + getLevel(), 2);
        TileCache.drawSprite(this.center.x - origin.x - i / 2, this.center.y - origin.y - this.body.getTarget().y * 25 / 100, i, i, label + getLevel(), 2, 0, 99, false);
        // Maps the 16.16 meter value to a width of at most 111 pixels; a half-full meter (32768)
        // gives 55.
        int j = (int)(111.0F * this.meter.value / 65536.0F);
        int k = this.glow.getFocus().x - origin.x;
        int m = this.glow.getFocus().y - origin.y;
        Screen.setColorRgb(5930278);
        // The bar is filled at the glow focus before the glow itself is drawn over it.
        TileCache.drawOverlay(k, m, j, 8);
        this.glow.draw(origin, 0);
    }

    public final boolean intersects(Rect2 rect)
    {
        return this.body.intersects(rect);
    }

    public final int getFrameIndex()
    {
        return this.frame.frameKeys;
    }

    /**
     * getX and getY return the same pair the constructor passed to HudLayout.positionFor.
     */
    public final int getX()
    {
        return this.info.idB;
    }

    public final int getY()
    {
        return this.info.kind;
    }
}
