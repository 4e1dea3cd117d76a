/*
 * Shows a friend list. Construction switches music, starts a friend-list request and shows a
 * placeholder sprite and hint text. Each pollResult checks the request. When it is ready and
 * running, the placeholder is removed and a scroll area is filled with one PetListItem per friend;
 * if the list is null or empty, a fallback text is shown instead. The request is dropped after its
 * first ready poll. Code 99 or a released back key pops the screen, and dispose skips the music
 * track.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.UserProfile;
import app.worker.ObjectArrayResult;
import c.a.a.a.d.KeyInput;

public final class PetListScreen extends Screen2
{
    /**
     * Created only when a non-empty friend list arrives.
     */
    ScrollBar petList;
    /**
     * Null once the request has been handled; pollResult checks for null before use.
     */
    ObjectArrayResult loadTask;
    /**
     * The placeholders shown while loading; clearWidgets removes them.
     */
    private TargetMarker petImage;
    private TextButton hintLabel;
    /**
     * Static, so the last loaded list outlives the screen and is shared by every instance.
     */
    private static UserProfile[] pets;
    /**
     * Reset to 0 on each construction.
     */
    private static int pageIndex;
    
    public PetListScreen() {
        this.initTitledPanel(StringTable.getString(917504));
        MusicPlayer.switchTrack(29, 0, true, true);
        MusicPlayer.rewind();
        this.addElement(new SpriteButton(4870, PetListScreen.screenWidth + PetListScreen.screenWidth / 16, PetListScreen.screenHeight / 2, false));
        final StateButton backButton = new StateButton(false, 4662, PetListScreen.screenWidth, 0);
        backButton.setPressedColor(1, 99);
        this.addElement(backButton);
        this.loadTask = ServiceConfig.sbvService.requestFriendList(ServiceConfig.serviceTable.userId);
        this.loadTask.start();
        pageIndex = 0;
        // Both fields are still null here, so this call only nulls them; the placeholders are
        // added right after.
        this.clearWidgets();
        final int centerX = PetListScreen.screenWidth / 2;
        final int speechY = PetListScreen.screenHeight / 2;
        // The placeholder sprite sits 71 px above the vertical center, and the hint text starts at
        // the center.
        this.addElement(this.petImage = new TargetMarker(new SpritePlayer((short)14572), centerX, speechY - 71, false));
        this.addElement(this.hintLabel = new TextButton(PetListScreen.screenWidth / 8, speechY, PetListScreen.screenWidth - PetListScreen.screenWidth / 4, 288, 0, StringTable.getString(3670031), 0));
        this.hintLabel.shadow = true;
        this.hintLabel.centered = false;
    }
    
    /**
     * Can be called repeatedly: null checks skip the removal, and both fields always end null.
     */
    private void clearWidgets() {
        if (this.petImage != null) {
            this.removeElement(this.petImage);
        }
        if (this.hintLabel != null) {
            this.removeElement(this.hintLabel);
        }
        this.petImage = null;
        this.hintLabel = null;
    }
    
    @Override
    public final int pollResult() {
        final int button = super.pollResult();
        if (this.loadTask != null && this.loadTask.isReady()) {
            // A ready task that is not running leaves the placeholder in place and is simply
            // dropped below.
            if (this.loadTask.isRunning()) {
                final UserProfile[] friends = (UserProfile[]) this.loadTask.result;
                this.clearWidgets();
                // A null result and an empty result show the same centered text at three quarters
                // of the height.
                if (friends == null || friends.length == 0) {
                    final TextButton errorText = new TextButton(PetListScreen.screenWidth / 16, PetListScreen.screenHeight * 6 / 8, PetListScreen.screenWidth - PetListScreen.screenWidth / 8, 72, 0, StringTable.getString(1245208), 1);
                    errorText.shadow = false;
                    errorText.centered = true;
                    this.addElement(errorText);
                }
                else {
                    PetListScreen.pets = friends;
                    // The scroll area starts at 1/10 of the width and 1/8 of the height, and is
                    // one row width plus 1/10 of the screen wide. Its content height is one row
                    // per friend, so 5 friends at 96 px give 480.
                    this.addElement(this.petList = new ScrollBar(PetListScreen.screenWidth / 10, PetListScreen.screenHeight / 8, PetListItem.getItemWidth() + PetListScreen.screenWidth / 10, PetListScreen.screenHeight * 8 / 10, friends.length * PetListItem.getItemHeight(), true));
                    for (int i = 0; i < friends.length; ++i) {
                        // Rows stack at multiples of the item height. The index passed is i + 1,
                        // never negative, so only the current-user rule in PetListItem can add its
                        // extra panel.
                        final PetListItem listItem = new PetListItem(0, PetListItem.getItemHeight() * i, friends[i], i + 1);
                        this.petList.addChild(listItem);
                    }
                }
            }
            this.loadTask = null;
        }
        // The two conditions are joined by ||, so pressing both in one poll still pops only once.
        if (button == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        return button;
    }
    
    @Override
    public final void dispose() {
        // Skips the track switched on in the constructor.
        MusicPlayer.skipTrack();
    }
}
