/*
 * First-in first-out scheduler that runs queued tasks one at a time on a single daemon worker
 * thread. enqueue() appends a node to the head-tail list and starts the worker on first use. The
 * worker's run() loop takes tasks through takeNext(), which waits while the list is empty, and
 * dispatches each one. All list changes happen under the queue's monitor, and each removal
 * notifies so that dispatchAfterQueue() can check again.
 */
package app.task;

public final class TaskQueue implements TaskScheduler, Runnable {
   private QueueNode head;
   private Thread worker;
   private QueueNode tail;
   private boolean stopped = false;

   // Blocks until a queued task is available; returns null if interrupted.
   private synchronized Task takeNext() {
      Task task = null;

      try {
         while(!this.stopped) {
            task = this.pollHead();
            if(task != null) {
               return task;
            }

            this.wait();
         }
      } catch (InterruptedException e) {
         ;
      }

      return task;
   }

   private synchronized void startWorker() {
      if(this.worker == null) {
         this.worker = new Thread(this);
         this.worker.setDaemon(true);
         this.worker.start();
      }

   }

   private synchronized Task pollHead() {
      Task task = null;
      if(this.head != null) {
         QueueNode node = this.head;
         // Removing the only node clears tail as well, so the next enqueue sees an empty list and
         // sets both ends.
         if(this.head == this.tail) {
            this.tail = null;
            this.head = null;
         } else {
            this.head = this.head.next;
         }

         this.notifyAll();
         task = node.task;
      }

      return task;
   }

   private synchronized void clearWorker() {
      this.worker = null;
   }

   @Override
   public final synchronized void dispatchAfterQueue(Task task) {
      interrupted: {
         try {
            // An empty list means every task has been taken, not that the last dispatch has
            // returned. The task then runs on the caller's thread while the monitor is held, so
            // enqueue blocks until it returns. An interrupt skips the wait and dispatches anyway.
            while(this.head != null && !this.stopped) {
               this.wait();
            }
         } catch (InterruptedException e) {
            break interrupted;
         }

         task.dispatch();
         return;
      }

      task.dispatch();
   }

   @Override
   public final synchronized void enqueue(Task task) {
      this.startWorker();
      QueueNode node = new QueueNode(this);
      node.task = task;
      if(this.head == null) {
         this.tail = node;
         this.head = node;
      } else {
         this.tail.next = node;
         this.tail = node;
      }

      this.notifyAll();
   }

   @Override
   public final void run() {
      while(!this.stopped) {
         Task task = this.takeNext();
         if(task != null) {
            task.dispatch();
         }
      }

      this.clearWorker();
   }
}
