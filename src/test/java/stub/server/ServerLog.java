package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * For tests: records each call the server stand-in answers, as "Op name=value ...", and lets every
 * player that calls hold every minigame unlocked.
 */
public final class ServerLog {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public ServerLog(GameServer server, boolean allUnlocked) {
        for (Map.Entry<String, Function<GameServer.Call, String>> op : server.ops.entrySet()) {
            Function<GameServer.Call, String> handler = op.getValue();
            op.setValue(c -> {
                if (allUnlocked && c.player != null)
                    for (int m = 0; m < Catalog.MINIGAMES; m++)
                        c.player.minigamesUnlocked.add(m);
                StringBuilder line = new StringBuilder(c.op.name);
                for (GameServer.Xml field : c.op.kids)
                    line.append(' ').append(field.name).append('=').append(c.s(field.name));
                calls.add(line.toString());
                return handler.apply(c);
            });
        }
    }

    /** The recorded calls of one operation. */
    public List<String> of(String op) {
        List<String> found = new ArrayList<String>();
        synchronized (calls) {
            for (String call : calls)
                if (call.startsWith(op + " "))
                    found.add(call);
        }
        return found;
    }
}
