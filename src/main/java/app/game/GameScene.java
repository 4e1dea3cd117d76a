package app.game;

import app.currency.tracking.HudCounters;
import app.currency.tracking.MusicPlayer;
import app.game.layout.ButtonLayout;
import app.game.logic.GameLogic;
import app.game.widgets.Countdown;
import app.game.widgets.Indicator;
import app.game.widgets.MeterPanel;
import app.game.widgets.Screen;
import app.game.widgets.SpinWheel;
import app.game.widgets.SpriteField;
import app.game.widgets.StatusPanel;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.minigame.StripeRenderer;
import app.render.cache.SpriteCache;

/**
 * Scene of the memory minigame.
 *
 * Frame updates and painting are passed on to {@link GameLogic} and the
 * widgets; pointer input goes through {@link ButtonLayout}, which maps it to
 * the key cells and slot zones before handing it to {@link GameLogic}.
 */
public final class GameScene extends MinigameBase {

    /** True once the constructor has completed all setup. */
    public boolean initialized;

    // ---- Construction: bring the whole scene online ---------------------

    /** Prepares the shared HUD and begins the round. */
    public GameScene(int minigameId, int hotelLevel) {
        // scoreState used by GameLogic.start below comes from this base constructor.
        super(minigameId, hotelLevel);

        MinigameManager.handleEvent(9, -1);

        HudCounters.advance(HudCounters.STATE_ACTIVE);
        // The rect table must exist before the first pointer event, because
        // ButtonLayout.onPointerDown walks it without a null check.
        ButtonLayout.initLayout();
        GameLogic.start(scoreState);

        // Set last, so it stays false if any step above throws.
        initialized = true;
    }

    // ---- Teardown -------------------------------------------------------

    @Override
    public final void releaseResources() {
        // Round state is torn down first, then the base class.
        GameLogic.release();
        super.releaseResources();
    }

    // ---- Per-frame update ----------------------------------------------

    @Override
    public final void advanceTime(int deltaTime) {
        super.advanceTime(deltaTime);
        // Logic advances before the widgets, so a phase entered this tick is already visible to
        // the widget updates in the same frame.
        GameLogic.update(deltaTime);
        Screen.update();

        SpriteField.update(0, 320);

        SpinWheel.advance(deltaTime);
        StatusPanel.update(deltaTime);
        Indicator.update(deltaTime);
        MeterPanel.setLevel(deltaTime);
        Countdown.tick();

        // Report the end of the round to the manager.
        if (GameLogic.isFinished()) {
            // Phase 9 is never left, so this event is sent again on every tick after the round
            // ends.
            MinigameManager.handleEvent(1,
                    minigameId);
        }
    }

    // ---- Pointer input --------------------------------------------------

    @Override
    public final void onPointer(int xViewport, int yViewport, int pointerIndex) {
        ButtonLayout.onPointerDown(xViewport, yViewport, pointerIndex);
    }

    // ---- Rendering ------------------------------------------------------

    @Override
    public final void onPaint() {
        // Call order sets the layering where draws overlap: stripes at the back, then playfield
        // and widgets, with the base class painted last.
        StripeRenderer.drawStripes();
        SpriteField.draw();
        Screen.draw();
        SpinWheel.draw();
        MusicPlayer.pause();
        StatusPanel.draw();
        MeterPanel.render();

        SpriteCache.initialize();
        Indicator.draw();
        Countdown.draw();
        HudCounters.draw();

        super.onPaint();
    }

    // ---- Command sink ---------------------------------------------------

    @Override
    public final void onCommand(int cmdId) {
        super.onCommand(cmdId);
    }

    // ---- Pointer motion / release --------------------------------------

    @Override
    public final void onPointerMove(int xViewport, int yViewport,
                                    int pointerIndex) {
        ButtonLayout.onPointerDrag(xViewport, yViewport, pointerIndex);
    }

    @Override
    public final void onPointerUp(int xViewport, int yViewport,
                                  int pointerIndex) {
        ButtonLayout.onPointerUp(xViewport, yViewport, pointerIndex);
    }
}
