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
 * screens. The input is the README's: it closes the stand-in's banner, unlocks air mail (island tile 3) in its menu, starts it
 * and posts and stamps three letters, aimed at where they fly at those frames.
 */
public class ReplayTest {
    static final String AIR_MAIL = "60:tap:444,23 368:key:BACK 398:tap:454,3 428:tap:300,242 471:key:BACK 481:down:240,160"
            + " 483:move:315,110 485:move:390,60 487:up:390,60 561:tap:54,250 576:tap:420,275 672:tap:54,250"
            + " 768:tap:304,253 913:down:188,277 915:move:324,218 917:move:460,160 919:up:460,160 923:tap:198,71"
            + " 982:down:239,277 984:move:349,218 986:move:460,160 988:up:460,160 992:tap:198,71 1005:down:239,277"
            + " 1007:move:349,218 1009:move:460,160 1011:up:460,160 1015:tap:198,71";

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
                        "-Dgame.server=http://127.0.0.1:" + servers[i].port() + "/", "-Dframes=1400", "-Dinput=" + AIR_MAIL, "host.Play")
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
            assertTrue(printed.get(0).contains("frame 694: state 2"));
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
