/*
 * A slot marker that places a marker sprite at the layout position shifted by the board anchor and
 * fades an overlay sprite in while the slot counts as unlocked. update advances the marker and the
 * blink interpolator, copies blink's value into the overlay's alpha, and sets blink's target to
 * 255 or 0 only when the unlocked state changes. isUnlocked compares a rank from SpriteRegistry's
 * count for this kind and code with the rank levelDefs requires, and holds only for slot 0. update
 * culls against probeBounds, which only render fills.
 */
package app.cooking.view;

import app.graphics.Effects;
import app.interpolation.Interpolator;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.SpriteRegistry;
import app.geom2.Vector2i;
import app.game.soap.SlotEntry;
import app.media.Sprite;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;

public final class StatusIndicator
{

	// ---- static fields ----

	// culling margin around the 1280x768 screen, set by the constructor
	private static int panelMargin;
	// marker frame ids, indexed by slot
	public static short[] activeIds = { 15461, 15460 };
	/**
	 * Same values as activeIds, so both marker frames show the same image for a given slot.
	 */
	public static short[] inactiveIds = { 15461, 15460 };

	// ---- instance fields ----

	private int kind;
	private short code;
	private Vector2i center;
	private int slot;
	private int points;
	/**
	 * One-based index into levelDefs; 0 means no rank requirement.
	 */
	private int level;
	// overlay sprite (15478), faded in while unlocked
	private Sprite sprite;
	// marker sprite (15461/15460)
	private Sprite mainSprite;
	private int offsetX;
	private int offsetY;
	// board anchor
	private Vector2i anchor;
	/**
	 * Last unlocked state seen by update, so blink's target is set only on a change.
	 */
	private boolean flashing;
	private boolean selected;
	private Interpolator blink;
	// visibility bounds, refreshed on each render()
	private Rect2 probeBounds = new Rect2();

	public StatusIndicator(SlotEntry entry, int boardX, int boardY, int typeId)
	{
		panelMargin = 160;
		this.anchor = new Vector2i(boardX, boardY);
		this.kind = entry.floorNr;
		this.code = entry.buildingId;
		this.center = HudLayout.slotPosition(this.kind, this.code);
		this.slot = entry.stoveId;
		this.points = entry.stoveNr;
		this.level = typeId;
		this.selected = false;
		this.blink = new Interpolator(0, 30);

		this.sprite = new Sprite((short)15478);

		// slot comes from entry.stoveId and indexes two-element tables, so it must be 0 or 1.
		short[] ids = new short[] { StatusIndicator.activeIds[this.slot], StatusIndicator.inactiveIds[this.slot] };
		this.mainSprite = new Sprite(ids);
		this.mainSprite.setFrame(0);
		this.mainSprite.setTransform(5713);

		this.mainSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
		this.offsetX = Effects.getWidth(5713);
		this.offsetY = Effects.getHeight(5713);
		// A fresh slotPosition result shifted by the anchor: slot (300, 200) with anchor (40, 10)
		// gives (340, 210); with w 50 and h 90 the overlay sits at (335, 180).
		Vector2i pos = HudLayout.slotPosition(this.kind, this.code);
		pos.add(this.anchor);
		int h = this.mainSprite.getTargetPosition().y;
		int w = this.mainSprite.getTargetPosition().x;
		this.mainSprite.setPosition(pos);
		this.sprite.setPosition(pos.x - w / 10, pos.y - h / 3);
	}

	public int getKind()
	{
		return this.kind;
	}

	public Vector2i getAnchor()
	{
		return this.anchor;
	}

	public short getCode()
	{
		return this.code;
	}

	public void update(int tick)
	{
		if (!this.mainSprite.overlaps(this.probeBounds))
		{
			return;
		}
		this.mainSprite.advance(tick);
		this.sprite.updateTime();
		this.blink.advance();
		// The alpha takes blink's value after this tick's advance; a target set below shows from
		// the next update.
		this.sprite.alpha = this.blink.value;
		if (this.isUnlocked())
		{
			if (!this.flashing)
			{
				this.flashing = true;
				this.blink.setTarget(255);
			}
		}
		else if (this.flashing)
		{
			this.blink.setTarget(0);
			this.flashing = false;
		}
	}

	public void render(Vector2i cameraPos)
	{
		this.probeBounds.left = cameraPos.x - panelMargin;
		this.probeBounds.top = cameraPos.y - panelMargin;
		this.probeBounds.right = this.probeBounds.left + 1280 + panelMargin * 2;
		this.probeBounds.bottom = this.probeBounds.top + 768 + panelMargin * 2;
		if (!this.mainSprite.overlaps(this.probeBounds))
		{
			return;
		}
		this.mainSprite.drawLayers(cameraPos, 0);
		this.sprite.drawLayers(cameraPos, 0);
	}

	public void setSelected(boolean val)
	{
		this.selected = val;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public boolean containsPoint(Vector2i point)
	{
		return this.mainSprite.containsPoint(point);
	}

	public int getPoints()
	{
		return this.points;
	}

	public boolean isFirstSlot()
	{
		return this.slot == 0;
	}

	/**
	 * Example: level 2 reads levelDefs[1].requiredRank; level 0, or one above levelDefs.length,
	 * leaves the requirement at 0.
	 */
	public boolean isUnlocked()
	{
		int slotTypeRank = CurrencyLedger.getLevelForRubies(SpriteRegistry.getCount(this.kind, this.code));
		int requiredRank = 0;
		if (this.level > 0 && ServerConfig.gameData.levelDefs.length >= this.level)
		{
			requiredRank = ServerConfig.gameData.levelDefs[this.level - 1].requiredRank;
		}
		return slotTypeRank >= requiredRank && this.isFirstSlot();
	}


}
