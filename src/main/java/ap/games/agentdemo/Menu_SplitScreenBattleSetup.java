/*
 * Lets two players pick a map for a split-screen battle from a gallery of map thumbnails of the
 * current episode. configGallery trims the episode's map list to its count in
 * AgentConstants.episodeLevelCounts, builds ImageAdapter over it and preselects
 * GameProgress.currentMap. Selecting a thumbnail shows the map's title and description, or a
 * locked notice naming the required achievement. Start stores the chosen map and launches
 * two-player GamePlay only if that achievement is held. The adapter is disposed in the destroy
 * step.
 */
package ap.games.agentdemo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ap.common.Util;
import ap.games.agent.Achievement;
import ap.games.agent.AgentConstants;
import ap.games.agent.GameProgress;
import ap.games.agent.GameProgress.MapInfo;
import ap.games.engine.ExternalServices;
import ap.games.engine.video.Renderer;

import java.util.ArrayList;

public class Menu_SplitScreenBattleSetup extends AgentActivity implements View.OnClickListener {

	public Menu_SplitScreenBattleSetup() {

	}

	@Override
	protected final int getViewId() {
		return R.layout.menu_battlesetup;
	}

	@Override
	protected final void onAgentActivityStart() {
		configControls();
		configGallery();
	}

	/**
	 * Created in configGallery and released and cleared in onAgentActivityDestroy.
	 */
	private ImageAdapter _adapter = null;

	@Override
	protected final void onAgentActivityDestroy() {
		if (_adapter != null) {
			_adapter.dispose();
			_adapter = null;
		}
	}

	protected TextView gameMode = null;
	protected TextView levelName = null;
	protected TextView levelDescription = null;
	protected Gallery gallery = null;

	private final void configControls() {
		gameMode = (TextView) findViewById(R.id.GameMode);
		gameMode.setText(getResources().getString(R.string.BattleMenu_GameMode_HighScore));

		levelName = (TextView) findViewById(R.id.LevelName);
		levelDescription = (TextView) findViewById(R.id.LevelDescription);
		gallery = (Gallery) findViewById(R.id.Levels);

		findViewById(R.id.start_level).setOnClickListener(this);
	}

	private final void configGallery() {
		ArrayList<MapInfo> maps = GameProgress.currentEpisode.getMaps().getLevelList();
		// remove the hidden maps...
		while (maps.size() > AgentConstants.episodeLevelCounts[GameProgress.currentEpisode.getEpisodeNumber()]) {
			// Drops maps from the end until the size equals the count for this episode number,
			// e.g. 12 maps with a count of 10 loses the last 2; a list already at or under the
			// count is left alone.
			maps.remove(maps.size() - 1);
		}
		_adapter = new ImageAdapter(getApplicationContext(), maps);

		// Add each views tag
		int count = gallery.getChildCount();
		// Tags any existing child i with map i+1, because getMap is 1-based while gallery
		// positions are 0-based; views built by the adapter are tagged in getView.
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View v = gallery.getChildAt(i);
				v.setTag(GameProgress.currentEpisode.getMap(i + 1));
			}
		}

		gallery.setAdapter(_adapter);
		gallery.setSpacing(10);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only views tagged with a MapInfo update the text; others leave the previous name
				// and description shown.
				if (view != null && view.getTag() != null && view.getTag() instanceof MapInfo) {
					MapInfo map = (MapInfo) view.getTag();
					if (GameProgress.all.getAchievements().hasAchievement(map.reqAchievement)) {
						levelName.setText(map.title);
						levelDescription.setText(map.description);
					} else {
						// Level is locked
						Achievement ach = Achievement.getAchievement(map.reqAchievement);
						levelName.setText(getResources().getString(R.string.BattleMenu_Level_Locked));
						levelDescription.setText("You must unlock the achievement '" + ach.title + "' in Episode "
								+ ach.episodeNum + ".");
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Defaults to map 1 when none has been chosen, so the selection below has a map to use.
		if (GameProgress.currentMap == null) GameProgress.currentMap = GameProgress.currentEpisode.getMap(1);

		// mapNum is 1-based, so map 3 selects gallery position 2.
		gallery.setSelection(GameProgress.currentMap.mapNum - 1);
	}

	public final void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.start_level:
			ExternalServices.vibrate(50);
			// Converts the 0-based gallery position back to a 1-based map number and stores it
			// even when that map proves locked, in which case only a toast is shown.
			GameProgress.currentMap = GameProgress.currentEpisode.getMap(gallery.getSelectedItemPosition() + 1);
			if (GameProgress.all.getAchievements().hasAchievement(GameProgress.currentMap.reqAchievement)) {
				Intent intent = new Intent(this, GamePlay.class);
				intent.putExtra("num-players", 2);
				startActivity(intent);
			} else {
				Toast.makeText(getApplication(), "Level is locked!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds a new ImageView for each position without reusing convertView, tagging it with its
	 * MapInfo so the selection listener can read the map back.
	 */
	public final class ImageAdapter extends BaseAdapter {
		private android.content.Context _context = null;
		private ArrayList<MapInfo> _maps = null;

		public ImageAdapter(android.content.Context context, ArrayList<MapInfo> maps) {
			_context = context;
			_maps = maps;
		}

		public int getCount() {
			return _maps.size();
		}

		public MapInfo getItem(int position) {
			return _maps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			ImageView imageView = new ImageView(_context);

			MapInfo map = _maps.get(position);
			// The level image is used only when the required achievement is held and the title
			// isn't "FULL GAME ONLY"; every other case shows AgentConstants.imageLevelLocked.
			if (GameProgress.all.getAchievements().hasAchievement(map.reqAchievement)
					&& !Util.compareStrings(map.title, "FULL GAME ONLY")) {
				imageView.setImageResource(map.levelImageId);
			} else {
				if (Util.compareStrings(map.title, "FULL GAME ONLY"))
					imageView.setImageResource(AgentConstants.imageLevelLocked);
				else
					imageView.setImageResource(AgentConstants.imageLevelLocked);
			}

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// Thumbnails are 80 px when Renderer.realScreensizeY is 240, 250 px on a large screen,
			// and 150 px otherwise.
			if (Renderer.realScreensizeY == 240) {
				imageView.setLayoutParams(new Gallery.LayoutParams(80, 80));
			} else if (isLargeScreen()) {
				imageView.setLayoutParams(new Gallery.LayoutParams(250, 250));
			} else {
				imageView.setLayoutParams(new Gallery.LayoutParams(150, 150));
			}

			imageView.setTag(map);
			return imageView;
		}

		/**
		 * Drops the context and map references; the activity calls this on destroy and then clears
		 * its own reference.
		 */
		public void dispose() {
			_context = null;
			_maps = null;
		}
	}
}
