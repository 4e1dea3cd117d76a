/*
 * Shows one pet's sprite, an editable name field, a prompt line and up to three bonus icons taken
 * from the species table, and lets the user submit a new name. With no rename in flight,
 * pollResult handles close (99), refocusing the field (100) and submit (98). Submit rejects names
 * over 10 characters with a dialog and a music cue, and pushes PetRenameScreen when the name has
 * changed. When namePrompt is non-null and ready, the outcome is shown in a dialog, the local name
 * is updated on success, and state becomes 1. In state 1, closing that dialog empties the whole
 * scene stack.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.MarkerView;
import app.cooking.NetworkUtils;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.ItemRecord;
import app.worker.ObjectResult;
import c.a.a.a.d.KeyInput;

public final class PetDetailScreen extends Screen2
{
    MarkerView pet;
    /**
     * Record from pet.getInfo(); its idA indexes the species table, and its nameText is
     * overwritten after a successful rename.
     */
    ItemRecord petData;
    TextButton nameField;
    /**
     * Null means no rename result is pending, and pollResult chooses its branch by this.
     */
    ObjectResult namePrompt;
    /**
     * 0 while editing and 1 once a rename result dialog has been shown.
     */
    private int state;
    /**
     * The name last handed to PetRenameScreen.
     */
    String pendingName;
    
    public PetDetailScreen(MarkerView pet) {
        this.initTitledPanel(StringTable.getString(1114112));
        this.state = 0;
        this.namePrompt = null;
        this.pet = pet;
        this.petData = pet.getInfo();
        // The width is rounded to whole 32-px tiles: three quarters of the width divided by 32,
        // plus one tile. For a width of 800 that is 600 / 32 = 18, plus 1 = 19 tiles, or 608 px.
        final int panelWidth = (PetDetailScreen.screenWidth * 6 / 8 / 32 + 1) * 32;
        final int panelX = (PetDetailScreen.screenWidth - panelWidth) / 2;
        // The sprite is anchored at 40% of the screen height, and the name panel sits 38 px below
        // it.
        final int topY = (int)(PetDetailScreen.screenHeight * 0.4f);
        // Placed at the bottom-right corner; it reports code 98, the submit action.
        final StateButton leftButton = new StateButton(false, 4678, PetDetailScreen.screenWidth, PetDetailScreen.screenHeight);
        leftButton.setPressedColor(1, 98);
        this.addElement(leftButton);
        final StateButton rightButton = new StateButton(false, 4662, PetDetailScreen.screenWidth, 0);
        rightButton.setPressedColor(1, 99);
        this.addElement(rightButton);
        // The species entry chosen by petData.idA supplies the sprite index, which selects a code
        // from MarkerView.primaryCodes.
        final int spriteIndex = ServiceConfig.serviceTable.petSpecies[petData.idA].spriteIndex;
        final TargetMarker petSprite = new TargetMarker(new SpritePlayer(MarkerView.primaryCodes[spriteIndex]), PetDetailScreen.screenWidth / 2, topY);
        this.addElement(petSprite);
        final int zoneW = this.panel.getWidth() * 8 / 10;
        final int zoneH = this.panel.getHeight() * 8 / 10;
        // A centered zone covering 80% of the panel in each direction; pressing it yields code
        // 100, which puts the name field back into the hovered state.
        final HoverZone hz = new HoverZone((this.panel.getWidth() - zoneW) / 2, (this.panel.getHeight() - zoneH) / 2, zoneW, zoneH);
        hz.setPressedColor(1, 100);
        this.addElement(hz);
        final String promptText = StringTable.getString(1114113);
        final Panel namePanel = new Panel(-1, panelX, topY + 38, panelWidth, 32);
        (this.nameField = new TextButton(0, 0, namePanel.getWidth(), 25, 0, petData.nameText, 2)).shadow = true;
        this.nameField.centered = true;
        // The same prompt string is the field's hint and the label shown below it.
        this.nameField.setHint(true, "", promptText);
        namePanel.addChild(this.nameField);
        this.addElement(namePanel);
        final int messageY = (int)(PetDetailScreen.screenHeight * 0.6f);
        final TextButton promptLabel = new TextButton(0, messageY, PetDetailScreen.screenWidth, 26, 0, promptText, 2);
        promptLabel.shadow = true;
        promptLabel.centered = true;
        this.addElement(promptLabel);
        final int bonusA = ServiceConfig.serviceTable.petSpecies[petData.idA].bonusA;
        final int bonusB = ServiceConfig.serviceTable.petSpecies[petData.idA].bonusB;
        final int bonusC = ServiceConfig.serviceTable.petSpecies[petData.idA].bonusC;
        // Icons start at 48% of the width on a row at 75% height, and each drawn icon moves x
        // right by 20% of the width.
        int iconX = (int)(PetDetailScreen.screenWidth * 0.48f);
        final int iconY = (int)(PetDetailScreen.screenHeight * 0.75f);
        if (bonusA > 0) {
            // When both A and B are shown, A shifts left by 10% so the pair straddles the start
            // point. For a width of 800, A lands at 304, B at 464 and C, if present, at 624.
            if (bonusB > 0) {
                iconX -= (int)(PetDetailScreen.screenWidth * 0.1f);
            }
            HudText.drawIconLabel(this, iconX, iconY, 4603, bonusA);
            iconX += (int)(PetDetailScreen.screenWidth * 0.2f);
        }
        if (bonusB > 0) {
            HudText.drawIconLabel(this, iconX, iconY, 4602, bonusB);
            iconX += (int)(PetDetailScreen.screenWidth * 0.2f);
        }
        // bonusC is drawn at whatever x the earlier costs left.
        if (bonusC > 0) {
            HudText.drawIconLabel(this, iconX, iconY, 4601, bonusC);
        }
        this.addElement(new SpriteButton(4869, PetDetailScreen.screenWidth + PetDetailScreen.screenWidth / 16, PetDetailScreen.screenHeight / 2, false));
        // The field starts hovered, the same state that code 100 restores.
        this.nameField.hovered = true;
    }
    
    @Override
    public final int pollResult() {
        final int button = super.pollResult();
        // Once the result dialog is closed, every scene is popped, not just this one.
        if (this.state == 1) {
            if (!this.hasDialog()) {
                while (!SceneManager.isEmpty()) {
                    SceneManager.pop();
                }
            }
        }
        else if (this.namePrompt == null) {
            // The back key pops unless code 99 is already popping in the switch below, which
            // avoids a double pop.
            if (button != 99 && KeyInput.isReleased(4)) {
                SceneManager.pop();
            }
            switch (button) {
                case 99: {
                    SceneManager.pop();
                    break;
                }
                case 100: {
                    this.nameField.hovered = true;
                    break;
                }
                case 98: {
                    final String newName = this.nameField.getLabel();
                    // Names longer than 10 characters are refused: a dialog is shown, a music
                    // track is switched and rewound, and the typed text stays in the field.
                    if (newName.length() > 10) {
                        this.showDialog(new Dialog("", StringTable.getString(1114114), 4661, -1));
                        MusicPlayer.switchTrack(48, 0, true, true);
                        MusicPlayer.setChannelParam(0, 2);
                        MusicPlayer.rewind();
                        break;
                    }
                    // Only a name that differs from the stored one opens the rename screen; an
                    // unchanged name does nothing.
                    if (newName.compareTo(this.petData.nameText) != 0) {
                        this.pendingName = newName;
                        SceneManager.push(new PetRenameScreen(this, this.pendingName));
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.namePrompt.isReady()) {
            String dialogText;
            // When the task is ready but not running, string 131077 is shown and petData keeps its
            // old name.
            if (!this.namePrompt.isRunning()) {
                dialogText = StringTable.getString(131077);
            }
            else {
                final String newName = this.nameField.getLabel();
                final int idA = this.petData.idA;
                // The three species bonus values are logged with the rename before the local
                // record takes the new name.
                NetworkUtils.logPetAction(ServiceConfig.serviceTable.petSpecies[idA].bonusA, ServiceConfig.serviceTable.petSpecies[idA].bonusB, ServiceConfig.serviceTable.petSpecies[idA].bonusC, "Renamed pet");
                this.petData.nameText = newName;
                dialogText = StringTable.getString(1114115) + newName;
            }
            this.showDialog(new Dialog("", dialogText, 4661, -1));
            // Both outcomes clear namePrompt and set state 1, so the result is handled only once.
            this.namePrompt = null;
            this.state = 1;
        }
        return button;
    }
    
    @Override
    protected final void onStep(final int code) {
        switch (code) {
            case 3: {
                this.dismissDialog();
                break;
            }
        }
    }
}
