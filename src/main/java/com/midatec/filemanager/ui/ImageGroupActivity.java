/*
 * Shows one category of files in a grid (photos, videos, music, documents, the public Downloads
 * folder, or all media for RECENT_FILES), loads the list off the main thread, and opens, picks or
 * multi-selects entries. The category name arrives as the "type" extra. onCreate builds the grid,
 * then reloadFiles starts a LoadItemsTask that fills the inherited allItems and hands it to
 * refreshList, which creates or updates the ItemsAdapter. Each row's view type comes from the item
 * itself: the span lookup makes type 1 rows fill a whole line as headings, while type 2 rows take
 * one cell. Taps go through onItemClick, which either toggles selection state shared with the
 * inherited selectedItems and action mode, or opens the file; for images it passes the full list
 * to ImageViewerActivity through the static SelectedItems.items.
 */
package com.midatec.filemanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.DirectoryLister;
import app.files.FileUtils;
import app.files.MediaQuery;
import app.files.SelectedItems;
import app.files.SpacingDecoration;
import app.file.model.FileCategory;
import app.file.model.FileInfo;
import app.ui.util.DeviceUtils;
import app.ui.util.DpiHelper;

import com.midatec.filemanager.R;
import com.midatec.filemanager.devtools.views.SquareImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Relies on state inherited from FileListActivity: allItems, selectionMode, selectedItems,
 * actionMode, allSelected, preferences and the selection helpers.
 */
public class ImageGroupActivity extends FileListActivity {

   /**
    * Set once in onCreate from the "type" extra; it decides the query in LoadItemsTask, the column
    * count, and whether names and sizes are shown under thumbnails.
    */
   private FileCategory groupType;
   private RecyclerView recyclerView;
   private TextView noFilesView;
   private ProgressBar progressBar;
   private ItemsAdapter adapter;
   /**
    * Read from the "isReturnIntent" extra and false when that extra is absent; it is passed to
    * FileUtils.setPickedResult on every tap outside selection mode.
    */
   private boolean returnResult = false;

   /**
    * Photo and video grids use the full count from getColumnCount(false), while every other
    * category, whose cells also show name and size, gets one column fewer. For example, a narrow
    * screen at density level 2 gives 5 columns for photos and 4 for documents.
    */
   private void setupGridLayout() {
      int columnCount = getColumnCount(false);
      if (groupType == FileCategory.PHOTOS || groupType == FileCategory.VIDEOS) {
      } else {
         columnCount--;
      }
      final GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public int getSpanSize(int position) {
            // The lookup is only queried once the grid has items to lay out, which happens after
            // refreshList has set the adapter. View type 1 (a heading) spans the full row and type
            // 2 takes a single column.
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {
               case 1:
                  return layoutManager.getSpanCount();
               case 2:
                  return 1;
               default:
                  return -1;
            }
         }
      });
      recyclerView.setLayoutManager(layoutManager);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Recomputes the column count for the new screen shape and rebinds the list; passing false
      // scrolls back to the top.
      setupGridLayout();
      refreshList(false);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.file_group_activity);
      // setting toolbar
      final Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
      this.setSupportActionBar(toolbar);
      // configuring action bar
      final ActionBar actionBar = this.getSupportActionBar();
      this.configureActionBar(actionBar);

      recyclerView = findViewById(R.id.recyclerView);
      noFilesView = findViewById(R.id.imgNoFiles);
      progressBar = findViewById(R.id.progress_bar);
      progressBar.setVisibility(View.GONE);
      recyclerView.addItemDecoration(new SpacingDecoration(2));

      if (getIntent().hasExtra("isReturnIntent")) {
         returnResult = getIntent().getBooleanExtra("isReturnIntent", false);
      }

      // getting the type of file group to show
      groupType = FileCategory.valueOf(getIntent().getStringExtra("type"));

      // setting title of this activity
      this.getSupportActionBar().setTitle(groupType.name());

      // Runs before reloadFiles, so the layout manager is in place when refreshList attaches the
      // adapter.
      setupGridLayout();

      // loading all items of this type
      reloadFiles();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // super.onCreateOptionsMenu must already have added these three items; findItem would return
      // null otherwise and setVisible would throw.
      menu.findItem(R.id.action_add_folder).setVisible(false);
      menu.findItem(R.id.action_search).setVisible(false);
      menu.findItem(R.id.action_show_hidden_folders).setVisible(false);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // get item id
      int id = item.getItemId();
      switch (id) {
         case R.id.action_edit: {
            startSelection();
            break;
         }
         case R.id.action_sort: {
            //ON SORT CLICKED
            new SortGroupDialog(this, preferences);
            break;
         }
         case R.id.action_refresh: {
            // The toast appears as soon as the background load starts, not when it finishes.
            reloadFiles();
            Toast.makeText(this, "Files refreshed", Toast.LENGTH_SHORT).show();
            break;
         }
      }
      // Every item, including the three handled above, is still passed on to the parent.
      return super.onOptionsItemSelected(item);
   }


   @Override
   public void reloadFiles() {
      // Always loads with keepScroll false, so a reload ends scrolled to the top unless an action
      // mode is open, in which case onPostExecute skips refreshList.
      new LoadItemsTask(false).execute();
   }

   @Override
   public void refreshList(boolean keepScroll) {
      // A null or empty list shows the no-files view and hides the grid. The adapter is created on
      // the first non-empty list and afterwards receives each new list through setItems followed
      // by a full notifyDataSetChanged.
      if (allItems != null && allItems.size() > 0) {
         if (adapter == null) {
            // first time call to this method
            adapter = new ItemsAdapter(this, allItems);
            recyclerView.setAdapter(adapter);
         } else {
            adapter.setItems(allItems);
            adapter.notifyDataSetChanged();
         }

         noFilesView.setVisibility(View.GONE);
         recyclerView.setVisibility(View.VISIBLE);

      } else {
         noFilesView.setVisibility(View.VISIBLE);
         recyclerView.setVisibility(View.GONE);
      }
      if (!keepScroll) {
         recyclerView.scrollToPosition(0);
      }
   }

   /**
    * Picks a column count from DpiHelper's density level and whether DeviceUtils reports a wide
    * screen, with forFab choosing the smaller table. Any level other than 2 or 3 gets the same
    * count as level 1. For example, a wide screen at level 3 yields 6 columns, or 4 with forFab
    * true.
    */
   public int getColumnCount(boolean forFab) {
      int densityLevel = DpiHelper.getColumnCount(this);

      // get display dimensions
      DisplayMetrics displaymetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

      // column count depends on the screen class and the density level
      if (forFab) {
         if (DeviceUtils.isWideScreen(this)) {
            if (densityLevel == 1) {
               return 3;
            } else if (densityLevel == 2) {
               return 4;
            } else if (densityLevel == 3) {
               return 4;
            }
            return 3;
         }
         if (densityLevel == 1) {
            return 2;
         } else if (densityLevel == 2) {
            return 3;
         } else if (densityLevel == 3) {
            return 3;
         }
         return 2;
      }

      if (DeviceUtils.isWideScreen(this)) {
         if (densityLevel == 1) {
            return 5;
         } else if (densityLevel == 2) {
            return 6;
         } else if (densityLevel == 3) {
            return 6;
         }
         return 5;
      }
      if (densityLevel == 1) {
         return 4;
      } else if (densityLevel == 2) {
         return 5;
      } else if (densityLevel == 3) {
         return 5;
      }
      return 4;
   }


   /**
    * In selection mode a tap toggles the item's selected flag, its check icon and dim overlay,
    * updates selectedItems and refreshes the title. Outside selection mode the item is first
    * offered as a picked result, then opened.
    */
   private void onItemClick(final FileInfo item, View v, int pos) {
      if (selectionMode) {
         final ImageView selectIcon = v.findViewById(R.id.multi_select_icon);
         final ImageView dullOverlay = v.findViewById(R.id.dullOverlay);
         // Shown up front, then hidden again in the deselect branch.
         selectIcon.setVisibility(View.VISIBLE);

         if (item.isSelected()) {
            item.setSelected(false);
            selectIcon.setVisibility(View.GONE);
            dullOverlay.setVisibility(View.GONE);
            selectedItems.remove(item);
            updateTitle();
         } else {
            item.setSelected(true);
            selectIcon.setVisibility(View.VISIBLE);
            dullOverlay.setVisibility(View.VISIBLE);
            // The zoom_in animation on the check icon marks a new selection.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            selectIcon.setAnimation(animation);
            selectedItems.add(item);
            updateTitle();
         }
      } else if (FileUtils.setPickedResult(this, item.getPath(), returnResult)) {
         return;
      } else {
         // Items whose index equals the placeholder_photo drawable id open in the image viewer.
         // Other items open through FileUtils.openFile when hidden, or otherwise as a group root
         // in FileViewerActivity.
         if (item.getIndex() == R.drawable.placeholder_photo) {

            //opening the image in image viewer
            Intent photoViewActivity = new Intent(ImageGroupActivity.this, ImageViewerActivity.class);
            // The whole current list travels through a static field rather than the Intent.
            // ImageViewerActivity reads it, keeps only image paths and clears the field, and the
            // "fileid" extra tells it which image to show first.
            SelectedItems.items = allItems;
            photoViewActivity.putExtra("fileid", item.getPath());
            // Uses request code 0; the viewer sets result code 1234 when it is paused.
            startActivityForResult(photoViewActivity, 0);
         } else {
            if (item.isHidden()) {
               FileUtils.openFile(ImageGroupActivity.this, item.getPath());
            }
            // opening this preFile group in packagesViewer
            else {
               Intent packagesViewIntent = new Intent(ImageGroupActivity.this, FileViewerActivity.class);
               packagesViewIntent.putExtra("isReturnIntent", false);
               packagesViewIntent.putExtra("rootPath", "group");
               packagesViewIntent.putExtra("root", item.getPath());
               startActivity(packagesViewIntent);
            }
         }
      }
   }

   /**
    * A long press acts only outside selection mode: it starts the action mode with the inherited
    * callback, selects the pressed item and resets allSelected. In selection mode it does nothing,
    * but the listener still returns true, so no click follows.
    */
   private void onItemLongClick(final FileInfo item, View v) {
      if (selectionMode == false) {
         selectionMode = true;
         allSelected = false;

         final ImageView selectIcon = v.findViewById(R.id.multi_select_icon);
         final ImageView dullOverlay = v.findViewById(R.id.dullOverlay);

         item.setSelected(true);
         selectIcon.setVisibility(View.VISIBLE);
         dullOverlay.setVisibility(View.VISIBLE);
         Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
         selectIcon.setAnimation(animation);
         selectedItems.add(item);
         actionMode = startActionMode(actionModeCallback);
         updateTitle();
      }
   }

   /**
    * Loads the items for groupType off the main thread into the shared allItems and shows the
    * progress bar meanwhile; keepScroll is handed to refreshList afterwards.
    */
   class LoadItemsTask extends AsyncTask<Void, Void, Void> {
      boolean keepScroll;

      public LoadItemsTask(boolean keepScroll) {
         this.keepScroll = keepScroll;
      }

      @Override
      protected Void doInBackground(Void... params) {
         // A category without a case here leaves allItems as it was.
         switch (groupType) {
            case PHOTOS:
               allItems = MediaQuery.queryImages(ImageGroupActivity.this, preferences);
               break;
            case VIDEOS:
               allItems = MediaQuery.queryVideos(ImageGroupActivity.this, preferences);
               break;
            case MUSICS:
               allItems = MediaQuery.queryAudio(ImageGroupActivity.this, preferences);
               break;
            case DOCUMENTS:
               allItems = MediaQuery.queryDocuments(ImageGroupActivity.this, preferences);
               break;
            case DOWNLOADS:
               // Downloads are listed directly from the public Downloads directory instead of
               // through a media query.
               File target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
               allItems = DirectoryLister.listDirectory(target);
               break;
            case RECENT_FILES:
               allItems = MediaQuery.queryAllMedia(ImageGroupActivity.this, preferences);
               break;
         }
         return null;
      }

      @Override
      protected void onPreExecute() {
         noFilesView.setVisibility(View.GONE);
         progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      protected void onPostExecute(Void aVoid) {
         super.onPostExecute(aVoid);
         progressBar.setVisibility(View.GONE);
         // With an action mode open, the mode is finished and refreshList is not called from here.
         if (actionMode != null) {
            actionMode.finish();
         } else {
            refreshList(keepScroll);
         }
         // The subtitle counts every entry in allItems, heading rows included, since the adapter
         // shows the same list.
         getSupportActionBar().setSubtitle(allItems.size() + " item(s)");
      }
   }


   // Image group activity adapter class
   class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

      /**
       * The same list instance as the activity's allItems, replaced through setItems on each
       * refresh.
       */
      private ArrayList<FileInfo> items;
      private Activity activity;

      public ItemsAdapter(Activity mActivityContext, ArrayList<FileInfo> items) {
         this.activity = mActivityContext;
         this.items = items;
      }

      public void setItems(ArrayList<FileInfo> items) {
         this.items = items;
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Type 1 inflates the heading layout; any other type inflates the grid cell, which
         // onBindViewHolder later casts to ItemHolder.
         if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.file_group_activity_grid_title, parent, false);
            return new TitleHolder(view);
         } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.file_group_activity_grid_items, parent, false);
            return new ItemHolder(view);
         }
      }

      @Override
      public int getItemCount() {
         return items.size();
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int index) {
         // Type 1 rows only receive the item's summary as heading text; every other type is bound
         // as a grid cell.
         int viewType = getItemViewType(index);
         final FileInfo item = items.get(index);
         if (viewType != 1) {
            final ItemHolder holder = (ItemHolder) mHolder;
            // Cancels any Picasso load still aimed at this reused ImageView, so an earlier item's
            // image cannot land on it.
            MyApplication.picasso.cancelRequest(holder.thumbnail);
            loadThumbnail(item, holder.thumbnail, holder.videoIcon);

            // Selection visuals are redrawn from each item's own selected flag, because holders
            // are reused across positions.
            if (selectionMode) {
               if (item.isSelected()) {
                  holder.selectIcon.setVisibility(View.VISIBLE);
                  holder.dullOverlay.setVisibility(View.VISIBLE);
               } else {
                  holder.selectIcon.setVisibility(View.GONE);
                  holder.dullOverlay.setVisibility(View.GONE);
               }
            } else {
               holder.dullOverlay.setVisibility(View.GONE);
               holder.selectIcon.setVisibility(View.GONE);
            }
            // Photo and video cells show only the thumbnail; other categories show a name and a
            // formatted size text below it.
            if (groupType == FileCategory.PHOTOS || groupType == FileCategory.VIDEOS) {
               holder.infoContainer.setVisibility(View.GONE);
            } else {
               // An empty name is filled in from the last path segment and stored back on the
               // item, so later binds skip this step.
               if (TextUtils.isEmpty(item.getName())) {
                  item.setName(new File(item.getPath()).getName());
               }
               holder.infoContainer.setVisibility(View.VISIBLE);
               holder.nameText.setText(item.getName());
               holder.sizeText.setText(Formatter.formatFileSize(ImageGroupActivity.this, item.getModified()));
            }


            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // The index captured at bind time reaches onItemClick as pos.
                  onItemClick(item, holder.parentLayout, index);
               }
            });

            holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                  onItemLongClick(item, holder.parentLayout);
                  return true;
               }
            });
         } else {
            TitleHolder titleHolder = (TitleHolder) mHolder;
            titleHolder.titleView.setText(item.getSummary());
         }
      }

      @Override
      public int getItemViewType(int position) {
         // The view type is the item's getItemCount value: 1 means heading, and the span lookup
         // gives type 2 a single cell.
         return items.get(position).getItemCount();
      }

      /**
       * --------------------------------------------------------
       * VIEW HOLDER CLASSES
       * --------------------------------------------------------
       */
      class TitleHolder extends RecyclerView.ViewHolder {

         TextView titleView;

         public TitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleTxt);
         }
      }


      /**
       * Caches the cell's views. selectIcon and dullOverlay are the same views that onItemClick
       * and onItemLongClick look up again by id.
       */
      class ItemHolder extends RecyclerView.ViewHolder {
         RelativeLayout parentLayout, infoContainer;
         SquareImageView thumbnail;
         ImageView selectIcon, dullOverlay, videoIcon;
         TextView nameText, sizeText;

         public ItemHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            thumbnail = itemView.findViewById(R.id.imageview1);
            selectIcon = itemView.findViewById(R.id.multi_select_icon);
            dullOverlay = itemView.findViewById(R.id.dullOverlay);
            videoIcon = this.itemView.findViewById(R.id.video_img);
            infoContainer = this.itemView.findViewById(R.id.file_info_container);
            nameText = this.itemView.findViewById(R.id.filename_txt);
            sizeText = this.itemView.findViewById(R.id.size_txt);
         }
      }
   }

}
