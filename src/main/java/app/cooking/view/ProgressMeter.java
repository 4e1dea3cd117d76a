/*
 * Shows an item's level meter on the board: a button sprite, a second sprite, a fill sprite whose
 * frame tracks the level, the item name, a title with the level number and a progress bar. The
 * level is recomputed from itemCount through CurrencyLedger on each call. update turns the count's
 * place between level thresholds into a 16.16 fraction and eases progress toward it, and draw
 * scales that to a bar up to 111 px wide. update culls against bounds, which only draw fills, so
 * draw must run first. title and panelMargin are static and rewritten by every constructor.
 */
package app.cooking.view;

import app.client.core.engine.gfx.DrawColor;
import app.graphics.TextLayout;
import app.evtanex.StringTable;
import app.interpolation.Interpolator;
import app.game.hud.panel2.HudLayout;
import app.geom2.Vector2i;
import app.game.soap.ItemInfo2;
import app.media.Sprite;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.graphics.TextRenderer;
import b.a.a.d.p.geometry.Rect2;
import app.viewport.Viewport;

public final class ProgressMeter
{
	// ---- static fields ----

	private static String title;
	// culling margin around the 1280x768 screen, set by the constructor
	private static int panelMargin;
	// offsets in percent of the board size
	private static Vector2i sizeSmall = new Vector2i(65, 20);
	private static Vector2i sizeLarge = new Vector2i(90, 25);

	// progress fill frame ids, [type][level]
	public static short[][] frameIdsByType = new short[11][11];
	/**
	 * Copies row 0 of each single-row group into frameIdsByType, giving 11 types with 11 level
	 * frames each.
	 */
	static
	{
		short[][][] f = {
				// type 0
					{{12987,12988,12989,12990,12991,12992,12993,12994,12995,12996,12997}},
				// type 1
					{{12998,12999,13000,13001,13002,13003,13004,13005,13006,13007,13008}},
				// type 2
					{{13009,13010,13011,13012,13013,13014,13015,13016,13017,13018,13019}},
				// type 3
					{{13020,13021,13022,13023,13024,13025,13026,13027,13028,13029,13030}},
				// type 4
					{{13031,13032,13033,13034,13035,13036,13037,13038,13039,13040,13041}},
				// type 5
					{{13042,13043,13044,13045,13046,13047,13048,13049,13050,13051,13052}},
				// type 6
					{{13053,13054,13055,13056,13057,13058,13059,13060,13061,13062,13063}},
				// type 7
					{{13064,13065,13066,13067,13068,13069,13070,13071,13072,13073,13074}},
				// type 8
					{{13075,13076,13077,13078,13079,13080,13081,13082,13083,13084,13085}},
				// type 9,10: same as type 3
					{{13020,13021,13022,13023,13024,13025,13026,13027,13028,13029,13030}},
					{{13020,13021,13022,13023,13024,13025,13026,13027,13028,13029,13030}},
		};
		for (int i = 0; i < f.length; i++)
			System.arraycopy(f[i][0], 0, frameIdsByType[i], 0, f[i][0].length);
	}

	// button frame ids by type
	public static short[] buttonIds = { 14613, 14615, 14617, 14619, 14621, 14625, 14627, 14629, 14631, 14623, 14633 };
	/**
	 * Both button tables are indexed by typeIndex, so an item's displayType must be 0 to 10.
	 */
	public static short[] buttonHoverIds = { 14614, 14616, 14618, 14620, 14622, 14626, 14628, 14630, 14632, 14624, 14634 };

	// ---- instance fields ----

	private ItemInfo2 info;
	// display type from the item table; indexes the frame id tables
	private int typeIndex;
	private Vector2i origin;
	private Sprite primarySprite;
	private Vector2i targetPos;
	private Sprite targetSprite;
	private Sprite fillSprite;
	private Viewport label;
	private Interpolator progress;
	// visibility bounds, refreshed on each draw()
	private Rect2 bounds = new Rect2();

	public ProgressMeter(ItemInfo2 itemInfo)
	{
		panelMargin = 160;
		title = StringTable.getStringAt(1048578);
		this.info = itemInfo;
		this.typeIndex = ServerConfig.gameData.itemTable[itemInfo.itemId].displayType;

		Vector2i pos = HudLayout.slotPosition(this.info.itemType, this.info.slotId);
		// Offset of the button from the slot position: boardTop 200 and boardLeft 100 give (130,
		// 20).
		Vector2i small = new Vector2i(
			HudLayout.boardTop * ProgressMeter.sizeSmall.x / 100,
			HudLayout.boardLeft * ProgressMeter.sizeSmall.y / 100
		);
		this.origin = new Vector2i(pos.x + small.x, pos.y + small.y);

		this.primarySprite = new Sprite(ProgressMeter.buttonIds[typeIndex]);
		this.primarySprite.setPosition(this.origin);
		this.primarySprite.setTransform(4994);

		Vector2i large = new Vector2i(
			HudLayout.boardTop * ProgressMeter.sizeLarge.x / 100,
			HudLayout.boardLeft * ProgressMeter.sizeLarge.y / 100
		);
		this.targetPos = new Vector2i(pos.x + large.x, pos.y + large.y);

		this.targetSprite = new Sprite(ProgressMeter.buttonHoverIds[typeIndex]);
		this.targetSprite.setPosition(this.targetPos);
		this.targetSprite.setTransform(4996);

		this.fillSprite = new Sprite(ProgressMeter.frameIdsByType[typeIndex]);
		this.fillSprite.setPosition(this.targetPos);
		// Each fill sprite gets its own random animation speed from MersenneRandom.
		this.fillSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 10000));

		int labelX = origin.x - 55;
		// The label sits 55 px left of origin and 10% of the button's getTargetPosition().y below
		// it.
		int labelY = origin.y + primarySprite.getTargetPosition().y * 10 / 100;
		this.label = new Viewport(4995);
		this.label.setPosition(labelX, labelY);
		this.progress = new Interpolator(0, 15);
	}

	/**
	 * Not cached: every call converts the current itemCount again.
	 */
	public int getLevel()
	{
		return CurrencyLedger.getLevelForSapphires(this.info.itemCount);
	}

	public ItemInfo2 getInfo()
	{
		return this.info;
	}

	public void update(int tick)
	{
		if (!this.fillSprite.overlaps(this.bounds))
		{
			return;
		}
		// Levels past the table stay on the last frame: level 14 shows frame 10.
		this.fillSprite.setFrame(Math.min(frameIdsByType[this.typeIndex].length - 1, this.getLevel()));
		this.fillSprite.advance(tick);
		this.targetSprite.advance(tick);
		this.primarySprite.advance(tick);
		this.label.advance();
		// fraction of the way to the next level threshold in 16.16 fixed point;
		// past the end of the table the last step size is reused
		int p = 0;
		int n;
		int level = getLevel();
		// Example with thresholds {100, 250, 450}, level 1 and a count of 175: p starts at 100, n
		// is 150, and 75 / 150 * 65536 gives 32768, half a bar.
		if (level < ServerConfig.gameData.levelThresholds.length)
		{
			if (level > 0)
			{
				p = ServerConfig.gameData.levelThresholds[level - 1];
			}

			n = ServerConfig.gameData.levelThresholds[level] - p;
			p = (int)((float)(this.info.itemCount - p) / n * 65536f);
		}
		else
		{
			// Example past the table with thresholds {100, 250, 450} and level 4: n is 1, the last
			// step size is 200, so the base is 450 + 200 = 650 and a count of 750 gives 100 / 200
			// * 65536 = 32768. This branch needs at least two thresholds.
			int backwardIdx = ServerConfig.gameData.levelThresholds.length - 1;
			n = level - ServerConfig.gameData.levelThresholds.length;
			p = ServerConfig.gameData.levelThresholds[backwardIdx];
			backwardIdx = ServerConfig.gameData.levelThresholds[backwardIdx] - ServerConfig.gameData.levelThresholds[backwardIdx - 1];
			p = (int)((float)(this.info.itemCount - (p + backwardIdx * n)) / backwardIdx * 65536f);
		}
		// Capped at 65536, a full bar.
		this.progress.setTarget(Math.min(65536, p));
		this.progress.advance();
	}

	public void draw(Vector2i cameraPos)
	{
		this.bounds.left = cameraPos.x - panelMargin;
		this.bounds.top = cameraPos.y - panelMargin;
		this.bounds.right = this.bounds.left + 1280 + panelMargin * 2;
		this.bounds.bottom = this.bounds.top + 768 + panelMargin * 2;
		if (!this.fillSprite.overlaps(this.bounds))
		{
			return;
		}
		this.primarySprite.drawLayers(cameraPos, 0);
		this.targetSprite.drawLayers(cameraPos, 0);
		this.fillSprite.drawLayers(cameraPos, 0);
		int width = TextLayout.measureText(this.info.itemName, 2);
		// The name is centred on origin, 37% of the button's target y below it; the title line
		// below sits 25% above.
		TextRenderer.drawText(origin.x - cameraPos.x - width / 2, origin.y - cameraPos.y + primarySprite.getTargetPosition().y * 37 / 100, width, width, this.info.itemName, 2, 0, 99, false);
		width = TextLayout.measureText(title + this.getLevel(), 2);
		TextRenderer.drawText(origin.x - cameraPos.x - width / 2, origin.y - cameraPos.y - primarySprite.getTargetPosition().y * 25 / 100, width, width, title + this.getLevel(), 2, 0, 99, false);
		// Progress 32768 gives 111 * 0.5 = 55 px, drawn as an 8 px high overlay at the label's
		// position before the label itself.
		int fillW = (int)(111f * progress.value / 65536f);
		int x = this.label.getPosition().x - cameraPos.x;
		int y = this.label.getPosition().y - cameraPos.y;
		DrawColor.set(5930278);
		TextRenderer.drawOverlay(x, y, fillW, 8);
		this.label.draw(cameraPos, 0);
	}

	/**
	 * Tests the button sprite, not the fill sprite used for culling.
	 */
	public boolean isHit(Rect2 hitBox)
	{
		return this.primarySprite.overlaps(hitBox);
	}

	public int getFill()
	{
		return this.fillSprite.currentIndex;
	}

	/**
	 * Returns itemType, the first value passed to HudLayout.slotPosition.
	 */
	public int getId()
	{
		return this.info.itemType;
	}

	/**
	 * Returns slotId; getLevel is the one that reads itemCount.
	 */
	public int getCount()
	{
		return this.info.slotId;
	}
}
