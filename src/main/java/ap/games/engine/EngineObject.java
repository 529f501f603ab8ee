package ap.games.engine;

import android.content.res.Resources;

import ap.games.engine.video.Renderer;
import ap.games.engine.video.RendererException;

/**
 * Base class, all EngineObjects work in hierarchy.
 * 
 * EngineObjects are a Tree node object, tree sorting, searching, and rebasing has NOT been implemented,
 * any EngineObject added to the list becomes a 'tail-end' (last child) item. 
 */
public abstract class EngineObject extends EngineComponent implements Comparable<EngineObject>
{

    //---------------------------------------------
    //---------------ALLOC CONSTANTS---------------
    //---------------------------------------------
    static final int ENGINE_OBJECT_ALLOCATION_STATUS_DEALLOCATED = 0;
    /**
     * allocationStatus is only 0 or 1. Alloc runs only from 0 and dealloc only from 1, so repeated
     * calls do nothing.
     */
    static final int ENGINE_OBJECT_ALLOCATION_STATUS_ALLOCATED = 1;


    //---------------------------------------------
    //-----------------DEFINITIONS------------------
    //---------------------------------------------
    public class AsyncAllocationException extends Exception
    {
        private static final long serialVersionUID = -1307123688950569909L;

        /**
         * The inner exception is kept as the cause, and its message is shown in brackets.
         */
        public AsyncAllocationException(Exception innerex)
        {
            super("An asynchronous operation failed to allocate its resources." +
                    " [" + innerex.getMessage() + "]", innerex);
        }
    }//AsyncAllocationException


    public class HierarchyException extends Exception
    {
        private static final long serialVersionUID = 7107293690791282821L;

        public HierarchyException(String message) {
          super(message);
        }

    }//HierarchyException


    public class NotSupportedException extends Exception
    {
        private static final long serialVersionUID = -3836228454808528827L;

        public NotSupportedException(String message) {
           super(message);
        }

    }//NotSupportedException


    //---------------------------------------------
    //------------------PROPERTIES-----------------
    //---------------------------------------------
    public static int alpha = 0;

    /**
     * Holds a failure from the async alloc thread. handleUpdate rethrows it on the next tick.
     */
    private volatile Exception _innerEx = null; 
    private String _id = null;

    /** The parent object if any. */
    public EngineObject parent = null;


    /**A game object is made up of any number of children, but of itself is used to
     * draw the visual representation of the object.
     */
    public final EngineObjectCollection children;

    public final Position position;
    public final Dimensions dimensions;
    public final Resources resources;


    /**
     * Using this flag will allow a developer to overwrite and disable
     * offset calculations inside of all descending children.  This option
     * should be turned on if something like an app2d components wants full
     * control of positioning and calculations.
     */
    public final boolean canHaveChildren;
    /**
     * When true, position calculations take the override hooks instead of X, Y, Z and the offsets.
     */
    public final boolean OffsetCalculationsDisabled;
    /**
     * reverseParse sets the child update order and reverseRender sets the child render order.
     * False means first to last.
     */
    public boolean reverseParse = false;
    public boolean reverseRender = false;
    public int allocationStatus = ENGINE_OBJECT_ALLOCATION_STATUS_DEALLOCATED;


    //---------------------------------------------
    //------------------METHODS--------------------
    //---------------------------------------------
    @Override
    public int compareTo(EngineObject e) {
        // Orders by Z truncated to int and clamped to -1..1. For example, Z 2.9 and Z 2.1 compare
        // as equal.
        return Math.min(1, Math.max(-1, ((int)this.position.Z) - ((int)e.position.Z)));
    }


    public void deallocResourcesAsync()
    {
        // Deallocation runs only when allocated, on a new thread at maximum priority, and the
        // caller returns at once. The thread ends when run returns.
        if(this.allocationStatus == ENGINE_OBJECT_ALLOCATION_STATUS_ALLOCATED)
        {
            final Thread t = new Thread()
            {
                public void run()
                {
                    super.run();
                    EngineObject.this.deallocResources();
                }
            };

            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }//deallocResourcesAsync


    @Override
    public void dispose()
    {
        // disposeInternals runs while children and parent are still set. Children are disposed
        // next, then the base clears the context and list.
        this.disposeInternals(); //destroys all objects inside defined by descendent

        if(this.children != null)
            this.children.dispose();

        this.parent = null;
        this._innerEx = null;

        super.dispose();
    }//Dispose


    public String getId() {
        return this._id;
    }


    protected abstract void disposeInternals();


    /**
     * DO NOT DIRECTLY OVERWRITE!!
     * Overwrite 'mAllocResources' instead.
     *
     * Allocs all of the resources needed for this object and subsequent children.
     * The objects themselves should manage resources utilized when performing alloc/dealloc.
     */
    public synchronized void allocResources(Resources res) throws Exception
    {
        if(this.allocationStatus != ENGINE_OBJECT_ALLOCATION_STATUS_DEALLOCATED)
            return;

        // The status flips before mAllocResources, so a re-entrant call returns. If
        // mAllocResources throws, the status stays allocated and no child is visited.
        this.allocationStatus = ENGINE_OBJECT_ALLOCATION_STATUS_ALLOCATED;
        this.mAllocResources(res);


        //ASSERT: all resources in all children are allocated also
        if(this.children != null)
        {
            // Children are allocated after their parent, in list order. A child that throws stops
            // the children after it.
            int c = this.children.size();
            for(int i = 0; i < c; ++i){
                this.children.get(i).allocResources(res);
            }//for i
        }//if children
    }//allocResources




    protected abstract void mAllocResources(Resources res) throws Exception;




    /**
     * Asynchronously allocates the resources for this object, EngineExceptions
     * caused by async calls during handleUpdate tick will contain the inner
     * alloc exception that occured however the official/inner exception caused
     * by the async alloc will have nothing to do with this paralelistic object.
     */
    public void allocResourcesAsync()
    {
        // Uses the Resources passed to the constructor. A failure is wrapped and stored for
        // handleUpdate rather than thrown to the caller.
        if(this.allocationStatus == ENGINE_OBJECT_ALLOCATION_STATUS_DEALLOCATED)
        {
            final Thread t = new Thread()
            {
                public void run()
                {
                    super.run();

                    try {
                        EngineObject.this.allocResources(EngineObject.this.resources);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        EngineObject.this.catchResourceAsyncException(new AsyncAllocationException(e));
                    }
                }
            };

            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }//allocResourcesAsync


     /**
     * DO NOT DIRECTLY OVERWRITE!!
     * Overwrite 'mDeallocResources' instead.
     *
     * Deallocs all of the resources needed for this object and subsequent children.
     */
    public synchronized void deallocResources()
    {
        if(this.allocationStatus != ENGINE_OBJECT_ALLOCATION_STATUS_ALLOCATED)
            return;

        // The status flips before mDeallocResources, mirroring allocResources. Null children are
        // skipped.
        this.allocationStatus = ENGINE_OBJECT_ALLOCATION_STATUS_DEALLOCATED;
        this.mDeallocResources();

        //ASSERT: all resources in all children are deallocated also
        if(this.children != null)
        {
            int c = this.children.size();
            for(int i = 0; i < c; ++i)
            {
                EngineObject child = this.children.get(i);
                if(child != null)
                    child.deallocResources();
            }//for i

        }//if children
    }//deallocResources




    protected abstract void mDeallocResources();




    public boolean hasChildren() {
    	// False both when children are not allowed and when the collection is empty.
    	return ((this.children != null) && (children.size() > 0));
    }


    public String getObjectTypeToString(){
    	return "EngineObject";
    }//getObjectTypeToString



    @Override
    public String toString()
    {
    	// Computes offset positions, which walk the parent chain.
    	return "{ class: EngineObject." + this.getObjectTypeToString() + ", id: " + (this.getId() == null ? "none" : this.getId()) +
    		", x: " + (int)this.position.calcOffsetPosX() + ", y: " + (int)this.position.calcOffsetPosY() + ", z: " + this.position.calcOffsetPosZ() +
    		", w: " + this.dimensions.width + ", h: " + this.dimensions.height + ",children:" + ((this.children == null) ? 0 : this.children.size()) + " }";
   	}//toString




    public void setId(String id) throws NotSupportedException {
         // Declares NotSupportedException so overrides can refuse an id. This version accepts any
         // id, including null.
         this._id = id;
    }


    @Override
    protected int getMessageHandlerId() {
        return COMPONENT_ID_ENGINE_OBJECT;
    }


    //---------------------------------------------
    //--------------SUBCLASS HELPERS---------------
    //---------------------------------------------
     protected float overrideOffsetX() {
        return 0;
    }

    protected float overrideOffsetY() {
         return 0;
    }//overrideOffsetY


    protected float overrideOffsetZ() {
         return 0;
    }//overrideOffsetZ



    protected float overrideWidth() {
         return this.dimensions.width;
    }//overrideWidth


    protected float overrideHeight()
    {
        return this.dimensions.height;
    }//overrideHeight


    /**
     * Uses default depth dimension if not overwritten.
     */
    protected float overrideDepth() {
         return this.dimensions.depth;
    }//overrideDepth


    public EngineObject(Resources res, boolean canHaveChildren, boolean disableOffsetCalculations)
    {
        this.canHaveChildren = canHaveChildren;
        this.OffsetCalculationsDisabled = disableOffsetCalculations;
        // Without canHaveChildren the children field stays null, so nothing can be added to this
        // object.
        this.children = (this.canHaveChildren == true) ? new EngineObjectCollection(this) : null;
        this.position = new Position();
        this.dimensions = new Dimensions();
        this.resources = res;
    }//c'tor


    protected abstract void renderObject(Renderer renderer) throws RendererException;

    
    protected abstract void renderWireframe(Renderer renderer) throws RendererException;


    protected abstract void processNextInstruction(long millisSinceLastTick) throws GameContextException;



    /**
     * Order per tick: rethrow any async alloc error, run this object's instruction, then update
     * the children in reverseParse order.
     */
    @Override
    protected void handleUpdate(long millisSinceLastTick) throws GameContextException
    {
        //check to see if there was an error during async alloc of resources
        if(this._innerEx != null)GameContextException.throwError(this._innerEx);

        this.processNextInstruction(millisSinceLastTick);

        if(this.children != null)
            this.children.processNextInstruction(millisSinceLastTick, this.reverseParse);
    }//processObjects



    /**
     * Renders this object, then its wireframe if the option is on, then its children. Any
     * exception goes through RendererException.throwError.
     */
    public void render(Renderer renderer) throws HierarchyException, EngineObjectCollection.HierarchyCollectionException, RendererException
	{
        renderer.configureIterationConstants();
        try
	    {
            renderer.configureIterationConstants();

            //render 'this' object
            this.renderObject(renderer);

            if(GameOptions.options.showWireframe == true){
                this.renderWireframe(renderer);
            }

            //render children
            if(this.hasChildren()){
                this.children.render(renderer);
            }
        }
	    catch (Exception e) {
	        RendererException.throwError(e);
	    }
	}//draw





    protected void catchResourceAsyncException(Exception ex) {
        this._innerEx = ex;
    }



    public class Position
    {


        /**
         * Snap constants share values. TOP and LEFT are both -1, and BOTTOM and RIGHT are both 1.
         */
        static final int ENGINE_OBJECT_POSITION_RELATIVE = 0;
        static final int ENGINE_OBJECT_POSITION_ABSOLUTE = 1;
        public static final int SNAP_POSITION_TOP = -1;
        public static final int SNAP_POSITION_BOTTOM = 1;
        public static final int SNAP_POSITION_LEFT = -1;
        public static final int SNAP_POSITION_RIGHT = 1;

        public float X = 0;
        public float Y = 0;
        public float Z = 0;

        /** Describes any touch animations to adjust cc point. */
        public float offsetX = 0;
        public float offsetY = 0;
        public float offsetZ = 0;


        /** Used for relative or absolute positioning. */
        private int positioning = ENGINE_OBJECT_POSITION_RELATIVE;


        /**
         * Used for relative snap positioning, this determines what side/corner of your
         * object should attach to offset of the parent actor.
         */
        public int snapY = SNAP_POSITION_TOP;
        public int snapX = SNAP_POSITION_LEFT;


        public final void set(float x, float y, float z)
        {
            this.X = x;
            this.Y = y;
            this.Z = z;
        }//set


        public final void set(Position copyPosition) {
            this.set(copyPosition.X, copyPosition.Y, copyPosition.Z);
        }


        /**
         * Relative X is X plus offsetX. It is not added to the parent's X, and snapX is not
         * applied. Absolute X ignores offsetX.
         */
        public float calcOffsetPosX()
        {
        	//hard code position
            float pos = this.X + this.offsetX;

        	if(EngineObject.this.OffsetCalculationsDisabled == true)
            {
        		pos = EngineObject.this.overrideOffsetX();
        	}
            else if(this.positioning == Position.ENGINE_OBJECT_POSITION_ABSOLUTE)
            {
        		pos = this.X;
        	}

        	return pos;
        }//calcOffsetPosX

        /**
         * In relative mode without a parent, Y is Y + offsetY. A snapped-bottom child's Y is
         * parent Y + parent height - (own height + Y + offsetY). For example, parent Y 100 and
         * height 50, child height 10, Y 5 and offset 0 give 135.
         */
        public float calcOffsetPosY()
        {
            //hard code position
            float pos = this.Y + this.offsetY;
            
            if(EngineObject.this.OffsetCalculationsDisabled == true)
            {
                    pos = EngineObject.this.overrideOffsetY();
            }
            else
            {
                    if(this.positioning == Position.ENGINE_OBJECT_POSITION_ABSOLUTE)
                    {
                            pos = this.Y;
                    }
                    else if(this.snapY == Position.SNAP_POSITION_BOTTOM && EngineObject.this.parent != null)
                    {
                            //parent bottom edge minus child height and offset
                            pos = (EngineObject.this.parent.position.calcOffsetPosY() + EngineObject.this.parent.dimensions.getCalcHeight()) - (EngineObject.this.dimensions.getCalcHeight() + pos);
                    }
                    else if(EngineObject.this.parent != null)
                    {
                            //position child at position of parent
                            pos += EngineObject.this.parent.position.calcOffsetPosY();
                    }
            }

            return pos;
        }//calcOffsetPosY


        /**
         * offsetZ is not added here. Relative Z adds the parent's Z recursively, up to an absolute or
         * offset-disabled object or to the root, which has no parent.
         */
        public float calcOffsetPosZ()
        {
        	float pos = 0;

        	if(EngineObject.this.OffsetCalculationsDisabled == true)
	        {
        		pos = EngineObject.this.overrideOffsetZ();
        	}
            else if(this.positioning == Position.ENGINE_OBJECT_POSITION_ABSOLUTE){
                pos = EngineObject.this.position.Z;
        	}
        	else {
                pos = EngineObject.this.position.Z + (EngineObject.this.parent != null ? EngineObject.this.parent.position.calcOffsetPosZ() : 0f);
        	}

        	return pos;
        }//calcOffsetPosZ

    }//Position






    /**
     * The getCalc* methods go through the override hooks so subclasses can report a computed size.
     * The fields hold the raw values.
     */
    public class Dimensions
    {


        public float width = 0;
        public float height = 0;
        public float depth = 0;


        /**
         * Describes the values of this dimension item, if the dim object has overwritten
         * the given dimension then it will return the overwritten value.
         */
    	public float getCalcWidth() {
            return EngineObject.this.overrideWidth();
    	}

        public float getCalcHeight() {
            return EngineObject.this.overrideHeight();
        }

    	public float getCalcDepth() {
            return EngineObject.this.overrideDepth();
    	}


        public void set(Dimensions copyDim)
        {
            this.width = copyDim.width;
            this.height = copyDim.height;
            this.depth = copyDim.depth;
        }//set


        public void set(float width, float height, float depth)
        {
            this.width = width;
            this.height = height;
            this.depth = depth;
        }//set

    }//Dimensions


}//EngineObject
