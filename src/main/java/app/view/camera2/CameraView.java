/*
 * Minigame that hosts the scrolling world. The constructor initialises GameWorld and resets the
 * camera. Each tick applies key scrolling, steps the camera, updates world and view, and reports
 * completion. Pointer press, drag and release are forwarded to CameraPosition, where a short press
 * and release selects a world cell.
 */
package app.view.camera2;

import app.economy.FloatingTextLayer;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.minigame4.ScoreData;
import app.scene.overlay.WorldView;
import app.view.camera.motion.CameraPosition;
import app.view.camera.motion.ScrollUpdater;
import app.zoo.attraction.GameWorld;

public final class CameraView extends MinigameBase {
	public boolean ready;

	public CameraView(int aWorldCode, int aMode) {
		super(aWorldCode, aMode);
		MinigameManager.handleEvent(9, -1);
		FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
		ScoreData scoreData = this.score;
		GameWorld.initialize();
		CameraPosition.reset();
		this.ready = true;
	}

	@Override
	public final void release() {
		GameWorld.dispose();
		super.release();
	}

	@Override
	public final void addElapsed(int aDelta) {
		super.addElapsed(aDelta);
		// Key input changes scroll targets before saveCenter steps the scrollers, so this tick's
		// input moves this tick's center, which WorldView.update then uses.
		ScrollUpdater.update();
		CameraPosition.saveCenter();
		GameWorld.update();
		WorldView.update(aDelta);
		// This is checked on every tick, so the event is sent on each tick for as long as the
		// world reports complete.
		if (GameWorld.isComplete()) {
			MinigameManager.handleEvent(1, this.gameId);
		}
	}

	@Override
	public final void onPress(int aPressX, int aPressY, int aIndex) {
		CameraPosition.moveTo(aPressX, aPressY, aIndex);
	}

	@Override
	public final void draw() {
		// The world is rendered first, so the base class draws on top of it.
		WorldView.render();
		super.draw();
	}

	@Override
	public final void setState(int aState) {
		super.setState(aState);
	}

	@Override
	public final void onRelease(int aReleaseX, int aReleaseY, int aIndex) {
		// A release can select a world cell when the pointer barely moved since the press.
		CameraPosition.touchMove(aReleaseX, aReleaseY, aIndex);
	}

	@Override
	public final void onDrag(int aDragX, int aDragY, int aIndex) {
		CameraPosition.jumpTo(aDragX, aDragY, aIndex);
	}
}
