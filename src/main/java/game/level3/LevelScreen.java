/*
 * Runs a minigame screen on MinigameBase that drives BoardLoop. addElapsed gathers frame time and
 * advances the logic in fixed steps of stepThreshold. Each step applies key and touch input, then
 * updates BoardLoop and GameScreen, and reports event 1 with gameId once the board has finished.
 * onPress maps screen coordinates to board coordinates and sets TouchFlags. addElapsed reads those
 * flags each step until onRelease clears them, so holding an on-screen button repeats its action
 * like a held key.
 */
package game.level3;

import c.a.a.a.d.KeyInput;
import app.economy.CommandQueue;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.render.tiles.TileCache;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.game.board4.BoardLoop;
import app.client.core.game.minigame.level3.levelflags.HudState;
import app.client.core.game.minigame.level3.levelflags.TouchFlags;
import app.ui.sprite.GameScreen;
import app.ui.sprite.StatusPanel;
import app.ui.SceneManager;

public final class LevelScreen extends MinigameBase
{
    public static int stepThreshold = 0x21;
    public int accumulator;
    public boolean ready;

    public LevelScreen(int i, int j)
    {
        super(i, j);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.timerPreset);
        HudState.scrollX = 51;
        HudState.scrollY = 87;
        HudState.running = false;
        BoardLoop.update(score);
        ready = true;
        accumulator = 0;
    }

    @Override
    public final void release()
    {
        BoardLoop.reset();
        super.release();
    }

    @Override
    public final void addElapsed(int i)
    {
        // a lógica avança em passos fixos de stepThreshold
        accumulator += i;
        // Only one fixed step runs per call, and the leftover carries over. With threshold 33, two
        // calls of 20 give 40, one step and 7 left over. An exact 33 does not step because the
        // test is strict.
        if(accumulator > stepThreshold)
        {
            accumulator -= stepThreshold;
            super.addElapsed(stepThreshold);
            // Input is applied only when the command queue is not suspended and no scene is open.
            // The board still updates either way.
            if(!CommandQueue.isSuspended() && SceneManager.isEmpty())
            {
                if(KeyInput.isHeld(8))
                {
                    BoardLoop.stepBack();
                    MusicPlayer.reseed();
                }
                if(KeyInput.isHeld(16))
                {
                    BoardLoop.stepForward();
                    MusicPlayer.reseed();
                }
                if(KeyInput.isPressed(1))
                {
                    BoardLoop.advancePhase();
                    MusicPlayer.reseed();
                }
                // The flag stays set until onRelease, so holding the left button repeats stepBack
                // on every fixed step.
                if(TouchFlags.pressed)
                {
                    BoardLoop.stepBack();
                    MusicPlayer.reseed();
                }
                if(TouchFlags.released)
                {
                    BoardLoop.stepForward();
                    MusicPlayer.reseed();
                }
            }
            BoardLoop.update(stepThreshold);
            GameScreen.update(stepThreshold);
            if(BoardLoop.isFinished())
                MinigameManager.handleEvent(1, gameId);
        }
    }

    @Override
    public final void setState(int i)
    {
        super.setState(i);
    }

    @Override
    public final void onPress(int i, int j, int k)
    {
        if(k <= 0)
        {
            // Screen coordinates are divided by the HudState divisors and shifted by the tile
            // offset. For example, x = 102 gives 102 / 51 = 2 plus TileCache.offsetX.
            int l = i / HudState.scrollX + TileCache.offsetX;
            int i1 = j / HudState.scrollY + TileCache.offsetY;
            BoardLoop.onTouch(l, i1);
            if(StatusPanel.hitLeftButton(l, i1))
                TouchFlags.pressed = true;
            if(StatusPanel.hitRightButton(l, i1))
                TouchFlags.released = true;
            if(StatusPanel.hitCenterButton(l, i1))
            {
                BoardLoop.advancePhase();
                MusicPlayer.reseed();
            }
        }
    }

    @Override
    public final void onDrag(int i, int j, int k)
    {
        // Uses the same coordinate mapping as onPress, for events with k of 0 or less.
        if(k <= 0)
            BoardLoop.scrollTo(i / HudState.scrollX + TileCache.offsetX, j / HudState.scrollY + TileCache.offsetY);
    }

    @Override
    public final void onRelease(int i, int j, int k)
    {
        if(k <= 0)
        {
            // Clearing both flags stops the repeated steps that addElapsed applies.
            TouchFlags.pressed = false;
            TouchFlags.released = false;
        }
    }

    @Override
    public final void draw()
    {
        GameScreen.render();
        super.draw();
    }
}
