/*
 * Hooks that Task uses: enqueue() from start() and dispatchAfterQueue() from cancel().
 */
package app.task;

public interface TaskScheduler {
   void dispatchAfterQueue(Task task);

   void enqueue(Task task);
}
