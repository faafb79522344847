/*
 * Base adapter for topic rows that shows a title and an icon, plus an optional cancel icon.
 * setIcons is package-visible so SearchItemAdapter can reuse it. It first tries an icon file,
 * taken from the local topics path when offline or from the cache directory otherwise. If that
 * fails it uses the glossary drawable for the glossary list and a transparent image for anything
 * else. A non-zero item.icon resource replaces all of these. In the dark theme the icon colors are
 * inverted.
 */
package de.elvinex.wiki.adapter.list;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.activities.theme.Themable;
import de.elvinex.wiki.items.list.ThemenItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;

import java.io.File;

public class ThemenAdapter extends BaseAdapter {

    /**
     * Package-visible so that SearchItemAdapter can inflate its own rows.
     */
    Context context;
    private ThemenItem[] currentItems;
    private StateItem location;
    /**
     * Sets each color channel to 255 minus its value and keeps alpha, so black (0,0,0) becomes
     * white (255,255,255).
     */
    private static final float[] NEGATIVE = {
            -1.0f, 0, 0, 0, 255, // red
            0, -1.0f, 0, 0, 255, // green
            0, 0, -1.0f, 0, 255, // blue
            0, 0, 0, 1.0f, 0    // alpha
    };


    public ThemenAdapter(Context context, ThemenItem[] currentItems, StateItem location) {
        super();
        this.context = context;
        this.currentItems = currentItems;
        this.location = location;
    }

    @Override
    public int getCount() {
        return currentItems.length;
    }

    @Override
    public Object getItem(int position) {
        return currentItems[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemenItem item = currentItems[position];

        // Reuses recycled rows, so setIcons has to reset every icon state.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_list, parent, false);
        }

        TextView itemTextView = convertView.findViewById(R.id.textView);
        itemTextView.setText(item.titel);

        setIcons(convertView, currentItems[position]);

        return convertView;
    }

    void setIcons(View convertView, ThemenItem item) {
        ImageView itemImageView = convertView.findViewById(R.id.icon);
        // create icon
        String iconlink = item.iconlink;
        if (iconlink == null || iconlink.equals("")) {
            itemImageView.setImageResource(android.R.color.transparent);
        } else {
            File path;
            // The local topics path is used only when a local path exists and the state is not
            // ONLINE. Otherwise the cache directory is used, which is where CreateIcons saves
            // downloaded icons.
            if (location.getCurrentPath(context) != null && location.currentState != LocationState.ONLINE) {
                path = new File(location.getCurrentThemenPath(context) + iconlink);
            } else {
                path = new File(context.getCacheDir() + File.separator + iconlink);
            }

            // Only existing regular files are decoded, so a missing icon falls through to the
            // fallbacks below.
            if (path.isFile() && path.exists()) {
                itemImageView.setImageBitmap(BitmapFactory.decodeFile(path.getPath()));
            } else if (item.xmlFile.equals(location.currentFach.getGlossaryList())) {
                itemImageView.setImageResource(R.drawable.glossar);
            } else {
                itemImageView.setImageResource(android.R.color.transparent);
            }
        }
        // A non-zero resource id replaces any icon chosen above.
        if (item.icon != 0) {
            itemImageView.setImageResource(item.icon);
        }

        boolean isDark = false;
        if (context instanceof Themable) {
            isDark = ((Themable) context).isDark();
        }

        // The inversion is applied only in the dark theme, where dark icons would not show against
        // the background.
        if (isDark) {
            itemImageView.setColorFilter(new ColorMatrixColorFilter(NEGATIVE));
        }

        //set/hide cancel icon
        ImageView cancel_icon = convertView.findViewById(R.id.cancel_icon);
        // A zero id hides the cancel icon with GONE, so it takes up no space.
        if (item.cancel_icon != 0) {
            cancel_icon.setImageResource(item.cancel_icon);
            cancel_icon.setVisibility(View.VISIBLE);
        } else {
            cancel_icon.setVisibility(View.GONE);
        }
    }
}
