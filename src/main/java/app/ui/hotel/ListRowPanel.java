package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import app.webservice.EntryInfo;

/**
 * Renders a list row with rank, two text lines, an optional action button and item icons.
 */
public final class ListRowPanel extends Widget {
    /** Panel width, halved on paused screens. */
    private static int rowWidth = 1280 >> 1;
    /** Panel height, halved on paused screens. */
    private static int rowHeight = 192 >> 1;
    /** Vertical offset used for the item icons. */
    public static int textPadding = 32 >> 1;
    /** Reused sprite ids per item kind. */
    private static int[] rowIds = new int[]{4644, 4648, 4649, 4650, 4651, 4652, 4653, 4654, 4655, 4656, 4657};

    /** True after one-time pause scaling has been applied. */
    private static boolean scaleApplied = false;

    /** Entry id passed on when the action button is pressed. */
    private int itemId;

    /**
     * Builds a list row with rank, text, and optional action button.
     *
     * @param x unused layout x
     * @param y panel y position
     * @param entry row data
     * @param rank 1-based rank, or negative to hide
     */
    public ListRowPanel(int x, int y, EntryInfo entry, int rank) {
        // The x argument is ignored; every row starts at 0.
        super(0, y);
        // Scaling is decided once, by the first row built; on paused screens 640x96 becomes 320x48
        // and the padding goes from 16 to 8.
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.paused) {
                rowWidth >>= 1;
                rowHeight >>= 1;
                textPadding >>= 1;
            }
        }
        setWidth(rowWidth);
        setHeight(rowHeight);

        int levelNr = CurrencyTracker.countCompletedLevels(entry.valueC);


        Panel panel = new Panel(1, 0, 0, rowWidth, rowHeight);
        // An extra background panel is layered under unranked rows and under the current account's
        // own row.
        if (rank < 0 || entry.valueA == ServiceConfig.serviceTable.currentAccount.id) {
            panel.addChild(new Panel(1, 0, 0, rowWidth, rowHeight));
        }
        if (rank >= 0) {
            // The rank column is inset 1/41 of the width and is 1/6 wide; at 640 that is 15 px and
            // 106 px.
            TextButton row = new TextButton(rowWidth / 41, 0, rowWidth / 6, rowHeight, 0, "" + rank, 3);
            row.shadow = true;
            panel.addChild(row);
        }

        // Text is cut to fit four fifths of the row width, 512 px at a width of 640.
        String string = HudText.truncate(entry.textA, rowWidth * 4 / 5, 1);

        TextButton text = new TextButton(rowWidth / 6, rowHeight / 8, rowWidth * 4 / 5, 35, 0, string, 1);
        text.shadow = false;
        panel.addChild(text);
        // second row
        String watchDog = HudText.truncate(entry.textB, rowWidth * 4 / 5, 1);

        TextButton watchText = new TextButton(rowWidth / 6, rowHeight * 4 / 8, rowWidth * 4 / 5, 35, 0, watchDog, 1);
        watchText.shadow = false;
        panel.addChild(watchText);

        // No action button is added on the row that matches the user's own id.
        if (entry.valueA != ServiceConfig.serviceTable.userId) {
            int xx = rowWidth * 74 / 80;
            StateButton x2 = new StateButton(false, 4668, -1, 4668, -1, xx, rowHeight / 2);
            x2.setPressedColor(1, 1);
            panel.addChild(x2);
        }
        this.itemId = entry.valueA;
        // entry.valueB must be a valid itemSlots index, and the slot kind must be 0-10 to index
        // rowIds.
        int item_kind = ServiceConfig.serviceTable.itemSlots[entry.valueB].kind;
        int item_level = ServiceConfig.serviceTable.itemSlots[entry.valueB].level;
        int _disFactor = Effects.fontHeightOf(rowIds[item_kind] + item_level);
        HudText.drawText(panel, rowWidth * 44 / 80, textPadding + 35, 4707, entry.valueC);
        // item sprite for the slot's kind and level, raised by a quarter of its height
        HudText.drawText(panel, rowWidth * 33 / 80, textPadding + 35 - (_disFactor / 4), rowIds[item_kind] + item_level, levelNr);
        super.addChild(panel);
    }

    @Override
    /** Handles the action button: starts the request and clears the scene stack. */
    public final int update() {
        int result = super.update();
        switch (result) {
            case 1: {
                // After starting the request, every scene is popped, so the stack is empty when
                // this returns.
                NetworkUtils.startCooking(this.itemId);
                while (!SceneManager.isEmpty()) {
                    SceneManager.pop();
                }
                break;
            }
            default:
                break;
        }
        return result;
    }
}
