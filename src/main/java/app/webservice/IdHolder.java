/*
 * Wraps a single mutable int id, which starts at zero.
 */
package app.webservice;

public final class IdHolder
{
	public int id;
}
