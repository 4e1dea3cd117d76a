package app.display;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ServerResponse;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import host.Host;
import stub.server.GameServer;

/**
 * The background refresh: every 1025 ticks the game asks for the cache hash and reloads the static
 * data when it has changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class GameStateTest {
    private static void await(QueuedTask task) throws InterruptedException {
        task.start();
        for (int i = 0; i < 1000 && !task.isRunning(); i++)
            Thread.sleep(10);
    }

    @Test
    public void aChangedCacheHashReloadsTheStaticData() throws Exception {
        GameServer server = new GameServer();
        server.start(0);
        System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
        try {
            Host host = new Host(System.out);
            for (int i = 0; i < 3; i++)
                host.frame();
            GameState.initialize();
            CurrencyTracker.reset();
            QueuedStringTask login =
                    ServiceConfig.sbvService.getSessionId("device", "backup", "fallback");
            await(login);
            QueuedObjectTask world = ServiceConfig.sbvService.loadWorld(login.value, 30);
            await(world);
            ServiceConfig.dataSet = (ServerResponse) world.value;
            // the data the game holds is older than the server's
            ServiceConfig.dataSet.ellaTecSettings.cacheHash--;
            ServiceConfig.dataSet.starTable = null;

            for (int i = 0; i < 1025; i++)
                GameState.tick();
            for (int i = 0; i < 1000 && ServiceConfig.dataSet.starTable == null; i++) {
                CurrencyTracker.processQueue();
                GameState.tick();
                Thread.sleep(10);
            }
            assertNotNull(ServiceConfig.dataSet.starTable);
            host.finish();
        } finally {
            System.clearProperty("game.server");
            server.stop();
        }
    }
}
