/*
 * Shows one guest centred on a titled screen with close, back and hire buttons, and carries out
 * the hire. The constructor switches music and stores the list screen in a static field. Each
 * update handles close requests, then passes the same event to onStep. There, event 10 checks all
 * three balances against the guest's costs and then either hires and clears the scene stack or
 * plays a music cue and shows a dialog. Event 100 pops this screen.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.Guest;

public final class GuestDetailScreen
extends Screen2 {

    /**
     * Static, so it holds the list screen given to the most recently built detail screen.
     */
    private static GuestListScreen guestListScreen;
    private static int[] maxValues = {
        50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
        50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000
    };
    /**
     * cardWidths and cardHeights are used to centre the card, with the same values as
     * CompactGuestCard's tables.
     */
    private static int[] cardWidths = {
        192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
        192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192
    };
    private static int[] cardHeights = {
        320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320,
        320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320
    };

    private static int[] xPercents = {
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
    };

    private static int[] yPercents = {
        70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
        70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70
    };

    protected Guest guest;
    protected int guestType;

    public GuestDetailScreen(Guest guest, GuestListScreen listScreen) {
        MusicPlayer.switchTrack(33, 0, true, true);
        MusicPlayer.rewind();
        this.initTitledPanel(StringTable.getString(3276801));
        GuestDetailScreen.guestListScreen = listScreen;
        this.guest = guest;
        this.guestType = this.guest.typeId;
        // Rounded down to a multiple of 32; with screenWidth 800 the card's x is (800 - 192) / 2 =
        // 304.
        int cardWidth = cardWidths[this.guestType] / 32 * 32;
        int cardHeight = cardHeights[this.guestType] / 32 * 32;
        this.addElement(new CompactGuestCard((this.screenWidth - cardWidth) / 2, (this.screenHeight - cardHeight) / 2, guest, true, false));
        // Placed past the right edge: x = screenWidth + screenWidth / 16, which is 850 for an
        // 800-wide screen.
        this.addElement(new SpriteButton(4858, this.screenWidth + this.screenWidth / 16, this.screenHeight / 2, false));
        int centerX = this.screenWidth / 2;
        StateButton stateButton = new StateButton(false, 4662, this.screenWidth, 0);
        // Back and hire buttons sit at 7/8 of the screen height, 123 pixels either side of the
        // centre.
        StateButton backButton = new StateButton(false, 4677, centerX - 123, this.screenHeight * 7 / 8);
        StateButton stateButton2 = new StateButton(false, 4678, centerX + 123, this.screenHeight * 7 / 8);
        // The second argument 99 is the value update treats as a close request.
        stateButton.setPressedColor(1, 99);
        backButton.setPressedColor(1, 99);
        stateButton2.setStateColor(1, 10, 1320);
        this.addElement(stateButton2);
        this.addElement(backButton);
        this.addElement(stateButton);
    }

    @Override
    protected final void onStep(int step) {
        switch (step) {
            case 100: {
                SceneManager.pop();
                break;
            }
            case 10: {
                int cost = this.guest.cost;
                int costB = this.guest.costB;
                int costC = this.guest.costC;
                // Hires only when every balance covers its matching cost; otherwise control falls
                // through to the shortfall feedback below.
                if (ServiceConfig.serviceTable.balance >= cost && ServiceConfig.serviceTable.balanceB >= costB && ServiceConfig.serviceTable.balanceC >= costC) {
                    GuestListScreen listScreen = GuestDetailScreen.guestListScreen;
                    NetworkUtils.hire(this.guest.type);
                    NetworkUtils.recordHire(this.guest.cost, this.guest.costB, this.guest.costC, "New VIP guest, type " + this.guest.type);
                    // Pops every scene, the list screen included, instead of returning to the
                    // list.
                    while (!SceneManager.isEmpty()) {
                        SceneManager.pop();
                    }
                    break;
                }
                // A shortfall in both balance and balanceB gives 4, in balance alone 2, and in
                // balanceB alone 3; a shortfall only in balanceC gives -1 and leaves the music
                // unchanged.
                int channelValue = ServiceConfig.serviceTable.balance < cost && ServiceConfig.serviceTable.balanceB < costB ? 4 : (ServiceConfig.serviceTable.balance < cost ? 2 : (ServiceConfig.serviceTable.balanceB < costB ? 3 : -1));
                if (channelValue > 0) {
                    MusicPlayer.switchTrack(32, 0, true, true);
                    MusicPlayer.setChannelParam(0, channelValue);
                    MusicPlayer.rewind();
                }
                // The message follows the first shortfall in the order balance, balanceB; the
                // third message covers the remaining balanceC case.
                int messageId = ServiceConfig.serviceTable.balance < cost ? 3276803 : (ServiceConfig.serviceTable.balanceB < costB ? 3276804 : 3604491);
                Dialog dialog = new Dialog(null, StringTable.getString(messageId), 4661, 100, -1, -1);
                SceneManager.peek().showDialog(dialog);
                break;
            }
        }
    }

    @Override
    public final int update() {
        int event = super.update();
        // The key release counts only while this screen is on top of the stack.
        if (event == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4))) {
            SceneManager.pop();
        }
        // Runs even after a pop above, with the same event.
        this.onStep(event);
        return event;
    }
}
