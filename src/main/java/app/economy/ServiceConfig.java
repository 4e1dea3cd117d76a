/*
 * Holds global settings and service clients in static fields. The static block sets default flags
 * and levels, and initServices builds the service clients and clears the lookup index. findMethod
 * finds entries in serviceTable.items by group and entry id, using a per-group start index built
 * on first use and kept until initServices clears it, plus a cache of the last hit. CommandQueue
 * reads levelHigh and levelLow from here.
 */
package app.economy;

import app.webservice.CafeService;
import app.webservice.CheckinService;
import app.webservice.CollectorService;
import app.webservice.CropData;
import app.webservice.GameState;
import app.webservice.EllaTecService;
import app.webservice.HotelService;
import app.webservice.MessageService;
import app.webservice.PetService;
import app.webservice.BridalixService;
import app.webservice.SbvClient;
import app.webservice.SoapEndpoint;
import app.webservice.ZooClient;

public final class ServiceConfig {
   public static SoapEndpoint pushService;
   public static SbvClient sbvService;
   public static CheckinService checkinService;
   public static PetService petService;
   public static CafeService cafeService;
   public static ZooClient zooService;
   public static MessageService messageService;
   public static BridalixService popstarsService;
   public static HotelService hotelService;
   public static CollectorService collectorService;
   public static EllaTecService ellaTecService;
   public static int errorCount;
   public static boolean enabled;
   /**
    * Searched by findMethod; when it or its items array is null, every lookup returns null.
    */
   public static GameState serviceTable;
   public static String baseUrl;
   public static String authToken;
   public static String deviceId;
   public static short retryLimit;
   public static int counter;
   public static int version;
   /**
    * CommandQueue.reset copies levelHigh into its last level, and releaseSlot passes levelLow as
    * the play level.
    */
   public static int levelHigh;
   public static int levelMid;
   public static int levelLow;
   public static int step;
   public static int mode;
   public static int stage;
   public static boolean soundOn;
   public static boolean vibrateOn;
   public static boolean networkReady;
   public static boolean loggedIn;
   public static boolean paused;
   public static boolean guest;
   public static boolean initialized;
   public static boolean dirty;
   public static boolean synced;
   public static boolean locked;
   public static boolean verbose;
   public static boolean autoSave;
   public static boolean tutorialSeen;
   public static boolean muted;
   public static boolean fullscreen;
   public static boolean vsync;
   public static boolean showTips;
   /**
    * With lastRequestA and lastRequestB below, a one-entry cache of the last successful lookup; -1
    * means no hit is stored.
    */
   private static int cachedIndex;
   private static int lastRequestA;
   private static int lastRequestB;
   public static GameState serviceDefinition;
   public static boolean offlineMode;
   /**
    * Start index of each group in serviceTable.items, built by findMethod on first use.
    */
   private static int[] methodIndex;

   public static CropData findMethod(int groupId, int entryId) {
      if (serviceTable == null || serviceTable.items == null) {
         return null;
      } else {
         // on first use, record where each group starts; items are expected to be ordered by group
         if (methodIndex == null) {
            // One slot more than the 256 groups, so groupId + 1 can be read. A group with no items
            // gets the start of the next group present; groups after the last one present stay -1.
            methodIndex = new int[257];
            java.util.Arrays.fill(methodIndex, -1);
            int nextGroup = 0;

            // Example: groupIds 0,0,1,1,1,2 give methodIndex[0]=0, [1]=2 and [2]=5, while entries
            // 3 to 256 stay -1.
            for(int i = 0; i < serviceTable.items.length; ++i) {
               // An item of group g records index i for every group not yet recorded up to g, so
               // skipped groups share the next start.
               while (nextGroup < 256 && serviceTable.items[i].groupId >= nextGroup) {
                  methodIndex[nextGroup] = i;
                  ++nextGroup;
               }
            }
         }

         // A repeated request for the same pair returns the cached item without scanning; after a
         // miss cachedIndex is -1, so the same pair is scanned again.
         if (cachedIndex >= 0 && groupId == lastRequestA && entryId == lastRequestB) {
            return serviceTable.items[cachedIndex];
         } else {
            lastRequestA = groupId;
            lastRequestB = entryId;
            cachedIndex = -1;
            // groupId must be 0 to 256 or the array access throws. 256, and any group past the
            // last one present, return null here; in the example, group 3 does.
            if (methodIndex[groupId] < 0) {
               return null;
            }
            int end = methodIndex[groupId + 1];
            // -1 means the next group was never recorded, so the scan runs to the end of items. In
            // the example above, group 2 scans index 5 only.
            if (end < 0) {
               end = serviceTable.items.length;
            }

            // Only the requested group's range is scanned; the first item with a matching entryId
            // wins and is cached.
            for(int i = methodIndex[groupId]; i < end; ++i) {
               if (serviceTable.items[i].entryId == entryId) {
                  cachedIndex = i;
                  return serviceTable.items[i];
               }
            }

            return null;
         }
      }
   }

   /**
    * Builds each client from its endpoint name and a shared base address. Then it clears the group
    * index and cache, so the next findMethod rebuilds them against the current serviceTable.
    */
   public static void initServices() {
      sbvService = new SbvClient("sbv1.asmx", "http://services.example/");
      checkinService = new CheckinService("checkin.asmx", "http://services.example/");
      petService = new PetService("pet.asmx", "http://services.example/");
      cafeService = new CafeService("cafe.asmx", "http://services.example/");
      zooService = new ZooClient("zoo.asmx", "http://services.example/");
      messageService = new MessageService("message.asmx", "http://services.example/");
      pushService = new SoapEndpoint("PMPushNotificationListener.asmx", "http://services.example/");
      popstarsService = new BridalixService("popstars.asmx", "http://services.example/");
      hotelService = new HotelService("hotel.asmx", "http://services.example/");
      collectorService = new CollectorService("collector.asmx", "http://services.example/");
      ellaTecService = new EllaTecService("ellatec.asmx", "http://services.example/");
      methodIndex = null;
      cachedIndex = -1;
      networkReady = true;
      initialized = true;
      showTips = true;
      stage = 1;
   }

   public static void releaseDefaultSlot() {
      // Goes through reserveSlot, so this id is loaded only on the first call, while playWithFlags
      // with levelLow runs every time.
      CommandQueue.releaseSlot(1320);
   }

   static {
      enabled = true;
      counter = 0;
      version = 0;
      levelHigh = 128;
      levelMid = 128;
      levelLow = 128;
      step = 1;
      mode = 0;
      stage = 0;
      soundOn = false;
      vibrateOn = false;
      networkReady = false;
      loggedIn = false;
      paused = false;
      guest = false;
      initialized = false;
      dirty = false;
      synced = false;
      locked = false;
      verbose = false;
      autoSave = true;
      tutorialSeen = false;
      muted = false;
      fullscreen = false;
      vsync = true;
      showTips = false;
      // Starting at -1 keeps the first findMethod call from taking the cache path.
      cachedIndex = -1;
      errorCount = 0;
   }
}
