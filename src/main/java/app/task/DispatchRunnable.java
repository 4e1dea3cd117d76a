/*
 * Runnable that calls the task's dispatch(); Task.start runs it on a new thread, and the byte
 * argument is ignored.
 */
package app.task;

final class DispatchRunnable implements Runnable {
   final Task task;

   private DispatchRunnable(Task task) {
      this.task = task;
   }

   DispatchRunnable(Task task, byte unused) {
      this(task);
   }

   @Override
   public final void run() {
      this.task.dispatch();
   }
}
