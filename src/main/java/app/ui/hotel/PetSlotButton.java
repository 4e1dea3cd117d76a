/*
 * Draws one pet slot row from the shared service table: its name, ownership shading, price labels
 * and markers. A tap, result 255, toggles a preview by queueing or stopping a CommandQueue entry
 * for the slot's mapped id; a press, result 256, starts a countdown that ends by selecting an
 * owned pet or pushing a JukeboxSongScreen for an unowned one. activeId and selectionPending are
 * static, so all slot buttons share one preview, and each constructor resets both.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.NetworkUtils;
import app.economy.CommandQueue;
import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.mathutil.StringTable;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

public final class PetSlotButton extends Widget {

    private static boolean selectionPending;
    private static int activeId;
    /**
     * Like PetCell's sizes, these are halved at most once, decided by ServiceConfig.paused when
     * the first slot is built.
     */
    private static int slotWidth = 640;
    private static int slotHeight = 96;
    public static int margin = 16;
    public static int holdDelay = 15;

    private boolean isSpecial;
    private boolean notOwned;
    private boolean owned;
    public int holdCounter = 0;
    private boolean readOnly;
    public boolean pressed;
    private int petIndex;
    private static boolean sizesScaled = false;

    /**
     * petIds maps petIndex to the id sent to CommandQueue; it has 28 entries, so a tap on a slot
     * with a higher index throws.
     */
    private static int[] petIds = {
            751, 755, 756, 757, 749, 761, 747, 753,
            750, 752, 758, 748, 760, 766, 767, 768,
            765, 762, 763, 764, 754, 744, 745, 746,
            743, 740, 741, 742
    };

    public static boolean isPending() {
        return selectionPending;
    }

    public static int getActiveId() {
        return activeId;
    }

    public PetSlotButton(int x, int y, int petIndex, boolean readOnly) {
        super(x, y);
        activeId = -1;
        this.readOnly = readOnly;
        pressed = false;
        if (!sizesScaled) {
            sizesScaled = true;
            if (ServiceConfig.paused) {
                slotWidth /= 2;
                slotHeight /= 2;
                margin /= 2;
            }
        }
        setWidth(slotWidth);
        setHeight(slotHeight);
        this.petIndex = petIndex;
        selectionPending = false;
        activeId = -1;
        rebuild();
    }

    @Override
    public final int update() {
        int result = super.update();
        switch (result) {
            default:
                break;
            case 256:
                pressed = true;
                holdCounter = holdDelay;
                break;
            case 255: {
                // If this slot's id is already playing, the preview is stopped and the stored
                // active pet is reselected; otherwise any earlier preview is stopped, the
                // selection is cleared and a new entry is queued, with its id kept in activeId.
                if (CommandQueue.isPlayingPage(petIds[petIndex])) {
                    if (activeId >= 0)
                        CommandQueue.stopSlot(activeId);
                    activeId = -1;
                    NetworkUtils.selectPet(ServiceConfig.serviceTable.activePet);
                } else {
                    if (activeId >= 0)
                        CommandQueue.stopSlot(activeId);
                    NetworkUtils.clearSelection();
                    activeId = CommandQueue.enqueueDefault(petIds[petIndex]);
                    selectionPending = true;
                }
                // A tap also clears pressed, which cancels any hold started on this button.
                pressed = false;
                break;
            }
        }
        // Once the hold delay has run out, either select the owned pet or open its purchase screen
        if (pressed) {
            // The counter set to 15 on press is also decremented in that same update, so the
            // action fires on the 16th update counting the press one.
            if (holdCounter > 0)
                holdCounter--;
            else {
                if (activeId >= 0)
                    CommandQueue.stopSlot(activeId);
                activeId = -1;
                selectionPending = false;
                pressed = false;
                // Owned pets become the active pet and flag the jukebox list for refresh; unowned
                // ones open their purchase screen instead.
                if (owned) {
                    ServiceConfig.serviceTable.activePet = petIndex;
                    NetworkUtils.selectPet(petIndex);
                    JukeboxListScreen.needsRefresh = true;
                } else {
                    SceneManager.push(new JukeboxSongScreen(petIndex));
                }
            }
        }
        return result;
    }

    @Override
    public final void dispose(boolean recursive) {
        super.dispose(recursive);
    }

    public final void rebuild() {
        // Both flags test bit petIndex of ownedMask, e.g. petIndex 3 checks the mask against 8.
        owned = (ServiceConfig.serviceTable.ownedMask & 1 << petIndex) > 0;
        isSpecial = ServiceConfig.serviceTable.petRecords[petIndex].special;
        notOwned = (ServiceConfig.serviceTable.ownedMask & 1 << petIndex) == 0;
        Panel root = new Panel(1, 0, 0, slotWidth, slotHeight);
        if (!readOnly) {
            // Read-only slots get no shade, no button and no price labels.
            if (notOwned) {
                Panel shade = new Panel(1, 0, 0, slotWidth, slotHeight);
                root.addChild(shade);
            }
            StateButton button = new StateButton(false, 4727, -1, 4727, -1, slotHeight / 2, slotHeight / 2);
            button.setPressedColor(1, 255);
            root.addChild(button);
        }
        String label = StringTable.getString(5046272 + petIndex);
        TextButton nameButton = new TextButton(0, 0, slotWidth, slotHeight, 0, label, 1);
        if (!readOnly)
            nameButton.setPressedColor(1, 256);
        nameButton.centered = true;
        nameButton.shadow = true;
        root.addChild(nameButton);
        if (!readOnly && notOwned) {
            Panel overlay = new Panel(1, 0, 0, slotWidth, slotHeight);
            root.addChild(overlay);
            if (isSpecial) {
                TargetMarker specialMarker = new TargetMarker(new SpritePlayer((short) 14568), slotWidth, slotHeight, false);
                root.addChild(specialMarker);
            }
            SpriteButton priceIcon = new SpriteButton(4727, slotHeight / 2, slotHeight / 2, false);
            root.addChild(priceIcon);
            int rubyCount = ServiceConfig.serviceTable.petRecords[petIndex].rubyCount;
            int sapphireCount = ServiceConfig.serviceTable.petRecords[petIndex].sapphireCount;
            int crownCount = ServiceConfig.serviceTable.petRecords[petIndex].crownCount;
            // All three price labels are placed at the same point, 80% across and a quarter down,
            // e.g. 512, 24 for a 640 by 96 slot.
            if (rubyCount > 0) HudText.drawTextLabel(root, (int) ((float) slotWidth * 0.8F), slotHeight / 4, 4603, "" + rubyCount);
            if (sapphireCount > 0) HudText.drawTextLabel(root, (int) ((float) slotWidth * 0.8F), slotHeight / 4, 4602, "" + sapphireCount);
            if (crownCount > 0) HudText.drawTextLabel(root, (int) ((float) slotWidth * 0.8F), slotHeight / 4, 4601, "" + crownCount);
        } else if (isSpecial) {
            TargetMarker specialMarker = new TargetMarker(new SpritePlayer((short) 14568), slotWidth, slotHeight, false);
            root.addChild(specialMarker);
        }
        // The active pet's marker sits 75% across and halfway down, e.g. 480, 48.
        if (petIndex == ServiceConfig.serviceTable.activePet) {
            TargetMarker activeMarker = new TargetMarker(new SpritePlayer((short) 14531), (int) ((float) slotWidth * 0.75F), slotHeight / 2, false);
            root.addChild(activeMarker);
        }
        // The old children are removed only once the new root is built, so rebuild can be called
        // again to redraw the slot after ownership or the active pet changes.
        clearChildren();
        addChild(root);
    }
}
