/*
 * An about screen that shows the about layout and closes itself whenever paused.
 */
package ap.games.agentdemo;

public class Menu_AboutGame extends AgentActivity
{	
	@Override
	protected final int getViewId()
	{
		return R.layout.menu_about;
	}
	
	@Override
	protected final void onAgentActivityPause()
	{
		this.finish();
	}
}
