/*
 * Draws one consumable as a tile: its sprite, an optional featured badge, a lock overlay with the
 * required level, and a column of price labels followed by the reward amount. Cell metrics are
 * static and adjusted once on first use, and PetFloorScreen reads them through the same accessors
 * to lay out its grid. When update returns 1, the cell either shows a locked-item popup or pushes
 * PetConsumableScreen for its item.
 */
package app.ui.screen4;

import app.cooking.view.Projectile;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.game.soap.Consumable;
import app.media.Sprite;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class PetItemCell extends Widget {
    private static int cellWidth = 110;
    private static int cellHeight = 200;
    private static int margin = 50;
    /**
     * Indexed by itemType, so the type must be 0, 1 or 2.
     */
    private static int[] scales = {98304, 98304, 65536};
    private static int[] widths = {128, 128, 128};
    private static int[] heights = {192, 192, 192};
    private static int[] rates = {50, 50, 50};
    private static int[] qualities = {50, 65, 65};
    private static boolean scalingApplied = false;
    private boolean borderless;
    protected Consumable item;
    protected int itemType;
    protected int itemTier;
    protected int slot;
    protected boolean levelLocked;

    public PetItemCell(int x, int y, Consumable shopItem, int i, boolean sellView) {
        super(x, y);
        applyDisplayScale();
        setWidth(cellWidth);
        setHeight(cellHeight);
        this.borderless = sellView;
        this.item = shopItem;
        this.itemType = shopItem.type;
        this.itemTier = shopItem.tier;
        this.slot = i;
        // Locked when the item's required level is above the level derived from profile XP.
        this.levelLocked = shopItem.requiredLevel > CurrencyLedger.getLevelForXp(ServerConfig.gameData.profile.xp);
        int itemWidth = ((widths[this.itemType] / 32) * 32);
        int itemHeight = ((heights[this.itemType] / 32) * 32);
        AlignedTile cell = new AlignedTile(1, 0, 0, itemWidth, itemHeight);
        // Final width is the price area plus the floored image width, the same sum PetFloorScreen
        // uses for its columns.
        setWidth(cellWidth + itemWidth);
        Sprite itemSprite = new Sprite(Projectile.frameIds[this.itemType][this.itemTier]);
        itemSprite.setTarget(itemWidth, itemHeight);
        // Anchors the sprite at the bottom centre of the image box.
        itemSprite.setCurrentPosition(itemWidth / 2, itemHeight);
        if (!this.borderless) {
            SimpleButton cellButton = new SimpleButton(0, 0, itemWidth, itemHeight);
            cellButton.setColor(1, 1);
            cell.addChild(cellButton);
        }
        // Model size is a per-type percentage of the image box; type 0 gives 50% of 128 and 50% of
        // 192, so 64 x 96.
        Widget itemModel = new ModelWidget(itemSprite, (rates[this.itemType] * itemWidth) / 100, (qualities[this.itemType] * itemHeight) / 100, false);
        itemModel.opacity = scales[shopItem.type];
        cell.addChild(itemModel);
        if (this.item.featured) {
            cell.addChild(new ModelWidget(new Sprite((short) 14568), itemWidth, itemHeight, false));
        }
        if (this.levelLocked) {
            cell.addChild(new AlignedTile(1, 0, 0, itemWidth, itemHeight));
            TextDrawer.drawNumberLabelAt(cell, itemWidth / 2, itemHeight - 56, 4711, shopItem.requiredLevel);
        }
        addChild(cell);
        // With margin 50 the gap is 10, and each drawn price moves the next label down by 60: with
        // only primary and premium set, labels land at 10 and 70 and the reward at 130.
        int gemSize = margin / 5;
        int priceY = gemSize;
        if (shopItem.primaryPrice > 0) {
            TextDrawer.drawNumberLabel(this, itemWidth + gemSize, priceY, 4603, shopItem.primaryPrice);
            priceY += margin + gemSize;
        }
        if (shopItem.secondaryPrice > 0) {
            TextDrawer.drawNumberLabel(this, itemWidth + gemSize, priceY, 4602, shopItem.secondaryPrice);
            priceY += margin + gemSize;
        }
        if (shopItem.premiumPrice > 0) {
            TextDrawer.drawNumberLabel(this, itemWidth + gemSize, priceY, 4601, shopItem.premiumPrice);
            priceY += margin + gemSize;
        }
        // The reward label is drawn whatever the prices are.
        TextDrawer.drawNumberLabel(this, itemWidth + gemSize, priceY, 4607, shopItem.rewardAmount);
    }

    /**
     * Reads the table directly, without applying the display scale, since image sizes are not
     * halved.
     */
    public static int getTypeWidth(int type) {
        return (widths[type] / 32) * 32;
    }

    public static int getCellWidth() {
        applyDisplayScale();
        return cellWidth;
    }

    public static int getCellHeight() {
        applyDisplayScale();
        return cellHeight;
    }

    // Halves the cell metrics once when the reduced layout is active
    private static void applyDisplayScale() {
        if (!scalingApplied) {
            // The flag is set before the check, so only tutorialDone at the first call decides;
            // halved values are 55, 100 and 25.
            scalingApplied = true;
            if (ServerConfig.tutorialDone) {
                cellWidth /= 2;
                cellHeight /= 2;
                margin /= 2;
            }
        }
    }

    @Override
    public final int update() {
        int result = super.update();
        if (result == 1) {
            // The top screen is cast to PetFloorScreen, so the cast throws if another screen is on
            // top.
            PetFloorScreen catal = (PetFloorScreen) ScreenManager.peek();
            if (this.levelLocked) {
                ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(2490373), 4661, -1));
            } else {
                ScreenManager.push(new PetConsumableScreen(this.item, catal));
            }
        }
        return result;
    }
}
