package ap.games.engine;

import ap.common.Util;

import java.util.ArrayList;

/**
 * Keeps an index of all engine objects registered in the hierarchy and
 * registers them with the game context's component list.
 */
public class EngineObjectItemIndex extends EngineComponent
{

    //---------------------------------------------
    //------------------PROPERTIES-----------------
    //---------------------------------------------
    /** The list of all objects registered in hierarchy. */
    private ArrayList<EngineObject> _list = new ArrayList<EngineObject>();


    //---------------------------------------------
    //------------------METHODS--------------------
    //---------------------------------------------
    /**
     * Adds the object and its children to the index.
     */
    public final void add(EngineObject obj)
    {
        // Skips null and already indexed objects, and indexes children recursively.
        if(obj != null && this._list != null && !this._list.contains(obj))
        {
            this._list.add(obj);

            //register children also
            int c = (obj.children != null) ? obj.children.size() : 0;
            for(int i = 0; i < c; ++i)
            {
                this.add(obj.children.get(i));
            }//for i..

        }//if

        //register the object with the messaging system for updates
        this._gameContext.components.registerComponent(obj);
    }//add



    public final void remove(EngineObject obj)
    {
        // Mirrors add. Children are only removed from the index when their parent was in it.
        if(this._list != null && this._list.contains(obj))
        {
            this._list.remove(obj);

            //remove children also
            int c = (obj.children != null) ? obj.children.size() : 0;
            for(int i = 0; i < c; ++i)
            {
                this.remove(obj.children.get(i));
            }//for i..
        }//if

        //remove the object from the update list
        this._gameContext.components.unregisterComponent(obj);
    }//remove



    /**
     * Returns true if an item with matching id was found.
     */
    public final boolean contains(String id)
    {
        // Linear scan in list order, so each lookup costs one comparison per indexed object.
        int c = this._list.size();
        for(int i = 0; i < c; ++i)
        {
            if(Util.compareStrings(this._list.get(i).getId(), id)) return true;
        }
        return false;
    }//containsEngineObject



    public final boolean contains(EngineObject obj) {
        return this._list.contains(obj);
    }//contains


    
    public final int size() {
        return this._list.size();
    }//getCount



    /**
     * Returns the first object whose id matches, or null when there is none.
     */
    public final EngineObject findById(String id)
    {
        EngineObject returnObject = null;

        int c = this._list.size();
        for(int i = 0; i < c; ++i)
        {
            returnObject = this._list.get(i);

            //if found break, else null return
            if(Util.compareStrings(returnObject.getId(), id)) break;

            returnObject = null;
        }

        return returnObject;
     }//getEngineObjectByID



     public final EngineObject getByIndex(int index) {
         // Throws for an index outside 0..size-1.
         return this._list.get(index);
     }//get



    @Override
    public final void dispose()
    {
        // Clears only the index. The objects stay registered with the component list, and the base
        // references are kept.
        if(this._list != null)
        {
            this._list.clear();
            this._list = null;
        }//if
    }//Dispose
	

    @Override
    protected int getMessageHandlerId() {
        return COMPONENT_ID_ENGINEOBJECT_ITEM_INDEX;
    }


    @Override
    protected void handleUpdate(long millisSinceLastTick) throws GameContextException {
        
    }

      @Override
    protected boolean recieveMessage(Message message) {
        return false;
    }

}//EngineObjectItemIndex
