package ap.games.engine;

import java.util.ArrayList;

/**
 * Contains a list of messagable components.
 */
public class EngineComponentList
{

    //---------------------------------------------
    //------------------PROPERTIES-----------------
    //---------------------------------------------
    private ArrayList<EngineComponent> _components = new ArrayList<EngineComponent>();
    /**
     * Handed to each component when it is registered.
     */
    private GameContext _gameContext = null;
    private boolean _isdisposed = false;


    //---------------------------------------------
    //------------------METHODS--------------------
    //---------------------------------------------
    public EngineComponentList(GameContext gameContext)
    {
        this._gameContext = gameContext;
    }


    public void broadcastMessage(Message message)
    {

    }


    /**
     * Only advances each component's uptime; handleUpdate is not called here. After dispose this
     * does nothing.
     */
    protected void updateComponents(long millisSinceLastTick) throws GameContextException
    {
        if(this._isdisposed) return;

    	int c = this._components.size();
    	for(int i = 0; i < c; ++i)
        {
    		this._components.get(i).updateUptime(millisSinceLastTick);
    	}
    }//updateComponents




    /**
     * Registers a component with the component list, if the component
     * is of an EngineObject type and has children, this list will register each
     * child as well.
     * 
     * Do NOT call this method during a Components update. Register & Unregister
     * calls should really only be called when the GameContext is not updating components.
     */
    public void registerComponent(EngineComponent obj)
    {
        // Ignores null, duplicates and calls after dispose. If an object is already present, the
        // method returns before its children, so their registration depends on the earlier call.
        if(this._isdisposed || obj == null || this._components.contains(obj)) return;

        this._components.add(obj);
        // The component gets this list's game context, not its own.
        obj._gameContext = this._gameContext;

        //if the object is an instance of engineobject and it has children...register them too
        if(obj instanceof EngineObject)
        {
            EngineObject e = (EngineObject) obj;
            if(e.children == null || e.children.size() <= 0)return;

            int c = e.children.size();
            for(int i = 0; i < c; ++i)
            {
                // Recursion depth follows the depth of the child tree.
                this.registerComponent(e.children.get(i));
            }
        }
    }//registerComponent




    /**
     * Unregisters a component from the component list, if the component is
     * of an EngineObject type and has children, this list will unregister each
     * child as well.
     * 
     * Do NOT call this method during a Components update. Register & Unregister
     * calls should really only be called when the GameContext is not updating components.
     */
    public void unregisterComponent(EngineComponent obj)
    {
        // Mirrors registerComponent. Children are only unregistered when their parent was in the
        // list.
        if(this._isdisposed || obj == null || !this._components.contains(obj)) return;

        this._components.remove(obj);

        if(obj instanceof EngineObject)
        {
            EngineObject e = (EngineObject)obj;
            if(e.children == null || e.children.size() <= 0)return;

            int c = e.children.size();
            for(int i = 0; i < c; ++i)
            {
                this.unregisterComponent(e.children.get(i));
            }
        }
    }//unregisterComponent



    public int size() {
        return (this._components != null) ? this._components.size() : 0;
    }//getCount



    public void dispose()
    {
        // Set first so that register, unregister and update calls after dispose become no-ops.
        this._isdisposed = true;
        this._gameContext = null;

        if(this._components == null) return;

    	int c = this._components.size();
        for(int i = 0; i < c; ++i)
        {
            EngineComponent obj = this._components.get(i);
            if(obj != null)
                obj.dispose();
        }

        this._components.clear();
        // Nulled so that a second dispose returns early.
        this._components = null;
    }//dispose

}//EngineComponentList
