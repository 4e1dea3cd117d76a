/*
 * Builds a card widget for one guest. The constructor uses the guest's type to pick the portrait
 * size, anchor and scale from the static tables, then stacks a portrait animated from a random
 * frame, an optional badge sprite and, when the guest's star level is above the player's level, a
 * level overlay, and finally adds payment counts and the star count. The layout sizes are static
 * and are halved once, by the first card built, when ServiceConfig.pendingSync is set. In update,
 * a press (super.update() returning 1) shows a dialog or pushes VipGuestScreen with the top screen
 * cast to GuestListScreen as its owner.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.game.battle.RoomOverlay;
import app.ellatec.soap.Guest;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

/** Card for a guest that is not active yet. Shows the portrait,
 * the guest's counts and stars, and an overlay with the required
 * level when the player's level is too low. Pressing it opens
 * VipGuestScreen. */
public final class GuestCard extends Widget
{
    /**
     * Base layout sizes in pixels, shared by every GuestCard. The first constructor call may halve
     * them for all later cards too: 110 becomes 55, 200 becomes 100 and 50 becomes 25.
     */
    private static int cellWidth = 110;
    private static int cellHeight = 200;
    private static int textInset = 50;

    // parallel tables indexed by guest type
    private static short[] shortTable = null;
    /**
     * Each per-type table has 29 entries, so a guest's typeId must be in 0..28 or the lookups
     * below throw ArrayIndexOutOfBoundsException.
     */
    private static int[] scales = { 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000 };
    private static int[] frameCounts = { 96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96, 96, 96,
            96, 96, 96, 96, 96, 96, 96, 96, 96 };
    private static int[] frameHeights = { 160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160, 160,
            160, 160, 160, 160, 160, 160, 160, 160, 160 };
    private static int[] xPercents = { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50 };
    private static int[] yPercents = { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
            70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
            70, 70, 70, 70, 70, 70, 70, 70, 70 };
    /**
     * Guards the one-time halving for the whole class; nothing here resets it, so the scale chosen
     * by the first card holds for every later card.
     */
    private static boolean initialized = false;

    protected Guest guestData;
    protected int guestType;
    private boolean cardRendered;
    protected boolean needsAttention;

    public GuestCard(int x, int y, Guest g, boolean locked, boolean rendered)
    {
        super(x, y);
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.pendingSync)
            {
                // scale the layout down by half
                cellWidth /= 2;
                cellHeight /= 2;
                textInset /= 2;
            }
        }
        setWidth(cellWidth);
        setHeight(cellHeight);
        cardRendered = true;
        guestData = g;
        guestType = guestData.typeId;
        int avatarWidth;
        int avatarHeight;
        int level;
        // player's level from experience
        level = CurrencyTracker.getLevelForXp(ServiceConfig.dataSet.playerScore);
        // Uses a strict comparison. At player level 5, a guest with star level 6 gets the overlay
        // and the level dialog, while star level 5 does not.
        needsAttention = guestData.starLevel > level;
        // Integer division followed by multiplication rounds down to a multiple of 16. The table
        // values 96 and 160 stay as they are, but 100 would become 96.
        avatarWidth = frameCounts[guestType] / 16 * 16;
        avatarHeight = frameHeights[guestType] / 16 * 16;
        Panel panel = new Panel(1, 0, 0, avatarWidth, avatarHeight);
        // Replaces the earlier setWidth(cellWidth) with base width plus portrait width, e.g. 110 +
        // 96 = 206, or 55 + 96 = 151 after halving.
        setWidth(cellWidth + avatarWidth);

        {
            AnimatedActor gem = new AnimatedActor(RoomOverlay.characterTypes[guestType][0]);
            gem.setTarget(avatarWidth, avatarHeight);
            gem.setOrigin(avatarWidth / 2, avatarHeight);
            // Starts each portrait at a random frame index, so neighbouring cards do not play in
            // lockstep.
            gem.setFrameIndex(MersenneTwister.nextRange(0, 1000));
            if (!cardRendered)
            {
                SimpleButton btnBg = new SimpleButton(0, 0, avatarWidth, avatarHeight);
                btnBg.setColor(1, 1);
                panel.addChild(btnBg);
            }
            // The anchor is a percentage of the portrait box: 50% and 70% of a 96x160 box give
            // (48, 112).
            Widget clipPanel = new ObjectSprite(gem,
                avatarWidth * xPercents[guestType] / 100, avatarHeight * yPercents[guestType] / 100, false);
            clipPanel.scale = scales[guestType];
            panel.addChild(clipPanel);
            if (guestData.isNew)
            {
                panel.addChild(new ObjectSprite(new AnimatedActor((short)14568), avatarWidth, avatarHeight, false));
            }
            // The overlay and the level value are added after the portrait. The value sits at the
            // portrait's horizontal centre, 30 px above its bottom edge: (48, 130) for a 96x160
            // box.
            if (needsAttention)
            {
                // overlay with the required level
                Panel lockOverlay = new Panel(1, 0, 0, avatarWidth, avatarHeight);
                panel.addChild(lockOverlay);
                TextDraw.addIconValueToLayout(panel, avatarWidth / 2, avatarHeight - 30,
                    4711, guestData.starLevel);
            }
            addChild(panel);
        }

        // The icon x offset is a tenth of the text inset: 50 / 10 = 5, or 25 / 10 = 2 once halved.
        int iconSize = textInset / 10;
        // Counts stack upward from 60% of the portrait height (96 for 160), one 20% row apart, and
        // stars sit below at 80%. Only positive counts are drawn.
        int countY = avatarHeight * 60 / 100;
        if (guestData.sapphirePayment > 0)
        {
            TextDraw.addIconCountToElement(this, iconSize, countY,
                0x11F9, guestData.sapphirePayment);
            countY -= avatarHeight * 20 / 100;
        }
        if (guestData.crownPayment > 0)
        {
            TextDraw.addIconCountToElement(this, iconSize, countY,
                0x11FC, guestData.crownPayment);
            countY -= avatarHeight * 20 / 100;
        }
        // Ruby is the last row, so countY is not moved after it. With all three counts positive
        // and a portrait height of 160, the rows land at y 96, 64 and 32.
        if (guestData.rubyPayment > 0)
        {
            TextDraw.addIconCountToElement(this, iconSize, countY,
                0x11FD, guestData.rubyPayment);
        }
        // star rating
        TextDraw.addIconCountToElement(this, iconSize, avatarHeight * 80 / 100, 0x1216, guestData.starLevel);
    }

    @Override
    public final int update()
    {
        int ret = super.update();
        // Only a return value of 1 counts as a press; every value is passed back unchanged.
        if (ret == 1)
        {
            // tapped: open the hire screen, or show why not
            boolean isVip = guestData.isVIP;
            int entryCount = 0;
            // While a level is running, a press only shows this message and never opens the hire
            // screen.
            if (EventLog.isLevelStarted())
            {
                String msg = StringTable.getString(0x320005);
                Dialog dlg = new Dialog(null, msg, 4661, -1);
                ScreenManager.peek().showDialog(dlg);
            }
            else if (entryCount <= 0)
            {
                // The top screen is cast to GuestListScreen and becomes the owner handed to
                // VipGuestScreen.
                GuestListScreen caller = (GuestListScreen)ScreenManager.peek();
                if (needsAttention)
                {
                    // player level too low
                    ScreenManager.peek().showDialog(new Dialog(null,
                        StringTable.getString(0x260005), 4661, -1));
                }
                else
                {
                    // Pushing keeps the list screen on the stack beneath the hire screen.
                    ScreenManager.push(new VipGuestScreen(guestData, caller));
                }
            }
        }
        return ret;
    }
}
