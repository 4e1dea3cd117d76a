/*
 * Records one highscore table's id, a status of 1 or 0 taken from enabled, and a score that
 * setScore marks as submitted.
 */
package app.loader;

public final class Highscore {
    String id;
    int status;
    long score;
    boolean submitted;

    public Highscore(String id, boolean enabled) {
        this.id = id;
        this.status = enabled ? 1 : 0;
    }

    public final void setScore(long score) {
        this.score = score;
        submitted = true;
    }
}
