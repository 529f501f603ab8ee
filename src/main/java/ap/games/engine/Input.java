package ap.games.engine;

import ap.games.engine.input.ButtonPad;
import ap.games.engine.input.Joystick;
import ap.games.engine.input.TouchEvent;
import ap.games.engine.input.onTouchEventHandler;

/**
 * Control class for handling all input related context data.
 */
public class Input 
{
	/**
	 * Specifies an event handler that should be used to listen to 'standard' touch events. 
	 */
	public static onTouchEventHandler onTouchEvent = null;
	/**
	 * Represents the most recent 'unhandled' and unprocessed touch event that has
	 * been detected and wrapped.
	 */
	public final static TouchEvent pointer1 = new TouchEvent();
	/**
	 * Represents the second most recent 'unhandled' and unprocessed touch event that has
	 * been detected and wrapped.
	 */
	public final static TouchEvent pointer2 = new TouchEvent();
	
	public final static Joystick joystick1 = new Joystick(1);
	
	public final static Joystick joystick2 = new Joystick(2);
	
	public final static ButtonPad buttonpad1 = new ButtonPad(-1);
	
	public final static ButtonPad buttonpad2 = new ButtonPad(1);
	
	public static boolean processEvents = true;
	public static int CounterHeldByPointerId = -1;
	public static int ScopeMovingByPointerId = -1;
	/**
	 * Determines which TouchEvent pointer can be used for processing.
	 * A pointer is free when its event code is 0 or -1.
	 * @return
	 */
	public final static TouchEvent getNextAvailablePointer()
	{
		// pointer1 is preferred. The result is null when both pointers are busy. Codes 0 and -1
		// count as free.
		TouchEvent t = null;
		if((pointer1.eventCode == TouchEvent.EVENT_POINTER_UP) || (pointer1.eventCode == TouchEvent.EVENT_POINTER_UNDEFINED))
			t = pointer1;
		else if((pointer2.eventCode == TouchEvent.EVENT_POINTER_UP) || (pointer2.eventCode == TouchEvent.EVENT_POINTER_UNDEFINED))
			t = pointer2;
		return t;
	}
	/**
	 * Determines the first TouchEvent pointer that is in use.
	 * @return
	 */			
	public final static TouchEvent getFirstUnavailablePointer()
	{
		// Mirrors getNextAvailablePointer. The result is null when neither pointer is in use.
		TouchEvent t = null;
		if((pointer1.eventCode != TouchEvent.EVENT_POINTER_UP) && (pointer1.eventCode != TouchEvent.EVENT_POINTER_UNDEFINED))
			t = pointer1;
		else if((pointer2.eventCode != TouchEvent.EVENT_POINTER_UP) && (pointer2.eventCode != TouchEvent.EVENT_POINTER_UNDEFINED))
			t = pointer2;
		return t;
	}
	/**
	 * Removes the existing pointer events
	 */
	public final static void dispose()
	{
		// The pointers are static and outlive any single GameContext, so they are reset here.
		pointer1.clearEvent();
		pointer2.clearEvent();
	}
}
