/*
 * Holds a name, one Trophy per TrophyData entry and one Score per LeaderboardData entry, all built
 * from those static tables at construction. The tables must be loaded first, or the profile gets
 * no entries. findTrophy and findScore scan linearly and return the first entry with an equal key,
 * or null. ProfileStore uses them to reattach saved progress to a freshly built profile.
 */
package app.profile;

public final class Profile {
     protected Trophy[] trophies;
     protected Score[] scores;
     protected String name;

     public Profile(String name) {
          this.name = name;

          int trophyCount = (TrophyData.keys != null) ? TrophyData.keys.length : 0;
          trophies = new Trophy[trophyCount];
          for(int i = 0; i < trophies.length; i++) {
               // The trophy tables are read by the same index, so ids and pointValues must be at
               // least as long as keys.
               trophies[i] = new Trophy(TrophyData.keys[i],
                       TrophyData.ids[i],
                       TrophyData.pointValues[i]);
          }

          int leaderboardCount = (TrophyData.keys != null) ? LeaderboardData.names.length : 0;
          scores = new Score[leaderboardCount];
          for(int i = 0; i < scores.length; i++) {
               scores[i] = new Score(LeaderboardData.names[i],
                       LeaderboardData.unlocked[i]);
          }
     }

     public final Trophy findTrophy(String key) {
          Trophy trophy = null;
          for(int i = 0; i < trophies.length; i++) {
               if(trophies[i].key.equals(key)) {
                    trophy = trophies[i];
                    break;
               }
          }
          return trophy;
     }

     public final Score findScore(String key) {
          Score score = null;
          for(int i = 0; i < scores.length; i++) {
               if(scores[i].key.equals(key)) {
                    score = scores[i];
                    break;
               }
          }
          return score;
     }

     public final String getName() {
          return name;
     }

     public final Trophy[] getTrophies() {
          return trophies;
     }

     public final Score[] getScores() {
          return scores;
     }
}
