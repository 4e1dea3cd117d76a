/*
 * Callback that Task.deliver invokes, passing the delivered task.
 */
package app.worker;

public interface CompletionListener {
    void onComplete(Task task);
}
