package app.ui.screen4;

import app.core.state.ActionQueue;
import app.core.state.GameState;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.media.Sprite;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.screen.ScreenManager;
import app.ui.widget2.Widget;

/**
 * A pet slot in the pet selection list. Its play button schedules the slot's entry in the {@link ActionQueue}.
 * Holding the slot selects an owned pet, or opens a {@link JukeboxSongScreen} for a pet that is not owned.
 * Locked slots show the price of the pet.
 */
public final class PetSlotButton extends Widget {
    private boolean readOnly;

    /**
     * Guards the one-time halving of the shared static sizes below. tutorialDone is read only when
     * the first slot is built, and later slots reuse the halved values.
     */
    private static boolean scaleApplied = false;

    /**
     * Indexed by slotIndex, so a slot index must stay below 28.
     */
    private static final int[] petIds = new int[] {
            751, 755, 756, 757, 749, 761, 747, 753, 750, 752, 758, 748, 760,
            766, 767, 768, 765, 762, 763, 764, 754, 744, 745, 746, 743, 740, 741, 742
    };

    /**
     * The cell is 640 by 96 at full size and 320 by 48 once halved.
     */
    private static int cellWidth = 256 * 5 / 2;
    private static int cellHeight = 96;

    public static int padding = 16;

    /**
     * True while the slot is being held down.
     */
    public boolean holding;

    /**
     * Frames left until the hold completes.
     */
    public int countdown = 0;

    private boolean owned;
    private boolean hasSpecial;
    private boolean locked;
    private int slotIndex;

    /**
     * Number of frames the slot has to be held.
     */
    public static int holdDelay = 15;

    /// Set after an entry was scheduled from a play button
    private static boolean busy;

    /// Handle of the scheduled entry, or -1
    private static int activeHandle;

    /**
     * Queries the busy state.
     *
     * @return True after an entry was scheduled and the hold has not completed yet.
     */
    public static boolean isBusy() {
        return busy;
    }

    /**
     * Gets the handle of the scheduled entry.
     *
     * @return the handle from the action queue, or -1.
     */
    public static int getActiveHandle() {
        return activeHandle;
    }

    public PetSlotButton(int x, int y, int index, boolean disabled) {
        super(x, y);

        // busy and activeHandle are static, so building any slot resets the scheduling state
        // shared by every slot.
        activeHandle = -1;

        readOnly = disabled;

        holding = false;

        if (!scaleApplied) {
            scaleApplied = true;
            if (GameState.tutorialDone) {
                cellWidth /= 2;
                cellHeight /= 2;
                padding /= 2;
            }
        }

        setWidth(cellWidth);
        setHeight(cellHeight);
        slotIndex = index;

        busy = false;
        activeHandle = -1;

        buildLayout();
    }

    @Override
    public final int update() {
        int uiResult = super.update();

        // 255 comes from the play button and 256 from the label button, matching the result codes
        // given to them in buildLayout.
        switch (uiResult) {
            case 255:
                // Already scheduled for this slot: release it and restore the active pet
                if (ActionQueue.hasPendingFor(petIds[slotIndex])) {
                    // Only one entry is held at a time, because the previous handle is released
                    // before it is dropped or replaced.
                    if (activeHandle >= 0) ActionQueue.releaseSlot(activeHandle);
                    activeHandle = -1;
                    BuffetManager.selectPet(GameState.gameData.activePet);
                }
                // Schedule this slot instead
                else {
                    if (activeHandle >= 0) ActionQueue.releaseSlot(activeHandle);
                    BuffetManager.clearSelectedPet();
                    activeHandle = ActionQueue.scheduleAction(petIds[slotIndex]);
                    busy = true;
                }

                holding = false;
                break;

            case 256:
                holding = true;
                // With a delay of 15, the hold completes on the 16th update, counting the one that
                // reported 256.
                countdown = holdDelay;
                break;

            default:
                break;
        }

        if (holding) {
            if (countdown > 0) {
                countdown--;
            } else {
                // Completing a hold ends any scheduled entry and clears busy before the pet is
                // selected or the song screen opens.
                if (activeHandle >= 0) ActionQueue.releaseSlot(activeHandle);
                activeHandle = -1;
                busy = false;

                holding = false;

                if (owned) {
                    GameState.gameData.activePet = slotIndex;
                    BuffetManager.selectPet(slotIndex);
                    JukeboxScreen.refreshNeeded = true;
                } else {
                    ScreenManager.push(new JukeboxSongScreen(slotIndex));
                }
            }
        }

        return uiResult;
    }

    @Override
    public final void dispose(boolean destructive) {
        super.dispose(destructive);
    }

    public final void buildLayout() {
        // Bit slotIndex of the mask marks the pet as owned, and locked is its complement.
        owned = (GameState.gameData.ownedPetMask & (1 << slotIndex)) > 0;
        hasSpecial = GameState.gameData.petSlots[slotIndex].hasSpecial;
        locked = ((GameState.gameData.ownedPetMask & (1 << slotIndex)) == 0);

        AlignedTile container = new AlignedTile(1, 0, 0, cellWidth, cellHeight);

        // draw highlight
        if (!readOnly) {
            if (locked) {
                AlignedTile highlight = new AlignedTile(1, 0, 0, cellWidth, cellHeight);
                container.addChild(highlight);
            }

            final AnimatedCard playButton = new AnimatedCard(false, 4727, -1, 4727, -1, cellHeight / 2, cellHeight / 2);
            playButton.setColor(1, 255);
            container.addChild(playButton);
        }

        // draw button background
        final String text = StringTable.getString(5046272 + slotIndex);
        final LabelButton btn = new LabelButton(0, 0, cellWidth, cellHeight, 0, text, 1);

        if (!readOnly) {
            // Read-only slots get neither the play button nor this result code, so they never
            // schedule an entry or start a hold.
            btn.setColor(1, 256);
        }

        btn.bordered = true;
        btn.filled = true;
        container.addChild(btn);

        // draw locked price tag if not owned
        if (!readOnly && locked) {
            container.addChild(new AlignedTile(1, 0, 0, cellWidth, cellHeight));

            if (hasSpecial) {
                final ModelWidget exclusiveBanner = new ModelWidget(new Sprite((short) 14568), cellWidth, cellHeight, false);
                container.addChild(exclusiveBanner);
            }

            final ImageButton sapphire = new ImageButton(4727, cellHeight / 2, cellHeight / 2, false);
            container.addChild(sapphire);

            final int rubyCost = GameState.gameData.petSlots[slotIndex].rubies;
            final int sapphireCost = GameState.gameData.petSlots[slotIndex].sapphires;
            final int coinCost = GameState.gameData.petSlots[slotIndex].coins;

            // All price labels share one spot: 512 by 24 at full size, or 256 by 12 once halved.
            if (rubyCost > 0) {
                final String rubyText = "" + rubyCost;
                TextDrawer.drawLabel(container, (int) (cellWidth * 0.8f), cellHeight / 4, 4603, rubyText);
            }

            if (sapphireCost > 0) {
                final String sapphireText = "" + sapphireCost;
                TextDrawer.drawLabel(container, (int) (cellWidth * 0.8f), cellHeight / 4, 4602, sapphireText);
            }

            if (coinCost > 0) {
                final String coinText = "" + coinCost;
                TextDrawer.drawLabel(container, (int) (cellWidth * 0.8f), cellHeight / 4, 4601, coinText);
            }
        }
        // otherwise only the special banner
        else if (hasSpecial) {
            // Owned or read-only slots get only the special banner, without a price.
            final ModelWidget exclusiveBanner = new ModelWidget(new Sprite((short) 14568), cellWidth, cellHeight, false);
            container.addChild(exclusiveBanner);
        }

        // mark the active pet
        if (slotIndex == GameState.gameData.activePet) {
            final ModelWidget notes = new ModelWidget(new Sprite((short) 14531), (int) (cellWidth * 0.75f), cellHeight / 2, false);
            container.addChild(notes);
        }

        // Add to screen
        clear();
        addChild(container);
    }
}
