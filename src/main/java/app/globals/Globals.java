package app.globals;

/**
 * Shared mutable state: a phase number, a paused flag and a bonus.
 */
public final class Globals
{
	public static int phase = 0;
	public static boolean paused = false;
	public static int bonus = 0;
}
