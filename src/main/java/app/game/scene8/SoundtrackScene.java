/*
 * Hosts a minigame with its own background track. setTrack unpacks its argument into a map index
 * (low byte) and a music variant (next byte), picks the track path from a table and starts the
 * game with both values. updateState fades in during phase 0 and starts the track when the
 * transition completes. In phase 1 it runs the game until it ends, then clears audio, effects and
 * tiles, requests the next mode and moves to phase 2. While the game is suspended, frames are only
 * drawn. Touch, release and drag calls go to MinigameManager, except a press on the floating text
 * when the variant is 0. exit repeats the cleanup and saves settings.
 */
package app.game.scene8;

import app.minigame4.MinigameManager;
import app.cooking.NetworkUtils;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.render.tiles.TileCache;

public final class SoundtrackScene {
    private static String[] tracks;
    private static int tileWidth;
    private static int tileHeight;
    private static int mapIndex;
    private static int musicVariant;
    /**
     * True only for music variant 0; it enables the floating-text press handled in onTouch.
     */
    private static boolean hasTrack;
    private static int phase;
    /**
     * -1 means no sound is loaded, and every stop and volume call checks for it first.
     */
    private static int trackHandle;
    private static String trackPath;
    
    /**
     * Teardown: ends the game, resets the effects and tile cache while keeping tile 467 loaded,
     * stops audio and service slots, and saves settings.
     */
    public static void exit() {
        MinigameManager.endGame();
        app.font.Effects.clear();
        TileCache.reset();
        TileCache.lock(467);
        if (SoundtrackScene.trackHandle != -1 && app.economy.SoundPlayer.isPlaying(SoundtrackScene.trackHandle)) {
            app.economy.SoundPlayer.stopSound(SoundtrackScene.trackHandle);
        }
        app.economy.SoundPlayer.resetAll();
        app.economy.ServiceBridge.unload(1249);
        app.economy.ServiceBridge.unload(1255);
        app.economy.ServiceBridge.unload(1256);
        app.economy.ServiceBridge.unload(1271);
        app.economy.SaveData.writeSettings();
    }
    
    public static void setTrack(final int i) {
        SoundtrackScene.tileWidth = 51;
        SoundtrackScene.tileHeight = 87;
        setPhase(0);
        SoundtrackScene.trackHandle = -1;
        // With i = 0x0305, mapIndex is 5 and musicVariant is 3, so hasTrack is false and trackPath
        // is tracks[5]. mapIndex must be below the table length of 19.
        SoundtrackScene.mapIndex = (i & 0xFF);
        SoundtrackScene.musicVariant = ((i & 0xFFFF) >> 8);
        SoundtrackScene.hasTrack = (SoundtrackScene.musicVariant == 0);
        SoundtrackScene.trackPath = SoundtrackScene.tracks[SoundtrackScene.mapIndex];
        MinigameManager.startGame(SoundtrackScene.mapIndex, SoundtrackScene.musicVariant);
        app.economy.AudioMode.setMode(1);
    }
    
    public static void onTouch(final int i, final int x, final int y, final int j) {
        // Converts pixels into cells of 51 by 87, offset by TileCache's scroll. With offsetX 0, x
        // = 102 gives column 2.
        final int wx = x / SoundtrackScene.tileWidth + TileCache.offsetX;
        final int wy = y / SoundtrackScene.tileHeight + TileCache.offsetY;
        if (SoundtrackScene.hasTrack && app.economy.FloatingTextLayer.isTouched(wx, wy) && MinigameManager.canExit()) {
            // When CurrencyTracker reports pending items, slot 1332 is released instead of marking
            // a sale.
            if (CurrencyTracker.pendingCount() > 0) {
                app.economy.CommandQueue.releaseSlot(1332);
            }
            else {
                MinigameManager.markSale();
            }
        }
        else {
            MinigameManager.dispatchPress(i, x, y, j);
        }
    }
    
    public static void updateState() {
        app.game2.GameMain.tick();
        // While suspended, the frame is redrawn but neither the game nor the transition advances.
        if (app.game2.GameMain.isSuspended()) {
            app.economy.CurrencyTracker.applyViewport(0);
            MinigameManager.drawGame();
            app.ui.SceneManager.draw();
            app.economy.ScreenTransition.drawFrame();
            rating.SampleAverager.showFeedback();
            app.zenrivel.FramePacer.pace();
            return;
        }
        MinigameManager.updateGame();
        app.ui.SceneManager.tick();
        switch (SoundtrackScene.phase) {
            case 0: {
                MinigameManager.drawGame();
                if (app.economy.ScreenTransition.updateAndCheckDone()) {
                    // This is a reference comparison against the literal. The empty table entries
                    // are the same interned literal, so those maps load no music.
                    if (SoundtrackScene.trackPath != "") {
                        SoundtrackScene.trackHandle = app.economy.SoundPlayer.loadSound(SoundtrackScene.trackPath);
                        app.economy.SoundPlayer.setVolume4(SoundtrackScene.trackHandle, ServiceConfig.levelHigh * 255);
                        app.economy.SoundPlayer.playSound(SoundtrackScene.trackHandle);
                    }
                    // Phase 1 follows once the transition finishes, whether or not a track was
                    // loaded.
                    setPhase(1);
                }
                app.economy.ScreenTransition.drawFrame();
                rating.SampleAverager.showFeedback();
                break;
            }
            case 1: {
                if (!MinigameManager.isGameActive()) {
                    // Repeats the teardown in exit() once the game ends, then picks the next
                    // mode.
                    if (SoundtrackScene.trackHandle != -1 && app.economy.SoundPlayer.isPlaying(SoundtrackScene.trackHandle)) {
                        app.economy.SoundPlayer.stopSound(SoundtrackScene.trackHandle);
                    }
                    app.economy.SoundPlayer.resetAll();
                    SoundtrackScene.trackHandle = -1;
                    CommandQueue.enqueueStopAll();
                    app.font.Effects.clear();
                    TileCache.reset();
                    TileCache.lock(467);
                    // A negative slot means nothing was selected and requests mode 1 with argument
                    // 2; otherwise mode 2 gets the slot.
                    final int selected = MinigameManager.getSelectedSlot();
                    if (selected < 0) {
                        app.zenrivel.ModeSwitcher.request(1, 2);
                    }
                    else {
                        app.zenrivel.ModeSwitcher.request(2, selected);
                    }
                    // Phase 2 has no case in the switch, so later frames only update the game,
                    // tick the scene manager and pace until the mode switch takes effect.
                    setPhase(2);
                    break;
                }
                MinigameManager.drawGame();
                app.ui.SceneManager.draw();
                // The transition is still stepped and drawn in phase 1, but its completion is
                // ignored.
                app.economy.ScreenTransition.updateAndCheckDone();
                app.economy.ScreenTransition.drawFrame();
                rating.SampleAverager.showFeedback();
                break;
            }
        }
        app.zenrivel.FramePacer.pace();
    }
    
    public static void setVolume(final int i) {
        // With no track loaded, the volume goes to the handle from NetworkUtils, but only when
        // that handle is non-negative.
        if (SoundtrackScene.trackHandle != -1) {
            app.economy.SoundPlayer.setVolume4(SoundtrackScene.trackHandle, i);
        }
        else {
            final int tmp = NetworkUtils.getHandle();
            if (tmp >= 0) {
                app.economy.SoundPlayer.setVolume4(tmp, i);
            }
        }
    }
    
    public static void drawBackground(final int i, final int j, final int k, final int l) {
        MinigameManager.dispatchRelease(i, j, k, l);
    }
    
    private static void setPhase(final int i) {
        SoundtrackScene.phase = i;
        // Phase 0 sets up the opening transition that phase 0 of updateState waits on.
        switch (i) {
            case 0: {
                app.economy.ScreenTransition.setup(20, 3, false);
                break;
            }
            case 3: {
                app.economy.ScreenTransition.setup(20, 3, true);
                app.economy.AudioMode.setMode(0);
                CommandQueue.enqueueStopAll();
                break;
            }
        }
    }
    
    public static void drawSprite(final int i, final int j, final int k, final int l) {
        MinigameManager.dispatchDrag(i, j, k, l);
    }
    
    static {
        SoundtrackScene.phase = 0;
        SoundtrackScene.trackHandle = -1;
        // Indexed by the low byte of setTrack's argument. An empty entry means that map plays no
        // track.
        SoundtrackScene.tracks = new String[] { "", "res/raw/telletilti.mp3", "res/raw/instrumentalfun.mp3", "res/raw/stranden.mp3", "res/raw/telletilti.mp3", "res/raw/festogfarver.mp3", "res/raw/sologsommer.mp3", "res/raw/stranden.mp3", "res/raw/sologsommer.mp3", "res/raw/instrumentalfun.mp3", "res/raw/sologsommer.mp3", "res/raw/zoomusic.mp3", "", "res/raw/junglefever.mp3", "res/raw/tabelsang.mp3", "res/raw/horseranchmusic.mp3", "", "", "" };
    }
}
