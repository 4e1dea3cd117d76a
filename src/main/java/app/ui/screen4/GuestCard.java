/*
 * Builds a guest card widget. A tile sized from per-type tables holds a sprite with a random
 * animation speed, an optional backing button and an optional badge sprite, and beside it sit
 * reward and satisfaction labels plus either a buy button or a cost column. The static sizes are
 * halved at most once, on first use, when ServerConfig.tutorialDone is set, so getCardWidth,
 * getCardHeight and the constructor all read the same values. update() treats result 1 as a click.
 * If BuffetManager reports full, it shows a popup. Otherwise, when no guest of this type is
 * counted, it shows a popup or pushes a GuestDetailScreen for the GuestListScreen on top of the
 * stack.
 */
package app.ui.screen4;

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
import app.ui.widget2.ImageButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class GuestCard extends Widget {
    /**
     * Base sizes and spacing are mutable statics shared by every card; initSizes may halve them
     * once, so read them only through getCardWidth and getCardHeight or after initSizes has run.
     */
    private static int cardWidthBase = 110;
    private static int cardHeightBase = 200;
    private static int spacing = 50;
    private static boolean initialized = false;

    /**
     * Every table here is indexed by guestType (guest.typeIndex), and a type index past a table's
     * length throws ArrayIndexOutOfBoundsException. costLimits is copied into the sprite widget's
     * opacity field.
     */
    private static int[] costLimits = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    /**
     * Widths are 0xC0 (192) and heights 0x140 (320), both already multiples of 32, so the rounding
     * below leaves them at 192 by 320.
     */
    private static int[] imageWidth = {0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0};
    private static int[] imageHeight = {0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140};
    /**
     * These are percentages of the rounded image size and give the sprite widget's position: 0x32
     * (50) of 192 is 96, and 0x46 (70) of 320 is 224.
     */
    private static int[] labelXPercent = {0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32};
    private static int[] labelYPercent = {0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46};

    protected Guest guest;
    protected int guestType;
    protected boolean canAfford;
    private boolean showFrame;

    /**
     * Integer division then multiplication rounds down to a multiple of 32, for example 200 to
     * 192. The constructor rounds the same way, so GuestListScreen's column width matches the card
     * it lays out.
     */
    public static int imageWidthFor(int guestType) {
        return imageWidth[guestType] / 32 * 32;
    }

    /**
     * Calls initSizes first so the halving is already applied when GuestListScreen asks for sizes
     * before any card exists.
     */
    public static int getCardWidth() {
        initSizes();
        return cardWidthBase;
    }

    public static int getCardHeight() {
        initSizes();
        return cardHeightBase;
    }

    /**
     * The flag is set before tutorialDone is checked, so if the first call sees tutorialDone false
     * the sizes stay full for the rest of the run. When it is true, 110x200 with spacing 50
     * becomes 55x100 with spacing 25.
     */
    private static void initSizes() {
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                cardWidthBase /= 2;
                cardHeightBase /= 2;
                spacing /= 2;
            }
        }
    }

    public GuestCard(int x, int y, Guest guest, boolean showFrame, boolean showActions) {
        super(x, y);
        initSizes();
        setWidth(cardWidthBase);
        setHeight(cardHeightBase);
        this.showFrame = showFrame;
        this.guest = guest;
        this.guestType = guest.typeIndex;
        this.canAfford = false;

        int cardW = imageWidth[this.guestType] / 32 * 32;
        int cardH = imageHeight[this.guestType] / 32 * 32;
        AlignedTile container = new AlignedTile(1, 0, 0, cardW, cardH);
        // The widget width covers the base area plus the image, for example 110 + 192 = 302.
        setWidth(cardWidthBase + cardW);
        // The card uses the first hover sprite id listed for this guest type.
        short spriteId = GuestPanel.hoverSpriteIds[this.guestType][0];
        Sprite model = new Sprite(spriteId);
        model.setTarget(cardW, cardH);
        model.setCurrentPosition(cardW / 2, cardH);
        model.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));

        // The backing SimpleButton is added only when showFrame is false; GuestListScreen passes
        // false and GuestDetailScreen passes true.
        if (!this.showFrame) {
            SimpleButton frame = new SimpleButton(0, 0, cardW, cardH);
            frame.setColor(1, 1);
            container.addChild(frame);
        }

        ModelWidget mw = new ModelWidget(model, labelXPercent[this.guestType] * cardW / 100, labelYPercent[this.guestType] * cardH / 100, false);
        mw.opacity = costLimits[this.guestType];
        container.addChild(mw);

        if (guest.hasBadge) {
            container.addChild(new ModelWidget(new Sprite((short) 0x38E8), cardW, cardH, false));
        }

        addChild(container);

        // The padding is a tenth of the spacing: 5 at full size, 2 after halving.
        int padding = spacing / 10;
        // Reward labels stack upward from 60% of the height, one 20% row apart.
        int labelY = cardH * 60 / 100;
        // With cardH 320 the rows land at y 192, 128 and 64. A zero reward is skipped without a
        // step, so the next present reward takes its row.
        if (guest.coins > 0) {
            TextDrawer.drawNumberLabel(this, padding, labelY, 0x11F9, guest.coins);
            labelY -= cardH * 20 / 100;
        }
        if (guest.rubies > 0) {
            TextDrawer.drawNumberLabel(this, padding, labelY, 0x11FC, guest.rubies);
            labelY -= cardH * 20 / 100;
        }
        if (guest.sapphires > 0) {
            TextDrawer.drawNumberLabel(this, padding, labelY, 0x11FD, guest.sapphires);
        }
        // Satisfaction is truncated to int and drawn at 80% of the height, which is 256 for cardH
        // 320.
        TextDrawer.drawNumberLabelAt(this, padding, cardH * 80 / 100, 0x1216, (int) guest.satisfaction);

        // GuestListScreen passes showActions true when BuffetManager already counts a guest of
        // this type. The button then sits at the top right, and no cost column is drawn.
        if (showActions) {
            ImageButton buy = new ImageButton(0x1246, cardW - padding, padding);
            addChild(buy);
        } else {
            // Costs stack downward from the padding, one padding plus spacing per present cost: 5,
            // 60, 115 at full size.
            int yOffset = padding;
            if (guest.costCoins > 0) {
                TextDrawer.drawNumberLabel(this, cardW - padding, yOffset, 0x11FB, guest.costCoins);
                yOffset += padding + spacing;
            }
            if (guest.costRubies > 0) {
                TextDrawer.drawNumberLabel(this, cardW - padding, yOffset, 0x11FA, guest.costRubies);
                yOffset += padding + spacing;
            }
            if (guest.costSapphires > 0) {
                TextDrawer.drawNumberLabel(this, cardW - padding, yOffset, 0x11F9, guest.costSapphires);
                yOffset += spacing + padding;
            }
        }
    }

    @Override
    public final int update() {
        int result = super.update();
        // Result 1 from the base update is the only value that triggers this handling; the result
        // is returned unchanged either way.
        if (result == 1) {
            boolean available = this.guest.available;
            int count = BuffetManager.countGuests(this.guest.typeIndex);
            // The full check comes first, so a full buffet shows its popup regardless of the count
            // or canAfford.
            if (BuffetManager.isFull()) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(0x320005), 0x1235, -1));
            } else if (count <= 0) {
                // Requires the top screen to be a GuestListScreen, because the cast throws
                // ClassCastException otherwise. The detail screen keeps this reference so it can
                // return to the list.
                GuestListScreen listScreen = (GuestListScreen) ScreenManager.peek();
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
