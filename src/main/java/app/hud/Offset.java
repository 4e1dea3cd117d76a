/*
 * Holds a mutable pair of integer x and y offsets.
 */
package app.hud;

public final class Offset 
{
	public int offsetX;
	public int offsetY;
	  
	public Offset(int x, int y)
	{
		this.offsetX = x;
		this.offsetY = y;
	  }
}
