/*
 * Shows a purchase dialog for a stove. It switches to track 38, takes the FloorStats entry at
 * slotIndex in GameState.gameData.typeIndex, and shows a centred CafeStoveButton preview with
 * back, cancel and buy controls. The stove type, variant and quality come in through the
 * constructor but are kept in static fields, so onResult uses the values of the latest screen
 * built. Result 10 computes the same base-plus-stoveCosts total as the button. If any currency is
 * short, it plays track 0x20 and shows a shortfall popup; otherwise it records the spend, pops
 * every screen and places a new SlotEntry through BuffetManager. Results 100 and 101 push a
 * ShopScreen or pop, depending on GameState.vibrationOn.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.game.soap.FloorStats;
import app.game.soap.SlotEntry;
import app.input3.KeyState;
import app.screen.Popup;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;

public final class CafeStoveScreen extends Screen {
    /**
     * Static, so each new screen overwrites these values.
     */
    private static int stoveType;
    private static int stoveVariant;
    private static short quality;
    private static int[] widths = new int[]{65536};
    private static int[] heights = new int[]{128};
    private static int[] fills;
    private static int[] fillWidths;
    private static int[] fillHeights;
    protected FloorStats stove;
    /**
     * Never assigned in this class, so it stays 0 and selects the single table entries.
     */
    protected int index;

    public CafeStoveScreen(int slotIndex, int stoveType, int stoveVariant, short quality) {
        MusicSequencer.switchTrack(38, 0, true, true);
        MusicSequencer.setCurrentVolume(0, 1);
        MusicSequencer.setCurrentVolume(1, 1);
        MusicSequencer.stopMusic();
        this.initLayoutWithTitle(StringTable.getString(3211265));
        FloorStats[] entries = GameState.gameData.typeIndex;
        this.stove = entries[slotIndex];
        CafeStoveScreen.stoveType = stoveType;
        CafeStoveScreen.stoveVariant = stoveVariant;
        CafeStoveScreen.quality = quality;
        // Preview size comes from heights[0] = 128 and fills[0] = 192, both already multiples of
        // 32, so x is (designWidth - 128) / 2.
        int w = heights[this.index] / 32 * 32;
        int h = fills[this.index] / 32 * 32;
        // The button's stoveIndex is this stoveType, so the preview and onResult both add
        // stoveCosts[stoveType - 1].
        CafeStoveButton previewButton = new CafeStoveButton((this.designWidth - w) / 2, (this.designHeight - h) / 2, this.stove, stoveType, stoveVariant, quality, true);
        this.addElement(previewButton);
        ImageButton backBtn = new ImageButton(5966, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
        this.addElement(backBtn);
        int centerX = this.designWidth / 2;
        AnimatedCard bottomPanel = new AnimatedCard(false, 4662, this.designWidth, 0);
        AnimatedCard cancelBtn = new AnimatedCard(false, 4677, centerX - 123, this.designHeight * 7 / 8);
        AnimatedCard buyBtn = new AnimatedCard(false, 4678, centerX + 123, this.designHeight * 7 / 8);
        // The 99 given to the panel and the cancel card matches the pop in handleInput, and the 10
        // given to the buy card matches case 10 below.
        bottomPanel.setColor(1, 99);
        cancelBtn.setColor(1, 99);
        buyBtn.setStyle(1, 10, 1320);
        this.addElement(buyBtn);
        this.addElement(cancelBtn);
        this.addElement(bottomPanel);
    }

    @Override
    public final int handleInput() {
        int button = super.handleInput();
        // Key 4 only pops while this screen is on top.
        if (button == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }

        // Every result reaches onResult, including one that has just popped this screen.
        this.onResult(button);
        return button;
    }

    @Override
    protected final void onResult(int popupResult) {
        switch (popupResult) {
            case 10:
                int baseCoin = this.stove.floorType;
                int baseRuby = this.stove.buildingId;
                int baseSapphire = this.stove.stoveCount;
                // stoveType must be at least 1 for this index to be valid.
                int costIndex = stoveType - 1;
                int coinCost = baseCoin + GameState.gameData.stoveCosts[costIndex].coinCost;
                int rubyCost = baseRuby + GameState.gameData.stoveCosts[costIndex].rubyCost;
                int sapphireCost = baseSapphire + GameState.gameData.stoveCosts[costIndex].sapphireCost;
                if (GameState.gameData.coins < coinCost
                        || GameState.gameData.rubies < rubyCost
                        || GameState.gameData.sapphires < sapphireCost) {
                    // Volume is 2 when coins are short, 3 otherwise, and 4 when coins and rubies
                    // are both short.
                    int volume = GameState.gameData.coins < coinCost ? 2 : 3;
                    if (GameState.gameData.coins < coinCost
                            && GameState.gameData.rubies < rubyCost) {
                        volume = 4;
                    }

                    MusicSequencer.switchTrack(0x20, 0, true, true);
                    MusicSequencer.setCurrentVolume(0, volume);
                    MusicSequencer.stopMusic();
                    // The message is chosen by which cost is short. Results 100 and 101 are
                    // handled the same way below.
                    if (GameState.gameData.sapphires < sapphireCost) {
                        // Sapphires are checked first, so a sapphire shortfall picks this message
                        // even if coins or rubies are also short.
                        ScreenManager.peek().showPopup(new Popup(null,
                                StringTable.getString(3604491), 0x1235, 101, -1, -1));
                    } else if (GameState.gameData.rubies < rubyCost) {
                        ScreenManager.peek().showPopup(new Popup(null,
                                StringTable.getString(3604490), 0x1235, 101, -1, -1));
                    } else {
                        ScreenManager.peek().showPopup(new Popup(null,
                                StringTable.getString(3604489), 0x1235, 100, -1, -1));
                    }
                } else {
                    // The spend is recorded and the stack emptied before the slot is placed; the
                    // SlotEntry reads only static fields and this.stove, so it needs no screen to
                    // remain.
                    BuffetManager.recordSpend(coinCost, rubyCost, sapphireCost, "Cafe stove bought");

                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }

                    SlotEntry newStove = new SlotEntry();
                    // Mapping: variant goes to floorNr, quality to buildingId, stoveType to
                    // stoveNr, and the stove's floorId to stoveId.
                    newStove.floorNr = stoveVariant;
                    newStove.buildingId = quality;
                    newStove.stoveNr = stoveType;
                    newStove.stoveId = this.stove.floorId;
                    BuffetManager.placeSlot(newStove, true);
                }
                break;
            case 100:
                // When vibrationOn is false the shop is pushed on top; otherwise the top screen is
                // popped.
                if (!GameState.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;
            case 101:
                if (!GameState.vibrationOn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;
        }

    }

    static {
        // Runs after the widths and heights initializers, and before any constructor reads fills.
        fills = new int[]{192};
        fillWidths = new int[]{50};
        fillHeights = new int[]{90};
    }
}
