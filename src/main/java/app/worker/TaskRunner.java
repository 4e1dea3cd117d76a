/*
 * Runnable that Task.start runs on a new thread to deliver a task.
 */
package app.worker;

final class TaskRunner implements Runnable {
	final Task task;

	private TaskRunner(Task task) {
		this.task = task;
	}

	TaskRunner(Task task, byte marker) {
		this(task);
	}

	@Override
	public final void run() {
		this.task.deliver();
	}
}
