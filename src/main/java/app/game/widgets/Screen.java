package app.game.widgets;

import app.currency.tracking.ServiceConfig;
import app.view.camera.Viewport;

/**
 * Two full‑screen sprites and a label sprite drawn on the gameplay screen.
 */
public final class Screen {

    // Screen size.
    public static int width;
    public static int height;

    // Two sprites centred on the screen; both are drawn.
    private static Viewport topBar;
    private static Viewport bottomBar;

    // The label drawn after both.
    private static Viewport centerLabel;

    // Position of the label; halved once if pendingSync is set.
    private static int[] panelSize = {548, 448};

    private static boolean initialized = false;

    /* -----------------------------------------------------------------------
     * Initialisation
     * ----------------------------------------------------------------------- */

    /** Creates the viewports at their positions. */
    public static void init() {
        // The label position is halved only once: {548, 448} becomes {274, 224}.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                for (int i = 0; i < panelSize.length; i++)
                    panelSize[i] /= 2;
            }
        }
        // Both bars sit at (320, 192), the centre of the 640 by 384 size set below.
        topBar = new Viewport(2082);
        topBar.setPosition(320, 192);
        bottomBar = new Viewport(2083);
        bottomBar.setPosition(320, 192);
        // The size and bar positions stay the same when pendingSync is set. Only the label
        // position is halved.
        width = 640;
        height = 384;

        centerLabel = new Viewport(2074);
        // This must follow the halving above, or the label would use unhalved coordinates.
        centerLabel.setPosition(panelSize[0], panelSize[1]);
    }

    /* -----------------------------------------------------------------------
     * Per‑frame update
     * ----------------------------------------------------------------------- */

    /** No per‑frame work. */
    public static void update() {
    }

    /* -----------------------------------------------------------------------
     * Cleanup
     * ----------------------------------------------------------------------- */

    /** Frees all viewport objects. */
    public static void release() {
        topBar = null;
        bottomBar = null;
        centerLabel = null;
    }

    /* -----------------------------------------------------------------------
     * Rendering
     * ----------------------------------------------------------------------- */

    /** Draws both screen sprites and the label. */
    public static void draw() {
        // Later draws paint over earlier ones, so the label ends up on top.
        topBar.renderHome();
        bottomBar.renderHome();
        centerLabel.renderHome();
    }
}
