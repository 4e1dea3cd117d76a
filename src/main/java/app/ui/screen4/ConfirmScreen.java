/*
 * Shows a confirmation page and reports whether the player accepted it. A scrolling area holds a
 * title, an icon and a warning text. The buttons return code 98 to accept or 99 to cancel, and
 * handleInput reacts to those codes. Pressing accept sets accepted, clears active and pops the
 * screen. Cancel, the corner button or a release of key 4 pops the screen without accepting. When
 * a call ends with the screen inactive and accepted, BuffetManager.applyPendingChanges runs.
 * Callers can read both public flags after the screen closes.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.render.util.NinePatchUtil;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;
import app.ui.widget2.Widget;

public final class ConfirmScreen extends Screen {
    /**
     * Set true only by the code-98 branch. It is read together with active at the end of
     * handleInput.
     */
    public boolean accepted;
    public boolean active;
    /**
     * Holds 0 while waiting for a choice and 1 after code 98. At 1, a later call pops the screen
     * only once no popup is showing.
     */
    private int step;

    public ConfirmScreen() {
        super.initLayoutWithTitle(StringTable.getString(589824));
        this.accepted = false;
        this.active = true;
        this.step = 0;
        
        // Content takes 90% of the design width and is centred. For example, a width of 480 gives
        // contentWidth 432 and startX 24.
        int contentWidth = (int) (super.designWidth * 0.9f);
        int startX = (super.designWidth - contentWidth) / 2;
        
        // ID: 589825
        String title = StringTable.getString(589825);
        // ID: 589826
        String warning = StringTable.getString(589826);
        
        // Both heights are measured with the same font index 2 and width that the LabelButtons
        // below use, so each label fits its text.
        int titleHeight = NinePatchUtil.textHeight(title, 2, contentWidth);
        int contentHeight = NinePatchUtil.textHeight(warning, 2, contentWidth);
        
        // ID: 16407
        Widget warningIcon = new ModelWidget(new Sprite((short) 16407), contentWidth / 2, titleHeight + 94);
        warningIcon.opacity = 55705;
        
        // The viewport starts at y 48 and is 70% of the design height tall. The scrolled content
        // height adds up the title, a 189-unit gap that holds the icon, and the warning.
        ScrollBar scrollView = new ScrollBar(startX, 48, contentWidth, (int) (super.designHeight * 0.7f), titleHeight + 189 + contentHeight, true);
        scrollView.addChild(new LabelButton(0, 0, contentWidth, titleHeight, 0, title, 2));
        scrollView.addChild(warningIcon);
        scrollView.addChild(new LabelButton(0, titleHeight + 189, contentWidth, contentHeight, 0, warning, 2));
        super.addElement(scrollView);
        
        // ID: 4662
        AnimatedCard cancelBtn = new AnimatedCard(false, 4662, super.designWidth / 2 - 123, super.designHeight - 48);
        cancelBtn.setColor(1, 99);
        super.addElement(cancelBtn);
        
        // ID: 4678
        AnimatedCard okBtn = new AnimatedCard(false, 4678, super.designWidth / 2 + 123, super.designHeight - 48);
        okBtn.setColor(1, 98);
        super.addElement(okBtn);
        
        // A second code-99 button in the top-right corner, so it behaves the same as cancel.
        AnimatedCard closeBtn = new AnimatedCard(false, 4662, super.designWidth, 0);
        closeBtn.setColor(1, 99);
        super.addElement(closeBtn);
        
        // ID: 4871
        ImageButton backIcon = new ImageButton(4871, super.designWidth + super.designWidth / 16, super.designHeight / 2, false);
        super.addElement(backIcon);
    }

    @Override
    public final int handleInput() {
        int ret = super.handleInput();
        // Step 1 is only reached after acceptance. This branch waits for any popup to close before
        // popping.
        if (this.step == 1) {
            if (!super.hasPopup()) {
                this.active = false;
                ScreenManager.pop();
            }
        } else {
            // Codes 98 and 99 are left to the switch so one press does not pop two screens.
            if (ret != 98 && ret != 99 && KeyState.wasJustReleased(4)) {
                this.active = false;
                ScreenManager.pop();
            }
            switch (ret) {
            case 98:
                // After these assignments accepted is true and active is false, so the check below
                // applies the pending changes in this same call.
                this.step = 1;
                this.accepted = false;
                this.active = false;
                this.accepted = true;
                ScreenManager.pop();
                break;
            case 99:
                this.active = false;
                ScreenManager.pop();
            }
        }
        // Only the accept path sets accepted, so the cancel and key-4 paths never apply changes.
        if (!this.active && this.accepted) {
            BuffetManager.applyPendingChanges();
        }
        return ret;
    }

    @Override
    protected final void onResult(int result) {
        // Result 3 closes the popup, which lets the step-1 branch go on to pop the screen.
        if (result == 3) {
            super.closePopup();
        }
    }
}
