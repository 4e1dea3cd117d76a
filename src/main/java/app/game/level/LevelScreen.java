/*
 * Connects the level's game logic to the minigame framework. The constructor sends event 9 to the
 * manager, builds the button hit areas, starts the level logic with the inherited score object and
 * then marks itself loaded. On each tick, addElapsed advances the logic and the scene components,
 * and it reports event 1 with gameId once the logic reaches its ending state. Pointer events pass
 * through ButtonLayout, which converts coordinates and forwards them to LevelLogic. draw paints
 * the backdrop, scene, HUD and overlays before the base class draws on top.
 */
package app.game.level;

import app.economy.FloatingTextLayer;
import app.core.engine.game.economy.MusicPlayer;
import app.render.tiles.TileCache;
import app.minigame4.BackdropFiller;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.game.level.flow.LevelLogic;
import app.game.level.layout.ButtonLayout;
import app.scene3.HudPanel;
import app.scene3.LoadingScreen;
import app.scene3.SceneController;
import app.core.engine.game.minigame4.level.scene3.ScenePlayer;
import app.scene3.ScoreDisplay;
import app.scene3.SpriteManager;
import app.scene3.TitleScreen;

public final class LevelScreen extends MinigameBase {

    public boolean loaded;

    public LevelScreen(int width, int height) {
        super(width, height);

        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);

        // setup
        ButtonLayout.init();
        // ButtonLayout.init builds the rectangles and the cell sizes that the pointer handlers
        // divide by, so it must run before any input arrives; LevelLogic.start then resets points
        // and bonus on the score object.
        LevelLogic.start(score);

        this.loaded = true;
    }

    @Override
    public final void release() {
        // Level content is freed before the base class releases its own state.
        LevelLogic.releaseResources();

        super.release();
    }

    @Override
    public final void setState(int state) {
        super.setState(state);
    }

    @Override
    public final void addElapsed(int delta) {
        super.addElapsed(delta);
        LevelLogic.update(delta);
        LoadingScreen.tick();

        // common updates
        SpriteManager.update(0, 752);
        ScenePlayer.setVolume(delta);
        SceneController.advance(delta);
        TitleScreen.setFrame(delta);
        HudPanel.setLevel(delta);
        ScoreDisplay.update();

        // isFinished stays true once the ending state is reached, so this event is sent on this
        // tick and on every later one.
        if (LevelLogic.isFinished())
            MinigameManager.handleEvent(1, gameId);
    }

    @Override
    public final void onPress(int x, int y, int pointerId) {
        ButtonLayout.onTap(x, y, pointerId);
    }

    @Override
    public final void onDrag(int x, int y, int pointerId) {
        // A drag goes through ButtonLayout.onPress, which ends in LevelLogic.onDrag; a press ends
        // in onPointerDown and a release in LevelLogic.onTap.
        ButtonLayout.onPress(x, y, pointerId);
    }

    @Override
    public final void onRelease(int x, int y, int pointerId) {
        ButtonLayout.onRelease(x, y, pointerId);
    }

    @Override
    public final void draw() {
        BackdropFiller.fillBackdrop();

        // scene sprites
        SpriteManager.sync();
        LoadingScreen.render();
        ScenePlayer.render();
        MusicPlayer.pauseTrack();
        SceneController.draw();
        HudPanel.draw();
        TileCache.flush();
        TitleScreen.draw();
        ScoreDisplay.draw();
        FloatingTextLayer.draw();

        // minigame screen
        super.draw();
    }
}
