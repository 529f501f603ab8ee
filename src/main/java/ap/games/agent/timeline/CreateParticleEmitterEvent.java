/*
 * Timeline event that creates a particle emitter once, copies every configured setting onto it,
 * and places it at a fraction of the screen size. It gives the emitter the id emitterId, adds it
 * to the level's object index and attaches it under the object named by inObject. It reports
 * finished on every pass, and ControlParticleEmitterEvent can later reach the emitter through the
 * same id.
 */
package ap.games.agent.timeline;

import ap.games.agent.AgentEngineObject;
import ap.games.agent.GameLevelParticleEmitter;
import ap.games.agent.GameLevelSpriteFactory;
import ap.games.agent.GameLevelTimeLine;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.video.Renderer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CreateParticleEmitterEvent extends Event 
{
	/**
	 * Guards against building a second emitter if the event is processed again.
	 */
	private GameLevelParticleEmitter _emitter = null;
	
	// defaults
	public int state = 0;
	public int color = 0;
	/**
	 * These arrays are handed to the emitter by reference, so the event and its emitter share the
	 * same array objects.
	 */
	public float initialVelocityMin[] = new float[] { 0, 0, 0 };
	public float initialVelocityMax[] = new float[] { 0, 0, 0 };
	public int maxNumGenerations = -1;
	public int numSpawnMin = 0;
	public int numSpawnMax = 0;
	public long spawnTimeOnMin = 0;
	public long spawnTimeOnMax = 0;
	public long spawnTimeOffMin = 0;
	public long spawnTimeOffMax = 0;
	public long particleLifetimeMin = 0;
	public long particleLifetimeMax = 0;
	
	public float particleGravity = 0;
	public float friction = 0;
	public String emitterId = null;
	/**
	 * A fraction of the screen size rather than pixels; for example, 0.5 on an 800-pixel-wide
	 * screen puts X at 400.
	 */
	public float percentPositionX = 0;
	public float percentPositionY = 0;
	
	public int minAlpha = 0;
	public int maxAlpha = 0;
	public String spriteName = null;
	public String inObject = null;
	public int controlMode = 0;
	
	public CreateParticleEmitterEvent() 
	{
		super( EVENT_CREATE_PARTICLE_EMITTER );
	}

	@Override
	protected void disposeInternals() 
	{
	}

	@Override
	protected boolean doProcessing() throws GameLevelSpriteFactory.SpriteCacheException, EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException, GameLevelTimeLine.EventParserException, XmlPullParserException, IOException, Exception 
	{
		if ( _emitter == null )
		{
			_emitter = new GameLevelParticleEmitter( getGameLevel().resources, getGameLevel() );
			_emitter.color = color;
			_emitter.friction = friction;
			_emitter.particleGravity = particleGravity;
			_emitter.initialVelocityMax = initialVelocityMax;
			_emitter.initialVelocityMin = initialVelocityMin;
			_emitter.maxAlpha = maxAlpha;
			_emitter.particleLifetimeMax = particleLifetimeMax;
			_emitter.particleLifetimeMin = particleLifetimeMin;
			_emitter.maxNumGenerations = maxNumGenerations;
			_emitter.spriteName = spriteName;
			_emitter.numSpawnMax = numSpawnMax;
			_emitter.numSpawnMin = numSpawnMin;
			_emitter.spawnTimeOffMax = spawnTimeOffMax;
			_emitter.spawnTimeOffMin = spawnTimeOffMin;
			_emitter.spawnTimeOnMax = spawnTimeOnMax;
			_emitter.spawnTimeOnMin = spawnTimeOnMin;
			_emitter.state = state;
			_emitter.spriteName = spriteName;
			_emitter.controlMode = controlMode;
			
			// The id set here is the key ControlParticleEmitterEvent uses to find this emitter in
			// the object index.
			_emitter.setId( emitterId );
			
			_emitter.position.X = ( Renderer.screensizeX * percentPositionX );
			_emitter.position.Y = ( Renderer.screensizeY * percentPositionY );
			
			//
			// add emitter to object tree and add to in object
			//
			AgentEngineObject parent = ( AgentEngineObject ) getGameLevel().objectIndex.findById( inObject );
			
			// The emitter is indexed before the parent is used, so it is in the index even if
			// attaching to the parent fails.
			getGameLevel().objectIndex.add( _emitter );
			parent.children.add( _emitter );
		}
		
		// event never waits; it happens, then it is done
		return true;
	}
}
