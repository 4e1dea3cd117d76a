package app.ui.screen;

import app.render.TextLayout;
import app.ui.draw.PointF;
import app.ui.widget.Fader;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.Widget;

/**
 * Base class for full screens. It owns a layout Panel, an optional title
 * label, an overlay Dialog, and a Fader for fade-in/out effects.
 * Subclasses override update() to draw their content, and onChoice() to
 * react to dialog button presses.
 */
public class Screen
{
	protected static int contentWidth;
	protected static int contentHeight;
	protected TextButton label;
	protected Panel layout;
	protected Dialog dialog;
	protected Fader timer;
	protected boolean transitioning;
	private boolean active;

	public Screen()
	{
		// Content is 352x224.
		contentWidth = 22 * 16;
		contentHeight = 14 * 16;
		this.active = false;
	}

	// Handles this screen's input; subclasses override to add behaviour.
	public int handleInput()
	{
		int action = 0;

		if (this.dialog == null)
		{
			action = this.layout.update();
		}
		else
		{
			// While a dialog is open, the layout still updates with every TouchTracker query
			// returning false. The flag is cleared before the dialog polls, so only the dialog
			// gets input. The returned action stays 0.
			TouchTracker.inputBlocked = true;
			this.layout.update();
			TouchTracker.inputBlocked = false;

			if (this.dialog.pollResult() == 3)
			{
				// onChoice runs before dismissDialog() drops the dialog.
				this.onChoice(this.dialog.getPressed());
				this.dismissDialog();
			}
		}

		return action;
	}

	protected final void initLayout()
	{
		this.init(0, contentWidth, contentHeight, null);
	}

	protected final void initWithTitle(String title)
	{
		this.init(0, contentWidth, contentHeight, title);
	}

	protected final void endTransition(boolean transitioning)
	{
		this.transitioning = false;
	}

	protected final void init(int x, int width, int height, String title)
	{
		this.active = true;
		// Centred in a 480x320 area. For 352x224 that gives 64 and 48.
		int left = (480 - width) / 2;
		int top = (320 - height) / 2;
		this.layout = new Panel(0, left, top, width, height);
		if (title != null && title.length() > 0)
		{
			int rowHeight = 16;
			// The label width is whole rows: text 100 wide gives 2.5 + 6.25 = 8.75, truncated to
			// 8, times 16 = 128.
			int labelWidth = (int) (2.5F + (float) TextLayout.measureWidth(title, 1) / (float) rowHeight) * rowHeight;
			int labelX = (width - labelWidth) / 2;
			Panel titlePanel = new Panel(2, labelX, rowHeight / 2, labelWidth, rowHeight);
			this.label = new TextButton(0, 0, labelWidth, rowHeight + 1, 0, title, 1);
			titlePanel.addChild(this.label);
			this.addElement(titlePanel);
		}

		this.timer = new Fader();
	}

	public final void showDialog(Dialog dialog)
	{
		this.dialog = dialog;
		this.timer.reset(500);
	}

	public final void addElement(Widget widget)
	{
		this.layout.addChild(widget);
	}

	protected final void removeElement(Widget widget)
	{
		this.layout.removeChild(widget);
	}

	// Called when the player picks a dialog option; subclasses override to react to it.
	protected void onChoice(int choice)
	{
	}

	// Draws the screen shifted horizontally by dx, then restores its position.
	public final void scroll(int dx, int dy)
	{
		// The stored position is restored after drawing, so the offset applies only to this
		// frame's draw.
		PointF pos = this.layout.getPosition();
		this.layout.setAbsolutePosition((int) (pos.posX + dx), (int) (pos.posY + 0.0F));
		this.update();
		this.layout.setPosition(pos);
	}

	public final void setTitle(String title)
	{
		if (this.label != null)
		{
			this.label.label = title;
		}
	}

	public void close()
	{
		if (this.layout != null)
		{
			this.layout.dispose(true);
		}

		// After close(), layout and timer are null. handleInput() and update() must not be called
		// again.
		this.layout = null;
		if (this.dialog != null)
		{
			this.dialog.dispose();
		}

		this.dialog = null;
		this.timer = null;
		this.label = null;
		this.active = false;
	}

	// Draws the screen each frame; subclasses may override.
	public void update()
	{
		// While transitioning, the layout and fader are skipped but an open dialog is still drawn.
		if (!this.transitioning)
		{
			this.layout.draw();
			this.timer.draw();
		}

		if (this.dialog != null)
		{
			this.dialog.refresh();
		}
	}

	public final void dismissDialog()
	{
		// Does nothing after close(). The fade starts only if a dialog was actually showing.
		if (this.active)
		{
			if (this.dialog != null && this.timer != null)
			{
				this.timer.startFade(250);
			}

			if (this.dialog != null)
			{
				this.dialog.dispose();
			}
			this.dialog = null;
			TouchTracker.clearAll();
		}
	}

	public final boolean isShowingDialog()
	{
		return this.dialog != null;
	}
}
