/*
 * Shows one jukebox song: it previews the track on open, shows its info and, when not yet owned,
 * its costs, and lets the player buy it or go back. Buying checks all three currencies, records
 * the purchase, deducts the costs and flags JukeboxMenuScreen.needsRefresh so the list rebuilds. A
 * shortfall shows a dialog whose code is handled again by onChoice. Leaving replays the current
 * jukebox song.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.input.KeyInput;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class JukeboxSongScreen extends Screen {

    public static int baseWidth = 110;
    private static boolean scaled = false;

    protected int songIndex;
    private boolean owned;

    public JukeboxSongScreen(int songIndex) {
        // Halved once when pendingSync is set at the first construction.
        if (!scaled) {
            scaled = true;
            if (ServiceConfig.pendingSync) {
                baseWidth /= 2;
            }
        }
        this.songIndex = songIndex;
        EventLog.playTrack(songIndex);
        // Ownership is bit songIndex of jukeboxSongEntities: song 3 tests mask 8.
        owned = (ServiceConfig.dataSet.jukeboxSongEntities & (1 << songIndex)) > 0;
        initWithTitle(StringTable.getString(owned ? 4653056 : 4587520));
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
        int centerX = contentWidth / 2;
        // Back and buy sit 60 pixels either side of the centre at 7/8 height; 99 and 10 match the
        // codes handleInput and onChoice act on.
        TowerSprite backBtn = new TowerSprite(false, 4677, centerX - 60, contentHeight * 7 / 8);
        TowerSprite buyBtn = new TowerSprite(false, 4678, centerX + 60, contentHeight * 7 / 8);
        backBtn.setColor(1, 99);
        buyBtn.setStateColor(1, 10, 1320);
        addElement(buyBtn);
        addElement(backBtn);
        addElement(new PetSlot(contentWidth / 20, contentHeight / 5, songIndex, true));
        // Title and body strings both switch on ownership.
        int infoStr = owned ? 4653057 : 4587521;
        TextButton label = new TextButton(0, (int)(contentHeight * 0.1F), contentWidth, (int)(contentHeight * 0.9F), 0, StringTable.getString(infoStr), 1);
        label.multiline = true;
        label.shadow = true;
        addElement(label);
        if (!owned) {
            // Only positive costs are drawn.
            int crownCost = ServiceConfig.dataSet.jukeboxSongTable[songIndex].crownCost;
            int rubyCost = ServiceConfig.dataSet.jukeboxSongTable[songIndex].rubyCost;
            int sapphireCost = ServiceConfig.dataSet.jukeboxSongTable[songIndex].sapphireCost;
            if (crownCost > 0) {
                TextDraw.addIconCountToElement(layout, (contentWidth - 25) / 2, (int)(contentHeight * 0.65F), 4603, crownCost);
            }
            if (rubyCost > 0) {
                TextDraw.addIconCountToElement(layout, (contentWidth - 25) / 2, (int)(contentHeight * 0.65F), 4602, rubyCost);
            }
            if (sapphireCost > 0) {
                TextDraw.addIconCountToElement(layout, (contentWidth - 25) / 2, (int)(contentHeight * 0.65F), 4601, sapphireCost);
            }
            MusicPlayer.switchTrack(50, 0, true, true);
            MusicPlayer.stopAll();
        }
        // A second back control with code 99, at x contentWidth and y 0.
        TowerSprite backBtn2 = new TowerSprite(false, 4662, contentWidth, 0);
        backBtn2.setColor(1, 99);
        addElement(backBtn2);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        // Key 4 counts only while this screen is on top, so it does not fire under a pushed screen
        // such as the shop.
        if (action == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
            EventLog.playTrack(ServiceConfig.dataSet.jukeboxCurrentSong);
            ScreenManager.pop();
        }
        // onChoice runs even after a back pop.
        onChoice(action);
        return action;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            default:
                break;
            case 10:
                int crownCost = ServiceConfig.dataSet.jukeboxSongTable[songIndex].crownCost;
                int rubyCost = ServiceConfig.dataSet.jukeboxSongTable[songIndex].rubyCost;
                int sapphireCost = ServiceConfig.dataSet.jukeboxSongTable[songIndex].sapphireCost;
                // The purchase needs every currency balance at or above its cost.
                if (ServiceConfig.dataSet.currentCrowns >= crownCost && ServiceConfig.dataSet.currentRubies >= rubyCost && ServiceConfig.dataSet.currentSapphires >= sapphireCost) {
                    EventLog.buyTrack(songIndex);
                    EventLog.deductCosts(crownCost, rubyCost, sapphireCost, "Buy jukebox song");
                    // JukeboxMenuScreen reads this flag on its next handleInput to rebuild its
                    // rows.
                    JukeboxMenuScreen.needsRefresh = true;
                    ScreenManager.pop();
                } else if (ServiceConfig.dataSet.currentCrowns < crownCost) {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                } else if (ServiceConfig.dataSet.currentRubies < rubyCost) {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                } else {
                    ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 102, -1, -1));
                }
                break;
            // Dialog codes 100 to 102 open the shop when not logged in, else pop.
            case 100:
            case 101:
            case 102:
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;
        }
    }
}
