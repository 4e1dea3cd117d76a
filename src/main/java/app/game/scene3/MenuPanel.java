/*
 * Runs a menu sprite with a default and an active frame set, plus a timer sprite. initialize
 * builds both. show picks a timer frame set and passes channel parameters to MusicPlayer. update
 * advances both sprites and returns the menu sprite to its default set once a non-default set has
 * finished. render draws the time left to the goal, or a label when there is no goal. activate
 * starts the active set, and isActive stays true until that set finishes.
 */
package app.game.scene3;

import app.currency.tracking.ServiceConfig;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.render.cache.SpriteCache;
import app.stage.flow.StageFlow;
import app.sprite.AnimatedActor;
import app.util.StringTable;

public final class MenuPanel
{
	private static AnimatedActor menuSprite;
	private static String menuLabel;
	private static AnimatedActor timerSprite;
	private static short[] menuFrames = {16131, 16132};
	private static short[] timerFrames = {16133, 16134, 16135, 16136, 16137};
	private static int defaultFrame = 0;
	private static int activeFrame = 1;
	private static int panelWidth = 953;
	private static int panelHeight = 261;
	private static boolean scaled = false;
	
	public static void initialize()
	{
		// Halved only on the first initialize while ServiceConfig.pendingSync is set.
		if (!scaled)
		{
			scaled = true;
			if (ServiceConfig.pendingSync)
			{
				panelWidth /= 2;
				panelHeight /= 2;
			}
		}
		
		menuSprite = new AnimatedActor(menuFrames);
		menuSprite.setWorldPos(320, 288);
		menuSprite.switchFrameSet(defaultFrame);
		menuSprite.setTransform(8013);
		menuLabel = StringTable.getString(3670032);
		
		timerSprite = new AnimatedActor(timerFrames);
		timerSprite.setWorldPos(320, 192);
		timerSprite.visible = false;
	}
	
	public static void show(boolean startReplay)
	{
		int timerFrame = 0;
		if (!startReplay) {
			// A replay always uses timer set 0. Otherwise the set is drawn from 1 up to
			// timerFrames.length - 1, within the bounds MersenneTwister.nextRange applies.
			timerFrame = MersenneTwister.nextRange(1, timerFrames.length - 1);
		}

		timerSprite.switchFrameSet(timerFrame);
		timerSprite.setFrameIndex(0);
		timerSprite.visible = true;
		
		// With a goal of 120 and 90 seconds elapsed, remaining is 30, so timeLeft below becomes 1.
		// An elapsed time at or past the goal gives 0.
		int remaining = (int)(StageFlow.getGoalValue() - CurrencyTracker.getElapsedSeconds());
		int notReplay = startReplay ? 0 : 1;
		
		int timeLeft = ((remaining > 0) ? 1 : 0);
		
		MusicPlayer.switchTrack(2, 0, true, true);
		MusicPlayer.setChannelParam(0, notReplay);
		// A replay passes timerFrame - 1 = -1 on channel 1.
		MusicPlayer.setChannelParam(1, timerFrame - 1);
		MusicPlayer.setChannelParam(2, timeLeft);
		MusicPlayer.stopAll();
	}

	public static boolean isActive()
	{
		return menuSprite.frameSetIndex == activeFrame && !menuSprite.frameSet.isFinished();
	}
	
	public static boolean contains(int touchX, int touchY)
	{
		return menuSprite.containsPoint(touchX, touchY);
	}

	public static void update(int deltaTime)
	{
		timerSprite.advance(deltaTime);
		menuSprite.advance(deltaTime);
		// Without this reset, a finished active set would stay on screen, and isActive would
		// already be reporting false.
		if (menuSprite.frameSetIndex != defaultFrame && menuSprite.frameSet.isFinished())
			menuSprite.switchFrameSet(defaultFrame);
	}
	
	public static void dispose()
	{
		menuSprite = null;
	}
	
	public static void render()
	{
		menuSprite.drawAtOrigin();
		
		// With the unscaled size the text box sits at (914, 250). After halving it sits at (476,
		// 130).
		int x = panelWidth - 39;
		int y = panelHeight - 11;
		
		long time = StageFlow.getGoalValue();
		int remaining = (int)(time - CurrencyTracker.getElapsedSeconds());
		
		// A goal of 0 shows the fixed label, a positive remaining time shows the formatted time,
		// and otherwise no text is drawn.
		if (time == 0L)
			SpriteCache.drawText(x, y, 79, 22, menuLabel, 2, 0, 99, true);
		else if (remaining > 0)
			SpriteCache.drawText(x, y, 79, 22, CurrencyTracker.formatTime(remaining), 2, 0, 99, true);
		timerSprite.drawAtOrigin();
	}
	
	public static void activate()
	{
		menuSprite.switchFrameSet(activeFrame);
		menuSprite.tick();
	}
}
