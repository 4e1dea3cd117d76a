package app.service;

import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/**
 * Turns a finished sign-in object task into a string task holding the session id.
 */
public final class CallAdapter implements TaskListener {
    QueuedObjectTask endpoint;

    public CallAdapter(QueuedObjectTask endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public final void onDone(QueuedTask task) {
        QueuedStringTask stringTask = (QueuedStringTask) task;
        // The wrapped task is finished before its state is read.
        this.endpoint.finish();

        if (!this.endpoint.isReady()) {
            // On failure the wrapped code and message pass through unchanged.
            stringTask.setError(this.endpoint.getCode(), this.endpoint.getMessage());
        } else {
            SessionInfo si = (SessionInfo) this.endpoint.value;

            // The id is stored globally before the task is marked ready, so listeners see it.
            if (si != null) {
                AppState.sessionId = si.sessionId;
                AppState.session = si;
            }

            stringTask.value = si != null ? si.sessionId : null;
            stringTask.markReady();
        }
    }
}
