/*
 * Binds each high score entry to one list row, reusing the recycled row view when one is passed in
 * and otherwise inflating the layout id given at construction.
 */
package ap.games.agent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ap.common.Util;
import ap.games.agentdemo.R;

import java.util.ArrayList;

// high score list item view
public class HighScoreListAdapter extends ArrayAdapter<GameProgress.HighScore> {
	private int _rowLayoutId = 0;
	
	public HighScoreListAdapter(Context context, int rowLayoutId, ArrayList<GameProgress.HighScore> highscores) {
        super(context, rowLayoutId, highscores);
        
        _rowLayoutId = rowLayoutId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A new view is inflated only when none is recycled; a reused view has every field
		// overwritten below, so no old values remain.
		if(view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(_rowLayoutId, null);
		}
		
		GameProgress.HighScore score = getItem(position);
		view.setId(80109);
		
		TextView tt = (TextView)view.findViewById(R.id.PlayerPosition);
		// Rank is the zero-based adapter position plus one, so the first entry shows 1.
		tt.setText(Integer.toString(position + 1));
		
		tt = (TextView)view.findViewById(R.id.PlayerScore);
		tt.setText(Integer.toString(score.score));
		
		tt = (TextView)view.findViewById(R.id.PlayerName);
		tt.setText(score.name.toUpperCase());
		
		tt = (TextView)view.findViewById(R.id.PlayerStreak);
		// A negative streak means none was recorded and shows a dash; otherwise a streak of 3
		// shows as 3x.
		if(score.largeststreak < 0) tt.setText("-");
		else tt.setText(Integer.toString(score.largeststreak) + "x");
		
		tt = (TextView)view.findViewById(R.id.PlayerTime);
		// A negative total time likewise shows a dash instead of a formatted time.
		if(score.totaltime < 0) tt.setText("-");
		else tt.setText(Util.LongToTimeString(score.totaltime, false));
		
		return view;
	}
}
