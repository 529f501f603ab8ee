package ap.games.engine.input;

/**
 * A pad of up to three on-screen buttons, snapped to one side of the screen.
 */
public class ButtonPad
{
	/**
	 * One button of a <code>ButtonPad</code>, pressed by a touch and cleared when that touch ends.
	 */
	public static class Button
	{
		/**
		 * Selects the button's images: 1 or 2.
		 */
		public final int color;
		public boolean disabled = false;
		/**
		 * The touch that holds the button down, or null when it is not pressed.
		 */
		public TouchEvent touchEvent = null;
		
		public Button(int color, boolean disabled)
		{
			this.color = color;
			this.disabled = disabled;
		}
		
		/**
		 * Presses the button with the given touch, which it keeps until it is cleared.
		 */
		public void press(TouchEvent touchEvent)
		{
			this.touchEvent = touchEvent;
		}
		
		/**
		 * Releases the button.
		 */
		public void clear()
		{
			touchEvent = null;
		}
		
		public boolean isPressed()
		{
			return touchEvent != null;
		}
	}
	
	/**
	 * 1 snaps the pad to the right side of the screen, any other value to the left.
	 */
	public final int snapPosition;
	public boolean enabled = false;
	public Button button1 = null, 
				  button2 = null, 
				  button3 = null;
	
	public ButtonPad(int snapPosition)
	{
		this.snapPosition = snapPosition;
	}
	
	/**
	 * Creates button 1 with the given colour; a non-zero <code>disabled</code> creates it disabled.
	 */
	public void setButton1(int color, int disabled)
	{
		button1 = new Button(color, disabled != 0);
	}
	
	/**
	 * Creates button 2 with the given colour; a non-zero <code>disabled</code> creates it disabled.
	 */
	public void setButton2(int color, int disabled)
	{
		button2 = new Button(color, disabled != 0);
	}
	
	/**
	 * Removes every button, so the next play creates them anew.
	 */
	public void clearAllButtons()
	{
		button1 = null;
		button2 = null;
		button3 = null;
	}
}
