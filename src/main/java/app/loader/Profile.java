/*
 * Represents a player's profile whose achievement and highscore lists are created at construction
 * from the static AchievementData and HighscoreData tables, so later changes to those tables do
 * not reach existing profiles. Lookups scan linearly by name and return null when nothing matches,
 * including for a null argument. The getters return the internal arrays themselves.
 */
package app.loader;

public final class Profile {
    protected String name;
    protected Achievement[] achievements;
    protected Highscore[] highscores;

    public Profile(String name) {
        this.name = name;
        achievements = new Achievement[AchievementData.classNames != null ? AchievementData.classNames.length : 0];
        for (int i = 0; i < achievements.length; i++)
            achievements[i] = new Achievement(AchievementData.classNames[i], AchievementData.gameIds[i], AchievementData.points[i]);

        // The highscore count comes from HighscoreData.names, which holds one entry after
        // HighscoreData.init.
        highscores = new Highscore[AchievementData.classNames != null ? HighscoreData.names.length : 0];
        for (int i = 0; i < highscores.length; i++)
            highscores[i] = new Highscore(HighscoreData.names[i], HighscoreData.enabled[i]);
    }

    public final Achievement findAchievement(String className) {
        for (int i = 0; i < achievements.length; i++)
            if (achievements[i].className.equals(className))
                return achievements[i];
        return null;
    }

    public final Highscore findHighscore(String id) {
        for (int i = 0; i < highscores.length; i++)
            if (highscores[i].id.equals(id))
                return highscores[i];
        return null;
    }

    public final String getName() {
            return name;
    }

    public final Achievement[] getAchievements() {
            return achievements;
    }

    public final Highscore[] getHighscores() {
            return highscores;
    }
}
