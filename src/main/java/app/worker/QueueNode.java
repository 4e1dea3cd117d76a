/*
 * Singly linked node that TaskQueue uses to keep tasks in order.
 */
package app.worker;

final class QueueNode {
    public Task task;
    public QueueNode next;
    final TaskQueue owner;

    QueueNode(TaskQueue owner) {
        this.owner = owner;
    }
}
