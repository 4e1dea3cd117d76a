/*
 * Shows an info page for one species. The sprite is picked from CropPlot.frameIdsA by species and
 * color index, then sized and placed from per-species tables, with a title text and a description
 * chosen by variant. The constructor restarts music with the static spriteIds list. Closing with
 * code 99 or a released back key pops the screen, skips the track and restarts music.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.CropPlot;
import app.economy.MusicPlayer;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import c.a.a.a.d.KeyInput;

public final class PetSpeciesScreen extends Screen2
{
    /**
     * Passed with its length to MusicPlayer.restartWith in the constructor.
     */
    private static short[] spriteIds;
    /**
     * The size and offset tables are indexed by species and each hold 26 entries, so species must
     * be 0 to 25.
     */
    private static int[] scales;
    private static int[] widths;
    private static int[] heights;
    private static int[] xOffsets;
    private static int[] yOffsets;
    /**
     * Added to the base string id to select the description.
     */
    protected int variant;
    protected int species;
    /**
     * The second index into CropPlot.frameIdsA for the chosen species.
     */
    protected int colorIndex;
    
    public PetSpeciesScreen(final int variant, final int species, final int colorIndex) {
        MusicPlayer.restartWith(PetSpeciesScreen.spriteIds.length, PetSpeciesScreen.spriteIds, 5, 0, 3);
        this.initTitledPanel(StringTable.getString(3538944));
        this.variant = variant;
        this.species = species;
        this.colorIndex = colorIndex;
        // Sizes are rounded down to multiples of 32: a width of 140 becomes 128, 250 becomes 224,
        // and a height of 192 stays 192.
        final int width = PetSpeciesScreen.widths[this.species] / 32 * 32;
        final int height = PetSpeciesScreen.heights[this.species] / 32 * 32;
        final SpritePlayer spritePlayer = new SpritePlayer(CropPlot.frameIdsA[this.species][colorIndex]);
        spritePlayer.setTarget(width, height);
        // With the origin at the bottom center, spriteX and spriteY place the bottom middle of the
        // sprite.
        spritePlayer.setOrigin(width / 2, height);
        final int x = PetSpeciesScreen.screenWidth / 10;
        final int centerX = PetSpeciesScreen.screenWidth / 2;
        final int baseY = PetSpeciesScreen.screenHeight * 7 / 10;
        // Offsets are percentages of the sprite size around 50. A value of 50 keeps the sprite at
        // center x and 70% height, and each point moves it by 1% of the width or height. For
        // species 7 (offset 5, width 224), 224 * -45 / 100 truncates to -100, so the sprite sits
        // 100 px left of center.
        final int spriteX = centerX + width * (PetSpeciesScreen.xOffsets[this.species] - 50) / 100;
        final int spriteY = baseY + height * (PetSpeciesScreen.yOffsets[this.species] - 50) / 100;
        final TargetMarker targetMarker = new TargetMarker(spritePlayer, spriteX, spriteY, false);
        targetMarker.scale = PetSpeciesScreen.scales[this.species];
        this.addElement(targetMarker);
        this.addElement(new SpriteButton(4857, PetSpeciesScreen.screenWidth + PetSpeciesScreen.screenWidth / 16, PetSpeciesScreen.screenHeight / 2, false));
        final StateButton closeButton = new StateButton(false, 4662, PetSpeciesScreen.screenWidth, 0);
        closeButton.setPressedColor(1, 99);
        this.addElement(closeButton);
        final TextButton titleText = new TextButton(x, PetSpeciesScreen.screenHeight / 8, PetSpeciesScreen.screenWidth - x * 2, PetSpeciesScreen.screenHeight, 0, StringTable.getString(3538945), 1);
        titleText.shadow = false;
        titleText.centered = false;
        this.addElement(titleText);
        // The description id is 3538946 plus variant, so variant chooses among consecutive string
        // entries.
        final TextButton descText = new TextButton(x, PetSpeciesScreen.screenHeight / 3, PetSpeciesScreen.screenWidth - x * 2, PetSpeciesScreen.screenHeight, 0, StringTable.getString(3538946 + this.variant), 1);
        descText.shadow = true;
        descText.centered = false;
        this.addElement(descText);
    }
    
    @Override
    public final int pollResult() {
        final int button = super.pollResult();
        // Both ways of closing behave the same: the music is skipped and restarted after the pop.
        if (button == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
            MusicPlayer.skipTrack();
            MusicPlayer.restart();
        }
        return button;
    }
    
    static {
        PetSpeciesScreen.spriteIds = new short[] { 13137, 14589, 14590, 14591, 14592, 13136 };
        PetSpeciesScreen.scales = new int[] { 65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000 };
        PetSpeciesScreen.widths = new int[] { 128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200, 200, 200, 128, 128, 128, 128, 200, 200, 200, 128, 128, 128, 150, 150 };
        PetSpeciesScreen.heights = new int[] { 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192 };
        PetSpeciesScreen.xOffsets = new int[] { 50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
        PetSpeciesScreen.yOffsets = new int[] { 90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95 };
    }
}
