/*
 * Builds the level details screen for the map held in GameProgress.currentMap: its title, picture,
 * medals earned, medal score goals, any inventory it unlocks, its achievements and its high score
 * table. onAgentActivityStart fills each section in a fixed order. Clicks either start gameplay,
 * open the store, or open a dialog to equip a weapon in one of two slots. The inner ImageAdapter
 * fills that dialog's gallery with owned weapons, leaving out the weapon in the other slot. Its
 * tagged views let onItemSelected and disposeWeaponSelectDialog read the weapon type back and
 * write it into GameProgress.all's equipment.
 */
package ap.games.agentdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ap.games.agent.Achievement;
import ap.games.agent.AchievementListAdapter;
import ap.games.agent.GameLevelGoals;
import ap.games.agent.GameProgress;
import ap.games.agent.HighScoreListAdapter;
import ap.games.agent.InventoryItem;
import ap.games.agent.PlayerWeapon;
import ap.games.engine.ExternalServices;
import ap.games.engine.audio.MusicPlayer;
import ap.games.engine.video.Renderer;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class Menu_LevelDetails extends AgentActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {
	
	// Weapon types that may be offered in the weapon selection gallery
	protected int[] _weapons = { PlayerWeapon.WEAPON_PISTOL, PlayerWeapon.WEAPON_SMG, PlayerWeapon.WEAPON_SHOTGUN, PlayerWeapon.WEAPON_M16, PlayerWeapon.WEAPON_AK47 };
	/**
	 * Both dialog fields are set by popupWeaponSelectDialog and nulled again by
	 * disposeWeaponSelectDialog, so they are non-null only while a weapon dialog is open.
	 */
	private TextView _weaponNameText = null;
	private Gallery _weaponImageGallery = null;

	@Override
	protected final int getViewId() {
		return R.layout.menu_leveldetails;
	}
	
	@Override
	protected final void onAgentActivityStart() {
		// Any exception stops the remaining steps and is only printed. For example, a failure
		// while parsing goals in configureMenu means inventory, achievements and the score board
		// are never filled in.
		try {
			configureMenu();
			checkForUnlockedInventory();
			checkForAchievements();
			configureScoreBoard();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private final void configureMenu() throws Exception {
		configureMenuLevelInfo();
		configureMenuLevelWeaponSelect();
		configureMenuLevelMedalStatus();
		findViewById(R.id.start_level).setOnClickListener(this);
		findViewById(R.id.go_shopping).setOnClickListener(this);
		// Goal parsing runs after the click listeners are attached, so a parse failure still
		// leaves the buttons working.
		parseGoals();
	}
	
	private final void configureMenuLevelInfo() {
		TextView tt = (TextView)findViewById(R.id.levelname_text);
		if (tt != null)
			tt.setText(GameProgress.currentMap.title);
		TextView dt = (TextView)findViewById(R.id.description);
		if (dt != null) {
			if (GameProgress.currentMap.description != null)
				dt.setText(GameProgress.currentMap.description);
		}
		ImageView levelpic = (ImageView)findViewById(R.id.levelicon);
		if (levelpic != null) {
			levelpic.setImageResource(GameProgress.currentMap.levelImageId);
		}
	}
	
	private final void configureMenuLevelWeaponSelect() {
		View v = findViewById(R.id.WeaponSelecter);
		if (v != null) {
			LinearLayout select = (LinearLayout)v;
			// When the map allows no weapon choice, the whole selector is removed from its
			// LinearLayout parent instead of being hidden.
			if (GameProgress.currentMap.weaponSelect) {
				ImageView button1 = (ImageView)findViewById(R.id.WeaponSpotImage1);
				ImageView button2 = (ImageView)findViewById(R.id.WeaponSpotImage2);
				button1.setOnClickListener(this);
				button2.setOnClickListener(this);
				configureEquippedWeapons(button1, button2);
			}
			else {
				if (select != null) {
					// This assumes the selector's parent is a LinearLayout; any other parent type
					// makes the cast throw.
					LinearLayout parent = (LinearLayout)select.getParent();
					parent.removeView(select);
				}
			}
		}
	}
	
	/**
	 * Overload used after the dialog closes, looking up the two slot images again because no
	 * references to them are kept.
	 */
	private final void configureEquippedWeapons() {
		ImageView button1 = (ImageView)findViewById(R.id.WeaponSpotImage1);
		ImageView button2 = (ImageView)findViewById(R.id.WeaponSpotImage2);
		configureEquippedWeapons(button1, button2);
	}
	
	private final void configureEquippedWeapons(ImageView button1, ImageView button2) {
		// Slot 0 is the first spot image and slot 1 the second, matching the weaponSpot index used
		// by the dialog.
		configureWeaponSlot(button1, GameProgress.all.getEquipment().weapons[0]);
		configureWeaponSlot(button2, GameProgress.all.getEquipment().weapons[1]);
	}
	
	/**
	 * Only the pistol, the shotgun and the SMG have an icon here.
	 */
	private final void configureWeaponSlot(ImageView button, int weaponType) {
		int imageResourceId = 0;
		switch (weaponType) {
			case PlayerWeapon.WEAPON_PISTOL:
				imageResourceId = R.drawable.hud_weapon_pistol;
				break;
			case PlayerWeapon.WEAPON_SHOTGUN:
				imageResourceId = R.drawable.hud_weapon_shotgun;
				break;
			case PlayerWeapon.WEAPON_SMG:
				imageResourceId = R.drawable.hud_weapon_smg;
				break;
		}
		button.setImageResource(imageResourceId);
	}
	
	private final void configureMenuLevelMedalStatus() throws Exception {
		// Each medal image turns on when the map's status is at or above that medal's constant, so
		// one status value can light several medals at once.
		int medalStatus = getMedalStatus();
		ImageView bronzeMedal = (ImageView)findViewById(R.id.bronze_medal);
		if (bronzeMedal != null)
			if (medalStatus >= GameLevelGoals.MEDAL_BRONZE)
				bronzeMedal.setImageResource(R.drawable.bronze_medal_on);

		ImageView silverMedal = (ImageView)findViewById(R.id.silver_medal);
		if (silverMedal != null)
			if (medalStatus >= GameLevelGoals.MEDAL_SILVER)
				silverMedal.setImageResource(R.drawable.silver_medal_on);

		ImageView goldMedal = (ImageView)findViewById(R.id.gold_medal);
		if (goldMedal != null)
			if (medalStatus >= GameLevelGoals.MEDAL_GOLD)
				goldMedal.setImageResource(R.drawable.gold_medal_on);

		ImageView platinumMedal = (ImageView)findViewById(R.id.platinum_medal);
		if (platinumMedal != null)
			if (medalStatus >= GameLevelGoals.MEDAL_PLATINUM)
				platinumMedal.setImageResource(R.drawable.platinum_medal_on);

		ImageView diamondMedal = (ImageView)findViewById(R.id.diamond_medal);
		if (diamondMedal != null)
			if (medalStatus >= GameLevelGoals.MEDAL_DIAMOND)
				diamondMedal.setImageResource(R.drawable.diamond_on);

		ImageView lightningMedal = (ImageView)findViewById(R.id.lightning_medal);
		if (lightningMedal != null)
			if (medalStatus >= GameLevelGoals.MEDAL_LIGHTNING)
				lightningMedal.setImageResource(R.drawable.lightning_award_on);
	}

	private final int getMedalStatus() throws Exception {
		return GameProgress.currentMap.medalStatus;
	}
	
	private final void parseGoals() throws XmlPullParserException, IOException {
		// Goals are looked up by episode number and map number, which together identify the
		// current level.
		GameLevelGoals g = new GameLevelGoals(getResources(), GameProgress.currentEpisode.getEpisodeNumber(), GameProgress.currentMap.mapNum);
		parseGoal_Score(g.getGoalScore());
	}
	
	private final void parseGoal_Score(GameLevelGoals.Goal g) {
		if (g != null) {
			TextView t = (TextView)this.findViewById(R.id.goal_score_bronze);
			// A requirement of zero or less leaves that cell with whatever text the layout gives
			// it, rather than showing "0".
			if (g.getBronzeMedalReq() > 0) {
				t.setText(Integer.toString(g.getBronzeMedalReq()));
			}
			t = (TextView)this.findViewById(R.id.goal_score_silver);
			if (g.getSilverMedalReq() > 0) {
				t.setText(Integer.toString(g.getSilverMedalReq()));
			}
			t = (TextView)this.findViewById(R.id.goal_score_gold);
			if (g.getGoldMedalReq() > 0) {
				t.setText(Integer.toString(g.getGoldMedalReq()));
			}
			t = (TextView)this.findViewById(R.id.goal_score_platinum);
			if (g.getPlatinumMedalReq() > 0) {
				t.setText(Integer.toString(g.getPlatinumMedalReq()));
			}
			t = (TextView)this.findViewById(R.id.goal_score_diamond);
			if (g.getDiamondMedalReq() > 0) {
				t.setText(Integer.toString(g.getDiamondMedalReq()));
			}
			t = (TextView)this.findViewById(R.id.goal_score_lightning);
			if (g.getLightningMedalReq() > 0) {
				t.setText(Integer.toString(g.getLightningMedalReq()));
			}
		}
		else {
			// With no score goal, the goal row is removed from its table rather than left empty.
			TableRow tr = (TableRow)findViewById(R.id.goal_score_row);
			if (tr != null) {
				TableLayout tl = (TableLayout)tr.getParent();
				tl.removeView(tr);
			}
		}
	}
	
	private final void configureScoreBoard() {
		ArrayList<GameProgress.HighScore> list = GameProgress.currentMap.highScores.getList();
		HighScoreListAdapter adapter = new HighScoreListAdapter(this, R.layout.row_highscore, list);
		TableLayout table = (TableLayout)findViewById(R.id.HighScoreTable);
		// Remove all rows except the header row
		while (table.getChildCount() > 1)
			table.removeViewAt(1);
		// If the list holds more entries than MAX_HIGHSCORES, only the first MAX_HIGHSCORES get a
		// row; an empty list adds nothing below the header.
		int c = Math.min(list.size(), GameProgress.MAX_HIGHSCORES);
		for (int i = 0; i < c; i += 1) {
			// Passing null for convertView and parent makes the adapter build a fresh row each
			// time.
			table.addView(adapter.getView(i, null, null));
		}
	}

	private final void checkForAchievements() {
		ArrayList<Achievement> thisMaps = new ArrayList<Achievement>();
		sortAchievements(Achievement.allAchievements, thisMaps);
		setupAchievementControls(thisMaps);
	}
	
	private final void setupAchievementControls(ArrayList<Achievement> thisMaps) {
		TextView tv = (TextView)findViewById(R.id.achievements_awarded_text);
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.achievments_awarded);
		if (tv != null && ll != null) {
			if (thisMaps.size() > 0) {
				// Existing children are cleared first so that running this again does not
				// duplicate the achievement rows.
				ll.removeAllViews();
				AchievementListAdapter adapter = new AchievementListAdapter(this.getApplicationContext(), thisMaps);
				int c = thisMaps.size();
				for (int i = 0; i < c; i += 1) {
					ll.addView(adapter.getView(i, null, null));
				}
			}
			else {
				// Both views are removed from the parent of the heading text, so the list is
				// expected to share that parent.
				LinearLayout parent = (LinearLayout)tv.getParent();
				parent.removeView(ll);
				parent = (LinearLayout)tv.getParent();
				parent.removeView(tv);
			}
		}
	}
	
	/**
	 * Keeps, in their original order, the achievements whose episode and map numbers both match
	 * the current level.
	 */
	private final void sortAchievements(ArrayList<Achievement> all, ArrayList<Achievement> thisMaps) {
		Achievement a = null;
		int c = all.size();
		for (int i = 0; i < c; i += 1) {
			a = all.get(i);
			if (a.episodeNum == GameProgress.currentEpisode.getEpisodeNumber() && a.mapNum == GameProgress.currentMap.mapNum)
				thisMaps.add(a);
		}
	}
	
	private final void checkForUnlockedInventory() {
		// Only the first matching item found is reported, even if others also unlock on this map.
		InventoryItem inv = recurseInventoryItems(InventoryItem.allItems);
		TextView tv = (TextView)this.findViewById(R.id.level_unlocks_message);
		if (tv != null) {
			if (inv == null) {
				LinearLayout parent = (LinearLayout)tv.getParent();
				parent.removeView(tv);
			}
			else {
				String buffer;
				// The wording depends on whether the map's medal status already meets the item's
				// minMedal. The item's title is quoted after it, followed by "for 'parent title'"
				// when the item has a parent.
				if (GameProgress.currentMap.medalStatus >= inv.minMedal) {
					buffer = this.getResources().getString(R.string.LevelDetails_LevelUnlocked);
				}
				else {
					buffer = this.getResources().getString(R.string.LevelDetails_LevelUnlocks);
				}
				buffer += "'" + inv.title + "'";
				if (inv.parent != null) {
					buffer += " for '" + inv.parent.title + "'";
				}
				tv.setText(buffer);
			}
		}
	}
	
	/**
	 * Depth-first search that returns the first item, in list order, unlocked by the current
	 * episode and map. A minMapNum of 0 matches only map 1: for example, in episode 2 map 1, an
	 * item with minEpisodeNum 2 and minMapNum 0 is returned. Children are searched only for items
	 * that do not match themselves.
	 */
	private final InventoryItem recurseInventoryItems(ArrayList<InventoryItem> arr) {
		InventoryItem ret = null;
		InventoryItem tmp = null;
		int c = arr.size();
		for (int i = 0; i < c; i += 1) {
			tmp = arr.get(i);
			if (tmp.minEpisodeNum == GameProgress.currentEpisode.getEpisodeNumber()
					&& ((tmp.minMapNum == 0 && GameProgress.currentMap.mapNum == 1)
						|| (tmp.minMapNum != 0 && tmp.minMapNum == GameProgress.currentMap.mapNum))) {
				ret = tmp;
				break;
			}
			else if (tmp.children.size() > 0) {
				ret = recurseInventoryItems(tmp.children);
				if (ret != null)
					break;
			}
		}
		return ret;
	}
	
	private final void popupWeaponSelectDialog(final int weaponSpot) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Equip a Weapon");
		// Only the Ok button saves the choice. Cancelling just dismisses the dialog, so the
		// equipped weapon stays as it was.
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				disposeWeaponSelectDialog(weaponSpot);
				dialog.dismiss();
			}
		});
		
		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		View v = this.getLayoutInflater().inflate(R.layout.dialog_selectweapon, null);
		ImageAdapter adapter = new ImageAdapter(this, weaponSpot);
		_weaponImageGallery = (Gallery)v.findViewById(R.id.Weapons);
		_weaponImageGallery.setAdapter(adapter);
		_weaponImageGallery.setOnItemSelectedListener(this);
		// The gallery starts on the weapon already in this slot; getPositionOfWeaponType gives -1
		// when that weapon is not in the adapter's list.
		_weaponImageGallery.setSelection(getPositionOfWeaponType(GameProgress.all.getEquipment().weapons[weaponSpot], adapter));
		// An 8 dp gap, converted to pixels with the renderer's density.
		_weaponImageGallery.setSpacing((int)(8.0f * Renderer.androidDensity));
		_weaponNameText = (TextView)v.findViewById(R.id.weapon_name);
		
		alertbox.setView(v);
		alertbox.create().show();
	}
	
	private final void disposeWeaponSelectDialog(int weaponSpot) {
		if (_weaponImageGallery != null) {
			// The tag is the Integer set in ImageAdapter.getView, read back through its string
			// form; a tag Integer for the shotgun type gives back that same type.
			int weaponType = Integer.parseInt(_weaponImageGallery.getSelectedView().getTag().toString());
			GameProgress.all.getEquipment().weapons[weaponSpot] = weaponType;
		}
		_weaponImageGallery = null;
		_weaponNameText = null;
		// Redraws both slot images from equipment, so the slot just changed shows its new icon.
		configureEquippedWeapons();
	}
	
	/**
	 * Linear search of the adapter's filtered list; the index returned is a gallery position, not
	 * an index into _weapons.
	 */
	private final int getPositionOfWeaponType(int weaponType, ImageAdapter adapter) {
		int i = 0, c = adapter.weaponsList.length;
		for (i = 0; i < c; i += 1) {
			if (adapter.weaponsList[i] == weaponType)
				return i;
		}
		return -1;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The weapon type is stored in the selected view's tag
		String text = null;
		// The same Integer tag set by ImageAdapter.getView is parsed here, so the label follows
		// the gallery's centred view.
		int weaponType = Integer.parseInt(view.getTag().toString());
		switch (weaponType) {
			case PlayerWeapon.WEAPON_PISTOL:
				text = "9mm Pistol";
				if (GameProgress.all.getInventory().hasItem(InventoryItem.INVENTORY_WEAPON_PISTOL)) {
					InventoryItem inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_PISTOL);
					// The "(x2)" suffix is added only when the owned quantity is exactly 2, e.g.
					// an SMG with qty 2 shows "SMG (x2)"; any other quantity shows the bare name.
					if (inv != null && inv.qty == 2) {
						text += " (x2)";
					}
				}
				break;
			case PlayerWeapon.WEAPON_SMG:
				text = "SMG";
				if (GameProgress.all.getInventory().hasItem(InventoryItem.INVENTORY_WEAPON_SMG)) {
					InventoryItem inv = InventoryItem.getInventoryById(InventoryItem.INVENTORY_WEAPON_SMG);
					if (inv != null && inv.qty == 2) {
						text += " (x2)";
					}
				}
				break;
			case PlayerWeapon.WEAPON_SHOTGUN:
				text = "12 Guage Shotgun";
				break;
			case PlayerWeapon.WEAPON_M16:
				text = "M16";
				break;
			case PlayerWeapon.WEAPON_AK47:
				text = "Ak47";
				break;
		}
		_weaponNameText.setText(text);
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public final void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
			case (R.id.WeaponSpotImage1):
				// The spot buttons vibrate before opening the dialog, while start and shop vibrate
				// only after the new activity is started.
				ExternalServices.vibrate(50L);
				popupWeaponSelectDialog(0);
				break;
			case (R.id.WeaponSpotImage2):
				ExternalServices.vibrate(50L);
				popupWeaponSelectDialog(1);
				break;
			case(R.id.start_level):
				i = new Intent(this, GamePlay.class);
				break;
			case(R.id.go_shopping):
				i = new Intent(this, Menu_StoreFront.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				// Set before startActivity so the music player knows to keep the current track
				// going into the store.
				MusicPlayer.keepPlaying = true;
				break;
		}
		if (i != null) {
			this.startActivity(i);
			ExternalServices.vibrate(50L);
		}
	}
	
	/**
	 * Gallery data for one weapon slot: weaponsList holds the weapon types the player may pick for
	 * that slot.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private Context _context = null;
		public int[] weaponsList = null;

		public ImageAdapter(Context context, int weaponSpot) {
			_context = context;
			// Slot 0 excludes the weapon in slot 1, and any other spot excludes slot 0's weapon,
			// so both slots can never hold the same type.
			int otherSlot = (weaponSpot == 0 ? 1 : 0);
			int ignoreWeapon = GameProgress.all.getEquipment().weapons[otherSlot];
			int weaponCount = 0;
			// The working array has room for one fewer than all weapon types, since the other
			// slot's weapon is skipped.
			weaponsList = new int[_weapons.length-1];

			int weaponType = 0;
			int c = _weapons.length;
			for (int i = 0; i < c; i += 1) {
				weaponType = _weapons[i];
				if (weaponType != ignoreWeapon) {
					if (isOwned(weaponType)) {
						weaponsList[weaponCount] = _weapons[i];
						weaponCount += 1;
					}
				}
			}
			// Only the places filled above are offered.
			weaponsList = java.util.Arrays.copyOf(weaponsList, weaponCount);
		}
		
		private boolean isOwned(int weaponType) {
			int invId = 0;
			switch (weaponType) {
				case PlayerWeapon.WEAPON_PISTOL:
					invId = InventoryItem.INVENTORY_WEAPON_PISTOL;
					break;
				case PlayerWeapon.WEAPON_AK47:
					invId = InventoryItem.INVENTORY_WEAPON_AK47;
					break;
				case PlayerWeapon.WEAPON_SHOTGUN:
					invId = InventoryItem.INVENTORY_WEAPON_SHOTGUN;
					break;
				case PlayerWeapon.WEAPON_M16:
					invId = InventoryItem.INVENTORY_WEAPON_AUTOMATIC;
					break;
				case PlayerWeapon.WEAPON_SMG:
					invId = InventoryItem.INVENTORY_WEAPON_SMG;
					break;
			}
			// A weapon counts as owned only if the inventory holds its item and that item's qty is
			// above zero. The M16 is checked under INVENTORY_WEAPON_AUTOMATIC.
			return (GameProgress.all.getInventory().hasItem(invId) && InventoryItem.getInventoryById(invId).qty > 0);
		}

		@Override
		public int getCount() {
			return weaponsList.length;
		}

		@Override
		public Object getItem(int position) {
			return weaponsList[position];
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because list entries have no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new view; the gallery list is short.
			ImageView imageView = new ImageView(_context);
			int weaponType = weaponsList[position];
			
			int imageResourceId = 0;
			switch (weaponType) {
				case PlayerWeapon.WEAPON_PISTOL:
					imageResourceId = R.drawable.hud_weapon_pistol;
					break;
				case PlayerWeapon.WEAPON_SHOTGUN:
					imageResourceId = R.drawable.hud_weapon_shotgun;
					break;
				case PlayerWeapon.WEAPON_SMG:
					imageResourceId = R.drawable.hud_weapon_smg;
					break;
			}
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each cell is 80 by 45 dp, scaled to pixels with the renderer's density.
			imageView.setLayoutParams(new Gallery.LayoutParams((int)(80.0f * Renderer.androidDensity), (int)(45.0f * Renderer.androidDensity)));
			// The tag carries the weapon type, which the selection handler and the Ok handler both
			// read back.
			imageView.setTag(Integer.valueOf(weaponType));
			imageView.setBackgroundResource(R.drawable.hud_weapon_bg);
			imageView.setImageResource(imageResourceId);
			return imageView;
		}
		
		public void dispose() {
			// Drops the reference to the context that the adapter holds.
			_context = null;
		}
	}
}
