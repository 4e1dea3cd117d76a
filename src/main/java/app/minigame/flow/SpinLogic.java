/*
 * Runs a multiplication quiz on a rotating dial: each of the eight ticks gets a distinct product
 * factor * variant, and the player turns the dial by swiping inside the ring and releases on the
 * target to answer. enterPhase does the one-time work of a phase. onUpdate moves from phases 1, 2,
 * 4 and 5 only once MusicSequencer is no longer active, so those steps wait for a sequence to
 * finish. StageController is told the outcome through setBonusRound and shares its try counter.
 * init must run before start; poolSize is fixed at 8 by the static block.
 */
package app.minigame.flow;

import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import b.a.a.d.p.polar.PolarPoint;
import app.game.ui.cockpit.Steering;

public final class SpinLogic {
	
	private static boolean tracking;
	private static int startAngle;
	private static PolarPoint startPoint;
	private static PolarPoint endPoint;
	private static int phase;
	private static int stepIndex;
	private static int[] multipliers;
	private static int[] factors;
	private static int currentIndex;
	private static int round;
	private static int misses;
	private static boolean solved;
	private static int poolSize;
	private static int[] order;
	private static boolean onTarget;

	public static void init() {
		tracking = false;
		onTarget = false;
		solved = false;
		startAngle = 0;
		startPoint = new PolarPoint(Steering.CENTER_X, Steering.CENTER_Y, Steering.CENTER_X, Steering.CENTER_Y);
		endPoint = new PolarPoint(Steering.CENTER_X, Steering.CENTER_Y, Steering.CENTER_X, Steering.CENTER_Y);
		stepIndex = 0;
		round = 0;
		multipliers = new int[poolSize];
		factors = new int[poolSize];
		misses = 0;
		order = new int[poolSize];
		
		// random order of questions without repeats
		for (int i = 0; i < order.length; i++) {
			// Rejection sampling: a drawn index is redrawn until it differs from every earlier
			// slot, so with range 0..poolSize-1 the array ends up a permutation.
			order[i] = MersenneRandom.nextRange(0, poolSize - 1);
			
			boolean unique = false;
			while (!unique) {
				unique = true;
				for (int j = 0; j < i; j++) {
					if (order[j] == order[i]) {
						order[i] = MersenneRandom.nextRange(0, poolSize - 1);
						unique = false;
					}
				}
			}
		}
		
		currentIndex = order[0];
		enterPhase(0);
	}

	private static void enterPhase(int state) {
		phase = state;
		switch (state) {
			case 1:
				// every tick gets a product that no other tick has
				for (int i = 0; i < poolSize; i++) {
					boolean unique = false;
					
					while (!unique) {
						// The factor row is chosen by ServerConfig.retries, so that value must be
						// 0..2. Row 0 holds only 2, which gives the eight products 4, 6, ..., 18,
						// exactly enough for eight distinct ticks.
						int factor = factorPool[ServerConfig.retries][MersenneRandom.nextRange(0, factorPool[ServerConfig.retries].length - 1)];
						int variant = MersenneRandom.nextRange(2, 9);
						int product = factor * variant;
						unique = true;
						// Slots not filled yet hold 0 * 0 = 0, which can never match a product of
						// at least 4.
						for (int j = 0; j < multipliers.length; j++) {
							if (multipliers[j] * factors[j] == product) {
								unique = false;
							}
						}
						
						if (unique) {
							multipliers[i] = factor;
							factors[i] = variant;
						}
					}
				}
				Steering.resetTicks();
				// Sends the label out blank while the new tick values are shown.
				ScoreHud.scrollTo(0, 0);

				for (int i = 0; i < multipliers.length; i++) {
					// Each tick shows only the product; the question shows the two factors, passed
					// as volumes 0 and 1 in phase 2.
					Steering.setTickValue(i, multipliers[i] * factors[i]);
				}
			break;
			case 2:
				misses = 0;
				solved = false;
				
				// Round count picks track 3, 4 or 5, with every round from 2 on using 5.
				if (round == 0) {
					MusicSequencer.switchTrack(3, 0, true, true);
				} else if (round == 1) {
					MusicSequencer.switchTrack(4, 0, true, true);
				} else {
					MusicSequencer.switchTrack(5, 0, true, true);
				}

				MusicSequencer.setCurrentVolume(0, multipliers[currentIndex]);
				MusicSequencer.setCurrentVolume(1, factors[currentIndex]);
				MusicSequencer.stopMusic();
			break;
			case 4:
				int index = Steering.getActiveTick();
				// The answer is judged by product and not by tick index, so any tick carrying the
				// same product counts as correct.
				int product = multipliers[index] * factors[index];
				int target = multipliers[currentIndex] * factors[currentIndex];

				if (product == target) {
					solved = true;
				} else {
					solved = false;
				}

				if (solved) {
					ScoreHud.scrollTo(0, 0);
					misses = 0;
					round++;
				} else {
					// Misses are counted per question and reset on a correct answer and on entry
					// to phase 2.
					misses++;
				}

				Steering.setSideLit(solved);
				MusicSequencer.switchTrack(6, 0, true, true);
				MusicSequencer.setCurrentVolume(0, misses);
				index = Steering.getActiveTick();
				product = multipliers[index] * factors[index];
				// Slot 1 carries 1 when the target is below the chosen product, and 0 otherwise.
				MusicSequencer.setCurrentVolume(1, (target < product) ? 1 : 0);
				
				MusicSequencer.setCurrentVolume(2, multipliers[currentIndex]);
				MusicSequencer.setCurrentVolume(3, factors[currentIndex]);
				MusicSequencer.stopMusic();
			break;
			case 5:
				MusicSequencer.switchTrack(7, 0, true, true);
				MusicSequencer.setCurrentVolume(0, multipliers[currentIndex] * factors[currentIndex]);
				MusicSequencer.stopMusic();
			break;
			case 7:
				// A bonus is granted only when three rounds were solved.
				StageController.setBonusRound(round < 3 ? false : true);
			break;
		}
	}

	public static void onTouchDown(int x, int y) {
		if (phase == 3) {
			// onTarget is set on press, cleared by any move outside, and checked on release, so an
			// answer needs press and release both inside with no exit in between.
			onTarget = Steering.isInside(x, y);
		}

		if (Steering.inRing(x, y)) {
			trackSwipe(x, y);
		} else {
			tracking = false;
		}
	}

	public static void idle() {
	}

	public static void onTouchMove(int x, int y) {
		if (phase == 3) {
			if (!Steering.isInside(x, y)) {
				onTarget = false;
			}
		}
		
		if (Steering.inRing(x, y)) {
			trackSwipe(x, y);
		} else {
			tracking = false;
		}
	}

	public static void onUpdate() {
		switch (phase) {
			case 1:
				if (!MusicSequencer.isActive()) {
					stepIndex = 0;
					currentIndex = order[stepIndex];
					ScoreHud.scrollTo(multipliers[currentIndex], factors[currentIndex]);
					enterPhase(2);
				}
			break;
			case 2:
				if (!MusicSequencer.isActive()) {
					enterPhase(3);
				}
			break;
			case 4:
				if (!MusicSequencer.isActive()) {
					// A correct answer (misses reset to 0) or a third miss goes through the reveal
					// phase 5. A first or second miss goes straight to phase 6.
					if (misses != 0 && misses != 3) {
						enterPhase(6);
					} else {
						enterPhase(5);
					}
				}
			break;
			case 5:
				if (!MusicSequencer.isActive()) {
					enterPhase(6);
				}
			break;
			case 6:
				if (solved) {
					// After three solved rounds the quiz ends even if questions remain; otherwise
					// it continues while stepIndex can still advance.
					if (round < 3) {
						if (stepIndex < multipliers.length - 1) {
							nextFactor();
							enterPhase(2);
						} else {
							enterPhase(7);
						}
					} else {
						enterPhase(7);
					}
				} else {
					// Every wrong answer costs one try. After three misses the dial resets and the
					// next question starts, if questions and tries remain.
					StageController.consumeTry();
					if (misses > 2) {
						Steering.setTickAngle(0);
						misses = 0;

						if (stepIndex < multipliers.length - 1 && StageController.getRemainingTries() > 0) {
							nextFactor();
							enterPhase(2);
						} else {
							enterPhase(7);
						}
						break;
					}

					if (StageController.getRemainingTries() > 0) {
						enterPhase(3);
					} else {
						enterPhase(7);
					}
				}
				break;
		}
	}

	public static void onTouchUp(int x, int y) {
		onTouchMove(x, y);
		tracking = false;

		// A release inside the target skips a running sequence; in phases 2 and 3 it also submits
		// the answer if the press stayed on target.
		if (phase > 0 && Steering.isInside(x, y)) {
			if (MusicSequencer.isActive()) {
				MusicSequencer.returnToMain();
			}

			if ((phase == 3 || phase == 2) && onTarget) {
				enterPhase(4);
			}
		}
		
		onTarget = false;
	}

	public static void start() {
		init();
		enterPhase(1);
	}

	private static void trackSwipe(int x, int y) {
		if (!tracking) {
			startPoint.setTarget(x, y);
			startAngle = Steering.getAngle();
			tracking = true;
		} else {
			endPoint.setTarget(x, y);
			// The finger's angular change is added to the dial angle from the swipe start. Adding
			// 360 before % keeps it in 0..359; for start 30, end 10 and startAngle 350, (10 - 30 +
			// 350 + 360) % 360 = 330.
			int angle = (endPoint.angle - startPoint.angle + startAngle + 360) % 360;
			Steering.rotateTo(angle);
		}
	}

	public static void submitAnswer() {
		// Looks up the first tick carrying the current target product and turns the dial there,
		// falling back to tick 0 if none matches.
		int product = multipliers[currentIndex] * factors[currentIndex];
		int index = 0;
		for (index = 0; index < multipliers.length; index++) {
			if (multipliers[index] * factors[index] == product) {
				break;
			}
		}

		if (index >= multipliers.length) {
			index = 0;
		}
		
		Steering.setTickAngle(index);
	}

	private static void nextFactor() {
		// Callers check stepIndex < multipliers.length - 1 first, so the increment stays inside
		// order.
		stepIndex++;
		currentIndex = order[stepIndex];
		ScoreHud.flip(false);
		ScoreHud.scrollTo(multipliers[currentIndex], factors[currentIndex]);
	}
	
	/**
	 * One row of factors per difficulty index, from ServerConfig.retries.
	 */
	private static int[][] factorPool = new int[][] {{2},  {2, 3, 5},  {2, 3, 4, 5, 6, 7, 8, 9}};
	
	static {
		poolSize = 8;
	}
}
