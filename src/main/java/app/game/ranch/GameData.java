/*
 * Holds the ranch game's shared static state: the player's ranch loaded from a remote service, the
 * template catalogue, and a numeric state machine that drives loading and play. update() is polled
 * repeatedly. It moves from 0 (wait for the request queue) to 1 (load ranch) and 2 (load template,
 * skipped when the cached template still matches). State 3 builds the slot grid, fills in missing
 * items and loads the scene, then jumps to 7 (interactive). States 4–6 show tutorial screens and
 * return to 7, and state 8 waits for music to stop before 9 (finished). onTap routes taps in state
 * 7 to HUD buttons, scene objects and screens. Mutating methods change the local arrays at once
 * and enqueue a matching service request, so the client copy shows a change without waiting for a
 * reply.
 */
package app.game.ranch;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.game.hud.panel.HudScreen;
import app.game.hud.panel.RenderQueue;
import app.game.hud.panel.Scene;
import app.game.hud.panel.ShopList;
import app.game.hud.panel.ShopRegistry;
import app.geometry.Point;
import app.ellatec.soap.AnimalInfo;
import app.ellatec.soap.CellarSlot;
import app.ellatec.soap.CountsInfo;
import app.ellatec.soap.ItemData;
import app.ellatec.soap.ItemInfo;
import app.ellatec.soap.NestSlot;
import app.ellatec.soap.PointInfo;
import app.ellatec.soap.RanchState;
import app.ellatec.soap.ShopData;
import app.ellatec.soap.ShopItemInfo;
import app.ellatec.soap.SlotInfo;
import app.minigame.MinigameManager;
import app.tasks.QueuedObjectTask;
import app.ui.game.motion.ViewportController;
import app.ui.ellatec.AnimalShopScreen;
import app.ui.ellatec.AttractionListScreen;
import app.ui.ellatec.ChargeOfferScreen;
import app.ui.ellatec.ConfirmScreen;
import app.ui.ellatec.ConstructionScreen;
import app.ui.ellatec.ExchangeScreen;
import app.ui.ellatec.HorseListScreen;
import app.ui.ellatec.LotGridScreen;
import app.ui.ellatec.PurchaseScreen;
import app.ui.ellatec.RankingScreen;
import app.ui.ellatec.ShopListScreen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.LevelScreen2;
import app.ui.screen2.ShopScreen;
import synth.song.SongPlayer;

public final class GameData {

	/**
	 * Set by the right HUD button in onTap and consumed by the next update(). That call then sends
	 * minigame event 9 with argument 0 and requests a finish; otherwise update() sends event 9
	 * with -1.
	 */
	public static boolean needsRefresh;

	/**
	 * Builds an attraction of template type animalGroup in ranch slot `slot`. It is marked under
	 * construction until now plus the template build time. One ItemData is seeded per template
	 * enclosure, with that enclosure's default feature and type, and a delivered NestSlot is added
	 * for the group's base animal. notifyServer is false when releaseAnimal calls this, because
	 * that caller sends its own replace request. ranch.attractions must already be sized so that
	 * index slot exists.
	 */
	public static void assignAnimal(int animalGroup, int slot, boolean notifyServer) {
		MusicPlayer.switchTrack(4, 0, true, true);
		MusicPlayer.stopAll();
		ActionQueue.scheduleWithDefault(1426);
		if (notifyServer)
			CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createBuildAttractionRequest(ServiceConfig.dataSet.sessionId, animalGroup, slot));

		// Example: with buildTime 600 and 1000 elapsed seconds, timestamp becomes 1600, the moment
		// construction ends.
		ranch.attractions[slot].attractionType = (short) animalGroup;
		ranch.attractions[slot].timestamp = CurrencyTracker
				.getElapsedSeconds() + template.attractions[animalGroup].buildTime;
		ranch.attractions[slot].isUnderConstruction = true;

		Scene.loadShapes();

		// State 3 fills slotGrid rows by slotId, so the first null ends the enclosure list; a gap
		// in slotIds stops the loop at that gap.
		SlotInfo[] slots = slotGrid[animalGroup];
		for (int j = 0; j < slots.length; j++) {
			SlotInfo slotInfo = slots[j];
			if (slotInfo == null)
				break;

			ItemData itemData = new ItemData();
			itemData.attractionNr = (short) slot;
			itemData.slotId = (short) slotInfo.slotId;
			itemData.itemId = (short) slotInfo.defaultFeatureId;
			itemData.itemType = (short) slotInfo.defaultTypeId;

			RenderQueue.enqueue(itemData, slotInfo);
			addItem(itemData);
		}

		// Takes the first template animal of this group with featureId 0 as the starting animal;
		// if none matches, index 0 is used.
		int baseAnimalId = 0;
		for (int j = 0; j < template.animals.length; j++) {
			if (template.animals[j].featureId == 0 && template.animals[j].attractionType == animalGroup) {
				baseAnimalId = j;
				break;
			}
		}

		NestSlot nestSlot = new NestSlot();
		nestSlot.animalType = (short) baseAnimalId;
		nestSlot.attractionNr = (short) slot;
		nestSlot.timestamp = CurrencyTracker.getElapsedSeconds();
		nestSlot.isDelivered = true;
		addBuilding(nestSlot);
		ShopList.add(nestSlot);
	}

	/**
	 * Starts building a shop of template type buildingType on the shop slot whose shopNr equals
	 * floor. Its finish time comes from the template build time, and a worker of the type's base
	 * shop item (featureId 0) is added to that slot. floor must match an existing slot's shopNr;
	 * otherwise the index stays -1 and the array access throws.
	 */
	public static void assignBuildingWorker(int buildingType, int floor) {
		MusicPlayer.switchTrack(16, 0, true, true);
		MusicPlayer.stopAll();

		ActionQueue.scheduleWithDefault(1426);

		CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createBuildShopRequest(ServiceConfig.dataSet.sessionId, buildingType, floor));

		int chosenBuildingIndex = -1;
		// The loop does not break, so if several slots share the shopNr, the last one wins.
		for (int j = 0; j < ranch.shops.length; j++) {
			if (ranch.shops[j].shopNr == floor)
				chosenBuildingIndex = j;
		}

		ranch.shops[chosenBuildingIndex].shopType = (short) buildingType;
		ranch.shops[chosenBuildingIndex].finishTime = CurrencyTracker
				.getElapsedSeconds() + template.shops[buildingType].buildTime;
		ranch.shops[chosenBuildingIndex].isUnderConstruction = true;

		Scene.loadGates();

		// Unlike the base-animal search in assignAnimal, this loop keeps the last match; 0 remains
		// if nothing matches.
		int rawWorkerId = 0;
		for (int j = 0; j < template.shopItems.length; j++)
			if (template.shopItems[j].shopType == buildingType && template.shopItems[j].featureId == 0)
				rawWorkerId = j;

		PointInfo pointInfo = new PointInfo();
		pointInfo.shopNr = (short) floor;
		pointInfo.itemType = (short) rawWorkerId;

		addWorker(pointInfo);
		Scene.loadZones();
	}

	/**
	 * Advances ranch.lot.lotId by one and charges the next lot's template costs. The lot timestamp
	 * marks when the expansion finishes, and the rebuild methods hold back the four new slots
	 * until that time has passed. template.lots must have an entry at the new lotId.
	 */
	public static void buyNewLot() {
		CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createBuildLotRequest(ServiceConfig.dataSet.sessionId));
		ranch.lot.lotId++;

		CountsInfo countsInfo = template.lots[ranch.lot.lotId];
		ranch.lot.timestamp = CurrencyTracker.getElapsedSeconds() + countsInfo.buildTime;
		// spend also adds the weighted cost to ranch.lot.score.
		spend(countsInfo.crownCost, countsInfo.rubyCost, countsInfo.sapphireCost, "Bought new ranch lot");

		ActionQueue.scheduleWithDefault(1426);
	}

	/**
	 * Counts workers of the given shop type whose negative shopNr means they sit on no shop;
	 * reassignWorker reuses such idle workers before it creates new ones.
	 */
	public static int countIdleOf(ShopData buildingType) {
		int buildingTypeId = buildingType.type;
		int count = 0;
		for (int i = 0; i < ranch.shopItems.length; i++)
			if (ranch.shopItems[i].itemType == buildingTypeId && ranch.shopItems[i].shopNr < 0)
				count++;

		return count;
	}

	/**
	 * An item with a negative attractionNr is unplaced; this counts stored items that match the template
	 * entry.
	 */
	public static int countUnplacedOf(ItemInfo itemInfo) {
		int itemGroup = itemInfo.featureId;
		int itemLocation = itemInfo.type;
		int count = 0;
		for (int i = 0; i < ranch.items.length; i++)
			if (ranch.items[i].itemId == itemGroup && ranch.items[i].itemType == itemLocation && ranch.items[i].attractionNr < 0)
				count++;

		return count;
	}

	/**
	 * The next tap in onTap then takes the placing branch. That branch opens an attraction list
	 * only for a wall with a level above 0, and leaves placement mode either way.
	 */
	public static void enterPlacementMode() {
		placingMode = true;
		ShopRegistry.setEnabled(true);
		HudScreen.setToggled(placingMode);
	}

	/**
	 * Returns the template animal one featureId above the highest-feature animal now at this
	 * attraction slot, or null if not ready or no further step exists. The baseline starts at
	 * template.animals[0]. Example: animals at the slot with featureIds 0 and 2 give baseline
	 * feature 2, so the result is the entry of the same attractionType with featureId 3.
	 */
	public static AnimalInfo findNextUpgrade(int slot) {
		if (!ready)
			return null;

		AnimalInfo animalInfo = template.animals[0];
		for (int i = 0; i < ranch.animals.length; i++)
			if (ranch.animals[i].attractionNr == slot) {
				short buildingId = ranch.animals[i].animalType;
				if (template.animals[buildingId].featureId >= animalInfo.featureId)
					animalInfo = template.animals[buildingId];
			}

		for (int i = 0; i < template.animals.length; i++)
			if (template.animals[i].attractionType == animalInfo.attractionType && template.animals[i].featureId == animalInfo.featureId + 1)
				return template.animals[i];

		return null;
	}

	/**
	 * Returns the lot score, which spend raises; 0 before the ranch has loaded.
	 */
	public static int getGold() {
		if (ranch == null)
			return 0;

		return ranch.lot.score;
	}

	public static RanchState getRanch() {
		return ranch;
	}

	/**
	 * State 9 is reached when the template load fails, or from state 8 once music stops.
	 */
	public static boolean isFinished() {
		return state == 9;
	}

	/**
	 * Puts the item with type itemGroup and feature itemLocation into enclosure moveToSlot of
	 * attraction floorAt, and returns early if the enclosure already holds it. The current
	 * occupant is unplaced (attractionNr -1) and stays in storage. A stored matching item is
	 * reused if one exists; otherwise a new one is created with a build timer. itemOwned and
	 * isBuffed select the template entry by its ruby and sapphire cost and are forwarded to the
	 * server. The enclosure must already hold an item, or itemIndex stays -1.
	 */
	public static void moveItem(int floorAt, int moveToSlot, int itemGroup, int itemLocation, int itemOwned, int isBuffed) {
		MusicPlayer.switchTrack(3, 0, true, true);
		MusicPlayer.stopAll();

		int itemIndex = -1;
		for (int j = 0; j < ranch.items.length; j++) {
			ItemData itemData = ranch.items[j];
			// itemType is compared with itemGroup and itemId with itemLocation, the same pairing
			// used when the new item is stored below.
			if (itemData.attractionNr == floorAt && itemData.slotId == moveToSlot) {
				if (itemData.itemType == itemGroup && itemData.itemId == itemLocation)
					return;

				itemIndex = j;
				break;
			}
		}

		ItemData itemData = ranch.items[itemIndex];

		// The enclosure is looked up by the template attraction's type, not by the slot index, as
		// the key into template.slots.
		short buildingId = ranch.attractions[floorAt].attractionType;
		int animalGroup = template.attractions[buildingId].type;
		short enclosureNr = itemData.slotId;

		SlotInfo enclosureSlot = null;
		for (int j = 0; j < template.slots.length; j++) {
			if (template.slots[j].attractionType == animalGroup && template.slots[j].slotId == enclosureNr) {
				enclosureSlot = template.slots[j];
				break;
			}
		}

		// If no template item matches all four values, itemInfo stays null; it is read only when
		// no stored item can be reused.
		ItemInfo itemInfo = null;
		for (int j = 0; j < template.items.length; j++) {
			if (template.items[j].type == itemGroup && template.items[j].featureId == itemLocation
					&& template.items[j].rubyCost == itemOwned && template.items[j].sapphireCost == isBuffed) {
				itemInfo = template.items[j];
				break;
			}
		}

		// This search runs before the current occupant is unplaced, so the item just removed can
		// never be picked back up in the same call.
		int pickIndex = -1;
		for (int j = 0; j < ranch.items.length; j++) {
			itemData = ranch.items[j];
			if (itemData.attractionNr < 0 && itemData.itemType == itemGroup && itemData.itemId == itemLocation) {
				pickIndex = j;
				break;
			}
		}

		ranch.items[itemIndex].attractionNr = -1;

		boolean isMoved = pickIndex >= 0;
		if (isMoved)
			itemData = ranch.items[pickIndex];
		else
			itemData = null;

		if (itemData != null) {
			itemData.attractionNr = (short) floorAt;
			itemData.slotId = (short) moveToSlot;
		} else {
			itemData = new ItemData();
			itemData.attractionNr = (short) floorAt;
			itemData.itemId = (short) itemLocation;
			itemData.itemType = (short) itemGroup;
			itemData.slotId = (short) moveToSlot;
			itemData.timestamp = CurrencyTracker.getElapsedSeconds() + itemInfo.buildTime;

			addItem(itemData);
		}

		// isMoved tells the server whether a stored item was placed rather than a new one created.
		CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createBuildItemRequest(ServiceConfig.dataSet.sessionId, floorAt, moveToSlot,
				itemGroup, itemLocation, itemOwned, isBuffed, isMoved));

		// Swaps the enclosure's render entry: the first queued entry for this attraction and
		// enclosure is removed before the new item is queued. Every queue element is cast to
		// RanchTimedItem.
		int enclosureIndex = enclosureSlot.slotId;
		for (int i = 0; i < RenderQueue.queue.getSize(); i++) {
			RanchTimedItem timedItem = (RanchTimedItem) RenderQueue.queue.get(i);
			if (floorAt == timedItem.getSlot() && enclosureIndex == timedItem.getOwner().slotId) {
				RenderQueue.queue.removeAt(i);
				break;
			}
		}

		RenderQueue.enqueue(itemData, enclosureSlot);
	}

	/**
	 * Handles a tap at screen coordinates, but only while ready and in state 7. Outside placement
	 * mode, HUD buttons are tested first; several can fire on one tap, and any hit ends handling.
	 * Scene objects are then tried in a fixed order: roaming sprite, overlay, walkable ground,
	 * alternate wall, shop, timed item, lot block, decor animal, wall.
	 */
	public static void onTap(int x, int y) {
		if (!ready)
			return;

		for (int j = 0; j < ranch.attractions.length; j++) {
		}

		if (state != 7)
			return;

		// Placement mode ends whether or not a wall was hit.
		if (placingMode) {
			RanchAttraction attraction = Scene.findWallAt(x, y);
			if (attraction != null && attraction.getLevel() > 0) {
				MusicPlayer.switchTrack(2, 0, true, true);
				MusicPlayer.stopAll();
				ScreenManager.push(new AttractionListScreen(attraction.getIndex(), false));
			}

			placingMode = false;
			ShopRegistry.setEnabled(false);
			HudScreen.setToggled(placingMode);
		} else {
			boolean consumed = false;
			if (HudScreen.isOverBottomButton(x, y)) {
				ScreenManager.push(new ShopScreen());
				consumed = true;
			}

			if (HudScreen.isOverLeftArrow(x, y)) {
				ViewportController.resetX();
				consumed = true;
			}

			if (HudScreen.isOverRightArrow(x, y)) {
				ViewportController.setXToTotalWidth();
				consumed = true;
			}

			// Arms awaitingHarvest, so the next tap on a built wall deletes that attraction
			// instead of acting on it.
			if (HudScreen.isOverLeftButton(x, y)) {
				ActionQueue.scheduleWithDefault(1272);
				awaitingHarvest = true;
				consumed = true;
			}

			if (HudScreen.isOverToggle(x, y)) {
				ActionQueue.scheduleWithDefault(1261);
				ScreenManager.push(new ConfirmScreen());
				consumed = true;
			}

			if (HudScreen.isOverRightButton(x, y)) {
				needsRefresh = true;
				consumed = true;
			}

			if (consumed)
				return;

			// Picks a random row and column from the roamer's baseIds grid for the scheduled
			// action, and switches the sprite to frame set row + 1.
			RanchRoamer roamer = Scene.findSpriteAt(x, y);
			if (roamer != null) {
				int textRow = MersenneTwister.nextRange(0, roamer.baseIds.length - 1);
				int textCol = MersenneTwister.nextRange(0, roamer.baseIds[textRow].length - 1);
				ActionQueue.scheduleWithDefault(roamer.baseIds[textRow][textCol]);
				roamer.sprite.switchFrameSet(textRow + 1);

				int timeLevel = CurrencyTracker.getTimeLevel(ranch.lot.score);
				// The reward grows with the time level and levels off near balloonVariable + 1.
				// Example: balloonVariable 10 and timeLevel 10 give 10 * 0.5 + 1 = 6, while
				// timeLevel 0 gives 1. The cast truncates the fraction.
				double baseline = template.settings.balloonVariable * (timeLevel / (10.0D + timeLevel)) + 1.0;
				int animalClicked = (int) baseline;

				// The label goes at the sprite's world position minus the roamer's position.
				Point xy = roamer.sprite.getWorldPos();
				xy.x -= roamer.position.x;
				xy.y -= roamer.position.y;

				HudCounters.addLabel(animalClicked, xy.x, xy.y);
				CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createFoundBalloonRequest(ServiceConfig.dataSet.sessionId, 1));

				CurrencyTracker.logSpend(animalClicked, 0, 0, "");
			}
			else if (Scene.isOverlayHit(x, y))
				setState(6);
			else if (Scene.isWalkable(x, y))
				ScreenManager.push(new ConstructionScreen());
			else {
				RanchAttraction wallAttraction = Scene.findWallAltAt(x, y);
				if (wallAttraction != null) {
					wallAttraction.collect();
				} else {
					RanchShop shop1 = Scene.findItemAt(x, y);
					if (shop1 != null) {
						int buildingType = shop1.getShopId();
						// A variant of 0 or less opens the horse list for this shop id. If flag 16
						// is unset and the ranch has no workers yet, tutorial state 5 follows.
						if (shop1.getVariant() <= 0) {
							ScreenManager.push(new HorseListScreen(buildingType));
							if (!SaveData.getFlag(16) && ranch.shopItems.length <= 0)
								setState(5);
						} else if (shop1.isBusy()) {
							if (shop1.isReady())
								shop1.completeConstruction();
							else
								ScreenManager.push(new ExchangeScreen(shop1));
						}else if (shop1.isReady())
							shop1.finishBuilding();
						else
							ScreenManager.push(new ShopListScreen(buildingType));
					} else {
						RanchTimedItem timedItem = Scene.findEntityAt(x, y);
						if (timedItem != null) {
							if (timedItem.isReady())
								ScreenManager.push(new PurchaseScreen(timedItem));
							else
								ScreenManager.push(new RankingScreen(timedItem));
						} else {
							RanchLotView lotView = Scene.findBlockAt(x, y);
							if (lotView != null) {
								lotView.onInteract();
							} else {
								RanchAttraction animal = Scene.findDecorAt(x, y);
								if (animal != null) {
									int floorIndex = animal.getIndex();
									// Offers the next upgrade step for the tapped animal. Adult
									// steps open the animal shop and others open the lot grid,
									// which shows tutorial state 4 once through flag 15.
									AnimalInfo animalInfo = findNextUpgrade(floorIndex);
									if (animalInfo != null) {
										if (animalInfo.adult)
											ScreenManager.push(new AnimalShopScreen(floorIndex, animalInfo, -1));
										else {
											ScreenManager.push(new LotGridScreen(floorIndex, animalInfo));
											if (!SaveData.getFlag(15))
												setState(4);
										}
									}
								} else {
									RanchAttraction attraction1 = Scene.findWallAt(x, y);
									if (attraction1 != null) {
										if (attraction1.getLevel() != 0) {
											// Consumes the arm set by the left HUD button: the
											// attraction is deleted on the server and removed from
											// the scene.
											if (awaitingHarvest) {
												awaitingHarvest = false;

												int floorIndex = attraction1.getIndex();
												CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createDeleteAttractionRequest(ServiceConfig.dataSet.sessionId,
														floorIndex));
												Scene.removeByType(floorIndex);

												ActionQueue.scheduleWithDefault(1332);
											} else if (attraction1.isAttracting()) {
												if (attraction1.computeCost() > 0)
													ScreenManager.push(new ChargeOfferScreen(attraction1));
												else
													attraction1.finishAttraction();
											}
										} else {
											// A level-0 wall opens the attraction list with true
											// as the second argument, while placement mode passes
											// false.
											MusicPlayer.switchTrack(2, 0, true, true);
											MusicPlayer.stopAll();
											ScreenManager.push(new AttractionListScreen(attraction1.getIndex(), true));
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
	 * Resizes ranch.attractions and ranch.shops to the current lot count, then reloads scene
	 * shapes and gates. A bought lot's slots appear only on a rebuild made after its timestamp has
	 * passed.
	 */
	public static void refresh() {
		rebuildAnimalSlots();
		rebuildBuildingSlots();

		Scene.loadShapes();
		Scene.loadGates();
	}

	/**
	 * Replaces the attraction at removeDecorAtSlot with a fresh one of type animalType. The old
	 * one is removed from the scene, its slot is cleared, and the first nest linked to it is
	 * freed. assignAnimal is then reused without its build request, and a single replace request
	 * is sent instead.
	 */
	public static void releaseAnimal(int animalType, int removeDecorAtSlot) {
		MusicPlayer.switchTrack(4, 0, true, true);
		MusicPlayer.stopAll();
		ActionQueue.scheduleWithDefault(1385);

		Scene.removeByType(removeDecorAtSlot);

		ranch.attractions[removeDecorAtSlot].attractionType = 0;
		ranch.attractions[removeDecorAtSlot].timestamp = 0L;
		ranch.attractions[removeDecorAtSlot].isUnderConstruction = false;

		// Only the first nest pointing at this slot is freed; -1 in both fields is the empty
		// marker that placeBuilding later fills.
		for (int j = 0; j < ranch.nests.length; j++) {
			if (ranch.nests[j].attractionNr == removeDecorAtSlot) {
				ranch.nests[j].attractionNr = -1;
				ranch.nests[j].animalType = -1;
				break;
			}
		}

		Scene.loadShapes();

		assignAnimal(animalType, removeDecorAtSlot, false);

		CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createReplaceAttractionRequest(ServiceConfig.dataSet.sessionId, animalType, removeDecorAtSlot));
	}

	/**
	 * Puts a worker of shop-item index buildingType on shop slot floor, and returns early if the
	 * slot's worker already has that type. The previous worker becomes idle (shopNr -1). An idle
	 * worker of the new type is reused if present, or else a new one is added. The shop's finish
	 * time restarts from the item's payoutTime. The slot must already have a worker, or
	 * prevWorkerIndex stays -1.
	 */
	public static void reassignWorker(int buildingType, int floor) {
		MusicPlayer.switchTrack(18, 0, true, true);
		MusicPlayer.setChannelParam(0, template.shopItems[buildingType].shopType);
		MusicPlayer.stopAll();

		ActionQueue.scheduleWithDefault(1426);

		int prevWorkerIndex = -1;
		for (int i = 0; i < ranch.shopItems.length; i++) {
			PointInfo pointInfo = ranch.shopItems[i];
			if (pointInfo.shopNr == floor) {
				if (pointInfo.itemType == buildingType)
					return;

				prevWorkerIndex = i;
				break;
			}
		}

		// This runs before the previous worker is released, so that worker can never be picked
		// again in the same call.
		int pickIndex = -1;
		for (int i = 0; i < ranch.shopItems.length; i++) {
			PointInfo candidate = ranch.shopItems[i];
			if (candidate.shopNr < 0 && candidate.itemType == buildingType) {
				pickIndex = i;
				break;
			}
		}

		ranch.shopItems[prevWorkerIndex].shopNr = -1;

		boolean isReassigned = pickIndex >= 0;
		if (isReassigned) {
			PointInfo pointInfo = ranch.shopItems[pickIndex];
			pointInfo.shopNr = (short) floor;
		} else {
			PointInfo newWorker = new PointInfo();
			newWorker.shopNr = (short) floor;
			newWorker.itemType = (short) buildingType;

			addWorker(newWorker);
		}

		int assignBuildingIndex = -1;
		for (int i = 0; i < ranch.shops.length; i++) {
			if (ranch.shops[i].shopNr == floor)
				assignBuildingIndex = i;
		}

		ranch.shops[assignBuildingIndex].finishTime = CurrencyTracker
				.getElapsedSeconds() + template.shopItems[buildingType].payoutTime;

		CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createBuildShopItemRequest(ServiceConfig.dataSet.sessionId, floor, buildingType, isReassigned));

		// The previous worker now has shopNr -1, so the first worker found at floor is the one
		// just placed.
		for (int i = 0; i < ranch.shopItems.length; i++) {
			if (ranch.shopItems[i].shopNr == floor) {
				ranch.shopItems[i].itemType = (short) buildingType;
				break;
			}
		}

		Scene.loadZones();
	}

	/**
	 * Clears the interaction flags and readiness, re-initialises the scene, and restarts the state
	 * machine at 0. ranch and template are kept here; state 1 drops ranch, but an unchanged
	 * cacheNr lets the kept template skip the fetch.
	 */
	public static void reset() {
		MusicPlayer.startWithLoop(textIds.length, textIds, -1, 20, 3);
		awaitingHarvest = false;
		placingMode = false;
		introShown = false;

		ready = false;
		needsRefresh = false;
		Scene.init();

		setState(0);
	}

	public static void resetInput() {
		Scene.dispose();
	}

	/**
	 * Orders an animal of buildingInfo's type for the attraction slot by adding an undelivered
	 * NestSlot that is due at now plus its build time. For non-adult animals, the ranch nest whose
	 * nestNr equals floorNr is also linked to the slot and type; for adults no nest is touched.
	 */
	public static void placeBuilding(int slot, AnimalInfo buildingInfo, int floorNr) {
		CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createBuildAnimalRequest(ServiceConfig.dataSet.sessionId, slot, floorNr));

		NestSlot nestSlot = new NestSlot();
		nestSlot.animalType = (short) buildingInfo.type;
		nestSlot.attractionNr = (short) slot;
		nestSlot.timestamp = CurrencyTracker.getElapsedSeconds() + buildingInfo.buildTime;
		nestSlot.isDelivered = false;
		addBuilding(nestSlot);
		ShopList.add(nestSlot);

		if (!buildingInfo.adult) {
			for (int j = 0; j < ranch.nests.length; j++) {
				if (ranch.nests[j].nestNr == floorNr) {
					ranch.nests[j].animalType = (short) buildingInfo.type;
					ranch.nests[j].attractionNr = (short) slot;
					break;
				}
			}
		}
	}

	public static void setViewMode(int viewMode) {
		ShopList.completeEntry(viewMode);
	}

	/**
	 * Ends an item's build timer at once. The remaining seconds are read before restartTimer,
	 * because they set the price. Rubies are then charged via computeDailyReward from those
	 * seconds and the item rate in the settings.
	 */
	public static void skipBuildTime(RanchTimedItem item) {
		int coinCost = (int) item.getRemainingTime();
		item.restartTimer();

		ItemData[] items = ranch.items;
		for (int j = 0; j < items.length; j++) {
			ItemData itemData = items[j];
			SlotInfo slotInfo = item.getOwner();
			// Matches by attraction slot and enclosure slotId; only the first matching item is
			// cleared.
			if (itemData.attractionNr == item.getSlot() && itemData.slotId == (short) slotInfo.slotId) {
				items[j].timestamp = 0L;
				break;
			}

		}

		spend(0, CurrencyTracker.computeDailyReward(coinCost, GameData.template.settings.buildTimeCostItems), 0,
				"Skip buildtime ranch item");
	}

	/**
	 * Deducts currencies and adds their weighted sum to ranch.lot.score. The
	 * three rates must be nonzero.
	 */
	public static void spend(int coins, int rubies, int sapphires, String reason) {
		ServiceConfig.dataSet.currentCrowns -= coins;
		ServiceConfig.dataSet.currentRubies -= rubies;
		ServiceConfig.dataSet.currentSapphires -= sapphires;

		CurrencyTracker.logRubiesSpend(rubies, reason);
		CurrencyTracker.logSapphiresSpend(sapphires, reason);

		// Integer division truncates each term. Example: with crownsPerScore 100, 250 crowns add
		// 2, while 50 crowns alone would give 0 and are raised to 1. Rubies or sapphires below
		// their rate add nothing.
		int value = coins / template.settings.crownsPerScore + rubies / template.settings.rubysPerScore + sapphires / template.settings.sapphiresPerScore;
		if (value == 0 && coins > 0)
			value = 1;

		ranch.lot.score = value + ranch.lot.score;
	}

	/**
	 * Advances the state machine on each call. States 0–2 wait on the request queue and the
	 * loaders, and 4–6 wait for tutorial screens to close. State 7 keeps the music volume in step
	 * with the score, and 8 waits for music to end.
	 */
	public static void update() {
		boolean isBusy = false;
		if (needsRefresh) {
			MinigameManager.handleEvent(9, 0);
			MinigameManager.requestFinish();
			needsRefresh = false;
		} else
			MinigameManager.handleEvent(9, -1);

		switch (state) {
			case 0:
				MusicPlayer.initRandom();
				if (CurrencyTracker.isQueueEmpty())
					setState(1);

				break;
			case 1:
				MusicPlayer.initRandom();
				if (dataLoader.isFinished()) {
					CurrencyTracker.getElapsedSeconds();
					long previousStartTime = loadStartTime;
					// A finished but failed ranch load restarts the same request and resets the
					// start time, so state 1 keeps retrying.
					if (dataLoader.isReady()) {
						ranch = (RanchState) dataLoader.value;
						updateMusic();
						// The template is fetched again only if the ranch's cacheNr differs from
						// the one stored in state 2, or if no template is held.
						if (lastSeed == ranch.cacheNr && template != null)
							setState(3);
						else
							setState(2);
					} else {
						dataLoader.start();
						loadStartTime = CurrencyTracker.getElapsedSeconds();
					}
				}

				break;
			case 2:
				MusicPlayer.initRandom();
				if (templateLoader.isFinished()) {
					if (templateLoader.isReady()) {
						template = (app.ellatec.soap.GameData) templateLoader.value;
						// Slot positions are halved in place. This runs once per template load, so
						// a template reused through state 1 keeps its already halved values.
						if (ServiceConfig.pendingSync)
							for (int j = 0; j < template.slots.length; j++) {
								template.slots[j].posX /= 2;
								template.slots[j].posY /= 2;
							}

						setState(3);
					} else
						setState(9);
				}

				break;
			// Tutorial states hand back to 7 as soon as the screen stack is empty.
			case 4:
			case 5:
			case 6:
				if (ScreenManager.isEmpty())
					setState(7);
				break;
			case 7:
				updateMusic();
				break;
			case 8:
				if (!MusicPlayer.isRunning())
					setState(9);
				break;
		}

		HudScreen.setDimmed(MusicPlayer.isRunning() || MusicPlayer.isBackgroundActive() || isBusy);
	}

	/**
	 * Appends by copying into an array one longer and replacing the field, so code still holding
	 * the old array does not see the new entry.
	 */
	private static void addBuilding(NestSlot nestSlot) {
		NestSlot[] temp = new NestSlot[ranch.animals.length + 1];
		for (int i = 0; i < ranch.animals.length; i++)
			temp[i] = ranch.animals[i];

		temp[temp.length - 1] = nestSlot;
		ranch.animals = temp;
	}

	/**
	 * Same copy-and-replace as addBuilding. Loops in this class that add while iterating re-read
	 * ranch.items.length on every pass, so they also see new entries.
	 */
	private static void addItem(ItemData itemData) {
		ItemData[] temp = new ItemData[ranch.items.length + 1];
		for (int i = 0; i < ranch.items.length; i++)
			temp[i] = ranch.items[i];

		temp[temp.length - 1] = itemData;
		ranch.items = temp;
	}

	/**
	 * Same copy-and-replace for ranch.shopItems.
	 */
	private static void addWorker(PointInfo pointInfo) {
		PointInfo[] temp = new PointInfo[ranch.shopItems.length + 1];
		for (int i = 0; i < ranch.shopItems.length; i++)
			temp[i] = ranch.shopItems[i];

		temp[temp.length - 1] = pointInfo;
		ranch.shopItems = temp;
	}

	/**
	 * Sizes ranch.attractions to four slots per lot, holding back the newest four while the lot
	 * timestamp is still ahead. Each entry is placed at the index of its attractionNr, and gaps
	 * get empty CellarSlots numbered by index. Example: lotId 2 gives 12 slots, or 8 while the
	 * third lot is building. Every attractionNr must be below the new size.
	 */
	private static void rebuildAnimalSlots() {
		int totalSlots = (ranch.lot.lotId + 1) * 4;
		if (ranch.lot.timestamp > CurrencyTracker.getElapsedSeconds())
			totalSlots -= 4;

		CellarSlot[] temp = new CellarSlot[totalSlots];
		for (int i = 0; i < ranch.attractions.length; i++)
			temp[ranch.attractions[i].attractionNr] = ranch.attractions[i];

		for (int i = 0; i < temp.length; i++)
			if (temp[i] == null) {
				temp[i] = new CellarSlot();
				temp[i].attractionNr = (short) i;
			}

		ranch.attractions = temp;
	}

	/**
	 * Mirrors rebuildAnimalSlots for ranch.shops, keyed by shopNr, with gaps filled by empty
	 * ShopItemInfo entries.
	 */
	private static void rebuildBuildingSlots() {
		int totalSlots = (ranch.lot.lotId + 1) * 4;
		if (ranch.lot.timestamp > CurrencyTracker.getElapsedSeconds())
			totalSlots -= 4;

		ShopItemInfo[] temp = new ShopItemInfo[totalSlots];
		for (int i = 0; i < ranch.shops.length; i++)
			temp[ranch.shops[i].shopNr] = ranch.shops[i];

		for (int i = 0; i < temp.length; i++)
			if (temp[i] == null) {
				temp[i] = new ShopItemInfo();
				temp[i].shopNr = (short) i;
			}

		ranch.shops = temp;
	}

	/**
	 * Records the previous state and runs the new state's entry action. Some actions call setState
	 * again: entering 3 ends in 7, and entering 7 may divert to tutorial state 6.
	 */
	private static void setState(int stateTo) {
		previousState = state;
		state = stateTo;

		switch (stateTo) {
			case 1:
				ranch = null;
				// Entering state 1 drops the ranch so that no stale data is read while the entity
				// load runs.
				dataLoader = ServiceConfig.ellaTecService.createLoadEntitiesRequest(ServiceConfig.dataSet.sessionId);
				dataLoader.start();

				loadStartTime = CurrencyTracker.getElapsedSeconds();
				SongPlayer.loadTracks(tileData);
				break;
			case 2:
				template = null;
				// Remembers which cacheNr this template belongs to; state 1 compares it on later
				// loads.
				lastSeed = ranch.cacheNr;
				templateLoader = ServiceConfig.ellaTecService.createLoadCacheRequest(30);
				templateLoader.start();
				break;
			case 3:
				ready = true;
				// Enclosure index slotId must be below 8, and attractionType below the number of
				// attractions.
				slotGrid = new SlotInfo[template.attractions.length][8];

				// slotGrid[type][slotId] gives direct lookup of an attraction type's enclosures,
				// used below and by assignAnimal.
				for (int j = 0; j < template.slots.length; j++) {
					SlotInfo slotInfo = template.slots[j];
					slotGrid[slotInfo.attractionType][slotInfo.slotId] = slotInfo;
				}

				rebuildAnimalSlots();
				rebuildBuildingSlots();

				// For every attraction slot, including those added by rebuildAnimalSlots, this
				// makes sure one item exists per template enclosure, creates defaults for missing
				// ones, and queues each for rendering. On a later entry to state 3, existing items
				// are found and reused instead of duplicated.
				for (int j = 0; j < ranch.attractions.length; j++) {
					CellarSlot cellarSlot = ranch.attractions[j];
					SlotInfo[] slots = slotGrid[cellarSlot.attractionType];
					for (int k = 0; k < slots.length; k++) {
						SlotInfo slotInfo = slots[k];
						if (slotInfo == null)
							break;

						short cellarFloor = cellarSlot.attractionNr;
						int enclosureNr = slotInfo.slotId;

						ItemData itemData = null;
						for (int m = 0; m < ranch.items.length; m++) {
							if (ranch.items[m].attractionNr == cellarFloor && ranch.items[m].slotId == enclosureNr) {
								itemData = ranch.items[m];
								break;
							}
						}

						if (itemData == null) {
							itemData = new ItemData();
							itemData.attractionNr = ranch.attractions[j].attractionNr;
							itemData.slotId = (short) slotInfo.slotId;
							itemData.itemId = (short) slotInfo.defaultFeatureId;
							itemData.itemType = (short) slotInfo.defaultTypeId;

							addItem(itemData);
						}

						RenderQueue.enqueue(itemData, slotInfo);
					}
				}

				for (int j = 0; j < ranch.attractions.length; j++) {
				}

				Scene.loadShapes();
				Scene.loadGates();
				Scene.loadZones();
				Scene.refreshSprites();
				Scene.setMode(Scene.MODE_ON);

				setState(7);
				break;
			case 4:
				SaveData.setFlag(15, true);
				ScreenManager.push(new LevelScreen2(14));
				break;
			case 5:
				SaveData.setFlag(16, true);
				ScreenManager.push(new LevelScreen2(15));
				break;
			case 6:
				SaveData.setFlag(14, true);
				ScreenManager.push(new LevelScreen2(13));
				break;
			// Tutorial 6 appears if flag 14 is unset and the score is not above 0. State 6 sets
			// that flag, so it shows once. The intro track plays only on the first entry to 7
			// after reset.
			case 7:
				if (!SaveData.getFlag(14) && ranch.lot.score <= 0)
					setState(6);
				else {
					if (!introShown) {
						MusicPlayer.switchTrack(1, 0, true, true);
						MusicPlayer.stopAll();

						introShown = true;
					}
				}
		}
	}

	/**
	 * Maps the score's time level to four volume steps: 0 gives 0, other levels below 5 give 1,
	 * 5–10 give 2, and 11 or more give 3.
	 */
	private static void updateMusic() {
		if (ranch != null) {
			int timeLevel = CurrencyTracker.getTimeLevel(ranch.lot.score);
			if (timeLevel == 0)
				MusicPlayer.setMusicVolume(0);
			else if (timeLevel < 5)
				MusicPlayer.setMusicVolume(1);
			else if (timeLevel < 11)
				MusicPlayer.setMusicVolume(2);
			else
				MusicPlayer.setMusicVolume(3);
		}
	}

	/**
	 * Current state number, changed only through setState; state 3 always passes straight on to 7.
	 */
	private static int state;
	private static SlotInfo[][] slotGrid;

	/**
	 * True from state 3 onward and cleared by reset; onTap and findNextUpgrade do nothing until it
	 * is set.
	 */
	public static boolean ready;
	public static RanchState ranch;
	/**
	 * Kept across reset and reloaded only when the ranch's cacheNr changes.
	 */
	public static app.ellatec.soap.GameData template;

	private static int previousState;
	private static long loadStartTime;
	/**
	 * cacheNr of the ranch when the template was last fetched.
	 */
	private static long lastSeed;
	/**
	 * Set by the left HUD button and cleared by reset or by the next tap on a built wall.
	 */
	private static boolean awaitingHarvest;
	private static boolean placingMode;
	private static boolean introShown;

	private static QueuedObjectTask dataLoader;
	private static QueuedObjectTask templateLoader;

	/**
	 * Passed to SongPlayer.loadTracks each time state 1 is entered.
	 */
	private static short[] tileData = {-24730, -28857, -2480, -1115, 5782, 10672, 20670, -27582, -21182, 21912, -18261,
			-30835, 20145, 24208, -31143, 11486, -15891, -309, -18637, -22766, 29519, 4259, -624, -15690, 22285, 18220,
			460, 32205, -28418, -20520, 26340, 30405, 31421, -14376, 10987, 5581, -17025, -21154, 5580, 18764, -23425,
			-25767, 22378, 18251, -18134, 30593, -25934, -23148, 27816, 31881, -10201, -25033, 29444, 19490, 3445, 7508,
			-21877, 24040, -20261, -28675, 24954, 29019, -31757, -14453, 10936, 5534, -9054, -13181, -29429, -30061,
			26528, 22662, 27430, 31495, 24977, -5086, 273, 20425, 6319, 2190, -10551, -24104, 19691, 29645, -17679,
			-21808, -29303, -31003, -10646, 29050, 19422, 23551, 2400, 2315, -7112, -9442, 25874, 30003, -29499, -32480,
			27667, 21301, -26103, -30168, 30430, -8592, 23562, 3173, -19976, -24103, -20018, 6817, -2158, -14156,
			-22894, -18765, -12731, 31494, -27083, -22253, 24623, 28686, 7895, -12838, 8425, 8143, 22555, 18490, -10583,
			25236, -28761, -20351, 10350, -10034, 10563, -27931, 32726, 3717, -30260, -26131, 25572, -18961, 22748,
			26618, -17484, -21611, -10419, 17230, -20867, -28325, -22795, -18732, 30371, 29002, -25479, -23713, 27235,
			31298, -17331, -27595, 30982, 17952, -3515, -7580, -24793, 31855, -28324, -20870, -4228, -163, 22347, 2808,
			-10872, -5458, 9106, 29586, 32677, -21740, 17959, 30977, 8107, 3978, -6871, -29971, 26590, 22776, -5856,
			-1791, 24550, -10923, -25100, 1856, -12676, -8611, 29066, 23958, -20315, -28797, -27679, -31808, 21074,
			-22456, 17787, 31325, -24250, -20121, -9683, 22815, -19412, -29942, 16950, 21015, -12322, 32563, -28160,
			-21210, -26257, -30386, -12833, 18589, -23122, -25976, -5706, -1641, 20807, 21393, -16734, -32380, 18616,
			22681, 6248, -24602, 29397, 19955, -28827, -24764, -15040, -19792, -21189, -28131, 4681, 616, 3058, 17819,
			-22360, -26738, 24242, 20115, 22732, -26765, 31296, 17766, -16455, -20584, -13788, -12807, 8394, 8172,
			11861, 19111, -26360, 30023, -26508, -22702, 28270, 32335, 22440, 6786, -2127, -14185, -18507, -22636,
			-32255, -7135, 2322, -30319, -8457, -23866, 28419, 32075, -28552, -20642, 26210, 30275, 8077, 12773, -8599,
			-7857};

	/**
	 * Passed with its length to MusicPlayer.startWithLoop by reset.
	 */
	private static short[] textIds = {16539, 16540, 16541, 16542, 16543, 16544, 16545, 16546, 16547, 16548, 16549, 16550, 16552, 16553, 16554, 16555, 16556, 16557, 16558,
			16559, 16551, 13261};

}
