/*
 * Supplies the shared lifecycle for the minigames that MinigameManager drives. Elapsed time
 * accumulates in update, touch input reaches the onTouch hooks only while active is set, and
 * numbered messages switch active and start screen transitions. MinigameManager sends message 4 to
 * enable input, 3 to suspend it under a side game, and 0, 2 or 7 when the game ends, then calls
 * reset. The score is read through getScore and sent to the server by reportScore.
 */
package app.minigame2;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ScreenTransition;
import app.core.state.ServerConfig;
import app.synth.song.SongPlayer;

public class MinigameBase {
    protected MinigameScore score = new MinigameScore();
    protected int level;
    protected int sessionNumber;
    protected long elapsed = 0;
    protected boolean active;
    protected int timerHandle;
    protected int timer;

    public MinigameBase(int i, int i2) {
        this.score.value = 0;
        this.score.multiplier = 0;
        this.score.valueLabel = "SCORE";
        this.score.multiplierLabel = "BONUS";
        this.score.stars = 0;
        this.active = false;
        this.level = i;
        this.sessionNumber = i2;
        this.timerHandle = -1;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Returns a new copy, so MinigameManager.applyScore can change the multiplier without touching
     * this game's own score.
     */
    public final MinigameScore getScore() {
        MinigameScore result = new MinigameScore();
        result.value = this.score.value;
        result.multiplier = this.score.multiplier;
        result.valueLabel = this.score.valueLabel;
        result.multiplierLabel = this.score.multiplierLabel;
        result.stars = this.score.stars;
        return result;
    }

    /**
     * Fades music, clears the action queue and drops every loaded song's channel order before
     * releasing the song array.
     */
    public void reset() {
        MusicSequencer.fadeOut();
        ActionQueue.scheduleClearAll();
        ActionQueue.clearSlotIds();
        if (SongPlayer.songs != null) {
            for (int i = 0; i < SongPlayer.songs.length; i++) {
                SongPlayer.songs[i].channelOrder = null;
            }
        }
        SongPlayer.songs = null;
    }

    public void update(int delta) {
        this.elapsed += (long) delta;
    }

    public void onTouch(int i, int i2, int i3) {
    }

    public void dispatchTouch(int pointerId, int x, int y, int action) {
        if (this.active) {
            onTouch(x, y, action);
        }
    }

    public boolean isPlayable() {
        return true;
    }

    public void draw() {
    }

    /**
     * Messages 0, 1, 2 and 7 end input and start screen transition 15. Message 3 only suspends
     * input, as when a side game covers this one. Message 4 enables input.
     */
    public void onMessage(int msg) {
        switch (msg) {
            case 0:
            case 1:
            case 2:
            case 7:
                this.active = false;
                ScreenTransition.setup(15, 3, true);
                return;
            case 3:
                this.active = false;
                return;
            case 4:
                this.active = true;
                return;
            default:
                return;
        }
    }

    public void onTouchRelease(int x, int y, int action) {
    }

    public void dispatchRelease(int pointerId, int x, int y, int action) {
        if (this.active) {
            onTouchRelease(x, y, action);
        }
    }

    public void reportScore() {
        int points = this.score.value;
        CurrencyLedger.logCurrencyChange(points, 0, 0, "");
        // A positive score counts as cleared, and more than one retry sets the report's last flag.
        boolean cleared = points > 0;
        ServerConfig.sbvService.buildReport(ServerConfig.gameData.saveId, this.level, ServerConfig.retries, points, cleared, ServerConfig.retries > 1).send();
    }

    /**
     * Acts only while a timer handle is set and param does not exceed the timer. With timer 3,
     * countDown(3) leaves 2; countDown(0) then drops the timer to -1 and clears the handle.
     */
    public final void countDown(int param) {
        if (this.timerHandle != -1 && param <= this.timer) {
            ActionQueue.registerDefault(this.timerHandle);
            this.timer = param - 1;
            if (this.timer < 0) {
                this.timerHandle = -1;
            }
        }
    }

    public void onTouchMove(int i, int i2, int i3) {
    }

    public void dispatchMove(int pointerId, int x, int y, int action) {
        if (this.active) {
            onTouchMove(x, y, action);
        }
    }
}
