package dk.torlatro.android;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;

import java.util.ArrayList;

/**
 * Base of the game's GL view: a GLSurfaceView that is its own renderer. Part of the platform layer
 * that the first commit lacks; written from its callers. The subclass picks the EGL config and
 * then calls setRenderer(this) itself.
 *
 * Under Robolectric there is no EGL, so the view is headless: setRenderer keeps the renderer
 * without starting a GL thread, queueEvent queues the event, and the host calls surfaceUp and
 * frame in the GL thread's place.
 */
public abstract class PMGLSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
    /** True when running under Robolectric. */
    public static final boolean HEADLESS = "robolectric".equals(Build.FINGERPRINT);

    private Renderer renderer;
    private final ArrayList<Runnable> events = new ArrayList<Runnable>();

    public PMGLSurface(Context context) {
        super(context);
    }

    public abstract boolean isPaused();

    public abstract void setPaused(boolean paused);

    /** The activity is being destroyed. */
    public abstract void onActivityDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public void setRenderer(Renderer renderer) {
        if (HEADLESS)
            this.renderer = renderer;
        else
            super.setRenderer(renderer);
    }

    @Override
    public void queueEvent(Runnable event) {
        if (HEADLESS) {
            synchronized (events) {
                events.add(event);
            }
        } else
            super.queueEvent(event);
    }

    /** Headless: the surface was created with the given size. */
    public void surfaceUp(int width, int height) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Headless: runs the queued events, then draws one frame. */
    public void frame() {
        Runnable[] queued;
        synchronized (events) {
            queued = events.toArray(new Runnable[events.size()]);
            events.clear();
        }
        for (Runnable event : queued)
            event.run();
        renderer.onDrawFrame(null);
    }
}
