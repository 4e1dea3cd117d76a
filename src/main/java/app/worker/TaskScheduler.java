/*
 * How Task hands itself off: enqueue from start, runAfterDrain from complete.
 */
package app.worker;

public interface TaskScheduler {
    void runAfterDrain(Task task);

    void enqueue(Task task);
}
