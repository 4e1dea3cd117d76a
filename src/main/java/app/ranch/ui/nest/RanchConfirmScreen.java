/*
 * Asks the player to confirm and then commits the ranch's pending changes through GameContext. The
 * constructor lays out a message box, a card carrying 98 and a close card carrying 99. handleInput
 * pops on 98, on 99 or on a release of key 4. At the end of the same call it commits if the screen
 * is inactive and confirmed, and within this class only the 98 branch sets confirmed.
 */
package app.ranch.ui.nest;

import app.core.game.GameContext;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;

public final class RanchConfirmScreen extends Screen {

    public boolean confirmed;
    public boolean active;
    private int stage;

    public RanchConfirmScreen() {
        super();
        this.initLayoutWithTitle(StringTable.getString(720896));
        this.confirmed = false;
        this.active = true;
        this.stage = 0;


        int boxWidth = this.designWidth * 6 / 8;
        // Rounds up to the next multiple of 32 and adds a full 32 when already a multiple: 360
        // gives (11 + 1) * 32 = 384, and 384 gives 416.
        boxWidth = (boxWidth / 32 + 1) * 32;
        int boxX = (this.designWidth - boxWidth) / 2;
        int boxHeight = (this.designHeight - 80) / 2;
        String message = StringTable.getString(720897);
        LabelButton messageLabel = new LabelButton(boxX, 102, boxWidth, boxHeight, (byte) 0, message, (byte) 2);
        messageLabel.bordered = false;
        messageLabel.filled = true;
        this.addElement(messageLabel);
        AnimatedCard card = new AnimatedCard(false, 4678, this.designWidth / 2, this.designHeight - 102);
        card.setColor(1, 98);
        this.addElement(card);
        card = new AnimatedCard(false, 4662, this.designWidth, 0);
        card.setColor(1, 99);
        this.addElement(card);

        ImageButton decoration = new ImageButton(4871, this.designWidth + this.designWidth / 16, this.designHeight / 2, false);
        this.addElement(decoration);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // Stage 1 closes the screen once no popup is showing.
        if (this.stage == 1) {
            if (!this.hasPopup()) {
                this.active = false;
                ScreenManager.pop();
            }
        } else {
            // Key 4 closes the screen only when neither card already returned 98 or 99 this
            // frame, since cases 98 and 99 below pop too.
            if (result != 98 && result != 99 && KeyState.wasJustReleased(4)) {
                this.active = false;
                ScreenManager.pop();
            }
            switch (result) {
                // Ends with confirmed true and active false, which the check after the switch
                // turns into a commit in the same call.
                case 98:
                    this.stage = 1;
                    this.confirmed = false;
                    this.active = false;
                    this.confirmed = true;
                    ScreenManager.pop();
                    break;

                case 99:
                    this.active = false;
                    ScreenManager.pop();
                    break;
            }
        }
        // Runs on any call where both conditions hold, after any pop above.
        if (!this.active && this.confirmed) {
            GameContext.commitPendingChanges();
        }

        return result;
    }

    @Override
    protected final void onResult(int result) {
        // Result 3 closes the open popup.
        if(result == 3) {
            this.closePopup();
        }
    }
}
