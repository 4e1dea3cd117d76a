/*
 * Hosts the memory mini-game inside the minigame framework. Construction prepares the touch areas
 * and starts the round. Each frame advances RoundLogic first and then the shared UI widgets, and
 * every touch event goes to ButtonLayout, which turns it into round input. Once RoundLogic reports
 * its final state, the screen notifies MinigameManager with the current level.
 */
package app.game.memory;

import app.minigame2.BackdropPainter;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.ui.effects.ButtonStrip;
import app.ui.effects.CounterWidget;
import app.ui.effects.IconLayer;
import app.ui.effects.MeterPanel;
import app.ui.effects.PhaseController;
import app.ui.effects.ReelSpinner;
import app.ui.effects.SpriteField;
import app.game.memory.layout.ButtonLayout;
import app.game.memory.round.RoundLogic;
import app.core.state.HudLabels;
import app.core.state.MusicSequencer;
import game.fog.FogGrid;

/**
 * GameScreen — memory mini-game.
 */
public final class GameScreen extends MinigameBase {
    /**
     * Set only after layout and round setup in the constructor have completed.
     */
    public boolean ready;
    
    public GameScreen(int w, int h) {
        super(w, h);
        
        MinigameManager.handleEvent(9, -1);
        
        HudLabels.tickTimer(HudLabels.stateActive);
        
        // Layout is built before the round starts because touch handling reads its rectangles; the
        // score inherited from MinigameBase is handed to RoundLogic, which zeroes it.
        ButtonLayout.init();
        RoundLogic.start(score);
        ready = true;
    }
    
    @Override public final void reset() {
        // Round state and widgets are released before the base class resets.
        RoundLogic.reset();
        super.reset();
    }
    
    @Override public final void update(int dt) {
        super.update(dt);
        
        RoundLogic.update(dt);
        
        IconLayer.onIdle();
        SpriteField.update(0, 540);
        ReelSpinner.advance(dt);
        PhaseController.tick(dt);
        ButtonStrip.show(dt);
        MeterPanel.setLevel(dt);
        CounterWidget.update();
        
        // Checked every frame, so the finish event is sent again on each update for as long as the
        // round stays in its final state.
        if (RoundLogic.isFinished())
            MinigameManager.handleEvent(1, level);
    }
    
    @Override public final void onTouch(int x, int y, int pointer) {
        ButtonLayout.onTouchDown(x, y, pointer);
    }
    
    @Override public final void draw() {
        BackdropPainter.paintRows();
        
        SpriteField.render();
        IconLayer.render();
        ReelSpinner.render();
        MusicSequencer.pauseCurrent();
        PhaseController.draw();
        MeterPanel.draw();
        FogGrid.idle();
        ButtonStrip.render();
        CounterWidget.draw();
        HudLabels.draw();
        
        // Base drawing runs last, after the backdrop and all widgets.
        super.draw();
    }
    
    @Override public final void onMessage(int msg) {
        super.onMessage(msg);
    }
    
    @Override public final void onTouchRelease(int x, int y, int pointer) {
        ButtonLayout.onTouchUp(x, y, pointer);
    }
    
    @Override public final void onTouchMove(int x, int y, int pointer) {
        ButtonLayout.onTouchDragged(x, y, pointer);
    }
}
