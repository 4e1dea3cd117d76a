/*
 * Builds a row tile for one entry of BridalixGame.level. Its label is the string at 0x4A0000 plus
 * the level index. It is locked when the stage's unlockMask lacks the bit for that index. The
 * statics activeHandle and occupied are shared by all tiles and track at most one scheduled
 * ActionQueue action. Result 255 toggles that scheduling, and result 256 starts a countdown of
 * flashFrames updates, after which the handle is released and a BridalixSongScene is pushed.
 */
package app.ui.screen4;

import app.core.state.ActionQueue;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.media.Sprite;
import app.bridalix.game.BridalixGame;
import app.bridalix.screen2.BridalixSongScene;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.Widget;

public final class RoomTile extends Widget {
    /**
     * Width, height and margin are halved once, when tutorialDone is set at the first
     * construction; flashFrames is never scaled.
     */
    private static int tileWidth = 640;
    private static int tileHeight = 96;
    public static int margin = 16;
    public static int flashFrames = 15;
    private static boolean scaled = false;
    /**
     * occupied is true only while activeHandle holds an action scheduled by a tile; -1 in
     * activeHandle means none is held.
     */
    private static boolean occupied;
    private static int activeHandle = -1;

    private boolean isSpecial;
    private boolean readOnly;
    public boolean selected;
    public int countdown = 0;
    private boolean isLocked;
    private int roomType;

    /**
     * Indexed by roomType with nine entries, so update() works only for level indexes 0 to 8.
     */
    private static int[] slotIds = {0x331, 0x32F, 0x32E, 0x334, 0x333, 0x330, 0x339, 0x33A, 0x33B};

    public static boolean isOccupied() {
        return occupied;
    }

    public static int getActiveHandle() {
        return activeHandle;
    }

    public RoomTile(int x, int y, int levelIndex, boolean readOnly) {
        super(x, y);
        // Building any tile releases and clears the shared handle for all tiles.
        if (activeHandle >= 0) {
            ActionQueue.releaseSlot(activeHandle);
        }
        activeHandle = -1;
        occupied = false;
        this.readOnly = readOnly;
        this.selected = false;
        if (!scaled) {
            scaled = true;
            if (ServerConfig.tutorialDone) {
                tileWidth /= 2;
                tileHeight /= 2;
                margin /= 2;
            }
        }
        setWidth(tileWidth);
        setHeight(tileHeight);
        this.roomType = levelIndex;
        this.isSpecial = BridalixGame.level.entries[levelIndex].special;
        // The bit test uses roomType as the shift. For example, roomType 3 with mask 0b0110 tests
        // 0b1000, gets 0 and is locked. Java masks int shift counts to five bits, so index 32
        // would test bit 0 again.
        this.isLocked = (BridalixGame.stage.stageData.unlockMask & 1 << this.roomType) == 0;

        AlignedTile container = new AlignedTile(1, 0, 0, tileWidth, tileHeight);
        // Read-only tiles get neither the button nor the lock extras; at most the special sprite
        // is added, in the else branch below.
        if (!readOnly) {
            if (this.isLocked) {
                AlignedTile overlay = new AlignedTile(1, 0, 0, tileWidth, tileHeight);
                container.addChild(overlay);
            }
            AnimatedCard btn = new AnimatedCard(false, 0x1277, -1, 0x1277, -1, tileHeight / 2, tileHeight / 2);
            // The button carries 255, the result update() treats as the scheduling toggle.
            btn.setColor(1, 255);
            container.addChild(btn);
        }
        String name = StringTable.getString(0x4A0000 + levelIndex);
        LabelButton label = new LabelButton(0, 0, tileWidth, tileHeight, 0, name, 1);
        if (!this.readOnly) {
            // The label carries 256, which update() treats as selection and the start of the
            // countdown; read-only labels get no result.
            label.setColor(1, 256);
        }
        label.bordered = true;
        label.filled = true;
        container.addChild(label);
        if (!readOnly && this.isLocked) {
            AlignedTile lockOverlay = new AlignedTile(1, 0, 0, tileWidth, tileHeight);
            container.addChild(lockOverlay);
            if (this.isSpecial) {
                ModelWidget special = new ModelWidget(new Sprite((short) 0x38E8), tileWidth, tileHeight, false);
                container.addChild(special);
            }
            ImageButton lockBtn = new ImageButton(0x1277, tileHeight / 2, tileHeight / 2, false);
            container.addChild(lockBtn);
            int bronze = BridalixGame.level.entries[levelIndex].bronze;
            int silver = BridalixGame.level.entries[levelIndex].silver;
            int gold = BridalixGame.level.entries[levelIndex].gold;
            if (bronze > 0) {
                // The three value labels share one position, 80% across and a quarter down: (512,
                // 24) for a 640x96 tile.
                TextDrawer.drawLabel(container, (int)(tileWidth * 0.8f), tileHeight / 4, 0x11FB, "" + bronze);
            }
            if (silver > 0) {
                TextDrawer.drawLabel(container, (int)(tileWidth * 0.8f), tileHeight / 4, 0x11FA, "" + silver);
            }
            if (gold > 0) {
                TextDrawer.drawLabel(container, (int)(tileWidth * 0.8f), tileHeight / 4, 0x11F9, "" + gold);
            }
        } else if (this.isSpecial) {
            ModelWidget special2 = new ModelWidget(new Sprite((short) 0x38E8), tileWidth, tileHeight, false);
            container.addChild(special2);
        }
        addChild(container);
    }

    @Override
    public final int update() {
        int result = super.update();
        switch (result) {
            case 255:
                // When the queue already has an action pending for this slot id, the held handle
                // is released and cleared. Otherwise any held handle is replaced by a newly
                // scheduled one, so repeated taps toggle.
                if (ActionQueue.hasPendingFor(slotIds[this.roomType])) {
                    if (RoomTile.activeHandle >= 0) {
                        ActionQueue.releaseSlot(RoomTile.activeHandle);
                    }
                    RoomTile.activeHandle = -1;
                    occupied = false;
                } else {
                    if (RoomTile.activeHandle >= 0) {
                        ActionQueue.releaseSlot(RoomTile.activeHandle);
                    }
                    RoomTile.activeHandle = ActionQueue.scheduleAction(slotIds[this.roomType]);
                    occupied = true;
                }
                // Clearing selected cancels any countdown started by an earlier 256.
                this.selected = false;
                break;
            case 256:
                this.selected = true;
                // The countdown is also decremented in this same update, so with 15 frames the
                // scene is pushed on the sixteenth update, counting this one.
                this.countdown = flashFrames;
                break;
        }

        if (this.selected) {
            if (this.countdown > 0) {
                this.countdown--;
            } else {
                // The shared handle is released before the scene is pushed, so no scheduled action
                // stays held while the song scene runs.
                if (RoomTile.activeHandle >= 0) {
                    ActionQueue.releaseSlot(RoomTile.activeHandle);
                }
                RoomTile.activeHandle = -1;
                occupied = false;
                this.selected = false;
                ScreenManager.push(new BridalixSongScene(this.roomType));
            }
        }
        return result;
    }
}
