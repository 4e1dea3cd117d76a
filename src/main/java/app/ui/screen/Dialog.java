/*
 * Shows a modal popup as a 256x160 panel centred in a 480x320 area, with up to two lower buttons,
 * an optional corner button and an optional wrapped message. Every constructor goes through init,
 * which builds the panel and adds buttons with addButton; the owning screen calls pollResult each
 * frame and reads getPressed once it returns 3.
 */
package app.ui.screen;

import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;

/**
 * A modal popup drawn over the current screen. Built from a centred
 * content panel with up to three buttons and an optional message;
 * screens poll it to find out which button the user pressed.
 */
public final class Dialog
{
	protected Panel axis;
	protected TowerSprite leftButton;
	protected TowerSprite rightButton;
	protected TowerSprite centerButton;
	/**
	 * Shared by all dialogs and rewritten to 256 and 160 by every init.
	 */
	private static int dialogWidth;
	private static int dialogHeight;
	/**
	 * Id the panel reported for the last press; init sets it to -1 until pollResult records one.
	 */
	protected int pressed;
	protected int choice;

	public Dialog()
	{
		this.init(0, 4661, 1, 4662, 2, null);
	}

	public Dialog(String title, String message)
	{
		this.init(0, -1, -1, -1, -1, message);
	}

	public Dialog(String title, String message, int leftIcon, int rightIcon)
	{
		this.init(0, leftIcon, 1, rightIcon, 3, message);
	}

	public Dialog(String title, String message, int leftIcon, int leftResult, int rightIcon, int rightResult)
	{
		this.init(0, leftIcon, leftResult, rightIcon, rightResult, message);
	}

	public final void addButton(int slot, int iconId, int result)
	{
		// A negative icon id adds nothing, which is how the two-argument constructor ends up with
		// no buttons.
		if (iconId >= 0)
		{
			TowerSprite btn = new TowerSprite(true, iconId, 0, 0);
			btn.setColor(1, result);
			// Slot 1 sits at 70% of the width and slot 2 at 30%, both three quarters down: x 179
			// and x 76 at y 120 for a 256x160 panel. Any button already in the slot is removed
			// first, so a second call replaces it.
			if (slot == 1)
			{
				btn.setOffset(this.axis.getWidth() * 7 / 10, this.axis.getHeight() * 3 / 4);
				this.axis.removeChild(this.leftButton);
				this.leftButton = btn;
			}

			if (slot == 2)
			{
				btn.setOffset(this.axis.getWidth() * 3 / 10, this.axis.getHeight() * 3 / 4);
				this.axis.removeChild(this.rightButton);
				this.rightButton = btn;
			}

			if (slot == 3)
			{
				btn.setOffset(this.axis.getWidth(), 0);
				this.axis.removeChild(this.centerButton);
				this.centerButton = btn;
			}

			this.axis.insertChild(btn, true);
		}
	}

	private void init(int initialState, int leftIcon, int leftResult, int rightIcon, int rightResult, String message)
	{
		dialogWidth = 256;
		dialogHeight = 160;
		// Centres the panel: (480-256)/2 = 112 and (320-160)/2 = 80.
		int x = (480 - dialogWidth) / 2;
		int y = (320 - dialogHeight) / 2;
		this.axis = new Panel(0, x, y, dialogWidth, dialogHeight);
		this.addButton(1, leftIcon, leftResult);
		this.addButton(2, rightIcon, rightResult);
		if (message != null)
		{
			// The message box starts 19 in, is 217 wide and 106 tall, filling the upper two thirds
			// above the buttons.
			TextButton textBtn = new TextButton((int) (dialogWidth * 0.075F), 0, (int) (dialogWidth * 0.85F), dialogHeight * 2 / 3, 0, message, 1);
			textBtn.multiline = true;
			textBtn.shadow = true;
			this.axis.addChild(textBtn);
		}

		this.pressed = -1;
	}

	// Returns 3 once a button was pressed; the "no event" codes pass through unchanged.
	public final int pollResult()
	{
		int itemId = this.axis.update();

		if (itemId != 16777215 && itemId != 16777214)
		{
			this.pressed = itemId;
			itemId = 3;
		}

		return itemId;
	}

	public final void setChoice(int id)
	{
		this.choice = id;
	}

	public final int getPressed()
	{
		return this.pressed;
	}

	public final int getChoice()
	{
		return this.choice;
	}

	public final void dispose()
	{
		if (this.axis != null)
		{
			this.axis.dispose(true);
		}

		this.axis = null;
		this.leftButton = null;
		this.rightButton = null;
		this.centerButton = null;
	}

	public final void refresh()
	{
		this.axis.draw();
	}
}
