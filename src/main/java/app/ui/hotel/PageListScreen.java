/*
 * Takes an email address, sends a request built from it through ServiceConfig.sbvService and waits
 * for it behind a splash screen. The post button (98) starts the request only when
 * CurrencyTracker.isValidEmail accepts the field's text, close (99) pops, and the hover zone (100)
 * marks the field as hovered. While loadTask is set, pollResult keeps dialogView on top of the
 * stack and returns 0 without reading widget input; once the task is ready it pops the splash and
 * the entry beneath it and clears loadTask.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.TouchInput;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.worker.IntResult;

public final class PageListScreen extends Screen2
{
    TextButton inputField;
    IntResult loadTask;
    SplashScreen dialogView;

    public PageListScreen()
    {
        super();
        MusicPlayer.switchTrack(7, 0, true, true);
        MusicPlayer.rewind();
        this.initTitledPanel(StringTable.getString(1245209));
        TouchInput.endFrame();
        this.loadTask = null;
        // Built once here and pushed or popped by pollResult, which compares the stack top against
        // this same instance.
        this.dialogView = new SplashScreen(this, StringTable.getString(3670031));
        StateButton postBtn;
        StateButton closeBtn;
        HoverZone fakeBtn;
        int closeX = this.screenWidth;
        int closeY = 0;

        postBtn = new StateButton(false, 4675, this.screenWidth, this.screenHeight);
        postBtn.setPressedColor(1, 98);
        this.addElement(postBtn);

        closeBtn = new StateButton(false, 4662, closeX, closeY);

        closeBtn.setPressedColor(1, 99);
        this.addElement(closeBtn);
        // The hover zone is 80% of the panel in each direction and centred: a 600 by 400 panel
        // gives 480 by 320 at offset 60, 40.
        int fakeSize = this.panel.getWidth() * 8 / 10;
        int fakeSize2 = this.panel.getHeight() * 8 / 10;
        int nw = (this.panel.getWidth() - fakeSize) / 2;
        int nh = (this.panel.getHeight() - fakeSize2) / 2;
        fakeBtn = new HoverZone(nw, nh, fakeSize, fakeSize2);

        fakeBtn.setPressedColor(1, 100);
        this.addElement(fakeBtn);
        // Same rounding as the message screen: 800 wide gives (18 + 1) * 32 = 608.
        int inputListWidth = (this.screenWidth * 6 / 8 / 32 + 1) * 32;
        Panel inputRow = new Panel(2, this.screenWidth / 8, 96, inputListWidth, 32);
        this.inputField = new TextButton(0, 0, inputRow.getWidth(), 35, 0, "", 1);
        this.inputField.centered = true;
        this.inputField.shadow = true;
        this.inputField.setHint(true, "", StringTable.getString(1245210));
        inputRow.addChild(this.inputField);
        this.addElement(inputRow);

        // The description starts right under the input row and keeps 16 px margins on the sides
        // and bottom.
        int footerY = 96 + inputRow.getHeight();
        String prompt = StringTable.getString(1245211);
        TextButton descriptionText = new TextButton(16, footerY, this.screenWidth - 32, this.screenHeight - footerY - 16, 0, prompt, 1);
        descriptionText.centered = true;
        descriptionText.shadow = true;
        this.addElement(descriptionText);
    }

    @Override
    public int pollResult()
    {
        MusicPlayer.reseed();
        if (this.loadTask != null)
        {
            if (this.loadTask.isReady())
            {
                if (loadTask.isRunning())
                {
                    int waitCounter = this.loadTask.value;
                }
                // The splash is popped only if it is on top; the second pop then removes the next
                // entry on the stack.
                if (SceneManager.peek() == this.dialogView)
                {
                    SceneManager.pop();
                }
                SceneManager.pop();

                this.loadTask = null;
            }
            else if (SceneManager.peek() != this.dialogView)
            {
                SceneManager.push(this.dialogView);
            }
            // Returning 0 here means no button code is handled while a request is pending.
            return 0;
        }
        int result = super.pollResult();
        switch (result)
        {
        case 99:
            SceneManager.pop();
            break;
        case 98:
            // An invalid address does nothing and leaves the screen open for another try.
            if (CurrencyTracker.isValidEmail(inputField.getLabel()))
            {
                MusicPlayer.switchTrack(8, 0, true, true);
                MusicPlayer.setChannelParam(0, MersenneTwister.nextIntInRange(0, 1));
                MusicPlayer.rewind();
                loadTask = ServiceConfig.sbvService.createRequest(ServiceConfig.serviceTable.defaultContext, inputField.getLabel(), 4);
                this.loadTask.start5();
            }
            break;
        case 100:
            this.inputField.hovered = true;
            break;
        }
        return result;
    }

}
