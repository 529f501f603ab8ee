/*
 * Rate-limits playback of one raw sound: requestPlay starts it through the game context's sound
 * buffer only once millisBetweenRequests have passed on this setting's own uptime since the last
 * start.
 */
package ap.games.agent;

public class StateInformationSoundSetting
{
	private long _uptime = 0;
	
	private long _lastPlayMillis = 0; 
	
	public final int resourceid;
	public final long millisBetweenRequests;
	
	public StateInformation stateInfo;
	
	protected StateInformationSoundSetting(int resourceid, long millisBetweenRequests, StateInformation stateInfo)
	{
		this.resourceid = resourceid;
		// A negative interval is treated as positive.
		this.millisBetweenRequests = java.lang.Math.abs(millisBetweenRequests);
		this.stateInfo = stateInfo;
		
		// Set one interval in the past so a request at uptime 0 plays: with 500 ms, 0 >= -500 +
		// 500.
		_lastPlayMillis = -1 * this.millisBetweenRequests;
	}
	
	public boolean requestPlay()
	{
		boolean ret = false;
		
		// After a play at 0 with a 500 ms interval, requests are refused until uptime reaches 500;
		// getMillisRemaining at 200 reports 300.
		if (_uptime >= _lastPlayMillis + this.millisBetweenRequests)
		{
			_lastPlayMillis = this.getUpTime();
			AgentGameContext gameContext = this.stateInfo.level.getGameContext(); 
			gameContext.soundBuffer.start(resourceid, 0);
			ret = true;
		}
		
		return ret;
	}
	
	
	protected void updateSoundSetting(long millisSinceLastTick)
	{
		_uptime += millisSinceLastTick;
	}
	
	
	public long getMillisRemaining()
	{ return Math.max(0, (_lastPlayMillis + millisBetweenRequests) - _uptime);	}
	
	
	public long getUpTime()
	{ return _uptime; }
	
	
	public void dispose()
	{
		stateInfo = null;
	}
	
}
