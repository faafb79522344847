/*
 * List adapter for glossary entries that shows each name and its HTML description, with a
 * case-insensitive substring filter on names. allItems keeps the full array and myItems holds what
 * is currently shown. The filter builds a new array on a worker thread, then publishResults swaps
 * it into myItems on the UI thread and refreshes the list.
 */
package de.elvinex.wiki.adapter.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.list.GlossarItem;

import java.util.ArrayList;

public class GlossarAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private GlossarItem[] allItems;
    private GlossarItem[] myItems;
    private ValueFilter valueFilter;

    public GlossarAdapter(Context context, GlossarItem[] currentItems) {
        this.context = context;
        this.allItems = currentItems;

        // Both fields start as the same array, so the unfiltered list is shown until a filter
        // runs.
        myItems = allItems;
    }

    @Override
    public int getCount() {
        return myItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; callers get entries through getItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored.
        GlossarItem thisItem = myItems[position];

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View glossarView = mInflater.inflate(R.layout.item_glossary, parent, false);

        TextView title = glossarView.findViewById(R.id.title);
        title.setText(thisItem.name);

        TextView description = glossarView.findViewById(R.id.description);
        // Html.fromHtml turns the stored markup into styled text.
        description.setText(Html.fromHtml(thisItem.description));

        return glossarView;
    }

    /**
     * Returns the filtered array, so a clicked position maps to the entry actually shown.
     */
    public GlossarItem[] getItems() {
        return myItems;
    }

    @Override
    public Filter getFilter() {
        // Created once on first use, and the same filter is reused afterwards.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<GlossarItem> filterList = new ArrayList<>();
                for (int i = 0; i < allItems.length; i++) {
                    // Both sides are lowercased, so "ab" matches "Tabelle".
                    if (allItems[i].name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(allItems[i]);
                    }
                }
                GlossarItem[] items = new GlossarItem[filterList.size()];
                items = filterList.toArray(items);

                results.count = items.length;
                results.values = items;
            } else {
                results.count = allItems.length;
                results.values = allItems;
            }
            return results;

        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown array and tells the list to redraw with the new count.
            myItems = (GlossarItem[]) results.values;
            notifyDataSetChanged();
        }
    }
}
