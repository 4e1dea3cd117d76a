/*
 * Singly linked node that TaskQueue chains from its head to its tail.
 */
package app.task;

final class QueueNode {
   public Task task;
   public QueueNode next;
   final TaskQueue owner;

   QueueNode(TaskQueue queue) {
      this.owner = queue;
   }
}
