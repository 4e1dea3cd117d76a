/*
 * Builds one leaderboard-style row: a name truncated to two thirds of the row, a level derived
 * from xp by CurrencyTracker, the xp and rank counts, and, for layouts 0 and 1, two buttons at the
 * right edge. Row sizes are static and halved once on first use when ServiceConfig.pendingSync is
 * set, so the constructor and both getters call initScale before reading them. update() either
 * polls the friend-response task a button started, or turns button codes into requests, navigation
 * or a confirm dialog.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.tasks.QueuedIntTask;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class ItemRow extends Widget {
    private static int baseWidth;
    private static int baseHeight;
    public static int padding;
    /**
     * Guards initScale so the halving is applied at most once for the life of the class.
     */
    private static boolean scaled;
    /**
     * Non-null while a friend-response request runs; update() then polls it instead of handling
     * input.
     */
    protected QueuedIntTask pendingTask;
    protected int itemId;
    protected boolean highlighted;

    static {
        padding = 16;
        baseWidth = 640;
        baseHeight = 96;
        scaled = false;
    }

    public ItemRow(int x, int y, String label, int xp, int rank, boolean isFriend, int itemId, int layout) {
        super(0, y);
        // Must run before setWidth and setHeight, or the first row built would use the unhalved
        // 640 by 96 size.
        initScale();
        setWidth(baseWidth);
        setHeight(baseHeight);
        int level = CurrencyTracker.getLevelForXp(xp);
        this.itemId = itemId;
        this.highlighted = isFriend;
        Panel numbers = new Panel(1, 0, 0, baseWidth, baseHeight);
        if (layout == 2) {
            numbers.addChild(new Panel(1, 0, 0, baseWidth, baseHeight));
        }
        // At full size the name gets (640 * 2) / 3 = 426 pixels, or 213 after halving.
        label = TextDraw.truncate(label, (baseWidth * 2) / 3, 1);
        TextButton nameLabel = new TextButton(10, 10, (baseWidth * 2) / 3, 17, 0, label, 1);
        nameLabel.shadow = false;
        numbers.addChild(nameLabel);
        TextDraw.addRightAlignedCount(numbers, 10, padding + 17, 4711, level);
        TextDraw.addRightAlignedCount(numbers, (baseWidth * 2) / 10, padding + 17, 4707, xp);
        if (this.highlighted) {
            TextDraw.addRightAlignedCount(numbers, (baseWidth * 5) / 10, padding + 17, 4712, rank);
        } else {
            TextDraw.addRightAlignedCount(numbers, (baseWidth * 5) / 10, padding + 17, 4714, rank);
        }
        // The code passed to setColor(1, ...) is what super.update() reports for a press: 4 and 3
        // for layout 0, 1 and 2 for layout 1, while layout 2 adds no buttons. At full size the
        // buttons sit at x 592 and 544, vertically centred at 48.
        switch (layout) {
            case 0:
                TowerSprite challengeButton = new TowerSprite(false, 4716, -1, 4716, -1, baseWidth - (baseHeight / 2), baseHeight / 2);
                challengeButton.setColor(1, 4);
                numbers.addChild(challengeButton);
                TowerSprite viewButton = new TowerSprite(false, 4668, -1, 4668, -1, baseWidth - baseHeight, baseHeight / 2);
                viewButton.setColor(1, 3);
                numbers.addChild(viewButton);
                break;
            case 1:
                TowerSprite deleteButton = new TowerSprite(false, 4678, -1, 4678, -1, baseWidth - (baseHeight / 2), baseHeight / 2);
                deleteButton.setColor(1, 1);
                numbers.addChild(deleteButton);
                TowerSprite claimButton = new TowerSprite(false, 4677, -1, 4677, -1, baseWidth - baseHeight, baseHeight / 2);
                claimButton.setColor(1, 2);
                numbers.addChild(claimButton);
                break;
            default:
                break;
        }
        addChild(numbers);
    }

    private static void initScale() {
        if (!scaled) {
            boolean halfScale;
            scaled = true;
            if (ServiceConfig.pendingSync) {
                halfScale = true;
            } else {
                halfScale = false;
            }
            // Example at full size: 640 by 96 with padding 16 becomes 320 by 48 with padding 8.
            if (halfScale) {
                baseWidth /= 2;
                baseHeight /= 2;
                padding /= 2;
            }
        }
    }

    public static int getRowWidth() {
        initScale();
        return baseWidth;
    }

    public static int getRowHeight() {
        initScale();
        return baseHeight;
    }

    @Override
    public final int update() {
        int val;
        int result;
        if (this.pendingTask != null) {
            if (this.pendingTask.isFinished()) {
                // A finished task yields 100 only when it is ready with a non-negative value, and
                // LevelSelectScreen answers 100 by reloading its lists. Any other outcome yields
                // 0, and the task is dropped either way.
                if (this.pendingTask.isReady() && this.pendingTask.value >= 0) {
                    val = 100;
                } else {
                    val = 0;
                }
                this.pendingTask = null;
                result = val;
            } else {
                // While the request runs, input is not passed to super.update(), so no other
                // button reacts.
                result = 0;
            }
        } else {
            result = super.update();
            // Actions handled here report 0 to the caller
            switch (result) {
                case 1:
                    // Accepting and declining send the same call with true or false; the task is
                    // started here and polled by later update() calls.
                    this.pendingTask = ServiceConfig.sbvService.friendResponse(ServiceConfig.dataSet.sessionId, this.itemId, true);
                    this.pendingTask.start();
                    MusicPlayer.switchTrack(5, 0, true, true);
                    MusicPlayer.stopAll();
                    return 0;
                case 2:
                    this.pendingTask = ServiceConfig.sbvService.friendResponse(ServiceConfig.dataSet.sessionId, this.itemId, false);
                    this.pendingTask.start();
                    return 0;
                // Leaves to visit this user and empties the whole screen stack. It falls through to return
                // 3, not 0.
                case 3:
                    EventLog.requestExit(this.itemId);
                    while (!ScreenManager.isEmpty()) {
                        ScreenManager.pop();
                    }
                    break;
                case 4:
                    // The row's itemId rides on the dialog through setChoice;
                    // LevelSelectScreen.onChoice reads it back with getChoice when the dialog
                    // reports 101 and sends deleteFriend for it.
                    Dialog dialog = new Dialog("", StringTable.getString(1245196), 4678, 101, 4677, 3);
                    dialog.setChoice(this.itemId);
                    ScreenManager.peek().showDialog(dialog);
                    return 0;
                // Code 5 is swallowed with no action.
                case 5:
                    return 0;
                default:
                    break;
            }
        }
        return result;
    }
}
