/*
 * Shows search results in a list that mixes section headers with entries. It reuses
 * ThemenAdapter's icon logic for entries. An item with a color is a header. Results from the
 * glossary can be hidden. An item counts as glossary when its own xmlFile, or the xmlFile of its
 * parent, equals the Fach's glossary list. The parent is looked up in parents using the item's
 * xmlFile. allitems keeps every result and currentItems holds those shown.
 */
package de.elvinex.wiki.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.list.SearchItem;
import de.elvinex.wiki.items.location.StateItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchItemAdapter extends ThemenAdapter {

    /**
     * View type ids returned by getItemViewType.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private SearchItem[] allitems;
    private SearchItem[] currentItems;
    private HashMap<String, SearchItem> parents;

    public SearchItemAdapter(Context context, SearchItem[] allitems, boolean glossar, HashMap<String, SearchItem> parents, StateItem state) {
        super(context, allitems, state);

        this.allitems = allitems;
        this.parents = parents;

        // When glossar is true, or when there is no parent map to decide by, every result is
        // shown.
        if (!glossar && parents != null) {
            ArrayList<SearchItem> findItems = new ArrayList<>();

            for (SearchItem item : this.allitems) {
                if (isNoGlossary(parents.get(item.xmlFile), item)) {
                    findItems.add(item);
                }
            }

            currentItems = findItems.toArray(new SearchItem[0]);
        } else {
            currentItems = allitems;
        }
    }

    private boolean isNoGlossary(SearchItem parent, SearchItem child) {
        // Returns false when the parent's file or the child's own file is the glossary list. For
        // example, a result whose xmlFile equals getGlossaryList() is dropped even without a
        // parent.
        return (!((parent != null && parent.xmlFile.equals(child.fach.getGlossaryList())) || (child.xmlFile != null && child.xmlFile.equals(child.fach.getGlossaryList()))));
    }

    public void setShowGlossary(boolean show) {
        // Without parents the glossary entries cannot be told apart, so the list is left as it is
        // and not redrawn.
        if (parents == null) {
            return;
        }

        if (!show) {
            ArrayList<SearchItem> findItems = new ArrayList<>();

            for (SearchItem item : allitems) {
                if ((isNoGlossary(parents.get(item.xmlFile), item))) {
                    findItems.add(item);
                }
            }

            currentItems = findItems.toArray(new SearchItem[0]);
        } else {
            currentItems = allitems;
        }

        // The count may have changed, so the list has to be redrawn.
        notifyDataSetChanged();
    }

    public SearchItem[] getCurrentItems() {
        return currentItems;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null color marks a section header.
        return (currentItems[position].color != null) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return currentItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, returns the result object itself.
        return currentItems[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        SearchItem item = currentItems[position];

        // A new row is inflated on every call because headers and entries use different layouts.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                row = inflater.inflate(R.layout.item_list, parent, false);

                TextView item_title = row.findViewById(R.id.textView);
                item_title.setText(item.titel);

                // Entries get the same icon, dark-theme tint and cancel icon as in ThemenAdapter.
                setIcons(row, currentItems[position]);
                break;
            case TYPE_HEADER:
                row = inflater.inflate(R.layout.section_search, parent, false);

                TextView section_title = row.findViewById(R.id.section_text);
                section_title.setText(item.titel);

                if (item.color != null) {
                    View section_layout = row.findViewById(R.id.section_layout);
                    section_layout.setBackgroundColor(context.getResources().getColor(item.color));
                }
                break;
        }

        return row;
    }
}
