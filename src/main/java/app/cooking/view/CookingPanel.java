/*
 * Builds and animates the on-map view of one timed cooking station: a main sprite plus three
 * reward icons, one each for coins, sapphires and rubies. The constructor places every sprite at
 * the slot position from HudLayout plus the anchor. layout must run each frame before tick,
 * because it sets clipRect and dragOffset, which tick and collect read. tick fades an icon in once
 * isReady sees the ready time passed for a recipe that pays that currency, and fades all of them
 * out when it stops being ready. collect pays one currency, moves the ready time forward, and
 * copies it into matching active orders.
 */
package app.cooking.view;

import app.core.state.CurrencyLedger;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.hud.panel2.HudLayout;
import app.game.soap.TimedEntry;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import app.synth.table.TableStepper;
import game.fog.FogGrid;

/** Enthält Grafiken und Verhalten einer Koch-Station. */
public final class CookingPanel
{
	/**
	 * Extra pixels added on every side of the 1280×768 view when layout builds clipRect; each
	 * constructor sets it back to 160.
	 */
	private static int margin;
	/**
	 * Multiplied by baseOffset and divided by 65536 to get how far the three icons sit above the
	 * slot point; half of it becomes baseX.
	 */
	private static int offsetScale;
	private static int baseOffset;
	private static int pixelPad;

	/**
	 * Static, so the tutorial halving of baseOffset and pixelPad happens once per class load
	 * rather than once per panel.
	 */
	private static boolean initialized = false;

	private Vector2i anchor;
	private int ownerId;
	private short level;
	private Vector2i tilePos;
	private int variant;
	/**
	 * Value of CurrencyLedger.getElapsedSeconds after which isReady may report true; collect
	 * pushes it forward by the recipe delay.
	 */
	private long readyTime;
	private boolean wasActive;
	/**
	 * When true, layout draws only the main sprite, with no countdown text and no reward icons.
	 */
	private boolean compact;
	private Sprite mainSprite;
	private Sprite sideSprite;
	private AnimatedSprite buttonSprite;
	private Sprite rightSprite;
	private Interpolator smokeLeft;
	private Interpolator smokeMid;
	private Interpolator smokeRight;
	/**
	 * Its value is added to the scale or zoom of the three icons on each tick; collect restarts it
	 * with a larger amount for sapphires and rubies than for coins.
	 */
	private TableStepper shake;
	/**
	 * Offset from the last layout call; collect subtracts it to turn icon positions into positions
	 * for the score labels.
	 */
	private Vector2i dragOffset;
	/**
	 * True while the icons are faded in, so tick sets their fade targets once per ready phase
	 * instead of on every frame.
	 */
	private boolean smoking;
	public static short cookSpriteIds[][];
	private static int widthTable[];
	private static int heightTable[];
	private static int durationTable[];
	private static int valueTable[];
	private int baseX;
	private int zoomX;
	private int zoomY;
	private Rect2 clipRect;

	/** Erzeugt die Station aus ihren Daten an der gegebenen Position. */
	public CookingPanel(TimedEntry details, int bx, int byy, boolean compact)
	{
		// 55705 / 2 gives 27852 with integer division; this is the base scale that shake.value is
		// added to for buttonSprite.
		this.baseX = offsetScale / 2;
		this.zoomX = 65536;
		this.zoomY = 65536;
		if (initialized == false)
		{
			initialized = true;
			// After the tutorial, the first panel halves the shared values: baseOffset 256 becomes
			// 128 and pixelPad 64 becomes 32, for every later panel as well.
			if (ServerConfig.tutorialDone)
			{
				baseOffset /= 2;
				pixelPad /= 2;
			}
		}
		CookingPanel.margin = 160;
		this.clipRect = new Rect2();
		this.anchor = new Vector2i(bx, byy);
		this.ownerId = details.floorNr;
		this.level = details.buildingId;
		this.tilePos = HudLayout.slotPosition(ownerId, level);
		this.variant = details.cookId;
		this.readyTime = details.timestamp;
		wasActive = false;
		this.compact = compact;
		this.mainSprite = new Sprite(cookSpriteIds[variant]);
		this.mainSprite.setFrame(0);
		// Each panel gets a random speed from nextRange(0, 1000).
		this.mainSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
		// Uses details.cookId, which is the same value as variant, so cookId must index the
		// ten-entry tables: 192×320 target, current position (96, 320).
		this.mainSprite.setTarget(widthTable[details.cookId], heightTable[details.cookId]);
		this.mainSprite.setCurrentPosition(widthTable[details.cookId] / 2, heightTable[details.cookId]);
		this.mainSprite.setZoom(58982);
		this.sideSprite = new Sprite((short) 12913);
		this.sideSprite.setZoom(this.zoomX);
		this.buttonSprite = new AnimatedSprite(new AnimationFrame(2685, 6, 12, true), false);
		this.buttonSprite.scale = this.baseX;
		this.rightSprite = new Sprite((short) 12912);
		this.rightSprite.setZoom(this.zoomY);
		this.smokeLeft = new Interpolator(0, 30);
		this.smokeMid = new Interpolator(0, 30);
		this.smokeRight = new Interpolator(0, 30);
		this.shake = new TableStepper(10);
		this.dragOffset = new Vector2i();
		this.smoking = false;
		// The icons are lifted by (baseOffset × offsetScale) / 65536: 256 × 55705 / 65536 gives
		// 217 px with integer division, or 108 px after the tutorial halving.
		Vector2i b2 = HudLayout.slotPosition(ownerId, level);
		b2.add(this.anchor);
		this.mainSprite.setPosition(b2);
		this.buttonSprite.setPosition(b2.x, b2.y - (baseOffset * offsetScale) / 65536);
		this.sideSprite.setPosition(b2.x, b2.y - (baseOffset * offsetScale) / 65536);
		this.rightSprite.setPosition(b2.x, b2.y - (baseOffset * offsetScale) / 65536);
	}

	/** Ob das Gericht fertig ist. */
	private boolean isReady()
	{
		// Ready needs a recipe entry for variant, the elapsed time strictly past readyTime (equal
		// is not enough), and at least one positive payout.
		boolean ready = false;
		if (ServerConfig.gameData.cookingRecipes.length > variant)
		{
			int coinAmount = ServerConfig.gameData.cookingRecipes[variant].coinAmount;
			int sapphireAmount = ServerConfig.gameData.cookingRecipes[variant].sapphireAmount;
			int rubyAmount = ServerConfig.gameData.cookingRecipes[variant].rubyAmount;
			if (CurrencyLedger.getElapsedSeconds() > readyTime && (coinAmount > 0 || sapphireAmount > 0 || rubyAmount > 0))
			{
				ready = true;
			}
		}
		return ready;
	}

	/** Besitzer-ID. */
	public final int getOwnerId()
	{
		return ownerId;
	}

	/** Stufe der Station. */
	public final short getLevel()
	{
		return level;
	}

	/** Schritt ausführen. */
	public final void tick(int ms)
	{
		// All animation work is skipped unless draw accepts clipRect, which layout last set.
		if (mainSprite.draw(clipRect))
		{
			mainSprite.advance(ms);
			shake.advance(ms);
			smokeLeft.advance();
			smokeMid.advance();
			smokeRight.advance();
			// Each icon's alpha follows its own interpolator, so icons fade toward the targets set
			// below.
			this.buttonSprite.alpha = this.smokeLeft.value;
			this.sideSprite.alpha = this.smokeMid.value;
			this.rightSprite.alpha = this.smokeRight.value;
			this.buttonSprite.scale = this.baseX + this.shake.value;
			this.sideSprite.setZoom(this.zoomX + this.shake.value);
			this.rightSprite.setZoom(this.zoomY + this.shake.value);
			this.buttonSprite.update(ms);
			this.sideSprite.advance(ms);
			this.rightSprite.advance(ms);
			// If a recipe pays several currencies, every positive one fades in and becomes visible
			// together.
			if (smoking == false)
			{
				if (isReady())
				{
					if (ServerConfig.gameData.cookingRecipes[variant].coinAmount > 0)
					{
						smoking = true;
						smokeLeft.setTarget(255);
						this.buttonSprite.visible = true;
					}
					if (ServerConfig.gameData.cookingRecipes[variant].sapphireAmount > 0)
					{
						smoking = true;
						smokeMid.setTarget(255);
						this.sideSprite.visible = true;
					}
					if (ServerConfig.gameData.cookingRecipes[variant].rubyAmount > 0)
					{
						smoking = true;
						smokeRight.setTarget(255);
						this.rightSprite.visible = true;
					}
				}
			}
			else if (!isReady())
			{
				// After collect moves readyTime forward, isReady turns false and all three fade
				// targets drop to 0; collect has already hidden the icons.
				smoking = false;
				smokeLeft.setTarget(0);
				smokeMid.setTarget(0);
				smokeRight.setTarget(0);
			}
			// While the sprite rests on frame 0, a draw of 0 from nextRange(0, 250) plays a random
			// frame from 1 to length−1 (1 to 3 for the four-id rows).
			if (mainSprite.currentIndex == 0 && MersenneRandom.nextRange(0, 250) == 0)
			{
				mainSprite.setFrame(MersenneRandom.nextRange(1, cookSpriteIds[variant].length - 1));
			}
			// Once that animation has finished, the sprite goes back to the rest frame 0.
			if (mainSprite.currentIndex != 0 && mainSprite.animation.isFinished())
			{
				mainSprite.setFrame(0);
			}
		}
	}

	/** Grafiken zeichnen. */
	public final void layout(Vector2i offset)
	{
		// Example: offset (0, 0) gives a clip of left −160, top −160, right 1440, bottom 1088.
		clipRect.left = offset.x - CookingPanel.margin;
		clipRect.top = offset.y - CookingPanel.margin;
		clipRect.right = clipRect.left + 1280 + CookingPanel.margin * 2;
		clipRect.bottom = clipRect.top + 768 + CookingPanel.margin * 2;
		if (mainSprite.draw(clipRect))
		{
			if (!compact)
			{
				if (mainSprite.draw(clipRect))
				{
					Vector2i spritePos = mainSprite.getPosition();
					// The text box is 150×26, starting 75 px left of the sprite x and 30 px below
					// the sprite y minus its target y, shifted to screen coordinates by offset.
					int labelX = spritePos.x - 75 - offset.x;
					int labelY = spritePos.y + 30 - mainSprite.getTargetPosition().y - offset.y;
					// Example: readyTime 1300 at elapsed 1240 shows 60 seconds; no text is drawn
					// at zero or below.
					int remainingSeconds = (int) (readyTime - CurrencyLedger.getElapsedSeconds());
					if (remainingSeconds > 0)
					{
						FogGrid.drawText(labelX, labelY, 150, 26, CurrencyLedger.formatDuration(remainingSeconds), 2, 0, 65536, true);
					}
				}
				buttonSprite.drawAt(offset);
				this.sideSprite.drawLayers(offset, 0);
				this.rightSprite.drawLayers(offset, 0);
			}
			mainSprite.drawLayers(offset, 0);
			// Kept only when the sprite passed the clip test; collect uses it to place its label.
			dragOffset.assign(offset);
		}
	}

	/** Koch-Ergebnis sammeln. */
	public final boolean collect()
	{
		boolean result = true;
		// Not ready returns false and changes nothing; when ready, the task is submitted before
		// any currency is paid.
		if (isReady())
		{
			CurrencyLedger.submitImmediate(ServerConfig.cafeService.createTask(ServerConfig.gameData.foodTable, ownerId, level));
			int coinAmount = ServerConfig.gameData.cookingRecipes[variant].coinAmount;
			int sapphireAmount = ServerConfig.gameData.cookingRecipes[variant].sapphireAmount;
			int rubyAmount = ServerConfig.gameData.cookingRecipes[variant].rubyAmount;
			// Only the first positive amount is paid, in the order coins, sapphires, rubies.
			// Example: coin 0, sapphire 5, ruby 2 pays 5 sapphires, with shake 32768.
			if (coinAmount > 0)
			{
				Vector2i spot = buttonSprite.getPosition();
				spot.x -= dragOffset.x;
				spot.y -= dragOffset.y;
				HudLabels.addScoreLabel(coinAmount, spot.x, spot.y);
				CurrencyLedger.logCurrencyChange(coinAmount, 0, 0, "");
				shake.reset(16384);
			}
			else if (sapphireAmount > 0)
			{
				Vector2i spot = sideSprite.getPosition();
				spot.x -= dragOffset.x;
				spot.y -= dragOffset.y;
				HudLabels.addBonusLabel(sapphireAmount, spot.x, spot.y);
				CurrencyLedger.logCurrencyChange(0, sapphireAmount, 0, "Cook payment");
				shake.reset(32768);
			}
			else if (rubyAmount > 0)
			{
				Vector2i spot = rightSprite.getPosition();
				spot.x -= dragOffset.x;
				spot.y -= dragOffset.y;
				HudLabels.addBonusLabel(rubyAmount, spot.x, spot.y);
				CurrencyLedger.logCurrencyChange(0, 0, rubyAmount, "Cook payment");
				shake.reset(32768);
			}
			else
			{
				result = false;
			}
			// All icons are hidden whichever currency was paid.
			this.buttonSprite.visible = false;
			this.sideSprite.visible = false;
			this.rightSprite.visible = false;
			// Example: elapsed 1000 with a recipe delay of 300 sets readyTime to 1300.
			readyTime = CurrencyLedger.getElapsedSeconds() + ServerConfig.gameData.cookingRecipes[variant].delay;
			// Every active order whose stationId equals ownerId receives the same new ready time.
			for (int i = 0; i < ServerConfig.gameData.activeOrders.length; i++)
			{
				if (ServerConfig.gameData.activeOrders[i].stationId == ownerId)
				{
					ServerConfig.gameData.activeOrders[i].readyTime = readyTime;
				}
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	/** Punkt-Test. */
	public final boolean contains(Vector2i point)
	{
		return mainSprite.containsPoint(point);
	}

	/**
	 * Ten recipe variants with four sprite ids each; variant and cookId must be between 0 and 9.
	 */
	static
	{
		offsetScale = 55705;
		baseOffset = 256;
		pixelPad = 64;
		cookSpriteIds = new short[][]
				{
					{ 15544, 15545, 15546, 15547 },
					{ 15557, 15558, 15559, 15560 },
					{ 15561, 15562, 15563, 15564 },
					{ 15549, 15550, 15551, 15552 },
					{ 15565, 15567, 15566, 15568 },
					{ 16271, 16272, 16273, 16274 },
					{ 15553, 15554, 15555, 15556 },
					{ 15569, 15571, 15570, 15572 },
					{ 16275, 16276, 16277, 16278 },
					{ 15573, 15574, 15575, 15576 } };
		widthTable = new int[]
				{ 192, 192, 192, 192, 192, 192, 192, 192, 192, 192 };
		heightTable = new int[]
				{ 320, 320, 320, 320, 320, 320, 320, 320, 320, 320 };
		durationTable = new int[]
				{ 60, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
		valueTable = new int[]
				{ 80, 80, 80, 80, 80, 80, 80, 80, 80, 80 };
	}
}
