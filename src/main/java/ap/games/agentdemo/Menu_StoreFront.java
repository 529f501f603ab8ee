/*
 * Store front screen that shows the player's balance and enables the pistol and SMG category
 * images only when that weapon is in the inventory. A click on a category image opens the store
 * categories screen, with the chosen category constant passed in the "catergory" extra.
 */
package ap.games.agentdemo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ap.common.Util;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;

public class Menu_StoreFront extends AgentActivity implements View.OnClickListener
{

	@Override
	protected final int getViewId() {
		return R.layout.menu_storefront;
	}


	@Override
	protected final void onAgentActivityStart() {
		configInterface();
	}


	/**
	 * An image for a weapon the player does not own keeps its layout background and gets no click
	 * listener here.
	 */
	private final void configInterface() {
		TextView tv = (TextView)this.findViewById(R.id.CategoryPlayerBalance);
		tv.setText("Current Balance: " + Util.IntegerToNumberString(GameProgress.all.getPlayerAvailableBalance()));
		if(GameProgress.all.getInventory().hasItem(InventoryItem.INVENTORY_WEAPON_PISTOL)) {
			ImageView image = (ImageView)findViewById(R.id.StoreCategoryPistol);
			image.setBackgroundResource(R.drawable.store_category_pistol);
			image.setOnClickListener(this);
		}

		if(GameProgress.all.getInventory().hasItem(InventoryItem.INVENTORY_WEAPON_SMG)) {
			ImageView image = (ImageView)findViewById(R.id.StoreCategorySMG);
			image.setBackgroundResource(R.drawable.store_category_smg);
			image.setOnClickListener(this);
		}
	}


	@Override
	public final void onClick(View v) {
		Intent intent = null;

		switch(v.getId()) {
			case R.id.StoreCategoryPistol:
				intent = new Intent(this, Menu_StoreCatergories.class);
				intent.putExtra("catergory", Menu_StoreCatergories.STORE_CATEGORY_PISTOL);
				break;
			case R.id.StoreCategorySMG:
				intent = new Intent(this, Menu_StoreCatergories.class);
				intent.putExtra("catergory", Menu_StoreCatergories.STORE_CATEGORY_SMG);
				break;
			case R.id.StoreCategoryShotgun:
				intent = new Intent(this, Menu_StoreCatergories.class);
				intent.putExtra("catergory", Menu_StoreCatergories.STORE_CATEGORY_SHOTGUN);
				break;
			case R.id.StoreCategoryM16:
				intent = new Intent(this, Menu_StoreCatergories.class);
				intent.putExtra("catergory", Menu_StoreCatergories.STORE_CATEGORY_M16);
				break;
			case R.id.StoreCategorySniper:
				intent = new Intent(this, Menu_StoreCatergories.class);
				intent.putExtra("catergory", Menu_StoreCatergories.STORE_CATEGORY_SNIPERRIFLE);
				break;
			case R.id.StoreCategoryAk47:
				intent = new Intent(this, Menu_StoreCatergories.class);
				intent.putExtra("catergory", Menu_StoreCatergories.STORE_CATEGORY_AK47);
				break;
		}

		// A view id matching no case leaves intent null, so the click neither vibrates nor starts
		// anything.
		if(intent != null) {
			MusicPlayer.keepPlaying = true;
			// This 50 ms pulse happens only when a vibrator is set and vibration is enabled in the
			// game options.
			ExternalServices.vibrate(50);

			// setFlags replaces any existing flags, and addFlags then adds NO_HISTORY, so the
			// categories screen is not kept in the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			startActivity(intent);
		}//if intent !null...
	}//onClick


}//Menu_StoreFront
