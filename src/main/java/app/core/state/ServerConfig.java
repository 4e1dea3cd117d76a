package app.core.state;

import app.game.soap.CreatureData;
import app.game.soap.ZooService;
import app.game.soap.CheckInService;
import app.game.soap.CollectorService;
import app.game.soap.EllaTecService;
import app.game.soap.HotelService;
import app.game.soap.MessageService;
import app.game.soap.PetService;
import app.game.soap.PopstarsService;
import app.game.soap.PushNotificationService;
import app.game.soap.SbvRequestFactory;
import app.game.soap.ZooRequestFactory;

import java.util.Arrays;

public final class ServerConfig {
    // ===== Start phase =====
    public static int initStage;
    public static short revision;
    public static String serverUrl;
    public static String fallbackUrl;
    public static String namespaceUrl;
    public static boolean loginPending;

    // ===== Game phase =====
    public static int stateCode;
    public static app.game.soap.ServerConfig gameData;
    public static app.game.soap.ServerConfig backupGameData;
    /** Cached result index of the last findEntry lookup, -1 if none */
    private static int cachedResultIndex = -1;
    private static int cachedFirstKey;
    private static int cachedSecondKey;
    /** First item index per type, built on first lookup */
    private static int[] typeIndex;
    public static int scrollOffset = 0;

    // ===== service references =====
    public static SbvRequestFactory sbvService;
    public static PushNotificationService pushNotificationService;
    public static ZooService cafeService;

    public static boolean ready;
    public static CheckInService checkinService;
    public static PetService petService;
    public static ZooRequestFactory zooService;
    public static boolean servicesReady;
    public static MessageService messageService;
    public static PopstarsService popstarsService;
    public static HotelService hotelService;
    public static CollectorService collectorService;
    public static EllaTecService ellaTecService;

    public static void initServices() {
        // Each service gets its endpoint file and the shared namespace.
        sbvService           = new SbvRequestFactory("sbv1.asmx",         "http://game.example/");
        checkinService       = new CheckInService("checkin.asmx",        "http://game.example/");
        petService           = new PetService("pet.asmx",              "http://game.example/");
        cafeService          = new ZooService("cafe.asmx",             "http://game.example/");
        zooService           = new ZooRequestFactory("zoo.asmx",              "http://game.example/");
        messageService       = new MessageService("message.asmx",          "http://game.example/");
        pushNotificationService = new PushNotificationService("PMPushNotificationListener.asmx", "http://game.example/");
        popstarsService      = new PopstarsService("popstars.asmx",        "http://game.example/");
        hotelService         = new HotelService("hotel.asmx",            "http://game.example/");
        collectorService     = new CollectorService("collector.asmx",        "http://game.example/");
        ellaTecService    = new EllaTecService("ellatec.asmx",       "http://game.example/");
        // Clearing typeIndex makes the next findEntry rebuild it from gameData. Nothing else
        // rebuilds it.
        typeIndex = null;   // invalidate cached type-index for fast lookup
        servicesReady = true;
        loginPending = true;
        strictMode = true;
        initStage = 1;
    }

    /** Search game data for an entry by type and id. Returns null if not found.
     *  Builds a type-to-index lookup table on first call. */
    public static CreatureData findEntry(int type, int id) {
        // Items must be grouped by type, with types ascending from 0 and none skipped.
        if (gameData == null || gameData.items == null) return null;
        
        // Build type-index lookup table (items are grouped by type)
        if (typeIndex == null) {
            typeIndex = new int[257]; // max 256 types, plus one end slot
            Arrays.fill(typeIndex, -1);
            // Records the first index of each type. Example: types 0,0,1,1,1,2 give typeIndex 0,
            // 2, 5. A type with no items gets the first index of the next type present; types
            // after the last one present stay -1.
            int currentType = 0;
            for (int i = 0; i < gameData.items.length; i++) {
                while (currentType < 256 && gameData.items[i].type >= currentType) {
                    typeIndex[currentType] = i;
                    currentType++;
                }
            }
        }
        
        // Check index cache (same type+id often queried consecutively)
        if (cachedResultIndex >= 0 && type == cachedFirstKey && id == cachedSecondKey) {
            return gameData.items[cachedResultIndex];
        }
        cachedFirstKey = type; cachedSecondKey = id; cachedResultIndex = -1;
        
        // Narrow search to items of this type only
        int start = typeIndex[type];
        if (start < 0) return null;
        int end = typeIndex[type + 1];
        // A negative value means no later type was recorded, so the search runs to the end of items.
        if (end < 0) {
            end = gameData.items.length;
        }
        
        for (int i = start; i < end; i++) {
            if (gameData.items[i].id == id) {
                cachedResultIndex = i;
                return gameData.items[i];
            }
        }
        return null;
    }

    public static boolean bannerShown = false;
    public static boolean soundEnabled = true;
    public static int coinCount = 0;
    public static int thumbWidth = 128;
    public static int thumbHeight = 128;
    public static int defaultDuration = 128;
    public static int speed = 1;
    public static int retries = 0;
    public static boolean soundMuted = false;
    public static boolean adsEnabled = false;
    public static boolean tutorialDone = false;
    public static boolean vibrationOn = false;
    public static boolean debugMode = false;
    public static boolean offlineMode = false;
    public static boolean notificationsOn = false;
    public static boolean paymentsEnabled = false;
    public static boolean cacheEnabled = true;

    public static boolean hasUpdate = false;
    public static boolean forceRefresh = false;
    public static boolean maintenanceMode = false;
    public static boolean analyticsOn = true;
    public static boolean strictMode = false;

    public static void registerWithTimeout() {
        // Registers this id with defaultDuration as the value sent.
        app.core.state.ActionQueue.registerDefault(0x528);
    }
}
