/*
 * Postcard inbox screen. The constructor starts a background request for the message list, and
 * each handleInput polls it. When the request finishes, new messages are put in front of those
 * cached from earlier visits in a static response, and one CardView per message is stacked in a
 * scroll grid. The same pass counts unseen messages, marks them delivered, logs the payouts, and
 * pushes a ScoreScreen if anything was unseen. Buttons 99, 100 and 101 go back, to the postcard
 * menu, or to the level screen; onChoice handles acceptance of the alert dialog.
 */
package app.postcard.ui;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.frame.StateController;
import app.game.battle.EventLog;
import app.ellatec.soap.CellarSlot2;
import app.ellatec.soap.MessageListResponse;
import app.ellatec.soap.UserProfile;
import app.input.KeyInput;
import app.net.http.UrlLauncher;
import app.tasks.QueuedObjectTask;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.LevelScreen2;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ResultScreen extends Screen {
    /**
     * Shared by every instance and kept after the screen closes. It is null until the first
     * successful fetch.
     */
    private static MessageListResponse returnMessages;
    ScrollPanel grid;
    private QueuedObjectTask queuedTask;
    private TowerSprite button;

    public ResultScreen() {
        super.initWithTitle(StringTable.getString(3801088));
        // The second argument tells the service whether a cached list already exists.
        this.queuedTask = ServiceConfig.messageService.getMsgList(ServiceConfig.dataSet.sessionId, ResultScreen.returnMessages != null);
        this.queuedTask.start();
        this.button = null;
        this.button = new TowerSprite(false, 4725, ((int)(super.contentWidth * 0.9f)), ((int)(super.contentHeight * 0.2f)));
        this.button.setColor(1, 100);
        this.addElement(this.button);
        TowerSprite levelButton = new TowerSprite(false, 4670, ((int)(super.contentWidth * 0.1f)), ((int)(super.contentHeight * 0.2f)));
        levelButton.setColor(1, 101);
        this.addElement(levelButton);
        TowerSprite backButton = new TowerSprite(false, 4662, super.contentWidth, 0);
        backButton.setColor(1, 99);
        this.addElement(backButton);
    }

    @Override
    public final int handleInput() {
        // The task is checked once per input pass. It is set to null after it finishes, whether or
        // not it succeeded, so its result is handled only once.
        if ((this.queuedTask != null) && (this.queuedTask.isFinished())) {
            UserProfile[] profiles = ServiceConfig.dataSet.friends;
            UserProfile[] extraProfiles = ServiceConfig.dataSet.likees;
            if (this.queuedTask.isReady()) {
                MessageListResponse response = (MessageListResponse) this.queuedTask.value;
                // On the first fetch, the response itself becomes the cache.
                if (ResultScreen.returnMessages == null) {
                    ResultScreen.returnMessages = response;
                } else if (response.messages.length > 0) {
                    MessageListResponse merged = new MessageListResponse();
                    merged.crownPayout = response.crownPayout;
                    merged.rubyPayout = response.rubyPayout;
                    merged.sapphirePayout = response.sapphirePayout;
                    // New messages come first, then cached ones. With 2 new and 3 cached messages,
                    // indices 0–1 are new and 2–4 are old.
                    merged.messages = new CellarSlot2[ResultScreen.returnMessages.messages.length + response.messages.length];
                    int newLength = response.messages.length;
                    int i;
                    for (i = 0; i < newLength; ++i) {
                        merged.messages[i] = response.messages[i];
                    }

                    for (i = 0; i < ResultScreen.returnMessages.messages.length; ++i) {
                        merged.messages[i + newLength] = ResultScreen.returnMessages.messages[i];
                    }

                    ResultScreen.returnMessages = merged;
                }

                ResultScreen.returnMessages.crownPayout = response.crownPayout;
                ResultScreen.returnMessages.rubyPayout = response.rubyPayout;
                ResultScreen.returnMessages.sapphirePayout = response.sapphirePayout;
                // The grid is one card wide. Its content height is the message count times the
                // card height, matching cards placed at getHeight2() * i.
                this.grid = new ScrollPanel(super.contentWidth / 20, super.contentHeight * 12 / 40, CardView.getWidth2(), super.contentHeight - super.contentHeight * 13 / 40, ResultScreen.returnMessages.messages.length * CardView.getHeight2(), true);
                int newCount = 0;
                for (int i = 0; i < ResultScreen.returnMessages.messages.length; ++i) {
                    int senderId = ResultScreen.returnMessages.messages[i].userIdFrom;
                    String label = ResultScreen.returnMessages.messages[i].userName;
                    int count = ResultScreen.returnMessages.messages[i].messageId;
                    boolean isNew;
                    // A message not yet delivered counts as new, and the card shows its marker and
                    // score.
                    if (!ResultScreen.returnMessages.messages[i].isDelivered) {
                        isNew = true;
                    } else {
                        isNew = false;
                    }

                    if (isNew) {
                        ++newCount;
                    }

                    // Messages sent by the current user get a fixed label instead of the sender's
                    // name.
                    if (senderId == ServiceConfig.dataSet.userId) {
                        label = StringTable.getString(3801090);
                    }

                    short level = ResultScreen.returnMessages.messages[i].textId;
                    // A message with a null label gets no card, and its row stays empty because
                    // positions come from i.
                    if (label != null) {
                        CardView card = new CardView(0, CardView.getHeight2() * i, senderId, label, level, count, isNew);
                        this.grid.addChild(card);
                    }

                    // The cached copy is marked delivered, so a message counts as new only the
                    // first time it is listed.
                    ResultScreen.returnMessages.messages[i].isDelivered = true;
                }

                // Payouts are logged after every successful fetch, even when newCount is 0.
                CurrencyTracker.logSpend(ResultScreen.returnMessages.crownPayout, ResultScreen.returnMessages.rubyPayout, ResultScreen.returnMessages.sapphirePayout, "Ruby via postcard");
                if (newCount > 0) {
                    ScreenManager.push(new ScoreScreen(ResultScreen.returnMessages.crownPayout, ResultScreen.returnMessages.rubyPayout, ResultScreen.returnMessages.sapphirePayout));
                }

                int track;
                if (newCount > 0) {
                    track = 5;
                } else {
                    track = 6;
                }

                MusicPlayer.switchTrack(43, 0, true, true);
                MusicPlayer.setChannelParam(0, track);
                MusicPlayer.stopAll();
                // With no messages at all, the grid is not added and the postcard menu opens
                // instead.
                if (ResultScreen.returnMessages.messages.length > 0) {
                    this.addElement(this.grid);
                } else {
                    ScreenManager.push(new PostcardMenuScene());
                }

                // The alert dialog appears only when nothing new arrived. clearAlert runs in
                // either case.
                if ((EventLog.isAlertActive()) && (newCount == 0)) {
                    ScreenManager.peek().showDialog(new Dialog(StringTable.getString(131081), StringTable.getString(3801101), 4678, 102, 4677, 3));
                }

                EventLog.clearAlert();
            }

            this.queuedTask = null;
        }

        int result = super.handleInput();
        switch (result) {
            case 99: {
                ScreenManager.pop();
                break;
            }
            case 100: {
                ScreenManager.push(new PostcardMenuScene());
                break;
            }
            case 101: {
                ScreenManager.push(new LevelScreen2(1));
                break;
            }
        }

        // Key 4 pops the screen unless the back button already did so in this pass.
        if ((result != 99) && (KeyInput.isKeyReleased(4))) {
            ScreenManager.pop();
        }

        return result;
    }

    @Override
    protected final void onChoice(int choice) {
        super.onChoice(choice);
        switch (choice) {
            case 102: {
                // Accepting the alert dialog opens an external store page, then sets the state
                // controller target to -1, -1.
                UrlLauncher.openUrl("https://play.google.com/store/apps/details?id=com.example.app&feature=search_result");
                StateController.setTarget(-1, -1);
                break;
            }
        }
    }
}
