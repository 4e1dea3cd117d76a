/*
 * Shows a scrollable message made of a heading, a sprite and a body text, with dismiss, confirm
 * and top-right close buttons. pollResult drives everything through step. In step 0, a released
 * back key or code 99 clears active10 and pops, while code 98 moves to step 1, sets confirmed and
 * pops. In step 1 it pops once no dialog is open. At the end of each poll,
 * NetworkUtils.confirmMessage runs when active10 is false and confirmed is true.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.NetworkUtils;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.FrameUtil;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;
import c.a.a.a.d.KeyInput;

public final class MessageScreen extends Screen2
{
    /**
     * True only after the confirm button (code 98) has been handled.
     */
    public boolean confirmed;
    /**
     * Cleared on every path that closes the screen. Together with confirmed it gates the
     * confirmMessage call at the end of pollResult.
     */
    public boolean active10;
    /**
     * 0 while waiting for a button and 1 after confirming. In step 1 neither button codes nor the
     * back key are read.
     */
    private int step;
    
    public MessageScreen() {
        this.initTitledPanel(StringTable.getString(589824));
        this.confirmed = false;
        this.active10 = true;
        this.step = 0;
        // The body spans 90% of the width and is centered; a width of 800 gives bodyWidth 720 and
        // bodyX 40.
        final int bodyWidth = (int)(MessageScreen.screenWidth * 0.9f);
        final int bodyX = (MessageScreen.screenWidth - bodyWidth) / 2;
        final String heading = StringTable.getString(589825);
        final String message = StringTable.getString(589826);
        // Both texts are measured at the body width so the content can be stacked in a column:
        // heading at 0, icon at headingHeight + 94, message at headingHeight + 189.
        final int headingHeight = FrameUtil.measureText(heading, 2, bodyWidth);
        final int messageHeight = FrameUtil.measureText(message, 2, bodyWidth);
        final Widget flagIcon = new TargetMarker(new SpritePlayer((short)16407), bodyWidth / 2, headingHeight + 94);
        flagIcon.scale = 55705;
        // The content height is headingHeight + 189 + messageHeight, the bottom of the message
        // text, so scrolling ends just after it.
        final ScrollBar bodyScroll = new ScrollBar(bodyX, 48, bodyWidth, (int)(MessageScreen.screenHeight * 0.7f), headingHeight + 189 + messageHeight, true);
        bodyScroll.addChild(new TextButton(0, 0, bodyWidth, headingHeight, 0, heading, 2));
        bodyScroll.addChild(flagIcon);
        bodyScroll.addChild(new TextButton(0, headingHeight + 189, bodyWidth, messageHeight, 0, message, 2));
        this.addElement(bodyScroll);
        // Dismiss and confirm sit 123 px on either side of center, 48 px above the bottom edge.
        final StateButton dismissButton = new StateButton(false, 4662, MessageScreen.screenWidth / 2 - 123, MessageScreen.screenHeight - 48);
        dismissButton.setPressedColor(1, 99);
        this.addElement(dismissButton);
        final StateButton confirmButton = new StateButton(false, 4678, MessageScreen.screenWidth / 2 + 123, MessageScreen.screenHeight - 48);
        confirmButton.setPressedColor(1, 98);
        this.addElement(confirmButton);
        // This top-right button reports the same code 99 as dismiss.
        final StateButton closeButton = new StateButton(false, 4662, MessageScreen.screenWidth, 0);
        closeButton.setPressedColor(1, 99);
        this.addElement(closeButton);
        this.addElement(new SpriteButton(4871, MessageScreen.screenWidth + MessageScreen.screenWidth / 16, MessageScreen.screenHeight / 2, false));
    }
    
    @Override
    public final int pollResult() {
        final int button = super.pollResult();
        // Step 1 waits until any open dialog has been closed before popping.
        if (this.step == 1) {
            if (!this.hasDialog()) {
                this.active10 = false;
                SceneManager.pop();
            }
        }
        else {
            // Buttons 98 and 99 pop in the switch below, so the back key is ignored for them to
            // avoid a double pop.
            if (button != 98 && button != 99 && KeyInput.isReleased(4)) {
                this.active10 = false;
                SceneManager.pop();
            }
            switch (button) {
                case 99: {
                    this.active10 = false;
                    SceneManager.pop();
                    break;
                }
                case 98: {
                    this.step = 1;
                    this.confirmed = false;
                    this.active10 = false;
                    this.confirmed = true;
                    SceneManager.pop();
                    break;
                }
            }
        }
        // Checked on every poll in either step, after any pop above.
        if (!this.active10 && this.confirmed) {
            NetworkUtils.confirmMessage();
        }
        return button;
    }
    
    @Override
    protected final void onStep(final int code) {
        // Code 3 closes the open dialog.
        if (code == 3) {
            this.dismissDialog();
        }
    }
}
