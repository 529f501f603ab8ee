/*
 * Simulates and draws a particle effect anchored at the object's offset position. On each tick
 * processNextInstruction may flip the emitter between waiting and spawning on random timers (auto
 * mode). It then moves the existing particles with friction, velocity and gravity and destroys the
 * emitter once its generation count passes the limit. Last, it spawns new particles, either at a
 * rate spread over the spawning period (auto) or as one burstAmount burst (manual). Particles with
 * a named sprite move that sprite in the parent's children; the rest are drawn as colored squares
 * by renderObject.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import ap.common.Util;
import ap.games.engine.GameContextException;
import ap.games.engine.GameOptions;
import ap.games.engine.Message;
import ap.games.engine.video.BitmapFactory;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;
import ap.games.engine.video.TextureCache;

import java.util.ArrayList;

public class GameLevelParticleEmitter extends AgentEngineObject
{
	public final static int POSITION_X = 0;
	public final static int POSITION_Y = 1;
	public final static int POSITION_Z = 2;
	
	/** Turns control of the emitter's states to the emitter. */
	public final static int EMITTER_CONTROL_AUTO = 0;
	/** Turns control of the emitter's states to checking the Object's "state" property. */
	public final static int EMITTER_CONTROL_MANUAL = 1;
	
	/** When the emitter is in a waiting state, it will not spawn particles. */
	public final static int EMITTER_STATE_WAITING = 0;
	/** When the emitter is in a spawning state, it will spawn particles. */
	public final static int EMITTER_STATE_SPAWNING = 1;
	
	/**
	 * Reused for every square drawn in renderObject, so drawing allocates no rectangle per
	 * particle.
	 */
	private RectF _rectDest = new RectF();
	
	/**
	 * One particle's state relative to the emitter's anchor: position and velocity indexed X, Y, Z
	 * (0, 1, 2), alpha for drawing, and uptime as milliseconds alive.
	 */
	public class Particle
	{
		public float[] velocity = new float[3];
		public float[] position = new float[3];
		public long lifetime = 0;
		public float alpha = 0;
		public long uptime = 0;
		public GameLevelSprite sprite = null;
		
		/**
		 * Exceptions from the sprite's initDestruct are swallowed, so one failing sprite cannot
		 * stop the loops that dispose the other particles.
		 */
		protected void dispose()
		{
			if(sprite != null)
			{
				try { sprite.initDestruct(); } catch(Exception e) { }
				sprite = null;
			}
		}
	}
	
	/**
	 * Live particles in spawn order; processExistingParticles removes expired ones in place.
	 */
	public ArrayList<Particle> _particles = new ArrayList<Particle>();
	public TextureCache.BitmapHolder bitmapHolder = null;
	public int resourceId = 0;
	/**
	 * Milliseconds spent in the current state, reset to 0 on each automatic flip; a 0 at the start
	 * of a tick while spawning marks a new generation.
	 */
	public long timeInState = 0;
	public boolean isDestructed = false;
	public int state = EMITTER_STATE_WAITING;
	public int color = 0;
	public float[] initialVelocityMin = {0, 0, 0};
	public float[] initialVelocityMax = {0, 0, 0};
	/**
	 * Spawning periods begun so far, compared against maxNumGenerations to decide when the emitter
	 * destroys itself.
	 */
	public int numGenerations = 0;
	/** -1 for infinitly recursing. Positive values indicate the number of times the emitter can spawn particles. */
	public int maxNumGenerations = -1;
	/**
	 * In auto mode, the number of particles spread over one spawning period, rolled between these
	 * bounds.
	 */
	public int numSpawnMin = 0;
	public int numSpawnMax = 0;
	public long spawnTimeOnMin = 0;
	public long spawnTimeOnMax = 0;
	public long spawnTimeOffMin = 0;
	public long spawnTimeOffMax = 0;
	public long particleLifetimeMin = 0;
	public long particleLifetimeMax = 0;
	/** The time is ms in which it takes for the particles to fall 1 unit. */ 
	public float particleGravity = 0;
	/** The amount of drag/friction placed on the particle's X, Y and Z movement. */
	public float friction = 0;
	public float minAlpha = 0;
	public float maxAlpha = 0;
	/**
	 * In manual mode, the number of particles spawned on the next tick; it is reset to 0 once they
	 * are spawned.
	 */
	public int burstAmount = 0;
	public int controlMode = EMITTER_CONTROL_AUTO;
	public String spriteName = null;
	/** In units, this is the size of each rectangle (representing) a particle. */
	public int size = 2;
	
	/**
	 * Called after each automatic state flip, with the emitter passed in.
	 */
	public onStateChangeListener stateChangeListener = null;
	
	public interface onStateChangeListener
	{
		public void onStateChange(GameLevelParticleEmitter particleEmitter);
	}
	
	/**
	 * The emitter ignores parallax and draws its plain particles in the blue from AgentConstants
	 * unless color is changed.
	 */
	public GameLevelParticleEmitter(Resources resources, GameLevel level)
	{
		super(resources, level, true, true);
		noParallaxEffect = true;
		this.color = AgentConstants.colorBlue;
	}
	
	/**
	 * Only when resourceId is set: it loads the bitmap into the shared texture cache once, or
	 * reuses the cached holder. Width and height are taken from the bitmap only where they are not
	 * already positive.
	 */
	@Override
	protected void mAllocResources(Resources res) throws Exception
	{
		if(this.resourceId != 0)
		{
			if(!getGameContext().textures.contains(resourceId))
			{
				Bitmap bmap = BitmapFactory.getBitmap(this.resources, resourceId);
				if(this.dimensions.width <= 0)
					this.dimensions.width = bmap.getWidth();
				if(this.dimensions.height <= 0)
					this.dimensions.height = bmap.getHeight();
				bitmapHolder = getGameContext().textures.put(bmap, resourceId, false);
			}
			else
			{
				TextureCache.BitmapHolder bholder = getGameContext().textures.get(resourceId);
				if(dimensions.width <= 0)
					this.dimensions.width = bholder.width;
				if(dimensions.height <= 0)
					this.dimensions.height = bholder.height;
				bitmapHolder = bholder;
			}
		}
	}
	
	@Override
	protected void mDeallocResources()
	{
		// Texture release is paired with mAllocResources and happens only when a resource id was
		// used.
		if(resourceId != 0)
			getGameContext().textures.remove(this.bitmapHolder);
	}
	
	/**
	 * Disposes each particle, which destroys its sprite, then detaches the emitter from its
	 * parent's children, unregisters it from the game context components and disposes it;
	 * isDestructed is set last.
	 */
	public void initDestruct() throws Exception
	{
		for(int i = 0; i < this._particles.size(); i++)
			this._particles.get(i).dispose();
		if(this.parent != null)
		{
			this.parent.children.remove(this);
		}
		this.getGameContext().components.unregisterComponent(this);
		dispose();
		isDestructed = true;
	}
	
	@Override
	protected void renderWireframe(Renderer renderer) throws RendererException
	{
		if(GameOptions.options.showWireframe)
		{
			// Wireframe coordinates are scaled by the current zoom factor, and the marker lines
			// reach 10 units either side of the anchor.
			float posx = this.position.calcOffsetPosX() * AgentConstants.currentZoomFactor;
			float posy = this.position.calcOffsetPosY() * AgentConstants.currentZoomFactor;
			renderer.color = AgentConstants.colorBlueLighter;
	        renderer.drawLine(posx - 10.0f, posy, posx + 10.0f, posy);
	        renderer.drawLine(posx, posy - 10.0f, posx, posy + 10.0f);
	        renderer.drawLine(posx - 10.0f, posy - 10.0f, posx + 10.0f, posy + 10.0f);
	        renderer.drawLine(posx + 10.0f, posy + 10.0f, posx - 10.0f, posy - 10.0f);
		}
	}
	
	@Override
	protected void processNextInstruction(long millisSinceLastTick) throws GameContextException
	{
		/*Process when to start and stop spawning particles.*/
		if(this.controlMode == EMITTER_CONTROL_AUTO)
		{
			long nextFlipTime = 0;
			// timeInState is 0 only on the first tick after a flip or at start, so finding the
			// emitter spawning then means a new spawning period has begun. For example, with
			// maxNumGenerations 2 the third period raises numGenerations to 3, which passes the
			// limit, and the check below destroys the emitter.
			if(this.timeInState == 0)
			{
				if(this.state == EMITTER_STATE_SPAWNING)
					this.numGenerations++;
			}
			
			//Increment the time in state.
			this.timeInState += millisSinceLastTick;
			
			//Set the flip time.
			if(this.state == EMITTER_STATE_WAITING)
				nextFlipTime = this.getSpawnTimeOff();
			else
				nextFlipTime = this.getSpawnTimeOn();
			
			//Check if a flip is in order.
			if(this.timeInState >= nextFlipTime)
			{
				this.state = this.state == EMITTER_STATE_WAITING ? EMITTER_STATE_SPAWNING : EMITTER_STATE_WAITING;
				this.timeInState = 0;
				if(this.stateChangeListener != null)
					stateChangeListener.onStateChange(this);
			}
		}
		
		/*Update the alpha and position of existing particles*/
		processExistingParticles(millisSinceLastTick);
		
		//Check if we need to stop recursing.
		if(
				((this.controlMode == EMITTER_CONTROL_MANUAL) || 
				(this.state == EMITTER_STATE_SPAWNING)) && 
				(this.maxNumGenerations > 0) && 
				(this.numGenerations > this.maxNumGenerations)
				)
		{
			// Reached in manual mode, or while spawning, when a limit is set (maxNumGenerations
			// above 0, so -1 or 0 means unlimited) and numGenerations has passed it. The tick ends
			// after destruction so that no new particles are spawned.
			try
			{
				initDestruct();
			}
			catch(Exception e)
			{
				GameContextException.throwError(e);
			}
			return;
		}
		
		// In auto mode a waiting emitter spawns nothing, but its existing particles were already
		// advanced above.
		if(
			(this.controlMode == EMITTER_CONTROL_AUTO) && 
			(this.state == EMITTER_STATE_WAITING)
			)
			return;
			
		/*Spawn new particles according to emitter settings*/
		int numParticlesToSpawn = 0;
		// In auto mode the count is a rate, truncated each tick: for example, numSpawn 100 over a
		// spawnTimeOn of 1000 ms with a 16 ms tick gives (100 / 1000) * 16 = 1.6, which becomes 1
		// particle. The dropped fraction is not carried over to later ticks.
		if(this.controlMode == EMITTER_CONTROL_MANUAL)
		{
			//Spawn the whole amount at once.
			numParticlesToSpawn = this.burstAmount;
			this.burstAmount = 0;
		}
		else
		{
			//Spawn the number of particles over a certain amount of time.
			numParticlesToSpawn = (int)(((float)this.getNumSpawn() / this.getSpawnTimeOn()) * millisSinceLastTick);
		}
		
		for(int c = 0; c < numParticlesToSpawn; c++)
		{
			// Each particle starts at the emitter's anchor (relative position 0) with its own
			// rolled velocity and alpha.
			Particle particle = new Particle();
			float[] initVel = this.getInitialVelocity();
			particle.position[0] = 0;
			particle.position[1] = 0;
			particle.position[2] = 0;
			particle.velocity[0] = initVel[0];
			particle.velocity[1] = initVel[1];
			particle.velocity[2] = initVel[2];
			particle.alpha = this.getAlpha();
			
			if(this.spriteName != null)
			{
				try
				{
					// A sprite from the level's sprite factory is registered as a component and
					// added to the parent's children, so the object tree updates and draws it
					// instead of renderObject. Exceptions here are swallowed.
					particle.sprite = this.level.spriteFactory.get(this.spriteName);
					if(particle.sprite != null)
					{
						getGameContext().components.registerComponent(particle.sprite);
						this.parent.children.add(particle.sprite);
					}
				}
				catch(Exception e)
				{ }
			}
			
			this._particles.add(particle);
		}
	}
	
	/**
	 * Particle positions are kept relative to the anchor, and posx/posy are added only when
	 * placing sprites.
	 */
	private void processExistingParticles(long millisSinceLastTick)
	{
		float posx = position.calcOffsetPosX();
		float posy = position.calcOffsetPosY();
		int c = this._particles.size();
		Particle particle;
		for(int i = 0; i < c; i++)
		{
			particle = this._particles.get(i);
			if(particle != null)
			{
				particle.uptime += millisSinceLastTick;
				
				// getParticleLifetime is rolled on every check, so with a range a particle expires
				// on the first tick its uptime beats that tick's roll. A particle is also removed
				// once its sprite has been destructed elsewhere.
				if(
						(particle.uptime > this.getParticleLifetime()) ||
						((particle.sprite != null) && (particle.sprite.isDestructed))
						)
				{
					particle.dispose();
					this._particles.remove(particle);
					// Removing at i shifts the next particle into slot i, so i steps back and the
					// bound c is refreshed to the new size.
					i--;
					c = this._particles.size();
					continue;
				}
				
				//Apply acceleration (friction/drag) by decreasing the current velocity by the amount of friction 
				particle.velocity[0] -= ((particle.velocity[0] / 1000) * this.friction) * millisSinceLastTick;
				// Friction removes friction/1000 of the velocity per millisecond: friction 0.5 on
				// a 100 ms tick removes (v / 1000) * 0.5 * 100, which is 5% of v. When friction
				// times the tick length exceeds 1000, the sign of the velocity flips.
				particle.velocity[1] -= ((particle.velocity[1] / 1000) * this.friction) * millisSinceLastTick;
				particle.velocity[2] -= ((particle.velocity[2] / 1000) * this.friction) * millisSinceLastTick;
				
				//Increment the position based on the particle's velocity using the velocity vector.
				particle.position[0] += (particle.velocity[0] / 1000) * millisSinceLastTick;
				// Velocity is in units per second, so v = 200 on a 16 ms tick moves the particle
				// 200 / 1000 * 16 = 3.2 units.
				particle.position[1] += (particle.velocity[1] / 1000) * millisSinceLastTick;
				particle.position[2] += (particle.velocity[2] / 1000) * millisSinceLastTick;
				
				//Increase the height (Y) due to gravity. The position in Y should increase at a rate that is equal to the delta time since last update * gravity.
				if(this.particleGravity != 0)
					particle.position[1] += (particle.uptime / (this.particleGravity)) / 1000 * millisSinceLastTick;
				
				// The gravity step above grows with the particle's age: with particleGravity 500,
				// a particle that is 1000 ms old gains 1000 / 500 / 1000 * 16 = 0.032 units of Y
				// on a 16 ms tick.
				if(particle.sprite != null)
				{
					// Z is capped at 8000, and X/Y are shifted by half the sprite's size so the
					// sprite is centred on the particle.
					particle.sprite.position.Z = Math.min(particle.position[2], 8000.0f);
					particle.sprite.position.X =  particle.position[0] + posx - (particle.sprite.dimensions.getCalcWidth() / 2.0f);
					particle.sprite.position.Y = particle.position[1] + posy - (particle.sprite.dimensions.getCalcHeight() / 2.0f);
				}
			}
		}
	}

	/**
	 * Only particles without a sprite are drawn here, each as a size by size square centred on
	 * anchor plus relative position.
	 */
	@Override
	protected void renderObject(Renderer renderer) throws RendererException
	{
		Particle particle;
		int c = this._particles.size();
		float posx = position.calcOffsetPosX();
		float posy = position.calcOffsetPosY();
		
		for(int i = 0; i < c; i++)
		{
			particle = this._particles.get(i);
			if(particle != null)
			{
				if(particle.sprite != null)
					continue;
				
				// A square of size units centred on the particle's drawn position.
				_rectDest.left = particle.position[0] + posx - (this.size / 2f);
				_rectDest.top = particle.position[1] + posy - (this.size / 2f);
				_rectDest.right = _rectDest.left + this.size;
				_rectDest.bottom = _rectDest.top + this.size;
				
				// Color and alpha are set before every rectangle because the renderer's state is
				// shared between draws.
				renderer.color = this.color;
				renderer.alpha = particle.alpha;
				renderer.drawRect(_rectDest);
			}
		}
	}
	
	public int getNumSpawn()
	{
		// numSpawnMin 5 and numSpawnMax 10 give 5 plus Util.getRandom(5); equal bounds skip the
		// random call.
		return numSpawnMin == numSpawnMax ? numSpawnMin : (numSpawnMin + Util.getRandom(numSpawnMax - numSpawnMin));
	}
	
	public long getParticleLifetime()
	{
		// The span is cast to int before the random call, so it must fit an int.
		return particleLifetimeMax == particleLifetimeMin ? particleLifetimeMax : (particleLifetimeMin + Util.getRandom((int)(particleLifetimeMax - particleLifetimeMin)));
	}
	
	public float[] getInitialVelocity()
	{
		float xa = 0, ya = 0, za = 0;
		
		// The span is multiplied by 10 so the random offset moves in 0.1-unit steps: min 2 and max
		// 5 give 2 + getRandom(30) / 10. Because of Math.abs, when max is below min the offset
		// still counts upward from min.
		xa = initialVelocityMax[0] - initialVelocityMin[0] != 0 ? initialVelocityMin[0] + (Util.getRandom((int)(Math.abs(initialVelocityMax[0] - initialVelocityMin[0]) * 10)) / 10.0f) : initialVelocityMin[0];
		ya = initialVelocityMax[1] - initialVelocityMin[1] != 0 ? initialVelocityMin[1] + (Util.getRandom((int)(Math.abs(initialVelocityMax[1] - initialVelocityMin[1]) * 10)) / 10.0f) : initialVelocityMin[1];
		za = initialVelocityMax[2] - initialVelocityMin[2] != 0 ? initialVelocityMin[2] + (Util.getRandom((int)(Math.abs(initialVelocityMax[2] - initialVelocityMin[2]) * 10)) / 10.0f) : initialVelocityMin[2];
		
		return new float[] { xa, ya, za };
	}
	
	public long getSpawnTimeOn()
	{
		// Each call rolls a new duration, and processNextInstruction calls it on every tick.
		return spawnTimeOnMax == spawnTimeOnMin ? spawnTimeOnMax : (spawnTimeOnMin + Util.getRandom((int)Math.abs(spawnTimeOnMax - spawnTimeOnMin)));
	}
	
	public long getSpawnTimeOff()
	{
		return spawnTimeOffMax == spawnTimeOffMin ? spawnTimeOffMax : (spawnTimeOffMin + Util.getRandom((int)Math.abs(spawnTimeOffMax - spawnTimeOffMin)));
	}
	
	public float getAlpha()
	{
		// Alpha is picked at two-decimal resolution: minAlpha 0.25 and maxAlpha 0.75 give (25 +
		// getRandom(50)) / 100. Bounds that match after scaling return minAlpha unchanged.
		int tmpMinAlpha = (int)(this.minAlpha * 100);
		int tmpMaxAlpha = (int)(this.maxAlpha * 100);
		return (tmpMinAlpha - tmpMaxAlpha) == 0 ? this.minAlpha : (float)(tmpMinAlpha + Util.getRandom(tmpMaxAlpha - tmpMinAlpha)) / 100.0f;
	}

	@Override
	protected void disposeInternals()
	{
		// The base class's cleanup runs first; then the cached texture holder and the listener are
		// dropped.
		super.disposeInternals();
		
		this.bitmapHolder = null;
		this.stateChangeListener = null;
	}
	
	@Override
	protected boolean recieveMessage(Message message)
	{
		return false;
	}
	
	@Override
	public AgentEngineObject cloneObject() throws Exception
	{
		//Allocate a new object.
		GameLevelParticleEmitter emitter = new GameLevelParticleEmitter(this.resources, this.level);
		
		//Copy all of the object's properties.
		this.copyObject(emitter);
		
		//Return the cloned object.
		return emitter;
	}
	
	@Override
	protected void mCopyObject(AgentEngineObject copyTo)
	{
		mCopyObject((GameLevelParticleEmitter)copyTo);
	}
	
	protected void mCopyObject(GameLevelParticleEmitter copyTo)
	{
		// The clone shares the texture holder and the listener but gets its own velocity arrays,
		// so editing those ranges on one does not change the other. Its particle list starts empty
		// and isDestructed is false.
		copyTo.bitmapHolder = this.bitmapHolder;
		copyTo.resourceId = this.resourceId;
		copyTo.timeInState = this.timeInState;
		copyTo.isDestructed = false;
		copyTo.state = this.state;
		copyTo.color = this.color;
		copyTo.initialVelocityMin = new float[] { this.initialVelocityMin[0], this.initialVelocityMin[1], this.initialVelocityMin[2] };
		copyTo.initialVelocityMax = new float[] { this.initialVelocityMax[0], this.initialVelocityMax[1], this.initialVelocityMax[2] };
		copyTo.numGenerations = this.numGenerations;
		copyTo.maxNumGenerations = this.maxNumGenerations;
		copyTo.numSpawnMin = this.numSpawnMin;
		copyTo.numSpawnMax = this.numSpawnMax;
		copyTo.spawnTimeOnMin = this.spawnTimeOnMin;
		copyTo.spawnTimeOnMax = this.spawnTimeOnMax;
		copyTo.spawnTimeOffMin = this.spawnTimeOffMin;
		copyTo.spawnTimeOffMax = this.spawnTimeOffMax;
		copyTo.particleLifetimeMin = this.particleLifetimeMin;
		copyTo.particleLifetimeMax = this.particleLifetimeMax;
		copyTo.particleGravity = this.particleGravity;
		copyTo.friction = this.friction;
		copyTo.minAlpha = this.minAlpha;
		copyTo.maxAlpha = this.maxAlpha;
		copyTo.burstAmount = this.burstAmount;
		copyTo.controlMode = this.controlMode;
		copyTo.spriteName = this.spriteName;
		copyTo.size = this.size;
		copyTo.stateChangeListener = this.stateChangeListener;
	}
}
