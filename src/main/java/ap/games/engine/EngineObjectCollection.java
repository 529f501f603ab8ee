package ap.games.engine;

import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

import java.util.ArrayList;

/**
 * Holds an owner's children. While an update or render pass is running, add and remove are queued
 * and applied after the pass.
 */
public class EngineObjectCollection
{


    //---------------------------------------------
    //-----------------DEFINITIONS------------------
    //---------------------------------------------
    public class HierarchyCollectionException extends Exception
    {
        private static final long serialVersionUID = -8993783018869864741L;

        public HierarchyCollectionException(String message) {
           super("HierarchyCollectionException: " + message);
        }

    }//HierarchyCollectionException


    //---------------------------------------------
    //------------------PROPERTIES-----------------
    //---------------------------------------------
    private ArrayList<EngineObject> _add =  new ArrayList<EngineObject>();
    private ArrayList<EngineObject> _list =  new ArrayList<EngineObject>();
    private ArrayList<EngineObject> _remove =  new ArrayList<EngineObject>();


    /** Owner of the collection. */
    public final EngineObject owner;


    /**If this is true then the collection is iterating and modification
     * operations on the collection are made on holding references.
     */
    private boolean _isIterating;


    //---------------------------------------------
    //------------------METHODS--------------------
    //---------------------------------------------
    /**
     * Objects added while iterating will not be draw/parsed until the next cycle.
     * 
     * ALL BLOCKING MODIFICATION CALLS REMOVE AND ADD ARE CACHED UNTILL THE ALGORITHM IS FINISHED.
     */
    protected EngineObjectCollection(EngineObject owner)
    {
        this.owner = owner;
    }

    
   /**
    * IMPORTANT: To control the child update sequence from 0..n (the child object sequence) set the
    * {@link EngineObject#reverseParse} option to false or elsewhere, true (highest to lowest). Default is false.
    */
   public void processNextInstruction(long millisSinceLastTick, boolean reverseParse) throws GameContextException
   {
       // After dispose the list is null, so updates do nothing.
       if(this._list == null) return;

       // If a child throws, the flag stays true and the queues are not flushed. Later adds and
       // removes keep being queued.
       this._isIterating = true;
       if(reverseParse == true)
       {
    	   for(int i = this._list.size() - 1; i >= 0; i--)
           {
    	       this._list.get(i).handleUpdate(millisSinceLastTick);
    	   }
       }
       else
       {
    	   int c = this._list.size();
           for(int i = 0; i < c; ++i)
           {
        	   this._list.get(i).handleUpdate(millisSinceLastTick);
           }
       }
       this._isIterating = false;


       //perform instructions on the list, clear lists   
       this.doQueuedRemoveOperation();
       this.doQueuedAddOperation();
   }//processObjects


   private void doQueuedAddOperation()
   {
       int c = this._add.size();
       for(int i = 0; i < c; ++i)
       {
           EngineObject tmp = this._add.get(i);
           // Entries already in the list are skipped, so a duplicate queued add has no effect.
           if(!this._list.contains(tmp))
               this._list.add(tmp);
       }//for i...

       this._add.clear();
   }//doQueuedAddOperation


   private void doQueuedRemoveOperation()
   {
       int c = this._remove.size();
       for(int i = 0; i < c; ++i)
       {
           EngineObject tmp = this._remove.get(i);
           if(this._list.contains(tmp))
               this._list.remove(tmp);
       }//for i...

       this._remove.clear();
   }//doQueuedRemoveOperation



    protected void render(Renderer renderer) throws EngineObject.HierarchyException, HierarchyCollectionException, RendererException
    {
        this._isIterating = true;

        if(this.owner.reverseRender == true)
        {
           for(int i = this._list.size() - 1; i >= 0; --i) {
               this._list.get(i).render(renderer);
           }
        }
        else
        {
            int c = this._list.size();
            for(int i = 0; i < c; ++i) {
                this._list.get(i).render(renderer);
            }
        }
        this._isIterating = false;

        
        //perform instructions on the list, clear lists   
        this.doQueuedRemoveOperation();
        this.doQueuedAddOperation();
    }//draw

   
  public void add(EngineObject obj) throws EngineObject.HierarchyException, HierarchyCollectionException
   {
	   // Rejects null and the owner. An object that already has a parent is silently ignored, not
	   // moved.
	   if(obj == null)
           throw new HierarchyCollectionException("Cannot add null EngineObject to the collection.");
	   else if(obj == this.owner)
           throw new HierarchyCollectionException("Cannot recursively add EngineObject to the collection because it is the owner of the collection.");
       else if(obj.parent != null) return;
       
 	  if(this._isIterating)
       {
 		 this._add.add(obj);
 	  }else
          this._list.add(obj);

       // The parent is set at once, even when the add is only queued.
       if(this.owner != null)
           obj.parent = this.owner;
   }//add
   
   
   /**
    * Bypasses both the queue and the parent check. pos must be between 0 and size, or ArrayList
    * throws.
    */
   public void insert(EngineObject obj, int pos) throws EngineObject.HierarchyException
   {
	   this._list.add(pos,obj);
	   obj.parent = this.owner;
   }//insert
   
   
   
   public boolean contains(EngineObject obj){
	   return this._list.contains(obj);
   }//contains



  public void remove(EngineObject obj) throws EngineObject.HierarchyException
  {
      // An object still waiting in the add queue is taken out of it.
      if(!this._list.contains(obj) && !this._add.remove(obj)) return;
   
	  if(this._isIterating)
      {
		 this._remove.add(obj);
      }
      else
         this._list.remove(obj);

      //remove parent
      obj.parent = null;
  }//remove
  
  
  
  /**
   * Bypasses the queue and leaves the removed object's parent unchanged. The index must be in
   * range.
   */
  public void removeAt(int index) {
       this._list.remove(index);
  }//removeAt


  public void clear()
  {
      // Children lose their parent reference, so they can be added again.
      if(this._list == null) return;
      for(int i = 0; i < this._list.size(); ++i)
          this._list.get(i).parent = null;
      this._list.clear();
  }//clear


  public int size() {
      return (this._list != null) ? this._list.size() : 0;
  }//size


  public EngineObject getLastChild()
  {
      int size = this._list.size();
      if(size > 0) return this._list.get(size - 1);
      return null;
  }//getLastChild


    public EngineObject getFirstChild()
    {
        return (this._list.size() > 0) ? this._list.get(0) : null;
    }//getFirstChild


  public EngineObject get(int index)
  {
	  
	  synchronized(this){
	    // Returns null for an index at or past the end. A negative index throws.
	    return (this._list != null && this._list.size() > index) ? 
			  this._list.get(index) : null;
	  }//synchronized
  }//get
  

  public void dispose()
  {
      if(this._list == null) return;
      
      // Disposes every child, then nulls the list. After this, size reports 0 and updates do
      // nothing.
      int count = this._list.size();
      for(int i = 0; i < count; ++i)
         this._list.get(i).dispose();
      
      this._list.clear();
      this._list = null;
  }//Dispose


}//EngineObjectCollection
