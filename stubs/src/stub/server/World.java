// Stand-in for the game server: the in-memory world (players, identifiers and sessions).
package stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class World {
    /** Status codes of a refused call; 0 is success. */
    static final int NO_FUNDS = -1;
    static final int NO_SESSION = -2;
    static final int BAD_ARGS = -3;

    final Map<Integer, Player> players = new LinkedHashMap<>();
    /** News pages from the game's makers (Subject, Content, ImageId), each shown to a player once. */
    final List<Row> news = new ArrayList<>();
    private final Map<String, Player> byIdentifier = new HashMap<>();
    private final Map<String, Player> bySession = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The player known under any of these identifiers, or a new one registered under all of them. */
    Player login(String... identifiers) {
        Player p = null;
        for (String id : identifiers) {
            if (id != null && !id.isEmpty() && byIdentifier.containsKey(id)) {
                p = byIdentifier.get(id);
                break;
            }
        }
        if (p == null) {
            p = new Player(players.size() + 1);
            players.put(p.id, p);
        }
        for (String id : identifiers) {
            if (id != null && !id.isEmpty() && !id.equals("null")) {
                byIdentifier.putIfAbsent(id, p);
            }
        }
        p.logins++;
        return p;
    }

    String newSession(Player p) {
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(p.id);
        bySession.put(sid, p);
        return sid;
    }

    Player bySession(String sid) {
        return sid == null ? null : bySession.get(sid);
    }

    Player byId(int id) {
        return players.get(id);
    }

    List<Player> all() {
        return new ArrayList<>(players.values());
    }

    /** The children of a PlayerStatus reply. */
    static String status(Player p, int code, long now, long finishTime, long skipPrice) {
        StringBuilder sb = new StringBuilder();
        sb.append(Row.el("Servertime", now)).append(Row.el("Status", code));
        if (p != null) {
            sb.append(Row.el("FinishTime", finishTime))
                    .append(Row.el("CurrentRubies", p.rubies))
                    .append(Row.el("CurrentCrowns", p.crowns))
                    .append(Row.el("CurrentSapphires", p.sapphires))
                    .append(Row.el("CurrentScore", p.score()))
                    .append(Row.el("CurrentNumLikes", p.likes))
                    .append(Row.el("SkipPrice", skipPrice));
        }
        return sb.toString();
    }

    static String status(GameServer.Call c, int code) {
        return status(c.player, c.player == null ? NO_SESSION : code, c.now, 0, 0);
    }

    /** Pays the costs and answers with the new status, or refuses with NO_FUNDS. */
    static String charge(GameServer.Call c, long crowns, long rubies, long sapphires) {
        return status(c, c.player.pay(crowns, rubies, sapphires) ? 0 : NO_FUNDS);
    }

    /**
     * Ruby price to skip the rest of a build: the day price shared out over the seconds left, plus
     * one, as the client reckons it (CurrencyTracker.getDailyPayout).
     */
    static long skipPrice(long finishTime, long now, long dayPrice) {
        long left = finishTime - now;
        return left <= 0 ? 0 : (long) (dayPrice / 86400.0F * left) + 1;
    }
}
