/*
 * Shows a grid of nest slots, three columns by two rows, in a scroll bar. The constructor and
 * every rebuild go through buildLayout, which maps the zoo's nest records onto slots by their y
 * value and adds the grid and buttons. A static flag set by requestRebuild makes the next
 * pollResult tear down the grid and buttons and build them again instead of handling input. Result
 * 100 closes the menu; 101 opens the shop or, for a guest, closes the menu.
 */
package app.ui.battle;

import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.geometry2.Point2D;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.battle.card.ItemSlot;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.AttractionDef;
import app.webservice.FlagRecord2;
import app.zoo.attraction.GameWorld;

/**
 * Nest menu listing six nest slots, three columns by two rows, in a scroll bar.
 *
 * <p>The layout is rebuilt on the next poll after {@link #requestRebuild()}.
 */
public final class NestMenuScreen extends Screen2 {

    /**
     * Static so any screen can ask for a rebuild without a reference to the menu; the constructor
     * clears it.
     */
    private static boolean rebuild;

    private static int[] coinCosts = new int[]{
            50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000
    };
    private static int[] widths = new int[]{
            350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350
    };
    private static int[] heights = new int[]{
            230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230, 230
    };
    private static int[] margins = new int[]{
            40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 40, 40, 60, 60, 40, 40, 40
    };
    private static int[] spacings = new int[]{
            90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90
    };

    /** Scroll bar holding the nest slots. */
    ScrollBar grid;
    private SpriteButton button;
    private StateButton stateButton;

    protected AttractionDef zooData;
    protected int playerId;

    public NestMenuScreen(
            int i,
            AttractionDef serviceData) {
        super();

        this.zooData = serviceData;
        this.playerId = i;

        rebuild = false;
        this.initTitledPanel(StringTable.getString(2883586));

        buildLayout();
    }

    public static void requestRebuild() {
        rebuild = true;
    }

    private void buildLayout() {
        // A 480-pixel-high screen gives 424; with a slot height of 120, the vertical gap is (424 -
        // 240) / 3 = 61.
        int availableHeight = (screenHeight - 48) - 8;
        int gapY = (availableHeight - ItemSlot.getBaseHeight() * 2) / 3;
        int gapX = ItemSlot.getBaseWidth() / 6;
        int baseWidth = ItemSlot.getBaseWidth();

        // One slot per nest type; types without a nest record get an
        // empty placeholder record.
        FlagRecord2[] slots = new FlagRecord2[6];
        for (int k = 0; k < slots.length; k++) {
            slots[k] = new FlagRecord2();
            slots[k].typeId = -1;
            slots[k].x = -1;
            slots[k].y = (short) k;
            slots[k].enabled = true;
        }

        // A record's y picks its slot, so it must lie in 0..5; a later record with the same y
        // replaces an earlier one.
        for (int k = 0; k < GameWorld.zooState.nests.length; k++) {
            slots[GameWorld.zooState.nests[k].y] = GameWorld.zooState.nests[k];
        }

        // The content width holds four slot widths plus gaps, one column more than the three that
        // are filled.
        grid = new ScrollBar(8, 48, screenWidth - 16, availableHeight, (baseWidth + gapX) * 4, false);

        for (int k = 0; k < 6; k++) {
            // k / 2 picks the column and k & 1 the row: k = 3 lands in column 1, row 1, at x =
            // baseWidth + 2 * gapX and y = baseHeight + 2 * gapY.
            Point2D position = new Point2D(k / 2 * (baseWidth + gapX) + gapX, (k & 1) * (ItemSlot.getBaseHeight() + gapY) + gapY);
            ItemSlot slot = new ItemSlot(position.x, position.y, playerId, slots[k], zooData, false);
            grid.addChild(slot);
        }

        // A single snap point at 0.
        float[] snaps = new float[1];
        snaps[0] = 0;
        grid.setSnapPoints(snaps);

        addElement(grid);

        button = new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false);
        this.addElement(button);

        stateButton = new StateButton(false, 4662, screenWidth, 0);
        stateButton.setPressedColor(1, 99);
        this.addElement(stateButton);
    }

    @Override
    public final int pollResult() {
        int result = 0;

        // A rebuild poll returns 0 and handles no input. The old grid and buttons are removed
        // first so they are not added twice.
        if (rebuild) {
            // The old elements are removed first so the rebuilt layout does not sit on top of
            // them.
            this.removeElement(grid);
            this.removeElement(button);
            this.removeElement(stateButton);
            buildLayout();
            rebuild = false;
        } else {
            // Only non-rebuild polls read input; a rebuild poll returns 0 and skips onStep.
            result = super.pollResult();
            if (result == 99 || KeyInput.isReleased(4)) {
                SceneManager.pop();
            }
            this.onStep(result);
        }

        return result;
    }

    @Override
    protected final void onStep(final int result) {
        switch (result) {
            case 100:
                // 100 closes the menu outright.
                SceneManager.pop();
                break;

            case 101:
                // A guest gets the menu closed instead of the shop.
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;

            default:
                break;
        }

    }

}
