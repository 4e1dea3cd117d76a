/*
 * Holds the zoo-lot game's shared static state and moves it through a numbered state machine.
 * reset enters state 0, and update, called every tick, polls each stage in turn: load the player's
 * zoo (1), load the map definitions when needed (2), build the local arrays and draw order (3),
 * then show the main view (7). Tutorial states 4 to 6 push a tutorial screen and return to 7 once
 * the screen stack is empty. handleTap routes taps in state 7 to HUD actions, map sprites and
 * screens. The mutating methods change the shared zoo arrays in place and submit the matching
 * request through CurrencyLedger, so most of them need state 3 to have run first.
 */
package app.zoo.lot;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.SaveStorage;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.game.soap.AnimalType;
import app.game.soap.AttractionData;
import app.game.soap.ItemEntry;
import app.game.soap.LevelRecord;
import app.game.soap.LongShortCopy;
import app.game.soap.LongShortRecord;
import app.game.soap.LotCosts;
import app.game.soap.ShopDef;
import app.game.soap.SmallPair;
import app.game.soap.ZooEntities;
import app.game.soap.ZooStateData;
import app.game.soap.ZooTally;
import app.geom2.Vector2i;
import app.minigame2.MinigameManager;
import app.scene.layers.DrawOrderSorter;
import app.scene.layers.GameMap;
import app.scene.layers.HudPanel;
import app.scene.layers.ZooLayoutManager;
import app.scene.layers.ZooShopManager;
import app.game.view.map.scroll.ScrollController;
import app.screen.ScreenManager;
import app.synth.song.SongPlayer;
import app.task.ObjectTask;
import app.ui.screen4.ShopScreen;
import app.ui.screen4.TutorialScreen;
import app.zoo.build2.ConfirmBuyScreen;
import app.zoo.build2.ConfirmSaleScreen;
import app.zoo.build2.NestGridScreen;
import app.zoo.build2.PrepScreen;
import app.zoo.build2.ShopListScreen;
import app.zoo.build2.ShopUpgradeScreen;
import app.zoo.build2.ZooAnimalBuildScreen;
import app.zoo.build2.ZooHubScreen;
import app.zoo.build2.ZooLotConstructionScreen;
import app.zoo.build2.ZooLotSelectScreen;
import app.zoo.build2.ZooPlacementScreen;

public final class Game {
    /**
     * Current state. 0 waits for the ledger queue, 1 loads the zoo, 2 loads the map, 3 builds, 4
     * to 6 are tutorials, 7 is the main view, 8 waits for music to stop, and 9 is what isRunning
     * reports.
     */
    private static int state;
    /**
     * cacheNr of the zoo whose map definitions were last requested. State 1 compares it with the
     * fresh zoo to decide whether zooMap must be fetched again.
     */
    private static long lastZooId;
    /**
     * Request for the player's zoo. State 1 polls it and restarts it after each failure.
     */
    private static ObjectTask zooLoader;
    /**
     * Player data from the server. zooMap holds the definitions, indexed by the type numbers
     * stored in this data.
     */
    public static ZooEntities zoo;
    public static ZooStateData zooMap;
    /**
     * Set in state 3 and cleared by reset. findNextLevel and handleTap do nothing until it is set.
     */
    public static boolean zooReady;
    /**
     * One row per attraction type with up to 8 slot definitions, indexed by slotId. Readers stop
     * at the first null, so only the slots before the first gap in a row are used.
     */
    private static LotCosts[][] itemGrid;
    private static int previousState;
    /**
     * Time at which the zoo request was last started or restarted.
     */
    private static long stateTimestamp;
    /**
     * Request for the map definitions, polled in state 2.
     */
    private static ObjectTask lotLoader;
    /**
     * Set by a tap on the right HUD panel. The next update consumes it, sending event 9 with 0
     * instead of -1 and marking a score as pending.
     */
    public static boolean needsRefresh;
    /**
     * Armed by a tap on the left HUD panel. The next tap on a lot wall with a nonzero attraction
     * index collects and removes that lot instead of doing the normal action, which also disarms
     * it.
     */
    private static boolean hintShown;
    /**
     * Set by enterMoveMode. The next tap in state 7 is handled by the move branch, which then
     * clears it.
     */
    private static boolean moveMode;
    /**
     * Makes the track switch on entering state 7 happen only once between resets.
     */
    private static boolean introShown;

    /**
     * Passed to SongPlayer.load each time state 1 is entered.
     */
    private static short[] keyTableA = {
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

    /**
     * Passed with its length to MusicSequencer.startSequence by reset.
     */
    private static short[] keyTableB = {
            15858, 15859, 15860, 15861, 15862, 15863, 15864, 15865,
            15866, 15867, 15868, 15869, 15871, 15872, 15873, 15874,
            15875, 15876, 15877, 15878, 15870, 13261
    };

    /**
     * Returns the lot score rather than a currency balance, and 0 while no zoo has been loaded.
     */
    public static int getCoins() {
        return zoo == null ? 0 : zoo.lot.score;
    }

    /**
     * This counts unplaced items, meaning a negative attractionNr, whose item id equals
     * target.featureId and whose type equals target.type. It requires a loaded zoo.
     */
    public static int countFreeItems(ZooTally target) {
        int typeId = target.featureId;
        int variantId = target.type;
        int matches = 0;

        for (int index = 0; index < zoo.items.length; index++) {
            ItemEntry entry = zoo.items[index];

            if (entry.itemId != typeId || entry.itemType != variantId || entry.attractionNr >= 0) {
                continue;
            }

            matches++;
        }

        return matches;
    }

    /**
     * Counts the zoo's shop pairs whose key equals shop.shopId and whose slot is negative, meaning
     * they are not assigned to a slot. switchOccupant frees a pair by setting its slot to -1. A
     * loaded zoo is required.
     */
    public static int countFreeShopSlots(ShopDef shop) {
        int shopId = shop.shopId;
        int matches = 0;

        for (int index = 0; index < zoo.shopItems.length; index++) {
            SmallPair pair = zoo.shopItems[index];
            int countB = pair.key;

            if (countB != shopId || pair.slot >= 0) {
                continue;
            }

            matches++;
        }

        return matches;
    }

    /**
     * Finds the highest-tier animal recorded on the given lot, then returns the definition in the
     * same group with the next tier. For example, records of tier 1 and tier 2 in group 3 give the
     * group 3, tier 3 definition, or null if none exists.
     */
    public static AnimalType findNextLevel(int lotNrToCheck) {
        if (!zooReady) {
            return null;
        }

        // The search starts from definition 0, so a lot with no records is treated as having that
        // definition as its base.
        AnimalType type = zooMap.animals[0];

        for (int index = 0; index < zoo.animals.length; index++) {
            // Check what is in the nest
            int lotNr = zoo.animals[index].attractionNr;
            if (lotNr == lotNrToCheck) {
                short animalNr = zoo.animals[index].animalType;
                // Using >= lets a later record of equal tier replace an earlier one.
                if (zooMap.animals[animalNr].tier >= type.tier) {
                    type = zooMap.animals[animalNr];
                }
            }
        }

        for (int index = 0; index < zooMap.animals.length; index++) {
            if (zooMap.animals[index].group == type.group && zooMap.animals[index].tier == type.tier + 1) {
                return zooMap.animals[index];
            }
        }

        // When nothing was found we are at the most top level
        return null;
    }

    public static ZooEntities getZoo() {
        return zoo;
    }

    /**
     * Starts the keyTableB sequence, clears all per-session flags and reinitialises the map. State
     * 0 then waits in update until the CurrencyLedger queue is empty before loading.
     */
    public static void reset() {
        MusicSequencer.startSequence(keyTableB.length, keyTableB, -1, 20, 3);
        hintShown = false;
        moveMode = false;
        introShown = false;
        zooReady = false;
        needsRefresh = false;
        GameMap.init();
        setState(0);
    }

    /**
     * Passes the index straight to ZooShopManager.finishShop.
     */
    public static void showPanel(int index) {
        ZooShopManager.finishShop(index);
    }

    /**
     * Handles a tap in map coordinates, but only once the zoo is ready and only in state 7. Every
     * HUD hit test is checked separately rather than with else-if, so a tap over overlapping areas
     * can run several actions. The map is probed only when no HUD area matched, in a fixed order:
     * door, overlay, blocked area, sign, shop spot, entity, tile, plate, and finally lot wall.
     */
    public static void handleTap(int tapX, int tapY) {
        if (!zooReady) {
            return;
        }

        for (int index = 0; index < zoo.attractions.length; index++) {
        }

        if (state == 7) {
            // In move mode a tap on a wall with a positive attraction index opens the lot select
            // screen with false. Any tap, hit or miss, ends move mode and hides the layout.
            if (moveMode) {
                // Check what to do when the screen was tapped in the map
                WallSprite wall = GameMap.wallAt(tapX, tapY);
                if (wall != null) {
                    int attractionIndex = wall.getAttractionIndex();
                    if (attractionIndex > 0) {
                        MusicSequencer.switchTrack(2, 0, true, true);
                        MusicSequencer.stopMusic();

                        ScreenManager.push(new ZooLotSelectScreen(wall.getZooId(), false));
                    }
                }

                moveMode = false;
                ZooLayoutManager.setVisible(false);
                HudPanel.selectTab(moveMode);
            } else {
                boolean handled = false;
                if (HudPanel.isOverShadowIcon(tapX, tapY)) {
                    ScreenManager.push(new ShopScreen());
                    handled = true;
                }

                if (HudPanel.isOverArrowLeft(tapX, tapY)) {
                    ScrollController.resetScrollX();
                    handled = true;
                }

                if (HudPanel.isOverArrowRight(tapX, tapY)) {
                    ScrollController.centerX();
                    handled = true;
                }

                if (HudPanel.isOverLeftPanel(tapX, tapY)) {
                    ActionQueue.registerDefault(1272);
                    hintShown = true;
                    handled = true;
                }

                if (HudPanel.isOverTabBar(tapX, tapY)) {
                    ActionQueue.registerDefault(1261);
                    ScreenManager.push(new ZooHubScreen());
                    handled = true;
                }

                if (HudPanel.isOverRightPanel(tapX, tapY)) {
                    needsRefresh = true;
                    handled = true;
                }

                if (!handled) {
                    // Check for specific taps in the map itself (other than scrollable surface)
                    DoorSprite door = GameMap.doorAt(tapX, tapY);
                    if (door != null) {
                        // A random row and column pick the door's pairFrames entry to queue. The
                        // sprite frame is row + 1, so frame 0 is never chosen here.
                        int row = MersenneRandom.nextRange(0, door.pairFrames.length - 1);
                        int column = MersenneRandom.nextRange(0, door.pairFrames[row].length - 1);
                        ActionQueue.registerDefault(door.pairFrames[row][column]);
                        door.sprite.setFrame(row + 1);

                        // The reward grows with level but stays below the multiplier plus one. For
                        // example, multiplier 20 and level 10 give 20 * 10 / 20 = 10, truncated
                        // after adding 1 to 11. Level 0 always gives 1.
                        int points = CurrencyLedger.getLevelForScore(zoo.lot.score);
                        double scaled = zooMap.settings.scoreMultiplier * ((double) points / (10.0D + (double) points));
                        points = (int) (scaled + 1.0D);

                        // The label is drawn at the sprite position minus the door position.
                        Vector2i labelPosition = door.sprite.getPosition();
                        labelPosition.x = labelPosition.x - door.position.x;
                        labelPosition.y = labelPosition.y - door.position.y;

                        HudLabels.addScoreLabel(points, labelPosition.x, labelPosition.y);
                        // The feed request goes to the server while the points are logged locally.
                        // zoo.lot.score is not changed here.
                        CurrencyLedger.submitImmediate(ServerConfig.zooService.feed(ServerConfig.gameData.playerId, 1));
                        CurrencyLedger.logCurrencyChange(points, 0, 0, "");
                    } else if (GameMap.isOverlayAt(tapX, tapY)) {
                        // The overlay starts tutorial state 6, which sets flag 7 and pushes
                        // tutorial screen 2.
                        setState(6);
                    } else if (GameMap.isBlockedAt(tapX, tapY)) {
                        ScreenManager.push(new ZooLotConstructionScreen());
                    } else {
                        WallSprite sign = GameMap.signAt(tapX, tapY);
                        if (sign != null) {
                            sign.onInteract();
                        } else {
                            ZooShopSpot shopSpot = GameMap.unitAt(tapX, tapY);
                            if (shopSpot != null) {
                                int shopIndex = shopSpot.getShopIndex();
                                // A spot with variant 0 or below opens the shop list. On the first
                                // such visit with no shop items and flag 9 unset, tutorial state 5
                                // is also started.
                                if (shopSpot.getVariant() <= 0) {
                                    ScreenManager.push(new ShopListScreen(shopIndex));
                                    if (!SaveStorage.getFlag(9) && zoo.shopItems.length <= 0) {
                                        setState(5);
                                    }
                                } else if (shopSpot.checkComplete()) {
                                    if (shopSpot.isTimeUp()) {
                                        shopSpot.finishBuilding();
                                    } else {
                                        ScreenManager.push(new ConfirmSaleScreen(shopSpot));
                                    }
                                } else if (shopSpot.isTimeUp()) {
                                    shopSpot.collectProduce();
                                } else {
                                    ScreenManager.push(new ShopUpgradeScreen(shopIndex));
                                }
                            } else {
                                Entity entity = GameMap.entityAt(tapX, tapY);
                                if (entity != null) {

                                    // A hungry entity opens the prep screen; any other entity
                                    // opens the placement screen.
                                    if (entity.isHungry()) {
                                        ScreenManager.push(new PrepScreen(entity));
                                    } else {
                                        ScreenManager.push(new ZooPlacementScreen(entity));
                                    }
                                } else {
                                    ZooLotController tile = GameMap.tileAt(tapX, tapY);
                                    if (tile != null) {
                                        tile.onTap();
                                    } else {
                                        WallSprite plate = GameMap.plateAt(tapX, tapY);
                                        if (plate != null) {
                                            int plateZooId = plate.getZooId();
                                            // The plate's zoo id is used as the lot number. A
                                            // house opens the build screen with -1. Any other next
                                            // level opens the nest grid, plus tutorial state 4 the
                                            // first time, while flag 8 is unset.
                                            AnimalType next = findNextLevel(plateZooId);
                                            if (next != null) {
                                                if (next.isHouse) {
                                                    ScreenManager.push(new ZooAnimalBuildScreen(plateZooId, next, -1));
                                                } else {
                                                    ScreenManager.push(new NestGridScreen(plateZooId, next));
                                                    if (!SaveStorage.getFlag(8)) {
                                                        setState(4);
                                                    }
                                                }
                                            }
                                        } else {
                                            WallSprite lotWall = GameMap.wallAt(tapX, tapY);
                                            if (lotWall != null) {
                                                int lotAttractionIndex = lotWall.getAttractionIndex();
                                                // Attraction index 0 opens the lot select screen
                                                // with true. Otherwise an armed hint collects and
                                                // removes the lot, and failing that, a wall that
                                                // passes checkComplete either asks to buy the
                                                // remaining cost or finishes when nothing remains.
                                                if (lotAttractionIndex == 0) {
                                                    MusicSequencer.switchTrack(2, 0, true, true);
                                                    MusicSequencer.stopMusic();

                                                    ScreenManager.push(new ZooLotSelectScreen(lotWall.getZooId(), true));
                                                } else if (hintShown) {
                                                    hintShown = false;
                                                    int lotZooId = lotWall.getZooId();

                                                    CurrencyLedger.submitImmediate(ServerConfig.zooService.collectItem(ServerConfig.gameData.playerId, lotZooId));
                                                    GameMap.removeByType(lotZooId);
                                                    ActionQueue.registerDefault(1332);
                                                } else if (lotWall.checkComplete()) {
                                                    if (lotWall.getRemainingCost() > 0) {
                                                        ScreenManager.push(new ConfirmBuyScreen(lotWall));
                                                    } else {
                                                        lotWall.finishAttraction();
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
     * Replaces the item in one attraction slot with another kind. It finds the entry now placed
     * there and returns if it is already that kind. It then unplaces that entry and reuses an
     * unplaced entry of the requested kind, or creates one whose timer starts now. The moved flag
     * tells the server which of the two happened, and the draw order entry is swapped last. A
     * placed entry must exist in that slot, and matching slot and item definitions must exist, or
     * the lookups below fail.
     */
    public static void relocateItem(int attractionNr, int slotNr, int itemType, int itemId, int itemUniqueId) {
        MusicSequencer.switchTrack(3, 0, true, true);
        MusicSequencer.stopMusic();

        int itemF = -1;
        for (int index = 0; index < zoo.items.length; index++) {
            ItemEntry entry = zoo.items[index];
            if (entry.attractionNr != attractionNr || entry.slotId != slotNr) {
                continue;
            }

            if (entry.itemType == itemType && entry.itemId == itemId) {
                // New item is equal to old
                return;
            }

            itemF = index;
            break;
        }

        ItemEntry oldEntry = zoo.items[itemF];

        // Slot definitions are matched by the attraction definition's typeId and the old entry's
        // slotId, not by the attraction type itself.
        short attractionIndex = zoo.attractions[attractionNr].attractionType;
        int typeF = zooMap.attractions[attractionIndex].typeId;
        short slotId = oldEntry.slotId;
        LotCosts slotCosts = null;

        for (int zimIndex = 0; zimIndex < zooMap.slots.length; zimIndex++) {
            if (zooMap.slots[zimIndex].attractionIndex != typeF || zooMap.slots[zimIndex].slotId != slotId) {
                continue;
            }
            slotCosts = zooMap.slots[zimIndex];
            break;
        }

        ZooTally itemInfo = null;
        for (int infoIndex = 0; infoIndex < zooMap.items.length; infoIndex++) {
            // Item definitions are matched on type, featureId and rubyCost against itemUniqueId.
            // itemInfo is read only when a new entry must be created.
            if (zooMap.items[infoIndex].type != itemType || zooMap.items[infoIndex].featureId != itemId || zooMap.items[infoIndex].rubyCost != itemUniqueId) {
                continue;
            }
            itemInfo = zooMap.items[infoIndex];
            break;
        }

        int freeIndex = -1;
        for (int searchIndex = 0; searchIndex < zoo.items.length; searchIndex++) {
            ItemEntry candidate = zoo.items[searchIndex];
            if (candidate.attractionNr >= 0 || candidate.itemType != itemType || candidate.itemId != itemId) {
                continue;
            }

            freeIndex = searchIndex;
            break;
        }

        ItemEntry target = null;
        // The old entry is unplaced by setting attractionNr to -1, which makes it countable by
        // countFreeItems and reusable by later calls.
        zoo.items[itemF].attractionNr = -1;
        boolean moved = freeIndex >= 0;
        if (moved) {
            target = zoo.items[freeIndex];
            target.attractionNr = (short) attractionNr;
            target.slotId = (short) slotNr;
        } else {
            // No unplaced item of this kind exists, so a new one is created
            target = new ItemEntry();
            target.attractionNr = (short) attractionNr;
            target.itemId = (short) itemId;
            target.itemType = (short) itemType;
            target.slotId = (short) slotNr;
            // A new item starts its timer from itemInfo.buildTime seconds.
            target.finishTime = CurrencyLedger.getElapsedSeconds() + itemInfo.buildTime;
            addItem(target);
        }

        LotCosts placedCosts = slotCosts;
        CurrencyLedger.submitImmediate(ServerConfig.zooService.relocateItem(ServerConfig.gameData.playerId, attractionNr, slotNr, itemType, itemId, itemUniqueId, moved));
        // Remove attraction item itself from sorting
        int sortSlotId = placedCosts.slotId;

        // Removes the first sorted element whose slot id equals attractionNr and whose info slotId
        // equals the slot definition's. The cast requires every sorted element to be an Entity.
        for (int sortIndex = 0; sortIndex < DrawOrderSorter.sortedElements.size(); sortIndex++) {
            Entity sortedEntity = (Entity) DrawOrderSorter.sortedElements.get(sortIndex);
            if (attractionNr != sortedEntity.getSlotId() || sortSlotId != sortedEntity.getAnimalInfo().slotId) {
                continue;
            }

            DrawOrderSorter.sortedElements.removeAt(sortIndex);
            break;
        }

        // Add zooitem to sorting
        DrawOrderSorter.addSorted(target, placedCosts);
    }

    /**
     * Deducts all three currencies from the player's data and logs the ruby and sapphire spends.
     * It then adds score by dividing each amount by its divisor with integer division; the
     * divisors must be non-zero. For example, 250 coins with divisor 100 give 2 and 3 rubies with
     * divisor 5 give 0, so the score rises by 2. Spending 50 coins alone gives 0, which is raised
     * to 1.
     */
    public static void applyPurchase(int coins, int rubies, int sapphires, String reason) {
        ServerConfig.gameData.coins -= coins;
        ServerConfig.gameData.rubies -= rubies;
        ServerConfig.gameData.sapphires -= sapphires;

        CurrencyLedger.logRubySpend(rubies, reason);
        CurrencyLedger.logSapphireSpend(sapphires, reason);

        int score = coins / zooMap.settings.coinDivisor + rubies / zooMap.settings.rubyDivisor + sapphires / zooMap.settings.sapphireDivisor;
        if (score == 0 && coins > 0) {
            score = 1;
        }

        zoo.lot.score = score + zoo.lot.score;
    }

    /**
     * Places an attraction type on a lot slot and creates its items and first animal record
     *
     * @param attractionType attraction type that is placed on the slot
     * @param slotIndex      slot that receives the attraction
     * @param notifyServer   whether the placement is sent to the server
     */
    public static void assignOccupant(int attractionType, int slotIndex, boolean notifyServer) {
        MusicSequencer.switchTrack(4, 0, true, true);
        MusicSequencer.stopMusic();

        ActionQueue.registerDefault(1385);
        if (notifyServer) {
            CurrencyLedger.submitImmediate(ServerConfig.zooService.placeAnimal(ServerConfig.gameData.playerId, attractionType, slotIndex));
        }

        // The slot takes the new type and a finish time of now plus the type's build time. Walls
        // are reloaded so the map shows the construction.
        zoo.attractions[slotIndex].attractionType = (short) attractionType;
        zoo.attractions[slotIndex].finishTime = CurrencyLedger.getElapsedSeconds() + zooMap.attractions[attractionType].buildTime;
        zoo.attractions[slotIndex].isUnderConstruction = true;
        GameMap.loadWalls();

        // One item entry is created per slot definition in the type's itemGrid row, up to the
        // first gap. Each is added both to the draw order and to zoo.items.
        LotCosts[] gridRow = itemGrid[attractionType];

        for (int gridIndex = 0; gridIndex < gridRow.length; gridIndex++) {
            LotCosts costs = gridRow[gridIndex];
            if (costs == null) {
                break;
            }

            ItemEntry entry = new ItemEntry();
            entry.attractionNr = (short) slotIndex;
            entry.slotId = (short) costs.slotId;
            entry.itemId = (short) costs.itemId;
            entry.itemType = (short) costs.itemType;

            DrawOrderSorter.addSorted(entry, costs);
            addItem(entry);
        }

        // The first tier 0 animal whose group equals the attraction type becomes the occupant. If
        // none exists, definition 0 is used.
        int firstAnimal = 0;

        for (int animalIndex = 0; animalIndex < zooMap.animals.length; animalIndex++) {
            if (zooMap.animals[animalIndex].tier != 0 || zooMap.animals[animalIndex].group != attractionType) {
                continue;
            }

            firstAnimal = animalIndex;
            break;
        }

        LongShortRecord record = new LongShortRecord();
        record.animalType = (short) firstAnimal;
        record.attractionNr = (short) slotIndex;
        // The occupant record is dated now with isDelivered true. assignHouse instead dates its
        // record at build completion with isDelivered false.
        record.finishTime = CurrencyLedger.getElapsedSeconds();
        record.isDelivered = true;

        addRecord(record);
        // The new record is also handed to ZooShopManager.
        ZooShopManager.addShop(record);
    }

    /**
     * Assign an animal type to a slot in a nest
     *
     * @param attractionNr attraction in which the animal was assigned to
     * @param animalType   animal that is (actually) assigned to
     * @param slotIndex    slot in which the animal was assigned to
     */
    public static void assignHouse(int attractionNr, AnimalType animalType, int slotIndex) {
        CurrencyLedger.submitImmediate(ServerConfig.zooService.assignHouse(ServerConfig.gameData.playerId, attractionNr, slotIndex));

        LongShortRecord record = new LongShortRecord();
        record.animalType = (short) animalType.id;
        record.attractionNr = (short) attractionNr;
        // The record finishes after the animal's build time, counted from now.
        record.finishTime = CurrencyLedger.getElapsedSeconds() + ((long) animalType.buildTime);
        record.isDelivered = false;
        addRecord(record);
        ZooShopManager.addShop(record);

        // Only a non-house animal touches the nests. The first nest whose slotId matches is
        // pointed at this attraction and animal type, and the method returns there.
        if (!animalType.isHouse) {
            for (int nestIndex = 0; nestIndex < zoo.nests.length; nestIndex++) {
                if (zoo.nests[nestIndex].slotId == slotIndex) {
                    zoo.nests[nestIndex].typeId = (short) animalType.id;
                    zoo.nests[nestIndex].animalSlot = (short) attractionNr;
                    return;
                }
            }
        }
    }

    /**
     * Ends an entity's build time early and charges rubies for it. The remaining time is read
     * before resetReadyTime, so the price is based on the time that was left. The matching zoo
     * item's finishTime is set to 0, and the cost comes from getRewardForSeconds using
     * secondsPerSkip, charged through applyPurchase so the score also rises.
     */
    public static void skipItem(Entity entity) {
        int remainingSeconds = (int) entity.getRemainingTime();
        entity.resetReadyTime();

        ItemEntry[] zooitems = zoo.items;

        for (int itemIndex = 0; itemIndex < zooitems.length; itemIndex++) {
            LotCosts info = entity.getAnimalInfo();
            if (zooitems[itemIndex].attractionNr != entity.getSlotId() || zooitems[itemIndex].slotId != (short) info.slotId) {
                continue;
            }

            zooitems[itemIndex].finishTime = 0;
            break;
        }

        int price = CurrencyLedger.getRewardForSeconds(remainingSeconds, zooMap.settings.secondsPerSkip);
        applyPurchase(0, price, 0, "Skip buildtime zoo item");
    }

    /**
     * Appends by copying into an array one longer and replacing zoo.animals. Any reference to the
     * old array taken earlier does not see the new record. addItem and addPair below work the same
     * way.
     */
    private static void addRecord(LongShortRecord record) {
        LongShortRecord[] grown = new LongShortRecord[zoo.animals.length + 1];

        for (int index = 0; index < zoo.animals.length; index++) {
            grown[index] = zoo.animals[index];
        }

        grown[grown.length - 1] = record;
        zoo.animals = grown;
    }

    private static void addItem(ItemEntry entry) {
        ItemEntry[] grown = new ItemEntry[zoo.items.length + 1];

        for (int index = 0; index < zoo.items.length; index++) {
            grown[index] = zoo.items[index];
        }

        grown[grown.length - 1] = entry;
        zoo.items = grown;
    }

    private static void addPair(SmallPair pair) {
        SmallPair[] grown = new SmallPair[zoo.shopItems.length + 1];

        for (int index = 0; index < zoo.shopItems.length; index++) {
            grown[index] = zoo.shopItems[index];
        }

        grown[grown.length - 1] = pair;
        zoo.shopItems = grown;
    }

    /**
     * True only in state 9, which is reached when the map load fails or when state 8 sees the
     * music stop.
     */
    public static boolean isRunning() {
        return state == 9;
    }

    /**
     * Hands the release of map resources to GameMap.
     */
    public static void unloadAll() {
        GameMap.release();
    }

    /**
     * Records the previous state, then runs the entry actions of the new one. Entry actions run on
     * every call, even when the state does not change. They can recurse: 3 enters 7, and 7 can
     * divert to 6.
     */
    private static void setState(int newState) {
        previousState = state;
        state = newState;

        switch (newState) {
            // Load the player's zoo
            case 1:
                // Clears the zoo so getCoins reports 0, starts the request, stamps its start time
                // and loads the keyTableA song.
                zoo = null;
                zooLoader = ServerConfig.zooService.loadZoo(ServerConfig.gameData.playerId);
                zooLoader.restart();
                stateTimestamp = CurrencyLedger.getElapsedSeconds();
                SongPlayer.load(keyTableA);
                break;

            // Load the zoo map definitions
            case 2:
                zooMap = null;
                // The cacheNr is stored when the map request starts. State 1 compares it later to
                // decide whether to fetch the map again.
                lastZooId = zoo.cacheNr;
                lotLoader = ServerConfig.zooService.loadLot(30);
                lotLoader.restart();
                break;

            // Build the local zoo structures
            case 3: {
                zooReady = true;

                // Fills itemGrid from the slot definitions. A definition's attractionIndex must be
                // below the number of attraction types and its slotId below 8.
                itemGrid = new LotCosts[zooMap.attractions.length][8];
                for (int slotIndex = 0; slotIndex < zooMap.slots.length; slotIndex++) {
                    LotCosts slotCosts = zooMap.slots[slotIndex];
                    itemGrid[slotCosts.attractionIndex][slotCosts.slotId] = slotCosts;
                }

                // The slot arrays are rebuilt first so that zoo.attractions is indexed by slot
                // number before the item pass below uses it.
                rebuildAnimalSlots();
                rebuildHouseSlots();

                // For each attraction, including empty ones using row 0, every slot definition up
                // to the first gap gets an item. Missing entries are created with the definition's
                // defaults, and each one is registered with the draw order.
                for (int attractionSlot = 0; attractionSlot < zoo.attractions.length; attractionSlot++) {
                    LongShortCopy attraction = zoo.attractions[attractionSlot];
                    LotCosts[] gridRow = itemGrid[attraction.attractionType];

                    for (int gridIndex = 0; gridIndex < gridRow.length; gridIndex++) {
                        LotCosts costs = gridRow[gridIndex];
                        if (costs == null) {
                            break;
                        }

                        short attractionNr = attraction.attractionNr;
                        int costsSlotId = costs.slotId;
                        ItemEntry entry = null;

                        for (int i = 0; i < zoo.items.length; i++) {
                            if (zoo.items[i].attractionNr != attractionNr || zoo.items[i].slotId != costsSlotId) {
                                continue;
                            }

                            entry = zoo.items[i];
                            break;
                        }

                        if (entry == null) {
                            entry = new ItemEntry();
                            entry.attractionNr = zoo.attractions[attractionSlot].attractionNr;
                            entry.slotId = (short) costs.slotId;
                            entry.itemId = (short) costs.itemId;
                            entry.itemType = (short) costs.itemType;
                            addItem(entry);
                        }

                        DrawOrderSorter.addSorted(entry, costs);
                    }
                }

                for (int attractionSlot = 0; attractionSlot < zoo.attractions.length; attractionSlot++) {
                }

                // Map sprites are loaded from the rebuilt data before the map mode is switched on
                // and the main view is entered.
                GameMap.loadWalls();
                GameMap.loadUnits();
                GameMap.loadDoors();
                GameMap.clearCache();

                GameMap.setMode(GameMap.modeOn);
                setState(7);
                break;
            }

            case 6:
                // Each tutorial sets its flag before pushing its screen, so it is not offered
                // again. States 4 and 5 are only entered while their flags are unset.
                SaveStorage.setFlag(7, true);
                ScreenManager.push(new TutorialScreen(2));
                break;

            case 4:
                SaveStorage.setFlag(8, true);
                ScreenManager.push(new TutorialScreen(3));
                break;

            case 5:
                SaveStorage.setFlag(9, true);
                ScreenManager.push(new TutorialScreen(4));
                break;

            // Main zoo view
            case 7:
                // Without flag 7, a zero or negative score diverts to tutorial 6. The return skips
                // the intro track. When the tutorial screen closes, update re-enters 7 with the
                // flag set.
                if (!SaveStorage.getFlag(7)) {
                    if (zoo.lot.score <= 0) {
                        setState(6);
                        return;
                    }
                }

                if (!introShown) {
                    MusicSequencer.switchTrack(1, 0, true, true);
                    MusicSequencer.stopMusic();
                    introShown = true;
                }
                break;
        }
    }

    /**
     * Clears a slot and places a new attraction type there. Sprites are removed first, then the
     * attraction data is reset and the first nest pointing at the slot is freed. assignOccupant is
     * called with false so the placement is not sent separately, and the release request is
     * submitted last.
     */
    public static void releaseOccupant(int attractionType, int slotIndex) {
        MusicSequencer.switchTrack(4, 0, true, true);
        MusicSequencer.stopMusic();

        ActionQueue.registerDefault(1385);

        // First delete sprites
        GameMap.removeByType(slotIndex);
        // Now delete data
        zoo.attractions[slotIndex].attractionType = 0;
        zoo.attractions[slotIndex].finishTime = 0;
        zoo.attractions[slotIndex].isUnderConstruction = false;

        // Remove animal from nests if assigned
        for (int nestIndex = 0; nestIndex < zoo.nests.length; nestIndex++) {
            if (zoo.nests[nestIndex].animalSlot == slotIndex) {
                zoo.nests[nestIndex].animalSlot = -1;
                zoo.nests[nestIndex].typeId = -1;
                break;
            }
        }

        GameMap.loadWalls();
        assignOccupant(attractionType, slotIndex, false);
        CurrencyLedger.submitImmediate(ServerConfig.zooService.releaseOccupant(ServerConfig.gameData.playerId, attractionType, slotIndex));
    }

    /**
     * Runs once per tick. It forwards or consumes needsRefresh, advances whichever state is
     * waiting on a request, a screen or the music, and then sets the HUD to compact while music is
     * active or the fade track is current.
     */
    public static void update() {
        if (needsRefresh) {
            MinigameManager.handleEvent(9, 0);
            MinigameManager.markScorePending();
            needsRefresh = false;
        } else {
            MinigameManager.handleEvent(9, -1);
        }

        switch (state) {
            case 0:
                MusicSequencer.resetTiming();

                if (CurrencyLedger.isQueueEmpty()) {
                    setState(1);
                }
                break;

            case 1:
                MusicSequencer.resetTiming();

                if (zooLoader.isDone()) {
                    long now = CurrencyLedger.getElapsedSeconds();
                    long loadStart = stateTimestamp;
                    if (zooLoader.isSuccess()) {
                        // After a successful load the music level is updated at once. The map is
                        // fetched only when the cacheNr changed or no map exists yet; otherwise
                        // the build state runs directly.
                        zoo = (ZooEntities) zooLoader.value;
                        updateMusic();

                        if (lastZooId != zoo.cacheNr || zooMap == null) {
                            setState(2);
                            break;
                        }

                        setState(3);
                        break;
                    } else {
                        // Retry the request
                        zooLoader.restart();
                        stateTimestamp = CurrencyLedger.getElapsedSeconds();
                    }
                }
                break;

            case 2:
                MusicSequencer.resetTiming();

                if (lotLoader.isDone()) {
                    if (lotLoader.isSuccess()) {
                        zooMap = (ZooStateData) lotLoader.value;
                        // After the tutorial, slot positions are halved with integer division, so
                        // 101 becomes 50. This happens once per map load, because each load
                        // replaces zooMap.
                        if (ServerConfig.tutorialDone) {
                            for (int index = 0; index < zooMap.slots.length; index++) {
                                zooMap.slots[index].posX = zooMap.slots[index].posX / 2;
                                zooMap.slots[index].posY = zooMap.slots[index].posY / 2;
                            }
                        }

                        setState(3);
                    } else {
                        // Unlike the zoo request, a failed map request is not retried; the game
                        // goes to state 9.
                        setState(9);
                    }
                }
                break;

            case 4:
            case 5:
            case 6:
                // The tutorial states wait until every screen has been closed.
                if (ScreenManager.isEmpty()) {
                    setState(7);
                }
                break;

            case 7: {
                updateMusic();
                break;
            }

            case 8:
                if (!MusicSequencer.isActive()) {
                    setState(9);
                }
                break;
        }

        boolean busy = MusicSequencer.isActive() || MusicSequencer.isFadeTrackCurrent();
        HudPanel.setCompact(busy);
    }

    /**
     * Builds a shop of the given type in a slot. The last shop record with that slotIndex is used;
     * rebuildHouseSlots provides one for every available slot. The record gets the type, a finish
     * time and the active flag. Then a pair is added that links the slot to the last unowned shop
     * item of that type, or to index 0 when there is none.
     */
    public static void assignRoom(int shopType, int slotNr) {
        MusicSequencer.switchTrack(16, 0, true, true);
        MusicSequencer.stopMusic();
        ActionQueue.registerDefault(1385);
        CurrencyLedger.submitImmediate(ServerConfig.zooService.assignRoom(ServerConfig.gameData.playerId, shopType, slotNr));

        int shopSlot = -1;
        for (int subIndex = 0; subIndex < zoo.shops.length; subIndex++) {
            if (zoo.shops[subIndex].slotIndex == slotNr) {
                shopSlot = subIndex;
            }
        }

        zoo.shops[shopSlot].itemIndex = (short) shopType;
        zoo.shops[shopSlot].finishTime = CurrencyLedger.getElapsedSeconds() + zooMap.shops[shopType].buildTime;
        zoo.shops[shopSlot].active = true;
        GameMap.loadUnits();
        short shopItemIndex = 0;

        for (int itemIndex = 0; itemIndex < zooMap.shopItems.length; itemIndex++) {
            if (zooMap.shopItems[itemIndex].shopIndex != shopType || zooMap.shopItems[itemIndex].owned != 0) {
                continue;
            }

            shopItemIndex = (short) itemIndex;
        }

        SmallPair pair = new SmallPair();
        pair.slot = (short) slotNr;
        pair.key = shopItemIndex;
        addPair(pair);
        GameMap.loadDoors();
    }

    /**
     * Moves to the next lot and charges its price. Until nextLotTime passes, the rebuild methods
     * hold back the new lot's 4 slots. For example, going from lot 1 to lot 2 gives 8 slots while
     * pending and 12 afterwards, but only once refreshGrids or state 3 runs again.
     */
    public static void buyNewLot() {
        CurrencyLedger.submitImmediate(ServerConfig.zooService.buyLot(ServerConfig.gameData.playerId));
        zoo.lot.lotIndex = zoo.lot.lotIndex + 1;
        AttractionData lotData = zooMap.lots[zoo.lot.lotIndex];
        zoo.lot.nextLotTime = CurrencyLedger.getElapsedSeconds() + lotData.buildTime;

        applyPurchase(lotData.coins, lotData.rubies, lotData.sapphires, "Bought new zoo lot");
        ActionQueue.registerDefault(1385);
    }

    /**
     * Changes the shop item assigned to a slot. It returns if the slot already holds that item.
     * Otherwise it frees the slot's current pair and reuses an unassigned pair of the chosen item,
     * or appends a new one; moved tells the server which happened. The shop's timer restarts using
     * the item's cooldown. A pair for the slot must already exist.
     */
    public static void switchOccupant(int shopItem, int slotNr) {
        MusicSequencer.switchTrack(18, 0, true, true);
        MusicSequencer.setCurrentVolume(0, zooMap.shopItems[shopItem].shopIndex);
        MusicSequencer.stopMusic();

        ActionQueue.registerDefault(1385);
        int currentIndex = -1;

        for (int itemIndex = 0; itemIndex < zoo.shopItems.length; itemIndex++) {
            SmallPair pair = zoo.shopItems[itemIndex];
            if (pair.slot != slotNr) {
                continue;
            }

            if (pair.key == shopItem) {
                // Selected the shop that was already assigned
                return;
            }

            currentIndex = itemIndex;
            break;
        }

        SmallPair[] previousPairs = zoo.shopItems;
        int freeIndex = -1;

        for (int searchIndex = 0; searchIndex < zoo.shopItems.length; searchIndex++) {
            SmallPair candidate = zoo.shopItems[searchIndex];

            if (candidate.slot >= 0 || candidate.key != shopItem) {
                continue;
            }

            freeIndex = searchIndex;
            break;
        }

        zoo.shopItems[currentIndex].slot = -1;
        boolean moved = freeIndex >= 0;

        if (moved) {
            zoo.shopItems[freeIndex].slot = (short) slotNr;
        } else {
            SmallPair[] currentPairs = zoo.shopItems;
            SmallPair elem0 = new SmallPair();
            elem0.slot = (short) slotNr;
            elem0.key = (short) shopItem;
            addPair(elem0);
        }

        int shopSlot = -1;

        for (int shopIndex = 0; shopIndex < zoo.shops.length; shopIndex++) {
            if (zoo.shops[shopIndex].slotIndex != slotNr) {
                continue;
            }

            shopSlot = shopIndex;
        }

        zoo.shops[shopSlot].finishTime = CurrencyLedger.getElapsedSeconds() + zooMap.shopItems[shopItem].cooldown;
        CurrencyLedger.submitImmediate(ServerConfig.zooService.switchOccupant(ServerConfig.gameData.playerId, slotNr, shopItem, moved));

        // The first pair on this slot is then keyed to the chosen item.
        for (int pairIndex = 0; pairIndex < zoo.shopItems.length; pairIndex++) {
            if (zoo.shopItems[pairIndex].slot != slotNr) {
                continue;
            }

            zoo.shopItems[pairIndex].key = (short) shopItem;
            break;
        }

        GameMap.loadDoors();
    }

    /**
     * Rebuilds both slot arrays from the current lot and time, then reloads wall and unit sprites
     * from them.
     */
    public static void refreshGrids() {
        rebuildAnimalSlots();
        rebuildHouseSlots();
        GameMap.loadWalls();
        GameMap.loadUnits();
    }

    /**
     * The next tap in state 7 is handled as a move target; see handleTap.
     */
    public static void enterMoveMode() {
        moveMode = true;
        ZooLayoutManager.setVisible(true);
        HudPanel.selectTab(moveMode);
    }

    /**
     * Rebuilds zoo.attractions with one record per available slot, 4 per owned lot. For example,
     * lotIndex 2 gives 12 slots, or 8 while the newest lot is still pending.
     */
    private static void rebuildAnimalSlots() {
        int slotCount = 4 * (zoo.lot.lotIndex + 1);
        // A lot that is still being bought does not offer its slots yet
        if (zoo.lot.nextLotTime > CurrencyLedger.getElapsedSeconds()) {
            slotCount -= 4;
        }

        LongShortCopy[] slots = new LongShortCopy[slotCount];

        for (int slotIndex = 0; slotIndex < zoo.attractions.length; slotIndex++) {
            // Each record is placed at the index given by its attractionNr, so every attractionNr
            // must be below slotCount. Afterwards zoo.attractions[i].attractionNr == i, and
            // relocateItem, assignOccupant and releaseOccupant rely on that when they index
            // zoo.attractions by slot number.
            slots[zoo.attractions[slotIndex].attractionNr] = zoo.attractions[slotIndex];
        }

        // Slots with no record from the server get an empty record carrying their own number.
        for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
            if (slots[slotIndex] == null) {
                slots[slotIndex] = new LongShortCopy();
                slots[slotIndex].attractionNr = (short) slotIndex;
            }
        }

        zoo.attractions = slots;
    }


    /**
     * Rebuilds zoo.shops the same way, placing each record at its slotIndex. Every slotIndex must
     * be below the slot count.
     */
    private static void rebuildHouseSlots() {
        int totalSlots = 4 * (zoo.lot.lotIndex + 1);

        if (zoo.lot.nextLotTime > CurrencyLedger.getElapsedSeconds()) {
            totalSlots -= 4;
        }

        LevelRecord[] houses = new LevelRecord[totalSlots];

        // Copy from backend to local structures
        for (int houseIndex = 0; houseIndex < zoo.shops.length; houseIndex++) {
            houses[zoo.shops[houseIndex].slotIndex] = zoo.shops[houseIndex];
        }

        // Add nonexisting records
        for (int slotIndex = 0; slotIndex < houses.length; slotIndex++) {
            if (houses[slotIndex] == null) {
                houses[slotIndex] = new LevelRecord();
                houses[slotIndex].slotIndex = (short) slotIndex;
            }
        }


        zoo.shops = houses;
    }


    /**
     * Maps the level derived from the score to a fade level: 0 gives 0, 1 to 4 give 1, 5 to 10
     * give 2, and 11 or more give 3. Nothing happens while no zoo is loaded.
     */
    private static void updateMusic() {
        if (zoo != null) {
            int level = CurrencyLedger.getLevelForScore(zoo.lot.score);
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
