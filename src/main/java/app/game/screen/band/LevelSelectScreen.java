/*
 * Shows a scrolling list of 50 ScoreRow entries and highlights the row derived from levelIndex. It
 * scrolls so that row sits near the middle of the view, then starts track 18 with channel
 * parameters taken from the current band state. Closing through result 99 or a release of key 4
 * switches to track 20 before the screen is popped.
 */
package app.game.screen.band;

import app.economy.CommandQueue;
import app.economy.MusicPlayer;
import app.hud.BridalixGame;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.hotel.ScoreRow;
import app.ui.hotel.ServerListItem;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;

public final class LevelSelectScreen extends Screen2 {
    private static boolean refreshPending;
    ScrollBar grid;

    public LevelSelectScreen(int currentLevel, int levelIndex, boolean isChallenge, boolean isTeam) {
        initTitledPanel(StringTable.getString(4915200));
        StateButton backButton = new StateButton(false, 4662, screenWidth, 0);
        backButton.setPressedColor(1, 99);
        addElement(backButton);
        int viewHeight = screenHeight - ((int) ((3.5f * screenHeight) / 20.0f));
        this.grid = new ScrollBar(screenWidth / 50, (3 * screenHeight) / 20, ScoreRow.getRowWidth(), viewHeight, ServerListItem.getRowHeight() * 50, true);
        addElement(this.grid);
        // Highlighted row from computeFirstRow; only when it is row 0 is
        // CommandQueue.releaseSlot(1336) called.
        int centerRow = computeFirstRow(levelIndex);
        if (centerRow == 0) {
            CommandQueue.releaseSlot(1336);
        }
        for (int row = 0; row < 50; row++) {
            boolean isCenter;
            if (centerRow == row) {
                isCenter = true;
            } else {
                isCenter = false;
            }
            // The highlighted row is given currentLevel, and every other row is given its own
            // index; the number passed after it is 1-based (row + 1).
            int unlockLevel = isCenter ? currentLevel : row;
            ScoreRow item = new ScoreRow(0, row * ScoreRow.getRowHeight(), unlockLevel, row + 1, levelIndex, isChallenge, isTeam, isCenter);
            this.grid.addChild(item);
        }
        // Scroll so that the highlighted row sits in the middle of the view
        int scrollOffset = (ServerListItem.getRowHeight() * centerRow) - (viewHeight / 2);
        int rowHeight = ServerListItem.getRowHeight();
        // This adds one row height after centring: with rowHeight 40, centerRow 49 and viewHeight
        // 400 it scrolls to 1960 - 200 + 40 = 1800.
        this.grid.scroller.scrollTo(scrollOffset + rowHeight);
        refreshPending = false;
        int activeCount = 0;
        // Counts level entries that have a non-negative memberId and whose record in board.members
        // (indexed by accId) has flagA set; the count feeds music channel 0.
        for (int i = 0; i < BridalixGame.level.entries.length; i++) {
            if (BridalixGame.level.entries[i].memberId >= 0 && BridalixGame.board.members[BridalixGame.level.entries[i].accId].flagA) {
                activeCount++;
            }
        }
        MusicPlayer.switchTrack(18, 0, true, true);
        MusicPlayer.setChannelParam(0, activeCount);
        MusicPlayer.setChannelParam(1, BridalixGame.getCombo());
        MusicPlayer.setChannelParam(2, centerRow + 1);
        MusicPlayer.setChannelParam(3, currentLevel);
        MusicPlayer.rewind();
    }

    /**
     * Maps a level index to a row counted back from the last of the 50 rows. levelIndex 0 gives
     * (0+12)/12 = 1 and row 49, and levelIndex 24 gives 3 and row 47. Values of 588 or more clamp
     * to row 0.
     */
    public static int computeFirstRow(int levelIndex) {
        int idx = (levelIndex + 12) / 12;
        return Math.max(0, 50 - idx);
    }

    @Override // app.ui.Screen2
    public final int pollResult() {
        int result = super.pollResult();
        if (result == 99 || KeyInput.isReleased(4)) {
            // The track is switched and rewound before the pop, so the change happens while this
            // screen is still on top.
            MusicPlayer.switchTrack(20, 0, true, true);
            MusicPlayer.rewind();
            SceneManager.pop();
        }
        onStep(result);
        return result;
    }
}
