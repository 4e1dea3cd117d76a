/*
 * Runs a text panel through a state machine kept in static fields: -1 hidden, 0 waiting for the
 * active motion, 1 revealing text, 2 full text shown, 3 confirmed by a key, 4 ended by the dwell
 * timer, 5 sliding out. update must run once per frame. It steps activeTransition by
 * FrameTimer.frameRate and moves the state on. draw places a marker at the motion's position and
 * the revealed part of each text line. resetLevel hides the panel, beginExit starts the slide-out,
 * and the is* queries read the state.
 */
package app.animation2;

import app.game.logic.state.EaseMotion;
import app.game.logic.state.MotionBase;
import app.game.logic.state.SpringMotion;
import app.font.Effects;
import app.font.Screen;

public final class LevelScreen {
	private static SpringMotion gameTuning = new SpringMotion();
	private static EaseMotion slideTransition = new EaseMotion();
	private static int state = -1;
	private static int scrollTimer;
	private static int maxProgress;
	private static String levelText;
	/**
	 * Character offsets into levelText where each drawn line starts; draw expects them in
	 * ascending order.
	 */
	private static int[] textLineStarts;
	private static int progress;
	private static int levelIndex;
	private static int playerSide;
	private static int panelOffset;
	private static MotionBase activeTransition = null;
	private static int dwellTimer;
	private static int inputFlags;

	public static void clearText() {
		textLineStarts = null;
		levelText = null;
	}

	public static void resetLevel(int playerOffset, int side) {
		// Value 3 sets both bits: bit 1 lets up or fire skip the reveal and confirm, bit 2 lets
		// dwellTimer end state 2.
		inputFlags = 3;
		levelIndex = playerOffset;
		playerSide = side;
		state = -1;
		gameTuning.stiffness = 26000;
		gameTuning.damping = 23000;
		gameTuning.maxOffset = 7500000;
		// Only sides 0 and 1 set panelOffset; any other side keeps the previous value.
		switch (playerSide) {
			case 0: {
				panelOffset = 242;
				break;
			}
			case 1: {
				panelOffset = 218;
				break;
			}
		}
	}

	public static boolean isActive() {
		return state != -1;
	}

	public static void beginExit() {
		state = 5;
		activeTransition = slideTransition;
		switch (levelIndex) {
			case 0: {
				// The end coordinate is panelOffset negated in 16.16: side 0 gives -(242 << 16).
				int n = -(panelOffset << 16);
				activeTransition.setup(PhysicsConstants.viewWidthFixed, 8519680,
						PhysicsConstants.viewWidthFixed, n);
				break;
			}
			case 1: {
				// Addition binds tighter than the shift, so this is (panelOffset + 752) << 16:
				// side 0 gives 994 << 16.
				int n = panelOffset + 752 << 16;
				activeTransition.setup(PhysicsConstants.viewWidthFixed, 41943040,
						PhysicsConstants.viewWidthFixed, n);
				break;
			}
		}
	}

	public static boolean isTransitioning() {
		return state != -1 && state != 5;
	}

	public static void update() {
		// The motion is stepped before the state checks, so a transition that finishes this frame
		// is seen as done in the same call.
		if (activeTransition != null) {
			activeTransition.step(FrameTimer.frameRate);
		}
		switch (state) {
			case 0: {
				if (!activeTransition.isDone())
					break;
				state = 1;
				break;
			}
			case 1: {
				if (progress < maxProgress) {
					if ((inputFlags & 1) != 0
							&& (PlayerInput.isUpHeld() || PlayerInput.isFireHeld())) {
						progress = maxProgress;
					} else if ((scrollTimer-=FrameTimer.frameRate) <= 0) {
						// Reveal one character per 8 elapsed time units, carrying the remainder.
						int n = -scrollTimer + 8;
						// Example: scrollTimer 3 and frameRate 20 give -17 and n = 25, so three
						// characters appear (25, 17, 9, 1), and scrollTimer becomes 9.
						while (n >= 8) {
							if (progress >= maxProgress)
								break;
							++progress;
							n -= 8;
						}
						n += 8;
						scrollTimer = n;
					}
				}
				if (progress < maxProgress)
					break;
				state = 2;
				break;
			}
			case 2: {
				if ((inputFlags & 1) != 0 && (PlayerInput.isUpHeld() || PlayerInput.isFireHeld())) {
					state = 3;
				}
				// The state == 2 test keeps a confirm from this same frame from being replaced by
				// the timeout.
				if ((inputFlags & 2) != 0 && state == 2
						&& (dwellTimer-=FrameTimer.frameRate) <= 0) {
					state = 4;
				}
				break;
			}
			case 5: {
				if (!activeTransition.isDone())
					break;
				state = -1;
				break;
			}

		}
	}

	public static boolean isInPlay() {
		return state != -1 && state != 5 && state != 0;
	}

	public static void draw() {
		if (state == -1)
			return;
		// Motion coordinates are 16.16, so the shift gives whole pixels.
		int startX = activeTransition.getX() >> 16;
		int startY = activeTransition.getY() >> 16;
		Effects.drawMarker(playerSide == 0 ? 6 : 7, startX, startY);
		switch (state) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				// Text starts 140 pixels left of and 29 above the marker, and each line is 35
				// pixels below the one before.
				int textX = startX - 100 - 40;
				int textY = startY - 29;
				for (int i = 0; i < textLineStarts.length; ++i) {
					if (progress >= textLineStarts[i]) {
						int drawProgress = progress;
						if (i < textLineStarts.length - 1) {
							if (drawProgress >= textLineStarts[i + 1]) {
								drawProgress = textLineStarts[i + 1] - 1;
							}
						} else if (drawProgress >= maxProgress) {
							drawProgress = maxProgress;
						}
						Screen.drawString(textX, textY - 17, levelText
								.substring(textLineStarts[i], drawProgress), 1);
					}
					textY += 35;
				}
				break;
			}
		}
	}

	public static boolean isAwaitingInput() {
		return state == 3;
	}

	public static boolean isFinished() {
		return state == 4;
	}
}
