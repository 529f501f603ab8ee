/*
 * Turns the Achievement list into row views, colouring each row green or red by whether
 * GameProgress.all reports the achievement as earned. getView builds every row from the
 * row_achievement layout and fills the title, how-to-unlock and unlocks texts. It stores the
 * Achievement as the row's tag, which the shared onClickListener can read back from the clicked
 * view.
 */
package ap.games.agent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import ap.games.agentdemo.R;

import java.util.ArrayList;

public class AchievementListAdapter extends ArrayAdapter<Achievement> {
	public static final int ROW_ID = 90109;
	/**
	 * Read at each getView call, so rows built before it is assigned keep the earlier value.
	 */
	public View.OnClickListener onClickListener = null;
	
	public AchievementListAdapter(Context context, ArrayList<Achievement> items) {
		super(context, R.layout.row_achievement, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// always inflate a fresh row, since the image may have been removed from a reused one
		View v = null;
		// convertView is never used, so v is always null here and a new row is inflated every
		// time.
		if(v==null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row_achievement,null); }
        Achievement ach = getItem(position);
        v.setOnClickListener(onClickListener);
        v.setId(80108);
        
        boolean unlocked = false;
        int color = AgentConstants.colorRed;
        // Locked rows keep the red colour chosen above.
        if(GameProgress.all.getAchievements().hasAchievement(ach.id))
        {
        	color = AgentConstants.colorGreen; 
        	unlocked = true;
        }

        ImageView img = ((ImageView)v.findViewById(R.id.achievement_image));
        // Unlocked rows lose the image entirely, since it is removed from its parent TableRow.
        if(img!=null && unlocked == true)
        {
        	TableRow tr = (TableRow)img.getParent();
        	tr.removeView(img);
        }
        	
		TextView tt = (TextView)v.findViewById(R.id.achievement_title);
		if(tt!=null) 
		{
			tt.setTextColor(color); 
			tt.setText(ach.title);
		}

		TextView tt1 = (TextView)v.findViewById(R.id.achievement_howtounlock);
		if(tt1!=null) 
		{
			tt1.setTextColor(color); 
			// A locked row reads "(LOCKED) " followed by the how-to-unlock text.
			tt1.setText( ((unlocked == true) ? "" : "(LOCKED) ") + ach.howToUnlock);
		}

		TextView tt2 = (TextView)v.findViewById(R.id.achievement_unlocks);
		if(tt2!=null) 
		{
			// A null unlocks attribute gives an empty line; otherwise the prefix switches between
			// UNLOCKED: and UNLOCKS: with the state.
			if(ach.unlocks == null)
				tt2.setText("");
			else
				tt2.setText(	(unlocked == true) ?
		    						("UNLOCKED: " + ach.unlocks) :
		    						("UNLOCKS: " + ach.unlocks));
		}
          
        v.setTag(ach);
        return v;
	}
}
