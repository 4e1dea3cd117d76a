// Stand-in for the game server: the zoo (zoo.asmx, Zoo* operations) and the horse ranch
// (ellatec.asmx, EllaTec* operations). Both keep the same kind of state, so one set of handlers
// serves both, keyed by the operation's prefix.
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.GameServer.Call;

final class Park {
    static final int[] LEVELS = {0, 100, 300, 700, 1500, 3000};

    static final List<Row> ANIMALS = new ArrayList<>();
    static final List<Row> ATTRACTIONS = new ArrayList<>();
    static final List<Row> ITEMS = new ArrayList<>();
    static final List<Row> LOTS = new ArrayList<>();
    static final List<Row> NESTS = new ArrayList<>();
    static final List<Row> SLOTS = new ArrayList<>();
    static final List<Row> SHOPS = new ArrayList<>();
    static final List<Row> SHOP_ITEMS = new ArrayList<>();

    static {
        for (int k = 1; k <= 3; k++) {
            ATTRACTIONS.add(Row.of("Type", k, "CrownCost", 200 * k, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 120L * k,
                    "PayoutTime", 300L, "UnlockLevel", k - 1));
            for (int a = 1; a <= 2; a++) {
                ANIMALS.add(Row.of("Type", k * 10 + a, "FeatureId", 0, "CrownCost", 50 * k, "RubyCost", 0, "SapphireCost", 0,
                        "BuildTime", 60L * k, "Adult", a == 2, "AttractionType", k, "CrownPayout", 10 * k,
                        "RubyPayout", 0, "SapphirePayout", 0));
            }
            ITEMS.add(Row.of("Type", k, "FeatureId", 0, "CrownCost", 30 * k, "RubyCost", 0, "SapphireCost", 0,
                    "BuildTime", 30L * k, "UnlockLevel", k - 1, "isNew", false));
            LOTS.add(Row.of("LotId", k, "CrownCost", k == 1 ? 0 : 500 * k, "RubyCost", 0, "SapphireCost", 0,
                    "BuildTime", k == 1 ? 0L : 600L * k, "Score", 100 * k));
            NESTS.add(Row.of("SlotId", k, "CrownCost", 100 * k, "RubyCost", 0, "SapphireCost", 0));
            for (int s = 1; s <= 2; s++) {
                SLOTS.add(Row.of("AttractionType", k, "PosX", 20 * s, "PosY", 20, "SlotId", s, "ItemType", 1,
                        "DefaultTypeId", 0, "DefaultFeatureId", 0));
            }
            SHOPS.add(Row.of("Type", k, "CrownCost", 150 * k, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 90L * k,
                    "UnlockLevel", k - 1));
            SHOP_ITEMS.add(Row.of("Type", k, "ShopType", k, "FeatureId", 0, "CrownCost", 40 * k, "RubyCost", 0,
                    "SapphireCost", 0, "UnlockLevel", k - 1, "PayoutTime", 300L, "CrownPayout", 8 * k, "RubyPayout", 0,
                    "SapphirePayout", 0, "isNew", false));
        }
    }

    /** A player's zoo or ranch. */
    static final class State {
        final Row lot = Row.of("LotId", 1, "FinishTime", 0L, "Score", 100);
        final List<Row> animals = new ArrayList<>();
        final List<Row> attractions = new ArrayList<>();
        final List<Row> items = new ArrayList<>();
        final List<Row> nests = new ArrayList<>();
        final List<Row> shops = new ArrayList<>();
        final List<Row> shopItems = new ArrayList<>();
        /** Earliest next payout, by attraction number and by shop number. */
        final Map<Long, Long> attractionDue = new HashMap<>();
        final Map<Long, Long> shopDue = new HashMap<>();
    }

    static void register(GameServer server) {
        for (String p : new String[] {"Zoo", "EllaTec"}) {
            server.ops.put(p + "LoadCache", c -> staticData());
            server.ops.put(p + "LoadEntities", c -> c.player == null ? "" : entities(c.player.park(p), c.now));
            op(server, p, "BuildLot", (c, s) -> {
                Row next = Catalog.find(LOTS, "LotId", s.lot.n("LotId") + 1);
                if (next == null || s.lot.n("FinishTime") > c.now) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!Hotel.payRow(c.player, next, "CrownCost", "RubyCost", "SapphireCost")) {
                    return World.status(c, World.NO_FUNDS);
                }
                long finish = c.now + next.n("BuildTime");
                s.lot.set("LotId", next.n("LotId")).set("FinishTime", finish).set("Score", next.n("Score"));
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_FLOORS));
            });
            op(server, p, "FinishLot", (c, s) -> Hotel.skip(c, s.lot, "FinishTime", Catalog.SKIP_DAY_PRICE_FLOORS));
            op(server, p, "BuildAttraction", (c, s) -> buildAttraction(c, s, false));
            op(server, p, "ReplaceAttraction", (c, s) -> buildAttraction(c, s, true));
            op(server, p, "FinishAttraction", (c, s) -> finish(c, attraction(s, c.i("attractionNr")), "IsUnderConstruction"));
            op(server, p, "CollectAttraction", (c, s) -> {
                long nr = c.i("attractionNr");
                Row a = attraction(s, nr);
                if (a == null || a.n("FinishTime") > c.now + Hotel.SLACK
                        || s.attractionDue.getOrDefault(nr, 0L) > c.now + Hotel.SLACK) {
                    return World.status(c, World.BAD_ARGS);
                }
                for (Row animal : s.animals) {
                    Row kind = Catalog.find(ANIMALS, "Type", animal.n("AnimalType"));
                    if (animal.is("AttractionNr", nr) && animal.n("FinishTime") <= c.now + Hotel.SLACK && kind != null) {
                        c.player.earn(kind.n("CrownPayout"), kind.n("RubyPayout"), kind.n("SapphirePayout"));
                    }
                }
                Row kind = Catalog.find(ATTRACTIONS, "Type", a.n("AttractionType"));
                s.attractionDue.put(nr, c.now + (kind == null ? 0 : kind.n("PayoutTime")));
                return World.status(c, 0);
            });
            op(server, p, "BuildNest", (c, s) -> {
                int nr = c.i("nestNr");
                Row nest = Catalog.find(NESTS, "SlotId", nr);
                if (nest == null || Row.first(s.nests, r -> r.is("NestNr", nr)) != null) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!Hotel.payRow(c.player, nest, "CrownCost", "RubyCost", "SapphireCost")) {
                    return World.status(c, World.NO_FUNDS);
                }
                long type = ANIMALS.get((nr - 1 + ANIMALS.size()) % ANIMALS.size()).n("Type");
                s.nests.add(Row.of("AttractionNr", -1, "AnimalType", type, "NestNr", nr, "IsLocked", false));
                return World.status(c, 0);
            });
            op(server, p, "BuildAnimal", (c, s) -> {
                int an = c.i("attractionNr");
                Row nest = Row.first(s.nests, r -> r.is("NestNr", c.i("nestNr")));
                Row kind = nest == null ? null : Catalog.find(ANIMALS, "Type", nest.n("AnimalType"));
                if (kind == null || attraction(s, an) == null || Boolean.TRUE.equals(nest.get("IsLocked"))) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
                    return World.status(c, World.NO_FUNDS);
                }
                long finish = c.now + kind.n("BuildTime");
                nest.set("AttractionNr", an);
                s.animals.add(Row.of("AnimalType", kind.n("Type"), "AttractionNr", an, "FinishTime", finish, "IsDelivered", false));
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
            });
            op(server, p, "FinishAnimal", (c, s) -> finish(c, Row.first(s.animals,
                    r -> r.is("AttractionNr", c.i("attractionNr")) && Boolean.FALSE.equals(r.get("IsDelivered"))), "IsDelivered"));
            op(server, p, p.equals("EllaTec") ? "BuildItem2" : "BuildItem", (c, s) -> {
                Row kind = Catalog.find(ITEMS, "Type", c.i("type"));
                if (kind == null || (!c.b("inCellar") && attraction(s, c.i("attractionNr")) == null)) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!c.player.pay(kind.n("CrownCost"), c.i("rubyCost"), c.i("sapphireCost"))) {
                    return World.status(c, World.NO_FUNDS);
                }
                int an = c.b("inCellar") ? -1 : c.i("attractionNr");
                int slot = c.i("slotNr");
                s.items.removeIf(r -> an >= 0 && r.is("AttractionNr", an) && r.is("SlotId", slot));
                long finish = c.now + kind.n("BuildTime");
                s.items.add(Row.of("AttractionNr", an, "SlotId", slot, "ItemType", c.i("type"), "ItemId", c.i("featureId"),
                        "FinishTime", finish));
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
            });
            op(server, p, "FinishItem", (c, s) -> finish(c, Row.first(s.items,
                    r -> r.is("AttractionNr", c.i("attractionNr")) && r.is("SlotId", c.i("slotId"))), null));
            op(server, p, "BuildShop", (c, s) -> {
                int nr = c.i("shopNr");
                Row kind = Catalog.find(SHOPS, "Type", c.i("shopType"));
                if (kind == null || Row.first(s.shops, r -> r.is("ShopNr", nr)) != null) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
                    return World.status(c, World.NO_FUNDS);
                }
                long finish = c.now + kind.n("BuildTime");
                s.shops.add(Row.of("ShopNr", nr, "ShopType", c.i("shopType"), "FinishTime", finish,
                        "IsUnderConstruction", finish > c.now));
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_FLOORS));
            });
            op(server, p, "FinishShop", (c, s) -> finish(c, Row.first(s.shops, r -> r.is("ShopNr", c.i("shopNr"))), "IsUnderConstruction"));
            op(server, p, "BuildShopItem", (c, s) -> {
                Row kind = Catalog.find(SHOP_ITEMS, "Type", c.i("itemType"));
                Row shop = Row.first(s.shops, r -> r.is("ShopNr", c.i("shopNr")));
                if (kind == null || (!c.b("inCellar") && (shop == null || !shop.is("ShopType", kind.n("ShopType"))))) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
                    return World.status(c, World.NO_FUNDS);
                }
                s.shopItems.add(Row.of("ItemType", c.i("itemType"), "ShopNr", c.b("inCellar") ? -1 : c.i("shopNr")));
                return World.status(c, 0);
            });
            op(server, p, "CollectShop", (c, s) -> {
                long nr = c.i("shopNr");
                Row shop = Row.first(s.shops, r -> r.is("ShopNr", nr));
                if (shop == null || shop.n("FinishTime") > c.now + Hotel.SLACK
                        || s.shopDue.getOrDefault(nr, 0L) > c.now + Hotel.SLACK) {
                    return World.status(c, World.BAD_ARGS);
                }
                long wait = 0;
                for (Row item : s.shopItems) {
                    Row kind = Catalog.find(SHOP_ITEMS, "Type", item.n("ItemType"));
                    if (item.is("ShopNr", nr) && kind != null) {
                        c.player.earn(kind.n("CrownPayout"), kind.n("RubyPayout"), kind.n("SapphirePayout"));
                        wait = Math.max(wait, kind.n("PayoutTime"));
                    }
                }
                s.shopDue.put(nr, c.now + wait);
                return World.status(c, 0);
            });
            server.ops.put(p.equals("Zoo") ? "DeleteZooAttraction" : "DeleteEllaTecAttraction", c -> {
                if (c.player == null) {
                    return World.status(c, World.NO_SESSION);
                }
                State s = c.player.park(p);
                long nr = c.i("attractionNr");
                if (!s.attractions.removeIf(r -> r.is("AttractionNr", nr))) {
                    return World.status(c, World.BAD_ARGS);
                }
                s.animals.removeIf(r -> r.is("AttractionNr", nr));
                s.items.removeIf(r -> r.is("AttractionNr", nr));
                s.nests.forEach(r -> {
                    if (r.is("AttractionNr", nr)) {
                        r.set("AttractionNr", -1);
                    }
                });
                s.attractionDue.remove(nr);
                return World.status(c, 0);
            });
        }
        Hotel.op(server, "FoundBalloon", Park::balloon);
        Hotel.op(server, "EllaTecFoundBalloon", Park::balloon);
    }

    interface ParkOp {
        String apply(Call c, State s);
    }

    private static void op(GameServer server, String prefix, String name, ParkOp f) {
        Hotel.op(server, prefix + name, c -> f.apply(c, c.player.park(prefix)));
    }

    static Row attraction(State s, long nr) {
        return Row.first(s.attractions, r -> r.is("AttractionNr", nr));
    }

    private static String buildAttraction(Call c, State s, boolean replace) {
        int nr = c.i("attractionNr");
        Row kind = Catalog.find(ATTRACTIONS, "Type", c.i("type"));
        Row old = attraction(s, nr);
        if (kind == null || (old != null) != replace) {
            return World.status(c, World.BAD_ARGS);
        }
        if (!Hotel.payRow(c.player, kind, "CrownCost", "RubyCost", "SapphireCost")) {
            return World.status(c, World.NO_FUNDS);
        }
        long finish = c.now + kind.n("BuildTime");
        if (old != null) {
            s.attractions.remove(old);
        }
        s.attractions.add(Row.of("AttractionType", c.i("type"), "AttractionNr", nr, "FinishTime", finish,
                "IsUnderConstruction", finish > c.now));
        return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_FLOORS));
    }

    /** Ends a build now for the rubies the client offers, and sets its done flag. */
    private static String finish(Call c, Row r, String flag) {
        if (r == null || c.i("payment") < 0) {
            return World.status(c, World.BAD_ARGS);
        }
        if (!c.player.pay(0, c.i("payment"), 0)) {
            return World.status(c, World.NO_FUNDS);
        }
        r.set("FinishTime", Math.min(r.n("FinishTime"), c.now));
        if ("IsDelivered".equals(flag)) {
            r.set(flag, true);
        } else if (flag != null) {
            r.set(flag, false);
        }
        return World.status(c, 0);
    }

    private static String balloon(Call c) {
        int amount = c.i("amount");
        if (amount < 0) {
            return World.status(c, World.BAD_ARGS);
        }
        c.player.earn(Math.min(amount, Catalog.MAX_BALLOON_CROWNS), 0, 0);
        return World.status(c, 0);
    }

    private static String staticData() {
        return Row.list("AnimalArray", "Animal", ANIMALS) + Row.list("AttractionArray", "Attraction", ATTRACTIONS)
                + Row.list("ItemsArray", "Item", ITEMS) + Row.list("LotsArray", "Lot", LOTS)
                + Row.list("NestArray", "Nest", NESTS) + "<Settings>" + Catalog.settings() + "</Settings>"
                + Row.list("SlotArray", "Slot", SLOTS) + Row.list("ShopArray", "Shop", SHOPS)
                + Row.list("ShopItemArray", "ShopItem", SHOP_ITEMS) + Row.ints("LevelArray", LEVELS);
    }

    private static String entities(State s, long now) {
        // Animals count as delivered, and builds as done, once their time has passed.
        for (Row a : s.animals) {
            if (a.n("FinishTime") <= now) {
                a.set("IsDelivered", true);
            }
        }
        for (List<Row> l : List.of(s.attractions, s.shops)) {
            for (Row r : l) {
                r.set("IsUnderConstruction", r.n("FinishTime") > now);
            }
        }
        return Row.el("cacheNr", Catalog.CACHE_HASH) + "<lot>" + s.lot.xml() + "</lot>"
                + Row.list("AnimalArray", "Animal", s.animals) + Row.list("AttractionArray", "Attraction", s.attractions)
                + Row.list("ItemArray", "Item", s.items) + Row.list("NestArray", "Nest", s.nests)
                + Row.list("ShopArray", "Shop", s.shops) + Row.list("ShopItemArray", "ShopItem", s.shopItems);
    }
}
