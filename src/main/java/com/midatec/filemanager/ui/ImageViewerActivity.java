/*
 * Full-screen, swipeable viewer for image files, loaded through the shared Picasso instance into
 * zoomable PhotoView pages. It takes either a single "filepath" extra, or the list left in
 * SelectedItems.items plus the "fileid" path to start at, keeping only image paths. The pager tag
 * records whether the toolbar is shown (1) or hidden (2), and each tap on a photo flips it with an
 * animation. position follows the selected page and currentPhoto the page on screen, so a
 * configuration change reloads that image. A pause after start finishes the activity with result
 * code 1234.
 */
package com.midatec.filemanager.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.files.FileUtils;
import app.files.SelectedItems;
import app.file.model.FileInfo;
import app.ui.BaseActivity;

import com.squareup.picasso.Callback;
import com.midatec.filemanager.R;
import com.midatec.filemanager.devtools.views.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image viewer activity which uses PhotoView lib for image manipulation using gestures
 */
public class ImageViewerActivity extends BaseActivity {

   /**
    * Set true in onStart, so it is already true by the first onPause.
    */
   boolean hasResumed;
   private HackyViewPager pager;
   private Toolbar toolbar;
   private PhotoView currentPhoto;
   private ImagePagerAdapter pagerAdapter;
   private ArrayList<FileInfo> items = new ArrayList<>();
   private int position;

   private void toggleToolbar() {
      // The tag must exist before the first tap; onCreate sets it to 1 right after the pager is
      // built.
      if (Integer.parseInt(pager.getTag().toString()) == 1) {
         pager.setTag(2);
         AnimatorSet set = new AnimatorSet();
         set.playTogether(ObjectAnimator.ofFloat(toolbar, "alpha", 1, 0),
                 ObjectAnimator.ofFloat(toolbar, "translationY", 0, -toolbar.getBottom())
         );
         // Fades the toolbar out and slides it up by its bottom edge over 500 ms. GONE is applied
         // only when the animation ends, so the toolbar stays drawn while it moves.
         set.setDuration(500);
         set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
               super.onAnimationEnd(animation);
               toolbar.setVisibility(View.GONE);
            }
         });
         set.start();
      } else {
         pager.setTag(1);
         // Made visible before animating so the slide down from above (its top plus its height)
         // can be seen; this set uses the default duration.
         toolbar.setVisibility(View.VISIBLE);
         int actionBarHeight = toolbar.getTop() + toolbar.getHeight();
         AnimatorSet set = new AnimatorSet();
         set.playTogether(ObjectAnimator.ofFloat(toolbar, "alpha", 0, 1),
                 ObjectAnimator.ofFloat(toolbar, "translationY", -actionBarHeight, 0));
         set.start();
      }
   }

   private void setupPager() {
      pagerAdapter = new ImagePagerAdapter(items);
      pager.setAdapter(pagerAdapter);
      // position must already be set when this runs; it is 0 unless onCreate found the starting
      // path.
      pager.setCurrentItem(position);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // currentPhoto is the page shown (see setPrimaryItem). RGB_565 uses 2 bytes per pixel
      // instead of 4.
      MyApplication.picasso.load(new File(items.get(position).getPath()))
              .fit()
              .centerInside()
              .config(Bitmap.Config.RGB_565)
              .into(currentPhoto);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The full-screen flag is applied before the layout is set.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      setContentView(R.layout.image_viewer_activity);

      // setting toolbar
      toolbar = findViewById(R.id.my_awesome_toolbar);
      this.setSupportActionBar(toolbar);
      final ActionBar ab = this.getSupportActionBar();
      configureActionBar(ab);
      setTitle("");

      if (!getIntent().hasExtra("filepath")) {
         // Takes the list from the static handoff and clears the field so it no longer holds the
         // list. This branch needs the field to be non-null and the "fileid" extra to be present.
         ArrayList<FileInfo> files = SelectedItems.items;
         SelectedItems.items = null;
         final String root = getIntent().getStringExtra("fileid");
         items.clear();
         // Non-image entries are dropped, so indexes here differ from the grid's; that is why the
         // start page is found by path below.
         for (FileInfo item : files) {
            if (FileUtils.isImageFile(item.getPath())) {
               items.add(item);
            }
         }
         // If no path matches, position keeps its default of 0 and the first image is shown.
         for (int i = 0; i < items.size(); i++) {
            if (root.equals(items.get(i).getPath())) {
               position = i;
               break;
            }
         }
      } else {
         FileInfo item = new FileInfo();
         item.setPath(getIntent().getStringExtra("filepath"));
         items.add(item);
         position = 0;
      }

      pager = findViewById(R.id.pager);
      setupPager();
      pager.setTag(1);

      pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }

         @Override
         public void onPageSelected(int page) {
            // Kept in sync so that onConfigurationChanged reloads the page actually shown.
            position = page;
         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }
      });
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // get item id
      int id = item.getItemId();

      switch (id) {

         // Up navigation behaves like the back button, and the item is still passed to the parent.
         case android.R.id.home:
            onBackPressed();
            break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      super.onPause();

      // On pause the viewer ends with result code 1234 and an empty Intent; hasResumed is already
      // true here because onStart sets it.
      if (hasResumed) {
         setResult(1234, new Intent());
         finish();
      }
      hasResumed = true;
   }

   @Override
   protected void onStart() {
      super.onStart();
      hasResumed = true;
   }

   /**
    * Pager adapter class for image viewer activity
    */
   private class ImagePagerAdapter extends PagerAdapter {

      private ArrayList<FileInfo> items;
      private LayoutInflater inflater;

      ImagePagerAdapter(ArrayList<FileInfo> items) {
         this.items = items;
         this.inflater = getLayoutInflater();
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         // Removes the page view that instantiateItem returned as the page key.
         container.removeView((View) object);
      }

      @Override
      public int getCount() {
         return items.size();
      }

      @Override
      public Object instantiateItem(ViewGroup view, int position) {
         // Not attached by inflate; it is added to the container at index 0 below.
         View imageLayout = inflater.inflate(R.layout.image_viewer_item, view, false);
         final PhotoView imageView = imageLayout.findViewById(R.id.image);
         final ProgressBar spinner = imageLayout.findViewById(R.id.loading);
         // Overwritten by every page the pager builds; setPrimaryItem then sets the one shown.
         currentPhoto = imageView;

         // Uses the same fit, centerInside and RGB_565 load as onConfigurationChanged; the spinner
         // hides whether loading succeeds or fails.
         MyApplication.picasso.load(new File(items.get(position).getPath()))
                 .fit()
                 .centerInside()
                 .config(Bitmap.Config.RGB_565)
                 .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                       spinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                       spinner.setVisibility(View.GONE);
                    }
                 });

         // A tap on the photo shows or hides the toolbar.
         imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
               toggleToolbar();
            }
         });

         view.addView(imageLayout, 0);
         return imageLayout;
      }

      @Override
      public void setPrimaryItem(ViewGroup container, int position, Object object) {
         super.setPrimaryItem(container, position, object);
         currentPhoto = ((View) object).findViewById(R.id.image);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         // Pages are keyed by their own root view, which is what instantiateItem returns.
         return view.equals(object);
      }

      @Override
      public void restoreState(Parcelable state, ClassLoader loader) {
      }

      @Override
      public Parcelable saveState() {
         return null;
      }
   }

}
