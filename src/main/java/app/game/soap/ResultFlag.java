/*
 * Mutable record; count starts at zero and success at false.
 */
package app.game.soap;

public final class ResultFlag {
	public int count;
	public boolean success;
	
	public ResultFlag() {
	}
}
