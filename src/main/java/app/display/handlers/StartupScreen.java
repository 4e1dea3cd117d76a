/*
 * Loads the world chosen by worldIndex with the current session id, while GameScene keeps updating
 * and drawing behind a status line. On success, the current data set is saved as
 * ServiceConfig.fallbackDataSet, the loaded world replaces it, and GameScreen.copyWorldState fills
 * in its tables before state target (2, 256) is requested. A negative index restores the fallback
 * data set at once. After three failed attempts a message shows for about three seconds before
 * target (2, 0).
 */
package app.display.handlers;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.GameScene;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.display.GameState;
import app.frame.FrameLimiter;
import app.frame.StateController;
import app.ellatec.soap.ServerResponse;
import app.model.Product;
import app.model.PurchaseManager;
import app.render.ScreenRenderer;
import app.tasks.QueuedObjectTask;
import app.util.StringTable;

public final class StartupScreen {
    private static String statusText = "";
    private static QueuedObjectTask worldLoader;
    private static int state;
    private static long retryDeadline;
    private static int retryCount;
    private static int worldIndex;

    public static void dispose() {
        GameScene.dispose();
    }

    /**
     * startLoading must run before update, because update's state 0 reads worldLoader.
     */
    public static void startLoading(int worldIndex) {
        retryCount = 0;
        GameScene.init();
        StartupScreen.worldIndex = worldIndex;
        ServiceConfig.sequence = worldIndex;
        if (StartupScreen.worldIndex < 0) {
            state = 1;
            ServiceConfig.dataSet = ServiceConfig.fallbackDataSet;
            StateController.setTarget(2, 0);
        } else {
            Product[] products = PurchaseManager.getSessions();
            // The product at index 18 is finished first if its session is not complete.
            if (!PurchaseManager.findSession(products[18].title).isComplete()) {
                PurchaseManager.finishPurchase(products[18].title);
            }
            state = 0;
            worldLoader = ServiceConfig.sbvService.loadFriendworld(ServiceConfig.dataSet.sessionId, StartupScreen.worldIndex, 30);
            worldLoader.start();
            statusText = StringTable.getString(3670032);
        }
    }

    public static void update() {
        GameState.tick();
        GameScene.update();
        GameScene.draw();
        MusicPlayer.initRandom();
        switch (state) {
            case 0:
                // Nothing happens until isFinished reports true. isReady then separates success
                // from failure.
                if (worldLoader.isFinished()) {
                    if (worldLoader.isReady()) {
                        ServiceConfig.fallbackDataSet = ServiceConfig.dataSet;
                        ServiceConfig.dataSet = (ServerResponse) worldLoader.value;
                        GameScreen.copyWorldState();
                        StateController.setTarget(2, 256);
                    } else {
                        statusText = StringTable.getString(851969);
                        // The first and second failures restart the same request. The third pushes
                        // retryCount to 3, which exceeds 2 and switches to the timed exit.
                        retryCount += 1;
                        if (retryCount > 2) {
                            retryDeadline = CurrencyTracker.getElapsedSeconds() + 3L;
                            statusText = StringTable.getString(851970);
                            state = 2;
                        } else {
                            worldLoader.start();
                        }
                    }
                }
                break;
            case 2:
                // Exits only once the elapsed seconds pass the deadline. A deadline of 10
                // therefore first holds at 11.
                if (CurrencyTracker.getElapsedSeconds() > retryDeadline) {
                    StateController.setTarget(2, 0);
                }
                break;
            default:
                break;
        }
        // The status text is wrapped into a 36-pixel band at the bottom of the 320-pixel screen.
        ScreenRenderer.drawWrappedText(0, 284, 480, 36, statusText, 1, 0, 99, true);
        FrameLimiter.tick();
    }
}
