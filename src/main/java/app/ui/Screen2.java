/*
 * Base screen that owns a root Panel, an optional modal Dialog and a FadeEffect. Subclasses must
 * call initPanel or initTitledPanel before render, pollResult, scrollBy or showDialog, because
 * buildPanel creates both panel and fader. pollResult updates the panel. While a dialog is open,
 * it instead updates the panel with input suppressed and passes the pressed button to onStep
 * before dismissing the dialog. dispose releases the panel and dialog and clears every reference.
 */
package app.ui;

import app.font.FontTable;
import app.ui.graphics.Vector2;
import app.ui.widget3.FadeEffect;
import app.ui.widget3.Panel;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

// Base UI page: a centred root Panel with an optional title, an optional modal Dialog
// and a FadeEffect for transitions. Subclass this for each UI screen.
public class Screen2 {
    /**
     * These are static and every constructor resets them to 704 by 448, so all screens share one
     * page size.
     */
    protected static int screenHeight; // page height
    protected static int screenWidth; // page width

    protected Dialog dialog;
    protected FadeEffect fader;
    protected TextButton label;
    protected Panel panel;

    protected boolean busy;
    /**
     * buildPanel sets this flag and dispose clears it; dismissDialog does nothing while it is
     * false.
     */
    private boolean active;

    public Screen2() {
        screenWidth = 704;
        screenHeight = 448;
        active = false;
    }

    public final void addElement(Widget element) {
        panel.addChild(element);
    }

    public void dispose() {
        if (panel != null) {
            panel.dispose(true);
        }
        panel = null;
        if (dialog != null) {
            dialog.dispose();
        }
        dialog = null;
        fader = null;
        label = null;
        active = false;
    }

    public final void dismissDialog() {
        if (active) {
            if (dialog != null && fader != null) {
                fader.startFade(250);
            }
            if (dialog != null) {
                dialog.dispose();
            }
            dialog = null;
            TouchInput.endFrame();
        }
    }

    public final boolean hasDialog() {
        return dialog != null;
    }

    protected final void buildPanel(int layer, int size_x , int size_y, String label_text) {
        active = true;
        // This centres the panel in the 1280 by 752 layout; a 704 by 448 page lands at (288, 152).
        panel = new Panel(0, (1280 - size_x) / 2, (752 - size_y) / 2, size_x, size_y);
        if (label_text != null && label_text.length() > 0) {
            // The title box width is the text width in 32-pixel units plus 2.5, truncated. A
            // 100-pixel title gives 2.5 + 3.125 = 5.625, so 5 units and a 160-pixel box at x =
            // (704 - 160) / 2 = 272.
            int cnt = (int) (2.5f + (FontTable.measureText(label_text, 1) / 32.0f));
            int size = cnt * 32;
            int x = (size_x - size) / 2;
            int y = 16;
            Panel child = new Panel(2, x, y, size, 32);
            label = new TextButton(0, -1, size, 35, 0, label_text, 1);
            child.addChild(label);
            addElement(child);
        }
        // fade
        fader = new FadeEffect();
    }

    protected final void initTitledPanel(String text) {
        buildPanel(0, screenWidth, screenHeight, text);
    }

    protected final void initPanel() {
        buildPanel(0, screenWidth, screenHeight, null);
    }

    public void onStep(int step) {
    }

    public int pollResult() {
        int result = 0;
        if (dialog == null) {
            result = panel.update();
        } else {
            // Suppressing input makes every TouchInput query return false while the panel updates
            // underneath. The panel's return value is discarded, so pollResult returns 0 whenever
            // a dialog is open.
            TouchInput.inputSuppressed = true;
            panel.update();
            TouchInput.inputSuppressed = false;
            // onStep receives the pressed button id before dismissDialog disposes the dialog.
            if (dialog.poll() == 3) {
                onStep(dialog.getResult());
                dismissDialog();
            }
        }
        return result;
    }

    public void render() {
        // When busy is set, the panel and fade are skipped, but an open dialog is still drawn.
        if (!busy) {
            panel.draw();
            fader.draw();
        }
        if (dialog != null) {
            dialog.restartAnimation();
        }
    }

    /**
     * The panel is shifted horizontally, drawn, then put back at its saved position, so the offset
     * affects only this one draw.
     */
    public final void scrollBy(int dx, int dy) {
        Vector2 pos = panel.getScreenPosition();
        panel.setAbsolutePosition((int) (pos.x + dx), (int) (pos.y + 0.0f));
        render();
        panel.setScreenPosition(pos);
    }

    protected final void setBusy(boolean ready) {
        busy = ready;
    }

    public final void setTitle(String text) {
        if (label != null) {
            label.label = text;
        }
    }

    /**
     * fader must already exist from buildPanel; the fade is reset to 500 as the dialog opens.
     */
    public final void showDialog(Dialog d) {
        dialog = d;
        fader.reset(500);
    }

    protected final void removeElement(Widget element) {
        panel.removeChild(element);
    }
}
