/*
 * Lists the profiles returned by a getLikees request for the current session. The constructor
 * starts the request and shows a placeholder image and message. handleInput polls the task on
 * every call; once the task is ready, it swaps the placeholder for either an empty-list message or
 * a ScrollPanel of PetListRow rows. The screen pops on the close code 99 or a released back key,
 * and close returns MusicPlayer to the previous track.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.UserProfile;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.tasks.QueuedObjectArrayTask;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class PetListScreen2 extends Screen
{
    ScrollPanel petList;
    QueuedObjectArrayTask loadTask;
    private TextButton messageLabel;
    private ObjectSprite titleImage;
    /**
     * Static, so the last loaded list outlives the screen; it is assigned only when a non-empty
     * result arrives.
     */
    private static UserProfile[] pets;
    private static int loadState;

    public PetListScreen2() {
        initWithTitle(StringTable.getString(917504));
        MusicPlayer.switchTrack(29, 0, true, true);
        MusicPlayer.stopAll();
        super.addElement(new Icon(4870, super.contentWidth + super.contentWidth / 16, super.contentHeight / 2, false));
        TowerSprite closeBtn = new TowerSprite(false, 4662, super.contentWidth, 0);
        closeBtn.setColor(1, 99);
        super.addElement(closeBtn);
        loadTask = ServiceConfig.sbvService.getLikees(ServiceConfig.dataSet.sessionId);
        loadTask.start();
        loadState = 0;
        // Both widget fields are still null here, so this call removes nothing; the placeholder is
        // added right after.
        clearWidgets();
        int cx = super.contentWidth / 2;
        int cy = super.contentHeight / 2;
        titleImage = new ObjectSprite(new AnimatedActor((short) 14572), cx, cy - 36, false);
        super.addElement(titleImage);
        messageLabel = new TextButton(super.contentWidth / 8, cy, super.contentWidth - super.contentWidth / 4, 144, 0, StringTable.getString(3670031), 0);
        messageLabel.shadow = true;
        messageLabel.multiline = false;
        super.addElement(messageLabel);
    }

    private void clearWidgets() {
        if (titleImage != null) super.removeElement(titleImage);
        if (messageLabel != null) super.removeElement(messageLabel);
        titleImage = null;
        messageLabel = null;
    }

    @Override
    public final int handleInput() {
        int ret = super.handleInput();
        // The task is dropped once it has finished, with a result or an error. After an error no
        // list or message replaces the placeholder.
        if (loadTask != null && loadTask.isFinished()) {
            if (loadTask.isReady()) {
                UserProfile[] loaded = (UserProfile[]) loadTask.value;
                clearWidgets();
                if (loaded == null || loaded.length == 0) {
                    TextButton emptyMsg = new TextButton(super.contentWidth / 16, super.contentHeight * 6 / 8, super.contentWidth - super.contentWidth / 8, 36, 0, StringTable.getString(1245208), 1);
                    emptyMsg.shadow = false;
                    emptyMsg.multiline = true;
                    super.addElement(emptyMsg);
                } else {
                    pets = loaded;
                    // The scroll content height is one card height per profile, e.g. 5 profiles at
                    // the unscaled height 96 give 480. Calling getCardWidth first also fixes the
                    // row scale before any row is built.
                    petList = new ScrollPanel(super.contentWidth / 10, super.contentHeight / 8, PetListRow.getCardWidth() + super.contentWidth / 10, super.contentHeight * 8 / 10, loaded.length * PetListRow.getCardHeight(), true);
                    super.addElement(petList);
                    for (int rank = 0; rank < loaded.length; rank++) {
                        // Ranks are passed from 1 upward, so the negative-rank highlight in
                        // PetListRow never applies here; only the user's own row is highlighted.
                        PetListRow row = new PetListRow(0, PetListRow.getCardHeight() * rank, loaded[rank], rank + 1);
                        petList.addChild(row);
                    }
                }
            }
            loadTask = null;
        }
        if (ret == 99 || KeyInput.isKeyReleased(4)) ScreenManager.pop();
        return ret;
    }

    @Override
    public final void close() {
        MusicPlayer.playPrevious();
    }
}
