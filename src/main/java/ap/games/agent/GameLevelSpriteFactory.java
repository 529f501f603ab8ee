package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class can be thought of as a Factory. Every sprite instance used during the game
 * is preferably generated using this class. When using it to request game level sprites from here we can leverage many resource management
 * techniques as well as things like caching to improve performance:
 * 
 * 1. Each sprite is unique by its sprite name. The first call to get will parse and cache this sprite for later access.
 * 2. GameLevel can preload sprite resources so that they can be instantly cloned.
 * 
 * @see GameLevel
 * 
 */
public class GameLevelSpriteFactory extends AgentEngineComponent {
	
	/** List holding all entities of this collection */
	private ArrayList<GameLevelSprite> _list = new ArrayList<GameLevelSprite>();
	
	/** The GameLevel this collection is part of */
	protected final GameLevel level;
	
	/** Android resources for the game engine. This object contains all available resources. */
	protected final Resources resources;

	/**
	 * Create a new collection. Supply it with the parent context so that the level
	 * definition is available for the asset initialization on demand.
	 * 
	 * @param level this collection must be part of a level
	 * 
	 * @throws SpriteCacheException
	 */
	protected GameLevelSpriteFactory(GameLevel level) throws SpriteCacheException {
		// Checked first because the resources field is read from the level.
		if (level == null) {
			throw new SpriteCacheException("Collection must have a parent.");
		}
		this.level = level;
		resources = level.resources;
	}

	/**
	 * Add a GameLevelSprite to this collection for quick retrieval.
	 * 
	 * @param sprite GameLevelSprite instance to add.
	 * 
	 * @throws SpriteCacheException
	 */
	public final void add(GameLevelSprite sprite) throws SpriteCacheException {
		if (sprite == null) {
			throw new SpriteCacheException("Cannot add GameLevelSprite to the cache because it is null.");
		}
		// A sprite whose name is already present is silently ignored, so the first sprite added
		// under a name wins.
		if (!contains(sprite.spriteName)) {
			_list.add(sprite);
		}
	}
	
	/**
	 * Deallocate all resources in this collection.
	 */
	public void deallocResources() {
		// Resources are released but the sprites stay in the list. clear() does the reverse and
		// only drops the references.
		int c = _list.size();
		for (int i = 0; i < c; i++) {
			_list.get(i).deallocResources();
		}
	}
	
	/**
	 * Determine if the collection contains the GameLevelSprite with the given
	 * name. When requesting a clone of a sprite it must contain the GameLevelSprite
	 * unique identifier for the sprite. If the sprite is not found in the collection
	 * it will be parsed from the resources (very time consuming operation which is 
	 * why we try to preload it if possible).
	 * 
	 * @param spriteName unique identifier
	 * @return true if found
	 */
	public final boolean contains(String spriteName) {
		boolean ret = false;
		int c = _list.size();
		for (int i = 0; i < c; i++) {
			if (Util.compareStrings(_list.get(i).spriteName, spriteName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Get the GameLevelSprite referenced by the sprite name in this
	 * collection.
	 * 
	 * @param spriteName Name of the sprite to retrieve.
	 * @return The GameLevelSprite sprite instance or null if the sprite does not exist.
	 */
	public GameLevelSprite getBySpriteName(String spriteName) {
		// Linear search returning the first match by name, or null when there is none.
		GameLevelSprite returnSprite = null;
		int c = _list.size();
		for (int i = 0; i < c; i++) {
			returnSprite = _list.get(i);
			if (Util.compareStrings(returnSprite.spriteName, spriteName)) {
				break;
			}
			returnSprite = null;
		}
		return returnSprite;
	}
	
	/**
	 * Remove all sprites from this factory.
	 */
	public void clear() {
		// The sprites are neither disposed nor deallocated here.
		_list.clear();
	}
	
	/**
	 * Preload a sprite so that a level can parse pools of sprites and fill its
	 * own cache ahead of time.
	 * 
	 * @param gameContext current game context
	 * @param spriteName unique id of the sprite
	 * @param poolSize number of instances to pool
	 * @param fillPool should the pool be filled right away
	 * 
	 * @throws Exception
	 */
	public void preloadSprite(AgentGameContext gameContext, String spriteName, int poolSize, boolean fillPool) throws Exception {
		
		// create the new sprite based on the sprite name
		GameLevelSprite sprite = new GameLevelSprite(resources, level, spriteName);
		
		// try to get the xml resource and parse it. optional.
		int xmlfile = resources.getIdentifier("sprite_" + spriteName, "xml", EngineInfo.packageName);
		// getIdentifier returns 0 when no such resource exists. The XML file is optional, and a
		// sprite without one keeps its defaults.
		if (xmlfile > 0) {
			XmlResourceParser spriteXml = resources.getXml(xmlfile);
			parseSpriteResource(spriteXml, sprite, spriteName);
			spriteXml.close();
		}
		
		// copy a reference to the state information from the collection to the sprite.
		sprite.stateInfo = level.stateInfo.get(spriteName);
		// copy a reference to the hit map from the collection to the sprite
		sprite.hitMap = level.hitMapCache.get(spriteName);
		// add the sprite to this collection
		add(sprite);
		
		// request the addition of a pool of these sprites, basically this is effectively preloading them.
		level.spritePoolCache.requestAddPool(sprite, poolSize, fillPool);
		
		// pre-allocate resources into the audiomanager
	    for (int i = 0; i < sprite.stateInfo.size(); i++) {
			StateInformation.State.SoundSettings soundSettings = sprite.stateInfo.getByIndex(i).soundSettings;
			if (soundSettings != null) {
				for (int b = 0; b < soundSettings.size(); b++) {
					// pre-allocate the resource so we won't incur a runtime penalty for allocation during game scripts.
					gameContext.soundBuffer.poolResource(soundSettings.get(b).resourceid, 1);
				}
			}
	    }
	}
	
	/**
	 * Get a sprite by name. A pooled sprite is returned if one is available, otherwise
	 * the sprite is parsed from its resources on first use and a clone (or a pooled
	 * instance) is returned.
	 * 
	 * @param spriteName unique name of the sprite
	 * @return the sprite instance
	 * 
	 * @throws Exception
	 */
	public GameLevelSprite get(String spriteName) throws Exception {
		GameLevelSprite sprite;
		
		// A free pooled instance is preferred. When the pool exists but is exhausted, a known
		// sprite falls through to cloning its template.
		if (level.spritePoolCache.hasPool(spriteName) && level.spritePoolCache.getPool(spriteName).hasAvailableSprite()) {
			// get the sprite from the pool
			sprite = level.spritePoolCache.getPool(spriteName).unlockSprite();
			
		} else if (!contains(spriteName)) {
			// create the new sprite based on the sprite name
			sprite = new GameLevelSprite(resources, level, spriteName);
			
			// try to get the xml resource and parse it. optional.
			int xmlfile = resources.getIdentifier("sprite_" + spriteName, "xml", EngineInfo.packageName);
			if (xmlfile > 0) {
				XmlResourceParser spriteXml = resources.getXml(xmlfile);
				parseSpriteResource(spriteXml, sprite, spriteName);
				spriteXml.close();
			}
			
			// add the sprite to this collection
			add(sprite);
			
			// if the sprite is configured for pooling, add a new collection cache of this sprite type
			if (sprite.poolMaximum > 0) {
				// The pool is requested without filling it, and the caller's instance comes from
				// that pool, not from the template.
				level.spritePoolCache.requestAddPool(sprite, sprite.poolMaximum, false);
				sprite = level.spritePoolCache.getPool(sprite.spriteName).unlockSprite();
			} else {
				// The parsed template stays in the list. Callers always receive a clone, never the
				// template itself.
				sprite = (GameLevelSprite)sprite.cloneObject();
			}
		} else {
			// clone the requested sprite
			sprite = (GameLevelSprite)getBySpriteName(spriteName).cloneObject();
		}
		// copy a reference to the state information from the collection to the sprite.
		sprite.stateInfo = level.stateInfo.get(spriteName);
		// copy a reference to the hit map from the collection to the sprite
		sprite.hitMap = level.hitMapCache.get(spriteName);
		
		return sprite;
	}
	
	/**
	 * Parse the contents of the sprite xml definition.
	 * 
	 * @param xml parser used to parse the xml information
	 * @param sprite sprite currently being parsed
	 * @param spriteName unique id of the sprite
	 * 
	 * @throws Exception
	 */
	private void parseSpriteResource(XmlResourceParser xml, GameLevelSprite sprite, String spriteName) throws Exception {
		String tmp;
		int eventType;
		int width;
		int height;
		// Attributes are only read when the first events are START_DOCUMENT and then a START_TAG
		// named "engine-object". Otherwise nothing is parsed, no exception is raised, and the
		// sprite keeps its constructor defaults.
		if (xml.next() == XmlPullParser.START_DOCUMENT)
			if (xml.next() == XmlPullParser.START_TAG) {
				if (xml.getName().equals("engine-object")) {
					// width
					tmp = xml.getAttributeValue(null, "width");
					if (tmp != null) {
						width = Util.StringToInteger(tmp);
					} else {
						width = 0;
					}
					// height
					tmp = xml.getAttributeValue(null, "height");
					if (tmp != null) {
						height = Util.StringToInteger(tmp);
					} else {
						height = 0;
					}
					
					// A missing width or height becomes 0. Depth is always reset to 0.
					sprite.dimensions.set(width, height, 0.0F);
					
					// z direction
					tmp = xml.getAttributeValue(null, "pos-z");
					if (tmp != null) {
						sprite.position.Z = Util.StringToInteger(tmp);
					}
					
					// snap position
					tmp = xml.getAttributeValue(null, "snap-position-y");
					// "bottom" is the only recognised value. Anything else leaves snapY unchanged.
					if (tmp != null && tmp.equals("bottom")) {
						sprite.position.snapY = 1;
					}
					
					// max global game object lifespan
					tmp = xml.getAttributeValue(null, "max-lifespan");
					if (tmp != null) {
						sprite.maxLifespan = Util.StringToLong(tmp);
					}
					
					// a solid object like a wall
					tmp = xml.getAttributeValue(null, "is-solid");
					if (tmp != null) {
						sprite.isSolid = Util.StringToBoolean(tmp);
					}
					
					// is a target
					tmp = xml.getAttributeValue(null, "is-target");
					// This is also assigned without a null check, so isTarget is overwritten on
					// every parse whether or not the attribute is present.
					sprite.isTarget = Util.StringToBoolean(tmp);
					
					// can interrupt attack
					tmp = xml.getAttributeValue(null, "can-interrupt-attack");
					if (tmp != null) { sprite.canInterruptAttack = Util.StringToBoolean(tmp); }
					
					// show progress bars
					tmp = xml.getAttributeValue(null, "show-progress-bars");
					if (tmp != null) { sprite.showProgressBars = Util.StringToBoolean(tmp); }

					// progress bars offset
					tmp = xml.getAttributeValue(null, "progress-bars-offset-y");
					if (tmp != null) { sprite.progressBarYOffset = Util.StringToFloat(tmp); }
					
					// zero vantage point
					tmp = xml.getAttributeValue(null, "zero-vantage-point");
					if (tmp != null) { sprite.zeroVantagePoint = Util.StringToInteger(tmp); }
					
					// sync parent states
					tmp = xml.getAttributeValue(null, "sync-parent-states");
					if (tmp != null) {
						sprite.syncParentStates = Util.StringToBoolean(tmp);
					}
					
					// sync child states
					tmp = xml.getAttributeValue(null, "sync-child-states");
					if (tmp != null) {
						sprite.syncChildStates = Util.StringToBoolean(tmp);
					}

					// receive damage trigger state
					tmp = xml.getAttributeValue(null, "receive-damage-trigger-state");
					// Empty strings are skipped so that the state decoder never sees them.
					if (tmp != null && !tmp.equals("")) {
						sprite.receiveDamageTriggerState = StateInformation.decodeStateString(tmp);
					}
					
					// mandatory death
					tmp = xml.getAttributeValue(null, "mandatory-death");
					if (tmp != null) {
						sprite.mandatoryDeath = Util.StringToBoolean(tmp);
						// The death message is only read when mandatory-death is present.
						// Otherwise the message field keeps its previous value.
						tmp = xml.getAttributeValue(null, "mandatory-death-message");
						sprite.mandatoryDeathMessage = tmp;
					}
					
					// hide time
					tmp = xml.getAttributeValue(null, "hide-time");
					if (tmp != null) {
						sprite.hideTime = Util.StringToLong(tmp);
					}
					
					// hide time min
					tmp = xml.getAttributeValue(null, "hide-time-min");
					if (tmp != null) {
						sprite.hideTimeMin = Util.StringToLong(tmp);
					}
					
					// health
					tmp = xml.getAttributeValue(null, "health");
					if (tmp != null) {
						sprite.health = Util.StringToInteger(tmp);
						// origHealth keeps the configured starting health, so health can change
						// later without losing it.
						sprite.origHealth = sprite.health;
					}
					
					// max damage
					tmp = xml.getAttributeValue(null, "max-damage");
					if (tmp != null) {
						sprite.maxDamage = Util.StringToInteger(tmp);
					}
					
					// desctruction bonus
					tmp = xml.getAttributeValue(null, "destruction-bonus");
					if (tmp != null) {
						sprite.destructionBonus = Util.StringToInteger(tmp);
					}

					// is image flipped
					tmp = xml.getAttributeValue(null, "image-flip");
					if (tmp != null) {
						sprite.imageFlipX = Util.StringToBoolean(tmp);
					}
					
					// is image rotated
					tmp = xml.getAttributeValue(null, "image-rotate");
					if (tmp != null) {
						sprite.imageRotate = Util.StringToFloat(tmp);
					}
					
					// next up is to get any blocked states information
					tmp = xml.getAttributeValue(null, "blocked-states");
					if (tmp != null && !tmp.equals("")) {
						sprite.blockedStates = StateInformation.parseStringToStateList(tmp);
					}
					
					// maintain center point
					tmp = xml.getAttributeValue(null, "maintain-center-point");
					if (tmp != null && !tmp.equals("")) {
						sprite.maintainCenterPoint = Util.StringToBoolean(tmp);
					}
					
					// no drag offset
					tmp = xml.getAttributeValue(null, "no-drag-offset");
					if (tmp != null && !tmp.equals("")) {
						sprite.noDragOffset = Util.StringToBoolean(tmp);
					}
					
					// no parallax effect
					tmp = xml.getAttributeValue(null, "no-parallax-effect");
					if (tmp != null && !tmp.equals("")) {
						sprite.noParallaxEffect = Util.StringToBoolean(tmp);
					}
					
					// bullet holes
					tmp = xml.getAttributeValue(null, "bullet-holes");
					if (tmp != null) {
						sprite.bulletHoles = Util.StringToBoolean(tmp);
					}
					
					parseAttackAttributes(xml, sprite);
					
					parseMoveAttributes(xml, sprite);
					
					// power up
					tmp = xml.getAttributeValue(null, "power-up");
					// An unrecognised power-up name leaves powerUp untouched.
					if (tmp != null) {
						if (tmp.equals("3x")) {
							sprite.powerUp = GameLevelSprite.POWERUP_THREE_ROUND_BURST;
						} else if (tmp.equals("auto")) {
							sprite.powerUp = GameLevelSprite.POWERUP_AUTOMATIC;
						} else if (tmp.equals("shotgun")) {
							sprite.powerUp = GameLevelSprite.POWERUP_SHOTGUN;
						} else if (tmp.equals("health-10")) {
							sprite.powerUp = GameLevelSprite.POWERUP_HEALTH_10;
						} else if (tmp.equals("health-25")) {
							sprite.powerUp = GameLevelSprite.POWERUP_HEALTH_25;
						} else if (tmp.equals("health-50")) {
							sprite.powerUp = GameLevelSprite.POWERUP_HEALTH_50;
						} else if (tmp.equals("grenade")) {
							sprite.powerUp = GameLevelSprite.POWERUP_GRENADE;
						}
					}
					
					// pooling status
					tmp = xml.getAttributeValue(null, "pool-maximum");
					// Unlike most attributes, this one is passed on even when it is absent, so
					// poolMaximum is overwritten on every parse. get() only creates a pool when
					// the result is above zero.
					sprite.poolMaximum = Util.StringToInteger(tmp);

					// while we're not at the end of the xml document keep parsing it
					eventType = xml.next();
					// The subtree parsers advance this same parser themselves. Any tag they leave
					// behind is examined by the next iteration, and unknown tags are ignored.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							if (xml.getName().equals("state-information")) {
								// parse state information for this specific sprite
								parseStateInformation(sprite.spriteName, resources, xml);
							} else if (xml.getName().equals("hit-map-data")) {
								parseHitMap(sprite.spriteName, resources, xml);
							} else if (xml.getName().equals("children")) {
								// Steps off the children start tag, because parseChildren only
								// acts when it starts on a "sprite" start tag.
								xml.next();
								parseChildren(sprite, xml);
							}
						}
						eventType = xml.next();
					}
				}
			}
	}

	/**
	 * Parse the movement attributes of the sprite root tag.
	 * 
	 * @param xml current parser object
	 * @param sprite sprite currently being parsed
	 */
	private void parseMoveAttributes(XmlResourceParser xml, GameLevelSprite sprite) {
		String tmp;
		// move speed
		tmp = xml.getAttributeValue(null, "move-speed");
		if (tmp != null && !tmp.equals("")) {
			sprite.moveSpeed = Util.StringToInteger(tmp);
		}
		// move direction
		tmp = xml.getAttributeValue(null, "move-direction");
		if (tmp != null && !tmp.equals("")) {
			int dir = Util.StringToInteger(tmp);
			// The sign is inverted: any positive value becomes -1 and any negative value becomes
			// 1, so "move-direction=5" stores -1 and "-3" stores 1. Zero stays 0.
			if (dir > 0) {
				dir = GameLevelSprite.MOVE_DIRECTION_FORWARD;
			} else if (dir < 0) {
				dir = GameLevelSprite.MOVE_DIRECTION_BACKWARD;
			} else {
				dir = GameLevelSprite.MOVE_DIRECTION_NONE;
			}
			sprite.moveDirection = dir;
		}
		// move pattern
		tmp = xml.getAttributeValue(null, "move-pattern");
		if (tmp != null && !tmp.equals("")) {
			// Unknown pattern names fall back to 2, the same code as "continous". The names must
			// match these spellings exactly.
			int pattern = GameLevelSprite.MOVE_PATTERN_CONTINUOUS;
			if (tmp.equals("continous")) {
				pattern = GameLevelSprite.MOVE_PATTERN_CONTINUOUS;
			} else if (tmp.equals("continous-spiral")) {
				pattern = GameLevelSprite.MOVE_PATTERN_CONTINUOUS_SPIRAL;
			} else if (tmp.equals("continous-rocking")) {
				pattern = GameLevelSprite.MOVE_PATTERN_CONTINUOUS_ROCKING;
			} else if (tmp.equals("reflect")) {
				pattern = GameLevelSprite.MOVE_PATTERN_REFLECT;
			} else if (tmp.equals("slide_out")) {
				pattern = GameLevelSprite.MOVE_PATTERN_SLIDE_OUT;
			}
			sprite.movePattern = pattern;
		}
		// move health
		tmp = xml.getAttributeValue(null, "move-health");
		if (tmp != null && !tmp.equals("")) {
			sprite.moveHealth = Util.StringToInteger(tmp);
		}
		// move axis
		tmp = xml.getAttributeValue(null, "move-axis");
		if (tmp != null && !tmp.equals("")) {
			// Any non-empty value other than "y" or "z" maps to the x axis (1).
			if (tmp.equals("y")) {
				sprite.moveAxis = GameLevelSprite.MOVE_AXIS_Y;
			} else if (tmp.equals("z")) {
				sprite.moveAxis = GameLevelSprite.MOVE_AXIS_Z;
			} else {
				// default to x
				sprite.moveAxis = GameLevelSprite.MOVE_AXIS_X;
			}
		}
		// move interval
		tmp = xml.getAttributeValue(null, "move-interval-on");
		if (tmp != null && !tmp.equals("")) {
			sprite.moveIntervalOn = Util.StringToInteger(tmp);
		}
		// move interval
		tmp = xml.getAttributeValue(null, "move-interval-off");
		if (tmp != null && !tmp.equals("")) {
			sprite.moveIntervalOff = Util.StringToInteger(tmp);
		}
		// move edge limit
		tmp = xml.getAttributeValue(null, "move-edge-limit");
		if (tmp != null && !tmp.equals("")) {
			sprite.moveEdgeLimit = Util.StringToInteger(tmp);
		}
		// move distance limit
		tmp = xml.getAttributeValue(null, "move-distance-limit");
		if (tmp != null && !tmp.equals("")) {
			sprite.moveDistanceLimit = Util.StringToInteger(tmp);
		}
		// move error state left
		tmp = xml.getAttributeValue(null, "move-block-state-left");
		if (tmp != null && !tmp.equals("")) {
			sprite.setMoveBlockedStateLeft(tmp);
		}
		// move error state right
		tmp = xml.getAttributeValue(null, "move-block-state-right");
		if (tmp != null && !tmp.equals("")) {
			sprite.setMoveBlockedStateRight(tmp);
		}
		//move error state left end
		tmp = xml.getAttributeValue(null, "move-block-state-left-end");
		if (tmp != null && !tmp.equals("")) {
			sprite.setMoveBlockedStateLeftEnd(tmp);
		}
		// move error state right end
		tmp = xml.getAttributeValue(null, "move-block-state-right-end");
		if (tmp != null && !tmp.equals("")) {
			sprite.setMoveBlockedStateRightEnd(tmp);
		}
		// can interrupt move
		tmp = xml.getAttributeValue(null, "can-interrupt-move");
		if (tmp != null) {
			sprite.canInterruptMove = Util.StringToBoolean(tmp);
		}
	}
	
	/**
	 * Parse the attack attributes of the sprite root tag.
	 * 
	 * @param xml current parser object
	 * @param sprite sprite currently being parsed
	 */
	private void parseAttackAttributes(XmlResourceParser xml, GameLevelSprite sprite) {
		String tmp;
		
		// attack weapon
		tmp = xml.getAttributeValue(null, "attack-weapon");
		if (tmp != null && !tmp.equals("")) { 
			if (tmp.equals("rocket")) {
				sprite.attackWeapon = PlayerWeapon.WEAPON_ROCKETS;
			} else if (tmp.equals("shotgun")) {
				sprite.attackWeapon = PlayerWeapon.WEAPON_SHOTGUN;
			} else if (tmp.equals("acid-spit")) {
				sprite.attackWeapon = PlayerWeapon.WEAPON_ACID_SPIT;
			} else if (tmp.equals("grapple")) {
				sprite.attackWeapon = PlayerWeapon.WEAPON_GRAPPLE;
			} else {
				// Unrecognised weapon names reset attackWeapon to 0 rather than leaving it
				// unchanged.
				sprite.attackWeapon = PlayerWeapon.WEAPON_PISTOL;
			}
		}

        // attack interval
		tmp = xml.getAttributeValue(null, "attack-interval");
		if (tmp != null && !tmp.equals("")) { sprite.attackInterval = Util.StringToInteger(tmp); }
		
		// attack interval minimum
		tmp = xml.getAttributeValue(null, "attack-interval-min");
		if (tmp != null && !tmp.equals("")) { sprite.attackIntervalMin = Util.StringToInteger(tmp); }
		
		// attack wait time
		tmp = xml.getAttributeValue(null, "attack-wait-time");
		if (tmp != null && !tmp.equals("")) { sprite.attackWaitTime = Util.StringToLong(tmp); }
		
		// attack cool down
		tmp = xml.getAttributeValue(null, "attack-cool-down-time");
		if (tmp != null && !tmp.equals("")) { 
			sprite.attackCoolDownTime = Util.StringToLong(tmp); 
		}
		
		// attack accuracy
		tmp = xml.getAttributeValue(null, "attack-accuracy");
		if (tmp != null && !tmp.equals("")) { sprite.attackAccuracy = Util.StringToInteger(tmp); }
		
		// attack power
		tmp = xml.getAttributeValue(null, "attack-power");
		if (tmp != null && !tmp.equals("")) { sprite.attackPower = Util.StringToInteger(tmp); }
		
		// attack rate
		tmp = xml.getAttributeValue(null, "attack-rate");
		if (tmp != null && !tmp.equals("")) { sprite.attackRate = Util.StringToInteger(tmp); }
		
		// attack time
		tmp = xml.getAttributeValue(null, "attack-time");
		if (tmp != null && !tmp.equals("")) { sprite.attackTime = Util.StringToInteger(tmp); }
		
		// attack once only
		tmp = xml.getAttributeValue(null, "attack-once-only");
		if (tmp != null && !tmp.equals("")) { 
			sprite.attackOnceOnly = Util.StringToBoolean(tmp); 
		}
		
		// is an automatic attack
		tmp = xml.getAttributeValue(null, "auto-attack");
		if (tmp != null && !tmp.equals("")) {
			sprite.autoAttack = Util.StringToBoolean(tmp);
		}
		
		// attack trigger state
		tmp = xml.getAttributeValue(null, "attack-trigger-state");
		if (tmp != null && !tmp.equals("")) {
			sprite.attackTriggerState = StateInformation.decodeStateString(tmp);
		}
		
		// attack point offset
		sprite.attackPointX = Util.StringToFloat(xml.getAttributeValue(null, "attack-point-x"));
		sprite.attackPointY = Util.StringToFloat(xml.getAttributeValue(null, "attack-point-y"));
	}
	
	/**
	 * Parse the state information subtree.
	 * 
	 * @param spriteName who is the owner of the state information?
	 * @param res android Resource object used to retrieve further resources
	 * @param xml current entity xml document.
	 * 
	 * @throws Exception
	 */
	private void parseStateInformation(String spriteName, Resources res, XmlResourceParser xml) throws Exception {
		// the current state information spriteName is the same as the sprite resource we're parsing
		StateInformation s = new StateInformation(level, res, xml, spriteName);
		// store the state information at the level
		level.stateInfo.putStateInformation(s);
	}
	
	/**
	 * Parse the hit map subtree.
	 * 
	 * @param spriteName owner of the hit map definition.
	 * @param res Resources object used to retreive additional resources
	 * @param xml current parser object
	 * 
	 * @throws Exception
	 */
	private void parseHitMap(String spriteName, Resources res, XmlResourceParser xml) throws Exception {
		// next has to get us to the hit map region tag
		xml.next();
		// parse the hit map
		HitMap h = HitMap.parseHitMap(xml);
		// add the hit map to our cache
		level.hitMapCache.add(spriteName, h);
	}
	
	/**
	 * Parse the children subtree.
	 * 
	 * @param sprite current sprite we're getting the children from
	 * @param xml current parser object
	 * 
	 * @throws Exception
	 */
	private void parseChildren(GameLevelSprite sprite, XmlResourceParser xml) throws Exception {
		// Recursion ends at the first event that is not a "sprite" start tag. A sprite tag with no
		// content moves on to its next sibling. A sprite tag with content has its nested sprites
		// attached to that child instead of to this sprite.
		if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("sprite")) {
			String childResId = xml.getAttributeValue(null, "resource-id");
			GameLevelSprite childSprite = null;
			// Sprite tags with a missing or empty resource-id add no child, but the parser still
			// advances past them.
			if (childResId != null && !childResId.equals("")) {
				// retrieve and clone a child sprite
				childSprite = get(childResId);
				// in case we weren't able to find the child resource.
				if (childSprite != null) {
					// set the child's offset relative to the parent
					childSprite.position.X = Util.StringToInteger(xml.getAttributeValue(null, "pos-x"));
					childSprite.position.Y = Util.StringToInteger(xml.getAttributeValue(null, "pos-y"));
					childSprite.position.Z = Util.StringToInteger(xml.getAttributeValue(null, "pos-z"));
	
					// adding this sprite to the children collection of the root sprite we generated from the original tag
					sprite.children.add(childSprite);
				}
			}
			// if we don't have content we should be at the end tag for the sprite we just parsed.
			if (xml.next() == XmlPullParser.END_TAG) {
				// move past the end of the sprite root to the opening tag of another child (or end of the entire children block)
				xml.next();
				parseChildren(sprite, xml);
			} else {
				if (childSprite != null) {
					parseChildren(childSprite, xml);
				}
				// Back at this child's end tag: its later siblings belong to this sprite again.
				if (xml.getEventType() == XmlPullParser.END_TAG) {
					xml.next();
					parseChildren(sprite, xml);
				}
			}
		}
	}
		
	/**
	 * Dispose this collection and all it's elements
	 */
	@Override
	public void dispose() {
		// After dispose the list is null, so the factory must not be used again. The null check
		// lets dispose run more than once.
		if (_list != null) {
			int c = _list.size();
			for (int i = 0; i < c; i++) {
				_list.get(i).dispose();
			}
			_list.clear();
			_list = null;
		}
	}
	
	/*
	 * Handle messages sent from the Engine object
	 */
	/**
	 * Identifier of this component's message handler.
	 */
	@Override
	protected int getMessageHandlerId() {
		return COMPONENT_ID_SPRITE_FACTORY;
	}
	
	@Override
	protected boolean recieveMessage(Message message) {
		// All messages are ignored and reported as unhandled.
		return false;	
	}
	
	/**
	 * Per-tick update; this component does nothing here.
	 */
	@Override
	protected void handleUpdate(long millisSinceLastTick) throws GameContextException {
		// nothing yet
	}
	
	/**
     * Sprite cache exceptions
     */
    public class SpriteCacheException extends Exception {
    	/**
    	 * This is a non-static inner class, so each exception holds a reference to the factory
    	 * that created it. Code outside the factory needs a factory instance to construct one.
    	 */
    	private static final long serialVersionUID = -6639573780247819410L;
		
		public SpriteCacheException (String message) {
    		super(message);
    	}
	}

}
