package app.currency.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ellatec.soap.ServerResponse;
import app.frame.Clock;
import app.frame.FrameTimer;
import app.frame.StateController;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import dk.torlatro.android.PMActivity;
import stub.server.GameServer;

/** The request queue: one request at a time, retried while the server is away, then a new login. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTrackerTest {
    private GameServer server;

    private static void useServer(int port) {
        System.setProperty("game.server", "http://127.0.0.1:" + port + "/");
        Robolectric.buildActivity(PMActivity.class).create();
        ServiceConfig.initServices();
        CurrencyTracker.reset();
    }

    /** Waits until the task's request has been answered, as the game's polls do. */
    private static void awaitAnswer(QueuedTask task) throws InterruptedException {
        for (int i = 0; i < 1000 && !task.isFinished(); i++)
            Thread.sleep(10);
        assertTrue(task.isFinished());
    }

    @After
    public void stop() {
        System.clearProperty("game.server");
        if (server != null)
            server.stop();
    }

    @Test
    public void aQueuedRequestReachesTheServerAndItsStatusSetsTheClock() throws Exception {
        server = new GameServer();
        server.start(0);
        useServer(server.port());
        // the login screen's steps: device login, then the world
        QueuedStringTask login =
                ServiceConfig.sbvService.getSessionId("device", "backup", "fallback");
        login.start();
        awaitAnswer(login);
        QueuedObjectTask world = ServiceConfig.sbvService.loadWorld(login.value, 30);
        world.start();
        awaitAnswer(world);
        ServiceConfig.dataSet = (ServerResponse) world.value;

        String session = ServiceConfig.dataSet.sessionId;
        CurrencyTracker.enqueue(ServiceConfig.sbvService.setLanguageId(session, 4));
        for (int i = 0; i < 1000 && !CurrencyTracker.isQueueEmpty(); i++) {
            assertFalse(CurrencyTracker.processQueue());
            Thread.sleep(10);
        }
        assertTrue(CurrencyTracker.isQueueEmpty());
        long serverSeconds = System.currentTimeMillis() / 1000L;
        assertTrue(Math.abs(CurrencyTracker.getElapsedSeconds() - serverSeconds) <= 2);
    }

    @Test
    public void aFailingRequestIsResentEveryThreeSecondsThenTheGameLogsInAgain() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        useServer(port);
        // the frame clock runs (a pause of the game stops it until the next update)
        FrameTimer.update();
        StateController.setTarget(2, 0);
        QueuedObjectTask request = ServiceConfig.sbvService.setLanguageId("session", 4);
        CurrencyTracker.enqueue(request);

        for (int poll = 1; poll <= 20; poll++) {
            awaitAnswer(request);
            Clock.startMillis -= 3001;
            FrameTimer.update();
            // resent; from the third resend on the game shows its "connecting" overlay
            assertEquals(poll >= 3, CurrencyTracker.processQueue());
            awaitAnswer(request);
            // less than 3 s later it is not resent
            assertEquals(poll >= 3, CurrencyTracker.processQueue());
            assertTrue(request.isFinished());
            assertEquals(2, StateController.targetState);
        }
        awaitAnswer(request);
        Clock.startMillis -= 3001;
        FrameTimer.update();
        CurrencyTracker.processQueue();
        // the queue is dropped and the login screen (state 0) comes back
        assertEquals(0, StateController.targetState);
        assertEquals(1, StateController.level);
    }
}
