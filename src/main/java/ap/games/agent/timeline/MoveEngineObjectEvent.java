/*
 * Moves one engine object, found by objectId, along the X axis each tick, with a speed that
 * friction lowers toward minSpeed. The event ends when it reaches maxDistanceTravel, lifeSpan or
 * the moveToPoint target.
 */
package ap.games.agent.timeline;

import ap.games.agent.AgentEngineObject;
import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.video.Renderer;

public class MoveEngineObjectEvent extends Event {
	
	public static final int SNAP_POSITION_LEFT = -1;
	public static final int SNAP_POSITION_RIGHT = 1;
	
	public float moveSpeed = 0;
	public float minSpeed = 0;
	public float friction = 0;
	public float maxDistanceTravel = 0;
	public float moveToPoint = 0;
	public int snapPositionX = SNAP_POSITION_LEFT;
	public int moveDirection = 0;//-1 decreases X, positive increases X
	
	public String objectId = null;
		
	private AgentEngineObject _object = null;
	private float _distanceTraveled = 0;
	private long _durationTraveled = 0;
	
	public MoveEngineObjectEvent() {
		super(EVENT_MOVE_ENGINEOBJECT);
	}
	
	public float getDistanceTraveled() {
		return _distanceTraveled;
	}
	
	protected void disposeInternals() {
		_object = null;
	}
	
	protected boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException, GameLevelTimeLine.EventParserException {

		maybeDoConfigure();
		
		boolean terminateThis = false;
		float distance;
		float millisSinceLastTick = getMillisSinceLastTick();
		
		// Each millisecond the speed loses friction times its per-millisecond value, and the
		// result is clamped at minSpeed. Example: moveSpeed 200, friction 0.5 and a 100 ms tick
		// give 200 - 0.2*0.5*100 = 190, so the distance is 0.19*100 = 19 units times
		// moveDirection.
		moveSpeed -= (moveSpeed / 1000f) * friction * millisSinceLastTick;
		moveSpeed = Math.max(minSpeed, moveSpeed);
		distance = (moveSpeed / 1000f) * millisSinceLastTick * moveDirection;
		
		_object.position.X += distance;
		
		// The absolute value is used so that travel in either direction counts toward
		// maxDistanceTravel.
		_distanceTraveled += Math.abs(distance);
		_durationTraveled += millisSinceLastTick;
		
		if((maxDistanceTravel > 0 && _distanceTraveled >= maxDistanceTravel) || 
				(lifeSpan > 0 && _durationTraveled >= lifeSpan) || 
				hasReachedDestination())
		{
			terminateThis = true;
		}
		
		return terminateThis;
	}
	
	private final boolean hasReachedDestination() {
		boolean ret = false;
		
		// A moveToPoint of 0 turns the destination check off.
		if(_object != null && moveToPoint != 0)
		{
			float objPosition = _object.position.X;
			float movePosition = moveToPoint;
			
			// With right snapping, the object's right edge is compared with moveToPoint offset by
			// the screen width.
			if(snapPositionX == SNAP_POSITION_RIGHT) {
				objPosition += _object.dimensions.getCalcWidth();
				movePosition += Renderer.screensizeX;
			}
			
			// Only a direction of -1 checks for reaching the target from above. Any other
			// direction, including 0, checks for reaching it from below.
			if(moveDirection == -1)
			{
				if(objPosition <= movePosition)
					ret = true;
				else
					ret = false;					
			}
			else
			{
				if(objPosition >= movePosition)
					ret = true;
				else
					ret = false;					
			}
		}
		
		return ret;
	}
	
	private void maybeDoConfigure() {

		if(_object == null)
		{
			// Resolved on the first tick through the game level. A missing id throws and leaves
			// _object null, so the next tick searches again.
			_object = (AgentEngineObject) getGameLevel().objectIndex.findById(objectId);
			
			if(_object == null)
				throw new NullPointerException("Could not find object with id: '" + objectId +"'.");
		}
	}
	
}
