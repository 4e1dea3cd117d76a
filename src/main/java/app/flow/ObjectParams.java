package app.flow;

/**
 * Per-object parameters shared by its behaviour and effects: the path it follows, its kind, a
 * delay and its life.
 */
public final class ObjectParams {
    public static int sizeSmall;
    public static int sizeMedium;
    public static int sizeLarge;

    ChannelTrack route;
    int delay;
    int kind;
    int maxLife;

    public ObjectParams(ChannelTrack route, int px, int py) {
        // These statics are overwritten on every construction, so they stay 0 until the first
        // ObjectParams exists.
        sizeSmall = 128;
        sizeMedium = 192;
        sizeLarge = 256;
        this.route = route;
        // The second argument becomes the kind and the third the delay; maxLife starts at 1.0 in
        // 16.16.
        this.delay = py;
        this.kind = px;
        this.maxLife = 65536;
    }
}
