package de.elvinex.mathewiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class MainActivityTest {

    @Test
    public void startShowsTheSubjectTabsAfterTheShopAnswersUnpaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.products);
        assertFalse(activity.products.isPremium());
        assertFalse(activity.products.isOfflineModus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_button).getVisibility());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Mittelstufe", tabs.getTabAt(0).getText().toString());
        assertEquals("Oberstufe", tabs.getTabAt(1).getText().toString());
        assertEquals("Glossar", tabs.getTabAt(2).getText().toString());
    }
}
