package stub.server;

/** For tests: time passes on the server stand-in for the food its players have cooked or served. */
public final class Clock {
    public static void passForFood(GameServer server, long seconds) {
        synchronized (server.world) {
            for (Player p : server.world.players.values())
                for (Row food : p.foods)
                    food.set("LastChanged", food.n("LastChanged") - seconds);
        }
    }
}
