/*
 * Holds one enabled flag and seven integer settings as public mutable fields.
 */
package app.webservice;

public final class ItemSlotData
{
  public boolean enabled;
  public int level, cost, count, kind, cooldown, limit, bonus;
}
