/*
 * Drives one cafe cooking station through five modes, 0 to 4, shown by the five frames of
 * cookSprite. startAction and stopCooking only queue a target in pendingMode and start
 * progressTimer. tick applies the queued mode once that timer stops, and layout queues mode 3
 * itself when the mode-2 countdown runs out. In mode 3, startAction sends a request; tick polls
 * CurrencyLedger until the answer supplies selectedIndex. tick then updates the shared placement
 * entry and moves the station to its new spot through progressBar. In mode 4 the bar shows
 * remaining over maxAmount, and consumeCharge spends one serving per call.
 */
package app.cooking.view;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.SlotManager;
import app.game.hud.panel2.SpriteRegistry;
import app.game.soap.CafeFoodTableRow;
import app.game.soap.TimedDetails;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.interpolation.PointInterpolator;
import app.media.Sprite;
import app.screen.ScreenManager;
import app.task.IntTask;
import app.task.Task;
import app.ui.screen4.UpgradeScreen;
import app.viewport.Viewport;
import game.fog.FogGrid;

/** Enthält Grafiken und Verhalten einer Koch-Station. */
public final class CookingStation
{
	/**
	 * Pixels added around the 1280×768 view for clipRect; each constructor sets it back to 160.
	 */
	private static int margin;
	/**
	 * Five parallel 26-entry tables indexed by kindIndex; the constructor takes one id from each,
	 * so cookSprite frame n belongs to mode n.
	 */
	public static short spriteIdsA[];
	public static short spriteIdsB[];
	public static short spriteIdsC[];
	public static short spriteIdsD[];
	public static short spriteIdsE[];
	private static int widthTable[];
	private static int heightTable[];
	private static int durationTable[];
	private static int costTable[];
	private static int valueTable[];
	/**
	 * Interpolated position of the station. tick copies its current point to cookSprite and,
	 * shifted by barOffset, to flameAnim. refreshSprites creates it once and afterwards only
	 * retargets it.
	 */
	private PointInterpolator progressBar;
	private Vector2i barOffset;
	/**
	 * Handle returned by submitRequest in mode 3; tick polls it while awaitingResult is true.
	 */
	private int pendingRequest;
	private boolean awaitingResult = false;
	/**
	 * Two frames each: frame 0 is used in modes 0–3 and frame 1 in mode 4 and after a result
	 * arrives.
	 */
	private int spriteFramesA[];
	private int spriteFramesB[];
	/**
	 * Indexed by flameAnim.levelIndex, which must therefore be 0 or 1.
	 */
	private int[] tintColors;

	private Rect2 clipRect;
	private Vector2i position;
	private int ownerId;
	private short level;
	private Vector2i tilePos;
	private int kindIndex;
	private int slotIndex;
	private int resultId;
	private int maxAmount;
	/**
	 * Servings left in mode 4; refilled to maxAmount when a result hits the registry, and
	 * decremented by consumeCharge.
	 */
	private int remaining;
	private boolean wasActive;
	/**
	 * Changes only in tick, copied from pendingMode; it selects the cookSprite frame and the
	 * positioning rule.
	 */
	private int mode;
	private int stationIndex;
	private int activeIndex;
	/**
	 * −1 means nothing is queued; any other value becomes mode once progressTimer stops moving.
	 */
	private int pendingMode;
	private int selectedIndex;
	/**
	 * Start second of the mode-2 countdown; the end is startTime plus the food's durationSeconds.
	 */
	private long startTime;
	private Viewport flameAnim;
	private Viewport fireAnim;
	/**
	 * Runs from 0 to 65536. It gates mode changes while moving, and its value is the fraction of
	 * the bar that is filled.
	 */
	private Interpolator progressTimer;
	private Vector2i dragOffset;
	private Sprite cookSprite;

	/** Erzeugt die Station aus ihren Platzierungsdaten im gegebenen Modus. */
	public CookingStation(TimedDetails details, int mode)
	{
		this.spriteFramesA = new int[]
				{ 5922, 5766 };
		this.spriteFramesB = new int[]
				{ 5923, 5767 };
		this.tintColors = new int[]
				{ 4438482, 3699343 };
		CookingStation.margin = 160;
		this.clipRect = new Rect2();
		this.position = new Vector2i();
		this.ownerId = details.floorNr;
		this.level = details.buildingId;
		this.tilePos = HudLayout.slotPosition(ownerId, level);
		this.kindIndex = details.foodId;
		this.slotIndex = details.placement;
		wasActive = false;
		this.mode = mode;
		this.stationIndex = -1;
		this.activeIndex = -1;
		this.pendingMode = -1;
		this.selectedIndex = details.placement;
		this.startTime = details.timestamp;
		CafeFoodTableRow row = ServerConfig.gameData.cafeFoodTable[details.foodId];
		this.resultId = row.resultId;
		this.maxAmount = row.maxAmount;
		this.remaining = details.servingsLeft;
		this.flameAnim = new Viewport(spriteFramesA, false);
		this.fireAnim = new Viewport(spriteFramesB, false);
		this.progressTimer = new Interpolator(0, 30, 1);
		// In mode 4, details.placement is the active slot and stationIndex stays -1. In the other
		// modes it is the station slot and activeIndex stays -1.
		if (mode == 4)
		{
			this.activeIndex = details.placement;
			this.flameAnim.setFrame(1);
			this.fireAnim.setFrame(1);
		}
		else
		{
			this.stationIndex = details.placement;
			this.flameAnim.setFrame(0);
			this.fireAnim.setFrame(0);
		}
		this.dragOffset = new Vector2i();
		// kindIndex must be below 26, the length of these tables, even though the size tables hold
		// 27.
		short[] ss =
		{ CookingStation.spriteIdsA[kindIndex], CookingStation.spriteIdsB[kindIndex], CookingStation.spriteIdsC[kindIndex], CookingStation.spriteIdsD[kindIndex], CookingStation.spriteIdsE[kindIndex] };
		this.cookSprite = new Sprite(ss);
		this.cookSprite.setFrame(this.mode);
		this.cookSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
		this.cookSprite.setTarget(widthTable[kindIndex] / 2, heightTable[kindIndex] / 2);
		this.cookSprite.setCurrentPosition(widthTable[kindIndex] / 4, heightTable[kindIndex] / 3);
		// 50000 / 2 = 25000 here, but refreshSprites on the next line replaces it with 65536 or
		// 32768.
		this.cookSprite.setZoom(valueTable[kindIndex] / 2);
		refreshSprites();
	}

	/** Finde den Index des zugehörigen Eintrags in den Platzierungen, sonst -1. */
	private int findStationIndex()
	{
		// Returns the first placement that matches owner, level and stationIndex. It returns −1
		// when none does, which includes a station built in mode 4 whose stationIndex stays −1.
		int index = -1;
		for (int i = 0; i < ServerConfig.gameData.placements.length; i++)
		{
			TimedDetails placement = ServerConfig.gameData.placements[i];
			if (placement.floorNr == ownerId && placement.placement == stationIndex && placement.buildingId == level)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/** Finde den Index des Eintrags zum aktiven Slot in den Platzierungen, sonst -1. */
	private int findActivePlacementIndex()
	{
		for (int i = 0; i < ServerConfig.gameData.placements.length; i++)
		{
			TimedDetails placement = ServerConfig.gameData.placements[i];
			if (placement.floorNr == ownerId && placement.placement == activeIndex && placement.buildingId == level)
			{
				return i;
			}
		}
		return -1;
	}

	/** Besitzer-ID. */
	public final int getOwnerId()
	{
		return this.ownerId;
	}

	/** Position der Station. */
	public final Vector2i getBounds()
	{
		// Returns the vector object that refreshSprites last stored, not a copy.
		return position;
	}

	/** Stufe der Station. */
	public final short getLevel()
	{
		return level;
	}

	/** Grafiken neu positionieren. */
	public final void refreshSprites()
	{
		int zoom = 65536;
		// Modes 0–3 sit at the station slot; mode 4 sits at the registry entry's spot for
		// selectedIndex, drawn at half zoom.
		switch (mode)
		{
		case 0:
		case 1:
		case 2:
		case 3:
			position = SlotManager.slotPosition(stationIndex);
			break;
		case 4:
			SpriteRegistry.SpriteEntry entry = SpriteRegistry.findEntry(ownerId, level);
			position = entry.getPositionAt(selectedIndex);
			zoom = 32768;
			break;
		}
		if (mode == 4)
		{
			// Example: a flame height of 30 gives a bar offset of 49 (30 × 1.66 = 49.8,
			// truncated).
			barOffset = new Vector2i(0, (int) (flameAnim.getSize().y * 1.66F));
		}
		else
		{
			barOffset = new Vector2i(0, 36);
		}
		Vector2i basePos = HudLayout.slotPosition(ownerId, level);
		basePos.add(position);
		// Because the constructor calls this, progressBar is never null afterwards; tick relies on
		// that when it checks isMoving.
		if (progressBar == null)
		{
			progressBar = new PointInterpolator(basePos, 30);
		}
		progressBar.setTarget(basePos);
		this.cookSprite.setZoom(zoom);
	}

	/** Schritt ausführen. */
	public final void tick(int ms)
	{
		// Animations advance only while the sprite passes the clip test, but the position update
		// below runs regardless.
		if (this.cookSprite.draw(clipRect))
		{
			this.cookSprite.advance(ms);
			flameAnim.advance();
			fireAnim.advance();
			progressTimer.advance();
		}
		if (progressBar != null)
		{
			Vector2i current = progressBar.current();
			progressBar.advance();
			cookSprite.setPosition(current);
			flameAnim.setPosition(current.x + barOffset.x, current.y + barOffset.y);
			fireAnim.intersects(flameAnim.getPosition());
		}
		// A queued mode is applied only once the timer started by startAction or stopCooking has
		// finished moving.
		if (pendingMode >= 0 && !progressTimer.isMoving())
		{
			switch (pendingMode)
			{
			case 0:
			case 1:
			case 2:
				progressTimer.reset(0);
				break;
			// Entering mode 3 also switches the music track, with volume argument 3; startAction
			// uses 2, 4 and 5 for its own cases.
			case 3:
				progressTimer.reset(0);
				MusicSequencer.switchTrack(37, 0, true, true);
				MusicSequencer.setCurrentVolume(0, 3);
				MusicSequencer.stopMusic();
				break;
			// Mode 4 leaves progressTimer untouched, so the bar value set later is kept.
			case 4:
				break;
			}
			mode = pendingMode;
			// While the request is still pending, mode 4 shows frame 3, the mode-3 frame, until
			// the answer arrives.
			if (mode == 4 && awaitingResult)
			{
				this.cookSprite.setFrame(3);
			}
			else
			{
				this.cookSprite.setFrame(mode);
			}
			pendingMode = -1;
		}
		Task task;
		// takePendingRequest returns null until the answer exists; the result is taken and
		// acknowledged only once, because awaitingResult is then cleared.
		if (awaitingResult && (task = CurrencyLedger.takePendingRequest(pendingRequest)) != null)
		{
			CurrencyLedger.onRequestFinished(true, pendingRequest);
			awaitingResult = false;
			// The answer's integer becomes both the selected slot and the active slot, and
			// refreshSprites then moves the station there.
			selectedIndex = ((IntTask) task).value;
			this.cookSprite.setFrame(mode);
			activeIndex = selectedIndex;
			refreshSprites();
			if (SpriteRegistry.hitTest(ownerId, level, kindIndex, selectedIndex))
			{
				remaining = maxAmount;
				ActionQueue.registerDefault(1254);
			}
			// Expects a placement that matches the station slot; it stores maxAmount as rank and
			// the chosen slot as points.
			int placementIndex = findStationIndex();
			ServerConfig.gameData.placements[placementIndex].rank = maxAmount;
			ServerConfig.gameData.placements[placementIndex].points = selectedIndex;
			// Both animations switch to frame 1 but stay inactive until the mode-4 block below
			// turns them on.
			fireAnim.setFrame(1);
			flameAnim.setFrame(1);
			fireAnim.active = false;
			flameAnim.active = false;
		}
		// Once the station is idle in mode 4, the timer is reset on every tick to remaining /
		// maxAmount × 65536. Example: 3 of 4 servings gives 49152.
		if (mode == 4 && !awaitingResult && !progressBar.isMoving())
		{
			if (this.cookSprite.draw(clipRect))
			{
				int round = Math.round(remaining / (float) maxAmount * 65536.0F);
				progressTimer.reset(round);
				fireAnim.active = true;
				flameAnim.active = true;
			}
		}
	}

	/** Grafiken zeichnen. */
	public final void layout(Vector2i offset)
	{
		clipRect.left = offset.x - CookingStation.margin;
		clipRect.top = offset.y - CookingStation.margin;
		clipRect.right = clipRect.left + 1280 + CookingStation.margin * 2;
		clipRect.bottom = clipRect.top + 768 + CookingStation.margin * 2;
		if (this.cookSprite.draw(clipRect))
		{
			this.cookSprite.drawLayers(offset, 0);
			// The bar is drawn only when the timer is above 0 and flameAnim is active, which means
			// after the mode-4 block in tick has run.
			if (progressTimer.value > 0 && flameAnim.active)
			{
				fireAnim.draw(offset, 0);
				if (this.cookSprite.draw(clipRect))
				{
					TextRenderer.setColor(tintColors[flameAnim.levelIndex]);
					Vector2i size = flameAnim.getSize();
					int height = size.y - 4;
					int width = size.x - 4;
					// Example: flame width 104 gives width 100, and a timer of 49152 fills 75 px,
					// clamped to between 0 and 100.
					int fill = Math.max(0, Math.min(width, (int) ((float) width * progressTimer.value / 65536.0F)));
					Vector2i barPos = new Vector2i(flameAnim.getPosition().x - offset.x, flameAnim.getPosition().y - offset.y);
					FogGrid.drawOverlay(barPos.x - width / 2, barPos.y - height / 2, fill, height);
				}
				flameAnim.draw(offset, 0);
			}
			// The countdown shows only in mode 2. Example: startTime 1000, duration 600 and
			// elapsed 1450 show 150 seconds.
			if (mode == 2 && this.cookSprite.draw(clipRect))
			{
				Vector2i spritePos = fireAnim.getPosition();
				int labelX = spritePos.x - 75 - offset.x;
				int labelY = spritePos.y + 30 - offset.y;
				int remainingSeconds = (int) (startTime + ServerConfig.gameData.cafeFoodTable[kindIndex].durationSeconds - CurrencyLedger.getElapsedSeconds());
				if (remainingSeconds > 0)
				{
					FogGrid.drawText(labelX, labelY, 150, 26, CurrencyLedger.formatDuration(remainingSeconds), 2, 0, 65536, true);
				}
				else
				{
					// When the countdown reaches zero it queues mode 3, which tick applies once
					// the timer is still.
					pendingMode = 3;
				}
			}
		}
		dragOffset.assign(offset);
	}

	/** Ob der Fortschritts-Timer still steht. */
	public final boolean isProgressing()
	{
		// Returns true when the timer is standing still, which is when a queued mode could be
		// applied.
		return !progressTimer.isMoving();
	}

	/** Punkt-Test. */
	public final boolean contains(Vector2i point)
	{
		return this.cookSprite.containsPoint(point);
	}

	/** Slot-Index. */
	public final int getStationIndex()
	{
		return stationIndex;
	}

	/** Verbliebene Portionen setzen. */
	public final void setRemaining(int remaining)
	{
		this.remaining = remaining;
	}

	/** Kochen stoppen. */
	public final void stopCooking()
	{
		// The serving count in the shared placement is zeroed. The placement looked up is the
		// active slot in mode 4 with no request pending, and the station slot otherwise.
		CurrencyLedger.submitImmediate(ServerConfig.cafeService.createCookTask(ServerConfig.gameData.foodTable, ownerId, level, stationIndex));
		pendingMode = 3;
		progressTimer.reset(0);
		progressTimer.setTarget(65536);
		int placementIndex = (mode == 4 && !awaitingResult) ? findActivePlacementIndex() : findStationIndex();
		ServerConfig.gameData.placements[placementIndex].rank = 0;
	}

	/** Aktion starten. */
	public final boolean startAction()
	{
		// Each case only queues the next mode, so mode still holds the old value at the end, and
		// the frame set below does not change yet.
		boolean started = false;
		switch (mode)
		{
		case 0:
			// Mode 0 queues mode 1 after a full timer run from 0 to 65536.
			pendingMode = 1;
			progressTimer.reset(0);
			progressTimer.setTarget(65536);
			break;
		case 1:
			// Mode 1 submits a harvest task and stamps the current second into the placement and
			// startTime, which starts the mode-2 countdown.
			CurrencyLedger.submitImmediate(ServerConfig.cafeService.createHarvestTask(ServerConfig.gameData.foodTable, ownerId, level, stationIndex));
			pendingMode = 2;
			progressTimer.reset(0);
			progressTimer.setTarget(65536);
			int placementIndex = findStationIndex();
			ServerConfig.gameData.placements[placementIndex].timestamp = CurrencyLedger.getElapsedSeconds();
			startTime = ServerConfig.gameData.placements[placementIndex].timestamp;
			MusicSequencer.switchTrack(37, 0, true, true);
			MusicSequencer.setCurrentVolume(0, 2);
			MusicSequencer.stopMusic();
			break;
		case 2:
			progressTimer.reset(0);
			// Mode 2 opens an UpgradeScreen for this station without queueing any mode.
			ScreenManager.push(new UpgradeScreen(this));
			break;
		case 3:
			// Mode 3 sends its request only when the registry reports this owner and level as
			// active, and only if no request or mode-4 change is already pending.
			if (SpriteRegistry.isActive(ownerId, level))
			{
				if (!awaitingResult && pendingMode != 4)
				{
					pendingRequest = CurrencyLedger.submitRequest(ServerConfig.cafeService.createTask(ServerConfig.gameData.foodTable, ownerId, level, stationIndex));
					awaitingResult = true;
					SpriteRegistry.trigger(ownerId, level);
					pendingMode = 4;
					MusicSequencer.switchTrack(37, 0, true, true);
					MusicSequencer.setCurrentVolume(0, 4);
					MusicSequencer.stopMusic();
					started = true;
				}
			}
			else
			{
				MusicSequencer.switchTrack(37, 0, true, true);
				MusicSequencer.setCurrentVolume(0, 5);
				MusicSequencer.stopMusic();
			}
			break;
		}
		this.cookSprite.setFrame(mode);
		refreshSprites();
		// Returns true only when the mode-3 request was sent by this call.
		return started;
	}

	/** Slot-Index. */
	public final int getActiveIndex()
	{
		return activeIndex;
	}

	/** Ob gerade gekocht wird. */
	public final boolean isCooking()
	{
		return mode == 4;
	}

	/** Aktueller Slot-Index */
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	/** Ob auf ausgewählten Slot gewartet wird. */
	public final boolean isAwaitingResult()
	{
		return awaitingResult;
	}

	/** Portion verbrauchen. */
	public final int consumeCharge()
	{
		// Does nothing unless a serving remains and a slot is selected; it returns the count
		// either way.
		if (remaining > 0 && selectedIndex >= 0)
		{
			CurrencyLedger.queueEvent(ownerId, selectedIndex, level);
			// The label is placed at the progressBar point minus the last layout offset, giving
			// screen coordinates.
			Vector2i basePos = progressBar.current();
			basePos.x -= this.dragOffset.x;
			basePos.y -= this.dragOffset.y;
			HudLabels.addScoreLabel(resultId, basePos.x, basePos.y);
			CurrencyLedger.logCurrencyChange(resultId, 0, 0, "");
			remaining--;
			// When the last serving is used, selectedIndex becomes −1, so later calls return 0
			// without logging.
			if (remaining <= 0)
			{
				selectedIndex = -1;
			}
		}
		return remaining;
	}

	/** Restzeit in Sekunden. */
	public final int getRemainingTime()
	{
		// Clamped at zero. Example: startTime 1000, duration 600 and elapsed 1700 gives 0, not
		// −100.
		return Math.max(0, (int) (startTime + ServerConfig.gameData.cafeFoodTable[kindIndex].durationSeconds - CurrencyLedger.getElapsedSeconds()));
	}

	static
	{
		spriteIdsA = new short[]
		{ 15507, 15526, 15512, 15525,
		15523, 15524, 15520, 15518,
		15506, 15509, 15522, 15512,
		15522, 15514, 15540, 15538,
		15535, 15529, 15536, 15534,
		15531, 15539, 15508, 15532,
		15538, 15542 };
		spriteIdsB = new short[]
		{ 15514, 15521, 15515, 15508,
		15516, 15526, 15512, 15517,
		15513, 15527, 15517, 15510,
		15519, 15526, 15530, 15537,
		15530, 15540, 15533, 15514,
		15512, 15532, 15528, 15534,
		15530, 15541 };
		spriteIdsC = new short[]
		{ 15463, 15464, 15464, 15464,
		15463, 15462, 15463, 15462,
		15463, 15463, 15463, 15464,
		15464, 15463, 15462, 15462,
		15463, 15464, 15462, 15464,
		15464, 15462, 15464, 15462,
		15463, 15465, };
		spriteIdsD = new short[]
		{ 15492, 15492, 15492, 15492,
		15492, 15492, 15492, 15492,
		15492, 15492, 15492, 15492,
		15492, 15492, 15492, 15492,
		15492, 15492, 15492, 15492,
		15492, 15492, 15492, 15492,
		15492, 15492, };
		spriteIdsE = new short[]
		{ 15479, 15486, 15488, 15482,
		15483, 15489, 15480, 15484,
		15490, 15485, 15487, 15481,
		15491, 15497, 15495, 15494,
		15502, 15499, 15501, 15496,
		15500, 15498, 15493, 15504,
		15505, 15503 };
		widthTable = new int[]
		{ 192, 192, 192, 192,
		192, 192, 192, 192,
		192, 192, 192, 192,
		192, 192, 192, 192,
		192, 192, 192, 192,
		192, 192, 192, 192,
		192, 192, 192 };
		heightTable = new int[]
		{ 320, 320, 320, 320,
		320, 320, 320, 320,
		320, 320, 320, 320,
		320, 320, 320, 320,
		320, 320, 320, 320,
		320, 320, 320, 320,
		320, 320, 320 };
		durationTable = new int[]
		{ 50, 50, 50, 50,
		50, 50, 50, 50,
		50, 50, 50, 50,
		50, 50, 50, 50,
		50, 50, 50, 50,
		50, 50, 50, 50,
		50, 50, 50 };
		costTable = new int[]
		{ 45, 45, 45, 45,
		45, 45, 45, 45,
		45, 45, 45, 45,
		45, 45, 45, 45,
		45, 45, 45, 45,
		45, 45, 45, 45,
		45, 45, 45 };
		valueTable = new int[]
		{ 50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000 };
	}
}
