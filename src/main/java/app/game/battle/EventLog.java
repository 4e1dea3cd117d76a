/*
 * Runs the hotel screen as a static state machine. update runs once per frame and polls the task
 * that setState started for the current state, moving on when it finishes. States 0 to 2 load the
 * world and the item packet, then rebuild sprites one step per frame. States 3 to 22 fetch food
 * earnings, messages, friend requests and reward lists and show their screens; 23 to 27 wait for
 * menus, and 28 is play. All data lives in ServiceConfig.dataSet, whose arrays grow or shrink by
 * copying, while roomCountByFloor, occupiedCount and maxSlots track room occupancy for guest
 * booking.
 */
package app.game.battle;

import static app.currency.tracking.ServiceConfig.dataSet;

import app.audio.SoundEffectPlayer;
import app.collections.ObjectList;
import app.currency.tracking.Base64Decoder;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.SoundManager;
import app.frame.StateController;
import app.frame.FrameTimer;
import app.minigame.MinigameManager;
import app.level.camera.CameraControl;
import app.game.world.view.ActorRegistry;
import app.game.world.view.AssetCache;
import app.game.world.view.ButtonManager;
import app.game.world.view.EffectManager;
import app.game.world.view.HudPanel;
import app.game.world.view.HudLayout;
import app.game.world.view.SpriteRegistry;
import app.game.world.view.ObjectRegistry;
import app.game.world.view.ProjectileManager;
import app.game.world.view.SpawnManager;
import app.game.world.view.SpellDispatcher;
import app.game.world.view.SpellFactory;
import app.game.world.view.SpriteList;
import app.game.world.view.StageManager;
import app.game.world.view.EntryHolder;
import app.game.world.view.WorldMap;
import app.geometry.Point;
import app.ellatec.soap.ActorDef;
import app.ellatec.soap.ActorType;
import app.ellatec.soap.AnimalEntry;
import app.ellatec.soap.CookInfo;
import app.ellatec.soap.FoodInfo;
import app.ellatec.soap.TimedItemRecord2;
import app.ellatec.soap.FoodStock;
import app.ellatec.soap.FoodUpdateResult;
import app.ellatec.soap.Guest;
import app.ellatec.soap.IdHolder;
import app.ellatec.soap.Item;
import app.ellatec.soap.ItemRecord;
import app.ellatec.soap.ItemEntity;
import app.ellatec.soap.MailMessage;
import app.ellatec.soap.PetStatsRecord;
import app.ellatec.soap.PlayerStatus;
import app.ellatec.soap.Reward;
import app.ellatec.soap.RewardSummary;
import app.ellatec.soap.RoomStatsRecord;
import app.ellatec.soap.ScoreRecord2;
import app.ellatec.soap.ServerResponse;
import app.ellatec.soap.TimedItemDetailRecord;
import app.ellatec.soap.TimedItemRecord;
import app.ellatec.soap.TimedRecord;
import app.ellatec.soap.TimedRecord2;
import app.ellatec.soap.TimedStatRecord;
import app.ellatec.soap.UserProfile;
import app.model.Product;
import app.model.PurchaseManager;
import synth.song.SongPlayer;
import app.tasks.QueuedBooleanTask;
import app.tasks.QueuedObjectArrayTask;
import app.tasks.QueuedObjectTask;
import app.util.StringTable;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ProfileScreen;
import app.ui.screen2.BuildingPurchaseScreen;
import app.ui.screen2.CafeStoveScreen;
import app.ui.screen2.CafeMenuScreen2;
import app.ui.screen2.CafeSortScreen;
import app.ui.screen2.CafeUpgradeScreen;
import app.ui.screen2.CafeEarningsScreen;
import app.ui.screen2.GuestListScreen;
import app.ui.screen2.HelpPagesScreen;
import app.ui.screen2.ModeSelectScreen;
import app.ui.screen2.ItemGridScreen;
import app.ui.screen2.ItemTypeScreen;
import app.ui.screen2.LevelScreen2;
import app.ui.screen2.LevelSelectScreen;
import app.ui.screen2.LoginScreen;
import app.ui.screen2.MainMenuScreen;
import app.ui.screen2.NoticeScreen;
import app.ui.screen2.PetInfoScreen;
import app.ui.screen2.PetRenameScreen2;
import app.ui.screen2.PetSelectScreen;
import app.ui.screen2.CreateAccountScreen;
import app.ui.screen2.RewardScreen;
import app.ui.screen2.RewardScreen2;
import app.ui.screen2.JukeboxMenuScreen;
import app.ui.screen2.ShopScreen;
import app.ui.screen2.RewardScreen3;
import app.ui.screen2.TextConfirmScreen;
import app.ui.screen2.UpgradeScreen;
import app.ui.screen2.NameEntryScreen;
import app.postcard.ui.ResultScreen;

@SuppressWarnings("all")
public final class EventLog
{
    /**
     * Elapsed seconds taken when a reward-list state from 7 to 13 is entered. The matching
     * acceptReward sends it when the reward screen closes.
     */
    private static long stateStartTime;
    /**
     * Unread-message check, started by updateGuests at most once per 90-second period. The
     * per-frame block copies its value into alertActive and then drops the task.
     */
    private static QueuedBooleanTask alertTask;
    private static QueuedObjectTask eventTask;
    private static QueuedObjectArrayTask guestTask;
    /**
     * Message list from state 5. State 14 shows it in a HelpPagesScreen when it has any subjects.
     */
    private static MailMessage eventList;
    /**
     * The reward list most recently read. The reward states show and accept its first entries, and
     * state 7 compares the next list with it.
     */
    private static RewardSummary selectedOrder;
    /**
     * Items the player owns but has not placed. They come from setup step 2 (entries with a
     * negative floor or slot), from replaced or removed floors, from rewards and from addTask.
     * Lookups match on itemIdRef and typeId.
     */
    private static ObjectList pendingEvents;
    /**
     * Screen that state 26 pushes once its LevelScreen2 has closed. null means it just returns to
     * the previous state.
     */
    private static Screen pendingScreen;
    private static boolean endingShown;
    private static Product[] achievements;
    /**
     * Guests per [column][floor]. setState(2) creates it with floorCount entries per column, and
     * sellRoom recreates it larger, copying the old counts.
     */
    private static int[][] roomCountByFloor;
    /**
     * Layout slots per [column][floor][slot], with 16 slots per floor. A null slot ends a floor's
     * list in the setup loops.
     */
    private static FoodStock[][][] roomLayouts;
    /**
     * Mode handed to LevelScreen2 when state 26 runs with messageFlag set.
     */
    private static int screenMode;
    /**
     * Deadline 3 seconds after the first queued gift collect of a batch. Once it has passed, the
     * per-frame block flushes the batches.
     */
    private static long collectTime;
    private static QueuedObjectTask rewardListTask;
    private static ObjectList pendingCharges;
    private static boolean cheatsEnabled;
    /**
     * Step counter of setup state 2. startGame sets it to -10, so the default branch counts
     * through ten empty frames before step 0 runs.
     */
    private static int setupStep;
    /**
     * Deadline 3 seconds after the first queued dismissal. Past it, the batches are flushed.
     */
    private static long dismissTime;
    /**
     * The one removeGuest request that checkOutGuest may have running. A new checkout waits until
     * update drops this task after it succeeds.
     */
    private static QueuedObjectTask dismissTask;
    /**
     * Guest table entries of every visit whose guest isVIP, added on each placement. setState(2)
     * creates a new list.
     */
    private static ObjectList idleRoomQueue;
    private static boolean hasFlag;
    /**
     * Limit for both spawnCount and spawnBatch, set at the end of setup to (floorCount + 2) / 3.
     */
    private static int maxAssignments;
    private static long guestDismissTime;
    /**
     * Food update of state 4. Its payouts are applied to the food records before state 5 is
     * entered.
     */
    private static QueuedObjectTask foodTask;
    /**
     * Every guest type flagged isVIP, collected in setup step 7.
     */
    private static ObjectList staffGuests;
    private static boolean exitRequested;
    /**
     * Number of constructed floors whose floorType is above 1. setState(2) and sellRoom recount
     * it.
     */
    private static int floorCount;
    /**
     * Time of the next booking check in updateGuests. Most paths push it 15 seconds ahead.
     */
    private static long nextAiTime;
    private static QueuedObjectTask rewardTask;
    private static boolean messageFlag;
    /**
     * Current state. setState copies it into previousState, and menu states 23 to 26 return to
     * that value when their screens close.
     */
    private static int state;
    /**
     * Next time updateGuests may add a ScenePainter, reset to 5 seconds ahead after each try.
     */
    private static long nextSpawnTime;
    private static boolean reminderPending;
    private static int previousState;
    /**
     * Next 90-second mark, when spawnBatch catches up with spawnCount and an unread-message check
     * starts. A trigger touch also pushes it 90 seconds ahead.
     */
    private static long nextRandomTime;
    private static boolean exitFlag;
    /**
     * Type ids of every guest not flagged isVIP, in table order. It is built on first use in
     * updateGuests, and its positions line up with the columns of spawnWeights.
     */
    private static int[] staffIds;
    /**
     * Guests placed so far across all rooms. Bookings stop once it reaches maxSlots.
     */
    private static int occupiedCount;
    private static QueuedObjectTask loadStepTask;
    /**
     * Set when the active time ends in binary 11111. The next frame then checks achievements.
     */
    private static boolean achievementsDue;
    /**
     * ScenePainters added so far, less one for each trigger touched.
     */
    private static int spawnCount;
    private static QueuedObjectTask itemsTask;
    private static boolean shopPending;
    /**
     * ScenePainters added since the last 90-second mark, counted from spawnCount at that mark.
     */
    private static int spawnBatch;
    private static boolean levelStarted;
    /**
     * Gift collects queued by trigger touches. flushBatches sends them as one bundleFoundGift with
     * this count.
     */
    private static int guestsPending;
    private static boolean alertActive;
    /**
     * Number of guest ids queued in guestIds for a batched dismissal.
     */
    private static int dismissCount;
    private static boolean demoMode;
    /**
     * Number of pet collects queued in guestFloors, guestRoomQueue and guestIdQueue.
     */
    private static int queuedGuestCount;
    private static boolean tickActive;
    /**
     * Guest capacity from the server values basisNrOfGuests and guestIncrementPerFloor times
     * floorCount.
     */
    private static int maxSlots;
    private static boolean musicRestartPending;
    /**
     * Visit id picked for a pending level booking. handleArrivals places the guest under this id
     * once assignTask succeeds.
     */
    private static int pendingRoomId;
    /**
     * Guest table index of the pending level booking, set by startLevel.
     */
    private static int levelIndex;
    /**
     * Size of the booking in flight: 1 for a level booking or the batch size for a bundle.
     * buildRoom zeroes it when no room is free.
     */
    private static int pendingCount;
    /**
     * Code handed to StateController once the exit drain in update has finished.
     */
    private static int exitCode;
    /**
     * Sound handle from SoundManager.loadSound for the jukebox song, or -1 when none is loaded.
     */
    private static int currentTrack = -1;
    /**
     * Queued dismissal ids. The touch handler adds an id only while fewer than 15 are queued and
     * otherwise sends the request directly, so at most 15 of the 16 slots are used.
     */
    private static int[] guestIds = new int[16];
    /**
     * Each of the three pet-collect queues holds up to 15 entries, one position per touched
     * object, and is flushed as a group.
     */
    private static int[] guestRoomQueue = new int[16];
    private static int[] guestFloors = new int[16];
    private static int[] guestIdQueue = new int[16];
    /**
     * Bundle booking in flight, started by updateGuests and finished by handleArrivals. No new
     * booking starts while it or assignTask exists.
     */
    private static QueuedObjectTask serviceTask = null;
    /**
     * Level booking in flight for one guest of levelIndex.
     */
    private static QueuedObjectTask assignTask = null;
    /**
     * Guest types of the bundle in flight. updateGuests replaces this array, and pendingRooms,
     * with the arrays it sent.
     */
    private static int[] pendingFloors = new int[16];
    private static int[] pendingRooms = new int[16];
    /**
     * Assigned here and not read in the code shown.
     */
    private static int spareCount = 4;
    /**
     * Passed with its length to MusicPlayer.startWithLoop when a game starts.
     */
    private static short[] introSequence = {13137, 13138, 13139, 13140, 13141, 13142, 13143, 13144, 13145, 13146,
            13147, 13148, 13149, 13150, 13151, 13152, 13153, 13154, 13155, 13156, 13157, 13158, 13159, 13160, 13161,
            13162, 13163, 13164, 13165, 13166, 13167, 13168, 13169, 13170, 13171, 13172, 13173, 13174, 13175, 13176,
            13177, 13178, 13179, 13180, 13181, 13182, 13183, 13184, 13185, 13186, 13187, 14593, 14594, 14574, 14575,
            14576, 13136};
    // Percent weights per player level for picking the type of an arriving guest
    private static int[][] spawnWeights = {{30, 30, 20, 10, 10}, {25, 25, 25, 10, 10, 5}, {20, 25, 30, 10, 10, 5},
            {10, 20, 25, 20, 10, 10, 5}, {10, 15, 20, 20, 20, 10, 5}, {5, 10, 15, 20, 20, 20, 5, 5},
            {2, 5, 13, 20, 20, 25, 10, 5}, {1, 1, 3, 15, 20, 20, 20, 9, 5, 2, 2, 2},
            {1, 1, 2, 4, 4, 15, 20, 20, 15, 6, 6, 6}, {1, 1, 2, 4, 4, 15, 20, 20, 15, 6, 6, 6},
            {1, 1, 1, 2, 3, 5, 10, 15, 20, 14, 14, 14}};
    /**
     * The NoticeScreen pushed from demo mode, kept in a public field.
     */
    public static NoticeScreen noticeScreen = null;
    private static int[] spareCounters = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int lastChoice = -1;
    /**
     * Passed to SongPlayer.loadTracks when a game starts.
     */
    private static short[] lookupTable = {13089, 13092, 13093, 13091, 13086, 13087, 13090, 13635, 13094, 13089, 13095,
            13109, 13113, 13112, 13111, 13107, 13108, 13110, 13635, 13114, 13109, 13115, 13129, 13133, 13132, 13131,
            13127, 13128, 13130, 13635, 13134, 13129, 13135, 13577, 13582, 13580, 13579, 13575, 13576, 13578, 13635,
            13583, 13577, 13584, 13627, 13632, 13631, 13629, 13625, 13626, 13628, 13635, 13633, 13627, 13634, 13119,
            13123, 13122, 13121, 13117, 13118, 13120, 13635, 13124, 13119, 13125, 13598, 13602, 13601, 13600, 13596,
            13597, 13599, 13635, 13603, 13598, 13604, 13618, 13622, 13621, 13620, 13616, 13617, 13619, 13635, 13623,
            13618, 13624, 13607, 13612, 13611, 13609, 13605, 13606, 13608, 13635, 13613, 13607, 13614, 13099, 13103,
            13102, 13101, 13097, 13098, 13100, 13635, 13104, 13099, 13105, 13587, 13592, 13590, 13589, 13585, 13586,
            13588, 13635, 13593, 13587, 13594};
    /**
     * Indexed by track number in playTrack. buyTrack stores bought tracks as bits of an int, so
     * only tracks 0 to 31 have a bit of their own.
     */
    private static String[] musicFiles = {"res/raw/stjernehotellet.mp3", "res/raw/jb_song00.mp3",
            "res/raw/jb_song01.mp3", "res/raw/jb_song02.mp3", "res/raw/telletilti.mp3", "res/raw/instrumentalfun.mp3",
            "res/raw/stranden.mp3", "res/raw/festogfarver.mp3", "res/raw/sologsommer.mp3", "res/raw/zoomusic.mp3",
            "res/raw/junglefever.mp3", "res/raw/tabelsang.mp3", "res/raw/horseranchmusic.mp3", "res/raw/jb_song03.mp3",
            "res/raw/jb_song04.mp3", "res/raw/jb_song05.mp3", "res/raw/jb_song06.mp3", "res/raw/jb_song07.mp3",
            "res/raw/jb_song08.mp3", "res/raw/jb_song09.mp3", "res/raw/jb_song10.mp3", "res/raw/jb_song11.mp3",
            "res/raw/jb_song12.mp3", "res/raw/jb_song13.mp3", "res/raw/jb_song14.mp3", "res/raw/jb_song15.mp3",
            "res/raw/jb_song16.mp3", "res/raw/jb_song17.mp3"};

    /**
     * Sums the capacity (floors[type].guests) of every constructed floor whose type is above 1,
     * capped at maxSlots. It counts room, not guests: floors holding 3 and 4 with maxSlots 6 give
     * 6. The guest-list touch compares it with countVisitingStaff.
     */
    public static int countOccupiedSlots()
    {
        int total = 0;

        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
        {
            int idx = dataSet.floorsConstructed[i].floorType;
            if (idx > 1)
            {
                total += dataSet.floors[idx].guests;
            }
        }

        return Math.min(maxSlots, total);
    }

    /**
     * Counts visits whose guest type is flagged isVIP and whose modelNr equals the argument. Each
     * visit's type is looked up by typeId with a linear search, and visits whose type is not found
     * are skipped.
     */
    public static int countWorkersOnFloor(int floor)
    {
        int count = 0;

        for (int i = 0; i < dataSet.guestsVisiting.length; i++)
        {
            int level = dataSet.guestsVisiting[i].guestType;

            Guest guest = null;
            for (int j = 0; j < dataSet.guests.length; j++)
            {
                if (dataSet.guests[j].typeId == level)
                {
                    guest = dataSet.guests[j];
                    break;
                }
            }

            if (guest == null)
            {
                continue;
            }
            if (!guest.isVIP)
            {
                continue;
            }
            if (guest.modelNr == floor)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts the visits whose guest has this type id.
     */
    public static int countFor(int typeId)
    {
        int count = 0;

        for (int i = 0; i < dataSet.guestsVisiting.length; i++)
        {
            // guestType is used as an index into dataSet.guests here, and the typeId of that entry
            // is compared.
            if (dataSet.guests[dataSet.guestsVisiting[i].guestType].typeId == typeId)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts cook records of this cook id whose floorNr is negative. placeCook and removeFloorAt
     * set floorNr to -1 when a cook is taken off a floor.
     */
    public static int countUnplaced(CookInfo building_)
    {
        int count = 0;

        for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
        {
            if (dataSet.cafeCookEntities[i].cookId == building_.cookId)
            {
                if (dataSet.cafeCookEntities[i].floorNr < 0)
                {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Counts unplaced items with the same itemIdRef and typeId. The item grid uses it to keep
     * hidden items that the player still holds.
     */
    public static int countMatchingEntries(Item request)
    {
        int slot = request.itemIdRef;
        int type = request.typeId;
        int count = 0;
        for (int i = 0; i < pendingEvents.getSize(); i++)
        {
            Item item = (Item) pendingEvents.get(i);
            if (item.itemIdRef == slot && item.typeId == type)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts floorNrs entries for this column, that is, how many floor positions it has, built or
     * not. Callers use it as the column's height: the top floor index is this count minus 1.
     */
    public static int countFloorsOfType(short type)
    {
        int count = 0;
        for (int i = 0; i < dataSet.floorNrs.length; i++)
        {
            if (dataSet.floorNrs[i].buildingId == type)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the first consumable with positive quality whose typeId and petGroup match, or null.
     */
    public static ActorDef findRoomMatch(ActorDef guest)
    {
        for (int i = 0; i < dataSet.consumables.length; i++)
        {
            if (dataSet.consumables[i].quality <= 0)
            {
                continue;
            }
            if (dataSet.consumables[i].typeId == guest.typeId)
            {
                if (dataSet.consumables[i].petGroup == guest.petGroup)
                {
                    return dataSet.consumables[i];
                }
            }
        }

        return null;
    }

    /**
     * Like countMatchingEntries, but removes and returns only the first match, so duplicates stay
     * in the list.
     */
    public static Item removeMatchingEntry(Item request)
    {
        int slot = request.itemIdRef;
        int type = request.typeId;
        for (int i = 0; i < pendingEvents.getSize(); i++)
        {
            Item item = (Item) pendingEvents.get(i);
            if (item.itemIdRef == slot && item.typeId == type)
            {
                pendingEvents.removeAt(i);
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the first pet type with a positive petTime whose petType and petRace match, or null.
     */
    public static ActorType findSlotMatch(ActorType display)
    {
        for (int i = 0; i < dataSet.pets.length; i++)
        {
            if (dataSet.pets[i].petTime <= 0)
            {
                continue;
            }
            if (dataSet.pets[i].petType == display.petType)
            {
                if (dataSet.pets[i].petRace == display.petRace)
                {
                    return dataSet.pets[i];
                }
            }
        }

        return null;
    }

    /**
     * Unloads the current song before the world map is disposed.
     */
    public static void resetState()
    {
        stopMusic();
        WorldMap.disposeAll();
    }

    /**
     * Marks a level booking as pending. The next guest check, due at once, books one guest of type
     * guestType instead of a random batch. Until then levelStarted blocks the guest list.
     */
    public static void startLevel(int guestType)
    {
        nextAiTime = FrameTimer.getActiveTime();
        levelStarted = true;
        levelIndex = guestType;
        // guestType is used as an index into dataSet.guests. The entry's modelNr goes to music
        // channel 0, and a positive starLevel sets channel 1.
        Guest level = dataSet.guests[guestType];
        MusicPlayer.switchTrack(31, 0, true, true);
        MusicPlayer.setChannelParam(0, level.modelNr);
        if (level.starLevel > 0)
        {
            MusicPlayer.setChannelParam(1, 1);
        }
        MusicPlayer.stopAll();
    }

    /**
     * Gives the player one more unplaced item. The item of type slotIndex and id payload joins
     * pendingEvents, and itemsBuilt grows by one entry that has no floor.
     */
    public static void addTask(int slotIndex, int payload)
    {
        Item item = ServiceConfig.findEntry(slotIndex, payload);

        pendingEvents.add(item);

        AnimalEntry[] filled = new AnimalEntry[dataSet.itemsBuilt.length + 1];
        AnimalEntry placement = new AnimalEntry();

        // floorNr -1 is the unplaced mark. On the next load, setup step 2 turns such entries back
        // into pendingEvents items.
        placement.buildingId = 0;
        placement.timestamp = 0L;
        placement.floorNr = -1;
        placement.itemId = payload;
        placement.itemType = slotIndex;
        placement.slotId = 0;

        for (int i = 0; i < dataSet.itemsBuilt.length; i++)
        {
            filled[i] = dataSet.itemsBuilt[i];
        }

        filled[filled.length - 1] = placement;

        dataSet.itemsBuilt = filled;
    }

    /**
     * Subtracts the three costs without checking the balances, so callers check first. Rubies and
     * sapphires spent are added to the user's score, which getLevelForXp reads: 5 rubies and 2
     * sapphires add 7. Only the ruby and sapphire spends are logged.
     */
    public static void deductCosts(int crowns, int rubies, int sapphires, String reason)
    {
        dataSet.currentCrowns -= crowns;
        dataSet.currentRubies -= rubies;
        dataSet.currentSapphires -= sapphires;

        dataSet.user.score += rubies;

        dataSet.user.score += sapphires;

        CurrencyTracker.logRubiesSpend(rubies, reason);
        CurrencyTracker.logSapphiresSpend(sapphires, reason);
    }

    /**
     * Places one arriving guest. guestId becomes the visit id and request the guest type index.
     * A random column with free rooms is picked, then a random floor in it, the sprite is spawned
     * with the given delay, and a visit record is appended. On-duty guests also join
     * idleRoomQueue.
     */
    private static void buildRoom(int guestId, int request, long timestamp, int duration)
    {
        // One entry per column, holding its free rooms from countAvailable.
        int[] weights = new int[HudLayout.columnCount];
        for (short slotType = 0; slotType < weights.length; slotType++)
        {
            weights[slotType] = countAvailable(slotType);
        }

        int candidateCount = 0;
        for (int i = 0; i < weights.length; i++)
        {
            if (weights[i] > 0)
            {
                candidateCount++;
            }
        }

        short[] candidates = new short[candidateCount];
        // Collects the columns with at least one free room, in column order.
        int ci = 0; for (short c = 0; c < weights.length; c++) { if (weights[c] > 0) { candidates[ci++] = c; } }
        // With no free room anywhere, pendingCount is zeroed and no sprite or visit record is
        // added.
        if (candidates.length <= 0)
        {
            pendingCount = 0;
            return;
        }

        // Every column with a free room has the same chance, whatever its room count.
        short payload = candidates[MersenneTwister.nextRange(0, candidates.length - 1)];
        int floorIndex = findFloorIndex(payload);
        // The sprite gets the column, the floor and the delay in duration, which handleArrivals
        // spreads across a bundle. The visit record is appended after it.
        SpellFactory.spawn(payload, 0, floorIndex, guestId, request, timestamp, false, duration);

        ScoreRecord2[] newList = new ScoreRecord2[dataSet.guestsVisiting.length + 1];

        for (int i = 0; i < dataSet.guestsVisiting.length; i++)
        {
            newList[i] = dataSet.guestsVisiting[i];
        }

        newList[newList.length - 1] = new ScoreRecord2();
        newList[newList.length - 1].guestId = guestId;
        newList[newList.length - 1].guestType = request;
        newList[newList.length - 1].timestamp = timestamp;
        dataSet.guestsVisiting = newList;

        // Raises both the floor's count and occupiedCount, so the next pick in the same bundle
        // sees one room fewer.
        incrementRoomCount(floorIndex, payload);

        Guest guest = dataSet.guests[request];
        boolean onDuty = guest.isVIP;
        int floor = guest.modelNr;

        if (onDuty)
        {
            idleRoomQueue.add(dataSet.guests[request]);
        }

        // Arrival music plays only in state 28 while no track is running. On-duty guests use track
        // 15 with their modelNr as channel 0; others use track 13.
        if (state == 28 && !MusicPlayer.isRunning())
        {
            if (onDuty)
            {
                MusicPlayer.switchTrack(15, 0, true, true);
                MusicPlayer.setChannelParam(0, floor);
                MusicPlayer.stopAll();
            }
            else
            {
                MusicPlayer.switchTrack(13, 0, true, true);
                MusicPlayer.stopAll();
            }
        }
    }

    /**
     * The first argument is the floor and the second the column; the array is indexed
     * [column][floor].
     */
    private static void incrementRoomCount(int roomId, short floorType)
    {
        roomCountByFloor[floorType][roomId] += 1;
        occupiedCount += 1;
    }

    /**
     * Replaces a floor's type. Its items go back to the unplaced list, its cooks become
     * unassigned, everything on it is wiped, and the new type is placed. Only the buildings replace cost is
     * charged.
     */
    public static void removeFloorAt(int roomId, short floorType, int index)
    {
        // Returns each sprite's item to pendingEvents, except type 14 sprites, which are the empty
        // slots that setup step 2 creates.
        ItemSprite[] sprites = SpriteList.findMatching(floorType, roomId);
        for (int i = 0; i < sprites.length; i++)
        {
            if (sprites[i].getType() != 14)
            {
                pendingEvents.add(sprites[i].getConfig());
            }
        }

        // This must run before clearFloorData. The cooks keep their records with floorNr -1, so
        // the filter there, which matches this floor, no longer removes them and countUnplaced
        // counts them again.
        for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
        {
            if (dataSet.cafeCookEntities[i].floorNr == roomId && dataSet.cafeCookEntities[i].buildingId == floorType)
            {
                dataSet.cafeCookEntities[i].floorNr = -1;
            }
        }

        // clearFloorData removes every itemsBuilt entry on the floor. placeRoom, called below
        // without charging, sizes its new array on the assumption that none is left.
        clearFloorData(roomId, floorType);
        SpriteList.removeMatching(roomId, floorType);
        StageManager.setTileValue(floorType, roomId, index);
        SpawnManager.removeSpawns(roomId, floorType);

        // Items are removed while the loop runs. i and count both step back, so the actor that
        // shifts into slot i is not skipped.
        int count = ActorRegistry.actors.getSize();
        for (int i = 0; i < count; i++)
        {
            StageNode actor = (StageNode) ActorRegistry.actors.get(i);
            if (actor.getVariant() == floorType && actor.getLevel() == roomId)
            {
                ActorRegistry.actors.removeAt(i);
                i--;
                count--;
            }
        }

        ProjectileManager.removeProjectiles(roomId, floorType);
        SpriteRegistry.removeEffect(roomId, floorType);
        ButtonManager.removeButtons(roomId, floorType);
        EffectManager.removeEntries(roomId, floorType);
        SpellDispatcher.removeEffects(roomId, floorType);
        // Builds the floor again with the new type without charging, then starts the stage load
        // with an empty name.
        placeRoom(roomId, floorType, index, false);
        StageManager.startLoadTask(roomId, floorType, index, 0, "");

        // placeRoom above is told not to charge, so this buildings entry's replace cost is the only price paid
        // for the replacement.
        PetStatsRecord cost = dataSet.buildings[floorType];
        deductCosts(cost.replaceCostCrown, cost.replaceCostRuby, cost.replaceCostSapphire, "Replace floor");
    }

    /**
     * Fills floor roomId of column category with floor type floorType. Type 2 floors also get a
     * default buffet, cook and stove, and a LevelScreen2 is queued through state 26. When
     * charging, the floor price is paid unless hasUnclaimedLevel reports the type. The type's
     * layout slots then go into roomLayouts, itemsBuilt is rebuilt with one entry per slot, and
     * vendors of this type get projectiles.
     */
    private static void placeRoom(int roomId, short category, int floorType, boolean chargeCurrency)
    {
        // Asked for the floor type, not the floor. A true answer skips the floor price below.
        boolean isNewFloor = CurrencyTracker.hasUnclaimedLevel(floorType);
        // True when a floor position exists above this one. With 6 positions, roomId 4 gives 4 <
        // 5, true; roomId 5 gives false.
        boolean canAdvance = roomId < countFloorsOfType(category) - 1;

        if (dataSet.floors[floorType].type == 2)
        {
            TimedItemRecord timedItemRecord = new TimedItemRecord();
            RoomStatsRecord roomStatsRecord = new RoomStatsRecord();
            ItemRecord itemRecord = new ItemRecord();

            timedItemRecord.cookId = 0;
            timedItemRecord.floorNr = roomId;
            timedItemRecord.buildingId = category;
            // The default cook finishes cafeCookTable[0].cookTime seconds from now.
            timedItemRecord.timestamp = CurrencyTracker.getElapsedSeconds() + dataSet.cafeCookTable[0].cookTime;
            roomStatsRecord.stoveId = 1;
            roomStatsRecord.stoveNr = 0;
            roomStatsRecord.floorNr = roomId;
            roomStatsRecord.buildingId = category;
            itemRecord.buffetId = 0;
            itemRecord.floorNr = roomId;
            itemRecord.buildingId = category;

            // The three default records are added with their service flags false, so no request is
            // queued and nothing is charged for them.
            updateSlot(itemRecord, false);
            placeCook(timedItemRecord, dataSet.cafeCookTable[0], false);
            addWorker(roomStatsRecord, false);
            // messageFlag with screenMode 0 and no pendingScreen makes state 26 push
            // LevelScreen2(0) once the stack is empty, then return to the state active before this
            // call.
            messageFlag = true;
            screenMode = 0;
            pendingScreen = null;
            setState(26);
        }

        if (!isNewFloor && chargeCurrency)
        {
            // priceIndex keeps the last floorNrs entry that matches column and floor, and stays 0
            // when none matches.
            int priceIndex = 0;
            for (int i = 0; i < dataSet.floorNrs.length; i++)
            {
                if (dataSet.floorNrs[i].buildingId == category && dataSet.floorNrs[i].nr == roomId)
                {
                    priceIndex = i;
                }
            }

            TimedItemDetailRecord floor = dataSet.floorNrs[priceIndex];
            deductCosts(floor.crownCost, floor.rubyCost, floor.sapphireCost, "New floor");
        }

        // Writes the new type into the matching constructed-floor entry. If none matches, no entry
        // is added here.
        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
        {
            if (dataSet.floorsConstructed[i].buildingId == category && dataSet.floorsConstructed[i].floorNr == roomId)
            {
                dataSet.floorsConstructed[i].floorType = floorType;
            }
        }

        // Copies this type's slots in their dataSet.slots order. roomLayouts has 16 slots per
        // floor, so a type can have at most 16 slots.
        int layoutCount = 0;
        for (int i = 0; i < dataSet.slots.length; i++)
        {
            if (dataSet.slots[i].floorId == floorType)
            {
                roomLayouts[category][roomId][layoutCount] = dataSet.slots[i];
                layoutCount++;
            }
        }

        // The new array must hold exactly the layoutCount layout entries, the old entries that
        // survive the filter, and one extra type 16 entry when a higher floor exists. When
        // charging, the sizes only match if exactly one existing entry sits on this floor and
        // column. When not charging, none may, which is why the replace paths run clearFloorData
        // first. Example: 20 old entries with one on this floor, 5 layout slots and a higher floor
        // gives 19 + 5 + 1 = 25, the same as 5 + 20.
        AnimalEntry[] entries = new AnimalEntry[((!canAdvance && chargeCurrency) ? layoutCount - 1 : layoutCount) + dataSet.itemsBuilt.length];
        // Entries of other floors are kept first, in order, and the new layout entries follow from
        // keptCount on.
        int keptCount = 0;
        for (int i = 0; i < dataSet.itemsBuilt.length; i++)
        {
            if (dataSet.itemsBuilt[i].floorNr != roomId || dataSet.itemsBuilt[i].buildingId != category)
            {
                entries[keptCount] = dataSet.itemsBuilt[i];
                keptCount++;
            }
        }

        for (int i = 0; i < layoutCount; i++)
        {
            // Each layout slot starts with its default feature and type and a timestamp of now.
            // Its sprite value is the sum of the item's availableActions.
            AnimalEntry layout = new AnimalEntry();
            layout.timestamp = CurrencyTracker.getElapsedSeconds();
            layout.floorNr = roomId;
            layout.buildingId = category;
            layout.itemId = roomLayouts[category][roomId][i].defaultFeatureId;
            layout.itemType = roomLayouts[category][roomId][i].defaultTypeId;
            layout.slotId = roomLayouts[category][roomId][i].slotId;
            entries[keptCount + i] = layout;

            int[] costs = ServiceConfig.findEntry(layout.itemType, layout.itemId).availableActions;
            int totalCost = 0;

            for (int k = 0; k < costs.length; k++)
            {
                totalCost += costs[k];
            }

            FoodStock fl = roomLayouts[layout.buildingId][layout.floorNr][layout.slotId];
            SpriteList.add(layout, totalCost, new Point(fl.posX, fl.posY), fl);
        }

        // When charged and a higher position exists, a type 16 entry goes in the last array slot
        // on floor roomId + 1; touching a type 16 sprite opens the floor build. Its sprite
        // position comes from roomLayouts of that higher floor, which sellRoom fills before
        // calling here.
        if (chargeCurrency && canAdvance)
        {
            entries[entries.length - 1] = new AnimalEntry();
            entries[entries.length - 1].timestamp = CurrencyTracker.getElapsedSeconds();
            entries[entries.length - 1].floorNr = roomId + 1;
            entries[entries.length - 1].buildingId = category;
            entries[entries.length - 1].itemId = 0;
            entries[entries.length - 1].itemType = 16;
            entries[entries.length - 1].slotId = roomLayouts[category][roomId][0].slotId;

            AnimalEntry arrow = entries[entries.length - 1];
            int[] arrowCosts = ServiceConfig.findEntry(arrow.itemType, arrow.itemId).availableActions;
            int arrowCostTotal = 0;
            for (int k = 0; k < arrowCosts.length; k++)
            {
                arrowCostTotal += arrowCosts[k];
            }

            FoodStock fl = roomLayouts[arrow.buildingId][arrow.floorNr][arrow.slotId];
            SpriteList.add(arrow, arrowCostTotal, new Point(fl.posX, fl.posY), fl);
        }

        // The old array stays in place until now, then sprites are sorted again for drawing.
        dataSet.itemsBuilt = entries;
        SpriteList.sortByDepth();

        // Every vendor whose floorId equals the new type gets a projectile on this floor,
        // identified by its vendor index.
        for (int i = 0; i < dataSet.vendors.length; i++)
        {
            if (dataSet.vendors[i].floorId != floorType)
            {
                continue;
            }
            ProjectileManager.addProjectile(i, roomId, category);
        }
    }

    /**
     * Finishes a food build at once. The remaining time goes through getDailyPayout and is charged
     * as rubies. The first food record matching owner, kind and cook slot gets timestamp 0 and
     * servingsLeft 0.
     */
    public static void skipCafefoodBuild(Furnace building)
    {
        int elapsed = building.getRemainingTime();
        building.resetProgress();
        TimedStatRecord[] foods = dataSet.cafeFoodEntities;
        for (TimedStatRecord candidate : foods)
        {
            if (candidate.floorNr == building.getOwnerId() &&
                candidate.buildingId == building.getKind() &&
                candidate.placement == building.getCookSlot())
            {
                candidate.timestamp = 0L;
                candidate.servingsLeft = 0;
                break;
            }
        }
        deductCosts(0, CurrencyTracker.getDailyPayout(elapsed), 0, "Skipped cafefood build time");
    }

    /**
     * Finishes a hotel item build at once. The first itemsBuilt entry on the sprite's column
     * (getFlags), floor (getIndex) and slot gets timestamp 0, and the remaining time is charged in
     * rubies through getDailyPayout.
     */
    public static void skipHotelItemBuild(ItemSprite sprite)
    {
        int elapsed = (int) sprite.getRemainingTime();
        sprite.expireNow();
        AnimalEntry[] entries = dataSet.itemsBuilt;
        for (int i = 0; i < entries.length; i++)
        {
            AnimalEntry entry = entries[i];
            FoodStock layoutSlot = sprite.getHost();
            if (entry.buildingId == sprite.getFlags() &&
                entry.floorNr == sprite.getIndex() &&
                entry.slotId == layoutSlot.slotId)
            {
                entries[i].timestamp = 0L;
                break;
            }
        }
        deductCosts(0, CurrencyTracker.getDailyPayout(elapsed), 0, "Skipped hotelitem build time");
    }

    /**
     * Puts item into the sprite's slot. The old item returns to pendingEvents unless the slot was
     * an empty type 14 one. The itemsBuilt entry of the same floor, slot and column gets the new
     * ids and a finish time of now plus buildTime, or 0 with bypassCooldown.
     */
    public static void applyItem(ItemSprite sprite, Item item, boolean bypassCooldown)
    {
        // Music starts only when no track is running: track 23 for type 18 items, 9 for finished
        // sprites, 5 otherwise.
        if (!MusicPlayer.isRunning())
        {
            if (item.typeId == 18)
            {
                MusicPlayer.switchTrack(23, 0, true, true);
                MusicPlayer.stopAll();
            }
            else if (sprite.isFinished())
            {
                MusicPlayer.switchTrack(9, 0, true, true);
                MusicPlayer.stopAll();
                if (sprite.isFinished())
                {
                    MusicPlayer.setChannelParam(0, 0);
                }
                else
                {
                    MusicPlayer.setChannelParam(0, 1);
                }
                MusicPlayer.stopAll();
            }
            else
            {
                MusicPlayer.switchTrack(5, 0, true, true);
                MusicPlayer.stopAll();
            }
        }

        if (sprite.getType() != 14)
        {
            pendingEvents.add(sprite.getConfig());
        }
        sprite.reset(item, bypassCooldown);

        AnimalEntry[] entries = dataSet.itemsBuilt;
        int levelValue = sprite.getIndex();
        int slotValue = sprite.getHost().slotId;
        short flagsValue = sprite.getFlags();

        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i].floorNr != levelValue || entries[i].slotId != slotValue ||
                entries[i].buildingId != flagsValue)
            {
                continue;
            }

            entries[i].itemId = item.itemIdRef;
            entries[i].itemType = item.typeId;

            if (bypassCooldown)
            {
                entries[i].timestamp = 0L;
            }
            else
            {
                entries[i].timestamp = CurrencyTracker.getElapsedSeconds() + item.buildTime;
            }

            SpriteList.sortByDepth();
            break;
        }

        // Queued collects and dismissals are sent before the urgent build request below.
        flushBatches();

        CurrencyTracker.enqueueUrgent(ServiceConfig.hotelService.buildItemRequest(dataSet.sessionId, sprite.getIndex(), sprite.getFlags(), sprite.getHost().slotId, item.typeId, item.itemIdRef, item.costCrown, item.costRuby, item.costSapphire), true);
    }

    /**
     * Gives a consumable to the pet record on this floor and column; nothing changes
     * if none exists. The new record ends def.timestamp seconds from now.
     */
    public static void checkInGuest(LapTimerWidget slot, ActorDef def)
    {
        int slotValue = slot.getSlot();
        short colValue = slot.getCode();
        int requestId = def.id;

        TimedRecord2 record = null;
        int ri = 0;
        // Each pass tests record before assigning, so the loop stops one pass after the first
        // match. record is the first pet on this floor and column, or null.
        for (ri = 0; ri < dataSet.petEntities.length; ri++)
        {
            if (record != null) { break; }
            record = (dataSet.petEntities[ri].floorNr == slotValue && dataSet.petEntities[ri].buildingId == colValue) ? dataSet.petEntities[ri] : record;
        }

        if (record == null)
        {
            return;
        }

        // Read before the slot is reset and the consumable added, so it can be compared with the
        // value read after those changes.
        int spawnValue = SpawnManager.getSpawnValue(record.buildingId, record.floorNr);
        slot.reset();

        TimedRecord arrival = new TimedRecord();
        arrival.id = def.id;
        // The consumable ends lifeTime seconds from now. The same time goes to ActorRegistry
        // below.
        arrival.timestamp = def.lifeTime + CurrencyTracker.getElapsedSeconds();
        arrival.floorNr = slotValue;
        arrival.buildingId = colValue;

        TimedRecord[] newList = new TimedRecord[dataSet.consumablesAcquired.length + 1];
        for (int i = 0; i < dataSet.consumablesAcquired.length; i++)
        {
            newList[i] = dataSet.consumablesAcquired[i];
        }
        newList[newList.length - 1] = arrival;
        dataSet.consumablesAcquired = newList;

        // The first spawned creature on this floor and column gets the consumable's quality as its
        // forced action. Null entries in the spawn list are skipped.
        int actionId = def.quality;
        int count = SpawnManager.spawnList.getSize();
        for (int i = 0; i < count; i++)
        {
            Creature guest = (Creature) SpawnManager.spawnList.get(i);
            if (guest == null) { continue; }
            if (guest.getSpawnX() == slotValue && guest.getSpawnY() == colValue)
            {
                guest.setForcedAction(actionId);
                break;
            }
        }

        ActorRegistry.addActor(requestId, colValue, slotValue, arrival.timestamp);

        // Queued batches are sent before the urgent consumable request.
        if (guestsPending > 0 || dismissCount > 0 || queuedGuestCount > 0)
        {
            flushBatches();
        }

        CurrencyTracker.enqueueUrgent(
            ServiceConfig.petService.createBuildConsumableRequest(dataSet.sessionId, requestId, slotValue, colValue), true);

        // Both calls pass the same column and floor, so this compares the spawn value before and
        // after the changes above. An unchanged value plays track 35; otherwise track 24 plays,
        // with channel 0 set to quality + 1 when the consumable's typeId matches the pet's type.
        if (spawnValue == SpawnManager.getSpawnValue(colValue, record.floorNr))
        {
            MusicPlayer.switchTrack(35, 0, true, true);
        }
        else
        {
            MusicPlayer.switchTrack(24, 0, true, true);
            int typeId = dataSet.pets[record.petId].petType;

            if (def.typeId == typeId)
            {
                MusicPlayer.setChannelParam(0, def.quality + 1);
            }
        }
        MusicPlayer.stopAll();

        String msg = record.name + StringTable.getString(3670034 + def.quality);
    }

    /**
     * Replaces the buffet record with the same count and kind, or appends one. When sendUpdate is
     * set, the request is queued first.
     */
    public static void updateSlot(ItemRecord updated, boolean sendUpdate)
    {
        if (sendUpdate)
        {
            CurrencyTracker.enqueue(ServiceConfig.cafeService.buildBuffet(dataSet.sessionId, updated.buffetId, updated.floorNr, updated.buildingId));
        }

        // slot ends at -1 when no record on this floor and column exists, which leads to the
        // append below.
        int slot = 0;
        while (true)
        {
            if (slot >= dataSet.cafeBuffetEntities.length)
            {
                slot = -1;
                break;
            }
            if (dataSet.cafeBuffetEntities[slot].floorNr == updated.floorNr && dataSet.cafeBuffetEntities[slot].buildingId == updated.buildingId)
            {
                dataSet.cafeBuffetEntities[slot] = updated;
                break;
            }
            slot++;
        }

        if (slot < 0)
        {
            ItemRecord[] buffets = new ItemRecord[dataSet.cafeBuffetEntities.length + 1];

            for (int i = 0; i < dataSet.cafeBuffetEntities.length; i++)
            {
                buffets[i] = dataSet.cafeBuffetEntities[i];
            }

            buffets[buffets.length - 1] = updated;
            dataSet.cafeBuffetEntities = buffets;
        }

        // The buffet effect and food effects of the floor are updated after the record, and track
        // 38 plays with channel 0 set to 2.
        EffectManager.addOrUpdate(updated);

        SpellDispatcher.finishEffects(updated.floorNr, updated.buildingId);

        MusicPlayer.switchTrack(38, 0, true, true);
        MusicPlayer.setChannelParam(0, 2);
        MusicPlayer.stopAll();
    }

    /**
     * Grows the cook array by one, copying, with place as the last entry.
     */
    private static void appendCook(TimedItemRecord place)
    {
        TimedItemRecord[] cooks = new TimedItemRecord[dataSet.cafeCookEntities.length + 1];

        for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
        {
            cooks[i] = dataSet.cafeCookEntities[i];
        }

        cooks[cooks.length - 1] = place;
        dataSet.cafeCookEntities = cooks;
    }

    /**
     * Puts a cook on a floor; any cook already there gets floorNr -1. With levels set, a request
     * is queued, and an unassigned cook record with the same cookId is replaced by place with a
     * new finish time. Only when none exists is the cook charged and appended. The cook just taken
     * off this floor can be the one reused, so putting it back costs nothing. Without levels,
     * place is appended free.
     */
    public static void placeCook(TimedItemRecord place, CookInfo def, boolean levels)
    {
        boolean existing = false;

        if (levels)
        {
            CurrencyTracker.enqueue(ServiceConfig.cafeService.buildCook(dataSet.sessionId, place.cookId, place.floorNr, place.buildingId));
        }

        for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
        {
            if (dataSet.cafeCookEntities[i].floorNr == place.floorNr && dataSet.cafeCookEntities[i].buildingId == place.buildingId)
            {
                dataSet.cafeCookEntities[i].floorNr = -1;
            }
        }

        if (levels)
        {
            for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
            {
                if (dataSet.cafeCookEntities[i].floorNr < 0 && dataSet.cafeCookEntities[i].cookId == place.cookId)
                {
                    place.timestamp = CurrencyTracker.getElapsedSeconds() + def.cookTime;
                    dataSet.cafeCookEntities[i] = place;
                    existing = true;
                    break;
                }
            }

            if (!existing)
            {
                deductCosts(def.costCrown, def.costRuby, def.costSapphire, "New cook");
                appendCook(place);
            }
        }
        else
        {
            appendCook(place);
        }

        SpriteRegistry.addEffect(place);

        MusicPlayer.switchTrack(40, 0, true, true);
        MusicPlayer.setChannelParam(0, place.cookId);
        MusicPlayer.stopAll();
    }

    /**
     * Adds food only where a counter exists and is not yet selected. The counter becomes selected,
     * a buildFood request is queued, and the record is appended and dispatched, so a second call
     * for a selected counter does nothing.
     */
    public static void addEvent(TimedStatRecord record)
    {
        TeamMarker counter = ButtonManager.findButton(record.floorNr, record.buildingId, record.placement);
        if (counter != null && !counter.isSelected())
        {
            counter.setSelected(true);
            CurrencyTracker.enqueue(ServiceConfig.cafeService.buildFood(dataSet.sessionId, record.foodId, record.floorNr, record.buildingId, record.placement));

            TimedStatRecord[] foods = new TimedStatRecord[dataSet.cafeFoodEntities.length + 1];
            for (int i = 0; i < dataSet.cafeFoodEntities.length; i++)
            {
                foods[i] = dataSet.cafeFoodEntities[i];
            }
            foods[foods.length - 1] = record;
            dataSet.cafeFoodEntities = foods;

            SpellDispatcher.dispatch(record);
        }
    }

    /**
     * Appends a stove record. With serviceUpdate set, the request is queued before the local
     * change.
     */
    public static void addWorker(RoomStatsRecord worker, boolean serviceUpdate)
    {
        if (serviceUpdate)
        {
            CurrencyTracker.enqueue(
                ServiceConfig.cafeService.buildStove(dataSet.sessionId, worker.stoveId, worker.stoveNr, worker.floorNr, worker.buildingId));
        }

        RoomStatsRecord[] workers = new RoomStatsRecord[dataSet.cafeStoveEntities.length + 1];

        for (int i = 0; i < dataSet.cafeStoveEntities.length; i++)
        {
            workers[i] = dataSet.cafeStoveEntities[i];
        }

        workers[dataSet.cafeStoveEntities.length] = worker;
        dataSet.cafeStoveEntities = workers;

        ButtonManager.applySlotUpdate(worker);

        MusicPlayer.switchTrack(38, 0, true, true);
        MusicPlayer.setChannelParam(0, 2);
        MusicPlayer.setChannelParam(1, 1);
        MusicPlayer.stopAll();
    }

    /**
     * Builds pet floor type level on top of column entry.buildingId through sellRoom, then appends
     * the pet record and its spawn. SaveData flag 4 is set only when it was unset and no pet
     * record existed yet, and that first-pet result goes to MusicPlayer.resetState.
     */
    public static void addPlacement(TimedRecord2 entry, int level)
    {
        boolean isFirstAnimal;
        if (!SaveData.getFlag(4) && dataSet.petEntities.length <= 0)
        {
            SaveData.setFlag(4, true);
            isFirstAnimal = true;
        }
        else
        {
            isFirstAnimal = false;
        }

        sellRoom(entry.buildingId, level);

        MusicPlayer.switchTrack(17, 0, true, true);
        MusicPlayer.resetState(isFirstAnimal);

        TimedRecord2[] placements = new TimedRecord2[dataSet.petEntities.length + 1];

        for (int i = 0; i < dataSet.petEntities.length; i++)
        {
            placements[i] = dataSet.petEntities[i];
        }

        placements[dataSet.petEntities.length] = entry;
        dataSet.petEntities = placements;

        SpawnManager.addSpawn(entry);
        StageManager.startTextTask(entry.buildingId, level, entry.petId, entry.name);
    }

    /**
     * Builds the next floor of column category with type value. Its index is the number of built
     * floors (type above 1), so floors fill from the bottom. A type 1 floor is added above when a
     * higher position exists. placeRoom then charges and fills the floor, and floorCount,
     * roomCountByFloor and maxSlots are recomputed.
     */
    public static void sellRoom(short category, int value)
    {
        CurrencyTracker.hasUnclaimedLevel(value);

        // A pet floor type (PetFloors) is built with its pet by addPlacement's BuildPetFloor2.
        boolean isHighest = true;
        // isHighest stays true only when value is not a floor type listed in PetFloors. Only then
        // does StageManager.startSimpleTask run.
        for (int i = 0; i < dataSet.petFloors.length; i++)
        {
            if (dataSet.petFloors[i].floorId == value)
            {
                isHighest = false;
                break;
            }
        }

        if (isHighest)
        {
            StageManager.startSimpleTask(category, value);
        }

        int floor = countBuiltFloors(category);
        StageManager.setTileValue(category, floor, value);

        // Removes the first sprite on the new floor whose layout slot id is 0.
        for (int i = 0; i < SpriteList.sprites.getSize(); i++)
        {
            ItemSprite sprite = (ItemSprite) SpriteList.sprites.get(i);
            if (category == sprite.getFlags() && floor == sprite.getIndex() && sprite.getHost().slotId == 0)
            {
                SpriteList.sprites.removeAt(i);
                break;
            }
        }

        // A type 1 floor is added above only when the column has a higher position. Its layout
        // slot and itemsBuilt entry are what the charged placeRoom call expects: exactly one entry
        // on the new floor, such as the type 16 entry placed above the previous floor.
        if (floor < countFloorsOfType(category) - 1)
        {
            StageManager.setTileValue(category, floor + 1, 1);

            TimedItemRecord2[] floors = new TimedItemRecord2[dataSet.floorsConstructed.length + 1];
            for (int i = 0; i < dataSet.floorsConstructed.length; i++)
            {
                floors[i] = dataSet.floorsConstructed[i];
            }
            floors[dataSet.floorsConstructed.length] = new TimedItemRecord2();
            floors[dataSet.floorsConstructed.length].floorType = 1;
            floors[dataSet.floorsConstructed.length].floorNr = floor + 1;
            floors[dataSet.floorsConstructed.length].buildingId = category;
            dataSet.floorsConstructed = floors;

            for (int i = 0; i < dataSet.slots.length; i++)
            {
                // The new type 1 floor gets the first slot of floor type 1 as its only layout
                // slot. placeRoom reads it for the type 16 sprite.
                if (dataSet.slots[i].floorId == 1)
                {
                    roomLayouts[category][floor + 1][0] = dataSet.slots[i];
                    break;
                }
            }
        }

        placeRoom(floor, category, value, true);
        floorCount = 0;
        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
        {
            if (dataSet.floorsConstructed[i].floorType > 1)
            {
                floorCount++;
            }
        }

        // Rows are recreated with the new floorCount, and each column's old counts are copied in
        // from index 0.
        int[][] counts = new int[HudLayout.columnCount][floorCount];
        for (int column = 0; column < HudLayout.columnCount; column++)
        {
            for (int i = 0; i < roomCountByFloor[column].length; i++)
            {
                counts[column][i] = roomCountByFloor[column][i];
            }
        }
        roomCountByFloor = counts;
        // Example: basisNrOfGuests 4, guestIncrementPerFloor 2 and 5 built floors give 14.
        maxSlots = dataSet.basisNrOfGuests + dataSet.guestIncrementPerFloor * floorCount;
    }

    /**
     * Resets per-session fields and enters state 0, which loads the world, or, in demo mode, state
     * 2. setState(2) reads dataSet at once, so in demo mode the data set must already be present.
     */
    public static void startGame(boolean isDemoMode)
    {
        MusicPlayer.startWithLoop(introSequence.length, introSequence, 56, 0, 3);

        // A logged-in user's empty profile fields get default values before anything reads them.
        if (ServiceConfig.loggedIn)
        {
            if (dataSet.user.userName == null || dataSet.user.userName != null && dataSet.user.userName.length() == 0)
            {
                dataSet.user.userName = "DefaultName";
            }

            if (dataSet.user.phone == null || dataSet.user.phone != null && dataSet.user.phone.length() == 0)
            {
                dataSet.user.phone = "0";
            }

            if (dataSet.user.email == null || dataSet.user.email != null && dataSet.user.email.length() == 0)
            {
                dataSet.user.email = "noreply@mail.example";
            }
        }

        demoMode = isDemoMode;
        setupStep = -10;
        tickActive = false;
        alertActive = false;
        exitFlag = false;
        // Maps the player level to a music setting: 0 gives 0, 1 to 4 give 1, 5 and 6 give 2, 7
        // gives 3, 8 gives 4, and 9 and above give 5. Level 6, for example, gives 2.
        int playerLevel = CurrencyTracker.getLevelForXp(dataSet.user.score);

        if (playerLevel == 0)
        {
            MusicPlayer.setMusicVolume(0);
        }
        else if (playerLevel < 5)
        {
            MusicPlayer.setMusicVolume(1);
        }
        else if (playerLevel < 7)
        {
            MusicPlayer.setMusicVolume(2);
        }
        else if (playerLevel < 8)
        {
            MusicPlayer.setMusicVolume(3);
        }
        else if (playerLevel < 9)
        {
            MusicPlayer.setMusicVolume(4);
        }
        else
        {
            MusicPlayer.setMusicVolume(5);
        }

        SongPlayer.loadTracks(lookupTable);
        WorldMap.initialize(demoMode);
        // New lists for every game. Setup step 2 replaces pendingEvents again with one sized to
        // the loaded items.
        pendingEvents = new ObjectList();
        pendingCharges = new ObjectList();
        selectedOrder = null;
        rewardTask = null;
        // All three timers start at now, so the first spawn, alert and booking checks are due at
        // once.
        nextAiTime = FrameTimer.getActiveTime();
        nextSpawnTime = FrameTimer.getActiveTime();
        nextRandomTime = FrameTimer.getActiveTime();
        endingShown = false;
        cheatsEnabled = false;
        hasFlag = false;
        exitRequested = false;
        messageFlag = false;
        musicRestartPending = false;
        levelStarted = false;
        achievements = PurchaseManager.getSessions();

        if (isDemoMode)
        {
            setState(2);
        }
        else
        {
            setState(0);
        }
    }

    public static boolean isFinished()
    {
        // State 30 is reached from state 29 once no track is running.
        return state == 30;
    }

    /**
     * Routes one touch in priority order: edit mode, then the HUD counter, menu and dock, then the
     * optional button or walkable ground. World objects come last and are tried only while no exit
     * is draining and the stage is not loading. Returns false only when the touch reached the
     * world-object search.
     */
    public static boolean handleTouchAt(int x, int y)
    {
        boolean handled = true;

        if (state == 27)
        {
            // In the point, x is the floor and y the column.
            Point point = WorldMap.screenToTile(x, y);
            if (point != null)
            {
                int floor = point.x;
                short column = (short) point.y;
                ScreenManager.push(new ItemTypeScreen(floor, column, false));
            }
            // Edit mode ends on any touch, whether or not a tile was hit.
            StageManager.setScrolling(false);
            HudPanel.setHighlighted(false);
            setState(28);
        }
        else if (demoMode ? AssetCache.smallFont.containsPoint(x, y) : HudPanel.hitTestCounter(x, y))
        {
            // In demo mode the small and large font areas are tested instead of the HUD counter
            // and menu.
            CameraControl.resetCameraY();
        }
        else if (demoMode ? AssetCache.largeFont.containsPoint(x, y) : HudPanel.hitTestMenu(x, y))
        {
            CameraControl.centerVertically();
        }
        else if (HudPanel.hitTestDock(x, y))
        {
            ScreenManager.push(new TextConfirmScreen());
        }
        else if (HudPanel.hitTestOptional(x, y) || WorldMap.isWalkable(x, y))
        {
            messageFlag = true;
            // With no alert and no friends or friend requests, the profile screens open:
            // CreateAccountScreen when any of name, email or phone is null or empty, ProfileScreen
            // otherwise.
            if (!alertActive && dataSet.friendRequests.length + dataSet.friends.length == 0)
            {
                boolean profileComplete = dataSet.user.userName != null && dataSet.user.email != null
                    && dataSet.user.phone != null && dataSet.user.userName.length() > 0
                    && dataSet.user.email.length() > 0 && dataSet.user.phone.length() > 0;
                if (!profileComplete)
                {
                    String name = dataSet.user.userName == null ? "" : dataSet.user.userName;
                    String email = dataSet.user.email == null ? "" : dataSet.user.email;
                    String phone = dataSet.user.phone == null ? "" : dataSet.user.phone;
                    ScreenManager.push(new CreateAccountScreen(name, email, phone, true));
                }
                else
                {
                    ScreenManager.push(new ProfileScreen(false));
                }
            }
            else if (!SaveData.getFlag(6))
            {
                // The first time, SaveData flag 6 routes the ResultScreen through state 26 with
                // screenMode 1, so a LevelScreen2 shows first. Later touches push ResultScreen
                // directly.
                SaveData.setFlag(6, true);
                screenMode = 1;
                pendingScreen = new ResultScreen();
                setState(26);
            }
            else
            {
                ScreenManager.push(new ResultScreen());
            }
        }
        else if (!tickActive && !StageManager.isLoading())
        {
            // A trigger hit queues one gift collect. The first collect of a batch sets the
            // 3-second deadline. spawnCount drops so updateGuests may add another ScenePainter,
            // and the 90-second mark moves ahead.
            if (WorldMap.triggerAt(x, y))
            {
                if (guestsPending <= 0)
                {
                    collectTime = FrameTimer.getActiveTime() + 3000L;
                }
                guestsPending++;
                spawnCount--;
                nextRandomTime = FrameTimer.getActiveTime() + 90000L;
            }
            else if (demoMode)
            {
                if (AssetCache.musicEnabled && AssetCache.buttonSprite.containsPoint(x, y) && AssetCache.menuBackground.value > 240)
                {
                    ScreenManager.push(noticeScreen = new NoticeScreen());
                }
                if (AssetCache.titleSprite.containsPoint(x, y))
                {
                    requestExit(-1);
                }
                if (AssetCache.soundEnabled && AssetCache.iconSprite.containsPoint(x, y) && AssetCache.iconSheet.value > 240)
                {
                    ScreenManager.push(new NameEntryScreen(dataSet.user.userId, dataSet.sessionId));
                }
            }
            else if (HudPanel.hitTestLeft(x, y))
            {
                // shopPending makes state 23 push ShopScreen once the stack is empty. When that
                // screen closes, state 23 returns to the previous state.
                shopPending = true;
                setState(23);
            }
            else if (HudPanel.hitTestRight(x, y))
            {
                // State 25 sets musicRestartPending and waits until the stack is empty and
                // ModeSelectScreen.confirmed is false.
                setState(25);
            }
            else if (HudPanel.hitTestToggle(x, y))
            {
                MusicPlayer.stopAll();
                messageFlag = true;
                setState(24);
            }
            else
            {
                // A touched large object queues a pet collect with its spawn position and id. Once
                // 15 are queued, further collects are sent directly.
                if (WorldMap.hasLargeObjectNear(x, y))
                {
                    Creature creature = WorldMap.findLargeObjectAt(x, y);
                    if (creature != null)
                    {
                        if (queuedGuestCount <= 0)
                        {
                            guestDismissTime = FrameTimer.getActiveTime() + 3000L;
                        }
                        if (queuedGuestCount < guestFloors.length - 1)
                        {
                            guestFloors[queuedGuestCount] = creature.getSpawnX();
                            guestRoomQueue[queuedGuestCount] = creature.getSpawnY();
                            guestIdQueue[queuedGuestCount] = creature.getSpawnId();
                            queuedGuestCount++;
                        }
                        else
                        {
                            CurrencyTracker.enqueue(ServiceConfig.petService.createPetCollectRequest(dataSet.sessionId,
                                creature.getSpawnX(), creature.getSpawnY(), creature.getSpawnId()));
                        }
                        if (!MusicPlayer.isRunning())
                        {
                            MusicPlayer.switchTrack(19, 0, true, true);
                            MusicPlayer.stopAll();
                        }
                    }
                }
                else if (WorldMap.hasMonsterAt(x, y))
                {
                    RoomOverlay guest = WorldMap.findMonsterAt(x, y);
                    if (guest != null)
                    {
                        int guestId = guest.getAreaId();
                        // A finished guest is dismissed at once, and its visit gets a new end time
                        // of now plus the type's visitLength. The visit record and room count stay
                        // as they are.
                        if (guest.isFinished())
                        {
                            CurrencyTracker.enqueue(ServiceConfig.sbvService.dismissGuest(dataSet.sessionId, guestId));
                            for (int i = 0; i < dataSet.guestsVisiting.length; i++)
                            {
                                if (dataSet.guestsVisiting[i].guestId == guest.getAreaId())
                                {
                                    int type = dataSet.guestsVisiting[i].guestType;
                                    dataSet.guestsVisiting[i].timestamp = CurrencyTracker.getElapsedSeconds() + dataSet.guests[type].visitLength;
                                }
                            }
                        }
                        else
                        {
                            // An unfinished guest is queued for a batched dismissal, or sent
                            // directly once 15 are queued. It leaves the visit list, its room
                            // count and occupiedCount at once.
                            if (dismissCount <= 0)
                            {
                                dismissTime = FrameTimer.getActiveTime() + 3000L;
                            }
                            if (dismissCount < guestIds.length - 1)
                            {
                                guestIds[dismissCount] = guestId;
                                dismissCount++;
                            }
                            else
                            {
                                CurrencyTracker.enqueue(ServiceConfig.sbvService.dismissGuest(dataSet.sessionId, guestId));
                            }

                            // The new array is one shorter, which holds only if exactly one visit
                            // carries this id. newGuestId draws ids that no current visit uses.
                            ScoreRecord2[] visits = new ScoreRecord2[dataSet.guestsVisiting.length - 1];
                            int keptCount = 0;
                            for (int i = 0; i < dataSet.guestsVisiting.length; i++)
                            {
                                if (dataSet.guestsVisiting[i].guestId != guestId)
                                {
                                    visits[keptCount] = dataSet.guestsVisiting[i];
                                    keptCount++;
                                }
                            }
                            dataSet.guestsVisiting = visits;

                            int floor = guest.getTargetId();
                            short column = guest.getKind();
                            roomCountByFloor[column][floor]--;
                            occupiedCount--;
                        }
                    }
                }
                else
                {
                    ItemSprite sprite = WorldMap.findPlayerAt(x, y);
                    if (sprite != null)
                    {
                        // Type 15 opens the login screen, 16 builds a floor, 22 opens the guest
                        // list and 23 the jukebox. Any other type is an item slot.
                        int type = sprite.getType();
                        switch (type)
                        {
                            case 15:
                                MusicPlayer.switchTrack(10, 0, true, true);
                                MusicPlayer.stopAll();
                                ScreenManager.push(new LoginScreen());
                                break;
                            case 16:
                            {
                                int floor = sprite.getIndex();
                                short column = sprite.getFlags();
                                // Column 0 is always open; any other column needs an entry in
                                // buildingsConstructed, or BuildingPurchaseScreen is shown through
                                // state 26 first.
                                boolean unlocked = column == 0;
                                for (int i = 0; i < dataSet.buildingsConstructed.length; i++)
                                {
                                    if (dataSet.buildingsConstructed[i].id == column)
                                    {
                                        unlocked = true;
                                    }
                                }
                                if (!unlocked)
                                {
                                    messageFlag = true;
                                    screenMode = 11;
                                    pendingScreen = new BuildingPurchaseScreen(column);
                                    setState(26);
                                    break;
                                }
                                MusicPlayer.switchTrack(7, 0, true, true);
                                MusicPlayer.stopAll();
                                ScreenManager.push(new ItemTypeScreen(floor, column, true));
                                break;
                            }
                            case 22:
                                // The guest list is refused while a level booking is pending, and
                                // when VIP visits already reach countOccupiedSlots.
                                if (levelStarted)
                                {
                                    ScreenManager.peek()
                                        .showDialog(new Dialog(null, StringTable.getString(3276805), 4661, 100, -1, -1));
                                    break;
                                }
                                if (countVisitingStaff() >= countOccupiedSlots())
                                {
                                    MusicPlayer.switchTrack(32, 0, true, true);
                                    MusicPlayer.setChannelParam(0, 1);
                                    MusicPlayer.stopAll();
                                    ScreenManager.peek()
                                        .showDialog(new Dialog(null, StringTable.getString(3276802), 4661, 100, -1, -1));
                                    break;
                                }
                                ScreenManager.push(new GuestListScreen());
                                break;
                            case 23:
                                MusicPlayer.switchTrack(49, 0, true, true);
                                MusicPlayer.stopAll();
                                ScreenManager.push(new JukeboxMenuScreen());
                                break;
                            default:
                                // Item slots react only while no reward task exists. A finished
                                // sprite opens UpgradeScreen. Otherwise the grid offers each item
                                // whose typeId the slot allows, leaving out hidden items unless
                                // one of them is in pendingEvents.
                                if (rewardTask == null)
                                {
                                    if (sprite.isFinished())
                                    {
                                        MusicPlayer.switchTrack(11, 0, true, true);
                                        MusicPlayer.stopAll();
                                        ScreenManager.push(new UpgradeScreen(sprite));
                                        break;
                                    }
                                    int[] allowed = sprite.getHost().availableItemTypes;
                                    ObjectList options = new ObjectList();
                                    for (int i = 0; i < dataSet.items.length; i++)
                                    {
                                        for (int j = 0; j < allowed.length; j++)
                                        {
                                            if (dataSet.items[i].typeId != allowed[j])
                                            {
                                                continue;
                                            }
                                            Item candidate = dataSet.items[i];
                                            // The break after the first allowed type that matches
                                            // adds each item at most once.
                                            if (!(candidate.isHidden && countMatchingEntries(candidate) <= 0))
                                            {
                                                options.add(dataSet.items[i]);
                                            }
                                            break;
                                        }
                                    }
                                    if (options.getSize() > 0)
                                    {
                                        ScreenManager.push(new ItemGridScreen(sprite, options));
                                        // SaveData flag 1 plays track 3 once, while there are
                                        // fewer than 50 visits. Otherwise track 4 plays with the
                                        // level as channel 0, and channel 1 is set for types 7, 18
                                        // and 2. An empty type 14 slot is judged by its first
                                        // allowed type.
                                        if (!SaveData.getFlag(1) && dataSet.guestsVisiting.length < 50)
                                        {
                                            SaveData.setFlag(1, true);
                                            MusicPlayer.switchTrack(3, 0, true, true);
                                        }
                                        else
                                        {
                                            int level = CurrencyTracker.getLevelForXp(dataSet.user.score);
                                            MusicPlayer.switchTrack(4, 0, true, true);
                                            MusicPlayer.setChannelParam(0, level);
                                            if (type == 14)
                                            {
                                                type = sprite.getHost().availableItemTypes[0];
                                            }
                                            if (type == 7 || type == 18 || type == 2)
                                            {
                                                MusicPlayer.setChannelParam(1, 1);
                                            }
                                        }
                                        MusicPlayer.stopAll();
                                    }
                                }
                                break;
                        }
                    }
                    else
                    {
                        // Pets take priority over pet slots. A pet opens the rename screen.
                        LapTimerWidget petSlot = WorldMap.findPortalAt(x, y);
                        CarWidget pet = WorldMap.findTileAt(x, y);
                        if (pet != null)
                        {
                            ScreenManager.push(new PetRenameScreen2(pet));
                        }
                        else if (petSlot != null)
                        {
                            // The slot's kind indexes dataSet.vendors. Its vendorType sets music
                            // channel 0 and filters the actors offered for selection.
                            int petType = dataSet.vendors[petSlot.getKind()].vendorType;
                            MusicPlayer.switchTrack(20, 0, true, true);
                            MusicPlayer.setChannelParam(0, petType);
                            MusicPlayer.stopAll();
                            ScreenManager.push(new PetSelectScreen(petSlot, ActorRegistry.filterByType(petType)));
                        }
                        else
                        {
                            Furnace furnace = WorldMap.findObjectAt(x, y);
                            StageSlots buffet = WorldMap.findItemAt(x, y);
                            CookStation stove = WorldMap.findNpcAt(x, y);
                            TeamMarker counter = WorldMap.findGroundItemAt(x, y);
                            // For a counter that is not the leader: when unselected, it opens
                            // CafeMenuScreen2 unless some furnace is awaiting; when selected, it
                            // activates the first non-baking furnace with the same owner, kind and
                            // slot, and is deselected if that furnace is busy and activates. A
                            // leader counter opens CafeStoveScreen only when isAhead.
                            if (counter != null)
                            {
                                if (!counter.isLeader())
                                {
                                    if (!counter.isSelected())
                                    {
                                        boolean furnaceBusy = false;
                                        int count = SpellDispatcher.effects.getSize();
                                        for (int i = 0; i < count; i++)
                                        {
                                            if (((Furnace) SpellDispatcher.effects.get(i)).isAwaiting())
                                            {
                                                furnaceBusy = true;
                                                break;
                                            }
                                        }
                                        if (!furnaceBusy)
                                        {
                                            ScreenManager.push(new CafeMenuScreen2(counter.getLaneIndex(), counter.getTeamId(), counter.getSpriteType()));
                                        }
                                    }
                                    else
                                    {
                                        int owner = counter.getTeamId();
                                        short kind = counter.getSpriteType();
                                        int cookSlot = counter.getLaneIndex();
                                        Furnace match = null;
                                        for (int i = 0; i < SpellDispatcher.effects.getSize(); i++)
                                        {
                                            Furnace candidate = (Furnace) SpellDispatcher.effects.get(i);
                                            if (candidate.getOwnerId() == owner && candidate.getKind() == kind
                                                && candidate.getCookSlot() == cookSlot && !candidate.isBaking())
                                            {
                                                match = (Furnace) SpellDispatcher.effects.get(i);
                                                break;
                                            }
                                        }
                                        if (match != null && match.isBusy() && match.activate())
                                        {
                                            counter.setSelected(false);
                                        }
                                    }
                                }
                                else if (counter.isAhead())
                                {
                                    ScreenManager.push(new CafeStoveScreen(1, counter.getLaneIndex(), counter.getTeamId(), counter.getSpriteType()));
                                }
                            }
                            else if (furnace != null && furnace.isBusy())
                            {
                                // A busy furnace that activates frees its counter so new food can
                                // be chosen there.
                                if (furnace.activate())
                                {
                                    TeamMarker furnaceCounter = ButtonManager.findButton(furnace.getOwnerId(), furnace.getKind(), furnace.getCookSlot());
                                    if (furnaceCounter != null)
                                    {
                                        furnaceCounter.setSelected(false);
                                    }
                                }
                            }
                            else if (buffet != null && buffet.canUpgrade())
                            {
                                // The buffet's upgrade screen is opened for the next level.
                                ScreenManager.push(new CafeUpgradeScreen(buffet.getLevel() + 1, buffet.getIndex(), buffet.getVariant()));
                            }
                            else if (stove != null && !stove.interact())
                            {
                                ScreenManager.push(new CafeSortScreen(stove.getFloor(), stove.getKind()));
                            }
                        }
                    }
                }
                // Reached after any world-object search, whether or not something was hit.
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Counts visits whose guest type isVIP, with guestType as an index into dataSet.guests.
     */
    public static int countVisitingStaff()
    {
        int count = 0;
        for (int i = 0; i < dataSet.guestsVisiting.length; i++)
        {
            if (dataSet.guests[dataSet.guestsVisiting[i].guestType].isVIP)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts constructed floors of this column with type above 1, that is, not counting the type 1
     * floor sellRoom adds above the top. Returns 0 before floorsConstructed is loaded.
     */
    public static int countBuiltFloors(short column)
    {
        int count = 0;
        if (dataSet.floorsConstructed != null)
        {
            for (int i = 0; i < dataSet.floorsConstructed.length; i++)
            {
                if (dataSet.floorsConstructed[i].buildingId == column && dataSet.floorsConstructed[i].floorType > 1)
                {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the first item with a positive starLevel and the same ids, or null.
     */
    public static Item findStockedItem(Item request)
    {
        for (int i = 0; i < dataSet.items.length; i++)
        {
            Item item = dataSet.items[i];
            if (item.starLevel > 0 && item.itemIdRef == request.itemIdRef && item.typeId == request.typeId)
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Runs one frame. While tickActive (set by requestExit), only music, guest booking and
     * arrivals advance and the batches are sent; once the request queue and every booking and
     * dismissal task are empty, StateController gets target 3 with exitCode. Otherwise the current
     * state runs, followed by the shared per-frame work.
     */
    public static void update()
    {
        if (tickActive)
        {
            MusicPlayer.update();
            updateGuests();
            handleArrivals();
            if (guestsPending > 0 || dismissCount > 0 || queuedGuestCount > 0)
            {
                flushBatches();
            }
            // A finished dismissal that has no result is started again. One that succeeds is
            // dropped, which allows the next checkout.
            if (dismissTask != null && dismissTask.isFinished())
            {
                if (dismissTask.isReady())
                {
                    dismissTask = null;
                }
                else
                {
                    dismissTask.start();
                }
            }
            if (CurrencyTracker.getQueueSize() == 0 && rewardTask == null && serviceTask == null && assignTask == null && dismissTask == null)
            {
                tickActive = false;
                StateController.setTarget(3, exitCode);
            }
            return;
        }

        if (demoMode)
        {
            MusicPlayer.update();
        }
        switch (state)
        {
            case 0:
                // Each task-waiting state follows the same pattern: do nothing until the task
                // finishes, move on if it has a result, and otherwise start the same task again,
                // so a failed request is retried until it succeeds.
                if (loadStepTask.isFinished())
                {
                    if (loadStepTask.isReady())
                    {
                        ServiceConfig.loaded = true;
                        // The loaded world replaces ServiceConfig.dataSet. The static import names
                        // that field, so every later read of dataSet sees the new object.
                        ServiceConfig.dataSet = (ServerResponse) loadStepTask.value;
                        SpriteList.sortByDepth();
                        CurrencyTracker.setStartTime(dataSet.serverTime);
                        setState(1);
                    }
                    else
                    {
                        loadStepTask.start();
                    }
                }
                break;
            case 1:
                if (itemsTask.isFinished())
                {
                    if (itemsTask.isReady())
                    {
                        ItemEntity packet = (ItemEntity) itemsTask.value;
                        // The packet holds each field as its own Base64 array. Floor, slot, type
                        // and column use one byte per entry, the item id two and the finish time
                        // four.
                        int count = packet.numberOfItems;
                        AnimalEntry[] entries = new AnimalEntry[count];
                        byte[] floors = Base64Decoder.decode(packet.floorNr);
                        byte[] slots = Base64Decoder.decode(packet.slotId);
                        byte[] types = Base64Decoder.decode(packet.itemType);
                        byte[] ids = Base64Decoder.decode(packet.itemId);
                        byte[] times = Base64Decoder.decode(packet.finishTime);
                        byte[] columns = Base64Decoder.decode(packet.buildingId);
                        for (int i = 0; i < count; i++)
                        {
                            entries[i] = new AnimalEntry();
                            entries[i].floorNr = floors[i];
                            entries[i].slotId = slots[i];
                            entries[i].itemType = types[i];
                            // big-endian 16-bit id and 32-bit time
                            entries[i].itemId = (ids[i * 2] << 8 & 0xff00) + (ids[i * 2 + 1] & 0xff);
                            // Java bytes are signed, so each shifted byte is masked; ~0xffffff
                            // keeps bits 24 to 31 of the top byte. Time bytes 00 01 02 03 give
                            // 66051. The id above is read the same way: bytes 01 F4 give 256 + 244
                            // = 500.
                            entries[i].timestamp = (times[i * 4] << 24 & ~0xffffff) + (times[i * 4 + 1] << 16 & 0xff0000)
                                + (times[i * 4 + 2] << 8 & 0xff00) + (times[i * 4 + 3] & 0xff);
                            // Each column byte is widened to short.
                            entries[i].buildingId = (short) columns[i];
                        }
                        dataSet.itemsBuilt = entries;
                        setState(2);
                    }
                    else
                    {
                        itemsTask.start();
                    }
                }
                break;
            case 2:
            {
                boolean finished;
                // Setup runs one step per frame. Every step leaves finished false except step 11,
                // which ends setup.
                switch (setupStep)
                {
                    case 0:
                    {
                        // index of the first slot of each floor type inside dataSet.slots
                        int[] firstSlot = new int[dataSet.floors.length + 1];
                        // firstSlot[t] is the first slot index of floor type t. Slots must be
                        // grouped by floorId in ascending order from 1, each type present:
                        // floorIds 1,1,2,2,2,3 give 0, 2 and 5 for types 1, 2 and 3. A type with
                        // no slots would stop the scan for every later type.
                        int type = 1;
                        for (int i = 0; i < dataSet.slots.length; i++)
                        {
                            if (dataSet.slots[i].floorId == type)
                            {
                                firstSlot[type] = i;
                                type++;
                            }
                        }
                        // The end marker closes the range of the last type, so each type's range
                        // runs from firstSlot[t] up to firstSlot[t + 1].
                        firstSlot[dataSet.floors.length] = dataSet.slots.length;
                        // Floor types by [column][floor]. Positions with no constructed entry stay
                        // 0.
                        int[][] floorTypes = new int[HudLayout.columnCount][dataSet.floorsConstructed.length];
                        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
                        {
                            floorTypes[dataSet.floorsConstructed[i].buildingId][dataSet.floorsConstructed[i].floorNr] = dataSet.floorsConstructed[i].floorType;
                        }
                        // Every column gets room for floorNrs.length floors, more than any single
                        // column uses.
                        roomLayouts = new FoodStock[HudLayout.columnCount][dataSet.floorNrs.length][16];
                        for (int column = 0; column < HudLayout.columnCount; column++)
                        {
                            // A column's floors are capped by how many constructed entries exist.
                            // Each floor's layout comes from its type's slot range.
                            int floors = Math.min(countFloorsOfType((short) column), dataSet.floorsConstructed.length);
                            for (int floor = 0; floor < floors; floor++)
                            {
                                int layoutCount = 0;
                                int floorType = floorTypes[column][floor];
                                for (int k = firstSlot[floorType]; k < firstSlot[floorType + 1]; k++)
                                {
                                    roomLayouts[column][floor][layoutCount] = dataSet.slots[k];
                                    layoutCount++;
                                }
                            }
                        }
                        setupStep++;
                        finished = false;
                        break;
                    }
                    case 1:
                        // Draws each constructed floor's type on the stage tiles.
                        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
                        {
                            StageManager.setTileValue(dataSet.floorsConstructed[i].buildingId, dataSet.floorsConstructed[i].floorNr, dataSet.floorsConstructed[i].floorType);
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 2:
                    {
                        // Sized by passing the larger of 8 and the item count less 10 per floor:
                        // 45 items on 3 floors give 15.
                        int capacity = Math.max(8, dataSet.itemsBuilt.length - dataSet.floorsConstructed.length * 10);
                        pendingEvents = new ObjectList(capacity);
                        for (int i = 0; i < dataSet.itemsBuilt.length; i++)
                        {
                            AnimalEntry entry = dataSet.itemsBuilt[i];
                            Item item = ServiceConfig.findEntry(entry.itemType, entry.itemId);
                            int totalCost = 0;
                            if (item == null)
                            {
                                // An entry whose type and id match no item becomes the empty type
                                // 14 entry with id 0.
                                entry.itemType = 14;
                                entry.itemId = 0;
                                item = ServiceConfig.findEntry(entry.itemType, entry.itemId);
                            }
                            int[] costs = item.availableActions;
                            if (costs != null)
                            {
                                for (int k = 0; k < costs.length; k++)
                                {
                                    totalCost += costs[k];
                                }
                            }
                            // An entry with a negative floor or slot is unplaced and joins
                            // pendingEvents. A placed entry becomes a sprite only below the
                            // column's floor count and where a layout slot exists.
                            if (entry.floorNr >= 0 && entry.slotId >= 0)
                            {
                                if (entry.floorNr >= dataSet.floorNrs.length)
                                {
                                    int outOfRangeType = entry.itemType;
                                }
                                if (entry.floorNr < countFloorsOfType(entry.buildingId))
                                {
                                    FoodStock layout = roomLayouts[entry.buildingId][entry.floorNr][entry.slotId];
                                    if (layout != null)
                                    {
                                        SpriteList.add(entry, totalCost, new Point(layout.posX, layout.posY), layout);
                                    }
                                }
                            }
                            else
                            {
                                pendingEvents.add(item);
                            }
                        }
                        // add empty placeholders for layout slots that have no built item
                        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
                        {
                            TimedItemRecord2 floorEntry = dataSet.floorsConstructed[i];
                            for (int j = 0; j < roomLayouts[floorEntry.buildingId][floorEntry.floorNr].length; j++)
                            {
                                FoodStock layout = roomLayouts[floorEntry.buildingId][floorEntry.floorNr][j];
                                if (layout == null)
                                {
                                    break;
                                }
                                // A layout slot that no sprite covers gets an empty type 14 sprite
                                // with value 0. The null check above ends the floor's slot list.
                                ItemSprite[] sprites = SpriteList.findMatching(floorEntry.buildingId, floorEntry.floorNr);
                                boolean present = false;
                                for (int k = 0; k < sprites.length; k++)
                                {
                                    if (sprites[k].getHost().slotId == layout.slotId)
                                    {
                                        present = true;
                                        break;
                                    }
                                }
                                if (!present)
                                {
                                    AnimalEntry entry = new AnimalEntry();
                                    entry.buildingId = floorEntry.buildingId;
                                    entry.timestamp = 0L;
                                    entry.floorNr = floorEntry.floorNr;
                                    entry.itemId = 0;
                                    entry.itemType = 14;
                                    entry.slotId = layout.slotId;
                                    SpriteList.add(entry, 0, new Point(layout.posX, layout.posY), layout);
                                }
                            }
                        }
                        SpriteList.sortByDepth();
                        setupStep++;
                        finished = false;
                        break;
                    }
                    case 3:
                        // Starts the saved jukebox song, which also sends the choice to the server
                        // outside demo mode. Then every floor position of every column gets its
                        // vendors' projectiles, and a position with no constructed entry uses type
                        // 0.
                        playTrack(dataSet.jukeboxCurrentSong);
                        for (short column = 0; column < HudLayout.columnCount; column++)
                        {
                            for (int floor = 0; floor < countFloorsOfType(column); floor++)
                            {
                                int floorType = 0;
                                for (int i = 0; i < dataSet.floorsConstructed.length; i++)
                                {
                                    if (dataSet.floorsConstructed[i].floorNr == floor && dataSet.floorsConstructed[i].buildingId == column)
                                    {
                                        floorType = dataSet.floorsConstructed[i].floorType;
                                        break;
                                    }
                                }
                                for (int i = 0; i < dataSet.vendors.length; i++)
                                {
                                    if (dataSet.vendors[i].floorId == floorType)
                                    {
                                        ProjectileManager.addProjectile(i, floor, column);
                                    }
                                }
                            }
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 4:
                        // Each acquired consumable becomes an actor with its stored end time.
                        for (int i = 0; i < dataSet.consumablesAcquired.length; i++)
                        {
                            TimedRecord acquired = dataSet.consumablesAcquired[i];
                            ActorRegistry.addActor(acquired.id, acquired.buildingId, acquired.floorNr, acquired.timestamp);
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 5:
                        // A missing pet list becomes empty. Pets whose petId is past the pets
                        // table get no spawn but stay in the list.
                        if (dataSet.petEntities == null)
                        {
                            dataSet.petEntities = new TimedRecord2[0];
                        }
                        for (int i = 0; i < dataSet.petEntities.length; i++)
                        {
                            if (dataSet.petEntities[i].petId < dataSet.pets.length)
                            {
                                SpawnManager.addSpawn(dataSet.petEntities[i]);
                            }
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 6:
                        // Each visit is placed only when its guestId appears once in the list.
                        // Every copy of a repeated id is dismissed with a request started directly
                        // rather than queued, and stays in the list.
                        if (dataSet.guestsVisiting.length > 0)
                        {
                            for (int i = 0; i < dataSet.guestsVisiting.length; i++)
                            {
                                int same = 0;
                                for (int j = 0; j < dataSet.guestsVisiting.length; j++)
                                {
                                    if (dataSet.guestsVisiting[i].guestId == dataSet.guestsVisiting[j].guestId)
                                    {
                                        same++;
                                    }
                                }
                                if (same == 1)
                                {
                                    int freeColumns = 0;
                                    short[] columns = new short[HudLayout.columnCount];
                                    for (short c = 0; c < columns.length; c++)
                                    {
                                        if (countAvailable(c) > 0)
                                        {
                                            columns[freeColumns] = c;
                                            freeColumns++;
                                        }
                                    }
                                    short column;
                                    if (freeColumns > 0)
                                    {
                                        freeColumns--;
                                        // nextRange is used with inclusive bounds here as elsewhere
                                        // (0 to 99 for percent rolls), so freeColumns is lowered to
                                        // the last index.
                                        column = columns[MersenneTwister.nextRange(0, freeColumns)];
                                    }
                                    else
                                    {
                                        // With no free room anywhere, column 0 is used, and
                                        // findFloorIndex then returns floor 0.
                                        column = 0;
                                    }
                                    int floor = findFloorIndex(column);
                                    ScoreRecord2 visit = dataSet.guestsVisiting[i];
                                    SpellFactory.spawn(column, floor, floor, visit.guestId, visit.guestType, visit.timestamp, true, 0);
                                    incrementRoomCount(floor, column);
                                    if (dataSet.guests[visit.guestType].isVIP)
                                    {
                                        idleRoomQueue.add(dataSet.guests[visit.guestType]);
                                    }
                                }
                                else
                                {
                                    ServiceConfig.sbvService.dismissGuest(dataSet.sessionId, dataSet.guestsVisiting[i].guestId).start();
                                }
                            }
                            // Restored visits delay the first booking check by 15 seconds. With
                            // none, it is due at once.
                            nextAiTime = FrameTimer.getActiveTime() + 15000L;
                        }
                        else
                        {
                            nextAiTime = FrameTimer.getActiveTime();
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 7:
                        // Collects the guest types flagged isVIP.
                        staffGuests = new ObjectList();
                        for (int i = 0; i < dataSet.guests.length; i++)
                        {
                            if (dataSet.guests[i].isVIP)
                            {
                                staffGuests.add(dataSet.guests[i]);
                            }
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 8:
                        // Missing cafe arrays become empty. Later code, such as clearFloorData,
                        // reads their length.
                        if (dataSet.cafeStoveEntities == null)
                        {
                            dataSet.cafeStoveEntities = new RoomStatsRecord[0];
                        }
                        if (dataSet.cafeCookEntities == null)
                        {
                            dataSet.cafeCookEntities = new TimedItemRecord[0];
                        }
                        if (dataSet.cafeBuffetEntities == null)
                        {
                            dataSet.cafeBuffetEntities = new ItemRecord[0];
                        }
                        if (dataSet.cafeFoodEntities == null)
                        {
                            dataSet.cafeFoodEntities = new TimedStatRecord[0];
                        }
                        for (int i = 0; i < dataSet.cafeStoveEntities.length; i++)
                        {
                            ButtonManager.applySlotUpdate(dataSet.cafeStoveEntities[i]);
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 9:
                        for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
                        {
                            SpriteRegistry.addEffect(dataSet.cafeCookEntities[i]);
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 10:
                        for (int i = 0; i < dataSet.cafeBuffetEntities.length; i++)
                        {
                            EffectManager.addOrUpdate(dataSet.cafeBuffetEntities[i]);
                        }
                        setupStep++;
                        finished = false;
                        break;
                    case 11:
                        for (int i = 0; i < dataSet.cafeFoodEntities.length; i++)
                        {
                            SpellDispatcher.dispatch(dataSet.cafeFoodEntities[i]);
                        }
                        finished = true;
                        break;
                    default:
                        setupStep++;
                        finished = false;
                        break;
                }
                // maxAssignments is floorCount divided by 3, rounded up: 4 floors give (4 + 2) / 3
                // = 2.
                if (finished)
                {
                    WorldMap.setMode(WorldMap.MODE_ALT);
                    maxAssignments = (floorCount + 2) / 3;
                    if (demoMode)
                    {
                        // In demo mode, track 52 plays when ServiceConfig.sequence matches a
                        // friend's userId in the fallback data set, otherwise track 51.
                        boolean isFriend = false;
                        for (int i = 0; !isFriend && i < ServiceConfig.fallbackDataSet.friends.length; i++)
                        {
                            if (ServiceConfig.sequence == ServiceConfig.fallbackDataSet.friends[i].userId)
                            {
                                isFriend = true;
                            }
                        }
                        if (isFriend)
                        {
                            MusicPlayer.switchTrack(52, 0, true, true);
                        }
                        else
                        {
                            MusicPlayer.switchTrack(51, 0, true, true);
                        }
                    }
                    else if (SaveData.getFlag(0))
                    {
                        MusicPlayer.switchTrack(2, 0, true, true);
                        MusicPlayer.stopAll();
                    }
                    // Demo mode goes straight to play; otherwise state 3 starts the food, message
                    // and reward chain.
                    if (demoMode)
                    {
                        setState(28);
                    }
                    else
                    {
                        setState(3);
                    }
                }
                break;
            }
            case 3:
                // On the first run, SaveData flag 0 is set and LevelScreen2 mode 10 shows through
                // state 26, which returns here. Outside demo mode the next step is the food update
                // in state 4.
                if (!SaveData.getFlag(0))
                {
                    SaveData.setFlag(0, true);
                    messageFlag = true;
                    screenMode = 10;
                    pendingScreen = null;
                    setState(26);
                    break;
                }
                if (!demoMode)
                {
                    setState(4);
                    break;
                }
                setState(5);
                break;
            case 4:
                if (foodTask.isFinished())
                {
                    if (foodTask.isReady())
                    {
                        FoodUpdateResult result = (FoodUpdateResult) foodTask.value;
                        // The earnings screen and the serving changes apply only when the crown or
                        // ruby payout is positive.
                        if (result.crownPayout > 0 || result.rubyPayout > 0)
                        {
                            // Food ids are matched on placement, and each id updates only the first
                            // matching record.
                            for (int i = 0; i < result.plateNr.length; i++)
                            {
                                for (int j = 0; j < dataSet.cafeFoodEntities.length; j++)
                                {
                                    int foodId = result.plateNr[i];
                                    TimedStatRecord food = dataSet.cafeFoodEntities[j];
                                    if (food.placement != foodId)
                                    {
                                        continue;
                                    }
                                    // sold is the old servings less the remaining ones. 10
                                    // servings with 6 left sell 4, adding 4 times the food's
                                    // crownPayment to the floor's stock.
                                    int remaining = result.servingsLeft[i];
                                    int sold = food.servingsLeft - remaining;
                                    dataSet.cafeFoodEntities[j].servingsLeft = remaining;
                                    WorldMap.removeObjectAt(foodId, remaining);
                                    FoodInfo foodDef = dataSet.cafeFoodTable[food.foodId];
                                    EffectManager.addStock(food.floorNr, food.buildingId, foodDef.crownPayment * sold);
                                    break;
                                }
                            }
                            ScreenManager.push(new CafeEarningsScreen(result.crownPayout, result.rubyPayout, result.sapphirePayout));
                        }
                        // After food earnings, state 5 fetches the message list.
                        setState(5);
                    }
                    else
                    {
                        foodTask.start();
                    }
                }
                break;
            case 5:
                if (eventTask.isFinished())
                {
                    if (eventTask.isReady())
                    {
                        // Messages with subjects go through state 14; otherwise the reward chain
                        // starts in state 7.
                        if ((eventList = (MailMessage) eventTask.value).subject.length > 0)
                        {
                            reminderPending = true;
                            setState(14);
                        }
                        else
                        {
                            setState(7);
                        }
                    }
                    else
                    {
                        eventTask.start();
                    }
                }
                break;
            case 6:
                if (guestTask.isFinished())
                {
                    if (guestTask.isReady())
                    {
                        // Friend requests outside demo mode lead to state 15; otherwise reward
                        // list 0 is fetched in state 8.
                        dataSet.friendRequests = (UserProfile[]) guestTask.value;
                        if (!demoMode && dataSet.friendRequests.length > 0)
                        {
                            endingShown = true;
                            setState(15);
                        }
                        else
                        {
                            setState(8);
                        }
                    }
                    else
                    {
                        guestTask.start();
                    }
                }
                break;
            case 7:
                // Reward lists are fetched in the order 4, 0, 2, 1, 3, 5, 6 (states 7, 8, 10, 9,
                // 11, 12, 13). A non-empty list is shown in its display state, whose acceptReward
                // returns to the next fetch. List 4 is fetched again until it empties. Between
                // lists 4 and 0, state 6 checks friend requests, and after list 6 play starts.
                if (rewardListTask.isFinished())
                {
                    if (rewardListTask.isReady())
                    {
                        RewardSummary summary = (RewardSummary) rewardListTask.value;
                        // If the list is not shorter and its first reward still matches the one
                        // just claimed, the list is fetched again until it changes.
                        if (selectedOrder != null && selectedOrder.rewards.length > 0 && summary.rewards.length > 0
                            && summary.rewards.length >= selectedOrder.rewards.length
                            && selectedOrder.rewards[0].rewardItemTypeId == summary.rewards[0].rewardItemTypeId
                            && selectedOrder.rewards[0].rewardItemFeatureId == summary.rewards[0].rewardItemFeatureId)
                        {
                            rewardListTask.start();
                        }
                        else if ((selectedOrder = (RewardSummary) rewardListTask.value).rewards.length > 0)
                        {
                            MusicPlayer.switchTrack(27, 0, true, true);
                            MusicPlayer.setChannelParam(0, 2);
                            MusicPlayer.stopAll();
                            reminderPending = true;
                            setState(16);
                        }
                        else
                        {
                            setState(6);
                        }
                    }
                    else
                    {
                        rewardListTask.start();
                    }
                }
                break;
            case 8:
                if (rewardListTask.isFinished())
                {
                    if (rewardListTask.isReady())
                    {
                        // List 0: shown in state 17 with channel 0 set to 1; if empty, list 2 is
                        // next.
                        if ((selectedOrder = (RewardSummary) rewardListTask.value).rewards.length > 0)
                        {
                            MusicPlayer.switchTrack(27, 0, true, true);
                            MusicPlayer.setChannelParam(0, 1);
                            MusicPlayer.stopAll();
                            setState(17);
                        }
                        else
                        {
                            setState(10);
                        }
                    }
                    else
                    {
                        rewardListTask.start();
                    }
                }
                break;
            case 9:
                if (rewardListTask.isFinished())
                {
                    if (rewardListTask.isReady())
                    {
                        // List 1: shown in state 18 with channel 0 set to 0; if empty, list 3 is
                        // next.
                        if ((selectedOrder = (RewardSummary) rewardListTask.value).rewards.length > 0)
                        {
                            MusicPlayer.switchTrack(27, 0, true, true);
                            MusicPlayer.setChannelParam(0, 0);
                            MusicPlayer.stopAll();
                            setState(18);
                        }
                        else
                        {
                            setState(11);
                        }
                    }
                    else
                    {
                        rewardListTask.start();
                    }
                }
                break;
            case 10:
                if (rewardListTask.isFinished())
                {
                    if (rewardListTask.isReady())
                    {
                        // List 2: shown in state 19 with channel 0 set to 3; if empty, list 1 is
                        // next.
                        if ((selectedOrder = (RewardSummary) rewardListTask.value).rewards.length > 0)
                        {
                            MusicPlayer.switchTrack(27, 0, true, true);
                            MusicPlayer.setChannelParam(0, 3);
                            MusicPlayer.stopAll();
                            setState(19);
                        }
                        else
                        {
                            setState(9);
                        }
                    }
                    else
                    {
                        rewardListTask.start();
                    }
                }
                break;
            case 11:
                if (rewardListTask.isFinished())
                {
                    if (rewardListTask.isReady())
                    {
                        // List 3 goes to state 20 without music; if empty, list 5 is next.
                        if ((selectedOrder = (RewardSummary) rewardListTask.value).rewards.length > 0)
                        {
                            setState(20);
                        }
                        else
                        {
                            setState(12);
                        }
                    }
                    else
                    {
                        rewardListTask.start();
                    }
                }
                break;
            case 12:
                if (rewardListTask.isFinished())
                {
                    if (rewardListTask.isReady())
                    {
                        // List 5 goes to state 21; if empty, list 6 is next.
                        if ((selectedOrder = (RewardSummary) rewardListTask.value).rewards.length > 0)
                        {
                            setState(21);
                        }
                        else
                        {
                            setState(13);
                        }
                    }
                    else
                    {
                        rewardListTask.start();
                    }
                }
                break;
            case 13:
                if (rewardListTask.isFinished())
                {
                    if (rewardListTask.isReady())
                    {
                        // List 6 goes to state 22; if empty, play starts in state 28.
                        if ((selectedOrder = (RewardSummary) rewardListTask.value).rewards.length > 0)
                        {
                            setState(22);
                        }
                        else
                        {
                            setState(28);
                        }
                    }
                    else
                    {
                        rewardListTask.start();
                    }
                }
                break;
            case 14:
                if (ScreenManager.isEmpty())
                {
                    // reminderPending lets the help pages be pushed only once. The next frame with
                    // an empty stack moves on to state 7.
                    if (reminderPending)
                    {
                        reminderPending = false;
                        if (eventList.subject.length > 0)
                        {
                            MusicPlayer.switchTrack(26, 0, true, true);
                            MusicPlayer.stopAll();
                            ScreenManager.push(new HelpPagesScreen(eventList));
                        }
                        else
                        {
                            setState(7);
                        }
                    }
                    else
                    {
                        setState(7);
                    }
                }
                break;
            case 15:
                if (ScreenManager.isEmpty())
                {
                    // endingShown lets one screen be pushed: LevelSelectScreen when name, email
                    // and phone are all filled, CreateAccountScreen otherwise. The next frame with
                    // an empty stack moves on to state 8.
                    if (endingShown)
                    {
                        endingShown = false;
                        if (dataSet.user.userName != null && dataSet.user.userName.length() > 0 && dataSet.user.email != null
                            && dataSet.user.email.length() > 0 && dataSet.user.phone != null
                            && dataSet.user.phone.length() > 0)
                        {
                            ScreenManager.push(new LevelSelectScreen());
                        }
                        else
                        {
                            ScreenManager.push(new CreateAccountScreen(dataSet.user.userName, dataSet.user.email, dataSet.user.phone, true));
                        }
                    }
                    else
                    {
                        setState(8);
                    }
                }
                break;
            case 16:
                // Once the reward screen closes, list 4 is accepted, the first reward's reason id
                // is appended to rewardedItemIds, and the item matching its type and feature, if
                // any, joins pendingEvents. State 7 then fetches list 4 again.
                if (ScreenManager.isEmpty())
                {
                    CurrencyTracker.enqueue(ServiceConfig.sbvService.acceptReward(dataSet.sessionId, 4, stateStartTime));
                    int[] claimed = dataSet.rewardedItemIds;
                    int[] updated = new int[dataSet.rewardedItemIds.length + 1];
                    for (int i = 0; i < claimed.length; i++)
                    {
                        updated[i] = claimed[i];
                    }
                    updated[dataSet.rewardedItemIds.length] = selectedOrder.rewards[0].rewardReasonId;
                    Item reward = null;
                    for (int i = 0; i < dataSet.items.length && reward == null; i++)
                    {
                        if (dataSet.items[i].typeId == selectedOrder.rewards[0].rewardItemTypeId && dataSet.items[i].itemIdRef == selectedOrder.rewards[0].rewardItemFeatureId)
                        {
                            reward = dataSet.items[i];
                        }
                    }
                    if (reward != null)
                    {
                        pendingEvents.add(reward);
                    }
                    dataSet.rewardedItemIds = updated;
                    setState(7);
                }
                break;
            case 17:
                if (ScreenManager.isEmpty())
                {
                    // Each display state accepts its list once the screen stack is empty, then
                    // continues the chain.
                    CurrencyTracker.enqueue(ServiceConfig.sbvService.acceptReward(dataSet.sessionId, 0, stateStartTime));
                    setState(10);
                }
                break;
            case 18:
                if (ScreenManager.isEmpty())
                {
                    CurrencyTracker.enqueue(ServiceConfig.sbvService.acceptReward(dataSet.sessionId, 1, stateStartTime));
                    setState(11);
                }
                break;
            case 19:
                if (ScreenManager.isEmpty())
                {
                    CurrencyTracker.enqueue(ServiceConfig.sbvService.acceptReward(dataSet.sessionId, 2, stateStartTime));
                    setState(9);
                }
                break;
            case 20:
                if (ScreenManager.isEmpty())
                {
                    CurrencyTracker.enqueue(ServiceConfig.sbvService.acceptReward(dataSet.sessionId, 3, stateStartTime));
                    setState(12);
                }
                break;
            case 21:
                if (ScreenManager.isEmpty())
                {
                    CurrencyTracker.enqueue(ServiceConfig.sbvService.acceptReward(dataSet.sessionId, 5, stateStartTime));
                    setState(13);
                }
                break;
            case 22:
                if (ScreenManager.isEmpty())
                {
                    CurrencyTracker.enqueue(ServiceConfig.sbvService.acceptReward(dataSet.sessionId, 6, stateStartTime));
                    setState(28);
                }
                break;
            case 23:
                if (ScreenManager.isEmpty())
                {
                    // shopPending lets ShopScreen be pushed once. After it closes, the previous
                    // state resumes.
                    if (shopPending)
                    {
                        shopPending = false;
                        ScreenManager.push(new ShopScreen());
                    }
                    else
                    {
                        setState(previousState);
                    }
                }
                break;
            case 24:
                if (ScreenManager.isEmpty())
                {
                    // messageFlag lets the main menu be pushed once. After it closes, the previous
                    // state resumes.
                    if (messageFlag)
                    {
                        messageFlag = false;
                        ScreenManager.push(new MainMenuScreen());
                    }
                    else
                    {
                        setState(previousState);
                    }
                }
                break;
            case 25:
                if (ScreenManager.isEmpty() && !ModeSelectScreen.confirmed)
                {
                    setState(previousState);
                }
                break;
            case 26:
                if (ScreenManager.isEmpty())
                {
                    // With messageFlag set, LevelScreen2 shows first. After it closes,
                    // pendingScreen, if set, is pushed and the previous state resumes at once.
                    if (!messageFlag)
                    {
                        if (pendingScreen != null)
                        {
                            ScreenManager.push(pendingScreen);
                        }
                        setState(previousState);
                        break;
                    }
                    messageFlag = false;
                    ScreenManager.push(new LevelScreen2(screenMode));
                }
                break;
            case 29:
                // State 29 waits for the music to stop before the game counts as finished.
                if (!MusicPlayer.isRunning())
                {
                    setState(30);
                }
                break;
            default:
                break;
        }

        // Shared work for every state past loading: alert results, achievements, the HUD toggle,
        // guest booking and arrivals, batch deadlines, dismissal retries and minigame events.
        if (state != 0 && state != 1)
        {
            if (alertTask != null && alertTask.isFinished())
            {
                if (alertTask.isReady())
                {
                    boolean wasActive = alertActive;
                    alertActive = alertTask.value;
                    // Only a change from no alert to alert plays track 43. The task is dropped
                    // either way, so a failed check waits for the next 90-second mark.
                    if (!wasActive && alertActive)
                    {
                        MusicPlayer.switchTrack(43, 0, true, true);
                        MusicPlayer.setChannelParam(0, 0);
                        MusicPlayer.stopAll();
                    }
                }
                alertTask = null;
            }

            // Achievement checks run when due, outside demo mode and once purchases are ready;
            // each is finished only if its session is not yet complete. The thresholds are player
            // level 1, 5 and 10; built floors 1, 10 and 20; a visit of guest type 9 or above;
            // spawned pets 1, 2 and 4; max-level pets 1, 2 and 4; best pet progress 3, 5 and 10;
            // and 2 or 4 pets at progress 10.
            if (achievementsDue && !demoMode && PurchaseManager.isReady())
            {
                achievementsDue = false;
                int level = CurrencyTracker.getLevelForXp(dataSet.user.score);
                if (level > 0 && !PurchaseManager.findSession(achievements[0].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[0].title);
                }
                if (level >= 5 && !PurchaseManager.findSession(achievements[1].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[1].title);
                }
                if (level >= 10 && !PurchaseManager.findSession(achievements[2].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[2].title);
                }
                if (floorCount > 0 && !PurchaseManager.findSession(achievements[3].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[3].title);
                }
                if (floorCount >= 10 && !PurchaseManager.findSession(achievements[4].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[4].title);
                }
                if (floorCount >= 20 && !PurchaseManager.findSession(achievements[5].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[5].title);
                }

                boolean premiumGuest = false;
                for (int i = 0; i < dataSet.guestsVisiting.length; i++)
                {
                    ScoreRecord2 visit = dataSet.guestsVisiting[i];
                    if (visit != null && visit.guestType >= 9)
                    {
                        premiumGuest = true;
                    }
                }
                if (premiumGuest && !PurchaseManager.findSession(achievements[16].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[16].title);
                }

                // Both counts include null entries of the spawn list. Only max-level creatures add
                // to satisfiedPets.
                int petCount = SpawnManager.spawnList.getSize();
                int satisfiedPets = 0;
                int spawned = SpawnManager.spawnList.getSize();
                for (int i = 0; i < spawned; i++)
                {
                    Creature creature = (Creature) SpawnManager.spawnList.get(i);
                    satisfiedPets = creature != null && creature.isMaxLevel() ? satisfiedPets + 1 : satisfiedPets;
                }
                if (petCount > 0 && !PurchaseManager.findSession(achievements[20].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[20].title);
                }
                if (petCount >= 2 && !PurchaseManager.findSession(achievements[21].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[21].title);
                }
                if (petCount >= 4 && !PurchaseManager.findSession(achievements[22].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[22].title);
                }
                if (satisfiedPets > 0 && !PurchaseManager.findSession(achievements[23].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[23].title);
                }
                if (satisfiedPets >= 2 && !PurchaseManager.findSession(achievements[24].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[24].title);
                }
                if (satisfiedPets >= 4 && !PurchaseManager.findSession(achievements[25].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[25].title);
                }

                int maxPetLevel = 0;
                for (int i = 0; i < ObjectRegistry.objects.getSize(); i++)
                {
                    CarWidget pet = (CarWidget) ObjectRegistry.objects.get(i);
                    maxPetLevel = pet != null && maxPetLevel < pet.getProgressLevel() ? pet.getProgressLevel() : maxPetLevel;
                }
                if (maxPetLevel >= 3 && !PurchaseManager.findSession(achievements[26].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[26].title);
                }
                if (maxPetLevel >= 5 && !PurchaseManager.findSession(achievements[27].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[27].title);
                }
                if (maxPetLevel >= 10 && !PurchaseManager.findSession(achievements[28].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[28].title);
                }

                int grownPets = 0;
                for (int i = 0; i < ObjectRegistry.objects.getSize(); i++)
                {
                    CarWidget pet = (CarWidget) ObjectRegistry.objects.get(i);
                    if (pet != null && pet.getProgressLevel() >= 10)
                    {
                        grownPets++;
                    }
                }
                if (grownPets >= 2 && !PurchaseManager.findSession(achievements[29].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[29].title);
                }
                if (grownPets >= 4 && !PurchaseManager.findSession(achievements[30].title).isComplete())
                {
                    PurchaseManager.finishPurchase(achievements[30].title);
                }
            }

            HudPanel.setToggleState(MusicPlayer.isRunning() || MusicPlayer.isBackgroundActive());
            updateGuests();
            handleArrivals();
            // Due when the active time's low five bits are all ones, as in 1055. A frame whose
            // time skips every such value does not set it.
            if (((int) FrameTimer.getActiveTime() & 0x1f) == 31)
            {
                achievementsDue = true;
            }
            // Each batch flushes once its own deadline passes, and flushBatches sends all three
            // kinds together.
            if (guestsPending > 0 && FrameTimer.getActiveTime() > collectTime)
            {
                flushBatches();
            }
            if (dismissCount > 0 && FrameTimer.getActiveTime() > dismissTime)
            {
                flushBatches();
            }
            if (queuedGuestCount > 0 && FrameTimer.getActiveTime() > guestDismissTime)
            {
                flushBatches();
            }
            if (dismissTask != null && dismissTask.isFinished())
            {
                if (dismissTask.isReady())
                {
                    dismissTask = null;
                }
                else
                {
                    dismissTask.start();
                }
            }
            // After state 25 is entered, one frame sends minigame event 9 with 11 and loads the
            // pending sale. Every other frame sends 9 with -1.
            if (musicRestartPending)
            {
                MinigameManager.handleEvent(9, 11);
                MinigameManager.loadPendingSale();
                musicRestartPending = false;
            }
            else
            {
                MinigameManager.handleEvent(9, -1);
            }
        }
    }

    /**
     * Sends the building request as urgent and adds the column to buildingsConstructed, so the
     * floor-build touch treats it as open.
     */
    public static void unlockColumn(int column)
    {
        CurrencyTracker.enqueueUrgent(ServiceConfig.hotelService.buildBuildingRequest(dataSet.sessionId, (short) column), true);
        IdHolder[] columns = new IdHolder[dataSet.buildingsConstructed.length + 1];
        for (int i = 0; i < dataSet.buildingsConstructed.length; i++)
        {
            columns[i] = dataSet.buildingsConstructed[i];
        }
        columns[dataSet.buildingsConstructed.length] = new IdHolder();
        columns[dataSet.buildingsConstructed.length].id = column;
        dataSet.buildingsConstructed = columns;
    }

    /**
     * Drops every cafe, pet and item record on this floor and column, then clears its layout.
     * Stove, food and buffet records are filtered even when no cook record matched. Acquired
     * consumables are filtered only when a pet record matched. An array is reallocated only when
     * something is removed.
     */
    private static void clearFloorData(int floor, short column)
    {
        int keptCooks = 0;
        for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
        {
            if (dataSet.cafeCookEntities[i].floorNr != floor || dataSet.cafeCookEntities[i].buildingId != column)
            {
                keptCooks++;
            }
        }
        // Cooks are copied out only when some match. Stoves and buffets below are always copied
        // into new arrays.
        if (keptCooks != dataSet.cafeCookEntities.length)
        {
            TimedItemRecord[] cooks = new TimedItemRecord[keptCooks];
            int next = 0;
            for (int i = 0; i < dataSet.cafeCookEntities.length; i++)
            {
                if (dataSet.cafeCookEntities[i].floorNr != floor || dataSet.cafeCookEntities[i].buildingId != column)
                {
                    cooks[next] = dataSet.cafeCookEntities[i];
                    next++;
                }
            }
            dataSet.cafeCookEntities = cooks;
        }
        {
            int keptStoves = 0;
            for (int i = 0; i < dataSet.cafeStoveEntities.length; i++)
            {
                if (dataSet.cafeStoveEntities[i].floorNr != floor || dataSet.cafeStoveEntities[i].buildingId != column)
                {
                    keptStoves++;
                }
            }
            RoomStatsRecord[] stoves = new RoomStatsRecord[keptStoves];
            int next = 0;
            for (int i = 0; i < dataSet.cafeStoveEntities.length; i++)
            {
                if (dataSet.cafeStoveEntities[i].floorNr != floor || dataSet.cafeStoveEntities[i].buildingId != column)
                {
                    stoves[next] = dataSet.cafeStoveEntities[i];
                    next++;
                }
            }
            dataSet.cafeStoveEntities = stoves;

            int keptFoods = 0;
            for (int i = 0; i < dataSet.cafeFoodEntities.length; i++)
            {
                if (dataSet.cafeFoodEntities[i].floorNr != floor || dataSet.cafeFoodEntities[i].buildingId != column)
                {
                    keptFoods++;
                }
            }
            if (keptFoods != dataSet.cafeFoodEntities.length)
            {
                TimedStatRecord[] foods = new TimedStatRecord[keptFoods];
                next = 0;
                for (int i = 0; i < dataSet.cafeFoodEntities.length; i++)
                {
                    if (dataSet.cafeFoodEntities[i].floorNr != floor || dataSet.cafeFoodEntities[i].buildingId != column)
                    {
                        foods[next] = dataSet.cafeFoodEntities[i];
                        next++;
                    }
                }
                dataSet.cafeFoodEntities = foods;
            }

            int keptBuffets = 0;
            for (int i = 0; i < dataSet.cafeBuffetEntities.length; i++)
            {
                if (dataSet.cafeBuffetEntities[i].floorNr != floor || dataSet.cafeBuffetEntities[i].buildingId != column)
                {
                    keptBuffets++;
                }
            }
            ItemRecord[] buffets = new ItemRecord[keptBuffets];
            next = 0;
            for (int i = 0; i < dataSet.cafeBuffetEntities.length; i++)
            {
                if (dataSet.cafeBuffetEntities[i].floorNr != floor || dataSet.cafeBuffetEntities[i].buildingId != column)
                {
                    buffets[next] = dataSet.cafeBuffetEntities[i];
                    next++;
                }
            }
            dataSet.cafeBuffetEntities = buffets;
        }

        int keptPets = 0;
        for (int i = 0; i < dataSet.petEntities.length; i++)
        {
            if (dataSet.petEntities[i].floorNr != floor || dataSet.petEntities[i].buildingId != column)
            {
                keptPets++;
            }
        }
        // Consumables on this floor are filtered only when a pet record on it was removed.
        if (keptPets != dataSet.petEntities.length)
        {
            TimedRecord2[] pets = new TimedRecord2[keptPets];
            int next = 0;
            for (int i = 0; i < dataSet.petEntities.length; i++)
            {
                if (dataSet.petEntities[i].floorNr != floor || dataSet.petEntities[i].buildingId != column)
                {
                    pets[next] = dataSet.petEntities[i];
                    next++;
                }
            }
            dataSet.petEntities = pets;

            int keptAcquired = 0;
            for (int i = 0; i < dataSet.consumablesAcquired.length; i++)
            {
                if (dataSet.consumablesAcquired[i].floorNr != floor || dataSet.consumablesAcquired[i].buildingId != column)
                {
                    keptAcquired++;
                }
            }
            if (keptAcquired != dataSet.consumablesAcquired.length)
            {
                TimedRecord[] acquired = new TimedRecord[keptAcquired];
                next = 0;
                for (int i = 0; i < dataSet.consumablesAcquired.length; i++)
                {
                    if (dataSet.consumablesAcquired[i].floorNr != floor || dataSet.consumablesAcquired[i].buildingId != column)
                    {
                        acquired[next] = dataSet.consumablesAcquired[i];
                        next++;
                    }
                }
                dataSet.consumablesAcquired = acquired;
            }
        }

        int keptItems = 0;
        for (int i = 0; i < dataSet.itemsBuilt.length; i++)
        {
            if (dataSet.itemsBuilt[i].floorNr != floor || dataSet.itemsBuilt[i].buildingId != column)
            {
                keptItems++;
            }
        }
        if (keptItems != dataSet.itemsBuilt.length)
        {
            AnimalEntry[] items = new AnimalEntry[keptItems];
            int next = 0;
            for (int i = 0; i < dataSet.itemsBuilt.length; i++)
            {
                if (dataSet.itemsBuilt[i].floorNr != floor || dataSet.itemsBuilt[i].buildingId != column)
                {
                    items[next] = dataSet.itemsBuilt[i];
                    next++;
                }
            }
            dataSet.itemsBuilt = items;
        }

        // Nulls the floor's whole layout row, so placeRoom can fill it from index 0.
        for (int i = 0; i < roomLayouts[column][floor].length; i++)
        {
            roomLayouts[column][floor][i] = null;
        }
    }

    /**
     * Replaces a floor with pet floor type level. It is wiped like removeFloorAt, but items are
     * not returned, cooks are dropped rather than unassigned, and nothing is charged. Then the pet
     * record and spawn are appended, and guest sprites targeting the floor are reset.
     */
    public static void replaceWithPetFloor(TimedRecord2 entry, int level)
    {
        int floor = entry.floorNr;
        short column = entry.buildingId;
        // clearFloorData removes every itemsBuilt entry of the floor, which the uncharged
        // placeRoom call below requires.
        clearFloorData(floor, column);
        SpriteList.removeMatching(floor, column);
        StageManager.setTileValue(column, floor, level);
        SpawnManager.removeSpawns(floor, column);
        ProjectileManager.removeProjectiles(floor, column);
        SpriteRegistry.removeEffect(floor, column);
        ButtonManager.removeButtons(floor, column);
        EffectManager.removeEntries(floor, column);
        SpellDispatcher.removeEffects(floor, column);
        placeRoom(floor, column, level, false);

        boolean isFirstAnimal;
        // Checked before the pet is appended, so an empty pet list means this is the first pet.
        if (!SaveData.getFlag(4) && dataSet.petEntities.length <= 0)
        {
            SaveData.setFlag(4, true);
            isFirstAnimal = true;
        }
        else
        {
            isFirstAnimal = false;
        }
        MusicPlayer.switchTrack(17, 0, true, true);
        MusicPlayer.resetState(isFirstAnimal);

        TimedRecord2[] placements = new TimedRecord2[dataSet.petEntities.length + 1];
        for (int i = 0; i < dataSet.petEntities.length; i++)
        {
            placements[i] = dataSet.petEntities[i];
        }
        placements[dataSet.petEntities.length] = entry;
        dataSet.petEntities = placements;
        SpawnManager.addSpawn(entry);

        // Guests whose target is this floor and column are reset.
        int count = SpellFactory.entries.getSize();
        for (int i = 0; i < count; i++)
        {
            RoomOverlay guest = (RoomOverlay) SpellFactory.entries.get(i);
            if (guest != null && guest.getTargetId() == floor && guest.getKind() == column)
            {
                guest.reset();
            }
        }
        StageManager.startLoadTask(entry.floorNr, entry.buildingId, level, entry.petId, entry.name);
    }

    public static boolean isDemoMode()
    {
        return demoMode;
    }

    public static int getCurrentTrack()
    {
        return currentTrack;
    }

    /**
     * Returns a random constructed floor of the column with type above 1 whose count is below its
     * capacity (floors[type].guests). Returns 0 when none qualifies, so buildRoom only calls it
     * for columns with free rooms.
     */
    private static int findFloorIndex(short column)
    {
        int[] candidates = new int[dataSet.floorsConstructed.length];
        int candidateCount = 0;
        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
        {
            int type = dataSet.floorsConstructed[i].floorType;
            if (type > 1 && dataSet.floorsConstructed[i].buildingId == column
                && dataSet.floors[type].guests > roomCountByFloor[column][dataSet.floorsConstructed[i].floorNr])
            {
                candidates[candidateCount] = dataSet.floorsConstructed[i].floorNr;
                candidateCount++;
            }
        }
        return candidateCount > 0 ? candidates[MersenneTwister.nextRange(0, candidateCount - 1)] : 0;
    }

    public static void refreshFood()
    {
        // Only during play outside demo mode. From state 4, the message and reward chain runs
        // again and ends in state 28.
        if (isPlaying() && !demoMode)
        {
            setState(4);
        }
    }

    /**
     * update then only drains pending work and hands exitCode to StateController once every queue
     * and task is empty.
     */
    public static void requestExit(int code)
    {
        tickActive = true;
        exitCode = code;
    }

    public static boolean isLevelStarted()
    {
        return levelStarted;
    }

    /**
     * Draws non-negative random ids until a full pass over the visits finds no match. A clash
     * draws a new id and causes another full pass.
     */
    private static int newGuestId()
    {
        int id = Math.abs(MersenneTwister.nextInt());
        boolean unique = false;
        while (!unique)
        {
            unique = true;
            for (int i = 0; i < dataSet.guestsVisiting.length; i++)
            {
                if (dataSet.guestsVisiting[i].guestId == id)
                {
                    id = Math.abs(MersenneTwister.nextInt());
                    unique = false;
                }
            }
        }
        return id;
    }

    /**
     * Sums capacity less current count over the column's constructed floors except type 1. Floors
     * of capacity 4 and 3 holding 2 and 3 guests give 2.
     */
    private static int countAvailable(short column)
    {
        int free = 0;
        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
        {
            int type = dataSet.floorsConstructed[i].floorType;
            if (dataSet.floorsConstructed[i].buildingId == column && type != 1)
            {
                free += dataSet.floors[type].guests - roomCountByFloor[column][dataSet.floorsConstructed[i].floorNr];
            }
        }
        return free;
    }

    public static void clearAlert()
    {
        alertActive = false;
    }

    /**
     * Unloads the current song, sends the choice outside demo mode, then loads musicFiles[track]
     * and plays it at volume defaultLimit * 255. currentTrack keeps the handle for stopMusic.
     */
    public static void playTrack(int track)
    {
        stopMusic();
        if (!demoMode)
        {
            CurrencyTracker.enqueue(ServiceConfig.hotelService.selectJukeboxSongRequest(dataSet.sessionId, track));
        }
        SoundManager.setVolume(currentTrack = SoundManager.loadSound(musicFiles[track]), ServiceConfig.defaultLimit * 255);
        SoundManager.playSound(currentTrack);
    }

    public static boolean isPlaying()
    {
        return state == 28;
    }

    public static void stopMusic()
    {
        // With no song loaded (-1), nothing happens. Otherwise the sound is stopped and released,
        // and SoundManager's current sound is cleared.
        if (currentTrack >= 0)
        {
            SoundManager.stopSound(currentTrack);
            int track = currentTrack;
            SoundManager.isLooping = false;
            SoundEffectPlayer.release(track);
            SoundManager.currentSound = -1;
            currentTrack = -1;
        }
    }

    /**
     * Sends the purchase, sets bit track in jukeboxSongEntities (track 3 sets 8), makes the song
     * current and plays it.
     */
    public static void buyTrack(int track)
    {
        CurrencyTracker.enqueue(ServiceConfig.hotelService.buyJukeboxSongRequest(dataSet.sessionId, track));
        dataSet.jukeboxSongEntities |= 1 << track;
        dataSet.jukeboxCurrentSong = track;
        playTrack(track);
    }

    public static boolean isAlertActive()
    {
        return alertActive;
    }

    /**
     * State 27 turns on stage scrolling and HUD highlighting. The next touch ends it.
     */
    public static void enterEditMode()
    {
        exitFlag = true;
        setState(27);
    }

    /**
     * Stores the old state in previousState, then runs the entry work of the new state: a new task
     * for task-waiting states, counters for state 2, screens for reward states, and flags for 25
     * and 27. A menu state that returns with setState(previousState) leaves itself in
     * previousState.
     */
    private static void setState(int newState)
    {
        previousState = state;
        state = newState;
        switch (newState)
        {
            case 0:
                (loadStepTask = ServiceConfig.sbvService.loadWorld(dataSet.sessionId, 30)).start();
                break;
            case 1:
                (itemsTask = ServiceConfig.sbvService.loadItemEntityArray(dataSet.sessionId)).start();
                break;
            case 2:
            {
                // Capacity, occupancy and the per-floor counts start fresh from the loaded data.
                // Setup step 6 then adds the restored visits.
                floorCount = 0;
                for (int i = 0; i < dataSet.floorsConstructed.length; i++)
                {
                    if (dataSet.floorsConstructed[i].floorType > 1)
                    {
                        floorCount++;
                    }
                }
                maxSlots = dataSet.basisNrOfGuests + dataSet.guestIncrementPerFloor * floorCount;
                roomCountByFloor = new int[HudLayout.columnCount][floorCount];
                idleRoomQueue = new ObjectList();
                occupiedCount = 0;
                spawnCount = 0;
                spawnBatch = 0;
                break;
            }
            case 4:
                (foodTask = ServiceConfig.cafeService.updateFood(dataSet.sessionId)).start();
                break;
            case 5:
                (eventTask = ServiceConfig.sbvService.getMessageList(dataSet.sessionId, 4)).start();
                break;
            case 6:
                (guestTask = ServiceConfig.sbvService.getFriendRequests(dataSet.sessionId)).start();
                break;
            case 7:
                // Each list request records its time, which the acceptReward of its display state
                // sends.
                stateStartTime = CurrencyTracker.getElapsedSeconds();
                (rewardListTask = ServiceConfig.sbvService.getRewardList(dataSet.sessionId, 4)).start();
                break;
            case 8:
                stateStartTime = CurrencyTracker.getElapsedSeconds();
                (rewardListTask = ServiceConfig.sbvService.getRewardList(dataSet.sessionId, 0)).start();
                break;
            case 9:
                stateStartTime = CurrencyTracker.getElapsedSeconds();
                (rewardListTask = ServiceConfig.sbvService.getRewardList(dataSet.sessionId, 1)).start();
                break;
            case 10:
                stateStartTime = CurrencyTracker.getElapsedSeconds();
                (rewardListTask = ServiceConfig.sbvService.getRewardList(dataSet.sessionId, 2)).start();
                break;
            case 11:
                stateStartTime = CurrencyTracker.getElapsedSeconds();
                (rewardListTask = ServiceConfig.sbvService.getRewardList(dataSet.sessionId, 3)).start();
                break;
            case 12:
                stateStartTime = CurrencyTracker.getElapsedSeconds();
                (rewardListTask = ServiceConfig.sbvService.getRewardList(dataSet.sessionId, 5)).start();
                break;
            case 13:
                stateStartTime = CurrencyTracker.getElapsedSeconds();
                (rewardListTask = ServiceConfig.sbvService.getRewardList(dataSet.sessionId, 6)).start();
                break;
            case 16:
            {
                // List 4 shows only its first reward, in a PetInfoScreen.
                Reward reward = selectedOrder.rewards[0];
                ScreenManager.push(new PetInfoScreen(reward.rewardReasonId, reward.rewardItemTypeId, reward.rewardItemFeatureId));
                break;
            }
            case 17:
            {
                String title = StringTable.getString(196612);
                String text = StringTable.getString(196613);
                ScreenManager.push(new RewardScreen(title, text, selectedOrder));
                break;
            }
            case 18:
            {
                String title = StringTable.getString(196608);
                String text = StringTable.getString(196611);
                ScreenManager.push(new RewardScreen(title, text, selectedOrder));
                break;
            }
            case 19:
            {
                String title = StringTable.getString(196614);
                String text = StringTable.getString(196615);
                ScreenManager.push(new RewardScreen(title, text, selectedOrder));
                break;
            }
            case 21:
            {
                // List 5 shows a RewardScreen when it has more than one reward, otherwise
                // RewardScreen3 with the single reward.
                String title = StringTable.getString(1572872);
                if (selectedOrder.rewards.length > 1)
                {
                    String text = StringTable.getString(196616);
                    ScreenManager.push(new RewardScreen(title, text, selectedOrder));
                    break;
                }
                Reward reward = selectedOrder.rewards[0];
                ScreenManager.push(new RewardScreen3(title, reward));
                break;
            }
            case 22:
            {
                String title = StringTable.getString(1441792);
                ScreenManager.push(new RewardScreen2(title, selectedOrder));
                break;
            }
            case 25:
                musicRestartPending = true;
                break;
            case 27:
                StageManager.setScrolling(true);
                HudPanel.setHighlighted(true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only during play while the stage is not loading, with three timers. Every 5 seconds a
     * ScenePainter may join a random built floor. Every 90 seconds spawnBatch catches up with
     * spawnCount and an unread-message check starts. When no dismissal is queued and nextAiTime
     * has passed, guests are booked.
     */
    private static void updateGuests()
    {
        if (state == 28 && !StageManager.isLoading())
        {
            if (FrameTimer.getActiveTime() > nextSpawnTime)
            {
                // Both counters must stay below maxAssignments. spawnCount drops when a trigger is
                // touched, but spawnBatch only falls back to spawnCount at each 90-second mark,
                // which limits how fast touched ones are replaced.
                if (spawnCount < maxAssignments && spawnBatch < maxAssignments)
                {
                    short column = (short) MersenneTwister.nextRange(0, HudLayout.columnCount - 1);
                    if (countBuiltFloors(column) > 0)
                    {
                        int floor = MersenneTwister.nextRange(0, countBuiltFloors(column) - 1);
                        EntryHolder.entries.add(new ScenePainter(floor, column));
                        spawnCount++;
                        spawnBatch++;
                    }
                }
                nextSpawnTime = FrameTimer.getActiveTime() + 5000L;
            }
            if (FrameTimer.getActiveTime() > nextRandomTime)
            {
                spawnBatch = spawnCount;
                if (alertTask == null)
                {
                    (alertTask = ServiceConfig.messageService.isUnreadMessage(dataSet.sessionId)).start();
                }
                nextRandomTime = FrameTimer.getActiveTime() + 90000L;
            }
            if (dismissCount <= 0 && FrameTimer.getActiveTime() > nextAiTime)
            {
                // A booking needs room below maxSlots, no booking task in flight, and play outside
                // demo mode.
                if (occupiedCount < maxSlots && serviceTask == null && assignTask == null && !demoMode)
                {
                    int[] free = new int[HudLayout.columnCount];
                    for (short column = 0; column < HudLayout.columnCount; column++)
                    {
                        int freeRooms = 0;
                        for (int i = 0; i < dataSet.floorsConstructed.length; i++)
                        {
                            int type = dataSet.floorsConstructed[i].floorType;
                            if (type > 1 && dataSet.floorsConstructed[i].buildingId == column)
                            {
                                freeRooms += dataSet.floors[type].guests - roomCountByFloor[column][dataSet.floorsConstructed[i].floorNr];
                            }
                        }
                        free[column] = freeRooms;
                    }
                    int totalFree = 0;
                    for (int i = 0; i < free.length; i++)
                    {
                        totalFree += free[i];
                    }
                    // batch is the smallest of free rooms minus 1, 3, and maxSlots - 1 -
                    // occupiedCount. With 5 free rooms, maxSlots 10 and 8 occupied, it is min(4,
                    // 3, 1) = 1.
                    int limit = Math.min(3, maxSlots - 1 - occupiedCount);
                    totalFree--;
                    int batch = Math.min(totalFree, limit);
                    // A pending level books one guest of levelIndex. When no batch fits, a non-VIP
                    // guest is also checked out to make room.
                    if (levelStarted)
                    {
                        pendingCount = 1;
                        pendingRoomId = newGuestId();
                        (assignTask = ServiceConfig.sbvService.buildGuest(dataSet.sessionId, levelIndex, pendingRoomId)).start();
                        nextAiTime = FrameTimer.getActiveTime() + 15000L;
                        if (batch <= 0 && dismissTask == null)
                        {
                            checkOutGuest();
                        }
                    }
                    else if (batch < 0 && dismissTask == null)
                    {
                        checkOutGuest();
                    }
                    else if (batch > 0)
                    {
                        pendingCount = batch;
                        int[] types = new int[batch];
                        int[] ids = new int[pendingCount];
                        for (int i = 0; i < pendingCount; i++)
                        {
                            if (staffIds == null)
                            {
                                int count = 0;
                                for (int j = 0; j < dataSet.guests.length; j++)
                                {
                                    if (!dataSet.guests[j].isVIP)
                                    {
                                        count++;
                                    }
                                }
                                staffIds = new int[count];
                                int next = 0;
                                for (int j = 0; j < dataSet.guests.length; j++)
                                {
                                    if (!dataSet.guests[j].isVIP)
                                    {
                                        staffIds[next] = dataSet.guests[j].typeId;
                                        next++;
                                    }
                                }
                            }
                            // Picks a type by weighted roll: the roll (0 to 99) loses each weight
                            // in turn until it reaches 0 or below. At tier 0, roll 45 becomes 15
                            // and then -15, giving staffIds[1]; if the weights never cover the
                            // roll, staffIds[0] stays. staffIds needs at least as many entries as
                            // the tier's row uses.
                            int type = staffIds[0];
                            // The tier is the player level, capped at the last row of
                            // spawnWeights, 10.
                            int tier = Math.min(CurrencyTracker.getLevelForXp(dataSet.user.score), spawnWeights.length - 1);
                            int roll = MersenneTwister.nextRange(0, 99);
                            for (int j = 0; j < spawnWeights[tier].length; j++)
                            {
                                roll -= spawnWeights[tier][j];
                                if (roll <= 0)
                                {
                                    type = staffIds[j];
                                    break;
                                }
                            }
                            types[i] = type;
                            ids[i] = newGuestId();
                        }
                        // A VIP guest whose seasonValue equals ServiceConfig.mode replaces the
                        // first booked type while no visit has a VIP guest with its modelNr.
                        int eventGuest = -1;
                        for (int i = 0; i < dataSet.guests.length; i++)
                        {
                            Guest guest = dataSet.guests[i];
                            if (guest.isVIP && guest.seasonValue > 0 && guest.seasonValue == ServiceConfig.mode)
                            {
                                boolean onDuty = guest.isVIP;
                                if (countWorkersOnFloor(guest.modelNr) <= 0)
                                {
                                    eventGuest = guest.typeId;
                                    break;
                                }
                            }
                        }
                        if (eventGuest > 0)
                        {
                            types[0] = eventGuest;
                        }
                        (serviceTask = ServiceConfig.sbvService.bundleBuildGuests(dataSet.sessionId, types, ids)).start();
                        nextAiTime = FrameTimer.getActiveTime() + 15000L;
                        // handleArrivals reads the types and ids sent with the bundle from these
                        // two fields.
                        pendingFloors = types;
                        pendingRooms = ids;
                    }
                }
                // Every check pushes the next one 15 seconds ahead, whether or not it booked
                // anything.
                nextAiTime = FrameTimer.getActiveTime() + 15000L;
            }
        }
    }

    /**
     * Sends each non-empty batch: gift collects as one bundle with their count, and dismissals and
     * pet collects as a single request for one entry or a bundle for more. Sent slots go back to
     * -1 and every counter to 0.
     */
    private static void flushBatches()
    {
        if (guestsPending > 0)
        {
            CurrencyTracker.enqueue(ServiceConfig.sbvService.bundleFoundGift(dataSet.sessionId, dataSet.user.userId, guestsPending));
            guestsPending = 0;
        }
        guestsPending = 0;
        if (dismissCount > 0)
        {
            if (dismissCount == 1)
            {
                CurrencyTracker.enqueue(ServiceConfig.sbvService.dismissGuest(dataSet.sessionId, guestIds[0]));
                guestIds[0] = -1;
            }
            else
            {
                String debug = "DismissGuestB: ";
                for (int i = 0; i < guestIds.length; i++)
                {
                    debug = debug + guestIds[i] + ", ";
                }
                int[] ids = new int[dismissCount];
                for (int i = 0; i < dismissCount; i++)
                {
                    ids[i] = guestIds[i];
                    guestIds[i] = -1;
                }
                CurrencyTracker.enqueue(ServiceConfig.sbvService.bundleDismissGuest(dataSet.sessionId, ids));
            }
        }
        dismissCount = 0;
        if (queuedGuestCount > 0)
        {
            if (queuedGuestCount == 1)
            {
                CurrencyTracker.enqueue(ServiceConfig.petService.createPetCollectRequest(dataSet.sessionId, guestFloors[0], guestRoomQueue[0], guestIdQueue[0]));
                guestFloors[0] = -1;
                guestRoomQueue[0] = -1;
                guestIdQueue[0] = -1;
            }
            else
            {
                int[] floors = new int[queuedGuestCount];
                int[] rooms = new int[queuedGuestCount];
                int[] ids = new int[queuedGuestCount];
                for (int i = 0; i < queuedGuestCount; i++)
                {
                    floors[i] = guestFloors[i];
                    rooms[i] = guestRoomQueue[i];
                    ids[i] = guestIdQueue[i];
                    guestFloors[i] = -1;
                    guestRoomQueue[i] = -1;
                    guestIdQueue[i] = -1;
                }
                CurrencyTracker.enqueue(ServiceConfig.petService.createBundlePetCollectRequest(dataSet.sessionId, floors, rooms, ids));
            }
        }
        queuedGuestCount = 0;
    }

    /**
     * Completes bookings. A successful level booking places its guest with the status finish time,
     * clears levelStarted and returns before the bundle is checked that frame. A successful bundle
     * places each guest, spreading the arrivals. A negative status or a missing result starts the
     * request again and delays the next booking check by 15 seconds.
     */
    private static void handleArrivals()
    {
        if (assignTask != null && assignTask.isFinished())
        {
            if (!assignTask.isReady())
            {
                assignTask.start();
            }
            else
            {
                PlayerStatus status = (PlayerStatus) assignTask.value;
                if (status.status >= 0)
                {
                    buildRoom(pendingRoomId, levelIndex, status.finishTime, 0);
                    assignTask = null;
                    pendingCount = 0;
                    levelStarted = false;
                    return;
                }
                // A negative status starts the same level request again.
                assignTask.start();
                nextAiTime = FrameTimer.getActiveTime() + 15000L;
            }
        }
        if (serviceTask != null && serviceTask.isFinished())
        {
            if (serviceTask.isReady())
            {
                PlayerStatus status = (PlayerStatus) serviceTask.value;
                if (status.status >= 0)
                {
                    // spread the arrivals over 15 seconds
                    int spacing = 15000 / pendingCount;
                    for (int i = 0; i < pendingCount; i++)
                    {
                        buildRoom(pendingRooms[i], pendingFloors[i], status.finishTime, i * spacing);
                    }
                    serviceTask = null;
                    pendingCount = 0;
                }
                else
                {
                    serviceTask.start();
                    nextAiTime = FrameTimer.getActiveTime() + 15000L;
                }
            }
            else
            {
                serviceTask.start();
                nextAiTime = FrameTimer.getActiveTime() + 15000L;
            }
        }
    }

    /**
     * Checks out the first visiting guest who is not on duty. Its sprite starts leaving, its room
     * is freed, dismissTask starts and the visit is removed. With no sprite of that id yet,
     * nothing happens. Only one checkout runs at a time.
     */
    private static void checkOutGuest()
    {
        if (dismissTask == null)
        {
            ScoreRecord2 visit = null;
            // VIP guests are never checked out here. The first non-VIP visit in list order is
            // picked.
            for (int i = 0; i < dataSet.guestsVisiting.length; i++)
            {
                if (!dataSet.guests[dataSet.guestsVisiting[i].guestType].isVIP)
                {
                    visit = dataSet.guestsVisiting[i];
                    break;
                }
            }
            if (visit != null)
            {
                int guestId = visit.guestId;
                int count = SpellFactory.entries.getSize();
                RoomOverlay guest = null;
                for (int i = 0; i < count; i++)
                {
                    RoomOverlay candidate = (RoomOverlay) SpellFactory.entries.get(i);
                    if (candidate != null && candidate.getAreaId() == guestId)
                    {
                        guest = candidate;
                        break;
                    }
                }
                if (guest == null)
                {
                    return;
                }
                int leavingId = visit.guestId;
                int floor = guest.getTargetId();
                short column = guest.getKind();
                // The room is read from the found sprite, and the same id is searched again to
                // extend that sprite's deadline.
                int total = SpellFactory.entries.getSize();
                for (int i = 0; i < total; i++)
                {
                    RoomOverlay leaving = (RoomOverlay) SpellFactory.entries.get(i);
                    if (leaving != null && leaving.getAreaId() == leavingId)
                    {
                        leaving.extendDeadline();
                        break;
                    }
                }
                // The room count and occupiedCount are both lowered here.
                roomCountByFloor[column][floor]--;
                occupiedCount--;
                (dismissTask = ServiceConfig.sbvService.removeGuest(dataSet.sessionId, leavingId)).start();

                // The visit array shrinks by one, which holds because newGuestId keeps ids unique
                // among visits.
                ScoreRecord2[] visits = new ScoreRecord2[dataSet.guestsVisiting.length - 1];
                int next = 0;
                for (int i = 0; i < dataSet.guestsVisiting.length; i++)
                {
                    if (dataSet.guestsVisiting[i].guestId != leavingId)
                    {
                        visits[next] = dataSet.guestsVisiting[i];
                        next++;
                    }
                }
                dataSet.guestsVisiting = visits;
            }
        }
    }
}
