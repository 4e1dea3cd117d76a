/*
 * Builds the card for a guest shown as active. It uses the same portrait layout as GuestCard but
 * makes no level check, because the constructor sets needsAttention to false. The static sizes are
 * halved at most once by ensureScaled, which the constructor and both size getters call first, so
 * GuestListScreen can read sizes before any row exists and still get the values the rows use. The
 * constructor adds the portrait, then the payment and star counts, then either one icon
 * (hasPending) or up to three cost labels stacked down the portrait's right edge.
 */
package app.ui.screen2;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.RoomOverlay;
import app.ellatec.soap.Guest;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

/** Card for an active guest. Shows the portrait, the guest's
 * counts and stars, and either an icon or the guest's costs.
 * Pressing it opens VipGuestScreen. */
public final class GuestRow extends Widget
{
    /**
     * Base sizes shared by all rows. Read them through getCellWidth and getCellHeight, which apply
     * any halving first.
     */
    private static int cellWidth = 110;
    private static int cellHeight = 200;
    private static int textInset = 50;

    // parallel tables indexed by guest type
    private static int[] scales = { 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 };
    /**
     * Each per-type table has 30 entries, so typeId must be in 0..29. cellWidthFor reads this
     * table directly and is never halved.
     */
    private static int[] frameCounts = { 96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };
    private static int[] frameHeights = { 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160 };
    private static int[] xPercents = { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
    private static int[] yPercents = { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
            70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
            70, 70, 70, 70, 70, 70, 70, 70, 70, 70 };
    private static boolean initialized = false;

    protected Guest guestData;
    protected int guestType;
    /**
     * When true, the SimpleButton background behind the portrait is left out; VipGuestScreen
     * builds its card in this mode.
     */
    private boolean compact;
    protected boolean needsAttention;

    public GuestRow(int x, int y, Guest g, boolean compactMode, boolean hasPending)
    {
        super(x, y);
        // Must run before cellWidth and cellHeight are read, because the first call may halve
        // them.
        ensureScaled();
        setWidth(cellWidth);
        setHeight(cellHeight);
        compact = compactMode;
        guestData = g;
        guestType = guestData.typeId;
        // Unlike GuestCard, no player-level check is made, so whether update shows the level
        // dialog depends only on this field.
        needsAttention = false;
        int avatarWidth;
        int avatarHeight;
        // Rounds down to a multiple of 16, so 96 and 160 are kept as they are.
        avatarWidth = frameCounts[guestType] / 16 * 16;
        avatarHeight = frameHeights[guestType] / 16 * 16;
        Panel panel = new Panel(1, 0, 0, avatarWidth, avatarHeight);
        setWidth(cellWidth + avatarWidth);

        {
            AnimatedActor gem = new AnimatedActor(RoomOverlay.characterTypes[guestType][0]);
            gem.setTarget(avatarWidth, avatarHeight);
            gem.setOrigin(avatarWidth / 2, avatarHeight);
            // Starts each portrait at a random frame, so cards do not animate in step.
            gem.setFrameIndex(MersenneTwister.nextRange(0, 1000));
            if (!compact)
            {
                SimpleButton btnBg = new SimpleButton(0, 0, avatarWidth, avatarHeight);
                btnBg.setColor(1, 1);
                panel.addChild(btnBg);
            }
            Widget clipPanel = new ObjectSprite(gem,
                avatarWidth * xPercents[guestType] / 100, avatarHeight * yPercents[guestType] / 100, false);
            clipPanel.scale = scales[guestType];
            panel.addChild(clipPanel);
            if (guestData.isNew)
            {
                panel.addChild(new ObjectSprite(new AnimatedActor((short)14568), avatarWidth, avatarHeight, false));
            }
            addChild(panel);
        }

        // The icon offset is textInset / 10: 5 normally, 2 once halved.
        int iconSize = textInset / 10;
        // All three payment counts share one y, 60% of the portrait height (96 for 160), unlike
        // GuestCard, which stacks them upward.
        if (guestData.sapphirePayment > 0)
        {
            TextDraw.addIconCountToElement(this, iconSize, avatarHeight * 60 / 100, 0x11F9, guestData.sapphirePayment);
        }
        if (guestData.crownPayment > 0)
        {
            TextDraw.addIconCountToElement(this, iconSize, avatarHeight * 60 / 100, 0x11FC, guestData.crownPayment);
        }
        if (guestData.rubyPayment > 0)
        {
            TextDraw.addIconCountToElement(this, iconSize, avatarHeight * 60 / 100, 0x11FD, guestData.rubyPayment);
        }
        // Stars sit at 80% of the portrait height, y = 128 for 160.
        TextDraw.addIconCountToElement(this, iconSize, avatarHeight * 80 / 100,
            0x1216, guestData.starLevel);
        // hasPending replaces the whole cost column with one icon at (avatarWidth - iconSize,
        // iconSize), e.g. (91, 5).
        if (hasPending)
        {
            // single icon instead of the costs
            Icon icon = new Icon(0x1246, avatarWidth - iconSize, iconSize);
            addChild(icon);
        }
        else
        {
            // stacked cost labels
            int rowY = iconSize;
            // Labels run down from y = iconSize in the order crown, ruby, sapphire, skipping zero
            // costs. Each step adds textInset + iconSize, so unhalved rows sit at 5, 60 and 115.
            if (guestData.costCrown > 0)
            {
                TextDraw.addIconCountToElement(this, avatarWidth - iconSize, rowY,
                    0x11FB, guestData.costCrown);
                rowY += textInset + iconSize;
            }
            if (guestData.costRuby > 0)
            {
                TextDraw.addIconCountToElement(this, avatarWidth - iconSize, rowY,
                    0x11FA, guestData.costRuby);
                rowY += textInset + iconSize;
            }
            if (guestData.costSapphire > 0)
            {
                TextDraw.addIconCountToElement(this, avatarWidth - iconSize, rowY,
                    0x11F9, guestData.costSapphire);
                rowY += textInset;
            }
        }
    }

    /**
     * Calls ensureScaled first, so a caller that asks before any row is built still gets the
     * final, possibly halved value.
     */
    public static int getCellWidth()
    {
        ensureScaled();
        return cellWidth;
    }
    public static int getCellHeight()
    {
        ensureScaled();
        return cellHeight;
    }
    /**
     * Returns the portrait width for a type, rounded down to a multiple of 16 as in the
     * constructor; halving does not change it.
     */
    public static int cellWidthFor(int type)
    {
        return frameCounts[type] / 16 * 16;
    }

    /** Halves the layout sizes once when the config flag is set. */
    private static void ensureScaled()
    {
        // The flag is set before pendingSync is checked, so later calls do nothing. If pendingSync
        // changes after the first call, the sizes stay as first chosen. Halving uses integer
        // division: 110 → 55, 200 → 100, 50 → 25.
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.pendingSync)
            {
                cellWidth /= 2;
                cellHeight /= 2;
                textInset /= 2;
            }
        }
    }

    @Override
    public final int update()
    {
        int ret = super.update();
        // A return value of 1 is treated as a press, as in GuestCard.
        if (ret == 1)
        {
            boolean isVip = guestData.isVIP;
            int entryCount = 0;
            // While a level is running, a press only shows this message.
            if (EventLog.isLevelStarted())
            {
                String msg = StringTable.getString(0x320005);
                ScreenManager.peek().showDialog(new Dialog(null, msg, 4661, -1));
            }
            else if (entryCount <= 0)
            {
                // The top screen is cast to GuestListScreen and passed to VipGuestScreen as its
                // owner.
                GuestListScreen caller = (GuestListScreen)ScreenManager.peek();
                if (needsAttention)
                {
                    ScreenManager.peek().showDialog(new Dialog(null,
                        StringTable.getString(0x260005), 4661, -1));
                }
                else
                {
                    // The push keeps the current screen beneath the new one.
                    ScreenManager.push(new VipGuestScreen(guestData, caller));
                }
            }
        }
        return ret;
    }
}
