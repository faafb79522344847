/*
 * Checks how ProductsFragment orders banners among product categories. It builds a TabItem with
 * two categories and four banners, attaches the fragment, then reads each row's title in layout
 * order: banner_title for banner rows and aufgabentitle for category rows.
 */
package de.elvinex.fullwiki.fragments.help;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import de.elvinex.fullwiki.R;
import de.elvinex.fullwiki.parser.items.TabItem;
import de.elvinex.fullwiki.parser.items.banner.BannerItem;
import de.elvinex.fullwiki.parser.items.products.CategoryItem;

@RunWith(RobolectricTestRunner.class)
public class ProductsFragmentTest {

    @Test
    public void bannersStandBeforeTheCategoryAtTheirPosition() {
        // No position and a negative one (BannerItem.getPosition gives null) come first; a
        // position past the categories comes last.
        TabItem tab = new TabItem("Tab", Arrays.asList(new CategoryItem("A", null, null), new CategoryItem("B", null, null)),
                Arrays.asList(banner("far", 9), banner("one", 1), banner("none", null), banner("negative", -1)));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProductsFragment fragment = ProductsFragment.newInstance(tab);
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The rows are the children of the first child of the fragment's root view.
        ViewGroup content = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView title = content.getChildAt(i).findViewById(R.id.banner_title);
            // A row without a banner title is a category row.
            if (title == null) {
                title = content.getChildAt(i).findViewById(R.id.aufgabentitle);
            }
            order.append(title.getText()).append(' ');
        }
        // Trace: the input order is far(9), one(1), none(null), negative(-1). "none" and
        // "negative" keep their input order at the front; "one" goes before category index 1, B;
        // "far" at 9 is past both categories and goes last.
        assertEquals("none negative A one B far ", order.toString());
    }

    private static BannerItem banner(String title, Integer position) {
        // The last argument is the position; all other fields are left null or false.
        return new BannerItem(title, null, null, null, null, false, null, position);
    }
}
