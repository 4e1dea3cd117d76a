/*
 * Holds two tile maps built from public static codes and coordinates, which other code can change
 * before init. init builds both maps and records the left map's pixel width and height in
 * leftCount and rightCount. fire scrolls one map by a move offset, and release frees both, so init
 * must run before fire again.
 */
package app.game.view;

public final class Turrets
{

	private static app.tilemap.TileMap m_leftTurret;
	private static app.tilemap.TileMap m_rightTurret;
	public static short leftCode = 31132;
	public static short rightCode = -20328;
	public static int leftX = 1052;
	public static int rightX = 1085;
	public static int leftY = 33;
	public static int rightY = 22;
	public static int leftCount;
	public static int rightCount;


/**
	 * Creates the turrets.
	 */
	public static void init()
	{			
		m_leftTurret = new app.tilemap.TileMap(leftCode, leftX, leftY);
		m_rightTurret = new app.tilemap.TileMap(rightCode, rightX, rightY);
		leftCount = m_leftTurret.getPixelWidth();
		rightCount = m_leftTurret.getPixelHeight();		
	}
	
	/**
	 * Scrolls the given turret map by the move offset.
	 */
	public static void fire(int p_turret, app.geometry.Point p_move)
	{			
		if ( p_turret == 0 )
			m_rightTurret.scroll(-(int) (p_move.x * 0.2f), -p_move.y);
		if ( p_turret == 1 )
			m_leftTurret.scroll(-p_move.x, -p_move.y);
	}
	
	/**
	 * Releases the turrets.
	 */
	public static void release()
	{						
		// Needs init first; the fields are null afterwards.
		m_leftTurret.release();
		m_rightTurret.release();				
		m_leftTurret = null;
		m_rightTurret = null;
	}
	
	/**
	 * Intentionally empty.
	 */
	public static void draw()
	{
	}
	
}
