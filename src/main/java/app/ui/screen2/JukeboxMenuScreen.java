/*
 * Lists every jukebox song as a PetSlot row in a scroll panel and leaves the screen on back.
 * songList and needsRefresh are static so another screen can flag a rebuild; the flag is consumed
 * at the start of the next handleInput.
 */
package app.ui.screen2;

import app.collections.ObjectList;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.FloorInfo;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ScrollPanel;
import app.ui.widget.Icon;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class JukeboxMenuScreen extends Screen {

    public static ObjectList songList;
    static boolean needsRefresh;

    ScrollPanel listView;

    public JukeboxMenuScreen() {
        initWithTitle(StringTable.getString(4587520));
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
        TowerSprite backButton = new TowerSprite(false, 4662, contentWidth, 0);
        backButton.setColor(1, 99);
        addElement(backButton);
        FloorInfo[] songs = ServiceConfig.dataSet.jukeboxSongTable;
        if (listView != null) {
            removeElement(listView);
        }
        // The list starts at 3/20 of the content height and fills it less 3.5/20: with 400 that is
        // y 60 and 330 tall, scrolling over one row per song.
        int listHeight = contentHeight - (int)(contentHeight * 3.5F / 20.0F);
        listView = new ScrollPanel(contentWidth / 50, contentHeight * 3 / 20,
                ScoreRow.getPanelWidth(), listHeight, songs.length * ScoreRow.getRowHeight(), true);
        addElement(listView);
        songList = new ObjectList(songs.length);
        for (int i = 0; i < songs.length; i++) {
            PetSlot slot = new PetSlot(0, ScoreRow.getRowHeight() * i, i, false);
            listView.addChild(slot);
            songList.add(slot);
        }
        needsRefresh = false;
    }

    @Override
    public final int handleInput() {
        // Rebuilds every slot before the base input handling in the same call.
        if (needsRefresh) {
            for (int i = 0; i < songList.getSize(); i++) {
                ((PetSlot)songList.get(i)).buildSlotContent();
            }
            needsRefresh = false;
        }
        int action = super.handleInput();
        // On back, via action 99 or key 4, it restores the previous track. If a PetSlot purchase
        // is pending, it cancels the queued slot and replays the current song before popping.
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            MusicPlayer.playPrevious();
            if (PetSlot.isPurchasing()) {
                ActionQueue.cancelSlot(PetSlot.getPendingHandle());
                EventLog.playTrack(ServiceConfig.dataSet.jukeboxCurrentSong);
            }
            ScreenManager.pop();
        }
        // onChoice still runs after a back pop, with the same action.
        onChoice(action);
        return action;
    }

    @Override
    protected final void onChoice(int choice) {
        switch (choice) {
            default:
                break;
            // Codes 100 and 101 open the shop when not logged in, else pop.
            case 100:
            case 101:
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;
        }
    }
}
