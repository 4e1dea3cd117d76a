/*
 * A single drifting background particle whose position uses units where 65536 spans the 640 by 384
 * screen. reset picks a random kind from 0 to 2, which sets the image pair, the y range and the
 * speed range. follow records a draw offset and moves the particle right by its speed; isOnScreen
 * reports when it has passed two screen widths, and respawn restarts it left of the screen.
 */
package app.game.view;

public final class Particle
{
	/**
	 * Image id pairs per kind; reset takes one entry of the pair.
	 */
	private static int m_fastIds[] = { 980,  981 };
	private static int m_mediumIds[] = { 982, 983 };
	private static int m_slowIds[] = { 984, 985 };
	private app.geometry.Point m_pos;
	private int m_kind;
	private int m_imageId;
	private int m_speed;
	/**
	 * Offset copied in follow and subtracted from the pixel position in draw.
	 */
	private app.geometry.Point m_target;

	/**
	 * Default constructor
	 */
	public Particle()
	{

		// Created before reset so draw works even before the first follow.
		m_target = new app.geometry.Point();

		reset(true);
	}

	private void reset(boolean p_initial)
	{
		// The kind picks both the image pair and the y and speed ranges; any other value leaves no
		// image and falls into the default ranges.
		m_kind = app.currency.tracking.MersenneTwister.nextRange(0,2);
		
		switch ( m_kind )
		{
			case 0:
				m_imageId = m_fastIds[app.currency.tracking.MersenneTwister.nextRange(0,m_fastIds.length - 1)];
				break;
							
			case 1:
				m_imageId = m_mediumIds[app.currency.tracking.MersenneTwister.nextRange(0,m_mediumIds.length - 1)];
				break;
				
			case 2:
				m_imageId = m_slowIds[app.currency.tracking.MersenneTwister.nextRange(0,m_slowIds.length - 1)];
				break;
							
			default:
				// A negative id makes draw skip the particle.
				m_imageId = -1;
		}
				
		// The first spawn scatters x from -32768 to 98304, pixels -320 to 960; respawns start at
		// -32768, half a screen left of the edge.
		int x = p_initial ? app.currency.tracking.MersenneTwister.nextRange(-32768,98304) : -32768;
		
		// Higher kinds get wider y ranges and higher speeds: kind 0 gets 10 to 20, kind 1 20 to
		// 35, others 30 to 40.
		switch ( m_kind )
		{
			case 0:
				m_pos = new app.geometry.Point(x,app.currency.tracking.MersenneTwister.nextRange(-8192,8192));
				m_speed = app.currency.tracking.MersenneTwister.nextRange(10,20);						
				break;
				
			case 1:
				m_pos = new app.geometry.Point(x,app.currency.tracking.MersenneTwister.nextRange(-8192,10922));
				m_speed = app.currency.tracking.MersenneTwister.nextRange(20,35);				
				break;
				
			default:
				m_pos = new app.geometry.Point(x,app.currency.tracking.MersenneTwister.nextRange(-8192,16384));
				m_speed = app.currency.tracking.MersenneTwister.nextRange(30,40);
				break;
		}				
		
	}
	
	/**
	 * ParticleSystem sorts particles by this value.
	 */
	public final int getSpeed()
	{
		return m_speed;
	}
	
	/**
	 * Respawns the particle.
	 */
	public final void respawn()
	{
		// Keeps this object and its m_target; only kind, image, position and speed are drawn anew.
		reset(false);
	}
	
	/**
	 * Stores the draw offset and moves the particle by its speed.
	 */
	public final void follow(app.geometry.Point p_target)
	{
		m_target.x = p_target.x;
		m_target.y = p_target.y;
		// Moves once per call, whatever the frame time.
		m_pos.x += m_speed;			
	}
	
	/**
	 * Checks whether the particle is still on screen.
	 */
	public final boolean isOnScreen()
	{	
		// 131072 is two screen widths, so the particle leaves once its x reaches 1280 pixels.
		return m_pos.x < 131072;
	}
	
	/**
	 * Draws the particle.
	 */
	public final void draw()
	{
		if ( m_imageId > 0 )
		{
			// Worked: pos (32768, 8192) maps to pixels (320, 48) before the offset is subtracted.
			int x = (m_pos.x * 640) >> 16;
			int y = (m_pos.y * 384) >> 16;
			x -= m_target.x;
			y -= m_target.y;
					
			app.render.cache.SpriteCache.drawSprite(m_imageId,x,y);
		}		
	}

}
