package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.Animal;
import app.game.soap.FlagData;
import app.game.ui.panel.unit.ItemPanel;
import app.geom2.Vector2i;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

/**
 * Shows six ranch slots in a two-column grid. Empty slots get placeholder flags.
 */
public final class RanchSlotScreen extends Screen {

    /**
     * Static, so markDirty can request a rebuild from outside. The rebuild happens on the next
     * handleInput.
     */
    private static boolean rebuildPending;

    private static int[] costTable =  {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    private static int[] widthTable = {350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350};
    private static int[] heightTable = {230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230};
    private static int[] levelTable = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40, 40, 40, 40};
    private static int[] yTable = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};

    protected Animal ranchData;
    protected int ownerIndex;
    ScrollBar slotGrid;

    public RanchSlotScreen(int ownerIndex, Animal ranchData) {
        this.ranchData = ranchData;
        this.ownerIndex = ownerIndex;
        // Cleared so a request left over from an earlier screen does not rebuild this new one at
        // once.
        rebuildPending = false;
        String title = StringTable.getString(2883586);
        initLayoutWithTitle(title);
        buildSlots();
    }

    public static void markDirty() {
        rebuildPending = true;
    }

    private void buildSlots() {
        int gridHeight = designHeight - 48 - 8;
        int cardWidth = ItemPanel.getPanelWidth();
        int colPad = (gridHeight - cardWidth * 2) / 3;
        int rowPad = ItemPanel.getOffsetY() / 6;
        int stepY = ItemPanel.getOffsetY() + rowPad;

        // Six default slots, replaced by the session's stored flags at their slot index
        FlagData[] flags = new FlagData[6];
        // A placeholder has id and x set to -1, and y set to its own slot index.
        for (int i = 0; i < flags.length; i++) {
            flags[i] = new FlagData();
            flags[i].id = -1;
            flags[i].x = -1;
            flags[i].y = (short) i;
            flags[i].enabled = true;
        }
        // Each stored flag's y must be 0..5. If two flags share a slot, the later one wins.
        for (int i = 0; i < GameContext.session.flags.length; i++) {
            short slot = GameContext.session.flags[i].y;
            flags[slot] = GameContext.session.flags[i];
        }

        // Content height is four row steps for three rows of cards.
        slotGrid = new ScrollBar(8, 48, designWidth - 16, gridHeight, stepY * 4, false);
        for (int i = 0; i < 6; i++) {
            // The first coordinate is the row offset and the second the column offset, e.g. slot 3
            // is row 1, right column.
            Vector2i cell = new Vector2i(i / 2 * stepY + rowPad, (i & 1) * (cardWidth + colPad) + colPad);
            ItemPanel panel = new ItemPanel(cell.x, cell.y, ownerIndex, flags[i], ranchData, false);
            slotGrid.addChild(panel);
        }
        float[] stops = new float[]{0};
        slotGrid.setStops(stops);
        addElement(slotGrid);

        ImageButton closeBtn = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
        addElement(closeBtn);

        AnimatedCard topBar = new AnimatedCard(false, 4662, designWidth, 0);
        topBar.setColor(1, 99);
        addElement(topBar);
    }

    @Override
    public final int handleInput() {
        int result = 0;
        // On a rebuild frame input is not read, and the method returns 0.
        if (rebuildPending) {
            // The old grid is removed before buildSlots adds a new one, so the panels are not
            // stacked twice.
            removeElement(slotGrid);
            buildSlots();
            rebuildPending = false;
        } else {
            result = super.handleInput();
            if (result == 99 || KeyState.wasJustReleased(4)) {
                ScreenManager.pop();
            }
            onResult(result);
        }
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch (result) {
            case 100:
                ScreenManager.pop();
                break;
            case 101:
                // Opens the shop unless vibrationOn is set, in which case the screen is popped
                // instead.
                if (!ServerConfig.vibrationOn) {
                    ShopScreen shop = new ShopScreen();
                    ScreenManager.push(shop);
                } else {
                    ScreenManager.pop();
                }
                break;
        }
    }
}
