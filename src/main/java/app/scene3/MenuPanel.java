/*
 * Lays out a vertical stack of slot images with a footer image below, and fades them together with
 * one Interpolator. setSlots builds one Camera per slot type. layout stacks those cameras using
 * heights indexed by slot type, then places the footer. hitTest checks the same cameras. tick must
 * run each frame for the fade and the button transitions to progress.
 */
package app.scene3;

import app.ease.Interpolator;
import app.economy.GameState;
import app.viewport2.Camera;

public final class MenuPanel {
	private int[] slotTypes;
	private boolean centered;
	private Interpolator timer;
	private Camera[] buttons;
	private Camera footer;

	private static int baseY;
	private static boolean initialized = false;

	public MenuPanel(boolean center, boolean compact) {
		MenuPanel.loadConstants();
		timer = new Interpolator(0, 15);
		slotTypes = new int[0];
		buttons = new Camera[0];
		centered = center;
		// spriteIds is static and shared by all panels, so 2081 is this panel's footer only.
		footer = new Camera(compact ? 2081 : spriteIds[11]);
		footer.setFrameSize(baseY + 58, baseY + 91);
	}

	private static int[] heights = new int[] {
		20, // 1
		20, // 2
		20, // 3
		20, // 4
		20, // 5
		20, // 6
		20, // 7
		20, // 8
		20, // 9
		20, // 10
		20, // 11
		30, // 12
	};

	/**
	 * This runs once per process. The static heights table is halved on first use only when
	 * GameState.paused is set, so every later panel reuses the already halved values.
	 */
	private static void loadConstants() {
		if (!initialized) {
			initialized = true;
			baseY = 46;
			if (GameState.paused) {
				for (int i = 0; i < heights.length; i++) heights[i] = heights[i] / 2;
			}
		}
	}

	private static int[] spriteIds = new int[] {
		2114, 2118, 2122, 2112, 2120, 2115, 2113, 2119, 2116, 2121, 2117, 2123
	};

	public final void tick(int deltaTime) {
		timer.advance();

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].finishTransition();
		}
	}

	public final void layout(int x, int y) {
		// Worked example, unpaused, not centered, slotTypes {0, 11}: panelHeight is 30 + 20 + 30 =
		// 80, so drawing starts at y - 80. Slot 1 sits there with x offset -1 and slot 0 at y - 50
		// with +1. After the footer step, currentY reaches y.
		int panelHeight = heights[11];

		// count all images
		for (int i = 0; i < slotTypes.length; i++) {
			panelHeight += heights[slotTypes[i]];
		}

		// draw all images
		int currentY = -1;
		int activeIndex = -1;

		if (centered) currentY = y - (panelHeight / 2);

		else currentY = y - panelHeight;

		if (slotTypes.length > 0) {
			for (int i = slotTypes.length - 1; i >= 0; i--) {
				int offsetX = i % 2 == 0 ? 1
					: -1;
				buttons[i].setFocusPosition(x + offsetX, currentY);
				buttons[i].alpha = timer.value;
				buttons[i].drawAtOrigin();
				currentY += heights[slotTypes[i]];
				// Because the loop runs downward, this ends up holding the lowest index whose type
				// is 8 or more.
				activeIndex = slotTypes[i] >= 8 ? i : activeIndex;
			}
		}

		currentY += heights[11];
		footer.alpha = timer.value;
		footer.setFocusPosition(x, currentY);
		footer.drawAtOrigin();

		if (activeIndex >= 0) { // draw the last slot of type 8 or higher again on top
			buttons[activeIndex].drawAtOrigin();
		}
	}

	public final void setDimmed(boolean value) {
		if (value) {
			timer.setTarget(255);
		} else {
			timer.setTarget(0);
		}
	}

	public final void setSlots(int[] types) {
		slotTypes = new int[types.length];
		buttons = new Camera[types.length];

		for (int i = 0; i < types.length; i++) {
			slotTypes[i] = types[i];
			buttons[i] = new Camera(spriteIds);
			buttons[i].selectFrame(types[i]);
			buttons[i].setFrameSize(baseY + 42, baseY + 38);
		}
	}

	public final boolean hitTest(int x, int y) {
		boolean active = false;

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null) continue;
			if (buttons[i].contains(x, y)) {
				active = true;
				return active;
			}
		}

		if (footer.contains(x, y)) active = true;
		return active;
	}
}
