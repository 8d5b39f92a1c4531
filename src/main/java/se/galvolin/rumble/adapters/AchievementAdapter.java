/*
 * Shows a list of achievements, merging runs of same-named entries into one row per achievement.
 * The constructor builds the merged item list. getView inflates each row once, caches it by
 * position, draws the level bars and passes the icon and texts to setItemSpecifics. That method
 * reads live counters through SQLiteHelper, writes them into the item's user achievement, and
 * derives the description number and the icon's progress percentage from them. isEnabled makes
 * only completed or higher-level rows clickable.
 */
package se.galvolin.rumble.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

import se.galvolin.rumble.R;
import se.galvolin.rumble.datastructure.Achievement;
import se.galvolin.rumble.util.AchievementManager;
import se.galvolin.rumble.util.SQLiteHelper;
import se.galvolin.rumble.util.UALibHelper;

public class AchievementAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Merged achievements, one per displayed row; an index here is the list position.
	 */
	private Vector<Achievement> items = new Vector<Achievement>();
	/**
	 * Rows built once per position and reused on later calls; convertView is never used, so a
	 * position keeps its first-built view, background included.
	 */
	private Hashtable<Integer, View> rows = new Hashtable<Integer, View>();
	/**
	 * Font loaded once from assets and applied to the name and description of every row.
	 */
	private Typeface tf;
	
	public AchievementAdapter(Context context, Vector<Achievement> achievements)
	{
		mContext = context;
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edgothic.ttf");
		
		// Collapse consecutive levels of the same achievement into a single item
		int size = achievements.size();
		for(int a = 0; a < size; a++)
		{
			// Only the last added item is compared, so entries merge only when same-named levels
			// arrive next to each other.
			if(items.size() > 0 && achievements.get(a).getName().equals(items.get(items.size()-1).getName()))
			{
				// While neither is completed, the lower level stays shown and its maxLevel grows.
				// E.g. level 1 done, levels 2 and 3 open: level 1 is replaced by 2 (maxLevel 2),
				// then 3 raises maxLevel to 3, so the row shows level 2 of 3.
				if(!achievements.get(a).getUserAchievement().getCompleted() && !items.get(items.size()-1).getUserAchievement().getCompleted())
				{
					items.get(items.size()-1).setMaxLevel(achievements.get(a).getLevel());
				}
				else
				{
					// Otherwise the newer level replaces the shown one and starts with maxLevel
					// equal to its own level.
					items.remove(items.size()-1);
					items.add(achievements.get(a));
					items.get(items.size()-1).setMaxLevel(items.get(items.size()-1).getLevel());
				}
			}
			else
			{
				items.add(achievements.get(a));
			}
		}
		
	}
	
	public int getCount() 
	{
		return items.size();
	}

	public Object getItem(int position) 
	{
		return items.get(position);
	}

	public long getItemId(int position) 
	{
		// Every position reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = null;
		
		// With no items an empty placeholder view is returned.
		if(getCount() == 0)
		{
			row = new View(mContext);
		}
		else if(rows.containsKey(position))
		{
			row = rows.get(position);
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.achievement_listitem, null);
	        RelativeLayout rl = row.findViewById(R.id.achievementitem_relative);
	        // Backgrounds make the list look like one block: the first row gets the top piece, the
	        // last the bottom piece, the rest the middle; a single item gets the top piece.
	        if(position == 0)
	        {
	        	rl.setBackgroundResource(R.drawable.row_top_bg);
	        }
	        else if(position == getCount()-1)
	        {
	        	rl.setBackgroundResource(R.drawable.row_bottom_bg);
	        }
	        else
	        {
	        	rl.setBackgroundResource(R.drawable.row_middle_bg);
	        }
	        
	        LinearLayout lv = row.findViewById(R.id.achievementitem_progressholder);
	        lv.removeAllViews();
	        
	        // Level bars appear only for multi-level items.
	        if(items.get(position).getMaxLevel() > 1)
	        {
	        	int maxlvl = items.get(position).getMaxLevel();
	        	int curlvl = items.get(position).getLevel();
	        if(items.get(position).getName().equals("NOLIMIT"))
	        {
	        	Log.d("DEBUG","MAXLVL: "+maxlvl); 
	        	Log.d("DEBUG","CURLVL: "+curlvl); 
	        }
		        	// Each bar is 6dp wide and full height, with a 3dp gap to its right.
		        	LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams((int)UALibHelper.dpToPixels(6, mContext.getResources()), LinearLayout.LayoutParams.FILL_PARENT);
		        	llparams.setMargins(0, 0, (int)UALibHelper.dpToPixels(3, mContext.getResources()), 0);
		        	for(int a = 1; a <= maxlvl; a++)
		        	{
		        		// Levels below the current one are highlighted; the current level counts
		        		// only when it is the last and completed. E.g. maxlvl 3, curlvl 2, open:
		        		// bar 1 highlighted, bars 2 and 3 plain.
		        		if(a < curlvl || (a == curlvl && curlvl == maxlvl && items.get(position).getUserAchievement().getCompleted()))
		        		{
		        			View view = new View(mContext);
					        view.setBackgroundResource(R.drawable.achievement_level_bar_highlight);
					        lv.addView(view, llparams);
		        		}
		        		else
		        		{
		        			// When curlvl is 1 and more levels exist, the first bar fails the test
		        			// and the loop stops, so the row shows no bars.
		        			if(a == 1)
		        			{
		        				break;
		        			}
		        			else
		        			{
				        		View view = new View(mContext);
						        view.setBackgroundResource(R.drawable.achievement_level_bar);
						        lv.addView(view, llparams);
		        			}
		        		}
		        	}
		    }
		         
	        ImageView iv = row.findViewById(R.id.achievementitem_icon);
	        TextView tvname = row.findViewById(R.id.achievementitem_name);
	        TextView tvdesc = row.findViewById(R.id.achievementitem_description);
	        setItemSpecifics(items.get(position), iv, tvname, tvdesc, items.get(position).getUserAchievement().getCompleted());
	        
	        // Cached so later calls for this position skip inflation and the database reads in
	        // setItemSpecifics.
	        rows.put(position, row);
		}
        return row;
	}
	
	/**
	 * Fills icon, name and description. For counter-based achievements it first copies the current
	 * tally from SQLiteHelper into stepsComplete, which the progress computation below reads.
	 * count is the number put into the localized description and stays -1 when no branch sets it,
	 * as for LEMON.
	 */
	private void setItemSpecifics(Achievement a, ImageView icon, TextView tvname, TextView tvdesc, boolean enabled)
	{
		int count = -1;
		if(a.getName().equals("DABOMB"))
		{
			// The target grows with level: level 3 gives 3000.
			count = a.getLevel() * 1000;
		}
		else if(a.getName().equals("NOLIMIT"))
		{
			count = a.getLevel() * 20;
		}
		else if(a.getName().equals("DICTIONARY"))
		{
			count = a.getSteps();
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			a.getUserAchievement().setStepsComplete(sqlite.getWordCount());
			sqlite.close();
		}
		else if(a.getName().equals("LEMON"))
		{
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			a.getUserAchievement().setStepsComplete(sqlite.getAchievementCount("lemon"));
			sqlite.close();
		}
		else if(a.getName().equals("HOOKED"))
		{
			count = a.getSteps();
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			a.getUserAchievement().setStepsComplete(sqlite.getAchievementCount("played"));
			sqlite.close();
		}
		else if(a.getName().equals("CHECKMATE"))
		{
			count = a.getSteps();
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			a.getUserAchievement().setStepsComplete(sqlite.getAchievementCount("wins"));
			sqlite.close();
		}
		else if(a.getName().equals("GLOBETROTTER"))
		{
			count = a.getSteps();
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			a.getUserAchievement().setStepsComplete(sqlite.getAchievementCount("winsinlang"));
			sqlite.close();
		}
		else if(a.getName().equals("JUGGERNAUT"))
		{
			count = a.getSteps();
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			a.getUserAchievement().setStepsComplete(sqlite.getAchievementCount("sameopponent"));
			sqlite.close();
		}
		else if(a.getName().equals("DISTANCE"))
		{
			count = a.getSteps();
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			
			long d = sqlite.getAchievementLongCount("swipedistance");
			// The stored distance is divided by 1000 with integer division before it becomes
			// steps; e.g. 2500 becomes 2.
			d = d / 1000;
			a.getUserAchievement().setStepsComplete((int)d);
			sqlite.close();
		}
		else if(a.getName().equals("ONFIRE"))
		{
			// Five per level, matching the ONFIRE progress denominator below.
			count = a.getLevel() * 5;
			SQLiteHelper sqlite = new SQLiteHelper(mContext);
			a.getUserAchievement().setStepsComplete(sqlite.getAchievementCount("winningstreak"));
			sqlite.close();
		}
		
		try
		{
			String subsDrawable = "";
			// Locked achievements use the drawable whose name has the disabled_ prefix.
			if(!enabled)
			{
				subsDrawable = "disabled_";
			}
			
			// Resources are looked up by names built from the lower-cased achievement name. A
			// missing string makes setText or getString throw, and the catch below then leaves the
			// rest of the row unset.
			tvname.setText(mContext.getResources().getIdentifier("achievement."+a.getName().toLowerCase()+".name", "string", mContext.getPackageName()));
			tvname.setTypeface(tf);
			String description = mContext.getString(mContext.getResources().getIdentifier("achievement."+a.getName().toLowerCase()+".description", "string", mContext.getPackageName()));
			// The description is a format string whose placeholder receives count.
			tvdesc.setText(String.format(description, Integer.valueOf(count)));
			tvdesc.setTypeface(tf);
			
			int achievementImageId = mContext.getResources().getIdentifier("achievement_"+subsDrawable+a.getName().toLowerCase(), "drawable", mContext.getPackageName());
		
			int progress = 0;
			if(a.getName().equals("ONFIRE"))
			{
				// ONFIRE progress is measured against level times 5; e.g. 3 done at level 2 gives
				// 3/10, so 30.
				progress = (int)(((float) a.getUserAchievement().getStepsComplete() / (float)(a.getLevel() * 5)) * 100);
			}
			else
			{
				// Percentage of steps done, truncated toward zero; e.g. 7 of 20 gives 35.
				progress = (int)(((float) a.getUserAchievement().getStepsComplete() / (float)a.getSteps()) * 100);
			}
			
			Bitmap bm = AchievementManager.generateAchievementImage(mContext, progress, achievementImageId, false, a.getUserAchievement().getCompleted());
			icon.setImageBitmap(bm);
			
		}
		catch(Exception e)
		{
			// Errors are only printed; the row keeps whatever was set before the failure.
			e.printStackTrace();
		}
		
	    
		
	}

	/**
	 * Returning false makes the list ask isEnabled for each row.
	 */
	public boolean areAllItemsEnabled()
	{
	    return false;
	}

	public boolean isEnabled(int position)
	{
	    // A row is clickable once completed or once past level 1.
	    return items.get(position).getUserAchievement().getCompleted() || items.get(position).getLevel()>1;
	}
}
