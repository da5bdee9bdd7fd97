package com.midatec.filemanager.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.midatec.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEntries() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_memory_entry).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sd_card_entry).getVisibility());
    }
}
