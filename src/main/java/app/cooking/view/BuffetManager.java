/*
 * Runs the hotel scene as a static state machine. startScene resets the shared static state and
 * enters a first step; updateScreen is then called once per frame to poll server tasks, build the
 * scene over several frames, walk the notice and reward chain, and finally run the live loop at
 * step 28 that spawns guests and tips. handleTouch turns taps into screen pushes, batched dismiss
 * and collect requests, or phase changes. The place, build, skip and remove methods copy
 * ServerConfig.gameData arrays into resized ones, update the HUD registries to match, and queue or
 * send the matching service call. floorUsage, floorSlots, usedSlots and maxSlots tie guest
 * spawning to the rooms built so far.
 */
package app.cooking.view;

import app.audio2.SoundEffectPool;
import app.core.state.Base64Decoder;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.SaveStorage;
import app.core.state.ServerConfig;
import app.core.state.SoundPlayer;
import ItemList.ObjectList;
import app.evtanex.StringTable;
import app.game.battle.camera.CameraController;
import app.game.hud.panel2.BoardManager;
import app.game.hud.panel2.DrawQueue;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.HudPanel;
import app.game.hud.panel2.LevelBoard;
import app.game.hud.panel2.MapMarkers;
import app.game.hud.panel2.MapPicker;
import app.game.hud.panel2.ObjectLookup;
import app.game.hud.panel2.ObjectRegistry;
import app.game.hud.panel2.PendingActions;
import app.game.hud.panel2.Resources;
import app.game.hud.panel2.SlotManager;
import app.game.hud.panel2.SpawnFactory;
import app.game.hud.panel2.SpawnQueue;
import app.game.hud.panel2.SpriteRegistry;
import app.game.hud.panel2.ZoneRegistry;
import app.game.postcard.ReceivedCardsScreen;
import app.game.screen2.MainScreen;
import app.game.soap.CafeCookTableRow;
import app.game.soap.CafeFoodTableRow;
import app.game.soap.Consumable;
import app.game.soap.CreatureData;
import app.game.soap.EventEntry;
import app.game.soap.ExtendedRecord;
import app.game.soap.FoodInfo;
import app.game.soap.FoodUpdateResult;
import app.game.soap.GameData;
import app.game.soap.Guest;
import app.game.soap.ItemEntity;
import app.game.soap.ItemIdHolder;
import app.game.soap.ItemInfo2;
import app.game.soap.ItemListParser;
import app.game.soap.MiscData;
import app.game.soap.PackedRecord;
import app.game.soap.Pet;
import app.game.soap.PetDetails;
import app.game.soap.PlayerStatus;
import app.game.soap.Reward;
import app.game.soap.RewardEntry;
import app.game.soap.RewardSummary;
import app.game.soap.SlotEntry;
import app.game.soap.TimedDetails;
import app.game.soap.TimedEntry;
import app.game.soap.TimedValue;
import app.game.soap.UserProfile;
import app.geom2.Vector2i;
import app.minigame2.MinigameManager;
import app.profile.SyncManager;
import app.profile.Trophy;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.synth.song.SongPlayer;
import app.task.BooleanTask;
import app.task.ObjectArrayTask;
import app.task.ObjectTask;
import app.timing.FrameTimer;
import app.timing.SceneSwitcher;
import app.ui.screen4.BuffetMenuScreen;
import app.ui.screen4.BuffetUpgradeScreen;
import app.ui.screen4.BuildConfirmScreen;
import app.ui.screen4.CafeEarningsScreen;
import app.ui.screen4.CafeMenuScreen;
import app.ui.screen4.CafeStoveScreen;
import app.ui.screen4.ChestRewardScreen;
import app.ui.screen4.ChoiceScreen;
import app.ui.screen4.ConfirmScreen;
import app.ui.screen4.CreateAccountScreen;
import app.ui.screen4.EventRewardScreen;
import app.ui.screen4.GuestListScreen;
import app.ui.screen4.JukeboxScreen;
import app.ui.screen4.MainMenuScreen2;
import app.ui.screen4.MenuScreen;
import app.ui.screen4.OptionPickerScreen;
import app.ui.screen4.PagedListScreen;
import app.ui.screen4.PetFloorScreen;
import app.ui.screen4.PetRenameScreen2;
import app.ui.screen4.RankingScreen;
import app.ui.screen4.RecruitScreen;
import app.ui.screen4.RewardScreen;
import app.ui.screen4.SafecodeScreen;
import app.ui.screen4.ScoreScreen;
import app.ui.screen4.ShopCatalogScreen;
import app.ui.screen4.ShopScreen;
import app.ui.screen4.SpeciesSelectScreen;
import app.ui.screen4.TutorialScreen;
import app.ui.screen4.WelcomeScreen;

/**
 * All state is static, so only one hotel scene can be live at a time. startScene must run before
 * updateScreen or handleTouch, since they read lists and timers it sets up.
 */
public final class BuffetManager {
	
	private static int counters[] =
	{
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	private static int unusedIndex = -1;
	/**
	 * Handed with its length to MusicSequencer.loadSounds at the start of each scene, so the
	 * sequencer receives the ids in this order.
	 */
	private static short soundIds[] =
	{
	    13137, 13138, 13139, 13140, 13141, 13142, 13143, 13144, 13145, 13146, 
	    13147, 13148, 13149, 13150, 13151, 13152, 13153, 13154, 13155, 13156, 
	    13157, 13158, 13159, 13160, 13161, 13162, 13163, 13164, 13165, 13166, 
	    13167, 13168, 13169, 13170, 13171, 13172, 13173, 13174, 13175, 13176, 
	    13177, 13178, 13179, 13180, 13181, 13182, 13183, 13184, 13185, 13186, 
	    13187, 14593, 14594, 14574, 14575, 14576, 13136
	};
	// Chance in percent for each guest type, one row per player level
	private static int levelWeights[][] =
	{
	    {
	        30, 30, 20, 10, 10
	    }, {
	        25, 25, 25, 10, 10, 5
	    }, {
	        20, 25, 30, 10, 10, 5
	    }, {
	        10, 20, 25, 20, 10, 10, 5
	    }, {
	        10, 15, 20, 20, 20, 10, 5
	    }, {
	        5, 10, 15, 20, 20, 20, 5, 5
	    }, {
	        2, 5, 13, 20, 20, 25, 10, 5
	    }, {
	        1, 1, 3, 15, 20, 20, 
	        20, 9, 5, 2, 2, 2
	    }, {
	        1, 1, 2, 4, 4, 15, 
	        20, 20, 15, 6, 6, 6
	    }, {
	        1, 1, 2, 4, 4, 15, 
	        20, 20, 15, 6, 6, 6
	    }, {
	        1, 1, 1, 2, 3, 5, 
	        10, 15, 20, 14, 14, 14
	    }
	};
	/**
	 * Holds the WelcomeScreen pushed by the demo view's button so other code can reach that
	 * screen. It stays null until that tap happens.
	 */
	public static WelcomeScreen pendingDialogRequest = null;
	/**
	 * Loaded into SongPlayer by startScene each time a scene starts.
	 */
	private static short songData[] =
	{
	    13089, 13092, 13093, 13091, 13086, 13087, 13090, 13635, 13094, 13089, 13095, 13109,
	    13113, 13112, 13111, 13107, 13108, 13110, 13635, 13114, 13109, 13115, 13129, 13133, 13132, 13131, 13127,
	    13128, 13130, 13635, 13134, 13129, 13135, 13577, 13582, 13580, 13579, 13575, 13576, 13578, 13635, 13583,
	    13577, 13584, 13627, 13632, 13631, 13629, 13625, 13626, 13628, 13635, 13633, 13627, 13634, 13119, 13123,
	    13122, 13121, 13117, 13118, 13120, 13635, 13124, 13119, 13125, 13598, 13602, 13601, 13600, 13596, 13597,
	    13599, 13635, 13603, 13598, 13604, 13618, 13622, 13621, 13620, 13616, 13617, 13619, 13635, 13623, 13618,
	    13624, 13607, 13612, 13611, 13609, 13605, 13606, 13608, 13635, 13613, 13607, 13614, 13099, 13103, 13102,
	    13101, 13097, 13098, 13100, 13635, 13104, 13099, 13105, 13587, 13592, 13590, 13589, 13585, 13586, 13588,
	    13635, 13593, 13587, 13594
	};
	/**
	 * Indexed by song number in playSong. The same number selects the bit in ownedSongs that
	 * unlockFloor sets, so reordering entries changes which file each owned bit and the saved
	 * selectedSong plays.
	 */
	private static String songPaths[] =
	{
	    "res/raw/stjernehotellet.mp3", "res/raw/jb_song00.mp3", "res/raw/jb_song01.mp3",
	    "res/raw/jb_song02.mp3", "res/raw/telletilti.mp3", "res/raw/instrumentalfun.mp3", "res/raw/stranden.mp3",
	    "res/raw/festogfarver.mp3", "res/raw/sologsommer.mp3", "res/raw/zoomusic.mp3", "res/raw/junglefever.mp3",
	    "res/raw/tabelsang.mp3", "res/raw/horseranchmusic.mp3", "res/raw/jb_song03.mp3", "res/raw/jb_song04.mp3",
	    "res/raw/jb_song05.mp3", "res/raw/jb_song06.mp3", "res/raw/jb_song07.mp3", "res/raw/jb_song08.mp3",
	    "res/raw/jb_song09.mp3", "res/raw/jb_song10.mp3", "res/raw/jb_song11.mp3", "res/raw/jb_song12.mp3",
	    "res/raw/jb_song13.mp3", "res/raw/jb_song14.mp3", "res/raw/jb_song15.mp3", "res/raw/jb_song16.mp3",
	    "res/raw/jb_song17.mp3"
	};

	
	/**
	 * Sums the guest capacity of every constructed floor whose type is above 1, then caps it at
	 * maxSlots. Example: two floors with capacities 4 and 6 and maxSlots 8 give min(8, 10) = 8.
	 * handleTouch compares this with the VIP visitor count before it opens the guest list.
	 */
	public static int countUsedFloors()
	{
		int total = 0;
		for(int i = 0; i < ServerConfig.gameData.floorsConstructed.length; i++)
		{
			int type = ServerConfig.gameData.floorsConstructed[i].type;
			// Types 0 and 1 are skipped here, as in countBuiltFloors and pickRandomFloor. Type 1
			// is the record buildFloor adds for the next floor up.
			if(type > 1)
				total += ServerConfig.gameData.floors[type].capacity;
		}
	
		return Math.min(maxSlots, total);
	}
	
	/**
	 * Counts visitors that are VIP guests of the given kind, looking each visitor's guestType up
	 * by id in guests. A visitor whose type matches no guest is skipped. updateGuestTimers uses a
	 * zero result to force an event VIP into the next request. The cost is visitors times guest
	 * types.
	 */
	public static int countFloorsOnLevel(int kind)
	{
		int count = 0;
		for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
		{
			int guestType = ServerConfig.gameData.guestsVisiting[i].guestType;
			Guest guest = null;
			for(int j = 0; j < ServerConfig.gameData.guests.length; j++)
				if(ServerConfig.gameData.guests[j].id == guestType)
				{
					guest = ServerConfig.gameData.guests[j];
					break;
				}
	
			if(guest != null && guest.vip && guest.kind == kind)
				count++;
		}
	
		return count;
	}
	
	/**
	 * Counts cooks of the row's type that sit on no floor (floor below zero). This is how
	 * placeCookingJob and removeFloorAt leave cooks they take off a floor.
	 */
	public static int countFreeSlots(CafeCookTableRow row)
	{
		int count = 0;
		for(int i = 0; i < ServerConfig.gameData.cafeCookEntities.length; i++)
			if(ServerConfig.gameData.cafeCookEntities[i].type == row.id && ServerConfig.gameData.cafeCookEntities[i].floor < 0)
				count++;
	
		return count;
	}
	
	/**
	 * Counts entries in the pendingSlots inventory with the same variant and type. handleTouch
	 * offers a limited item type only when this is above zero.
	 */
	public static int countMatchingEvents(CreatureData data)
	{
		int variant = data.variant;
		int type = data.type;
		int count = 0;
		// pendingSlots is filled only with CreatureData, by addPendingEvent, removeFloorAt,
		// placeItem, step 16 and the load stage of step 2, so the cast holds.
		for(int i = 0; i < pendingSlots.size(); i++)
		{
			CreatureData other = (CreatureData)pendingSlots.get(i);
			if(other.variant == variant && other.type == type)
				count++;
		}
	
		return count;
	}
	
	/**
	 * Counts floorPrices entries for the tower, which the code uses as the number of floors that
	 * tower can have. buildFloor and assignFloorLevel compare a floor with one less than this to
	 * tell whether another floor can follow above it.
	 */
	public static int countRoomsOfType(short tower)
	{
		int count = 0;
		for(int i = 0; i < ServerConfig.gameData.floorPrices.length; i++)
			if(ServerConfig.gameData.floorPrices[i].tower == tower)
				count++;
	
		return count;
	}
	
	/**
	 * Returns the first consumable with stock left that has the same category and level as the
	 * given one, or null if none qualifies.
	 */
	public static Consumable findMatchingItem(Consumable item)
	{
		for(int i = 0; i < ServerConfig.gameData.consumables.length; i++)
		{
			Consumable other = ServerConfig.gameData.consumables[i];
			if(other.stock > 0 && other.category == item.category && other.level == item.level)
				return other;
		}
	
		return null;
	}
	
	/**
	 * Uses the same match as countMatchingEvents, but removes and returns the first hit, so one
	 * unit leaves the inventory. It returns null and changes nothing when no entry matches.
	 */
	public static CreatureData takeMatchingEvent(CreatureData data)
	{
		int variant = data.variant;
		int type = data.type;
		for(int i = 0; i < pendingSlots.size(); i++)
		{
			CreatureData other = (CreatureData)pendingSlots.get(i);
			if(other.variant == variant && other.type == type)
			{
				// The method returns right after removeAt, so the shifted indexes are never read.
				pendingSlots.removeAt(i);
				return other;
			}
		}
	
		return null;
	}
	
	/**
	 * Returns the first pet with stock left that has the same category and species, or null.
	 */
	public static Pet findSimilarEntry(Pet pet)
	{
		for(int i = 0; i < ServerConfig.gameData.pets.length; i++)
		{
			Pet other = ServerConfig.gameData.pets[i];
			if(other.stock > 0 && other.category == pet.category && other.species == pet.species)
				return other;
		}
	
		return null;
	}
	
	/**
	 * Stops the playing song and resets MapPicker. Other per-scene fields keep their values until
	 * the next startScene.
	 */
	public static void clearSession()
	{
		stopSong();
		MapPicker.reset();
	}
	
	/**
	 * Marks a requested visit, so the next live-step check in updateGuestTimers sends
	 * requestVisitor for guests[slot] instead of a random batch. Setting nextPromptTime to now
	 * lets that request go out as soon as no guest dismissals are batched. pendingSlot is an index
	 * into guests, and it is passed again as the guest type when the visitor is spawned.
	 */
	public static void startVisit(int slot)
	{
		nextPromptTime = FrameTimer.getElapsed();
		guestPresent = true;
		pendingSlot = slot;
		Guest guest = ServerConfig.gameData.guests[slot];
		MusicSequencer.begin(31, 0, true, true);
		MusicSequencer.setParam(0, guest.kind);
		// A second sequencer parameter is set only for guests with a positive special value.
		if(guest.special > 0)
			MusicSequencer.setParam(1, 1);
		MusicSequencer.commit();
	}
	
	/**
	 * Adds one unit of the item both to the in-memory inventory and to itemsBuilt, as an unplaced
	 * record (floor -1, readyAt 0). When the scene loads, step 2 sends any record with a negative
	 * floor back to pendingSlots, so both lists describe the same unit.
	 */
	public static void addPendingEvent(int type, int variant)
	{
		CreatureData data = ServerConfig.findEntry(type, variant);
		pendingSlots.add(data);
		// itemsBuilt is a plain array, so each addition copies it into an array one longer. Code
		// still holding the old array does not see the new entry.
		MiscData built[] = new MiscData[ServerConfig.gameData.itemsBuilt.length + 1];
		MiscData entry = new MiscData();
		entry.tower = 0;
		entry.readyAt = 0L;
		entry.floor = -1;
		entry.variant = variant;
		entry.type = type;
		entry.slot = 0;
		for(int i = 0; i < ServerConfig.gameData.itemsBuilt.length; i++)
			built[i] = ServerConfig.gameData.itemsBuilt[i];
	
		built[ServerConfig.gameData.itemsBuilt.length] = entry;
		ServerConfig.gameData.itemsBuilt = built;
	}
	
	/**
	 * Subtracts the three costs from the player's balances, adds the gem and ticket costs to the
	 * user's score, then logs both spendings with the reason. Example: a cost of 100 coins, 5 gems
	 * and 2 tickets raises the score by 7, because coins do not count toward score. Negative costs
	 * add to the balances and lower the score.
	 */
	public static void adjustBalance(int coinCost, int gemCost, int ticketCost, String reason)
	{
		ServerConfig.gameData.coins -= coinCost;
		ServerConfig.gameData.gems -= gemCost;
		ServerConfig.gameData.tickets -= ticketCost;
		ServerConfig.gameData.user.score += gemCost;
		ServerConfig.gameData.user.score += ticketCost;
		CurrencyLedger.logGemSpending(gemCost, reason);
		CurrencyLedger.logTicketSpending(ticketCost, reason);
	}
	
	/**
	 * Places one arriving guest. It picks a random tower with free capacity and a random floor in
	 * it with room, spawns the sprite, appends a visitor record and counts the seat. If no tower
	 * has room, it only sets pendingFloorCount to 0, and the guest is neither spawned nor
	 * recorded. startDelayMs is passed only to SpawnFactory.spawn; the record is appended at once.
	 */
	private static void addSpawnedFloor(int guestId, int guestType, long leaveAt, int startDelayMs)
	{
		// Holds one free-seat count per tower, from freeCapacity. The tower index is also the
		// first index of floorUsage.
		int freeCounts[] = new int[HudLayout.gridCols];
		for(short tower = 0; tower < freeCounts.length; tower++)
			freeCounts[tower] = freeCapacity(tower);
	
		int numTypes = 0;
		for(int i = 0; i < freeCounts.length; i++)
			if(freeCounts[i] > 0)
				numTypes++;
	
		short validTypes[] = new short[numTypes];
		int tIdx = 0;
		for(short i = 0; i < freeCounts.length; i++)
			if(freeCounts[i] > 0)
			{
				validTypes[tIdx] = i;
				tIdx++;
			}
	
		if(numTypes <= 0)
			pendingFloorCount = 0;
		else
		{
			// Every nextRange call in this class passes the last valid index as its upper bound.
			// With three towers open, the index is drawn from 0 to 2.
			short selectedType = validTypes[MersenneRandom.nextRange(0, numTypes - 1)];
			int floorIdx = pickRandomFloor(selectedType);
			SpawnFactory.spawn(selectedType, 0, floorIdx, guestId, guestType, leaveAt, false, startDelayMs);
			TimedValue visiting[] = new TimedValue[ServerConfig.gameData.guestsVisiting.length + 1];
			for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
				visiting[i] = ServerConfig.gameData.guestsVisiting[i];
	
			visiting[ServerConfig.gameData.guestsVisiting.length] = new TimedValue();
			visiting[ServerConfig.gameData.guestsVisiting.length].id = guestId;
			visiting[ServerConfig.gameData.guestsVisiting.length].guestType = guestType;
			visiting[ServerConfig.gameData.guestsVisiting.length].leaveAt = leaveAt;
			ServerConfig.gameData.guestsVisiting = visiting;
			// The seat is counted at once, so freeCapacity and pickRandomFloor do not offer the
			// same last seat to the next guest of a batch.
			recordUsage(floorIdx, selectedType);
			boolean vip = ServerConfig.gameData.guests[guestType].vip;
			int kind = ServerConfig.gameData.guests[guestType].kind;
			// VIP guest types are appended to vipGuests once per arrival, so a type can appear
			// more than once.
			if(vip)
				vipGuests.add(ServerConfig.gameData.guests[guestType]);
			// Arrival sounds play only in the live step and only when the sequencer is idle.
			// Guests placed during other steps or while another sequence runs arrive silently.
			if(currentStep == 28 && !MusicSequencer.isBusy())
				if(vip)
				{
					MusicSequencer.begin(15, 0, true, true);
					MusicSequencer.setParam(0, kind);
					MusicSequencer.commit();
				} else
				{
					MusicSequencer.begin(13, 0, true, true);
					MusicSequencer.commit();
				}
		}
	}
	
	/**
	 * floorUsage is indexed [tower][floor], and every caller passes a tower as floorType.
	 * usedSlots counts seated guests across all towers and is compared with maxSlots before new
	 * guests are requested.
	 */
	private static void recordUsage(int floorNr, short floorType)
	{
		floorUsage[floorType][floorNr]++;
		usedSlots++;
	}
	
	/**
	 * Tears down one built floor and rebuilds it as type recIdx, using floorType as the tower
	 * throughout. Items on the floor return to the inventory and its cooks are unassigned.
	 * clearFloorData then drops the floor's records and each registry drops its entries.
	 * assignFloorLevel rebuilds the floor with isNew false, so no floor price is charged. The
	 * replace cost is charged last.
	 */
	public static void removeFloorAt(int floorNr, short floorType, int recIdx)
	{
		BubbleSprite items[] = DrawQueue.findItems(floorType, floorNr);
		// Placeholders (type 14) are skipped, so empty slots do not become inventory items.
		for(int i = 0; i < items.length; i++)
			if(items[i].getType() != 14)
				pendingSlots.add(items[i].getData());
	
		// Cooks are only unassigned here (floor -1). clearFloorData's cook filter therefore finds
		// none on this floor, and they stay in the list for reuse by placeCookingJob.
		for(int j = 0; j < ServerConfig.gameData.cafeCookEntities.length; j++)
			if(ServerConfig.gameData.cafeCookEntities[j].floor == floorNr && ServerConfig.gameData.cafeCookEntities[j].tower == floorType)
				ServerConfig.gameData.cafeCookEntities[j].floor = -1;
	
		clearFloorData(floorNr, floorType);
		DrawQueue.removeItems(floorNr, floorType);
		BoardManager.queueTileUpdate(floorType, floorNr, recIdx);
		ObjectRegistry.removeByKey(floorNr, floorType);
		// Because elements are removed while walking forward, l and k step back after each
		// removal. The element shifted into position l is then checked, and the bound shrinks with
		// the list.
		int k = ObjectLookup.objects.size();
		for(int l = 0; l < k; l++)
		{
			FloorObject object = (FloorObject)ObjectLookup.objects.get(l);
			if(object.getTower() != floorType || object.getFloor() != floorNr)
				continue;
			ObjectLookup.objects.removeAt(l);
			l--;
			k--;
		}
	
		ZoneRegistry.removeZones(floorNr, floorType);
		MapMarkers.removeMarker(floorNr, floorType);
		SlotManager.removeSlots(floorNr, floorType);
		SpriteRegistry.removeEntry(floorNr, floorType);
		PendingActions.removeMatching(floorNr, floorType);
		assignFloorLevel(floorNr, floorType, recIdx, false);
		BoardManager.sendPlaceRequest(floorNr, floorType, recIdx, 0, "");
		// replaceCosts is indexed by the same value used as the tower, and the cost is charged
		// through adjustBalance like any purchase.
		PetDetails costs = ServerConfig.gameData.replaceCosts[floorType];
		adjustBalance(costs.coinCost, costs.gemCost, costs.ticketCost, "Replace floor");
	}
	
	/**
	 * Sets up a floor as the given floor type. A kind-2 floor also gets a starter buffet, cook and
	 * stove and queues tutorial dialog 0. A new, non-free floor is charged its price. The method
	 * then records the type, loads the type's slot layout into floorSlots, and rewrites itemsBuilt
	 * with one fresh entry per slot, plus a stairs entry when the floor is new and another can
	 * follow. It draws these entries and registers each vendor of the type as a zone.
	 */
	private static void assignFloorLevel(int floor, short tower, int floorType, boolean isNew)
	{
		boolean free = CurrencyLedger.isFreeFloor(floorType);
		boolean hasNext = floor < countRoomsOfType(tower) - 1;
		// The starter objects are placed with send false. No place calls are queued for them here,
		// and the starter cook is neither charged nor taken from the unassigned cooks.
		if(ServerConfig.gameData.floors[floorType].kind == 2)
		{
			TimedEntry cook = new TimedEntry();
			SlotEntry stove = new SlotEntry();
			RewardEntry buffet = new RewardEntry();
			cook.type = 0;
			cook.floor = floor;
			cook.tower = tower;
			// The starter cook takes its ready time from row 0 of cafeCookTable, and the same row
			// is passed to placeCookingJob.
			cook.readyAt = CurrencyLedger.now() + ServerConfig.gameData.cafeCookTable[0].duration;
			stove.type = 1;
			stove.variant = 0;
			stove.floor = floor;
			stove.tower = tower;
			buffet.type = 0;
			buffet.floor = floor;
			buffet.tower = tower;
			placeCell(buffet, false);
			placeCookingJob(cook, ServerConfig.gameData.cafeCookTable[0], false);
			addSlotEntry(stove, false);
			// Phase 26 shows tutorial dialog 0 once the screen stack is idle, then returns to the
			// step that was current before.
			dialogPending = true;
			dialogType = 0;
			pendingDialog = null;
			setPhase(26);
		}
		// Free floors are not charged, nor are floors rebuilt with isNew false, as removeFloorAt
		// and removeTowerRecord do.
		if(!free && isNew)
		{
			int index = 0;
			// The last floorPrices entry matching this tower and floor wins. If none matches,
			// entry 0 is charged.
			for(int k = 0; k < ServerConfig.gameData.floorPrices.length; k++)
				if(ServerConfig.gameData.floorPrices[k].tower == tower && ServerConfig.gameData.floorPrices[k].floor == floor)
					index = k;
	
			ExtendedRecord price = ServerConfig.gameData.floorPrices[index];
			adjustBalance(price.coinCost, price.gemCost, price.ticketCost, "New floor");
		}
		for(int l = 0; l < ServerConfig.gameData.floorsConstructed.length; l++)
			if(ServerConfig.gameData.floorsConstructed[l].tower == tower && ServerConfig.gameData.floorsConstructed[l].floor == floor)
				ServerConfig.gameData.floorsConstructed[l].type = floorType;
	
		int slotCount = 0;
		// Takes the slot layouts of this floor type in gameData.slots order. A floor holds at most
		// 16, since each floorSlots row has 16 cells.
		for(int j = 0; j < ServerConfig.gameData.slots.length; j++)
			if(ServerConfig.gameData.slots[j].floorType == floorType)
			{
				floorSlots[tower][floor][slotCount] = ServerConfig.gameData.slots[j];
				slotCount++;
			}
	
		// The size counts on a new floor still holding exactly one earlier entry, its stairs item,
		// which the filter below drops. A rebuilt floor holds none after clearFloorData. Example:
		// 20 entries, 4 slots, a new floor with one above: 19 kept + 4 slot items + 1 stairs = 24
		// = 4 + 20. Without a floor above, the array is one shorter and no stairs item is written.
		MiscData built[] = new MiscData[(hasNext || !isNew ? slotCount : slotCount - 1) + ServerConfig.gameData.itemsBuilt.length];
		int kept = 0;
		for(int i = 0; i < ServerConfig.gameData.itemsBuilt.length; i++)
			if(ServerConfig.gameData.itemsBuilt[i].floor != floor || ServerConfig.gameData.itemsBuilt[i].tower != tower)
			{
				built[kept] = ServerConfig.gameData.itemsBuilt[i];
				kept++;
			}
	
		for(int i = 0; i < slotCount; i++)
		{
			MiscData item = new MiscData();
			// Fresh slot entries get readyAt now and take their type and variant from the slot
			// layout, so a floor starts with the layout's default items.
			item.readyAt = CurrencyLedger.now();
			item.floor = floor;
			item.tower = tower;
			item.variant = floorSlots[tower][floor][i].variant;
			item.type = floorSlots[tower][floor][i].type;
			item.slot = floorSlots[tower][floor][i].slot;
			built[kept + i] = item;
			// The summed sizes go to DrawQueue.addItem with each item. The layout's type and
			// variant must exist in findEntry's table, since its sizes are read directly.
			int sizes[] = ServerConfig.findEntry(item.type, item.variant).sizes;
			int total = 0;
			for(int j = 0; j < sizes.length; j++)
				total += sizes[j];
	
			FoodInfo slot = floorSlots[item.tower][item.floor][item.slot];
			DrawQueue.addItem(item, total, new Vector2i(slot.x, slot.y), slot);
		}
	
		// The floor above gets its stairs item
		if(isNew && hasNext)
		{
			// The stairs entry goes in the last array cell, which the size above reserves only
			// when a floor above exists.
			int last = built.length - 1;
			built[last] = new MiscData();
			built[last].readyAt = CurrencyLedger.now();
			built[last].floor = floor + 1;
			built[last].tower = tower;
			built[last].variant = 0;
			built[last].type = 16;
			built[last].slot = floorSlots[tower][floor][0].slot;
	
			MiscData item = built[last];
			int sizes[] = ServerConfig.findEntry(item.type, item.variant).sizes;
			int total = 0;
			for(int j = 0; j < sizes.length; j++)
				total += sizes[j];
	
			FoodInfo slot = floorSlots[item.tower][item.floor][item.slot];
			DrawQueue.addItem(item, total, new Vector2i(slot.x, slot.y), slot);
		}
	
		ServerConfig.gameData.itemsBuilt = built;
		DrawQueue.sortItems();
		// Every vendor whose floorType equals the new type gets a zone on this floor, keyed by the
		// vendor's index.
		for(int i = 0; i < ServerConfig.gameData.vendors.length; i++)
			if(ServerConfig.gameData.vendors[i].floorType == floorType)
				ZoneRegistry.addZone(i, floor, tower);
	
	}
	
	/**
	 * Reads the time left before finish(), so the gem charge uses it. It then zeroes readyAt and
	 * amount on the first food record at the station's floor, tower and slot, and charges
	 * CurrencyLedger.skipCost(remaining) in gems only. If no record matches, the station is still
	 * finished and the charge is still made.
	 */
	public static void skipCafeFoodBuild(CookingStation station)
	{
		int remaining = station.getRemaining();
		station.finish();
		TimedDetails foods[] = ServerConfig.gameData.cafeFoodEntities;
		for(int j = 0; j < foods.length; j++)
		{
			TimedDetails food = foods[j];
			if(food.floor != station.getFloor() || food.tower != station.getTower() || food.slot != station.getSlot())
				continue;
			food.readyAt = 0L;
			food.amount = 0;
			break;
		}
	
		adjustBalance(0, CurrencyLedger.skipCost(remaining), 0, "Skipped cafefood build time");
	}
	
	/**
	 * Follows the same pattern for a hotel item. remaining is read before finishBuild and
	 * truncated to int. The first itemsBuilt record on the sprite's tower, floor and slot gets
	 * readyAt 0, and skipCost(remaining) gems are charged.
	 */
	public static void skipHotelItemBuild(BubbleSprite item)
	{
		int remaining = (int)item.getRemaining();
		item.finishBuild();
		MiscData built[] = ServerConfig.gameData.itemsBuilt;
		for(int j = 0; j < built.length; j++)
		{
			MiscData entry = built[j];
			FoodInfo slot = item.getSlot();
			if(entry.tower != item.getTower() || entry.floor != item.getFloor() || entry.slot != slot.slot)
				continue;
			built[j].readyAt = 0L;
			break;
		}
	
		adjustBalance(0, CurrencyLedger.skipCost(remaining), 0, "Skipped hotelitem build time");
	}
	
	/**
	 * Puts the chosen item type into a slot. It plays a sound, returns the replaced item to the
	 * inventory, updates the sprite and the matching itemsBuilt record, then sends the place
	 * request with the item's costs. The new item's own unit is not removed from pendingSlots
	 * here.
	 */
	public static void placeItem(BubbleSprite item, CreatureData data, boolean instant)
	{
		if(!MusicSequencer.isBusy())
			if(data.type == 18)
			{
				MusicSequencer.begin(23, 0, true, true);
				MusicSequencer.commit();
			} else
			if(item.isBuilding())
			{
				MusicSequencer.begin(9, 0, true, true);
				MusicSequencer.commit();
				if(item.isBuilding())
					MusicSequencer.setParam(0, 0);
				else
					MusicSequencer.setParam(0, 1);
				MusicSequencer.commit();
			} else
			{
				MusicSequencer.begin(5, 0, true, true);
				MusicSequencer.commit();
			}
		// The item being replaced goes back to the inventory, unless it is a placeholder (type 14).
		if(item.getType() != 14)
			pendingSlots.add(item.getData());
		item.setData(data, instant);
		// readyAt 0 marks an item as finished; otherwise it becomes ready buildTime after now.
		MiscData built[] = ServerConfig.gameData.itemsBuilt;
		int floor = item.getFloor();
		int slotId = item.getSlot().slot;
		short tower = item.getTower();
		for(int k = 0; k < built.length; k++)
		{
			if(built[k].floor != floor || built[k].slot != slotId || built[k].tower != tower)
				continue;
			built[k].variant = data.variant;
			built[k].type = data.type;
			if(instant)
				built[k].readyAt = 0L;
			else
				built[k].readyAt = CurrencyLedger.now() + data.buildTime;
			// Only the first record matching floor, slot and tower is updated, and the draw queue
			// is re-sorted right after the change.
			DrawQueue.sortItems();
			break;
		}
	
		// Batched dismiss and collect requests are queued ahead of the place request.
		flushPendingRemovals();
		// This request goes through CurrencyLedger.send with true, as in applyClaim and
		// unlockTower. Cafe actions go through CurrencyLedger.queue instead.
		CurrencyLedger.send(ServerConfig.hotelService.placeItem(ServerConfig.gameData.sessionId, item.getFloor(), item.getTower(), item.getSlot().slot, data.type, data.variant, data.coinCost, data.gemCost, data.ticketCost), true);
	}
	
	/**
	 * Applies a consumable to the pet placed on the meter's floor and tower. It resets the meter,
	 * appends an EventEntry that expires item.duration after now, sets the first matching brain to
	 * the item's level, registers the record with ObjectLookup and sends applyConsumable. With no
	 * placed pet there, nothing happens. The sound depends on whether ObjectRegistry's value for
	 * the floor changed.
	 */
	public static void applyClaim(ProgressMeter meter, Consumable item)
	{
		int floor = meter.getFloor();
		short tower = meter.getTower();
		int itemId = item.id;
		ItemInfo2 pet = null;
		// Uses the placed pet on the same floor of the same tower.
		for(int k = 0; k < ServerConfig.gameData.placedPets.length && pet == null; k++)
			if(ServerConfig.gameData.placedPets[k].floor == floor && ServerConfig.gameData.placedPets[k].tower == tower)
				pet = ServerConfig.gameData.placedPets[k];
	
		if(pet != null)
		{
			int before = ObjectRegistry.findValue(pet.tower, pet.floor);
			meter.reset();
			EventEntry entry = new EventEntry();
			entry.consumable = item.id;
			entry.expiresAt = item.duration + CurrencyLedger.now();
			entry.floor = floor;
			entry.tower = tower;
			EventEntry acquired[] = new EventEntry[ServerConfig.gameData.consumablesAcquired.length + 1];
			for(int k = 0; k < ServerConfig.gameData.consumablesAcquired.length; k++)
				acquired[k] = ServerConfig.gameData.consumablesAcquired[k];
	
			acquired[acquired.length - 1] = entry;
			ServerConfig.gameData.consumablesAcquired = acquired;
			int level = item.level;
			int count = ObjectRegistry.entries.size();
			for(int k = 0; k < count; k++)
			{
				EnemyBrain brain = (EnemyBrain)ObjectRegistry.entries.get(k);
				if(brain != null && brain.getFloor() == floor && brain.getTower() == tower)
				{
					brain.setLevel(level);
					break;
				}
			}
	
			ObjectLookup.addRecord(itemId, tower, floor, entry.expiresAt);
			// Pending batches are flushed first, so they are queued before the consumable request.
			if(dismissGuestCount > 0 || dismissCount > 0 || dismissPurchaseCount > 0)
				flushPendingRemovals();
			CurrencyLedger.send(ServerConfig.petService.applyConsumable(ServerConfig.gameData.sessionId, itemId, floor, tower), true);
			// An unchanged registry value picks sequence 35. A change picks 24, with a level
			// parameter only when the item's petType equals the pet's species.
			if(before == ObjectRegistry.findValue(tower, pet.floor))
				MusicSequencer.begin(35, 0, true, true);
			else
			{
				MusicSequencer.begin(24, 0, true, true);
				int species = ServerConfig.gameData.pets[pet.petType].species;
				if(item.petType == species)
					MusicSequencer.setParam(0, item.level + 1);
			}
			MusicSequencer.commit();
			String message = pet.name + StringTable.getString(3670034 + item.level);
			return;
		}
	}
	
	/**
	 * With send true, the place request is queued first. The local building list, the sprite and
	 * PendingActions are updated either way.
	 */
	public static void placeCell(RewardEntry buffet, boolean send)
	{
		if(send)
			CurrencyLedger.queue(ServerConfig.cafeService.placeBuffet(ServerConfig.gameData.sessionId, buffet.type, buffet.floor, buffet.tower));
		boolean found = false;
		// Matched on floor and tower, so only the building on this floor of this tower is
		// overwritten.
		for(int k = 0; k < ServerConfig.gameData.buildings.length; k++)
			if(ServerConfig.gameData.buildings[k].floor == buffet.floor && ServerConfig.gameData.buildings[k].tower == buffet.tower)
			{
				ServerConfig.gameData.buildings[k] = buffet;
				found = true;
				break;
			}
	
		// With no building on that floor yet, the array grows by one.
		if(!found)
		{
			RewardEntry entries[] = new RewardEntry[ServerConfig.gameData.buildings.length + 1];
			for(int l = 0; l < ServerConfig.gameData.buildings.length; l++)
				entries[l] = ServerConfig.gameData.buildings[l];
	
			entries[entries.length - 1] = buffet;
			ServerConfig.gameData.buildings = entries;
		}
		SpriteRegistry.addOrUpdate(buffet);
		PendingActions.finishMatching(buffet.floor, buffet.tower);
		MusicSequencer.begin(38, 0, true, true);
		MusicSequencer.setParam(0, 2);
		MusicSequencer.commit();
	}
	
	/**
	 * Appends a cook to cafeCookEntities by copying into an array one longer.
	 */
	private static void addCookingJob(TimedEntry cook)
	{
		TimedEntry entries[] = new TimedEntry[ServerConfig.gameData.cafeCookEntities.length + 1];
		for(int i = 0; i < ServerConfig.gameData.cafeCookEntities.length; i++)
			entries[i] = ServerConfig.gameData.cafeCookEntities[i];
	
		entries[entries.length - 1] = cook;
		ServerConfig.gameData.cafeCookEntities = entries;
	}
	
	/**
	 * With send false (the starter cook from assignFloorLevel), the cook is appended with no
	 * charge. With send true, the request is queued, and an unassigned cook of the same type is
	 * replaced in place before a new one is bought.
	 */
	public static void placeCookingJob(TimedEntry cook, CafeCookTableRow row, boolean send)
	{
		if(send)
			CurrencyLedger.queue(ServerConfig.cafeService.placeCook(ServerConfig.gameData.sessionId, cook.type, cook.floor, cook.tower));
		// This runs before the reuse search, so a cook of the same type already on this floor
		// becomes unassigned and is then found and replaced for free. Example: swapping a type-2
		// cook for another type-2 cook costs nothing. Swapping it for a type-3 cook charges the
		// row's costs unless a spare type-3 cook exists.
		for(int i = 0; i < ServerConfig.gameData.cafeCookEntities.length; i++)
			if(ServerConfig.gameData.cafeCookEntities[i].floor == cook.floor && ServerConfig.gameData.cafeCookEntities[i].tower == cook.tower)
				ServerConfig.gameData.cafeCookEntities[i].floor = -1;
	
		if(send)
		{
			// Reuse an unassigned cook of the same type before buying a new one
			boolean reused = false;
			for(int j = 0; j < ServerConfig.gameData.cafeCookEntities.length; j++)
			{
				TimedEntry old = ServerConfig.gameData.cafeCookEntities[j];
				if(old.floor >= 0 || old.type != cook.type)
					continue;
				// The reused cell takes the new cook object with a fresh ready time from
				// row.duration. This path leaves the coin, gem and ticket balances unchanged.
				cook.readyAt = CurrencyLedger.now() + row.duration;
				ServerConfig.gameData.cafeCookEntities[j] = cook;
				reused = true;
				break;
			}
	
			if(!reused)
			{
				adjustBalance(row.coinCost, row.gemCost, row.ticketCost, "New cook");
				addCookingJob(cook);
			}
		} else
		{
			addCookingJob(cook);
		}
		MapMarkers.addMarker(cook);
		MusicSequencer.begin(40, 0, true, true);
		MusicSequencer.setParam(0, cook.type);
		MusicSequencer.commit();
	}
	
	/**
	 * Starts cooking one food item on a counter slot. It returns at once if no counter exists
	 * there or the counter is already cooking. Otherwise it marks the counter cooking first, so a
	 * repeat tap is ignored, then queues placeFood, appends the record and enqueues a
	 * PendingActions entry.
	 */
	public static void addFoodPlacement(TimedDetails food)
	{
		FoodCounter counter = SlotManager.find(food.floor, food.tower, food.slot);
		if(counter == null || counter.isCooking())
			return;
		counter.setCooking(true);
		CurrencyLedger.queue(ServerConfig.cafeService.placeFood(ServerConfig.gameData.sessionId, food.type, food.floor, food.tower, food.slot));
		TimedDetails foods[] = new TimedDetails[ServerConfig.gameData.cafeFoodEntities.length + 1];
		for(int i = 0; i < ServerConfig.gameData.cafeFoodEntities.length; i++)
			foods[i] = ServerConfig.gameData.cafeFoodEntities[i];
	
		foods[foods.length - 1] = food;
		ServerConfig.gameData.cafeFoodEntities = foods;
		PendingActions.enqueue(food);
	}
	
	/**
	 * Records a stove locally and in SlotManager, queuing placeStove only when send is true.
	 */
	public static void addSlotEntry(SlotEntry stove, boolean send)
	{
		if(send)
			CurrencyLedger.queue(ServerConfig.cafeService.placeStove(ServerConfig.gameData.sessionId, stove.type, stove.variant, stove.floor, stove.tower));
		SlotEntry stoves[] = new SlotEntry[ServerConfig.gameData.cafeStoveEntities.length + 1];
		for(int i = 0; i < ServerConfig.gameData.cafeStoveEntities.length; i++)
			stoves[i] = ServerConfig.gameData.cafeStoveEntities[i];
	
		stoves[ServerConfig.gameData.cafeStoveEntities.length] = stove;
		ServerConfig.gameData.cafeStoveEntities = stoves;
		SlotManager.addSlot(stove);
		MusicSequencer.begin(38, 0, true, true);
		MusicSequencer.setParam(0, 2);
		MusicSequencer.setParam(1, 1);
		MusicSequencer.commit();
	}
	
	/**
	 * Places a pet on a new floor of pet.tower. It builds the floor, then appends and registers
	 * the pet. The first flag is true only when SaveStorage flag 4 is unset and no pet is placed
	 * yet. Setting flag 4 keeps it false from then on.
	 */
	public static void addTowerRecord(ItemInfo2 pet, int floorType)
	{
		boolean first;
		if(!SaveStorage.isSet(4) && ServerConfig.gameData.placedPets.length <= 0)
		{
			SaveStorage.set(4, true);
			first = true;
		} else
		{
			first = false;
		}
		buildFloor(pet.tower, floorType);
		MusicSequencer.begin(17, 0, true, true);
		MusicSequencer.setFlag(first);
		ItemInfo2 pets[] = new ItemInfo2[ServerConfig.gameData.placedPets.length + 1];
		for(int j = 0; j < ServerConfig.gameData.placedPets.length; j++)
			pets[j] = ServerConfig.gameData.placedPets[j];
	
		pets[ServerConfig.gameData.placedPets.length] = pet;
		ServerConfig.gameData.placedPets = pets;
		ObjectRegistry.register(pet);
		BoardManager.requestPetBuild(pet.tower, floorType, pet.petType, pet.name);
	}
	
	/**
	 * Adds the next floor of a tower as the given type. The new floor's index is the tower's count
	 * of built floors, so floors fill from 0 upward. If another floor can follow, a type-1 record
	 * with one slot is added above it. assignFloorLevel then sets up and charges for the floor,
	 * and floorCount, floorUsage and maxSlots are recomputed.
	 */
	public static void buildFloor(short tower, int floorType)
	{
		CurrencyLedger.isFreeFloor(floorType);
		boolean unknown = true;
		for(int j = 0; j < ServerConfig.gameData.knownFloorTypes.length; j++)
			if(ServerConfig.gameData.knownFloorTypes[j].floorType == floorType)
			{
				unknown = false;
				break;
			}
	
		// Types not yet in knownFloorTypes trigger an extra requestBuild before the tile update.
		if(unknown)
			BoardManager.requestBuild(tower, floorType);
		int floor = countBuiltFloors(tower);
		BoardManager.queueTileUpdate(tower, floor, floorType);
		// Removes the slot-0 sprite on the new floor, left from when it was a type-1 floor.
		// assignFloorLevel then draws the floor's own items.
		for(int l = 0; l < DrawQueue.items.size(); l++)
		{
			BubbleSprite item = (BubbleSprite)DrawQueue.items.get(l);
			if(tower != item.getTower() || floor != item.getFloor() || item.getSlot().slot != 0)
				continue;
			DrawQueue.items.removeAt(l);
			break;
		}
	
		boolean hasNext = floor < countRoomsOfType(tower) - 1;
		if(hasNext)
		{
			BoardManager.queueTileUpdate(tower, floor + 1, 1);
			PackedRecord records[] = new PackedRecord[ServerConfig.gameData.floorsConstructed.length + 1];
			for(int i = 0; i < ServerConfig.gameData.floorsConstructed.length; i++)
				records[i] = ServerConfig.gameData.floorsConstructed[i];
	
			records[ServerConfig.gameData.floorsConstructed.length] = new PackedRecord();
			records[ServerConfig.gameData.floorsConstructed.length].type = 1;
			records[ServerConfig.gameData.floorsConstructed.length].floor = floor + 1;
			records[ServerConfig.gameData.floorsConstructed.length].tower = tower;
			ServerConfig.gameData.floorsConstructed = records;
			for(int j = 0; j < ServerConfig.gameData.slots.length; j++)
				if(ServerConfig.gameData.slots[j].floorType == 1)
				{
					// The type-1 floor above gets the first type-1 slot layout as its only slot.
					floorSlots[tower][floor + 1][0] = ServerConfig.gameData.slots[j];
					break;
				}
	
		}
		assignFloorLevel(floor, tower, floorType, true);
		// Counts only types above 1, as step 2 does.
		floorCount = 0;
		for(int j = 0; j < ServerConfig.gameData.floorsConstructed.length; j++)
			if(ServerConfig.gameData.floorsConstructed[j].type > 1)
				floorCount++;
		// floorUsage is reallocated with the new floorCount as its inner size, and the old counts
		// are copied in, so seated guests keep their seats. The inner size is the built-floor
		// total over all towers, which is at least any one tower's count.
		int usage[][] = new int[HudLayout.gridCols][floorCount];
		for(int k = 0; k < HudLayout.gridCols; k++)
		{
			for(int l = 0; l < floorUsage[k].length; l++)
				usage[k][l] = floorUsage[k][l];
	
		}
	
		floorUsage = usage;
		// Example: basisNrOfGuests 5, guestIncrementPerFloor 2 and 4 built floors give maxSlots
		// 13.
		maxSlots = ServerConfig.gameData.basisNrOfGuests + ServerConfig.gameData.guestIncrementPerFloor * floorCount;
	}
	
	/**
	 * Resets per-scene state and enters step 0 (load game data). A demo visit enters step 2
	 * directly and builds from data already in ServerConfig. screenState starts at -10, so step 2
	 * idles ten frames before its first build stage.
	 */
	public static void startScene(boolean isDemo2)
	{
		MusicSequencer.loadSounds(soundIds.length, soundIds, 56, 0, 3);
		// When vibrationOn is set, a null or empty user name, phone or email is replaced with a
		// fixed fill-in value, so the profile checks in handleTouch and step 15 find it complete.
		if(ServerConfig.vibrationOn)
		{
			if(ServerConfig.gameData.user.userName == null || ServerConfig.gameData.user.userName != null && ServerConfig.gameData.user.userName.length() == 0)
				ServerConfig.gameData.user.userName = "DefaultName";
			if(ServerConfig.gameData.user.phone == null || ServerConfig.gameData.user.phone != null && ServerConfig.gameData.user.phone.length() == 0)
				ServerConfig.gameData.user.phone = "0";
			if(ServerConfig.gameData.user.email == null || ServerConfig.gameData.user.email != null && ServerConfig.gameData.user.email.length() == 0)
				ServerConfig.gameData.user.email = "noreply@mail.example";
		}
		isDemo = isDemo2;
		screenState = -10;
		needsRefresh = false;
		dialogOpen = false;
		endRequested = false;
		// Maps the score's level to a sequencer level: 0 stays 0, 1 to 4 give 1, 5 and 6 give 2, 7
		// gives 3, 8 gives 4, and 9 or more give 5. Example: level 6 sets sequencer level 2.
		int level = CurrencyLedger.levelFor(ServerConfig.gameData.user.score);
		if(level == 0)
			MusicSequencer.setLevel(0);
		else
		if(level < 5)
			MusicSequencer.setLevel(1);
		else
		if(level < 7)
			MusicSequencer.setLevel(2);
		else
		if(level < 8)
			MusicSequencer.setLevel(3);
		else
		if(level < 9)
			MusicSequencer.setLevel(4);
		else
			MusicSequencer.setLevel(5);
		SongPlayer.load(songData);
		MapPicker.initialize(isDemo);
		// Fresh lists are made for each scene. Step 2 replaces pendingSlots again with a list
		// sized from itemsBuilt.
		pendingSlots = new ObjectList();
		pendingEvents = new ObjectList();
		currentMenu = null;
		activeTask = null;
		// All three timers start at now, so the live step's spawn, idle and prompt checks can fire
		// on their first frames.
		nextPromptTime = FrameTimer.getElapsed();
		nextSpawnTime = FrameTimer.getElapsed();
		nextIdleTime = FrameTimer.getElapsed();
		showGuestWelcome = false;
		pendingPlacement = false;
		needsRefreshGuests = false;
		dismissPending = false;
		dialogPending = false;
		tutorialPending = false;
		guestPresent = false;
		// The device list is read once per scene. The achievement checks in updateScreen index it
		// at fixed positions up to 30.
		achievements = SyncManager.getDevices();
		if(isDemo2)
			setPhase(2);
		else
			setPhase(0);
	}
	
	/**
	 * Step 30 is reached only from step 29, once the sequencer is idle.
	 */
	public static boolean isFinished()
	{
		return currentStep == 30;
	}
	
	/**
	 * Routes a tap by priority: pick mode first, then the scroll arrows, menu and friends. Only
	 * when no refresh is pending and the board is idle does it check tips, demo buttons, HUD
	 * buttons and map objects. It returns false only when the tap reaches the map-object branch.
	 * Every other path returns true, including taps ignored while busy.
	 */
	public static boolean handleTouch(int x, int y)
	{
		boolean handled = true;
		// Step 27 is the pick mode entered by showEndSequence. Any tap ends it and moves to step
		// 28; the catalog opens only when the tap lands on a map point.
		if(currentStep == 27)
		{
			Vector2i point = MapPicker.toMapPoint(x, y);
			if(point != null)
			{
				int floor = point.x;
				short tower = (short)point.y;
				ScreenManager.push(new ShopCatalogScreen(floor, tower, false));
			}
			BoardManager.setPickMode(false);
			HudPanel.setPickMode(false);
			setPhase(28);
		} else
		if(isDemo ? Resources.overlayTex.hitTest(x, y) : HudPanel.hitRight(x, y))
			CameraController.scrollRight();
		else
		if(isDemo ? Resources.panelTex.hitTest(x, y) : HudPanel.hitLeft(x, y))
			CameraController.scrollLeft();
		else
		if(HudPanel.hitMenu(x, y))
			ScreenManager.push(new ConfirmScreen());
		else
		if(HudPanel.hitFriends(x, y) || MapPicker.hitFriends(x, y))
		{
			dialogPending = true;
			// With no friends, no requests and dialogOpen unset, the tap opens account creation
			// when the profile is incomplete, or the paged list when it is complete. Otherwise,
			// the first time (flag 6 unset) it goes through tutorial dialog 1 with the cards
			// screen queued behind it, and afterwards it opens the cards screen directly.
			if(!dialogOpen && ServerConfig.gameData.friendRequests.length + ServerConfig.gameData.friends.length == 0)
			{
				boolean complete = ServerConfig.gameData.user.userName != null && ServerConfig.gameData.user.email != null && ServerConfig.gameData.user.phone != null && ServerConfig.gameData.user.userName.length() > 0 && ServerConfig.gameData.user.email.length() > 0 && ServerConfig.gameData.user.phone.length() > 0;
				if(!complete)
				{
					String name = ServerConfig.gameData.user.userName == null ? "" : ServerConfig.gameData.user.userName;
					String email = ServerConfig.gameData.user.email == null ? "" : ServerConfig.gameData.user.email;
					String phone = ServerConfig.gameData.user.phone == null ? "" : ServerConfig.gameData.user.phone;
					ScreenManager.push(new CreateAccountScreen(name, email, phone, true));
				} else
				{
					ScreenManager.push(new PagedListScreen(false));
				}
			} else
			if(!SaveStorage.isSet(6))
			{
				SaveStorage.set(6, true);
				dialogType = 1;
				pendingDialog = new ReceivedCardsScreen();
				setPhase(26);
			} else
			{
				ScreenManager.push(new ReceivedCardsScreen());
			}
		} else
		if(!needsRefresh && !BoardManager.isBusy())
		{
			if(MapPicker.hitTip(x, y))
			{
				// Tip taps are batched. The first tap of a batch sets the flush time 3000 ahead.
				// Each tap adds one to dismissGuestCount and frees one tip slot, and the idle
				// check is pushed 90000 ahead. flushPendingRemovals later sends the count as one
				// sendTaps call.
				if(dismissGuestCount <= 0)
					tipFlushTime = FrameTimer.getElapsed() + 3000L;
				dismissGuestCount++;
				spawnCount--;
				nextIdleTime = FrameTimer.getElapsed() + 90000L;
			} else
			if(isDemo)
			{
				// In a demo, the buttons react only when their timers' alpha is above 240, and two
				// of them also need their muted or pressed flag.
				if(Resources.muted && Resources.buttonSprite.hitTest(x, y) && Resources.scrollTimer.alpha > 240)
					ScreenManager.push(pendingDialogRequest = new WelcomeScreen());
				if(Resources.iconSprite.hitTest(x, y))
					requestRefresh(-1);
				if(Resources.buttonPressed && Resources.panelSprite.hitTest(x, y) && Resources.buttonTimer.alpha > 240)
					ScreenManager.push(new ScoreScreen(ServerConfig.gameData.user.id, ServerConfig.gameData.sessionId));
			} else
			if(HudPanel.hitShop(x, y))
			{
				// The shop, unlock and settings buttons work through phases 23, 25 and 24. Each
				// returns to the step that was current once the screen stack is idle.
				showWelcome = true;
				setPhase(23);
			} else
			if(HudPanel.hitUnlock(x, y))
			{
				setPhase(25);
			} else
			if(HudPanel.hitSettings(x, y))
			{
				MusicSequencer.cancel();
				dialogPending = true;
				setPhase(24);
			} else
			{
				if(MapPicker.hitPet(x, y))
				{
					EnemyBrain pet = MapPicker.petAt(x, y);
					if(pet != null)
					{
						if(dismissPurchaseCount <= 0)
							petFlushTime = FrameTimer.getElapsed() + 3000L;
						// Up to 15 collects are held as floor, tower and slot in the three
						// parallel arrays. Past that, each tap queues its own collectFromPet at
						// once.
						if(dismissPurchaseCount < dismissIds.length - 1)
						{
							dismissIds[dismissPurchaseCount] = pet.getFloor();
							dismissPlayers[dismissPurchaseCount] = pet.getTower();
							dismissLevels[dismissPurchaseCount] = pet.getSlot();
							dismissPurchaseCount++;
						} else
						{
							CurrencyLedger.queue(ServerConfig.petService.collectFromPet(ServerConfig.gameData.sessionId, pet.getFloor(), pet.getTower(), pet.getSlot()));
						}
						if(!MusicSequencer.isBusy())
						{
							MusicSequencer.begin(19, 0, true, true);
							MusicSequencer.commit();
						}
					}
				} else
				if(MapPicker.hitGuest(x, y))
				{
					PendingActionsFood guest = MapPicker.guestAt(x, y);
					if(guest != null)
					{
						int guestId = guest.getId();
						// A tapped guest that is leaving is dismissed at once and its stay is
						// renewed from now by its type's stayTime. It keeps its seat and its
						// visitor record.
						if(guest.isLeaving())
						{
							CurrencyLedger.queue(ServerConfig.sbvService.dismissGuest(ServerConfig.gameData.sessionId, guestId));
							for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
								if(ServerConfig.gameData.guestsVisiting[i].id == guest.getId())
								{
									int guestType = ServerConfig.gameData.guestsVisiting[i].guestType;
									ServerConfig.gameData.guestsVisiting[i].leaveAt = CurrencyLedger.now() + ServerConfig.gameData.guests[guestType].stayTime;
								}
	
						} else
						{
							// Any other tapped guest is batched like tips: up to 15 ids, flushed
							// 3000 later. It is removed from guestsVisiting and floorUsage at
							// once, before the batch goes out.
							if(dismissCount <= 0)
								dismissFlushTime = FrameTimer.getElapsed() + 3000L;
							if(dismissCount < dismissGuestIds.length - 1)
							{
								dismissGuestIds[dismissCount] = guestId;
								dismissCount++;
							} else
							{
								CurrencyLedger.queue(ServerConfig.sbvService.dismissGuest(ServerConfig.gameData.sessionId, guestId));
							}
							// The new array is one shorter because exactly one visitor is expected
							// to have this id. pickUnusedId draws ids unused by current visitors,
							// and step 2 dismisses ids loaded more than once.
							TimedValue remaining[] = new TimedValue[ServerConfig.gameData.guestsVisiting.length - 1];
							int idx = 0;
							for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
								if(ServerConfig.gameData.guestsVisiting[i].id != guestId)
								{
									remaining[idx] = ServerConfig.gameData.guestsVisiting[i];
									idx++;
								}
	
							ServerConfig.gameData.guestsVisiting = remaining;
							int floor = guest.getFloor();
							short tower = guest.getTower();
							floorUsage[tower][floor]--;
							usedSlots--;
						}
					}
				} else
				{
					BubbleSprite item = MapPicker.itemAt(x, y);
					if(item != null)
					{
						int type = item.getType();
						switch(type)
						{
						case 15:
							MusicSequencer.begin(10, 0, true, true);
							MusicSequencer.commit();
							ScreenManager.push(new SafecodeScreen());
							break;
	
						// Type 16 is the stairs item that assignFloorLevel and buildFloor put on
						// the next floor. Tapping it opens the catalog in build mode, but a tower
						// other than 0 must be in unlockedTowers first; otherwise the build
						// confirm dialog is shown through phase 26.
						case 16:
						{
							int floor = item.getFloor();
							short tower = item.getTower();
							boolean unlocked = tower == 0;
							for(int i = 0; i < ServerConfig.gameData.unlockedTowers.length; i++)
								if(ServerConfig.gameData.unlockedTowers[i].id == tower)
									unlocked = true;
	
							if(!unlocked)
							{
								dialogPending = true;
								dialogType = 11;
								pendingDialog = new BuildConfirmScreen(tower);
								setPhase(26);
								break;
							}
							MusicSequencer.begin(7, 0, true, true);
							MusicSequencer.commit();
							ScreenManager.push(new ShopCatalogScreen(floor, tower, true));
							break;
						}
	
						case 22:
							// The guest list is refused while a requested visit is pending, and
							// when the number of VIP visitors has reached the capacity from
							// countUsedFloors.
							if(guestPresent)
							{
								ScreenManager.overlay().show(new Popup(null, StringTable.getString(3276805), 4661, 100, -1, -1));
								break;
							}
							if(countActiveFloors() >= countUsedFloors())
							{
								MusicSequencer.begin(32, 0, true, true);
								MusicSequencer.setParam(0, 1);
								MusicSequencer.commit();
								ScreenManager.overlay().show(new Popup(null, StringTable.getString(3276802), 4661, 100, -1, -1));
								break;
							}
							ScreenManager.push(new GuestListScreen());
							break;
	
						case 23:
							MusicSequencer.begin(49, 0, true, true);
							MusicSequencer.commit();
							ScreenManager.push(new JukeboxScreen());
							break;
	
						default:
							// Ordinary slots react only when no activeTask is set. An item still
							// being built opens the recruit screen. Otherwise the choices are the
							// item types listed in the slot's allowedTypes, with limited types
							// offered only while the inventory holds at least one of them.
							if(activeTask == null)
							{
								if(item.isBuilding())
								{
									MusicSequencer.begin(11, 0, true, true);
									MusicSequencer.commit();
									ScreenManager.push(new RecruitScreen(item));
									break;
								}
								int allowed[] = item.getSlot().allowedTypes;
								ObjectList choices = new ObjectList();
								for(int i = 0; i < ServerConfig.gameData.itemTypes.length; i++)
								{
									for(int j = 0; j < allowed.length; j++)
									{
										if(ServerConfig.gameData.itemTypes[i].type != allowed[j])
											continue;
										CreatureData option = ServerConfig.gameData.itemTypes[i];
										if(!option.limited || countMatchingEvents(option) > 0)
											choices.add(ServerConfig.gameData.itemTypes[i]);
										// The inner break stops at the first allowed type that
										// matches, so each item type is added at most once.
										break;
									}
	
								}
	
								if(choices.size() > 0)
								{
									ScreenManager.push(new RankingScreen(item, choices));
									// The first-time sound (flag 1) plays only while hotelValue is
									// below 50. After that, the sequence gets the player's level,
									// and a placeholder (type 14) is judged by its slot's first
									// allowed type for the second parameter.
									if(!SaveStorage.isSet(1) && ServerConfig.gameData.hotelValue < 50)
									{
										SaveStorage.set(1, true);
										MusicSequencer.begin(3, 0, true, true);
									} else
									{
										int level = CurrencyLedger.levelFor(ServerConfig.gameData.user.score);
										MusicSequencer.begin(4, 0, true, true);
										MusicSequencer.setParam(0, level);
										if(type == 14)
											type = item.getSlot().allowedTypes[0];
										if(type == 7 || type == 18 || type == 2)
											MusicSequencer.setParam(1, 1);
									}
									MusicSequencer.commit();
								}
							}
							break;
						}
					} else
					{
						// With no item under the tap, a level entry takes priority over a meter,
						// and both take priority over the cafe objects.
						ProgressMeter meter = MapPicker.meterAt(x, y);
						LevelEntry entry = MapPicker.levelEntryAt(x, y);
						if(entry != null)
						{
							ScreenManager.push(new PetRenameScreen2(entry));
						} else
						if(meter != null)
						{
							int type = meter.getType();
							MusicSequencer.begin(20, 0, true, true);
							MusicSequencer.setParam(0, type);
							MusicSequencer.commit();
							ScreenManager.push(new PetFloorScreen(meter, ObjectLookup.lookup(type)));
						} else
						{
							CookingStation station = MapPicker.stationAt(x, y);
							Buffet buffet = MapPicker.buffetAt(x, y);
							BuffetCounter counter = MapPicker.counterAt(x, y);
							FoodCounter food = MapPicker.foodCounterAt(x, y);
							// For a food counter: an unlocked idle counter opens the cafe menu
							// only if no PendingActions station is busy. An unlocked cooking
							// counter is collected from its matching unfinished station when
							// ready, and is freed only if collect() succeeds. A locked counter
							// opens the stove screen when it can be unlocked.
							if(food != null)
							{
								if(!food.isLocked())
								{
									if(!food.isCooking())
									{
										int count = PendingActions.actions.size();
										boolean busy = false;
										// PendingActions.actions is cast to CookingStation
										// throughout, so it must hold only stations.
										for(int i = 0; i < count; i++)
											if(((CookingStation)PendingActions.actions.get(i)).isBusy())
											{
												busy = true;
												break;
											}
	
										if(!busy)
											ScreenManager.push(new CafeMenuScreen(food.getSlot(), food.getFloor(), food.getTower()));
									} else
									{
										int floor = food.getFloor();
										short tower = food.getTower();
										int slot = food.getSlot();
										CookingStation match = null;
										for(int i = 0; i < PendingActions.actions.size(); i++)
										{
											CookingStation candidate = (CookingStation)PendingActions.actions.get(i);
											if(candidate.getFloor() == floor && candidate.getTower() == tower && candidate.getSlot() == slot && !candidate.isFinished())
											{
												match = (CookingStation)PendingActions.actions.get(i);
												break;
											}
										}
	
										if(match != null && match.isReady() && match.collect())
											food.setCooking(false);
									}
								} else
								if(food.canUnlock())
								{
									ScreenManager.push(new CafeStoveScreen(1, food.getSlot(), food.getFloor(), food.getTower()));
								}
							} else
							if(station != null && station.isReady())
							{
								// A ready station reached directly is collected, and its food
								// counter, if one exists, is marked as not cooking.
								if(station.collect())
								{
									FoodCounter stationFood = SlotManager.find(station.getFloor(), station.getTower(), station.getSlot());
									if(stationFood != null)
										stationFood.setCooking(false);
								}
							} else
							if(buffet != null && buffet.isOpen())
							{
								// The upgrade screen opens for the next level, one above the
								// buffet's current level.
								ScreenManager.push(new BuffetUpgradeScreen(buffet.getLevel() + 1, buffet.getFloor(), buffet.getTower()));
							} else
							if(counter != null && !counter.isBusy())
							{
								ScreenManager.push(new BuffetMenuScreen(counter.getFloor(), counter.getTower()));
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
	 * Counts visitors whose guest type is VIP. guests is indexed directly by guestType, so every
	 * guestType must be a valid index.
	 */
	public static int countActiveFloors()
	{
		int count = 0;
		for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
			if(ServerConfig.gameData.guests[ServerConfig.gameData.guestsVisiting[i].guestType].vip)
				count++;
	
		return count;
	}
	
	/**
	 * Counts a tower's floors with type above 1, and returns 0 before any floor data exists.
	 * buildFloor uses this as the index of the next floor.
	 */
	public static int countBuiltFloors(short tower)
	{
		int count = 0;
		if(ServerConfig.gameData.floorsConstructed != null)
		{
			for(int j = 0; j < ServerConfig.gameData.floorsConstructed.length; j++)
				if(ServerConfig.gameData.floorsConstructed[j].tower == tower && ServerConfig.gameData.floorsConstructed[j].type > 1)
					count++;
	
		}
		return count;
	}
	
	/**
	 * Returns the first item type with a positive gem cost and the same type and variant, or null.
	 */
	public static CreatureData findOpenEvent(CreatureData data)
	{
		for(int i = 0; i < ServerConfig.gameData.itemTypes.length; i++)
		{
			CreatureData other = ServerConfig.gameData.itemTypes[i];
			if(other.gemCost > 0 && other.variant == data.variant && other.type == data.type)
				return other;
		}
	
		return null;
	}
	
	/**
	 * Runs once per frame. While a refresh is pending, it only advances the sequencer, guest
	 * timers and pending requests and flushes batches. It switches to exitScene once no ledger
	 * request and none of the active, spawn, resolve or rescue tasks remain. Otherwise it advances
	 * the current step, then runs the shared per-frame work below the switch from step 2 on.
	 */
	public static void updateScreen()
	{
		if(needsRefresh)
		{
			MusicSequencer.update();
			updateGuestTimers();
			updatePendingPurchases();
			if(dismissGuestCount > 0 || dismissCount > 0 || dismissPurchaseCount > 0)
				flushPendingRemovals();
			// A failed rescue request is restarted until it succeeds, and only then is rescueTask
			// cleared.
			if(rescueTask != null && rescueTask.isDone())
				if(rescueTask.succeeded())
					rescueTask = null;
				else
					rescueTask.start();
			if(CurrencyLedger.pendingCount() == 0 && activeTask == null && spawnTask == null && resolveTask == null && rescueTask == null)
			{
				needsRefresh = false;
				SceneSwitcher.setState(3, exitScene);
			}
			return;
		}
		// Outside a refresh, only demos advance the sequencer at this point.
		if(isDemo)
			MusicSequencer.update();
		switch(currentStep)
		{
	
		case 0:
			// Steps 0 and 1 poll their load task and restart it on failure, so the scene waits
			// until the server answers.
			if(initTask.isDone())
				if(initTask.succeeded())
				{
					ServerConfig.ready = true;
					// The loaded data replaces ServerConfig.gameData as a whole. The server
					// timestamp then syncs CurrencyLedger's clock before the item list is
					// requested.
					ServerConfig.gameData = (GameData)initTask.result;
					MainScreen.refresh();
					CurrencyLedger.syncTime(ServerConfig.gameData.timestamp);
					setPhase(1);
				} else
				{
					initTask.start();
				}
			break;
	
		case 1:
			if(itemsTask.isDone())
				if(itemsTask.succeeded())
				{
					// Items arrive as parallel base64 byte columns: one byte each for floor, slot,
					// type and tower, two big-endian bytes for variant, and four for readyAt.
					// Example: variant bytes 0x01 and 0x2C give 256 + 44 = 300. The single-byte
					// columns are signed, which lets a floor or slot of -1 mark an unplaced item.
					ItemEntity packed = (ItemEntity)itemsTask.result;
					int count = packed.count;
					MiscData build[] = new MiscData[count];
					byte floors[] = Base64Decoder.decode(packed.floors);
					byte slots[] = Base64Decoder.decode(packed.slots);
					byte types[] = Base64Decoder.decode(packed.types);
					byte variants[] = Base64Decoder.decode(packed.variants);
					byte times[] = Base64Decoder.decode(packed.times);
					byte towers[] = Base64Decoder.decode(packed.towers);
					for(int j = 0; j < count; j++)
					{
						build[j] = new MiscData();
						build[j].floor = floors[j];
						build[j].slot = slots[j];
						build[j].type = types[j];
						// The masks drop each byte's sign extension before the parts are added.
						build[j].variant = (variants[j * 2] << 8 & 0xff00) + (variants[j * 2 + 1] & 0xff);
						build[j].readyAt = (times[j * 4] << 24 & 0xff000000) + (times[j * 4 + 1] << 16 & 0xff0000) + (times[j * 4 + 2] << 8 & 0xff00) + (times[j * 4 + 3] & 0xff);
						build[j].tower = (short)towers[j];
					}
	
					ServerConfig.gameData.itemsBuilt = build;
					setPhase(2);
				} else
				{
					itemsTask.start();
				}
			break;
	
		case 2:
		{
			// The scene is built over several frames, one step per call
			boolean finished = false;
			// screenState starts at -10 from startScene, so the default branch counts up for ten
			// frames before stage 0. Stages 0 to 11 then run one per frame, and stage 11 sets
			// finished.
			switch(screenState)
			{
			case 0:
			{
				// points[t] is the index of the first slot of floor type t, and
				// points[floors.length] is the end, so a type's slots run from points[t] to
				// points[t + 1]. This counts on slots being grouped by floorType in ascending
				// order from 1. Example: slot types 1,1,2,2,2,3 with floors.length 4 give
				// points[1..4] = 0, 2, 5, 6.
				int points[] = new int[ServerConfig.gameData.floors.length + 1];
				int type = 1;
				for(int i = 0; i < ServerConfig.gameData.slots.length; i++)
					if(ServerConfig.gameData.slots[i].floorType == type)
					{
						points[type] = i;
						type++;
					}
	
				points[ServerConfig.gameData.floors.length] = ServerConfig.gameData.slots.length;
				// floorMap holds the type of each constructed floor, indexed [tower][floor].
				// Floors without a record stay type 0.
				int floorMap[][] = new int[HudLayout.gridCols][ServerConfig.gameData.floorsConstructed.length];
				for(int i = 0; i < ServerConfig.gameData.floorsConstructed.length; i++)
					floorMap[ServerConfig.gameData.floorsConstructed[i].tower][ServerConfig.gameData.floorsConstructed[i].floor] = ServerConfig.gameData.floorsConstructed[i].type;
	
				// Each floorSlots row is sized to floorPrices.length floors of 16 slots.
				floorSlots = new FoodInfo[HudLayout.gridCols][ServerConfig.gameData.floorPrices.length][16];
				for(int tower = 0; tower < HudLayout.gridCols; tower++)
				{
					// limit caps the floors read per tower at both the tower's room count and the
					// number of records.
					int limit = Math.min(countRoomsOfType((short)tower), ServerConfig.gameData.floorsConstructed.length);
					for(int floor = 0; floor < limit; floor++)
					{
						int slotIndex = 0;
						int floorType = floorMap[tower][floor];
						for(int k = points[floorType]; k < points[floorType + 1]; k++)
						{
							floorSlots[tower][floor][slotIndex] = ServerConfig.gameData.slots[k];
							slotIndex++;
						}
	
					}
	
				}
	
				screenState++;
				break;
			}
	
			case 1:
				// Every constructed floor gets a tile update with its type, including the type-1
				// floors waiting above the built ones.
				for(int i = 0; i < ServerConfig.gameData.floorsConstructed.length; i++)
					BoardManager.queueTileUpdate(ServerConfig.gameData.floorsConstructed[i].tower, ServerConfig.gameData.floorsConstructed[i].floor, ServerConfig.gameData.floorsConstructed[i].type);
	
				screenState++;
				break;
	
			case 2:
			{
				// The inventory list is pre-sized from an estimate of unplaced items, with a
				// minimum of 8.
				int lim = Math.max(8, ServerConfig.gameData.itemsBuilt.length - ServerConfig.gameData.floorsConstructed.length * 10);
				pendingSlots = new ObjectList(lim);
				for(int i = 0; i < ServerConfig.gameData.itemsBuilt.length; i++)
				{
					MiscData item = ServerConfig.gameData.itemsBuilt[i];
					CreatureData data = ServerConfig.findEntry(item.type, item.variant);
					int budget = 0;
					// Records whose type and variant are no longer known become placeholders (type
					// 14, variant 0), so the lookup below finds an entry.
					if(data == null)
					{
						item.type = 14;
						item.variant = 0;
						data = ServerConfig.findEntry(item.type, item.variant);
					}
					int sizes[] = data.sizes;
					if(sizes != null)
					{
						for(int k = 0; k < sizes.length; k++)
							budget += sizes[k];
	
					}
					// A record with a floor and slot is drawn if the floor lies within the tower's
					// rooms and a slot layout exists there. A record with a negative floor or slot
					// is unplaced and goes back into the inventory. Records on floors past the
					// tower's rooms are neither drawn nor added to the inventory.
					if(item.floor >= 0 && item.slot >= 0)
					{
						if(item.floor >= ServerConfig.gameData.floorPrices.length)
						{
							int unusedType = item.type;
						}
						if(item.floor < countRoomsOfType(item.tower))
						{
							// item.slot is used as the index into the floor's slot row, the same
							// lookup assignFloorLevel uses.
							FoodInfo slot = floorSlots[item.tower][item.floor][item.slot];
							if(slot != null)
								DrawQueue.addItem(item, budget, new Vector2i(slot.x, slot.y), slot);
						}
					} else
					{
						pendingSlots.add(data);
					}
				}
	
				// Fill every slot without an item with an empty placeholder
				for(int i = 0; i < ServerConfig.gameData.floorsConstructed.length; i++)
				{
					PackedRecord record = ServerConfig.gameData.floorsConstructed[i];
					// The scan stops at the first empty cell, because rows are filled from index 0
					// without gaps.
					for(int k = 0; k < floorSlots[record.tower][record.floor].length; k++)
					{
						FoodInfo slot = floorSlots[record.tower][record.floor][k];
						if(slot == null)
							break;
						// findItems runs once per slot, so a floor with n slots is searched n
						// times.
						BubbleSprite items[] = DrawQueue.findItems(record.tower, record.floor);
						boolean placed = false;
						for(int l = 0; l < items.length; l++)
							if(items[l].getSlot().slot == slot.slot)
							{
								placed = true;
								break;
							}
	
						if(placed)
							continue;
						MiscData empty = new MiscData();
						empty.tower = record.tower;
						empty.readyAt = 0L;
						empty.floor = record.floor;
						empty.variant = 0;
						empty.type = 14;
						empty.slot = slot.slot;
						// Placeholders are added only to the draw queue, with a size budget of 0,
						// not to itemsBuilt.
						DrawQueue.addItem(empty, 0, new Vector2i(slot.x, slot.y), slot);
					}
	
				}
	
				DrawQueue.sortItems();
				screenState++;
				break;
			}
	
			case 3:
				// Stage 3 starts the saved song, then adds a vendor zone for each floor whose
				// constructed type matches a vendor's floorType. Floors with no record count as
				// type 0 here.
				playSong(ServerConfig.gameData.selectedSong);
				for(short tower = 0; tower < HudLayout.gridCols; tower++)
				{
					for(int floor = 0; floor < countRoomsOfType(tower); floor++)
					{
						int lev = 0;
						for(int j = 0; j < ServerConfig.gameData.floorsConstructed.length; j++)
							if(ServerConfig.gameData.floorsConstructed[j].floor == floor && ServerConfig.gameData.floorsConstructed[j].tower == tower)
							{
								lev = ServerConfig.gameData.floorsConstructed[j].type;
								break;
							}
	
						for(int k = 0; k < ServerConfig.gameData.vendors.length; k++)
							if(ServerConfig.gameData.vendors[k].floorType == lev)
								ZoneRegistry.addZone(k, floor, tower);
	
					}
	
				}
	
				screenState++;
				break;
	
			case 4:
				// Active consumables from the save are registered with their expiry times.
				for(int i = 0; i < ServerConfig.gameData.consumablesAcquired.length; i++)
				{
					EventEntry entry = ServerConfig.gameData.consumablesAcquired[i];
					ObjectLookup.addRecord(entry.consumable, entry.tower, entry.floor, entry.expiresAt);
				}
	
				screenState++;
				break;
	
			case 5:
				// Pets whose petType lies outside the pets table are skipped. A missing list is
				// replaced by an empty one, so later code can read its length.
				if(ServerConfig.gameData.placedPets == null)
					ServerConfig.gameData.placedPets = new ItemInfo2[0];
				for(int i = 0; i < ServerConfig.gameData.placedPets.length; i++)
					if(ServerConfig.gameData.placedPets[i].petType < ServerConfig.gameData.pets.length)
						ObjectRegistry.register(ServerConfig.gameData.placedPets[i]);
	
				screenState++;
				break;
	
			case 6:
				// Each visitor is seated again in a random tower with room, on a random floor of
				// it. A visitor whose id appears more than once is not seated; instead a
				// dismissGuest call is started for each copy.
				if(ServerConfig.gameData.guestsVisiting.length > 0)
				{
					for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
					{
						int sameId = 0;
						for(int j = 0; j < ServerConfig.gameData.guestsVisiting.length; j++)
							if(ServerConfig.gameData.guestsVisiting[i].id == ServerConfig.gameData.guestsVisiting[j].id)
								sameId++;
	
						if(sameId == 1)
						{
							int available = 0;
							short potTypes[] = new short[HudLayout.gridCols];
							for(short tower = 0; tower < potTypes.length; tower++)
								if(freeCapacity(tower) > 0)
								{
									potTypes[available] = tower;
									available++;
								}
	
							short potType;
							// potTypes holds only towers with room, and available is lowered by
							// one to serve as the upper bound. With no room anywhere, tower 0 is
							// used.
							if(available > 0)
							{
								available--;
								potType = potTypes[MersenneRandom.nextRange(0, available)];
							} else
							{
								potType = 0;
							}
							int floorNr = pickRandomFloor(potType);
							TimedValue visitor = ServerConfig.gameData.guestsVisiting[i];
							// Restored visitors keep their leaveAt from the save, are spawned with
							// the flag true and no delay, and are counted in floorUsage.
							SpawnFactory.spawn(potType, floorNr, floorNr, visitor.id, visitor.guestType, visitor.leaveAt, true, 0);
							recordUsage(floorNr, potType);
							if(ServerConfig.gameData.guests[visitor.guestType].vip)
								vipGuests.add(ServerConfig.gameData.guests[visitor.guestType]);
						} else
						{
							ServerConfig.sbvService.dismissGuest(ServerConfig.gameData.sessionId, ServerConfig.gameData.guestsVisiting[i].id).start();
						}
					}
	
					// With visitors restored, the first new guest request waits 15000 past now;
					// with none, it may go out at once.
					nextPromptTime = FrameTimer.getElapsed() + 15000L;
				} else
				{
					nextPromptTime = FrameTimer.getElapsed();
				}
				screenState++;
				break;
	
			case 7:
				// vipTypes lists every VIP guest type and is built once per scene.
				vipTypes = new ObjectList();
				for(int i = 0; i < ServerConfig.gameData.guests.length; i++)
					if(ServerConfig.gameData.guests[i].vip)
						vipTypes.add(ServerConfig.gameData.guests[i]);
	
				screenState++;
				break;
	
			case 8:
				// Missing cafe arrays are replaced with empty ones, so the stages below and the
				// place and remove methods can read their lengths.
				if(ServerConfig.gameData.cafeStoveEntities == null)
					ServerConfig.gameData.cafeStoveEntities = new SlotEntry[0];
				if(ServerConfig.gameData.cafeCookEntities == null)
					ServerConfig.gameData.cafeCookEntities = new TimedEntry[0];
				if(ServerConfig.gameData.buildings == null)
					ServerConfig.gameData.buildings = new RewardEntry[0];
				if(ServerConfig.gameData.cafeFoodEntities == null)
					ServerConfig.gameData.cafeFoodEntities = new TimedDetails[0];
				for(int i = 0; i < ServerConfig.gameData.cafeStoveEntities.length; i++)
					SlotManager.addSlot(ServerConfig.gameData.cafeStoveEntities[i]);
	
				screenState++;
				break;
	
			case 9:
				for(int i = 0; i < ServerConfig.gameData.cafeCookEntities.length; i++)
					MapMarkers.addMarker(ServerConfig.gameData.cafeCookEntities[i]);
	
				screenState++;
				break;
	
			case 10:
				for(int i = 0; i < ServerConfig.gameData.buildings.length; i++)
					SpriteRegistry.addOrUpdate(ServerConfig.gameData.buildings[i]);
	
				screenState++;
				break;
	
			case 11:
				for(int i = 0; i < ServerConfig.gameData.cafeFoodEntities.length; i++)
					PendingActions.enqueue(ServerConfig.gameData.cafeFoodEntities[i]);
	
				finished = true;
				break;
	
			default:
				screenState++;
				break;
			}
			if(finished)
			{
				MapPicker.setLayer(MapPicker.altLayer);
				// maxTips is floorCount / 3 rounded up: 7 floors give 3 tips, 3 floors give 1, and
				// no floors give 0, so no tips spawn.
				maxTips = (floorCount + 2) / 3;
				if(isDemo)
				{
					boolean isFriend = false;
					// In a demo, the greeting depends on whether the player's id is among the
					// visited hotel's friends.
					for(int j = 0; !isFriend && j < ServerConfig.visitedHotel.friends.length; j++)
						if(ServerConfig.playerId == ServerConfig.visitedHotel.friends[j].id)
							isFriend = true;
	
					if(isFriend)
						MusicSequencer.begin(52, 0, true, true);
					else
						MusicSequencer.begin(51, 0, true, true);
				} else
				if(SaveStorage.isSet(0))
				{
					MusicSequencer.begin(2, 0, true, true);
					MusicSequencer.commit();
				}
				// Demo visits go straight to the live step. The player's own hotel first passes
				// through step 3 and the notice and reward chain.
				if(isDemo)
					setPhase(28);
				else
					setPhase(3);
			}
			break;
		}
	
		case 3:
			// On the first visit (flag 0 unset), tutorial dialog 10 is shown through phase 26,
			// which returns to step 3. The flag is now set, so the second pass moves on to step 4,
			// or to step 5 in a demo.
			if(!SaveStorage.isSet(0))
			{
				SaveStorage.set(0, true);
				dialogPending = true;
				dialogType = 10;
				pendingDialog = null;
				setPhase(26);
			} else
			if(!isDemo)
				setPhase(4);
			else
				setPhase(5);
			break;
	
		case 4:
			if(stepTask.isDone())
				if(stepTask.succeeded())
				{
					// For each slot the server reports, the first food record with that slot
					// number is updated. Units sold are the old amount minus the new one, and
					// price times units sold is added to SpriteRegistry for the record's floor and
					// tower. Example: an amount falling from 10 to 7 at price 4 adds 12. Records
					// are matched by slot alone.
					FoodUpdateResult update = (FoodUpdateResult)stepTask.result;
					if(update.coinsEarned > 0 || update.gemsEarned > 0)
					{
						for(int i = 0; i < update.slots.length; i++)
						{
							for(int j = 0; j < ServerConfig.gameData.cafeFoodEntities.length; j++)
							{
								int slot = update.slots[i];
								TimedDetails food = ServerConfig.gameData.cafeFoodEntities[j];
								if(food.slot != slot)
									continue;
								int amount = update.amounts[i];
								int sold = food.amount - amount;
								ServerConfig.gameData.cafeFoodEntities[j].amount = amount;
								MapPicker.updateFood(slot, amount);
								CafeFoodTableRow row = ServerConfig.gameData.cafeFoodTable[food.type];
								SpriteRegistry.addEarnings(food.floor, food.tower, row.price * sold);
								break;
							}
	
						}
	
						ScreenManager.push(new CafeEarningsScreen(update.coinsEarned, update.gemsEarned, update.soldCount));
					}
					// Step 4 always continues with step 5, whether or not anything was sold.
					setPhase(5);
				} else
				{
					stepTask.start();
				}
			break;
	
		case 5:
			if(noticeTask.isDone())
				if(noticeTask.succeeded())
				{
					// If any notice is present, the flow moves to step 14, which shows it once the
					// screen stack is idle. Otherwise the reward chain starts at step 7.
					if((notices = (ItemListParser)noticeTask.result).entries.length > 0)
					{
						songPending = true;
						setPhase(14);
					} else
					{
						setPhase(7);
					}
				} else
				{
					noticeTask.start();
				}
			break;
	
		case 6:
			if(friendRequestTask.isDone())
				if(friendRequestTask.succeeded())
				{
					ServerConfig.gameData.friendRequests = (UserProfile[])friendRequestTask.result;
					// Outside demos, friend requests lead to the account or menu screen through
					// step 15. Either way the chain continues with step 8.
					if(!isDemo && ServerConfig.gameData.friendRequests.length > 0)
					{
						showGuestWelcome = true;
						setPhase(15);
					} else
					{
						setPhase(8);
					}
				} else
				{
					friendRequestTask.start();
				}
			break;
	
		case 7:
			if(rewardTask.isDone())
				if(rewardTask.succeeded())
				{
					// Step 7 loops: each kind-4 reward found is shown in step 16, claimed, and
					// fetched again until the list is empty, and then step 6 follows.
					RewardSummary summary = (RewardSummary)rewardTask.result;
					// If the list is not shorter and its first reward equals the one just shown,
					// the claim is not yet reflected and the fetch is repeated. Otherwise the
					// next pass starts.
					if(currentMenu != null && currentMenu.rewards.length > 0 && summary.rewards.length > 0 && summary.rewards.length >= currentMenu.rewards.length && currentMenu.rewards[0].nrOfRewardedActions == summary.rewards[0].nrOfRewardedActions && currentMenu.rewards[0].variant == summary.rewards[0].variant)
					{
						rewardTask.start();
					} else
					if((currentMenu = (RewardSummary)rewardTask.result).rewards.length > 0)
					{
						MusicSequencer.begin(27, 0, true, true);
						MusicSequencer.setParam(0, 2);
						MusicSequencer.commit();
						songPending = true;
						setPhase(16);
					} else
					{
						setPhase(6);
					}
				} else
				{
					rewardTask.start();
				}
			break;
	
		// Steps 8 to 13 each fetch one reward kind and, if any rewards are present, show them
		// through the display steps, which claim that kind and move on. The order is kind 0 (8,
		// 17), kind 2 (10, 19), kind 1 (9, 18), kind 3 (11, 20), kind 5 (12, 21), kind 6 (13, 22),
		// then step 28.
		case 8:
			if(rewardTask.isDone())
				if(rewardTask.succeeded())
				{
					if((currentMenu = (RewardSummary)rewardTask.result).rewards.length > 0)
					{
						MusicSequencer.begin(27, 0, true, true);
						MusicSequencer.setParam(0, 1);
						MusicSequencer.commit();
						setPhase(17);
					} else
					{
						setPhase(10);
					}
				} else
				{
					rewardTask.start();
				}
			break;
	
		case 9:
			if(rewardTask.isDone())
				if(rewardTask.succeeded())
				{
					if((currentMenu = (RewardSummary)rewardTask.result).rewards.length > 0)
					{
						MusicSequencer.begin(27, 0, true, true);
						MusicSequencer.setParam(0, 0);
						MusicSequencer.commit();
						setPhase(18);
					} else
					{
						setPhase(11);
					}
				} else
				{
					rewardTask.start();
				}
			break;
	
		case 10:
			if(rewardTask.isDone())
				if(rewardTask.succeeded())
				{
					if((currentMenu = (RewardSummary)rewardTask.result).rewards.length > 0)
					{
						MusicSequencer.begin(27, 0, true, true);
						MusicSequencer.setParam(0, 3);
						MusicSequencer.commit();
						setPhase(19);
					} else
					{
						setPhase(9);
					}
				} else
				{
					rewardTask.start();
				}
			break;
	
		case 11:
			if(rewardTask.isDone())
				if(rewardTask.succeeded())
				{
					if((currentMenu = (RewardSummary)rewardTask.result).rewards.length > 0)
						setPhase(20);
					else
						setPhase(12);
				} else
				{
					rewardTask.start();
				}
			break;
	
		case 12:
			if(rewardTask.isDone())
				if(rewardTask.succeeded())
				{
					if((currentMenu = (RewardSummary)rewardTask.result).rewards.length > 0)
						setPhase(21);
					else
						setPhase(13);
				} else
				{
					rewardTask.start();
				}
			break;
	
		case 13:
			if(rewardTask.isDone())
				if(rewardTask.succeeded())
				{
					if((currentMenu = (RewardSummary)rewardTask.result).rewards.length > 0)
						setPhase(22);
					else
						setPhase(28);
				} else
				{
					rewardTask.start();
				}
			break;
	
		case 14:
			// The notice step waits for an idle screen stack. songPending lets it push the picker
			// only once; it moves on to step 7 the next time the stack is idle.
			if(ScreenManager.isIdle())
				if(songPending)
				{
					songPending = false;
					if(notices.rewards.length > 0)
					{
						MusicSequencer.begin(26, 0, true, true);
						MusicSequencer.commit();
						ScreenManager.push(new OptionPickerScreen(notices));
					} else
					{
						setPhase(7);
					}
				} else
				{
					setPhase(7);
				}
			break;
	
		case 15:
			if(ScreenManager.isIdle())
				if(showGuestWelcome)
				{
					showGuestWelcome = false;
					// A complete profile shows the menu. Otherwise the account form opens with the
					// current values.
					boolean complete = ServerConfig.gameData.user.userName != null && ServerConfig.gameData.user.userName.length() > 0 && ServerConfig.gameData.user.email != null && ServerConfig.gameData.user.email.length() > 0 && ServerConfig.gameData.user.phone != null && ServerConfig.gameData.user.phone.length() > 0;
					if(complete)
						ScreenManager.push(new MenuScreen());
					else
						ScreenManager.push(new CreateAccountScreen(ServerConfig.gameData.user.userName, ServerConfig.gameData.user.email, ServerConfig.gameData.user.phone, true));
				} else
				{
					setPhase(8);
				}
			break;
	
		case 16:
			if(ScreenManager.isIdle())
			{
				// The claim carries rewardCheckTime, taken when setPhase started the fetch for
				// this kind.
				CurrencyLedger.queue(ServerConfig.sbvService.claimReward(ServerConfig.gameData.sessionId, 4, rewardCheckTime));
				int rewards[] = ServerConfig.gameData.rewardedItemIds;
				int ids[] = new int[ServerConfig.gameData.rewardedItemIds.length + 1];
				for(int i = 0; i < rewards.length; i++)
					ids[i] = rewards[i];
	
				// The claimed reward's id is appended to rewardedItemIds. When an item type
				// matches its nrOfRewardedActions and variant, one unit goes into the inventory.
				ids[ServerConfig.gameData.rewardedItemIds.length] = currentMenu.rewards[0].id;
				CreatureData added = null;
				for(int i = 0; i < ServerConfig.gameData.itemTypes.length && added == null; i++)
					if(ServerConfig.gameData.itemTypes[i].type == currentMenu.rewards[0].nrOfRewardedActions && ServerConfig.gameData.itemTypes[i].variant == currentMenu.rewards[0].variant)
						added = ServerConfig.gameData.itemTypes[i];
	
				if(added != null)
					pendingSlots.add(added);
				ServerConfig.gameData.rewardedItemIds = ids;
				setPhase(7);
			}
			break;
	
		case 17:
			if(ScreenManager.isIdle())
			{
				CurrencyLedger.queue(ServerConfig.sbvService.claimReward(ServerConfig.gameData.sessionId, 0, rewardCheckTime));
				setPhase(10);
			}
			break;
	
		case 18:
			if(ScreenManager.isIdle())
			{
				CurrencyLedger.queue(ServerConfig.sbvService.claimReward(ServerConfig.gameData.sessionId, 1, rewardCheckTime));
				setPhase(11);
			}
			break;
	
		case 19:
			if(ScreenManager.isIdle())
			{
				CurrencyLedger.queue(ServerConfig.sbvService.claimReward(ServerConfig.gameData.sessionId, 2, rewardCheckTime));
				setPhase(9);
			}
			break;
	
		case 20:
			if(ScreenManager.isIdle())
			{
				CurrencyLedger.queue(ServerConfig.sbvService.claimReward(ServerConfig.gameData.sessionId, 3, rewardCheckTime));
				setPhase(12);
			}
			break;
	
		case 21:
			if(ScreenManager.isIdle())
			{
				CurrencyLedger.queue(ServerConfig.sbvService.claimReward(ServerConfig.gameData.sessionId, 5, rewardCheckTime));
				setPhase(13);
			}
			break;
	
		case 22:
			if(ScreenManager.isIdle())
			{
				CurrencyLedger.queue(ServerConfig.sbvService.claimReward(ServerConfig.gameData.sessionId, 6, rewardCheckTime));
				setPhase(28);
			}
			break;
	
		case 23:
			// Phases 23, 24 and 26 push their screen on the first idle frame and clear their flag.
			// They return to previousStep on a later idle frame, and phase 26 first pushes
			// pendingDialog if one is set.
			if(ScreenManager.isIdle())
				if(showWelcome)
				{
					showWelcome = false;
					ScreenManager.push(new ShopScreen());
				} else
				{
					setPhase(previousStep);
				}
			break;
	
		case 24:
			if(ScreenManager.isIdle())
				if(dialogPending)
				{
					dialogPending = false;
					ScreenManager.push(new MainMenuScreen2());
				} else
				{
					setPhase(previousStep);
				}
			break;
	
		case 25:
			// Phase 25 returns only when the stack is idle and ChoiceScreen.accepted is false;
			// while accepted stays true, the flow remains here.
			if(ScreenManager.isIdle() && !ChoiceScreen.accepted)
				setPhase(previousStep);
			break;
	
		case 26:
			if(ScreenManager.isIdle())
			{
				if(!dialogPending)
				{
					if(pendingDialog != null)
						ScreenManager.push(pendingDialog);
					setPhase(previousStep);
				} else
				{
					dialogPending = false;
					ScreenManager.push(new TutorialScreen(dialogType));
				}
			}
			break;
	
		// Step 29 lasts until the sequencer falls idle, then the scene is finished.
		case 29:
			if(!MusicSequencer.isBusy())
				setPhase(30);
			break;

		default:
			break;
		}
		// Steps 0 and 1 run before gameData is loaded, so the shared per-frame work below is
		// skipped for them.
		if(currentStep == 0 || currentStep == 1)
			return;
		// The message check's result sets dialogOpen, and a sound plays only when it changes from
		// false to true. Once done, the request is dropped either way, and updateGuestTimers
		// starts a new one on a later idle tick.
		if(pendingRequest != null && pendingRequest.isDone())
		{
			if(pendingRequest.succeeded())
			{
				boolean wasOpen = dialogOpen;
				dialogOpen = pendingRequest.result;
				if(!wasOpen && dialogOpen)
				{
					MusicSequencer.begin(43, 0, true, true);
					MusicSequencer.setParam(0, 0);
					MusicSequencer.commit();
				}
			}
			pendingRequest = null;
		}
		// Achievement checks run only when due, outside demos and while signed in. Each unlock is
		// guarded by its current state, so already unlocked achievements are skipped.
		if(achievementCheckDue && !isDemo && SyncManager.isSignedIn())
		{
			achievementCheckDue = false;
			int level = CurrencyLedger.levelFor(ServerConfig.gameData.user.score);
			if(level > 0 && !SyncManager.getState(achievements[0].id).isUnlocked())
				SyncManager.unlock(achievements[0].id);
			if(level >= 5 && !SyncManager.getState(achievements[1].id).isUnlocked())
				SyncManager.unlock(achievements[1].id);
			if(level >= 10 && !SyncManager.getState(achievements[2].id).isUnlocked())
				SyncManager.unlock(achievements[2].id);
			if(floorCount > 0 && !SyncManager.getState(achievements[3].id).isUnlocked())
				SyncManager.unlock(achievements[3].id);
			if(floorCount >= 10 && !SyncManager.getState(achievements[4].id).isUnlocked())
				SyncManager.unlock(achievements[4].id);
			if(floorCount >= 20 && !SyncManager.getState(achievements[5].id).isUnlocked())
				SyncManager.unlock(achievements[5].id);
			// hasMax is set by any visitor whose guestType is 9 or above.
			boolean hasMax = false;
			for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
			{
				TimedValue visitor = ServerConfig.gameData.guestsVisiting[i];
				if(visitor != null && visitor.guestType >= 9)
					hasMax = true;
			}
	
			if(hasMax && !SyncManager.getState(achievements[16].id).isUnlocked())
				SyncManager.unlock(achievements[16].id);
			// uniqueGuests is the registry's size, and totalGuests counts the registry brains that
			// report isHappy.
			int uniqueGuests = ObjectRegistry.entries.size();
			int totalGuests = 0;
			int entryCount = ObjectRegistry.entries.size();
			for(int i = 0; i < entryCount; i++)
			{
				EnemyBrain brain = (EnemyBrain)ObjectRegistry.entries.get(i);
				if(brain != null && brain.isHappy())
					totalGuests++;
			}
	
			if(uniqueGuests > 0 && !SyncManager.getState(achievements[20].id).isUnlocked())
				SyncManager.unlock(achievements[20].id);
			if(uniqueGuests >= 2 && !SyncManager.getState(achievements[21].id).isUnlocked())
				SyncManager.unlock(achievements[21].id);
			if(uniqueGuests >= 4 && !SyncManager.getState(achievements[22].id).isUnlocked())
				SyncManager.unlock(achievements[22].id);
			if(totalGuests > 0 && !SyncManager.getState(achievements[23].id).isUnlocked())
				SyncManager.unlock(achievements[23].id);
			if(totalGuests >= 2 && !SyncManager.getState(achievements[24].id).isUnlocked())
				SyncManager.unlock(achievements[24].id);
			if(totalGuests >= 4 && !SyncManager.getState(achievements[25].id).isUnlocked())
				SyncManager.unlock(achievements[25].id);
			// The level board is scanned twice: once for the highest level, and once for the count
			// of entries at level 10 or above.
			int highestLevel = 0;
			for(int i = 0; i < LevelBoard.entries.size(); i++)
			{
				LevelEntry entry = (LevelEntry)LevelBoard.entries.get(i);
				if(entry != null && highestLevel < entry.getLevel())
					highestLevel = entry.getLevel();
			}
	
			if(highestLevel >= 3 && !SyncManager.getState(achievements[26].id).isUnlocked())
				SyncManager.unlock(achievements[26].id);
			if(highestLevel >= 5 && !SyncManager.getState(achievements[27].id).isUnlocked())
				SyncManager.unlock(achievements[27].id);
			if(highestLevel >= 10 && !SyncManager.getState(achievements[28].id).isUnlocked())
				SyncManager.unlock(achievements[28].id);
			int maxLevelCount = 0;
			for(int i = 0; i < LevelBoard.entries.size(); i++)
			{
				LevelEntry entry = (LevelEntry)LevelBoard.entries.get(i);
				if(entry != null && entry.getLevel() >= 10)
					maxLevelCount++;
			}
	
			if(maxLevelCount >= 2 && !SyncManager.getState(achievements[29].id).isUnlocked())
				SyncManager.unlock(achievements[29].id);
			if(maxLevelCount >= 4 && !SyncManager.getState(achievements[30].id).isUnlocked())
				SyncManager.unlock(achievements[30].id);
		}
		// The HUD dims while the sequencer is busy or showing.
		HudPanel.setDimmed(MusicSequencer.isBusy() || MusicSequencer.isShowing());
		updateGuestTimers();
		updatePendingPurchases();
		// Only elapsed values whose low five bits are all set mark the check as due. Example: 31,
		// 63 and 95 do; 32 and 64 do not.
		if(((int)FrameTimer.getElapsed() & 0x1f) == 31)
			achievementCheckDue = true;
		// Each batch triggers a flush when its own timer passes, but one flush sends all three
		// batches together.
		if(dismissGuestCount > 0 && FrameTimer.getElapsed() > tipFlushTime)
			flushPendingRemovals();
		if(dismissCount > 0 && FrameTimer.getElapsed() > dismissFlushTime)
			flushPendingRemovals();
		if(dismissPurchaseCount > 0 && FrameTimer.getElapsed() > petFlushTime)
			flushPendingRemovals();
		if(rescueTask != null && rescueTask.isDone())
			if(rescueTask.succeeded())
				rescueTask = null;
			else
				rescueTask.start();
		// tutorialPending is set only by setPhase(25). The minigame is started once, and the mode
		// is reset to -1 on every later frame.
		if(tutorialPending)
		{
			MinigameManager.setMode(9, 11);
			MinigameManager.start();
			tutorialPending = false;
		} else
		{
			MinigameManager.setMode(9, -1);
		}
	}
	
	/**
	 * Sends the unlock request and appends the tower id to unlockedTowers, which the stairs-item
	 * tap checks.
	 */
	public static void unlockTower(int tower)
	{
		CurrencyLedger.send(ServerConfig.hotelService.unlockTower(ServerConfig.gameData.sessionId, (short)tower), true);
		ItemIdHolder towers[] = new ItemIdHolder[ServerConfig.gameData.unlockedTowers.length + 1];
		for(int j = 0; j < ServerConfig.gameData.unlockedTowers.length; j++)
			towers[j] = ServerConfig.gameData.unlockedTowers[j];
	
		towers[ServerConfig.gameData.unlockedTowers.length] = new ItemIdHolder();
		towers[ServerConfig.gameData.unlockedTowers.length].id = tower;
		ServerConfig.gameData.unlockedTowers = towers;
	}
	
	/**
	 * Removes every record on one floor from gameData. floorType is compared with each record's
	 * tower field, so callers pass the tower here. The floor's floorSlots row is cleared last and
	 * stays empty until assignFloorLevel fills it.
	 */
	private static void clearFloorData(int floorNr, short floorType)
	{
		int count = 0;
		for(int i = 0; i < ServerConfig.gameData.cafeCookEntities.length; i++)
			if(ServerConfig.gameData.cafeCookEntities[i].floor != floorNr || ServerConfig.gameData.cafeCookEntities[i].tower != floorType)
				count++;
	
		// Cooks are filtered only when at least one is on the floor; stoves, food and buildings of
		// the floor are always filtered. Consumables are filtered only when a placed pet was removed.
		if(count != ServerConfig.gameData.cafeCookEntities.length)
		{
			TimedEntry newCooks[] = new TimedEntry[count];
			int idx = 0;
			for(int i = 0; i < ServerConfig.gameData.cafeCookEntities.length; i++)
				if(ServerConfig.gameData.cafeCookEntities[i].floor != floorNr || ServerConfig.gameData.cafeCookEntities[i].tower != floorType)
				{
					newCooks[idx] = ServerConfig.gameData.cafeCookEntities[i];
					idx++;
				}
	
			ServerConfig.gameData.cafeCookEntities = newCooks;
		}
		{
			int idx;
			int stoveCounts = 0;
			for(int i = 0; i < ServerConfig.gameData.cafeStoveEntities.length; i++)
				if(ServerConfig.gameData.cafeStoveEntities[i].floor != floorNr || ServerConfig.gameData.cafeStoveEntities[i].tower != floorType)
					stoveCounts++;
	
			SlotEntry newStovesEntities[] = new SlotEntry[stoveCounts];
			idx = 0;
			for(int i = 0; i < ServerConfig.gameData.cafeStoveEntities.length; i++)
				if(ServerConfig.gameData.cafeStoveEntities[i].floor != floorNr || ServerConfig.gameData.cafeStoveEntities[i].tower != floorType)
				{
					newStovesEntities[idx] = ServerConfig.gameData.cafeStoveEntities[i];
					idx++;
				}
	
			ServerConfig.gameData.cafeStoveEntities = newStovesEntities;
			int totalFood = 0;
			for(int i = 0; i < ServerConfig.gameData.cafeFoodEntities.length; i++)
				if(ServerConfig.gameData.cafeFoodEntities[i].floor != floorNr || ServerConfig.gameData.cafeFoodEntities[i].tower != floorType)
					totalFood++;
	
			if(totalFood != ServerConfig.gameData.cafeFoodEntities.length)
			{
				TimedDetails completedFood[] = new TimedDetails[totalFood];
				int storedFood = 0;
				for(int i = 0; i < ServerConfig.gameData.cafeFoodEntities.length; i++)
					if(ServerConfig.gameData.cafeFoodEntities[i].floor != floorNr || ServerConfig.gameData.cafeFoodEntities[i].tower != floorType)
					{
						completedFood[storedFood] = ServerConfig.gameData.cafeFoodEntities[i];
						storedFood++;
					}
	
				ServerConfig.gameData.cafeFoodEntities = completedFood;
			}
			int buffetCount = 0;
			for(int i = 0; i < ServerConfig.gameData.buildings.length; i++)
				if(ServerConfig.gameData.buildings[i].floor != floorNr || ServerConfig.gameData.buildings[i].tower != floorType)
					buffetCount++;
	
			RewardEntry newBuffets[] = new RewardEntry[buffetCount];
			idx = 0;
			for(int i = 0; i < ServerConfig.gameData.buildings.length; i++)
				if(ServerConfig.gameData.buildings[i].floor != floorNr || ServerConfig.gameData.buildings[i].tower != floorType)
				{
					newBuffets[idx] = ServerConfig.gameData.buildings[i];
					idx++;
				}
	
			ServerConfig.gameData.buildings = newBuffets;
		}
		// A floor's consumable records are dropped only when a placed pet on it was removed too.
		int newCount = 0;
		for(int i = 0; i < ServerConfig.gameData.placedPets.length; i++)
			if(ServerConfig.gameData.placedPets[i].floor != floorNr || ServerConfig.gameData.placedPets[i].tower != floorType)
				newCount++;
	
		if(newCount != ServerConfig.gameData.placedPets.length)
		{
			ItemInfo2 newPets[] = new ItemInfo2[newCount];
			int idx = 0;
			for(int i = 0; i < ServerConfig.gameData.placedPets.length; i++)
				if(ServerConfig.gameData.placedPets[i].floor != floorNr || ServerConfig.gameData.placedPets[i].tower != floorType)
				{
					newPets[idx] = ServerConfig.gameData.placedPets[i];
					idx++;
				}
	
			ServerConfig.gameData.placedPets = newPets;
			int consumableCount = 0;
			for(int i = 0; i < ServerConfig.gameData.consumablesAcquired.length; i++)
				if(ServerConfig.gameData.consumablesAcquired[i].floor != floorNr || ServerConfig.gameData.consumablesAcquired[i].tower != floorType)
					consumableCount++;
	
			if(consumableCount != ServerConfig.gameData.consumablesAcquired.length)
			{
				EventEntry newConsumables[] = new EventEntry[consumableCount];
				idx = 0;
				for(int i = 0; i < ServerConfig.gameData.consumablesAcquired.length; i++)
					if(ServerConfig.gameData.consumablesAcquired[i].floor != floorNr || ServerConfig.gameData.consumablesAcquired[i].tower != floorType)
					{
						newConsumables[idx] = ServerConfig.gameData.consumablesAcquired[i];
						idx++;
					}
	
				ServerConfig.gameData.consumablesAcquired = newConsumables;
			}
		}
		int builtCount = 0;
		for(int i = 0; i < ServerConfig.gameData.itemsBuilt.length; i++)
			if(ServerConfig.gameData.itemsBuilt[i].floor != floorNr || ServerConfig.gameData.itemsBuilt[i].tower != floorType)
				builtCount++;
	
		// itemsBuilt is rebuilt only when at least one of its records lies on the floor.
		if(builtCount != ServerConfig.gameData.itemsBuilt.length)
		{
			MiscData newBuilt[] = new MiscData[builtCount];
			int idx = 0;
			for(int i = 0; i < ServerConfig.gameData.itemsBuilt.length; i++)
				if(ServerConfig.gameData.itemsBuilt[i].floor != floorNr || ServerConfig.gameData.itemsBuilt[i].tower != floorType)
				{
					newBuilt[idx] = ServerConfig.gameData.itemsBuilt[i];
					idx++;
				}
	
			ServerConfig.gameData.itemsBuilt = newBuilt;
		}
		for(int i = 0; i < floorSlots[floorType][floorNr].length; i++)
			floorSlots[floorType][floorNr][i] = null;
	
	}
	
	/**
	 * Replaces whatever stands on the pet's floor with a pet floor of the given type. It clears
	 * the floor's records and registries and rebuilds it without charge. It then appends and
	 * registers the pet, tells every guest on the floor to leave, and sends the place request with
	 * the pet's type and name. Unlike removeFloorAt, items do not return to the inventory, cooks
	 * on the floor are deleted rather than unassigned, and no replace cost is charged.
	 */
	public static void removeTowerRecord(ItemInfo2 pet, int floorType)
	{
		int floor = pet.floor;
		short tower = pet.tower;
		clearFloorData(floor, tower);
		DrawQueue.removeItems(floor, tower);
		BoardManager.queueTileUpdate(tower, floor, floorType);
		ObjectRegistry.removeByKey(floor, tower);
		ZoneRegistry.removeZones(floor, tower);
		MapMarkers.removeMarker(floor, tower);
		SlotManager.removeSlots(floor, tower);
		SpriteRegistry.removeEntry(floor, tower);
		PendingActions.removeMatching(floor, tower);
		assignFloorLevel(floor, tower, floorType, false);
		boolean first;
		// Uses the same first-pet check on SaveStorage flag 4 as addTowerRecord.
		if(!SaveStorage.isSet(4) && ServerConfig.gameData.placedPets.length <= 0)
		{
			SaveStorage.set(4, true);
			first = true;
		} else
		{
			first = false;
		}
		MusicSequencer.begin(17, 0, true, true);
		MusicSequencer.setFlag(first);
		ItemInfo2 pets[] = new ItemInfo2[ServerConfig.gameData.placedPets.length + 1];
		for(int k = 0; k < ServerConfig.gameData.placedPets.length; k++)
			pets[k] = ServerConfig.gameData.placedPets[k];
	
		pets[ServerConfig.gameData.placedPets.length] = pet;
		ServerConfig.gameData.placedPets = pets;
		ObjectRegistry.register(pet);
		// Every spawned guest on this floor and tower is told to leave.
		int count = SpawnFactory.guests.size();
		for(int l = 0; l < count; l++)
		{
			PendingActionsFood guest = (PendingActionsFood)SpawnFactory.guests.get(l);
			if(guest != null && guest.getFloor() == floor && guest.getTower() == tower)
				guest.leave();
		}
	
		BoardManager.sendPlaceRequest(pet.floor, pet.tower, floorType, pet.petType, pet.name);
	}
	
	public static boolean isDemoMode()
	{
		return isDemo;
	}
	
	public static int getCurrentSong()
	{
		return currentSong;
	}
	
	/**
	 * Picks a random built floor (type above 1) of the given tower whose capacity is above its
	 * current usage. The parameter is the tower. Returns floor 0 when no floor has room.
	 */
	private static int pickRandomFloor(short floorType)
	{
		int resultFloor = 0;
		int count = 0;
		// The buffer is sized for every constructed record, which is the most that can qualify.
		int availableFloors[] = new int[ServerConfig.gameData.floorsConstructed.length];
		for(int i = 0; i < ServerConfig.gameData.floorsConstructed.length; i++)
		{
			int type = ServerConfig.gameData.floorsConstructed[i].type;
			if(type > 1 && ServerConfig.gameData.floorsConstructed[i].tower == floorType && ServerConfig.gameData.floors[type].capacity > floorUsage[floorType][ServerConfig.gameData.floorsConstructed[i].floor])
			{
				availableFloors[count] = ServerConfig.gameData.floorsConstructed[i].floor;
				count++;
			}
		}
	
		return count > 0 ? availableFloors[MersenneRandom.nextRange(0, count - 1)] : resultFloor;
	}
	
	/**
	 * Restarts the food update, notice and reward chain from step 4. It acts only from the live
	 * step and outside demos.
	 */
	public static void startDailyStep()
	{
		if(isStepDone() && !isDemo)
			setPhase(4);
	}
	
	/**
	 * The scene switch happens in updateScreen once pending work has drained. The demo's icon
	 * passes -1.
	 */
	public static void requestRefresh(int scene)
	{
		needsRefresh = true;
		exitScene = scene;
	}
	
	public static boolean isGuestPresent()
	{
		return guestPresent;
	}
	
	/**
	 * Draws random ids, taking their absolute value, until none of the visiting guests uses the
	 * id.
	 */
	private static int pickUnusedId()
	{
		int id = Math.abs(MersenneRandom.nextInt());
		boolean unique = false;
		while(!unique)
		{
			unique = true;
			for(int j = 0; j < ServerConfig.gameData.guestsVisiting.length; j++)
				if(ServerConfig.gameData.guestsVisiting[j].id == id)
				{
					id = Math.abs(MersenneRandom.nextInt());
					unique = false;
				}
		}
	
		return id;
	}
	
	/**
	 * Sums, over every record of the tower whose type is not 1, its type's capacity minus its
	 * seated guests. Example: floors with capacities 4 and 6 holding 3 and 6 guests give 1.
	 */
	private static int freeCapacity(short potType)
	{
		int count = 0;
		for(int i = 0; i < ServerConfig.gameData.floorsConstructed.length; i++)
		{
			int type = ServerConfig.gameData.floorsConstructed[i].type;
			if(ServerConfig.gameData.floorsConstructed[i].tower == potType && type != 1)
				count += ServerConfig.gameData.floors[type].capacity - floorUsage[potType][ServerConfig.gameData.floorsConstructed[i].floor];
		}
	
		return count;
	}
	
	public static void clearDialogFlag()
	{
		dialogOpen = false;
	}
	
	/**
	 * Stops any current song first, so only one song handle is held. Outside demos the choice is
	 * also queued to the server. The new handle becomes currentSong, and its volume is thumbWidth
	 * times 255.
	 */
	public static void playSong(int song)
	{
		stopSong();
		if(!isDemo)
			CurrencyLedger.queue(ServerConfig.hotelService.selectSong(ServerConfig.gameData.sessionId, (short)song));
		SoundPlayer.setVolume(currentSong = SoundPlayer.loadSound(songPaths[song]), ServerConfig.thumbWidth * 255);
		SoundPlayer.play(currentSong);
	}
	
	public static boolean isStepDone()
	{
		return currentStep == 28;
	}
	
	/**
	 * Acts only while a handle is held. Resetting currentSong to -1 makes a second call do
	 * nothing.
	 */
	public static void stopSong()
	{
		if(currentSong >= 0)
		{
			SoundPlayer.stop(currentSong);
			int song = currentSong;
			SoundPlayer.playing = false;
			SoundEffectPool.release(song);
			SoundPlayer.currentId = -1;
			currentSong = -1;
		}
	}
	
	/**
	 * Queues buySong for the id, sets that id's bit in ownedSongs, and makes it the selected and
	 * playing song. Example: id 3 sets the bit with value 8.
	 */
	public static void unlockFloor(int floorId)
	{
		CurrencyLedger.queue(ServerConfig.hotelService.buySong(ServerConfig.gameData.sessionId, (short)floorId));
		ServerConfig.gameData.ownedSongs |= 1 << floorId;
		ServerConfig.gameData.selectedSong = floorId;
		playSong(floorId);
	}
	
	public static boolean isDialogOpen()
	{
		return dialogOpen;
	}
	
	/**
	 * Sets endRequested and enters step 27, the pick mode that handleTouch ends on the next tap.
	 */
	public static void showEndSequence()
	{
		endRequested = true;
		setPhase(27);
	}

	/**
	 * Every phase change first stores the step being left in previousStep, which overlay phases 23
	 * to 26 return to. It then starts what the new step needs: a server task for the load, food,
	 * notice, friend and reward steps, a reward screen for most display steps, or pick mode for
	 * 27. Steps without a case only change currentStep.
	 */
	private static void setPhase(int step)
	{
		previousStep = currentStep;
		currentStep = step;
		switch(step)
		{
	
		case 0:
			(initTask = ServerConfig.sbvService.loadGameData(ServerConfig.gameData.sessionId, 30)).start();
			break;
	
		case 1:
			(itemsTask = ServerConfig.sbvService.loadItems(ServerConfig.gameData.sessionId)).start();
			break;
	
		// Step 2 resets the guest counters and sizes floorUsage from the number of built floors
		// before the scene is built.
		case 2:
			floorCount = 0;
			for(int j = 0; j < ServerConfig.gameData.floorsConstructed.length; j++)
				if(ServerConfig.gameData.floorsConstructed[j].type > 1)
					floorCount++;
	
			maxSlots = ServerConfig.gameData.basisNrOfGuests + ServerConfig.gameData.guestIncrementPerFloor * floorCount;
			floorUsage = new int[HudLayout.gridCols][floorCount];
			vipGuests = new ObjectList();
			usedSlots = 0;
			spawnCount = 0;
			pendingSpawnCount = 0;
			break;
	
		case 4:
			(stepTask = ServerConfig.cafeService.fetchFoodUpdate(ServerConfig.gameData.sessionId)).start();
			break;
	
		case 5:
			(noticeTask = ServerConfig.sbvService.fetchNotices(ServerConfig.gameData.sessionId, 4)).start();
			break;
	
		case 6:
			(friendRequestTask = ServerConfig.sbvService.fetchFriendRequests(ServerConfig.gameData.sessionId)).start();
			break;
	
		// Each reward fetch stamps rewardCheckTime, which the claim step for that kind sends back.
		case 7:
			rewardCheckTime = CurrencyLedger.now();
			(rewardTask = ServerConfig.sbvService.fetchRewards(ServerConfig.gameData.sessionId, 4)).start();
			break;
	
		case 8:
			rewardCheckTime = CurrencyLedger.now();
			(rewardTask = ServerConfig.sbvService.fetchRewards(ServerConfig.gameData.sessionId, 0)).start();
			break;
	
		case 9:
			rewardCheckTime = CurrencyLedger.now();
			(rewardTask = ServerConfig.sbvService.fetchRewards(ServerConfig.gameData.sessionId, 1)).start();
			break;
	
		case 10:
			rewardCheckTime = CurrencyLedger.now();
			(rewardTask = ServerConfig.sbvService.fetchRewards(ServerConfig.gameData.sessionId, 2)).start();
			break;
	
		case 11:
			rewardCheckTime = CurrencyLedger.now();
			(rewardTask = ServerConfig.sbvService.fetchRewards(ServerConfig.gameData.sessionId, 3)).start();
			break;
	
		case 12:
			rewardCheckTime = CurrencyLedger.now();
			(rewardTask = ServerConfig.sbvService.fetchRewards(ServerConfig.gameData.sessionId, 5)).start();
			break;
	
		case 13:
			rewardCheckTime = CurrencyLedger.now();
			(rewardTask = ServerConfig.sbvService.fetchRewards(ServerConfig.gameData.sessionId, 6)).start();
			break;
	
		case 16:
		{
			// Only the first kind-4 reward is offered, through the species selection screen.
			Reward reward = currentMenu.rewards[0];
			ScreenManager.push(new SpeciesSelectScreen(reward.id, reward.nrOfRewardedActions, reward.variant));
			break;
		}
	
		case 17:
		{
			String title = StringTable.getString(196612);
			String text = StringTable.getString(196613);
			ScreenManager.push(new ChestRewardScreen(title, text, currentMenu));
			break;
		}
	
		case 18:
		{
			String title = StringTable.getString(196608);
			String text = StringTable.getString(196611);
			ScreenManager.push(new ChestRewardScreen(title, text, currentMenu));
			break;
		}
	
		case 19:
		{
			String title = StringTable.getString(196614);
			String text = StringTable.getString(196615);
			ScreenManager.push(new ChestRewardScreen(title, text, currentMenu));
			break;
		}
	
		case 21:
		{
			String title = StringTable.getString(1572872);
			// More than one kind-5 reward shows a chest screen; exactly one shows the event reward
			// screen for it.
			if(currentMenu.rewards.length > 1)
			{
				String text = StringTable.getString(196616);
				ScreenManager.push(new ChestRewardScreen(title, text, currentMenu));
				break;
			}
			Reward reward = currentMenu.rewards[0];
			ScreenManager.push(new EventRewardScreen(title, reward));
			break;
		}
	
		case 22:
		{
			String title = StringTable.getString(1441792);
			ScreenManager.push(new RewardScreen(title, currentMenu));
			break;
		}
	
		case 25:
			tutorialPending = true;
			break;
	
		case 27:
			BoardManager.setPickMode(true);
			HudPanel.setPickMode(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Schedules live-step activity and is skipped while the board is busy. Every 5000 it may queue
	 * a tip spawn on a random built floor. Every 90000 it resets the tip budget and polls for
	 * messages. Once nextPromptTime passes and no guest dismissals are batched, it may request new
	 * guests or a requested visitor.
	 */
	private static void updateGuestTimers()
	{
		if(currentStep == 28 && !BoardManager.isBusy())
		{
			if(FrameTimer.getElapsed() > nextSpawnTime)
			{
				// spawnCount counts tips on screen, and tapping one lowers it. pendingSpawnCount
				// rises with each spawn and is reset to spawnCount on each idle tick. Each idle
				// period therefore allows at most maxTips minus the tips showing at its start.
				if(spawnCount < maxTips && pendingSpawnCount < maxTips)
				{
					// The tower is chosen first and the floor within it second. A tower with no
					// built floor spawns nothing on that tick.
					short floorType = (short)MersenneRandom.nextRange(0, HudLayout.gridCols - 1);
					if(countBuiltFloors(floorType) > 0)
					{
						int floorNr = MersenneRandom.nextRange(0, countBuiltFloors(floorType) - 1);
						SpawnQueue.requests.add(new SpawnRequest(floorNr, floorType));
						spawnCount++;
						pendingSpawnCount++;
					}
				}
				nextSpawnTime = FrameTimer.getElapsed() + 5000L;
			}
			if(FrameTimer.getElapsed() > nextIdleTime)
			{
				pendingSpawnCount = spawnCount;
				if(pendingRequest == null)
					(pendingRequest = ServerConfig.messageService.hasNewMessages(ServerConfig.gameData.sessionId)).start();
				nextIdleTime = FrameTimer.getElapsed() + 90000L;
			}
	
			if(dismissCount <= 0 && FrameTimer.getElapsed() > nextPromptTime)
			{
				// New guests are requested only below maxSlots, with no spawn or resolve request
				// in flight, and outside demos.
				if(usedSlots < maxSlots && spawnTask == null && resolveTask == null && !isDemo)
				{
					int freeCounts[] = new int[HudLayout.gridCols];
					for(short tower = 0; tower < HudLayout.gridCols; tower++)
					{
						int free = 0;
						for(int k = 0; k < ServerConfig.gameData.floorsConstructed.length; k++)
						{
							int type = ServerConfig.gameData.floorsConstructed[k].type;
							if(type > 1 && ServerConfig.gameData.floorsConstructed[k].tower == tower)
								free += ServerConfig.gameData.floors[type].capacity - floorUsage[tower][ServerConfig.gameData.floorsConstructed[k].floor];
						}
	
						freeCounts[tower] = free;
					}
	
					int available = 0;
					for(int l = 0; l < freeCounts.length; l++)
						available += freeCounts[l];
	
					// Example: maxSlots 10, usedSlots 8 and 5 free seats give roll min(3, 1) = 1,
					// available 4 and desiredCount 1. With no free seat, desiredCount is -1 and a
					// rescue removes a regular guest instead. A result of 0 requests nothing.
					int roll = Math.min(3, maxSlots - 1 - usedSlots);
					available--;
					int desiredCount = Math.min(available, roll);
					// A requested visit takes the place of a random batch: one resolve request for
					// the pendingSlot guest, plus a rescue when no other seat would be left.
					if(guestPresent)
					{
						pendingFloorCount = 1;
						pendingId = pickUnusedId();
						(resolveTask = ServerConfig.sbvService.requestVisitor(ServerConfig.gameData.sessionId, pendingSlot, pendingId)).start();
						nextPromptTime = FrameTimer.getElapsed() + 15000L;
						if(desiredCount <= 0 && rescueTask == null)
							dispatchRescue();
					} else
					if(desiredCount < 0 && rescueTask == null)
					{
						dispatchRescue();
					} else
					if(desiredCount > 0)
					{
						pendingFloorCount = desiredCount;
						int cats[] = new int[desiredCount];
						int ids[] = new int[pendingFloorCount];
						for(int k = 0; k < pendingFloorCount; k++)
						{
							// levelChoices holds the ids of regular (non-VIP) guest types in table
							// order. It is built once and kept across scenes, and the weight rows
							// index it by position.
							if(levelChoices == null)
							{
								int regular = 0;
								for(int l = 0; l < ServerConfig.gameData.guests.length; l++)
									if(!ServerConfig.gameData.guests[l].vip)
										regular++;
	
								levelChoices = new int[regular];
								int idx = 0;
								for(int l = 0; l < ServerConfig.gameData.guests.length; l++)
									if(!ServerConfig.gameData.guests[l].vip)
									{
										levelChoices[idx] = ServerConfig.gameData.guests[l].id;
										idx++;
									}
	
							}
							int choice = levelChoices[0];
							// Levels past the last row use the last row. The pick subtracts
							// weights until it drops to zero or below. Example: row 0 and pick 45
							// give 45 - 30 = 15, then 15 - 30 = -15, so levelChoices[1] is chosen;
							// pick 0 chooses index 0.
							int row = Math.min(CurrencyLedger.levelFor(ServerConfig.gameData.user.score), levelWeights.length - 1);
							int pick = MersenneRandom.nextRange(0, 99);
							for(int j = 0; j < levelWeights[row].length; j++)
							{
								pick -= levelWeights[row][j];
								if(pick <= 0)
								{
									choice = levelChoices[j];
									break;
								}
							}
	
							cats[k] = choice;
							ids[k] = pickUnusedId();
						}
	
						// A VIP of the running event is sent if none of its kind is visiting
						int forcedRecord = -1;
						// Only VIP guests tied to the current ServerConfig.eventId count. The
						// first of them with no visitor of its kind replaces the first requested
						// guest.
						for(int j = 0; j < ServerConfig.gameData.guests.length; j++)
						{
							Guest guest = ServerConfig.gameData.guests[j];
							if(!guest.vip || guest.eventId <= 0 || guest.eventId != ServerConfig.eventId)
								continue;
							boolean vip = guest.vip;
							if(countFloorsOnLevel(guest.kind) <= 0)
							{
								forcedRecord = guest.id;
								break;
							}
						}
	
						// A forced id of 0 or below is treated as no forced guest.
						if(forcedRecord > 0)
							cats[0] = forcedRecord;
						(spawnTask = ServerConfig.sbvService.requestGuests(ServerConfig.gameData.sessionId, cats, ids)).start();
						nextPromptTime = FrameTimer.getElapsed() + 15000L;
						// The types and ids are kept so updatePendingPurchases can spawn them when
						// the request succeeds.
						pendingTypes = cats;
						pendingKeys = ids;
					}
				}
				// The prompt timer moves 15000 ahead after every check, even when no request was
				// made.
				nextPromptTime = FrameTimer.getElapsed() + 15000L;
			}
		}
	}
	
	/**
	 * Sends each batch as one request: the tip count as sendTaps, guest ids as a single or batched
	 * dismissal, and pet collects as a single or batched collect. Sent cells are reset to -1, and
	 * all three counters return to 0.
	 */
	private static void flushPendingRemovals()
	{
		if(dismissGuestCount > 0)
		{
			CurrencyLedger.queue(ServerConfig.sbvService.sendTaps(ServerConfig.gameData.sessionId, ServerConfig.gameData.user.id, dismissGuestCount));
			dismissGuestCount = 0;
		}
		dismissGuestCount = 0;
		if(dismissCount > 0)
		{
			if(dismissCount == 1)
			{
				CurrencyLedger.queue(ServerConfig.sbvService.dismissGuest(ServerConfig.gameData.sessionId, dismissGuestIds[0]));
				dismissGuestIds[0] = -1;
			} else
			{
				String log = "DismissGuestB: ";
				for(int j = 0; j < dismissGuestIds.length; j++)
					log = log + dismissGuestIds[j] + ", ";
	
				// Only the first dismissCount ids are copied out and sent.
				int guestIds[] = new int[dismissCount];
				for(int k = 0; k < dismissCount; k++)
				{
					guestIds[k] = dismissGuestIds[k];
					dismissGuestIds[k] = -1;
				}
	
				CurrencyLedger.queue(ServerConfig.sbvService.dismissGuests(ServerConfig.gameData.sessionId, guestIds));
			}
		}
		dismissCount = 0;
		if(dismissPurchaseCount > 0)
			if(dismissPurchaseCount == 1)
			{
				CurrencyLedger.queue(ServerConfig.petService.collectFromPet(ServerConfig.gameData.sessionId, dismissIds[0], dismissPlayers[0], dismissLevels[0]));
				dismissIds[0] = -1;
				dismissPlayers[0] = -1;
				dismissLevels[0] = -1;
			} else
			{
				int itemIds[] = new int[dismissPurchaseCount];
				int playerIds[] = new int[dismissPurchaseCount];
				int levels[] = new int[dismissPurchaseCount];
				for(int k = 0; k < dismissPurchaseCount; k++)
				{
					itemIds[k] = dismissIds[k];
					playerIds[k] = dismissPlayers[k];
					levels[k] = dismissLevels[k];
					dismissIds[k] = -1;
					dismissPlayers[k] = -1;
					dismissLevels[k] = -1;
				}
	
				CurrencyLedger.queue(ServerConfig.petService.collectFromPets(ServerConfig.gameData.sessionId, itemIds, playerIds, levels));
			}
		dismissPurchaseCount = 0;
	}
	
	/**
	 * Polls the two guest requests. A finished resolve request with status 0 or above spawns the
	 * requested visitor, passing the server's time as leaveAt, then clears guestPresent and
	 * returns early, so the batch request is checked on the next frame. A negative status or a
	 * failure restarts the request. The batch request is handled the same way, spawning each
	 * requested guest in turn.
	 */
	private static void updatePendingPurchases()
	{
		if(resolveTask != null && resolveTask.isDone())
		{
			if(!resolveTask.succeeded())
			{
				resolveTask.start();
			} else
			{
				PlayerStatus status = (PlayerStatus)resolveTask.result;
				if(status.status >= 0)
				{
					addSpawnedFloor(pendingId, pendingSlot, status.time, 0);
					resolveTask = null;
					pendingFloorCount = 0;
					guestPresent = false;
					return;
				}
				resolveTask.start();
				nextPromptTime = FrameTimer.getElapsed() + 15000L;
			}
		}
		if(spawnTask != null && spawnTask.isDone())
		{
			if(spawnTask.succeeded())
			{
				PlayerStatus status = (PlayerStatus)spawnTask.result;
				if(status.status >= 0)
				{
					// Arrivals are spread over 15 seconds
					int delay = 15000 / pendingFloorCount;
					// Example: 3 guests get delays 0, 5000 and 10000. pendingFloorCount is at
					// least 1 whenever spawnTask is set, so the division above is by a positive
					// count.
					for(int j = 0; j < pendingFloorCount; j++)
						addSpawnedFloor(pendingKeys[j], pendingTypes[j], status.time, j * delay);
	
					spawnTask = null;
					pendingFloorCount = 0;
				} else
				{
					spawnTask.start();
					nextPromptTime = FrameTimer.getElapsed() + 15000L;
				}
			} else
			{
				spawnTask.start();
				nextPromptTime = FrameTimer.getElapsed() + 15000L;
			}
		}
	}
	
	/**
	 * Frees a seat by removing the first regular visitor, but only if that visitor has a spawned
	 * sprite. The sprite is dismissed, its seat and usedSlots are released, removeGuest is started
	 * and the visitor record is dropped. Nothing happens while a rescue request is out, when no
	 * regular visitor exists, or when the first one has no sprite.
	 */
	private static void dispatchRescue()
	{
		if(rescueTask != null)
			return;
		TimedValue visitor = null;
		for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
			if(!ServerConfig.gameData.guests[ServerConfig.gameData.guestsVisiting[i].guestType].vip)
			{
				visitor = ServerConfig.gameData.guestsVisiting[i];
				break;
			}
	
		if(visitor == null)
			return;
		int visitorId = visitor.id;
		int count = SpawnFactory.guests.size();
		PendingActionsFood guest = null;
		for(int j = 0; j < count; j++)
		{
			PendingActionsFood candidate = (PendingActionsFood)SpawnFactory.guests.get(j);
			if(candidate != null && candidate.getId() == visitorId)
			{
				guest = candidate;
				break;
			}
		}
	
		if(guest == null)
			return;
		int guestId = visitor.id;
		// Only a visitor with a spawned sprite is sent away; its floor and tower decide which
		// seat is freed.
		int floor = guest.getFloor();
		short tower = guest.getTower();
		int total = SpawnFactory.guests.size();
		for(int j = 0; j < total; j++)
		{
			PendingActionsFood other = (PendingActionsFood)SpawnFactory.guests.get(j);
			if(other != null && other.getId() == guestId)
			{
				other.dismiss();
				break;
			}
		}
	
		floorUsage[tower][floor]--;
		usedSlots--;
		(rescueTask = ServerConfig.sbvService.removeGuest(ServerConfig.gameData.sessionId, guestId)).start();
		TimedValue remaining[] = new TimedValue[ServerConfig.gameData.guestsVisiting.length - 1];
		int idx = 0;
		for(int i = 0; i < ServerConfig.gameData.guestsVisiting.length; i++)
			if(ServerConfig.gameData.guestsVisiting[i].id != guestId)
			{
				remaining[idx] = ServerConfig.gameData.guestsVisiting[i];
				idx++;
			}
	
		ServerConfig.gameData.guestsVisiting = remaining;
	}

	/**
	 * Stamp taken when each reward fetch starts and sent with the matching claim.
	 */
	private static long rewardCheckTime;
	/**
	 * Message check started by updateGuestTimers; its result sets dialogOpen.
	 */
	private static BooleanTask pendingRequest;
	private static ObjectTask noticeTask;
	private static ObjectArrayTask friendRequestTask;
	private static ItemListParser notices;
	/**
	 * The reward list being shown. Step 7 also compares it with the next fetch.
	 */
	private static RewardSummary currentMenu;
	/**
	 * Inventory of unplaced items as CreatureData entries, one per unit.
	 */
	private static ObjectList pendingSlots;
	/**
	 * Screen that phase 26 pushes after its tutorial dialog, or null for none.
	 */
	private static Screen pendingDialog;
	private static boolean showGuestWelcome;
	private static Trophy[] achievements;
	/**
	 * Seated guests per [tower][floor], reallocated by setPhase(2) and buildFloor.
	 */
	private static int floorUsage[][];
	/**
	 * Slot layouts per [tower][floor][slot], at most 16 per floor, filled in step 2 and by
	 * assignFloorLevel.
	 */
	private static FoodInfo floorSlots[][][];
	/**
	 * Tutorial dialog number shown by phase 26.
	 */
	private static int dialogType;
	private static long tipFlushTime;
	private static ObjectTask rewardTask;
	private static ObjectList pendingEvents;
	private static boolean pendingPlacement;
	/**
	 * Stage counter for step 2, which starts at -10.
	 */
	private static int screenState;
	private static long dismissFlushTime;
	private static ObjectTask rescueTask;
	/**
	 * One entry per VIP arrival, added when VIP guests are seated.
	 */
	private static ObjectList vipGuests;
	private static boolean needsRefreshGuests;
	/**
	 * Tip budget, floorCount / 3 rounded up.
	 */
	private static int maxTips;
	private static long petFlushTime;
	private static ObjectTask stepTask;
	private static ObjectList vipTypes;
	private static boolean dismissPending;
	/**
	 * Number of built floors (type above 1) over all towers.
	 */
	private static int floorCount;
	/**
	 * Time after which updateGuestTimers may request guests again.
	 */
	private static long nextPromptTime;
	private static ObjectTask activeTask;
	private static boolean dialogPending;
	/**
	 * Current step of the state machine; 28 is live play and 30 is finished.
	 */
	private static int currentStep;
	private static long nextSpawnTime;
	private static boolean songPending;
	/**
	 * Step that was current before the last setPhase; the overlay phases return to it.
	 */
	private static int previousStep;
	private static long nextIdleTime;
	private static boolean endRequested;
	/**
	 * Lazily built ids of regular guest types, indexed by levelWeights columns.
	 */
	private static int levelChoices[];
	/**
	 * Seated guests over all towers, kept in step with floorUsage.
	 */
	private static int usedSlots;
	private static ObjectTask initTask;
	private static boolean achievementCheckDue;
	/**
	 * Tips currently showing.
	 */
	private static int spawnCount;
	private static ObjectTask itemsTask;
	private static boolean showWelcome;
	private static int pendingSpawnCount;
	/**
	 * True from startVisit until the requested visitor is spawned.
	 */
	private static boolean guestPresent;
	/**
	 * Tip taps waiting to be sent by flushPendingRemovals.
	 */
	private static int dismissGuestCount;
	private static boolean dialogOpen;
	/**
	 * Guest dismissals batched in dismissGuestIds.
	 */
	private static int dismissCount;
	private static boolean isDemo;
	/**
	 * Pet collects batched in dismissIds, dismissPlayers and dismissLevels.
	 */
	private static int dismissPurchaseCount;
	/**
	 * Set by requestRefresh; updateScreen then drains pending work and switches scene.
	 */
	private static boolean needsRefresh;
	/**
	 * Guest capacity: basisNrOfGuests plus guestIncrementPerFloor per built floor.
	 */
	private static int maxSlots;
	private static boolean tutorialPending;
	/**
	 * Id for the requested visitor, drawn by pickUnusedId.
	 */
	private static int pendingId;
	/**
	 * Guest-table index of the requested visitor.
	 */
	private static int pendingSlot;
	/**
	 * Number of guests in the pending request, and the divisor for arrival delays.
	 */
	private static int pendingFloorCount;
	/**
	 * Scene passed to SceneSwitcher once a refresh has drained.
	 */
	private static int exitScene;
	/**
	 * Handle of the playing song, or -1 when none is held.
	 */
	private static int currentSong = -1;
	/**
	 * Batch buffers of 16 cells. At most 15 entries are held before taps are sent one by one.
	 */
	private static int dismissGuestIds[] = new int[16];
	private static int dismissPlayers[] = new int[16];
	private static int dismissIds[] = new int[16];
	private static int dismissLevels[] = new int[16];
	private static ObjectTask spawnTask = null;
	private static ObjectTask resolveTask = null;
	/**
	 * Guest types and ids of the last batch request, read when it succeeds.
	 */
	private static int pendingTypes[] = new int[16];
	private static int pendingKeys[] = new int[16];
	private static int spareSlots = 4;
}
