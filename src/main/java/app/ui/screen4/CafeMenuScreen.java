/*
 * Lists every food row from GameState.gameData.revision as a horizontal, scrolling strip of
 * CafeFoodButtons, sorted so that featured rows and then unlocked rows come first. The constructor
 * stores its three arguments for sendOrder, which builds a TimedDetails order from them and a
 * food's id and records it through BuffetManager. The level used both for sorting and for each
 * button's lock state comes from ScreenRenderer.getLevelForRubies applied to
 * SpriteRegistry.getCount(resourceType, placementMode). Input pops the screen on result 99 or key
 * 4, and onResult handles result 10 by ordering the food at the popup's chosen index.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.core.state.ItemList.ObjectList;
import app.core.state.MusicSequencer;
import app.core.state.ScreenRenderer;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.hud.panel2.SpriteRegistry;
import app.screen.Screen;
import app.game.soap.CafeFoodTableRow;
import app.game.soap.TimedDetails;
import app.input3.KeyState;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;
import app.ui.widget2.ScrollBar;

public final class CafeMenuScreen extends Screen {
    private int cellX;
    private short level;
    private int cellY;
    protected ObjectList foods;
    ScrollBar grid;

    public CafeMenuScreen(int menuMode, int resourceType, short placementMode) {
        // The fields are stored crosswise: cellX holds resourceType, level holds placementMode and
        // cellY holds menuMode; sendOrder copies them to floorNr, buildingId and placement.
        this.cellX = resourceType;
        this.level = placementMode;
        this.cellY = menuMode;
        this.foods = new ObjectList(GameState.gameData.revision.length);

        for (int i = 0; i < GameState.gameData.revision.length; i++)
            this.foods.add(GameState.gameData.revision[i]);

        MusicSequencer.switchTrack(37, 0, true, true);
        MusicSequencer.stopMusic();
        this.initLayoutWithTitle(StringTable.getString(2621440));

        // Bubble sort: featured foods first, then unlocked ones, then by required level and cost.
        ObjectList foodList = this.foods;
        // The level is computed once here for sorting; the button loop below makes the same call
        // again for each row.
        int travelLevel = ScreenRenderer.getLevelForRubies(
                SpriteRegistry.getCount(resourceType, placementMode));
        // Each pass moves the largest key toward unsortedCount; the last swap position bounds the
        // next pass, because everything after it is already in place.
        int unsortedCount = foodList.size();

        int swapIndex;
        do {
            swapIndex = 0;
            for (int j = 1; j < unsortedCount; j++) {
                boolean shouldSwap;
                CafeFoodTableRow prev = (CafeFoodTableRow) (foodList).get(j - 1);
                CafeFoodTableRow curr = (CafeFoodTableRow) (foodList).get(j);

                // First match wins: featured before non-featured, unlocked (requiredLevel <=
                // travelLevel) before locked, locked rows by ascending level, then ruby cost
                // ascending if either row costs rubies, then coin cost ascending. For example, two
                // unlocked rows with no rubies and coin costs 300 and 100 swap, so 100 comes
                // first.
                if (curr.featured && !prev.featured) {
                    shouldSwap = true;
                } else if (prev.featured && !curr.featured) {
                    shouldSwap = false;
                } else if (prev.requiredLevel > travelLevel && curr.requiredLevel <= travelLevel) {
                    shouldSwap = true;
                } else if (prev.requiredLevel <= travelLevel && curr.requiredLevel > travelLevel) {
                    shouldSwap = false;
                } else if (prev.requiredLevel > travelLevel && curr.requiredLevel > travelLevel
                        && prev.requiredLevel != curr.requiredLevel) {
                    shouldSwap = (prev.requiredLevel > curr.requiredLevel);
                } else if (prev.rubyCost > 0 || curr.rubyCost > 0) {
                    shouldSwap = (prev.rubyCost > curr.rubyCost);
                } else if (prev.coinCost != curr.coinCost) {
                    shouldSwap = (prev.coinCost > curr.coinCost);
                } else {
                    // Equal keys never swap, so ties keep their order from the game data.
                    shouldSwap = false;
                }

                if (shouldSwap) {
                    (foodList).set(j - 1, curr);
                    (foodList).set(j, prev);
                    // Keeps the highest swap position of this pass.
                    swapIndex = j;
                }
            }

            // A pass with no swaps leaves 0 and ends the loop; with one food or none, no pass
            // swaps anything.
            unsortedCount = swapIndex;
        } while (swapIndex > 0);

        int childCount = this.foods.size();
        // Strip height is the design height minus the 56 top offset and an 8 bottom margin.
        int scrollH = this.designHeight - 56 - 8;
        CafeFoodButton.getSlotHeight();
        // The gap between cells is a third of the slot width: 36 for 110, or 18 for 55.
        int spacing = CafeFoodButton.getSlotWidth() / 3;
        int cellW = CafeFoodButton.getSlotWidth();

        // cellW becomes the widest button, meaning slot width plus the food's rounded sprite
        // width; for example, 110 + 192 = 302.
        for (int i = 0; i < childCount; ++i) {
            cellW = Math.max(cellW, CafeFoodButton.scaledWidth(
                    ((CafeFoodTableRow) this.foods.get(i)).foodId) + CafeFoodButton.getSlotWidth());
        }

        // Content length covers childCount + 1 cells of cellW + spacing; for example, 5 foods at
        // 338 give 2028.
        this.grid = new ScrollBar(8, 56, this.designWidth - 16, scrollH,
                (cellW + spacing) * (childCount + 1), false);

        for (int i = 0; i < childCount; ++i) {
            CafeFoodTableRow food = (CafeFoodTableRow) this.foods.get(i);
            int levelLevel = ScreenRenderer.getLevelForRubies(SpriteRegistry.getCount(resourceType, placementMode));
            // Cell i starts at (cellW + spacing) * i + spacing, so the first cell is offset by one
            // gap.
            CafeFoodButton btn = new CafeFoodButton((cellW + spacing) * i + spacing, 0, levelLevel, food, false);
            this.grid.addChild(btn);
        }

        // One stop for each cell except the last, with at least one; with 0 or 1 foods there is a
        // single stop at 0.
        float[] stops = new float[Math.max(1, childCount - 1)];

        for (int i = 0; i < stops.length; ++i) {
            stops[i] = (cellW + spacing) * i;
        }

        this.grid.setStops(stops);
        this.addElement(this.grid);
        ImageButton backBtn = new ImageButton(5966,
                this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
        this.addElement(backBtn);

        AnimatedCard frame = new AnimatedCard(false, 4662, this.designWidth, 0);
        frame.setColor(1, 99);
        this.addElement(frame);
    }

    // --- Input handling ---------------------------------------------------
    @Override
    public final int handleInput() {
        int button = super.handleInput();
        // Pops on result 99 or a key 4 release, with no check of which screen is on top.
        if (button == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        return button;
    }

    // --- Popup callbacks --------------------------------------------------
    @Override
    protected final void onResult(int popupResult) {
        switch (popupResult) {
            case 10:
                // The choice indexes the sorted list, so it must be a position in display order.
                int choice = this.popup.getChoice();
                CafeFoodTableRow food = (CafeFoodTableRow) this.foods.get(choice);
                this.sendOrder(food);
                ScreenManager.pop();
                break;
        }
    }

    // --- Domain logic -----------------------------------------------------
    public final void sendOrder(CafeFoodTableRow food) {
        // Fills the order from the food id and the three values stored at construction, records it
        // with BuffetManager, then switches to track 37 at volume 1 on channel 0.
        TimedDetails order = new TimedDetails();
        order.foodId = food.foodId;
        order.timestamp = -1L;
        order.floorNr = this.cellX;
        order.buildingId = this.level;
        order.placement = this.cellY;
        order.servingsLeft = -1;
        BuffetManager.recordTimed(order);
        MusicSequencer.switchTrack(37, 0, true, true);
        MusicSequencer.setCurrentVolume(0, 1);
        MusicSequencer.stopMusic();
    }
}
