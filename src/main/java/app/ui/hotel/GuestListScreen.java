/*
 * Lists guests whose record has no copies as a horizontal scrolling strip of cards. The
 * constructor filters and sorts the records, then sizes every slot to the widest card so cards are
 * evenly spaced. Hired guests get a CompactGuestCard with an in-stock flag from
 * NetworkUtils.stockOf, and others get a GuestCard. When pressed, those cards read this screen
 * back from the top of the scene stack. update closes on event 99 or a release of key 4, and
 * onStep hires the guest picked by the dialog on event 10.
 */
package app.ui.hotel;

import app.collections2.ObjectList;
import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.Guest;

public final class GuestListScreen extends Screen2 {

    protected ObjectList guests = new ObjectList();
    ScrollBar guestList;

    public GuestListScreen() {
        for (int i = 0; i < ServiceConfig.serviceTable.guestRecords.length; ++i) {
            // Records with a positive copies count are skipped.
            if (ServiceConfig.serviceTable.guestRecords[i].copies > 0) continue;
            this.guests.add(ServiceConfig.serviceTable.guestRecords[i]);
        }
        MusicPlayer.switchTrack(32, 0, true, true);
        MusicPlayer.rewind();
        this.initTitledPanel(StringTable.getString(3276800));
        ObjectList objectList = this.guests;
        CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.profile.experience);
        int end = objectList.getSize();
        // bubble sort: pinned guests first, then ascending by costB, then by cost
        while (true) {
            int lastSwap = 0;
            for (int i = 1; i < end; ++i) {
                Guest first = (Guest)objectList.get(i - 1);
                Guest second = (Guest)objectList.get(i);
                boolean swap = false;
                if (second.pinned && !first.pinned) {
                    swap = true;
                } else if (!first.pinned || second.pinned) {
                    // Reached only when both guests share the same pinned state; costB decides
                    // whenever either has a positive costB, so two guests with equal positive
                    // costB are never reordered by cost.
                    if (first.costB > 0 || second.costB > 0) {
                        swap = first.costB > second.costB;
                    } else if (first.cost != second.cost) {
                        swap = first.cost > second.cost;
                    }
                }
                if (swap) {
                    objectList.set(i - 1, second);
                    objectList.set(i, first);
                    lastSwap = i;
                }
            }
            // Everything from the last swap position onward is already in order, so the next pass
            // stops there; a pass with no swaps ends the sort, and an empty or single-entry list
            // ends after one pass.
            if (lastSwap <= 0) break;
            end = lastSwap;
        }
        int count = this.guests.getSize();
        // Leaves 48 pixels above the list and 8 below; cardY splits the leftover height into three
        // gaps around two card heights, e.g. (424 - 400) / 3 = 8 for a 480-pixel screen.
        int listHeight = this.screenHeight - 48 - 8;
        int cardY = (listHeight - CompactGuestCard.getCardHeight() * 2) / 3;
        int spacing = CompactGuestCard.getCardWidth() / 4;
        int slotWidth = CompactGuestCard.getCardWidth();
        for (int i = 0; i < count; ++i) {
            Guest guest = (Guest)this.guests.get(i);
            // Slot width is the widest image plus card width, e.g. 192 + 110 = 302 unscaled, so
            // every card fits its slot.
            slotWidth = Math.max(slotWidth, CompactGuestCard.getWidthForType(guest.typeId) + CompactGuestCard.getCardWidth());
        }
        // The content width reserves one slot beyond the guest count.
        this.guestList = new ScrollBar(8, 48, this.screenWidth - 16, listHeight, (count + 1) * (slotWidth + spacing), false);
        for (int i = 0; i < count; ++i) {
            Guest guest = (Guest)this.guests.get(i);
            if (guest.hired) {
                CompactGuestCard compactGuestCard = new CompactGuestCard((slotWidth + spacing) * i + spacing, cardY, guest, false, NetworkUtils.stockOf(guest.typeId) > 0);
                this.guestList.addChild(compactGuestCard);
            } else {
                GuestCard guestCard = new GuestCard((slotWidth + spacing) * i + spacing, cardY, guest, true, false);
                this.guestList.addChild(guestCard);
            }
        }
        // One snap point per slot except the last, and at least one: five guests give points 0, s,
        // 2s and 3s, with s = slotWidth + spacing.
        float[] snapPoints = new float[Math.max(1, count - 1)];
        for (int i = 0; i < snapPoints.length; ++i) {
            snapPoints[i] = (slotWidth + spacing) * i;
        }
        this.guestList.setSnapPoints(snapPoints);
        this.addElement(this.guestList);
        this.addElement(new SpriteButton(4858, this.screenWidth + this.screenWidth / 16, this.screenHeight / 2, false));
        StateButton closeButton = new StateButton(false, 4662, this.screenWidth, 0);
        closeButton.setPressedColor(1, 99);
        this.addElement(closeButton);
    }

    @Override
    protected final void onStep(int step) {
        switch (step) {
            case 10: {
                // The dialog mode is used as an index into the sorted guest list, so it must lie
                // within its size.
                int selected = this.dialog.getMode();
                Guest guest = (Guest)this.guests.get(selected);
                NetworkUtils.hire(guest.type);
                SceneManager.pop();
                break;
            }
        }
    }

    @Override
    public final int update() {
        int event = super.update();
        if (event == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        return event;
    }
}
