/*
 * End screen with a single button, BuyFullGame. A tap gives a short vibration, opens the store
 * listing named by the market: URI through an ACTION_VIEW intent, and then closes this screen.
 */
package ap.games.agentdemo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import ap.games.engine.ExternalServices;

public class Menu_HalloweenFinished extends AgentActivity implements OnClickListener
{
    @Override
    protected final int getViewId() {
        return R.layout.menu_halloweenepfinished;
    }	

	@Override
	protected final void onAgentActivityStart() {
		findViewById(R.id.BuyFullGame).setOnClickListener(this);
	}
	
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.BuyFullGame:
				ExternalServices.vibrate(50);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ap.games.agentfull")));
		        // Finishing after startActivity means backing out of the store skips this screen.
		        finish();
                break;
		}
	}
}
