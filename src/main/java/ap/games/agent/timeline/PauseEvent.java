/*
 * Waits until accumulated uptime reaches lifeSpan. With the default lifeSpan of -1 it ends at
 * once.
 */
package ap.games.agent.timeline;

public class PauseEvent extends Event {
	
	public PauseEvent() {
		super(EVENT_PAUSE);
	}
	
	protected void disposeInternals() {}
	
	protected boolean doProcessing() {
		return (uptime >= lifeSpan);
	}
	
}
