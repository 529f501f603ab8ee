/*
 * Shows the end-of-game screen whose one button opens the market page for the full game.
 */
package ap.games.agentdemo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ap.games.engine.ExternalServices;

public class Menu_GameFinished extends AgentActivity implements View.OnClickListener {
	@Override
	protected final int getViewId() {
		return R.layout.menu_gamefinished; }
	
	@Override
	protected final void onAgentActivityStart()
	{
		findViewById(R.id.BuyFullGame).setOnClickListener(this); }

	public final void onClick(View v)
	{
		final Intent newActivity;
		
		switch (v.getId())
		{
			case R.id.BuyFullGame:
				ExternalServices.vibrate(50);
				newActivity = new Intent("android.intent.action.VIEW",
						Uri.parse("market://details?id=ap.games.agentfull"));
				startActivity(newActivity);
				// Closing this screen after the market page opens means going back does not return
				// to it.
				finish();
			break; }
	}

}
