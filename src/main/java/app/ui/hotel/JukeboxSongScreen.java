/*
 * Shows one jukebox song as owned or for sale, with its slot button and title text, plus its three
 * costs when not owned, and buys it on result 10. Ownership is bit songIndex of
 * serviceTable.unlockedMask. A purchase unlocks and logs the song, sets
 * JukeboxListScreen.needsRefresh and pops back to the list. A shortfall shows a dialog whose
 * result, 100 to 102, leads to the shop. NetworkUtils.setCurrentScreen is set to songIndex on
 * entry and back to serviceTable.returnPoint on leaving.
 */
package app.ui.hotel;

import static app.economy.ServiceConfig.serviceTable;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.cooking.NetworkUtils;
import app.ui.graphics.HudText;
import app.ui.widget3.StateButton;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

/**
 * Jukebox song screen.
 */
public final class JukeboxSongScreen extends Screen2 {
    /**
     * Shared width, halved once when ServiceConfig.paused is set, e.g. 110 becomes 55.
     */
    public static int jukeboxWidth = 110;
    private static boolean scaleApplied = false;

    protected int songIndex;
    private boolean owned;

    public JukeboxSongScreen(int songIndex) {
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.paused) {
                jukeboxWidth /= 2;
            }
        }

        this.songIndex = songIndex;
        NetworkUtils.setCurrentScreen(songIndex);
        // Tests bit songIndex, since the shift binds tighter than the mask: for song 3 the mask
        // must contain 8 (1 << 3).
        owned = (serviceTable.unlockedMask & 1 << songIndex) > 0;

        initTitledPanel(StringTable.getString(owned ? 4653056 : 4587520));
        addElement(new SpriteButton(4857, screenWidth + screenWidth / 16, screenHeight / 2, false));

        int half = screenWidth / 2;
        // Two buttons 123 pixels either side of the center at seven eighths of the screen height;
        // the left one reports 99, like the back button.
        StateButton leftButton = new StateButton(false, 4677, half - 123, screenHeight * 7 / 8);
        StateButton rightButton = new StateButton(false, 4678, half + 123, screenHeight * 7 / 8);
        leftButton.setPressedColor(1, 99);
        rightButton.setStateColor(1, 10, 1320);
        addElement(rightButton);
        addElement(leftButton);

        addElement(new PetSlotButton(screenWidth / 20, screenHeight / 5, songIndex, true));

        // Both the panel title and this centered text pick their string id by ownership.
        int titleId = owned ? 4653057 : 4587521;
        TextButton title = new TextButton(0, (int) (screenHeight * 0.1f), screenWidth, (int) (screenHeight * 0.9f), 0, StringTable.getString(titleId), 1);
        title.centered = true;
        title.shadow = true;
        addElement(title);

        // Costs come from the song's rank, score and age fields, read as gold, rubies and
        // sapphires; a zero cost draws no label. The track switch and rewind run only for songs
        // not yet owned.
        if (!owned) {
            int gold = serviceTable.songs[songIndex].rank;
            int rubies = serviceTable.songs[songIndex].score;
            int sapphires = serviceTable.songs[songIndex].age;
            if (gold > 0) {
                HudText.drawLabel((Widget) panel, (screenWidth - 49) / 2, (int) (screenHeight * 0.65f), 4603, gold);
            }
            if (rubies > 0) {
                HudText.drawLabel((Widget) panel, (screenWidth - 49) / 2, (int) (screenHeight * 0.65f), 4602, rubies);
            }
            if (sapphires > 0) {
                HudText.drawLabel((Widget) panel, (screenWidth - 49) / 2, (int) (screenHeight * 0.65f), 4601, sapphires);
            }
            MusicPlayer.switchTrack(50, 0, true, true);
            MusicPlayer.rewind();
        }

        StateButton backButton = new StateButton(false, 4662, screenWidth, 0);
        backButton.setPressedColor(1, 99);
        addElement(backButton);
    }

    @Override
    public final int pollResult() {
        int result = super.pollResult();
        // The key release closes this screen only while it is the top scene, so it does not act
        // while another scene sits above it.
        if (result == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4))) {
            NetworkUtils.setCurrentScreen(serviceTable.returnPoint);
            SceneManager.pop();
        }
        onStep(result);
        return result;
    }

    @Override
    protected final void onStep(int step) {
        switch (step) {
            // All three balances must cover the costs. Otherwise the first shortfall, checked as
            // gold, then rubies, then sapphires, picks both the message and the result code: with
            // 50 gold against a cost of 80, the gold dialog carries 100.
            case 10:
                int gold = serviceTable.songs[songIndex].rank;
                int rubies = serviceTable.songs[songIndex].score;
                int sapphires = serviceTable.songs[songIndex].age;
                if (serviceTable.gold >= gold && serviceTable.rubies >= rubies && serviceTable.sapphires >= sapphires) {
                    NetworkUtils.unlockSong(songIndex);
                    NetworkUtils.logPurchase(gold, rubies, sapphires, "Buy jukebox song");
                    // Makes the list rebuild its rows on its next poll, after this pop returns to
                    // it.
                    JukeboxListScreen.needsRefresh = true;
                    SceneManager.pop();
                } else if (serviceTable.gold < gold) {
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
                } else if (serviceTable.rubies < rubies) {
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                } else {
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 102, -1, -1));
                }
                break;
            case 100:
            case 101:
            case 102:
                // Guests get a pop instead of the shop screen.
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
