/*
 * Takes a typed code, checks its characters locally, sends it through ServiceConfig.sbvService and
 * shows the outcome. pollResult works in two states. While pendingRequest is null it handles
 * button results: 98 submits, 99 closes and 100 marks the field hovered. Once a request exists,
 * the method waits for isReady, then turns the response into a dialog or pushes a GameSetupScreen.
 * Every ready branch then clears pendingRequest so input handling resumes. onStep dismisses the
 * dialog on event 3.
 */
package app.ui.hotel;

import app.cooking.NetworkUtils;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.webservice.SafeResultParser;
import app.worker.ObjectResult;

public final class SafecodeEntryScreen extends Screen2
{
    /**
     * Non-null only while a submitted code awaits handling; button results are ignored during that
     * time.
     */
    ObjectResult pendingRequest;
    TextButton codeField;

    public SafecodeEntryScreen()
    {
        initTitledPanel(StringTable.getString(1572864));
        pendingRequest = null;

        int buttonWidth = screenWidth * 6/8;
        // One 32-pixel step past three quarters of the width, rounded down. With a screenWidth of
        // 480, 360 / 32 = 11, plus 1 gives 384, so fieldX = (480 - 384) / 2 = 48.
        int btnX = (buttonWidth / 32 + 1) * 32;
        buttonWidth = screenWidth;
        int fieldX = (buttonWidth - btnX) / 2;
        int btnY = 64;
        // Height of the label area above the input: with a screenHeight of 320 this is (320 - 80)
        // / 2 = 120.
        int fieldY = (screenHeight - btnY - 16) / 2;

        int buttonHeight = screenHeight;
        buttonWidth = screenWidth;
        // Reports 98, which pollResult treats as submitting the typed code.
        StateButton cancelButton = new StateButton(false,4682,buttonWidth,buttonHeight);
        cancelButton.setPressedColor(1,98);
        addElement(cancelButton);

        buttonWidth = screenWidth;
        StateButton closeButton = new StateButton(false,4662,buttonWidth,0);
        closeButton.setPressedColor(1,99);
        addElement(closeButton);

        buttonWidth = panel.getWidth() * 8/10;
        buttonHeight = panel.getHeight() * 8/10;
        int zoneX = (panel.getWidth() - buttonWidth) / 2;
        int zoneY = (panel.getHeight() - buttonHeight) / 2;
        // Covers the central 80% of the panel. Pressing it reports 100, which sets
        // codeField.hovered.
        HoverZone hoverZone = new HoverZone(zoneX,zoneY,buttonWidth,buttonHeight);
        hoverZone.setPressedColor(1,100);
        addElement(hoverZone);

        String labelText = StringTable.getString(1572865);
        TextButton titleLabel = new TextButton(fieldX,btnY,btnX,fieldY,0,labelText,1);
        titleLabel.centered = true;
        titleLabel.shadow = true;
        addElement(titleLabel);

        btnY = fieldY;
        fieldY = 32;
        buttonHeight = fieldY;
        // Places the input below the label. With fieldY at 120: 120 + 64 + (120 - 32) / 2 = 228.
        int listY = btnY + 64 + (btnY - buttonHeight) / 2;
        Panel inputPanel = new Panel(2,fieldX,listY,btnX,fieldY);
        buttonHeight = inputPanel.getWidth();
        codeField = new TextButton(0,0,buttonHeight,35,0,"",1);
        codeField.shadow = true;
        codeField.centered = true;
        codeField.setHint(true,"",labelText);
        inputPanel.addChild(codeField);
        addElement(inputPanel);

        buttonWidth = screenWidth;
        buttonHeight = screenHeight;
        SpriteButton backButton = new SpriteButton(4884,buttonWidth + (buttonWidth/16),buttonHeight/2,false);
        addElement(backButton);
    }

    @Override
    public final int pollResult()
    {
        int result = super.pollResult();

        if (pendingRequest == null)
        {
            // Excluding 99 avoids popping twice, since case 99 below also pops.
            if (result != 99 && KeyInput.isReleased(4))
            {
                SceneManager.pop();
            }

            int idx = result;
            switch (idx)
            {
                case 98:
                    String code = codeField.getLabel();

                    // Reject control characters, punctuation outside the space-to-'9' range and anything above Latin-1
                    boolean valid = true;
                    // An empty code passes this loop and is sent. Example: "A1b" is accepted,
                    // while "A_" is rejected because '_' (0x5F) falls in 0x5B to 0x60.
                    for (int i = 0; i < code.length(); i++)
                    {
                        char ch = code.charAt(i);
                        if (ch < 0x20) { valid = false; break; }
                        if (ch > 0x39 && ch < 0x41) { valid = false; break; }
                        if (ch > 0x5A && ch < 0x61) { valid = false; break; }
                        if (ch > 0x7A && ch < 0xA0) { valid = false; break; }
                        if (ch > 0xFF) { valid = false; break; }
                    }

                    if (valid)
                    {
                        // The request runs across later polls; its result is read in the isReady
                        // branch.
                        pendingRequest = ServiceConfig.sbvService.createRequest(ServiceConfig.serviceTable.safecodeTable,code);
                        pendingRequest.start5();
                    }
                    else
                    {
                        Dialog dialog = new Dialog("",StringTable.getString(1572867),4661,-1);
                        addElement(dialog);
                        codeField.label = "";
                        // Stays null, so the user can submit another code straight away.
                        pendingRequest = null;
                    }
                    break;
                case 99:
                    SceneManager.pop();
                    break;
                case 100:
                    codeField.hovered = true;
                    break;
            }
        }
        else if (pendingRequest.isReady())
        {
            // The request's value is expected to be a SafeResultParser.
            SafeResultParser result2 = (SafeResultParser)pendingRequest.value;
            boolean showError = true;
            String message = null;

            // A ready request that is no longer running gets its own message, and none of its
            // response fields are read.
            if (!pendingRequest.isRunning())
            {
                message = StringTable.getString(131077);
            }
            else if (result2.responseData.status < 0)
            {
                // Each negative status maps to a message. Only -4 also opens OptionsScreen, and
                // only for non-guest users. -2 and any unlisted negative status share the default
                // message.
                switch (result2.responseData.status)
                {
                    case -4:
                        message = StringTable.getString(1572875);

                        if (!ServiceConfig.guest)
                        {
                            OptionsScreen optionsScreen = new OptionsScreen(false);
                            SceneManager.push(optionsScreen);
                        }
                        break;
                    case -3:
                        message = StringTable.getString(1572874);
                        break;
                    case -2:
                    default:
                        message = StringTable.getString(1572867);
                }
            }
            else
            {
                int crownReward = result2.rewardCrowns;
                int rubyReward = result2.rewardRubies;
                int sapphireReward = result2.rewardSapphires;
                int unlockId = result2.itemSegment;

                // Only the first positive reward is named, checked in the order sapphires, rubies,
                // crowns. Sapphires and rubies get their own log call, but the combined
                // logCurrencyChange below records all three amounts regardless.
                if (sapphireReward > 0)
                {
                    CurrencyTracker.logSapphiresEarned(sapphireReward,"Safecode");
                    String suffix = StringTable.getString(1572868)
                            + sapphireReward + StringTable.getString(1572871)
                            + result2.supplierName + ". "
                            + StringTable.getString(1572872);
                    message = suffix;
                }
                else if (rubyReward > 0)
                {
                    CurrencyTracker.logRubiesEarned(rubyReward,"Safecode");
                    String suffix = StringTable.getString(1572868)
                            + rubyReward + StringTable.getString(1572869)
                            + result2.supplierName + ". "
                            + StringTable.getString(1572872);
                    message = suffix;
                }
                else if (crownReward > 0)
                {
                    String suffix = StringTable.getString(1572868)
                            + crownReward + StringTable.getString(1572870)
                            + result2.supplierName + ". "
                            + StringTable.getString(1572872);
                    message = suffix;
                }
                else if (unlockId == 1)
                {
                    showError = false;
                }
                else
                {
                    message = StringTable.getString(1572867);
                }

                // The field is cleared for every non-negative status, rewarded or not.
                codeField.label = "";
                CurrencyTracker.logCurrencyChange(result2.rewardCrowns,
                        result2.rewardRubies,result2.rewardSapphires,"Safecode");
            }

            if (showError)
            {
                Dialog dialogWidget = new Dialog("",message,4661,-1);
                addElement(dialogWidget);
            }
            else
            {
                NetworkUtils.prepare(result2.itemType,result2.itemId);
                GameSetupScreen gameSetup = new GameSetupScreen(result2.itemType,result2.itemId);
                SceneManager.push(gameSetup);
            }

            // Cleared in every ready branch so the next poll returns to input handling.
            pendingRequest = null;
        }

        return result;
    }

    @Override
    protected final void onStep(int event)
    {
        switch (event)
        {
            case 3: dismissDialog(); break;
            default: break;
        }
    }
}
