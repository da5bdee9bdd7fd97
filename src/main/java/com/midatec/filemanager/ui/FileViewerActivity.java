/*
 * Shows the contents of one folder as a scrolling list and lets the user browse, pick, open,
 * select and manage files. The start folder comes from the launching intent, and every load runs
 * through LoadFilesTask: loadDirectory fills the inherited allItems and currentPath off the main
 * thread, then refreshList sorts them and hands them to FileAdapter. Going into a folder saves the
 * current scroll position in scrollStates. Going back up restores it. Taps, long presses and the
 * per-row button either toggle selection (when selectionMode is on) or open the item or its popup
 * menu, whose actions all work on selectedItems.get(0).
 */
package com.midatec.filemanager.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.SelectedItems;
import app.file.model.FileInfo;
import app.ui.util.DeviceUtils;
import app.file.util.FileUtils;
import app.file.util.StoragePrefs;
import app.file.util.StorageUtils;

import com.orhanobut.logger.Logger;
import com.midatec.filemanager.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FileViewerActivity extends FileListActivity {

	/**
	 * Saved scroll positions keyed by folder path; each Bundle holds "index" (first visible row)
	 * and "top" (that row's pixel offset). An entry is removed once it has been restored.
	 */
	private HashMap<String, Bundle> scrollStates = new HashMap<String, Bundle>();

	private FileAdapter adapter = null;

	private ProgressBar progressBar;
	private TextView pathText, detailsText;
	private TextView emptyView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	/**
	 * Starts empty and is only replaced by loadDirectory once a path turns out to be a directory.
	 */
	private String currentPath = "";
	private String rootPath;
	private Handler handler = new Handler();
	/**
	 * When true, taps are first offered to setPickedResult so the item can be returned to the
	 * caller instead of opened.
	 */
	private boolean isReturnIntent = false;

	/**
	 * Binds FileInfo rows and plays a staggered fade-in for rows bound while animated is false.
	 */
	private class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

		private class FileViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout itemLayout;
			ImageView iconView;
			TextView pathView;
			TextView infoView;
			TextView titleView;
			ImageView selectIcon;
			ImageView playIcon;

			public FileViewHolder(View view) {
				super(view);
				itemLayout = view.findViewById(R.id.parent);
				iconView = view.findViewById(R.id.iconImg);
				titleView = view.findViewById(R.id.titleText);
				selectIcon = view.findViewById(R.id.multiselect_icon);
				pathView = view.findViewById(R.id.filePathText);
				infoView = view.findViewById(R.id.fileInfoText);
				playIcon = view.findViewById(R.id.video_play_icon);
				pathView.setVisibility(View.GONE);
			}
		}

		private ArrayList<FileInfo> items = new ArrayList<FileInfo>();
		private FileViewerActivity activity;
		private SimpleDateFormat dateFormat;
		private int animationOffset = 0;
		public boolean animated = false;

		public FileAdapter(FileViewerActivity activity) {
			super();
			this.activity = activity;
			this.dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		}

		/**
		 * Clears and notifies before re-adding so the RecyclerView rebinds every row. Outside
		 * selection mode the stagger restarts from 0 ms. In selection mode, animated is set to
		 * true so rows refresh without fading in again.
		 */
		public void setItems(ArrayList<FileInfo> items) {
			if (!selectionMode) {
				this.animationOffset = 0;
				this.animated = false;
			}
			else {
				this.animated = true;
			}
			this.items.clear();
			notifyDataSetChanged();
			this.items.addAll(items);
			notifyItemRangeInserted(0, this.items.size());
		}

		@Override
		public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(activity).inflate(R.layout.file_viewer_activity_child, parent, false);
			FileViewHolder holder = new FileViewHolder(view);
			return holder;
		}

		/**
		 * Called from the list's touch listener: once the user touches the list, running fade-ins
		 * on visible rows are cleared and later binds skip the animation.
		 */
		public void setAnimated(boolean animated) {
			this.animated = animated;
			if (animated) {
				for (int i = 0; i < recyclerView.getChildCount(); i++) {
					View v = recyclerView.getChildAt(i);
					if (v != null)
						v.clearAnimation();
				}
			}
		}

		@Override
		public void onBindViewHolder(final FileViewHolder holder, int position) {
			final FileInfo info = items.get(position);

			holder.titleView.setText(info.getName());
			holder.titleView.setSelected(true);
			// An empty extension means the description hasn't been built yet. The result of
			// describeSize is cached back into the extension field, so it is computed only on the
			// first bind of each item.
			if (info.getExtension().length() == 0) {
				File dir = new File(info.getPath());
				long modified = info.getModified();
				String details = FileUtils.describeSize(dir, modified, FileViewerActivity.this, preferences);
				info.setExtension(details);
			}

			// The info line joins that cached description with the value loadDirectory stored
			// through setSize, formatted as a date.
			holder.infoView.setText(info.getExtension() + ", " + dateFormat.format(info.getSize()));

			if (!animated) {
				startItemAnimation(holder);
			}

			// load dynamic icons
			if (info.getIndex() == -1) {
				info.setIndex(app.files.FileUtils.getIconRes(info.getPath()));
			}
			// Cancels any Picasso load still aimed at this recycled ImageView before a new
			// thumbnail is requested for it.
			MyApplication.picasso.cancelRequest(holder.iconView);

			loadThumbnail(info, holder.iconView, holder.playIcon);

			// In selection mode the row button shows a tick state. Otherwise it shows the overflow
			// icon that opens the popup menu.
			if (activity.selectionMode) {
				if (info.isSelected()) {
					holder.selectIcon.setImageResource(R.drawable.ic_tic);
				}
				else {
					holder.selectIcon.setImageResource(R.drawable.ic_untic);
				}
			}
			else {
				holder.selectIcon.setImageResource(R.drawable.ic_action_more_vert);
			}

			// Listeners are replaced on every bind so they capture the FileInfo currently shown in
			// this recycled row.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onItemClick(view, info);
				}
			});
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					onItemLongClick(view, info);
					return true;
				}
			});
			holder.selectIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onMoreClick(holder.selectIcon, info);
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Each animated bind adds 30 ms to the start offset, so the first three rows start at 0,
		 * 30 and 60 ms.
		 */
		private void startItemAnimation(FileAdapter.FileViewHolder holder) {
			holder.itemLayout.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in_top);
			anim.setStartOffset(this.animationOffset);
			holder.itemLayout.startAnimation(anim);
			this.animationOffset += 30;
		}

	}

	/**
	 * Maps the "rootPath" extra to a folder: "phone_memory" and "sdcard" resolve storage roots and
	 * set the title, while "search" and "group" take the folder from the "root" extra. The first
	 * load uses restoreScroll false, so the list starts at the top.
	 */
	private void loadRootFromIntent() {
		Intent i = getIntent();
		if (i != null) {
			if (i.hasExtra("isReturnIntent")) {
				isReturnIntent = i.getBooleanExtra("isReturnIntent", false);
			}
			if (i.hasExtra("rootPath")) {
				String path = i.getStringExtra("rootPath");

				if (path.equals("phone_memory")) {
					this.rootPath = StorageUtils.getExternalRootPath();
					getSupportActionBar().setTitle(getString(R.string.phone_memory));
				}
				else if (path.equals("sdcard")) {
					this.rootPath = StorageUtils.getSdCardRoot(this);
					getSupportActionBar().setTitle(getString(R.string.sd_card));
				}
				else if (path.equals("search")) {
					this.rootPath = i.getStringExtra("root");
				}
				else if (path.equals("group")) {
					this.rootPath = i.getStringExtra("root");
				}
			}
		}
		// Load the files in the root path.
		new LoadFilesTask(false).execute(this.rootPath);
	}

	/**
	 * Returns true when the activity should close, which happens at the root or when currentPath
	 * holds no "/". Otherwise it trims the last segment and reloads: for example, with root
	 * "/storage/emulated/0", the path "/storage/emulated/0/Download" becomes "/storage/emulated/0"
	 * and returns false.
	 */
	private boolean navigateUp() {
		if (currentPath.equals(rootPath)) {
			return true;
		}

		int l = currentPath.lastIndexOf("/");

		if (currentPath.length() > l && l >= 0) {
			currentPath = currentPath.substring(0, l);
			Logger.i("currentPath", currentPath);
		}
		else {
			return true;
		}

		// Reloads with restoreScroll true so the parent folder returns to the position saved when
		// it was left.
		new LoadFilesTask(true).execute(currentPath);
		return false;
	}

	@Override
	public void onBackPressed() {
		if (navigateUp()) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.file_manager_file_viewer_activity);
		Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		configureActionBar(getSupportActionBar());
		recyclerView = findViewById(R.id.list);
		layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		recyclerView.setLayoutManager(layoutManager);

		pathText = findViewById(R.id.fileRootTxt);
		detailsText = findViewById(R.id.fileDetailsTxt);
		emptyView = findViewById(R.id.no_items);

		// Returns false so the touch still reaches the list for scrolling.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (adapter != null)
					adapter.setAnimated(true);
				return false;
			}
		});

		progressBar = findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		getSupportActionBar().setTitle("");
		loadRootFromIntent();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_sort:new SortDialog(this, preferences);
			break;
		// The hidden-files preference defaults to true (shown). It is flipped, the menu title is
		// updated, and the folder is reloaded so loadDirectory applies the new filter.
		case R.id.action_show_hidden_folders:if (preferences.getBoolean("showHiddenFiles", true)) {
												preferences.edit().putBoolean("showHiddenFiles", false).apply();
												item.setTitle("Show hidden folders");
											}
											else {
												preferences.edit().putBoolean("showHiddenFiles", true).apply();
												item.setTitle("Hide hidden folders");
											}
											reloadFiles();

			break;
		case R.id.action_search:openSearch();
			break;
		case R.id.action_refresh:reloadFiles();
									Toast.makeText(this, R.string.folder_refreshed, Toast.LENGTH_SHORT).show();
			break;
		case R.id.action_add_folder:showNewFolderDialog();
			break;
		case R.id.action_edit:startSelection();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void reloadFiles() {
		new LoadFilesTask(true).execute(currentPath);
	}

	// Remembers the scroll position of the current folder.
	public void saveScrollState() {
		if (scrollStates
				.containsKey(currentPath)) {
			scrollStates.remove(currentPath);
		}
		View v = recyclerView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		int index = layoutManager.findFirstVisibleItemPosition();
		Bundle b = new Bundle();
		b.putInt("index", index);
		b.putInt("top", top);
		scrollStates.put(currentPath, b);
	}

	private void loadDirectory(String path) {
		// Load directory contents
		File directory = new File(path);
		// For anything that isn't a directory, both currentPath and allItems keep their previous
		// contents.
		if (directory.isDirectory()) {
			currentPath = path;
			File[] contents = directory.listFiles();
			allItems.clear();

			if (contents != null) {
				for (int i = 0; i < contents.length; i++) {
					File f = contents[i];

					// Names starting with "." are skipped only when showHiddenFiles is false.
					if (f.getName().startsWith(".") && !preferences.getBoolean("showHiddenFiles", true)) {
						continue;
					}

					FileInfo item = new FileInfo();
					// Folders get modified set to 0, while files store their byte length there.
					// The FileInfo fields are filled in this activity's own layout and read back
					// the same way by the adapter.
					if (f.isDirectory()) {
						item.setHidden(false);
						item.setModified(0);
					}
					else {
						item.setHidden(true);
						item.setModified(f.length());
					}
					item.setName(f.getName());
					item.setPath(f.toString());
					item.setSize(f.lastModified());
					allItems.add(item);
				}
			}
		}
	}

	@Override
	public void refreshList(boolean restoreScroll) {
		// A null or empty list swaps the RecyclerView for the empty-state view. The title is still
		// updated below.
		if (allItems == null || allItems.size()==0) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else {

			recyclerView.stopScroll();

			emptyView.setVisibility(View.GONE);
			// The list stays invisible while it is sorted, rebound and repositioned, so the jump
			// to the new scroll position is not seen.
			recyclerView.setVisibility(View.INVISIBLE);

					SortDialog.sort(allItems, preferences.getInt("sort_order", 1));
					// Check if we need to create an adapter.
					if (adapter == null || recyclerView.getAdapter() == null) {
						adapter = new FileAdapter(FileViewerActivity.this);
						adapter.setItems(allItems);
						recyclerView.setAdapter(adapter);
					}
					else {
						adapter.setItems(allItems);
					}

					// With restoreScroll true and no saved state for this folder, the position is
					// left as it is. Without restoreScroll, the list goes back to the top.
					if (restoreScroll) {

						if (scrollStates
								.containsKey(currentPath)) {
							Bundle b = scrollStates
									.get(currentPath);
							int index = b.getInt("index");
							int top = b.getInt("top");
							layoutManager.scrollToPositionWithOffset(index, top);
							scrollStates.remove(currentPath);
						}
					}

					else {
						layoutManager.scrollToPositionWithOffset(0,0);
					}

					recyclerView.setVisibility(View.VISIBLE);

		}
		updateTitle();
	}

	private void showItemPopupMenu(ImageView iv) {
		PopupMenu popup = new PopupMenu(this, iv);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.file_manager_popup_menu_single_more_option, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Every action reads selectedItems.get(0), which onMoreClick has just set to the
				// single row whose button was pressed.
				if (item.getItemId() == R.id.popup_m_open) {
					if (app.files.FileUtils.setPickedResult(FileViewerActivity.this, selectedItems.get(0).getPath(),
							isReturnIntent)) {
						return true;
					}
					if (app.files.FileUtils.isImageFile(selectedItems.get(0).getPath())) {
						// Hands the whole folder listing to the image viewer through the static
						// SelectedItems field, so the viewer can move between the folder's items.
						SelectedItems.items = allItems;
						Intent i = new Intent(FileViewerActivity.this, ImageViewerActivity.class);
						i.putExtra("fileid", selectedItems.get(0).getPath());
						startActivityForResult(i, 0);
					}
					else {
						openPath(selectedItems.get(0).getPath());
					}
				}
				else if (item.getItemId() == R.id.popup_m_rename) {
					showRenameDialog();
				}
				else if (item.getItemId() == R.id.popup_m_copy) {
					copySelected();
				}
				else if (item.getItemId() == R.id.popup_m_move) {
					moveSelected();
				}
				else if (item.getItemId() == R.id.popup_m_send) {
					shareSelected();
				}
				else if (item.getItemId() == R.id.popup_m_delete) {
					deleteSelected();
				}
				else if (item.getItemId() == R.id.popup_m_details) {
					new PropertiesDialog(FileViewerActivity.this, selectedItems);
				}
				return true;
			}
		});

		popup.show();
	}

	private void showNewFolderDialog() {

		// When SD-card access is required and the current folder lies under the stored test root
		// without the external permission, the access dialog is shown instead, and no folder is
		// created.
		if (StoragePrefs.hasStorageTestRoot(this) && DeviceUtils.isSdCardAccessRequired()) {
			if (currentPath.startsWith(StoragePrefs.getStorageTestRoot(this))
					&& !StoragePrefs.hasStorageTestExternalPermission(this)) {
				StorageUtils.showSdCardAccessDialog(this);
				return;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.new_directory));

		final EditText input = new EditText(this);
		builder.setView(input);

		builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Empty input is ignored and the dialog simply closes.
				if (!TextUtils.isEmpty(input.getText())) {
					FileUtils.createDirectory(new File(currentPath + "/" + input.getText().toString()),
							FileViewerActivity.this);

					Toast.makeText(FileViewerActivity.this, getString(R.string.folder_created), Toast.LENGTH_LONG).show();
					reloadFiles();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showRenameDialog() {

		// Same SD-card access gate as folder creation, checked against the selected item's path.
		if (StoragePrefs.hasStorageTestRoot(this) && DeviceUtils.isSdCardAccessRequired()) {
			if (selectedItems.get(0).getPath().startsWith(StoragePrefs.getStorageTestRoot(this))
					&& !StoragePrefs.hasStorageTestExternalPermission(this)) {
				StorageUtils.showSdCardAccessDialog(this);
				return;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.rename));

		final EditText input = new EditText(this);
		input.setText(selectedItems.get(0).getName());
		builder.setView(input);

		builder.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (!TextUtils.isEmpty(input.getText())) {
					// A return value of 0 from rename is treated as success and triggers a reload.
					// Any other value only shows the failure toast.
					if (FileUtils.rename(selectedItems.get(0).getPath(), input.getText().toString(),
							FileViewerActivity.this) == 0) {
						Toast.makeText(FileViewerActivity.this, getString(R.string.was_renamed_to), Toast.LENGTH_LONG)
								.show();
						reloadFiles();
					}
					else {
						Toast.makeText(FileViewerActivity.this, getString(R.string.was_not_renamed), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
		// Cancelling drops the single selection that onMoreClick made for this menu.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedItems.clear();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openSearch() {
		startActivity(new Intent(this, SearchActivity.class));
	}

	private void openPath(String path) {

		File f = new File(path);
		if (f.isDirectory()) {
			// Unreadable folders are not loaded, and the toast is shown instead. Readable ones
			// save the scroll state first so coming back can restore it.
			if (f.canRead()) {
				saveScrollState();
				new LoadFilesTask(false).execute(path);
			}
			else {
				Toast.makeText(this, getString(R.string.this_system_folder_cant_be_read), Toast.LENGTH_LONG).show();
			}
		}
		else {
			app.files.FileUtils.openFile(FileViewerActivity.this, path);
		}
	}

	/**
	 * Loads a folder in the background and then refreshes the UI. The constructor flag decides
	 * whether refreshList restores a saved scroll position or jumps to the top.
	 */
	class LoadFilesTask extends AsyncTask<String, Void, Void> {

		private String result = "";
		private boolean restoreScroll;

		public LoadFilesTask(boolean restoreScroll) {
			this.restoreScroll = restoreScroll;
		}

		@Override
		protected Void doInBackground(String... params) {
			loadDirectory(params[0]);
			// Uses currentPath rather than the parameter, so if the requested path was not a
			// directory, the summary describes the folder still being shown.
			File dir = new File(currentPath);
			result = FileUtils.describeFolderContents(dir, preferences);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pathText.setText("Path : "+currentPath);
			detailsText.setText(this.result);
			// While an action mode is open, this finishes it and does not call refreshList itself.
			if (actionMode != null) {
				actionMode.finish();
			}
			else {
				refreshList(restoreScroll);
			}
			// After 100 ms the spinner is hidden, and the list is shown only if the folder has
			// items, so the empty view set by refreshList stays visible otherwise.
			handler.postDelayed(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.GONE);
					if (allItems.size() != 0)
						recyclerView.setVisibility(View.VISIBLE);
				}
			}, 100);
		}
	}

	/**
	 * In selection mode a tap toggles the item's selected flag, its tick icon and its membership
	 * in selectedItems, then updates the title. Otherwise the tap is offered to the pick result
	 * first, then images open in the viewer and anything else goes through openPath.
	 */
	public void onItemClick (View view, FileInfo item)
	{
		if (selectionMode) {
			ImageView selectImg = view.findViewById(R.id.multiselect_icon);
			if (item.isSelected()) {
				selectImg.setImageResource(R.drawable.ic_untic);
				item.setSelected(false);
				selectedItems.remove(item);
			}
			else {
				selectImg.setImageResource(R.drawable.ic_tic);
				item.setSelected(true);
				selectedItems.add(item);
			}

			updateTitle();
		}
		else {
			// Set picked images to result
			if (app.files.FileUtils.setPickedResult(FileViewerActivity.this, item.getPath(), isReturnIntent)) {
				return;
			}
			// Open the item that was clicked.
			if (app.files.FileUtils.isImageFile(item.getPath())) {
				SelectedItems.items = allItems;
				Intent i = new Intent(FileViewerActivity.this, ImageViewerActivity.class);
				i.putExtra("fileid", item.getPath());
				startActivityForResult(i, 0);
			}
			else {
				openPath(item.getPath());
			}
		}
	}

	/**
	 * Starts selection mode with only the pressed item selected. It then rebinds the list with
	 * restoreScroll true so rows show their tick state without jumping back to the top.
	 */
	public void onItemLongClick (View view, FileInfo item)
	{
		if (!selectionMode) {
			selectedItems.clear();
			item.setSelected(true);
			selectedItems.add(item);
			selectionMode = true;

			actionMode = startActionMode(actionModeCallback);
			refreshList(true);
		}
	}

	/**
	 * Outside selection mode the row button opens the popup menu for this single item. In
	 * selection mode it toggles selection the same way as a tap on the row.
	 */
	public void onMoreClick (ImageView imgView, FileInfo item)
	{
		if (!selectionMode) {
			selectedItems.clear();
			selectedItems.add(item);
			showItemPopupMenu(imgView);
		}
		else {
			if (item.isSelected()) {
				imgView.setImageResource(R.drawable.ic_untic);
				item.setSelected(false);
				selectedItems.remove(item);
			}
			else {
				imgView.setImageResource(R.drawable.ic_tic);
				item.setSelected(true);
				selectedItems.add(item);
			}

			updateTitle();
		}
	}
}
