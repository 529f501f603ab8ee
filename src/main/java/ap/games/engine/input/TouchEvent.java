/*
 * Holds one pointer's state as it passes from the platform through the engine. set takes a new
 * event only after the previous one has been processed. setXY converts raw screen coordinates into
 * view coordinates and records the first known position as the origin. setTarget records which
 * engine object was hit. The consumer marks the event processed, or calls clearEvent, before the
 * next event is accepted.
 */
package ap.games.engine.input;

import ap.games.agent.Player;
import ap.games.agent.hud.HUDComponent;
import ap.games.engine.EngineObject;
import ap.games.engine.video.Renderer;

public class TouchEvent 
{
	public static final int EVENT_POINTER_DOWN = 1,
							EVENT_POINTER_MOVE = 2,
							EVENT_POINTER_UP = 0,
							EVENT_POINTER_UNDEFINED = -1,
							POINTER_INDEX_UNKNOWN = -1,
							POINTER_ID_UNKNOWN = -1;
	
	public static final float POINTER_POSITION_X_UNKNOWN = -1,
							  POINTER_POSITION_Y_UNKNOWN = -1;

	public Player player = null;
	public HUDComponent hud = null;
	
	public float x = POINTER_POSITION_X_UNKNOWN, 
				 y = POINTER_POSITION_Y_UNKNOWN; //related to screen positions
	
	public float origX = POINTER_POSITION_X_UNKNOWN,
				 origY = POINTER_POSITION_Y_UNKNOWN;
	
	public int pointerId = POINTER_ID_UNKNOWN,
				 pointerIndex = POINTER_INDEX_UNKNOWN,//pointer index
				 eventCode = EVENT_POINTER_UNDEFINED; 
	public boolean isProcessed = true; 
	
	public EngineObject targetObj, prevTargetObj; //what it hit
	
	/**
	 * A move also counts as down, since the pointer is still pressed while it moves.
	 */
	public boolean isPointerDown() 
	{
		return (eventCode == EVENT_POINTER_DOWN || 
				eventCode == EVENT_POINTER_MOVE);
	}
	
	public void set(int pointerIndex, int pointerId, float x, float y, int eventCode)
	throws Exception
	{
		// A new event is dropped until the consumer sets isProcessed to true. clearEvent sets it
		// true, as on a new event.
		if (isProcessed) { //stop overqueuing of events before they are bubbled up
		    this.pointerIndex = pointerIndex;
		    this.pointerId = pointerId;
		    this.eventCode = eventCode;
		    setXY(x,y);
		    this.isProcessed = false;
		}
	}
	
	protected void setXY(float x, float y)
	throws Exception
	{
		// An unknown position also drops the origin, so the next known position becomes the new
		// origin.
		if (x == POINTER_POSITION_X_UNKNOWN && y == POINTER_POSITION_Y_UNKNOWN) { //unknown position resets the origin and target
			this.origX = POINTER_POSITION_X_UNKNOWN;
			this.origY = POINTER_POSITION_Y_UNKNOWN;
			this.targetObj = null;
		} else 
		if (Renderer.numberOfViews == 1) 
		{
				x /= Renderer.getCalculatedDensity();
				y /= Renderer.getCalculatedDensity();
			
		} else if (Renderer.numberOfViews == 2) {
			//figure out if there's extra space
			float screenWidthUsed = Renderer.realScreensizeY;
			// Width that one view takes on the real screen: with real height 480 and screen
			// 800x480, 480/800*480 = 288, so two views need 576.
			screenWidthUsed = screenWidthUsed/Renderer.screensizeX;
			screenWidthUsed = Renderer.screensizeY*screenWidthUsed;
			
			// Shifts by 6 only when more than 12 pixels are left across both views; with real
			// width 800, 800-576 = 224, so the shift applies.
			float offset = (Renderer.realScreensizeX - screenWidthUsed*2 > 12) 
			   ? 6 : 0;
			
			if (offset > 0) {
					y = y-offset;
					x = x-offset;
			}
			x /= Renderer.getCalculatedDensity();
			y /= Renderer.getCalculatedDensity();
	
		} else {
			// Any other view count centres the screen with no density scaling: real 1280x720 and
			// screen 800x480 give offsets 240 and 120, so a touch at 640,360 maps to 400,240.
			float offsetX = Renderer.realScreensizeX/2 - Renderer.screensizeX/2;
			float offsetY = Renderer.realScreensizeY/2 - Renderer.screensizeY/2;
			x = x - offsetX;
			y = y - offsetY;
		}
		
		if (this.origX == POINTER_POSITION_X_UNKNOWN && this.origY == POINTER_POSITION_Y_UNKNOWN) {
			this.origX = x;
			this.origY = y;
		}
		
		this.x = x;
		this.y = y;
	}
	
	
	protected void setTarget(EngineObject target) //take the highest priority (counter)
	{
		// A current target with id "counter" is kept against any different target until
		// clearEvent. In every other case the new target replaces the old one, which becomes
		// prevTargetObj.
		if (targetObj == null ||
			targetObj.getId() == null ||
			!targetObj.getId().equals("counter") ||
			target == targetObj)
		{
			if (targetObj != null) {
				setPreviousTarget(targetObj);
			}
			targetObj = target;
		}
	}
	
	private void setPreviousTarget(EngineObject target)
	{
		prevTargetObj = target;
	}
	
	public void clearEvent() 
	{
		this.pointerIndex = POINTER_INDEX_UNKNOWN;
		this.pointerId = POINTER_ID_UNKNOWN;
		this.eventCode = EVENT_POINTER_UNDEFINED;
		this.x = POINTER_POSITION_X_UNKNOWN;
		this.y = POINTER_POSITION_Y_UNKNOWN;
		this.origX = this.x;
		this.origY = this.y;
		this.targetObj = null;
		this.prevTargetObj = null;
		// Setting isProcessed to true lets the next set call be accepted.
		this.isProcessed = true;
		this.player = null;
		this.hud = null;
	}
	
	public String toString() 
	{
		return "{ id: " + this.pointerId + 
			   ", index: " + this.pointerIndex + 
			   ", event: " + this.eventCode + 
			   ", x: " + (int)x + 
			   ", y" + (int)y + 
			   ", target: " + 
				(this.targetObj == null ? 
				"none" : this.targetObj.toString()) 
				+ " }";
	}
}
