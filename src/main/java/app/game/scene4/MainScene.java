/*
 * Hosts the round on MinigameBase and wires its lifecycle, input and drawing to ScenePhases and
 * HudController. The constructor stores the 68 by 121 tile size in SceneConfig and starts the
 * phase machine. update advances the phases and then the HUD, and it reports to MinigameManager
 * whenever ScenePhases is finished. Each touch callback converts the screen point to grid units
 * before forwarding it, and only handles events whose action is <= 0.
 */
package app.game.scene4;

import app.core.state.HudLabels;
import app.game.scene.config.SceneConfig;
import app.game.scene.effect.BoardSprites;
import app.game.scene.effect.HudController;
import app.game.scene.flow.ScenePhases;
import app.input3.KeyState;
import app.minigame2.MinigameBase;
import app.minigame2.MinigameManager;
import game.fog.FogGrid;

public final class MainScene
        extends MinigameBase
{
    public boolean ready;

    private static final int TILE_WIDTH = 68;
    private static final int TILE_HEIGHT = 121;

    public MainScene(int level, int score)
    {
        super(level, score);
        MinigameManager.handleEvent(9, -1);
        HudLabels.tickTimer(HudLabels.stateActive);
        SceneConfig.tileWidth = TILE_WIDTH;
        SceneConfig.tileHeight = TILE_HEIGHT;
        SceneConfig.debugMode = false;
        // Passes the base class's scoreState, so bonuses from advance land in it.
        ScenePhases.start(this.scoreState);
        ready = true;
    }

    @Override
    public final void reset()
    {
        // Releases the queue slots and HUD before the base class resets.
        ScenePhases.reset();
        super.reset();
    }

    @Override
    public final void update(int dt)
    {
        super.update(dt);
        ScenePhases.update(dt);
        HudController.update(dt);
        // Key 1 does the same as a touch on the board sprite.
        if (KeyState.wasJustPressed(1))
        {
            ScenePhases.advance();
        }
        if (ScenePhases.isFinished())
        {
            MinigameManager.handleEvent(1, this.level);
        }
    }

    @Override
    public final void onTouch(int x, int y, int action)
    {
        if (action <= 0)
        {
            // The screen point becomes grid units: x 680 gives 680 / 68 = 10 plus FogGrid.originX,
            // and y 484 gives 4 plus originY.
            int tx = x / SceneConfig.tileWidth + FogGrid.originX;
            int ty = y / SceneConfig.tileHeight + FogGrid.originY;
            if (BoardSprites.boardSprite.containsPoint(tx, ty))
            {
                ScenePhases.advance();
            }
            else
            {
                ScenePhases.handleTouch(tx, ty);
            }
        }
    }

    @Override
    public final void draw()
    {
        // The HUD is painted first, and the base class draws after it.
        HudController.drawHud();
        super.draw();
    }

    @Override
    public final void onMessage(int msg)
    {
        super.onMessage(msg);
    }

    @Override
    public final void onTouchRelease(int x, int y, int action)
    {
        if (action <= 0)
        {
            int tx = x / SceneConfig.tileWidth + FogGrid.originX;
            int ty = y / SceneConfig.tileHeight + FogGrid.originY;
            // Forwards to handleMove, which drags the held EffectPool slot when one is active.
            ScenePhases.handleMove(tx, ty);
        }
    }

    @Override
    public final void onTouchMove(int x, int y, int action)
    {
        if (action <= 0)
        {
            int tx = x / SceneConfig.tileWidth + FogGrid.originX;
            int ty = y / SceneConfig.tileHeight + FogGrid.originY;
            // Forwards to handleRelease, which settles the held slot and clears activeSlot.
            ScenePhases.handleRelease(tx, ty);
        }
    }
}
