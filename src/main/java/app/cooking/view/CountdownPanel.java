/*
 * A clickable board marker in one of three slots that draws a normal or hover sprite. Once a click
 * finds a nearby projectile, it shows that object's remaining cooldown as a growing bar with a
 * minute count. update advances the animations only while the marker is inside the culling
 * rectangle that render computes, so render must run first. onClick stores the target, its
 * position and a deadline 2000 ms ahead, then starts spin growing and pulse fading in; render
 * fades pulse out after that deadline.
 */
package app.cooking.view;

import app.graphics.Effects;
import app.graphics.TextLayout;
import app.timing.FrameTimer;
import app.interpolation.Interpolator;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.ObjectLookup;
import app.geom2.Vector2i;
import app.game.soap.IntBlock4;
import app.media.Sprite;
import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.graphics.TextRenderer;
import b.a.a.d.p.geometry.Rect2;

public final class CountdownPanel
{

	// ---- static fields ----

	// culling margin around the 1280x768 screen, set by the constructor
	private static int panelMargin;
	// frame ids, [frame][slot]
	public static short[][] normalIds =
	{
			new short[] { 15296, 15284, 15290 },
			new short[] { 15295, 15283, 15289 },
			new short[] { 15297, 15285, 15291 }
	};

	/**
	 * Row 2 equals row 2 of normalIds, so after reset both sprites show the same frame.
	 */
	public static short[][] hoverIds =
	{
			new short[] { 15299, 15287, 15293 },
			new short[] { 15298, 15286, 15292 },
			new short[] { 15297, 15285, 15291 }
	};

	private static int labelOffsetX = 15;	// halved once if ServerConfig.tutorialDone is set
	private static int labelOffsetY = 20;	// halved once if ServerConfig.tutorialDone is set
	/**
	 * Makes the halving happen only on the first construction: with tutorialDone set, 15 becomes 7
	 * and 20 becomes 10, and later panels leave them alone.
	 */
	private static boolean configLoaded = false;

	// ---- instance fields ----

	// index into the frame id tables (0-2)
	private int slot;
	private int group;
	private short code;
	// sprite drawn when not selected
	private Sprite mainSprite;
	// sprite drawn when selected
	private Sprite shadowSprite;
	// scale factor of the countdown bar
	private Interpolator spin;
	// alpha of the countdown bar
	private Interpolator pulse;
	private int[] stageIds;
	private boolean highlighted;
	// object found on the last click
	private Projectile target;
	/**
	 * FrameTimer time at which render starts fading pulse out; onClick sets it 2000 past the
	 * click.
	 */
	private long endTime;
	// position of the target
	private Vector2i anchor;
	// visibility bounds, refreshed on each render()
	private Rect2 bounds = new Rect2();

	public CountdownPanel(int slot, int group, short code)
	{
		this.stageIds = new int[] { 1316, 1301, 1302 };

		if (!configLoaded)
		{
			configLoaded = true;
			if (ServerConfig.tutorialDone)
			{
				CountdownPanel.labelOffsetX /= 2;
				CountdownPanel.labelOffsetY /= 2;
			}
		}
		panelMargin = 160;
		this.group = group;
		this.code = code;
		this.slot = slot;
		// Column slot of each table supplies the three frames, so slot must be 0 to 2;
		// setHighlighted uses frames 0 and 1 and reset uses frame 2.
		short[] normalFrames = { CountdownPanel.normalIds[0][slot], CountdownPanel.normalIds[1][slot], CountdownPanel.normalIds[2][slot] };
		this.mainSprite = new Sprite(normalFrames);
		short[] hoverFrames = { CountdownPanel.hoverIds[0][slot], CountdownPanel.hoverIds[1][slot], CountdownPanel.hoverIds[2][slot] };
		this.shadowSprite = new Sprite(hoverFrames);

		IntBlock4 offset = ServerConfig.gameData.offsetTable[slot];
		Vector2i pos = HudLayout.slotPosition(this.group, this.code);
		pos.x += offset.offsetX;
		pos.y += offset.offsetY;
		this.mainSprite.setTransform(5370);
		this.mainSprite.setTarget(Effects.getWidth(5370), Effects.getHeight(5370));
		this.mainSprite.setCurrentPosition(Effects.getWidth(5370) / 2, Effects.getOffsetY(5370));
		this.mainSprite.setPosition(pos);
		this.shadowSprite.setPosition(pos);
		this.spin = new Interpolator(0, 15, 3);
		this.pulse = new Interpolator(0, 8);
		this.highlighted = false;
	}

	public int getSlot()
	{
		return this.slot;
	}

	public Vector2i getBounds()
	{
		return this.mainSprite.getPosition();
	}

	public short getCode()
	{
		return this.code;
	}

	public void reset()
	{
		this.mainSprite.setFrame(2);
		this.shadowSprite.setFrame(2);
		this.highlighted = false;
		ActionQueue.registerDefault(this.stageIds[this.slot]);
	}

	public void update(int tick)
	{
		// bounds is filled only by render, so until render has run this check uses whatever a new
		// Rect2 holds.
		if (!this.mainSprite.overlaps(this.bounds))
		{
			return;
		}
		// Both sprites advance even though only one is drawn, so toggling selection shows matching
		// frames.
		this.mainSprite.advance(tick);
		this.shadowSprite.advance(tick);
		// release the highlight once its animation has finished
		if (this.highlighted && this.mainSprite.animation.isFinished())
		{
			this.setHighlighted(false);
		}
		this.spin.advance();
		this.pulse.advance();
	}

	public void render(Vector2i cameraPos, boolean selected)
	{
		// Camera plus a 160 margin on every side: camera (100, 50) gives left -60, top -110, right
		// 1540, bottom 978.
		this.bounds.left = cameraPos.x - panelMargin;
		this.bounds.top = cameraPos.y - panelMargin;
		this.bounds.right = this.bounds.left + 1280 + panelMargin * 2;
		this.bounds.bottom = this.bounds.top + 768 + panelMargin * 2;
		if (!this.mainSprite.overlaps(this.bounds))
		{
			return;
		}
		if (!selected)
		{
			this.mainSprite.drawLayers(cameraPos, 0);
		}
		else
		{
			this.shadowSprite.drawLayers(cameraPos, 0);
			if (this.pulse.value > 0)
			{
				long timeLeft = this.target.getExpireTime() - CurrencyLedger.getElapsedSeconds();
				// bar is 89 px at full time, scaled by the remaining share of the cooldown
				int barWidth = ((int)(89L * timeLeft / target.getCooldown()) - 4) * spin.value / 65536;
				// Example: 30 s left of a 60 s cooldown gives 89*30/60 = 44, minus 4 is 40, and
				// with spin at 32768 the bar is 20 px. The box sits 58 px left of and 122 px above
				// the anchor.
				int left = anchor.x - 58 - cameraPos.x;
				int top = anchor.y - 33 - cameraPos.y - 89;
				int alpha = this.pulse.value;
				// Layers in order: 5360 at the box origin, 5362 stretched by barWidth passed as
				// 16.16, 5363 at the bar's right end, then 5361 over them all.
				TextRenderer.drawWithSize(5360, left, top, false, 0, alpha);
				TextRenderer.drawWithTwoSizes(5362, left + labelOffsetX, top + labelOffsetY, false, 0, alpha, 65536 * barWidth, 65536);
				TextRenderer.drawWithSize(5363, labelOffsetX + left + barWidth, top + labelOffsetY, false, 0, alpha);
				TextRenderer.drawWithSize(5361, left, top, false, 0, alpha);
				// Whole minutes, truncated: 150 s shows 2.
				int minutes = (int)(timeLeft / 60L);
				String text = "" + minutes;
				TextLayout.measureText(text, 2);
				TextRenderer.drawText(left, top + (labelOffsetY + 9), 116, 26, text, 2, 0, 65536, true);
			}

			// Checked only while selected, so the fade-out starts on the first selected render
			// after the deadline.
			if (this.endTime <= FrameTimer.getElapsed())
			{
				this.pulse.setTarget(0);
			}
		}
	}

	public void setHighlighted(boolean val)
	{
		if (val)
		{
			this.mainSprite.setFrame(1);
			this.shadowSprite.setFrame(1);
			this.highlighted = true;
		}
		else
		{
			this.mainSprite.setFrame(0);
			this.shadowSprite.setFrame(0);
			this.highlighted = false;
		}
	}

	public boolean isHighlighted()
	{
		return this.highlighted;
	}

	/**
	 * Returns false when the click hit the marker and found an object, true when it hit but found
	 * none, and false on a miss.
	 */
	public boolean onClick(Vector2i mousePos)
	{
		boolean hit = this.mainSprite.containsPoint(mousePos);
		if (hit)
		{
			Projectile o = ObjectLookup.findNear(this.mainSprite.getPosition());
			if (o != null)
			{
				MusicSequencer.switchTrack(34, 0, true, true);
				MusicSequencer.stopMusic();
				this.target = o;
				ActionQueue.registerDefault(1273);
				this.endTime = FrameTimer.getElapsed() + 2000L;
				this.anchor = new Vector2i(o.getSpritePos());
				// Restarting spin from 0 toward 0x10000 makes the bar grow from zero to full
				// length on each successful click.
				this.spin.reset(0);
				this.pulse.setTarget(255);
				this.spin.setTarget(0x10000);
				return false;
			}
		}
		return hit;
	}

	public int getGroup()
	{
		return this.group;
	}


}
