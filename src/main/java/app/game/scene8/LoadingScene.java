/*
 * Fetches game state for a given id, retrying on failure, and then requests mode 2. loadScene sets
 * up SceneRenderer. For a negative id it restores the saved service definition and requests mode 2
 * at once; otherwise it starts a fetch and a loading message. update draws the renderer and the
 * message each frame. On success the current table is saved, the fetched GameState is installed
 * and mode 2 is requested with 256. After three failures a final message shows, and mode 2 with 0
 * is requested once about three seconds of play time have passed.
 */
package app.game.scene8;

import app.loader.TaskRunner;
import app.webservice.GameState;
import app.worker.ObjectResult;
import app.economy.ServiceConfig;
import app.economy.CurrencyTracker;
import app.economy.SceneRenderer;

// 3 methods
public final class LoadingScene {
    private static int sceneLoadId;
    private static long deadline;
    private static ObjectResult pendingRequest;
    private static int state;
    private static int retries;
    private static String message;
    
    public static void exit() {
        SceneRenderer.release();
    }
    
    public static void loadScene(final int id) {
        LoadingScene.retries = 0;
        SceneRenderer.init();
        LoadingScene.sceneLoadId = id;
        ServiceConfig.version = id;
        if (LoadingScene.sceneLoadId < 0) {
            LoadingScene.state = 1;
            ServiceConfig.serviceTable = ServiceConfig.serviceDefinition;
            app.zenrivel.ModeSwitcher.request(2, 0);
        }
        else {
            final app.loader.Achievement[] achievements = TaskRunner.getGroups();
            // The group at index 18 is finished before the fetch if it is not already complete.
            if (!TaskRunner.findGroup(achievements[18].className).isComplete()) {
                TaskRunner.finishGroup(achievements[18].className);
            }
            LoadingScene.state = 0;
            (LoadingScene.pendingRequest = ServiceConfig.sbvService.fetch(ServiceConfig.serviceTable.sessionId, LoadingScene.sceneLoadId, 30)).start();
            LoadingScene.message = app.mathutil.StringTable.getString(3670032);
        }
    }
    
    public static void update() {
        app.game2.GameMain.tick();
        SceneRenderer.update();
        SceneRenderer.draw();
        app.economy.MusicPlayer.reseed();
        switch (LoadingScene.state) {
            case 0: {
                if (LoadingScene.pendingRequest.isDone()) {
                    if (LoadingScene.pendingRequest.isSuccess()) {
                        // The previous table is kept in serviceDefinition, which a later negative
                        // id restores.
                        ServiceConfig.serviceDefinition = ServiceConfig.serviceTable;
                        ServiceConfig.serviceTable = (GameState)LoadingScene.pendingRequest.value;
                        GameStateController.applyLevelData();
                        app.zenrivel.ModeSwitcher.request(2, 256);
                        break;
                    }
                    LoadingScene.message = app.mathutil.StringTable.getString(851969);
                    // retries is reset in loadScene. The first two failures restart the request;
                    // the third makes retries 3 and moves to state 2.
                    if (++LoadingScene.retries > 2) {
                        // A failure at play time 100 leaves on the first frame where play time
                        // exceeds 103.
                        LoadingScene.deadline = CurrencyTracker.playTimeSeconds() + 3L;
                        LoadingScene.message = app.mathutil.StringTable.getString(851970);
                        LoadingScene.state = 2;
                        break;
                    }
                    LoadingScene.pendingRequest.start();
                    break;
                }
                break;
            }
            case 2: {
                if (CurrencyTracker.playTimeSeconds() > LoadingScene.deadline) {
                    app.zenrivel.ModeSwitcher.request(2, 0);
                    break;
                }
                break;
            }
        }
        // The message is drawn in a 72-pixel strip at y 680, the bottom of the 752-high canvas.
        app.font.Screen.wrapText(0, 680, 1280, 72, LoadingScene.message, 1, 0, 99, true);
        app.zenrivel.FramePacer.pace();
    }
    
    static {
        // Starts empty so update can draw before loadScene sets a message.
        LoadingScene.message = "";
    }
}
