/*
 * Builds a picker screen that shows the avatar icons for one animal type, chosen by the
 * constructor argument as a row of `iconIds`, followed by a block of explanatory text. A
 * horizontal icon strip sits inside a vertically scrolling outer panel, so the text below the
 * strip can be scrolled into view. `pollResult` pops the screen when the back button reports 99 or
 * key 4 is released, then passes the same state to `onStep`. In `onStep`, 100 pops and 101 opens
 * the shop, or pops for guests. The layout fields are static, so each new picker overwrites them.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;

/**
 * Shows the avatar icons available for one animal type.
 */
public final class AvatarPickerScreen extends Screen2 {
    /** Avatar sprite ids for each animal type. */
    public static short[][] iconIds = {
        new short[0],
        {16497, 16496},
        {16499, 16498},
        {16477, 16476},
        {16479, 16478},
        {16489, 16488},
        {16485, 16484},
        {16481, 16480},
        {16491, 16490},
        {16495, 16494},
        {16487, 16486},
        {16503, 16502},
        {16493, 16492},
        {16483, 16482},
        {16501, 16500}
    };
    /** Main avatar list panel. */
    private static ScrollBar listPanel;
    /** Inner scroll area for avatar entries. */
    private static ScrollBar itemList;
    /** Space taken by each avatar icon in the list. */
    public static int rowHeight;
    /** Height of the avatar icon strip. */
    public static int listTop;

    /** Animal type index used to select the avatar list. */
    protected int avatarIndex;

    /**
     * @param animal index into {@link #iconIds}
     */
    public AvatarPickerScreen(int animal) {
        super.initTitledPanel(StringTable.getString(1376270));
        avatarIndex = animal;
        // These statics are reset on every construction, so other code reading them sees the
        // values of the most recently built picker.
        rowHeight = 375;
        listTop = 240;
        int[] cellsA = ServiceConfig.serviceTable.cellsA;
        int[] cellsB = ServiceConfig.serviceTable.cellsB;

        int fullWidth = screenWidth;
        int fullHeight = screenHeight;
        // Visible height of the outer panel: the screen height less its 48 top offset and an 8
        // margin.
        int listBottomY = fullHeight - 48 - 8;
        // Row 0 of `iconIds` is empty, so animal 0 produces no icons and a scroll length of 0.
        int itemCount = iconIds[avatarIndex].length;
        // A gap of a tenth of the row size, 375 / 10 = 37, so each cell takes 412.
        int spacing = rowHeight / 10;
        String disabledText = StringTable.getString(1376271);
        // The text block gets one 36-pixel line per started 40 characters plus two extra lines;
        // for example, 90 characters gives 90 / 40 + 2 = 4 lines, or 144 pixels.
        int textExtra = disabledText.length() / 40 + 2;
        int disabledPanelHeight = textExtra * 36;
        // Content height is the visible height plus the text block, which is what lets the text
        // below the strip scroll into view.
        listPanel = new ScrollBar(8, 48, fullWidth - 16, listBottomY, listBottomY + disabledPanelHeight, true);
        // Scroll length of the strip: for two icons, 2 * 412 = 824, with 16 added for margins.
        int scrollHeight = itemCount * (rowHeight + spacing);
        itemList = new ScrollBar(0, 8, fullWidth - 16, listTop + 8, scrollHeight + 16, false);

        for (int i = 0; i < itemCount; ++i) {
            // Centre of cell i plus the 8 margin: i = 0 gives 412 * 0.5 + 8 = 214 and i = 1 gives
            // 618 + 8 = 626.
            int rowY = (int) ((rowHeight + spacing) * (i + 0.5F)) + 8;
            SpritePlayer icon = new SpritePlayer(iconIds[avatarIndex][i]);
            icon.setFromPacked(8621);
            // Half of the 240 strip height, which centres each icon across the strip at 120.
            int listHeightHalf = listTop / 2;
            itemList.addChild(new TargetMarker(icon, rowY, listHeightHalf, false));
        }

        listPanel.addChild(itemList);
        // The text block starts at `listTop`, directly below the icon strip that occupies the top
        // of the outer panel.
        TextButton disabledTitle = new TextButton(0, listTop, fullWidth - 16, disabledPanelHeight, 8, disabledText, 1);
        listPanel.addChild(disabledTitle);
        super.addElement(listPanel);

        StateButton backBtn = new StateButton(false, 4662, fullWidth, 0);
        // The back button reports 99, which `pollResult` treats as leaving the screen.
        backBtn.setPressedColor(1, 99);
        super.addElement(backBtn);
    }

    @Override
    /** Handles back input and delegates step results. */
    public final int pollResult() {
        int state = super.pollResult();
        if (state == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        // `onStep` still runs after a pop in the same frame; 99 falls to its default case and does
        // nothing more.
        onStep(state);
        return state;
    }

    @Override
    /** Handles step results. */
    protected final void onStep(int action) {
        switch (action) {
            case 100: {
                SceneManager.pop();
                return;
            }
            case 101: {
                // Guests return to the previous screen instead of opening the shop.
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                return;
            }
            default: {
                return;
            }
        }
    }
}
