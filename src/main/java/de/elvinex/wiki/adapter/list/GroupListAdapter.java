/*
 * Adapter for a list of groups. Each row shows a lock icon for locked entries, a type icon, the
 * title, a 1-based page number and an optional subtitle. Rows are recycled through convertView, so
 * every field is set again on each call. The icon variant comes from IconManager: light-theme
 * icons normally, white icons when the context reports a dark theme.
 */
package de.elvinex.wiki.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.activities.theme.Themable;
import de.elvinex.wiki.items.list.GroupListItem;
import de.elvinex.wiki.utilities.seiten.IconManager;

public class GroupListAdapter extends BaseAdapter {

    private Context context;
    private GroupListItem[] allitems;

    public GroupListAdapter(Context context, GroupListItem[] allitems) {
        this.context = context;
        this.allitems = allitems;
    }

    @Override
    public int getCount() {
        return allitems.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupListItem listitem = allitems[position];

        // Only inflates when there is no row to reuse.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_grouplist, parent, false);
        }

        ImageView lockedImageView = convertView.findViewById(R.id.locked_icon);
        if (listitem.locked) {
            lockedImageView.setImageResource(R.drawable.ic_action_lock_closed);
        } else {
            // A transparent image clears a lock that a recycled row may still show.
            lockedImageView.setImageResource(android.R.color.transparent);
        }

        boolean isDark = false;
        // A context that is not Themable falls back to the light icons.
        if (context instanceof Themable) {
            isDark = ((Themable) context).isDark();
        }

        ImageView typeImageView = convertView.findViewById(R.id.type);
        if (!isDark) {
            typeImageView.setImageResource(IconManager.getTopicIcon(allitems[position].icon));
        } else {
            typeImageView.setImageResource(IconManager.getWhiteIcon(allitems[position].icon));
        }

        TextView title = convertView.findViewById(R.id.title);
        title.setText(listitem.title);

        TextView seite = convertView.findViewById(R.id.seite);
        // Positions are zero-based, so the first row shows "1".
        seite.setText(Integer.toString(position + 1));

        TextView description = convertView.findViewById(R.id.description);

        String entry = listitem.getSubtitle(context);

        // A null subtitle hides the line completely.
        if(entry == null){
            description.setVisibility(View.GONE);
        }else{
            description.setText(entry);
            // The line is made visible again because a recycled row may have hidden it.
            description.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
