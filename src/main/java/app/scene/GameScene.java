/*
 * Runs a MinigameBase scene around LevelController: the constructor starts the level with score,
 * addElapsed ticks the controller and the scene modules each frame, and draw renders the backdrop,
 * tiles, HUD, board and counter icons before the base class draws. Presses are forwarded to
 * LevelController after scaling. Once LevelController reports it is finished, addElapsed signals
 * the manager with event 1 and gameId.
 */
package app.scene;

import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.font.Screen;
import app.game.scene7.Board;
import app.game.scene7.BattleScene;
import app.game.scene7.Counter;
import app.game.scene7.Hud;
import app.game.scene7.Images;
import app.game.scene7.Menu;
import app.game.scene7.Pointer;
import app.game.scene7.RowSprites;
import app.game.scene7.SceneObjects;
import app.game.scene7.ScreenPair;
import app.globals.Globals;
import app.level3.LevelController;
import app.minigame4.BackdropFiller;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;

public final class GameScene extends MinigameBase
{
    public boolean active;

    /**
     * Globals.phase and Globals.bonus set here are the divisors that onPress applies to pointer
     * coordinates.
     */
    public GameScene(int type, int variant)
    {
        super(type, variant);
        MinigameManager.handleEvent(9, -1);
        FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
        Globals.phase = 51;
        Globals.bonus = 87;
        Globals.paused = false;
        LevelController.start(score);
        active = true;
    }

    @Override
    public final void release()
    {
        // The level controller is released before the base class.
        LevelController.release();
        super.release();
    }

    @Override
    public final void addElapsed(int elapsed)
    {
        super.addElapsed(elapsed);
        LevelController.tick(elapsed);
        Pointer.update();
        Images.titleImage.drawAtOrigin();
        Images.bannerImage.drawAtOrigin();
        SceneObjects.draw(0, 768);
        // BattleScene and Menu are given a fixed 33 rather than elapsed.
        BattleScene.update(33);
        Menu.setFrame(33);
        RowSprites.scroll(elapsed);
        Board.update(elapsed);
        Counter.bar.refresh();
        Hud.advance(elapsed);
        ScreenPair.first.drawAtOrigin();
        ScreenPair.second.drawAtOrigin();
        // Checked after all updates, and raised on every call for as long as the level stays
        // finished.
        if(LevelController.isFinished())
            MinigameManager.handleEvent(1, gameId);
    }

    @Override
    public final void setState(int state)
    {
        super.setState(state);
    }

    @Override
    public final void draw()
    {
        BackdropFiller.fillBackdrop();
        SceneObjects.update();
        Images.titleImage.update();
        Images.bannerImage.update();
        Pointer.draw();
        RowSprites.startAnimations();
        // resetSprites runs once per draw: before drawHits in phase 4, otherwise after
        // Menu.update.
        if(BattleScene.phase == 4)
            BattleScene.resetSprites();
        Pointer.drawHits();
        MusicPlayer.pauseTrack();
        Screen.resetScreen(-1);
        TileCache.drawAt(1867, 0, 768);
        TileCache.drawAt(1866, 1280, 768);
        Hud.draw();
        Menu.update();
        if(BattleScene.phase != 4)
            BattleScene.resetSprites();
        Board.draw();
        TileCache.flush();
        int x = TileCache.offsetX + 57;
        int y = TileCache.offsetY + 32;
        // One icon per 255 of the counter value; the last icon's alpha is the remainder.
        for(int remaining = Counter.bar.value; remaining > 0; remaining = Math.max(0, remaining - 255))
        {
            // Example: a value of 600 draws icons with alpha 255, 255 and 90 at x, x + 28 and x +
            // 56; a value of zero or less draws none.
            TileCache.drawSized(474, x, y, false, 0, Math.min(255, remaining));
            x += 28;
        }
        ScreenPair.first.update();
        ScreenPair.second.update();
        FloatingTextLayer.draw();
        // The base class draws last, over the scene.
        super.draw();
    }

    @Override
    public final void onPress(int x, int y, int pointerId)
    {
        // Only pointer ids of 0 or below are handled; for example, x = 510 becomes 510 / 51 = 10,
        // plus offsetX.
        if(pointerId <= 0)
            LevelController.handlePress(x / Globals.phase + TileCache.offsetX,
                    y / Globals.bonus + TileCache.offsetY);
    }

    @Override
    public final void onDrag(int x, int y, int pointerId)
    {
        if(pointerId <= 0)
        {
            int phase = Globals.phase;
            int offsetX = TileCache.offsetX;
            int bonus = Globals.bonus;
            int offsetY = TileCache.offsetY;
        }
    }

    @Override
    public final void onRelease(int x, int y, int pointerId)
    {
        if(pointerId <= 0)
        {
            int phase = Globals.phase;
            int offsetX = TileCache.offsetX;
            int bonus = Globals.bonus;
            int offsetY = TileCache.offsetY;
        }
    }
}
