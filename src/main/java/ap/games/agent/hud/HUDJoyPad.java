/*
 * Draws up to two on-screen button pads and turns touches on them into presses and releases on the
 * shared static `Input.buttonpad1` and `Input.buttonpad2`. The hit rectangles are filled in only
 * by `draw`, so touch tests always use the layout of the last frame drawn. Before the first draw
 * they are empty (all zero), and `RectF.contains` finds nothing in them. `draw` chooses the left
 * or right rectangles by each pad's `snapPosition`. The touch methods always test pad 1 against
 * the left rectangles and pad 2 against the right ones.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.Input;
import ap.games.engine.input.ButtonPad;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDJoyPad extends HUDComponent
{
	/**
	 * The 64x64 source region of each button bitmap; its width also sets the on-screen button size
	 * in `drawButton`.
	 */
	private Rect _buttonSource = new Rect(0, 0, 64, 64);

	private RectF _buttonLeft1Dest = new RectF();
	private RectF _buttonLeft2Dest = new RectF();
	private RectF _buttonLeft3Dest = new RectF();

	private RectF _buttonRight1Dest = new RectF();
	private RectF _buttonRight2Dest = new RectF();
	private RectF _buttonRight3Dest = new RectF();

	public HUDJoyPad ()
	{

	}

	@Override
	public boolean checkIfHudPressed (float x, float y)
	{
		// `&&` binds tighter than `||`, so each pad's enabled flag guards only its own three
		// rectangles.
		return Input.buttonpad1.enabled && (_buttonLeft1Dest.contains(x, y) || _buttonLeft2Dest.contains(x, y) || _buttonLeft3Dest.contains(x, y)) ||
				Input.buttonpad2.enabled && (_buttonRight1Dest.contains(x, y) || _buttonRight2Dest.contains(x, y) || _buttonRight3Dest.contains(x, y));

	}

	@Override
	public void onTouch (TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y) throws Exception
	{
		if (Input.buttonpad1.enabled)
		{
			// The else-if chain presses at most one button of a pad per touch. A button that is
			// already pressed is skipped, so a second finger cannot replace the touch event it
			// holds.
			if (Input.buttonpad1.button1 != null && !Input.buttonpad1.button1.disabled && _buttonLeft1Dest.contains(x, y) && !Input.buttonpad1.button1.isPressed())
			{
				Input.buttonpad1.button1.press(touchEvent);
			}
			else if (Input.buttonpad1.button2 != null && !Input.buttonpad1.button2.disabled && _buttonLeft2Dest.contains(x, y) && !Input.buttonpad1.button2.isPressed())
			{
				Input.buttonpad1.button2.press(touchEvent);
			}
			else if (Input.buttonpad1.button3 != null && !Input.buttonpad1.button3.disabled && _buttonLeft3Dest.contains(x, y) && !Input.buttonpad1.button3.isPressed())
			{
				Input.buttonpad1.button3.press(touchEvent);
			}
		}

		if (Input.buttonpad2.enabled)
		{
			if (Input.buttonpad2.button1 != null && !Input.buttonpad2.button1.disabled && _buttonRight1Dest.contains(x, y) && !Input.buttonpad2.button1.isPressed())
			{
				Input.buttonpad2.button1.press(touchEvent);
			}
			else if (Input.buttonpad2.button2 != null && !Input.buttonpad2.button2.disabled && _buttonRight2Dest.contains(x, y) && !Input.buttonpad2.button2.isPressed())
			{
				Input.buttonpad2.button2.press(touchEvent);
			}
			else if (Input.buttonpad2.button3 != null && !Input.buttonpad2.button3.disabled && _buttonRight3Dest.contains(x, y) && !Input.buttonpad2.button3.isPressed())
			{
				Input.buttonpad2.button3.press(touchEvent);
			}
		}
	}

	@Override
	public void onTouchEnd (TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y) throws Exception
	{
		// Buttons are matched by reference to the event stored by `press`. This runs whether or
		// not the pad is enabled, so a button pressed before its pad was disabled is still
		// released.
		if (Input.buttonpad1.button1 != null && touchEvent == Input.buttonpad1.button1.touchEvent) Input.buttonpad1.button1.clear();
		else if (Input.buttonpad1.button2 != null && touchEvent == Input.buttonpad1.button2.touchEvent) Input.buttonpad1.button2.clear();
		else if (Input.buttonpad1.button3 != null && touchEvent == Input.buttonpad1.button3.touchEvent) Input.buttonpad1.button3.clear();

		// Pad 2 is checked independently of pad 1, so one ending touch can clear a button on each
		// pad.
		if (Input.buttonpad2.button1 != null && touchEvent == Input.buttonpad2.button1.touchEvent) Input.buttonpad2.button1.clear();
		else if (Input.buttonpad2.button2 != null && touchEvent == Input.buttonpad2.button2.touchEvent) Input.buttonpad2.button2.clear();
		else if (Input.buttonpad2.button3 != null && touchEvent == Input.buttonpad2.button3.touchEvent) Input.buttonpad2.button3.clear();
	}

	@Override
	public void dispose ()
	{

	}

	@Override
	public void draw (Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException
	{
		if (Input.buttonpad1.enabled)
		{
			drawButtonPad(renderer, Input.buttonpad1);
		}

		if (Input.buttonpad2.enabled)
		{
			drawButtonPad(renderer, Input.buttonpad2);
		}
	}

	private void drawButtonPad (Renderer renderer, ButtonPad buttonpad) throws RendererException
	{
		// `buttonIndex` counts only non-null buttons, so it sets the slot position. The rectangle
		// still follows the button number: with `button1` null, `button2` is drawn in slot 1 but
		// into the `...2Dest` rectangle.
		int buttonIndex = 0;
		boolean isRight = buttonpad.snapPosition == 1;

		if (buttonpad.button1 != null)
		{
			buttonIndex++;
			drawButton(renderer, buttonpad, buttonpad.button1, (isRight ? _buttonRight1Dest : _buttonLeft1Dest), buttonIndex);
		}

		if (buttonpad.button2 != null)
		{
			buttonIndex++;
			drawButton(renderer, buttonpad, buttonpad.button2, (isRight ? _buttonRight2Dest : _buttonLeft2Dest), buttonIndex);
		}

		if (buttonpad.button3 != null)
		{
			buttonIndex++;
			drawButton(renderer, buttonpad, buttonpad.button3, (isRight ? _buttonRight3Dest : _buttonLeft3Dest), buttonIndex);
		}
	}

	/**
	 * Lays out one button from its slot index, stores the result in `buttonDest` for later hit
	 * tests, and draws the normal or pressed bitmap.
	 */
	private void drawButton (Renderer renderer, ButtonPad buttonpad, ButtonPad.Button button, RectF buttonDest, int buttonIndex) throws RendererException
	{
		// Button 1 sits in the bottom corner, button 2 above it and button 3 beside it towards the screen centre

		float left = 0f;
		float top = 0f;
		float buttonSize = _buttonSource.width();
		float buttonMargin = 16f;
		float safezoneBottom = 64f;
		int buttonResource = 0;

		if (buttonpad.snapPosition == 1)
		{
			switch (buttonIndex)
			{
				case 1:
					// Worked example on an 800x480 screen with size 64, margin 16 and safezone 64:
					// slot 1 is at (720, 352), slot 2 at (720, 280) and slot 3 at (648, 352).
					left = Renderer.screensizeX - (buttonSize + buttonMargin);
					top = Renderer.screensizeY - (buttonSize + safezoneBottom);
					break;
				case 2:
					left = Renderer.screensizeX - (buttonSize + buttonMargin);
					top = Renderer.screensizeY - (buttonSize * 2 + buttonMargin / 2f + safezoneBottom);
					break;
				case 3:
					left = Renderer.screensizeX - (buttonSize * 2 + buttonMargin * 1.5f);
					top = Renderer.screensizeY - (buttonSize + safezoneBottom);
					break;
			}
		}
		else
		{
			switch (buttonIndex)
			{
				case 1:
					// Same screen on the left side: slot 1 is at (16, 336), slot 2 at (16, 256)
					// and slot 3 at (96, 336).
					left = buttonMargin;
					top = Renderer.screensizeY - (buttonSize + buttonMargin + safezoneBottom);
					break;
				case 2:
					left = buttonMargin;
					top = Renderer.screensizeY - ((buttonSize + buttonMargin) * 2 + safezoneBottom);
					break;
				case 3:
					left = buttonSize + buttonMargin * 2;
					top = Renderer.screensizeY - (buttonSize + buttonMargin + safezoneBottom);
					break;
			}
		}

		// Writing into the caller's rectangle is what keeps the touch tests in line with what is
		// on screen.
		buttonDest.set(left, top, left + buttonSize, top + buttonSize);

		// A color other than 1 or 2 leaves `buttonResource` at 0.
		switch (button.color)
		{
			case 1:
				buttonResource = button.isPressed() ? AgentConstants.hud_joystickButton1Pressed : AgentConstants.hud_joystickButton1;
				break;

			case 2:
				buttonResource = button.isPressed() ? AgentConstants.hud_joystickButton2Pressed : AgentConstants.hud_joystickButton2;
				break;
		}

		// A disabled button is drawn faint at 0.2 alpha; `onTouch` already ignores touches on it.
		if (button.disabled) renderer.alpha = 0.2f;
		renderer.drawBitmap(buttonResource, _buttonSource, buttonDest);
	}
}
