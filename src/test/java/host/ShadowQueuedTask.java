package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.tasks.QueuedTask;

/**
 * A server call the game starts during a frame (Host.frame) starts once the frame is over, so that
 * its answer comes in at the same frame on each run, never within the frame that sent it.
 */
@Implements(QueuedTask.class)
public class ShadowQueuedTask {
    static boolean framing;
    private static final List<QueuedTask> deferred = new ArrayList<QueuedTask>();
    @RealObject
    private QueuedTask task;

    @Implementation
    protected void start() {
        if (framing && !reflector(Task.class, task).getImmediate())
            deferred.add(task);
        else
            reflector(Task.class, task).start();
    }

    static void startDeferred() {
        framing = false;
        for (QueuedTask task : deferred)
            reflector(Task.class, task).start();
        deferred.clear();
    }

    @ForType(QueuedTask.class)
    interface Task {
        @Direct
        void start();

        @Accessor("immediate")
        boolean getImmediate();
    }
}
