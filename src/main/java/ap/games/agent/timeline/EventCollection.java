/*
 * Holds an ordered list of events that share one owner event and one root timeline, and runs them
 * each tick. add gives each event the timeline and owner. processEvents runs the events in order,
 * disposing and removing the ones that finish. dispose disposes every remaining event.
 */
package ap.games.agent.timeline;

import ap.games.agent.GameLevelTimeLine;

import java.util.ArrayList;

public class EventCollection {
	
	public class EventCollectionException extends Exception {
		private static final long serialVersionUID = -8993783018869864741L;
		public EventCollectionException(String message) { super(message); }
	}

	ArrayList<Event> _list = new ArrayList<Event>();
	
	private Event _ownerEvent = null;
	private GameLevelTimeLine _timeLine = null;
	
	/**
	* @param ownerEvent - the event owning this collection, may be null.
	*/
	public EventCollection(Event ownerEvent, GameLevelTimeLine timeLine) throws EventCollectionException {
		
		if(timeLine == null)
		{
			throw new EventCollectionException("Event collection cannot be initialized because no root timeline was provided.");
		}
		
		_ownerEvent = ownerEvent;
		_timeLine = timeLine;
	}
	
	public void add(Event event) throws EventCollectionException {
		
		if(event == null)
		{
			throw new EventCollectionException("Cannot add Event to the collection because it is null.");
		}
		
		if(event == _ownerEvent) {
			throw new EventCollectionException("Cannot add Event to the collection because it is the owner of the collection.");			
		}
		
		// An event that already holds a root timeline has been added to a collection before, so it
		// cannot be attached a second time.
		if(event.getRootTimeLine() != null) {
			throw new EventCollectionException("Cannot add Event to the GameLevelTimeLine because it already belongs to the GameLevelTimeLine.");
		}
		
		_list.add(event);
		event.setRootTimeLine(_timeLine);
		event.setOwnerEvent(_ownerEvent);
	}
	
	public void remove(Event event) {
		_list.remove(event);
	}
	
	public void removeAt(int index) {
		_list.remove(index);
	}
	
	public void clear() {
		_list.clear();
	}
	
	public int size() {
		return _list.size();
	}
	
	public Event getOwnerEvent() {
		return _ownerEvent;
	}
	
	public GameLevelTimeLine getRootTimeLine() {
		return _timeLine;
	}
	
	public void processEvents(long millisSinceLastTick) throws Exception {
		
		if(_list == null)
			return;
		
		Event e;
		
		for(int i = 0; i < _list.size(); i++) {
			
			e = _list.get(i);
			
			// A finished event is disposed and removed, and i is decremented so the next event,
			// now shifted to index i, still runs this tick. Example: with [A, B] and A blocking,
			// if A finishes then B runs in the same tick; if A does not finish, B waits.
			if(e.processEvent(millisSinceLastTick))
			{
				e.dispose();
				_list.remove(i);
				i--;
			}
			else if(e.blockExecution)
				break;
		}
		
	}
	
	public Event get(int index) {
		// Returns null for an index at or past the end, or after dispose. A negative index still
		// throws from ArrayList.
		return (_list == null || _list.size() <= index) ? null : _list.get(index);
	}
	
	/**
	* Disposing an event collection implies any events will 
	* be automatically disposed also.
	*/
	public void dispose() {
		int c;
		Event e;
		
		if(_list != null) {
			c = _list.size();
			for(int i = 0; i < c; i++) {
				e = _list.get(i);
				e.dispose();
			}
			
			_list.clear();
			_list = null;
		}
		
		_ownerEvent = null;
	}
}
