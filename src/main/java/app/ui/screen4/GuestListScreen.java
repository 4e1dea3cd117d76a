/*
 * Lists guests from gameData whose state is 0 or less, sorted and laid out as one row in a
 * horizontally scrolling ScrollBar. Available guests get a GuestCard and the rest a
 * GuestCardButton. Every column shares one slot width, the largest card width, with scroll stops
 * at each column. handleInput pops on 99 or on key 4. onResult 10 hires the guest at the popup's
 * chosen index and pops.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.ItemList.ObjectList;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.soap.Guest;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.ScrollBar;

public final class GuestListScreen extends Screen {
    ScrollBar guestPanel;
    protected ObjectList guests;

    public GuestListScreen() {
        this.guests = new ObjectList();
        // Only guests with state 0 or less are kept, in their stored order before sorting.
        for (int i = 0; i < ServerConfig.gameData.guests.length; i++) {
            if (ServerConfig.gameData.guests[i].state <= 0) {
                this.guests.add(ServerConfig.gameData.guests[i]);
            }
        }
        MusicSequencer.switchTrack(0x20, 0, true, true);
        MusicSequencer.stopMusic();
        initLayoutWithTitle(StringTable.getString(0x320000));

        ObjectList list = this.guests;
        CurrencyLedger.getLevelForXp(ServerConfig.gameData.playerStats.xp);
        // Badge holders first, then ascending ruby cost, then ascending coin cost
        boolean changed = true;
        // A bubble sort that repeats passes until a full pass makes no swap. Once either guest has
        // a ruby cost, the ruby comparison alone decides: prev rubies 5 with curr rubies 0 swaps,
        // and equal positive ruby costs never swap whatever the coins.
        while (changed) {
            changed = false;
            for (int i = 1; i < list.getSize(); i++) {
                boolean shouldSwap = false;
                Guest prev = (Guest) list.get(i - 1);
                Guest curr = (Guest) list.get(i);
                // A badge holder behind a non-holder swaps forward, so holders bubble to the
                // front.
                if (curr.hasBadge && !prev.hasBadge) {
                    shouldSwap = true;
                } else if (prev.hasBadge && !curr.hasBadge) {
                    shouldSwap = false;
                } else if (prev.costRubies > 0 || curr.costRubies > 0) {
                    shouldSwap = prev.costRubies > curr.costRubies;
                } else if (prev.costCoins != curr.costCoins) {
                    shouldSwap = prev.costCoins > curr.costCoins;
                } else {
                    shouldSwap = false;
                }
                if (shouldSwap) {
                    list.set(i - 1, curr);
                    list.set(i, prev);
                    changed = true;
                }
            }
        }

        int guestCount = this.guests.getSize();
        // The scroll area starts at y 0x30 (48) and leaves 8 free at the bottom.
        int scrollHeight = designHeight - 0x30 - 8;
        // Leaves the space for two card heights and takes a third of the remainder as the top
        // offset. For example, scrollHeight 424 with card height 200 gives (424 - 400) / 3 = 8.
        int guestCardY = (scrollHeight - GuestCard.getCardHeight() * 2) / 3;
        // The gap is a quarter of the base card width: 110 / 4 = 27.
        int cardSpacing = GuestCard.getCardWidth() / 4;
        int cardWidth = GuestCard.getCardWidth();
        for (int i = 0; i < guestCount; i++) {
            Guest guest = (Guest) this.guests.get(i);
            // The column width grows to the widest card: 192 + 110 = 302 beats the base 110.
            cardWidth = Math.max(cardWidth, GuestCard.imageWidthFor(guest.typeIndex) + GuestCard.getCardWidth());
        }

        // The content width reserves one extra column: three guests with a 329 column give 4 * 329
        // = 1316.
        this.guestPanel = new ScrollBar(8, 0x30, designWidth - 16, scrollHeight, (guestCount + 1) * (cardWidth + cardSpacing), false);
        for (int i = 0; i < guestCount; i++) {
            Guest guest = (Guest) this.guests.get(i);
            if (guest.available) {
                // Column i starts at i * (cardWidth + cardSpacing) + cardSpacing. The buy button
                // appears when BuffetManager already counts a guest of this type.
                GuestCard card = new GuestCard((cardWidth + cardSpacing) * i + cardSpacing, guestCardY, guest, false, BuffetManager.countGuests(guest.typeIndex) > 0);
                this.guestPanel.addChild(card);
            } else {
                GuestCardButton locked = new GuestCardButton((cardWidth + cardSpacing) * i + cardSpacing, guestCardY, guest, true, false);
                this.guestPanel.addChild(locked);
            }
        }
        // There is always at least one stop, even with zero or one guest. Otherwise there is one
        // fewer stop than guests, at 0, 329, 658 for a 329 column.
        float[] stops = new float[Math.max(1, guestCount - 1)];
        for (int i = 0; i < stops.length; i++) {
            stops[i] = (cardWidth + cardSpacing) * i;
        }
        this.guestPanel.setStops(stops);
        addElement(this.guestPanel);
        ImageButton closeBtn = new ImageButton(0x12FA, designWidth + designWidth / 16, designHeight / 2, false);
        addElement(closeBtn);
        AnimatedCard back = new AnimatedCard(false, 0x1236, designWidth, 0);
        back.setColor(1, 99);
        addElement(back);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        // Unlike GuestDetailScreen, key 4 pops here without checking that this screen is on top.
        if (result == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
        }
        return result;
    }

    @Override
    protected final void onResult(int result) {
        switch (result) {
            case 10:
                // The popup's choice must be a valid index into the sorted guest list, or get
                // fails.
                int choice = this.popup.getChoice();
                Guest guest = (Guest) this.guests.get(choice);
                BuffetManager.hireGuest(guest.guestType);
                ScreenManager.pop();
                break;
        }
    }
}
