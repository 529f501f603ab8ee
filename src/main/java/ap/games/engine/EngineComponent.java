package ap.games.engine;

/**
 * Performs common actions for all engine components that need to be processed
 * by the game context.
 */
public abstract class EngineComponent
{

    //---------------------------------------------
    //----------------ID CONSTANTS-----------------
    //---------------------------------------------
    /**This id refers to an engine onject.*/
    public static final int COMPONENT_ID_ENGINE_OBJECT = 47291938; //MAKE greater value than others for sorting purposes

    /**This is an instance of an object that stores all ids in the component set.*/
    public static final int COMPONENT_ID_ENGINEOBJECT_ITEM_INDEX = 38292039;

    /**This is an instance of an obejct that handles rendering of engine objects.*/
    public static final int COMPONENT_ID_RENDERER = 4892983;

    /**This is an instance of an object that handles sound and music playback.*/
    public static final int COMPONENT_ID_SOUNDBUFFER = 4739239;

    /**This is an instance of an object that handles texture caching of all engine objects.*/
    public static final int COMPONENT_ID_TEXTURECACHE = 9483938;

    /**This can alias the ENGINE_OBJECT id since it has specific messaging.*/
    public static final int COMPONENT_ID_CONTEXT_PIPELINE = 47291938; //MAKE greater value than others for sorting purposes


    //---------------------------------------------
    //------------------PROPERTIES-----------------
    //---------------------------------------------
     /**A game uptime property.*/
    public long uptime = 0;


    /**Reference to the game context holding this component.*/
    protected GameContext _gameContext = null;


    /**Reference to the component list this class is contained in (if any).*/
    protected EngineComponentList list = null;


  	//---------------------------------------------
    //---------------GETTERS/SETTERS---------------
    //---------------------------------------------
    protected abstract int getMessageHandlerId();


	//---------------------------------------------
    //-------------------METHODS-------------------
    //---------------------------------------------
    protected void updateUptime(long millisSinceLastTick) throws GameContextException {
        // Accumulates tick time in milliseconds. EngineComponentList calls this for every
        // registered component on each update.
        this.uptime+=millisSinceLastTick;
    }//updateUptime


    /**
     * Per-tick work for subclasses. An exception thrown here propagates to whoever drives the
     * update.
     */
    protected abstract void handleUpdate(long millisSinceLastTick) throws GameContextException;


    /**
     * The meaning of the return value is left to implementations. The ones shown always return
     * false.
     */
    protected abstract boolean recieveMessage(Message message);


    public GameContext getGameContext()
    {
        return _gameContext;
    }//getGameContext


    /**
     * This simple method throws an error if an engine object trys to access this list
     * and the list is not found.  If not, it sends the message through the list.
     * @throws GameContextException 
     */
    protected void sendMessage(Message message) throws GameContextException
    {
        // A component that is not attached to a list fails with error code 5410 instead of
        // sending.
        if(this.list == null)
            GameContextException.throwError(GameContextException.ERROR_UNKNOWN_COMPONENT_UNREGISTERED);
        this.list.broadcastMessage(message);
    }


	/**
	 * Only drops references. Subclasses release their own data first and then call this.
	 */
	public void dispose()
    {
        this._gameContext = null;
        this.list = null;
    }//dispose

}//EngineComponent
