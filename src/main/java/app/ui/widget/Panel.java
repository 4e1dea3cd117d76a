/*
 * Widget whose draw first paints a frame chosen by mode, then the widget's own content: mode 0 a
 * panel, 1 the alternate panel with its size rounded to multiples of 32, 2 a horizontal bar of the
 * width only; any other mode, including the four-argument constructor's -1, paints no frame.
 */
package app.ui.widget;

import app.ui.draw.PanelDrawer;

public final class Panel extends Widget {
	int mode;

	public Panel(int x, int y, int width, int height) {
		super(x, y, width, height);
		mode = -1;
		applyMode(mode);
	}

	public Panel(int mode, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.mode = -1;
		applyMode(mode);
	}

	private void applyMode(int mode) {
		this.mode = mode;
		if (mode == 1) {
			// Round the size to the nearest multiple of 32
			setWidth(((getWidth() + 16) / 32) * 32);
			setHeight(((getHeight() + 16) / 32) * 32);
		}
	}

	@Override
	public final void draw() {
		switch (mode) {
			case 2:
				PanelDrawer.drawHBar(getLeft(), getTop(), getWidth());
				break;
			case 0:
				PanelDrawer.drawPanel(getLeft(), getTop(), getWidth(), getHeight());
				break;
			case 1:
				PanelDrawer.drawPanelAlt(getLeft(), getTop(), getWidth(), getHeight());
				break;
			default:
				break;
		}
		super.draw();
	}
}
