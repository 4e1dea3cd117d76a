/*
 * Collects a search text and hands it to a ResultScreen. The send button (98) pushes a
 * ResultScreen built from the field's label and the fromMenu flag, close (99) pops this screen,
 * and a hover zone over the middle of the panel (100) marks the field as hovered. When opened from
 * the menu the constructor also switches the music to track 9, and every poll calls
 * MusicPlayer.reseed.
 */
package app.ui.hotel;

import app.economy.MusicPlayer;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.TouchInput;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import c.a.a.a.d.KeyInput;

public final class MessageListScreen extends Screen2
{
    TextButton messageField;
    PinEntryScreen resultTask;
    boolean fromMenu;

    public MessageListScreen(boolean fromMenu)
    {
        super();
        this.initTitledPanel(StringTable.getString(1245197));
        this.resultTask = null;
        this.fromMenu = fromMenu;
        if (fromMenu)
        {
            MusicPlayer.switchTrack(9, 0, true, true);
            MusicPlayer.rewind();
        }
        StateButton sendBtn;
        StateButton closeBtn;
        HoverZone fakeBtn;
        // Three quarters of the width, rounded up past the next multiple of 32: 800 gives 600 / 32
        // = 18, so (18 + 1) * 32 = 608, and the side margin is (800 - 608) / 2 = 96.
        int inputListWidth = (this.screenWidth * 6 / 8 / 32 + 1) * 32;
        int inputListWidth2 = (this.screenWidth - inputListWidth) / 2;
        // Half of what remains below the 64 px header and a 16 px margin; a 480-high screen gives
        // 200, so the text spans y 64 to 264 and the 32 px row is centred in the next 200 px at y
        // 348.
        int inputListHeight = (this.screenHeight - 64 - 16) / 2;

        sendBtn = new StateButton(false, 4715, this.screenWidth, this.screenHeight);
        sendBtn.setPressedColor(1, 98);
        this.addElement(sendBtn);

        closeBtn = new StateButton(false, 4662, this.screenWidth, 0);

        closeBtn.setPressedColor(1, 99);
        this.addElement(closeBtn);
        // The zone covers the central 80% of the panel: a 640-wide panel gives a 512-wide zone
        // starting at x 64.
        fakeBtn = new HoverZone((this.panel.getWidth() - this.panel.getWidth() * 8 / 10) / 2, (this.panel.getHeight() - this.panel.getHeight() * 8 / 10) / 2, this.panel.getWidth() * 8 / 10, this.panel.getHeight() * 8 / 10);

        fakeBtn.setPressedColor(1, 100);
        this.addElement(fakeBtn);
        String infoText = StringTable.getString(1245198);
        TextButton descriptionText = new TextButton(inputListWidth2, 64, inputListWidth, inputListHeight, 0, infoText, 1);
        descriptionText.centered = true;
        descriptionText.shadow = true;
        this.addElement(descriptionText);

        Panel inputRow = new Panel(2, inputListWidth2, inputListHeight + 64 + (inputListHeight - 32) / 2, inputListWidth, 32);
        int fieldWidth = inputRow.getWidth();
        this.messageField = new TextButton(0, 0, fieldWidth, 35, 0, "", 1);
        this.messageField.centered = true;
        this.messageField.shadow = true;
        this.messageField.setHint(true, "", "");
        inputRow.addChild(this.messageField);

        this.addElement(inputRow);
        TouchInput.endFrame();
    }

    @Override
    public int pollResult()
    {
        MusicPlayer.reseed();
        int result = super.pollResult();
        // Runs before the switch and skips 99 so the close case does not pop a second time.
        if (result != 99 && KeyInput.isReleased(4))
        {
            SceneManager.pop();
        }
        switch (result)
        {
        case 99:
            SceneManager.pop();
            break;
        case 98:
            String message = messageField.getLabel();
            ResultScreen waitingScreen = new ResultScreen(message, fromMenu);
            SceneManager.push(waitingScreen);
            break;
        case 100:
            this.messageField.hovered = true;
            break;
        }
        return result;
    }

}
