/*
 * Lists unit card panels for the levels present in the game data, in a fixed display order, and
 * forwards a chosen level to BuffetManager. The constructor stacks one UnitCardPanel per available
 * level in a vertical scroll list. onResult chooses between a category-specific and a plain level
 * selection, based on the flag given at construction.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.cooking.view.PlayerHud;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

public final class ShopCatalogScreen extends Screen {
    // Display order of the level cells
    int[] cellOrder = {6, 5, 7, 0, 1, 2, 3, 4};
    int categoryId;
    short itemId;
    private boolean noCategory;
    ScrollBar itemList;

    public ShopCatalogScreen(int cat, short shopItem, boolean completed) {
        initLayoutWithTitle(StringTable.getString(3342336));
        this.categoryId = cat;
        this.itemId = shopItem;
        this.noCategory = completed;
        int levelCount = PlayerHud.levelCodes.length;
        int listHeight = designHeight - 48 - 8;
        int vSpace = (listHeight - UnitCardPanel.getPanelHeight() * 2) / 3;
        int hSpace = UnitCardPanel.getPanelWidth() / 5;
        // Content height is sized from the full levelCodes count, not from how many panels are
        // added below.
        this.itemList = new ScrollBar(8, 48, designWidth - 16, listHeight, (levelCount + 1) * (UnitCardPanel.getPanelHeight() + vSpace), true);
        int j = 0;
        for (int i = 0; i < PlayerHud.levelCodes.length; i++) {
            // The first eight positions are remapped through cellOrder, so position 0 shows
            // levelCodes[6]; later positions keep their own index, and each remapped value must be
            // below levelCodes.length.
            int realLevel = i < this.cellOrder.length ? this.cellOrder[i] : i;
            int levelCode = PlayerHud.levelCodes[realLevel];
            // Levels whose code falls outside the game data are skipped, and j counts only added
            // panels, so the column has no gaps.
            if (levelCode < ServerConfig.gameData.levels.length) {
                this.itemList.addChild(new UnitCardPanel(hSpace, vSpace + (UnitCardPanel.getPanelHeight() + vSpace) * j, levelCode, this.categoryId, shopItem, this.noCategory));
                j++;
            }
        }
        // One stop at each panel's top, at least one.
        float[] listStops = new float[Math.max(1, levelCount - 1)];
        for (int i2 = 0; i2 < listStops.length; i2++) {
            listStops[i2] = (float) ((UnitCardPanel.getPanelHeight() + vSpace) * i2);
        }
        this.itemList.setStops(listStops);
        addElement(this.itemList);
        addElement(new ImageButton(4859, designWidth + designWidth / 16, designHeight / 2, false));
        AnimatedCard btn1 = new AnimatedCard(false, 4662, designWidth, 0);
        btn1.setColor(1, 99);
        addElement(btn1);
    }

    @Override
    public final int handleInput() {
        int msgId = super.handleInput();
        if (msgId == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        return msgId;
    }

    @Override
    protected final void onResult(int msgId) {
        switch (msgId) {
            case 10:
                // noCategory, taken from the constructor's completed flag, decides whether the
                // category id is passed along.
                if (this.noCategory) {
                    BuffetManager.selectLevel(this.itemId, popup.getChoice());
                } else {
                    BuffetManager.selectLevelInCategory(this.categoryId, this.itemId, popup.getChoice());
                }
                ScreenManager.pop();
                return;
            default:
                return;
        }
    }
}
