/*
 * Manages a board of 16 level tiles, each with a price marker, built from parallel static tables
 * of position, size and frame ids. init creates the actors and markers, dims tiles of locked
 * levels and hides tile 10 while services are not ready. drawPrices paints tiles, markers and
 * price labels in m_drawOrder, while draw performs the per-call upkeep: sprite releases, opacity,
 * ticking, ending flip animations and price visibility. tileAt hit-tests touches, and flip plays a
 * tile's second frame set once before draw restores the first.
 */
package app.game.view;

public final class TileBoard
{	
	/**
	 * Per-tile arrays indexed by level number; all are sized from m_frames, so m_positions,
	 * m_dimensions and m_drawOrder need the same 16 entries.
	 */
	private static app.sprite.AnimatedActor[] m_tiles;
	private static app.view.camera.Viewport[] m_prices;
	private static boolean[] m_flip;	
	/**
	 * Tile positions in board coordinates; halved in place once when pendingSync is set, so {1138,
	 * 306} becomes {569, 153}.
	 */
	private static int[][] m_positions = {
			{ 1138, 306 },
			{ 907,  378 },
			{ 486,  459 },			
			{ 618,  820 },
			{ 1078, 702 },
			{ 1655, 709 },
			{ 1349, 820 },
			{ 2215, 741 },
			{ 767,  621 },
			{ 2140, 377 },									
			{ 1607, 306 },
			{ 1788, 480 },
			{ 2113, 585 },
			{ 681,  435 },						
			{ 2406, 535 },									
			{ 1358, 564 }
			};
	/**
	 * Tile width and height, halved together with the positions.
	 */
	private static int[][] m_dimensions = {
				{ 280, 393 },
				{ 230, 300 },
				{ 220, 312 },
				{ 282, 148 },
				{ 300, 180 },
				{ 450, 160 },
				{ 148, 129 },
				{ 420, 150 },									
				{ 340, 204 },
				{ 300, 220 },									
				{ 300, 220 },
				{ 300, 220 },
				{ 300, 250 },									
				{ 170, 200 },
				{ 170, 200 },
				{ 350, 180 },
				};		
	/**
	 * Two frame sets per tile: set 0 rests and set 1 plays on flip.
	 */
	private static short[][] m_frames = {
			{ 12945, 12956 },
			{ 12935, 12946 },			
			{ 12936, 12947 },
			{ 12937, 12948 },
			{ 12938, 12949 },			
			{ 12939, 12950 },	
			{ 12940, 12951 },	
			{ 12941, 12952 },
			{ 12942, 12953 },			
			{ 12943, 12954 },		
			{ 12958, 12959 },
			{ 12944, 12955 },
			{ 12962, 12963 },
			{ 12965, 12966 },
			{ 12967, 12968 },						
			{ 12969, 12970 },			
			};
	/**
	 * A permutation of 0 to 15 giving the painting order, so each tile is drawn once and later
	 * entries lie on top.
	 */
	private static int[] m_drawOrder = { 2, 13, 1, 0, 15, 10, 11, 9, 8, 4, 6, 12, 5, 14, 7, 3 };
	private static boolean m_initialized = false;

	/**
	 * Detects a collision with a tile.
	 * @return the index of the visible tile hit, or -1
	 */
	public static final int tileAt( app.geometry.Point p_touch )
	{
		// Returns the lowest matching index, not the tile painted on top; hidden tiles are passed
		// over.
		for (int i = 0; i < m_tiles.length; i++)		
			if ( m_tiles[i].containsPoint(p_touch) && m_tiles[i].visible )		
				return i;
		
		return -1;
	}
		
	/**
	 * Initializes the board.
	 */
	public static void init()
	{	
		// Halving is guarded because it changes the static tables in place; tiles are rebuilt on
		// every call.
		if ( !m_initialized )
		{
			m_initialized = true;
		
			if ( app.currency.tracking.ServiceConfig.pendingSync )
			{
				for (int i = 0; i < m_positions.length; i++)
				{
					m_positions[i][0] /= 2;
					m_positions[i][1] /= 2;					
				}
								
				for (int i = 0; i < m_dimensions.length; i++)
				{
					m_dimensions[i][0] /= 2;
					m_dimensions[i][1] /= 2;
				}
			}
		}						
		
		m_tiles = new app.sprite.AnimatedActor[m_frames.length];
		m_prices = new app.view.camera.Viewport[m_frames.length];
		m_flip = new boolean[m_frames.length];
		
		for (int i = 0; i < m_tiles.length; i++)
		{
			m_tiles[i] = new app.sprite.AnimatedActor(m_frames[i]);
			int width = m_dimensions[i][0];
			int height = m_dimensions[i][1];			
			m_tiles[i].setWorldPos(m_positions[i][0], m_positions[i][1]);
			m_tiles[i].setTarget(width, height);
			// Origin is half the size, e.g. (140, 196) for a 280 by 393 tile.
			m_tiles[i].setOrigin(width / 2, height / 2);
			m_tiles[i].drawRange = 240;
			m_tiles[i].switchFrameSet(0);
			// Locked levels draw at opacity 128; draw repeats this check each call.
			if ( !app.minigame.MinigameManager.isLevelUnlocked(i) )
				m_tiles[i].opacity = 128;
			else
				m_tiles[i].opacity = 255;
			m_flip[i] = false;
			m_prices[i] = new app.view.camera.Viewport(475);
			m_prices[i].setPosition(m_positions[i][0], m_positions[i][1]);
						
			boolean hideSK = false;
									
			// Tile 10 and its price stay hidden while servicesReady is false; draw never
			// recomputes tile visibility, so a later change takes another init.
			if ( app.currency.tracking.ServiceConfig.servicesReady == false && i == 10 )
				hideSK = true;
			
			m_tiles[i].visible = !hideSK;
			m_prices[i].visible = !hideSK;
		}
					
	}
	
	/**
	 * Sets a specific tile to flip.
	 */
	public static void flip(int p_index)
	{		
		// Starts frame set 1 from its first frame; draw switches back to set 0 once that set
		// finishes.
		m_tiles[p_index].switchFrameSet(1);
		m_tiles[p_index].setFrameIndex(0);
		m_flip[p_index] = true;
	}
	
	/**
	 * Draws the tiles and the prices of the currently locked levels.
	 */
	public static void drawPrices(app.geometry.Point p_offset)
	{							
		for (int i = 0; i < m_tiles.length; i++)
		{	
			m_tiles[m_drawOrder[i]].drawRotated(p_offset,0);
			m_prices[m_drawOrder[i]].render(p_offset, 0);
				
			int current = m_drawOrder[i];			
			// The price comes from the posY field of the slot with the same index.
			int price = app.currency.tracking.ServiceConfig.dataSet.slots[current].posY;
			
			// A label appears only for a positive price on a visible, still locked tile.
			if ( price > 0 && m_tiles[current].visible && !app.minigame.MinigameManager.isLevelUnlocked(current) )
			{
				// Badge sprite 483 sits 46 left of the marker; the text box is as wide as the
				// marker's bounds and 36 high, centred on that point.
				app.geometry.Point pos = m_prices[current].getPosition();					
				pos.x -= p_offset.x;
				pos.y -= p_offset.y;
				pos.x -= 46;				
				app.geom.Rect2 bounds = m_prices[current].bounds;
				int w = bounds.right - bounds.left;
				app.render.cache.SpriteCache.drawSprite(483, pos.x, pos.y);
				app.render.cache.SpriteCache.drawText(pos.x - w / 2, pos.y - 18, w, 36, "" + price, 0, 0, 99, true);
			}
		}

	
	}
	
	/**
	 * Releases the board.
	 */
	public static void release()
	{			
		// The null check lets release run twice; draw needs init again afterwards.
		if ( m_tiles != null )
		{
			for (int i = 0; i < m_tiles.length; i++)
			{
				m_tiles[i] = null;
				m_prices[i] = null;
			}
		}
				
		m_tiles = null;
	}
	
	/**
	 * Updates the board.
	 */
	public static void draw()
	{	
								
		// Each tile still in frame set 0 releases its paired sprite on every call; tiles 11 and 15
		// use the same id, released only while both are in frame set 0.
		if ( m_tiles[0].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1014);
		if ( m_tiles[1].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1001);
		if ( m_tiles[2].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1009);
		if ( m_tiles[3].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1010);
		if ( m_tiles[4].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1002);					
		if ( m_tiles[5].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1011);
		if ( m_tiles[6].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1003);		
		if ( m_tiles[7].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1004);
		if ( m_tiles[8].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1000);					
		if ( m_tiles[9].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1012);
		if ( m_tiles[10].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1016);		
		if ( m_tiles[11].frameSetIndex == 0 && m_tiles[15].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1013);					
		if ( m_tiles[12].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1029);
		if ( m_tiles[13].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1035);		
		if ( m_tiles[14].frameSetIndex == 0 )
			app.render.TextureManager.releaseSprite(1041);					
		
		for (int i = 0; i < m_tiles.length; i++)
		{				
			// Opacity follows the unlock state each call, so a newly unlocked level turns opaque
			// without init.
			if ( !app.minigame.MinigameManager.isLevelUnlocked(i) )
				m_tiles[i].opacity = 128;
			else
				m_tiles[i].opacity = 255;
			m_tiles[i].tick();
			m_prices[i].tick();
			
			// A finished flip returns to frame set 0, which lets the sprite release above run
			// again on the next call.
			if ( m_flip[i] && m_tiles[i].frameSet.isFinished() )
			{
				m_tiles[i].switchFrameSet(0);
				m_flip[i] = false;
			}
		}		
		
		for (int i = 0; i < m_tiles.length; i++)
		{	
			// Price visibility is recomputed every call from the unlock state; tile 10 keeps
			// the rule init set.
			m_prices[i].visible = !app.minigame.MinigameManager.isLevelUnlocked(i)
				&& ( app.currency.tracking.ServiceConfig.servicesReady || i != 10 );				
		}	

	
	}
}
