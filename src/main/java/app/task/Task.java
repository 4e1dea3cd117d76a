/*
 * Tracks a unit of work through a numeric state and hands it to its listener when started or
 * cancelled. start() picks where the listener runs: on the calling thread when dispatchDirect is
 * set, through the scheduler when one is set, and otherwise on a new thread. Completion is
 * recorded by markSucceeded() or setResult(), each of which wakes threads blocked in await(). The
 * listener must be set before start() or cancel(), because dispatch() calls it without a check.
 */
package app.task;

public class Task {
   protected TaskListener listener;
   protected TaskScheduler scheduler;
   // 0 new, 1 started, 2 succeeded, 3 finished with a result code, 4 cancelled
   protected int state = 0;
   protected int resultCode = 0;
   protected String message = "";
   protected boolean dispatchDirect = false;

   public static boolean isTaskFinished(Task task) {
      boolean finished;
      if(task != null && task.isFinished()) {
         finished = true;
      } else {
         finished = false;
      }

      return finished;
   }

   public final int getResultCode() {
      return this.resultCode;
   }

   public final String getMessage() {
      return this.message;
   }

   public final void dispatch() {
      this.listener.onFinished(this);
   }

   public final synchronized void setResult(int code, String text) {
      this.message = text;
      this.resultCode = code;
      this.state = 3;
      this.notifyAll();
   }

   public final synchronized void setListener(TaskListener newListener) {
      this.listener = newListener;
   }

   public final synchronized void setScheduler(TaskScheduler newScheduler) {
      this.scheduler = newScheduler;
   }

   public final void setDispatchDirect(boolean direct) {
      this.dispatchDirect = direct;
   }

   public final boolean isFinished() {
      boolean finished;
      // Only states 2 and 3 count as finished; a cancelled task (4) does not.
      if(this.state != 2 && this.state != 3) {
         finished = false;
      } else {
         finished = true;
      }

      return finished;
   }

   public final synchronized void cancel() {
      this.state = 4;
      // With a scheduler set, its dispatchAfterQueue() decides when the listener runs; without
      // one, the listener runs at once on the cancelling thread.
      if(this.scheduler != null) {
         this.scheduler.dispatchAfterQueue(this);
      } else {
         this.dispatch();
      }

   }

   public final boolean isSucceeded() {
      boolean succeeded;
      if(this.state == 2) {
         succeeded = true;
      } else {
         succeeded = false;
      }

      return succeeded;
   }

   public final synchronized void start() {
      this.state = 1;
      if(this.dispatchDirect) {
         this.dispatch();
      } else if(this.scheduler != null) {
         this.scheduler.enqueue(this);
      } else {
         (new Thread(new DispatchRunnable(this, (byte)0))).start();
      }

   }

   public final synchronized void markSucceeded() {
      this.state = 2;
      this.notifyAll();
   }

   public final synchronized void await() {
      // Waits for state 2 or 3. cancel() neither sets these states nor notifies, and an
      // interruption ends the wait early, so the task may still be unfinished when this returns.
      while(this.state != 2) {
         if(this.state != 3) {
            try {
               this.wait();
            } catch (Exception e) {
               break;
            }

            continue;
         }
         break;
      }

   }
}
