/*
 * Minigame screen for the stage mission, wiring the base minigame loop to MissionFlow and
 * CameraController. The constructor sets up the camera and then the mission, and addElapsed
 * advances the mission and panels each frame. draw layers the scene, and pointer events go to the
 * camera, which relays taps back to the mission.
 */
package app.stage2;

import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.stage.mission.MissionFlow;
import app.stage.view.CameraController;
import app.stage.view.ViewFlags;
import app.ui.SceneManager;
import app.ui.panel.EffectManager;
import app.ui.panel.PanelRedrawer;
import app.ui.panel.SceneRenderer;
import app.ui.panel.SidebarPanel;
import app.ui.panel.TimerPanel;

public final class StageScreen extends MinigameBase {
    public boolean ready;

    public StageScreen(int screenW, int screenH) {
        super(screenW, screenH);
        // The manager gets event 9 before camera and mission setup; enter receives the base
        // class's score.
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.timerStep);
        CameraController.init();
        MissionFlow.enter(score);
        this.ready = true;
    }

    @Override
    public final void release() {
        // The mission's panels are released before the base class release.
        MissionFlow.resetTimers();
        super.release();
    }

    @Override
    public final void addElapsed(int dt) {
        super.addElapsed(dt);

        // Keys and flags count only when the command queue is running and no scene, such as the
        // shop, is pushed.
        if (!CommandQueue.isSuspended() && SceneManager.isEmpty()) {
            if (KeyInput.isHeld(8) || ViewFlags.lockX) MusicPlayer.reseed();
            if (KeyInput.isHeld(16) || ViewFlags.lockY) MusicPlayer.reseed();
        }

        MissionFlow.update(dt);
        PanelRedrawer.panelSpriteA.update();
        PanelRedrawer.panelSpriteB.update();
        SceneRenderer.scroll(0, 0);
        SidebarPanel.draw(dt);
        TimerPanel.update(dt);
        EffectManager.update(dt);

        // Checked after the mission update, so the manager gets event 1 with gameId on the same
        // frame phase 5 is reached.
        if (MissionFlow.isFinished()) {
            MinigameManager.handleEvent(1, this.gameId);
        }
    }

    @Override
    public final void onPress(int x, int y, int id) {
        CameraController.onMove(x, y, id);
    }

    @Override
    public final void draw() {
        // Timer and effects are drawn between the two PanelRedrawer layers, with floating text and
        // the base draw last.
        SceneRenderer.draw();
        PanelRedrawer.redraw(0);
        TimerPanel.draw();
        EffectManager.render();
        PanelRedrawer.redraw(1);
        SidebarPanel.refresh();
        FloatingTextLayer.draw();
        super.draw();
    }

    @Override
    public final void setState(int state) { super.setState(state); }

    // Releasing a touch is handled as a tap by the camera.
    @Override
    public final void onRelease(int x, int y, int id) {
        CameraController.onTap(x, y, id);
    }

    @Override
    public final void onDrag(int x, int y, int id) {
        CameraController.onDrag(x, y, id);
    }
}
