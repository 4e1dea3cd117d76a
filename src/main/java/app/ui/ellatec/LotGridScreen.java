package app.ui.ellatec;

import app.game.ranch.GameData;
import app.currency.tracking.ServiceConfig;
import app.util.StringTable;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.LevelInfo;
import game.ui.cards.EquipmentCardPanel;
import app.geometry.Point;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.TowerSprite;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;

/**
 * Shows six ranch slots in a two-column grid. Empty slots get placeholder flags.
 */
public final class LotGridScreen extends Screen {

    /**
     * Static, so requestRebuild can request a rebuild from outside. The rebuild happens on the next
     * handleInput.
     */
    private static boolean rebuildPending;

    private static int[] costTable =  {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    private static int[] widthTable = {350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350};
    private static int[] heightTable = {230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230};
    private static int[] levelTable = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40, 40, 40, 40};
    private static int[] yTable = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};

    protected AnimalInfo ranchData;
    protected int ownerIndex;
    ScrollPanel slotGrid;
    private Icon closeBtn;
    private TowerSprite topBar;

    public LotGridScreen(int ownerIndex, AnimalInfo ranchData) {
        this.ranchData = ranchData;
        this.ownerIndex = ownerIndex;
        // Cleared so a request left over from an earlier screen does not rebuild this new one at
        // once.
        rebuildPending = false;
        String title = StringTable.getString(2883586);
        initWithTitle(title);
        buildSlots();
    }

    public static void requestRebuild() {
        rebuildPending = true;
    }

    private void buildSlots() {
        int gridHeight = contentHeight - 24 - 4;
        int cardWidth = EquipmentCardPanel.getBaseWidth();
        int colPad = (gridHeight - cardWidth * 2) / 3;
        int rowPad = EquipmentCardPanel.getBaseHeight() / 6;
        int stepY = EquipmentCardPanel.getBaseHeight() + rowPad;

        // Six default slots, replaced by the ranch's stored nests at their slot index
        LevelInfo[] flags = new LevelInfo[6];
        // A placeholder has value1 and value2 set to -1, and value3 set to its own slot index.
        for (int i = 0; i < flags.length; i++) {
            flags[i] = new LevelInfo();
            flags[i].attractionNr = -1;
            flags[i].animalType = -1;
            flags[i].nestNr = (short) i;
            flags[i].isLocked = true;
        }
        // Each stored nest's value3 must be 0..5. If two flags share a slot, the later one wins.
        for (int i = 0; i < GameData.ranch.nests.length; i++) {
            short slot = GameData.ranch.nests[i].nestNr;
            flags[slot] = GameData.ranch.nests[i];
        }

        // Content height is four row steps for three rows of cards.
        slotGrid = new ScrollPanel(4, 24, contentWidth - 8, gridHeight, stepY * 4, false);
        for (int i = 0; i < 6; i++) {
            // The first coordinate is the row offset and the second the column offset, e.g. slot 3
            // is row 1, right column.
            Point cell = new Point(i / 2 * stepY + rowPad, (i & 1) * (cardWidth + colPad) + colPad);
            EquipmentCardPanel panel = new EquipmentCardPanel(cell.x, cell.y, ownerIndex, flags[i], ranchData, false);
            slotGrid.addChild(panel);
        }
        float[] stops = new float[]{0};
        slotGrid.setSnapPoints(stops);
        addElement(slotGrid);

        closeBtn = new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false);
        addElement(closeBtn);

        topBar = new TowerSprite(false, 4662, contentWidth, 0);
        topBar.setColor(1, 99);
        addElement(topBar);
    }

    @Override
    public final int handleInput() {
        int result = 0;
        // On a rebuild frame input is not read, and the method returns 0.
        if (rebuildPending) {
            // The old grid and buttons are removed before buildSlots adds new ones, so they are
            // not stacked twice.
            removeElement(slotGrid);
            removeElement(closeBtn);
            removeElement(topBar);
            buildSlots();
            rebuildPending = false;
        } else {
            result = super.handleInput();
            if (result == 99 || KeyInput.isKeyReleased(4)) {
                ScreenManager.pop();
            }
            onChoice(result);
        }
        return result;
    }

    @Override
    protected final void onChoice(int result) {
        switch (result) {
            case 100:
                ScreenManager.pop();
                break;
            case 101:
                // Opens the shop unless loggedIn is set, in which case the screen is popped
                // instead.
                if (!ServiceConfig.loggedIn) {
                    ShopScreen shop = new ShopScreen();
                    ScreenManager.push(shop);
                } else {
                    ScreenManager.pop();
                }
                break;
        }
    }
}
