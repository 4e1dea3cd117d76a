/*
 * Steps a level through a table from EnvelopeTable: reset stores a start level and rewinds, and
 * advance turns accumulated ticks into steps, each combining the start level with that step's
 * entry via EvtaNex.mulFixed, or giving zero past the last step.
 */
package synth.envelope;

import app.util.EvtaNex;

public final class EnvelopeGenerator {

    private long tickCounter;
    private int[] levelTable;
    public int stepCount;
    public int stepIndex;
    private int startLevel;
    public int currentLevel;

    public EnvelopeGenerator(int steps) {
        levelTable = EnvelopeTable.buildTable(steps);
        stepCount = steps;
        // Starting past the last step keeps currentLevel at zero until reset is called.
        stepIndex = steps;
        startLevel = 0;
        currentLevel = 0;
    }

    public final void reset(int level) {
        stepIndex = 0;
        startLevel = level;
    }

    public final void advance(long ticks) {
        tickCounter += ticks;
        // one envelope step per 33 accumulated ticks
        while (tickCounter > 33) {
            tickCounter -= 33;
            stepIndex++;
            if (stepIndex < stepCount) {
                currentLevel = EvtaNex.mulFixed(startLevel, levelTable[stepIndex]);
            } else {
                currentLevel = 0;
            }
        }
    }
}
