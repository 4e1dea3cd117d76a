/*
 * Builds and drives a heads-up display. create places label viewports, two side panels and a
 * header sprite from the SpriteCache offsets. update advances them each frame and slides both
 * panels vertically through an eased value, and render draws the labels, the two counter strings
 * and the panels. The counter strings are rebuilt only when the crown or ruby count differs from
 * the one seen on the last update or render, tracked in lastScore and lastLevel. setPaused moves
 * the fader's target between the rest position and the bottom edge, and setMode gates isMenuHit.
 * create must run before update, render or setPaused, because those use the objects it makes.
 */
package app.game.scene3;

import app.anim.curve.EasedValue;
import app.currency.tracking.ServiceConfig;
import app.currency.tracking.HudCounters;
import app.render.cache.SpriteCache;
import app.script.ScriptPlayer;
import app.sprite.AnimatedActor;
import app.view.camera.Viewport;
import app.render.TextureManager;

public final class HudScreen
{
	private static int mode;
	private static boolean initialized = false;
	private static AnimatedActor leftPanel;
	private static AnimatedActor rightPanel;
	private static Viewport menuButton;
	private static EasedValue fader;
	private static boolean paused;
	private static int panelX;
	private static int bottomEdge;
	private static AnimatedActor headerSprite;
	private static Viewport scoreLabel;
	private static Viewport levelLabel;
	private static Viewport timeLabel;
	private static Viewport timeIcon;
	private static Viewport soundIcon;
	private static Viewport musicIcon;
	private static EasedValue overlayFader;
	private static int selectedIndex;
	private static int focusIndex;
	/**
	 * Halved in place once, on the first create while ServiceConfig.pendingSync is set. Later
	 * creates reuse the halved values.
	 */
	private static int[] barSizes = {64, 24, 148, 22};
	private static int[] thresholds = {300, 500};
	private static short[] leftFrames = {14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603};
	private static short[] rightFrames = {14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601};
	private static int labelX;
	private static int labelY;
	private static int valueX;
	private static int valueY;
	private static String scoreText = "";
	private static String levelText = "";
	private static String hintText = "";
	private static String debugText = "";
	/**
	 * Starting at -1 makes the first update build both strings from any non-negative count.
	 */
	private static int lastScore = -1;
	private static int lastLevel = -1;
	private static int lastTime = -1;
	private static int lastFocus = -1;
	
	private static int[] scoreSteps = new int[]{ 0, 1, 5, 10, 15, 20, 25, 30, 40, 50 };
	
	public static void create()
	{
		HudScreen.mode = 0;
		// Only the first create computes panelX and bottomEdge, so later changes to
		// SpriteCache.offsetY are not picked up. With offsetY 0 they are 505 and 384.
		if (!initialized)
		{
			initialized = true;
			panelX = 505 - SpriteCache.offsetY;
			bottomEdge = 384 - SpriteCache.offsetY;
			if (ServiceConfig.pendingSync)
			{
				for (int i = 0; i < barSizes.length; i++)
					barSizes[i] /= 2;
			}
		}
		// The same sprite range is released in destroy, so create and destroy should be paired.
		SpriteCache.loadRange(4599, 45);

		leftPanel = new AnimatedActor(leftFrames);
		rightPanel = new AnimatedActor(rightFrames);
		
		// The fader starts at panelX, so the panels begin at rest. setPaused(false) only retargets
		// it if an earlier session left paused true.
		fader = new EasedValue(panelX, 10);
		setPaused(false);
		
		scoreLabel = new Viewport(4628);
		levelLabel = new Viewport(4603);
		timeLabel = new Viewport(4602);
		timeIcon = new Viewport(4729);
		
		menuButton = new Viewport(4629);
		soundIcon = new Viewport(4635);
		musicIcon = new Viewport(4636);
		
		headerSprite = new AnimatedActor((short)14539);
		headerSprite.setTransform(4683);
		headerSprite.setWorldPos(HudCounters.labelX - HudCounters.labelSize, HudCounters.labelY);
		
		int viewportX = SpriteCache.offsetX;
		int viewportY = SpriteCache.offsetY + 0;
		scoreLabel.setPosition(viewportX, viewportY);
		levelLabel.setPosition(viewportX + 21, viewportY + 31);
		timeLabel.setPosition(viewportX + 21, viewportY + 31 + 28 + 2);
		
		menuButton.setPosition(viewportX + 86, viewportY + 72);
		// The button is hidden when logged in, and isMenuHit applies the same check, so a hidden
		// button never reports a hit.
		menuButton.visible = !ServiceConfig.loggedIn;
		
		soundIcon.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
		musicIcon.setPosition(SpriteCache.offsetX, SpriteCache.offsetY);
		
		int iconX = SpriteCache.offsetX + 480;
		int iconY = SpriteCache.offsetY + 56;
		
		// Shifts the text column 21 pixels to line up with levelLabel and timeLabel. With both
		// offsets 0, labelX is 33, labelY is 24, valueX is 33 and valueY is 54.
		viewportX += 21;
		labelX = viewportX + 12;
		labelY = viewportY + 31 - 7;
		valueX = labelX;
		valueY = labelY + 28 + 2;
		// Places the icon left of (offsetX + 480, offsetY + 56) by 75% of its target x and below
		// it by 80% of its target y.
		timeIcon.setPosition(iconX - (int)(timeIcon.getTarget().x * 0.75F), iconY + (int)(timeIcon.getTarget().y * 0.8F));
		
		overlayFader = new EasedValue(0, 15);
		
		// -1 means nothing is selected.
		selectedIndex = -1;
		focusIndex = 0;
	}
	
	public static void update(int deltaTime)
	{
		scoreLabel.commitSelection();
		timeLabel.commitSelection();
		levelLabel.commitSelection();
		menuButton.commitSelection();
		headerSprite.advance(deltaTime);
		rightPanel.advance(deltaTime);
		leftPanel.advance(deltaTime);
		soundIcon.commitSelection();
		musicIcon.commitSelection();
		fader.step();
		overlayFader.step();
		// Both panels take their y from the eased fader. The right panel mirrors the left across
		// the 640-pixel width.
		rightPanel.setWorldPos(640 - SpriteCache.offsetX, fader.value);
		leftPanel.setWorldPos(SpriteCache.offsetX, fader.value);
		// The panels' frame sets follow ScriptPlayer.counters[0] and counters[1] on every frame.
		leftPanel.switchFrameSet(ScriptPlayer.counters[0]);
		rightPanel.switchFrameSet(ScriptPlayer.counters[1]);
		
		if (lastScore != ServiceConfig.dataSet.currentCrowns) {
			scoreText = "" + ServiceConfig.dataSet.currentCrowns;
		}
		if (lastLevel != ServiceConfig.dataSet.currentRubies) {
			levelText = "" + ServiceConfig.dataSet.currentRubies;
		}
		
		lastScore = ServiceConfig.dataSet.currentCrowns;
		lastLevel = ServiceConfig.dataSet.currentRubies;
		lastFocus = focusIndex;
	}
	
	public static void setPaused(boolean newPause)
	{
		// The target changes only when the state actually flips, so repeated calls with the same
		// value don't restart the ease.
		if (paused != newPause)
		{
			if (newPause)
				fader.setTarget(bottomEdge);
			else
				fader.setTarget(panelX);
		}
		paused = newPause;
	}
	
	public static boolean isMenuHit(int touchX, int touchY)
	{
		// Needs mode 1, set through setMode, and a logged-out state. Before setMode(1), touches on
		// the button are ignored.
		return menuButton.containsPoint(touchX, touchY) && !ServiceConfig.loggedIn && HudScreen.mode == 1;
	}
	
	public static void destroy()
	{
		TextureManager.releaseSpriteRange(4599, 45);
		leftPanel = null;
		rightPanel = null;
	}
	
	public static void setMode(int newMode)
	{
		HudScreen.mode = newMode;
	}
	
	public static void render()
	{
		// SpriteCache is initialized before any drawing on every render.
		SpriteCache.initialize();
		
		scoreLabel.renderHome();
		timeLabel.renderHome();
		levelLabel.renderHome();
		menuButton.renderHome();
		
		if (lastScore != ServiceConfig.dataSet.currentCrowns) {
			scoreText = "" + ServiceConfig.dataSet.currentCrowns;
		}
		if (lastLevel != ServiceConfig.dataSet.currentRubies) {
			levelText = "" + ServiceConfig.dataSet.currentRubies;
		}
		
		SpriteCache.drawText(labelX, labelY, 108, 18, scoreText, 1, 0, 10, false);
		SpriteCache.drawText(valueX, valueY, 108, 18, levelText, 1, 0, 10, false);
		
		lastScore = ServiceConfig.dataSet.currentCrowns;
		lastLevel = ServiceConfig.dataSet.currentRubies;
		
		SpriteCache.drawText(valueX, valueY, 108, 18, levelText, 1, 0, 10, false);
		leftPanel.drawAtOrigin();
		rightPanel.drawAtOrigin();
	}
}
