/*
 * Two static flags, ready and enabled, both false until assigned.
 */
package app.render;

public final class RenderFlags
{
	
    public static boolean ready;
    public static boolean enabled;

}
