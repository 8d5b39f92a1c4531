package se.galvolin.rumble.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import se.galvolin.rumble.R;
import se.galvolin.rumble.activities.SelectLanguageActivity;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Language;
import se.galvolin.rumble.util.Avatar;
import se.galvolin.rumble.util.UALibHelper;

/**
 * One row per language in SelectLanguageActivity.languages: the flag, the language's name in the
 * device language, and a check mark on the current language. The item id is the language id.
 */
public class LanguageListAdapter extends BaseAdapter {

    private Context mContext;
    private Typeface tf;

    public LanguageListAdapter(Context context) {
        mContext = context;
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/edgothic.ttf");
    }

    public int getCount() {
        return SelectLanguageActivity.languages.size();
    }

    public Object getItem(int position) {
        return SelectLanguageActivity.languages.get(position);
    }

    public long getItemId(int position) {
        return SelectLanguageActivity.languages.get(position).getLanguageId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        ImageView flag;
        TextView name;
        TextView mark;
        if (convertView == null) {
            int pad = ListRows.pad(mContext);
            row = ListRows.newRow(mContext);

            flag = new ImageView(mContext);
            int flagSize = (int) UALibHelper.dpToPixels(32, mContext.getResources());
            row.addView(flag, new LinearLayout.LayoutParams(flagSize, flagSize));

            name = new TextView(mContext);
            name.setTypeface(tf);
            name.setTextSize(18);
            name.setPadding(pad, 0, pad, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            mark = new TextView(mContext);
            mark.setText("\u2713");
            mark.setTextSize(18);
            row.addView(mark, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            row = (LinearLayout) convertView;
            flag = (ImageView) row.getChildAt(0);
            name = (TextView) row.getChildAt(1);
            mark = (TextView) row.getChildAt(2);
        }

        Language language = SelectLanguageActivity.languages.get(position);
        flag.setImageResource(Avatar.flagId(language.getLanguageId(), mContext));
        // The name is a locale code such as "sv" or "pt_BR"; its language part is shown.
        name.setText(new Locale(language.getName().split("_")[0]).getDisplayLanguage());
        if (language.getLanguageId() == RumbleDataSource.getInstance().getCurrentLanguageId()) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.INVISIBLE);
        }

        ListRows.setBackground(row, position, getCount());
        return row;
    }
}
