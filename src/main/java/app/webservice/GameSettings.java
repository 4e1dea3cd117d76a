/*
 * Reads the settings section element by element into one GameSettings object with numeric fields.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class GameSettings
{
  public long cacheHash;
  public int crownsPerScore, rubysPerScore, sapphiresPerScore;
  public int buildTimeCosts;
  public int concertRetries, concertCooldownTime;
  
  /**
   * Returns null for a null parser. Otherwise each recognised element overwrites its field, so a
   * repeated element keeps its last value.
   */
  public static GameSettings parse(MarkupParser mp)
  {
    if (mp == null)
      return null;
    
    GameSettings gs = new GameSettings();
    while (mp.parseNext())
    {
      String name = mp.getName();
      // CacheHash is read as a long and the rest as ints, so out-of-range or non-numeric text
      // throws NumberFormatException. The BuildTimeCostsItems element fills buildTimeCosts.
      if (name.equals("CacheHash"))
        gs.cacheHash = Long.parseLong(mp.getContent());
      else if (name.equals("CrownsPerScore"))
        gs.crownsPerScore = Integer.parseInt(mp.getContent());
      else if (name.equals("RubysPerScore"))
        gs.rubysPerScore = Integer.parseInt(mp.getContent());
      else if (name.equals("SapphiresPerScore"))
        gs.sapphiresPerScore = Integer.parseInt(mp.getContent());
      else if (name.equals("BuildTimeCostsItems"))
        gs.buildTimeCosts = Integer.parseInt(mp.getContent());
      else if (name.equals("ConcertRetries"))
        gs.concertRetries = Integer.parseInt(mp.getContent());
      else if (name.equals("ConcertCooldownTime"))
        gs.concertCooldownTime = Integer.parseInt(mp.getContent());
    }
    
    return gs;
  }
}
