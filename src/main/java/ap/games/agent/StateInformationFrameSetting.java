/*
 * Describes one animation frame of a state: its drawable resource id, duration, loop count and
 * render direction, plus the texture holder taken from the game context's texture cache.
 * deallocResources removes that texture from the cache and allocResource fetches it again by id.
 */
package ap.games.agent;

import ap.games.engine.video.TextureCache;

public class StateInformationFrameSetting
{

	public static final int DIRECTION_LEFT_TO_RIGHT = 1;
	public static final int DIRECTION_RIGHT_TO_LEFT = -1;
	
	
	public int loopCount = 1;
	
	public int renderDirection = DIRECTION_LEFT_TO_RIGHT;
	
	public final int resourceid;
	public final int duration;

	public TextureCache.BitmapHolder bitmapHolder;
	
	private long _uptime = 0;
	
	public StateInformation stateInfo;
	
	protected StateInformationFrameSetting (int resourceid, int duration, StateInformation stateInfo) throws Exception
	{
		this.resourceid = resourceid;
		this.duration = duration;
		this.stateInfo = stateInfo;
		
		// The texture is requested as soon as the frame is built, during XML parsing.
		this.bitmapHolder = this.stateInfo.level.getGameContext().textures.get(resourceid);
	}
	
	
	public void deallocResources()
	{
		 if (bitmapHolder != null)
		 {
			stateInfo.level.getGameContext().textures.remove(bitmapHolder);
			bitmapHolder = null;
		 }
	}
	
	public void allocResource() throws Exception
	{
		 if (bitmapHolder == null)
		 {
			 bitmapHolder = stateInfo.level.getGameContext().textures.get(resourceid);
		 }
	}
	
	
	public long getUptime()
	{ return _uptime; }
	
	
	protected void updateFrameSetting(long millisSinceLastTick)
	{
		_uptime += millisSinceLastTick;
	}
	
	
	/**
	 * Only drops references; the texture leaves the cache through deallocResources.
	 */
	public void dispose()
	{
		bitmapHolder = null;
		stateInfo = null;
	}
}
