/*
 * One row of a user list showing the name, a level derived from the score, the score, and a third
 * number whose icon depends on the favorite flag, plus up to two action cards chosen by type. The
 * sizes are shared statics scaled once by initSizes. handleInput either polls the server action
 * this row started or, when idle, turns card actions into a server request, a buffet entry or a
 * confirmation popup. It returns 0x64 once an action succeeds with a non-negative value, the same
 * value that MenuScreen's handleInput answers with a forced reload.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.screen.Popup;
import app.screen.ScreenManager;
import app.task.IntTask;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class ListItem extends Widget {


    /**
     * Full-scale sizes and spacing, halved together once by initSizes when tutorialDone is set.
     */
    private static int itemWidth = 640;
    private static int itemHeight = 96;

    public static int spacing = 16;
    private static boolean sizesInitialized = false;

    /**
     * Non-null while an action request is in flight; during that time the row's cards get no input
     * handling.
     */
    protected IntTask pendingRequest;

    /**
     * actionId is the row's userId, sent with every request and popup; selected holds the favorite
     * flag that picks the level icon.
     */
    protected int actionId;
    protected boolean selected;

    public ListItem(int x, int y, String title, int score, int level,
            boolean favorite, int userId, int type) {
        super(0, y);
        initSizes();
        setWidth(itemWidth);
        setHeight(itemHeight);
        // The level shown first is computed from the score by the ledger, separately from the
        // level argument shown further right.
        int xpLevel = CurrencyLedger.getLevelForXp(score);
        this.actionId = userId;
        this.selected = favorite;
        AlignedTile itemCard = new AlignedTile(1, 0, 0,
                itemWidth, itemHeight);
        // Type 2, used by MenuScreen for the owner's own row, gets an extra overlay tile and no
        // action cards.
        if (type == 2) {
            AlignedTile overlay = new AlignedTile(1, 0, 0, itemWidth, itemHeight);
            itemCard.addChild(overlay);
        }
        // The title is truncated to fit two-thirds of the row width.
        int labelWidth = itemWidth * 2 / 3;
        String clippedTitle = TextDrawer.truncate(title, labelWidth, 1);
        LabelButton titleLabel = new LabelButton(10, 10, labelWidth, 35, 0,
                clippedTitle, 1);
        titleLabel.filled = false;
        itemCard.addChild(titleLabel);
        // The stats line sits at y = spacing + 35, with numbers at x = 10, 20% and 50% of the
        // width: 10, 128 and 320 at full size.
        TextDrawer.drawNumberLabelCentered(itemCard, 10, spacing + 35,
                4711, xpLevel);
        TextDrawer.drawNumberLabelCentered(itemCard, itemWidth * 2 / 10,
                spacing + 35, 4707, score);
        if (!selected) {
            TextDrawer.drawNumberLabelCentered(itemCard, itemWidth * 5 / 10,
                    spacing + 35, 4714, level);
        } else {
            TextDrawer.drawNumberLabelCentered(itemCard, itemWidth * 5 / 10,
                    spacing + 35, 4712, level);
        }
        // The rightmost card is centred at width - height / 2 and the second one a full row height
        // further left: 592 and 544 at full size. Type 0 tags the cards 0x4 and 0x3, type 1 tags
        // them 0x1 and 0x2.
        switch (type) {
            case 0:
                AnimatedCard invite = new AnimatedCard(false,
                        4716, -1,
                        4716, -1,
                        itemWidth - itemHeight / 2, itemHeight / 2);
                invite.setColor(0x1, 0x4);
                itemCard.addChild(invite);

            {
                AnimatedCard closeBtn = new AnimatedCard(false,
                        4668, -1,
                        4668, -1,
                        itemWidth - itemHeight, itemHeight / 2);
                closeBtn.setColor(0x1, 0x3);
                itemCard.addChild(closeBtn);
            }
            break;
            case 1:
                AnimatedCard trashBtn = new AnimatedCard(false,
                        4678, -1,
                        4678, -1,
                        itemWidth - itemHeight / 2, itemHeight / 2);
                trashBtn.setColor(0x1, 0x1);
                itemCard.addChild(trashBtn);
            {
                AnimatedCard cancelBtn = new AnimatedCard(false,
                        4677,
                        -1, 4677,
                        -1, itemWidth - itemHeight,
                        itemHeight / 2);
                cancelBtn.setColor(0x1, 0x2);
                itemCard.addChild(cancelBtn);
            }
            break;
        }
        addChild(itemCard);

    }

    public static final int getItemWidth() {
        initSizes();
        return itemWidth;
    }

    public static final int getItemHeight() {
        initSizes();
        return itemHeight;
    }

    private static void initSizes() {
        if (!sizesInitialized) {
            sizesInitialized = true;
            if (ServerConfig.tutorialDone) {
                itemWidth /= 2;
                itemHeight /= 2;
                spacing /= 2;
            }
        }
    }

    @Override
    public final int handleInput() {
        int result = 0;
        int input;
        // Polling path: the request is cleared once it finishes, whatever the outcome, so a failed
        // action can be started again. Only success with a value of 0 or more reports 0x64; every
        // other frame reports 0.
        if (pendingRequest != null) {
            if (pendingRequest.isFinished()) {
                if (pendingRequest.isSucceeded()) {
                    result = (int) (pendingRequest.value);
                    if (result >= 0) {
                        input = 0x64;
                    } else
                        input = 0;
                } else
                    input = 0;
                pendingRequest = null;
            } else
                input = 0;
        } else {
            input = super.handleInput();
            switch (input) {
                // Both request actions start a task and return 0 at once, so the screen sees
                // nothing until the task completes. Only 0x1 also changes the music.
                case 0x1:
                    pendingRequest = ServerConfig.sbvService.startAction(ServerConfig.gameData.userId,
                            actionId, true);
                    pendingRequest.start3();
                    MusicSequencer.switchTrack(5, 0, true, true);
                    MusicSequencer.stopMusic();
                    return result;
                case 0x2:
                    pendingRequest = ServerConfig.sbvService
                            .startAction(ServerConfig.gameData.userId, actionId, false);
                    pendingRequest.start3();
                    return result;
                case 0x3:
                    // Enters the buffet for this user and then empties the whole screen stack; 0x3
                    // is still returned.
                    BuffetManager.enter(actionId);
                    while (!ScreenManager.isEmpty())
                        ScreenManager.pop();
                    break;
                case 0x4:
                    // 0x65 equals 101, the selection that MenuScreen.onResult handles by reading
                    // popup.getChoice(), here this row's actionId, and fetching a job for it.
                    Popup popup = new Popup("",
                            StringTable.getString(1245196), 4678,
                            0x65, 4677,
                            3);
                    popup.setChoice(actionId);
                    ScreenManager.peek().showPopup(popup);
                    return result;
                // 0x5 is swallowed; unhandled values fall through and are returned as is.
                case 0x5:
                    return result;
            }
        }
        result = input;
        return result;
    }

}
