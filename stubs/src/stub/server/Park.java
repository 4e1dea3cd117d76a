// Stand-in for the game server: the zoo (zoo.asmx, Zoo* operations) and the horse ranch
// (ellatec.asmx, EllaTec* operations). Both keep the same kind of state, so one set of handlers
// serves both, keyed by the operation's prefix.
package stub.server;

import java.util.ArrayList;
import java.util.List;

import stub.server.GameServer.Call;

final class Park {
    static final int[] LEVELS = {0, 100, 300, 700, 1500, 3000};
    /** Seconds between payouts of an attraction or a shop: short, so that a session sees them. */
    static final long PAYOUT_TIME = 4;

    static final List<Row> ANIMALS = new ArrayList<>();
    static final List<Row> ATTRACTIONS = new ArrayList<>();
    static final List<Row> ITEMS = new ArrayList<>();
    static final List<Row> LOTS = new ArrayList<>();
    static final List<Row> NESTS = new ArrayList<>();
    static final List<Row> SLOTS = new ArrayList<>();
    static final List<Row> SHOPS = new ArrayList<>();
    static final List<Row> SHOP_ITEMS = new ArrayList<>();

    static {
        // The client indexes each template list by its Type (LotId, nest number), so row i has
        // Type i; row 0 of the attractions, animals, shops and shop items is the empty kind.
        ATTRACTIONS.add(Row.of("Type", 0, "CrownCost", 0, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 0L,
                "PayoutTime", 0L, "UnlockLevel", 0));
        ANIMALS.add(Row.of("Type", 0, "FeatureId", 0, "CrownCost", 0, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 0L,
                "Adult", true, "AttractionType", 0, "CrownPayout", 0, "RubyPayout", 0, "SapphirePayout", 0));
        SHOPS.add(Row.of("Type", 0, "CrownCost", 0, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 0L, "UnlockLevel", 0));
        SHOP_ITEMS.add(Row.of("Type", 0, "ShopType", 0, "FeatureId", 0, "CrownCost", 0, "RubyCost", 0, "SapphireCost", 0,
                "UnlockLevel", 0, "PayoutTime", 0L, "CrownPayout", 0, "RubyPayout", 0, "SapphirePayout", 0, "isNew", false));
        for (int k = 1; k <= 3; k++) {
            ATTRACTIONS.add(Row.of("Type", k, "CrownCost", 200 * k, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 120L * k,
                    "PayoutTime", PAYOUT_TIME, "UnlockLevel", k - 1));
            // Levels of an attraction's animal: FeatureId 0 comes grown with the attraction, the
            // next ones grow in a nest.
            for (int f = 0; f <= 2; f++) {
                ANIMALS.add(Row.of("Type", ANIMALS.size(), "FeatureId", f, "CrownCost", 50 * k * f, "RubyCost", 0,
                        "SapphireCost", 0, "BuildTime", 60L * k * f, "Adult", f == 0, "AttractionType", k,
                        "CrownPayout", 10 * k * (f + 1), "RubyPayout", 0, "SapphirePayout", 0));
            }
            SHOPS.add(Row.of("Type", k, "CrownCost", 150 * k, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 90L * k,
                    "UnlockLevel", k - 1));
            for (int f = 0; f <= 1; f++) {
                SHOP_ITEMS.add(Row.of("Type", SHOP_ITEMS.size(), "ShopType", k, "FeatureId", f, "CrownCost", 40 * k * f,
                        "RubyCost", 0, "SapphireCost", 0, "UnlockLevel", f, "PayoutTime", PAYOUT_TIME, "CrownPayout", 8 * k * (f + 1),
                        "RubyPayout", 0, "SapphirePayout", 0, "isNew", false));
            }
            // Two slots per attraction kind, numbered from 0; slot s takes items of Type s + 2.
            for (int s = 0; s <= 1; s++) {
                SLOTS.add(Row.of("AttractionType", k, "PosX", 20 + 40 * s, "PosY", 20, "SlotId", s, "ItemType", s + 2,
                        "DefaultTypeId", s + 2, "DefaultFeatureId", 0));
            }
        }
        // Items are kept by Type and FeatureId; FeatureId 0 is the default that a slot starts with.
        // Types 2 and 3 (the zoo draws up to 14 features of those; type 1 has one).
        for (int t = 2; t <= 3; t++) {
            for (int f = 0; f <= 2; f++) {
                ITEMS.add(Row.of("Type", t, "FeatureId", f, "CrownCost", 30 * t * f, "RubyCost", f == 2 ? 2 : 0,
                        "SapphireCost", 0, "BuildTime", 30L * t * f, "UnlockLevel", f, "isNew", false));
            }
        }
        // LotId is the number of lots bought; each gives four more places.
        for (int k = 0; k <= 3; k++) {
            LOTS.add(Row.of("LotId", k, "CrownCost", 500 * k, "RubyCost", 0, "SapphireCost", 0, "BuildTime", 600L * k,
                    "Score", 100 * k));
        }
        for (int n = 0; n < 6; n++) {
            NESTS.add(Row.of("SlotId", n, "CrownCost", 100 * (n + 1), "RubyCost", 0, "SapphireCost", 0));
        }
    }

    /** A player's zoo or ranch. */
    static final class State {
        final Row lot = Row.of("LotId", 0, "FinishTime", 0L, "Score", 0);
        final List<Row> animals = new ArrayList<>();
        final List<Row> attractions = new ArrayList<>();
        final List<Row> items = new ArrayList<>();
        final List<Row> nests = new ArrayList<>();
        final List<Row> shops = new ArrayList<>();
        final List<Row> shopItems = new ArrayList<>();
    }

    static void register(GameServer server) {
        for (String p : new String[] {"Zoo", "EllaTec"}) {
            server.ops.put(p + "LoadCache", c -> staticData());
            server.ops.put(p + "LoadEntities", c -> c.player == null ? "" : entities(c.player.park(p), c.now));
            op(server, p, "BuildLot", (c, s) -> {
                Row next = row(LOTS, s.lot.i("LotId") + 1);
                if (next == null || s.lot.n("FinishTime") > c.now) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!pay(c, s, next)) {
                    return World.status(c, World.NO_FUNDS);
                }
                long finish = c.now + next.n("BuildTime");
                s.lot.set("LotId", next.n("LotId")).set("FinishTime", finish);
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_FLOORS));
            });
            // The lot's rest of build time costs rubies as the client works them out: the day
            // price for the share of a day left, plus one.
            op(server, p, "FinishLot", (c, s) -> {
                long left = s.lot.n("FinishTime") - c.now;
                long price = left > 0 ? (long) (Catalog.SKIP_DAY_PRICE_FLOORS / 86400f * left) + 1 : 0;
                if (!c.player.pay(0, price, 0)) {
                    return World.status(c, World.NO_FUNDS);
                }
                s.lot.set("Score", s.lot.n("Score") + price / Catalog.RUBIES_PER_SCORE).set("FinishTime", Math.min(s.lot.n("FinishTime"), c.now));
                return World.status(c, 0);
            });
            op(server, p, "BuildAttraction", (c, s) -> buildAttraction(c, s, false));
            op(server, p, "ReplaceAttraction", (c, s) -> buildAttraction(c, s, true));
            // A finished attraction or shop starts its payout time: FinishTime is its next payout.
            op(server, p, "FinishAttraction", (c, s) -> {
                Row a = attraction(s, c.i("attractionNr"));
                return finish(c, s, a, a == null ? 0 : row(ATTRACTIONS, a.i("AttractionType")).n("PayoutTime"));
            });
            op(server, p, "CollectAttraction", (c, s) -> {
                long nr = c.i("attractionNr");
                Row a = attraction(s, nr);
                if (a == null || Boolean.TRUE.equals(a.get("IsUnderConstruction")) || a.n("FinishTime") > c.now + Hotel.SLACK) {
                    return World.status(c, World.BAD_ARGS);
                }
                for (Row animal : s.animals) {
                    Row kind = row(ANIMALS, animal.i("AnimalType"));
                    if (animal.is("AttractionNr", nr) && animal.n("FinishTime") <= c.now + Hotel.SLACK && kind != null) {
                        c.player.earn(kind.n("CrownPayout"), kind.n("RubyPayout"), kind.n("SapphirePayout"));
                    }
                }
                a.set("FinishTime", c.now + row(ATTRACTIONS, a.i("AttractionType")).n("PayoutTime"));
                return World.status(c, 0);
            });
            op(server, p, "BuildNest", (c, s) -> {
                int nr = c.i("nestNr");
                Row nest = row(NESTS, nr);
                if (nest == null || Row.first(s.nests, r -> r.is("NestNr", nr)) != null) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!pay(c, s, nest)) {
                    return World.status(c, World.NO_FUNDS);
                }
                s.nests.add(Row.of("AttractionNr", -1, "AnimalType", -1, "NestNr", nr, "IsLocked", false));
                return World.status(c, 0);
            });
            // The next animal of an attraction is the level after the highest one it has; one that
            // is not adult grows in the given nest until it is finished.
            op(server, p, "BuildAnimal", (c, s) -> {
                int an = c.i("attractionNr");
                Row a = attraction(s, an);
                Row kind = a == null ? null : nextAnimal(s, an, a.i("AttractionType"));
                Row nest = Row.first(s.nests, r -> r.is("NestNr", c.i("nestNr")) && r.is("AttractionNr", -1));
                boolean adult = kind != null && Boolean.TRUE.equals(kind.get("Adult"));
                if (kind == null || (!adult && (nest == null || Boolean.TRUE.equals(nest.get("IsLocked"))))) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!pay(c, s, kind)) {
                    return World.status(c, World.NO_FUNDS);
                }
                long finish = c.now + kind.n("BuildTime");
                if (!adult) {
                    nest.set("AttractionNr", an).set("AnimalType", kind.n("Type"));
                }
                s.animals.add(Row.of("AnimalType", kind.n("Type"), "AttractionNr", an, "FinishTime", finish, "IsDelivered", false));
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
            });
            op(server, p, "FinishAnimal", (c, s) -> {
                int an = c.i("attractionNr");
                Row animal = Row.first(s.animals, r -> r.is("AttractionNr", an) && Boolean.FALSE.equals(r.get("IsDelivered")));
                String status = finish(c, s, animal, 0);
                if (animal != null && Boolean.TRUE.equals(animal.get("IsDelivered"))) {
                    freeNest(s, an);
                }
                return status;
            });
            // An item goes into a slot of an attraction; the one it replaces goes to the cellar
            // (AttractionNr -1). inCellar: the item is taken from the cellar instead of bought.
            op(server, p, p.equals("EllaTec") ? "BuildItem2" : "BuildItem", (c, s) -> {
                int an = c.i("attractionNr");
                int slot = c.i("slotNr");
                Row kind = Row.first(ITEMS, r -> r.is("Type", c.i("type")) && r.is("FeatureId", c.i("featureId")));
                Row stored = Row.first(s.items, r -> r.is("AttractionNr", -1) && r.is("ItemType", c.i("type"))
                        && r.is("ItemId", c.i("featureId")));
                if (kind == null || attraction(s, an) == null || (c.b("inCellar") && stored == null)) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!c.b("inCellar") && !pay(c, s, kind)) {
                    return World.status(c, World.NO_FUNDS);
                }
                for (Row r : s.items) {
                    if (r.is("AttractionNr", an) && r.is("SlotId", slot)) {
                        r.set("AttractionNr", -1);
                    }
                }
                long finish = c.now + kind.n("BuildTime");
                if (stored != null && c.b("inCellar")) {
                    stored.set("AttractionNr", an).set("SlotId", slot);
                    finish = stored.n("FinishTime");
                } else {
                    s.items.add(Row.of("AttractionNr", an, "SlotId", slot, "ItemType", c.i("type"), "ItemId", c.i("featureId"),
                            "FinishTime", finish));
                }
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
            });
            op(server, p, "FinishItem", (c, s) -> finish(c, s, Row.first(s.items,
                    r -> r.is("AttractionNr", c.i("attractionNr")) && r.is("SlotId", c.i("slotId"))), 0));
            // A new shop comes with its kind's first item (FeatureId 0).
            op(server, p, "BuildShop", (c, s) -> {
                int nr = c.i("shopNr");
                Row kind = c.i("shopType") > 0 ? row(SHOPS, c.i("shopType")) : null;
                if (kind == null || nr < 0 || nr >= places(s, c.now) || Row.first(s.shops, r -> r.is("ShopNr", nr)) != null) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!pay(c, s, kind)) {
                    return World.status(c, World.NO_FUNDS);
                }
                long finish = c.now + kind.n("BuildTime");
                s.shops.add(Row.of("ShopNr", nr, "ShopType", kind.n("Type"), "FinishTime", finish, "IsUnderConstruction", true));
                Row item = Row.first(SHOP_ITEMS, r -> r.is("ShopType", kind.n("Type")) && r.is("FeatureId", 0));
                s.shopItems.add(Row.of("ItemType", item.n("Type"), "ShopNr", nr));
                return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_FLOORS));
            });
            op(server, p, "FinishShop", (c, s) -> {
                Row shop = Row.first(s.shops, r -> r.is("ShopNr", c.i("shopNr")));
                return finish(c, s, shop, shop == null ? 0 : shopItem(s, shop.i("ShopNr")).n("PayoutTime"));
            });
            // The shop sells the new item; the one it sold before goes to the cellar (ShopNr -1).
            op(server, p, "BuildShopItem", (c, s) -> {
                int nr = c.i("shopNr");
                Row kind = row(SHOP_ITEMS, c.i("itemType"));
                Row shop = Row.first(s.shops, r -> r.is("ShopNr", nr));
                Row stored = Row.first(s.shopItems, r -> r.is("ShopNr", -1) && r.is("ItemType", c.i("itemType")));
                if (kind == null || shop == null || !shop.is("ShopType", kind.n("ShopType")) || (c.b("inCellar") && stored == null)) {
                    return World.status(c, World.BAD_ARGS);
                }
                if (!c.b("inCellar") && !pay(c, s, kind)) {
                    return World.status(c, World.NO_FUNDS);
                }
                s.shopItems.forEach(r -> {
                    if (r.is("ShopNr", nr)) {
                        r.set("ShopNr", -1);
                    }
                });
                if (stored != null && c.b("inCellar")) {
                    stored.set("ShopNr", nr);
                } else {
                    s.shopItems.add(Row.of("ItemType", kind.n("Type"), "ShopNr", nr));
                }
                shop.set("FinishTime", c.now + kind.n("PayoutTime"));
                return World.status(c, 0);
            });
            op(server, p, "CollectShop", (c, s) -> {
                int nr = c.i("shopNr");
                Row shop = Row.first(s.shops, r -> r.is("ShopNr", nr));
                if (shop == null || Boolean.TRUE.equals(shop.get("IsUnderConstruction")) || shop.n("FinishTime") > c.now + Hotel.SLACK) {
                    return World.status(c, World.BAD_ARGS);
                }
                Row kind = shopItem(s, nr);
                c.player.earn(kind.n("CrownPayout"), kind.n("RubyPayout"), kind.n("SapphirePayout"));
                shop.set("FinishTime", c.now + kind.n("PayoutTime"));
                return World.status(c, 0);
            });
            server.ops.put(p.equals("Zoo") ? "DeleteZooAttraction" : "DeleteEllaTecAttraction", c -> {
                if (c.player == null) {
                    return World.status(c, World.NO_SESSION);
                }
                State s = c.player.park(p);
                int nr = c.i("attractionNr");
                if (!s.attractions.removeIf(r -> r.is("AttractionNr", nr))) {
                    return World.status(c, World.BAD_ARGS);
                }
                clear(s, nr);
                return World.status(c, 0);
            });
        }
        Hotel.op(server, "FoundBalloon", c -> balloon(c, "Zoo"));
        Hotel.op(server, "EllaTecFoundBalloon", c -> balloon(c, "EllaTec"));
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

    /** Row i of a template list, or null. */
    static Row row(List<Row> rows, int i) {
        return i >= 0 && i < rows.size() ? rows.get(i) : null;
    }

    /** Places for attractions and for shops: four per lot, the one being built not yet. */
    static int places(State s, long now) {
        return (s.lot.i("LotId") + (s.lot.n("FinishTime") > now ? 0 : 1)) * 4;
    }

    /** The template item that a shop sells. */
    static Row shopItem(State s, int shopNr) {
        Row item = Row.first(s.shopItems, r -> r.is("ShopNr", shopNr));
        return row(SHOP_ITEMS, item == null ? 0 : item.i("ItemType"));
    }

    static Row nextAnimal(State s, int attractionNr, int attractionType) {
        long level = -1;
        for (Row a : s.animals) {
            if (a.is("AttractionNr", attractionNr)) {
                level = Math.max(level, row(ANIMALS, a.i("AnimalType")).n("FeatureId"));
            }
        }
        long next = level + 1;
        return Row.first(ANIMALS, r -> r.is("AttractionType", attractionType) && r.is("FeatureId", next) && attractionType > 0);
    }

    /** Pays a template row's costs; the area's score grows by what was spent, as the client counts it. */
    static boolean pay(Call c, State s, Row cost) {
        long crowns = cost.n("CrownCost");
        long rubies = cost.n("RubyCost");
        long sapphires = cost.n("SapphireCost");
        if (!c.player.pay(crowns, rubies, sapphires)) {
            return false;
        }
        long score = crowns / Catalog.CROWNS_PER_SCORE + rubies / Catalog.RUBIES_PER_SCORE + sapphires / Catalog.SAPPHIRES_PER_SCORE;
        s.lot.set("Score", s.lot.n("Score") + (score == 0 && crowns > 0 ? 1 : score));
        return true;
    }

    static void freeNest(State s, int attractionNr) {
        for (Row r : s.nests) {
            if (r.is("AttractionNr", attractionNr)) {
                r.set("AttractionNr", -1).set("AnimalType", -1);
                return;
            }
        }
    }

    /** Empties an attraction place: its animals leave, its items go to the cellar, its nest is free. */
    static void clear(State s, int nr) {
        s.animals.removeIf(r -> r.is("AttractionNr", nr));
        s.items.forEach(r -> {
            if (r.is("AttractionNr", nr)) {
                r.set("AttractionNr", -1);
            }
        });
        freeNest(s, nr);
    }

    /**
     * Builds an attraction of a kind on an empty place, or (replace) puts a new kind on a place.
     * It comes with its slots' default items and its kind's first animal.
     */
    private static String buildAttraction(Call c, State s, boolean replace) {
        int nr = c.i("attractionNr");
        Row kind = c.i("type") > 0 ? row(ATTRACTIONS, c.i("type")) : null;
        Row old = attraction(s, nr);
        if (kind == null || nr < 0 || nr >= places(s, c.now) || (old != null) != replace) {
            return World.status(c, World.BAD_ARGS);
        }
        if (!pay(c, s, kind)) {
            return World.status(c, World.NO_FUNDS);
        }
        long finish = c.now + kind.n("BuildTime");
        if (old != null) {
            s.attractions.remove(old);
            clear(s, nr);
        }
        s.attractions.add(Row.of("AttractionType", kind.n("Type"), "AttractionNr", nr, "FinishTime", finish,
                "IsUnderConstruction", true));
        for (Row slot : SLOTS) {
            if (slot.is("AttractionType", kind.n("Type"))) {
                s.items.add(Row.of("AttractionNr", nr, "SlotId", slot.n("SlotId"), "ItemType", slot.n("DefaultTypeId"),
                        "ItemId", slot.n("DefaultFeatureId"), "FinishTime", 0L));
            }
        }
        Row first = nextAnimal(s, nr, kind.i("Type"));
        s.animals.add(Row.of("AnimalType", first.n("Type"), "AttractionNr", nr, "FinishTime", c.now, "IsDelivered", true));
        return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_FLOORS));
    }

    /**
     * Ends a build now for the rubies the client offers. A build that was under construction
     * (attraction, shop) then waits payoutTime for its first payout.
     */
    private static String finish(Call c, State s, Row r, long payoutTime) {
        if (r == null || c.i("payment") < 0) {
            return World.status(c, World.BAD_ARGS);
        }
        if (!c.player.pay(0, c.i("payment"), 0)) {
            return World.status(c, World.NO_FUNDS);
        }
        s.lot.set("Score", s.lot.n("Score") + c.i("payment") / Catalog.RUBIES_PER_SCORE);
        r.set("FinishTime", Math.min(r.n("FinishTime"), c.now));
        if (r.containsKey("IsDelivered")) {
            r.set("IsDelivered", true);
        } else if (Boolean.TRUE.equals(r.get("IsUnderConstruction"))) {
            r.set("IsUnderConstruction", false).set("FinishTime", c.now + payoutTime);
        }
        return World.status(c, 0);
    }

    /** Crowns for found balloons: more at a higher area level, as the client shows them. */
    private static String balloon(Call c, String prefix) {
        int amount = c.i("amount");
        if (amount < 0) {
            return World.status(c, World.BAD_ARGS);
        }
        long score = c.player.park(prefix).lot.n("Score");
        // the area's level as the client counts it: the thresholds reached
        int level = 0;
        for (int threshold : LEVELS) {
            level += score >= threshold ? 1 : 0;
        }
        c.player.earn(amount * (long) (Catalog.MAX_BALLOON_CROWNS * (level / (10.0 + level)) + 1), 0, 0);
        return World.status(c, 0);
    }

    private static String staticData() {
        return Row.list("AnimalArray", "Animal", ANIMALS) + Row.list("AttractionArray", "Attraction", ATTRACTIONS)
                + Row.list("ItemsArray", "Item", ITEMS) + Row.list("LotsArray", "Lot", LOTS)
                + Row.list("NestArray", "Nest", NESTS) + "<Settings>" + Catalog.settings() + "</Settings>"
                + Row.list("SlotArray", "Slot", SLOTS) + Row.list("ShopArray", "Shop", SHOPS)
                + Row.list("ShopItemArray", "ShopItem", SHOP_ITEMS) + Row.ints("LevelArray", LEVELS);
    }

    /** Builds stay under construction until the client finishes them (for 0 rubies once due). */
    private static String entities(State s, long now) {
        return Row.el("cacheNr", Catalog.cacheHash()) + "<lot>" + s.lot.xml() + "</lot>"
                + Row.list("AnimalArray", "Animal", s.animals) + Row.list("AttractionArray", "Attraction", s.attractions)
                + Row.list("ItemArray", "Item", s.items) + Row.list("NestArray", "Nest", s.nests)
                + Row.list("ShopArray", "Shop", s.shops) + Row.list("ShopItemArray", "ShopItem", s.shopItems);
    }
}
