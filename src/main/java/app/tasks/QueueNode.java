/*
 * One link of TaskQueue's singly linked FIFO list; next is null at the tail.
 */
package app.tasks;

final class QueueNode {
    public QueuedTask task;
    public QueueNode next;

    final TaskQueue owner;

    QueueNode(TaskQueue owner) {
        this.owner = owner;
    }
}
