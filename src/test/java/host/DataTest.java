package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.server.GameServer;
import stub.server.ServerLog;

/**
 * The game.data setting keeps the app's data folder across runs, as a device does: a second run of
 * host.Play with the folder that the first made, against the same server stand-in, signs in with
 * the install id the first kept (so as the same player) and does not show the story pages again.
 */
public class DataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> play(GameServer server, File data, int frames, String input) throws Exception {
        File out = tmp.newFile();
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx1g", "-cp", System.getProperty("java.class.path"),
                "-Dgame.server=http://127.0.0.1:" + server.port() + "/", "-Dgame.data=" + data, "-Dframes=" + frames, "-Dinput=" + input, "host.Play")
                .redirectErrorStream(true).redirectOutput(out).start();
        assertEquals(0, run.waitFor());
        return Files.readAllLines(out.toPath());
    }

    @Test
    public void aSecondRunWithTheFirstsDataIsTheSamePlayerAndSkipsTheStories() throws Exception {
        GameServer server = new GameServer();
        ServerLog log = new ServerLog(server, false);
        File data = new File(tmp.getRoot(), "app");
        try {
            server.start(0);
            // the banner closed, the hotel's story closed, out to the island and its story closed
            List<String> first = play(server, data, 520, "60:tap:444,23 368:key:BACK 398:tap:454,3 428:tap:300,242 471:key:BACK");
            assertTrue(first.stream().anyMatch(l -> l.matches("frame \\d+: state 1")));
            // no story in the hotel: its exit at once, out to the island, where none is shown either
            List<String> second = play(server, data, 600, "60:tap:444,23 398:tap:454,3 428:tap:300,242");
            List<String> signIns = log.of("SignIn");
            assertEquals(2, signIns.size());
            assertEquals(signIns.get(0), signIns.get(1));
            assertTrue(second.stream().anyMatch(l -> l.matches("frame \\d+: state 1")));
            assertFalse(second.stream().anyMatch(l -> l.endsWith("screen LevelScreen2")));
        } finally {
            server.stop();
        }
    }
}
