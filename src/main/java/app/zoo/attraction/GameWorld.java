/*
 * Runs the zoo screen from a set of static fields: the player's zoo (zooData), the shared
 * definition data (lotData), and an integer mode driven by update() each frame. Modes 0 to 3 wait
 * for queued requests to finish, load the zoo, load definitions only when needed, then fill slot
 * grids, default items and world layers. Mode 7 is the interactive mode, where handleTap sends
 * each tap to a HUD action, a scene or an in-place change. Each mutating method edits zooData
 * locally and submits a matching server request through CurrencyTracker.submitUrgentRequest. The
 * zoo's arrays grow by whole-array copies in addItem, addBuilding and addKeeper.
 */
package app.zoo.attraction;

import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.SaveData;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.minigame4.MinigameManager;
import app.scene.overlay.BuildingManager;
import app.scene.overlay.DrawQueue;
import app.scene.overlay.HudScreen;
import app.scene.overlay.SpriteRegistry;
import app.scene.overlay.WorldView;
import app.sequence.EventSequencer;
import app.ui.SceneManager;
import app.ui.battle.AnimalPickScreen;
import app.ui.battle.AnimalSellDialog;
import app.ui.battle.AnimalSellPrompt;
import app.ui.battle.BattleScreen;
import app.ui.battle.NestMenuScreen;
import app.ui.battle.ShopItemScreen;
import app.ui.battle.ZooAnimalScene;
import app.ui.battle.ZooConstructionScene;
import app.ui.battle.ZooExhibitScene;
import app.ui.battle.ZooIntroScene;
import app.ui.battle.ZooLayoutScreen;
import app.ui.hotel.ShopScreen;
import app.ui.hotel.TutorialScreen;
import app.view.camera.motion.CameraPosition;
import app.webservice.ActivityRecord;
import app.webservice.AttractionDef;
import app.webservice.AttractionInfo;
import app.webservice.CacheRecord;
import app.webservice.GameData2;
import app.webservice.ResourceCounts;
import app.webservice.ScheduleRecord;
import app.webservice.ShopItem;
import app.webservice.SizePair;
import app.webservice.StatusRecord2;
import app.webservice.ZooCache;
import app.worker.ObjectResult;
import app.webservice.ZooCounters;
import app.webservice.ZooItem;

import java.lang.reflect.Array;

/**
 * Every member is static, so one zoo world exists per class loader and each screen that calls in
 * shares it.
 */
public final class GameWorld {
    /**
     * The player's own zoo. It is set to null when a zoo load starts and assigned when that load
     * succeeds. The append helpers replace its arrays rather than resizing them, so an array
     * reference held across one of those calls goes stale.
     */
    public static ZooCache zooData;
    /**
     * Shared definition data. It survives reset() and a zoo reload, and is fetched again only when
     * the zoo's dataVersion differs from zooIdAtLoad.
     */
    public static GameData2 lotData;
    /**
     * Set in mode 3 once every layer is built and cleared by reset(). Until it is set, handleTap
     * ignores taps and findNextLot returns null.
     */
    public static boolean zooLoaded;
    /**
     * Set by a tap on the right HUD panel. The next update() consumes it, sends event 9 with
     * argument 0 plus markSale to MinigameManager, then clears it.
     */
    public static boolean needsRedraw;

    /**
     * Passed unchanged to EventSequencer.loadHeaders each time a zoo load starts in mode 1.
     */
    private static short[] loadKeys;
    /**
     * Passed with its length to MusicPlayer.startTrack by reset().
     */
    private static short[] initKeys;
    // slot specs indexed by attraction type and slot number
    private static ResourceCounts[][] itemGrid;
    /**
     * Armed by a tap on the left HUD panel. The next tap on a placed item with level above 0
     * releases that item's zone instead of doing the normal item action.
     */
    private static boolean awaitingPlacement;
    /**
     * While set, the next tap in mode 7 is used up by the sell branch of handleTap, whatever it
     * hits, and then the flag is cleared.
     */
    private static boolean sellMode;
    /**
     * Makes the track-1 switch on entering mode 7 happen only once between calls to reset().
     */
    private static boolean introShown;
    private static ObjectResult zooLoader;
    private static ObjectResult lotLoader;
    /**
     * The zoo's dataVersion at the moment definition loading began, compared in mode 1 to decide
     * whether lotData can be reused.
     */
    private static long zooIdAtLoad;
    /**
     * Modes: 0 waits for the request queue, 1 loads the zoo, 2 loads definitions, 3 builds the
     * world, 4 to 6 show tutorials, 7 is interactive, 8 waits on the music fade, and 9 is the
     * final mode reported by isRunning().
     */
    private static int mode;
    /**
     * Recorded by setMode before each change.
     */
    private static int previousMode;
    /**
     * Play time when the current zoo load started, refreshed when a failed load is restarted.
     */
    private static long loadTime;

    static {
        // Both arrays are filled once when the class loads and are handed as-is to EventSequencer
        // and MusicPlayer.
        loadKeys = new short[]{
                -24558, 20498, -4418, 9108, -12633, -3711, -26259, -30388,
                6078, -30003, 26622, 22744, -28188, -32315, 1272, -2833,
                6620, 9978, 3181, 7244, 10332, 16906, -20679, -28641,
                -756, -4819, 19922, -14701, 11168, 5254, -8774, -12901,
                -15846, -27279, 30786, 18276, 30622, 26559, -1897, -17507,
                -11719, -4833, 7012, 2885, 334, -17056, 20563, 28533,
                -22967, -18840, 4817, -6031, 1346, 29361, 28542, 32607,
                -23789, -31288, -11920, -4522, 9521, -4396, -16535, -23168,
                18611, 30613, -16727, -20856, 18773, -5320, 1547, 19684,
                9955, 1836, 24036, -27787, 32326, 16736, -32078, -28013,
                -6980, -5091, 302, -20319, -2252, -6379, -18526, 17422,
                -22211, -27109, -1430, -5557, 17390, 4675, -144, -16298,
                -16312, -12183, -25984, 12436, -8793, -7551, 11197, -30377,
                -22104, -15048, 10251, 5933, 22360, 18297, -18932, 8987,
                -12760, -3826, -18307, -22436, 30681, -25178, 28821, 20403,
                -31089, -26962, 23626, -2976, 6483, 9845, -26063, -30192,
                -24985, 29081, -25430, -23668, -5471, 10116, -20786, 20687,
                -16900, -32038, 19430, 23495, 29729, -22814, 19409, 29943,
                -23042, -18977, -29578, 5784, -1109, -15219, -15004, -10939,
                11346, 28416, -32205, -17131, 29737, 25608, 26160, -15901,
                11472, 5110, -14987, -32057, 2194, 31854, -28323, -20869,
                22301, 18236, 18282, 3979, -7496, -8802, 5282, 1155,
                -7468, -21739, 17958, 30976, 27962, 19953, 26075, -9995,
                3743, 2784, 2356, 6421, -23550, -22588, 19191, 30161,
                -17171, -21300, -28771, 3982, -7491, -8805, -31723, 28470,
                -1899, 8008, -3461, -12963, -8957, -13022, 23991, -1565,
                5328, 11254, -7478, -3349, 4819, -14285, 9472, 6694,
                30676, 26613, 5553, 7488, -3981, -12459, -16120, -11991,
                -17699, -17110, 20505, 28479, -23037, -18910, -9, -13765,
                9992, 6190, 15672, 15673, 15676, 15674, 15675, 15671,
                15666, 15667, 15670, 15668, 15669, 15665, 15660, 15661,
                15664, 15662, 15663, 15659, 22800, -26120, 9919, -21432,
                -22144, 32349, -20949, -16886, 5865, -27666, 32477, 16891,
                -30521, -26394, -13063, 31539, -27136, -22234, -22772, 12148,
                -13997, -28570, -23915, 17011, -23234, -19169, -27715, 28146,
                -32575, -16409, 30427, 26362, 8981, 18205, -21970, -27384,
                15678, 15679, 15677, 15680, 15682, 15681, 15684, 15685,
                15688, 15686, 15687, 15683, 15690, 15691, 15694, 15692,
                15693, 15689, -31818, 23115, 22497, 11291, 26132, -498,
                25023, 29086, 26599, 18760, -23429, -25763, 21089, 16960,
                -16985, -1184, 5715, 10613, 5076, 10476, -26155, 28567,
                -32092, -17022, -22904, -18775, 28540, -3533, 7936, 8230,
                -5862, -1733, 29587, -18196, 21983, 27385
        };
        initKeys = new short[]{
                15858, 15859, 15860, 15861, 15862, 15863, 15864, 15865,
                15866, 15867, 15868, 15869, 15871, 15872, 15873, 15874,
                15875, 15876, 15877, 15878, 15870, 13261
        };
    }

    /**
     * Returns the lot record's id counter, or 0 while no zoo is loaded. chargeCost adds spending
     * to this counter, and CurrencyTracker.levelForTime turns it into the level used for bird
     * rewards and music tempo.
     */
    public static int getCoins() {
        return zooData == null ? 0 : zooData.lot.id;
    }

    /**
     * Counts the zoo's items whose itemId equals counters.value1 and whose itemType equals
     * counters.count, and which are not attached to an attraction (attractionNr below 0, as
     * relocateItem sets when it detaches). Example: three matching items with attractionNr -1, -1
     * and 3 give 2. There is no null check, so the zoo must already be loaded.
     */
    public static int countUnplacedItems(ZooCounters counters) {
        int typeId = counters.value1;
        int itemType = counters.count;
        int result = 0;

        for (int index = 0; index < zooData.items.length; index++) {
            ZooItem item = zooData.items[index];
            if (item.itemId == typeId && item.itemType == itemType && item.attractionNr < 0) {
                result++;
            }
        }

        return result;
    }

    /**
     * Each entry in zooData.shopItems is a keeper pair: width holds the keeper definition index
     * and height the shop slot, with -1 meaning unassigned. This counts the pairs for
     * shopItem.shopId that are unassigned.
     */
    public static int countUnplacedAnimals(ShopItem shopItem) {
        int slotIndex = shopItem.shopId;
        int result = 0;

        for (int index = 0; index < zooData.shopItems.length; index++) {
            SizePair pair = zooData.shopItems[index];
            if (pair.width == slotIndex && pair.height < 0) {
                result++;
            }
        }

        return result;
    }

    /**
     * Among the zoo's schedule records whose kind equals zoneId, picks the one whose definition
     * (its level field is an index into lotData.animals) has the highest level, starting from
     * definition 0 as the baseline. It then returns the definition in the same group one level
     * higher, or null if there is none. Example: records in group 4 at levels 0 and 2 lead to a
     * search for group 4, level 3.
     */
    public static AttractionDef findNextLot(int zoneId) {
        if (zooLoaded) {
            AttractionDef best = lotData.animals[0];

            for (int index = 0; index < zooData.animals.length; index++) {
                if (zooData.animals[index].kind == zoneId) {
                    short prevLevel = zooData.animals[index].level;
                    // The >= comparison lets a later record at an equal level replace the current
                    // pick. A zone with no records falls back to definition 0's group and level.
                    if (lotData.animals[prevLevel].level >= best.level) {
                        best = lotData.animals[prevLevel];
                    }
                }
            }

            for (int j = 0; j < lotData.animals.length; j++) {
                if (lotData.animals[j].group == best.group && lotData.animals[j].level == best.level + 1) {
                    return lotData.animals[j];
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public static ZooCache getZoo() {
        return zooData;
    }

    /**
     * Restarts the music, clears every per-session flag and re-creates WorldView. Setting mode 0
     * makes the following update() calls wait for queued requests and then reload the zoo from
     * scratch. lotData is kept so it can be reused.
     */
    public static void reset() {
        MusicPlayer.startTrack(initKeys.length, initKeys, -1, 20, 3);
        awaitingPlacement = false;
        sellMode = false;
        introShown = false;
        zooLoaded = false;
        needsRedraw = false;
        WorldView.init();
        setMode(0);
    }

    public static void updateCamera(int viewport) {
        SpriteRegistry.collectAt(viewport);
    }

    /**
     * Taps are ignored unless the zoo is loaded and mode is 7. Outside sell mode, the HUD hit
     * tests run first. Because each is a separate if, overlapping regions can each fire. Only when
     * no HUD region matched does the tap go to the world hit tests below.
     */
    public static void handleTap(int screenX, int screenY) {
        if (zooLoaded) {
            for (int i = 0; i < zooData.attractions.length; i++) {
            }

            if (mode == 7) {
                boolean handled;
                int counter;
                // Any tap leaves sell mode, even one on empty ground. Only a placed item with
                // level above 0 opens its exhibit scene, with false as the second argument.
                if (sellMode) {
                    ZooAttraction target = WorldView.itemAt(screenX, screenY);
                    if (target != null && target.getLevel() > 0) {
                        MusicPlayer.switchTrack(2, 0, true, true);
                        MusicPlayer.rewind();
                        SceneManager.push(new ZooExhibitScene(target.getZoneId(), false));
                    }

                    sellMode = false;
                    // Passing the now-false flag undoes what enterSellMode turned on.
                    BuildingManager.setVisible(sellMode);
                    HudScreen.setSoundOn(sellMode);
                } else {
                    counter = 0;
                    handled = false;


                    if (HudScreen.isOverSideButton(screenX, screenY)) {
                        SceneManager.push(new ShopScreen());
                        handled = true;
                    }

                    if (HudScreen.isOverLeftArrow(screenX, screenY)) {
                        CameraPosition.stopX();
                        handled = true;
                    }

                    if (HudScreen.isOverRightArrow(screenX, screenY)) {
                        CameraPosition.centerX();
                        handled = true;
                    }

                    // Arms the release-zone action handled in the item branch at the bottom.
                    if (HudScreen.isOverLeftPanel(screenX, screenY)) {
                        CommandQueue.releaseSlot(1272);
                        awaitingPlacement = true;
                        handled = true;
                    }

                    if (HudScreen.isOverSoundToggle(screenX, screenY)) {
                        CommandQueue.releaseSlot(1261);
                        SceneManager.push(new ZooIntroScene());
                        handled = true;
                    }

                    if (HudScreen.isOverRightPanel(screenX, screenY)) {
                        needsRedraw = true;
                        handled = true;
                    }

                    // World hit tests run in a fixed priority order, and the first hit wins: bird,
                    // HUD area, blocked area, door, shop, visitor, tile, ground, and finally item.
                    if (!handled) {
                        BirdSprite bird = WorldView.wallAt(screenX, screenY);
                        int reward;
                        if (bird != null) {
                            // reward first holds a random frame-group index, which also sets the
                            // sprite frame (index + 1). It is then reused for the coin amount.
                            reward = MersenneTwister.nextIntInRange(0, bird.frameIds.length - 1);
                            int clipIndex = MersenneTwister.nextIntInRange(0, bird.frameIds[reward].length - 1);
                            CommandQueue.releaseSlot(bird.frameIds[reward][clipIndex]);
                            bird.sprite.setFrame(reward + 1);
                            counter = CurrencyTracker.levelForTime(zooData.lot.id);
                            // amount = (int)(rewardScale × L / (10 + L) + 1), where L is the level
                            // from the lot counter. Example: rewardScale 20 and L 10 give 20 × 0.5
                            // + 1 = 11, and L 0 gives 1. Growth flattens as L rises, approaching
                            // rewardScale + 1.
                            double scale = lotData.settings.rewardScale * ((double) counter / (10.0 + (double) counter));
                            reward = (int) (scale + 1.0);
                            // The floating text is placed at the sprite position minus the bird's
                            // own position.
                            Point2D pos = bird.sprite.getPosition();
                            pos.x -= bird.position.x;
                            pos.y -= bird.position.y;
                            FloatingTextLayer.addText(reward, pos.x, pos.y);
                            // The prize request sends only the zoo key and 1. The amount computed
                            // above is used only for the floating text and the local log.
                            CurrencyTracker.submitUrgentRequest(
                                    ServiceConfig.zooService.requestPrize(ServiceConfig.serviceTable.zooKey, 1));
                            CurrencyTracker.logCurrencyChange(reward, 0, 0, "");
                        } else if (WorldView.hasHudAt(screenX, screenY)) {
                            setMode(6);
                        } else if (WorldView.isBlockedAt(screenX, screenY)) {
                            SceneManager.push(new ZooConstructionScene());
                        } else {
                            ZooAttraction target = WorldView.doorAt(screenX, screenY);
                            if (target != null) {
                                target.startAttraction();
                            } else {
                                ZooShop shop = WorldView.objectAt(screenX, screenY);
                                if (shop != null) {
                                    // reward is reused here to hold the shop's zoo index for the
                                    // screens below.
                                    reward = shop.getZooIndex();
                                    // A shop with no slot opens the animal picker. On a first
                                    // visit with no keepers, the keeper tutorial (mode 5) also
                                    // opens. An active shop is completed when ready and otherwise
                                    // offered for sale. An inactive shop that is ready pays out
                                    // its reward, and otherwise shows its item screen.
                                    if (shop.getSlot() <= 0) {
                                        SceneManager.push(new AnimalPickScreen(reward));
                                        if (!SaveData.getFlag(9) && zooData.shopItems.length <= 0) {
                                            setMode(5);
                                        }
                                    } else if (shop.isShopActive()) {
                                        if (shop.isReady()) {
                                            shop.completeShop();
                                        } else {
                                            SceneManager.push(new AnimalSellPrompt(shop));
                                        }
                                    } else if (shop.isReady()) {
                                        shop.collectReward();
                                    } else {
                                        SceneManager.push(new ShopItemScreen(reward));
                                    }
                                } else {
                                    VisitorQueue sprite = WorldView.entityAt(screenX, screenY);
                                    if (sprite != null) {
                                        // A visitor with a running countdown opens the battle
                                        // screen; otherwise it opens the layout screen.
                                        if (sprite.isCountingDown()) {
                                            SceneManager.push(new BattleScreen(sprite));
                                        } else {
                                            SceneManager.push(new ZooLayoutScreen(sprite));
                                        }
                                    } else {
                                        ZooLot tile = WorldView.tileAt(screenX, screenY);
                                        if (tile != null) {
                                            tile.onTap();
                                        } else {
                                            // Tapping ground asks findNextLot for the zone's next
                                            // definition and does nothing when none exists. An
                                            // animal definition opens the animal scene with -1.
                                            // Any other definition opens the nest menu and, the
                                            // first time only, the tutorial in mode 4.
                                            target = WorldView.groundAt(screenX, screenY);
                                            if (target != null) {
                                                reward = target.getZoneId();
                                                AttractionDef nextLot = findNextLot(reward);
                                                if (nextLot != null) {
                                                    if (nextLot.isAnimal) {
                                                        SceneManager.push(new ZooAnimalScene(reward, nextLot,
                                                                -1));
                                                    } else {
                                                        SceneManager
                                                                .push(new NestMenuScreen(reward, nextLot));
                                                        if (!SaveData.getFlag(8)) {
                                                            setMode(4);
                                                        }
                                                    }
                                                }
                                            } else {
                                                target = WorldView.itemAt(screenX, screenY);
                                                if (target != null) {
                                                    // Level-0 items are checked before
                                                    // awaitingPlacement, so tapping one opens the
                                                    // exhibit scene and leaves the release action still
                                                    // armed.
                                                    if (target.getLevel() == 0) {
                                                        MusicPlayer.switchTrack(2, 0, true, true);
                                                        MusicPlayer.rewind();
                                                        SceneManager.push(
                                                                new ZooExhibitScene(target.getZoneId(), true));
                                                    } else if (awaitingPlacement) {
                                                        // The flag is cleared before the request, so each
                                                        // arming releases exactly one zone.
                                                        awaitingPlacement = false;
                                                        reward = target.getZoneId();
                                                        CurrencyTracker.submitUrgentRequest(
                                                                ServiceConfig.zooService.releaseZone(
                                                                        ServiceConfig.serviceTable.zooKey,
                                                                        reward));
                                                        WorldView.removeLayer(reward);
                                                        CommandQueue.releaseSlot(1332);
                                                    } else if (target.isRunning()) {
                                                        // A running attraction with a remaining cost goes
                                                        // through the sell dialog. With a cost of 0 it
                                                        // finishes at once.
                                                        if (target.computeCost() > 0) {
                                                            SceneManager
                                                                    .push(new AnimalSellDialog(target));
                                                        } else {
                                                            target.finishAttraction();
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
     * Swaps the item in slot zoneId of attraction id for one with type itemId and id itemIndex.
     * Note that the parameter itemId is compared with ZooItem.itemType and itemIndex with
     * ZooItem.itemId. The old item is detached. A stored, unattached item of the same type and id
     * is reused if one exists; otherwise a new one is built using the matching definition's value5
     * as build delay. The server is told which case applied, and the slot's draw entry is
     * replaced.
     */
    public static void relocateItem(int id, int zoneId, int itemId, int itemIndex, int variantIndex) {
        ZooCounters countSpec = null;
        boolean reusingSlot = true;
        int targetSlot;
        MusicPlayer.switchTrack(3, 0, true, true);
        MusicPlayer.rewind();

        int found;
        ZooItem pendingItem;
        for (found = 0; found < zooData.items.length; found++) {
            pendingItem = zooData.items[found];
            // Only the first item in that attraction and slot counts. If it already holds the
            // requested type and id, nothing changes and no request is sent.
            if (pendingItem.attractionNr == id && pendingItem.slotId == zoneId) {
                if (pendingItem.itemType == itemId && pendingItem.itemId == itemIndex) {
                    return;
                }

                break;
            }
        }

        if (found >= zooData.items.length) {
            found = -1;
        }

        ZooItem activeItem = zooData.items[found];
        short attractionRank = zooData.attractions[id].rank;
        // The attraction's rank indexes lotData.attractions, and that definition's typeId selects
        // which slot specs belong to it.
        int hotelLot = GameWorld.lotData.attractions[attractionRank].typeId;
        targetSlot = activeItem.slotId;
        ResourceCounts resource = null;

        int currentItemId;
        for (currentItemId = 0; currentItemId < GameWorld.lotData.slots.length; currentItemId++) {
            if (GameWorld.lotData.slots[currentItemId].typeId == hotelLot
                    && GameWorld.lotData.slots[currentItemId].slot == targetSlot) {
                resource = GameWorld.lotData.slots[currentItemId];
                break;
            }
        }

        // The item definition must match on type (count), id (value1) and variant (value3). It is
        // only read when a new item has to be created.
        for (currentItemId = 0; currentItemId < GameWorld.lotData.items.length; currentItemId++) {
            if (GameWorld.lotData.items[currentItemId].count == itemId
                    && GameWorld.lotData.items[currentItemId].value1 == itemIndex
                    && GameWorld.lotData.items[currentItemId].value3 == variantIndex) {
                countSpec = GameWorld.lotData.items[currentItemId];
                break;
            }
        }

        int existingIndex;
        // Looks for a stored copy: an unattached item with the same type and id, ignoring variant.
        // This search runs while the old item is still attached.
        for (existingIndex = 0; existingIndex < zooData.items.length; existingIndex++) {
            activeItem = zooData.items[existingIndex];
            if (activeItem.attractionNr < 0 && activeItem.itemType == itemId
                    && activeItem.itemId == itemIndex) {
                break;
            }
        }

        if (existingIndex >= zooData.items.length) {
            existingIndex = -1;
        }

        // Detaching marks the old item with attractionNr -1, so countUnplacedItems and later
        // relocations see it as stored.
        zooData.items[found].attractionNr = -1;
        if (existingIndex < 0) {
            reusingSlot = false;
        }

        if (reusingSlot) {
            pendingItem = zooData.items[existingIndex];
            pendingItem.attractionNr = (short) id;
            pendingItem.slotId = (short) zoneId;
        } else {
            ZooItem[] newItems = zooData.items;
            pendingItem = new ZooItem();
            pendingItem.attractionNr = (short) id;
            pendingItem.itemId = (short) itemIndex;
            pendingItem.itemType = (short) itemId;
            pendingItem.slotId = (short) zoneId;
            // The new item finishes at current play time plus the definition's value5.
            // skipBuildItem later sets finishTime to 0 to end that wait.
            pendingItem.finishTime = CurrencyTracker.playTimeSeconds() + countSpec.value5;
            addItem(pendingItem);
        }

        CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.requestChangeSlot(
                ServiceConfig.serviceTable.zooKey, id, zoneId, itemId, itemIndex, variantIndex,
                reusingSlot));
        int spot = resource.slot;

        // Every draw-queue entry is treated as a VisitorQueue. Only the first entry for this
        // attraction and slot is removed, and the new item is then enqueued with the same slot
        // spec in its place.
        for (int k = 0; k < DrawQueue.drawQueue.size(); k++) {
            VisitorQueue sprite = (VisitorQueue) DrawQueue.drawQueue.get(k);
            if (id == sprite.getKind() && spot == sprite.getOwner().slot) {
                DrawQueue.drawQueue.removeAt(k);
                break;
            }
        }

        DrawQueue.enqueueSorted(pendingItem, resource);
    }

    /**
     * Subtracts the three currencies from the service table, logs the ruby and sapphire amounts
     * with the reason, and adds a converted total to the lot counter that getCoins and
     * levelForTime read. Each currency is integer-divided by its own rate, and the results are
     * summed.
     */
    public static void chargeCost(int coins, int rubies, int sapphires, String reason) {
        ServiceConfig.serviceTable.coins -= coins;
        ServiceConfig.serviceTable.rubies -= rubies;
        ServiceConfig.serviceTable.sapphires -= sapphires;
        CurrencyTracker.logRubiesSpent(rubies, reason);
        CurrencyTracker.logSapphiresSpent(sapphires, reason);
        int coinHours = coins / lotData.settings.coinRate
                + rubies / lotData.settings.rubyRate
                + sapphires / lotData.settings.sapphireRate;
        // Any coin spend counts as at least 1. Example: coinRate 100 with 250 coins adds 2, and 50
        // coins adds 1 instead of 0. A ruby-only spend below rubyRate still adds 0.
        if (coinHours == 0 && coins > 0) {
            coinHours = 1;
        }

        CacheRecord record = zooData.lot;
        record.id += coinHours;
    }

    /**
     * Puts attraction definition attractionIndex into zoo slot attractionNr. The slot's rank is
     * set, createdAt is set to now plus the definition's duration, and the slot is marked active.
     * Default items come from that definition's row of itemGrid, and one enabled schedule record
     * is appended using the group's level-0 animal definition. removeExhibit passes placeOnServer
     * false because it sends its own request.
     */
    public static void assignExhibit(int attractionIndex, int attractionNr, boolean placeOnServer) {
        MusicPlayer.switchTrack(4, 0, true, true);
        MusicPlayer.rewind();
        CommandQueue.releaseSlot(1385);
        if (placeOnServer) {
            CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.requestPlace(
                    ServiceConfig.serviceTable.zooKey, attractionIndex, attractionNr));
        }

        zooData.attractions[attractionNr].rank = (short) attractionIndex;
        zooData.attractions[attractionNr].createdAt = CurrencyTracker.playTimeSeconds()
                + lotData.attractions[attractionIndex].duration;
        zooData.attractions[attractionNr].active = true;
        WorldView.buildTileLayers();
        // itemGrid exists only after mode 3, so this must not run before the zoo has finished
        // loading.
        ResourceCounts[] resources = itemGrid[attractionIndex];

        for (int i = 0; i < resources.length; i++) {
            ResourceCounts spec = resources[i];
            // Each row is filled at each spec's slot index, and a null cell stops the walk. Specs
            // after a missing slot number are therefore skipped.
            if (spec == null) {
                break;
            }

            ZooItem newItem = new ZooItem();
            newItem.attractionNr = (short) attractionNr;
            newItem.slotId = (short) spec.slot;
            newItem.itemId = (short) spec.defaultItemId;
            newItem.itemType = (short) spec.defaultItemType;
            DrawQueue.enqueueSorted(newItem, spec);
            addItem(newItem);
        }

        // If no level-0 animal definition belongs to this group, the record points at definition
        // 0.
        short animalIndex = 0;
        for (int k = 0; k < lotData.animals.length; k++) {
            if (lotData.animals[k].level == 0) {
                if (lotData.animals[k].group == attractionIndex) {
                    animalIndex = (short) k;
                    break;
                }
            }
        }

        ScheduleRecord scheduleRecord = new ScheduleRecord();
        scheduleRecord.level = animalIndex;
        scheduleRecord.kind = (short) attractionNr;
        scheduleRecord.timestamp = CurrencyTracker.playTimeSeconds();
        scheduleRecord.enabled = true;
        addBuilding(scheduleRecord);
        SpriteRegistry.add(scheduleRecord);
    }

    /**
     * Sends the build request, then appends a disabled schedule record for animalDef on zone
     * nestSlotId, due at current play time plus buildTime. For a non-animal definition, the first
     * nest whose slotId equals nestSlot is also linked to that definition and zone.
     */
    public static void placeBuilding(int nestSlotId, AttractionDef animalDef, int nestSlot) {
        CurrencyTracker
                .submitUrgentRequest(ServiceConfig.zooService.requestBuild(ServiceConfig.serviceTable.zooKey,
                        nestSlotId, nestSlot));
        ScheduleRecord scheduleRecord = new ScheduleRecord();
        scheduleRecord.level = (short) animalDef.id;
        scheduleRecord.kind = (short) nestSlotId;
        scheduleRecord.timestamp = CurrencyTracker.playTimeSeconds() + animalDef.buildTime;
        scheduleRecord.enabled = false;
        addBuilding(scheduleRecord);
        SpriteRegistry.add(scheduleRecord);
        if (!animalDef.isAnimal) {
            for (int index = 0; index < zooData.nests.length; index++) {
                if (zooData.nests[index].slotId == nestSlot) {
                    zooData.nests[index].attractionNr = (short) animalDef.id;
                    zooData.nests[index].animalNr = (short) nestSlotId;
                    break;
                }
            }
        }
    }

    /**
     * Reads the sprite's remaining time before resetting its timer, because the reset would lose
     * it. It then sets finishTime to 0 on the first item for the sprite's attraction and slot, and
     * charges the skip price derived from that remaining time and lotData's skipRate.
     */
    public static void skipBuildItem(VisitorQueue sprite) {
        int remainingMillis = (int) sprite.getRemainingMillis();
        sprite.resetTimer();
        ZooItem[] items = zooData.items;
        ResourceCounts owner;
        for (int index = 0; index < items.length; index++) {
            owner = sprite.getOwner();
            if (items[index].attractionNr == sprite.getKind() && items[index].slotId == (short) owner.slot) {
                items[index].finishTime = 0L;
                break;
            }
        }

        int sapphires = CurrencyTracker.sapphiresForMinutes(remainingMillis, lotData.settings.skipRate);
        chargeCost(0, sapphires, 0, "Skip buildtime zoo item");
    }

    /**
     * Appending copies the whole array into one that is one entry longer, so each append costs
     * time in proportion to the number of records. The same holds for addItem and addKeeper.
     */
    private static void addBuilding(ScheduleRecord scheduleRecord) {
        ScheduleRecord[] records = new ScheduleRecord[zooData.animals.length + 1];

        for (int i = 0; i < zooData.animals.length; i++) {
            records[i] = zooData.animals[i];
        }

        records[records.length - 1] = scheduleRecord;
        zooData.animals = records;
    }

    private static void addItem(ZooItem item) {
        ZooItem[] items = new ZooItem[zooData.items.length + 1];

        for (int i = 0; i < zooData.items.length; i++) {
            items[i] = zooData.items[i];
        }

        items[items.length - 1] = item;
        zooData.items = items;
    }

    private static void addKeeper(SizePair pair) {
        SizePair[] pairs = new SizePair[zooData.shopItems.length + 1];

        for (int i = 0; i < zooData.shopItems.length; i++) {
            pairs[i] = zooData.shopItems[i];
        }

        pairs[pairs.length - 1] = pair;
        zooData.shopItems = pairs;
    }

    /**
     * True only in mode 9, which is reached after a failed definition load or from mode 8.
     */
    public static boolean isRunning() {
        return mode == 9;
    }

    public static void releaseResources() {
        WorldView.release();
    }

    /**
     * Records the previous mode and runs the entry action for the new one. Entry actions can call
     * setMode again, as mode 3 does into 7 and 7 can into 6, so the last call decides the final
     * mode. Modes 0, 8 and 9 have no entry action.
     */
    private static void setMode(int m) {
        previousMode = mode;
        mode = m;
        switch (m) {
            case 1:
                // Clearing zooData makes getCoins return 0 and showHint do nothing while the load
                // is in flight. update() then polls zooLoader.
                zooData = null;
                zooLoader = ServiceConfig.zooService.loadZoo(ServiceConfig.serviceTable.zooKey);
                zooLoader.start();
                loadTime = CurrencyTracker.playTimeSeconds();
                EventSequencer.loadHeaders(loadKeys);
                break;
            case 2:
                lotData = null;
                // Recording the version here lets a later zoo reload with the same version skip
                // this load. The definitions are fetched through the same loadZoo call, using the
                // constant 30 in place of the zoo key.
                zooIdAtLoad = zooData.dataVersion;
                lotLoader = ServiceConfig.zooService.loadZoo(30);
                lotLoader.start();
                break;
            case 3:
                zooLoaded = true;
                // The grid is sized by the number of attraction definitions by 8 slots. Every slot
                // spec must therefore have typeId below that count and slot below 8, or the
                // indexing below throws.
                itemGrid =
                        (ResourceCounts[][]) Array
                                .newInstance(ResourceCounts.class, lotData.attractions.length, 8);

                ResourceCounts spec;
                for (int i = 0; i < lotData.slots.length; i++) {
                    spec = lotData.slots[i];
                    itemGrid[spec.typeId][spec.slot] = spec;
                }

                // Padding comes before the item loop so every slot up to the lot's capacity has a
                // record, with category equal to its index.
                expandAnimalSlots();
                expandKeeperSlots();
                int category;
                int rank;
                short itemId;

                int slotRule;
                // For each attraction slot, the walk follows its rank's grid row up to the first
                // null. Each spec is matched to the existing item for that slot's category and
                // slot number, or a default item is created. Either way, the item is queued for
                // drawing.
                for (int j = 0; j < zooData.attractions.length; j++) {
                    ActivityRecord attraction = zooData.attractions[j];
                    category = attraction.rank;
                    ResourceCounts[] specs = itemGrid[category];

                    for (rank = 0; rank < specs.length; rank++) {
                        ResourceCounts match = specs[rank];
                        if (match != null) {
                            itemId = attraction.category;
                            slotRule = match.slot;
                            ZooItem existingItem = null;

                            for (int k = 0; k < zooData.items.length; k++) {
                                if (zooData.items[k].attractionNr == itemId
                                        && zooData.items[k].slotId == slotRule) {
                                    existingItem = zooData.items[k];
                                    break;
                                }
                            }

                            if (existingItem == null) {
                                existingItem = new ZooItem();
                                existingItem.attractionNr = zooData.attractions[j].category;
                                existingItem.slotId = (short) match.slot;
                                existingItem.itemId = (short) match.defaultItemId;
                                existingItem.itemType = (short) match.defaultItemType;
                                addItem(existingItem);
                            }

                            DrawQueue.enqueueSorted(existingItem, match);
                        } else {
                            break;
                        }
                    }
                }

                for (int l = 0; l < zooData.attractions.length; l++) {
                }

                // The layers are built only after every item exists, then WorldView is switched on
                // and interaction begins in mode 7.
                WorldView.buildTileLayers();
                WorldView.buildOverlayLayers();
                WorldView.buildIconLayers();
                WorldView.flushTiles();
                WorldView.setMode(WorldView.modeOn);
                setMode(7);
                break;
            case 4:
                // Each tutorial sets its save flag before opening, so it is shown only once per
                // save. update() returns to mode 7 when the scene stack empties.
                SaveData.setFlag(8, true);
                SceneManager.push(new TutorialScreen(3));
                break;
            case 5:
                SaveData.setFlag(9, true);
                SceneManager.push(new TutorialScreen(4));
                break;
            case 6:
                SaveData.setFlag(7, true);
                SceneManager.push(new TutorialScreen(2));
                break;
            case 7:
                // A player with flag 7 unset and a lot counter of 0 or less gets the first
                // tutorial. Otherwise track 1 starts, once per reset.
                if (!SaveData.getFlag(7) && zooData.lot.id <= 0) {
                    setMode(6);
                } else if (!introShown) {
                    MusicPlayer.switchTrack(1, 0, true, true);
                    MusicPlayer.rewind();
                    introShown = true;
                }
        }

    }

    /**
     * Clears zoo slot zoos, removes its layer and unlinks the first nest pointing at it. It then
     * fills the slot again locally with definition attractionIndex through assignExhibit and sends
     * releaseRank. The second argument is the slot, not a count.
     */
    public static void removeExhibit(int attractionIndex, int zoos) {
        MusicPlayer.switchTrack(4, 0, true, true);
        MusicPlayer.rewind();
        CommandQueue.releaseSlot(1385);
        WorldView.removeLayer(zoos);
        zooData.attractions[zoos].rank = 0;
        zooData.attractions[zoos].createdAt = 0L;
        zooData.attractions[zoos].active = false;

        for (int i = 0; i < zooData.nests.length; i++) {
            if (zooData.nests[i].animalNr == zoos) {
                zooData.nests[i].animalNr = -1;
                zooData.nests[i].attractionNr = -1;
                break;
            }
        }

        WorldView.buildTileLayers();
        assignExhibit(attractionIndex, zoos, false);
        CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.releaseRank(
                ServiceConfig.serviceTable.zooKey, attractionIndex, zoos));
    }

    /**
     * Called once per frame. Event 9 goes to MinigameManager with 0 just after a right-panel tap,
     * and with -1 otherwise. The current mode then advances, and the HUD progress direction is set
     * from the music state.
     */
    public static void update() {
        if (needsRedraw) {
            MinigameManager.handleEvent(9, 0);
            MinigameManager.markSale();
            needsRedraw = false;
        } else {
            MinigameManager.handleEvent(9, -1);
        }

        switch (mode) {
            case 0:
                MusicPlayer.reseed();
                // Mode 0 waits for the request queue to empty, so pending changes reach the server
                // before the zoo is fetched again.
                if (CurrencyTracker.isQueueEmpty()) {
                    setMode(1);
                }
                break;
            case 1:
                MusicPlayer.reseed();
                if (zooLoader.isReady()) {
                    CurrencyTracker.playTimeSeconds();
                    long previousLoadTime = loadTime;
                    // A failed zoo load is restarted with a fresh loadTime on every failure and
                    // never gives up. A failed definition load ends in mode 9.
                    if (zooLoader.isSuccess()) {
                        zooData = (ZooCache) zooLoader.value;
                        showHint();
                        // lot data is only reloaded when the zoo's data version changed
                        if (zooIdAtLoad == zooData.dataVersion && lotData != null) {
                            setMode(3);
                        } else {
                            setMode(2);
                        }
                    } else {
                        zooLoader.start();
                        loadTime = CurrencyTracker.playTimeSeconds();
                    }
                }
                break;
            case 2:
                MusicPlayer.reseed();
                if (lotLoader.isReady()) {
                    if (lotLoader.isSuccess()) {
                        lotData = (GameData2) lotLoader.value;
                        // While ServiceConfig.paused is set, build and collect times are halved
                        // with integer division (5 becomes 2). This happens only on a fresh load,
                        // because a reused lotData skips mode 2.
                        if (ServiceConfig.paused) {
                            for (int index = 0; index < lotData.slots.length; index++) {
                                lotData.slots[index].buildTime /= 2;
                                lotData.slots[index].collectTime /= 2;
                            }
                        }

                        setMode(3);
                    } else {
                        setMode(9);
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
                // Modes 4 to 6 hold until every tutorial scene has closed.
                if (SceneManager.isEmpty()) {
                    setMode(7);
                }
                break;
            case 7:
                // The level can rise after any chargeCost, so the tempo is refreshed every frame
                // in mode 7.
                showHint();
                break;
            case 8:
                // Moves to mode 9 as soon as isNotFading reports false.
                if (!MusicPlayer.isNotFading()) {
                    setMode(9);
                }
        }

        boolean visible = false;
        if (MusicPlayer.isNotFading() || MusicPlayer.isFadeTrack()) {
            visible = true;
        }

        HudScreen.setProgressReversed(visible);
    }

    /**
     * Attaches keeper definition shopIndex to shop slot status and sends the request. The shop
     * record for that slot gets the definition index, an end time of now plus the definition's
     * duration, and the active flag. A keeper pair is appended using the last level-0 shop item of
     * that definition, or 0 if there is none.
     */
    public static void assignKeeper(int shopIndex, int status) {
        int lowestIndex = 0;
        MusicPlayer.switchTrack(16, 0, true, true);
        MusicPlayer.rewind();
        CommandQueue.releaseSlot(1385);
        CurrencyTracker.submitUrgentRequest(
                ServiceConfig.zooService.requestAttach(ServiceConfig.serviceTable.zooKey, shopIndex, status));
        int attractionIndex = -1;

        // No break, so the last record with a matching status wins. expandKeeperSlots keeps one
        // record per status.
        for (int assignMode = 0; assignMode < zooData.shops.length; assignMode++) {
            if (zooData.shops[assignMode].status == status) {
                attractionIndex = assignMode;
            }
        }

        zooData.shops[attractionIndex].count = (short) shopIndex;
        zooData.shops[attractionIndex].timestamp = CurrencyTracker.playTimeSeconds()
                + lotData.shops[shopIndex].duration;
        zooData.shops[attractionIndex].active = true;
        WorldView.buildOverlayLayers();

        for (int i = 0; i < lotData.shopItems.length; i++) {
            if (lotData.shopItems[i].shopType == shopIndex && lotData.shopItems[i].level == 0) {
                lowestIndex = i;
            }
        }

        SizePair newPair = new SizePair();
        newPair.height = (short) status;
        newPair.width = (short) lowestIndex;
        addKeeper(newPair);
        WorldView.buildIconLayers();
    }

    public static void buyNewLot() {
        CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.buyLot(ServiceConfig.serviceTable.zooKey));
        // Advancing the version raises capacity by 4 slots. Example: version 1 to 2 gives (2 + 1)
        // × 4 = 12, but expandAnimalSlots counts only 8 until play time passes hash. Slots appear
        // only after refreshZoo runs.
        zooData.lot.version++;
        AttractionInfo lot = lotData.lots[zooData.lot.version];
        // hash becomes the new lot's completion time, using the definition's level field as its
        // duration. The definition's three count fields are charged as coins, rubies and
        // sapphires.
        zooData.lot.hash = CurrencyTracker.playTimeSeconds() + lot.level;
        chargeCost(lot.animalCount, lot.attractionCount, lot.price, "Bought new zoo lot");
        CommandQueue.releaseSlot(1385);
    }

    /**
     * Puts keeper definition slotId into shop slot targetSlot. If the slot already holds that
     * definition, nothing changes. Otherwise the current pair is unassigned, a stored pair for
     * slotId is reused or a new one appended, the shop's timer is set to now plus the definition's
     * delay, and the server is told whether a stored pair was reused.
     */
    public static void moveKeeper(int slotId, int targetSlot) {
        boolean hasExistingMatch = true;
        int matchIndex = -1;
        MusicPlayer.switchTrack(18, 0, true, true);
        MusicPlayer.setChannelParam(0, lotData.shopItems[slotId].shopType);
        MusicPlayer.rewind();
        CommandQueue.releaseSlot(1385);

        int targetRank;
        // The pair currently at targetSlot is found before anything changes, because it is the one
        // unassigned below.
        for (targetRank = 0; targetRank < zooData.shopItems.length; targetRank++) {
            SizePair existing = zooData.shopItems[targetRank];
            if (existing.height == targetSlot) {
                if (existing.width == slotId) {
                    return;
                }

                break;
            }
        }

        if (targetRank >= zooData.shopItems.length) {
            targetRank = -1;
        }

        SizePair[] items = zooData.shopItems;
        int index = -1;

        for (int freeIndex = 0; freeIndex < zooData.shopItems.length; freeIndex++) {
            SizePair candidate = zooData.shopItems[freeIndex];
            // A stored pair is one with height below 0 whose width equals slotId.
            if (candidate.height < 0 && candidate.width == slotId) {
                index = freeIndex;
                break;
            }
        }

        zooData.shopItems[targetRank].height = -1;
        if (index < 0) {
            hasExistingMatch = false;
        }

        if (hasExistingMatch) {
            zooData.shopItems[index].height = (short) targetSlot;
        } else {
            SizePair[] allItems = zooData.shopItems;
            SizePair newItem = new SizePair();
            newItem.height = (short) targetSlot;
            newItem.width = (short) slotId;
            addKeeper(newItem);
        }

        // No break, so the last shop record with this status gets the new timestamp.
        for (int slotIndex = 0; slotIndex < zooData.shops.length; slotIndex++) {
            if (zooData.shops[slotIndex].status == targetSlot) {
                matchIndex = slotIndex;
            }
        }

        zooData.shops[matchIndex].timestamp = CurrencyTracker.playTimeSeconds()
                + lotData.shopItems[slotId].delay;
        CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.requestMoveKeeper(
                ServiceConfig.serviceTable.zooKey, targetSlot, slotId, hasExistingMatch));

        // The first pair now at targetSlot is given slotId as its definition.
        for (int updateIndex = 0; updateIndex < zooData.shopItems.length; updateIndex++) {
            if (zooData.shopItems[updateIndex].height == targetSlot) {
                zooData.shopItems[updateIndex].width = (short) slotId;
                break;
            }
        }

        WorldView.buildIconLayers();
    }

    /**
     * Re-pads the attraction and shop arrays to the current lot capacity and rebuilds the tile and
     * overlay layers, but not the icon layers. Call it after buyNewLot or once a new lot's hash
     * time has passed.
     */
    public static void refreshZoo() {
        expandAnimalSlots();
        expandKeeperSlots();
        WorldView.buildTileLayers();
        WorldView.buildOverlayLayers();
    }

    /**
     * Arms the sell branch of handleTap and shows the building overlay until the next tap.
     */
    public static void enterSellMode() {
        sellMode = true;
        BuildingManager.setVisible(sellMode);
        HudScreen.setSoundOn(sellMode);
    }

    /**
     * Capacity is 4 slots per lot version, counting from version 0, so version 0 gives 4. Existing
     * records are placed at their category index, and every gap gets a new record with category
     * set to that index. Every existing category must be below the capacity, and the array is
     * replaced even when its size is unchanged.
     */
    private static void expandAnimalSlots() {
        int slotCount = (zooData.lot.version + 1) * 4;
        long now = CurrencyTracker.playTimeSeconds();
        // the newest lot's slots are not usable until it is finished
        if (zooData.lot.hash > now) {
            slotCount -= 4;
        }

        ActivityRecord[] slots = new ActivityRecord[slotCount];

        int i;
        for (i = 0; i < zooData.attractions.length; i++) {
            slots[zooData.attractions[i].category] = zooData.attractions[i];
        }

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = new ActivityRecord();
                slots[i].category = (short) i;
            }
        }

        zooData.attractions = slots;
    }

    /**
     * Same padding as expandAnimalSlots, applied to shop records by their status field. A slot
     * index reached through status must stay below capacity.
     */
    private static void expandKeeperSlots() {
        int slotCount = (zooData.lot.version + 1) * 4;
        long now = CurrencyTracker.playTimeSeconds();
        if (zooData.lot.hash > now) {
            slotCount -= 4;
        }

        StatusRecord2[] slots = new StatusRecord2[slotCount];

        int i;
        for (i = 0; i < zooData.shops.length; i++) {
            slots[zooData.shops[i].status] = zooData.shops[i];
        }

        for (i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = new StatusRecord2();
                slots[i].status = (short) i;
            }
        }

        zooData.shops = slots;
    }

    /**
     * Maps the level from the lot counter to one of four tempos: 0 gives tempo 0, below 5 gives 1,
     * 5 to 10 gives 2, and 11 or more gives 3. It does nothing while no zoo is loaded.
     */
    private static void showHint() {
        if (zooData != null) {
            int count = CurrencyTracker.levelForTime(zooData.lot.id);
            if (count == 0) {
                MusicPlayer.setTempo(0);
            } else if (count < 5) {
                MusicPlayer.setTempo(1);
            } else if (count < 11) {
                MusicPlayer.setTempo(2);
            } else {
                MusicPlayer.setTempo(3);
            }
        }

    }
}
