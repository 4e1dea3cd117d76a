/*
 * Runs one hotel game session as a static state machine of numbered phases. Phases 0 and 1 load
 * the game table and the packed placed items from the server. Phase 2 rebuilds the board one step
 * per frame, and a chain of mail, reward and friend-request phases then ends in phase 28, the
 * running hotel. All game data lives in the arrays of ServiceConfig.serviceTable, which are grown
 * or shrunk by copying into new arrays. Each edit is mirrored into the display registries and,
 * through CurrencyTracker, into server requests. updateFrame is called each frame to poll tasks,
 * retry failed ones and run timed guest arrivals, drops and batched reports, while handleTouch
 * turns taps into screens and edits.
 */
package app.cooking;

import app.audio3.SoundPlayer;
import app.collections2.ObjectList;
import app.economy.Base64Decoder;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.SaveData;
import app.economy.ServiceConfig;
import app.economy.SongPlayer;
import app.zenrivel.FrameTimer;
import app.zenrivel.ModeSwitcher;
import app.game.board3.BoardView;
import app.game.board3.BuffetRegistry;
import app.game.board3.Buildings;
import app.game.board3.CafeFoodRegistry;
import app.game.board3.CookRegistry;
import app.game.board3.DecorRegistry;
import app.game.board3.DropRegistry;
import app.game.board3.FeedingRegistry;
import app.game.board3.GuestRegistry;
import app.game.board3.HotelView;
import app.game.board3.HudPanel;
import app.game.board3.ItemRegistry;
import app.game.board3.MarkerRegistry;
import app.game.board3.PetRegistry;
import app.game.board3.StoveRegistry;
import app.game.board3.VisitorHud;
import app.game.scene8.GameStateController;
import app.game.stage.camera.CameraControl;
import app.geometry2.Point2D;
import app.loader.Achievement;
import app.loader.AchievementManager;
import app.mathutil.StringTable;
import app.minigame4.MinigameManager;
import app.sequence.EventSequencer;
import app.ui.Dialog;
import app.ui.Screen;
import app.ui.ScreenManager;
import app.ui.hotel.AccountScreen;
import app.ui.hotel.BuildingPurchaseScreen;
import app.ui.hotel.CafeBuffetScreen;
import app.ui.hotel.CafeEarningsScreen;
import app.ui.hotel.CafeMenu;
import app.ui.hotel.CafeVisitorListScreen;
import app.ui.hotel.ConfirmScreen;
import app.ui.hotel.EventScreen;
import app.ui.hotel.FloorOverviewScreen;
import app.ui.hotel.GuestListScreen;
import app.ui.hotel.GuideScreen;
import app.ui.hotel.ItemPickerScreen;
import app.ui.hotel.JukeboxListScreen;
import app.ui.hotel.MailScreen;
import app.ui.hotel.MainMenuScreen;
import app.ui.hotel.MenuScreen;
import app.ui.hotel.MessageListScreen;
import app.ui.hotel.MessageScreen;
import app.ui.hotel.NameEntryScreen;
import app.ui.hotel.NewItemScreen;
import app.ui.hotel.PetDetailScreen;
import app.ui.hotel.PetFloorScreen;
import app.ui.hotel.PrizeScreen;
import app.ui.hotel.RewardListScreen;
import app.ui.hotel.ScoreScreen;
import app.ui.hotel.ShopScreen;
import app.ui.hotel.SinglePrizeScreen;
import app.ui.hotel.StoveScreen;
import app.ui.hotel.TutorialScreen;
import app.scene.mail.PostcardScreen;
import app.webservice.BuildingCost;
import app.webservice.CafeBuffet;
import app.webservice.CafeFood;
import app.webservice.CafeFoodType;
import app.webservice.CafeStove;
import app.webservice.CheckInResult;
import app.webservice.ConstructedFloor;
import app.webservice.Consumable;
import app.webservice.Cook;
import app.webservice.CookType;
import app.webservice.CropData;
import app.webservice.Feeding;
import app.webservice.FloorPlan;
import app.webservice.GameState;
import app.webservice.GuestType;
import app.webservice.GuestVisit;
import app.webservice.ItemEntity;
import app.webservice.MailMessage;
import app.webservice.Pet;
import app.webservice.PetListing;
import app.webservice.PlacedItem;
import app.webservice.RewardItem;
import app.webservice.RewardSummary;
import app.webservice.ServeFoodResult;
import app.webservice.SlotLayout;
import app.webservice.UnlockedBuilding;
import app.webservice.UserProfile;
import app.worker.BoolResult;
import app.worker.ObjectArrayResult;
import app.worker.ObjectResult;

public final class GameState2 {
   /**
    * Play time from CurrencyTracker, taken on entry to each reward-fetch phase 7 to 13 and sent
    * back with the claimRewards call of the matching claim phase 16 to 22.
    */
   private static long phaseStartTime;
   /**
    * Alert check that updateEconomy starts on the 90-second tick when none is in flight. The
    * common frame tick copies a successful result into warningActive and clears the task whether
    * it succeeded or not.
    */
   private static BoolResult boolTask;
   private static ObjectResult mailTask;
   private static ObjectArrayResult friendRequestTask;
   /**
    * Mail fetched in phase 5; phase 14 reads its gifts to decide whether the mail screen is
    * pushed.
    */
   private static MailMessage mailMessage;
   /**
    * Reward list from the latest fetch in phases 7 to 13. The screens pushed by switchPhase read
    * it, and phase 7 compares a fresh result against it.
    */
   private static RewardSummary rewardSummary;
   /**
    * Unplaced items as CropData entries, duplicates allowed. countEntriesAt counts copies and
    * removeEntry takes one out. Setup step 2 rebuilds it from placed-item records whose floor or
    * slot is negative.
    */
   private static ObjectList inventory;
   private static Screen activeScreen;
   private static boolean showNamePrompt;
   private static Achievement[] achievements;
   /**
    * Guest count per [building][floor], compared with the floor type's capacity to find free
    * rooms. Phase 2 entry sizes the inner arrays to floorCount and buildFloor regrows them;
    * checkInGuest adds, while the dismissal and checkout paths subtract.
    */
   private static int[][] usageCounts;
   /**
    * Slot layouts per [building][floor][slot], 16 per floor, with null after the last one. Setup
    * step 0 fills it from the table, applyFloorChange refills one floor and removeRelatedData
    * clears one.
    */
   private static SlotLayout[][][] floorSlots;
   /**
    * Mode handed to GuideScreen when phase 26 shows its guide.
    */
   private static int dialogMode;
   /**
    * Active time after which collected drops are reported; it is set 3 seconds after the first
    * drop of a batch.
    */
   private static long dropFlushTime;
   private static ObjectResult rewardTask;
   private static ObjectList removalList;
   private static boolean wasSaved;
   /**
    * Stage of the phase 2 rebuild. startSession sets it to -10 and the default case only counts
    * up, so step 0 runs on the eleventh frame of phase 2, and steps 0 to 11 then run one per
    * frame.
    */
   private static int setupStep;
   private static long guestFlushTime;
   /**
    * Server checkout of one regular guest. dispatchNextJob starts no second one while it is set,
    * and both frame paths restart it until it succeeds, then clear it.
    */
   private static ObjectResult checkoutTask;
   /**
    * Special guest types that checked in this session, added by checkInGuest and setup step 6. A
    * new list is made on entering phase 2.
    */
   private static ObjectList specialArrivals;
   private static boolean saveQueued;
   /**
    * Cap on drops on the board, set to (floorCount + 2) / 3 when setup finishes: 7 floors give 3,
    * 1 floor gives 1 and 0 floors give 0.
    */
   private static int maxDrops;
   private static long petFlushTime;
   private static ObjectResult cafeSalesTask;
   private static ObjectList specialGuestTypes;
   private static boolean dirty;
   /**
    * Constructed floors whose type is above 1, recounted on entering phase 2 and in buildFloor. It
    * drives maxGuests, maxDrops, the usageCounts width and the floor achievements.
    */
   private static int floorCount;
   /**
    * Earliest active time for the next arrival or checkout attempt in updateEconomy. Each attempt
    * and each failed request moves it 15 seconds ahead.
    */
   private static long nextJobTime;
   /**
    * Cleared in startSession. While non-null it blocks the item picker in handleTouch and keeps
    * exitPending from finishing.
    */
   private static ObjectResult pendingJob;
   /**
    * Makes phases 24 and 26 push their screen once. They then clear it and, when the stack is
    * empty again, return to previousPhase.
    */
   private static boolean needsDialog;
   /**
    * Current step of the session state machine, written only through switchPhase. 28 is the
    * running hotel and 30 the end that isOver reports.
    */
   private static int phase;
   /**
    * Next drop spawn check; updateEconomy runs one every 5 seconds.
    */
   private static long nextCheckTime;
   /**
    * Set when a mail or reward screen is due, so phase 14 pushes the mail screen only once before
    * moving on.
    */
   private static boolean pendingRewardDialog;
   /**
    * Phase that was active before the last switchPhase; phases 23 to 26 return to it when their
    * screens close.
    */
   private static int previousPhase;
   /**
    * Next 90-second tick, which resets dropsThisRound and starts an alert check. Collecting a drop
    * pushes it out another 90 seconds.
    */
   private static long nextEventTime;
   private static boolean selectingFloor;
   /**
    * Ids of non-special guest types in table order, built on first use in updateEconomy and then
    * kept. Entry j pairs with column j of a guestTypeWeights row.
    */
   private static int[] regularGuestTypes;
   /**
    * Guests counted in usageCounts, compared with maxGuests before new arrivals are requested.
    */
   private static int guestCount;
   private static ObjectResult initTask;
   /**
    * Set by the frame tick when the low five bits of the active time are all ones. The next tick
    * that finds the achievement manager available runs the checks and clears it.
    */
   private static boolean achievementCheckDue;
   /**
    * Drops now on the board; spawning raises it and collecting lowers it.
    */
   private static int dropCount;
   private static ObjectResult placedItemsTask;
   private static boolean showScore;
   /**
    * Drops spawned since the last 90-second tick. That tick sets it back to dropCount, so each
    * period spawns at most maxDrops minus the drops already lying on the board.
    */
   private static int dropsThisRound;
   /**
    * Set by requestSpecialGuest and cleared once the booking check-in succeeds. While it is set,
    * updateEconomy books that guest instead of regular arrivals and the booking desk refuses
    * another request; isInLevel returns it.
    */
   private static boolean bookingPending;
   /**
    * Drops tapped since the last report; flushPendingRewards sends the count in one request.
    */
   private static int collectedDrops;
   private static boolean warningActive;
   /**
    * Number of ids held in dismissedGuestIds. While it is above zero, updateEconomy starts no
    * arrivals or checkouts.
    */
   private static int dismissCount;
   /**
    * True while visiting another hotel. The load, sales, mail and reward phases are skipped, the
    * visitor HUD takes the zoom and home taps, and no guests arrive.
    */
   private static boolean networkMode;
   private static int petTapCount;
   /**
    * Set by scheduleLevel. updateFrame then only drains pending work and hands nextMode to
    * ModeSwitcher once nothing is left.
    */
   private static boolean exitPending;
   /**
    * basisNrOfGuests plus guestIncrementPerFloor for each counted floor: basis 4, increment 2 and
    * 5 floors give 14.
    */
   private static int maxGuests;
   /**
    * Set on entering phase 25, so the next common tick sends event 9 with 11 to MinigameManager
    * instead of -1.
    */
   private static boolean eventRequested;
   /**
    * Id from pickUniqueId for the booked special guest; pollPendingJobs uses it again for
    * check-in.
    */
   private static int bookedGuestId;
   /**
    * Index into guestTypes of the special guest requested through requestSpecialGuest.
    */
   private static int bookedGuestType;
   /**
    * Guests in the request in flight; pollPendingJobs divides the 15-second window by it.
    */
   private static int arrivalCount;
   /**
    * Mode passed to ModeSwitcher.request once exitPending drains; the visitor home button sets -1.
    */
   private static int nextMode;
   /**
    * SongPlayer handle of the loaded song, or -1 when none is loaded.
    */
   private static int currentTrack = -1;
   /**
    * Guest ids waiting to be reported as dismissed. handleTouch fills at most length - 1 entries
    * and sends any further tap directly, and flushPendingRewards sets sent entries to -1.
    */
   private static int[] dismissedGuestIds = new int[16];
   /**
    * Floor, building and slot of each pet tap awaiting a report, kept as parallel arrays indexed 0
    * to petTapCount - 1.
    */
   private static int[] petTapBuildings = new int[16];
   private static int[] petTapFloors = new int[16];
   private static int[] petTapSlots = new int[16];
   /**
    * Server request for regular arrivals. While it or bookingTask is set no new arrivals are
    * requested, and exitPending waits for both.
    */
   private static ObjectResult arrivalTask = null;
   private static ObjectResult bookingTask = null;
   /**
    * Types and ids sent with the last arrival request; updateEconomy replaces them and
    * pollPendingJobs reads them in order.
    */
   private static int[] arrivalTypes = new int[16];
   private static int[] arrivalIds = new int[16];
   private static int spareCount = 4;
   /**
    * Table passed with its length to MusicPlayer.startTrack when a session starts.
    */
   private static short[] spriteData = new short[]{13137, 13138, 13139, 13140, 13141, 13142, 13143, 13144, 13145, 13146, 
      13147, 13148, 13149, 13150, 13151, 13152, 13153, 13154, 13155, 13156, 
      13157, 13158, 13159, 13160, 13161, 13162, 13163, 13164, 13165, 13166, 
      13167, 13168, 13169, 13170, 13171, 13172, 13173, 13174, 13175, 13176, 
      13177, 13178, 13179, 13180, 13181, 13182, 13183, 13184, 13185, 13186, 
      13187, 14593, 14594, 14574, 14575, 14576, 13136};
   // Chance in percent of each regular guest type, one row per player level
   private static int[][] guestTypeWeights = new int[][]{{30, 30, 20, 10, 10}, {25, 25, 25, 10, 10, 5}, {20, 25, 30, 10, 10, 5}, {10, 20, 25, 20, 10, 10, 5}, {10, 15, 20, 20, 20, 10, 5}, {5, 10, 15, 20, 20, 20, 5, 5}, {2, 5, 13, 20, 20, 25, 10, 5}, {1, 1, 3, 15, 20, 20, 20, 9, 5, 2, 2, 2}, {1, 1, 2, 4, 4, 15, 20, 20, 15, 6, 6, 6}, {1, 1, 2, 4, 4, 15, 20, 20, 15, 6, 6, 6}, {1, 1, 1, 2, 3, 5, 10, 15, 20, 14, 14, 14}};
   /**
    * Confirm screen opened by the visitor like button, held in this public field as well as
    * pushed.
    */
   public static ConfirmScreen pendingAlert = null;
   private static int[] zeroCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int lastTrackValue = -1;
   /**
    * Table given to EventSequencer.create when a session starts.
    */
   private static short[] sequenceData = new short[]{13089, 13092, 13093, 13091, 13086, 13087, 13090, 13635, 13094, 13089, 13095, 13109, 13113, 13112, 13111, 13107, 13108, 13110, 13635, 13114, 13109, 13115, 13129, 13133, 13132, 13131, 13127, 13128, 13130, 13635, 13134, 13129, 13135, 13577, 13582, 13580, 13579, 13575, 13576, 13578, 13635, 13583, 13577, 13584, 13627, 13632, 13631, 13629, 13625, 13626, 13628, 13635, 13633, 13627, 13634, 13119, 13123, 13122, 13121, 13117, 13118, 13120, 13635, 13124, 13119, 13125, 13598, 13602, 13601, 13600, 13596, 13597, 13599, 13635, 13603, 13598, 13604, 13618, 13622, 13621, 13620, 13616, 13617, 13619, 13635, 13623, 13618, 13624, 13607, 13612, 13611, 13609, 13605, 13606, 13608, 13635, 13613, 13607, 13614, 13099, 13103, 13102, 13101, 13097, 13098, 13100, 13635, 13104, 13099, 13105, 13587, 13592, 13590, 13589, 13585, 13586, 13588, 13635, 13593, 13587, 13594};
   /**
    * Song files indexed by song number. playTrack loads the entry, and unlockTrack sets the bit of
    * the same number in unlockedSongs.
    */
   private static String[] trackPaths = new String[]{"res/raw/stjernehotellet.mp3", "res/raw/jb_song00.mp3", "res/raw/jb_song01.mp3", "res/raw/jb_song02.mp3", "res/raw/telletilti.mp3", "res/raw/instrumentalfun.mp3", "res/raw/stranden.mp3", "res/raw/festogfarver.mp3", "res/raw/sologsommer.mp3", "res/raw/zoomusic.mp3", "res/raw/junglefever.mp3", "res/raw/tabelsang.mp3", "res/raw/horseranchmusic.mp3", "res/raw/jb_song03.mp3", "res/raw/jb_song04.mp3", "res/raw/jb_song05.mp3", "res/raw/jb_song06.mp3", "res/raw/jb_song07.mp3", "res/raw/jb_song08.mp3", "res/raw/jb_song09.mp3", "res/raw/jb_song10.mp3", "res/raw/jb_song11.mp3", "res/raw/jb_song12.mp3", "res/raw/jb_song13.mp3", "res/raw/jb_song14.mp3", "res/raw/jb_song15.mp3", "res/raw/jb_song16.mp3", "res/raw/jb_song17.mp3"};

   /**
    * Sums the capacity of each constructed floor whose type is above 1 and caps the sum at
    * maxGuests. Two such floors of capacity 4 and 6 with maxGuests 8 return 8. The booking desk
    * compares countOccupiedRooms against it.
    */
   public static int countOccupiedCapacity() {
      int total = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
         int floorType = ServiceConfig.serviceTable.floorsConstructed[i].floorType;
         if(floorType > 1) {
            total += ServiceConfig.serviceTable.floorTypes[floorType].capacity;
         }
      }

      return Math.min(maxGuests, total);
   }

   /**
    * Counts visiting guests whose type is special and in the given group. The visit's guestType is
    * matched against GuestType.id by linear search, and a visit with no matching type is skipped.
    * updateEconomy lets an event guest in when this is zero.
    */
   public static int countReadyGuests(int group) {
      int count = 0;

      for(int visit = 0; visit < ServiceConfig.serviceTable.guestsVisiting.length; ++visit) {
         int guestType = ServiceConfig.serviceTable.guestsVisiting[visit].guestType;
         GuestType foundGuest = null;

         for(int i = 0; i < ServiceConfig.serviceTable.guestTypes.length; ++i) {
            if(ServiceConfig.serviceTable.guestTypes[i].id == guestType) {
               foundGuest = ServiceConfig.serviceTable.guestTypes[i];
               break;
            }
         }

         if(foundGuest != null && foundGuest.special && foundGuest.group == group) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts cooks of this type that are idle, meaning their floor is negative, as set when a cook
    * is replaced or its floor rebuilt.
    */
   public static int countUnplacedItems(CookType cookType) {
      int count = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
         if(ServiceConfig.serviceTable.cooks[i].type == cookType.id && ServiceConfig.serviceTable.cooks[i].floor < 0) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts inventory entries with the same type and variant. The item picker offers unique item
    * types only when this is above zero.
    */
   public static int countEntriesAt(CropData cropData) {
      int variant = cropData.variant;
      int type = cropData.type;
      int count = 0;

      for(int i = 0; i < inventory.getSize(); ++i) {
         CropData entry = (CropData)inventory.get(i);
         if(entry.variant == variant && entry.type == type) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts floor plans for the building, which is how many floors it can have; the top floor
    * index is this minus one.
    */
   public static int countFloorsOfKind(short building) {
      int count = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.floorPlans.length; ++i) {
         if(ServiceConfig.serviceTable.floorPlans[i].building == building) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns the first consumable in table order with stock left and the same kind and level, or
    * null.
    */
   public static Consumable findActiveSlot(Consumable target) {
      for(int i = 0; i < ServiceConfig.serviceTable.consumables.length; ++i) {
         Consumable candidate = ServiceConfig.serviceTable.consumables[i];
         if(candidate.available > 0 && candidate.kind == target.kind && candidate.level == target.level) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Removes and returns the first inventory entry with the same type and variant. The result is
    * the inventory's own entry, not the argument, and null leaves the list unchanged.
    */
   public static CropData removeEntry(CropData cropData) {
      int variant = cropData.variant;
      int type = cropData.type;

      for(int i = 0; i < inventory.getSize(); ++i) {
         CropData entry = (CropData)inventory.get(i);
         if(entry.variant == variant && entry.type == type) {
            inventory.removeAt(i);
            return entry;
         }
      }

      return null;
   }

   /**
    * Returns the first pet listing with stock left and the same kind and species, or null.
    */
   public static PetListing findActiveSpot(PetListing target) {
      for(int i = 0; i < ServiceConfig.serviceTable.petTypes.length; ++i) {
         PetListing candidate = ServiceConfig.serviceTable.petTypes[i];
         if(candidate.available > 0 && candidate.kind == target.kind && candidate.species == target.species) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Stops and releases the current song before resetting the hotel view.
    */
   public static void releaseResources() {
      stopTrack();
      HotelView.reset();
   }

   /**
    * Sets nextJobTime to now, so the next updateEconomy tick can start the booking if no
    * dismissals are queued, no request is in flight and the hotel is below maxGuests. The cue
    * carries the guest's group, plus a second parameter when the type has a bonus.
    */
   public static void requestSpecialGuest(int typeIndex) {
      nextJobTime = FrameTimer.getActiveTime();
      bookingPending = true;
      bookedGuestType = typeIndex;
      GuestType guestType = ServiceConfig.serviceTable.guestTypes[typeIndex];
      MusicPlayer.switchTrack(31, 0, true, true);
      MusicPlayer.setChannelParam(0, guestType.group);
      if(guestType.bonus > 0) {
         MusicPlayer.setChannelParam(1, 1);
      }

      MusicPlayer.rewind();
   }

   /**
    * Adds the item to the inventory list and, as a record with floor -1, to placedItems. Setup
    * step 2 reads a negative floor as unplaced, so the item is back in the inventory on the next
    * load. The array is copied one longer on each call.
    */
   public static void addPlacement(int type, int variant) {
      CropData cropData = ServiceConfig.findItemType(type, variant);
      inventory.add(cropData);
      PlacedItem[] newEntries = new PlacedItem[ServiceConfig.serviceTable.placedItems.length + 1];
      PlacedItem entry = new PlacedItem();
      entry.building = 0;
      entry.readyTime = 0L;
      entry.floor = -1;
      entry.variant = variant;
      entry.type = type;
      entry.slot = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.placedItems.length; ++i) {
         newEntries[i] = ServiceConfig.serviceTable.placedItems[i];
      }

      newEntries[ServiceConfig.serviceTable.placedItems.length] = entry;
      ServiceConfig.serviceTable.placedItems = newEntries;
   }

   /**
    * Subtracts the three currencies from the table and adds the rubies and sapphires spent to
    * experience. Paying 0 crowns, 5 rubies and 2 sapphires adds 7 experience, and crowns add none.
    * Both spends are logged under the source text.
    */
   public static void applyCostDelta(int crowns, int rubies, int sapphires, String source) {
      ServiceConfig.serviceTable.currentCrowns -= crowns;
      ServiceConfig.serviceTable.currentRubies -= rubies;
      ServiceConfig.serviceTable.currentSapphires -= sapphires;
      ServiceConfig.serviceTable.user.experience += rubies;
      ServiceConfig.serviceTable.user.experience += sapphires;
      CurrencyTracker.logRubiesSpent(rubies, source);
      CurrencyTracker.logSapphiresSpent(sapphires, source);
   }

   /**
    * Places an arriving guest in a random building that still has free rooms, then on a random
    * free floor there. Free units per building such as {0, 3, 2} leave indices {1, 2}, and one is
    * picked from 0 to 1. With no free building the guest is not placed and arrivalCount resets to
    * 0.
    */
   private static void checkInGuest(int guestId, int guestType, long checkInTime, int delay) {
      int[] freeUnits = new int[Buildings.count];

      for(short idx = 0; idx < freeUnits.length; ++idx) {
         freeUnits[idx] = countPendingUnits(idx);
      }

      int available = 0;

      for(int index = 0; index < freeUnits.length; ++index) {
         if(freeUnits[index] > 0) {
            ++available;
         }
      }

      short[] indices = new short[available];
      int indexPos = 0;

      for(short filtered = 0; filtered < freeUnits.length; ++filtered) {
         if(freeUnits[filtered] > 0) {
            indices[indexPos] = filtered;
            ++indexPos;
         }
      }

      if(available <= 0) {
         arrivalCount = 0;
      } else {
         short building = indices[MersenneTwister.nextIntInRange(0, available - 1)];
         int floor = pickFreeFloor(building);
         // The delay staggers the guests of one batch. The visit is then appended to
         // guestsVisiting and counted on its floor, so later picks see one room fewer.
         GuestRegistry.spawn(building, 0, floor, guestId, guestType, checkInTime, false, delay);
         GuestVisit[] newVisits = new GuestVisit[ServiceConfig.serviceTable.guestsVisiting.length + 1];

         for(int i = 0; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
            newVisits[i] = ServiceConfig.serviceTable.guestsVisiting[i];
         }

         newVisits[ServiceConfig.serviceTable.guestsVisiting.length] = new GuestVisit();
         newVisits[ServiceConfig.serviceTable.guestsVisiting.length].guestId = guestId;
         newVisits[ServiceConfig.serviceTable.guestsVisiting.length].guestType = guestType;
         newVisits[ServiceConfig.serviceTable.guestsVisiting.length].checkInTime = checkInTime;
         ServiceConfig.serviceTable.guestsVisiting = newVisits;
         incrementUsage(floor, building);
         // Special arrivals are recorded. In the running phase a cue plays, carrying the group for
         // special guests, when MusicPlayer.isNotFading() returns false.
         boolean special = ServiceConfig.serviceTable.guestTypes[guestType].special;
         int group = ServiceConfig.serviceTable.guestTypes[guestType].group;
         if(special) {
            specialArrivals.add(ServiceConfig.serviceTable.guestTypes[guestType]);
         }

         if(phase == 28 && !MusicPlayer.isNotFading()) {
            if(special) {
               MusicPlayer.switchTrack(15, 0, true, true);
               MusicPlayer.setChannelParam(0, group);
               MusicPlayer.rewind();
            } else {
               MusicPlayer.switchTrack(13, 0, true, true);
               MusicPlayer.rewind();
            }
         }
      }

   }

   /**
    * Keeps usageCounts and guestCount in step; the dismissal and checkout paths lower both
    * together.
    */
   private static void incrementUsage(int floor, short building) {
      ++usageCounts[building][floor];
      ++guestCount;
   }

   /**
    * Rebuilds a floor as a new type. Items other than empty type-14 placeholders go back to the
    * inventory. Cooks on the floor are set idle with floor -1 before removeRelatedData runs, so
    * they pass its filter of cooks on this floor and stay hireable. Every registry then drops the
    * floor, applyFloorChange installs the type without a floor-plan charge, and the building's
    * replacement cost is paid.
    */
   public static void removeFloor(int floor, short building, int floorType) {
      ItemView[] items = ItemRegistry.itemsOn(building, floor);

      for(int i = 0; i < items.length; ++i) {
         if(items[i].type() != 14) {
            inventory.add(items[i].item());
         }
      }

      for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
         if(ServiceConfig.serviceTable.cooks[i].floor == floor && ServiceConfig.serviceTable.cooks[i].building == building) {
            ServiceConfig.serviceTable.cooks[i].floor = -1;
         }
      }

      removeRelatedData(floor, building);
      ItemRegistry.removeFloor(floor, building);
      BoardView.setFloor(building, floor, floorType);
      PetRegistry.remove(floor, building);
      // Removing shifts later feedings down, so the index and the bound both step back to recheck
      // the same position.
      int count = FeedingRegistry.feedings.getSize();

      for(int i = 0; i < count; ++i) {
         FeedingView feeding = (FeedingView)FeedingRegistry.feedings.get(i);
         if(feeding.building() == building && feeding.floor() == floor) {
            FeedingRegistry.feedings.removeAt(i);
            --i;
            --count;
         }
      }

      DecorRegistry.remove(floor, building);
      CookRegistry.remove(floor, building);
      StoveRegistry.remove(floor, building);
      BuffetRegistry.remove(floor, building);
      CafeFoodRegistry.remove(floor, building);
      applyFloorChange(floor, building, floorType, false);
      BoardView.showLabel(floor, building, floorType, 0, "");
      BuildingCost cost = ServiceConfig.serviceTable.buildingCosts[building];
      applyCostDelta(cost.crowns, cost.rubies, cost.sapphires, "Replace floor");
   }

   /**
    * Installs floorType on a floor. A cafe type gets a free cook, stove and buffet and queues its
    * guide. A type not yet known on a new install is paid for from the floor plan. The constructed
    * record takes the new type, and one ready placed item per slot layout replaces the floor's
    * records. A new install with a floor above also adds a staircase record there, and the type's
    * decorations are registered last.
    */
   private static void applyFloorChange(int floor, short building, int floorType, boolean newInstall) {
      int decoration = 0;
      boolean known = CurrencyTracker.registerFloorType(floorType);
      // True when a higher floor plan exists: with 5 plans, floor 3 gives true and floor 4 gives
      // false.
      boolean hasNextFloor = floor < countFloorsOfKind(building) - 1;
      // A cafe floor starts with a cook, a stove and a buffet
      if(ServiceConfig.serviceTable.floorTypes[floorType].category == 2) {
         Cook cook = new Cook();
         CafeStove stove = new CafeStove();
         CafeBuffet buffet = new CafeBuffet();
         cook.type = 0;
         cook.floor = floor;
         cook.building = building;
         cook.readyTime = CurrencyTracker.playTimeSeconds() + ServiceConfig.serviceTable.cookTypes[0].hireTime;
         stove.type = 1;
         stove.slot = 0;
         stove.floor = floor;
         stove.building = building;
         buffet.type = 0;
         buffet.floor = floor;
         buffet.building = building;
         // These calls use send false, so no server request goes out and no cook is paid for.
         storeRecord(buffet, false);
         startCooking(cook, ServiceConfig.serviceTable.cookTypes[0], false);
         addOrder(stove, false);
         // The cafe guide opens through phase 26 with mode 0, which then returns to the phase that
         // was active.
         needsDialog = true;
         dialogMode = 0;
         activeScreen = null;
         switchPhase(26);
      }

      // The floor plan price is charged only on a new install whose type registerFloorType reports
      // as not yet known. The last plan matching building and floor is used, or plan 0 when none
      // matches.
      if(!known && newInstall) {
         int planIndex = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.floorPlans.length; ++i) {
            if(ServiceConfig.serviceTable.floorPlans[i].building == building && ServiceConfig.serviceTable.floorPlans[i].floor == floor) {
               planIndex = i;
            }
         }

         FloorPlan plan = ServiceConfig.serviceTable.floorPlans[planIndex];
         applyCostDelta(plan.crowns, plan.rubies, plan.sapphires, "New floor");
      }

      for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
         if(ServiceConfig.serviceTable.floorsConstructed[i].building == building && ServiceConfig.serviceTable.floorsConstructed[i].floor == floor) {
            ServiceConfig.serviceTable.floorsConstructed[i].floorType = floorType;
         }
      }

      int slotCount = 0;

      // Layouts are taken in table order, so slot n of the floor holds the type's n-th layout.
      for(int i = 0; i < ServiceConfig.serviceTable.slotLayouts.length; ++i) {
         if(ServiceConfig.serviceTable.slotLayouts[i].floorType == floorType) {
            floorSlots[building][floor][slotCount] = ServiceConfig.serviceTable.slotLayouts[i];
            ++slotCount;
         }
      }

      // On a new install the floor holds one record, the staircase, which the filter below drops.
      // With 20 records, 6 slots and a floor above, the array is 26: 19 kept, 6 new and the new
      // staircase last. Without a floor above it is 25. After removeRelatedData the floor has no
      // records left, so the size is slotCount plus all records.
      PlacedItem[] newItems = new PlacedItem[(!hasNextFloor && newInstall?slotCount - 1:slotCount) + ServiceConfig.serviceTable.placedItems.length];
      int kept = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.placedItems.length; ++i) {
         if(ServiceConfig.serviceTable.placedItems[i].floor != floor || ServiceConfig.serviceTable.placedItems[i].building != building) {
            newItems[kept] = ServiceConfig.serviceTable.placedItems[i];
            ++kept;
         }
      }

      // Each new record is ready now, and its view gets the summed units of its item type.
      for(int i = 0; i < slotCount; ++i) {
         PlacedItem item = new PlacedItem();
         item.readyTime = CurrencyTracker.playTimeSeconds();
         item.floor = floor;
         item.building = building;
         item.variant = floorSlots[building][floor][i].variant;
         item.type = floorSlots[building][floor][i].itemType;
         item.slot = floorSlots[building][floor][i].index;
         newItems[kept + i] = item;
         int[] units = ServiceConfig.findItemType(item.type, item.variant).units;
         int totalUnits = 0;

         for(int j = 0; j < units.length; ++j) {
            totalUnits += units[j];
         }

         SlotLayout layout = floorSlots[item.building][item.floor][item.slot];
         ItemRegistry.add(item, totalUnits, new Point2D(layout.x, layout.y), layout);
      }

      if(newInstall && hasNextFloor) {
         // The floor above gets its staircase
         int last = newItems.length - 1;
         newItems[last] = new PlacedItem();
         newItems[last].readyTime = CurrencyTracker.playTimeSeconds();
         newItems[last].floor = floor + 1;
         newItems[last].building = building;
         newItems[last].variant = 0;
         newItems[last].type = 16;
         // The staircase takes the index of this floor's first slot, and its layout is looked up
         // at that index on the floor above, where buildFloor stored a type-1 layout.
         newItems[last].slot = floorSlots[building][floor][0].index;
         PlacedItem item = newItems[last];
         int[] units = ServiceConfig.findItemType(item.type, item.variant).units;
         int totalUnits = 0;

         for(int j = 0; j < units.length; ++j) {
            totalUnits += units[j];
         }

         SlotLayout layout = floorSlots[item.building][item.floor][item.slot];
         ItemRegistry.add(item, totalUnits, new Point2D(layout.x, layout.y), layout);
      }

      // The table is replaced only after every view is added; sorting then restores the registry's
      // order.
      ServiceConfig.serviceTable.placedItems = newItems;
      ItemRegistry.sort();

      // The index into floorDecorations is what DecorRegistry receives.
      for(; decoration < ServiceConfig.serviceTable.floorDecorations.length; ++decoration) {
         if(ServiceConfig.serviceTable.floorDecorations[decoration].floorType == floorType) {
            DecorRegistry.add(decoration, floor, building);
         }
      }

   }

   /**
    * Finishes a cooking food at once for rubies. The remaining time is read before finishNow
    * because it feeds CurrencyTracker.skipCost. The first cafeFoods record on the same floor,
    * building and slot gets readyTime 0 and amount 0.
    */
   public static void skipFoodBuildTime(CafeFoodView food) {
      int remaining = food.remainingTime();
      food.finishNow();
      CafeFood[] foods = ServiceConfig.serviceTable.cafeFoods;

      for(int i = 0; i < foods.length; ++i) {
         CafeFood entry = foods[i];
         if(entry.floor == food.floor() && entry.building == food.building() && entry.slot == food.slot()) {
            entry.readyTime = 0L;
            entry.amount = 0;
            break;
         }
      }

      applyCostDelta(0, CurrencyTracker.skipCost(remaining), 0, "Skipped cafefood build time");
   }

   /**
    * Finishes a placed hotel item at once in the same way. The first placedItems record at the
    * item's building, floor and slot index gets readyTime 0, and the skip is charged in rubies.
    */
   public static void skipItemBuildTime(ItemView item) {
      int remaining = (int)item.remainingTime();
      item.finishNow();
      PlacedItem[] placed = ServiceConfig.serviceTable.placedItems;

      for(int i = 0; i < placed.length; ++i) {
         PlacedItem entry = placed[i];
         SlotLayout layout = item.layout();
         if(entry.building == item.building() && entry.floor == item.floor() && entry.slot == layout.index) {
            placed[i].readyTime = 0L;
            break;
         }
      }

      applyCostDelta(0, CurrencyTracker.skipCost(remaining), 0, "Skipped hotelitem build time");
   }

   /**
    * The item in the slot, unless it is an empty type-14 slot, goes back to the inventory before
    * the new one takes its place. The ready time is now plus the build time, or 0 when instant.
    */
   public static void useItemOnEntry(ItemView target, CropData cropData, boolean instant) {
      // A cue plays only when MusicPlayer.isNotFading() returns false; type-18 items, busy slots
      // and other slots each get their own cue.
      if(!MusicPlayer.isNotFading()) {
         if(cropData.type == 18) {
            MusicPlayer.switchTrack(23, 0, true, true);
            MusicPlayer.rewind();
         } else if(target.isBusy()) {
            MusicPlayer.switchTrack(9, 0, true, true);
            MusicPlayer.rewind();
            if(target.isBusy()) {
               MusicPlayer.setChannelParam(0, 0);
            } else {
               MusicPlayer.setChannelParam(0, 1);
            }

            MusicPlayer.rewind();
         } else {
            MusicPlayer.switchTrack(5, 0, true, true);
            MusicPlayer.rewind();
         }
      }

      if(target.type() != 14) {
         inventory.add(target.item());
      }

      target.setItem(cropData, instant);
      PlacedItem[] placed = ServiceConfig.serviceTable.placedItems;
      int floor = target.floor();
      int slot = target.layout().index;
      short building = target.building();

      // The record with the same floor, slot index and building takes the new type and variant.
      // The registry is re-sorted because the item changed.
      for(int i = 0; i < placed.length; ++i) {
         if(placed[i].floor == floor && placed[i].slot == slot && placed[i].building == building) {
            placed[i].variant = cropData.variant;
            placed[i].type = cropData.type;
            if(instant) {
               placed[i].readyTime = 0L;
            } else {
               placed[i].readyTime = CurrencyTracker.playTimeSeconds() + cropData.buildTime;
            }

            ItemRegistry.sort();
            break;
         }
      }

      // Queued drop, dismissal and pet-tap reports go out first, so they are submitted ahead of
      // the placement request.
      flushPendingRewards();
      CurrencyTracker.submitRequest(ServiceConfig.hotelService.placeItem(ServiceConfig.serviceTable.sessionId, target.floor(), target.building(), target.layout().index, cropData.type, cropData.variant, cropData.crowns, cropData.rubies, cropData.sapphires), true);
   }

   /**
    * Feeds the pet on the feeder's floor, taking the first pet in the table there. With no pet
    * nothing happens and the feeder is not consumed. The feeding ends at now plus the consumable's
    * duration. The pet view is fed at the consumable's level, and the registry gets a view ending
    * at the same time.
    */
   public static void serveGuest(FeederView feeder, Consumable consumable) {
      int floor = feeder.floor();
      short building = feeder.building();
      int foodId = consumable.id;
      Pet pet = null;

      for(int i = 0; i < ServiceConfig.serviceTable.pets.length && pet == null; ++i) {
         pet = ServiceConfig.serviceTable.pets[i].floor == floor && ServiceConfig.serviceTable.pets[i].building == building?ServiceConfig.serviceTable.pets[i]:pet;
      }

      if(pet != null) {
         int moodBefore = PetRegistry.happiness(pet.building, pet.floor);
         feeder.consume();
         Feeding feeding = new Feeding();
         feeding.food = consumable.id;
         feeding.endTime = consumable.duration + CurrencyTracker.playTimeSeconds();
         feeding.floor = floor;
         feeding.building = building;
         Feeding[] newFeedings = new Feeding[ServiceConfig.serviceTable.feedings.length + 1];

         for(int i = 0; i < ServiceConfig.serviceTable.feedings.length; ++i) {
            newFeedings[i] = ServiceConfig.serviceTable.feedings[i];
         }

         newFeedings[newFeedings.length - 1] = feeding;
         ServiceConfig.serviceTable.feedings = newFeedings;
         int level = consumable.level;
         int petCount = PetRegistry.pets.getSize();

         for(int i = 0; i < petCount; ++i) {
            PetView petView = (PetView)PetRegistry.pets.get(i);
            if(petView != null && petView.floor() == floor && petView.building() == building) {
               petView.feed(level);
               break;
            }
         }

         FeedingRegistry.add(foodId, building, floor, feeding.endTime);
         // Queued reports are flushed first, so the feed request is submitted after them.
         if(collectedDrops > 0 || dismissCount > 0 || petTapCount > 0) {
            flushPendingRewards();
         }

         CurrencyTracker.submitRequest(ServiceConfig.roomService.feedPet(ServiceConfig.serviceTable.sessionId, foodId, floor, building), true);
         // Happiness read before and after feeding picks the cue. Unchanged gives one cue; changed
         // gives another, with level plus one as its parameter when the food's species matches the
         // pet's.
         if(moodBefore == PetRegistry.happiness(building, pet.floor)) {
            MusicPlayer.switchTrack(35, 0, true, true);
         } else {
            MusicPlayer.switchTrack(24, 0, true, true);
            int species = ServiceConfig.serviceTable.petTypes[pet.petType].species;
            if(consumable.species == species) {
               MusicPlayer.setChannelParam(0, consumable.level + 1);
            }
         }

         MusicPlayer.rewind();
         String label = pet.name + StringTable.getString(3670034 + consumable.level);
      }
   }

   /**
    * A buffet replaces the one stored for the same floor, matched by floor and building. If there
    * is none, it is appended. send controls only the server request.
    */
   public static void storeRecord(CafeBuffet buffet, boolean send) {
      if(send) {
         CurrencyTracker.submitUrgentRequest(ServiceConfig.cafeService.addBuffet(ServiceConfig.serviceTable.sessionId, buffet.type, buffet.floor, buffet.building));
      }

      // The index becomes -1 when the scan ends without a match, which the append below checks.
      int index = 0;

      while(true) {
         if(index >= ServiceConfig.serviceTable.buffets.length) {
            index = -1;
            break;
         }

         if(ServiceConfig.serviceTable.buffets[index].floor == buffet.floor && ServiceConfig.serviceTable.buffets[index].building == buffet.building) {
            ServiceConfig.serviceTable.buffets[index] = buffet;
            break;
         }

         ++index;
      }

      if(index < 0) {
         CafeBuffet[] newBuffets = new CafeBuffet[ServiceConfig.serviceTable.buffets.length + 1];

         for(int i = 0; i < ServiceConfig.serviceTable.buffets.length; ++i) {
            newBuffets[i] = ServiceConfig.serviceTable.buffets[i];
         }

         newBuffets[newBuffets.length - 1] = buffet;
         ServiceConfig.serviceTable.buffets = newBuffets;
      }

      // The view and the food registry are updated in both cases, so a replaced buffet also
      // refreshes the foods on its floor.
      BuffetRegistry.add(buffet);
      CafeFoodRegistry.onBuffetChanged(buffet.floor, buffet.building);
      MusicPlayer.switchTrack(38, 0, true, true);
      MusicPlayer.setChannelParam(0, 2);
      MusicPlayer.rewind();
   }

   /**
    * Appends by copying into an array one longer.
    */
   private static void appendCook(Cook cook) {
      Cook[] newCooks = new Cook[ServiceConfig.serviceTable.cooks.length + 1];

      for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
         newCooks[i] = ServiceConfig.serviceTable.cooks[i];
      }

      newCooks[newCooks.length - 1] = cook;
      ServiceConfig.serviceTable.cooks = newCooks;
   }

   /**
    * Assigns a cook to a floor, one per floor: any cook already there is first set idle with floor
    * -1. With send, an idle cook of the same type is overwritten in place at no cost and given a
    * fresh ready time; otherwise the cook type's price is paid and the cook appended. Hiring type
    * 0 onto a floor that had a type-0 cook reuses the one just idled. Without send, as from
    * applyFloorChange, the cook is appended free and keeps the caller's ready time.
    */
   public static void startCooking(Cook cook, CookType cookType, boolean send) {
      if(send) {
         CurrencyTracker.submitUrgentRequest(ServiceConfig.cafeService.hireCook(ServiceConfig.serviceTable.sessionId, cook.type, cook.floor, cook.building));
      }

      for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
         if(ServiceConfig.serviceTable.cooks[i].floor == cook.floor && ServiceConfig.serviceTable.cooks[i].building == cook.building) {
            ServiceConfig.serviceTable.cooks[i].floor = -1;
         }
      }

      if(send) {
         // An idle cook of the same type is reused before a new one is paid for
         boolean reused = false;

         for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
            Cook idle = ServiceConfig.serviceTable.cooks[i];
            if(idle.floor < 0 && idle.type == cook.type) {
               cook.readyTime = CurrencyTracker.playTimeSeconds() + cookType.hireTime;
               ServiceConfig.serviceTable.cooks[i] = cook;
               reused = true;
               break;
            }
         }

         if(!reused) {
            applyCostDelta(cookType.crowns, cookType.rubies, cookType.sapphires, "New cook");
            appendCook(cook);
         }
      } else {
         appendCook(cook);
      }

      CookRegistry.add(cook);
      MusicPlayer.switchTrack(40, 0, true, true);
      MusicPlayer.setChannelParam(0, cook.type);
      MusicPlayer.rewind();
   }

   /**
    * Starts cooking only on an existing stove that is not busy: the stove is marked busy, the
    * request sent and the food appended and registered. Otherwise nothing happens.
    */
   public static void startTask(CafeFood food) {
      StoveView stove = StoveRegistry.find(food.floor, food.building, food.slot);
      if(stove != null && !stove.isBusy()) {
         stove.setBusy(true);
         CurrencyTracker.submitUrgentRequest(ServiceConfig.cafeService.cookFood(ServiceConfig.serviceTable.sessionId, food.type, food.floor, food.building, food.slot));
         CafeFood[] newFoods = new CafeFood[ServiceConfig.serviceTable.cafeFoods.length + 1];

         for(int i = 0; i < ServiceConfig.serviceTable.cafeFoods.length; ++i) {
            newFoods[i] = ServiceConfig.serviceTable.cafeFoods[i];
         }

         newFoods[newFoods.length - 1] = food;
         ServiceConfig.serviceTable.cafeFoods = newFoods;
         CafeFoodRegistry.add(food);
      }

   }

   /**
    * Appends the stove to the table and the registry. send controls only the server request, and
    * no charge is made here in either case.
    */
   public static void addOrder(CafeStove stove, boolean send) {
      if(send) {
         CurrencyTracker.submitUrgentRequest(ServiceConfig.cafeService.addStove(ServiceConfig.serviceTable.sessionId, stove.type, stove.slot, stove.floor, stove.building));
      }

      CafeStove[] newStoves = new CafeStove[ServiceConfig.serviceTable.stoves.length + 1];

      for(int i = 0; i < ServiceConfig.serviceTable.stoves.length; ++i) {
         newStoves[i] = ServiceConfig.serviceTable.stoves[i];
      }

      newStoves[ServiceConfig.serviceTable.stoves.length] = stove;
      ServiceConfig.serviceTable.stoves = newStoves;
      StoveRegistry.add(stove);
      MusicPlayer.switchTrack(38, 0, true, true);
      MusicPlayer.setChannelParam(0, 2);
      MusicPlayer.setChannelParam(1, 1);
      MusicPlayer.rewind();
   }

   /**
    * Builds the next floor of the pet's building as floorType and houses the new pet there. The
    * first-pet check reads pets before the new pet is appended, so flag 4 and the first-pet reset
    * happen only when the flag is unset and no pet exists yet.
    */
   public static void addItemType(Pet pet, int floorType) {
      boolean firstPet;
      if(!SaveData.getFlag(4) && ServiceConfig.serviceTable.pets.length <= 0) {
         SaveData.setFlag(4, true);
         firstPet = true;
      } else {
         firstPet = false;
      }

      buildFloor(pet.building, floorType);
      MusicPlayer.switchTrack(17, 0, true, true);
      MusicPlayer.reset(firstPet);
      Pet[] newPets = new Pet[ServiceConfig.serviceTable.pets.length + 1];

      for(int i = 0; i < ServiceConfig.serviceTable.pets.length; ++i) {
         newPets[i] = ServiceConfig.serviceTable.pets[i];
      }

      newPets[ServiceConfig.serviceTable.pets.length] = pet;
      ServiceConfig.serviceTable.pets = newPets;
      PetRegistry.add(pet);
      BoardView.showLabel(pet.building, floorType, pet.petType, pet.name);
   }

   /**
    * Builds the next floor of a building. The new floor index is the count of floors above type 1,
    * so a building with 2 such floors builds floor 2. With 5 plans, 2 < 4 holds, so floor 3
    * becomes a type-1 floor with its own constructed record and first type-1 layout, ready for the
    * staircase.
    */
   public static void buildFloor(short building, int floorType) {
      CurrencyTracker.registerFloorType(floorType);
      int i = 0;
      boolean unseen;

      // A floor type not listed in knownFloorTypes is preloaded before use.
      while(true) {
         if(i >= ServiceConfig.serviceTable.knownFloorTypes.length) {
            unseen = true;
            break;
         }

         if(ServiceConfig.serviceTable.knownFloorTypes[i].floorType == floorType) {
            unseen = false;
            break;
         }

         ++i;
      }

      if(unseen) {
         BoardView.preloadFloorType(building, floorType);
      }

      int floor = countBuiltFloors(building);
      BoardView.setFloor(building, floor, floorType);

      // The view at slot index 0 of the new floor is removed before the new type is laid out.
      for(int j = 0; j < ItemRegistry.items.getSize(); ++j) {
         ItemView item = (ItemView)ItemRegistry.items.get(j);
         if(building == item.building() && floor == item.floor() && item.layout().index == 0) {
            ItemRegistry.items.removeAt(j);
            break;
         }
      }

      if(floor < countFloorsOfKind(building) - 1) {
         BoardView.setFloor(building, floor + 1, 1);
         ConstructedFloor[] newFloors = new ConstructedFloor[ServiceConfig.serviceTable.floorsConstructed.length + 1];

         for(int j = 0; j < ServiceConfig.serviceTable.floorsConstructed.length; ++j) {
            newFloors[j] = ServiceConfig.serviceTable.floorsConstructed[j];
         }

         newFloors[ServiceConfig.serviceTable.floorsConstructed.length] = new ConstructedFloor();
         newFloors[ServiceConfig.serviceTable.floorsConstructed.length].floorType = 1;
         newFloors[ServiceConfig.serviceTable.floorsConstructed.length].floor = floor + 1;
         newFloors[ServiceConfig.serviceTable.floorsConstructed.length].building = building;
         ServiceConfig.serviceTable.floorsConstructed = newFloors;

         for(int j = 0; j < ServiceConfig.serviceTable.slotLayouts.length; ++j) {
            if(ServiceConfig.serviceTable.slotLayouts[j].floorType == 1) {
               floorSlots[building][floor + 1][0] = ServiceConfig.serviceTable.slotLayouts[j];
               break;
            }
         }
      }

      applyFloorChange(floor, building, floorType, true);
      // Only floors with a type above 1 count, as on load. The room counts are copied into a
      // larger grid so the counts per floor are kept.
      floorCount = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
         if(ServiceConfig.serviceTable.floorsConstructed[i].floorType > 1) {
            ++floorCount;
         }
      }

      int[][] newCounts = new int[Buildings.count][floorCount];

      for(int b = 0; b < Buildings.count; ++b) {
         for(int f = 0; f < usageCounts[b].length; ++f) {
            newCounts[b][f] = usageCounts[b][f];
         }
      }

      usageCounts = newCounts;
      // maxGuests is recomputed from the new floor count, as on phase 2 entry.
      maxGuests = ServiceConfig.serviceTable.basisNrOfGuests;
      maxGuests += ServiceConfig.serviceTable.guestIncrementPerFloor * floorCount;
   }

   /**
    * Resets session state. Visiting enters phase 2 and reuses the table already loaded; otherwise
    * phase 0 loads the player's own game first.
    */
   public static void startSession(boolean visiting) {
      MusicPlayer.startTrack(spriteData.length, spriteData, 56, 0, 3);
      if(ServiceConfig.fillDefaults) {
         // With fillDefaults, a null or empty name, safe code or email gets a placeholder value.
         if(ServiceConfig.serviceTable.user.name == null || ServiceConfig.serviceTable.user.name != null && ServiceConfig.serviceTable.user.name.length() == 0) {
            ServiceConfig.serviceTable.user.name = "DefaultName";
         }

         if(ServiceConfig.serviceTable.user.safeCode == null || ServiceConfig.serviceTable.user.safeCode != null && ServiceConfig.serviceTable.user.safeCode.length() == 0) {
            ServiceConfig.serviceTable.user.safeCode = "0";
         }

         if(ServiceConfig.serviceTable.user.email == null || ServiceConfig.serviceTable.user.email != null && ServiceConfig.serviceTable.user.email.length() == 0) {
            ServiceConfig.serviceTable.user.email = "noreply@hotel.example";
         }
      }

      networkMode = visiting;
      setupStep = -10;
      exitPending = false;
      warningActive = false;
      selectingFloor = false;
      int level = CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.user.experience);
      // Tempo by level: 0 gives 0, 1 to 4 give 1, 5 and 6 give 2, 7 gives 3, 8 gives 4, and 9 or
      // more gives 5.
      if(level == 0) {
         MusicPlayer.setTempo(0);
      } else if(level < 5) {
         MusicPlayer.setTempo(1);
      } else if(level < 7) {
         MusicPlayer.setTempo(2);
      } else if(level < 8) {
         MusicPlayer.setTempo(3);
      } else if(level < 9) {
         MusicPlayer.setTempo(4);
      } else {
         MusicPlayer.setTempo(5);
      }

      EventSequencer.create(sequenceData);
      HotelView.setup(networkMode);
      inventory = new ObjectList();
      removalList = new ObjectList();
      rewardSummary = null;
      pendingJob = null;
      nextJobTime = FrameTimer.getActiveTime();
      nextCheckTime = FrameTimer.getActiveTime();
      nextEventTime = FrameTimer.getActiveTime();
      showNamePrompt = false;
      wasSaved = false;
      saveQueued = false;
      dirty = false;
      needsDialog = false;
      eventRequested = false;
      bookingPending = false;
      achievements = AchievementManager.getAll();
      if(visiting) {
         switchPhase(2);
      } else {
         switchPhase(0);
      }

   }

   public static boolean isOver() {
      return phase == 30;
   }

   /**
    * Handles one tap and returns whether it was consumed. HUD buttons and drops return true. A tap
    * that reaches the board's pets, guests or items returns false after acting. A tap during
    * exitPending or a board animation does nothing and returns true.
    */
   public static boolean handleTouch(int x, int y) {
      boolean handled = true;
      // During floor selection any tap ends it, and a tap on a floor also opens that floor's
      // overview.
      if(phase == 27) {
         Point2D point = HotelView.floorAt(x, y);
         if(point != null) {
            int floor = point.x;
            short building = (short)point.y;
            ScreenManager.push(new FloorOverviewScreen(floor, building, false));
         }

         BoardView.setEditMode(false);
         HudPanel.setPlacing(false);
         switchPhase(28);
      } else if(networkMode?VisitorHud.zoomInButton.contains(x, y):HudPanel.isZoomInHit(x, y)) {
         CameraControl.zoomIn();
      } else if(networkMode?VisitorHud.zoomOutButton.contains(x, y):HudPanel.isZoomOutHit(x, y)) {
         CameraControl.zoomOut();
      } else if(HudPanel.isMessagesHit(x, y)) {
         ScreenManager.push(new MessageScreen());
      } else if(HudPanel.isFriendsHit(x, y) || HotelView.isFriendsSignHit(x, y)) {
         needsDialog = true;
         // With no warning and no friends or requests, an incomplete account opens the account
         // screen and a complete one the message list. Otherwise, while flag 6 is unset, the
         // postcard follows guide mode 1 through phase 26; once set, it is pushed directly.
         if(!warningActive && ServiceConfig.serviceTable.friendRequests.length + ServiceConfig.serviceTable.friends.length == 0) {
            boolean prompted;
            boolean complete = ServiceConfig.serviceTable.user.name != null && ServiceConfig.serviceTable.user.email != null && ServiceConfig.serviceTable.user.safeCode != null && ServiceConfig.serviceTable.user.name.length() > 0 && ServiceConfig.serviceTable.user.email.length() > 0 && ServiceConfig.serviceTable.user.safeCode.length() > 0;
            if(!complete) {
               String name = ServiceConfig.serviceTable.user.name == null?"":ServiceConfig.serviceTable.user.name;
               String email = ServiceConfig.serviceTable.user.email == null?"":ServiceConfig.serviceTable.user.email;
               String safeCode = ServiceConfig.serviceTable.user.safeCode == null?"":ServiceConfig.serviceTable.user.safeCode;
               ScreenManager.push(new AccountScreen(name, email, safeCode, true));
               prompted = true;
            } else {
               prompted = false;
            }

            if(!prompted) {
               ScreenManager.push(new MessageListScreen(false));
            }
         } else if(!SaveData.getFlag(6)) {
            SaveData.setFlag(6, true);
            dialogMode = 1;
            activeScreen = new PostcardScreen();
            switchPhase(26);
         } else {
            ScreenManager.push(new PostcardScreen());
         }
      } else if(!exitPending && !BoardView.isAnimating()) {
         if(HotelView.collectDropAt(x, y)) {
            // The first drop of a batch starts a 3-second window, after which the frame tick
            // reports all collected drops at once.
            if(collectedDrops <= 0) {
               dropFlushTime = FrameTimer.getActiveTime() + 3000L;
            }

            ++collectedDrops;
            --dropCount;
            nextEventTime = FrameTimer.getActiveTime() + 90000L;
         } else if(networkMode) {
            // The like and profile buttons react only once their fade alpha is above 240.
            if(VisitorHud.likeEnabled && VisitorHud.likeButton.contains(x, y) && VisitorHud.likeFade.alpha > 240) {
               ScreenManager.push(pendingAlert = new ConfirmScreen());
            }

            if(VisitorHud.homeButton.contains(x, y)) {
               scheduleLevel(-1);
            }

            if(VisitorHud.profileEnabled && VisitorHud.profileButton.contains(x, y) && VisitorHud.profileFade.alpha > 240) {
               ScreenManager.push(new NameEntryScreen(ServiceConfig.serviceTable.user.id, ServiceConfig.serviceTable.sessionId));
            }
         } else if(HudPanel.isScoreHit(x, y)) {
            showScore = true;
            switchPhase(23);
         } else if(HudPanel.isEventHit(x, y)) {
            switchPhase(25);
         } else if(HudPanel.isMenuHit(x, y)) {
            MusicPlayer.pauseTrack();
            needsDialog = true;
            switchPhase(24);
         } else {
            if(HotelView.isPetAreaHit(x, y)) {
               PetView pet = HotelView.petAt(x, y);
               if(pet != null) {
                  // Taps are queued up to length - 1 entries, 15 here, the first one starting a
                  // 3-second window. A 16th tap within the window is sent on its own at once.
                  if(petTapCount <= 0) {
                     petFlushTime = FrameTimer.getActiveTime() + 3000L;
                  }

                  if(petTapCount < petTapFloors.length - 1) {
                     petTapFloors[petTapCount] = pet.floor();
                     petTapBuildings[petTapCount] = pet.building();
                     petTapSlots[petTapCount] = pet.slot();
                     ++petTapCount;
                  } else {
                     CurrencyTracker.submitUrgentRequest(ServiceConfig.roomService.tapPet(ServiceConfig.serviceTable.sessionId, pet.floor(), pet.building(), pet.slot()));
                  }

                  if(!MusicPlayer.isNotFading()) {
                     MusicPlayer.switchTrack(19, 0, true, true);
                     MusicPlayer.rewind();
                  }
               }
            } else if(HotelView.isGuestAreaHit(x, y)) {
               GuestView guest = HotelView.guestAt(x, y);
               if(guest != null) {
                  int guestId = guest.id();
                  // A leaving guest is dismissed at once and keeps its visit, with check-in time
                  // moved to now plus its type's stay time. Any other guest is queued, removed
                  // from guestsVisiting and uncounted from its floor.
                  if(guest.isLeaving()) {
                     CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.dismissGuest(ServiceConfig.serviceTable.sessionId, guestId));

                     for(int i = 0; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
                        if(ServiceConfig.serviceTable.guestsVisiting[i].guestId == guest.id()) {
                           int guestType = ServiceConfig.serviceTable.guestsVisiting[i].guestType;
                           ServiceConfig.serviceTable.guestsVisiting[i].checkInTime = CurrencyTracker.playTimeSeconds() + ServiceConfig.serviceTable.guestTypes[guestType].stayTime;
                        }
                     }
                  } else {
                     if(dismissCount <= 0) {
                        guestFlushTime = FrameTimer.getActiveTime() + 3000L;
                     }

                     if(dismissCount < dismissedGuestIds.length - 1) {
                        dismissedGuestIds[dismissCount] = guestId;
                        ++dismissCount;
                     } else {
                        CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.dismissGuest(ServiceConfig.serviceTable.sessionId, guestId));
                     }

                     // The new array is one shorter, which relies on the id appearing exactly once
                     // in guestsVisiting.
                     GuestVisit[] remaining = new GuestVisit[ServiceConfig.serviceTable.guestsVisiting.length - 1];
                     int kept = 0;

                     for(int i = 0; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
                        if(ServiceConfig.serviceTable.guestsVisiting[i].guestId != guestId) {
                           remaining[kept] = ServiceConfig.serviceTable.guestsVisiting[i];
                           ++kept;
                        }
                     }

                     ServiceConfig.serviceTable.guestsVisiting = remaining;
                     int floor = guest.floor();
                     short building = guest.building();
                     --usageCounts[building][floor];
                     --guestCount;
                  }
               }
            } else {
               ItemView item = HotelView.itemAt(x, y);
               if(item != null) {
                  int type = item.type();
                  switch(type) {
                  case 15:
                     MusicPlayer.switchTrack(10, 0, true, true);
                     MusicPlayer.rewind();
                     ScreenManager.push(new ShopScreen());
                     break;
                  case 16: {
                     int floor = item.floor();
                     short building = item.building();
                     // Building 0 is open without purchase. Any other building needs an entry in
                     // unlockedBuildings, or the purchase screen opens through phase 26 with guide
                     // mode 11.
                     boolean unlocked = building == 0;

                     for(int i = 0; i < ServiceConfig.serviceTable.unlockedBuildings.length; ++i) {
                        if(ServiceConfig.serviceTable.unlockedBuildings[i].buildingId == building) {
                           unlocked = true;
                        }
                     }

                     if(!unlocked) {
                        needsDialog = true;
                        dialogMode = 11;
                        activeScreen = new BuildingPurchaseScreen(building);
                        switchPhase(26);
                        break;
                     }

                     MusicPlayer.switchTrack(7, 0, true, true);
                     MusicPlayer.rewind();
                     ScreenManager.push(new FloorOverviewScreen(floor, building, true));
                     break;
                  }
                  case 22:
                     // The booking desk refuses while a booking is in flight or when special
                     // guests fill countOccupiedCapacity; otherwise the guest list opens.
                     if(bookingPending) {
                        ScreenManager.top().show(new Dialog(null, StringTable.getString(3276805), 4661, 100, -1, -1));
                        break;
                     }

                     if(countOccupiedRooms() >= countOccupiedCapacity()) {
                        MusicPlayer.switchTrack(32, 0, true, true);
                        MusicPlayer.setChannelParam(0, 1);
                        MusicPlayer.rewind();
                        ScreenManager.top().show(new Dialog(null, StringTable.getString(3276802), 4661, 100, -1, -1));
                        break;
                     }

                     ScreenManager.push(new GuestListScreen());
                     break;
                  case 23:
                     MusicPlayer.switchTrack(49, 0, true, true);
                     MusicPlayer.rewind();
                     ScreenManager.push(new JukeboxListScreen());
                     break;
                  default: {
                     // Nothing happens while pendingJob is set. A busy item opens its tutorial
                     // screen. Otherwise the picker lists each item type allowed in the slot,
                     // unique types only when a copy is in the inventory, and stays closed when
                     // the list is empty.
                     if(pendingJob == null) {
                        if(item.isBusy()) {
                           MusicPlayer.switchTrack(11, 0, true, true);
                           MusicPlayer.rewind();
                           ScreenManager.push(new TutorialScreen(item));
                           break;
                        }

                        int[] allowedTypes = item.layout().allowedTypes;
                        ObjectList choices = new ObjectList();

                        for(int i = 0; i < ServiceConfig.serviceTable.itemTypes.length; ++i) {
                           for(int j = 0; j < allowedTypes.length; ++j) {
                              if(ServiceConfig.serviceTable.itemTypes[i].type == allowedTypes[j]) {
                                 CropData candidate = ServiceConfig.serviceTable.itemTypes[i];
                                 // The break after the first allowed match keeps each item type
                                 // listed at most once.
                                 if(!candidate.unique || countEntriesAt(candidate) > 0) {
                                    choices.add(ServiceConfig.serviceTable.itemTypes[i]);
                                 }
                                 break;
                              }
                           }
                        }

                        if(choices.getSize() > 0) {
                           ScreenManager.push(new ItemPickerScreen(item, choices));
                           // The first picker while flag 1 is unset and purchases are under 50
                           // gets its own cue. Later cues carry the level, with a second parameter
                           // for types 7, 18 and 2. An empty type-14 slot is judged by its first
                           // allowed type.
                           if(!SaveData.getFlag(1) && ServiceConfig.serviceTable.purchaseCount < 50) {
                              SaveData.setFlag(1, true);
                              MusicPlayer.switchTrack(3, 0, true, true);
                           } else {
                              int level = CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.user.experience);
                              MusicPlayer.switchTrack(4, 0, true, true);
                              MusicPlayer.setChannelParam(0, level);
                              if(type == 14) {
                                 type = item.layout().allowedTypes[0];
                              }

                              if(type == 7 || type == 18 || type == 2) {
                                 MusicPlayer.setChannelParam(1, 1);
                              }
                           }

                           MusicPlayer.rewind();
                        }
                     }
                     break;
                  }
                  }
               } else {
                  FeederView feeder = HotelView.feederAt(x, y);
                  MarkerView marker = HotelView.markerAt(x, y);
                  // A marker takes precedence over a feeder at the same point, and a feeder over
                  // any cafe object.
                  if(marker != null) {
                     ScreenManager.push(new PetDetailScreen(marker));
                  } else if(feeder != null) {
                     int feederType = feeder.type();
                     MusicPlayer.switchTrack(20, 0, true, true);
                     MusicPlayer.setChannelParam(0, feederType);
                     MusicPlayer.rewind();
                     ScreenManager.push(new PetFloorScreen(feeder, FeedingRegistry.forFeeder(feederType)));
                  } else {
                     CafeFoodView food = HotelView.cafeFoodAt(x, y);
                     BuffetView buffet = HotelView.buffetAt(x, y);
                     CookView cook = HotelView.cookAt(x, y);
                     StoveView stove = HotelView.stoveAt(x, y);
                     // A locked stove opens the unlock screen if it can be unlocked. An idle one
                     // opens the menu. A busy one collects its ready, non-empty food and becomes
                     // free when collect returns true.
                     if(stove != null) {
                        if(!stove.isLocked()) {
                           if(!stove.isBusy()) {
                              // The menu opens only when no food is being selected
                              int count = CafeFoodRegistry.foods.getSize();
                              int i = 0;

                              while(true) {
                                 if(i >= count) {
                                    handled = false;
                                    break;
                                 }

                                 if(((CafeFoodView)CafeFoodRegistry.foods.get(i)).isSelecting()) {
                                    break;
                                 }

                                 ++i;
                              }

                              if(!handled) {
                                 ScreenManager.push(new CafeMenu(stove.slot(), stove.floor(), stove.building()));
                              }
                           } else {
                              int floor = stove.floor();
                              short building = stove.building();
                              int slot = stove.slot();
                              int i = 0;
                              CafeFoodView match;

                              while(true) {
                                 if(i >= CafeFoodRegistry.foods.getSize()) {
                                    match = null;
                                    break;
                                 }

                                 CafeFoodView candidate = (CafeFoodView)CafeFoodRegistry.foods.get(i);
                                 if(candidate.floor() == floor && candidate.building() == building && candidate.slot() == slot && !candidate.isEmpty()) {
                                    match = (CafeFoodView)CafeFoodRegistry.foods.get(i);
                                    break;
                                 }

                                 ++i;
                              }

                              if(match != null && match.isReady() && match.collect()) {
                                 stove.setBusy(false);
                              }
                           }
                        } else if(stove.canUnlock()) {
                           ScreenManager.push(new StoveScreen(1, stove.slot(), stove.floor(), stove.building()));
                        }
                     } else if(food != null && food.isReady()) {
                        if(food.collect()) {
                           StoveView foodStove = StoveRegistry.find(food.floor(), food.building(), food.slot());
                           if(foodStove != null) {
                              foodStove.setBusy(false);
                           }
                        }
                     } else if(buffet != null && buffet.isOpen()) {
                        // The buffet screen receives the buffet type plus one.
                        ScreenManager.push(new CafeBuffetScreen(buffet.type() + 1, buffet.floor(), buffet.building()));
                     } else if(cook != null && !cook.isWorking()) {
                        ScreenManager.push(new CafeVisitorListScreen(cook.floor(), cook.building()));
                     }
                  }
               }
            }

            handled = false;
         }
      }

      return handled;
   }

   /**
    * Counts visiting guests whose type is special, using guestType as an index into guestTypes
    * rather than an id search as countReadyGuests does.
    */
   public static int countOccupiedRooms() {
      int count = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
         if(ServiceConfig.serviceTable.guestTypes[ServiceConfig.serviceTable.guestsVisiting[i].guestType].special) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Counts a building's constructed floors whose type is above 1; 0 when the table has no floor
    * list.
    */
   public static int countBuiltFloors(short building) {
      int count;
      if(ServiceConfig.serviceTable.floorsConstructed != null) {
         count = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
            if(ServiceConfig.serviceTable.floorsConstructed[i].building == building && ServiceConfig.serviceTable.floorsConstructed[i].floorType > 1) {
               ++count;
            }
         }
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Returns the first item type with a positive ruby price matching type and variant, or null.
    */
   public static CropData findMatchingEntry(CropData cropData) {
      for(int i = 0; i < ServiceConfig.serviceTable.itemTypes.length; ++i) {
         CropData candidate = ServiceConfig.serviceTable.itemTypes[i];
         if(candidate.rubies > 0 && candidate.variant == cropData.variant && candidate.type == cropData.type) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Runs once per frame. During exitPending it keeps the economy and queued reports going,
    * retries the checkout, and requests mode 3 with nextMode once no request, job, arrival,
    * booking or checkout remains. Otherwise it advances the current phase, then runs the common
    * tick for every phase after 1.
    */
   public static void updateFrame() {
      if(exitPending) {
         MusicPlayer.reseed();
         updateEconomy();
         pollPendingJobs();
         if(collectedDrops > 0 || dismissCount > 0 || petTapCount > 0) {
            flushPendingRewards();
         }

         if(checkoutTask != null && checkoutTask.isFinished()) {
            if(checkoutTask.isSuccessful()) {
               checkoutTask = null;
            } else {
               checkoutTask.start();
            }
         }

         if(CurrencyTracker.pendingCount() == 0 && pendingJob == null && arrivalTask == null && bookingTask == null && checkoutTask == null) {
            exitPending = false;
            ModeSwitcher.request(3, nextMode);
         }

      } else {
         if(networkMode) {
            MusicPlayer.reseed();
         }

         switch(phase) {
         case 0:
            // A failed load is restarted each time it finishes, with no limit. Success installs
            // the new table, marks the game loaded, applies the level data and sets the server
            // time.
            if(initTask.isFinished()) {
               if(initTask.isSuccessful()) {
                  ServiceConfig.gameLoaded = true;
                  ServiceConfig.serviceTable = (GameState)initTask.result;
                  GameStateController.applyLevelData();
                  CurrencyTracker.setServerTime(ServiceConfig.serviceTable.serverTime);
                  switchPhase(1);
               } else {
                  initTask.start();
               }
            }
            break;
         case 1:
            if(placedItemsTask.isFinished()) {
               if(placedItemsTask.isSuccessful()) {
                  // Placed items arrive as packed byte columns
                  ItemEntity packed = (ItemEntity)placedItemsTask.result;
                  int count = packed.count;
                  PlacedItem[] items = new PlacedItem[count];
                  byte[] floors = Base64Decoder.decode(packed.floors);
                  byte[] slots = Base64Decoder.decode(packed.slots);
                  byte[] types = Base64Decoder.decode(packed.types);
                  byte[] variants = Base64Decoder.decode(packed.variants);
                  byte[] readyTimes = Base64Decoder.decode(packed.readyTimes);
                  byte[] buildings = Base64Decoder.decode(packed.buildings);

                  for(int i = 0; i < count; ++i) {
                     items[i] = new PlacedItem();
                     // Floors, slots and types are signed bytes, so 0xFF reads as -1, which setup
                     // step 2 treats as an unplaced item.
                     items[i].floor = floors[i];
                     items[i].slot = slots[i];
                     items[i].type = types[i];
                     // Two bytes, high first: 0x01 and 0x2C give 256 + 44 = 300.
                     items[i].variant = (variants[i * 2] << 8 & 0xff00) + (variants[i * 2 + 1] & 0xff);
                     // Four bytes, high first; masking the first byte with ~0xffffff keeps it in
                     // the top eight bits while the others are masked to their own byte.
                     items[i].readyTime = (readyTimes[i * 4] << 24 & ~0xffffff) + (readyTimes[i * 4 + 1] << 16 & 0xff0000) + (readyTimes[i * 4 + 2] << 8 & 0xff00) + (readyTimes[i * 4 + 3] & 0xff);
                     items[i].building = (short)buildings[i];
                  }

                  ServiceConfig.serviceTable.placedItems = items;
                  switchPhase(2);
               } else {
                  placedItemsTask.start();
               }
            }
            break;
         case 2: {
            // The hotel is rebuilt one step per frame
            boolean done;
            switch(setupStep) {
            // slotStart records where each floor type's layouts begin, assuming slotLayouts are
            // grouped by type in rising order from 1. Types [1, 2, 2, 2, 3, 3] with four floor
            // types give slotStart 1 = 0, 2 = 1, 3 = 4 and the sentinel 4 = 6, so type 3 reads
            // layouts 4 and 5 and type 0 reads none.
            case 0: {
               int[] slotStart = new int[ServiceConfig.serviceTable.floorTypes.length + 1];
               int floorType = 1;

               for(int i = 0; i < ServiceConfig.serviceTable.slotLayouts.length; ++i) {
                  if(ServiceConfig.serviceTable.slotLayouts[i].floorType == floorType) {
                     slotStart[floorType] = i;
                     ++floorType;
                  }
               }

               slotStart[ServiceConfig.serviceTable.floorTypes.length] = ServiceConfig.serviceTable.slotLayouts.length;
               // Floor type per [building][floor]; floors without a constructed record stay 0.
               int[][] typeAt = new int[Buildings.count][ServiceConfig.serviceTable.floorsConstructed.length];

               for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
                  typeAt[ServiceConfig.serviceTable.floorsConstructed[i].building][ServiceConfig.serviceTable.floorsConstructed[i].floor] = ServiceConfig.serviceTable.floorsConstructed[i].floorType;
               }

               // Each building gets room for every floor plan, 16 slots per floor.
               floorSlots = new SlotLayout[Buildings.count][ServiceConfig.serviceTable.floorPlans.length][16];

               for(int building = 0; building < Buildings.count; ++building) {
                  // Only floors within both the building's plan count and the constructed list are
                  // filled.
                  int floors = Math.min(countFloorsOfKind((short)building), ServiceConfig.serviceTable.floorsConstructed.length);

                  for(int floor = 0; floor < floors; ++floor) {
                     int n = 0;
                     int type = typeAt[building][floor];

                     for(int i = slotStart[type]; i < slotStart[type + 1]; ++i) {
                        floorSlots[building][floor][n] = ServiceConfig.serviceTable.slotLayouts[i];
                        ++n;
                     }
                  }
               }

               ++setupStep;
               done = false;
               break;
            }
            // Every constructed floor is drawn with its type before items are placed.
            case 1:
               for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
                  BoardView.setFloor(ServiceConfig.serviceTable.floorsConstructed[i].building, ServiceConfig.serviceTable.floorsConstructed[i].floor, ServiceConfig.serviceTable.floorsConstructed[i].floorType);
               }

               ++setupStep;
               done = false;
               break;
            case 2: {
               // Inventory capacity guess: records beyond ten per constructed floor, at least 8.
               int capacity = Math.max(8, ServiceConfig.serviceTable.placedItems.length - ServiceConfig.serviceTable.floorsConstructed.length * 10);
               inventory = new ObjectList(capacity);

               for(int i = 0; i < ServiceConfig.serviceTable.placedItems.length; ++i) {
                  PlacedItem placed = ServiceConfig.serviceTable.placedItems[i];
                  CropData cropData = ServiceConfig.findItemType(placed.type, placed.variant);
                  int totalUnits = 0;
                  // An unknown type and variant becomes an empty type-14 slot, in the table record
                  // as well.
                  if(cropData == null) {
                     placed.type = 14;
                     placed.variant = 0;
                     cropData = ServiceConfig.findItemType(placed.type, placed.variant);
                  }

                  int[] units = cropData.units;
                  if(units != null) {
                     for(int j = 0; j < units.length; ++j) {
                        totalUnits += units[j];
                     }
                  }

                  // Records with floor and slot both non-negative go on the board when the floor
                  // exists and has a layout at that slot; all other records become inventory.
                  if(placed.floor >= 0 && placed.slot >= 0) {
                     if(placed.floor >= ServiceConfig.serviceTable.floorPlans.length) {
                        int type = placed.type;
                     }

                     if(placed.floor < countFloorsOfKind(placed.building)) {
                        SlotLayout layout = floorSlots[placed.building][placed.floor][placed.slot];
                        if(layout != null) {
                           ItemRegistry.add(placed, totalUnits, new Point2D(layout.x, layout.y), layout);
                        }
                     }
                  } else {
                     inventory.add(cropData);
                  }
               }

               // Every slot without an item gets an empty placeholder
               for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
                  ConstructedFloor built = ServiceConfig.serviceTable.floorsConstructed[i];

                  for(int j = 0; j < floorSlots[built.building][built.floor].length; ++j) {
                     SlotLayout layout = floorSlots[built.building][built.floor][j];
                     if(layout == null) {
                        break;
                     }

                     ItemView[] items = ItemRegistry.itemsOn(built.building, built.floor);
                     int k = 0;
                     boolean occupied;

                     while(true) {
                        if(k >= items.length) {
                           occupied = false;
                           break;
                        }

                        if(items[k].layout().index == layout.index) {
                           occupied = true;
                           break;
                        }

                        ++k;
                     }

                     if(!occupied) {
                        PlacedItem empty = new PlacedItem();
                        empty.building = built.building;
                        empty.readyTime = 0L;
                        empty.floor = built.floor;
                        empty.variant = 0;
                        empty.type = 14;
                        empty.slot = layout.index;
                        ItemRegistry.add(empty, 0, new Point2D(layout.x, layout.y), layout);
                     }
                  }
               }

               ItemRegistry.sort();
               ++setupStep;
               done = false;
               break;
            }
            // Starts the current song and registers each floor's decorations.
            case 3:
               playTrack(ServiceConfig.serviceTable.currentSong);

               for(short building = 0; building < Buildings.count; ++building) {
                  for(int floor = 0; floor < countFloorsOfKind(building); ++floor) {
                     int k = 0;
                     int floorType;

                     while(true) {
                        if(k >= ServiceConfig.serviceTable.floorsConstructed.length) {
                           // A floor with no constructed record uses the decorations of type 0.
                           floorType = 0;
                           break;
                        }

                        if(ServiceConfig.serviceTable.floorsConstructed[k].floor == floor && ServiceConfig.serviceTable.floorsConstructed[k].building == building) {
                           floorType = ServiceConfig.serviceTable.floorsConstructed[k].floorType;
                           break;
                        }

                        ++k;
                     }

                     for(int d = 0; d < ServiceConfig.serviceTable.floorDecorations.length; ++d) {
                        if(ServiceConfig.serviceTable.floorDecorations[d].floorType == floorType) {
                           DecorRegistry.add(d, floor, building);
                        }
                     }
                  }
               }

               ++setupStep;
               done = false;
               break;
            // Restores feeding views with their stored end times.
            case 4:
               for(int i = 0; i < ServiceConfig.serviceTable.feedings.length; ++i) {
                  Feeding feeding = ServiceConfig.serviceTable.feedings[i];
                  FeedingRegistry.add(feeding.food, feeding.building, feeding.floor, feeding.endTime);
               }

               ++setupStep;
               done = false;
               break;
            // A missing pet list becomes empty; pets whose petType is beyond the listings are not
            // shown.
            case 5:
               if(ServiceConfig.serviceTable.pets == null) {
                  ServiceConfig.serviceTable.pets = new Pet[0];
               }

               for(int i = 0; i < ServiceConfig.serviceTable.pets.length; ++i) {
                  if(ServiceConfig.serviceTable.pets[i].petType < ServiceConfig.serviceTable.petTypes.length) {
                     PetRegistry.add(ServiceConfig.serviceTable.pets[i]);
                  }
               }

               ++setupStep;
               done = false;
               break;
            case 6:
               // Each visit whose guest id appears once is spawned in a random building with free
               // units, or building 0 when none has any, and counted on its floor. Ids listed more
               // than once are not placed, and each copy is dismissed with a request started
               // directly.
               if(ServiceConfig.serviceTable.guestsVisiting.length > 0) {
                  for(int i = 0; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
                     int same = 0;

                     for(int j = 0; j < ServiceConfig.serviceTable.guestsVisiting.length; ++j) {
                        if(ServiceConfig.serviceTable.guestsVisiting[i].guestId == ServiceConfig.serviceTable.guestsVisiting[j].guestId) {
                           ++same;
                        }
                     }

                     if(same == 1) {
                        int counter = 0;
                        short[] indices = new short[Buildings.count];

                        for(short b = 0; b < indices.length; ++b) {
                           if(countPendingUnits(b) > 0) {
                              indices[counter] = b;
                              ++counter;
                           }
                        }

                        short building;
                        if(counter > 0) {
                           // Two free buildings give counter 2, lowered to 1, and a pick from 0 to
                           // 1.
                           --counter;
                           building = indices[MersenneTwister.nextIntInRange(0, counter)];
                        } else {
                           building = 0;
                        }

                        int floor = pickFreeFloor(building);
                        GuestVisit visit = ServiceConfig.serviceTable.guestsVisiting[i];
                        GuestRegistry.spawn(building, floor, floor, visit.guestId, visit.guestType, visit.checkInTime, true, 0);
                        incrementUsage(floor, building);
                        if(ServiceConfig.serviceTable.guestTypes[visit.guestType].special) {
                           specialArrivals.add(ServiceConfig.serviceTable.guestTypes[visit.guestType]);
                        }
                     } else {
                        ServiceConfig.gameService.dismissGuest(ServiceConfig.serviceTable.sessionId, ServiceConfig.serviceTable.guestsVisiting[i].guestId).start();
                     }
                  }

                  // With guests restored, the first arrival attempt waits 15 seconds.
                  nextJobTime = FrameTimer.getActiveTime() + 15000L;
               } else {
                  nextJobTime = FrameTimer.getActiveTime();
               }

               ++setupStep;
               done = false;
               break;
            // Collects the special guest types in table order.
            case 7:
               specialGuestTypes = new ObjectList();

               for(int i = 0; i < ServiceConfig.serviceTable.guestTypes.length; ++i) {
                  if(ServiceConfig.serviceTable.guestTypes[i].special) {
                     specialGuestTypes.add(ServiceConfig.serviceTable.guestTypes[i]);
                  }
               }

               ++setupStep;
               done = false;
               break;
            // Missing cafe lists become empty before the registries read them in steps 8 to 11.
            case 8:
               if(ServiceConfig.serviceTable.stoves == null) {
                  ServiceConfig.serviceTable.stoves = new CafeStove[0];
               }

               if(ServiceConfig.serviceTable.cooks == null) {
                  ServiceConfig.serviceTable.cooks = new Cook[0];
               }

               if(ServiceConfig.serviceTable.buffets == null) {
                  ServiceConfig.serviceTable.buffets = new CafeBuffet[0];
               }

               if(ServiceConfig.serviceTable.cafeFoods == null) {
                  ServiceConfig.serviceTable.cafeFoods = new CafeFood[0];
               }

               for(int i = 0; i < ServiceConfig.serviceTable.stoves.length; ++i) {
                  StoveRegistry.add(ServiceConfig.serviceTable.stoves[i]);
               }

               ++setupStep;
               done = false;
               break;
            case 9:
               for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
                  CookRegistry.add(ServiceConfig.serviceTable.cooks[i]);
               }

               ++setupStep;
               done = false;
               break;
            case 10:
               for(int i = 0; i < ServiceConfig.serviceTable.buffets.length; ++i) {
                  BuffetRegistry.add(ServiceConfig.serviceTable.buffets[i]);
               }

               ++setupStep;
               done = false;
               break;
            case 11:
               for(int i = 0; i < ServiceConfig.serviceTable.cafeFoods.length; ++i) {
                  CafeFoodRegistry.add(ServiceConfig.serviceTable.cafeFoods[i]);
               }

               done = true;
               break;
            // Negative steps only count up toward step 0.
            default:
               ++setupStep;
               done = false;
            }

            if(done) {
               HotelView.setMode(HotelView.defaultMode);
               // On a visit, the cue depends on whether the visited user is among the player's own
               // friends; at home, a returning player gets a welcome cue. Visits go straight to
               // the running phase.
               maxDrops = (floorCount + 2) / 3;
               if(networkMode) {
                  boolean isFriend = false;

                  for(int i = 0; !isFriend && i < ServiceConfig.ownTable.friends.length; ++i) {
                     if(ServiceConfig.visitedUserId == ServiceConfig.ownTable.friends[i].userId) {
                        isFriend = true;
                     }
                  }

                  if(isFriend) {
                     MusicPlayer.switchTrack(52, 0, true, true);
                  } else {
                     MusicPlayer.switchTrack(51, 0, true, true);
                  }
               } else if(SaveData.getFlag(0)) {
                  MusicPlayer.switchTrack(2, 0, true, true);
                  MusicPlayer.rewind();
               }

               if(networkMode) {
                  switchPhase(28);
               } else {
                  switchPhase(3);
               }
            }
            break;
         }
         case 3:
            // On the first run flag 0 is set and guide mode 10 opens through phase 26, which
            // returns here, and the second pass moves on.
            if(!SaveData.getFlag(0)) {
               SaveData.setFlag(0, true);
               needsDialog = true;
               dialogMode = 10;
               activeScreen = null;
               switchPhase(26);
               break;
            }

            if(!networkMode) {
               switchPhase(4);
               break;
            }

            switchPhase(5);
            break;
         case 4:
            // Applies cafe sales the server made while the player was away. The earnings screen
            // opens only when income or bonus is above zero, and phase 5 follows either way.
            if(cafeSalesTask.isFinished()) {
               if(cafeSalesTask.isSuccessful()) {
                  ServeFoodResult sales = (ServeFoodResult)cafeSalesTask.result;
                  if(sales.income > 0 || sales.bonus > 0) {
                     for(int i = 0; i < sales.slots.length; ++i) {
                        int j = 0;

                        while(j < ServiceConfig.serviceTable.cafeFoods.length) {
                           int slot = sales.slots[i];
                           CafeFood food = ServiceConfig.serviceTable.cafeFoods[j];
                           // Foods are matched by slot alone, and the first match takes the sale.
                           if(food.slot != slot) {
                              ++j;
                              continue;
                           }

                           int portions = sales.portions[i];
                           // Amount 10 with 4 portions left means 6 sold; at price 5, 30 goes to
                           // the buffet's stock.
                           int sold = food.amount - portions;
                           ServiceConfig.serviceTable.cafeFoods[j].amount = portions;
                           HotelView.setFoodPortions(slot, portions);
                           CafeFoodType foodType = ServiceConfig.serviceTable.cafeFoodTypes[food.type];
                           BuffetRegistry.addStock(food.floor, food.building, foodType.price * sold);
                           break;
                        }
                     }

                     ScreenManager.push(new CafeEarningsScreen(sales.income, sales.bonus, sales.servings));
                  }

                  switchPhase(5);
               } else {
                  cafeSalesTask.start();
               }
            }
            break;
         case 5:
            if(mailTask.isFinished()) {
               if(mailTask.isSuccessful()) {
                  // Any messages lead to phase 14 for the mail screen; none leads straight to the
                  // reward chain at phase 7.
                  if((mailMessage = (MailMessage)mailTask.result).messages.length > 0) {
                     pendingRewardDialog = true;
                     switchPhase(14);
                  } else {
                     switchPhase(7);
                  }
               } else {
                  mailTask.start();
               }
            }
            break;
         case 6:
            // Friend requests are stored; at home with at least one, phase 15 shows the menu or
            // account screen before phase 8.
            if(friendRequestTask.isFinished()) {
               if(friendRequestTask.isSuccessful()) {
                  ServiceConfig.serviceTable.friendRequests = (UserProfile[])friendRequestTask.result;
                  if(!networkMode && ServiceConfig.serviceTable.friendRequests.length > 0) {
                     showNamePrompt = true;
                     switchPhase(15);
                  } else {
                     switchPhase(8);
                  }
               } else {
                  friendRequestTask.start();
               }
            }
            break;
         case 7:
            // A new or shorter list is shown one reward at a time: phase 16 shows the first and
            // comes back here for the rest. An empty list moves on to friend requests in phase 6.
            if(rewardTask.isFinished()) {
               if(rewardTask.isSuccessful()) {
                  RewardSummary summary = (RewardSummary)rewardTask.result;
                  // When the chain comes back here after a claim in phase 16, the list is not
                  // shorter and the first reward is the same item as before, the list is requested
                  // again instead of shown a second time.
                  if(rewardSummary != null && rewardSummary.rewards.length > 0 && summary.rewards.length > 0 && summary.rewards.length >= rewardSummary.rewards.length && rewardSummary.rewards[0].itemType == summary.rewards[0].itemType && rewardSummary.rewards[0].variant == summary.rewards[0].variant) {
                     rewardTask.start();
                  } else if((rewardSummary = (RewardSummary)rewardTask.result).rewards.length > 0) {
                     MusicPlayer.switchTrack(27, 0, true, true);
                     MusicPlayer.setChannelParam(0, 2);
                     MusicPlayer.rewind();
                     pendingRewardDialog = true;
                     switchPhase(16);
                  } else {
                     switchPhase(6);
                  }
               } else {
                  rewardTask.start();
               }
            }
            break;
         // Phases 8 to 13 form the rest of the chain, 8 to 10 to 9 to 11 to 12 to 13 to 28. Each
         // non-empty list passes first through its claim phase, 17 to 22, and the cue parameter
         // differs by category.
         case 8:
            if(rewardTask.isFinished()) {
               if(rewardTask.isSuccessful()) {
                  if((rewardSummary = (RewardSummary)rewardTask.result).rewards.length > 0) {
                     MusicPlayer.switchTrack(27, 0, true, true);
                     MusicPlayer.setChannelParam(0, 1);
                     MusicPlayer.rewind();
                     switchPhase(17);
                  } else {
                     switchPhase(10);
                  }
               } else {
                  rewardTask.start();
               }
            }
            break;
         case 9:
            if(rewardTask.isFinished()) {
               if(rewardTask.isSuccessful()) {
                  if((rewardSummary = (RewardSummary)rewardTask.result).rewards.length > 0) {
                     MusicPlayer.switchTrack(27, 0, true, true);
                     MusicPlayer.setChannelParam(0, 0);
                     MusicPlayer.rewind();
                     switchPhase(18);
                  } else {
                     switchPhase(11);
                  }
               } else {
                  rewardTask.start();
               }
            }
            break;
         case 10:
            if(rewardTask.isFinished()) {
               if(rewardTask.isSuccessful()) {
                  if((rewardSummary = (RewardSummary)rewardTask.result).rewards.length > 0) {
                     MusicPlayer.switchTrack(27, 0, true, true);
                     MusicPlayer.setChannelParam(0, 3);
                     MusicPlayer.rewind();
                     switchPhase(19);
                  } else {
                     switchPhase(9);
                  }
               } else {
                  rewardTask.start();
               }
            }
            break;
         case 11:
            if(rewardTask.isFinished()) {
               if(rewardTask.isSuccessful()) {
                  if((rewardSummary = (RewardSummary)rewardTask.result).rewards.length > 0) {
                     switchPhase(20);
                  } else {
                     switchPhase(12);
                  }
               } else {
                  rewardTask.start();
               }
            }
            break;
         case 12:
            if(rewardTask.isFinished()) {
               if(rewardTask.isSuccessful()) {
                  if((rewardSummary = (RewardSummary)rewardTask.result).rewards.length > 0) {
                     switchPhase(21);
                  } else {
                     switchPhase(13);
                  }
               } else {
                  rewardTask.start();
               }
            }
            break;
         case 13:
            if(rewardTask.isFinished()) {
               if(rewardTask.isSuccessful()) {
                  if((rewardSummary = (RewardSummary)rewardTask.result).rewards.length > 0) {
                     switchPhase(22);
                  } else {
                     switchPhase(28);
                  }
               } else {
                  rewardTask.start();
               }
            }
            break;
         case 14:
            // Waits for the stack to empty. A mail with gifts pushes the mail screen once; when it
            // closes, or when there are no gifts, the chain goes on at phase 7.
            if(ScreenManager.isEmpty()) {
               if(pendingRewardDialog) {
                  pendingRewardDialog = false;
                  if(mailMessage.gifts.length > 0) {
                     MusicPlayer.switchTrack(26, 0, true, true);
                     MusicPlayer.rewind();
                     ScreenManager.push(new MailScreen(mailMessage));
                  } else {
                     switchPhase(7);
                  }
               } else {
                  switchPhase(7);
               }
            }
            break;
         case 15:
            // Pushes the menu when name, email and safe code are all set, otherwise the account
            // screen, then goes to phase 8 once it closes.
            if(ScreenManager.isEmpty()) {
               if(showNamePrompt) {
                  showNamePrompt = false;
                  if(ServiceConfig.serviceTable.user.name != null && ServiceConfig.serviceTable.user.name.length() > 0 && ServiceConfig.serviceTable.user.email != null && ServiceConfig.serviceTable.user.email.length() > 0 && ServiceConfig.serviceTable.user.safeCode != null && ServiceConfig.serviceTable.user.safeCode.length() > 0) {
                     ScreenManager.push(new MenuScreen());
                  } else {
                     ScreenManager.push(new AccountScreen(ServiceConfig.serviceTable.user.name, ServiceConfig.serviceTable.user.email, ServiceConfig.serviceTable.user.safeCode, true));
                  }
               } else {
                  switchPhase(8);
               }
            }
            break;
         case 16:
            // After the new-item screen closes, claims category 4, records the first reward's id
            // in claimedRewards and adds the matching item type, if any, to the inventory. Phase 7
            // then fetches the rest.
            if(ScreenManager.isEmpty()) {
               CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.claimRewards(ServiceConfig.serviceTable.sessionId, 4, phaseStartTime));
               int[] claimed = ServiceConfig.serviceTable.claimedRewards;
               int[] updated = new int[ServiceConfig.serviceTable.claimedRewards.length + 1];

               for(int i = 0; i < claimed.length; ++i) {
                  updated[i] = claimed[i];
               }

               updated[ServiceConfig.serviceTable.claimedRewards.length] = rewardSummary.rewards[0].id;
               CropData reward = null;

               for(int i = 0; i < ServiceConfig.serviceTable.itemTypes.length && reward == null; ++i) {
                  if(ServiceConfig.serviceTable.itemTypes[i].type == rewardSummary.rewards[0].itemType && ServiceConfig.serviceTable.itemTypes[i].variant == rewardSummary.rewards[0].variant) {
                     reward = ServiceConfig.serviceTable.itemTypes[i];
                  }
               }

               if(reward != null) {
                  inventory.add(reward);
               }

               ServiceConfig.serviceTable.claimedRewards = updated;
               switchPhase(7);
            }
            break;
         case 17:
            // Each claim phase sends its category with the fetch time once the stack is empty and
            // moves to the next fetch in the chain.
            if(ScreenManager.isEmpty()) {
               CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.claimRewards(ServiceConfig.serviceTable.sessionId, 0, phaseStartTime));
               switchPhase(10);
            }
            break;
         case 18:
            if(ScreenManager.isEmpty()) {
               CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.claimRewards(ServiceConfig.serviceTable.sessionId, 1, phaseStartTime));
               switchPhase(11);
            }
            break;
         case 19:
            if(ScreenManager.isEmpty()) {
               CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.claimRewards(ServiceConfig.serviceTable.sessionId, 2, phaseStartTime));
               switchPhase(9);
            }
            break;
         case 20:
            if(ScreenManager.isEmpty()) {
               CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.claimRewards(ServiceConfig.serviceTable.sessionId, 3, phaseStartTime));
               switchPhase(12);
            }
            break;
         case 21:
            if(ScreenManager.isEmpty()) {
               CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.claimRewards(ServiceConfig.serviceTable.sessionId, 5, phaseStartTime));
               switchPhase(13);
            }
            break;
         case 22:
            if(ScreenManager.isEmpty()) {
               CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.claimRewards(ServiceConfig.serviceTable.sessionId, 6, phaseStartTime));
               switchPhase(28);
            }
            break;
         case 23:
            // Shows the score screen once, then returns to the phase that opened it.
            if(ScreenManager.isEmpty()) {
               if(showScore) {
                  showScore = false;
                  ScreenManager.push(new ScoreScreen());
               } else {
                  switchPhase(previousPhase);
               }
            }
            break;
         case 24:
            // Shows the main menu once, then returns to the phase that opened it.
            if(ScreenManager.isEmpty()) {
               if(needsDialog) {
                  needsDialog = false;
                  ScreenManager.push(new MainMenuScreen());
               } else {
                  switchPhase(previousPhase);
               }
            }
            break;
         case 25:
            // Waits until both the screen stack is empty and the event screen is no longer active.
            if(ScreenManager.isEmpty() && !EventScreen.active) {
               switchPhase(previousPhase);
            }
            break;
         case 26:
            // Shows the guide first when needsDialog is set, then the queued screen if any, and
            // returns to the previous phase.
            if(ScreenManager.isEmpty()) {
               if(!needsDialog) {
                  if(activeScreen != null) {
                     ScreenManager.push(activeScreen);
                  }

                  switchPhase(previousPhase);
                  break;
               }

               needsDialog = false;
               ScreenManager.push(new GuideScreen(dialogMode));
            }
            break;
         case 29:
            // Ends the session when MusicPlayer.isNotFading() returns false.
            if(!MusicPlayer.isNotFading()) {
               switchPhase(30);
            }
            break;
         default:
            break;
         }

         // Common tick for every phase after loading: alert results, achievements, HUD state,
         // economy, request polling, batch deadlines, checkout retries and the minigame event.
         if(phase != 0 && phase != 1) {
            if(boolTask != null && boolTask.isFinished()) {
               if(boolTask.isSuccessful()) {
                  boolean wasActive = warningActive;
                  warningActive = boolTask.result;
                  // The warning cue plays only when the warning turns on, not while it stays on.
                  if(!wasActive && warningActive) {
                     MusicPlayer.switchTrack(43, 0, true, true);
                     MusicPlayer.setChannelParam(0, 0);
                     MusicPlayer.rewind();
                  }
               }

               boolTask = null;
            }

            // Fixed achievement indices are unlocked by threshold: level above 0, 5 and 10 for 0
            // to 2; floors 1, 10 and 20 for 3 to 5; a guest of type 9 or above for 16; pets 1, 2
            // and 4 for 20 to 22; happy pets for 23 to 25; best marker level 3, 5 and 10 for 26 to
            // 28; and 2 or 4 markers at level 10 for 29 and 30.
            if(achievementCheckDue && !networkMode && AchievementManager.isAvailable()) {
               achievementCheckDue = false;
               int level = CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.user.experience);
               if(level > 0 && !AchievementManager.get(achievements[0].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[0].id);
               }

               if(level >= 5 && !AchievementManager.get(achievements[1].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[1].id);
               }

               if(level >= 10 && !AchievementManager.get(achievements[2].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[2].id);
               }

               if(floorCount > 0 && !AchievementManager.get(achievements[3].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[3].id);
               }

               if(floorCount >= 10 && !AchievementManager.get(achievements[4].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[4].id);
               }

               if(floorCount >= 20 && !AchievementManager.get(achievements[5].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[5].id);
               }

               boolean rareGuest = false;

               for(int i = 0; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
                  GuestVisit visit = ServiceConfig.serviceTable.guestsVisiting[i];
                  if(visit != null && visit.guestType >= 9) {
                     rareGuest = true;
                  }
               }

               if(rareGuest && !AchievementManager.get(achievements[16].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[16].id);
               }

               int petCount = PetRegistry.pets.getSize();
               int happyPets = 0;
               int total = PetRegistry.pets.getSize();

               for(int i = 0; i < total; ++i) {
                  PetView pet = (PetView)PetRegistry.pets.get(i);
                  happyPets = pet != null && pet.isHappy()?happyPets + 1:happyPets;
               }

               if(petCount > 0 && !AchievementManager.get(achievements[20].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[20].id);
               }

               if(petCount >= 2 && !AchievementManager.get(achievements[21].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[21].id);
               }

               if(petCount >= 4 && !AchievementManager.get(achievements[22].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[22].id);
               }

               if(happyPets > 0 && !AchievementManager.get(achievements[23].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[23].id);
               }

               if(happyPets >= 2 && !AchievementManager.get(achievements[24].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[24].id);
               }

               if(happyPets >= 4 && !AchievementManager.get(achievements[25].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[25].id);
               }

               int bestLevel = 0;

               for(int i = 0; i < MarkerRegistry.markers.getSize(); ++i) {
                  MarkerView marker = (MarkerView)MarkerRegistry.markers.get(i);
                  // Keeps the highest marker level seen, skipping null entries.
                  bestLevel = marker != null && bestLevel < marker.level()?marker.level():bestLevel;
               }

               if(bestLevel >= 3 && !AchievementManager.get(achievements[26].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[26].id);
               }

               if(bestLevel >= 5 && !AchievementManager.get(achievements[27].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[27].id);
               }

               if(bestLevel >= 10 && !AchievementManager.get(achievements[28].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[28].id);
               }

               int topMarkers = 0;

               for(int i = 0; i < MarkerRegistry.markers.getSize(); ++i) {
                  MarkerView marker = (MarkerView)MarkerRegistry.markers.get(i);
                  if(marker != null && marker.level() >= 10) {
                     ++topMarkers;
                  }
               }

               if(topMarkers >= 2 && !AchievementManager.get(achievements[29].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[29].id);
               }

               if(topMarkers >= 4 && !AchievementManager.get(achievements[30].id).isUnlocked()) {
                  AchievementManager.unlock(achievements[30].id);
               }
            }

            // The HUD is collapsed while a cue is fading or a fade track plays.
            HudPanel.setCollapsed(MusicPlayer.isNotFading() || MusicPlayer.isFadeTrack());
            updateEconomy();
            pollPendingJobs();
            // Active time 95 has low bits 11111, since 95 = 64 + 31, so the check becomes due;
            // frames may skip such values.
            if(((int)FrameTimer.getActiveTime() & 0x1f) == 31) {
               achievementCheckDue = true;
            }

            // Each queue has its own deadline, but flushPendingRewards sends all three queues
            // whenever any one is due.
            if(collectedDrops > 0 && FrameTimer.getActiveTime() > dropFlushTime) {
               flushPendingRewards();
            }

            if(dismissCount > 0 && FrameTimer.getActiveTime() > guestFlushTime) {
               flushPendingRewards();
            }

            if(petTapCount > 0 && FrameTimer.getActiveTime() > petFlushTime) {
               flushPendingRewards();
            }

            // A failed checkout is restarted until it succeeds.
            if(checkoutTask != null && checkoutTask.isFinished()) {
               if(checkoutTask.isSuccessful()) {
                  checkoutTask = null;
               } else {
                  checkoutTask.start();
               }
            }

            // The requested event is sent once with 11 and marked as a sale; other ticks send -1.
            if(eventRequested) {
               MinigameManager.handleEvent(9, 11);
               MinigameManager.markSale();
               eventRequested = false;
            } else {
               MinigameManager.handleEvent(9, -1);
            }

         }
      }
   }

   /**
    * Reports the unlock, then appends the building to unlockedBuildings so the stairs open without
    * a reload.
    */
   public static void buyBuildingSlot(int buildingId) {
      CurrencyTracker.submitRequest(ServiceConfig.hotelService.unlockBuilding(ServiceConfig.serviceTable.sessionId, (short)buildingId), true);
      UnlockedBuilding[] unlocked = new UnlockedBuilding[ServiceConfig.serviceTable.unlockedBuildings.length + 1];

      for(int i = 0; i < ServiceConfig.serviceTable.unlockedBuildings.length; ++i) {
         unlocked[i] = ServiceConfig.serviceTable.unlockedBuildings[i];
      }

      unlocked[ServiceConfig.serviceTable.unlockedBuildings.length] = new UnlockedBuilding();
      unlocked[ServiceConfig.serviceTable.unlockedBuildings.length].buildingId = buildingId;
      ServiceConfig.serviceTable.unlockedBuildings = unlocked;
   }

   /**
    * Strips every table record on one floor: cooks, stoves, foods, buffets, pets with their
    * feedings, and placed items, then clears the floor's slot layouts. Most arrays are copied only
    * when something was removed.
    */
   private static void removeRelatedData(int floor, short building) {
      int slot = 0;
      int keptCooks = 0;

      // Stoves, foods and buffets on the floor are removed even when its cook was set idle first.
      // Feedings are only removed when a pet was on it.
      for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
         if(ServiceConfig.serviceTable.cooks[i].floor != floor || ServiceConfig.serviceTable.cooks[i].building != building) {
            ++keptCooks;
         }
      }

      if(keptCooks != ServiceConfig.serviceTable.cooks.length) {
         Cook[] cooks = new Cook[keptCooks];
         int count = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.cooks.length; ++i) {
            if(ServiceConfig.serviceTable.cooks[i].floor != floor || ServiceConfig.serviceTable.cooks[i].building != building) {
               cooks[count++] = ServiceConfig.serviceTable.cooks[i];
            }
         }

         ServiceConfig.serviceTable.cooks = cooks;
      }
      {
         int count;
         int keptStoves = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.stoves.length; ++i) {
            if(ServiceConfig.serviceTable.stoves[i].floor != floor || ServiceConfig.serviceTable.stoves[i].building != building) {
               ++keptStoves;
            }
         }

         // Stoves and buffets are copied even when none match, so those tables are replaced on
         // every call.
         CafeStove[] stoves = new CafeStove[keptStoves];
         count = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.stoves.length; ++i) {
            if(ServiceConfig.serviceTable.stoves[i].floor != floor || ServiceConfig.serviceTable.stoves[i].building != building) {
               stoves[count++] = ServiceConfig.serviceTable.stoves[i];
            }
         }

         ServiceConfig.serviceTable.stoves = stoves;
         int keptFoods = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.cafeFoods.length; ++i) {
            if(ServiceConfig.serviceTable.cafeFoods[i].floor != floor || ServiceConfig.serviceTable.cafeFoods[i].building != building) {
               ++keptFoods;
            }
         }

         if(keptFoods != ServiceConfig.serviceTable.cafeFoods.length) {
            CafeFood[] foods = new CafeFood[keptFoods];
            count = 0;

            for(int i = 0; i < ServiceConfig.serviceTable.cafeFoods.length; ++i) {
               if(ServiceConfig.serviceTable.cafeFoods[i].floor != floor || ServiceConfig.serviceTable.cafeFoods[i].building != building) {
                  foods[count++] = ServiceConfig.serviceTable.cafeFoods[i];
               }
            }

            ServiceConfig.serviceTable.cafeFoods = foods;
         }

         int keptBuffets = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.buffets.length; ++i) {
            if(ServiceConfig.serviceTable.buffets[i].floor != floor || ServiceConfig.serviceTable.buffets[i].building != building) {
               ++keptBuffets;
            }
         }

         CafeBuffet[] buffets = new CafeBuffet[keptBuffets];
         count = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.buffets.length; ++i) {
            if(ServiceConfig.serviceTable.buffets[i].floor != floor || ServiceConfig.serviceTable.buffets[i].building != building) {
               buffets[count++] = ServiceConfig.serviceTable.buffets[i];
            }
         }

         ServiceConfig.serviceTable.buffets = buffets;
      }

      int keptPets = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.pets.length; ++i) {
         if(ServiceConfig.serviceTable.pets[i].floor != floor || ServiceConfig.serviceTable.pets[i].building != building) {
            ++keptPets;
         }
      }

      if(keptPets != ServiceConfig.serviceTable.pets.length) {
         Pet[] pets = new Pet[keptPets];
         int count = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.pets.length; ++i) {
            if(ServiceConfig.serviceTable.pets[i].floor != floor || ServiceConfig.serviceTable.pets[i].building != building) {
               pets[count++] = ServiceConfig.serviceTable.pets[i];
            }
         }

         ServiceConfig.serviceTable.pets = pets;
         int keptFeedings = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.feedings.length; ++i) {
            if(ServiceConfig.serviceTable.feedings[i].floor != floor || ServiceConfig.serviceTable.feedings[i].building != building) {
               ++keptFeedings;
            }
         }

         if(keptFeedings != ServiceConfig.serviceTable.feedings.length) {
            Feeding[] feedings = new Feeding[keptFeedings];
            count = 0;

            for(int i = 0; i < ServiceConfig.serviceTable.feedings.length; ++i) {
               if(ServiceConfig.serviceTable.feedings[i].floor != floor || ServiceConfig.serviceTable.feedings[i].building != building) {
                  feedings[count++] = ServiceConfig.serviceTable.feedings[i];
               }
            }

            ServiceConfig.serviceTable.feedings = feedings;
         }
      }

      int keptItems = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.placedItems.length; ++i) {
         if(ServiceConfig.serviceTable.placedItems[i].floor != floor || ServiceConfig.serviceTable.placedItems[i].building != building) {
            ++keptItems;
         }
      }

      if(keptItems != ServiceConfig.serviceTable.placedItems.length) {
         PlacedItem[] items = new PlacedItem[keptItems];
         int count = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.placedItems.length; ++i) {
            if(ServiceConfig.serviceTable.placedItems[i].floor != floor || ServiceConfig.serviceTable.placedItems[i].building != building) {
               items[count++] = ServiceConfig.serviceTable.placedItems[i];
            }
         }

         ServiceConfig.serviceTable.placedItems = items;
      }

      // All slots of the floor become null, so applyFloorChange fills from slot 0 again.
      for(; slot < floorSlots[building][floor].length; ++slot) {
         floorSlots[building][floor][slot] = null;
      }

   }

   /**
    * Rebuilds the pet's floor as floorType and houses the pet there. Unlike removeFloor, items on
    * the floor are not returned to the inventory, cooks are not idled and no cost is charged.
    * Guests on the floor refresh, and the floor label shows the pet.
    */
   public static void addAndTrigger(Pet pet, int floorType) {
      int i = 0;
      int floor = pet.floor;
      short building = pet.building;
      // Old data goes first, so any pet already on the floor is removed before the new one is
      // appended and the first-pet check sees the count without it.
      removeRelatedData(floor, building);
      ItemRegistry.removeFloor(floor, building);
      BoardView.setFloor(building, floor, floorType);
      PetRegistry.remove(floor, building);
      DecorRegistry.remove(floor, building);
      CookRegistry.remove(floor, building);
      StoveRegistry.remove(floor, building);
      BuffetRegistry.remove(floor, building);
      CafeFoodRegistry.remove(floor, building);
      applyFloorChange(floor, building, floorType, false);
      boolean firstPet;
      if(!SaveData.getFlag(4) && ServiceConfig.serviceTable.pets.length <= 0) {
         SaveData.setFlag(4, true);
         firstPet = true;
      } else {
         firstPet = false;
      }

      MusicPlayer.switchTrack(17, 0, true, true);
      MusicPlayer.reset(firstPet);
      Pet[] newPets = new Pet[ServiceConfig.serviceTable.pets.length + 1];

      for(int j = 0; j < ServiceConfig.serviceTable.pets.length; ++j) {
         newPets[j] = ServiceConfig.serviceTable.pets[j];
      }

      newPets[ServiceConfig.serviceTable.pets.length] = pet;
      ServiceConfig.serviceTable.pets = newPets;
      PetRegistry.add(pet);
      int guestTotal = GuestRegistry.guests.getSize();

      // Guests on the rebuilt floor refresh their views.
      for(; i < guestTotal; ++i) {
         GuestView guest = (GuestView)GuestRegistry.guests.get(i);
         if(guest != null && guest.floor() == floor && guest.building() == building) {
            guest.refresh();
         }
      }

      BoardView.showLabel(pet.floor, pet.building, floorType, pet.petType, pet.name);
   }

   public static boolean isNetworkMode() {
      return networkMode;
   }

   public static int getCurrentTrack() {
      return currentTrack;
   }

   /**
    * Picks a random floor of the building with type above 1 whose usage is below capacity, or 0
    * when none is free. Free floors 1 and 3 give a pick of index 0 or 1.
    */
   private static int pickFreeFloor(short building) {
      int[] floors = new int[ServiceConfig.serviceTable.floorsConstructed.length];
      int count = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
         int floorType = ServiceConfig.serviceTable.floorsConstructed[i].floorType;
         if(floorType > 1 && ServiceConfig.serviceTable.floorsConstructed[i].building == building && ServiceConfig.serviceTable.floorTypes[floorType].capacity > usageCounts[building][ServiceConfig.serviceTable.floorsConstructed[i].floor]) {
            floors[count] = ServiceConfig.serviceTable.floorsConstructed[i].floor;
            ++count;
         }
      }

      return count > 0?floors[MersenneTwister.nextIntInRange(0, count - 1)]:0;
   }

   /**
    * From the running phase at home, reruns the sales, mail and reward chain, which ends back in
    * phase 28.
    */
   public static void maybeBeginLoading() {
      if(isRunning() && !networkMode) {
         switchPhase(4);
      }

   }

   /**
    * The exit waits in updateFrame until all pending requests finish.
    */
   public static void scheduleLevel(int mode) {
      exitPending = true;
      nextMode = mode;
   }

   /**
    * Reports whether a special guest booking is pending.
    */
   public static boolean isInLevel() {
      return bookingPending;
   }

   /**
    * Draws a non-negative random id and redraws while any visiting guest holds it, rescanning from
    * the start after each redraw.
    */
   private static int pickUniqueId() {
      int id = Math.abs(MersenneTwister.nextInt());
      boolean unique = false;

      while(!unique) {
         unique = true;

         for(int i = 0; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
            if(ServiceConfig.serviceTable.guestsVisiting[i].guestId == id) {
               id = Math.abs(MersenneTwister.nextInt());
               unique = false;
            }
         }
      }

      return id;
   }

   /**
    * Sums free rooms over the building's floors whose type is not 1, capacity minus usage on each.
    */
   private static int countPendingUnits(short building) {
      int total = 0;

      for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
         int floorType = ServiceConfig.serviceTable.floorsConstructed[i].floorType;
         if(ServiceConfig.serviceTable.floorsConstructed[i].building == building && floorType != 1) {
            total += ServiceConfig.serviceTable.floorTypes[floorType].capacity - usageCounts[building][ServiceConfig.serviceTable.floorsConstructed[i].floor];
         }
      }

      return total;
   }

   public static void clearWarning() {
      warningActive = false;
   }

   /**
    * Stops the current song, reports the choice unless visiting, and loads and plays the file for
    * that index.
    */
   public static void playTrack(int song) {
      stopTrack();
      if(!networkMode) {
         CurrencyTracker.submitUrgentRequest(ServiceConfig.hotelService.playSong(ServiceConfig.serviceTable.sessionId, (short)song));
      }

      // The volume is musicVolume times 255.
      SongPlayer.setVolume(currentTrack = SongPlayer.load(trackPaths[song]), ServiceConfig.musicVolume * 255);
      SongPlayer.play(currentTrack);
   }

   public static boolean isRunning() {
      return phase == 28;
   }

   /**
    * Releases the song only when one is loaded, and clears SongPlayer's state so it plays nothing.
    */
   public static void stopTrack() {
      if(currentTrack >= 0) {
         SongPlayer.stop(currentTrack);
         int track = currentTrack;
         SongPlayer.playing = false;
         SoundPlayer.release(track);
         SongPlayer.current = -1;
         currentTrack = -1;
      }

   }

   /**
    * Pays for and plays a song. Song 5 sets bit 32 in unlockedSongs.
    */
   public static void unlockTrack(int song) {
      CurrencyTracker.submitUrgentRequest(ServiceConfig.hotelService.buySong(ServiceConfig.serviceTable.sessionId, (short)song));
      ServiceConfig.serviceTable.unlockedSongs |= 1 << song;
      ServiceConfig.serviceTable.currentSong = song;
      playTrack(song);
   }

   public static boolean isWarningActive() {
      return warningActive;
   }

   /**
    * Phase 27 turns on edit mode, and the next tap in handleTouch ends it.
    */
   public static void beginFloorSelection() {
      selectingFloor = true;
      switchPhase(27);
   }

   /**
    * Records the old phase and enters the new one; the switch runs each phase's entry action once,
    * such as starting its request or pushing its screen.
    */
   private static void switchPhase(int target) {
      previousPhase = phase;
      phase = target;
      switch(target) {
      case 0:
         initTask = ServiceConfig.gameService.loadGame(ServiceConfig.serviceTable.sessionId, 30);
         initTask.start();
         break;
      case 1:
         placedItemsTask = ServiceConfig.gameService.loadItems(ServiceConfig.serviceTable.sessionId);
         placedItemsTask.start();
         break;
      case 2:
         // Counts usable floors and resets guest and drop counters before the rebuild.
         floorCount = 0;

         for(int i = 0; i < ServiceConfig.serviceTable.floorsConstructed.length; ++i) {
            if(ServiceConfig.serviceTable.floorsConstructed[i].floorType > 1) {
               ++floorCount;
            }
         }

         maxGuests = ServiceConfig.serviceTable.basisNrOfGuests;
         maxGuests += ServiceConfig.serviceTable.guestIncrementPerFloor * floorCount;
         usageCounts = new int[Buildings.count][floorCount];
         specialArrivals = new ObjectList();
         guestCount = 0;
         dropCount = 0;
         dropsThisRound = 0;
         break;
      case 4:
         cafeSalesTask = ServiceConfig.cafeService.collectSales(ServiceConfig.serviceTable.sessionId);
         cafeSalesTask.start();
         break;
      case 5:
         mailTask = ServiceConfig.gameService.loadMail(ServiceConfig.serviceTable.sessionId, 4);
         mailTask.start();
         break;
      case 6:
         friendRequestTask = ServiceConfig.gameService.loadFriendRequests(ServiceConfig.serviceTable.sessionId);
         friendRequestTask.start();
         break;
      case 7:
         // Phases 7 to 13 fetch reward categories 4, 0, 1, 2, 3, 5 and 6, the same numbers their
         // claim phases send.
         phaseStartTime = CurrencyTracker.playTimeSeconds();
         rewardTask = ServiceConfig.gameService.loadRewards(ServiceConfig.serviceTable.sessionId, 4);
         rewardTask.start();
         break;
      case 8:
         phaseStartTime = CurrencyTracker.playTimeSeconds();
         rewardTask = ServiceConfig.gameService.loadRewards(ServiceConfig.serviceTable.sessionId, 0);
         rewardTask.start();
         break;
      case 9:
         phaseStartTime = CurrencyTracker.playTimeSeconds();
         rewardTask = ServiceConfig.gameService.loadRewards(ServiceConfig.serviceTable.sessionId, 1);
         rewardTask.start();
         break;
      case 10:
         phaseStartTime = CurrencyTracker.playTimeSeconds();
         rewardTask = ServiceConfig.gameService.loadRewards(ServiceConfig.serviceTable.sessionId, 2);
         rewardTask.start();
         break;
      case 11:
         phaseStartTime = CurrencyTracker.playTimeSeconds();
         rewardTask = ServiceConfig.gameService.loadRewards(ServiceConfig.serviceTable.sessionId, 3);
         rewardTask.start();
         break;
      case 12:
         phaseStartTime = CurrencyTracker.playTimeSeconds();
         rewardTask = ServiceConfig.gameService.loadRewards(ServiceConfig.serviceTable.sessionId, 5);
         rewardTask.start();
         break;
      case 13:
         phaseStartTime = CurrencyTracker.playTimeSeconds();
         rewardTask = ServiceConfig.gameService.loadRewards(ServiceConfig.serviceTable.sessionId, 6);
         rewardTask.start();
         break;
      // Shows only the first reward; phase 7 brings the next one.
      case 16: {
         RewardItem reward = rewardSummary.rewards[0];
         ScreenManager.push(new NewItemScreen(reward.id, reward.itemType, reward.variant));
         break;
      }
      case 17: {
         // List phases 17 to 19 differ only in title and text.
         String title = StringTable.getString(196612);
         String text = StringTable.getString(196613);
         ScreenManager.push(new RewardListScreen(title, text, rewardSummary));
         break;
      }
      case 18: {
         String title = StringTable.getString(196608);
         String text = StringTable.getString(196611);
         ScreenManager.push(new RewardListScreen(title, text, rewardSummary));
         break;
      }
      case 19: {
         String title = StringTable.getString(196614);
         String text = StringTable.getString(196615);
         ScreenManager.push(new RewardListScreen(title, text, rewardSummary));
         break;
      }
      // Several rewards use the list screen; a single one uses the single prize screen.
      case 21: {
         String title = StringTable.getString(1572872);
         if(rewardSummary.rewards.length > 1) {
            String text = StringTable.getString(196616);
            ScreenManager.push(new RewardListScreen(title, text, rewardSummary));
            break;
         }

         RewardItem reward = rewardSummary.rewards[0];
         ScreenManager.push(new SinglePrizeScreen(title, reward));
         break;
      }
      case 22: {
         String title = StringTable.getString(1441792);
         ScreenManager.push(new PrizeScreen(title, rewardSummary));
         break;
      }
      case 25:
         eventRequested = true;
         break;
      case 27:
         BoardView.setEditMode(true);
         HudPanel.setPlacing(true);
         break;
      default:
         break;
      }

   }

   /**
    * Runs the running hotel's timers only in phase 28 while the board is not animating.
    */
   private static void updateEconomy() {
      if(phase == 28 && !BoardView.isAnimating()) {
         if(FrameTimer.getActiveTime() > nextCheckTime) {
            // A drop goes on a random built floor of a random building. A building with no built
            // floors gets none, and the 5-second timer still restarts.
            if(dropCount < maxDrops && dropsThisRound < maxDrops) {
               short building = (short)MersenneTwister.nextIntInRange(0, Buildings.count - 1);
               if(countBuiltFloors(building) > 0) {
                  int floor = MersenneTwister.nextIntInRange(0, countBuiltFloors(building) - 1);
                  DropRegistry.drops.add(new Drop(floor, building));
                  ++dropCount;
                  ++dropsThisRound;
               }
            }

            nextCheckTime = FrameTimer.getActiveTime() + 5000L;
         }

         // Every 90 seconds the drop round resets and an alert check starts if none is in flight.
         if(FrameTimer.getActiveTime() > nextEventTime) {
            dropsThisRound = dropCount;
            if(boolTask == null) {
               boolTask = ServiceConfig.alertService.checkAlerts(ServiceConfig.serviceTable.sessionId);
               boolTask.start();
            }

            nextEventTime = FrameTimer.getActiveTime() + 90000L;
         }

         // Arrivals wait for an empty dismissal queue, room under maxGuests, no request in flight
         // and a home session.
         if(dismissCount <= 0 && FrameTimer.getActiveTime() > nextJobTime) {
            if(guestCount < maxGuests && arrivalTask == null && bookingTask == null && !networkMode) {
               int[] capacities = new int[Buildings.count];

               for(short building = 0; building < Buildings.count; ++building) {
                  int total = 0;

                  for(int j = 0; j < ServiceConfig.serviceTable.floorsConstructed.length; ++j) {
                     int floorType = ServiceConfig.serviceTable.floorsConstructed[j].floorType;
                     if(floorType > 1 && ServiceConfig.serviceTable.floorsConstructed[j].building == building) {
                        total += ServiceConfig.serviceTable.floorTypes[floorType].capacity - usageCounts[building][ServiceConfig.serviceTable.floorsConstructed[j].floor];
                     }
                  }

                  capacities[building] = total;
               }

               int freeTotal = 0;

               for(int i = 0; i < capacities.length; ++i) {
                  freeTotal += capacities[i];
               }

               // maxGuests 10, 6 guests and 5 free rooms give limit 3, freeTotal 4 and 3 arrivals.
               // With no free rooms, freeTotal becomes -1, so arrivals is negative and a regular
               // guest is checked out.
               int limit = Math.min(3, maxGuests - 1 - guestCount);
               --freeTotal;
               int arrivals = Math.min(freeTotal, limit);
               // A pending booking takes the turn for one guest; if no room is spare, a checkout
               // also starts to make space.
               if(bookingPending) {
                  arrivalCount = 1;
                  bookedGuestId = pickUniqueId();
                  bookingTask = ServiceConfig.gameService.bookGuest(ServiceConfig.serviceTable.sessionId, bookedGuestType, bookedGuestId);
                  bookingTask.start();
                  nextJobTime = FrameTimer.getActiveTime() + 15000L;
                  if(arrivals <= 0 && checkoutTask == null) {
                     dispatchNextJob();
                  }
               } else if(arrivals < 0 && checkoutTask == null) {
                  dispatchNextJob();
               } else if(arrivals > 0) {
                  arrivalCount = arrivals;
                  int[] types = new int[arrivals];
                  int[] ids = new int[arrivalCount];

                  for(int i = 0; i < arrivalCount; ++i) {
                     // The regular type list is built once and then reused.
                     if(regularGuestTypes == null) {
                        int regularCount = 0;

                        for(int j = 0; j < ServiceConfig.serviceTable.guestTypes.length; ++j) {
                           if(!ServiceConfig.serviceTable.guestTypes[j].special) {
                              ++regularCount;
                           }
                        }

                        regularGuestTypes = new int[regularCount];
                        int pos = 0;

                        for(int j = 0; j < ServiceConfig.serviceTable.guestTypes.length; ++j) {
                           if(!ServiceConfig.serviceTable.guestTypes[j].special) {
                              regularGuestTypes[pos] = ServiceConfig.serviceTable.guestTypes[j].id;
                              ++pos;
                           }
                        }
                     }

                     // Weighted pick of a regular guest type by player level
                     int type = regularGuestTypes[0];
                     // Level is capped at the last row. Row 0 is {30, 30, 20, 10, 10}: roll 45
                     // leaves 15, then -15, giving index 1; roll 0 gives index 0.
                     int level = Math.min(CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.user.experience), guestTypeWeights.length - 1);
                     int roll = MersenneTwister.nextIntInRange(0, 99);

                     for(int j = 0; j < guestTypeWeights[level].length; ++j) {
                        roll -= guestTypeWeights[level][j];
                        if(roll <= 0) {
                           type = regularGuestTypes[j];
                           break;
                        }
                     }

                     types[i] = type;
                     ids[i] = pickUniqueId();
                  }

                  // A special guest of the current event comes first if none of its group is staying
                  int i = 0;
                  int eventGuest;

                  while(true) {
                     if(i >= ServiceConfig.serviceTable.guestTypes.length) {
                        eventGuest = -1;
                        break;
                     }

                     GuestType guestType = ServiceConfig.serviceTable.guestTypes[i];
                     if(guestType.special && guestType.eventId > 0 && guestType.eventId == ServiceConfig.currentEventId) {
                        boolean special = guestType.special;
                        if(countReadyGuests(guestType.group) <= 0) {
                           eventGuest = guestType.id;
                           break;
                        }
                     }

                     ++i;
                  }

                  // The event guest replaces the first chosen type and keeps its id.
                  if(eventGuest > 0) {
                     types[0] = eventGuest;
                  }

                  // The request, types and ids are kept so pollPendingJobs can check the guests
                  // in.
                  arrivalTask = ServiceConfig.gameService.requestGuests(ServiceConfig.serviceTable.sessionId, types, ids);
                  arrivalTask.start();
                  nextJobTime = FrameTimer.getActiveTime() + 15000L;
                  arrivalTypes = types;
                  arrivalIds = ids;
               }
            }

            // The next attempt waits 15 seconds whether or not anything was requested.
            nextJobTime = FrameTimer.getActiveTime() + 15000L;
         }
      }

   }

   /**
    * Sends the three queued reports and empties them. Drops go as a count; one dismissal or pet
    * tap is sent singly, several as one batch request, and sent slots are set to -1.
    */
   private static void flushPendingRewards() {
      if(collectedDrops > 0) {
         CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.collectDrops(ServiceConfig.serviceTable.sessionId, ServiceConfig.serviceTable.user.id, collectedDrops));
         collectedDrops = 0;
      }

      collectedDrops = 0;
      if(dismissCount > 0) {
         // A single queued dismissal uses the single request.
         if(dismissCount == 1) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.dismissGuest(ServiceConfig.serviceTable.sessionId, dismissedGuestIds[0]));
            dismissedGuestIds[0] = -1;
         } else {
            String log = "DismissGuestB: ";

            for(int i = 0; i < dismissedGuestIds.length; ++i) {
               log = log + dismissedGuestIds[i] + ", ";
            }

            int[] ids = new int[dismissCount];

            for(int i = 0; i < dismissCount; ++i) {
               ids[i] = dismissedGuestIds[i];
               dismissedGuestIds[i] = -1;
            }

            CurrencyTracker.submitUrgentRequest(ServiceConfig.gameService.dismissGuests(ServiceConfig.serviceTable.sessionId, ids));
         }
      }

      dismissCount = 0;
      // Pet taps use a single request for one tap and a batch request for more.
      if(petTapCount > 0) {
         if(petTapCount == 1) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.roomService.tapPet(ServiceConfig.serviceTable.sessionId, petTapFloors[0], petTapBuildings[0], petTapSlots[0]));
            petTapFloors[0] = -1;
            petTapBuildings[0] = -1;
            petTapSlots[0] = -1;
         } else {
            int[] floors = new int[petTapCount];
            int[] buildings = new int[petTapCount];
            int[] slots = new int[petTapCount];

            for(int i = 0; i < petTapCount; ++i) {
               floors[i] = petTapFloors[i];
               buildings[i] = petTapBuildings[i];
               slots[i] = petTapSlots[i];
               petTapFloors[i] = -1;
               petTapBuildings[i] = -1;
               petTapSlots[i] = -1;
            }

            CurrencyTracker.submitUrgentRequest(ServiceConfig.roomService.tapPets(ServiceConfig.serviceTable.sessionId, floors, buildings, slots));
         }
      }

      petTapCount = 0;
   }

   /**
    * Polls the booking, then the arrival request. Failures are restarted and a negative status
    * also pushes nextJobTime 15 seconds ahead.
    */
   private static void pollPendingJobs() {
      if(bookingTask != null && bookingTask.isFinished()) {
         if(!bookingTask.isSuccessful()) {
            bookingTask.start();
         } else {
            CheckInResult result = (CheckInResult)bookingTask.result;
            // A successful booking checks the guest in at the server's arrival time and returns at
            // once, so arrivals are polled next frame.
            if(result.status >= 0) {
               checkInGuest(bookedGuestId, bookedGuestType, result.arrivalTime, 0);
               bookingTask = null;
               arrivalCount = 0;
               bookingPending = false;
               return;
            }

            bookingTask.start();
            nextJobTime = FrameTimer.getActiveTime() + 15000L;
         }
      }

      // Arrivals are checked in with their stored types and ids, one delay step apart.
      if(arrivalTask != null && arrivalTask.isFinished()) {
         if(arrivalTask.isSuccessful()) {
            CheckInResult result = (CheckInResult)arrivalTask.result;
            if(result.status >= 0) {
               // Arrivals are spread over 15 seconds
               int spacing = 15000 / arrivalCount;

               // Three arrivals give a spacing of 5000, so delays of 0, 5000 and 10000.
               for(int i = 0; i < arrivalCount; ++i) {
                  checkInGuest(arrivalIds[i], arrivalTypes[i], result.arrivalTime, i * spacing);
               }

               arrivalTask = null;
               arrivalCount = 0;
            } else {
               arrivalTask.start();
               nextJobTime = FrameTimer.getActiveTime() + 15000L;
            }
         } else {
            arrivalTask.start();
            nextJobTime = FrameTimer.getActiveTime() + 15000L;
         }
      }

   }

   /**
    * Checks out the first regular guest in the visit list, only when no checkout is in flight. If
    * that guest has no view, nothing changes.
    */
   private static void dispatchNextJob() {
      int i = 0;
      if(checkoutTask == null) {
         int j = 0;
         GuestVisit visit;

         while(true) {
            if(j >= ServiceConfig.serviceTable.guestsVisiting.length) {
               visit = null;
               break;
            }

            if(!ServiceConfig.serviceTable.guestTypes[ServiceConfig.serviceTable.guestsVisiting[j].guestType].special) {
               visit = ServiceConfig.serviceTable.guestsVisiting[j];
               break;
            }

            ++j;
         }

         if(visit != null) {
            int guestId = visit.guestId;
            int count = GuestRegistry.guests.getSize();
            int k = 0;
            GuestView guest;

            while(true) {
               if(k >= count) {
                  guest = null;
                  break;
               }

               guest = (GuestView)GuestRegistry.guests.get(k);
               if(guest != null && guest.id() == guestId) {
                  break;
               }

               ++k;
            }

            if(guest == null) {
               return;
            }

            // The view starts leaving, the counts drop, the checkout request starts and the visit
            // is removed from the list.
            int leavingId = visit.guestId;
            int floor = guest.floor();
            short building = guest.building();
            int total = GuestRegistry.guests.getSize();

            for(int n = 0; n < total; ++n) {
               GuestView other = (GuestView)GuestRegistry.guests.get(n);
               if(other != null && other.id() == leavingId) {
                  other.checkOut();
                  break;
               }
            }

            // Counts drop as the checkout starts, before the server answers.
            --usageCounts[building][floor];
            --guestCount;
            checkoutTask = ServiceConfig.gameService.checkOut(ServiceConfig.serviceTable.sessionId, leavingId);
            checkoutTask.start();
            GuestVisit[] remaining = new GuestVisit[ServiceConfig.serviceTable.guestsVisiting.length - 1];
            int kept = 0;

            for(; i < ServiceConfig.serviceTable.guestsVisiting.length; ++i) {
               if(ServiceConfig.serviceTable.guestsVisiting[i].guestId != leavingId) {
                  remaining[kept] = ServiceConfig.serviceTable.guestsVisiting[i];
                  ++kept;
               }
            }

            ServiceConfig.serviceTable.guestsVisiting = remaining;
         }
      }

   }

}
