/*
 * Builds an info screen for one pet: an animated sprite chosen by pet type and form, sized and
 * placed from static per-type tables, with a title and a description chosen by variant. The
 * constructor starts music from the petIcons table through MusicPlayer. handleInput pops the
 * screen on the close code 99 or the back key, then has MusicPlayer return to the previous track
 * and restart it.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.game.battle.ItemSprite;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

/**
 * Info screen for one pet type. The per-type tables below set the sprite's size, offset and
 * scale.
 */
public final class PetInfoScreen
extends Screen
{
    /**
     * Passed with its own length to MusicPlayer.restoreAndStart on each construction.
     */
    private static short[] petIcons;
    private static int[] iconScales;
    private static int[] iconWidths;
    private static int[] iconHeights;
    private static int[] iconOffsetX;
    private static int[] iconOffsetY;
    protected int variant;
    /**
     * Indexes every per-type table and the first dimension of ItemSprite.primaryFrameIds, so it
     * must stay below their lengths.
     */
    protected int petType;
    protected int petForm;
    
    public PetInfoScreen(final int variant, final int petType, final int petForm) {
        MusicPlayer.restoreAndStart(PetInfoScreen.petIcons.length, PetInfoScreen.petIcons, 5, 0, 3);
        this.initWithTitle(StringTable.getString(3538944));
        this.variant = variant;
        this.petType = petType;
        this.petForm = petForm;
        // Table sizes are rounded down to a multiple of 16: a width of 100 becomes 96, 70 becomes
        // 64 and 125 becomes 112, while the height 96 stays 96.
        final int spriteWidth = PetInfoScreen.iconWidths[this.petType] / 16 * 16;
        final int spriteHeight = PetInfoScreen.iconHeights[this.petType] / 16 * 16;
        final AnimatedActor animatedActor = new AnimatedActor(ItemSprite.primaryFrameIds[this.petType][petForm]);
        animatedActor.setTarget(spriteWidth, spriteHeight);
        // The origin is the bottom centre, so the position computed below is where that point of
        // the sprite lands.
        animatedActor.setOrigin(spriteWidth / 2, spriteHeight);
        final int textX = this.contentWidth / 10;
        final int centerX = this.contentWidth / 2;
        final int baseY = this.contentHeight * 7 / 10;
        // Offsets are percentages where 50 means no shift. x moves by spriteWidth*(offsetX-50)/100
        // from the centre, so type 6 (width 96, offset 65) sits 14 pixels right. y moves from 70%
        // of the height, so offset 90 with height 96 lands 38 pixels lower.
        final ObjectSprite objectSprite = new ObjectSprite(animatedActor, spriteWidth * (PetInfoScreen.iconOffsetX[this.petType] - 50) / 100 + centerX, spriteHeight * (PetInfoScreen.iconOffsetY[this.petType] - 50) / 100 + baseY, false);
        objectSprite.scale = PetInfoScreen.iconScales[this.petType];
        this.addElement(objectSprite);
        this.addElement(new Icon(4857, this.contentWidth + this.contentWidth / 16, this.contentHeight / 2, false));
        final TowerSprite closeButton = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeButton.setColor(1, 99);
        this.addElement(closeButton);
        final TextButton btn = new TextButton(textX, this.contentHeight / 8, this.contentWidth - textX * 2, this.contentHeight, 0, StringTable.getString(3538945), 1);
        btn.shadow = false;
        btn.multiline = false;
        this.addElement(btn);
        // The description id is a base plus variant, so each variant picks the next string along.
        final TextButton btn2 = new TextButton(textX, this.contentHeight / 3, this.contentWidth - textX * 2, this.contentHeight, 0, StringTable.getString(3538946 + this.variant), 1);
        btn2.shadow = true;
        btn2.multiline = false;
        this.addElement(btn2);
    }
    
    @Override
    public final int handleInput() {
        final int action = super.handleInput();
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
            MusicPlayer.playPrevious();
            MusicPlayer.restart();
        }
        return action;
    }
    
    static {
        PetInfoScreen.petIcons = new short[] { 13137, 14589, 14590, 14591, 14592, 13136 };
        PetInfoScreen.iconScales = new int[] { 65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000, 50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 40000, 65536, 40000, 48000, 48000 };
        PetInfoScreen.iconWidths = new int[] { 64, 100, 70, 100, 100, 64, 100, 125, 64, 75, 64, 100, 100, 100, 64, 64, 64, 64, 100, 100, 100, 64, 64, 64, 75, 75 };
        PetInfoScreen.iconHeights = new int[] { 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };
        PetInfoScreen.iconOffsetX = new int[] { 50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
        PetInfoScreen.iconOffsetY = new int[] { 90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90, 50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95 };
    }
}
