/*
 * Base class for a tree of timeline events. Each event runs its own per-tick step and the steps of
 * its child events, and reports when it has finished. processEvent records the elapsed
 * milliseconds and adds them to uptime. It then runs doProcessing and the child collection in the
 * order that processChildrenFirst selects. An event gets its root timeline and owner when it is
 * added to an EventCollection, and dispose tears down the whole subtree.
 */
package ap.games.agent.timeline;

import ap.games.agent.AgentGameContext;
import ap.games.agent.GameLevel;
import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class Event {
	
	public static final int ACTIVATION_STATUS_INACTIVE = -1;
	public static final int ACTIVATION_STATUS_ACTIVE = 0;
	
	public class EventException extends Exception {
		private static final long serialVersionUID = 2391140693712251055L;
		public EventException(String message) { super(message); }
	}

	public static final int EVENT_CREATESPRITE = 1;
	public static final int EVENT_CREATEGENERATOR = 2;
	public static final int EVENT_CREATEPANEL = 3;
	public static final int EVENT_GETITEM = 4;
	public static final int EVENT_GETSPRITE = 5;
	public static final int EVENT_GETPANEL = 6;
	public static final int EVENT_GETGENERATOR = 7;
	public static final int EVENT_PAUSE = 8;
	public static final int EVENT_MOVELEVEL = 9;
	public static final int EVENT_MOVEOBJECT = 10;
	public static final int EVENT_CREATETEXTEFFECT = 11;
	public static final int EVENT_PLAYSOUND = 12;
	public static final int EVENT_CHILD_RANDOMIZER = 13;
	public static final int EVENT_CHILD_REPEATER = 14;
	public static final int EVENT_SEQUENCE_CONTAINER = 15;
	public static final int EVENT_CHILD_CHOOSER = 16;
	public static final int EVENT_CREATE_PARTICLE_EMITTER = 17;
	public static final int EVENT_CONTROL_PARTICLE_EMITTER = 18;
	public static final int EVENT_MOVE_ENGINEOBJECT = 19;
	public static final int EVENT_CREATEPREFAB = 20;
	
	/**
	 * Time limit in milliseconds. Subclasses read it, and the move events treat zero or below as
	 * no limit.
	 */
	public long lifeSpan = -1;
	public final int eventType;
	public int activationStatus = ACTIVATION_STATUS_INACTIVE;
	public long uptime = 0;
	/**
	 * When this is true and the event has not finished, the owning collection stops processing
	 * later siblings for that tick.
	 */
	public boolean blockExecution = true;
	public boolean processChildrenFirst = false;
	
	private Event _ownerEvent = null;
	private EventCollection _children = null;
	private GameLevelTimeLine _rootTimeLine = null;
	private long _millisSinceLastTick = 0;
	
	public Event(int eventType) { this.eventType = eventType; }
	
	public final long getMillisSinceLastTick() {
		return _millisSinceLastTick;
	}
	
	/**
	* process event returns true if the event has finished and should be removed.
	*/
	public final boolean processEvent(long millisSinceLastTick) throws Exception {

		// Blocks re-entry: an event whose processing is already under way further up the call
		// stack cannot be processed again.
		if(activationStatus == ACTIVATION_STATUS_ACTIVE)
		{
			throw new EventException("Cannot process event because it is currently active.");
		}
		
		activationStatus = ACTIVATION_STATUS_ACTIVE;
		
		boolean ret = false;
		
		try {
			_millisSinceLastTick = millisSinceLastTick;
			
			uptime += millisSinceLastTick;
			
			// When processChildrenFirst is false, the event's own step runs before its children.
			// The result always comes from doProcessing, never from the children.
			if(!processChildrenFirst) {
				ret = doProcessing();
			}
			
			if(_children != null)
				_children.processEvents(millisSinceLastTick);			
			
			if(processChildrenFirst) {
				ret = doProcessing();
			}
		} finally {
			// Reset in finally, so an exception from doProcessing or from a child still leaves the
			// event processable on a later tick.
			activationStatus = ACTIVATION_STATUS_INACTIVE;
		}
		
		return ret;
	}
	
	protected abstract void disposeInternals();
	
	protected abstract boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException, GameLevelTimeLine.EventParserException, XmlPullParserException, IOException, Exception;
	
	public final Event getOwnerEvent()
	{
		return _ownerEvent;
	}
	
	public final GameLevelTimeLine getRootTimeLine() {
		return _rootTimeLine;
	}
	
	public final EventCollection getChildren() throws EventCollection.EventCollectionException {
		
		// Created on first request using the root timeline. Until the event has been added to a
		// collection, this throws from the EventCollection constructor.
		if(_children == null)
			_children = new EventCollection(this, _rootTimeLine);
		
		return _children;
	}
	
	protected final AgentGameContext getGameContext() {
		return _rootTimeLine.getGameContext();
	}
	
	protected final GameLevel getGameLevel() {
		return _rootTimeLine.level;
	}
	
	protected void setOwnerEvent(Event owner) {
		_ownerEvent = owner;
	}
	
	protected void setRootTimeLine(GameLevelTimeLine timeLine) {
		_rootTimeLine = timeLine;
	}
	
	/**
	* Disposing an event cleans up all resources associated
	* with the event, including its children.
	*/
	public void dispose() {
		_ownerEvent = null;
		_rootTimeLine = null;
		// Runs after the owner and timeline links are cleared, so subclass cleanup must not call
		// getGameLevel or getGameContext.
		disposeInternals();
		if(_children != null) {
			_children.dispose();
			_children = null;
		}
	}
}
