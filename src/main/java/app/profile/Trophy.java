/*
 * Trophy holding a key, id, points and progress. It is complete only when progress equals 100.
 */
package app.profile;

public final class Trophy {
    public int id;
    public String key;
    public int points;
    int progress;
    
    public Trophy(String key2, int id2, int points2) {
        key = key2;
        id = id2;
        points = points2;
    }

    public final boolean isComplete() {
        return progress == 100.0f;
    }

}
