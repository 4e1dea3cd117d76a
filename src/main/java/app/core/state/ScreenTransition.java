/*
 * Drives a screen wipe from five interpolators. setup builds them for either a fade-in or a
 * fade-out and sets the phase. updateTransition advances them once per frame, forwards
 * bottomLayer's value to FontData, and reports completion when layerA reaches its target;
 * renderPhase reads the same values to draw the shape for the phase. setup must run before the
 * other two methods, which dereference the layers. After a completed fade-in, updateTransition
 * also resets effects, fog, music timing and strings.
 */
package app.core.state;

import app.evtanex.StringTable;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.meter.Meter;
import game.fog.FogGrid;

/** Screen-transition animation state and rendering. */
public final class ScreenTransition {

    /**
     * layerA sets wipe width and completion, layerB the vertical reveal, layerC the meter sample;
     * topLayer and bottomLayer move between 255 or lastScene and 0.
     */
    private static Interpolator layerA;
    private static Interpolator layerB;
    private static Interpolator layerC;
    private static Interpolator topLayer;
    private static Interpolator bottomLayer;

    /** Draws the current transition phase into the active graphics target. */
    public static void renderPhase() {
        // A finished fade-in just clears the screen to black, while a finished fade-out still
        // draws its phase.
        boolean visible = layerA.value == layerA.target;
        if (visible && fadeIn) {
            // CLEAR SCREEN
            ScreenRenderer.clearScreen(0x000000);
        } else {
            TextRenderer.setColor(0x000000);
            // Worked example for phases 0 and 1 with layerA at 128: halfWidth is -128 and
            // blendWidth 68, so phase 0's first triangle has x values 384, 248 and 124; at 256,
            // halfWidth is 0 and blendWidth 132.
            int halfWidth = layerA.value - 256;
            int gatePosition = layerA.value;
            int splitOffset = layerB.value;
            int revealPosition = layerB.value;
            int blendWidth = (gatePosition >> 1) + 4;

            switch (phase) {
                case 0: {
                    TextRenderer.fillTriangle(
                        256 - halfWidth,
                        192,
                        256 - halfWidth - (blendWidth * 2),
                        0,
                        256 - gatePosition - 4,
                        192
                    );
                    TextRenderer.fillTriangle(
                        256,
                        192,
                        256,
                        0,
                        256 - halfWidth - (blendWidth * 2),
                        0
                    );
                    break;
                }
                case 1: {
                    TextRenderer.fillTriangle(
                        256 - halfWidth,
                        0,
                        256 - halfWidth - (blendWidth * 2),
                        192,
                        256 - gatePosition,
                        0
                    );
                    TextRenderer.fillTriangle(
                        256,
                        0,
                        256,
                        192,
                        256 - halfWidth - (blendWidth * 2),
                        192
                    );
                    break;
                }
                // Phases 2 and 3 cover a band moved up by layerB's value, and phase 3 mirrors
                // phase 2 left to right.
                case 2: {
                    TextRenderer.fillTriangle(
                        0,
                        192 - revealPosition,
                        256,
                        192 - revealPosition - blendWidth,
                        0,
                        384 - revealPosition
                    );
                    TextRenderer.fillTriangle(
                        0,
                        384 - revealPosition,
                        256,
                        192 - revealPosition - blendWidth,
                        256,
                        384 - revealPosition
                    );
                    break;
                }
                case 3: {
                    TextRenderer.fillTriangle(
                        256,
                        192 - revealPosition,
                        0,
                        192 - revealPosition - blendWidth,
                        256,
                        384 - revealPosition
                    );
                    TextRenderer.fillTriangle(
                        256,
                        384 - revealPosition,
                        0,
                        192 - revealPosition - blendWidth,
                        0,
                        384 - revealPosition
                    );
                    break;
                }
                case 4: {
                    // The radius is four times layerA's value, reaching 1024 when it hits 256.
                    TextRenderer.fillCircle(256, 192, gatePosition * 4);
                    break;
                }
                case 5: {
                    TextRenderer.fillCircle(0, 192, gatePosition * 4);
                    break;
                }
                case 6: {
                    // This phase draws nothing and only passes layerC, from 0 to 255, as meter
                    // sample 2.
                    Meter.setSample(2, layerC.value);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Creates the interpolators for a transition in the given direction.
     * The phase is always set to 6.
     */
    public static void setup(int screenId, int animType, boolean fadeInA) {
        fadeIn = fadeInA;
        if (fadeInA) {
            topLayer = new Interpolator(255, 10);
            // bottomLayer starts or ends at GameState.lastScene, and updateTransition forwards its
            // value to FontData.setVisible while it moves.
            bottomLayer = new Interpolator(GameState.lastScene, 10);
            topLayer.setTarget(0);
            bottomLayer.setTarget(0);
        } else {
            topLayer = new Interpolator(0, 10);
            bottomLayer = new Interpolator(0, 10);
            topLayer.setTarget(255);
            bottomLayer.setTarget(GameState.lastScene);
        }

        // Every setup call picks phase 6, so renderPhase then takes its meter branch.
        phase = 6;

        if (fadeInA) {
            // A fade-in runs layerA 0 to 256, layerB 0 to 192 and layerC 0 to 255; a fade-out runs
            // them back to 0, so completion means layerA reaching 256 or 0.
            layerA = new Interpolator(0, 20);
            layerB = new Interpolator(0, 20);
            layerC = new Interpolator(0, 20);
            layerC.setTarget(255);
            layerA.setTarget(256);
            layerB.setTarget(192);
        } else {
            layerA = new Interpolator(256, 20);
            layerB = new Interpolator(192, 20);
            layerC = new Interpolator(255, 20);
            layerA.setTarget(0);
            layerB.setTarget(0);
            layerC.setTarget(0);
        }
    }

    /**
     * Advances all transition interpolators by one frame.
     *
     * @return True once layer A has reached its target.
     */
    public static boolean updateTransition() {
        layerA.advance();
        layerB.advance();
        layerC.advance();
        topLayer.advance();
        bottomLayer.advance();

        // FontData is updated only while bottomLayer is still moving.
        if (bottomLayer.isMoving()) {
            FontData.setVisible(bottomLayer.value);
        }

        boolean visible = layerA.value == layerA.target;

        // The reset block runs on every call that finds a finished fade-in, not just the first, so
        // each later call repeats it until setup runs again.
        if (visible && fadeIn) {
            Effects.clearFrame();
            FogGrid.reset();
            FogGrid.markVisible(467);
            MusicSequencer.resetTiming();
            MusicSequencer.fadeOut();
            StringTable.reset();
            FontData.show();
        }

        // True as soon as layerA equals its target, for either direction.
        return visible;
    }

    /**
     * The current animation phase.
     */
    private static int phase = 0;
    /**
     * Direction of the transition; chooses start and target values in setup.
     */
    private static boolean fadeIn = true;
}
