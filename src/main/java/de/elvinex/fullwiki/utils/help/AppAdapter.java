/*
 * List adapter that shows an array of app entries, each with a name, an icon resource and a
 * description, in one row layout. getItemId returns the position, so IDs are not stable if the
 * array changes. Rows adapt to a dark theme when the context implements Themable.
 */
package de.elvinex.fullwiki.utils.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvinex.fullwiki.R;
import de.elvinex.wiki.activities.theme.Themable;

public class AppAdapter extends BaseAdapter {

    private Context context;
    private AppItem[] apps;

    public AppAdapter(Context context, AppItem[] apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.length;
    }

    @Override
    public Object getItem(int position) {
        return apps[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are refilled instead of being inflated again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_help_app, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.app_title);
        title.setText(apps[position].getAppName());

        ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
        icon.setImageResource(apps[position].getIcon());

        TextView description = (TextView) convertView.findViewById(R.id.app_description);
        description.setText(apps[position].getDescription());

        // Only the dark case sets colours, so a recycled row keeps the layout's default colours in
        // light mode.
        if (context instanceof Themable) {
            if (((Themable) context).isDark()) {
                description.setTextColor(context.getResources().getColor(R.color.light_dark));
                ((TextView) convertView.findViewById(R.id.store)).setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        return convertView;
    }
}
