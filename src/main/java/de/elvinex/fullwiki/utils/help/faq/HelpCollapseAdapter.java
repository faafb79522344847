/*
 * Builds the FAQ help list, where each FAQItem becomes a section header, a collapsible question or
 * a link row. getView inflates a fresh view every time and ignores convertView, so click listeners
 * never carry over between rows, but an expanded state is lost when a row is rebuilt. Expanding a
 * question raises the help-click counter in RateHelper, which feeds its rating decision.
 */
package de.elvinex.fullwiki.utils.help.faq;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.utils.RateHelper;
import de.elvinex.wiki.activities.theme.Themable;
import de.elvinex.wiki.utilities.App;

import java.util.List;

public class HelpCollapseAdapter extends BaseAdapter {
    private Context context;
    private List<FAQItem> items;

    public HelpCollapseAdapter(Context context, List<FAQItem> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        FAQItem item = items.get(position);
        // Section headers get their listeners cleared and long-click turned off, so tapping them
        // does nothing.
        if (item.isSection()) {
            view = inflater.inflate(R.layout.item_help_faq_section, parent, false);
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            // In a dark theme only the section title colour is changed.
            if (this.context instanceof Themable) {
                if (((Themable) context).isDark()) {
                    System.out.println("DARK");
                    ((TextView) view.findViewById(R.id.faq_item_title)).setTextColor(this.context.getResources().getColor(R.color.mainlight));
                }
            }
        } else {
            view = inflater.inflate(R.layout.item_help_faq, parent, false);

            ImageView collapseIcon = (ImageView) view.findViewById(R.id.faq_item_collapse_icon);

            // Items that are neither CollapseItem nor LinkItem show the question layout without
            // any click handling.
            if (item instanceof CollapseItem) {

                CollapseItem collapseItem = (CollapseItem) item;

                TextView description = (TextView) view.findViewById(R.id.faq_item_description);
                description.setText(collapseItem.getDescription());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The description's visibility is the only toggle state: tapping hides it
                        // if visible, otherwise shows it.
                        if (description.getVisibility() == View.VISIBLE) {
                            description.setVisibility(View.GONE);
                            collapseIcon.setImageResource(R.drawable.ic_arrow_expand);
                        } else {
                            description.setVisibility(View.VISIBLE);
                            collapseIcon.setImageResource(R.drawable.ic_arrow_collapse);

                            // Only expanding counts as a help click; collapsing does not, so
                            // opening and closing one question twice adds 2.
                            new RateHelper(context).increaseHelpCounter();
                        }
                    }
                });
            } else if (item instanceof LinkItem) {
                // A plain typeface and the link icon set link rows apart from collapsible
                // questions.
                TextView title = (TextView) view.findViewById(R.id.faq_item_title);
                title.setTypeface(Typeface.DEFAULT);
                collapseIcon.setImageResource(R.drawable.ic_arrow_link);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = ((LinkItem) item).getLink();
                        App.openWebsite(context, link);
                    }
                });
            }
        }
        // Runs for every item type, so both row layouts must contain faq_item_title.
        TextView title = (TextView) view.findViewById(R.id.faq_item_title);
        title.setText(item.getTitle());

        return view;
    }
}
