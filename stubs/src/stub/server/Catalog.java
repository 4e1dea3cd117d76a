// Stand-in for the game server: the static tables (prices, build times, payouts) of its small
// world. Plain placeholder values, not the real game's balancing.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {
    static final int SERVER_VERSION = 30;
    static final int GAME_ID = 23;
    /**
     * Enough for a new player to unlock the dearest game (1400, MINIGAMES_TABLE) and to buy a zoo or
     * ranch lot and the second after it (500 + 1000, Park.LOTS): 2900, rounded up to 3000.
     */
    static final int INITIAL_CROWNS = 3000;
    static final int INITIAL_RUBIES = 20;
    static final int INITIAL_SAPPHIRES = 0;
    /** BuildingId is the hotel's column (0 or 1) and FloorNr counts from 0, as the client indexes them. */
    static final int FIRST_BUILDING = 0;
    /** Floor type of a column's ground floor (board row 0); types 0 and 1 are not built floors. */
    /** The ground floor of building 0 (StageManager.init sets 7 there, 11 in building 1). */
    static final int LOBBY = 7;
    static final int GUEST_TYPES = 12;
    /** Floor types 0 to 12: the build list offers 2-6, 8-10 and 12 (HudSlot.zoomLevels). */
    static final int FLOOR_TYPE_COUNT = 13;
    /** Item types of the hotel's own slots: an empty slot, the safe, the build-floor arrow. */
    static final int EMPTY_ITEM = 14, SAFE_ITEM = 15, SITE_ITEM = 16;
    /** The lobby's slots hold the reception (22), the jukebox (23) and the safe. */
    static final int[] LOBBY_ITEMS = {22, 23, SAFE_ITEM, EMPTY_ITEM, EMPTY_ITEM};
    /** The score each level starts at (the client's level: CurrencyTracker.getLevelForXp). */
    static final int[] STAR_TABLE = {0, 100, 300, 700, 1500};
    static final int CROWNS_PER_SCORE = 10;
    static final int RUBIES_PER_SCORE = 1;
    static final int SAPPHIRES_PER_SCORE = 1;
    static final int SKIP_DAY_PRICE_ITEMS = 5;
    static final int SKIP_DAY_PRICE_FLOORS = 10;
    static final int MAX_FLOORS = 10;
    static final int MINIGAMES = 16;
    /** Seconds between two collector payouts, and the rubies each pays. */
    static final int COLLECTOR_INTERVAL = 3600;
    static final int COLLECTOR_PAYOUT = 50;
    static final int MAX_BALLOON_CROWNS = 100;

    // ---- own hotel ----
    static final List<Row> BUILDINGS = new ArrayList<>();
    static final List<Row> FLOOR_TYPES = new ArrayList<>();
    static final List<Row> FLOOR_NRS = new ArrayList<>();
    static final List<Row> SLOTS = new ArrayList<>();
    static final List<Row> ITEMS = new ArrayList<>();
    static final List<Row> GUESTS = new ArrayList<>();
    static final List<Row> EVENT_REWARDS = new ArrayList<>();
    static final List<Row> VENDORS = new ArrayList<>();
    static final List<Row> CONSUMABLES = new ArrayList<>();
    static final List<Row> PETS = new ArrayList<>();
    static final List<Row> PET_FLOORS = new ArrayList<>();
    static final List<Row> FOODS = new ArrayList<>();
    static final List<Row> STOVES = new ArrayList<>();
    static final List<Row> COOKS = new ArrayList<>();
    static final List<Row> BUFFETS = new ArrayList<>();
    static final List<Row> STOVE_SLOTS = new ArrayList<>();
    static final List<Row> MESSAGES = new ArrayList<>();
    static final List<Row> SONGS = new ArrayList<>();
    static final List<Row> MINIGAMES_TABLE = new ArrayList<>();
    static final List<Row> INVITE_REWARDS = new ArrayList<>();
    static final List<Row> LIKE_REWARDS = new ArrayList<>();
    /** Crowns a pet pays when collected, by mood 0..3 (the same for each PetType). */
    static final int[] PET_MOOD_REWARD = {5, 10, 20, 40};
    /** Fed totals (crowns of the food on the floor, +1 for food of the pet's own group) for mood 0..3. */
    static final int[] PET_TROPHY_LEVEL = {0, 10, 25, 50};

    /** Settings of the static data, by name, that the operators change at the console (GameServer.command). */
    static final Map<String, Integer> SETTINGS = new LinkedHashMap<>();

    static {
        SETTINGS.put("MaxSapphiresADay", 100);
        SETTINGS.put("MaxRubiesADay", 2000);
        SETTINGS.put("MaxCrownsADay", 1000000);
        BUILDINGS.add(Row.of("BuildingId", 0, "CostCrown", 0, "CostRuby", 0, "CostSapphire", 0, "isNew", false,
                "ReplaceCostCrown", 50, "ReplaceCostRuby", 0, "ReplaceCostSapphire", 0));
        BUILDINGS.add(Row.of("BuildingId", 1, "CostCrown", 800, "CostRuby", 10, "CostSapphire", 0, "isNew", true,
                "ReplaceCostCrown", 100, "ReplaceCostRuby", 0, "ReplaceCostSapphire", 0));
        // Floors[i] is type i (the client indexes the list by type): 0 empty, 1 a building site,
        // 3 and 9 a pet, 4 and 10 the cafe (Type 2; its guests eat at its buffet, RoomOverlay),
        // LOBBY the ground floor, the others guests; the slots of types 1, 2, ... follow each other
        // (FloorId), numbered from 0 on each floor (SlotId); the island reads Slots[i] for each of
        // its 16 tiles (TileBoard.drawPrices), so there are 16
        for (int t = 0; t < FLOOR_TYPE_COUNT; t++) {
            int kind = t == 3 || t == 9 ? 1 : t == 4 || t == 10 ? 2 : t <= 1 || t == LOBBY || t == 11 ? 3 : 0;
            int slots = t == 0 ? 0 : kind == 0 ? 6 : kind == 2 ? 3 : t == LOBBY ? 5 : 1;
            FLOOR_TYPES.add(Row.of("TypeId", t, "Guests", kind == 0 ? 4 : kind == 2 ? 2 : 0, "Slots", slots,
                    "Type", kind, "FreeFloors", kind == 0 ? 1 : 0));
            for (int s = 0; s < slots; s++) {
                // a floor is HudLayout.gridSpacing wide (385 once halved): the slots stay inside it
                SLOTS.add(Row.of("SlotId", s, "SlotType", kind, "FloorId", t, "PosX", 40 + 60 * s,
                        "PosY", 40, "DefaultTypeId", t == LOBBY ? LOBBY_ITEMS[s] : t == 1 ? SITE_ITEM : EMPTY_ITEM, "DefaultFeatureId", 0,
                        "AvailableItemTypes", kind == 0 ? new int[] {1, 2, 3} : kind == 1 ? new int[] {4} : kind == 2 ? new int[] {5, 6} : new int[] {1, 2}));
            }
        }
        for (int b = 0; b <= 1; b++) {
            for (int nr = 0; nr < MAX_FLOORS; nr++) {
                FLOOR_NRS.add(Row.of("Nr", nr, "CrownesCost", 200 * nr, "RubyCost", 0, "SapphireCost", 0,
                        "BuildTime", 60L * nr, "BuildingId", b));
            }
        }
        // the client finds an item by its type's first index in the list (ServiceConfig.findEntry),
        // so the list holds every type from 0 in order; 1 to 6 are bought for rooms, the others
        // are the hotel's own (EMPTY_ITEM, SAFE_ITEM, SITE_ITEM, LOBBY_ITEMS); RewardIdToUnlock -1:
        // no reward needed to buy it (CreatureCardPanel)
        for (int t = 0; t <= 23; t++) {
            ITEMS.add(Row.of("typeID", t, "BuildTime", 30L * t, "CostCrown", 50 * t, "CostRuby", t == 2 || t > 4 ? 1 : 0,
                    "CostSapphire", 0, "FeatureId", 0, "StarLevel", (t - 1) / 2, "AvailableActions", new int[] {0},
                    "ItemIdRef", 0, "RewardIdToUnlock", -1, "isNew", false, "isHidden", false, "BannerId", 0));
        }
        for (int g = 1; g <= GUEST_TYPES; g++) {
            // the client indexes Guests by TypeId (EventLog.startLevel, countVisitingStaff) and draws
            // random arrivals, free, from the ordinary types (EventLog.spawnWeights); RoomOverlay draws 12;
            // the last is the VIP, booked and paid for at the reception
            boolean vip = g == GUEST_TYPES;
            GUESTS.add(Row.of("TypeId", g - 1, "CrownPayment", 20 * g, "RubyPayment", vip ? 1 : 0, "SapphirePayment", 0,
                    "VisitLength", 20L * g, "IsVIP", vip, "CostCrown", vip ? 120 : 0, "CostRuby", vip ? 1 : 0, "CostSapphire", 0,
                    "ModelNr", (g - 1) % 4 + 1, "SeasonValue", -1, "isNew", false, "StarLevel", vip ? 0 : (g - 1) / 2));
        }
        EVENT_REWARDS.add(Row.of("Id", 1, "EventType", 1, "EventTriggerValue", 2, "RewardCrown", 100, "RewardRuby", 0,
                "RewardSapphire", 0, "Message", "", "Movie", 0, "ScriptVar", 0, "LanguageId", 0));
        VENDORS.add(Row.of("FloorId", 3, "PosX", 200, "PosY", 60, "VendorType", 1));
        for (int k = 1; k <= 3; k++) {
            // the client indexes Consumables by ConsumableId (StageNode); TypeId is the index of the vendor
            // it stands at (ProjectileManager.findProjectile), PetGroup its VendorType (ActorRegistry.filterByType),
            // Quality the pet's action 0-2 it starts (EventLog: Creature.forcedAction)
            CONSUMABLES.add(Row.of("ConsumableId", k - 1, "VendorType", 1, "CostCrown", 10 * k, "CostRuby", 0,
                    "CostSapphire", 0, "TypeId", 0, "Quality", k - 1, "LifeTime", 600L * k, "FeatureId", 0,
                    "Starlevel", 0, "PetGroup", 1, "isNew", false));
            // the client indexes Pets by PetId (EventLog, Creature, CarWidget: pets[recordId])
            PETS.add(Row.of("PetId", k - 1, "PetType", k, "PetRace", 0, "CostCrown", 300 * k, "CostRuby", 0,
                    "CostSapphire", 0, "PetTime", 3600L, "CrownRewardId", 0, "isNew", false,
                    "RenameCrownPrice", 20, "RenameRubyPrice", 0, "RenameSapphirePrice", 0));
            PET_FLOORS.add(Row.of("FloorId", 3, "PetType", k));
            // the cafe tables are indexed by these ids (CookStation, EventLog: cafeCookTable[CookId], ...)
            FOODS.add(Row.of("FoodId", k - 1, "CostCrown", 10 * k, "CostRuby", 0, "CostSapphire", 0,
                    "CrownPayment", 4 * k, "RubyPayment", 0, "SapphirePayment", 0, "ChefHat", 0, "PotId", 0,
                    "CookTime", 30L * k, "Ingredient1", 0, "Ingredient2", 0, "Servings", 4, "isNew", false));
            STOVES.add(Row.of("StoveId", k - 1, "CostCrown", 100 * k, "CostRuby", 0, "CostSapphire", 0, "ChefHat", 0));
            COOKS.add(Row.of("CookId", k - 1, "CostCrown", 150 * k, "CostRuby", 0, "CostSapphire", 0, "CrownPayment", 10 * k,
                    "RubyPayment", 0, "SapphirePayment", 0, "CookTime", 3600L, "ChefHat", 0, "isNew", false,
                    "isHidden", false));
            BUFFETS.add(Row.of("BuffetId", k - 1, "CostCrown", 100 * k, "CostRuby", 0, "CostSapphire", 0, "ChefHat", 0,
                    "Plates", 2 + k));
            STOVE_SLOTS.add(Row.of("SlotNr", k, "CostCrown", k == 1 ? 0 : 200 * k, "CostRuby", 0, "CostSapphire", 0,
                    "ChefHat", 0));
            // the client indexes MessageTable by MsgId (ChallengeDialog, CardView, PostcardSendScene)
            MESSAGES.add(Row.of("MsgId", k - 1, "CrownCost", 5 * k, "RubyCost", 0, "SapphireCost", 0,
                    "CrownPayout", 5 * k, "RubyPayout", 0, "SapphirePayout", 0, "ServerVersion", SERVER_VERSION,
                    "isNew", false));
        }
        for (int s = 0; s < 5; s++) {
            SONGS.add(Row.of("UID", s, "CrownCost", s == 0 ? 0 : 100 * s, "RubyCost", 0, "SapphireCost", 0, "isNew", false));
        }
        for (int m = 0; m < MINIGAMES; m++) {
            MINIGAMES_TABLE.add(Row.of("CrownPrice", m == 0 ? 0 : 100 * m, "RubyPrice", 0, "SapphirePrice", 0,
                    "MinigameId", m, "UnlockLevel", m, "ServerVersion", SERVER_VERSION));
        }
        INVITE_REWARDS.add(Row.of("NrOfRewardedActions", 1, "RewardCrowns", 100, "RewardRubies", 0, "RewardSapphires", 0,
                "RewardItemTypeId", 0, "RewardItemFeatureId", 0, "RewardReasonId", 1));
        LIKE_REWARDS.add(Row.of("NrOfRewardedActions", 5, "RewardCrowns", 50, "RewardRubies", 0, "RewardSapphires", 0,
                "RewardItemTypeId", 0, "RewardItemFeatureId", 0, "RewardReasonId", 2));
    }

    /** The static data's hash (CacheHash): it follows the settings, the only part that changes. */
    static long cacheHash() {
        return SETTINGS.toString().hashCode() & 0x7fffffff;
    }

    static Row find(List<Row> table, String key, long value) {
        return Row.first(table, r -> r.is(key, value));
    }

    static Row floorNr(int building, int nr) {
        return Row.first(FLOOR_NRS, r -> r.is("BuildingId", building) && r.is("Nr", nr));
    }

    /** The settings element of a park or band (GameSettings / ZooSettings / GameSettings2). */
    static String settings() {
        return Row.el("BuildTimeCostAnimal", SKIP_DAY_PRICE_ITEMS) + Row.el("BuildTimeCostsAttraction", SKIP_DAY_PRICE_FLOORS)
                + Row.el("BuildTimeCostsItems", SKIP_DAY_PRICE_ITEMS) + Row.el("BuildTimeCostsExpansion", SKIP_DAY_PRICE_FLOORS)
                + Row.el("CrownsPerScore", CROWNS_PER_SCORE) + Row.el("RubysPerScore", RUBIES_PER_SCORE)
                + Row.el("SapphiresPerScore", SAPPHIRES_PER_SCORE) + Row.el("CacheHash", cacheHash())
                + Row.el("BalloonVariable", MAX_BALLOON_CROWNS) + Row.el("ConcertCooldownTime", Band.COOLDOWN)
                + Row.el("ConcertRetries", Band.RETRIES);
    }

    /** One price per minigame id, as the island's unlock menu reads them. */
    static String prices(String tag, String field) {
        int[] v = new int[MINIGAMES];
        for (int m = 0; m < MINIGAMES; m++) {
            v[m] = MINIGAMES_TABLE.get(m).i(field);
        }
        return Row.ints(tag, v);
    }

    /** The static part of LoadWorldV6 and LoadStaticData2. */
    static String staticWorld() {
        StringBuilder sb = new StringBuilder();
        sb.append(Row.el("ServerVersion", SERVER_VERSION))
                .append(Row.ints("StarTable", STAR_TABLE))
                .append(Row.el("PriceToSkip24hBuildTimeItems", SKIP_DAY_PRICE_ITEMS))
                .append(Row.el("PriceToSkip24hBuildTimeFloors", SKIP_DAY_PRICE_FLOORS))
                .append(Row.el("CrownsSpendToIncrementScore", CROWNS_PER_SCORE))
                .append(Row.el("RubiesSpendToIncrementScore", RUBIES_PER_SCORE))
                .append(Row.el("SapphiresSpendToIncrementScore", SAPPHIRES_PER_SCORE));
        SETTINGS.forEach((name, value) -> sb.append(Row.el(name, value)));
        sb.append(Row.el("CrownsPerGiftReceived", 10)).append(Row.el("RubiesPerGiftReceived", 0))
                .append(Row.el("SapphiresPerGiftReceived", 0)).append(Row.el("CrownsPerGiftFound", 10))
                .append(Row.el("RubiesPerGiftFound", 0)).append(Row.el("SapphiresPerGiftFound", 0))
                .append(Row.el("UserDefaultsInitialCrowns", INITIAL_CROWNS))
                .append(Row.el("UserDefaultsInitialRubies", INITIAL_RUBIES))
                .append(Row.el("UserDefaultsInitialSapphires", INITIAL_SAPPHIRES))
                .append(Row.list("MinigamesTable", "Minigame", MINIGAMES_TABLE))
                .append(Row.el("MaxNrOfFloors", MAX_FLOORS)).append(Row.el("TypesOfFloors", FLOOR_TYPES.size()))
                .append(Row.list("Buildings", "Building", BUILDINGS))
                .append(Row.list("Floors", "Floor", FLOOR_TYPES))
                .append(Row.list("FloorNrs", "FloorNr", FLOOR_NRS))
                .append(Row.list("Slots", "Slot", SLOTS))
                .append(Row.list("Items", "Item", ITEMS))
                .append(Row.el("BasisNrOfGuests", 2)).append(Row.el("GuestIncrementPerFloor", 1))
                .append(Row.el("NrOfDifferentGuests", GUESTS.size()))
                .append(Row.list("Guests", "Guest", GUESTS))
                .append(Row.list("InviteTableRewards", "Reward", INVITE_REWARDS))
                .append(Row.list("LikeRewards", "Reward", LIKE_REWARDS))
                .append(prices("CrownMinigamePrice", "CrownPrice")).append(prices("RubyMinigamePrice", "RubyPrice"))
                .append(prices("SapphireMinigamePrice", "SapphirePrice")).append(Row.ints("ItemRewardReasonIds", 1, 2))
                .append(Row.list("EventRewards", "EventReward", EVENT_REWARDS))
                // one amount per shop pack, at the pack's index in ShopScreen.productIds: none at 0-5,
                // then 6 ruby, 2 crown and 3 sapphire packs
                .append(Row.ints("CrownBundleAmount", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50000, 200000, 0, 0, 0))
                .append(Row.ints("RubyBundleAmount", 0, 0, 0, 0, 0, 0, 40, 75, 120, 275, 500, 1000, 0, 0, 0, 0, 0))
                .append(Row.ints("SapphireBundleAmount", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 10, 50))
                .append(Row.list("Vendors", "Vendor", VENDORS))
                .append(Row.list("Consumables", "Consumable", CONSUMABLES))
                .append("<PetRewardTable>");
        // the client reads PetRewardTable[PetType][mood level], the level being the number of
        // PetTrophyLevel thresholds its fed total reaches, less one (Creature.computeLevel)
        for (int type = 0; type <= PETS.size(); type++) {
            sb.append(Row.ints("Row", PET_MOOD_REWARD));
        }
        sb.append("</PetRewardTable>")
                .append(Row.list("Pets", "Pet", PETS))
                .append(Row.list("PetFloors", "PetFloor", PET_FLOORS))
                .append(Row.ints("PetTrophyLevel", PET_TROPHY_LEVEL))
                .append(Row.ints("PetQualityMoodTable", 1, 2, 3))
                .append(Row.list("CafeFoodTable", "Food", FOODS))
                .append(Row.list("CafeStoveTable", "Stove", STOVES))
                .append(Row.list("CafeCookTable", "Cook", COOKS))
                .append(Row.list("CafeBuffetTable", "Buffet", BUFFETS))
                .append(Row.list("CafeStoveSlotPriceTable", "Slot", STOVE_SLOTS))
                .append(Row.ints("CafeLevelTable", 0, 100, 300))
                .append(Row.list("MessageTable", "Message", MESSAGES))
                .append(Row.list("JukeboxSongTable", "Song", SONGS))
                .append("<ZooSettings>").append(settings()).append("</ZooSettings>")
                .append(Row.ints("ZooLevelTable", Park.LEVELS))
                .append("<EllaTecSettings>").append(settings()).append("</EllaTecSettings>")
                .append(Row.ints("EllaTecLevelTable", Park.LEVELS))
                .append("<PopstarsSettings>").append(settings()).append("</PopstarsSettings>")
                .append(Row.ints("PopstarsLevelTable", Park.LEVELS));
        return sb.toString();
    }
}
