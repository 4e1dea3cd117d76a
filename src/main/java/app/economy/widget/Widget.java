package app.economy.widget;

public class Widget {
	// Truly static: one text queue shared across every widget.
	public static TextQueue textQueue;
	protected boolean active;

	public Widget() {
		this.activate();
	}

	public void update(int deltaMs) {
	}

	public void render() {
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Also creates the shared text queue on first use, so any constructed widget leaves textQueue
	 * non-null.
	 */
	public final void activate() {
		this.active = true;
		if (textQueue == null) {
			textQueue = new TextQueue();
		}
	}
}
