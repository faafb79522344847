/*
 * Adapter for top-level topic rows that shows each title, description and icon. The icon is read
 * from disk: from the app cache directory when the state is ONLINE, which is where CreateIcons
 * saves downloads, and otherwise from the current local topics path. Each row is inflated fresh,
 * so no recycled state needs resetting.
 */
package de.elvinex.wiki.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvinex.wiki.R;
import de.elvinex.wiki.items.list.OberThemenItem;
import de.elvinex.wiki.items.location.LocationState;
import de.elvinex.wiki.items.location.StateItem;

import java.io.File;

public class OberThemenAdapter extends BaseAdapter {

    private Context context;
    private OberThemenItem[] allitems;
    private StateItem state;

    public OberThemenAdapter(final Context context, final OberThemenItem[] allitems, final StateItem state) {
        this.context = context;
        this.allitems = allitems;
        this.state = state;
    }

    public int getCount() {
        return allitems.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final OberThemenItem item = allitems[position];

        // Ignores convertView and inflates a new row each time.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemlist = mInflater.inflate(R.layout.item_list_oberthema, parent,
                false);

        TextView textView = itemlist.findViewById(R.id.textView);
        // older versions show soft hyphens, so they are removed there
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            textView.setText(item.titel.replace("\u00ad", ""));
        else
            textView.setText(item.titel);

        TextView description = itemlist.findViewById(R.id.description);
        description.setText(item.description);

        ImageView itemimage = itemlist.findViewById(R.id.icon);
        String iconlink = allitems[position].iconlink;
        Bitmap bitmap = null;
        String path = state.getCurrentThemenPath(context);
        // A null or empty link leaves the layout's default image.
        if (iconlink != null && !iconlink.equals("")) {
            try {
                // Online icons sit at the cache directory plus the link, matching where
                // CreateIcons writes them.
                if (state.currentState == LocationState.ONLINE)
                    bitmap = BitmapFactory.decodeFile(context.getCacheDir()
                            + File.separator + iconlink);
                else
                    bitmap = BitmapFactory.decodeFile(path
                            + iconlink);
            } catch (Exception e) {
                // Decode failures are only printed and leave the bitmap null.
                e.printStackTrace();
            }
        }
        // A missing or unreadable file makes decodeFile return null, so the default image stays.
        if (bitmap != null) {
            itemimage.setImageBitmap(bitmap);
        }


        return itemlist;
    }
}
