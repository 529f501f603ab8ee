/*
 * Builds engine-object trees from level and prefab XML resources by walking an XmlResourceParser
 * event by event. parseGameLevel reads the root tag's attributes into the GameLevel and into
 * static AgentConstants settings. It then hands each child to loadEngineObjectFromXml, which picks
 * a create method by the numeric "type" attribute. The create methods read the current start tag's
 * attributes through the shared set* helpers before advancing, recurse for nested children, and
 * are expected to leave the parser on their own end tag so the caller's next() moves on.
 * parsePrefabObject runs the same recursion for a standalone prefab document.
 */
package ap.games.agent;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.common.Util;
import ap.games.engine.EngineInfo;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.video.Renderer;

import org.xmlpull.v1.XmlPullParser;

public final class AgentEngineObjectParser {
	
	/**
	 * A chunk panel whose id equals this value gets isCounter set in setChunkPanelAttributes.
	 */
	private static final String COUNTER_PANEL_ID = "counter";

	/**
	 * Only static methods; no instances are made.
	 */
	private AgentEngineObjectParser(){}
	
	/**
	 * Expects the parser to sit on the level's root start tag, as loadLevel arranges. Root
	 * attributes are read only when type="1"; children are parsed either way. Most settings go
	 * into static AgentConstants fields. Those guarded by a null check keep their previous value
	 * when the attribute is absent. The HUD flags are assigned on every call.
	 */
	public static final void parseGameLevel(GameLevel level, XmlResourceParser xml)throws Exception{
				
		int i = xml.getEventType();
		if(i == XmlPullParser.START_TAG){
			
			String buffer = xml.getAttributeValue(null, "type");
			if(buffer != null && buffer.equals("1")){
				
				buffer = xml.getAttributeValue(null, "music");
				if(buffer != null && !buffer.equals("")){
					
					// getIdentifier returns 0 when no raw resource has that name.
					AgentConstants.musicResource = level.resources.getIdentifier(buffer, "raw", EngineInfo.packageName);
					
				}
				
				buffer = xml.getAttributeValue(null, "max-lifespan");
				if(buffer != null){
					
					level.maxLifespan = Util.StringToLong(buffer);
					// The countdown starts from the full lifespan;
					// GameLevel.processNextInstruction decrements it only while maxLifespan > 0.
					level.timeRemaining = level.maxLifespan;
				}
				
				AgentConstants.showHudStreak = Util.StringToBoolean(xml.getAttributeValue(null, "hud-streak"));
				AgentConstants.showHudScore = Util.StringToBoolean(xml.getAttributeValue(null, "hud-score"));
				AgentConstants.showHudPlayerHealth = Util.StringToBoolean(xml.getAttributeValue(null, "hud-health"));
				AgentConstants.showHudInnocents = Util.StringToBoolean(xml.getAttributeValue(null, "hud-innocents"));
				AgentConstants.showHudAccuracy = Util.StringToBoolean(xml.getAttributeValue(null, "hud-accuracy"));
				AgentConstants.showHudWeaponSelect = Util.StringToBoolean(xml.getAttributeValue(null, "hud-weapon-select"));
				AgentConstants.requireReloads = Util.StringToBoolean(xml.getAttributeValue(null, "require-reloads"));
				AgentConstants.showHudGameTime = Util.StringToBoolean(xml.getAttributeValue(null, "hud-game-time"));
				AgentConstants.enableCombatBoost = Util.StringToBoolean(xml.getAttributeValue(null, "combat-boost"));
				AgentConstants.showMummyFace = Util.StringToBoolean(xml.getAttributeValue(null, "hud-mummy-face"));
				AgentConstants.showHudGrimReaper = Util.StringToBoolean(xml.getAttributeValue(null, "hud-grimreaper"));
				
				buffer = xml.getAttributeValue(null, "reverse-render");
				if(buffer != null){
					
					level.reverseRender = Util.StringToBoolean(buffer);
					
				}
				
				// Pistol is the fallback. With the weapon-select HUD on, the player's currently
				// selected equipped weapon wins and "default-weapon" is ignored. For example,
				// default-weapon="shotgun" with hud-weapon-select on still yields the selected
				// weapon.
				level.defaultWeapon = PlayerWeapon.WEAPON_PISTOL;
				if(AgentConstants.showHudWeaponSelect){
					
					level.defaultWeapon = GameProgress.all.getEquipment().weapons[GameProgress.all.getEquipment().selectedWeapon];
				
				}else{
				
					buffer = xml.getAttributeValue(null, "default-weapon");
					if(buffer != null){
						
						// "triple-shot" and "smg" both map to the SMG. Any other unknown name
						// gives the pistol, and an absent attribute keeps the pistol set above.
						if(buffer.equals("automatic")){
							
							level.defaultWeapon = PlayerWeapon.WEAPON_M16;
						
						}else if(buffer.equals("shotgun")){
							
							level.defaultWeapon = PlayerWeapon.WEAPON_SHOTGUN;
						
						}else if(buffer.equals("triple-shot") || buffer.equals("smg")){
							
							level.defaultWeapon = PlayerWeapon.WEAPON_SMG;
						
						}else if(buffer.equals("sniper")){
							
							level.defaultWeapon = PlayerWeapon.WEAPON_SNIPERRIFLE;
						
						}else if(buffer.equals("rifle")){
						
							level.defaultWeapon = PlayerWeapon.WEAPON_RIFLE;
									
						}else if(buffer.equals("turret")){
							
							level.defaultWeapon = PlayerWeapon.WEAPON_TURRET;
							
						}else{
							
							level.defaultWeapon = PlayerWeapon.WEAPON_PISTOL;
						}
					}
				}
				
				AgentConstants.usePerspective3D = Util.StringToBoolean(xml.getAttributeValue(null, "use-3d-perspective"));
			
				// Only "right" changes the falloff; any other value leaves the static field as it
				// was.
				if(Util.compareStrings(xml.getAttributeValue(null, "sprite-falloff"), "right")){
					
					AgentConstants.spriteFalloff = AgentConstants.FALLOFF_DIRECTION_RIGHT;
					
				}
				
				buffer = xml.getAttributeValue(null, "horizon-dist");
				if(buffer != null){
					
					AgentConstants.horizonDist = Util.StringToFloat(buffer);
					
				}
				
				// Uses the screen size known at parse time. An 800x480 screen puts the horizon
				// center at (400, 240); without 3D perspective it is the origin.
				if(AgentConstants.usePerspective3D){
					
					
					AgentConstants.horizonCenterOffsetX = Renderer.screensizeX / 2f;
					AgentConstants.horizonCenterOffsetY = Renderer.screensizeY / 2f;
					
				}else{
					
					
					AgentConstants.horizonCenterOffsetX = 0f;
					AgentConstants.horizonCenterOffsetY = 0f;
				}
				
				buffer = xml.getAttributeValue(null, "aim-mode");
				if(buffer != null){
					
					// An unrecognized aim-mode value leaves the previous static aimMode in place.
					if(buffer.equals("on")){
						AgentConstants.aimMode = PlayerWeapon.AIM_MODE_ON;
					
					}else if(buffer.equals("off")){
						
						AgentConstants.aimMode = PlayerWeapon.AIM_MODE_OFF;
						
					}else if(buffer.equals("fixed")){
						
						AgentConstants.aimMode = PlayerWeapon.AIM_MODE_FIXED;
					}
				}
				
				// Each aim bound is overwritten only when its attribute is present.
				buffer = xml.getAttributeValue(null, "aim-max-y");
				if(buffer != null)
					AgentConstants.aimMaxY = Util.StringToFloat(buffer);
				
				buffer = xml.getAttributeValue(null, "aim-min-y");
				if(buffer != null)
					AgentConstants.aimMinY = Util.StringToFloat(buffer);
				
				buffer = xml.getAttributeValue(null, "aim-max-x");
				if(buffer != null)
					AgentConstants.aimMaxX = Util.StringToFloat(buffer);
				
				buffer = xml.getAttributeValue(null, "aim-min-x");
				if(buffer != null)
					AgentConstants.aimMinX = Util.StringToFloat(buffer);
				
			}
		}
		
		// Each child parse returns with the parser on that child's end tag. next() therefore
		// yields either the next child's start tag or the root's END_TAG, which stops the loop.
		i = xml.next();		
		while(i != XmlPullParser.END_TAG){
			level.children.add(AgentEngineObjectParser.loadEngineObjectFromXml(level, level.resources, xml));
			i = xml.next();
		}		
	}
	
	/**
	 * Returns null for tags other than "engine-object" and for type values outside 2 to 6. Throws
	 * when an engine-object has no type. Because the create methods call back into this method,
	 * every nested object built anywhere in the tree ends up in level.objectIndex.
	 */
	private static final AgentEngineObject loadEngineObjectFromXml(GameLevel level, Resources resources, XmlResourceParser xml)throws Exception{
		
		String tmpStr;
		AgentEngineObject obj = null;
		
		tmpStr = xml.getName();
		
		if(tmpStr != null && tmpStr.equals("engine-object")){
			
			tmpStr = xml.getAttributeValue(null, "type");
			if(tmpStr != null){
				
				// Type 2 builds a chunk, 3 a chunk panel, 4 a sprite, 5 a 3D chunk panel and 6 a
				// prefab.
				if(Util.compareStrings(tmpStr, "2")){
					
					obj = createLevelChunk(level, resources, xml);
					
				}else if(Util.compareStrings(tmpStr, "3")){
					
					obj = createChunkPanel(level, resources, xml);
					
				}else if(Util.compareStrings(tmpStr, "4")){
					
					obj = createLevelSprite(level, resources, xml);
					
				}else if(Util.compareStrings(tmpStr, "5")){
					
					obj = createChunkPanel3D(level, resources, xml);
					
				}else if(Util.compareStrings(tmpStr, "6")){
					
					obj = createLevelPrefab(level, resources, xml);
				
				}

			}else{
				
				throw new NullPointerException("Unknown type specified.");
			}
			
		}
		
		if(obj != null)
			level.objectIndex.add(obj);
		
		return obj;
	}

	/**
	 * Attributes must be read before next(), because they belong to the current start tag and are
	 * no longer reachable once the parser advances. Children are parsed recursively until the
	 * panel's END_TAG.
	 */
	private static final GameLevelChunkPanel createChunkPanel(GameLevel level, Resources resources, XmlResourceParser xml)throws Exception{
		
		GameLevelChunkPanel panel = new GameLevelChunkPanel(resources, level);
		
		setEngineObjectCommon(panel, xml);
		setEngineObjectPositions(panel, xml);	
		setChunkPanelAttributes(panel, resources, xml);
		
		int i = xml.next();
		while(i != XmlPullParser.END_TAG){
			panel.children.add(AgentEngineObjectParser.loadEngineObjectFromXml(level, resources, xml));
			i = xml.next();
		}
		
		return panel;
	}
	
	/**
	 * The body is any sequence of <coords> and <children> sections. The first event that is
	 * neither ends the loop and must be the panel's END_TAG, or an exception naming the tag is
	 * thrown.
	 */
	private static final GameLevelChunkPanel3D createChunkPanel3D(GameLevel level, Resources resources, XmlResourceParser xml) throws Exception{
		
		GameLevelChunkPanel3D panel = new GameLevelChunkPanel3D(resources, level);
		
		setChunkPanel3DAttributes(panel, resources, xml);
		
		setEngineObjectCommon(panel, xml);	
		setEngineObjectPositions(panel, xml);
		
		int i = xml.next();
		while(true){
			
			if(i == XmlPullParser.START_TAG && xml.getName().equals("coords")){
				
				// Steps from <coords> onto its first <coord>. parseChunkPanel3DCoords returns on
				// the </coords> end tag, so the following next() moves past it.
				xml.next();
				AgentEngineObjectParser.parseChunkPanel3DCoords(panel, xml);
				i = xml.next();
			
			}else if(i == XmlPullParser.START_TAG && xml.getName().equals("children")){
				
				// Same child loop as createChunkPanel. It ends on </children>, which the next()
				// after it skips.
				i = xml.next();				 
				while(i != XmlPullParser.END_TAG){
					panel.children.add(AgentEngineObjectParser.loadEngineObjectFromXml(level, resources, xml));
					i = xml.next();
				}
				
				i = xml.next();
			
			}else{
				
				break;
			}
		}
		
		if(i != XmlPullParser.END_TAG)
			throw new Exception ("Invalid token [" + xml.getName() + "].");
		
		return panel;
	}
	
	 /**
	  * A chunk's height is always the screen height at parse time. Its width comes from the
	  * "width" attribute and its depth is 0.
	  */
	 private static final GameLevelChunk createLevelChunk(GameLevel level, Resources resources, XmlResourceParser xml)throws Exception{
		
		GameLevelChunk chunk = new GameLevelChunk(resources, level);
		
		setEngineObjectCommon(chunk, xml);	
		setEngineObjectPositions(chunk, xml);
		
		String tmpStr;

		/////////////
		//id
		/////////////
		tmpStr = xml.getAttributeValue(null, "id");
		if(tmpStr != null && !tmpStr.equals(""))
			chunk.setId(tmpStr);
		
		/////////////
		//width
		/////////////
		chunk.dimensions.set(Util.StringToFloat(xml.getAttributeValue(null, "width")), Renderer.screensizeY, 0f);

		
		/////////////
		//children
		/////////////
		int i = xml.next();
		while(i != XmlPullParser.END_TAG){
			chunk.children.add(AgentEngineObjectParser.loadEngineObjectFromXml(level, resources, xml));
			i = xml.next();
		}
		
		
		return chunk;
	}
	 
	 /**
	  * Takes the sprite from level.spriteFactory by "resource-id" and applies attributes over it.
	  * Without a resource-id it returns null. The single next() moves to the end tag, so sprite
	  * elements are expected to have no content.
	  */
	 private static final GameLevelSprite createLevelSprite(GameLevel level, Resources resources, XmlResourceParser xml)throws Exception{
			
		 GameLevelSprite sprite = null;
		 
		String tmpStr;
		
		tmpStr = xml.getAttributeValue(null, "resource-id");
		if(tmpStr != null){
			
			sprite = level.spriteFactory.get(tmpStr);
		
			setEngineObjectCommon(sprite, xml);	
			setEngineObjectPositions(sprite, xml);
		}
		
		xml.next();		
		return sprite;
	}
	 
	/**
	 * Prefabs from the factory get only position attributes here; common attributes such as id or
	 * is-solid are not read for them.
	 */
	private static final GameLevelPrefab createLevelPrefab(GameLevel level, Resources resources, XmlResourceParser xml)throws Exception{
		
		GameLevelPrefab prefab = null;
		 
		String tmpStr;
		
		tmpStr = xml.getAttributeValue(null, "resource-id");
		if(tmpStr != null){
			
			prefab = level.prefabFactory.get(tmpStr);
			
			setEngineObjectPositions(prefab, xml);
		}
		
		xml.next();
		
		return prefab;
	}
	 
	/**
	 * Fills the vertex arrays in document order from index 0, one index per <coord>, so three
	 * coords fill indices 0, 1 and 2. More coords than the arrays hold throws
	 * ArrayIndexOutOfBoundsException. It returns on the first event that is neither a coord start
	 * tag nor a coord end tag.
	 */
	private static final void parseChunkPanel3DCoords(GameLevelChunkPanel3D panel, XmlResourceParser xml) throws Exception{
	
		int i = xml.getEventType();
		int loopCount = 0;
		
		while(true){
			
			if(i == XmlPullParser.START_TAG && xml.getName().equals("coord")){
			
				panel.verticesX[loopCount] = Util.StringToFloat(xml.getAttributeValue(null, "x"));
				panel.verticesY[loopCount] = Util.StringToFloat(xml.getAttributeValue(null, "y"));
				panel.verticesZ[loopCount] = Util.StringToFloat(xml.getAttributeValue(null, "z"));
				
				loopCount++;
				
			}else if(i == XmlPullParser.END_TAG && xml.getName().equals("coord")){
				
				//closing tag of a coord, move on to the next one
				
			}else{
				
				break;
			}
			
			i = xml.next();
		}
	}
	 
	/**
	 * Only the background image and tile mode are read for 3D panels. An absent or empty image
	 * name gives 0. Any tile mode other than "tile", including none, gives stretch.
	 */
	private static final void setChunkPanel3DAttributes(GameLevelChunkPanel3D panel, Resources resources, XmlResourceParser xml) throws Exception{
		
		String tmpStr;
		/////////////
		//background image
		/////////////
		tmpStr = xml.getAttributeValue(null, "background-image");
		panel.backgroundImage = (tmpStr != null && !tmpStr.equals("")) ? resources.getIdentifier(tmpStr, "drawable", EngineInfo.packageName) : 0;
		
		/////////////
		//background tilemode
		/////////////
		if(Util.compareStrings(xml.getAttributeValue(null, "background-tilemode"), "tile")){
						
			panel.backgroundTileMode = GameLevelChunkPanel.TILEMODE_TILE;
		
		}else{
			
			panel.backgroundTileMode = GameLevelChunkPanel.TILEMODE_STRETCH;
		}
	}
	 
	 private static final void setChunkPanelAttributes(GameLevelChunkPanel panel, Resources resources, XmlResourceParser xml)throws Exception{
		
		String tmpStr;
		/////////////
		//id and counters
		/////////////
		panel.setId(xml.getAttributeValue(null, "id"));
		// The comparison is against the id just assigned, so a panel with id "counter" becomes a
		// counter.
		panel.isCounter = Util.compareStrings(panel.getId(), COUNTER_PANEL_ID);
		
		/////////////
		//is water?
		/////////////
		panel.isWater = Util.StringToBoolean(xml.getAttributeValue(null, "is-water"));
		
		/////////////
		//clip children
		/////////////
		panel.clipChildren = Util.StringToBoolean(xml.getAttributeValue(null, "clip-children"));
		
		/////////////
		//background image
		/////////////
		tmpStr = xml.getAttributeValue(null, "background-image");
		panel.backgroundImage = (tmpStr != null && !tmpStr.equals("")) ? resources.getIdentifier(tmpStr, "drawable", EngineInfo.packageName) : 0;
		
		/////////////
		//background flip
		/////////////
		tmpStr = xml.getAttributeValue(null, "background-flip");
		// Only the exact string "true" turns flipping on; the other booleans here go through
		// Util.StringToBoolean instead.
		panel.backgroundFlip = tmpStr != null && tmpStr.equals("true");
		
		/////////////
		//material type
		/////////////
		tmpStr = xml.getAttributeValue(null, "material-type");
		// An absent or unrecognized material leaves materialType as the panel already had it.
		if(tmpStr != null){
			
			if(Util.compareStrings(tmpStr, "stone")){
				
				panel.materialType = GameLevelChunkPanel.MATERIAL_TYPE_STONE;
				
			}else if(Util.compareStrings(tmpStr, "metal")){
				
				panel.materialType = GameLevelChunkPanel.MATERIAL_TYPE_METAL;
				
			}else if(Util.compareStrings(tmpStr, "wood")){
				
				panel.materialType = GameLevelChunkPanel.MATERIAL_TYPE_WOOD;
				
			}else if(Util.compareStrings(tmpStr, "earth")){
			
				panel.materialType = GameLevelChunkPanel.MATERIAL_TYPE_EARTH;
			}
		}
		
		/////////////
		//background tilemode
		/////////////
		if(Util.compareStrings(xml.getAttributeValue(null, "background-tilemode"), "tile")){
				
			panel.backgroundTileMode = GameLevelChunkPanel.TILEMODE_TILE;
		
		}else{
			
			panel.backgroundTileMode = GameLevelChunkPanel.TILEMODE_STRETCH;
		}
		
		/////////////
		//width and height
		/////////////
		panel.dimensions.set(Util.StringToInteger(xml.getAttributeValue(null, "width")), Util.StringToInteger(xml.getAttributeValue(null, "height")), 0f);
	}
	
	/**
	 * setId can throw NotSupportedException; GameLevel, for one, always does. Gravity is assigned
	 * only for "bottom", so otherwise the object keeps its existing gravity.
	 */
	private static final void setEngineObjectCommon(AgentEngineObject obj, XmlResourceParser xml) throws EngineObject.NotSupportedException{
		
		/////////////
		//Id
		obj.setId(xml.getAttributeValue(null, "id"));
		
		/////////////
		//bubble events
		/////////////
		obj.bubbleEvents = Util.StringToBoolean(xml.getAttributeValue(null, "bubble-events"));
		
		/////////////
		//collision
		/////////////
		obj.isSolid = Util.StringToBoolean(xml.getAttributeValue(null, "is-solid"));
		
		/////////////
		//reverse-parse
		/////////////
		obj.reverseParse = Util.StringToBoolean(xml.getAttributeValue(null, "reverse-parse"));
		
		/////////////
		//gravity
		/////////////
		if(Util.compareStrings(xml.getAttributeValue(null, "gravity"), "bottom", true)){
			
			obj.gravity = AgentEngineObject.GRAVITY_BOTTOM;
		}
		
		
	}
	 
	/**
	 * Each axis is overwritten only when its attribute is present, and values are parsed as
	 * integers. The snap flags and absolute placement are only ever switched on here, never reset.
	 */
	private static final void setEngineObjectPositions(AgentEngineObject obj, XmlResourceParser xml){
		
		String buffer;
		
		/////////////
		//pos-x, pos-y, and pos-z
		/////////////
		buffer = xml.getAttributeValue(null, "pos-x");
		if(buffer != null)
			obj.position.X = Util.StringToInteger(buffer);
		
		buffer = xml.getAttributeValue(null, "pos-y");
		if(buffer != null)
			obj.position.Y = Util.StringToInteger(buffer);
		
		buffer = xml.getAttributeValue(null, "pos-z");
		if(buffer != null)
			obj.position.Z = Util.StringToInteger(buffer);
			
		
		if(Util.compareStrings(xml.getAttributeValue(null, "snap-position-y"), "bottom")){
			
			obj.position.snapY = 1;
		}
		
		if(Util.compareStrings(xml.getAttributeValue(null, "snap-position-x"), "right")){
			
			obj.position.snapX = 1;
		}
		
		obj.noParallaxEffect = Util.StringToBoolean(xml.getAttributeValue(null, "no-parallax"));
		
		if(Util.compareStrings(xml.getAttributeValue(null, "placement"), "absolute")){
			
			obj.placement = AgentEngineObject.PLACEMENT_ABSOLUTE;
		}
		
	}
	  
	/**
	 * Wraps another exception as its cause.
	 */
	public class ParserException extends Exception{

		private static final long serialVersionUID = -3581069259240376226L;
		
		public ParserException(Exception ex){
			
			super(ex);
			
		}
		
		
	}
	
	/**
	 * Expects a parser that has not yet been advanced, so that the first next() returns
	 * START_DOCUMENT. It returns null unless the root tag is "engine-object". The prefab is built
	 * from the root's resource-id, and its children are parsed recursively into gameLevel's
	 * objectIndex like level children.
	 */
	public static final GameLevelPrefab parsePrefabObject(GameLevel gameLevel, XmlResourceParser xml) throws EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException, Exception{
		
		GameLevelPrefab prefab = null;
		
		int i;
		
		i = xml.next();
		if(i == XmlPullParser.START_DOCUMENT){
			
			i = xml.next();
			if(i == XmlPullParser.START_TAG){
				
				if(Util.compareStrings(xml.getName(), "engine-object")){
					
					prefab = new GameLevelPrefab(xml.getAttributeValue(null, "resource-id"), gameLevel.resources, gameLevel);
					
					setEngineObjectCommon(prefab, xml);
					setEngineObjectPositions(prefab, xml);
					parsePrefabObjectAttributes(prefab, xml);
					
					i = xml.next();		
					while(i != XmlPullParser.END_TAG){
						prefab.children.add(AgentEngineObjectParser.loadEngineObjectFromXml(gameLevel, gameLevel.resources, xml));
						i = xml.next();
					}
					
				}
			}
			
		}

		return prefab;
	}

	private static final void parsePrefabObjectAttributes(GameLevelPrefab prefab, XmlResourceParser xml){
		
		String buffer;
		
		///////
		//width & height
		///////
		buffer = xml.getAttributeValue(null, "width");
		// -999999999 marks an absent attribute, so a dimension is overwritten only when given. For
		// example, width="120" with no height sets the width to 120 and keeps the existing height.
		int width = (buffer == null) ? -999999999 : Util.StringToInteger(buffer);
		
		buffer = xml.getAttributeValue(null, "height");
		int height = (buffer == null) ? -999999999 : Util.StringToInteger(buffer);
		
		if(width != -999999999){
		
			prefab.dimensions.width = width;
		}
		
		if(height != -999999999){
			
			prefab.dimensions.height = height;
		}
		
		///////
		//clip-children
		///////
		prefab.clipChildren = Util.StringToBoolean(xml.getAttributeValue(null, "clip-children"));
		
	}



	
}
