/*
 * Builds a slot tile holding a sized item icon, an optional tap button, and star, coin and point
 * amounts stacked at the right edge. The amounts come from the catalog entry whose id equals slot,
 * and a badge is added when that entry is flagged. The sizes are static and halved once, on first
 * use, if the tutorial is done. A tap (action 1) pushes RoomMenuScreen.
 */
package app.game.postcard;

import app.core.state.GameState;
import app.core.state.MersenneRandom;
import app.game.render.util.TextDrawer;
import app.game.soap.Message2;
import app.media.Sprite;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

/**
 * Slot tile with an item icon and its star, coin and point amounts; tapping it opens
 * {@link RoomMenuScreen}.
 */
public final class SlotEntry extends Widget
{
    private static int width5 = 110;
    private static int height5 = 200;
    private static int padding = 50;

    /**
     * These are per-variant tables, and variant is always 0 here.
     */
    private static int[] iconIds = {36044};

    private static int[] widths = {282};

    private static int[] heights = {166};

    private static int[] xPercent = {50};

    private static int[] yPercent = {50};

    private static boolean scaled = false;

    private int roomId;

    private String roomName;

    private boolean locked;

    protected int slot;

    protected int variant;


    public SlotEntry(int x, int y, int roomId, String roomName, int slot, boolean locked)
    {
        super(x, y);

        this.roomId = roomId;
        this.roomName = roomName;

        if (!SlotEntry.scaled)
        {
            SlotEntry.scaled = true;

            if (GameState.tutorialDone)
            {
                SlotEntry.width5 /= 2;
                SlotEntry.height5 /= 2;
                SlotEntry.padding /= 2;
            }
        }

        this.setWidth(SlotEntry.width5);
        this.setHeight(SlotEntry.height5);

        // The tap button below is added only when the slot is not locked.
        this.locked = locked;
        this.slot = slot;

        this.variant = 0;

        // Sizes are rounded down to a multiple of 32, so 282 × 166 becomes 256 × 160.
        int width = ((SlotEntry.widths[this.variant] / 32) * 32);
        int height = ((SlotEntry.heights[this.variant] / 32) * 32);

        AlignedTile tile = new AlignedTile(1, 0, 0, width, height);
        // The widget's width grows by the tile width on top of the base width.
        this.setWidth(SlotEntry.width5 + width);

        Sprite icon = new Sprite(PostcardMenu.itemBaseCodes);
        icon.setFrame(slot);
        icon.setTarget(width, height);
        icon.setCurrentPosition(width / 2, height);
        icon.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));

        // Only unlocked slots get the button that produces action 1.
        if (!this.locked)
        {
            SimpleButton button = new SimpleButton(0, 0, width, height);
            button.setColor(1, 1);
            tile.addChild(button);
        }

        ModelWidget model = new ModelWidget(
            icon,
            (SlotEntry.xPercent[this.variant] * width) / 100,
            (height * SlotEntry.yPercent[this.variant]) / 100,
            false);
        model.opacity = SlotEntry.iconIds[this.variant];
        tile.addChild(model);

        this.addChild(tile);

        Message2 entry = null;
        // A linear search takes the first catalog entry whose id equals slot. The icon frame, by
        // contrast, uses slot directly as an index.
        for (int idx = 0; idx < GameState.gameData.catalog.length; idx++)
        {
            if (GameState.gameData.catalog[idx].id == slot)
            {
                entry = GameState.gameData.catalog[idx];
                break;
            }
        }

        // pad is a fifth of padding: 10 at full size, or 5 after halving. At full size stars sit
        // at y 10, coins at 70 and points at 130. Each row is skipped, and moves the later ones
        // up, when its amount is zero or less.
        int pad = SlotEntry.padding / 5;
        int rowY = pad;

        if (entry.stars > 0)
        {
            TextDrawer.drawNumberLabel(
                this,
                width - pad,
                pad,
                4603,
                entry.stars);

            rowY = pad + SlotEntry.padding + pad;
        }

        if (entry.coins > 0)
        {
            TextDrawer.drawNumberLabel(
                this,
                width - pad,
                rowY,
                4602,
                entry.coins);

            rowY += SlotEntry.padding + pad;
        }

        if (entry.points > 0)
        {
            TextDrawer.drawNumberLabel(
                this,
                width - pad,
                rowY,
                4601,
                entry.points);
        }

        if (entry.flagged)
        {
            // The badge uses the unrounded, unscaled variant size, so it sits past the rounded
            // tile's corner.
            tile.addChild(
                new ModelWidget(
                    new Sprite((short) 14568),
                    SlotEntry.widths[this.variant] - pad,
                    SlotEntry.heights[this.variant],
                    false));
        }
    }

    @Override
    public final int update()
    {
        int action = super.update();

        // Action 1 can only come from the tap button, which exists only for unlocked slots.
        if (action == 1)
        {
            ScreenManager.push(
                new RoomMenuScreen(this.roomId, this.roomName, this.slot));
        }

        return action;
    }
}
