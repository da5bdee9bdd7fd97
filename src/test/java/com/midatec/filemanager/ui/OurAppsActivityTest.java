/*
 * Opens the about screen and checks its toolbar title. It then finds the more-apps button by its
 * text and checks that a click sends ACTION_VIEW to the store's publisher search.
 */
package com.midatec.filemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.midatec.filemanager.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OurAppsActivityTest {

    @Test
    public void moreAppsButtonOpensPublisherPage() {
        OurAppsActivity about = Robolectric.setupActivity(OurAppsActivity.class);
        assertEquals("About", ((Toolbar) about.findViewById(R.id.my_awesome_toolbar)).getTitle().toString());
        ArrayList<View> found = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(R.string.more_apps),
                View.FIND_VIEWS_WITH_TEXT);
        // The first view in the whole decor view that carries the more-apps text is taken as the
        // button.
        found.get(0).performClick();
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("market://search?q=pub:Midatec", sent.getDataString());
    }
}
