/*
 * Builds one row for a board cell: a titled text button and, when not compact, a play button.
 * Overlays, a pin marker and count labels depend on the cell's flag and the level's availability
 * bit. The static claimedSlot and busy fields track the single playback started through
 * CommandQueue by any row, and building a row stops it. update toggles that playback on event 255.
 * On event 256 it starts a countdown, after which the playback is stopped and a BridalixSongScreen
 * is pushed for this cell.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.CommandQueue;
import app.economy.ServiceConfig;
import app.game.screen.band.BridalixSongScreen;
import app.hud.BridalixGame;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

public final class ItemSlot extends Widget {

    /**
     * Shared sizes, halved by the first constructor when ServiceConfig.paused is set.
     */
    private static int width7 = 640;
    private static int height7 = 96;
    public static int margin = 16;

    /**
     * Number of updates to wait after event 256 before the song screen opens.
     */
    public static int delayTicks = 15;
    private static boolean scaleApplied = false;

    /**
     * Shared by all rows: claimedSlot is the CommandQueue slot last returned by enqueueDefault, or
     * -1 once stopped, and busy is true while that playback is claimed.
     */
    private static boolean busy;
    private static int claimedSlot;
    /**
     * Indexed by the row index, so update needs an index in 0..8.
     */
    private static int[] itemIds = {
        817, 815, 814, 820, 819, 816, 825, 826, 827
    };

    private int index;
    private boolean compact;
    private boolean special;
    private boolean available;

    public int ticksLeft = 0;
    public boolean pending;

    public ItemSlot(int x, int y, int index, boolean compact) {
        super(x, y);
        // Stops whatever playback any earlier row started before this row is built.
        if (claimedSlot >= 0) {
            CommandQueue.stopSlot(claimedSlot);
        }
        ItemSlot.claimedSlot = -1;
        this.compact = compact;
        this.pending = false;
        if (!ItemSlot.scaleApplied) {
            ItemSlot.scaleApplied = true;
            if (ServiceConfig.paused) {
                width7 /= 2;
                height7 /= 2;
                margin /= 2;
            }
        }
        this.setWidth(width7);
        this.setHeight(height7);
        this.index = index;
        this.special = BridalixGame.board.cells[this.index].flag;
        // Shift binds tighter than &, so this tests bit index of the level flags: index 3 checks
        // mask 8, and a clear bit means available.
        this.available = (BridalixGame.level.flags.bits & 1 << this.index) == 0;
        Panel panel = new Panel(1, 0, 0, width7, height7);
        if (!this.compact) {
            if (this.available) {
                panel.addChild(new Panel(1, 0, 0, width7, height7));
            }
            StateButton stateButton = new StateButton(false, 4727, -1, 4727, -1, height7 / 2, height7 / 2);
            stateButton.setPressedColor(1, 255);
            panel.addChild(stateButton);
        }
        String title = StringTable.getString(4849664 + this.index);
        TextButton textButton = new TextButton(0, 0, width7, height7, 0, title, 1);
        if (!this.compact) {
            textButton.setPressedColor(1, 256);
        }
        textButton.centered = true;
        textButton.shadow = true;
        panel.addChild(textButton);
        if (!this.compact && this.available) {
            panel.addChild(new Panel(1, 0, 0, width7, height7));
            if (this.special) {
                panel.addChild(new TargetMarker(new SpritePlayer((short)14568), width7, height7, false));
            }
            panel.addChild(new SpriteButton(4727, height7 / 2, height7 / 2, false));
            int countA = BridalixGame.board.cells[this.index].countA;
            int countB = BridalixGame.board.cells[this.index].countB;
            int countC = BridalixGame.board.cells[this.index].countC;
            if (countA > 0) {
                // Count labels go at 80% of the width, x = 512 for a 640-wide row, a quarter of
                // the height down.
                HudText.drawText(panel, (int)((float)width7 * 0.8f), height7 / 4, 4603, "" + countA);
            }
            if (countB > 0) {
                HudText.drawText(panel, (int)((float)width7 * 0.8f), height7 / 4, 4602, "" + countB);
            }
            if (countC > 0) {
                HudText.drawText(panel, (int)((float)width7 * 0.8f), height7 / 4, 4601, "" + countC);
            }
        } else if (this.special) {
            panel.addChild(new TargetMarker(new SpritePlayer((short)14568), width7, height7, false));
        }
        this.addChild(panel);
    }

    public static boolean isBusy() {
        return busy;
    }

    public static int getClaimedSlot() {
        return claimedSlot;
    }

    @Override
    public final int update() {
        int event = super.update();
        switch (event) {
            case 256: {
                // Starts the countdown; the decrement below also runs in this same update.
                this.pending = true;
                this.ticksLeft = delayTicks;
                break;
            }
            case 255: {
                // Pressing again while this row's item plays stops it; otherwise any earlier
                // playback is stopped and this item is queued, so claimedSlot tracks a single
                // slot.
                if (CommandQueue.isPlayingPage(itemIds[this.index])) {
                    if (claimedSlot >= 0) {
                        CommandQueue.stopSlot(claimedSlot);
                    }
                    ItemSlot.claimedSlot = -1;
                    ItemSlot.busy = false;
                } else {
                    if (claimedSlot >= 0) {
                        CommandQueue.stopSlot(claimedSlot);
                    }
                    ItemSlot.claimedSlot = CommandQueue.enqueueDefault(itemIds[this.index]);
                    ItemSlot.busy = true;
                }
                // Also cancels a countdown that is pending for this row.
                this.pending = false;
            }
        }
        if (this.pending) {
            // With delayTicks at 15 the counter drops to 14 in the pressing update and reaches 0
            // on the 15th, so the screen opens on the 16th update.
            if (this.ticksLeft > 0) {
                --this.ticksLeft;
            } else {
                if (claimedSlot >= 0) {
                    CommandQueue.stopSlot(claimedSlot);
                }
                ItemSlot.claimedSlot = -1;
                ItemSlot.busy = false;
                this.pending = false;
                SceneManager.push(new BridalixSongScreen(this.index));
            }
        }
        return event;
    }
}
