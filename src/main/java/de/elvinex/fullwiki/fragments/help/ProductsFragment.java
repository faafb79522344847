/*
 * Builds a scrollable column from the tab in the arguments. It has one more banner slot than
 * categories: each slot adds its banners and then the category at that index, if any. Categories
 * become RecyclerViews of product rows, and banners are inflated views. All images load through
 * one Volley queue, which lives from onCreateView to onDestroyView. Clicks on banners and rows
 * hand their link to App.openWebsite.
 */
package de.elvinex.fullwiki.fragments.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.parser.items.TabItem;
import de.elvinex.fullwiki.parser.items.banner.BannerItem;
import de.elvinex.fullwiki.parser.items.products.CategoryItem;
import de.elvinex.fullwiki.parser.items.products.ProductItem;
import de.elvinex.fullwiki.utils.holder.RecyclerHolder;
import de.elvinex.wiki.utilities.App;

import java.util.List;

/**
 * One product tab of the help screen: its categories, each a titled list of products, with the
 * banners placed before the category at their position (banners without one come first).
 */
public class ProductsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the tab and onCreateView reads it back.
     */
    private static final String ARG_TAB = "tab";

    /**
     * Created anew in every onCreateView and stopped in onDestroyView, so images are only
     * requested while the view exists.
     */
    private RequestQueue queue;

    public static ProductsFragment newInstance(TabItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_TAB, item);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        queue = Volley.newRequestQueue(context);
        TabItem tab = getArguments() == null ? null : (TabItem) getArguments().getSerializable(ARG_TAB);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (tab != null) {
            List<CategoryItem> categories = tab.categories;
            int count = categories == null ? 0 : categories.size();
            // Runs count + 1 times, and the last pass adds only banners. With two categories and
            // banner positions null, 1 and 5, the order is: first banner, category 0, second
            // banner, category 1, third banner (5 is capped to 2).
            for (int i = 0; i <= count; i++) {
                addBanners(inflater, content, tab.banner, i, count);
                if (i < count) {
                    content.addView(createCategory(context, categories.get(i)));
                }
            }
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        return scrollView;
    }

    /**
     * Adds the banners that stand before category index; the last index also takes the banners
     * whose position lies past the categories.
     */
    private void addBanners(LayoutInflater inflater, LinearLayout content, List<BannerItem> banners, int index, int count) {
        if (banners == null) return;
        for (BannerItem banner : banners) {
            Integer position = banner.getPosition();
            // Null means slot 0, and positions beyond the categories are capped at count, the pass
            // after the last category. Banners sharing a slot keep their list order.
            int at = position == null ? 0 : Math.min(position, count);
            if (at == index) {
                content.addView(createBanner(inflater, content, banner));
            }
        }
    }

    private View createBanner(LayoutInflater inflater, ViewGroup parent, BannerItem banner) {
        // Inflating against the parent without attaching still gives the view layout params, which
        // the height line below relies on.
        View view = inflater.inflate(R.layout.item_product_banner, parent, false);
        TextView title = view.findViewById(R.id.banner_title);
        TextView description = view.findViewById(R.id.banner_description);
        title.setText(banner.title);
        description.setText(banner.description);
        if (banner.whiteText) {
            title.setTextColor(Color.WHITE);
            description.setTextColor(Color.WHITE);
        }
        if (banner.color != null) {
            try {
                view.setBackgroundColor(Color.parseColor(banner.color));
            } catch (IllegalArgumentException ignored) {
                // An unreadable colour keeps the layout's background.
            }
        }
        // Converts the dp value to pixels for the screen density, e.g. 90 dp at density 2 becomes
        // 180 px.
        view.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                banner.getHeightOr(90), getResources().getDisplayMetrics());
        loadImage(banner.image, view.findViewById(R.id.banner_image));
        openOnClick(view, banner.link);
        return view;
    }

    private View createCategory(Context context, CategoryItem category) {
        RecyclerHolder holder = new RecyclerHolder(context);
        holder.title.setText(category.title);
        if (category.description != null) {
            // The category description is shown in the holder's error text and hidden when there
            // is none.
            holder.error.setText(category.description);
            holder.error.setVisibility(View.VISIBLE);
        } else {
            holder.error.setVisibility(View.GONE);
        }
        // Nested scrolling is off so the outer ScrollView does the scrolling and the list does not
        // scroll inside it.
        holder.rv.setLayoutManager(new LinearLayoutManager(context));
        holder.rv.setNestedScrollingEnabled(false);
        holder.rv.setAdapter(new ProductAdapter(category.products));
        return holder;
    }

    private void loadImage(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) return;
        // A maximum width and height of 0 tell Volley not to scale the bitmap down. A failed load
        // is ignored, and the view keeps what it had.
        queue.add(new ImageRequest(url, imageView::setImageBitmap, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888, error -> { }));
    }

    private void openOnClick(View view, String link) {
        if (link == null) return;
        view.setOnClickListener(v -> {
            // The click may come after the fragment is detached, when there is no context to open
            // the link with.
            if (getContext() != null) {
                App.openWebsite(getContext(), link);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (queue != null) {
            // Cancelling every request stops Volley from delivering bitmaps to views that are
            // gone. Stop then ends the queue's dispatch threads.
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /**
     * Inner class so rows can reach the fragment's queue through loadImage and openOnClick.
     */
    private class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<ProductItem> products;

        ProductAdapter(List<ProductItem> products) {
            this.products = products;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            // The shared list row has a cancel icon that product rows do not use.
            row.findViewById(R.id.cancel_icon).setVisibility(View.GONE);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
            // holder.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProductItem product = products.get(position);
            ((TextView) holder.itemView.findViewById(R.id.textView)).setText(product.title);
            loadImage(product.image, holder.itemView.findViewById(R.id.icon));
            openOnClick(holder.itemView, product.link);
        }

        @Override
        public int getItemCount() {
            return products == null ? 0 : products.size();
        }
    }
}
