/*
 * Lets the player type a code, checks its characters locally, and sends it with the player id
 * through sbvService. It then polls the request on each input frame until the request finishes,
 * and reports the reward or error. pendingRequest is the only state kept between frames. While it
 * is non-null, button actions are not handled and only completion is checked. A reward of kind 1
 * with no currency opens a LevelScreen for the returned item instead of showing a popup.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.RewardItemParser;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.ObjectTask;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.SimpleButton;

public final class SafecodeScreen extends Screen
{
	ObjectTask pendingRequest;
	LabelButton inputField;

	public SafecodeScreen()
	{
		initLayoutWithTitle(StringTable.getString(1572864));

		pendingRequest = null;

		// Three quarters of the width is cut to a multiple of 32 and then raised by one step of
		// 32, e.g. 360 gives 11, then 12, then 384. An exact multiple still grows, so 256 becomes
		// 288.
		int bw = designWidth * 6 / 8;
		bw /= 32;
		++bw;
		bw *= 32;

		int bx = (designWidth - bw) / 2;
		int by = 64;
		// Each of the two rows gets half of the height below y 64, less a bottom margin of 16.
		int bh = (designHeight - by - 16) / 2;

		AnimatedCard card = new AnimatedCard(false, 4682, designWidth, designHeight);
		card.setColor(1, 98);
		addElement(card);

		card = new AnimatedCard(false, 4662, designWidth, 0);
		card.setColor(1, 99);
		addElement(card);

		// This button covers the middle 80% of the root. Its action 100 is handled below by
		// setting the input field's pressed flag.
		SimpleButton sb = new SimpleButton((root.getWidth() - (root.getWidth() * 8 / 10)) / 2, (root.getHeight() - (root.getHeight() * 8 / 10)) / 2, root.getWidth() * 8 / 10, root.getHeight() * 8 / 10);
		sb.setColor(1, 100);
		addElement(sb);

		String description = StringTable.getString(1572865);
		LabelButton lb = new LabelButton(bx, by, bw, bh, 0, description, 1);
		lb.bordered = true;
		lb.filled = true;
		addElement(lb);

		by = by + bh;
		by += (bh - 32) / 2;
		// by was moved past the description box and then down by half the spare height, so the
		// 32-high row is centered in the lower half.
		AlignedTile tile = new AlignedTile(2, bx, by, bw, 32);
		// The field takes the width the tile reports, not the computed bw.
		bw = tile.getWidth() - 0;
		final int rlw = bw;
		lb = new LabelButton(0, 0, rlw, 35, 0, "", 1);
		lb.filled = true;
		lb.bordered = true;
		lb.setAction(true, "", description);
		tile.addChild(lb);
		inputField = lb;
		addElement(tile);

		ImageButton button = new ImageButton(4884, designWidth + designWidth / 16, designHeight / 2, false);
		addElement(button);
	}

	@Override
	public final int handleInput()
	{
		int action = super.handleInput();

		if (pendingRequest == null)
		{
			// Key 4 pops here only when the action is not 99, because case 99 below also pops; one
			// press therefore pops once.
			if (action != 99 && KeyState.wasJustReleased(4))
			{
				ScreenManager.pop();
			}

			switch (action)
			{
			case 98:
			{
				String safecode = inputField.getLabel();

				// Accept space, punctuation up to '9', letters and Latin-1 characters only.
				boolean valid = true;
				// For example, "AB-12" passes, while "A:B" fails at ':' and any character above
				// 0xff fails.
				for (int i = 0, e = safecode.length(); i < e; ++i)
				{
					char ch = safecode.charAt(i);
					if (ch < ' ' || (ch > '9' && ch < 'A') || (ch > 'Z' && ch < 'a') || (ch > 'z' && ch < 0xa0) || ch > 0xff)
					{
						valid = false;
						break;
					}
				}
				if (valid)
				{
					pendingRequest = ServerConfig.sbvService.createRequest(ServerConfig.gameData.playerId, safecode);
					// Once started, later frames take the polling branch below instead of handling
					// buttons.
					pendingRequest.start3();
				}
				else
				{
					showPopup(new Popup("", StringTable.getString(1572867), 4661, -1));
					inputField.label = "";
					// After a rejected code the field is cleared and no request exists, so the
					// screen stays in input mode.
					pendingRequest = null;
				}

				break;
			}

			case 99:
			{
				ScreenManager.pop();

				break;
			}

			case 100:
			{
				inputField.pressed = true;

				break;
			}
			}
		}
		else
		{
			if (pendingRequest.isFinished())
			{
				RewardItemParser response = (RewardItemParser)pendingRequest.value;

				boolean popup = true;
				String message;
				if (!pendingRequest.isSucceeded())
				{
					// When the request did not succeed, the response value is not read and a
					// generic message is shown.
					message = StringTable.getString(131077);
				}
				else if (response.responseData.code < 0)
				{
					switch (response.responseData.code)
					{
					case -2:
					{
						message = StringTable.getString(1572867);

						break;
					}

					case -3:
					{
						message = StringTable.getString(1572874);

						break;
					}

					case -4:
					{
						message = StringTable.getString(1572875);

						// Code -4 also pushes a ConfirmScreen2 when vibrationOn is false.
						if (!ServerConfig.vibrationOn)
						{
							ScreenManager.push(new ConfirmScreen2(false));
						}

						break;
					}

					default:
					{
						message = StringTable.getString(1572867);

						break;
					}
					}
				}
				else
				{
					int crowns = response.rewardCrowns;
					int rubies = response.rewardRubies;
					int sapphires = response.rewardSapphires;
					int type = response.rewardKind;
					// Only the first positive amount, in the order sapphires, rubies, crowns,
					// appears in the message. logCurrencyChange still receives all three amounts,
					// and positive sapphires or rubies are also logged on their own.
					if (sapphires > 0)
					{
						CurrencyLedger.logSapphireEarned(sapphires, "Safecode");

						message = StringTable.getString(1572868) + sapphires + StringTable.getString(1572871) + response.supplierName + ". " + StringTable.getString(1572872);
					}
					else if (rubies > 0)
					{
						CurrencyLedger.logRubyEarned(rubies, "Safecode");

						message = StringTable.getString(1572868) + rubies + StringTable.getString(1572869) + response.supplierName + ". " + StringTable.getString(1572872);
					}
					else if (crowns > 0)
					{
						message = StringTable.getString(1572868) + crowns + StringTable.getString(1572870) + response.supplierName + ". " + StringTable.getString(1572872);
					}
					else if (type == 1)
					{
						message = null;
						popup = false;
					}
					else
					{
						message = StringTable.getString(1572867);
					}
					inputField.label = "";

					CurrencyLedger.logCurrencyChange(crowns, rubies, sapphires, "Safecode");
				}

				if (popup)
				{
					showPopup(new Popup("", message, 4661, -1));
				}
				else
				{
					// This branch runs only for a successful kind-1 reward with no currency, using
					// the returned item's type and id.
					BuffetManager.selectItem(response.itemType, response.itemId);
					ScreenManager.push(new LevelScreen(response.itemType, response.itemId));
				}

				// Clearing the request returns the screen to input mode on the next frame.
				pendingRequest = null;
			}
		}

		return action;
	}

	@Override
	protected final void onResult(int result)
	{
		switch (result)
		{
		case 3:
		{
			closePopup();

			break;
		}
		}
	}
}
