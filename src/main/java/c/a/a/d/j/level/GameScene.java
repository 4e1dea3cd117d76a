/*
 * Runs a level in which the player scrolls a large map and taps hidden cells until a goal count is
 * found, as a minigame scene. It passes the base class's frame, draw and touch callbacks on to
 * static helpers. The constructor starts LevelFlow with the scene's score and then sets up
 * MapCamera. Each frame, addElapsed advances the camera, the flow and the StageState stage
 * machine. draw picks layers by the same stage, touches go to MapCamera, and release frees the
 * flow before the camera.
 */
package c.a.a.d.j.level;

import app.font.Effects;
import app.font.Screen;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import c.a.a.d.j.level.camera.AutoScroller;
import c.a.a.d.j.level.camera.MapCamera;
import c.a.a.d.j.level.flow.LevelFlow;
import c.a.a.d.j.level.hud.CellPool;
import c.a.a.d.j.level.hud.HudRenderer;
import c.a.a.d.j.level.hud.SpriteLayers;
import c.a.a.d.j.level.hud.StageState;
import c.a.a.d.j.level.hud.TimeInfo;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import rating.SampleAverager;

public final class GameScene extends MinigameBase {
    public boolean loaded;

    public GameScene(int w, int h) {
        super(w, h);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
        // LevelFlow.start has to run before MapCamera.initView, because start loads the sprite
        // layers that set SpriteLayers.imageWidth and imageHeight, and initView reads both to size
        // the scroll range.
        LevelFlow.start(this.score);
        MapCamera.initView();
        this.loaded = true;
    }

    @Override
    public final void addElapsed(int elapsed) {
        super.addElapsed(elapsed);
        // Held keys move the scroller targets before syncViewOffset steps them, so keyboard
        // scrolling shows up in this same frame.
        AutoScroller.autoScroll();
        MapCamera.syncViewOffset();

        LevelFlow.update(elapsed);

        StageState.progressBar.advance();

        // Stage 1 waits until StageState.progressBar, whose target is 255 in that stage, stops
        // moving, and then enters stage 2. The HUD and cells are animated only in stage 2.
        switch (StageState.stage) {
            case 1:
                if (!StageState.progressBar.isMoving()) {
                    StageState.setStage(2);
                }
                break;
            case 2:
                SpriteLayers.onIdle();
                HudRenderer.updateFrame(elapsed);
                CellPool.updateCells();
                break;
        }

        // LevelFlow reports completion once its state reaches 4, which is one second after the
        // end-of-level wait began, and the check runs each frame after all the updates above.
        if (LevelFlow.isComplete()) {
            MinigameManager.handleEvent(1, this.gameId);
        }
    }

    @Override
    public final void draw() {
        // Stages 0 and 1 draw only layer category 4. Stage 2 draws back to front: layer 1, the
        // cells, layers 2 and 3, and then the HUD on top.
        switch (StageState.stage) {
            case 0:
            case 1:
                SpriteLayers.drawLayer(4, StageState.viewOffset);
                MusicPlayer.pauseTrack();
                break;
            case 2:
                SpriteLayers.drawLayer(1, StageState.viewOffset);
                CellPool.moveCellsTo(StageState.viewOffset);

                SpriteLayers.drawLayer(2, StageState.viewOffset);
                SpriteLayers.drawLayer(3, StageState.viewOffset);

                HudRenderer.drawHud();

                // secondsLeft is positive only while a time limit is counting down, so untimed
                // modes, whose limit of -1 rounds to 0, show no countdown.
                if (TimeInfo.secondsLeft > 0) {
                    Effects.drawImage(1789, 160, 94);
                    if (TimeInfo.secondsLeft > 0) {
                        String sstr = TimeInfo.secondsLeft + "";
                        Screen.wrapText(56, 104, 208, 128, sstr, 0, 0, 99, true);
                    }
                }
                break;
        }

        // The progress value goes to SampleAverager on every frame, whatever the stage.
        SampleAverager.setLevel(0, StageState.progressBar.value);
        FloatingTextLayer.draw();
        super.draw();
    }

    @Override
    public final void onPress(int x, int y, int p) {
        MapCamera.onTouchDown(x, y, p);
    }

    @Override
    public final void release() {
        LevelFlow.releaseAll();
        MapCamera.release();
        super.release();
    }


    @Override
    public final void setState(int v) {
        super.setState(v);
    }

    @Override
    public final void onRelease(int x, int y, int p) {
        MapCamera.onTouchUp(x, y, p);
    }

    @Override
    public final void onDrag(int x, int y, int p) {
        MapCamera.onTouchDrag(x, y, p);
    }
}
