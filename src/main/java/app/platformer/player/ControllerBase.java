package app.platformer.player;

/** Base class for controller modes. Subclass and override {@code start()} and {@code stop()}. */
public class ControllerBase {

    /** Shared data model. */
    protected UnitModel model;

    /** Controller that owns this mode. */
    protected CameraController behavior;

    /** View built on the shared model. */
    protected CameraView approach;

    /** Hook; does nothing by default. */
    public void start() {   }

    /** Hook; does nothing by default. */
    public void stop() {   }
}
