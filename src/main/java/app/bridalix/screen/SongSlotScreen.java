/*
 * Builds different buttons by whether the song's bit in band.songId is clear. A locked song gets a
 * buy button (result 10) and its positive costs. Buying checks all three balances, then sets the
 * bit through unlockFlag, spends the costs, marks SongListScreen for a rebuild and pops. An
 * unlocked song gets a play button (result 11) that passes the slot index to
 * BridalixGame.requestStage. A shortfall dialog returns 100 or 101, which opens the shop when not
 * logged in and pops otherwise.
 */
package app.bridalix.screen;

import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.input.KeyInput;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.screen2.SlotPanel;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Opened from a SlotPanel of the song list. Shows the song; a locked song can be unlocked here
 * for its crown, ruby and sapphire costs, as JukeboxSongScreen does for the jukebox, and an
 * unlocked one played as a concert.
 */
public final class SongSlotScreen extends Screen {

    /**
     * Used both as the index into board.songs and as the bit position in songId: slot 3 tests mask
     * 8.
     */
    protected int slotIndex;
    /**
     * Read once here; the buttons built from it stay as they are while the screen is open.
     */
    private boolean locked;

    public SongSlotScreen(int slotIndex) {
        this.slotIndex = slotIndex;
        // Same unlock bit that SlotPanel tests and BridalixGame.unlockFlag sets.
        locked = (BridalixGame.level.band.songId & (1 << slotIndex)) == 0;
        // Each slot has its own title string, offset from 0x4A0000 by the slot index.
        initWithTitle(StringTable.getString(0x4A0000 + slotIndex));
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
        addElement(new SlotPanel(contentWidth / 20, contentHeight / 5, slotIndex, true));
        int centerX = contentWidth / 2;
        TowerSprite backBtn = new TowerSprite(false, 4677, centerX - 60, contentHeight * 7 / 8);
        backBtn.setColor(1, 99);
        addElement(backBtn);
        if (locked) {
            // Same position as the play button; only one of the two is ever added, since locked
            // does not change between the two tests.
            TowerSprite buyBtn = new TowerSprite(false, 4678, centerX + 60, contentHeight * 7 / 8);
            buyBtn.setStateColor(1, 10, 1320);
            addElement(buyBtn);
            // Only positive costs are drawn.
            int crowns = BridalixGame.board.songs[slotIndex].crownCost;
            int rubies = BridalixGame.board.songs[slotIndex].rubyCost;
            int sapphires = BridalixGame.board.songs[slotIndex].sapphireCost;
            // Cost icons share this row at a quarter, half and three quarters of the width:
            // contentWidth 400 puts them at 100, 200 and 300.
            int y = (int) (contentHeight * 0.65F);
            if (crowns > 0) {
                TextDraw.addIconCountToElement(layout, contentWidth / 4, y, 4603, crowns);
            }
            if (rubies > 0) {
                TextDraw.addIconCountToElement(layout, contentWidth / 2, y, 4602, rubies);
            }
            if (sapphires > 0) {
                TextDraw.addIconCountToElement(layout, contentWidth * 3 / 4, y, 4601, sapphires);
            }
        }
        // A second test instead of else; the blocks still exclude each other because locked is
        // unchanged here.
        if (!locked) {
            // an unlocked song is played as a concert (BridalixGame.requestStage)
            TowerSprite playBtn = new TowerSprite(false, 4678, centerX + 60, contentHeight * 7 / 8);
            playBtn.setColor(1, 11);
            addElement(playBtn);
        }
        TowerSprite closeBtn = new TowerSprite(false, 4662, contentWidth, 0);
        closeBtn.setColor(1, 99);
        addElement(closeBtn);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // Popping happens before onChoice, which still runs with the same result; 99 matches no
        // case, so it only closes.
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        onChoice(action);
        return action;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            case 10:
                // Costs are read again from board.songs at confirm time, not taken from what the
                // constructor drew.
                int crowns = BridalixGame.board.songs[slotIndex].crownCost;
                int rubies = BridalixGame.board.songs[slotIndex].rubyCost;
                int sapphires = BridalixGame.board.songs[slotIndex].sapphireCost;
                // Nothing is unlocked or spent unless every balance covers its cost.
                if (ServiceConfig.dataSet.currentCrowns >= crowns && ServiceConfig.dataSet.currentRubies >= rubies
                        && ServiceConfig.dataSet.currentSapphires >= sapphires) {
                    // The bit is set, the costs spent and needsRefresh raised before the pop, so a
                    // SongListScreen underneath rebuilds on its next handleInput.
                    BridalixGame.unlockFlag(slotIndex);
                    BridalixGame.spendResources(crowns, rubies, sapphires, "Buy bridalix song");
                    SongListScreen.needsRefresh = true;
                    ScreenManager.pop();
                } else if (ServiceConfig.dataSet.currentCrowns < crowns) {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                } else if (ServiceConfig.dataSet.currentRubies < rubies) {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                } else {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                }
                break;
            // Only the play button of an unlocked song returns 11.
            case 11:
                BridalixGame.requestStage(slotIndex);
                break;
            // Both shortfall choices end the same way: the shop when not logged in, otherwise a
            // pop.
            case 100:
            case 101:
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;
            default:
                break;
        }
    }
}
