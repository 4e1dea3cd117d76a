/*
 * Owns a fixed set of ten particles kept in ascending speed order. init creates and sorts them;
 * update derives one base point from the given width and height, hands it to every particle as its
 * draw offset while advancing it, respawns those that left the screen, and re-sorts after the
 * pass. draw paints in array order, so slower particles lie under faster ones. After release, init
 * must run before update or draw.
 */
package app.game.view;

public final class ParticleSystem
{
	private static Particle m_particles[];
	private static int m_particleCount = 10;
	private static app.geometry.Point m_tempPos;
	private static app.geometry.Point m_basePos;
	/**
	 * Subtracted from the base y; halved once when pendingSync is set.
	 */
	private static int m_heightOffset = 0;
	private static boolean m_initialized = false;
	
	/**
	 * Initializes the particle system
	 */
	public static void init()
	{				
		// The guard stops repeated init calls from dividing again; the particles are recreated on
		// every call.
		if ( !m_initialized )
		{
			m_initialized = true;
			
			if ( app.currency.tracking.ServiceConfig.pendingSync )
				m_heightOffset /= 2;			
		}
		
		m_particles = new Particle[m_particleCount];
		
		for (int i = 0; i < m_particleCount; i++)
			m_particles[i] = new Particle();
					
		sortParticles();	
	
		m_tempPos = new app.geometry.Point();
		m_basePos = new app.geometry.Point();
	}
	
	/**
	 * Updates the particle system.
	 */
	public static void update(int p_width, int p_height)
	{
		// Worked: update(640, 384) gives base (160, 364), since 364.8 truncates.
		m_tempPos.x = (int) (p_width * 0.25f);
		m_tempPos.y = (int) (p_height * 0.95f);
		m_basePos.x = m_tempPos.x;
		m_basePos.y = m_tempPos.y - m_heightOffset;
					
		boolean resorted = false;
		for (int i = 0; i < m_particleCount; i++)
		{
			m_particles[i].follow(m_basePos);							
			
			if ( !m_particles[i].isOnScreen() )
			{
				// respawn draws a new speed, which can break the sort order.
				m_particles[i].respawn();
						
				resorted = true;
			}
		}			
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortParticles();
	}
	
	
	/**
	 * Sorts the particles by speed.
	 */
	private static void sortParticles()
	{

		// Bubble sort: passes repeat until none swaps; only a strictly smaller speed moves, so
		// equal speeds keep their order, and an array of 0 or 1 entries ends after one pass.
		boolean mod = true;
		
		while ( mod )
		{
			mod = false;
			
			for (int i = 1; i < m_particles.length; i++)
			{
				if ( m_particles[i].getSpeed() < m_particles[i-1].getSpeed() )
				{
					Particle p_temp = m_particles[i-1];
					m_particles[i-1] = m_particles[i];
					m_particles[i] = p_temp;		
					mod = true;
				}
			}
		}
	}
	
	/**
	 * Releases the particle system.
	 */
	public static void release()
	{
		for (int i = 0; i < m_particles.length; i++)
			m_particles[i] = null;
		
		m_particles = null;
		m_tempPos = null;
		m_basePos = null;
	}
	
	/**
	 * Draws the particle system.
	 */
	public static void draw()
	{
		// Loops use m_particleCount, which matches the array size made in init.
		for (int i = 0; i < m_particleCount; i++)
			m_particles[i].draw();			
	}
	
	
}
