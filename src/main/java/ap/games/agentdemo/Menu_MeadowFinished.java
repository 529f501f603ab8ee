/*
 * Shows the menu_meadowepfinished layout with a single button that vibrates briefly, opens a
 * market details page for the full-game package through an ACTION_VIEW intent, then finishes this
 * activity.
 */
package ap.games.agentdemo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ap.games.engine.ExternalServices;

public class Menu_MeadowFinished extends AgentActivity implements View.OnClickListener {

	@Override
	protected final int getViewId() {
		return R.layout.menu_meadowepfinished;
	}

	@Override
	protected final void onAgentActivityStart() {
		findViewById(R.id.BuyFullGame).setOnClickListener(this);
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.BuyFullGame:
			ExternalServices.vibrate(50);
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ "ap.games.agentfull")));
			finish();
			break;
		}
	}
}
