// Stand-in for the game server: the own hotel (sbv1, hotel, pet and cafe operations) and the
// world loads (LoadWorldV6, LoadStaticData2, LoadFriendworld, GetResponse).
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import stub.server.GameServer.Call;

/**
 * Answers a game client's hotel, pet, cafe and jukebox requests, and builds the world loads, by
 * putting handlers keyed by request name into the server's ops map. Most handlers go through op,
 * which first answers NO_SESSION when the call has no signed-in player. A typical handler looks up
 * a Catalog row, charges the player through pay (NO_FUNDS when that fails), and edits the player's
 * row lists, which are keyed by BuildingId and FloorNr. It then answers with a status carrying the
 * finish time and the ruby skip price. Timed steps are accepted up to SLACK seconds early. Cafe
 * food sits on a stove with no servings until ServeFood2 moves it to a free plate, where SellFood2
 * and UpdateFood sell its servings and drop it when it is empty.
 */
final class Hotel {
    /** Seconds a timed step may be early, for the clock difference between client and server. */
    static final long SLACK = 60;

    /** Registers a handler that answers with PlayerStatus children and needs a signed-in player. */
    static void op(GameServer server, String name, Function<Call, String> f) {
        server.ops.put(name, c -> c.player == null ? World.status(c, World.NO_SESSION) : f.apply(c));
    }

    static void register(GameServer server) {
        World world = server.world;
        server.ops.put("LoadWorldV6", c -> c.player == null ? World.status(c, World.NO_SESSION)
                : Row.el("sessionId", c.s("SessionId")) + Catalog.staticWorld() + playerWorld(world, c.player, c.player, c.now));
        server.ops.put("LoadStaticData2", c -> Row.el("Servertime", c.now) + Row.el("Status", 0) + Catalog.staticWorld());
        // the visitor's session comes with the friend's world, as with his own: the client sends it
        // from the world it shows (dataSet.sessionId) while visiting
        server.ops.put("LoadFriendworld", c -> {
            Player friend = world.byId(c.i("friendUserId"));
            return c.player == null || friend == null ? World.status(c, c.player == null ? World.NO_SESSION : World.BAD_ARGS)
                    : Row.el("sessionId", c.s("sessionID")) + playerWorld(world, friend, c.player, c.now);
        });
        op(server, "GetResponse", c -> World.status(c, 0));
        server.ops.put("LoadItemEntityArray", c -> c.player == null ? Row.el("NOFItems", 0) : itemEntities(c.player));

        op(server, "BuildBuilding", c -> {
            int b = c.i("buildingId");
            Row cost = Catalog.find(Catalog.BUILDINGS, "BuildingId", b);
            if (cost == null || Row.first(c.player.buildings, r -> r.is("BuildingId", b)) != null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, cost, "CostCrown", "CostRuby", "CostSapphire")) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.buildings.add(Row.of("BuildingId", b));
            return World.status(c, 0);
        });
        op(server, "BuildFloor2", c -> buildFloor(c, c.i("type"), c.i("buildingId"), null));
        // a floor of a pet floor type (PetFloors) comes as BuildPetFloor2 alone and is built with its pet
        op(server, "BuildPetFloor2", c -> {
            Row pet = Catalog.find(Catalog.PETS, "PetId", c.i("petId"));
            return pet == null ? World.status(c, World.BAD_ARGS) : buildFloor(c, c.i("floorType"), c.i("buildingId"), pet);
        });
        op(server, "DeleteTopFloor", c -> {
            int b = c.i("buildingId");
            int top = topFloor(c.player, b);
            if (top <= 0) {
                return World.status(c, World.BAD_ARGS);
            }
            for (int nr = top; nr <= top + 1; nr++) {
                clearFloor(c.player, b, nr);
                int n = nr;
                c.player.floors.removeIf(r -> at(r, b, n));
            }
            addSite(c.player, b, top);
            return World.status(c, 0);
        });
        op(server, "ReplaceFloor", c -> {
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            Row floor = floor(c.player, b, nr);
            Row type = Catalog.find(Catalog.FLOOR_TYPES, "TypeId", c.i("typeId"));
            Row building = Catalog.find(Catalog.BUILDINGS, "BuildingId", b);
            // a pet floor type gets the pet (PetId from 0); any other type gets none
            boolean petFloor = Row.first(Catalog.PET_FLOORS, r -> r.is("FloorId", c.i("typeId"))) != null;
            Row pet = petFloor ? Catalog.find(Catalog.PETS, "PetId", c.i("petId")) : null;
            if (floor == null || type == null || building == null || (petFloor && pet == null)) {
                return World.status(c, World.BAD_ARGS);
            }
            long cr = building.n("ReplaceCostCrown") + (pet == null ? 0 : pet.n("CostCrown"));
            long ru = building.n("ReplaceCostRuby") + (pet == null ? 0 : pet.n("CostRuby"));
            long sa = building.n("ReplaceCostSapphire") + (pet == null ? 0 : pet.n("CostSapphire"));
            if (!c.player.pay(cr, ru, sa)) {
                return World.status(c, World.NO_FUNDS);
            }
            clearFloor(c.player, b, nr);
            floor.set("FloorType", c.i("typeId"));
            if (pet != null) {
                addPet(c, pet, b, nr, c.s("petName"));
            }
            return World.status(c, 0);
        });

        op(server, "BuildItem3", c -> {
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            int slot = c.i("slotId");
            Row type = Catalog.find(Catalog.ITEMS, "typeID", c.i("itemtype"));
            if (floor(c.player, b, nr) == null || type == null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, type, "CostCrown", "CostRuby", "CostSapphire")) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.items.removeIf(r -> at(r, b, nr) && r.is("SlotId", slot));
            long finish = c.now + type.n("BuildTime");
            c.player.items.add(Row.of("FloorNr", nr, "SlotId", slot, "ItemType", c.i("itemtype"), "ItemId", c.i("itemId"),
                    "FinishTime", finish, "BuildingId", b));
            return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
        });
        op(server, "FinishItem2", c -> {
            Row item = Row.first(c.player.items, r -> at(r, c.i("buildingId"), c.i("floorNr")) && r.is("SlotId", c.i("slotId")));
            return item == null ? World.status(c, World.BAD_ARGS) : skip(c, item, "FinishTime", Catalog.SKIP_DAY_PRICE_ITEMS);
        });

        op(server, "BuildGuest", c -> buildGuests(c, new int[] {c.i("type")}, new int[] {c.i("guestID")}));
        op(server, "BundleBuildGuests", c -> buildGuests(c, c.op.nums("types"), c.op.nums("guestIDs")));
        op(server, "DismissGuest", c -> dismissGuests(c, new int[] {c.i("guestID")}, true));
        op(server, "BundleDismissGuest", c -> dismissGuests(c, c.op.nums("guestIDs"), true));
        op(server, "RemoveGuest", c -> dismissGuests(c, new int[] {c.i("guestID")}, false));

        op(server, "BuildConsumable2", c -> {
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            Row k = Catalog.find(Catalog.CONSUMABLES, "ConsumableId", c.i("consumableId"));
            if (k == null || floor(c.player, b, nr) == null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, k, "CostCrown", "CostRuby", "CostSapphire")) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.consumables.removeIf(r -> at(r, b, nr));
            long finish = c.now + k.n("LifeTime");
            c.player.consumables.add(Row.of("ConsumableId", k.i("ConsumableId"), "FloorNr", nr, "FinishTime", finish,
                    "BuildingId", b));
            return World.status(c.player, 0, c.now, finish, 0);
        });
        op(server, "PetCollect2", c -> collectPets(c, new int[] {c.i("floorNr")}, new int[] {c.i("buildingId")}, new int[] {c.i("mood")}));
        op(server, "BundlePetCollect2", c -> collectPets(c, c.op.nums("floorNrArray"), c.op.nums("buildingIdArray"), c.op.nums("moodArray")));
        op(server, "RenamePet", c -> {
            Row pet = Row.first(c.player.pets, r -> at(r, c.i("buildingId"), c.i("floorNr")));
            Row kind = pet == null ? null : Catalog.find(Catalog.PETS, "PetId", pet.n("PetId"));
            if (kind == null || c.s("name") == null || c.s("name").isEmpty()) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, kind, "RenameCrownPrice", "RenameRubyPrice", "RenameSapphirePrice")) {
                return World.status(c, World.NO_FUNDS);
            }
            pet.set("Name", c.s("name"));
            return World.status(c, 0);
        });

        // cafe
        op(server, "BuildCook2", c -> {
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            Row cook = Catalog.find(Catalog.COOKS, "CookId", c.i("cookId"));
            if (cook == null || floor(c.player, b, nr) == null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, cook, "CostCrown", "CostRuby", "CostSapphire")) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.cooks.removeIf(r -> at(r, b, nr));
            long finish = c.now + cook.n("CookTime");
            c.player.cooks.add(Row.of("UserId", c.player.id, "FloorNr", nr, "CookId", cook.i("CookId"), "FinishTime", finish,
                    "BuildingId", b));
            return World.status(c.player, 0, c.now, finish, 0);
        });
        op(server, "CookPay2", c -> {
            Row cook = Row.first(c.player.cooks, r -> at(r, c.i("buildingId"), c.i("floorNr")));
            Row kind = cook == null ? null : Catalog.find(Catalog.COOKS, "CookId", cook.n("CookId"));
            if (kind == null) {
                return World.status(c, World.BAD_ARGS);
            }
            // the cook's takings go to the player once his time is up (CookStation.interact credits them)
            if (cook.n("FinishTime") > c.now + SLACK) {
                return World.status(c, World.BAD_ARGS);
            }
            c.player.earn(kind.n("CrownPayment"), kind.n("RubyPayment"), kind.n("SapphirePayment"));
            long finish = c.now + kind.n("CookTime");
            cook.set("FinishTime", finish);
            return World.status(c.player, 0, c.now, finish, 0);
        });
        op(server, "BuildStove2", c -> {
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            int stoveNr = c.i("stoveNr");
            Row stove = Catalog.find(Catalog.STOVES, "StoveId", c.i("stoveId"));
            Row slot = Catalog.find(Catalog.STOVE_SLOTS, "SlotNr", stoveNr);
            if (stove == null || slot == null || floor(c.player, b, nr) == null) {
                return World.status(c, World.BAD_ARGS);
            }
            boolean newSlot = Row.first(c.player.stoves, r -> at(r, b, nr) && r.is("StoveNr", stoveNr)) == null;
            if (!c.player.pay(stove.n("CostCrown") + (newSlot ? slot.n("CostCrown") : 0),
                    stove.n("CostRuby") + (newSlot ? slot.n("CostRuby") : 0),
                    stove.n("CostSapphire") + (newSlot ? slot.n("CostSapphire") : 0))) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.stoves.removeIf(r -> at(r, b, nr) && r.is("StoveNr", stoveNr));
            c.player.stoves.add(Row.of("UserId", c.player.id, "FloorNr", nr, "StoveId", stove.i("StoveId"),
                    "StoveNr", stoveNr, "BuildingId", b));
            return World.status(c, 0);
        });
        op(server, "BuildFood2", c -> {
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            int stoveNr = c.i("stoveNr");
            Row food = Catalog.find(Catalog.FOODS, "FoodId", c.i("foodId"));
            if (food == null || Row.first(c.player.stoves, r -> at(r, b, nr) && r.is("StoveNr", stoveNr)) == null
                    || onStove(c.player, b, nr, stoveNr) != null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, food, "CostCrown", "CostRuby", "CostSapphire")) {
                return World.status(c, World.NO_FUNDS);
            }
            // cooking starts at once; LastChanged is when it started. Food on a stove has no servings
            // yet (Placement is the stove); served, Placement is its plate (SpellDispatcher.dispatch)
            long finish = c.now + food.n("CookTime");
            c.player.foods.add(Row.of("UserId", c.player.id, "FloorNr", nr, "FoodId", food.i("FoodId"), "LastChanged", c.now,
                    "ServingsLeft", 0, "Placement", stoveNr, "BuildingId", b));
            return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
        });
        op(server, "PrepareFood2", c -> {
            // (re)starts cooking the food on the stove
            Row food = onStove(c.player, c.i("buildingId"), c.i("floorNr"), c.i("stoveNr"));
            if (food == null) {
                return World.status(c, World.BAD_ARGS);
            }
            food.set("LastChanged", c.now);
            long finish = c.now + cookTime(food);
            return World.status(c.player, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS));
        });
        op(server, "FinishFood2", c -> {
            Row food = onStove(c.player, c.i("buildingId"), c.i("floorNr"), c.i("stoveNr"));
            if (food == null) {
                return World.status(c, World.BAD_ARGS);
            }
            long finish = food.n("LastChanged") + cookTime(food);
            if (!c.player.pay(0, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_ITEMS), 0)) {
                return World.status(c, World.NO_FUNDS);
            }
            food.set("LastChanged", Math.min(food.n("LastChanged"), c.now - cookTime(food)));
            return World.status(c, 0);
        });
        server.ops.put("ServeFood2", c -> {
            if (c.player == null) {
                return String.valueOf(World.NO_SESSION);
            }
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            Row food = onStove(c.player, b, nr, c.i("stoveNr"));
            if (food == null || food.n("LastChanged") + cookTime(food) > c.now + SLACK) {
                return String.valueOf(World.BAD_ARGS);
            }
            Row buffet = Row.first(c.player.buffets, r -> at(r, b, nr));
            Row kind = buffet == null ? null : Catalog.find(Catalog.BUFFETS, "BuffetId", buffet.n("BuffetId"));
            int plates = kind == null ? 1 : kind.i("Plates");
            for (int plate = 0; plate < plates; plate++) {
                if (onPlate(c.player, b, nr, plate) == null) {
                    food.set("Placement", plate).set("ServingsLeft", Catalog.find(Catalog.FOODS, "FoodId", food.n("FoodId")).n("Servings"))
                            .set("LastChanged", c.now);
                    return String.valueOf(plate);
                }
            }
            return String.valueOf(World.BAD_ARGS);
        });
        // one serving from each named plate; the three arrays run side by side
        op(server, "SellFood2", c -> {
            int[] floors = c.op.nums("floorNr");
            int[] buildings = c.op.nums("buildingId");
            int[] plates = c.op.nums("plateNr");
            if (floors.length != buildings.length || floors.length != plates.length) {
                return World.status(c, World.BAD_ARGS);
            }
            for (int j = 0; j < plates.length; j++) {
                int b = buildings[j];
                int nr = floors[j];
                Row food = onPlate(c.player, b, nr, plates[j]);
                if (food == null) {
                    return World.status(c, World.BAD_ARGS);
                }
                sellServings(c.player, food, 1);
            }
            return World.status(c, 0);
        });
        server.ops.put("UpdateFood", c -> {
            if (c.player == null) {
                return "";
            }
            // Guests eat one serving a minute from every plate since it was last changed.
            List<Integer> plates = new ArrayList<>();
            List<Integer> left = new ArrayList<>();
            long[] paid = new long[3];
            for (Row food : new ArrayList<>(c.player.foods)) {
                if (food.n("ServingsLeft") <= 0) {
                    continue;
                }
                int eaten = (int) Math.min(food.n("ServingsLeft"), (c.now - food.n("LastChanged")) / 60);
                long[] p = sellServings(c.player, food, eaten);
                for (int j = 0; j < 3; j++) {
                    paid[j] += p[j];
                }
                food.set("LastChanged", food.n("LastChanged") + eaten * 60L);
                plates.add(food.i("Placement"));
                left.add(food.i("ServingsLeft"));
            }
            return Row.ints("plateNr", plates.stream().mapToInt(Integer::intValue).toArray())
                    + Row.ints("servingsLeft", left.stream().mapToInt(Integer::intValue).toArray())
                    + Row.el("CrownPayout", paid[0]) + Row.el("RubyPayout", paid[1]) + Row.el("SapphirePayout", paid[2]);
        });
        op(server, "BuildBuffet2", c -> {
            int b = c.i("buildingId");
            int nr = c.i("floorNr");
            Row buffet = Catalog.find(Catalog.BUFFETS, "BuffetId", c.i("buffetId"));
            if (buffet == null || floor(c.player, b, nr) == null) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, buffet, "CostCrown", "CostRuby", "CostSapphire")) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.buffets.removeIf(r -> at(r, b, nr));
            c.player.buffets.add(Row.of("BuffetId", buffet.i("BuffetId"), "FloorNr", nr, "Score", 0, "BuildingId", b));
            return World.status(c, 0);
        });

        // jukebox
        op(server, "BuyJukeboxSong", c -> {
            int song = c.i("songId");
            Row s = Catalog.find(Catalog.SONGS, "UID", song);
            if (s == null || song >= 63 || (c.player.jukeboxSongs & (1L << song)) != 0) {
                return World.status(c, World.BAD_ARGS);
            }
            if (!payRow(c.player, s, "CrownCost", "RubyCost", "SapphireCost")) {
                return World.status(c, World.NO_FUNDS);
            }
            c.player.jukeboxSongs |= 1L << song;
            return World.status(c, 0);
        });
        op(server, "SelectJukeboxSong", c -> {
            int song = c.i("songId");
            // the client selects every song it plays, also one it only plays as a sample before buying
            Row s = Catalog.find(Catalog.SONGS, "UID", song);
            if (s == null) {
                return World.status(c, World.BAD_ARGS);
            }
            c.player.jukeboxCurrentSong = song;
            return World.status(c, 0);
        });
    }

    // ---- the player's part of a world ----

    static String playerWorld(World world, Player p, Player viewer, long now) {
        StringBuilder sb = new StringBuilder();
        sb.append(Row.el("Servertime", now)).append(Row.el("Status", 0))
                .append(Row.el("UserId", p.id)).append(Row.el("UserName", p.name))
                .append("<User>").append(p.profile(viewer)).append("</User>")
                .append(Row.el("CrownsSpent", p.crownsSpent)).append(Row.el("RubysSpent", p.rubiesSpent))
                .append(Row.el("SapphiresSpent", p.sapphiresSpent))
                .append(Row.el("CurrentCrowns", p.crowns)).append(Row.el("CurrentRubies", p.rubies))
                .append(Row.el("CurrentSapphires", p.sapphires)).append(Row.el("NumLikes", p.likes))
                .append(Row.el("TimesPurchasedRubies", 0)).append(Row.el("TimesPurchasedSapphires", 0))
                .append(Row.el("PlayerScore", p.score()));
        if (viewer == p) {
            sb.append(Row.el("UserPhone", p.phone)).append(Row.el("UserEmail", p.email));
        }
        List<Row> guests = new ArrayList<>();
        for (Row g : p.guests) {
            guests.add(Row.of("GuestId", g.n("GuestId"), "GuestType", g.n("GuestType"), "FinishTime", g.n("FinishTime")));
        }
        sb.append(Row.list("BuildingsConstructed", "Building", p.buildings))
                .append(Row.list("FloorsConstructed", "Floor", p.floors))
                .append(Row.list("GuestsVisiting", "Guest", guests))
                .append(Row.list("ItemsBuilt", "Item", p.items))
                .append("<MinigameUnlocked>");
        for (int m = 0; m < Catalog.MINIGAMES; m++) {
            sb.append("<Minigame>").append(Row.el("Id", m)).append(Row.el("Unlocked", p.minigamesUnlocked.contains(m)))
                    .append("</Minigame>");
        }
        sb.append("</MinigameUnlocked>")
                .append(Row.el("NumMinigameWon", p.minigamesWon))
                .append(Row.el("NumMinigameDifficultWon", p.minigamesHardWon))
                .append(Row.ints("RewardedItemIds"))
                .append(Social.profiles("Friends", Social.ids(world, p.friends), viewer))
                .append(Social.profiles("Likees", world.all().stream().filter(o -> o.liked.contains(p.id)).toList(), viewer))
                .append(Social.profiles("FriendRequests", Social.ids(world, p.friendRequests), viewer))
                .append(Row.el("InvitesGiven", p.invitesGiven))
                .append(Row.list("ConsumablesAcquired", "Consumable", p.consumables))
                .append(Row.list("PetEntities", "Pet", p.pets))
                .append(Row.list("CafeCookEntities", "Cook", p.cooks))
                .append(Row.list("CafeFoodEntities", "Food", p.foods))
                .append(Row.list("CafeStoveEntities", "Stove", p.stoves))
                .append(Row.list("CafeBuffetEntities", "Buffet", p.buffets))
                .append(Row.el("JukeboxCurrentSong", p.jukeboxCurrentSong))
                .append(Row.el("JukeboxSongEntities", (int) p.jukeboxSongs));
        return sb.toString();
    }

    /** The built items as comma-separated columns. */
    private static String itemEntities(Player p) {
        // each column is Base64 of big-endian values of these byte widths (EventLog state 1); the
        // client decodes every column even for 0 items and cannot decode "", so that sends one 0 byte
        String[] cols = {"FloorNr", "SlotId", "ItemType", "ItemId", "FinishTime", "BuildingId"};
        int[] widths = {1, 1, 1, 2, 4, 1};
        StringBuilder sb = new StringBuilder(Row.el("NOFItems", p.items.size()));
        for (int i = 0; i < cols.length; i++) {
            java.io.ByteArrayOutputStream v = new java.io.ByteArrayOutputStream();
            for (Row r : p.items) {
                for (int b = widths[i] - 1; b >= 0; b--) {
                    v.write((int) (r.n(cols[i]) >> (8 * b)));
                }
            }
            sb.append(Row.el(cols[i], java.util.Base64.getEncoder().encodeToString(p.items.isEmpty() ? new byte[1] : v.toByteArray())));
        }
        return sb.toString();
    }

    // ---- helpers ----

    static boolean at(Row r, int building, int floorNr) {
        return r.is("BuildingId", building) && r.is("FloorNr", floorNr);
    }

    static Row floor(Player p, int building, int nr) {
        return Row.first(p.floors, r -> at(r, building, nr));
    }

    /** The building site (floor type 1 with the build arrow) where the next floor goes. */
    static void addSite(Player p, int building, int nr) {
        if (nr < Catalog.MAX_FLOORS) {
            p.floors.add(Row.of("FloorNr", nr, "FloorType", 1, "FinishTime", 0L, "BuildingId", building));
            p.items.add(Row.of("FloorNr", nr, "SlotId", 0, "ItemType", Catalog.SITE_ITEM, "ItemId", 0, "FinishTime", 0L,
                    "BuildingId", building));
        }
    }

    /** The highest built floor; the building site above it does not count. */
    static int topFloor(Player p, int building) {
        int top = -1;
        for (Row r : p.floors) {
            if (r.is("BuildingId", building) && !r.is("FloorType", 1)) {
                top = Math.max(top, r.i("FloorNr"));
            }
        }
        return top;
    }

    static boolean payRow(Player p, Row r, String crown, String ruby, String sapphire) {
        return p.pay(r.n(crown), r.n(ruby), r.n(sapphire));
    }

    /** Ends a build now for its ruby skip price; a finished one costs nothing. */
    static String skip(Call c, Row r, String timeField, int dayPrice) {
        long price = World.skipPrice(r.n(timeField), c.now, dayPrice);
        if (!c.player.pay(0, price, 0)) {
            return World.status(c, World.NO_FUNDS);
        }
        r.set(timeField, Math.min(r.n(timeField), c.now));
        return World.status(c, 0);
    }

    private static String buildFloor(Call c, int type, int b, Row pet) {
        Player p = c.player;
        int nr = topFloor(p, b) + 1;
        Row cost = Catalog.floorNr(b, nr);
        Row kind = Catalog.find(Catalog.FLOOR_TYPES, "TypeId", type);
        if (Row.first(p.buildings, r -> r.is("BuildingId", b)) == null || cost == null || kind == null) {
            return World.status(c, World.BAD_ARGS);
        }
        // the first FreeFloors floors of a type cost nothing (CurrencyTracker.hasUnclaimedLevel)
        long share = p.floors.stream().filter(r -> r.is("FloorType", type)).count() < kind.n("FreeFloors") ? 0 : 1;
        if (!p.pay(share * cost.n("CrownesCost") + (pet == null ? 0 : pet.n("CostCrown")),
                share * cost.n("RubyCost") + (pet == null ? 0 : pet.n("CostRuby")),
                share * cost.n("SapphireCost") + (pet == null ? 0 : pet.n("CostSapphire")))) {
            return World.status(c, World.NO_FUNDS);
        }
        long finish = c.now + cost.n("BuildTime");
        clearFloor(p, b, nr);
        p.floors.removeIf(r -> at(r, b, nr));
        p.floors.add(Row.of("FloorNr", nr, "FloorType", type, "FinishTime", finish, "BuildingId", b));
        addSite(p, b, nr + 1);
        if (kind.n("Type") == 2) {
            furnishCafe(p, b, nr, c.now + Catalog.COOKS.get(0).n("CookTime"));
        }
        if (pet != null) {
            addPet(c, pet, b, nr, c.s("name"));
        }
        return World.status(p, 0, c.now, finish, World.skipPrice(finish, c.now, Catalog.SKIP_DAY_PRICE_FLOORS));
    }

    private static void addPet(Call c, Row pet, int b, int nr, String name) {
        c.player.pets.removeIf(r -> at(r, b, nr));
        c.player.pets.add(Row.of("PetId", pet.i("PetId"), "FloorNr", nr, "FinishTime", c.now + pet.n("PetTime"),
                "Score", 0, "Name", name == null ? "" : name, "BuildingId", b));
    }

    /** Drops everything that stands on a floor. */
    private static void clearFloor(Player p, int b, int nr) {
        for (List<Row> list : List.of(p.items, p.consumables, p.pets, p.cooks, p.foods, p.stoves, p.buffets)) {
            list.removeIf(r -> at(r, b, nr));
        }
    }

    private static String buildGuests(Call c, int[] types, int[] ids) {
        if (types.length != ids.length || types.length == 0) {
            return World.status(c, World.BAD_ARGS);
        }
        long cr = 0, ru = 0, sa = 0;
        for (int t : types) {
            Row g = Catalog.find(Catalog.GUESTS, "TypeId", t);
            if (g == null) {
                return World.status(c, World.BAD_ARGS);
            }
            cr += g.n("CostCrown");
            ru += g.n("CostRuby");
            sa += g.n("CostSapphire");
        }
        if (!c.player.pay(cr, ru, sa)) {
            return World.status(c, World.NO_FUNDS);
        }
        long finish = 0;
        for (int j = 0; j < types.length; j++) {
            int id = ids[j] > 0 ? ids[j] : c.player.nextGuestId;
            c.player.nextGuestId = Math.max(c.player.nextGuestId, id + 1);
            c.player.guests.removeIf(r -> r.is("GuestId", id));
            long end = c.now + Catalog.find(Catalog.GUESTS, "TypeId", types[j]).n("VisitLength");
            c.player.guests.add(Row.of("GuestId", id, "GuestType", types[j], "FinishTime", end));
            finish = Math.max(finish, end);
        }
        // one FinishTime for the batch, the client's for each of its guests: the longest stay
        return World.status(c.player, 0, c.now, finish, 0);
    }

    /** Guests leave; those whose visit is over pay their room, if paid is set. */
    private static String dismissGuests(Call c, int[] ids, boolean paid) {
        for (int id : ids) {
            Row g = Row.first(c.player.guests, r -> r.is("GuestId", id));
            if (g == null) {
                return World.status(c, World.BAD_ARGS);
            }
            Row kind = Catalog.find(Catalog.GUESTS, "TypeId", g.n("GuestType"));
            if (paid && kind != null && g.n("FinishTime") <= c.now + SLACK) {
                c.player.earn(kind.n("CrownPayment"), kind.n("RubyPayment"), kind.n("SapphirePayment"));
            }
            c.player.guests.remove(g);
        }
        return World.status(c, 0);
    }

    private static String collectPets(Call c, int[] floors, int[] buildings, int[] moods) {
        if (floors.length != buildings.length || floors.length != moods.length) {
            return World.status(c, World.BAD_ARGS);
        }
        for (int j = 0; j < floors.length; j++) {
            int b = buildings[j];
            int nr = floors[j];
            Row pet = Row.first(c.player.pets, r -> at(r, b, nr));
            Row kind = pet == null ? null : Catalog.find(Catalog.PETS, "PetId", pet.n("PetId"));
            if (kind == null || pet.n("FinishTime") > c.now + SLACK) {
                return World.status(c, World.BAD_ARGS);
            }
            // the mood follows the food on the floor, as the client works it out (Creature.computeLevel);
            // the client's third value (moods) is the pet's id
            long fed = 0;
            for (Row food : c.player.consumables) {
                Row k = at(food, b, nr) && food.n("FinishTime") > c.now ? Catalog.find(Catalog.CONSUMABLES, "ConsumableId", food.n("ConsumableId")) : null;
                fed += k == null ? 0 : k.n("CostCrown") + (k.n("PetGroup") == kind.n("PetType") ? 1 : 0);
            }
            int mood = -1;
            for (int level : Catalog.PET_TROPHY_LEVEL) {
                mood += level <= fed ? 1 : 0;
            }
            int reward = Catalog.PET_MOOD_REWARD[Math.max(0, mood)];
            c.player.earn(reward, 0, 0);
            pet.set("Score", pet.n("Score") + reward).set("FinishTime", c.now + kind.n("PetTime"));
        }
        return World.status(c, 0);
    }

    private static Row onStove(Player p, int b, int nr, int stoveNr) {
        return Row.first(p.foods, r -> at(r, b, nr) && r.is("Placement", stoveNr) && r.n("ServingsLeft") <= 0);
    }

    private static Row onPlate(Player p, int b, int nr, int plate) {
        return Row.first(p.foods, r -> at(r, b, nr) && r.is("Placement", plate) && r.n("ServingsLeft") > 0);
    }

    /** The cook, buffet and stove (in slot 0) that a new cafe floor comes with (EventLog.placeRoom). */
    static void furnishCafe(Player p, int b, int nr, long cookFinish) {
        p.cooks.add(Row.of("UserId", p.id, "FloorNr", nr, "CookId", 0, "FinishTime", cookFinish, "BuildingId", b));
        p.buffets.add(Row.of("BuffetId", 0, "FloorNr", nr, "Score", 0, "BuildingId", b));
        p.stoves.add(Row.of("UserId", p.id, "FloorNr", nr, "StoveId", 1, "StoveNr", 0, "BuildingId", b));
    }

    private static long cookTime(Row food) {
        Row kind = Catalog.find(Catalog.FOODS, "FoodId", food.n("FoodId"));
        return kind == null ? 0 : kind.n("CookTime");
    }

    /** Pays for up to n servings from a plate and clears an empty plate. */
    private static long[] sellServings(Player p, Row food, int n) {
        Row kind = Catalog.find(Catalog.FOODS, "FoodId", food.n("FoodId"));
        int sold = (int) Math.min(n, food.n("ServingsLeft"));
        long[] paid = {kind.n("CrownPayment") * sold, kind.n("RubyPayment") * sold, kind.n("SapphirePayment") * sold};
        p.earn(paid[0], paid[1], paid[2]);
        food.set("ServingsLeft", food.n("ServingsLeft") - sold);
        if (food.n("ServingsLeft") <= 0) {
            p.foods.remove(food);
        }
        return paid;
    }
}
