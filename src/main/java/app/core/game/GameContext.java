/*
 * Keeps one ranch session in static fields and moves it through a numbered state machine that
 * update() advances once per call. States 0 to 3 wait for the ledger queue to drain, load the
 * ranch cache, fetch static config when needed and build the world before settling in state 7.
 * States 4 to 6 show one-time tutorials and return to 7 once the screen stack is empty. handleTap
 * turns taps into screens or edits of ranchCache. The edit methods change the cached arrays, send
 * a matching event through CurrencyLedger.submitImmediate and refresh GameWorld or DepthSorter.
 * init() must run first, and the edit methods assume state 3 has already filled ranchCache,
 * ranchConfig and extraGrid, since they do not check for null.
 */
package app.core.game;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.SaveStorage;
import app.core.state.ServerConfig;
import app.game.camera2.CameraController;
import app.game.soap.Animal;
import app.game.soap.CountData;
import app.game.soap.EventData;
import app.game.soap.ExtraData;
import app.game.soap.EllaTecShopItem;
import app.game.soap.ItemInfo;
import app.game.soap.PairData;
import app.game.soap.RanchCache;
import app.game.soap.ShopData;
import app.game.soap.SlotRecord;
import app.game.soap.SlotRecordInfo;
import app.game.soap.StaticGameData;
import app.game.soap.TimeData;
import app.geom2.Vector2i;
import app.minigame2.MinigameManager;
import app.ranch.buildings.BuildingManager;
import app.ranch.buildings.BuildingRegistry;
import app.ranch.buildings.DepthSorter;
import app.ranch.buildings.GameWorld;
import app.ranch.buildings.HudScreen;
import app.ranch.ui.nest.AnimalShopScreen;
import app.ranch.ui.nest.AttractionListScreen;
import app.ranch.ui.nest.BreedShopScreen;
import app.ranch.ui.nest.LevelUpScreenB;
import app.ranch.ui.nest.LevelUpScreenC;
import app.ranch.ui.nest.LevelUpScreenD;
import app.ranch.ui.nest.NestSortScreen;
import app.ranch.ui.nest.RanchConfirmScreen;
import app.ranch.ui.nest.RanchInventoryScreen;
import app.ranch.ui.nest.RanchLotConstructionScreen;
import app.ranch.ui.nest.RanchSlotScreen;
import app.screen.ScreenManager;
import app.synth.song.SongPlayer;
import app.task.ObjectTask;
import app.ui.screen4.ShopScreen;
import app.ui.screen4.TutorialScreen;

import java.lang.reflect.Array;

public final class GameContext {
    /**
     * Current state number. setState writes it and runs that state's entry steps; update polls it.
     * States 4 to 6 are tutorials, 7 is normal play, and 9 is what isMinigameRunning reports.
     */
    private static int state;
    /**
     * cacheNr of the cache that was current when config was last requested. Update state 1
     * compares it with a fresh cache to decide whether the config fetch can be skipped.
     */
    private static long lastRanchId;
    /**
     * Created and started when state 1 is entered, then polled by update. On failure it is started
     * again, with no limit on retries.
     */
    private static ObjectTask loadTask;
    /**
     * Set to null when state 1 is entered and filled when the load succeeds. getRanchId and
     * updateMusicLevel check for null; the other methods expect it to be loaded.
     */
    public static RanchCache ranchCache;
    /**
     * Set to null when state 2 is entered, so an interrupted fetch never leaves stale config that
     * the cacheNr check in state 1 could reuse.
     */
    public static StaticGameData ranchConfig;
    /**
     * Set on entering state 3 and cleared only by init. handleTap and findNextAnimal do nothing
     * while it is false.
     */
    public static boolean inRanch;
    /**
     * Built on entering state 3. Rows are indexed by attraction type and columns by slotId, and
     * readers stop at the first null column.
     */
    private static ExtraData[][] extraGrid;
    private static int previousState;
    /**
     * Recorded each time the load task is started or restarted in state 1.
     */
    private static long stateStartTime;
    private static ObjectTask configTask;
    /**
     * Set by the HUD next button in handleTap and consumed by the next update, which reports event
     * 9 with 0 to MinigameManager and clears it.
     */
    public static boolean shopRequested;
    /**
     * Armed by the HUD prev button. It is cleared only when a later tap reaches a built attraction
     * sprite, and that tap removes the attraction.
     */
    private static boolean placeMode;
    /**
     * Set by enterMoveMode. The next tap in state 7 consumes it whether or not that tap hits an
     * attraction.
     */
    private static boolean moveMode;
    /**
     * Makes the state 7 music switch happen once per init, however often state 7 is entered again.
     */
    private static boolean musicStarted;
    /**
     * Handed to SongPlayer.load every time state 1 is entered.
     */
    private static short[] songData = {-24730, -28857, -2480, -1115, 5782, 10672, 20670, -27582, -21182, 21912, -18261, -30835, 20145, 24208, -31143, 11486, -15891, -309, -18637, -22766, 29519, 4259, -624, -15690, 22285, 18220, 460, 32205, -28418, -20520, 26340, 30405, 31421, -14376, 10987, 5581, -17025, -21154, 5580, 18764, -23425, -25767, 22378, 18251, -18134, 30593, -25934, -23148, 27816, 31881, -10201, -25033, 29444, 19490, 3445, 7508, -21877, 24040, -20261, -28675, 24954, 29019, -31757, -14453, 10936, 5534, -9054, -13181, -29429, -30061, 26528, 22662, 27430, 31495, 24977, -5086, 273, 20425, 6319, 2190, -10551, -24104, 19691, 29645, -17679, -21808, -29303, -31003, -10646, 29050, 19422, 23551, 2400, 2315, -7112, -9442, 25874, 30003, -29499, -32480, 27667, 21301, -26103, -30168, 30430, -8592, 23562, 3173, -19976, -24103, -20018, 6817, -2158, -14156, -22894, -18765, -12731, 31494, -27083, -22253, 24623, 28686, 7895, -12838, 8425, 8143, 22555, 18490, -10583, 25236, -28761, -20351, 10350, -10034, 10563, -27931, 32726, 3717, -30260, -26131, 25572, -18961, 22748, 26618, -17484, -21611, -10419, 17230, -20867, -28325, -22795, -18732, 30371, 29002, -25479, -23713, 27235, 31298, -17331, -27595, 30982, 17952, -3515, -7580, -24793, 31855, -28324, -20870, -4228, -163, 22347, 2808, -10872, -5458, 9106, 29586, 32677, -21740, 17959, 30977, 8107, 3978, -6871, -29971, 26590, 22776, -5856, -1791, 24550, -10923, -25100, 1856, -12676, -8611, 29066, 23958, -20315, -28797, -27679, -31808, 21074, -22456, 17787, 31325, -24250, -20121, -9683, 22815, -19412, -29942, 16950, 21015, -12322, 32563, -28160, -21210, -26257, -30386, -12833, 18589, -23122, -25976, -5706, -1641, 20807, 21393, -16734, -32380, 18616, 22681, 6248, -24602, 29397, 19955, -28827, -24764, -15040, -19792, -21189, -28131, 4681, 616, 3058, 17819, -22360, -26738, 24242, 20115, 22732, -26765, 31296, 17766, -16455, -20584, -13788, -12807, 8394, 8172, 11861, 19111, -26360, 30023, -26508, -22702, 28270, 32335, 22440, 6786, -2127, -14185, -18507, -22636, -32255, -7135, 2322, -30319, -8457, -23866, 28419, 32075, -28552, -20642, 26210, 30275, 8077, 12773, -8599, -7857};
    /**
     * Passed with its length to MusicSequencer.startSequence in init.
     */
    private static short[] musicSequence = {16539, 16540, 16541, 16542, 16543, 16544, 16545, 16546, 16547, 16548, 16549, 16550, 16552, 16553, 16554, 16555, 16556, 16557, 16558, 16559, 16551, 13261};

    /**
     * Returns lot.score, or 0 while no cache is loaded.
     */
    public static int getRanchId() {
        return ranchCache == null ? 0 : ranchCache.lot.score;
    }

    /**
     * ShopData keeps featureId in itemId and type in itemType, as placeShopItem writes them. A
     * negative attractionNr marks an item in storage rather than placed.
     */
    public static int countSlotsForItem(ItemInfo item) {
        int costCrown = item.featureId;
        int itemId = item.type;
        int count = 0;
        // Needs ranchCache loaded. The locals hold featureId and type despite their names, so the
        // test is itemId == featureId and itemType == type on stored entries only. For example,
        // three matching entries where one has attractionNr 2 and two have -1 give a count of 2.
        for (int i = 0; i < ranchCache.items.length; i++) {
            ShopData data = ranchCache.items[i];
            if (data.itemId == costCrown && data.itemType == itemId && data.attractionNr < 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * A negative shopNr marks a pair that is not assigned to a shop slot.
     */
    public static int countPairsForItem(EllaTecShopItem item) {
        // The ItemInfo itemId is compared with each pair's itemType. Only pairs with a negative
        // shopNr are counted.
        int typeId = item.itemId;
        int count = 0;
        for (int i = 0; i < ranchCache.shopItems.length; i++) {
            PairData pair = ranchCache.shopItems[i];
            if (pair.itemType == typeId && pair.shopNr < 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Takes the highest level among cached animal records whose attractionNr equals the argument,
     * starting from animalArray[0], with ties going to the later record. It then returns the first
     * config animal in the same family one level higher. With records at levels 1 and 2, it
     * returns the first family member at level 3. If nothing matches, animalArray[0] is the base.
     * It returns null outside the ranch or when no next level exists.
     */
    public static Animal findNextAnimal(int animalType) {
        int i = 0;
        if (inRanch) {
            Animal best = ranchConfig.animalArray[0];
            for (int i2 = 0; i2 < ranchCache.animals.length; i2++) {
                if (ranchCache.animals[i2].attractionNr == animalType) {
                    short animalIndex = ranchCache.animals[i2].animalType;
                    if (ranchConfig.animalArray[animalIndex].level >= best.level) {
                        best = ranchConfig.animalArray[animalIndex];
                    }
                }
            }
            for (; i < ranchConfig.animalArray.length; i++) {
                if (ranchConfig.animalArray[i].family == best.family && ranchConfig.animalArray[i].level == best.level + 1) {
                    return ranchConfig.animalArray[i];
                }
            }
        }
        return null;
    }

    public static RanchCache getRanchCache() {
        return ranchCache;
    }

    /**
     * Starts the background music sequence, clears every mode flag and sets state 0. ranchCache,
     * ranchConfig and lastRanchId are kept, so a later load can still reuse the config through the
     * cacheNr check.
     */
    public static void init() {
        MusicSequencer.startSequence(musicSequence.length, musicSequence, -1, 20, 3);
        placeMode = false;
        moveMode = false;
        musicStarted = false;
        inRanch = false;
        shopRequested = false;
        GameWorld.init();
        setState(0);
    }

    /**
     * Passes straight to BuildingManager; nothing is changed or sent from here.
     */
    public static void completeBuilding(int buildingId) {
        BuildingManager.completeBuilding(buildingId);
    }

    public static void handleTap(int x, int y) {
        if (inRanch) {
            int i = 0;
            while (i < ranchCache.attractions.length) {
                i++;
            }
            // Taps are handled only in state 7. While loading or showing a tutorial state, taps
            // are ignored.
            if (state == 7) {
                // In move mode the tap only chooses an attraction. A built one (stage above 0)
                // opens its list with false, and move mode plus the building registry are switched
                // off even when nothing was hit.
                if (moveMode) {
                    RanchAttraction spr = GameWorld.getSpriteAt(x, y);
                    if (spr != null && spr.getStage() > 0) {
                        MusicSequencer.switchTrack(2, 0, true, true);
                        MusicSequencer.stopMusic();
                        ScreenManager.push(new AttractionListScreen(spr.getAttractionId(), false));
                    }
                    moveMode = false;
                    BuildingRegistry.setEnabled(false);
                    HudScreen.setTab(moveMode);
                } else {
                    // Each HUD button is tested on its own, so overlapping hits can all fire in
                    // one tap. Any hit stops the tap from reaching world objects below.
                    boolean handled;
                    if (HudScreen.hitHelp(x, y)) {
                        ScreenManager.push(new ShopScreen());
                        handled = true;
                    } else {
                        handled = false;
                    }
                    if (HudScreen.hitMenu(x, y)) {
                        CameraController.stopHorizontal();
                        handled = true;
                    }
                    if (HudScreen.hitClose(x, y)) {
                        CameraController.centerHorizontally();
                        handled = true;
                    }
                    if (HudScreen.hitPrev(x, y)) {
                        // The prev button arms placeMode, so the next tap on a built attraction
                        // sprite removes that attraction instead of opening it.
                        ActionQueue.registerDefault(1272);
                        placeMode = true;
                        handled = true;
                    }
                    if (HudScreen.hitTab(x, y)) {
                        ActionQueue.registerDefault(1261);
                        ScreenManager.push(new RanchConfirmScreen());
                        handled = true;
                    }
                    if (HudScreen.hitNext(x, y)) {
                        shopRequested = true;
                        handled = true;
                    }
                    AttractionState marker;
                    // World hits are tried in a fixed order and the first one wins: marker,
                    // blocked area, object, item, shop block, animal, tile, link, then attraction
                    // sprite.
                    if (!handled) {
                        marker = GameWorld.getMarkerAt(x, y);
                        if (marker != null) {
                            // Picks a frame row and an entry inside it at random, queues that
                            // entry's id and shows frame frameIndex + 1, so frame 0 stays the idle
                            // frame.
                            int frameIndex = MersenneRandom.nextRange(0, marker.frameIds.length - 1);
                            int animIndex = MersenneRandom.nextRange(0, marker.frameIds[frameIndex].length - 1);
                            ActionQueue.registerDefault(marker.frameIds[frameIndex][animIndex]);
                            marker.sprite.setFrame(frameIndex + 1);
                            int level = CurrencyLedger.getLevelForDistance(ranchCache.lot.score);
                            double maxB = ranchConfig.settings.maxBonus;
                            // The bonus is maxBonus * level / (10 + level) + 1, truncated. With
                            // maxBonus 20 and level 10 that is 20 * 0.5 + 1 = 11; level 0 always
                            // gives 1.
                            double ld = level;
                            // Bonus grows with the level and approaches maxBonus
                            int bonus = (int) (maxB * (ld / (10.0 + ld)) + 1.0);
                            // The score label is drawn at the sprite position minus the marker's
                            // own offset.
                            Vector2i pos = marker.sprite.getPosition();
                            pos.x -= marker.position.x;
                            pos.y -= marker.position.y;
                            HudLabels.addScoreLabel(bonus, pos.x, pos.y);
                            // The server is told to advance the ranch event by one, and the bonus
                            // is logged as a crown change.
                            CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.advanceEvent(ServerConfig.gameData.ranchState, 1));
                            CurrencyLedger.logCurrencyChange(bonus, 0, 0, "");
                        } else if (GameWorld.isBlockedAt(x, y)) {
                            // Entering state 6 sets flag 14 and pushes tutorial 13, and update
                            // returns to state 7 once the screen stack is empty.
                            setState(6);
                        } else if (GameWorld.hasObjectAt(x, y)) {
                            ScreenManager.push(new RanchLotConstructionScreen());
                        } else {
                            RanchAttraction item = GameWorld.getItemAt(x, y);
                            if (item != null) {
                                item.collect();
                            } else {
                                RanchShop shop = GameWorld.getBlockAt(x, y);
                                RanchAnimal animal;
                                if (shop != null) {
                                    int shopIndex = shop.getShopIndex();
                                    // A shop at level 0 or below opens the nest sort screen. The
                                    // first time, with flag 16 unset and no pairs owned, tutorial
                                    // state 5 also runs.
                                    if (shop.getLevel() <= 0) {
                                        ScreenManager.push(new NestSortScreen(shopIndex));
                                        if (!SaveStorage.getFlag(16) && ranchCache.shopItems.length <= 0) {
                                            setState(5);
                                        }
                                    } else if (shop.isBusy()) {
                                        if (shop.isOverdue()) {
                                            shop.completeConstruction();
                                        } else {
                                            ScreenManager.push(new LevelUpScreenD(shop));
                                        }
                                    } else if (shop.isOverdue()) {
                                        shop.collect();
                                    } else {
                                        ScreenManager.push(new BreedShopScreen(shopIndex));
                                    }
                                } else {
                                    animal = GameWorld.findObjectAt(x, y);
                                    if (animal != null) {
                                        // Hungry animals get level-up screen C; the others open
                                        // the inventory screen.
                                        if (animal.isHungry()) {
                                            ScreenManager.push(new LevelUpScreenC(animal));
                                        } else {
                                            ScreenManager.push(new RanchInventoryScreen(animal));
                                        }
                                    } else {
                                        RanchLot lot = GameWorld.getTileAt(x, y);
                                        if (lot != null) {
                                            lot.tryFinish();
                                        } else {
                                            RanchAttraction link = GameWorld.getLinkAt(x, y);
                                            if (link != null) {
                                                int attractionId = link.getAttractionId();
                                                // Looks up the next animal level for this attraction
                                                // and does nothing when there is none. Event animals
                                                // open the shop screen with -1. Other animals open
                                                // the slot screen, and the first time tutorial state
                                                // 4 runs as well.
                                                Animal animalType = findNextAnimal(attractionId);
                                                if (animalType != null) {
                                                    if (animalType.isEvent) {
                                                        ScreenManager.push(new AnimalShopScreen(attractionId, animalType, -1));
                                                    } else {
                                                        ScreenManager.push(new RanchSlotScreen(attractionId, animalType));
                                                        if (!SaveStorage.getFlag(15)) {
                                                            setState(4);
                                                        }
                                                    }
                                                }
                                            } else {
                                                RanchAttraction sprite = GameWorld.getSpriteAt(x, y);
                                                if (sprite != null) {
                                                    // Stage 0 attractions open the list screen with
                                                    // true. Built ones are removed if placeMode is
                                                    // armed, finished when active and fully paid, and
                                                    // otherwise show upgrade screen B.
                                                    if (sprite.getStage() == 0) {
                                                        MusicSequencer.switchTrack(2, 0, true, true);
                                                        MusicSequencer.stopMusic();
                                                        ScreenManager.push(new AttractionListScreen(sprite.getAttractionId(), true));
                                                    } else if (placeMode) {
                                                        placeMode = false;
                                                        int attractionId = sprite.getAttractionId();
                                                        // The removal event is sent before the world objects
                                                        // and the cache-independent sound are handled.
                                                        // placeMode was cleared first, so a single tap
                                                        // removes at most one attraction.
                                                        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.collectAttractionEvent(ServerConfig.gameData.ranchState, attractionId));
                                                        GameWorld.removeObjects(attractionId);
                                                        ActionQueue.registerDefault(1332);
                                                    } else if (sprite.isActive()) {
                                                        if (sprite.getRemainingCost() > 0) {
                                                            ScreenManager.push(new LevelUpScreenB(sprite));
                                                        } else {
                                                            sprite.finishAttraction();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps the item at (slotType, width) for the requested one and returns early if it is already
     * there. The old item goes to storage with attractionNr -1. A stored item with the same itemId and
     * costCrown is reused; otherwise a new one is appended. The event carries the reuse flag.
     */
    public static void placeShopItem(int slotType, int width, int itemId, int costCrown, int costSapphire, int crownPayment) {
        int i;
        int oldIndex = -1;
        MusicSequencer.switchTrack(3, 0, true, true);
        MusicSequencer.stopMusic();
        // Finds the entry that currently fills this slot. The slot must already hold one, because
        // oldIndex is set only by this match.
        for (i = 0; i < ranchCache.items.length; i++) {
            ShopData data = ranchCache.items[i];
            if (data.attractionNr == slotType && data.slotId == width) {
                if (data.itemType == itemId && data.itemId == costCrown) {
                    return;
                }
                oldIndex = i;
                break;
            }
        }
        ShopData oldItem = ranchCache.items[oldIndex];
        // Looks up the slot layout from the attraction's config typeId and the old entry's slotId.
        // Its slotId is later used to find the depth-sorter entry to replace.
        short attractionType = ranchCache.attractions[slotType].attractionType;
        int attractionId = ranchConfig.attractionArray[attractionType].typeId;
        short itemWidth = oldItem.slotId;
        int i3 = 0;
        ExtraData slotExtra;
        while (true) {
            if (i3 >= ranchConfig.slotArray.length) {
                slotExtra = null;
                break;
            }
            if (ranchConfig.slotArray[i3].attractionType == attractionId && ranchConfig.slotArray[i3].slotId == itemWidth) {
                slotExtra = ranchConfig.slotArray[i3];
                break;
            }
            i3++;
        }
        int i4 = 0;
        // The config item must match all four arguments. Its buildTime is used only when a new
        // entry has to be appended.
        ItemInfo shopItem;
        while (true) {
            if (i4 >= ranchConfig.itemsArray.length) {
                shopItem = null;
                break;
            }
            if (ranchConfig.itemsArray[i4].type == itemId && ranchConfig.itemsArray[i4].featureId == costCrown && ranchConfig.itemsArray[i4].rubyCost == costSapphire && ranchConfig.itemsArray[i4].sapphireCost == crownPayment) {
                shopItem = ranchConfig.itemsArray[i4];
                break;
            }
            i4++;
        }
        // Look for a stored item of the same kind that can be reused
        int i5 = 0;
        // Search the stored entries.
        while (true) {
            if (i5 >= ranchCache.items.length) {
                i = -1;
                break;
            }
            ShopData data = ranchCache.items[i5];
            if (data.attractionNr < 0 && data.itemType == itemId && data.itemId == costCrown) {
                i = i5;
                break;
            }
            i5++;
        }
        // The old entry is stored by setting attractionNr to -1 rather than being deleted, so
        // countSlotsForItem counts it and a later placement of the same kind can reuse it.
        ranchCache.items[oldIndex].attractionNr = -1;
        boolean reuse = i >= 0;
        ShopData newItem;
        // A reused entry keeps its own finishTime; only an appended entry starts a new build
        // timer.
        if (reuse) {
            newItem = ranchCache.items[i];
            newItem.attractionNr = (short) slotType;
            newItem.slotId = (short) width;
        } else {
            ShopData[] shopItems = ranchCache.items;
            newItem = new ShopData();
            newItem.attractionNr = (short) slotType;
            newItem.itemId = (short) costCrown;
            newItem.itemType = (short) itemId;
            newItem.slotId = (short) width;
            // finishTime is set to the elapsed seconds plus buildTime; skipBuildTime later sets
            // it to 0.
            newItem.finishTime = CurrencyLedger.getElapsedSeconds() + shopItem.buildTime;
            addShopData(newItem);
        }
        // The reuse flag goes to the server so its copy follows the same reuse-or-append choice.
        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.placeItemEvent(ServerConfig.gameData.ranchState, slotType, width, itemId, costCrown, costSapphire, crownPayment, reuse));
        // Removes the first depth-sorted object whose spawn id is this slot and whose slotId
        // equals the layout slotId, then adds the new entry in its place.
        int w = slotExtra.slotId;
        int slotIndex = 0;
        while (true) {
            int w2;
            if (slotIndex < DepthSorter.entries.size()) {
                RanchAnimal animal = (RanchAnimal) DepthSorter.entries.get(slotIndex);
                if (slotType == animal.getSpawnId()) {
                    w2 = animal.getInfo().slotId;
                    if (w == w2) {
                        DepthSorter.entries.removeAt(slotIndex);
                        break;
                    }
                }
                slotIndex++;
            } else {
                break;
            }
        }
        DepthSorter.addSorted(newItem, slotExtra);
    }

    /**
     * Subtracts the three balances as given, without checking them first. Only ruby and sapphire
     * spends are logged, under the given reason.
     */
    public static void spendCurrency(int crowns, int rubies, int sapphires, String reason) {
        ServerConfig.gameData.crowns -= crowns;
        ServerConfig.gameData.rubies -= rubies;
        ServerConfig.gameData.sapphires -= sapphires;
        CurrencyLedger.logRubySpend(rubies, reason);
        CurrencyLedger.logSapphireSpend(sapphires, reason);
        // Each currency is divided by its configured rate, and the rates must be nonzero. For
        // example, 250 crowns at rate 100 plus 3 rubies at rate 2 gives 2 + 1 = 3.
        int converted = crowns / ranchConfig.settings.crownRate + (rubies / ranchConfig.settings.rubyRate) + (sapphires / ranchConfig.settings.sapphireRate);
        // A crown spend smaller than crownRate would add nothing, so it counts as 1. Ruby-only or
        // sapphire-only spends below their rate still add 0.
        if (converted == 0 && crowns > 0) {
            converted = 1;
        }
        TimeData lot = ranchCache.lot;
        // lot.score is what getLevelForDistance reads for the tap bonus and the music level, so every
        // spend raises both.
        lot.score += converted;
    }

    /**
     * The same index picks the attractionArray entry, the extraGrid row and the family in
     * animalArray. releaseAnimal passes sendEvent false because it sends its own release event
     * afterwards.
     */
    public static void assignAnimal(int animalType, int slot, boolean sendEvent) {
        int i;
        MusicSequencer.switchTrack(4, 0, true, true);
        MusicSequencer.stopMusic();
        ActionQueue.registerDefault(1426);
        if (sendEvent) {
            CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.animalEvent(ServerConfig.gameData.ranchState, animalType, slot));
        }
        ranchCache.attractions[slot].attractionType = (short) animalType;
        // The slot becomes a construction finishing duration seconds from now. With elapsed time
        // 1000 and duration 300, the timestamp is 1300.
        ranchCache.attractions[slot].timestamp = CurrencyLedger.getElapsedSeconds() + ranchConfig.attractionArray[animalType].duration;
        ranchCache.attractions[slot].isUnderConstruction = true;
        GameWorld.loadTileSet();
        // Adds a default shop entry for each layout slot in this row, stopping at the first null
        // column. With slotIds 0, 1 and 3 present, only 0 and 1 are created. Existing entries for
        // the slot are not checked.
        for (ExtraData extra : extraGrid[animalType]) {
            if (extra == null) {
                break;
            }
            ShopData shop = new ShopData();
            shop.attractionNr = (short) slot;
            shop.slotId = (short) extra.slotId;
            shop.itemId = (short) extra.defaultFeatureId;
            shop.itemType = (short) extra.defaultTypeId;
            DepthSorter.addSorted(shop, extra);
            addShopData(shop);
        }
        // First level of this family, or index 0 if there is none
        i = 0;
        while (true) {
            if (i >= ranchConfig.animalArray.length) {
                i = 0;
                break;
            }
            if (ranchConfig.animalArray[i].level == 0 && ranchConfig.animalArray[i].family == animalType) {
                break;
            }
            i++;
        }
        // The starting animal is stored as already delivered and gets the current time, unlike
        // placeAnimal records, which wait for buildSeconds.
        SlotRecord animal = new SlotRecord();
        animal.animalType = (short) i;
        animal.attractionNr = (short) slot;
        animal.timestamp = CurrencyLedger.getElapsedSeconds();
        animal.isDelivered = true;
        addSlotRecord(animal);
        BuildingManager.add(animal);
    }

    /**
     * The record starts undelivered and becomes ready after buildSeconds. Event animals are not bound
     * to a nest; other animals bind only the first nest whose slot matches.
     */
    public static void placeAnimal(int buildingId, Animal animal, int slot) {
        // The event is sent before the cache changes, which happen locally with no wait for a
        // reply.
        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.buildingEvent(ServerConfig.gameData.ranchState, buildingId, slot));
        SlotRecord newAnimal = new SlotRecord();
        newAnimal.animalType = (short) animal.id;
        newAnimal.attractionNr = (short) buildingId;
        // With elapsed time 1000 and buildSeconds 60, the record becomes ready at 1060.
        newAnimal.timestamp = CurrencyLedger.getElapsedSeconds() + animal.buildSeconds;
        newAnimal.isDelivered = false;
        addSlotRecord(newAnimal);
        BuildingManager.add(newAnimal);
        if (!animal.isEvent) {
            for (int i = 0; i < ranchCache.nests.length; i++) {
                if (ranchCache.nests[i].slot == slot) {
                    ranchCache.nests[i].animalId = (short) animal.id;
                    ranchCache.nests[i].ref = (short) buildingId;
                    return;
                }
            }
        }
    }

    /**
     * The remaining build seconds are turned into rubies with timeRate and spent through
     * spendCurrency, which also raises lot.score. The timer is reset first, and only the first
     * shop entry that matches the animal's slot gets finishTime 0.
     */
    public static void skipBuildTime(RanchAnimal animal) {
        int costCrown = (int) animal.getRemainingTime();
        animal.resetTimeout();
        ShopData[] shopData = ranchCache.items;
        for (int i = 0; i < shopData.length; i++) {
            ShopData data = shopData[i];
            if (data.attractionNr == animal.getSpawnId() && data.slotId == (short) animal.getInfo().slotId) {
                shopData[i].finishTime = 0;
                break;
            }
        }
        spendCurrency(0, CurrencyLedger.getRewardForSeconds(costCrown, ranchConfig.settings.timeRate), 0, "Skip buildtime ranch item");
    }

    /**
     * Copies the array with one extra element at the end. The cache field then points to the new
     * array, so any reference kept to the old array still sees the old contents.
     */
    private static void addSlotRecord(SlotRecord record) {
        SlotRecord[] records = new SlotRecord[ranchCache.animals.length + 1];
        for (int i = 0; i < ranchCache.animals.length; i++) {
            records[i] = ranchCache.animals[i];
        }
        records[records.length - 1] = record;
        ranchCache.animals = records;
    }

    /**
     * Works like addSlotRecord, appending to ranchCache.items.
     */
    private static void addShopData(ShopData data) {
        ShopData[] dataArray = new ShopData[ranchCache.items.length + 1];
        for (int i = 0; i < ranchCache.items.length; i++) {
            dataArray[i] = ranchCache.items[i];
        }
        dataArray[dataArray.length - 1] = data;
        ranchCache.items = dataArray;
    }

    /**
     * Works like addSlotRecord, appending to ranchCache.shopItems.
     */
    private static void addPairData(PairData pair) {
        PairData[] pairs = new PairData[ranchCache.shopItems.length + 1];
        for (int i = 0; i < ranchCache.shopItems.length; i++) {
            pairs[i] = ranchCache.shopItems[i];
        }
        pairs[pairs.length - 1] = pair;
        ranchCache.shopItems = pairs;
    }

    public static boolean isMinigameRunning() {
        // State 9 is entered when the config fetch fails, or from state 8 once music is no longer
        // active.
        return state == 9;
    }

    public static void releaseWorld() {
        GameWorld.release();
    }

    /**
     * Runs the entry steps of the new state. Entries can call setState again, so 3 moves on to 7
     * and 7 may move on to 6 within the same call.
     */
    private static void setState(int newState) {
        previousState = state;
        state = newState;
        int w2;
        int i;
        switch (state) {
            case 1:
                // Clearing the cache makes getRanchId return 0 and updateMusicLevel do nothing
                // until the load finishes.
                ranchCache = null;
                loadTask = ServerConfig.ellaTecService.createRanchLoadTask(ServerConfig.gameData.ranchState);
                loadTask.start();
                stateStartTime = CurrencyLedger.getElapsedSeconds();
                SongPlayer.load(songData);
                break;
            case 2:
                // lastRanchId is taken from the cache that triggered this fetch, so the next load
                // can skip the fetch if cacheNr has not changed.
                ranchConfig = null;
                lastRanchId = ranchCache.cacheNr;
                configTask = ServerConfig.ellaTecService.createConfigTask(30);
                configTask.start();
                break;
            case 3:
                inRanch = true;
                // One row per attraction and eight columns indexed by slotId, so attractionType must
                // be below the attraction count and slotId below 8. A second slot with the same pair
                // replaces the first.
                extraGrid = (ExtraData[][]) Array.newInstance(ExtraData.class, ranchConfig.attractionArray.length, 8);
                for (i = 0; i < ranchConfig.slotArray.length; i++) {
                    ExtraData slot = ranchConfig.slotArray[i];
                    extraGrid[slot.attractionType][slot.slotId] = slot;
                }
                // The slot and shop arrays are resized first, so every attraction index up to the
                // lot size holds a record before the layout loop reads them.
                resizeSlotRecords();
                resizeShopEvents();
                for (int attrIdx = 0; attrIdx < ranchCache.attractions.length; attrIdx++) {
                    SlotRecordInfo slot = ranchCache.attractions[attrIdx];
                    for (ExtraData extraData : extraGrid[slot.attractionType]) {
                        if (extraData == null) {
                            break;
                        }
                        short slotType = slot.attractionNr;
                        w2 = extraData.slotId;
                        i = 0;
                        ShopData requirement;
                        ShopData shopData;
                        while (true) {
                            if (i >= ranchCache.items.length) {
                                requirement = null;
                                break;
                            }
                            shopData = ranchCache.items[i];
                            // Reuses the shop entry already at this attraction and slotId. If
                            // there is none, a default one is created from the layout, so every
                            // layout slot ends up with an entry in the depth sorter.
                            if (shopData.attractionNr == slotType && shopData.slotId == w2) {
                                requirement = ranchCache.items[i];
                                break;
                            }
                            i++;
                        }
                        if (requirement == null) {
                            requirement = new ShopData();
                            requirement.attractionNr = ranchCache.attractions[attrIdx].attractionNr;
                            requirement.slotId = (short) extraData.slotId;
                            requirement.itemId = (short) extraData.defaultFeatureId;
                            requirement.itemType = (short) extraData.defaultTypeId;
                            addShopData(requirement);
                        }
                        DepthSorter.addSorted(requirement, extraData);
                    }
                }
                for (i = 0; i < ranchCache.attractions.length; i++) {
                }
                // The world is loaded only after the cache arrays are complete, because tiles,
                // sprites and effects are built from them.
                GameWorld.loadTileSet();
                GameWorld.loadSprites();
                GameWorld.loadEffects();
                GameWorld.flush();
                GameWorld.setMode(GameWorld.ON);
                setState(7);
                break;
            case 4:
                // Each tutorial state sets its flag before pushing its screen, so that tutorial
                // never triggers again. Update returns to state 7 once the screen stack is empty.
                SaveStorage.setFlag(15, true);
                ScreenManager.push(new TutorialScreen(14));
                break;
            case 5:
                SaveStorage.setFlag(16, true);
                ScreenManager.push(new TutorialScreen(15));
                break;
            case 6:
                SaveStorage.setFlag(14, true);
                ScreenManager.push(new TutorialScreen(13));
                break;
            case 7:
                // On the first entry with lot.score at or below 0 and flag 14 unset, the tutorial
                // runs instead. State 6 sets flag 14, so coming back here from it goes straight
                // on. Music starts only on the first arrival in state 7 after init.
                if (!SaveStorage.getFlag(14) && ranchCache.lot.score <= 0) {
                    setState(6);
                    break;
                } else {
                    if (!musicStarted) {
                        MusicSequencer.switchTrack(1, 0, true, true);
                        MusicSequencer.stopMusic();
                        musicStarted = true;
                    }
                    break;
                }
        }
    }

    /**
     * Clears the slot and its world objects, then unbinds only the first nest whose ref is this
     * slot. It calls assignAnimal without an event to rebuild the slot with the new type, and only
     * then sends the release event.
     */
    public static void releaseAnimal(int animalType, int slot) {
        int i;
        MusicSequencer.switchTrack(4, 0, true, true);
        MusicSequencer.stopMusic();
        ActionQueue.registerDefault(1385);
        GameWorld.removeObjects(slot);
        ranchCache.attractions[slot].attractionType = 0;
        ranchCache.attractions[slot].timestamp = 0;
        ranchCache.attractions[slot].isUnderConstruction = false;
        for (i = 0; i < ranchCache.nests.length; i++) {
            if (ranchCache.nests[i].ref == slot) {
                ranchCache.nests[i].ref = -1;
                ranchCache.nests[i].animalId = -1;
                break;
            }
        }
        GameWorld.loadTileSet();
        assignAnimal(animalType, slot, false);
        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.releaseAnimalEvent(ServerConfig.gameData.ranchState, animalType, slot));
    }

    /**
     * Call once per frame. MinigameManager gets event 9 with 0 on the frame after a shop request
     * and with -1 on every other frame.
     */
    public static void update() {
        if (shopRequested) {
            MinigameManager.handleEvent(9, 0);
            MinigameManager.markScorePending();
            shopRequested = false;
        } else {
            MinigameManager.handleEvent(9, -1);
        }
        switch (state) {
            case 0:
                MusicSequencer.resetTiming();
                // Waits for the ledger queue to be empty, so the ranch is not loaded while earlier
                // events are still being sent.
                if (CurrencyLedger.isQueueEmpty()) {
                    setState(1);
                }
                break;
            case 1:
                MusicSequencer.resetTiming();
                // A failed load starts the task again right away and resets stateStartTime. State
                // 1 is left only after a load succeeds.
                if (loadTask.isReady()) {
                    long now = CurrencyLedger.getElapsedSeconds();
                    long sec = stateStartTime;
                    if (loadTask.isSucceeded()) {
                        ranchCache = (RanchCache) loadTask.value;
                        // The music level is updated from the fresh score before the state
                        // changes.
                        updateMusicLevel();
                        // Static data is only reloaded when the cache number changed
                        if (lastRanchId == ranchCache.cacheNr && ranchConfig != null) {
                            setState(3);
                            break;
                        }
                        setState(2);
                        break;
                    }
                    loadTask.start();
                    stateStartTime = CurrencyLedger.getElapsedSeconds();
                }
                break;
            case 2:
                MusicSequencer.resetTiming();
                if (configTask.isReady()) {
                    // A failed config fetch leads to state 9, not to a retry.
                    if (configTask.isSucceeded()) {
                        ranchConfig = (StaticGameData) configTask.value;
                        // Halves posX and posY with integer division, so 5 becomes 2. This
                        // runs only on a fresh fetch; a config reused through the cacheNr check is
                        // not halved again.
                        if (ServerConfig.tutorialDone) {
                            for (int i = 0; i < ranchConfig.slotArray.length; i++) {
                                ranchConfig.slotArray[i].posX /= 2;
                                ranchConfig.slotArray[i].posY /= 2;
                            }
                        }
                        setState(3);
                        break;
                    }
                    setState(9);
                    break;
                }
                break;
            case 4:
            case 5:
            case 6:
                // States 4 to 6 wait until every pushed screen, including the tutorial, has
                // closed.
                if (ScreenManager.isStackEmpty()) {
                    setState(7);
                    break;
                }
                break;
            case 7:
                // The music fade level follows lot.score on every frame, so spending that raises
                // the level takes effect on the next frame.
                updateMusicLevel();
                break;
            case 8:
                // State 8 waits for the music sequencer to stop before moving to 9.
                if (!MusicSequencer.isActive()) {
                    setState(9);
                    break;
                }
                break;
        }
        // Runs on every frame in every state, so the HUD stays expanded whenever music is active
        // or the fade track is current.
        HudScreen.setExpanded(MusicSequencer.isActive() || MusicSequencer.isFadeTrackCurrent());
    }

    /**
     * The shop record for shopSlot must exist. The loop keeps the last one with that shopNr, and
     * the resize keeps one per shopNr.
     */
    public static void assignShopItem(int shopItemIndex, int shopSlot) {
        MusicSequencer.switchTrack(16, 0, true, true);
        MusicSequencer.stopMusic();
        ActionQueue.registerDefault(1426);
        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.assignShopEvent(ServerConfig.gameData.ranchState, shopItemIndex, shopSlot));
        int shopEventIndex = -1;
        for (int i = 0; i < ranchCache.shops.length; i++) {
            if (ranchCache.shops[i].shopNr == shopSlot) {
                shopEventIndex = i;
            }
        }
        ranchCache.shops[shopEventIndex].shopType = (short) shopItemIndex;
        // The timer comes from the shop config's count5. With elapsed time 500 and count5 90,
        // finishTime is 590.
        ranchCache.shops[shopEventIndex].finishTime = CurrencyLedger.getElapsedSeconds() + ranchConfig.shopArray[shopItemIndex].count5;
        ranchCache.shops[shopEventIndex].isUnderConstruction = true;
        GameWorld.loadSprites();
        short shopItem = 0;
        // Keeps the last tier-0 entry for this item. With no match, index 0 is used for the new
        // pair.
        for (int i = 0; i < ranchConfig.shopItemArray.length; i++) {
            if (ranchConfig.shopItemArray[i].itemId == shopItemIndex && ranchConfig.shopItemArray[i].tier == 0) {
                shopItem = (short) i;
            }
        }
        PairData pair = new PairData();
        pair.shopNr = (short) shopSlot;
        pair.itemType = shopItem;
        addPairData(pair);
        GameWorld.loadEffects();
    }

    /**
     * lotId is raised before indexing, so lotsArray[k] prices the purchase that reaches lotId k. The
     * four new slots stay out of the resized arrays until lot.time passes. The cost also raises
     * lot.score through spendCurrency.
     */
    public static void buyLot() {
        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.buyLotEvent(ServerConfig.gameData.ranchState));
        ranchCache.lot.lotId++;
        CountData count = ranchConfig.lotsArray[ranchCache.lot.lotId];
        // With elapsed time 500 and buildTime 120, lot.time becomes 620. buyLot does not call
        // rebuildCaches; callers decide when the arrays are resized.
        ranchCache.lot.time = CurrencyLedger.getElapsedSeconds() + count.buildTime;
        spendCurrency(count.crownCost, count.rubyCost, count.sapphireCost, "Bought new ranch lot");
        ActionQueue.registerDefault(1426);
    }

    /**
     * The same swap as placeShopItem, but for pairs. It returns when the slot already holds
     * itemIndex. Otherwise it stores the old pair with shopNr -1 and reuses a stored pair of this
     * item or appends a new one.
     */
    public static void purchaseItem(int itemIndex, int slot) {
        MusicSequencer.switchTrack(18, 0, true, true);
        // The volume channel is set from the purchased item's itemId before the music is stopped.
        MusicSequencer.setCurrentVolume(0, ranchConfig.shopItemArray[itemIndex].itemId);
        MusicSequencer.stopMusic();
        ActionQueue.registerDefault(1426);
        // Finds the pair at this slot. If it already holds itemIndex, nothing is sent or changed.
        int pairIndex = 0;
        while (true) {
            if (pairIndex >= ranchCache.shopItems.length) {
                pairIndex = -1;
                break;
            }
            PairData data = ranchCache.shopItems[pairIndex];
            if (data.shopNr != slot) {
                pairIndex++;
                continue;
            }
            if (data.itemType == itemIndex) {
                return;
            }
            break;
        }
        PairData[] pairData = ranchCache.shopItems;
        // Look for a stored pair of the same item that can be reused
        int freePairIndex = 0;
        while (true) {
            if (freePairIndex >= ranchCache.shopItems.length) {
                freePairIndex = -1;
                break;
            }
            PairData candidate = ranchCache.shopItems[freePairIndex];
            if (candidate.shopNr < 0 && candidate.itemType == itemIndex) {
                break;
            }
            freePairIndex++;
        }
        // The old pair is stored with shopNr -1, after the reuse search, so it can be reused by a
        // later purchase.
        ranchCache.shopItems[pairIndex].shopNr = -1;
        boolean reuse = freePairIndex >= 0;
        if (reuse) {
            ranchCache.shopItems[freePairIndex].shopNr = (short) slot;
        } else {
            PairData[] pairData2 = ranchCache.shopItems;
            PairData newPair = new PairData();
            newPair.shopNr = (short) slot;
            newPair.itemType = (short) itemIndex;
            addPairData(newPair);
        }
        // Keeps the last shop record with this shopNr. Its cooldown then runs from now, so with
        // elapsed time 500 and cooldown 30 it ends at 530.
        int shopEventIndex = -1;
        for (int i = 0; i < ranchCache.shops.length; i++) {
            if (ranchCache.shops[i].shopNr == slot) {
                shopEventIndex = i;
            }
        }
        ranchCache.shops[shopEventIndex].finishTime = CurrencyLedger.getElapsedSeconds() + ranchConfig.shopItemArray[itemIndex].cooldown;
        // The reuse flag lets the server make the same reuse-or-append choice.
        CurrencyLedger.submitImmediate(ServerConfig.ellaTecService.purchaseShopItemEvent(ServerConfig.gameData.ranchState, slot, itemIndex, reuse));
        for (int i = 0; i < ranchCache.shopItems.length; i++) {
            if (ranchCache.shopItems[i].shopNr == slot) {
                ranchCache.shopItems[i].itemType = (short) itemIndex;
                break;
            }
        }
        GameWorld.loadEffects();
    }

    /**
     * Call after lot.lotId or lot.time changes so the slot and shop arrays match the lot count.
     */
    public static void rebuildCaches() {
        resizeSlotRecords();
        resizeShopEvents();
        GameWorld.loadTileSet();
        GameWorld.loadSprites();
    }

    /**
     * Enables building selection and switches the HUD tab. handleTap clears all three again on the
     * next tap in state 7.
     */
    public static void enterMoveMode() {
        moveMode = true;
        BuildingRegistry.setEnabled(true);
        HudScreen.setTab(moveMode);
    }

    private static void resizeSlotRecords() {
        int i;
        // Four slots per lot; the last four are left out until lot.time has passed
        int slotSize = (ranchCache.lot.lotId + 1) * 4;
        if (ranchCache.lot.time > CurrencyLedger.getElapsedSeconds()) {
            slotSize -= 4;
        }
        SlotRecordInfo[] resized = new SlotRecordInfo[slotSize];
        // Each record is placed at its attractionNr index. That value must be below the new
        // length, and a duplicate index keeps the later record. For example, with lotId 1 the
        // length is 8, or 4 while lot.time is in the future.
        for (i = 0; i < ranchCache.attractions.length; i++) {
            resized[ranchCache.attractions[i].attractionNr] = ranchCache.attractions[i];
        }
        for (i = 0; i < resized.length; i++) {
            // Gaps get a blank record whose attractionNr equals its index, so after this every index
            // holds a record.
            if (resized[i] == null) {
                resized[i] = new SlotRecordInfo();
                resized[i].attractionNr = (short) i;
            }
        }
        ranchCache.attractions = resized;
    }

    /**
     * Uses the same four-per-lot sizing as resizeSlotRecords. Shop records are placed by shopNr,
     * and any gaps get blank records whose shopNr equals their index.
     */
    private static void resizeShopEvents() {
        int i;
        int length = (ranchCache.lot.lotId + 1) * 4;
        if (ranchCache.lot.time > CurrencyLedger.getElapsedSeconds()) {
            length -= 4;
        }
        EventData[] bonuses = new EventData[length];
        for (i = 0; i < ranchCache.shops.length; i++) {
            bonuses[ranchCache.shops[i].shopNr] = ranchCache.shops[i];
        }
        for (i = 0; i < bonuses.length; i++) {
            if (bonuses[i] == null) {
                bonuses[i] = new EventData();
                bonuses[i].shopNr = (short) i;
            }
        }
        ranchCache.shops = bonuses;
    }

    /**
     * Maps the level onto four fade levels: 0 gives 0, below 5 gives 1 (negative levels included),
     * 5 to 10 gives 2, and 11 or more gives 3. It does nothing while no cache is loaded.
     */
    private static void updateMusicLevel() {
        if (ranchCache != null) {
            int level = CurrencyLedger.getLevelForDistance(ranchCache.lot.score);
            if (level == 0) {
                MusicSequencer.setFadeLevel(0);
            } else if (level < 5) {
                MusicSequencer.setFadeLevel(1);
            } else if (level < 11) {
                MusicSequencer.setFadeLevel(2);
            } else {
                MusicSequencer.setFadeLevel(3);
            }
        }
    }
}
