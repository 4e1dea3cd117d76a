// Stand-in for the game server: the band (popstars.asmx, Popstars* operations).
package stub.server;

import java.util.ArrayList;
import java.util.List;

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
        // The client indexes members (0 the lead, 1..3 the others), accessories (by UID) and songs
        // (by unlock bit) by their position. Accessories 0..3 are the members' first instruments:
        // an instrument's Type 7..11 is the concert beat it plays.
        // Member k stands on concert note slot k (app.game.view3.BoardScreen.slotPositions less 128 in x).
        int[] posX = {326, 447, 587, 716};
        for (int k = 0; k <= MEMBERS; k++) {
            MEMBER_TABLE.add(Row.of("UID", k, "PosX", posX[k], "PosY", 400, "CrownCost", k == 0 ? 0 : 300 * k,
                    "RubyCost", 0, "SapphireCost", 0, "DefaultHair", -1, "DefaultHead", -1, "DefaultAcc", -1,
                    "DefaultShirt", -1, "DefaultPants", -1, "DefaultShoes", -1, "DefaultInstrument", k));
            ACCESSORIES.add(Row.of("UID", k, "Type", 7 + k, "FeatureId", 0, "CrownCost", 0, "RubyCost", 0,
                    "SapphireCost", 0, "IsInstrument", true, "UnlockLevel", 0, "isNew", false));
        }
        ACCESSORIES.add(Row.of("UID", ACCESSORIES.size(), "Type", 7, "FeatureId", 1, "CrownCost", 100, "RubyCost", 0,
                "SapphireCost", 0, "IsInstrument", true, "UnlockLevel", 0, "isNew", false));
        for (int k = 0; k < 3; k++) {
            ACCESSORIES.add(Row.of("UID", ACCESSORIES.size(), "Type", k, "FeatureId", 0, "CrownCost", 25 * (k + 1),
                    "RubyCost", 0, "SapphireCost", 0, "IsInstrument", false, "UnlockLevel", k, "isNew", false));
        }
        // Stage items: kept by Type and FeatureId; a slot starts with its default (FeatureId 0).
        for (int k = 1; k <= 3; k++) {
            for (int f = 0; f <= 1; f++) {
                ITEMS.add(Row.of("Type", k, "FeatureId", f, "CrownCost", 40 * k * f, "RubyCost", 0, "SapphireCost", 0,
                        "BuildTime", 60L * k * f, "UnlockLevel", f, "isNew", false));
            }
            SLOTS.add(Row.of("PosX", 60 * k, "PosY", 40, "SlotId", k - 1, "ItemType", k, "DefaultTypeId", k, "DefaultFeatureId", 0));
        }
        for (int k = 0; k < 9; k++) {
            SONGS.add(Row.of("UID", k, "CrownCost", 200 * k, "RubyCost", 0, "SapphireCost", 0, "isNew", false));
        }
    }

    /** A player's band. */
    static final class State {
        long score;
        long highScore;
        /** Unlocked songs, one bit each; song 0 is free. */
        int songs = 1;
        final boolean[] members = {true, false, false, false};
        long cooldown;
        int retries = RETRIES;
        final List<Row> accessories = new ArrayList<>();
        final List<Row> items = new ArrayList<>();

        State() {
            addDefaults(this, 0);
            for (Row slot : SLOTS) {
                items.add(Row.of("SlotId", slot.n("SlotId"), "ItemType", slot.n("DefaultTypeId"), "ItemId",
                        slot.n("DefaultFeatureId"), "FinishTime", 0L));
            }
        }
    }

    static void register(GameServer server) {
        server.ops.put("PopstarsLoadCache", c -> Row.list("ItemsArray", "Item", ITEMS)
                + Row.list("SlotArray", "Slot", SLOTS) + Row.list("AccArray", "Acc", ACCESSORIES)
                + Row.list("MemberArray", "Member", MEMBER_TABLE) + Row.list("SongArray", "Song", SONGS)
                + "<Settings>" + Catalog.settings() + "</Settings>" + Row.ints("LevelArray", Park.LEVELS));
        server.ops.put("PopstarsLoadEntities", c -> c.player == null ? "" : entities(c.player.band));
        // A new member comes with its default accessories.
        op(server, "PopstarsBuildMember", (c, s) -> {
            int memberId = c.i("memberId");
            if (memberId < 1 || memberId > MEMBERS || s.members[memberId]) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!pay(c, s, MEMBER_TABLE.get(memberId))) {
                return World.status(c, World.NO_FUNDS);
            }
            s.members[memberId] = true;
            addDefaults(s, memberId);
            return World.status(c, 0);
        });
        // A member puts on an accessory: the one of the same kind it wore goes back to the
        // wardrobe (MemberId -1); a stored one of this kind is taken from there for free.
        op(server, "PopstarsBuildAcc", (c, s) -> {
            int memberId = c.i("memberId");
            int uid = c.i("UID");
            Row kind = uid >= 0 && uid < ACCESSORIES.size() ? ACCESSORIES.get(uid) : null;
            if (kind == null || memberId < 0 || memberId > MEMBERS || !s.members[memberId]) {
                return World.status(c, World.BAD_ARGS);
            }
            boolean instrument = Boolean.TRUE.equals(kind.get("IsInstrument"));
            Row stored = Row.first(s.accessories, r -> r.is("MemberId", -1) && sameKind(ACCESSORIES.get(r.i("AccId")), kind)
                    && ACCESSORIES.get(r.i("AccId")).is("FeatureId", kind.n("FeatureId")));
            if (stored == null && !c.b("inCellar") && !pay(c, s, kind)) {
                return World.status(c, World.NO_FUNDS);
            }
            for (Row r : s.accessories) {
                Row worn = ACCESSORIES.get(r.i("AccId"));
                if (r.is("MemberId", memberId) && (instrument ? Boolean.TRUE.equals(worn.get("IsInstrument")) : sameKind(worn, kind))) {
                    r.set("MemberId", -1);
                }
            }
            if (stored != null) {
                stored.set("MemberId", memberId);
            } else {
                s.accessories.add(Row.of("AccId", uid, "MemberId", memberId));
            }
            return World.status(c, 0);
        });
        // An item goes onto a stage slot; the one there goes to the store (SlotId -1).
        // inCellar: a stored item of this kind is used instead of a new one.
        op(server, "PopstarsBuildItem2", (c, s) -> {
            int slot = c.i("slotNr");
            Row kind = Row.first(ITEMS, r -> r.is("Type", c.i("type")) && r.is("FeatureId", c.i("featureId")));
            Row stored = Row.first(s.items, r -> r.is("SlotId", -1) && r.is("ItemType", c.i("type")) && r.is("ItemId", c.i("featureId")));
            if (kind == null || Row.first(SLOTS, r -> r.is("SlotId", slot)) == null || (c.b("inCellar") && stored == null)) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!c.b("inCellar") && !pay(c, s, kind)) {
                return World.status(c, World.NO_FUNDS);
            }
            for (Row r : s.items) {
                if (r.is("SlotId", slot)) {
                    r.set("SlotId", -1);
                }
            }
            long finish = c.now + kind.n("BuildTime");
            if (c.b("inCellar")) {
                stored.set("SlotId", slot);
                finish = stored.n("FinishTime");
            } else {
                s.items.add(Row.of("SlotId", slot, "ItemType", c.i("type"), "ItemId", c.i("featureId"), "FinishTime", finish));
            }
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
            s.score += c.i("payment") / Catalog.RUBIES_PER_SCORE;
            item.set("FinishTime", 0L);
            return World.status(c, 0);
        });
        op(server, "PopstarsBuildSong", (c, s) -> {
            int song = c.i("songId");
            if (song < 0 || song >= SONGS.size() || (s.songs & 1 << song) != 0) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!pay(c, s, SONGS.get(song))) {
                return World.status(c, World.NO_FUNDS);
            }
            s.songs |= 1 << song;
            return World.status(c, 0);
        });
        // A concert takes one of the retries; with none left, a new set of retries once the
        // cooldown has passed (that concert takes none of them).
        op(server, "PopstarsStartConcert", (c, s) -> {
            if (s.retries > 0) {
                s.retries--;
            } else if (s.cooldown <= c.now + Hotel.SLACK) {
                s.cooldown = c.now + COOLDOWN;
                s.retries = RETRIES;
            } else {
                return World.status(c, World.BAD_ARGS);
            }
            return World.status(c.player, 0, c.now, s.cooldown, World.skipPrice(s.cooldown, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
        });
        // The concert's score is paid out in crowns and counts towards the band's score.
        op(server, "PopstarsFinishConcert", (c, s) -> {
            long score = Math.max(0, c.i("score"));
            s.highScore = Math.max(s.highScore, score);
            s.score += scoreFor(score, 0, 0);
            c.player.playScore += score;
            c.player.earn(score, 0, 0);
            return World.status(c, 0);
        });
        op(server, "PopstarsFinishConcertCooldown", (c, s) -> {
            if (c.i("payment") < 0) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!c.player.pay(0, c.i("payment"), 0)) {
                return World.status(c, World.NO_FUNDS);
            }
            s.score += c.i("payment") / Catalog.RUBIES_PER_SCORE;
            s.cooldown = Math.min(s.cooldown, c.now);
            return World.status(c, 0);
        });
    }

    /** Accessories of one kind: instruments of one beat, or clothes of one Type. */
    static boolean sameKind(Row a, Row b) {
        return a.is("Type", b.n("Type")) && a.get("IsInstrument").equals(b.get("IsInstrument"));
    }

    static void addDefaults(State s, int member) {
        for (String field : new String[] {"DefaultHair", "DefaultHead", "DefaultAcc", "DefaultShirt", "DefaultPants",
                "DefaultInstrument"}) {
            long acc = MEMBER_TABLE.get(member).n(field);
            if (acc >= 0) {
                s.accessories.add(Row.of("AccId", acc, "MemberId", member));
            }
        }
    }

    /** The band's score for an amount spent, as the client counts it. */
    static long scoreFor(long crowns, long rubies, long sapphires) {
        long score = crowns / Catalog.CROWNS_PER_SCORE + rubies / Catalog.RUBIES_PER_SCORE + sapphires / Catalog.SAPPHIRES_PER_SCORE;
        return score == 0 && crowns > 0 ? 1 : score;
    }

    static boolean pay(Call c, State s, Row cost) {
        if (!Hotel.payRow(c.player, cost, "CrownCost", "RubyCost", "SapphireCost")) {
            return false;
        }
        s.score += scoreFor(cost.n("CrownCost"), cost.n("RubyCost"), cost.n("SapphireCost"));
        return true;
    }

    interface BandOp {
        String apply(Call c, State s);
    }

    private static void op(GameServer server, String name, BandOp f) {
        Hotel.op(server, name, c -> f.apply(c, c.player.band));
    }

    private static String entities(State s) {
        return Row.el("cacheNr", Catalog.cacheHash()) + Row.el("Score", s.score) + Row.el("HighScore", s.highScore)
                + "<Band>" + Row.el("SongId", s.songs) + Row.el("IsMember1", s.members[1])
                + Row.el("IsMember2", s.members[2]) + Row.el("IsMember3", s.members[3])
                + Row.el("CooldownTime", s.cooldown) + Row.el("RetriesLeft", s.retries) + "</Band>"
                + Row.list("AccArray", "Acc", s.accessories) + Row.list("ItemArray", "Item", s.items);
    }
}
