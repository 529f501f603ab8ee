/*
 * Holds one joystick's state: feedback offsets on two axes, a pressed flag, an enabled flag and
 * the touch event driving it. clear resets everything except id and enabled.
 */
package ap.games.engine.input;

public class Joystick 
{
	public final int id;
	public float feedbackX = 0.0f, 
				 feedbackY = 0.0f;
	public boolean buttonPressed = false;
	public boolean enabled = true;
	
	public TouchEvent touchEvent = null;
	
	public Joystick(int id) {
		this.id = id;
	}
	
	public void clear()
	{
		feedbackX = 0f;
		feedbackY = 0f;
		touchEvent = null;
		buttonPressed = false;
	}

	public String toString()
	{
		return "{ id:" + id + ", " +
			   "enabled:" + enabled + ", " +
			   "pressed:" + buttonPressed + ", " +
			   "feedback X/Y: " + feedbackX + "/" + feedbackY + " }";
	}
}
