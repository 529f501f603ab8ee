/*
 * Callbacks for pointer down, up and move, each given its TouchEvent.
 */
package ap.games.engine.input;

public interface onTouchEventHandler 
{	
	public void onTouchEventDown(TouchEvent evt);
	public void onTouchEventUp(TouchEvent evt);
	public void onTouchEventMove(TouchEvent evt);		
}
