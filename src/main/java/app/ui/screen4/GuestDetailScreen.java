/*
 * Shows one guest centred, as a GuestCard with its cost column, together with cancel, confirm and
 * back cards. Opening it switches the music track. Result 10 checks the coin, ruby and sapphire
 * costs against gameData. When all three are covered it hires the guest, spends the costs and pops
 * every screen. Otherwise it plays a cue and shows a popup naming the shortfall. Result 99, or key
 * 4 released while this screen is on top, pops it.
 */
package app.ui.screen4;

import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.soap.Guest;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;

public final class GuestDetailScreen extends Screen {
    private static int[] maxFunds = {50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
    /**
     * In the constructor, cardHeight supplies the card's width and cardWidth its height, which
     * gives 192 by 320, the same as GuestCard's rounded size.
     */
    private static int[] cardHeight = {0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0, 0xC0};
    private static int[] cardWidth = {0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140, 0x140};
    private static int[] iconOffsetX = {0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32, 0x32};
    private static int[] iconOffsetY = {0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46};
    /**
     * The parent list is a static field, so every new detail screen overwrites the reference held
     * for the one before.
     */
    private static GuestListScreen listScreen;
    protected Guest guest;
    protected int guestType;

    public GuestDetailScreen(Guest guest, GuestListScreen parent) {
        MusicSequencer.switchTrack(0x21, 0, true, true);
        MusicSequencer.stopMusic();
        initLayoutWithTitle(StringTable.getString(0x320001));
        listScreen = parent;
        this.guest = guest;
        this.guestType = this.guest.typeIndex;
        int cardW = cardHeight[this.guestType] / 32 * 32;
        int cardH = cardWidth[this.guestType] / 32 * 32;
        // The card is centred, for example at x (designWidth - 192) / 2. Passing showFrame true
        // omits the backing button, and showActions false makes GuestCard draw the cost column.
        GuestCard card = new GuestCard((designWidth - cardW) / 2, (designHeight - cardH) / 2, guest, true, false);
        addElement(card);
        // The close button is placed a sixteenth of the width past the right edge of the design
        // area.
        ImageButton xBtn = new ImageButton(0x12FA, designWidth + designWidth / 16, designHeight / 2, false);
        addElement(xBtn);
        int midX = designWidth / 2;
        AnimatedCard back = new AnimatedCard(false, 0x1236, designWidth, 0);
        // Cancel and confirm sit 123 either side of the centre at 7/8 height. Cancel and back
        // carry 99, the value handleInput closes on, while confirm is styled with 10, which
        // onResult handles as the purchase.
        AnimatedCard cancel = new AnimatedCard(false, 0x1245, midX - 123, designHeight * 7 / 8);
        AnimatedCard confirm = new AnimatedCard(false, 0x1246, midX + 123, designHeight * 7 / 8);
        back.setColor(1, 99);
        cancel.setColor(1, 99);
        confirm.setStyle(1, 10, 0x528);
        addElement(confirm);
        addElement(cancel);
        addElement(back);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // The top-of-stack check makes key 4 close only this screen when it is the current one.
        if (result == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
            ScreenManager.pop();
        }
        // onResult runs even after a pop in the same call, with the same result.
        onResult(result);
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch (result) {
            case 10:
                int coinCost = this.guest.costCoins;
                int rubyCost = this.guest.costRubies;
                int sapphireCost = this.guest.costSapphires;
                // All three costs must be covered. For example, coins 100 against cost 80, rubies
                // 0 against cost 0 and sapphires 3 against cost 5 fail on sapphires only.
                if (ServerConfig.gameData.coins >= coinCost && ServerConfig.gameData.rubies >= rubyCost && ServerConfig.gameData.sapphires >= sapphireCost) {
                    GuestListScreen gl = listScreen;
                    // The hire uses the guest's guestType field, not the typeIndex used for the
                    // layout tables.
                    BuffetManager.hireGuest(this.guest.guestType);
                    BuffetManager.spendResources(this.guest.costCoins, this.guest.costRubies, this.guest.costSapphires, "New VIP guest, type " + this.guest.guestType);
                    // Pops until the stack is empty, removing the list screen along with this one.
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                } else {
                    // The cue index is 4 when both coins and rubies are short, 2 for coins only
                    // and 3 for rubies only. It stays -1 when only sapphires are short, so no cue
                    // is played then.
                    int insufficientIndex = -1;
                    if (ServerConfig.gameData.coins < coinCost && ServerConfig.gameData.rubies < rubyCost) {
                        insufficientIndex = 4;
                    } else if (ServerConfig.gameData.coins < coinCost) {
                        insufficientIndex = 2;
                    } else if (ServerConfig.gameData.rubies < rubyCost) {
                        insufficientIndex = 3;
                    }
                    if (insufficientIndex > 0) {
                        MusicSequencer.switchTrack(0x20, 0, true, true);
                        MusicSequencer.setCurrentVolume(0, insufficientIndex);
                        MusicSequencer.stopMusic();
                    }
                    // The message names coins first, then rubies, and otherwise uses a third
                    // string; in this branch that happens only when sapphires are the sole
                    // shortfall.
                    int msgId = ServerConfig.gameData.coins < coinCost ? 0x320003 : (ServerConfig.gameData.rubies < rubyCost ? 0x320004 : 0x37000B);
                    Popup popup = new Popup(null, StringTable.getString(msgId), 0x1235, 100, -1, -1);
                    ScreenManager.peek().showPopup(popup);
                }
                break;
            // The popup above is created with 100, the value this case pops on.
            case 100:
                ScreenManager.pop();
                break;
        }
    }
}
