package app.banner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import app.frame.StateController;
import host.Host;
import stub.server.GameServer;
import stub.server.ServerLog;

/**
 * For the banner tests: the server stand-in in this process, which serves one banner (each call
 * logged), and the game under Host run until the banner's picture shows.
 */
abstract class BannerRun {
    /** The link of the stand-in's banner. */
    static final String LINK = "http://www.example.org/";
    private GameServer server;
    ServerLog log;
    Host host;
    /** What Host printed, also shown on System.out. */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int frame;

    @Before
    public void startServer() throws Exception {
        server = new GameServer();
        log = new ServerLog(server, false);
        server.start(0);
        System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        if (host != null)
            host.finish();
        System.clearProperty("game.server");
        server.stop();
    }

    /** Starts the game and runs it until the banner's picture shows. */
    void showBanner() {
        host = new Host(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                System.out.write(b);
            }
        }, true));
        until(() -> StateController.state == StateController.STATE_BANNER && (Boolean) get("imageReady"), 3000);
    }

    void tap(int x, int y) {
        host.schedule(frame + ":tap:" + x + "," + y);
        until(() -> StateController.state != StateController.STATE_BANNER, 300);
        frames(2);
    }

    static Object get(String name) {
        try {
            Field f = BannerRotator.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int at(String name) {
        return (Integer) get(name);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++, frame++)
            host.frame();
    }

    void until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++)
            frames(1);
    }
}
