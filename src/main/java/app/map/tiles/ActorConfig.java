/*
 * Holds an actor's route, speed, kind and a scale of 65536, and each construction resets the three
 * shared sizes to 128, 192 and 256.
 */
package app.map.tiles;

public final class ActorConfig {
    PathTrack route;
    int speed;
    int kind;
    int scale;

    public static int SIZE_SMALL;
    public static int SIZE_MEDIUM;
    public static int SIZE_LARGE;

    public ActorConfig(PathTrack route, int kind, int speed) {
        SIZE_SMALL = 128;
        SIZE_MEDIUM = 192;
        SIZE_LARGE = 256;
        this.route = route;
        this.speed = speed;
        this.kind = kind;
        scale = 65536;
    }
}
