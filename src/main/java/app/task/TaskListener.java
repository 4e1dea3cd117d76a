/*
 * Callback that Task.dispatch() invokes with the task, on whichever thread dispatches it.
 */
package app.task;

public interface TaskListener {
   void onFinished(Task task);
}
