/*
 * LinearLayout that inflates a layout into itself and exposes its error text, recycler list and
 * title views as public fields.
 */
package de.elvinex.fullwiki.utils.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.elvinex.fullwiki.R;

public class RecyclerHolder extends LinearLayout {

    public RecyclerView rv;
    public TextView error;
    public TextView title;

    public RecyclerHolder(Context context) {
        this(context, R.layout.item_aufgabenlist_layout);
    }

    /**
     * Any layout passed here must define error, recycler_view_list and aufgabentitle, or
     * findViewById leaves the matching field null.
     */
    public RecyclerHolder(Context c, int layout) {
        super(c);
        View.inflate(c, layout, this);

        error = (TextView) findViewById(R.id.error);
        rv = (RecyclerView) findViewById(R.id.recycler_view_list);
        title = (TextView) findViewById(R.id.aufgabentitle);
    }

}
