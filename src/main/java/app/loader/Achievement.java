/*
 * Holds one achievement's class name, game id, points and progress; it counts as complete only
 * when progress equals exactly 100.
 */
package app.loader;

public final class Achievement {
    public int gameId;
    public String className;
    public int points;
    int progress;

    public Achievement(String className, int gameId, int points) {
        this.className = className;
        this.gameId = gameId;
        this.points = points;
    }

    public final boolean isComplete() {
        return (double) progress == 100.0;
    }
}
