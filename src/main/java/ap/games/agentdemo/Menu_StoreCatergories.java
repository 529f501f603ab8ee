/*
 * Lists the buyable items for one weapon category and lets the player buy upgrades with their
 * point balance. The category arrives as the "catergory" intent extra in the create step; on start
 * the balance label is filled and getSpecificInventoryItems collects the category's weapon plus
 * its verified children, shown through InventoryItemAdapter or replaced by the empty-inventory
 * text. Tapping a row runs processInventoryItemClick, which shows a reason the item can't be
 * bought or opens a dialog. A confirmed purchase updates inventory, count and balance, saves,
 * rebuilds the screen and plays a cash-register sound.
 */
package ap.games.agentdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ap.common.Util;
import ap.games.agent.AgentConstants;
import ap.games.agent.GameProgress;
import ap.games.agent.InventoryItem;
import ap.games.engine.ExternalServices;
import ap.games.engine.GameOptions;

import java.util.ArrayList;

/**
 * Displays inventory contents for the given inventory category
 */
public class Menu_StoreCatergories extends AgentActivity implements View.OnClickListener {

	/**
	 * Values of the "catergory" extra; each picks one weapon in getSpecificInventoryItems, and any
	 * other value, including the default 0, yields an empty list.
	 */
	public static final int STORE_CATEGORY_PISTOL = 1;
	public static final int STORE_CATEGORY_SMG = 2;
	public static final int STORE_CATEGORY_SHOTGUN = 3;
	public static final int STORE_CATEGORY_M16 = 4;
	public static final int STORE_CATEGORY_SNIPERRIFLE = 5;
	public static final int STORE_CATEGORY_AK47 = 6;

	/**
	 * Default Ctor
	 */
	public Menu_StoreCatergories() {

	}

	@Override
	protected final int getViewId() {
		return R.layout.menu_storecategory;
	}

	private int _storeCategory = 0;

	@Override
	protected final void onAgentActivityCreate() {
		parseIntent();
	}

	private void parseIntent() {
		Intent intent = getIntent();
		_storeCategory = intent.getIntExtra("catergory", 0);
	}

	@Override
	protected final void onAgentActivityStart() {
		configInterface();
		setupInventoryItems();
	}

	@Override
	protected final void onAgentActivityPause() {
		// Finishes on every pause, so this screen never resumes; reopening it creates a new
		// instance that re-reads the balance and items.
		finish();
	}

	private final void configInterface() {
		TextView tt = (TextView) findViewById(R.id.CategoryPlayerBalance);
		tt.setText("Current Balance: " + Util.IntegerToNumberString(GameProgress.all.getPlayerAvailableBalance()));
	}

	private final void setupInventoryItems() {
		ArrayList<InventoryItem> arr = getSpecificInventoryItems();

		ListView lv = (ListView) findViewById(R.id.InvItems);

		TextView tv = (TextView) findViewById(R.id.EmptyInventory);
		// With items, the empty-inventory text is removed and the list filled; with none, the list
		// itself is removed so only the text remains. The ListView's parent must be a LinearLayout
		// for the cast to succeed.
		if (arr.size() > 0) {
			((LinearLayout) lv.getParent()).removeView(tv);
			InventoryItemAdapter adapter = new InventoryItemAdapter(this, R.layout.row_inventoryitem, arr);
			lv.setAdapter(adapter);
		} else {
			// Empty the ListView...
			((LinearLayout) lv.getParent()).removeView(lv);
		}
	}

	private final ArrayList<InventoryItem> getSpecificInventoryItems() {
		ArrayList<InventoryItem> arr = new ArrayList<InventoryItem>();

		InventoryItem inv = null;
		// Picks one top-level weapon item; it is listed only if verifyItem passes, and only then
		// are its children added in order, each if non-null and verified, so a locked weapon hides
		// all its children.
		switch (_storeCategory) {
		case STORE_CATEGORY_PISTOL:
			inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_PISTOL);
			break;
		case STORE_CATEGORY_SMG:
			inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_SMG);
			break;
		case STORE_CATEGORY_SHOTGUN:
			inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_SHOTGUN);
			break;
		case STORE_CATEGORY_M16:
			inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_AUTOMATIC);
			break;
		case STORE_CATEGORY_SNIPERRIFLE:
			inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_SNIPERRIFLE);
			break;
		case STORE_CATEGORY_AK47:
			inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_AK47);
			break;
		}
		if (inv != null) {
			if (verifyItem(inv)) {
				arr.add(inv);
				
				// add sub-items...
				int ks = inv.children.size();
				for (int k = 0; k < ks; k++) {
					InventoryItem inv2 = inv.children.get(k);
					if (inv2 != null && verifyItem(inv2)) {
						arr.add(inv2);
					}
				}
			}
		}
		return arr;
	}

	/**
	 * Verifies inventory item is available based on the medal earned on its
	 * required episode map
	 * 
	 * @param inv
	 *            InventoryItem instance to check
	 * @return true if inventory item is 'available' to the user
	 */
	private final boolean verifyItem(InventoryItem inv) {
		int minEpisode = inv.minEpisodeNum;
		int minMap = inv.minMapNum;
		int minMedal = inv.minMedal;
		// A map number of 0 means map 1, e.g. episode 2 with map 0 checks the medal on map 1 of
		// episode 2.
		if (minMap == 0) minMap = 1;
		// An item whose episode is 0 or less is never available; otherwise the map's medalStatus
		// must reach minMedal, e.g. minMedal 2 passes with status 2 or 3 and fails with 1.
		if (minEpisode > 0 && minMedal <= GameProgress.all.getEpisode(minEpisode).getMap(minMap).medalStatus) {
			return true;
		}
		return false;
	}

	private MediaPlayer _mp = null;

	@Override
	protected final void onAgentActivityDestroy() {
		if (_mp != null) {
			try {
				// Errors while stopping or releasing are ignored, and the finally clears the field
				// either way.
				if (_mp.isPlaying()) _mp.stop();
				_mp.release();
				_mp.reset();
			} catch (Exception e) {

			} finally {
				_mp = null;
			}
		}
	}

	private final void playCashRegisterSound() {
		if (_mp == null) {
			_mp = MediaPlayer.create(getApplicationContext(), R.raw.cashregister);
		}
		// A sound that is still playing isn't restarted, so quick purchases don't stack; volume is
		// reapplied from the sound option on each play.
		if (!_mp.isPlaying()) {
			try {
				_mp.setLooping(false);
				_mp.setVolume(GameOptions.options.getOffsetSoundVolume(), GameOptions.options.getOffsetSoundVolume());
				_mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// InventoryItemAdapter.getView gives every row this id, so a click on any row arrives here
		// with the row view, whose tag holds its item.
		case 80108:
			ExternalServices.vibrate(50);
			processInventoryItemClick(v);
			break;
		}
	}

	private final void processInventoryItemClick(View view) {
		// Checks run in order and the first match wins: a limited item at max is owned, a
		// prerequisite with qty 0 blocks, too few points blocks, an unlimited item at max can't be
		// carried, an unlimited item under max goes to the quantity dialog, and any other item
		// under max gets the upgrade dialog. E.g. an unowned upgrade costing 500, prerequisite
		// owned, balance 300, shows the points message.
		InventoryItem inv = (InventoryItem) view.getTag();
		if (inv.quantityAvailable != InventoryItem.QUANTITY_INFINITE && inv.qty >= inv.maxQuantity) {
			// Show user a popup stating you already own this upgrade...
			showCantBuyMessage("You already own this upgrade.");
		} else if (inv.upgradeTo != 0 && InventoryItem.getInventoryById(inv.upgradeTo).qty == 0) {
			// show user a message that they need to purchase the preceeding
			// upgrade...
			InventoryItem upgrade = InventoryItem.getInventoryById(inv.upgradeTo);
			String text = "You need to purchase '" + upgrade.title;
			if (upgrade.parent != null) {
				text += " for the " + upgrade.parent.title;
			}
			text += "' first.";
			showCantBuyMessage(text);
		} else if (inv.cost > GameProgress.all.getPlayerAvailableBalance()) {
			showCantBuyMessage("You don't have enough points.");
		} else if (inv.quantityAvailable == InventoryItem.QUANTITY_INFINITE && inv.qty >= inv.maxQuantity) {
			showCantBuyMessage("You can't carry anymore right now.");
		} else if (inv.quantityAvailable == InventoryItem.QUANTITY_INFINITE && inv.qty < inv.maxQuantity) {
			showBuyQuantityDialog(inv, view);
		} else if (inv.qty < inv.maxQuantity) {
			// Show user buy? message
			showBuyUpgrade(inv, view);
		}
	}

	/**
	 * One-button dialog that shows the reason through dialog_cantbuyitem and changes no state.
	 */
	private final void showCantBuyMessage(String reason) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Hey!");
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		View v = getLayoutInflater().inflate(R.layout.dialog_cantbuyitem, null);
		TextView tv = (TextView) v.findViewById(R.id.CantBuyReason);
		tv.setText(reason);
		alertbox.setView(v);
		alertbox.create().show();
	}

	private final void showBuyQuantityDialog(final InventoryItem inv, View view) {
	}

	private final void showBuyUpgrade(final InventoryItem inv, View view) {
		// Confirm dialog showing the cost and the item name, with the parent weapon's title when
		// there is one; only Buy changes state.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Purchase Upgrade");
		alertbox.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Do the purchase here
				GameProgress.all.getInventory().addItem(inv);
				// The inventory, count and balance all change before the save call, so one save
				// follows the whole purchase.
				inv.qty++;
				GameProgress.all.withdrawBalance(inv.cost);
				GameProgress.all.save(getApplicationContext());

				String toastText = "You purchased '" + inv.title + "'";
				if (inv.parent != null) toastText += " for the '" + inv.parent.title + "'";
				toastText += ".";

				// Rebuilds the balance label and the list so this item's row shows its new owned
				// or count text.
				configInterface();
				setupInventoryItems();

				playCashRegisterSound();

				Toast.makeText(getApplication(), toastText, Toast.LENGTH_LONG).show();

				dialog.dismiss();
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		View v = getLayoutInflater().inflate(R.layout.dialog_buyupgrade, null);
		TextView tv = (TextView) v.findViewById(R.id.BuyUpgradeCost);
		tv.setText(Util.IntegerToNumberString(inv.cost));
		TextView tv1 = (TextView) v.findViewById(R.id.BuyUpgradeName);
		tv1.setText(inv.title);
		if (inv.parent != null) {
			tv1.setText(inv.title + " for the " + inv.parent.title);
		}
		alertbox.setView(v);
		alertbox.create().show();
	}

	/**
	 * Find rows based on the given layout format and inject required
	 * inventory item data...
	 *
	 */
	private final class InventoryItemAdapter extends ArrayAdapter<InventoryItem> {
		/**
		 * Default Ctor
		 * @param context
		 * @param rowLayoutId
		 * @param items
		 */
		public InventoryItemAdapter(Context context, int rowLayoutId, ArrayList<InventoryItem> items) {
			super(context, rowLayoutId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given and otherwise inflates row_inventoryitem; listener,
			// id, texts and tag are all rebound below, so a reused row never keeps its old item.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_inventoryitem, null);
			}
			// Get inventory item at this position
			InventoryItem inv = getItem(position);

			// Add listener
			v.setOnClickListener(Menu_StoreCatergories.this);
			// The fixed id is how onClick recognises a row; the item is found from the tag set at
			// the end.
			v.setId(80108);
			

			// Set the image used for the background
			ImageView image = (ImageView) v.findViewById(R.id.InvImage);
			if (image != null) {
				image.setBackgroundResource(inv.drawableId);
			}

			TextView tt = (TextView) v.findViewById(R.id.InvItemName);
			if (tt != null) {
				tt.setText(inv.title);
			}

			tt = (TextView) v.findViewById(R.id.InvItemDescription);
			if (tt != null) {
				tt.setText(inv.description);
			}

			tt = (TextView) v.findViewById(R.id.InvItemInfo);
			if (tt != null) {
				tt.setTextColor(AgentConstants.colorGreen);
				// Items with quantityAvailable below 0 take this branch and the rest take the
				// upgrade branch; in both, reaching maxQuantity switches to yellow text with a
				// full or owned message.
				if (inv.quantityAvailable < 0) {
					if (inv.qty >= inv.maxQuantity) {
						// Player has max quantity already.
						tt.setTextColor(AgentConstants.colorYellow);
						tt.setText("Cost: " + Util.IntegerToNumberString(inv.cost) + "; Available: You can't carry anymore right now.");
					} else {
						// Quantity based item to be bought...
						tt.setTextColor(AgentConstants.colorGreen);
						tt.setText("Cost: " + Util.IntegerToNumberString(inv.cost) + "; Available: " + inv.quantityAvailable
								+ (inv.upgradeTo != 0 ? "; Requires: '" + InventoryItem.getInventoryById(inv.upgradeTo).title + "'" : "")
								+ (inv.qty > 0 ? "; You have: " + inv.qty : ""));
						// Red replaces green when upgradeTo names an item missing from the
						// player's inventory.
						if (inv.upgradeTo > 0 && !GameProgress.all.getInventory().hasItem(inv.upgradeTo)) {
							// Player does not have required preceeding item
							tt.setTextColor(AgentConstants.colorRed);
						}
					}
				} else {
					// Upgrade item to be bought...
					if (inv.qty >= inv.maxQuantity) {
						// Player already owns this upgrade.
						tt.setTextColor(AgentConstants.colorYellow);
						tt.setText("You own this upgrade. (Cost: " + Util.IntegerToNumberString(inv.cost) + ")");
					} else {
						// The prerequisite title and owned count are appended only when set, e.g.
						// quantityAvailable 1, a prerequisite titled X and qty 0 give ";
						// Available: 1; Requires: 'X'" after the cost.
						tt.setText("Cost: " + Util.IntegerToNumberString(inv.cost) + "; Available: " + inv.quantityAvailable
								+ (inv.upgradeTo != 0 ? "; Requires: '" + InventoryItem.getInventoryById(inv.upgradeTo).title + "'" : "")
								+ (inv.qty > 0 ? "; You have: " + inv.qty : ""));
						if (inv.upgradeTo > 0 && !GameProgress.all.getInventory().hasItem(inv.upgradeTo)) {
							// Player does not have required preceeding item
							tt.setTextColor(AgentConstants.colorRed);
						}
					}
				}
			}

			// processInventoryItemClick reads this tag, so it has to be set on every bind,
			// including reused rows.
			v.setTag(inv);
			
			return v;
		}
	}
}
