/*
 * Runs the side game that MinigameManager opens over a running minigame. The constructor starts a
 * script overlay seeded with the stored result, picks a title string from that result and pushes a
 * ChoiceScreen. Each update advances the overlay. Once the screen stack and the currency queue are
 * both empty, the overlay is released and MinigameManager is told, with level 17, to close the
 * side game and resume the main one. Message 0 also releases the overlay.
 */
package app.minigame2;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.script2.ScriptPlayer;
import app.screen.ScreenManager;
import app.ui.screen4.ChoiceScreen;

public final class ChallengeMinigame extends MinigameBase {
    public static boolean overlayEnabled = true;
    private static ScriptPlayer overlay;
    private static String title;
    private static int sessionId;
    private boolean awaitingStart;

    public ChallengeMinigame(int level, int sessionNumber) {
        // The level is fixed at 17 whatever the first argument is, because
        // MinigameManager.handleEvent treats 17 as the side game.
        super(17, sessionNumber);
        sessionId = sessionNumber;
        overlay = null;
        int result = MinigameManager.getResult();
        if (overlayEnabled) {
            overlay = ScriptPlayer.fromScript((short) 12893);
            // Script variable 0 gets the result plus one, so the unset result -1 becomes 0.
            overlay.setVariable(0, result + 1);
            if (overlay != null) {
                MusicSequencer.returnToMain();
            }
        }
        awaitingStart = true;
        if (result < 0) {
            title = StringTable.getString(3670016);
        } else {
            // Title strings start at 3670016 for no result; result 2, for example, reads string
            // 3670019.
            title = StringTable.getString(3670017 + result);
        }
        ScreenManager.push(new ChoiceScreen(title, result));
    }

    @Override
    public final void update(int delta) {
        MusicSequencer.resetTiming();
        super.update(delta);
        if (overlay != null) {
            overlay.update(delta);
        }
        if (ScreenManager.isEmpty() && CurrencyLedger.getQueueSize() <= 0) {
            if (ChoiceScreen.accepted) {
                MinigameManager.handleEvent(0, level);
            }
            if (overlay != null) {
                overlay.release();
                overlay = null;
            }
            MinigameManager.handleEvent(0, level);
        }
    }

    @Override
    public final void draw() {
    }

    @Override
    public final void onMessage(int message) {
        super.onMessage(message);
        switch (message) {
            case 0:
                awaitingStart = false;
                if (overlay != null) {
                    overlay.release();
                    overlay = null;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
