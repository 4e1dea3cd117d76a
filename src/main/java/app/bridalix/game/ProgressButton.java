package app.bridalix.game;

import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.evtanex.StringTable;
import game.fog.FogGrid;
import app.game.soap.LevelStats;
import app.game.soap.TimeRecord;
import app.game.tray.WorldView;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.viewport.Viewport;

/**
 * One button built from a {@link TimeRecord} and its {@link LevelStats}.
 *
 * <p>Draws a frame sprite chosen by kind and index, a second sprite and,
 * in mode 3 for kind 3, an overlay. While the record's deadline lies in
 * the future the button is dimmed and shows the remaining time as
 * text.</p>
 */
public final class ProgressButton {
    /** Slot taken from {@link #slotOrder} by kind. */
    public int slot;

    /** Kind taken from the record. */
    private int kind;

    /** Index taken from the record. */
    private int index;

    /** Frame ids indexed by [kind][index]. */
    public static short[][] frameIds = {
        {(short)15956, (short)15956, (short)15958, (short)15957, (short)15955},
        {(short)15959, (short)15967, (short)15968, (short)15982, (short)15960, (short)15969, (short)15970, (short)15977, (short)15961, (short)15965, (short)15966, (short)15978, (short)15962, (short)15971, (short)15972, (short)15979, (short)15963, (short)15973, (short)15974, (short)15980, (short)15964, (short)15975, (short)15976, (short)15981},
        {(short)16007, (short)15983, (short)15990, (short)15991, (short)16004, (short)15984, (short)15993, (short)15994, (short)16005, (short)15985, (short)15992, (short)15989, (short)16006, (short)15986, (short)15995, (short)15996, (short)16001, (short)15987, (short)15997, (short)15998, (short)16002, (short)15988, (short)15999, (short)16000, (short)16003},
        {(short)16008, (short)16015, (short)16016, (short)16027, (short)16009, (short)16020, (short)16021, (short)16028, (short)16010, (short)16017, (short)16014, (short)16029, (short)16011, (short)16022, (short)16023, (short)16030, (short)16012, (short)16024, (short)16025, (short)16031, (short)16013, (short)16018, (short)16019, (short)16026},
        {(short)16057, (short)16065, (short)16066, (short)16077, (short)16058, (short)16073, (short)16074, (short)16078, (short)16059, (short)16063, (short)16064, (short)16079, (short)16060, (short)16070, (short)16071, (short)16080, (short)16061, (short)16072, (short)16067, (short)16075, (short)16062, (short)16068, (short)16069, (short)16076},
    };

    /** Second frame ids indexed by [kind][index]. */
    public static short[][] altFrameIds = {
        {(short)12904, (short)12904, (short)12904, (short)12904, (short)12904},
        {(short)15959, (short)15967, (short)15968, (short)15982, (short)15960, (short)15969, (short)15970, (short)15977, (short)15961, (short)15965, (short)15966, (short)15978, (short)15962, (short)15971, (short)15972, (short)15979, (short)15963, (short)15973, (short)15974, (short)15980, (short)15964, (short)15975, (short)15976, (short)15981},
        {(short)16007, (short)15983, (short)15990, (short)15991, (short)16004, (short)15984, (short)15993, (short)15994, (short)16005, (short)15985, (short)15992, (short)15989, (short)16006, (short)15986, (short)15995, (short)15996, (short)16001, (short)15987, (short)15997, (short)15998, (short)16002, (short)15988, (short)15999, (short)16000, (short)16003},
        {(short)16038, (short)16039, (short)16032, (short)16033, (short)16034, (short)16035, (short)16036, (short)16037, (short)16040, (short)16041, (short)16042, (short)16043, (short)16044, (short)16045, (short)16046, (short)16047, (short)16048, (short)16049, (short)16050, (short)16051, (short)16052, (short)16053, (short)16054, (short)16055},
        {(short)16081, (short)16082, (short)16083, (short)16084, (short)16098, (short)16099, (short)16100, (short)16101, (short)16085, (short)16086, (short)16087, (short)16088, (short)16089, (short)16090, (short)16091, (short)16092, (short)16093, (short)16102, (short)16103, (short)16104, (short)16094, (short)16095, (short)16096, (short)16097},
    };

    /** Slot for each kind. */
    private static int[] slotOrder = {4, 1, 0, 2, 3};

    /** Optional viewport; the per-frame advance only runs when it is set. */
    private Viewport viewport;

    /** Interpolator advanced together with the viewports. */
    private Interpolator interpolator;

    /** Second viewport advanced together with {@link #viewport}. */
    private Viewport altViewport;

    /** Width value, set to 320 by the constructor. */
    private static int viewWidth;

    /** Time until which the button counts as waiting. */
    private long deadline;

    /** Second sprite, hidden while the deadline has not passed. */
    private Sprite sprite;

    /** Frame sprite chosen from the frame tables. */
    private Sprite frameSprite;

    /** Overlay sprite shown in mode 3 for kind 3. */
    private Sprite overlay;

    /** Cleared by the constructor. */
    private int global;

    /** Cleared by the constructor. */
    private boolean visible;

    /** True while the deadline lies in the future. */
    private boolean hovered;

    /** Mode set by {@link #setMode}. */
    private int mode;

    /** Level value read by {@link #getLevel}. */
    private int level;

    /** Value from {@link Effects#computeX} for the transform seed. */
    private int offsetX;

    /** Value from {@link Effects#computeY} for the transform seed. */
    private int offsetY;

    /** Position derived from the stats and the world view base position. */
    private Vector2i offset;

    /** Allocated by the constructor. */
    private Vector2i position;

    /** Stats the button was built from. */
    private LevelStats stats;

    /** Record the button was built from. */
    private TimeRecord timeRecord;

    /**
     * Builds the sprites from the record and the stats and places them.
     *
     * <p>When time remains until the deadline and the buffet is not
     * locked, the ledger timer is started.</p>
     *
     * @param record record supplying kind, index and deadline
     * @param roster stats supplying position and transform seed
     */
    public ProgressButton(TimeRecord record, LevelStats roster) {
        // Static, so every construction overwrites the value shared by all buttons.
        viewWidth = 320;
        // record.itemType must be 0..4, or this throws. For example, kind 0 gives slot 4.
        slot = slotOrder[record.itemType];
        timeRecord = record;
        position = new Vector2i();
        offset = new Vector2i();
        kind = record.itemType;
        // index must fit frameIds[kind] and altFrameIds[kind]: 5 entries for kind 0, 25 for kind 2
        // and 24 for the rest.
        index = record.itemId;
        global = 0;
        stats = roster;
        visible = false;
        deadline = record.finishTime;
        sprite = new Sprite((short) 14573);
        sprite.setTransform(4881);
        // Frame 0 comes from frameIds and frame 1 from altFrameIds. setMode(3) switches to frame
        // 1.
        short[] frames = new short[]{ frameIds[kind][index], altFrameIds[kind][index] };
        frameSprite = new Sprite(frames);
        frameSprite.setFrame(0);
        // A single seed drives the transform and both offsets. For example, itemType 6 gives
        // 7820.
        int seed = roster.itemType + 7814;
        frameSprite.setTransform(seed);
        frameSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
        offsetX = Effects.computeX(seed);
        offsetY = Effects.computeY(seed);
        // Must follow the creation of both sprites. It also sets the frame sprite position that
        // the overlay copies below.
        syncState();
        short[] overlayFrames = new short[]{ (short) 12904, (short) 16056 };
        overlay = new Sprite(overlayFrames);
        // The overlay starts here. update moves it with the frame sprite afterwards.
        overlay.setPosition(frameSprite.getPosition());

        // Start the ledger timer while time remains and the buffet is unlocked.
        if ((int) (deadline - CurrencyLedger.getElapsedSeconds()) > 0) {
            if (!BuffetManager.isLocked()) {
                StringTable.getString(3670033);
                int level = this.level;
                int slotId = this.stats.slotId;
                // reset() calls CurrencyLedger.onStop without these checks.
                CurrencyLedger.onStart();
            }
        }
    }

    /**
     * Recomputes {@link #offset} from the stats and the
     * {@link WorldView} base position and places the sprites there.
     *
     * <p>For kind 4 the second sprite is moved down by the frame sprite's
     * target y.</p>
     */
    private void syncState() {
        // Recomputed on every update, so changes to the base position are followed. For example,
        // posX 100 with baseScreenWidth 40 gives x 140.
        offset.setXY(stats.posX + WorldView.baseScreenWidth,
                        stats.posY + WorldView.baseScreenHeight);
        frameSprite.setPosition(offset);
        if (kind != 4) {
            sprite.setPosition(offset);
        } else {
            sprite.setPosition(offset.x,
                                 offset.y + frameSprite.getTargetPosition().y);
        }
    }

    /**
     * @return the kind
     */
    public int getState() {
        return kind;
    }

    /**
     * Remaining time, clamped below at zero.
     *
     * @return {@link #deadline} minus {@link CurrencyLedger#getElapsedSeconds}, at least zero
     */
    public long getRemainingTime() {
        long dl = deadline;
        long t  = CurrencyLedger.getElapsedSeconds();
        // A deadline in the past gives 0, not a negative value.
        return Math.max(0L, dl - t);
    }

    /**
     * @return the stats the button was built from
     */
    public LevelStats getItem() {
        return stats;
    }

    /**
     * Moves {@link #deadline} to the current time and stops the ledger
     * timer.
     */
    public void reset() {
        // Once the deadline is now, getRemainingTime returns 0 and the next update clears hovered.
        deadline = CurrencyLedger.getElapsedSeconds();
        int level = this.level;
        int slotId = stats.slotId;
        CurrencyLedger.onStop();
    }

    /**
     * Advances the button by one frame.
     *
     * <p>Updates {@link #hovered}, re-places the sprites, dims the frame
     * sprite while waiting, advances all sprites and returns the frame
     * sprite to frame 0 when its animation on frame 1 has finished.</p>
     *
     * @param delta time delta since the previous frame
     */
    public void update(int delta) {
        // Strict comparison, so hovered is false at exactly the deadline.
        hovered = CurrencyLedger.getElapsedSeconds() < deadline;
        syncState();
        overlay.setPosition(frameSprite.getPosition());
        // Waiting buttons are drawn at one third opacity (85 of 255).
        int x = hovered ? 85 : 255;
        frameSprite.alpha = x;
        frameSprite.advance(delta);
        // The second sprite shows only while waiting.
        sprite.visible = hovered;
        sprite.advance(delta);
        overlay.advance(delta);

        // Back to frame 0 once the animation on frame 1 has finished.
        if (frameSprite.animation.isFinished() && frameSprite.currentIndex == 1) {
            frameSprite.setFrame(0);
        }

        // Only advance the viewports and the interpolator when a viewport exists.
        if (viewport != null) {
            altViewport.advance();
            viewport.advance();
            interpolator.advance();
        }
    }

    /**
     * Draws the button relative to {@code origin}.
     *
     * <p>Nothing is drawn while time remains and the mode is 3. While time
     * remains the formatted remaining time is drawn above the second
     * sprite. The overlay is drawn in mode 3 for kind 3.</p>
     *
     * @param origin drawing origin
     */
    public void draw(Vector2i origin) {
        int remain = (int) getRemainingTime();
        boolean finished = remain <= 0;
        if (!finished) {
            // In mode 3, a waiting button draws nothing at all, not even the overlay.
            if (mode == 3) return;
        }
        frameSprite.drawLayers(origin, 0);
        sprite.drawLayers(origin, 0);
        if (!finished) {
            int targetX = sprite.getTargetPosition().x;
            int targetY = sprite.getTargetPosition().y;
            int px = sprite.getPosition().x - origin.x;
            // The text sits 26 above the sprite's top. For example, y 300, target y 40 and
            // origin.y 100 give 134.
            int py = sprite.getPosition().y - targetY - 26 - origin.y;
            String text = CurrencyLedger.formatDuration(remain);
            int half = TextLayout.measureText(text, 2) / 2;
            // Subtracting half the measured width centres the text on px. For example, width 60
            // shifts it left by 30.
            FogGrid.drawText(px - half, py, TextLayout.measureText(text, 2), 65536, text, 2, 0, 65536, true);
        }

        // Drawn after the text, so the overlay covers it.
        if (mode == 3 && kind == 3) {
            overlay.drawLayers(origin, 0);
        }
    }

    /**
     * @return true while the deadline lies in the future
     */
    public boolean isHovered() {
        return hovered;
    }

    /**
     * Hit test against the frame sprite.
     *
     * <p>Only a visible frame sprite of a kind other than 1 or 2 can be
     * hit.</p>
     *
     * @param cursor point to test
     * @return true when the point hits the button
     */
    public boolean hitTest(Vector2i cursor) {
        if (frameSprite.containsPoint(cursor) && frameSprite.visible) {
            // Kinds 1 and 2 are never hit, whatever their visibility.
            if (kind != 1 && kind != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the index
     */
    public int getSlot() {
        // Returns index, not the slot field.
        return index;
    }

    /**
     * Sets the display mode.
     *
     * <p>0 hides the frame sprite and the overlay, 1 shows both on frame 0,
     * 3 shows the frame sprite on frame 1 with a random animation speed
     * and, for kind 3, puts the overlay on frame 1. Other values only
     * store the mode.</p>
     *
     * @param layout mode value
     */
    public void setMode(int layout) {
        // The mode is stored even for values the switch ignores.
        mode = layout;
        switch (layout) {
            case 0:
                frameSprite.visible = false;
                overlay.visible = false;
                break;
            case 1:
                frameSprite.visible = true;
                frameSprite.setFrame(0);
                overlay.visible = true;
                overlay.setFrame(0);
                break;
            // Mode 3 leaves overlay.visible as the previous mode set it.
            case 3:
                frameSprite.visible = true;
                frameSprite.setFrame(1);
                // A new random speed in 0..3000 is drawn on every call.
                frameSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 3000));
                if (kind == 3) {
                    overlay.setFrame(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return the level value
     */
    public int getLevel() {
        return level;
    }
}
