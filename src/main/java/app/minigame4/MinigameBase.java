/*
 * Base class for the games that MinigameManager runs, holding a game id, a variant and a ScoreData
 * record. The manager forwards touches through dispatchPress, dispatchRelease and dispatchDrag,
 * which reach the overridable onPress, onRelease and onDrag hooks only while the active flag is
 * set. setState(4) sets that flag and states 0, 1, 2, 3 and 7 clear it. addElapsed is the
 * per-frame update that subclasses extend, and release stops audio commands and clears the
 * sequencer headers when a game is torn down.
 */
package app.minigame4;

import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ScreenTransition;
import app.economy.ServiceConfig;
import app.sequence.EventSequencer;

public class MinigameBase {
    protected int gameId;
    protected int variant;
    protected int soundId;
    protected int framesLeft;
    protected long elapsed = 0L;
    /**
     * Subclasses write this record directly, and outside callers only ever get copies of it
     * through getScore.
     */
    protected ScoreData score;
    protected boolean active;

    public MinigameBase(int index, int mode) {
        this.score = new ScoreData();
        this.score.points = 0;
        this.score.bonus = 0;
        this.score.label = "SCORE";
        this.score.bonusLabel = "BONUS";
        this.score.multiplier = 0;
        this.active = false;
        this.gameId = index;
        this.variant = mode;
        // -1 means no sound slot is held, so countDown does nothing until soundId and framesLeft
        // are set.
        this.soundId = -1;
    }

    public final int getGameId() {
        return this.gameId;
    }

    public final ScoreData getScore() {
        // The fields are copied one by one, so changing the returned record leaves this.score
        // unchanged.
        ScoreData copy = new ScoreData();
        copy.points = this.score.points;
        copy.bonus = this.score.bonus;
        copy.label = this.score.label;
        copy.bonusLabel = this.score.bonusLabel;
        copy.multiplier = this.score.multiplier;
        return copy;
    }

    public void release() {
        MusicPlayer.nextTrack();
        CommandQueue.enqueueStopAll();
        CommandQueue.clearIds();
        // The null check covers headers that are already cleared; setting them to null afterwards
        // makes a second release skip the loop.
        if (EventSequencer.headers != null) {
            for (int i = 0; i < EventSequencer.headers.length; ++i) {
                EventSequencer.headers[i].channelIndex = null;
            }
        }

        EventSequencer.headers = null;
    }

    public void addElapsed(int elapsedMs) {
        this.elapsed += elapsedMs;
    }

    public void onPress(int x, int y, int finger) {
    }

    /**
     * The source argument is not used, and input only reaches the hook while the game is active.
     */
    public void dispatchPress(int source, int x, int y, int finger) {
        if (this.active) {
            this.onPress(x, y, finger);
        }

    }

    public boolean acceptsInput() {
        return true;
    }

    public void draw() {
    }

    /**
     * States 0, 1, 2 and 7 deactivate the game and start a screen transition, 3 deactivates it
     * without one, and 4 activates it; any other value leaves the active flag unchanged.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 7:
                this.active = false;
                ScreenTransition.setup(15, 3, true);
                break;
            case 3:
                this.active = false;
                break;
            case 4:
                this.active = true;
        }

    }

    public void onRelease(int x, int y, int finger) {
    }

    public void dispatchRelease(int source, int x, int y, int finger) {
        if (this.active) {
            this.onRelease(x, y, finger);
        }
    }

    public void showResults() {
        int points = this.score.points;
        CurrencyTracker.logCurrencyChange(points, 0, 0, "");
        boolean won = points > 0;
        // A score above 0 is submitted as won, and the last argument is true only when
        // ServiceConfig.mode exceeds 1.
        ServiceConfig.sbvService.submitScore(ServiceConfig.serviceTable.playerId, this.gameId, ServiceConfig.mode, points, won, ServiceConfig.mode > 1).send();
    }

    /**
     * Releases the slot on each frame at or below framesLeft and lowers framesLeft to frame - 1.
     * For example, with framesLeft 1, frame 1 leaves framesLeft at 0, then frame 0 leaves it at -1
     * and resets soundId to -1.
     */
    public final void countDown(int frame) {
        if (this.soundId != -1 && frame <= this.framesLeft) {
            CommandQueue.releaseSlot(this.soundId);
            this.framesLeft = frame - 1;
            if (this.framesLeft < 0) {
                this.soundId = -1;
            }
        }

    }

    public void onDrag(int x, int y, int finger) {
    }

    public void dispatchDrag(int source, int x, int y, int finger) {
        if (this.active) {
            this.onDrag(x, y, finger);
        }

    }
}
