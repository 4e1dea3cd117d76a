/*
 * Shows one species sprite with a header and a text chosen by variant. Five tables indexed by
 * species size and place the sprite, and the sprite frame is chosen by species and colorIndex. The
 * constructor starts music with spriteIds, and handleInput pops the screen and restores the music
 * on code 99 or a key-4 release.
 */
package app.ui.screen4;

import app.cooking.view.BubbleSprite;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.Widget;

public final class SpeciesSelectScreen extends Screen {
    /**
     * Passed together with its length to MusicSequencer.rememberAndStart.
     */
    private static short[] spriteIds = new short[]{13137, 14589, 14590, 14591, 14592, 13136};
    /**
     * Each of these tables has 26 entries indexed by species, so species must be 0 to 25. The
     * scales entry is written to the model widget's opacity field.
     */
    private static int[] scales = new int[]{65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000};
    private static int[] widths = new int[]{128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128, 128, 200, 200, 200, 128, 128, 128, 150, 150};
    private static int[] heights = new int[]{192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192};
    private static int[] offsetsX = new int[]{50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    private static int[] offsetsY = new int[]{90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95};
    protected int variant;
    protected int species;
    protected int colorIndex;

    public SpeciesSelectScreen(int variant, int species, int colorIndex) {
        MusicSequencer.rememberAndStart(spriteIds.length, spriteIds, 5, 0, 3);
        super.initLayoutWithTitle(StringTable.getString(3538944));
        this.variant = variant;
        this.species = species;
        this.colorIndex = colorIndex;
        
        // Sizes are rounded down to multiples of 32, for example 200 to 192, 140 to 128 and 250 to
        // 224.
        int w = widths[this.species] / 32 * 32;
        int h = heights[this.species] / 32 * 32;
        
        Sprite s = new Sprite(BubbleSprite.spriteFrames[this.species][colorIndex]);
        s.setTarget(w, h);
        // The sprite's position is set to the bottom-centre of its target size.
        s.setCurrentPosition(w / 2, h);
        
        int xBase = super.designWidth / 10;
        int cx = super.designWidth / 2;
        int cy = super.designHeight * 7 / 10;
        
        // Offsets are percentages where 50 means centred. For example, species 7 has w 224 and
        // offsetsX 5, giving 224×(−45)/100 = −100 after integer division; its offsetsY of 50
        // leaves y at cy.
        int x = w * (offsetsX[this.species] - 50) / 100 + cx;
        int y = h * (offsetsY[this.species] - 50) / 100 + cy;
        
        Widget model = new ModelWidget(s, x, y, false);
        model.opacity = scales[this.species];
        super.addElement(model);
        
        // ID: 4857
        ImageButton closeBtn = new ImageButton(4857, super.designWidth + super.designWidth / 16, super.designHeight / 2, false);
        super.addElement(closeBtn);
        
        // ID: 4662
        AnimatedCard backBtn = new AnimatedCard(false, 4662, super.designWidth, 0);
        backBtn.setColor(1, 99);
        super.addElement(backBtn);
        
        // ID: 3538945
        LabelButton header = new LabelButton(xBase, super.designHeight / 8, super.designWidth - xBase * 2, super.designHeight, 0, StringTable.getString(3538945), 1);
        header.filled = false;
        header.bordered = false;
        super.addElement(header);
        
        // The string id is 3538946 plus variant, so variant selects one of a run of consecutive
        // strings.
        LabelButton title = new LabelButton(xBase, super.designHeight / 3, super.designWidth - xBase * 2, super.designHeight, 0, StringTable.getString(3538946 + this.variant), 1);
        title.filled = true;
        title.bordered = false;
        super.addElement(title);
    }

    @Override
    public final int handleInput() {
        int ret = super.handleInput();
        // Pops first, then returns to the main music and resets the sequencer.
        if (ret == 99 || KeyState.wasJustReleased(4)) {
            ScreenManager.pop();
            MusicSequencer.returnToMain();
            MusicSequencer.reset();
        }
        return ret;
    }
}
