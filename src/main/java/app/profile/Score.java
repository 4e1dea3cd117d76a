/*
 * Score for one leaderboard key. Visibility is 1 when unlocked and 0 otherwise. setValue stores
 * the value and marks it submitted for saving.
 */
package app.profile;

public final class Score {
     String key;
     int visibility;
     long value;
     boolean submitted;

     public Score(String key, boolean unlocked) {
          this.key = key;
          if(unlocked) {
               visibility = 1;
          }
          else {
               visibility = 0;
          }
     }

     public final void setValue(long value) {
          this.value = value;
          submitted = true;
     }
}
