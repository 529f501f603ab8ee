/*
 * Plays short sounds through one SoundPool, keeping one definition per loaded resource and a fixed
 * set of reusable handle objects for playing streams. start loads a resource on first use, plays
 * it and moves a handle from the free list to the active list; stop, stopAll and the recycling in
 * getSoundHandle move handles back through releaseSoundHandle. preload has to fill the free list
 * before start is called. Each update tick reapplies the option volume, and the pitch scaled by
 * the game's time factor, to every active stream.
 */
package ap.games.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import ap.common.Util;
import ap.games.engine.EngineComponent;
import ap.games.engine.EngineInfo;
import ap.games.engine.GameContextException;
import ap.games.engine.GameOptions;
import ap.games.engine.Message;

import java.util.ArrayList;

//pools available sounds
public class SoundBuffer extends EngineComponent 
{
	/**
	 * Links a raw resource id to the sound id the pool returned on load, with the load priority
	 * reused when playing.
	 */
	public class SoundDefinition
	{
		public int resourceid = 0, 
				   definitionid = 0,
				   priority = 0;
	}
	
	/**
	 * State of one active stream: handleid is the stream id returned by play, and a loopCount of
	 * -1 marks a stream that loops until stopped.
	 */
	public class SoundHandle
	{
		public int definitionid = 0,
				   handleid = 0,
				   loopCount = 0;
		public float pitch = 1.0f, //this is a rate
					 volume = 0.0f;
		
		public final void setSoundHandle(int handleid, int definitionid, int loopCount, float pitch) {
			this.handleid = handleid;
			this.definitionid = definitionid;
			this.loopCount = loopCount;
			this.pitch = pitch;
		}
		
		public void reset() {
			definitionid = 0;
			handleid = 0;
			loopCount = 0;
			pitch = 1.0f;
			volume = 0.0f;
		}
	}
	
	private boolean _isPaused = false;
	private SoundPool _pool = null;
	private ArrayList<SoundHandle> _pooledSoundHandles = null;
	private ArrayList<SoundHandle> _soundHandles = null;
	private ArrayList<SoundDefinition> _soundDefinitions = null;
	public final Context context;
	
	/**
	 * The pool allows MAX_SOUNDS streams, which matches the number of handle objects preload
	 * creates.
	 */
	public SoundBuffer(Context context) {
		_pool = new SoundPool(EngineInfo.MAX_SOUNDS, AudioManager.STREAM_MUSIC, 0);
		_pooledSoundHandles = new ArrayList<SoundHandle>(EngineInfo.MAX_SOUNDS);
		_soundHandles = new ArrayList<SoundHandle>(EngineInfo.MAX_SOUNDS);
		_soundDefinitions = new ArrayList<SoundDefinition>(EngineInfo.MAX_SOUNDS);
		this.context = context;
	}
	
	public final int numStreams() {
		return _soundHandles.size();
	}
	
	/**
	 * Passing -1 as the rate gives a slightly randomized pitch, so repeated sounds vary.
	 */
	public final SoundHandle start(int resourceid, int loopCount) 
	{
		return start(resourceid, loopCount, -1.0f);
	}
	public final SoundHandle start(int resourceid, int loopCount, float playbackRate) 
	//a playbackRate of -1 picks a slightly randomized pitch
	{
		// Loads an unseen resource with priority 0 on first play, so the definition lookup below
		// finds an entry.
		if (isResourcePooled(resourceid) == false) {
			poolResource(resourceid, 0);
		}
		float volume = GameOptions.options.getOffsetSoundVolume();
		if (playbackRate == -1.0f) {
			playbackRate = getAdjustedPitch();
		}
		
		SoundDefinition def = getDefinitionByResourceId(resourceid);
		
		// The handle returned is null when no free handle exists and every active stream loops.
		return getSoundHandle(
			_pool.play(def.definitionid, volume, volume,
					   def.priority, loopCount, playbackRate)
			, def.definitionid, loopCount, playbackRate
		);
	}
	
	public final void preload()
	{
		// The do-while adds at least one handle even if the list is already full.
		do {
			_pooledSoundHandles.add(new SoundHandle());
		} while (_pooledSoundHandles != null  &&_pooledSoundHandles.size() < EngineInfo.MAX_SOUNDS);
	}
	
	private float getAdjustedPitch()
	{
		// For example, a random value of 3 gives (95+3)/100 = 0.98.
		return (95+Util.getRandom(10))/100.0f;
	}
	
	public final void setPitch(int handleid, float pitch)
	{
		SoundHandle handle = getHandle(handleid);
		handle.pitch = pitch;
		// Stores the unscaled pitch and sends pitch times timeFactor to the pool; pitch 1.0 with
		// timeFactor 0.5 plays at rate 0.5.
		_pool.setRate(handle.handleid, handle.pitch * getGameContext().timeFactor);	
	}
	
	public final void stop(int handleid)
	{
		SoundHandle handle;
		for (int i=0, c=_soundHandles.size(); i<c; i++) {
			handle = _soundHandles.get(i);
			if (handle.handleid == handleid) {
				_pool.stop(handleid);
				this.releaseSoundHandle(handle);
				// Stops after the first match, because the release just changed the list being
				// walked.
				break;
			}
		}
	}
	
	public final void stopAll()
	{
		SoundHandle handle;
		// Walks backwards because each release removes the current entry; a forward walk would
		// skip entries.
		for (int i=_soundHandles.size()-1; i >= 0; i--) {
			handle = _soundHandles.get(i);
			_pool.stop(handle.handleid);
			this.releaseSoundHandle(handle);
		}
	}
	
	public final SoundDefinition getDefinitionByResourceId(int resourceid)
	{
		for (int i=0, c=_soundDefinitions.size(); i<c; i++) {
			SoundDefinition def = _soundDefinitions.get(i);
			if (def.resourceid == resourceid) {
				return def;
			}
		}
		return null;
	}
	
	public final SoundHandle getHandle(int handleid)
	{
		SoundHandle handle;
		for (int i=0, c=_soundHandles.size(); i < c; i++) {
			handle = _soundHandles.get(i);
			if (handle.handleid == handleid) {
				return handle;
			}
		}
		return null;
	}
	
	public final boolean isResourcePooled(int resourceid)
	{
		if (_soundDefinitions != null) {
			for (int i=0, c=_soundDefinitions.size(); i<c; i++) {
				if (_soundDefinitions.get(i).resourceid == resourceid) {
					return true;
				}
			}
		}
		return false;
	}
	
	public final void poolResource(int resourceid, int priority)
	{
		// Skips resources already loaded, so each resource has one definition and load runs once
		// per resource.
		if (isResourcePooled(resourceid) == false) {
			SoundDefinition def = new SoundDefinition();
			def.definitionid = _pool.load(context, resourceid, priority);
			def.priority = priority;
			def.resourceid = resourceid;
			_soundDefinitions.add(def);
		}
	}
	
	public final void pause()
	{
	    SoundHandle handle;
		for (int i=0, c=_soundHandles.size(); i<c; i++) {
			handle = _soundHandles.get(i);
			_pool.pause(handle.handleid);
		}
		_isPaused = true;
	}
	
	public final void resume()
	{
	    SoundHandle handle;
		for (int i=0, c=_soundHandles.size(); i<c; i++) {
			handle = _soundHandles.get(i);
			_pool.resume(handle.handleid);	
		}
		_isPaused = false;
	}
	
	public boolean isPaused() {
		return _isPaused;
	}
	
	private SoundHandle getSoundHandle(int handleid, int definitionid, int loopCount, float pitch)
	{
	    SoundHandle handle = null, removeObj;

		// When every handle is in use, the first active non-looping stream is stopped and
		// recycled; looping streams are kept.
		if (_pooledSoundHandles.size() == 0)
		{
			//clean up unlooped sounds that are still 'active' in the engine
			int i=0;
			do {
				removeObj = _soundHandles.get(i);
				if (removeObj.loopCount != -1) {
					_pool.stop(removeObj.handleid);
					releaseSoundHandle(removeObj);
					break;
				}
				i++;
			} while (i < _soundHandles.size());
		}
		if (_pooledSoundHandles.size() > 0)
		{
			handle = _pooledSoundHandles.get(0);
			_pooledSoundHandles.remove(0);
			_soundHandles.add(handle);
			handle.setSoundHandle(handleid, definitionid, loopCount, pitch);
		}
		return handle;
	}
	
	protected final void releaseSoundHandle(SoundHandle handle)
	{
		// The reset runs after the move, so the handle returns to the free list with pitch 1.0 and
		// zero volume.
		_soundHandles.remove(handle);
		_pooledSoundHandles.add(handle);
		handle.reset();
	}
	
	protected int getMessageHandlerId()
	{
		return COMPONENT_ID_SOUNDBUFFER;
	}
	
	public void mHandleUpdate(long millisSinceLastTick)
	throws GameContextException
	{
	    handleUpdate(millisSinceLastTick);	
	}
	
	protected void handleUpdate(long millisSinceLastTick)
	throws GameContextException
	{
		// Read once per tick, so option changes reach streams that are already playing.
		float volume = GameOptions.options.getOffsetSoundVolume();
	    
		try {
			SoundHandle handle;
			for (int i=0, c=_soundHandles.size(); i<c; i++) {
				handle = _soundHandles.get(i);
				_pool.setVolume(handle.handleid, volume, volume);
				setPitch(handle.handleid, handle.pitch);
			}
		} catch (Exception e) {
			// Any failure in the loop is passed on through GameContextException.
			GameContextException.throwError(e);
		}
	}
	
	/**
	 * Returns false for every message, so this component handles none.
	 */
	protected boolean recieveMessage(Message msg) {
		return false;
	}
	
	public void dispose() 
	{
		// After this the lists and pool are null, so no other method may be called.
		super.dispose();
		if (_soundDefinitions != null) {
			_soundDefinitions.clear();
			_soundDefinitions = null;
		}
		if (_soundHandles != null) {
			_soundHandles.clear();
			_soundHandles = null;
		}
		if (_pool != null) {
			_pool.release();
			_pool = null;
		}
	}
}
