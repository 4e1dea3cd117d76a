/*
 * Runs the scrollable map as a minigame screen. The constructor sets up the game and the scroll
 * state. Each update applies held-key scrolling, copies the scroller positions to the map origin,
 * then draws and updates the game. Touch down, move and release are passed to ScrollController. A
 * finish event carrying the level is sent on every update for which Game reports done.
 */
package app.game.view.map;

import app.core.state.HudLabels;
import app.game.view.map.scroll.ScrollController;
import app.game.view.map.scroll.ScrollUpdater;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import app.minigame2.MinigameScore;
import app.scene.layers.GameMap;
import app.zoo.lot.Game;

public final class MapView extends MinigameBase {
    
    public boolean isAnimationInitialized;
    
    public MapView(int width, int height){
        super(width, height);
        
        MinigameManager.handleEvent(9, -1);

        HudLabels.tickTimer(HudLabels.STATE_ACTIVE);
        MinigameScore score = this.score;
        Game.init();
        // This must run before any update or touch, because it creates the scrollers and focus
        // point that those callbacks use.
        ScrollController.init();
        isAnimationInitialized = true;
    }

    @Override
    public final void reset() {
        Game.update();
        super.reset();
    }

    @Override
    public final void onUpdate(int elapsed) {
        super.onUpdate(elapsed);
        // Key scrolling moves the scrollers before syncPosition reads them, so keys held this
        // frame show up in this frame's map origin.
        ScrollUpdater.update();
        ScrollController.syncPosition();
        Game.draw();
        GameMap.update(elapsed);
        
        if (Game.isDone()) {
            MinigameManager.handleEvent(1, level);
        }
    }

    @Override
    public final void onTouch(int x, int y, int pointerId) {
        ScrollController.scrollToPosition(x, y, pointerId);
    }

    
    @Override
    public final void draw() {
        
        // The map is drawn first, so anything super.draw paints comes after it.
        GameMap.draw();
        
        super.draw();
        
    }
    
    @Override
    public final void onMessage(int message) {
        super.onMessage(message);
    }

    @Override
    public final void onTouchRelease(int x, int y, int pointerId) {
        ScrollController.setScrollTarget(x, y, pointerId);
    }

    @Override
    public final void onTouchMove(int x, int y, int pointerId) {
        ScrollController.scrollAndTrack(x, y, pointerId);
    }
 
}
