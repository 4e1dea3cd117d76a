/*
 * Shows a scrollable list of user rows fetched from the service in two sort modes, with pending
 * request rows above them. setMode clears the list, shows a loading label and starts only the
 * fetches whose task and cached result are both null. handleInput polls those tasks each frame,
 * keeps finished ready ones as cached results, copies the active mode's data into
 * ServiceConfig.dataSet and rebuilds the list of ItemRow widgets whenever dirty is set. A delete
 * request in pendingRequest, started from the confirm dialog, takes priority and reloads
 * everything once it succeeds.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.UserProfile;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedObjectArrayTask;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class LevelSelectScreen extends Screen {
    /**
     * Passed with its length to MusicPlayer.restoreAndStart when the screen opens.
     */
    private static short[] codes;
    private ObjectSprite headerLabel;
    ScrollPanel itemList;
    int mode;
    /**
     * Set whenever the shown data may have changed; handleInput rebuilds the list once and clears
     * it.
     */
    private boolean dirty;
    /**
     * Records that the two sort buttons are detached, so they are re-added only once when entries
     * appear again.
     */
    private boolean buttonsRemoved;
    private TextButton titleLabel;
    /**
     * Holds the finished getFriendRequests task whose value becomes dataSet.friendRequests.
     */
    QueuedObjectArrayTask loadedLevels;
    /**
     * The request fields hold tasks still in flight, and the result fields hold the finished ready
     * tasks for mode 0 and mode 1. Keeping the results lets a mode switch reuse data without
     * fetching again.
     */
    QueuedObjectArrayTask primaryRequest = null;
    QueuedObjectArrayTask secondaryRequest = null;
    QueuedObjectArrayTask primaryResult = null;
    QueuedObjectArrayTask secondaryResult = null;
    /**
     * The deleteFriend task; while it is set, the other fetches are not polled.
     */
    QueuedIntTask pendingRequest;
    QueuedObjectArrayTask defaultRequest;
    TowerSprite startButton;
    TowerSprite nextButton;

    static {
        short[] tkeys = {13137, 14577, 14578, 14579, 14580, 14581, 14582, 14583, 14584, 14585, 14586, 14587, 14588, 13136};
        codes = tkeys;
    }

    public LevelSelectScreen() {
        this.dirty = false;
        this.mode = 0;
        MusicPlayer.restoreAndStart(codes.length, codes, 13, 0, 3);
        initWithTitle(StringTable.getString(1245195));
        this.pendingRequest = null;
        this.primaryRequest = null;
        this.secondaryRequest = null;
        this.primaryResult = null;
        this.secondaryResult = null;
        this.defaultRequest = null;
        // The track chosen depends on whether friend requests were already known before any fetch.
        if (ServiceConfig.dataSet.friendRequests.length > 0) {
            MusicPlayer.switchTrack(4, 0, true, true);
        } else {
            MusicPlayer.switchTrack(3, 0, true, true);
        }
        MusicPlayer.stopAll();
        // startButton reports 102 and nextButton 103, which handleInput maps to setMode(0) and
        // setMode(1).
        this.startButton = new TowerSprite(false, 466, -1, 4665, -1, (this.contentWidth * 3) / 24, (this.contentHeight * 2) / 10);
        this.startButton.setColor(1, 102);
        addElement(this.startButton);
        this.nextButton = new TowerSprite(false, 466, -1, 4666, -1, (this.contentWidth * 6) / 24, (this.contentHeight * 2) / 10);
        this.nextButton.setColor(1, 103);
        addElement(this.nextButton);
        TowerSprite profileButton = new TowerSprite(false, 4663, -1, 4674, -1, (this.contentWidth * 29) / 40, (this.contentHeight * 3) / 16);
        // 43691 is about two thirds of 65536, the largest value ResultScreen assigns to a sprite's
        // scale.
        profileButton.scale = 43691;
        profileButton.setColor(1, 97);
        addElement(profileButton);
        // The search button, reporting 98, exists only when ServiceConfig.animated is set; the
        // profile button reports 97 and close reports 99.
        if (ServiceConfig.animated) {
            TowerSprite searchButton = new TowerSprite(false, 4673, -1, 4674, -1, (this.contentWidth * 35) / 40, (this.contentHeight * 3) / 16);
            searchButton.scale = 43691;
            searchButton.setColor(1, 98);
            addElement(searchButton);
        }
        TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeButton.setColor(1, 99);
        addElement(closeButton);
        // Calling mode 1 first starts both sorted fetches up front and leaves the screen in mode
        // 0. The second call skips the pending-request fetch because defaultRequest is already
        // set.
        setMode(1, false);
        setMode(0, false);
    }

    private void setMode(int mode, boolean reset) {
        // Setting dirty makes the next handleInput rebuild the list from dataSet, even if no fetch
        // is started.
        this.dirty = true;
        if (this.itemList != null) {
            this.layout.removeChild(this.itemList);
            this.itemList = null;
        }
        removeLabels();
        int cx = this.contentWidth / 2;
        int cy = this.contentHeight / 2;
        // The header and title form a loading indicator that stays until handleInput rebuilds the
        // list and calls removeLabels.
        this.headerLabel = new ObjectSprite(new AnimatedActor((short) 14572), cx, cy - 36, false);
        addElement(this.headerLabel);
        this.titleLabel = new TextButton(this.contentWidth / 8, cy, this.contentWidth - (this.contentWidth / 4), 144, 0, StringTable.getString(3670031), 0);
        this.titleLabel.shadow = true;
        this.titleLabel.multiline = false;
        addElement(this.titleLabel);
        // A reset drops cached results, so the checks below start fresh fetches for the current
        // mode and the request list.
        if (reset) {
            this.primaryRequest = null;
            this.secondaryRequest = null;
            this.primaryResult = null;
            this.secondaryResult = null;
            this.loadedLevels = null;
        }
        this.mode = mode;
        if (mode == 0 && this.primaryRequest == null && this.primaryResult == null) {
            this.primaryRequest = ServiceConfig.sbvService.getFriendsListSorted(ServiceConfig.dataSet.sessionId, mode);
            this.primaryRequest.start();
        }
        if (mode == 1 && this.secondaryRequest == null && this.secondaryResult == null) {
            this.secondaryRequest = ServiceConfig.sbvService.getFriendsListSorted(ServiceConfig.dataSet.sessionId, mode);
            this.secondaryRequest.start();
        }
        if (this.defaultRequest == null && this.loadedLevels == null) {
            this.defaultRequest = ServiceConfig.sbvService.getFriendRequests(ServiceConfig.dataSet.sessionId);
            this.defaultRequest.start();
        }
    }

    private void removeLabels() {
        if (this.headerLabel != null) {
            removeElement(this.headerLabel);
        }
        if (this.titleLabel != null) {
            removeElement(this.titleLabel);
        }
        this.headerLabel = null;
        this.titleLabel = null;
    }

    @Override
    public final int handleInput() {
        MusicPlayer.initRandom();
        int result = super.handleInput();
        // A running delete request is handled first; on a ready, non-negative result the whole
        // screen reloads through setMode with reset.
        if (this.pendingRequest != null) {
            if (this.pendingRequest.isFinished()) {
                int value = this.pendingRequest.value;
                if (this.pendingRequest.isReady() && value >= 0) {
                    setMode(this.mode, true);
                }
                this.pendingRequest = null;
            }
        } else if (!(this.defaultRequest == null && this.secondaryRequest == null && this.primaryRequest == null)) {
            // A task that finishes without being ready is dropped and its result stays null, so
            // the next setMode for that mode fetches again.
            if (this.defaultRequest != null && this.defaultRequest.isFinished()) {
                if (this.defaultRequest.isReady()) {
                    this.loadedLevels = this.defaultRequest;
                    this.dirty = true;
                }
                this.defaultRequest = null;
            }
            if (this.secondaryRequest != null && this.secondaryRequest.isFinished()) {
                if (this.secondaryRequest.isReady()) {
                    this.secondaryResult = this.secondaryRequest;
                    this.dirty = true;
                }
                this.secondaryRequest = null;
            }
            if (this.primaryRequest != null && this.primaryRequest.isFinished()) {
                if (this.primaryRequest.isReady()) {
                    this.primaryResult = this.primaryRequest;
                    this.dirty = true;
                }
                this.primaryRequest = null;
            }
        }
        // Excluding 99 keeps a released key 4 and the close button from popping the screen twice
        // in one frame.
        if (result != 99 && KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
            MusicPlayer.playPrevious();
            MusicPlayer.restart();
        }
        switch (result) {
            case 97:
                ScreenManager.push(new ProfileScreen(true));
                break;
            case 98:
                ScreenManager.push(new SearchScreen());
                break;
            case 99:
                ScreenManager.pop();
                MusicPlayer.playPrevious();
                MusicPlayer.restart();
                break;
            case 100:
                // 100 arrives from an ItemRow whose friend-response task succeeded, and reloads
                // the current mode.
                setMode(this.mode, true);
                break;
            case 102:
                setMode(0, false);
                break;
            case 103:
                setMode(1, false);
                break;
            default:
                break;
        }
        // Runs every frame while any result is cached, so switching mode swaps dataSet.friends to
        // that mode's list without a fetch.
        if (!(this.secondaryResult == null && this.primaryResult == null && this.loadedLevels == null)) {
            if (this.mode == 0 && this.primaryResult != null) {
                ServiceConfig.dataSet.friends = (UserProfile[]) this.primaryResult.value;
            }
            if (this.mode == 1 && this.secondaryResult != null) {
                ServiceConfig.dataSet.friends = (UserProfile[]) this.secondaryResult.value;
            }
            if (this.loadedLevels != null) {
                ServiceConfig.dataSet.friendRequests = (UserProfile[]) this.loadedLevels.value;
            }
        }
        if (this.dirty) {
            this.dirty = false;
            if (this.itemList != null) {
                this.layout.removeChild(this.itemList);
                this.itemList = null;
            }
            int entryCount = ServiceConfig.dataSet.friends.length + ServiceConfig.dataSet.friendRequests.length;
            // With no entries the list shows a single message and the sort buttons are removed.
            if (entryCount <= 0) {
                this.itemList = new ScrollPanel(this.contentWidth / 20, (this.contentHeight * 3) / 10, ItemRow.getRowWidth(), (this.contentHeight * 6) / 10, (this.contentHeight * 6) / 10, true);
                this.itemList.addChild(new TextButton(0, 0, this.itemList.getWidth(), this.itemList.getHeight(), 0, StringTable.getString(1245200), 1));
                removeElement(this.startButton);
                removeElement(this.nextButton);
                this.buttonsRemoved = true;
            } else {
                if (this.buttonsRemoved) {
                    addElement(this.startButton);
                    addElement(this.nextButton);
                    this.buttonsRemoved = false;
                }
                // The content height allows entryCount + 1 rows; the extra row holds defaultProfile's own
                // row.
                this.itemList = new ScrollPanel(this.contentWidth / 20, (this.contentHeight * 12) / 40, ItemRow.getRowWidth(), this.contentHeight - ((this.contentHeight * 13) / 40), (entryCount + 1) * ItemRow.getRowHeight(), true);
                ItemRow row;
                UserProfile profile;
                for (int i = 0; i < ServiceConfig.dataSet.friendRequests.length; i++) {
                    profile = ServiceConfig.dataSet.friendRequests[i];
                    // Pending request rows use layout 1, whose two buttons report 1 and 2; ItemRow
                    // answers them with friendResponse true and false.
                    row = new ItemRow(0, ItemRow.getRowHeight() * i, profile.userName, profile.score, profile.friendInfo.numLikes, profile.friendInfo.iLiked, profile.userId, 1);
                    this.itemList.addChild(row);
                }
                // offset grows by one once the own row has been inserted, which shifts the
                // remaining entries down by one row.
                int index;
                // Example with two pending rows: offset and index start at 2, so the first main
                // entry sits at y 2 * rowHeight.
                int offset = index = ServiceConfig.dataSet.friendRequests.length;
                for (; index < ServiceConfig.dataSet.friends.length + offset; index++) {
                    profile = ServiceConfig.dataSet.friends[index - offset];
                    // The own row takes the place of the first main entry that scores below it.
                    // That entry is then shown on the next pass, because offset grows by one and
                    // so does the loop bound. Example with no pending rows, main scores 50, 30,
                    // 10 and an own score of 40: the rows are 50, own, 30, 10.
                    if (offset == ServiceConfig.dataSet.friendRequests.length && profile.score < ServiceConfig.dataSet.user.score) {
                        // The own row gets itemId -1 and layout 2, so it has no buttons.
                        row = new ItemRow(0, ItemRow.getRowHeight() * index, ServiceConfig.dataSet.user.userName, ServiceConfig.dataSet.user.score, ServiceConfig.dataSet.user.friendInfo.numLikes, false, -1, 2);
                        offset++;
                    } else {
                        row = new ItemRow(0, ItemRow.getRowHeight() * index, profile.userName, profile.score, profile.friendInfo.numLikes, profile.friendInfo.iLiked, profile.userId, 0);
                    }
                    this.itemList.addChild(row);
                }
                // The own row is appended last only if it was never inserted, after the pending
                // rows and all main entries.
                if (offset == ServiceConfig.dataSet.friendRequests.length) {
                    this.itemList.addChild(new ItemRow(0, (offset + ServiceConfig.dataSet.friends.length) * ItemRow.getRowHeight(), ServiceConfig.dataSet.user.userName, ServiceConfig.dataSet.user.score, -1, false, -1, 2));
                }
            }
            this.layout.addChild(this.itemList);
            // Removes the loading header and title that setMode added.
            removeLabels();
        }
        return result;
    }

    @Override
    protected final void onChoice(int rowId) {
        super.onChoice(rowId);
        switch (rowId) {
            case 100:
                setMode(this.mode, true);
                break;
            case 101:
                // ItemRow gave the dialog the row's itemId, so pick is the user to delete;
                // handleInput watches the started task through pendingRequest.
                int pick = this.dialog.getChoice();
                this.pendingRequest = ServiceConfig.sbvService.deleteFriend(ServiceConfig.dataSet.sessionId, pick);
                this.pendingRequest.start();
                break;
            default:
                break;
        }
    }
}
