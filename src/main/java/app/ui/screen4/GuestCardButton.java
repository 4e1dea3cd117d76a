/*
 * Builds the card shown for guests that are not available. The layout matches GuestCard, except
 * that it uses the normal sprite id and has no buy button or cost column. canAfford is computed
 * from the player's level: it is true when the guest's required level is above the level derived
 * from XP, and then an overlay and the required-level label are added. update() mirrors GuestCard.
 * On a click it shows a popup when the buffet is full; otherwise, when no guest of this type is
 * counted, it shows a popup when canAfford is true or pushes GuestDetailScreen.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.cooking.view.GuestPanel;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.Guest;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class GuestCardButton extends Widget {
    /**
     * These are this class's own copies of the size statics and the flag, halved independently of
     * GuestCard's; the two agree only if tutorialDone has the same value at each class's first
     * use.
     */
    private static int cardWidthBase = 110;
    private static int cardHeightBase = 200;
    private static int spacing = 50;
    private static short[] spriteCache = null;
    /**
     * The per-type tables are indexed by guestType; a type index past a table's length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] costLimits = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    private static int[] imageWidth = {0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0};
    private static int[] imageHeight = {0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140};
    private static int[] labelXPercent = {0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32};
    private static int[] labelYPercent = {0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46};
    private static boolean initialized = false;

    private boolean showFrame;
    protected Guest guest;
    protected int guestType;
    protected boolean canAfford;

    public GuestCardButton(int x, int y, Guest guest, boolean showFrame, boolean showPrompt) {
        super(x, y);
        // This is the same once-only halving as GuestCard.initSizes, done inline: 110x200 with
        // spacing 50 becomes 55x100 with spacing 25.
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                cardWidthBase /= 2;
                cardHeightBase /= 2;
                spacing /= 2;
            }
        }
        setWidth(cardWidthBase);
        setHeight(cardHeightBase);
        this.showFrame = showFrame;
        this.guest = guest;
        this.guestType = guest.typeIndex;
        // The player level is derived from stored XP by CurrencyLedger rather than read directly.
        int playerLevel = CurrencyLedger.getLevelForXp(ServerConfig.gameData.playerStats.xp);
        // canAfford is true when the guest needs a higher level than the player has. For example,
        // required level 12 against player level 10 gives true, which gates both the overlay below
        // and the click handling in update().
        this.canAfford = this.guest.requiredLevel > playerLevel;

        // Rounding down to a multiple of 32 leaves 192 by 320 for the listed sizes.
        int cardW = imageWidth[this.guestType] / 32 * 32;
        int cardH = imageHeight[this.guestType] / 32 * 32;
        AlignedTile container = new AlignedTile(1, 0, 0, cardW, cardH);
        setWidth(cardWidthBase + cardW);
        // The card reads a single normal sprite id per type, whereas GuestCard takes the first
        // hover sprite id.
        short spriteId = GuestPanel.normalSpriteIds[this.guestType];
        Sprite model = new Sprite(spriteId);
        model.setTarget(cardW, cardH);
        model.setCurrentPosition(cardW / 2, cardH);
        model.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));

        if (!this.showFrame) {
            SimpleButton frame = new SimpleButton(0, 0, cardW, cardH);
            frame.setColor(1, 1);
            container.addChild(frame);
        }

        ModelWidget mw = new ModelWidget(model, labelXPercent[this.guestType] * cardW / 100, labelYPercent[this.guestType] * cardH / 100, false);
        mw.opacity = costLimits[this.guestType];
        container.addChild(mw);

        if (this.guest.hasBadge) {
            container.addChild(new ModelWidget(new Sprite((short) 0x38E8), cardW, cardH, false));
        }

        // The overlay tile covers the whole image. The required level is drawn centred
        // horizontally and 56 above the bottom, at y 264 for cardH 320.
        if (this.canAfford) {
            AlignedTile overlay = new AlignedTile(1, 0, 0, cardW, cardH);
            container.addChild(overlay);
            TextDrawer.drawNumberLabelAt(container, cardW / 2, cardH - 56, 0x1267, this.guest.requiredLevel);
        }

        addChild(container);

        // The padding is a tenth of the spacing, 5 or 2.
        int padding = spacing / 10;
        // Reward labels stack upward from 60% of the height, one 20% row apart.
        int labelY = cardH * 60 / 100;
        // With cardH 320 the reward rows sit at y 192, 128 and 64; a missing reward gives its row
        // to the next one.
        if (this.guest.coins > 0) {
            TextDrawer.drawNumberLabel(this, padding, labelY, 0x11F9, this.guest.coins);
            labelY -= cardH * 20 / 100;
        }
        if (this.guest.rubies > 0) {
            TextDrawer.drawNumberLabel(this, padding, labelY, 0x11FC, this.guest.rubies);
            labelY -= cardH * 20 / 100;
        }
        if (this.guest.sapphires > 0) {
            TextDrawer.drawNumberLabel(this, padding, labelY, 0x11FD, this.guest.sapphires);
        }
        // Satisfaction is truncated to int at 80% height, which is y 256 for cardH 320.
        TextDrawer.drawNumberLabelAt(this, padding, cardH * 80 / 100, 0x1216, (int) this.guest.satisfaction);
    }

    @Override
    public final int update() {
        int result = super.update();
        if (result == 1) {
            boolean available = this.guest.available;
            int count = BuffetManager.countGuests(this.guest.typeIndex);
            // A full buffet takes precedence over both the count and the level gate.
            if (BuffetManager.isFull()) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(0x320005), 0x1235, -1));
            } else if (count <= 0) {
                GuestListScreen listScreen = (GuestListScreen) ScreenManager.peek();
                // Level-gated cards show a popup instead of opening the detail screen; ungated
                // ones push GuestDetailScreen for the GuestListScreen, which must be on top or the
                // cast above throws.
                if (this.canAfford) {
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(0x260005), 0x1235, -1));
                } else {
                    ScreenManager.push(new GuestDetailScreen(this.guest, listScreen));
                }
            }
        }
        return result;
    }
}
