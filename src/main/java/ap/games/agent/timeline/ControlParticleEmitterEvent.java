/*
 * Timeline event that retunes a particle emitter already in the level, found through the level's
 * object index by emitterId. On the first pass it overwrites the burst amount and, when given, the
 * velocity ranges, and it always reports not finished. On each later pass it reports finished once
 * the emitter's particle list is empty.
 */
package ap.games.agent.timeline;

import ap.games.agent.GameLevelParticleEmitter;
import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ControlParticleEmitterEvent extends Event 
{
	/**
	 * A non-null value marks that the first pass has already applied its settings.
	 */
	private GameLevelParticleEmitter _emitter = null;
	
	public int burstAmount = 0;
	/**
	 * A null array leaves the emitter's own range as it is; a non-null array is handed over by
	 * reference, so the event and the emitter share it.
	 */
	public float[] initialVelocityMin = null;
	public float[] initialVelocityMax = null;
	public String emitterId = null;
	
	public ControlParticleEmitterEvent() 
	{
		super( EVENT_CONTROL_PARTICLE_EMITTER );
	}

	@Override
	protected void disposeInternals() 
	{
		// Only the reference is dropped; the emitter stays in the level.
		_emitter = null;
	}

	@Override
	protected boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException, GameLevelTimeLine.EventParserException, XmlPullParserException, IOException, Exception 
	{
		boolean ret = false;
		
		if ( _emitter != null )
		{
			// event is finished once particles are gone
			if ( _emitter._particles.size() > 0 )
			{
				ret = false;
			}
			else
			{
				ret = true;
			}
		}
		else
		{
			// The id is the one set on the emitter by CreateParticleEmitterEvent, so it is looked
			// up in the same object index.
			_emitter = ( GameLevelParticleEmitter ) getGameLevel().objectIndex.findById( emitterId );
			
			// The burst amount is always overwritten, so the default of 0 replaces whatever the
			// emitter had.
			_emitter.burstAmount = burstAmount;
			
			if ( initialVelocityMax != null )
			{
				_emitter.initialVelocityMax = initialVelocityMax;
			}
			
			if ( initialVelocityMin != null )
			{
				_emitter.initialVelocityMin = initialVelocityMin;
			}
			
			// The first pass never finishes the event, even if the emitter has no particles, so at
			// least two passes are needed.
			ret = false;
		}
		
		return ret;
	}

}
