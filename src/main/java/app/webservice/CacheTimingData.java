/*
 * Holds a timestamp and three short values as a record with public mutable fields.
 */
package app.webservice;

public final class CacheTimingData
{
  public long timestamp;
  public short first, second, third;
}
