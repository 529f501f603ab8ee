/*
 * Draws up to two virtual thumbsticks in the bottom corners and turns held touches into axis
 * values on the shared `Input.joystick1` and `Input.joystick2`. `onTouch` only captures a touch
 * event that starts on a knob, and `onTouchEnd` releases it. The knob position and the
 * `feedbackX`/`feedbackY` output are computed in `draw`, so a stick's output updates only once per
 * drawn frame. Knob rectangles come from the last draw and are empty before the first one.
 */
package ap.games.agent.hud;

import android.graphics.Rect;
import android.graphics.RectF;

import ap.games.agent.AgentConstants;
import ap.games.agent.AgentGameContext;
import ap.games.agent.Player;
import ap.games.engine.Input;
import ap.games.engine.input.Joystick;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

public class HUDJoyStick extends HUDComponent
{
	private Rect _buttonSource = new Rect(0, 0, 64, 64);
	private Rect _buttonBgSource = new Rect(0, 0, 128, 128);

	private RectF _buttonLeftDest = new RectF();
	private RectF _buttonRightDest = new RectF();
	private RectF _buttonBgDest = new RectF();

	public HUDJoyStick ()
	{

	}

	@Override
	public boolean checkIfHudPressed (float x, float y)
	{
		// `&&` binds tighter than `||`, so each stick's enabled flag guards only its own knob
		// rectangle.
		return Input.joystick1.enabled && _buttonLeftDest.contains(x, y) || Input.joystick2.enabled && _buttonRightDest.contains(x, y);
	}

	@Override
	public void onTouch (TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y) throws Exception
	{
		if (Input.joystick1.enabled)
		{
			// A stick takes a touch only while it holds none, so a second finger cannot steal it.
			// The touch must start on the knob itself, not just anywhere on the background.
			if (Input.joystick1.touchEvent == null && _buttonLeftDest.contains(x, y))
			{
				Input.joystick1.touchEvent = touchEvent;
			}
		}

		if (Input.joystick2.enabled)
		{
			if (Input.joystick2.touchEvent == null && _buttonRightDest.contains(x, y))
			{
				Input.joystick2.touchEvent = touchEvent;
			}
		}
	}

	@Override
	public void onTouchEnd (TouchEvent touchEvent, AgentGameContext gameContext, Player player, float x, float y) throws Exception
	{
		// The else-if releases at most one stick per ending touch.
		if (touchEvent == Input.joystick1.touchEvent)
		{
			Input.joystick1.clear();
		}
		else if (touchEvent == Input.joystick2.touchEvent)
		{
			Input.joystick2.clear();
		}
	}

	@Override
	public void dispose ()
	{

	}

	@Override
	public void draw (Renderer renderer, AgentGameContext gameContext, Player player) throws RendererException
	{
		if (Input.joystick1.enabled)
		{
			// The 128x128 background sits 48 px from the left edge and 24 px above the bottom.
			// `_buttonBgDest` is shared, so it must be set before each `drawJoystick` call, which
			// reads it.
			_buttonBgDest.set(48, Renderer.screensizeY - (_buttonBgSource.height() + 24f), 48 + _buttonBgSource.width(), Renderer.screensizeY - 24f);
			drawJoystick(renderer, Input.joystick1, _buttonLeftDest);
		}

		if (Input.joystick2.enabled)
		{
			_buttonBgDest.set(Renderer.screensizeX - (_buttonBgSource.width() + 48f), Renderer.screensizeY - (_buttonBgSource.height() + 24f), Renderer.screensizeX - 48f, Renderer.screensizeY - 24f);
			drawJoystick(renderer, Input.joystick2, _buttonRightDest);
		}
	}

	private void drawJoystick (Renderer renderer, Joystick joystick, RectF buttonDest) throws RendererException
	{
		float halfButtonWidth = _buttonSource.width() / 2f;
		float halfButtonHeight = _buttonSource.height() / 2f;

		renderer.drawBitmap(AgentConstants.hud_joystickButtonBackground, _buttonBgSource, _buttonBgDest);

		float centerX = _buttonBgDest.left + _buttonBgDest.width() / 2f;
		float centerY = _buttonBgDest.top + _buttonBgDest.height() / 2f;

		// The pressed flag is recomputed every frame from whether a touch is held.
		joystick.buttonPressed = joystick.touchEvent != null;

		if (joystick.buttonPressed)
		{
			float buttonOffsetX = joystick.touchEvent.x - centerX;
			float buttonOffsetY = joystick.touchEvent.y - centerY;
			// Example: with the centre at (112, 392), a touch at (240, 392) gives dist 128. That
			// is over the 64 px radius, so `percentMax` becomes 0.5 and the knob sits 64 px to the
			// right.
			float dist = (float) Math.sqrt(buttonOffsetX * buttonOffsetX + buttonOffsetY * buttonOffsetY);
			float percentMax = 1f;

			// Keep the knob inside the background circle
			if (dist > _buttonBgSource.width() / 2) percentMax = (_buttonBgSource.width() / 2f / dist);

			float buttonX = centerX + buttonOffsetX * percentMax;
			float buttonY = centerY + buttonOffsetY * percentMax;

			// Each axis ends up in -1..1; the example above gives `feedbackX` 1. Y is negated
			// because screen y grows downward, so pushing up gives a positive value.
			joystick.feedbackX = (buttonX - centerX) / (_buttonBgSource.width() / 2f);
			joystick.feedbackY = -((buttonY - centerY) / (_buttonBgSource.height() / 2f));

			buttonDest.set(buttonX - halfButtonWidth, buttonY - halfButtonHeight, buttonX + halfButtonWidth, buttonY + halfButtonHeight);
			renderer.drawBitmap(AgentConstants.hud_joystickButton1Pressed, _buttonSource, buttonDest);
		}
		else
		{
			// A released stick reports zero on both axes and draws its knob centred.
			joystick.feedbackX = 0;
			joystick.feedbackY = 0;

			buttonDest.set(centerX - halfButtonWidth, centerY - halfButtonHeight, centerX + halfButtonWidth, centerY + halfButtonHeight);
			renderer.drawBitmap(AgentConstants.hud_joystickButton1, _buttonSource, buttonDest);
		}
	}
}
