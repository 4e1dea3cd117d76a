// Stand-in for the game server: the band (popstars.asmx, Popstars* operations).
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stub.server.GameServer.Call;

final class Band {
    static final int COOLDOWN = 600;
    static final int RETRIES = 3;
    static final int MEMBERS = 3;

    static final List<Row> ITEMS = new ArrayList<>();
    static final List<Row> SLOTS = new ArrayList<>();
    static final List<Row> ACCESSORIES = new ArrayList<>();
    static final List<Row> MEMBER_TABLE = new ArrayList<>();
    static final List<Row> SONGS = new ArrayList<>();

    static {
        for (int k = 1; k <= 3; k++) {
            ITEMS.add(Row.of("Type", k, "FeatureId", 0, "CrownCost", 40 * k, "RubyCost", 0, "SapphireCost", 0,
                    "BuildTime", 60L * k, "UnlockLevel", k - 1, "isNew", false));
            SLOTS.add(Row.of("PosX", 60 * k, "PosY", 40, "SlotId", k, "ItemType", k, "DefaultTypeId", 0, "DefaultFeatureId", 0));
            ACCESSORIES.add(Row.of("UID", k, "Type", k, "FeatureId", 0, "CrownCost", 25 * k, "RubyCost", 0,
                    "SapphireCost", 0, "IsInstrument", k == 1, "UnlockLevel", k - 1, "isNew", false));
            MEMBER_TABLE.add(Row.of("UID", k, "PosX", 100 * k, "PosY", 120, "CrownCost", k == 1 ? 0 : 300 * k,
                    "RubyCost", 0, "SapphireCost", 0, "DefaultHair", 0, "DefaultHead", 0, "DefaultAcc", 0,
                    "DefaultShirt", 0, "DefaultPants", 0, "DefaultShoes", 0, "DefaultInstrument", 0));
            SONGS.add(Row.of("UID", k, "CrownCost", k == 1 ? 0 : 200 * k, "RubyCost", 0, "SapphireCost", 0, "isNew", false));
        }
    }

    /** A player's band. */
    static final class State {
        long score;
        long highScore;
        int song = 1;
        final Set<Integer> songs = new LinkedHashSet<>(List.of(1));
        final boolean[] members = {true, false, false};
        long cooldown;
        int retries = RETRIES;
        final List<Row> accessories = new ArrayList<>();
        final List<Row> items = new ArrayList<>();
    }

    static void register(GameServer server) {
        server.ops.put("PopstarsLoadCache", c -> Row.list("ItemsArray", "Item", ITEMS)
                + Row.list("SlotArray", "Slot", SLOTS) + Row.list("AccArray", "Acc", ACCESSORIES)
                + Row.list("MemberArray", "Member", MEMBER_TABLE) + Row.list("SongArray", "Song", SONGS)
                + "<Settings>" + Catalog.settings() + "</Settings>" + Row.ints("LevelArray", Park.LEVELS));
        server.ops.put("PopstarsLoadEntities", c -> c.player == null ? "" : entities(c.player.band));
        op(server, "PopstarsBuildMember", (c, s) -> {
            int m = c.i("memberId");
            Row kind = Catalog.find(MEMBER_TABLE, "UID", m);
            if (kind == null || m < 1 || m > MEMBERS || s.members[m - 1]) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
                return World.status(c, World.NO_FUNDS);
            }
            s.members[m - 1] = true;
            return World.status(c, 0);
        });
        op(server, "PopstarsBuildAcc", (c, s) -> {
            int m = c.i("memberId");
            Row kind = Catalog.find(ACCESSORIES, "UID", c.i("UID"));
            if (kind == null || (!c.b("inCellar") && (m < 1 || m > MEMBERS || !s.members[m - 1]))) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
                return World.status(c, World.NO_FUNDS);
            }
            s.accessories.add(Row.of("AccId", c.i("UID"), "MemberId", c.b("inCellar") ? -1 : m));
            return World.status(c, 0);
        });
        op(server, "PopstarsBuildItem2", (c, s) -> {
            Row kind = Catalog.find(ITEMS, "Type", c.i("type"));
            if (kind == null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!c.player.pay(kind.n("CrownCost"), c.i("rubyCost"), c.i("sapphireCost"))) {
                return World.status(c, World.NO_FUNDS);
            }
            int slot = c.b("inCellar") ? -1 : c.i("slotNr");
            s.items.removeIf(r -> slot >= 0 && r.is("SlotId", slot));
            long finish = c.now + kind.n("BuildTime");
            s.items.add(Row.of("SlotId", slot, "ItemType", c.i("type"), "ItemId", c.i("featureId"), "FinishTime", finish));
            return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
        });
        op(server, "PopstarsFinishItem", (c, s) -> {
            Row item = Row.first(s.items, r -> r.is("SlotId", c.i("slotId")));
            if (item == null || c.i("payment") < 0) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!c.player.pay(0, c.i("payment"), 0)) {
                return World.status(c, World.NO_FUNDS);
            }
            item.set("FinishTime", Math.min(item.n("FinishTime"), c.now));
            return World.status(c, 0);
        });
        op(server, "PopstarsBuildSong", (c, s) -> {
            int song = c.i("songId");
            Row kind = Catalog.find(SONGS, "UID", song);
            if (kind == null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!s.songs.contains(song) && !Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
                return World.status(c, World.NO_FUNDS);
            }
            s.songs.add(song);
            s.song = song;
            return World.status(c, 0);
        });
        op(server, "PopstarsStartConcert", (c, s) -> {
            if (s.cooldown > c.now + Hotel.SLACK || s.retries <= 0) {
                return World.status(c, World.BAD_ARGS);
            }
            s.retries--;
            return World.status(c, 0);
        });
        op(server, "PopstarsFinishConcert", (c, s) -> {
            long score = Math.max(0, c.i("score"));
            s.score += score;
            s.highScore = Math.max(s.highScore, score);
            c.player.playScore += score;
            s.cooldown = c.now + COOLDOWN;
            s.retries = RETRIES;
            return World.status(c.player, 0, c.now, s.cooldown, World.skipPrice(s.cooldown, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
        });
        op(server, "PopstarsFinishConcertCooldown", (c, s) -> {
            if (c.i("payment") < 0) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!c.player.pay(0, c.i("payment"), 0)) {
                return World.status(c, World.NO_FUNDS);
            }
            s.cooldown = Math.min(s.cooldown, c.now);
            return World.status(c, 0);
        });
    }

    interface BandOp {
        String apply(Call c, State s);
    }

    private static void op(GameServer server, String name, BandOp f) {
        Hotel.op(server, name, c -> f.apply(c, c.player.band));
    }

    private static String entities(State s) {
        return Row.el("cacheNr", Catalog.CACHE_HASH) + Row.el("Score", s.score) + Row.el("HighScore", s.highScore)
                + "<Band>" + Row.el("SongId", s.song) + Row.el("IsMember1", s.members[0])
                + Row.el("IsMember2", s.members[1]) + Row.el("IsMember3", s.members[2])
                + Row.el("CooldownTime", s.cooldown) + Row.el("RetriesLeft", s.retries) + "</Band>"
                + Row.list("AccArray", "Acc", s.accessories) + Row.list("ItemArray", "Item", s.items);
    }
}
