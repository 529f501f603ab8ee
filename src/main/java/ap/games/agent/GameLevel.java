/*
 * Acts as the root engine object of one episode/map. It owns the per-level factories, caches,
 * object index, timeline and goals. Its id "e<episode>m<map>" names the XML resource that
 * loadLevel hands to AgentEngineObjectParser, which fills its settings and child tree. It also
 * tracks its players and counts down a time limit on each tick.
 */
package ap.games.agent;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ap.games.engine.EngineInfo;
import ap.games.engine.EngineObject;
import ap.games.engine.EngineObjectCollection;
import ap.games.engine.EngineObjectItemIndex;
import ap.games.engine.GameContext;
import ap.games.engine.GameContextException;
import ap.games.engine.Message;
import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class GameLevel extends AgentEngineObject{ 

	/**
	 * Set by the parser from the level XML or the player's equipment.
	 */
	public int defaultWeapon = 0;
	
	private ArrayList<Player> _players = new ArrayList<Player>();
	
	public final int episodeNum, mapNum;
	
	/**
	 * maxLifespan -1 means no time limit; the parser sets both values when "max-lifespan" is
	 * present.
	 */
	public long timeRemaining = 0, maxLifespan = -1;
	
	public final GameLevelGoals goals;
	public final GameLevelTimeLine timeline;
	public final GameLevelSpriteFactory spriteFactory;
	public final GameLevelSpritePoolCache spritePoolCache;
	public final EngineObjectItemIndex objectIndex;
	public final GameLevelPrefabFactory prefabFactory;
	public final GameLevelPrefabPoolCache prefabPoolCache;
	public final GameLevelTextEffectCache textEffectCache;
	public final Resources resources;
	public final Context context;
	public final HitMapCache hitMapCache;
	public final StateInformationCache stateInfo;
	
	//offset added to the level's position
	public float levelOffsetX = 0, levelOffsetY = 0;
	
	/**
	 * The id is assigned through super.setId because this class's own setId always throws. No XML
	 * is read here; that happens in load.
	 */
	public GameLevel(Context context, Resources resources, int episodeNum, int mapNum)throws Exception{
		
		super(resources, null, true, true);
		
		this.episodeNum = episodeNum;
		this.mapNum = mapNum;
		
		super.setId("e" + episodeNum + "m" + mapNum);
		
		this.context = context;
		this.resources = resources;
		
		objectIndex = new EngineObjectItemIndex();
		
		timeline = new GameLevelTimeLine(this, this.resources);
		goals = new GameLevelGoals(this.resources, episodeNum, mapNum);
		spriteFactory = new GameLevelSpriteFactory(this);
		spritePoolCache = new GameLevelSpritePoolCache();
		prefabFactory = new GameLevelPrefabFactory(this);
		prefabPoolCache = new GameLevelPrefabPoolCache();
		textEffectCache = new GameLevelTextEffectCache(this);
		hitMapCache = new HitMapCache();
		stateInfo = new StateInformationCache();
	}
	
    /**
     * The player count is checked before adding. The player is then linked back to this level and
     * registered with the game context.
     */
    public final void addPlayer(Player player)throws Exception{
    	
    	checkGameValidity();
    	
    	_players.add(player);
    	
    	player.level = this;
    	
    	super.getGameContext().addPlayer(player);
    	
    }
    
    /**
     * Walks children from last to first and returns the first hit. With three children, index 2 is
     * tested before 1 and 0. The level itself is never returned.
     */
    @Override
	public AgentEngineObject compareBoundingRect(float x, float y) throws EngineObject.HierarchyException, EngineObjectCollection.HierarchyCollectionException {
		
		AgentEngineObject ret = null;
		
		for(int i = children.size() -1; i >= 0; i--){
		
			ret = ((AgentEngineObject) children.get(i)).compareBoundingRect(x, y);
			if(ret != null)break; 
		}
		
		return ret;
	}
    
    public int getEpisodeNum(){
    	
    	return episodeNum;
    }
    
    public int getMapNum(){
    	
    	return mapNum;
    	
    }
    
    public Player getPlayer(int index){
    	
    	return _players.get(index);
    	
    }

    public final int numPlayers(){
    	
    	return _players.size();
    	
    }
    
    /**
     * Always throws; the id is fixed in the constructor from the episode and map numbers.
     */
    @Override
	public void setId(String id) throws EngineObject.NotSupportedException {
		
		throw new EngineObject.NotSupportedException("Cannot set the id of a level.");
	}
    
    /**
     * When the context holds more than one level, it throws if any level already has more than one
     * player. With a single level, it throws once four players are present, so the fifth addPlayer
     * fails.
     */
    private final void checkGameValidity()throws Exception{
    	
	
    	if(super.getGameContext().numGameLevel() > 1){
    		

    		int c = super.getGameContext().numGameLevel();
        	for(int i = 0; i < c; i++){
        	
        		if(super.getGameContext().getGameLevel(i).numPlayers() > 1)throw new Exception("Each GameLevel must have exactly one player.");
        	}
    		
    	}else{
    		
    		if(numPlayers() == 4)throw new Exception("Maximum number of players reached!");
    	}
    }
    
    private void loadLevel()throws Exception{
    	
		XmlResourceParser xml = null;
		try{
		
			// Episode 2 map 3 reads the xml resource named "e2m3".
			xml = resources.getXml(resources.getIdentifier(this.getId(), "xml", EngineInfo.packageName));
			int i = xml.next();
			if(i == XmlPullParser.START_DOCUMENT){
				
				i = xml.next();
				if(i == XmlPullParser.START_TAG)
					AgentEngineObjectParser.parseGameLevel(this, xml);
				
			}
			
		}finally{
			
			if(xml != null)
				xml.close();
			
		}
    }
    
	@Override
	protected void disposeInternals() {

		hitMapCache.dispose();
		spriteFactory.dispose();
		spritePoolCache.dispose();
		this.stateInfo.dispose();
		timeline.dispose();
		objectIndex.dispose();
		
	}

	protected void load(GameContext gameContext)throws Exception{
		
		loadLevel();
		
	}

	@Override
	protected void mAllocResources(Resources resources)throws Exception{
			
		this.stateInfo.allocResources();
		
	}

	@Override
	protected void mDeallocResources() {
		
		spriteFactory.deallocResources();
		spritePoolCache.deallocResources();
		this.stateInfo.deallocResources();
		
	}

	/**
	 * The level's position, its extra level offset and the position's own offset are summed.
	 */
	@Override
	protected float overrideOffsetX() {
		
		return super.position.X + levelOffsetX + super.position.offsetX;
	}

	@Override
	protected float overrideOffsetY() {
		
		return super.position.Y + levelOffsetY + super.position.offsetY;
	
	}

	@Override
	protected float overrideOffsetZ() {
		
		return 0;
	}

	/**
	 * Counts down only for levels with a limit. A 60000 ms level after a 16 ms tick has 59984
	 * left. Nothing here stops the value from going below zero.
	 */
	@Override
	protected void processNextInstruction(long millisSinceLastTick) throws GameContextException{
		
		if(maxLifespan > 0)
			timeRemaining -= millisSinceLastTick;
	}

	@Override
	protected boolean recieveMessage(Message message) {
		
		return false;
	}

	@Override
	protected void renderObject(Renderer renderer) throws RendererException {
		
	}

	@Override
	protected void renderWireframe(Renderer renderer)throws RendererException {
		
	}

	/**
	 * The clone gets the same context, resources, episode and map, but the constructor does not
	 * load the level XML.
	 */
	@Override
	public AgentEngineObject cloneObject() throws Exception {
		
		GameLevel clone = new GameLevel(context, resources, episodeNum, mapNum);
		super.copyObject(clone);
		
		return clone;
	}

	/**
	 * Only GameLevel targets receive the level-specific fields; other types are ignored here.
	 */
	@Override
	protected void mCopyObject(AgentEngineObject copy) {
		
		if(copy instanceof GameLevel)
			mCopyObject((GameLevel) copy);
	}
	
	/**
	 * Copies the timer, lifespan, default weapon and offsets. Players and caches are not copied;
	 * the copy keeps the ones its constructor made.
	 */
	protected void mCopyObject(GameLevel copyTo){
		
		copyTo.maxLifespan = this.maxLifespan;
		copyTo.defaultWeapon = this.defaultWeapon;
		copyTo.timeRemaining = this.timeRemaining;
		copyTo.levelOffsetX = levelOffsetX;
		copyTo.levelOffsetY = levelOffsetY;
	}
	
}
