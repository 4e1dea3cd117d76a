/*
 * Lists users from two modes plus a separate loaded list, all fetched from sbvService as
 * asynchronous tasks. reload shows a placeholder icon and banner, records the mode, and starts
 * only the fetches that have neither a task in flight nor a cached result. handleInput polls those
 * tasks each frame, moves successful ones into result fields and sets dirty, copies the results
 * into ServerConfig.gameData, and on dirty rebuilds the ScrollBar of ListItem rows before removing
 * the placeholder. Button and popup actions switch mode, force a refetch, open other screens, or
 * pop this one.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.UserProfile;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.IntTask;
import app.task.ObjectArrayTask;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class MenuScreen extends Screen {
    /**
     * Passed with its length to MusicSequencer.rememberAndStart in the constructor.
     */
    private static short[] tableData = {
            0x3351,
            0x38f1, 0x38f2, 0x38f3, 0x38f4, 0x38f5, 0x38f6, 0x38f7, 0x38f8, 0x38f9, 0x38fa, 0x38fb, 0x38fc,
            0x3350
    };
    /**
     * Placeholder widgets, present from a reload until the next list rebuild removes them.
     */
    private ModelWidget iconWidget;
    ScrollBar listWidget;
    private LabelButton bannerLabel;
    /**
     * loadedRequest caches the finished loaded-list task; pendingRequest is that list's task while
     * it is still in flight.
     */
    ObjectArrayTask loadedRequest;
    // manages 3 lists
    ObjectArrayTask zeroRequest = null;
    ObjectArrayTask oneRequest = null;
    ObjectArrayTask zeroResult = null;
    ObjectArrayTask oneResult = null;
    /**
     * When true, the next handleInput rebuilds the list from gameData.
     */
    private boolean dirty = false;

    int mode = 0;
    /**
     * While non-null, the list fetches are not polled, because of the else-if in handleInput.
     */
    IntTask jobRequest;
    ObjectArrayTask pendingRequest;
    AnimatedCard modeZeroButton;
    AnimatedCard modeOneButton;
    /**
     * Records that the mode buttons were removed for the empty state, so they are added back only
     * once.
     */
    private boolean modeCardsRemoved = false;

    public MenuScreen() {
        MusicSequencer.rememberAndStart(tableData.length, tableData,
                13, 0, 3);
        initLayoutWithTitle(StringTable.getString(1245195));
        jobRequest = null;
        zeroRequest = null;
        oneRequest = null;
        zeroResult = null;
        oneResult = null;
        pendingRequest = null;

        // The track depends on whether gameData already holds loaded items at construction time.
        if (ServerConfig.gameData.loadedItems.length > 0)
            MusicSequencer.switchTrack(4, 0, true, true);
        else
            MusicSequencer.switchTrack(3, 0, true, true);

        MusicSequencer.stopMusic();

        // The mode buttons are tagged 0x66 and 0x67, which handleInput maps to reload(0) and
        // reload(1).
        modeZeroButton = new AnimatedCard(false, 466, -1, 4665, -1,
                designWidth * 3 / 24, designHeight * 2 / 10);
        modeZeroButton.setColor(0x1, 0x66);
        addElement(modeZeroButton);
        modeOneButton = new AnimatedCard(false, 466, -1, 4666, -1,
                designWidth * 6 / 24, designHeight * 2 / 10);
        modeOneButton.setColor(0x1, 0x67);
        addElement(modeOneButton);
        AnimatedCard mainAction = new AnimatedCard(false, 4663, -1,
                4674, -1, designWidth * 29 / 40, designHeight * 3 / 16);
        mainAction.opacity = 0xAAAB;
        mainAction.setColor(0x1, 0x61);
        addElement(mainAction);
        // The 0x62 action, which opens LoadingListScreen, exists only when analyticsOn is set.
        if (ServerConfig.analyticsOn) {
            AnimatedCard optionsAction = new AnimatedCard(false, 4673, -1,
                    4674, -1, designWidth * 35 / 40, designHeight * 3 / 16);
            optionsAction.opacity = 0xAAAB;
            optionsAction.setColor(0x1, 0x62);
            addElement(optionsAction);
        }
        AnimatedCard backButton = new AnimatedCard(false, 4662, designWidth, 0);
        backButton.setColor(0x1, 0x63);
        addElement(backButton);
        // Mode 1 is requested first, then mode 0, so both fetches run together and mode 0 ends up
        // current. The loaded-list fetch starts only in the first call, because the second finds
        // pendingRequest already set.
        reload(1, false);
        reload(0, false);
    }

    private void reload(int mode, boolean force) {
        dirty = true;
        // The old list is taken down at once so that the placeholder shows while data loads.
        if (listWidget != null) {
            root.removeChild(listWidget);
            listWidget = null;
        }
        clearWidgets();
        int cx = designWidth / 2;
        int cy = designHeight / 2;
        iconWidget = new ModelWidget(new Sprite((short) 14572), cx, cy - 71, false);
        addElement(iconWidget);
        bannerLabel = new LabelButton(designWidth / 8, cy,
                designWidth - designWidth / 4, 288, 0, StringTable.getString(3670031), 0);
        bannerLabel.filled = true;
        bannerLabel.bordered = false;
        addElement(bannerLabel);
        // A forced reload drops every cached and in-flight task reference, so a late finish of an
        // abandoned task is never read.
        if (force) {
            zeroRequest = null;
            oneRequest = null;
            zeroResult = null;
            oneResult = null;
            loadedRequest = null;
        }
        this.mode = mode;
        // Only the requested mode is fetched, and only when it has neither a task in flight nor a
        // cached result.
        if (mode == 0 && zeroRequest == null && zeroResult == null) {
            zeroRequest = ServerConfig.sbvService.fetchItems(ServerConfig.gameData.userId, mode);
            zeroRequest.start3();
        }
        if (mode == 1 && oneRequest == null && oneResult == null) {
            oneRequest = ServerConfig.sbvService.fetchItems(ServerConfig.gameData.userId, mode);
            oneRequest.start3();
        }
        if (pendingRequest == null && loadedRequest == null) {
            pendingRequest = ServerConfig.sbvService.fetchPending(ServerConfig.gameData.userId);
            pendingRequest.start3();
        }
    }

    private void clearWidgets() {
        if (iconWidget != null) {
            removeElement(iconWidget);
        }
        if (bannerLabel != null) {
            removeElement(bannerLabel);
        }
        iconWidget = null;
        bannerLabel = null;
    }

    @Override
    public final int handleInput() {
        int result;
        MusicSequencer.resetTiming();
        result = super.handleInput();
        if (jobRequest != null) {
            if (jobRequest.isFinished()) {
                // A job that succeeds with a value of 0 or more forces a full reload of the
                // current mode; a failed job only clears jobRequest.
                int data = (int) jobRequest.value;
                if (jobRequest.isSucceeded()) {
                    if (data >= 0) {
                        reload(mode, true);
                    }
                }
                jobRequest = null;
            }
        } else if (pendingRequest != null || oneRequest != null || zeroRequest != null) {
            // Each finished task is cleared. A failed one leaves its result null, so the next
            // reload of that list fetches it again.
            if (pendingRequest != null && pendingRequest.isFinished()) {
                if (pendingRequest.isSucceeded()) {
                    loadedRequest = pendingRequest;
                    dirty = true;
                }
                pendingRequest = null;
            }
            if (oneRequest != null && oneRequest.isFinished()) {
                if (oneRequest.isSucceeded()) {
                    oneResult = oneRequest;
                    dirty = true;
                }
                oneRequest = null;
            }
            if (zeroRequest != null && zeroRequest.isFinished()) {
                if (zeroRequest.isSucceeded()) {
                    zeroResult = zeroRequest;
                    dirty = true;
                }
                zeroRequest = null;
            }
        }
        // The key exit is skipped when the close action fired this frame, so the pop and music
        // reset run only once.
        if (result != 0x63 && KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
            MusicSequencer.returnToMain();
            MusicSequencer.reset();
        }
        switch (result) {
            case 0x63:
                ScreenManager.pop();
                MusicSequencer.returnToMain();
                MusicSequencer.reset();
                break;
            case 0x61:
                ScreenManager.push(new PagedListScreen(true));
                break;
            case 0x62:
                ScreenManager.push(new LoadingListScreen());
                break;
            case 0x66:
                reload(0, false);
                break;
            case 0x67:
                reload(1, false);
                break;
            // 0x64 is what a ListItem reports after its server action succeeds.
            case 0x64:
                reload(mode, true);
                break;
        }
        // Runs every frame while any result exists. modeItems takes the current mode's cached
        // list, so a mode switch with a cached result shows without a refetch once reload has set
        // dirty.
        if (oneResult != null || zeroResult != null || loadedRequest != null) {
            if (mode == 0 && zeroResult != null) {
                ServerConfig.gameData.modeItems = (UserProfile[]) zeroResult.value;
            }
            if (mode == 1 && oneResult != null) {
                ServerConfig.gameData.modeItems = (UserProfile[]) oneResult.value;
            }
            if (loadedRequest != null) {
                ServerConfig.gameData.loadedItems = (UserProfile[]) loadedRequest.value;
            }
        }
        if (dirty) {
            dirty = false;
            if (listWidget != null) {
                root.removeChild(listWidget);
                listWidget = null;
            }
            // When both lists are empty, the view is a fixed-height ScrollBar holding a message,
            // and the mode buttons are hidden.
            int totalItems = ServerConfig.gameData.modeItems.length
                    + ServerConfig.gameData.loadedItems.length;
            if (totalItems <= 0) {
                listWidget = new ScrollBar(designWidth / 20, designHeight * 3 / 10,
                        ListItem.getItemWidth(), designHeight * 6 / 10,
                        designHeight * 6 / 10, true);
                int listWidth = listWidget.getWidth();
                int listHeight = listWidget.getHeight();
                String text = StringTable.getString(1245200);
                LabelButton emptyLabel = new LabelButton(0, 0, listWidth,
                        listHeight, 0, text, 1);
                listWidget.addChild(emptyLabel);
                removeElement(modeZeroButton);
                removeElement(modeOneButton);
                modeCardsRemoved = true;
            } else {
                if (modeCardsRemoved) {
                    addElement(modeZeroButton);
                    addElement(modeOneButton);
                    modeCardsRemoved = false;
                }
                // The content height is totalItems + 1 rows; the extra row is for the owner.
                listWidget = new ScrollBar(designWidth / 20, designHeight * 12 / 40,
                        ListItem.getItemWidth(), designHeight
                                - designHeight * 13 / 40,
                        (totalItems + 1) * ListItem.getItemHeight(), true);
                // Loaded users fill rows 0 to n-1 as type 1 rows, whose cards are tagged 0x1 and
                // 0x2.
                for (int i = 0; i < ServerConfig.gameData.loadedItems.length; i++) {
                    UserProfile user = ServerConfig.gameData.loadedItems[i];
                    ListItem item = new ListItem(0,
                            ListItem.getItemHeight() * i,
                            user.userName, user.score,
                            user.friendData.friendLevel,
                            user.friendData.isFriend,
                            user.userId,
                            1);
                    listWidget.addChild(item);
                }
                int offset;
                // the owner's row is inserted once after the loaded items and the
                // remaining rows move down one slot
                int shift = offset = ServerConfig.gameData.loadedItems.length;
                // The owner row goes before the first mode user whose score is below the owner's.
                // Once shift has grown by one, each row reads the user before, and the loop bound
                // grows by one so every user is still shown. For scores 50, 40, 10 and an owner score of
                // 30, the rows are 50, 40, owner, 10.
                for (; offset < ServerConfig.gameData.modeItems.length
                        + shift; offset++) {
                    UserProfile user = ServerConfig.gameData.modeItems[offset
                            - shift];
                    ListItem item;
                    // The shift check is true only until the owner row is placed. The owner row
                    // has type 2, userId -1 and favorite false, so it gets no action cards.
                    if (shift == ServerConfig.gameData.loadedItems.length
                            && user.score < ServerConfig.gameData.ownerInfo.score) {
                        item = new ListItem(0,
                                ListItem.getItemHeight() * offset,
                                ServerConfig.gameData.ownerInfo.userName,
                                ServerConfig.gameData.ownerInfo.score,
                                ServerConfig.gameData.ownerInfo.friendData.friendLevel,
                                false, -1, 2);
                        shift++;
                    } else {
                        item = new ListItem(0,
                                ListItem.getItemHeight() * offset,
                                user.userName, user.score,
                                user.friendData.friendLevel,
                                user.friendData.isFriend,
                                user.userId,
                                0);
                    }
                    listWidget.addChild(item);
                }
                // No user scored below the owner, so the owner row is appended last, after the
                // loaded items and all mode users.
                if (shift == ServerConfig.gameData.loadedItems.length) {
                    // Its row index is loaded count plus mode count, which is the extra row
                    // reserved in the ScrollBar height.
                    listWidget.addChild(new ListItem(0,
                            ListItem.getItemHeight() * (shift + ServerConfig.gameData.modeItems.length),
                            ServerConfig.gameData.ownerInfo.userName,
                            ServerConfig.gameData.ownerInfo.score,
                            -1, false, -1, 2));
                }
            }
            // The new list is added before the placeholder is removed, so the screen always shows
            // one or the other.
            root.addChild(listWidget);
            clearWidgets();
        }
        return result;
    }

    @Override
    protected final void onResult(int selection) {
        super.onResult(selection);
        switch (selection) {
            case 100:
                reload(mode, true);
                break;
            case 101:
                int item = popup.getChoice();
                jobRequest = ServerConfig.sbvService.fetchJob(ServerConfig.gameData.userId, item);
                jobRequest.start3();
                break;
        }
    }

}
