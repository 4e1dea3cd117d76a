/*
 * Static controller for a zoo view. It loads the player's zoo and its template through a state
 * machine advanced by update(), routes screen taps through onTap(), and edits the shared zoo cache
 * when the player builds, swaps, moves, sells or skips. After reset() puts the machine in state 0,
 * update() waits for the service queue to empty, then loads the zoo (1) and, if needed, the
 * template (2). State 3 builds the itemGrid slot lookup, resizes the attraction and shop arrays,
 * creates draw items and then moves to the interactive state 7. Most edits are applied locally and
 * also enqueued as a service call through CurrencyTracker.enqueue. Arrays inside zoo grow by
 * copying into an array one entry longer.
 */
package app.zoo.building;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.HudCounters;
import app.game.scene.layers.DrawQueue;
import app.game.scene.layers.GameScene;
import app.game.scene.layers.GameScreen;
import app.game.scene.layers.ZooLayout;
import app.game.scene.layers.ZooShopRegistry;
import app.geometry.Point;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.AttractionStats;
import app.ellatec.soap.GameData2;
import app.ellatec.soap.LevelStats;
import app.ellatec.soap.LotRecord;
import app.ellatec.soap.ShopItem;
import app.ellatec.soap.SizePair;
import app.ellatec.soap.ZooCache;
import app.ellatec.soap.ZooCounters;
import app.ellatec.soap.ZooItem;
import app.ellatec.soap.ZooTimedFlags;
import app.ellatec.soap.ZooTimedFlagsCopy;
import app.minigame.MinigameManager;
import app.tasks.QueuedObjectTask;
import app.ui.screen.ScreenManager;
import app.ui.screen2.LevelScreen2;
import app.view.scroll.CameraScroller;
import app.zoo.build.AnimalListScreen;
import app.zoo.build.ShopListScreen;
import app.zoo.build.ShopScreen;
import app.zoo.build.ZooAnimalScreen;
import app.zoo.build.ZooExhibitListScreen;
import app.zoo.build.ZooFeedScreen;
import app.zoo.build.ZooIntroScreen;
import app.zoo.build.ZooItemListScreen;
import app.zoo.build.ZooLotScreen;
import app.zoo.build.ZooScreen;
import app.zoo.build.ZooUpgradeScreen;
import synth.song.SongPlayer;

import java.lang.reflect.Array;

public final class Config {
    /**
     * Current step of the state machine. 0 waits for an empty queue, 1 loads the zoo, 2 loads the
     * template, 3 sets up, 4 to 6 show tutorial screens, 7 is interactive, 8 waits for music to
     * stop and 9 is closed.
     */
    private static int state;
    /**
     * cacheNr of the zoo whose template is held in zooTemplate. State 1 compares it with the newly
     * loaded zoo to decide whether the template can be reused.
     */
    private static long loadedZooId;
    /**
     * Task that fetches the zoo cache. It is started on entering state 1, restarted by update()
     * when it finishes without a value, and read once it is ready.
     */
    private static QueuedObjectTask zooLoader;
    /**
     * Live zoo cache that every build, sell and tap handler edits. It is null from entry to state
     * 1 until the loader delivers.
     */
    public static ZooCache zoo;
    /**
     * Static template data. Type ids stored in zoo (attraction, shop, item and animal types) index
     * its arrays.
     */
    public static GameData2 zooTemplate;
    /**
     * Set on entering state 3. Until then onTap ignores input and findNextUnlock returns null.
     */
    public static boolean isLoaded;
    /**
     * Template slots indexed by [attractionType][slotId], with eight columns. Rows are read in
     * order up to the first null, so slots must be defined from 0 upward without gaps.
     */
    private static LevelStats[][] itemGrid;
    /**
     * State held before the latest setState call. Nested setState calls overwrite it with the
     * intermediate state.
     */
    private static int previousState;
    /**
     * Elapsed seconds at which the current zoo load was started or restarted.
     */
    private static long stateTime;
    private static QueuedObjectTask templateLoader;
    /**
     * Set by a tap on the right HUD button. The next update() consumes it, sending event 9 with 0
     * and asking the minigame manager to finish.
     */
    public static boolean pendingAction;
    /**
     * Armed by the left HUD button. The next tap on an attraction that has slots deletes that
     * attraction and clears the flag.
     */
    private static boolean holdingItem;
    /**
     * Set by enableMoveMode. While set, the next tap in state 7 is consumed by the move branch of
     * onTap, which then clears it.
     */
    private static boolean moveMode;
    /**
     * Ensures the track switch on entering state 7 happens only once after each reset().
     */
    private static boolean hintShown;
    /**
     * Handed to SongPlayer.loadTracks each time state 1 is entered.
     */
    private static short[] encodedData;
    /**
     * Its length and contents are passed to MusicPlayer.startWithLoop by reset().
     */
    private static short[] lookupKeys;

    static {
        encodedData = new short[]{-24558, 20498, -4418, 9108, -12633, -3711, -26259, -30388, 6078, -30003, 26622, 22744, -28188, -32315, 1272,
                -2833, 6620, 9978, 3181, 7244, 10332, 16906, -20679, -28641, -756, -4819, 19922, -14701, 11168, 5254, -8774, -12901, -15846,
                -27279, 30786, 18276, 30622, 26559, -1897, -17507, -11719, -4833, 7012, 2885, 334, -17056, 20563, 28533, -22967, -18840, 4817,
                -6031, 1346, 29361, 28542, 32607, -23789, -31288, -11920, -4522, 9521, -4396, -16535, -23168, 18611, 30613, -16727, -20856,
                18773, -5320, 1547, 19684, 9955, 1836, 24036, -27787, 32326, 16736, -32078, -28013, -6980, -5091, 302, -20319, -2252, -6379,
                -18526, 17422, -22211, -27109, -1430, -5557, 17390, 4675, -144, -16298, -16312, -12183, -25984, 12436, -8793, -7551, 11197,
                -30377, -22104, -15048, 10251, 5933, 22360, 18297, -18932, 8987, -12760, -3826, -18307, -22436, 30681, -25178, 28821, 20403,
                -31089, -26962, 23626, -2976, 6483, 9845, -26063, -30192, -24985, 29081, -25430, -23668, -5471, 10116, -20786, 20687, -16900,
                -32038, 19430, 23495, 29729, -22814, 19409, 29943, -23042, -18977, -29578, 5784, -1109, -15219, -15004, -10939, 11346, 28416,
                -32205, -17131, 29737, 25608, 26160, -15901, 11472, 5110, -14987, -32057, 2194, 31854, -28323, -20869, 22301, 18236, 18282, 3979,
                -7496, -8802, 5282, 1155, -7468, -21739, 17958, 30976, 27962, 19953, 26075, -9995, 3743, 2784, 2356, 6421, -23550, -22588, 19191,
                30161, -17171, -21300, -28771, 3982, -7491, -8805, -31723, 28470, -1899, 8008, -3461, -12963, -8957, -13022, 23991, -1565, 5328, 11254,
                -7478, -3349, 4819, -14285, 9472, 6694, 30676, 26613, 5553, 7488, -3981, -12459, -16120, -11991, -17699, -17110, 20505, 28479,
                -23037, -18910, -9, -13765, 9992, 6190, 15672, 15673, 15676, 15674, 15675, 15671, 15666, 15667, 15670, 15668, 15669, 15665, 15660,
                15661, 15664, 15662, 15663, 15659, 22800, -26120, 9919, -21432, -22144, 32349, -20949, -16886, 5865, -27666, 32477, 16891, -30521,
                -26394, -13063, 31539, -27136, -22234, -22772, 12148, -13997, -28570, -23915, 17011, -23234, -19169, -27715, 28146, -32575, -16409,
                30427, 26362, 8981, 18205, -21970, -27384, 15678, 15679, 15677, 15680, 15682, 15681, 15684, 15685, 15688, 15686, 15687, 15683, 15690,
                15691, 15694, 15692, 15693, 15689, -31818, 23115, 22497, 11291, 26132, -498, 25023, 29086, 26599, 18760, -23429, -25763, 21089, 16960,
                -16985, -1184, 5715, 10613, 5076, 10476, -26155, 28567, -32092, -17022, -22904, -18775, 28540, -3533, 7936, 8230, -5862, -1733, 29587,
                -18196, 21983, 27385};
        lookupKeys = new short[]{15858, 15859, 15860, 15861, 15862, 15863, 15864, 15865, 15866, 15867, 15868, 15869, 15871, 15872, 15873, 15874,
                15875, 15876, 15877, 15878, 15870, 13261};
    }

    /**
     * lot.score, raised by sellItems; 0 while no zoo is loaded.
     */
    public static int getCoins() {
        int coins;
        if (zoo != null) {
            coins = zoo.lot.score;
        } else {
            coins = 0;
        }
        return coins;
    }

    /**
     * Counts owned zoo items of the counters' featureId and type that sit in no attraction
     * (attractionNr below 0). Needs a loaded zoo and returns 0 when items is empty.
     */
    public static int countFreeSlots(ZooCounters counters) {
        int itemId = counters.featureId;
        int id = counters.type;
        int count = 0;
        for (int i = 0; i < zoo.items.length; i++) {
            ZooItem item = zoo.items[i];
            if (item.itemId == itemId && item.itemType == id && item.attractionNr < 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the zoo's shop-item pairs whose itemType equals shopItem.type and whose shopNr is
     * negative, meaning they are owned but not placed in a shop.
     */
    public static int countFreeSpaces(ShopItem shopItem) {
        int itemId = shopItem.type;
        int count = 0;
        for (int i = 0; i < zoo.shopItems.length; i++) {
            SizePair sizePair = zoo.shopItems[i];
            if (sizePair.itemType == itemId && sizePair.shopNr < 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts from template animal 0 and, among the zoo animals placed in attraction animalId,
     * keeps the template entry with the highest featureId; a tie goes to the later one. It then
     * returns the first template animal with the same attractionType and a featureId one higher.
     * Example: if the best entry has attractionType 5 and featureId 2, it returns the first entry
     * with type 5 and featureId 3. It returns null if the zoo is not loaded or no such entry
     * exists.
     */
    public static AnimalData findNextUnlock(int animalId) {
        int i;
        AnimalData found = null;
        if (isLoaded) {
            AnimalData animal = zooTemplate.animals[0];
            for (i = 0; i < zoo.animals.length; i++) {
                if (zoo.animals[i].attractionNr == animalId) {
                    AnimalData temp = zooTemplate.animals[zoo.animals[i].animalType];
                    if (temp.featureId >= animal.featureId) {
                        animal = temp;
                    }
                }
            }
            // Scans the template for the successor of the best entry, returning the first match.
            i = 0;
            while (i < zooTemplate.animals.length) {
                if (zooTemplate.animals[i].attractionType != animal.attractionType || zooTemplate.animals[i].featureId != animal.featureId + 1) {
                    i++;
                } else {
                    return zooTemplate.animals[i];
                }
            }
        }
        return found;
    }

    public static ZooCache getZoo() {
        return zoo;
    }

    /**
     * Restarts the looping music from lookupKeys, clears every tap and tutorial flag and marks the
     * zoo unloaded. The scene is re-initialised before state 0 is set, so the next update() begins
     * a fresh load.
     */
    public static void reset() {
        MusicPlayer.startWithLoop(lookupKeys.length, lookupKeys, -1, 20, 3);
        holdingItem = false;
        moveMode = false;
        hintShown = false;
        isLoaded = false;
        pendingAction = false;
        GameScene.init();
        setState(0);
    }

    /**
     * Delegates to ZooShopRegistry.finishConstruction with the same id.
     */
    public static void hideWindow(int id) {
        ZooShopRegistry.finishConstruction(id);
    }

    /**
     * Handles a tap only when the zoo is loaded and the machine is in state 7.
     */
    public static void onTap(int x, int y) {
        if (isLoaded) {
            for (int i = 0; i < zoo.attractions.length; i++) {
            }
            if (state == 7) {
                // In move mode the tap is consumed whatever it hits. An attraction that has slots
                // opens its exhibit list with false, and move mode then ends in ZooLayout and on
                // the sound toggle.
                if (moveMode) {
                    ZooAttraction selected = GameScene.layerTwoAt(x, y);
                    if (selected != null && selected.getSlotCount() > 0) {
                        MusicPlayer.switchTrack(2, 0, true, true);
                        MusicPlayer.stopAll();
                        ScreenManager.push(new ZooExhibitListScreen(selected.getZooIndex(), false));
                    }
                    moveMode = false;
                    ZooLayout.setEnabled(false);
                    GameScreen.setSoundToggle(moveMode);
                    return;
                }
                // HUD buttons are tested one after another. A single tap can trigger several of
                // them, and any hit skips the world hit tests below.
                boolean found = false;
                
                if (GameScreen.isButtonHit(x, y)) {
                    ScreenManager.push(new app.ui.screen2.ShopScreen());
                    found = true;
                }
                
                if (GameScreen.isFireHit(x, y)) {
                    CameraScroller.stopScroll();
                    found = true;
                }
                
                if (GameScreen.isBombHit(x, y)) {
                    CameraScroller.centerHorizontal();
                    found = true;
                }
                
                // Plays a sound and arms holdingItem. The next tap on an attraction with slots
                // then deletes it.
                if (GameScreen.isLeftHit(x, y)) {
                    ActionQueue.scheduleWithDefault(1272);
                    holdingItem = true;
                    found = true;
                }
                
                if (GameScreen.isSoundHit(x, y)) {
                    ActionQueue.scheduleWithDefault(1261);
                    ScreenManager.push(new ZooIntroScreen());
                    found = true;
                }
                
                if (GameScreen.isRightHit(x, y)) {
                    pendingAction = true;
                    found = true;
                }
                
                // World objects are tried in a fixed priority order: layer three entity, solid
                // ground, walkable ground, layer 1B attraction, layer seven shop, entity, layer
                // one lot view, layer 2C attraction, then layer two attraction. Only the first hit
                // acts.
                if (!found) {
                    Entity entity = GameScene.layerThreeAt(x, y);
                    if (entity != null) {
                        // A random frame set, and a random frame within it, choose the sound id to
                        // schedule. The sprite switches to that frame set plus one.
                        int frameSet = MersenneTwister.nextRange(0, entity.frames.length - 1);
                        int frame = MersenneTwister.nextRange(0, entity.frames[frameSet].length - 1);
                        ActionQueue.scheduleWithDefault(entity.frames[frameSet][frame]);
                        entity.sprite.switchFrameSet(frameSet + 1);
                        int level = CurrencyTracker.getLevelForStat(Config.zoo.lot.score);
                        double rate = zooTemplate.settings.balloonVariable;
                        double levelValue = level;
                        // Coins grow with level toward the settings value: rate × level/(10+level)
                        // + 1, truncated. Example: rate 20 at level 10 gives 20 × 0.5 + 1 = 11.
                        // Level 0 always gives 1.
                        int coins = (int) (rate * (levelValue / (10.0d + levelValue)) + 1.0d);
                        Point point = entity.sprite.getWorldPos();
                        // The label is drawn at the sprite's world position minus the entity
                        // position.
                        point.x -= entity.position.x;
                        point.y -= entity.position.y;
                        HudCounters.addLabel(coins, point.x, point.y);
                        // Reports the find through the zoo service's foundBalloon and passes the
                        // same coin amount to CurrencyTracker.logSpend.
                        CurrencyTracker.enqueue(ServiceConfig.zooService.foundBalloon(ServiceConfig.dataSet.sessionId, 1));
                        CurrencyTracker.logSpend(coins, 0, 0, "");
                    } else if (GameScene.isSolidAt(x, y)) {
                        // Tapping solid ground enters state 6, which sets flag 7 and pushes
                        // tutorial screen 2.
                        setState(6);
                    } else if (GameScene.isWalkableAt(x, y)) {
                        ScreenManager.push(new ZooLotScreen());
                    } else {
                        ZooAttraction attraction = GameScene.layerOneBAt(x, y);
                        if (attraction != null) {
                            attraction.onClick();
                        } else {
                            ZooShop zooShop = GameScene.layerSevenAt(x, y);
                            if (zooShop != null) {
                                int index = zooShop.getShopId();
                                // An empty shop opens the shop type list. A shop that is not being built
                                // collects when ready, else opens its item list. One under construction
                                // finishes when ready, else opens the finish screen.
                                if (zooShop.getVariant() <= 0) {
                                    ScreenManager.push(new AnimalListScreen(index));
                                    // The shop tutorial (state 5) is shown only while flag 9 is
                                    // unset and the zoo owns no shop-item pairs.
                                    if (!SaveData.getFlag(9) && zoo.shopItems.length <= 0) {
                                        setState(5);
                                    }
                                } else if (!zooShop.isCountingDown()) {
                                    if (zooShop.isFinished()) {
                                        zooShop.refreshLabel();
                                    } else {
                                        ScreenManager.push(new ShopListScreen(index));
                                    }
                                } else if (zooShop.isFinished()) {
                                    zooShop.completeShop();
                                } else {
                                    ScreenManager.push(new ZooFeedScreen(zooShop));
                                }
                            } else {
                                DrawItem drawItem = GameScene.findEntityAt(x, y);
                                if (drawItem != null) {
                                    if (drawItem.isRunning()) {
                                        ScreenManager.push(new ShopScreen(drawItem));
                                    } else {
                                        ScreenManager.push(new ZooItemListScreen(drawItem));
                                    }
                                } else {
                                    ZooLotView zooLotView = GameScene.layerOneAt(x, y);
                                    if (zooLotView != null) {
                                        zooLotView.onTap();
                                    } else {
                                        // An attraction on layer 2C opens the screen for its next
                                        // animal unlock. If findNextUnlock returns null, nothing
                                        // happens.
                                        attraction = GameScene.layerTwoCAt(x, y);
                                        if (attraction != null) {
                                            int index = attraction.getZooIndex();
                                            AnimalData animalData = findNextUnlock(index);
                                            if (animalData == null) {
                                                return;
                                            }
                                            // An adult unlock opens ZooAnimalScreen with -1. Any
                                            // other unlock opens ZooScreen, and the first such tap
                                            // also enters tutorial state 4.
                                            if (animalData.isAdult) {
                                                ScreenManager.push(new ZooAnimalScreen(index, animalData, -1));
                                            } else {
                                                ScreenManager.push(new ZooScreen(index, animalData));
                                                if (!SaveData.getFlag(8)) {
                                                    setState(4);
                                                }
                                            }
                                        } else {
                                            attraction = GameScene.layerTwoAt(x, y);
                                            if (attraction != null) {
                                                // An attraction with no slots opens its exhibit list
                                                // with true. Otherwise an armed holdingItem deletes
                                                // the attraction on the service and in the scene.
                                                // Otherwise an active attraction opens the upgrade
                                                // screen if it has a cost, or finishes at once.
                                                if (attraction.getSlotCount() == 0) {
                                                    MusicPlayer.switchTrack(2, 0, true, true);
                                                    MusicPlayer.stopAll();
                                                    ScreenManager.push(new ZooExhibitListScreen(attraction.getZooIndex(), true));
                                                } else if (holdingItem) {
                                                    holdingItem = false;
                                                    int index = attraction.getZooIndex();
                                                    CurrencyTracker.enqueue(ServiceConfig.zooService.deleteZooAttraction(ServiceConfig.dataSet.sessionId, index));
                                                    GameScene.removeEntities(index);
                                                    ActionQueue.scheduleWithDefault(1332);
                                                } else if (attraction.isActive()) {
                                                    if (attraction.computeCost() > 0) {
                                                        ScreenManager.push(new ZooUpgradeScreen(attraction));
                                                    } else {
                                                        attraction.finishAttraction();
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
     * Puts an item of kind (id, someNr) into slot oldSlot of attraction oldAttr. An item must
     * already occupy that slot; if it is already of this kind the method returns after the music
     * change. The old item stays in zoo.items with attractionNr -1, so it is kept as an unplaced
     * item that can be reused later.
     */
    public static void relocateItem(int oldAttr, int oldSlot, int id, int someNr, int eventId) {
        ZooCounters zooCounters = null;
        boolean reused = true;
        MusicPlayer.switchTrack(3, 0, true, true);
        MusicPlayer.stopAll();
        int oldIdx = 0;
        while (true) {
            if (oldIdx >= zoo.items.length) {
                oldIdx = -1;
                break;
            }
            ZooItem item = zoo.items[oldIdx];
            if (item.attractionNr != oldAttr || item.slotId != oldSlot) {
                oldIdx++;
                continue;
            }
            if (item.itemId == id && item.itemType == someNr) {
                return;
            }
            break;
        }
        ZooItem item = zoo.items[oldIdx];
        // The template slot is found through the attraction's type, that type's decorType and the
        // item's slotId. A match must exist, because stats is read unguarded below.
        short level = zoo.attractions[oldAttr].attractionType;
        int attractionId = zooTemplate.attractions[level].decorType;
        short slotId = item.slotId;
        LevelStats stats = null;
        for (int k = 0; k < zooTemplate.slots.length; k++) {
            if (zooTemplate.slots[k].attractionType == attractionId && zooTemplate.slots[k].slotId == slotId) {
                stats = zooTemplate.slots[k];
                break;
            }
        }
        // The template item must also match eventId against rubyCost. It is used only for
        // buildTime, and only when a new item has to be created.
        for (int k = 0; k < zooTemplate.items.length; k++) {
            if (zooTemplate.items[k].featureId == id && zooTemplate.items[k].type == someNr && zooTemplate.items[k].rubyCost == eventId) {
                zooCounters = zooTemplate.items[k];
                break;
            }
        }
        int freeIdx = 0;
        while (true) {
            if (freeIdx >= zoo.items.length) {
                freeIdx = -1;
                break;
            }
            ZooItem freeItem = zoo.items[freeIdx];
            // An unplaced item of the same kind is preferred. Only when none exists is a new one
            // created, finishing after the template's buildTime seconds.
            if (freeItem.attractionNr < 0 && freeItem.itemId == id && freeItem.itemType == someNr) {
                break;
            }
            freeIdx++;
        }
        // The old item is unplaced before the free item is claimed, so for the same kind the
        // search above could never have returned it. That kind is ruled out by the early return.
        zoo.items[oldIdx].attractionNr = -1;
        if (freeIdx < 0) {
            reused = false;
        }
        ZooItem newItem;
        if (reused) {
            newItem = zoo.items[freeIdx];
            newItem.attractionNr = (short) oldAttr;
            newItem.slotId = (short) oldSlot;
        } else {
            newItem = new ZooItem();
            newItem.attractionNr = (short) oldAttr;
            newItem.itemType = (short) someNr;
            newItem.itemId = (short) id;
            newItem.slotId = (short) oldSlot;
            newItem.finishTime = CurrencyTracker.getElapsedSeconds() + zooCounters.buildTime;
            appendSlot(newItem);
        }
        // The service is told whether an existing free item was reused (true) or a new one was
        // created.
        CurrencyTracker.enqueue(ServiceConfig.zooService.buildItem(ServiceConfig.dataSet.sessionId, oldAttr, oldSlot, someNr, id, eventId, reused));
        // Only the first draw item for this attraction and slot is removed before the new one is
        // built from the same template slot.
        int targetSlot = stats.slotId;
        for (int m = 0; m < DrawQueue.entries.getSize(); m++) {
            DrawItem oldItem = (DrawItem) DrawQueue.entries.get(m);
            if (oldAttr == oldItem.getType() && targetSlot == oldItem.getSpec().slotId) {
                DrawQueue.entries.removeAt(m);
                break;
            }
        }
        DrawQueue.build(newItem, stats);
    }

    /**
     * Deducts sellNum from currentCrowns, the second argument from currentRubies and the third
     * from currentSapphires. Only the ruby and sapphire amounts are logged. The amount then
     * credited to lot.score is the sum of each amount divided, with integer division, by its
     * settings rate.
     */
    public static void sellItems(int sellNum, int coins, int rubies, String reason) {
        ServiceConfig.dataSet.currentCrowns -= sellNum;
        ServiceConfig.dataSet.currentRubies -= coins;
        ServiceConfig.dataSet.currentSapphires -= rubies;
        CurrencyTracker.logRubiesSpend(coins, reason);
        CurrencyTracker.logSapphiresSpend(rubies, reason);
        // Example: with rates 10, 5 and 4, amounts 25, 7 and 3 give 2 + 1 + 0 = 3. All three rates
        // must be nonzero.
        int total = (((sellNum / zooTemplate.settings.crownsPerScore) + (coins / zooTemplate.settings.rubysPerScore)) + (rubies / zooTemplate.settings.sapphiresPerScore));
        // Any crown spend earns at least 1 score. A ruby-only or sapphire-only spend below its
        // rate earns 0.
        if (total == 0 && sellNum > 0) {
            total = 1;
        }
        zoo.lot.score += total;
    }

    /**
     * Makes attractionId an attraction of type animal under construction until now + template
     * buildTime. It gives the attraction a default item for each of its template slots and records
     * its first level-0 animal as delivered. useZooService is false when unplaceAnimal calls it,
     * because that method sends its own replaceAttraction call.
     */
    public static void placeAnimal(int animal, int attractionId, boolean useZooService) {
        MusicPlayer.switchTrack(4, 0, true, true);
        MusicPlayer.stopAll();
        ActionQueue.scheduleWithDefault(1385);
        if (useZooService) {
            CurrencyTracker.enqueue(ServiceConfig.zooService.buildAttraction(ServiceConfig.dataSet.sessionId, animal, attractionId));
        }
        zoo.attractions[attractionId].attractionType = (short) animal;
        zoo.attractions[attractionId].timestamp = CurrencyTracker.getElapsedSeconds() + zooTemplate.attractions[animal].buildTime;
        zoo.attractions[attractionId].isUnderConstruction = true;
        GameScene.rebuildLayerOne();
        // The row is read only up to its first null. Example: with template slots 0, 1 and 3
        // defined, only slots 0 and 1 get items.
        LevelStats[] levelStatsArr = itemGrid[animal];
        for (int i = 0; i < levelStatsArr.length; i++) {
            LevelStats levelStats = levelStatsArr[i];
            if (levelStats == null) {
                break;
            }
            ZooItem zooItem = new ZooItem();
            zooItem.attractionNr = (short) attractionId;
            zooItem.slotId = (short) levelStats.slotId;
            zooItem.itemType = (short) levelStats.defaultTypeId;
            zooItem.itemId = (short) levelStats.defaultFeatureId;
            DrawQueue.build(zooItem, levelStats);
            appendSlot(zooItem);
        }
        // first template animal of this kind at level 0, or index 0 if there is none
        int animalIdx = 0;
        while (true) {
            if (animalIdx >= zooTemplate.animals.length) {
                animalIdx = 0;
                break;
            }
            if (zooTemplate.animals[animalIdx].featureId == 0 && zooTemplate.animals[animalIdx].attractionType == animal) {
                break;
            }
            animalIdx++;
        }
        // The placement carries the current time and isDelivered true, so it counts as already
        // arrived. It is stored both in zoo.animals and in ZooShopRegistry.
        ZooTimedFlags toadstool = new ZooTimedFlags();
        toadstool.animalType = (short) animalIdx;
        toadstool.attractionNr = (short) attractionId;
        toadstool.timestamp = CurrencyTracker.getElapsedSeconds();
        toadstool.isDelivered = true;
        appendPlacement(toadstool);
        ZooShopRegistry.add(toadstool);
    }

    /**
     * Adds an animal of animalData.type to attraction attractionId, due after the animal's
     * buildTime and not yet delivered. A non-adult animal also claims the first nest whose nestNr
     * equals nestSlot. If no nest matches, no nest changes.
     */
    public static void placeDecoration(int attractionId, AnimalData animalData, int nestSlot) {
        int i;
        CurrencyTracker.enqueue(ServiceConfig.zooService.buildAnimal(ServiceConfig.dataSet.sessionId, attractionId, nestSlot));
        ZooTimedFlags toadstool = new ZooTimedFlags();
        toadstool.animalType = (short) animalData.type;
        toadstool.attractionNr = (short) attractionId;
        toadstool.timestamp = CurrencyTracker.getElapsedSeconds() + animalData.buildTime;
        toadstool.isDelivered = false;
        appendPlacement(toadstool);
        ZooShopRegistry.add(toadstool);
        if (!animalData.isAdult) {
            i = 0;
            while (i < zoo.nests.length) {
                if (zoo.nests[i].nestNr == nestSlot) {
                    zoo.nests[i].animalType = (short) animalData.type;
                    zoo.nests[i].attractionNr = (short) attractionId;
                    return;
                }
                i++;
            }
        }
    }

    public static void skipBuildingItem(DrawItem itemToSkip) {
        // Remaining time is read before restart(). The skip price is derived from it and charged
        // as rubies through sellItems, which also credits lot.score.
        int remaining = (int) itemToSkip.getRemainingTime();
        itemToSkip.restart();
        LevelStats levelStats = itemToSkip.getSpec();
        // Marks the zoo item in the draw item's attraction and slot as finished by zeroing its
        // finishTime. Only the first match is changed.
        int i = 0;
        while (i < zoo.items.length) {
            ZooItem item = zoo.items[i];
            if (item.attractionNr != itemToSkip.getType() || item.slotId != (short) levelStats.slotId) {
                i++;
            } else {
                zoo.items[i].finishTime = 0;
                break;
            }
        }
        sellItems(0, CurrencyTracker.computeDailyReward(remaining, zooTemplate.settings.itemsBuildTime), 0, "Skip buildtime zoo item");
    }

    /**
     * Appends by copying into an array one longer, so each call costs time linear in the animal
     * count. The existing entries stay the same objects.
     */
    private static void appendPlacement(ZooTimedFlags toadstool) {
        ZooTimedFlags[] arr = new ZooTimedFlags[(zoo.animals.length + 1)];
        for (int i = 0; i < zoo.animals.length; i++) {
            arr[i] = zoo.animals[i];
        }
        arr[arr.length - 1] = toadstool;
        zoo.animals = arr;
    }

    /**
     * Same append-by-copy as appendPlacement, applied to zoo.items.
     */
    private static void appendSlot(ZooItem zooItem) {
        ZooItem[] newItems = new ZooItem[(zoo.items.length + 1)];
        for (int i = 0; i < zoo.items.length; i++) {
            newItems[i] = zoo.items[i];
        }
        newItems[newItems.length - 1] = zooItem;
        zoo.items = newItems;
    }

    /**
     * Same append-by-copy, applied to zoo.shopItems.
     */
    private static void appendSpot(SizePair sizePair) {
        SizePair[] arr = new SizePair[(zoo.shopItems.length + 1)];
        for (int i = 0; i < zoo.shopItems.length; i++) {
            arr[i] = zoo.shopItems[i];
        }
        arr[arr.length - 1] = sizePair;
        zoo.shopItems = arr;
    }

    /**
     * True in state 9, reached when the template fails to load or when the music stops during
     * state 8.
     */
    public static boolean isClosed() {
        return state == 9;
    }

    public static void resetZooView() {
        GameScene.release();
    }

    /**
     * Records the previous state and runs the entry actions of the new one. Some entries chain
     * straight into another state (3 into 7, and 7 possibly into 6), so one call can pass through
     * several states.
     */
    private static void setState(int newState) {
        previousState = state;
        state = newState;

        int i;

        switch (state) {
            case 1:
                // zoo is cleared first, so anything reading it during the load sees no zoo.
                zoo = null;
                zooLoader = ServiceConfig.zooService.loadEntities(ServiceConfig.dataSet.sessionId);
                zooLoader.start();
                stateTime = CurrencyTracker.getElapsedSeconds();
                SongPlayer.loadTracks(encodedData);
                return;
            case 2:
                zooTemplate = null;
                // The zoo's cacheNr is remembered so a later reload of the same zoo can keep this
                // template.
                loadedZooId = zoo.cacheNr;
                templateLoader = ServiceConfig.zooService.loadCache(30);
                templateLoader.start();
                return;
            case 3:
                isLoaded = true;
                // One row per template attraction and eight slot columns. Every template slot
                // needs attractionType below the attraction count and slotId in 0..7, or the fill
                // throws ArrayIndexOutOfBoundsException. A later slot with the same pair
                // overwrites an earlier one.
                itemGrid = (LevelStats[][]) Array.newInstance(LevelStats.class, new int[]{zooTemplate.attractions.length, 8});

                for (i = 0; i < zooTemplate.slots.length; i++) {
                    LevelStats levelStats = zooTemplate.slots[i];
                    itemGrid[levelStats.attractionType][levelStats.slotId] = levelStats;
                }

                resizeLots();
                resizeItemSlots();

                // Every attraction gets a draw item for each template slot of its type. A slot
                // with no zoo item gets a new item from the slot's default type and feature,
                // appended to zoo.items.
                for (int attrIdx = 0; attrIdx < zoo.attractions.length; attrIdx++) {
                    ZooTimedFlagsCopy attr = zoo.attractions[attrIdx];
                    // attractionType must be a valid row of itemGrid.
                    LevelStats[] levelStatsArr = itemGrid[attr.attractionType];

                    for (int slotIdx = 0; slotIdx < levelStatsArr.length; slotIdx++) {
                        LevelStats levelStats = levelStatsArr[slotIdx];
                        if (levelStats == null) {
                            break;
                        }

                        short attractionId = attr.attractionNr;
                        int targetSlot = levelStats.slotId;
                        ZooItem foundItem = null;

                        int k;
                        for (k = 0; k < zoo.items.length; k++) {
                            if (zoo.items[k].attractionNr == attractionId && zoo.items[k].slotId == targetSlot) {
                                foundItem = zoo.items[k];
                                break;
                            }
                        }

                        if (foundItem == null) {
                            foundItem = new ZooItem();
                            foundItem.attractionNr = zoo.attractions[attrIdx].attractionNr;
                            foundItem.slotId = (short) levelStats.slotId;
                            foundItem.itemType = (short) levelStats.defaultTypeId;
                            foundItem.itemId = (short) levelStats.defaultFeatureId;
                            appendSlot(foundItem);
                        }

                        DrawQueue.build(foundItem, levelStats);
                    }
                }

                i = 0;
                while (i < zoo.attractions.length) {
                    i++;
                }

                // All layers are rebuilt from the freshly resized arrays before the interactive
                // state is entered.
                GameScene.rebuildLayerOne();
                GameScene.rebuildLayerTwo();
                GameScene.rebuildLayerThree();
                GameScene.refreshSprites();
                GameScene.setMode(GameScene.MODE_ON);
                setState(7);
                return;
            // Entry actions of states 4 to 6 set a once-only save flag and push a tutorial screen.
            // update() returns to state 7 once the screen stack is empty.
            case 4:
                SaveData.setFlag(8, true);
                ScreenManager.push(new LevelScreen2(3));
                return;
            case 5:
                SaveData.setFlag(9, true);
                ScreenManager.push(new LevelScreen2(4));
                return;
            case 6:
                SaveData.setFlag(7, true);
                ScreenManager.push(new LevelScreen2(2));
                return;
            case 7:
                // A first-time player with no lot.score gets tutorial 6. State 6 sets flag 7, so
                // it shows once.
                if (!SaveData.getFlag(7)) {
                    if (zoo.lot.score <= 0) {
                        setState(6);
                        return;
                    }
                }

                // The first entry after reset() switches to track 1 and returns; later entries do
                // nothing.
                if (!hintShown) {
                    MusicPlayer.switchTrack(1, 0, true, true);
                    MusicPlayer.stopAll();
                    hintShown = true;
                    return;
                }

                return;
            default:
                break;
        }
    }

    /**
     * Clears attraction attractionId, removing its scene entities and freeing the first nest tied
     * to it. It then rebuilds it as type level through placeAnimal without a service call, and
     * finally sends a single replaceAttraction call.
     */
    public static void unplaceAnimal(int level, int attractionId) {
        MusicPlayer.switchTrack(4, 0, true, true);
        MusicPlayer.stopAll();
        ActionQueue.scheduleWithDefault(1385);
        GameScene.removeEntities(attractionId);
        zoo.attractions[attractionId].attractionType = 0;
        zoo.attractions[attractionId].timestamp = 0L;
        zoo.attractions[attractionId].isUnderConstruction = false;

        // Only the first nest with this attractionNr is freed.
        for (int i = 0; i < zoo.nests.length; i++) {
            if (zoo.nests[i].attractionNr == attractionId) {
                zoo.nests[i].attractionNr = -1;
                zoo.nests[i].animalType = -1;
                break;
            }
        }

        GameScene.rebuildLayerOne();
        placeAnimal(level, attractionId, false);
        CurrencyTracker.enqueue(ServiceConfig.zooService.replaceAttraction(ServiceConfig.dataSet.sessionId, level, attractionId));
    }

    /**
     * Called once per frame. It reports event 9 to the minigame manager, with 0 on the frame after
     * a right-button tap and -1 on every other frame. It then advances the state machine and
     * publishes whether music is playing.
     */
    public static void update() {
        boolean running = false;
        if (pendingAction) {
            MinigameManager.handleEvent(9, 0);
            MinigameManager.requestFinish();
            pendingAction = false;
        } else {
            MinigameManager.handleEvent(9, -1);
        }

        switch (state) {
            case 0:
                MusicPlayer.initRandom();
                // Loading waits until the service queue is empty, so queued changes are sent
                // before the zoo is fetched again.
                if (CurrencyTracker.isQueueEmpty()) {
                    setState(1);
                }
                break;
            case 1:
                MusicPlayer.initRandom();
                if (zooLoader.isFinished()) {
                    long currentTime = CurrencyTracker.getElapsedSeconds();
                    long startTime = stateTime;

                    // A finished load with no value restarts the task, so state 1 retries without
                    // limit.
                    if (zooLoader.isReady()) {
                        zoo = (ZooCache) zooLoader.value;
                        playAmbience();
                        // The template is reused only when the new zoo has the cacheNr it was
                        // loaded for and it is still held. Otherwise state 2 loads it again.
                        if (loadedZooId == zoo.cacheNr && zooTemplate != null) {
                            setState(3);
                        } else {
                            setState(2);
                        }
                    } else {
                        zooLoader.start();
                        stateTime = CurrencyTracker.getElapsedSeconds();
                    }
                }
                break;
            case 2:
                MusicPlayer.initRandom();
                if (templateLoader.isFinished()) {
                    // A failed template load closes the view.
                    if (!templateLoader.isReady()) {
                        setState(9);
                        break;
                    }

                    zooTemplate = (GameData2) templateLoader.value;

                    // Halves each slot's posX and posY with integer division, so 7
                    // becomes 3. A template reused for the same cacheNr skips this, so values are
                    // not halved twice.
                    if (ServiceConfig.pendingSync) {
                        for (int slotIdx = 0; slotIdx < zooTemplate.slots.length; slotIdx++) {
                            LevelStats slot = zooTemplate.slots[slotIdx];
                            slot.posX /= 2;
                            slot.posY /= 2;
                        }
                    }

                    setState(3);
                }
                break;
            case 4:
            case 5:
            case 6:
                // A tutorial state ends once every pushed screen has closed.
                if (ScreenManager.isEmpty()) {
                    setState(7);
                }
                break;
            case 7:
                // Volume follows the player's level on every frame of the interactive state.
                playAmbience();
                break;
            case 8:
                if (!MusicPlayer.isRunning()) {
                    setState(9);
                }
                break;
            default:
                break;
        }

        // Music counts as running if either the player or its background is active.
        if (MusicPlayer.isRunning() || MusicPlayer.isBackgroundActive()) {
            running = true;
        }

        GameScreen.setMusicState(running);
    }

    /**
     * When several shops share shopNr == slot, the last one is used. Likewise the last kind-0
     * template shop item wins, and shopItemId stays 0 when none match.
     */
    public static void assignAnimalSlot(int animal, int slot) {
        int shopIdx = -1;
        short shopItemId = 0;
        MusicPlayer.switchTrack(16, 0, true, true);
        MusicPlayer.stopAll();
        ActionQueue.scheduleWithDefault(1385);
        CurrencyTracker.enqueue(ServiceConfig.zooService.buildShop(ServiceConfig.dataSet.sessionId, animal, slot));

        for (int i = 0; i < zoo.shops.length; i++) {
            if (zoo.shops[i].shopNr == slot) {
                shopIdx = i;
            }
        }

        // A shop with shopNr == slot must exist, because shopIdx is used unguarded. It becomes
        // type animal, under construction until now + the template shop's buildTime.
        zoo.shops[shopIdx].shopType = (short) animal;
        zoo.shops[shopIdx].finishTime = CurrencyTracker.getElapsedSeconds() + zooTemplate.shops[animal].buildTime;
        zoo.shops[shopIdx].isUnderConstruction = true;
        GameScene.rebuildLayerTwo();

        for (int j = 0; j < zooTemplate.shopItems.length; j++) {
            if (zooTemplate.shopItems[j].shopType == animal && zooTemplate.shopItems[j].featureId == 0) {
                shopItemId = (short) j;
            }
        }

        // The new pair gets no shopItems entry of its own until appended, and it is placed at spot
        // slot with the default item found above.
        SizePair sizePair = new SizePair();
        sizePair.shopNr = (short) slot;
        sizePair.itemType = shopItemId;
        appendSpot(sizePair);
        GameScene.rebuildLayerThree();
    }

    public static void buyLot() {
        CurrencyTracker.enqueue(ServiceConfig.zooService.buildLot(ServiceConfig.dataSet.sessionId));
        // The lot count is raised first, so price and build time come from the entry for the new
        // count. Until finishTime passes, the resize methods leave out the newest four positions.
        zoo.lot.lotId++;

        // zooTemplate.lots is indexed by the new lot count. Example: going from lotId 1 to 2
        // prices and times the purchase from lots[2]. The attraction and shop arrays are not
        // resized here; refreshView does that.
        AttractionStats attrStats = zooTemplate.lots[zoo.lot.lotId];
        zoo.lot.finishTime = CurrencyTracker.getElapsedSeconds() + attrStats.buildTime;
        // The lot's crown, ruby and sapphire costs are charged through sellItems, which also
        // raises lot.score.
        sellItems(attrStats.crownCost, attrStats.rubyCost, attrStats.sapphireCost, "Bought new zoo lot");
        ActionQueue.scheduleWithDefault(1385);
    }

    /**
     * Puts shop item shopItemIdx into shop spot height. If the first pair at that spot already
     * holds that item, it returns after the sounds. A pair at the spot must exist, because oldIdx
     * is used unguarded.
     */
    public static void swapAnimalSpot(int shopItemIdx, int height) {
        int oldIdx = -1;
        int freeIdx = -1;
        MusicPlayer.switchTrack(18, 0, true, true);
        MusicPlayer.setChannelParam(0, zooTemplate.shopItems[shopItemIdx].shopType);
        MusicPlayer.stopAll();
        ActionQueue.scheduleWithDefault(1385);

        for (int i = 0; i < zoo.shopItems.length; i++) {
            SizePair pair = zoo.shopItems[i];
            if (pair.shopNr == height) {
                if (pair.itemType == shopItemIdx) {
                    return;
                }
                oldIdx = i;
                break;
            }
        }

        for (int i = 0; i < zoo.shopItems.length; i++) {
            SizePair pair = zoo.shopItems[i];
            if (pair.shopNr < 0 && pair.itemType == shopItemIdx) {
                freeIdx = i;
                break;
            }
        }

        // The previous pair loses its spot (shopNr -1). A free pair of the same item is reused,
        // else a new one is appended.
        zoo.shopItems[oldIdx].shopNr = -1;

        boolean swapped = freeIdx >= 0;

        if (swapped) {
            zoo.shopItems[freeIdx].shopNr = (short) height;
        } else {
            SizePair[] arr = zoo.shopItems;
            SizePair pair = new SizePair();
            pair.shopNr = (short) height;
            pair.itemType = (short) shopItemIdx;
            appendSpot(pair);
        }

        int shopIdx = -1;

        for (int i = 0; i < zoo.shops.length; i++) {
            if (zoo.shops[i].shopNr == height) {
                shopIdx = i;
            }
        }

        // The last shop with shopNr == height restarts its timer at now + the item's payoutTime,
        // and the swap is reported with whether a free pair was reused.
        zoo.shops[shopIdx].finishTime = CurrencyTracker.getElapsedSeconds() + zooTemplate.shopItems[shopItemIdx].payoutTime;
        CurrencyTracker.enqueue(ServiceConfig.zooService.buildShopItem(ServiceConfig.dataSet.sessionId, height, shopItemIdx, swapped));

        for (int i = 0; i < zoo.shopItems.length; i++) {
            if (zoo.shopItems[i].shopNr == height) {
                zoo.shopItems[i].itemType = (short) shopItemIdx;
                break;
            }
        }

        GameScene.rebuildLayerThree();
    }

    /**
     * Re-applies the lot-based sizing and redraws layers one and two. Calling it after a bought
     * lot's finishTime passes adds that lot's four positions.
     */
    public static void refreshView() {
        resizeLots();
        resizeItemSlots();
        GameScene.rebuildLayerOne();
        GameScene.rebuildLayerTwo();
    }

    /**
     * Arms move mode both here and in ZooLayout, and mirrors it on the sound toggle.
     */
    public static void enableMoveMode() {
        moveMode = true;
        ZooLayout.setEnabled(true);
        GameScreen.setSoundToggle(moveMode);
    }

    private static void resizeLots() {
        // Four positions per owned lot. With lotId 2 this gives 12, or 8 while the newest lot's
        // finishTime is still in the future. Each attraction goes to the index given by its attractionNr,
        // so attraction numbers must be unique and below this size. Unused positions get a blank record
        // carrying their own index.
        int newSize = (zoo.lot.lotId + 1) * 4;
        if (zoo.lot.finishTime > CurrencyTracker.getElapsedSeconds()) {
            newSize -= 4;
        }

        ZooTimedFlagsCopy[] newAttractions = new ZooTimedFlagsCopy[newSize];

        int i;
        for (i = 0; i < zoo.attractions.length; i++) {
            newAttractions[zoo.attractions[i].attractionNr] = zoo.attractions[i];
        }

        for (i = 0; i < newAttractions.length; i++) {
            if (newAttractions[i] == null) {
                newAttractions[i] = new ZooTimedFlagsCopy();
                newAttractions[i].attractionNr = (short) i;
            }
        }

        zoo.attractions = newAttractions;
    }

    private static void resizeItemSlots() {
        // Same sizing rule as resizeLots, so shops and attractions stay the same length. Shops are
        // keyed by shopNr.
        int newSize = (zoo.lot.lotId + 1) * 4;
        if (zoo.lot.finishTime > CurrencyTracker.getElapsedSeconds()) {
            newSize -= 4;
        }

        LotRecord[] newShops = new LotRecord[newSize];

        int i;
        for (i = 0; i < zoo.shops.length; i++) {
            newShops[zoo.shops[i].shopNr] = zoo.shops[i];
        }

        for (i = 0; i < newShops.length; i++) {
            if (newShops[i] == null) {
                newShops[i] = new LotRecord();
                newShops[i].shopNr = (short) i;
            }
        }

        zoo.shops = newShops;
    }

    /**
     * Maps the player's level to a music volume: 0 at level 0, 1 for levels 1 to 4, 2 for levels 5
     * to 10 and 3 from level 11 up. Example: level 7 gives 2. With no zoo it changes nothing.
     */
    private static void playAmbience() {
        if (zoo != null) {
            int level = CurrencyTracker.getLevelForStat(zoo.lot.score);
            if (level == 0) {
                MusicPlayer.setMusicVolume(0);
            } else if (level < 5) {
                MusicPlayer.setMusicVolume(1);
            } else if (level < 11) {
                MusicPlayer.setMusicVolume(2);
            } else {
                MusicPlayer.setMusicVolume(3);
            }
        }
    }
}
