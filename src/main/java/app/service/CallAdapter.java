/*
 * Completes a string task from a sign-in object task. After finish() on the sign-in, it either
 * copies the sign-in's error or stores the session in AppState and uses the session id as the
 * string value.
 */
package app.service;

import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

public final class CallAdapter implements TaskListener {
    QueuedObjectTask signInTask;

    public CallAdapter(QueuedObjectTask signInTask) {
        this.signInTask = signInTask;
    }

    @Override
    public final void onDone(QueuedTask task) {
        QueuedStringTask stringTask = (QueuedStringTask) task;
        this.signInTask.finish();

        if (!this.signInTask.isReady()) {
            stringTask.setError(this.signInTask.getCode(), this.signInTask.getMessage());
        } else {
            SessionInfo session = (SessionInfo) this.signInTask.value;

            // A ready sign-in without a session leaves the stored session unchanged and yields a
            // null id.
            if (session != null) {
                AppState.sessionId = session.sessionId;
                AppState.session = session;
            }

            stringTask.value = session != null ? session.sessionId : null;
            stringTask.markReady();
        }
    }
}
