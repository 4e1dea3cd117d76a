/*
 * Overlay shown over a running game. On construction it pushes a ChoiceScreen2 whose text depends
 * on the selected slot and, when showResultsView is set, starts a results animation. Each update
 * advances the animation and, once the scene stack is empty and no requests are pending, reports
 * back to MinigameManager with its own id 17.
 */
package app.minigame4;

import app.animation3.AnimationPlayer;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.hotel.ChoiceScreen2;

public final class ResultsGame extends MinigameBase {
    private static AnimationPlayer resultsView;
    private static int hotelId;
    private static String resultText;
    public static boolean showResultsView = true;
    private boolean finished;

    public ResultsGame(int gameIndex, int parentGame) {
        super(17, parentGame);
        hotelId = parentGame;
        // resultsView is static, so a new instance drops any earlier animation, and setState(0) on
        // any instance stops it.
        resultsView = null;
        int slot = MinigameManager.getSelectedSlot();
        if (showResultsView) {
            resultsView = AnimationPlayer.create((short) 12893);
            resultsView.setVariable(0, slot + 1);
            if (resultsView != null) {
                MusicPlayer.skipTrack();
            }
        }

        this.finished = true;
        // With no slot selected (-1) the base string id is used; slot n uses the base plus n + 1.
        if (slot < 0) {
            resultText = StringTable.getString(3670016);
        } else {
            resultText = StringTable.getString(3670017 + slot);
        }

        SceneManager.push(new ChoiceScreen2(resultText, slot));
    }

    public final void draw() {
    }

    public final void setState(int state) {
        super.setState(state);
        switch (state) {
            case 0:
                this.finished = false;
                if (resultsView != null) {
                    resultsView.stop();
                    resultsView = null;
                }
            default:
        }
    }

    public final void addElapsed(int elapsedMs) {
        MusicPlayer.reseed();
        super.addElapsed(elapsedMs);
        if (resultsView != null) {
            resultsView.update(elapsedMs);
        }

        // With a choice made, handleEvent runs twice. The first call closes the overlay and
        // resumes the game, and the second finds no overlay and starts the game's teardown
        // countdown. Without a choice, only the resume happens.
        if (SceneManager.isEmpty() && CurrencyTracker.pendingCount() <= 0) {
            if (ChoiceScreen2.choiceMade) {
                MinigameManager.handleEvent(0, gameId);
            }

            if (resultsView != null) {
                resultsView.stop();
                resultsView = null;
            }

            MinigameManager.handleEvent(0, gameId);
        }
    }
}
