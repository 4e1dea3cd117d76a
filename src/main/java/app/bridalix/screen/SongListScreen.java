package app.bridalix.screen;

import app.currency.tracking.ActionQueue;
import app.game.view.effect.BridalixGame;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ScoreRow;
import app.ui.screen2.SlotPanel;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Lists the band's songs, one SlotPanel per song in a scroll panel, as JukeboxMenuScreen does
 * for the jukebox.
 */
public final class SongListScreen extends Screen {

    /**
     * SongSlotScreen sets needsRefresh after unlocking a song. The next handleInput then rebuilds
     * the list.
     */
    public static boolean needsRefresh;

    ScrollPanel listView;

    public SongListScreen() {
        initWithTitle(StringTable.getString(0x490000));
        addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
        TowerSprite backButton = new TowerSprite(false, 4662, contentWidth, 0);
        backButton.setColor(1, 99);
        addElement(backButton);
        buildList();
    }

    private void buildList() {
        if (listView != null) {
            removeElement(listView);
        }
        int count = BridalixGame.board.songs.length;
        int listHeight = contentHeight - (int) (contentHeight * 3.5F / 20.0F);
        listView = new ScrollPanel(contentWidth / 50, contentHeight * 3 / 20,
                ScoreRow.getPanelWidth(), listHeight, count * ScoreRow.getRowHeight(), true);
        addElement(listView);
        for (int i = 0; i < count; i++) {
            listView.addChild(new SlotPanel(0, ScoreRow.getRowHeight() * i, i, false));
        }
        needsRefresh = false;
    }

    @Override
    public final int handleInput() {
        if (needsRefresh) {
            buildList();
        }
        int action = super.handleInput();
        // On back, a song preview still queued by a SlotPanel is cancelled before popping.
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            if (SlotPanel.isActive() && SlotPanel.getActiveHandle() >= 0) {
                ActionQueue.cancelSlot(SlotPanel.getActiveHandle());
            }
            ScreenManager.pop();
        }
        return action;
    }
}
