package stub.server;

import java.util.function.Function;

/** For tests: the server stand-in answers the next calls of an operation with a SOAP fault. */
public final class Faults {
    public static void failNext(GameServer server, String op, int times) {
        Function<GameServer.Call, String> handler = server.ops.get(op);
        int[] left = {times};
        server.ops.put(op, c -> {
            if (left[0] > 0) {
                left[0]--;
                throw new IllegalStateException("refused for the test");
            }
            return handler.apply(c);
        });
    }
}
