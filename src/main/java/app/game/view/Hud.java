/*
 * Keeps the in-game HUD as static state: init lays out the button viewports, two animated bars,
 * the text anchors and two eased values, and must run before update, setPaused or draw. update
 * advances animations and eased values once per call, recomputes the level from playerScore when
 * it changes, and rebuilds each display string only when its source value changed. draw reads
 * those cached strings and eased values, so it does no formatting itself. setPaused moves both
 * bars by retargeting one shared curve, and release frees sprites and nulls the bars, so init must
 * run again before the next update or draw.
 */
package app.game.view;

public final class Hud
{

	/**
	 * Progress bar rectangle as x, y, width and height relative to the SpriteCache offsets; halved
	 * in place once when pendingSync is set, giving {32, 12, 74, 11}.
	 */
	private static int[] m_layout = { 64, 24, 148, 22 };
	/**
	 * Vertical rest positions the two bars ease between: m_panelX while running, m_panelY while
	 * paused; computed only on the first init.
	 */
	private static int m_panelX;
	private static int m_panelY;
	private static app.sprite.AnimatedActor m_topBar;
	private static app.sprite.AnimatedActor m_bottomBar;	
	private static boolean m_initialized;
	/**
	 * Shared y coordinate of both bars; started at m_panelX, retargeted by setPaused and stepped
	 * by update.
	 */
	private static app.anim.curve.EasedValue m_curve;
	private static app.view.camera.Viewport m_playButton;
	private static app.view.camera.Viewport m_pauseButton;
	private static app.view.camera.Viewport m_menuButton;
	private static app.view.camera.Viewport m_restartButton;
	private static app.view.camera.Viewport m_helpButton;
	private static app.view.camera.Viewport m_soundButton;
	private static app.view.camera.Viewport m_scoreBar;
	private static app.view.camera.Viewport m_statusBar;
	private static boolean m_paused;
	private static short m_frameSetUp[] = { 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14602, 14603 };
	private static short m_frameSetDown[] = { 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14600, 14601 };
	private static String m_topVal = "";
	private static String m_leftVal = "";
	private static String m_rightVal = "";
	private static String m_statusVal = "";
	private static String m_scoreVal = "";
	private static String m_foundVal = "";
	/**
	 * Starting at -1 makes the first update build every string; until then draw shows the empty
	 * strings above.
	 */
	private static int m_lastTop = -1;
	private static int m_lastLeft = -1;
	private static int m_lastRight = -1;
	private static int m_lastCountdown = -1;
	private static int m_lastScore = -1;
	private static int m_lastFound = -1;
	private static int m_textX;
	private static int m_textY;
	private static int m_leftX;
	private static int m_leftY;
	private static int m_rightX;
	private static int m_rightY;
	/**
	 * Eased level progress; draw reads its value as a fraction of 65536 of the bar width.
	 */
	private static app.anim.curve.EasedValue m_ease;
	/**
	 * Last playerScore seen by init or update; a difference triggers recomputing the level and the
	 * progress target.
	 */
	private static int m_countDown;
	private static int m_score;
	

	public static void init()
	{
		// Halving changes m_layout in place, so it is guarded to happen once; the actors and
		// viewports below are rebuilt on every call.
		if ( !m_initialized )
		{
			m_initialized = true;
			m_panelX = 505 - app.render.cache.SpriteCache.offsetY;
			m_panelY = 384 - app.render.cache.SpriteCache.offsetY;
			
			if ( app.currency.tracking.ServiceConfig.pendingSync )
			{
				for (int i = 0; i < m_layout.length; i++)
					m_layout[i] /= 2;
			}
		}
		
		// New bars on each call, since release nulls them.
		m_topBar = new app.sprite.AnimatedActor(m_frameSetUp);
		m_bottomBar = new app.sprite.AnimatedActor(m_frameSetDown);
		// The curve must exist before setPaused, which retargets it; if m_paused was left true,
		// this call sends the bars back to m_panelX.
		m_curve = new app.anim.curve.EasedValue(m_panelX,10);
		setPaused(false);		
		m_playButton = new app.view.camera.Viewport(4628);
		m_playButton.setPosition(app.render.cache.SpriteCache.offsetX,app.render.cache.SpriteCache.offsetY);
		m_soundButton = new app.view.camera.Viewport(4719);
		m_soundButton.setPosition(app.render.cache.SpriteCache.offsetX + 480 - 61,app.render.cache.SpriteCache.offsetY);
		m_soundButton.visible = app.currency.tracking.ServiceConfig.loggedIn;
		m_playButton = new app.view.camera.Viewport(4628);
		m_pauseButton = new app.view.camera.Viewport(4603);
		m_restartButton = new app.view.camera.Viewport(4602);
		m_menuButton = new app.view.camera.Viewport(4601);
		m_helpButton = new app.view.camera.Viewport(4629);
		m_scoreBar = new app.view.camera.Viewport(4635);
		m_statusBar = new app.view.camera.Viewport(4636);
		// Button column with zero offsets: play at y 41, then pause, restart and menu at x 21 and
		// y 72, 102 and 132.
		int x = app.render.cache.SpriteCache.offsetX;
		int y = app.render.cache.SpriteCache.offsetY + 41;				
		m_playButton.setPosition(x,y);
		y += 31;
		x += 21;
		m_pauseButton.setPosition(x,y);				
		y += 30;				
		m_restartButton.setPosition(x,y);			
		y += 30;		
		m_menuButton.setPosition(x,y);				
		x = app.render.cache.SpriteCache.offsetX + 86;				
		y = app.render.cache.SpriteCache.offsetY + 41 + 72;	
		m_helpButton.setPosition(x,y);
		// Help shows only while logged out and sound only while logged in; the hit tests apply the
		// same rule against the current flag.
		m_helpButton.visible = !app.currency.tracking.ServiceConfig.loggedIn;
				
		m_scoreBar.setPosition(app.render.cache.SpriteCache.offsetX, app.render.cache.SpriteCache.offsetY);
		m_statusBar.setPosition(app.render.cache.SpriteCache.offsetX, app.render.cache.SpriteCache.offsetY);
		
		// Text anchors with zero offsets: top value at (33, 65), left value at (33, 95), right
		// value at (33, 125).
		x = app.render.cache.SpriteCache.offsetX + 21 + 12;			
		y = app.render.cache.SpriteCache.offsetY + 41 + 31 - 7;
		m_textX = x;
		m_textY = y;
		m_leftX = x;
		m_leftY = y + 28 + 2;		
		
		m_rightX = x;
		m_rightY = y + 60;		
		m_ease = new app.anim.curve.EasedValue(0,15);
		// Seeding level and progress from the current score means the first update finds no change
		// and starts no ease.
		m_countDown = app.currency.tracking.ServiceConfig.dataSet.playerScore;
		m_score = app.currency.tracking.CurrencyTracker.getLevelForXp(m_countDown);			
		m_ease.setTarget(app.currency.tracking.CurrencyTracker.getLevelProgress(m_countDown));
		
	}
	
	/**
	 * Updates the hud.
	 */
	public static void update( int p_frameTimer )
	{
		// Requires init since the last release, as the bars are null otherwise.
		m_playButton.commitSelection();
		m_menuButton.commitSelection();		
		m_restartButton.commitSelection();
		m_pauseButton.commitSelection();		
		m_helpButton.commitSelection();
		m_bottomBar.advance(p_frameTimer);
		m_topBar.advance(p_frameTimer);		
		m_scoreBar.commitSelection();	
		m_statusBar.commitSelection();
		// Both eased values advance one step per call, independent of p_frameTimer; the bars then
		// take the curve's value as their y.
		m_curve.step();
		m_ease.step();
		m_bottomBar.setWorldPos(640 - app.render.cache.SpriteCache.offsetX, m_curve.value);
		m_topBar.setWorldPos(app.render.cache.SpriteCache.offsetX, m_curve.value);
		// Frame sets follow script counters 0 and 1 on every call.
		m_topBar.switchFrameSet(app.script.ScriptPlayer.counters[0]);
		m_bottomBar.switchFrameSet(app.script.ScriptPlayer.counters[1]);
			
		// The level and progress target are recomputed only when the score changes; m_ease then
		// animates toward the new progress over later steps.
		if ( m_countDown != app.currency.tracking.ServiceConfig.dataSet.playerScore )
		{			
			m_countDown = app.currency.tracking.ServiceConfig.dataSet.playerScore;						
			m_score = Math.min(app.currency.tracking.ServiceConfig.dataSet.starTable.length - 1,app.currency.tracking.CurrencyTracker.getLevelForXp(m_countDown));
			m_score = app.currency.tracking.CurrencyTracker.getLevelForXp(m_countDown);			
			m_ease.setTarget(app.currency.tracking.CurrencyTracker.getLevelProgress(m_countDown));

		}

		
		// refresh the texts whose values changed
		
		if ( m_lastTop != app.currency.tracking.ServiceConfig.dataSet.currentCrowns )		
			m_topVal = "" + app.currency.tracking.ServiceConfig.dataSet.currentCrowns;
		
		if ( m_lastLeft != app.currency.tracking.ServiceConfig.dataSet.currentRubies )			
			m_leftVal = "" + app.currency.tracking.ServiceConfig.dataSet.currentRubies;
		
		if ( m_lastRight != app.currency.tracking.ServiceConfig.dataSet.currentSapphires )
			m_rightVal = "" + app.currency.tracking.ServiceConfig.dataSet.currentSapphires;
	
		if ( m_lastCountdown != app.currency.tracking.ServiceConfig.dataSet.playerScore )
			m_statusVal = "" + app.currency.tracking.ServiceConfig.dataSet.playerScore;

		if ( m_lastScore != m_score )
			m_scoreVal = "" + m_score;

		if ( m_lastFound != app.currency.tracking.ServiceConfig.dataSet.numLikes )
			m_foundVal = "" + app.currency.tracking.ServiceConfig.dataSet.numLikes;


		// last values
		
		m_lastTop =  app.currency.tracking.ServiceConfig.dataSet.currentCrowns;
		m_lastLeft = app.currency.tracking.ServiceConfig.dataSet.currentRubies;
		m_lastRight = app.currency.tracking.ServiceConfig.dataSet.currentSapphires;
		m_lastCountdown = app.currency.tracking.ServiceConfig.dataSet.playerScore;
		m_lastScore = m_score;
		m_lastFound = app.currency.tracking.ServiceConfig.dataSet.numLikes;
	}
	
	/**
	 * Sets the pause mode.
	 * @param p_pause
	 */
	public static void setPaused(boolean p_pause)
	{
		// Retargets only on a change of state, so repeated calls leave an ease in progress alone.
		if ( m_paused != p_pause )
		{
			if ( p_pause )				
				m_curve.setTarget(m_panelY);
			else				
				m_curve.setTarget(m_panelX);
		}		
		
		m_paused = p_pause;	
	}
	
	/**
	 * Determines whether the help button has been pressed.
	 */
	public static boolean isPlayHit(int p_x, int p_y)
	{				
		// Tests the help button, and reports false while logged in even when the point is inside
		// it.
		return m_helpButton.containsPoint(p_x, p_y) && !app.currency.tracking.ServiceConfig.loggedIn;
	}

	/**
	 * Determines whether the sound button has been pressed.
	 */
	public static boolean isSoundHit(int p_x, int p_y)
	{				
		return m_soundButton.containsPoint(p_x, p_y) && app.currency.tracking.ServiceConfig.loggedIn;
	}	
	
	/**
	 * Releases the hud.
	 */
	public static void release()
	{				
		// Frees the sprite range starting at 4599 with 45 as the count; init must run again before
		// update or draw.
		app.render.TextureManager.releaseSpriteRange(4599,45);
		m_topBar = null;
		m_bottomBar = null;
	}
	
	/**
	 * Renders the hud.
	 */
	public static void draw()
	{

		app.render.cache.SpriteCache.initialize();
					
		m_playButton.renderHome();
		m_menuButton.renderHome();
		m_restartButton.renderHome();
		m_pauseButton.renderHome();
		m_helpButton.renderHome();
		// Texts use the strings cached by update.
		app.render.cache.SpriteCache.drawText(m_textX, m_textY, 108, 18, m_topVal, 1, 0, 10, false);
		app.render.cache.SpriteCache.drawText(m_leftX, m_leftY, 108, 18, m_leftVal,	1, 0, 10, false);			
		app.render.cache.SpriteCache.drawText(m_rightX, m_rightY, 108, 18, m_rightVal, 1, 0, 10, false);			
		int colOn = 0x5A7D26;
		int colOff = 0xBFF3;
		// Fill width scales the bar width by m_ease.value over 65536, so 32768 fills 74 of 148
		// pixels; the full bar is drawn in colOff first and the filled part in colOn over it.
		int value = m_layout[2] * m_ease.value / 65536;
		app.render.ScreenRenderer.setColorRgb(colOff);
		app.render.cache.SpriteCache.drawRegion(m_layout[0] + app.render.cache.SpriteCache.offsetX, m_layout[1] + app.render.cache.SpriteCache.offsetY, m_layout[2], m_layout[3]);
		app.render.ScreenRenderer.setColorRgb(colOn);
		app.render.cache.SpriteCache.drawRegion(m_layout[0] + app.render.cache.SpriteCache.offsetX, m_layout[1] + app.render.cache.SpriteCache.offsetY, value, m_layout[3]);
		
		m_scoreBar.renderHome();
		m_statusBar.renderHome();
		
		app.render.ScreenRenderer.drawWrappedText(36, 10, 72, 34, m_statusVal,	1, 0, 99, true);
		
		// The level badge shows its number only above level 0; at 0 it goes through
		// drawSpriteFlippedAlpha with 128 as its last argument and no text.
		if ( m_score > 0 )
		{		
			app.render.TextureManager.drawSprite(4637, 0, 0);
			app.render.ScreenRenderer.drawWrappedText(0, 7, 32, 32, m_scoreVal,	1, 0, 99, true);
		}
		else
			app.render.TextureManager.drawSpriteFlippedAlpha(4637, 0, 0, false, 0, 128);


		m_soundButton.renderHome();		
		// Bars draw last so they cover everything drawn before.
		m_bottomBar.drawAtOrigin();
		m_topBar.drawAtOrigin();
	}
		
}
