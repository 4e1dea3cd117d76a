package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stub.server.GameServer;
import stub.server.ServerLog;

/**
 * The start replays its input: the game's clock follows the host's frames (see Host.frame), so two
 * runs of host.Play with one input, each against a new server stand-in, print the same states and
 * screens. The input is the README's: it unlocks air mail (island tile 3) in its menu, starts it
 * and posts and stamps three letters, aimed at where they fly at those frames.
 */
public class ReplayTest {
    static final String AIR_MAIL = "314:key:BACK 344:tap:454,3 374:tap:300,242 417:key:BACK 427:down:240,160 429:move:315,110"
            + " 431:move:390,60 433:up:390,60 507:tap:54,250 522:tap:420,275 618:tap:54,250 714:tap:304,253"
            + " 836:down:188,277 838:move:324,218 840:move:460,160 842:up:460,160 846:tap:198,71"
            + " 859:down:239,277 861:move:349,218 863:move:460,160 865:up:460,160 869:tap:198,71"
            + " 882:down:239,277 884:move:349,218 886:move:460,160 888:up:460,160 892:tap:198,71";

    @Test
    public void twoRunsOfOneInputPrintTheSameAndAirMailScores() throws Exception {
        GameServer[] servers = {new GameServer(), new GameServer()};
        ServerLog[] logs = new ServerLog[2];
        Process[] runs = new Process[2];
        File[] outs = new File[2];
        try {
            for (int i = 0; i < 2; i++) {
                logs[i] = new ServerLog(servers[i], false);
                servers[i].start(0);
                outs[i] = File.createTempFile("replay", ".txt");
                outs[i].deleteOnExit();
                runs[i] = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx1g", "-cp", System.getProperty("java.class.path"),
                        "-Dgame.server=http://127.0.0.1:" + servers[i].port() + "/", "-Dframes=1300", "-Dinput=" + AIR_MAIL, "host.Play")
                        .redirectErrorStream(true).redirectOutput(outs[i]).start();
            }
            List<List<String>> printed = new ArrayList<List<String>>();
            for (int i = 0; i < 2; i++) {
                assertEquals(0, runs[i].waitFor());
                List<String> lines = new ArrayList<String>();
                for (String line : Files.readAllLines(outs[i].toPath()))
                    if (line.startsWith("frame "))
                        lines.add(line);
                printed.add(lines);
                // the game's own report of what it scored
                List<String> played = logs[i].of("PlayedMinigame2");
                assertEquals(1, played.size());
                assertTrue(played.get(0), played.get(0).contains("minigameId=3") && played.get(0).matches(".* wonAmount=[1-9].*"));
            }
            assertTrue(printed.get(0).contains("frame 640: state 2"));
            assertEquals(printed.get(0), printed.get(1));
        } finally {
            for (int i = 0; i < 2; i++) {
                if (runs[i] != null)
                    runs[i].destroy();
                servers[i].stop();
            }
        }
    }
}
