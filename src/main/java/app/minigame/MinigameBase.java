/*
 * Base class for a minigame. It holds an id, a tick counter, a score record, an active flag and a
 * countdown slot that feeds ActionQueue. The dispatchPointer, dispatchPointerMove and
 * dispatchPointerUp methods pass events to the overridable on* hooks only while active. onCommand
 * is the one place in this class that changes active. drawHud reports the final score to the
 * tracker and to the remote service. releaseResources tears down music, queued actions and song
 * tracks when MinigameManager discards the game.
 */
package app.minigame;

import synth.song.SongPlayer;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.TransitionScreen;

public class MinigameBase {
	/**
	 * MinigameManager compares this against 16 to decide whether a finish request may open the
	 * overlay game.
	 */
	protected int minigameId;
	protected long elapsedTicks;
	protected ScoreState scoreState;
	/**
	 * A value of -1 means nothing is pending, and stepCountdown does nothing while it holds.
	 */
	protected int stateIndex;
	/**
	 * Starts false, so pointer events are dropped until onCommand(4) arrives.
	 */
	protected boolean active;
	/**
	 * Threshold for stepCountdown; it is lowered to remaining - 1 each time the scheduled action
	 * fires.
	 */
	protected int countdown;
	protected int hotelLevel;

	public final int getMinigameId() {
		return minigameId;
	}

	public MinigameBase(int minigameId, int hotelLevel) {
		this.elapsedTicks = 0L;
		this.scoreState = new ScoreState();
		scoreState.score = 0;
		scoreState.bonus = 0;
		scoreState.scoreLabel = "SCORE";
		scoreState.bonusLabel = "BONUS";
		scoreState.combo = 0;
		this.active = Boolean.FALSE;
		this.minigameId = minigameId;
		this.hotelLevel = hotelLevel;
		stateIndex = -1;
	}

	public void advanceTime(int ticks) {
		elapsedTicks += ticks;
	}

	public void onPointer(int x, int y, int pointerId) {
	}

	/**
	 * The keys argument is not passed on; only the position and pointer id reach the hook.
	 */
	public void dispatchPointer(int keys, int x, int y, int pointerId) {
		if (active) {
			onPointer(x, y, pointerId);
		}
	}

	/**
	 * MinigameManager.canExit returns this while a game exists; subclasses that are not shown may
	 * return false to block leaving.
	 */
	public boolean isInteractive() {
		return Boolean.TRUE;
	}

	public void onPaint() {
	}

	public void onCommand(int command) {
		switch (command) {
		case 0:
		case 1:
		case 2:
		case 7:
			// Commands 0, 1, 2 and 7 deactivate the game and start a transition. Command 3 only
			// deactivates, which the manager uses while the overlay is open. Command 4
			// reactivates. Other values change nothing.
			active = Boolean.FALSE;
			TransitionScreen.startTransition(15, 3, true);
			break;
		case 3:
			active = Boolean.FALSE;
			break;
		case 4:
			active = Boolean.TRUE;
		}
	}

	public void onPointerMove(int x, int y, int pointerId) {
	}

	public void dispatchPointerMove(int keys, int x, int y, int pointerId) {
		if (active) {
			onPointerMove(x, y, pointerId);
		}
	}

	/**
	 * Logs the score, then starts a service request whose "scored" flag is score > 0 and whose
	 * last flag is ServiceConfig.state > 1. For example, score 0 with state 2 sends false and
	 * true.
	 */
	public void drawHud() {
		int score = scoreState.score;
		CurrencyTracker.logSpend(score, 0, 0, "");
		Boolean scored = ((score > 0) ? Boolean.TRUE : Boolean.FALSE);
		ServiceConfig.sbvService.playedMinigame(ServiceConfig.dataSet.sessionId, minigameId, ServiceConfig.state, score,
				scored.booleanValue(), (ServiceConfig.state > 1) ? Boolean.TRUE : Boolean.FALSE).start();
	}

	/**
	 * Fires when remaining is at or below countdown, then lowers countdown to remaining - 1. For
	 * example, with countdown 5: remaining = 3 fires and leaves 2, then remaining = 0 fires and
	 * leaves -1, which clears stateIndex.
	 */
	public final void stepCountdown(int remaining) {
		// Nothing fires while stateIndex is -1, and once countdown drops below 0 stateIndex is
		// cleared, so later calls are inert.
		if (stateIndex != -1 && remaining <= countdown) {
			ActionQueue.scheduleWithDefault(stateIndex);
			countdown = remaining - 1;
			if (countdown < 0) {
				stateIndex = -1;
			}
		}
	}

	public void onPointerUp(int x, int y, int pointerId) {
	}

	public void dispatchPointerUp(int keys, int x, int y, int pointerId) {
		if (active) {
			onPointerUp(x, y, pointerId);
		}
	}

	/**
	 * Gives MinigameManager a snapshot, so later changes to this game's record do not alter the
	 * result it keeps.
	 */
	public final ScoreState copyScore() {
		ScoreState copy = new ScoreState();
		copy.score = this.scoreState.score;
		copy.bonus = this.scoreState.bonus;
		copy.scoreLabel = this.scoreState.scoreLabel;
		copy.bonusLabel = this.scoreState.bonusLabel;
		copy.combo = this.scoreState.combo;
		return copy;
	}

	public void releaseResources() {
		MusicPlayer.playNext();
		ActionQueue.clearAll();
		ActionQueue.clearSlotIds();
		// Each track's commandData is cleared before the array is dropped; the null check lets a
		// second call pass after the first has nulled the tracks.
		if (SongPlayer.tracks != null) {
			for (int i = 0; i < SongPlayer.tracks.length; i++) {
				SongPlayer.tracks[i].commandData = null;
			}
		}
		SongPlayer.tracks = null;
	}
}
