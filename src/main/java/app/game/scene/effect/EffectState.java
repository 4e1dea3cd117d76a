/*
 * Static holder pairing a stage and sub-stage effect with their counters.
 */
package app.game.scene.effect;

import app.viewport.Viewport;

public final class EffectState {

	static Viewport stageEffect;
	public static int stage;

	static Viewport subStageEffect;
	public static int subStage;
}
