/*
 * A plain screen showing the our_apps_activity layout under a toolbar titled with the about
 * string, plus a handler that delegates to AppLinks.openMoreApps.
 */
package com.midatec.filemanager.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ui.BaseActivity;
import app.ui.util.AppLinks;

import com.midatec.filemanager.R;

public class OurAppsActivity extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.our_apps_activity);

      // setting toolbar
      final Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
      this.setSupportActionBar(toolbar);
      final ActionBar ab = this.getSupportActionBar();
      configureActionBar(ab);
      ab.setTitle(getString(R.string.about));
   }

   /**
    * Its single View parameter matches the signature Android requires for a method named in a
    * layout's onClick attribute.
    */
   public void onMoreAppsClicked(View view) {
      AppLinks.openMoreApps(OurAppsActivity.this);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // get item id
      int id = item.getItemId();

      // Home acts as back, and every item, handled or not, is reported as consumed by returning
      // true.
      switch (id) {

         case android.R.id.home:
            onBackPressed();
            break;
      }
      return true;
   }
}
