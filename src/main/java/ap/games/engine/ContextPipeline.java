package ap.games.engine;

import java.util.ArrayList;

/**
 * Context pipeline represents a collection of engine component processors
 * to be invoked in a sequential manner. It does not handle messages and is
 * only intended for use by other components.
 */
public class ContextPipeline extends EngineComponent
{

    //---------------------------------------------
    //------------------PROPERTIES-----------------
    //---------------------------------------------
    private ArrayList<EngineComponent> _pipeline = new ArrayList<EngineComponent>();


    //---------------------------------------------
    //------------------METHODS--------------------
    //---------------------------------------------
    public void addComponent(EngineComponent component)
    {
        // No null or duplicate check, so the same component added twice is updated twice.
        this._pipeline.add(component);
    }//addComponent


	/**
	 * Updates run in insertion order. An exception from one component skips the rest for this
	 * tick.
	 */
	public void updateComponents(long millisSinceLastTick) throws GameContextException
	{
    	int c = this._pipeline.size();
    	for(int i = 0; i < c; ++i)
        {
    		this._pipeline.get(i).handleUpdate(millisSinceLastTick);
    	}
	}//updateComponents


    @Override
    public void dispose()
    {
        // The list is nulled at the end of dispose, so a second call returns here.
        if(this._pipeline == null) return;

        int c = this._pipeline.size();
        for(int i = 0; i < c; ++i)
            this._pipeline.get(i).dispose();

        this._pipeline.clear();
        this._pipeline = null;
    }//Dispose


    @Override
    protected int getMessageHandlerId() {
        return COMPONENT_ID_CONTEXT_PIPELINE;
    }


    /**
     * The pipeline's own tick does nothing. Owners drive it through updateComponents.
     */
    @Override
    protected void handleUpdate(long millisSinceLastTick) throws GameContextException {
    }


    @Override
    protected boolean recieveMessage(Message message) {
        return false;
    }

}//ContextPipeline
