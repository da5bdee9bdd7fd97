package com.midatec.filemanager.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.file.util.StorageUtils;
import app.files.FileUtils;
import app.ui.BaseActivity;

import com.midatec.filemanager.R;

import java.io.File;

/**
 * Home screen: one entry per category grid, the phone memory, the SD card (only when there is a
 * second storage) and About. Opened by another app's ACTION_GET_CONTENT, it hands the picked
 * file back.
 */
public class MainActivity extends BaseActivity {

    private boolean isPick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));

        isPick = Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());
        findViewById(R.id.sd_card_entry).setVisibility(
                StorageUtils.hasMultipleStorages(this) ? View.VISIBLE : View.GONE);

        StorageUtils.checkWritableStorages(this, preferences);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * The view's tag is a FileCategory name.
     */
    public void onCategoryClicked(View view) {
        open(new Intent(this, ImageGroupActivity.class).putExtra("type", (String) view.getTag()));
    }

    /**
     * The view's tag is the rootPath: phone_memory or sdcard.
     */
    public void onStorageClicked(View view) {
        open(new Intent(this, FileViewerActivity.class).putExtra("rootPath", (String) view.getTag()));
    }

    public void onAboutClicked(View view) {
        startActivity(new Intent(this, OurAppsActivity.class));
    }

    private void open(Intent intent) {
        if (isPick) {
            startActivityForResult(intent.putExtra("isReturnIntent", true), 0);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1122 is what the grids and the browser answer with a picked file.
        if (isPick && resultCode == 1122) {
            FileUtils.returnFile(this, new File(intent.getStringExtra("file")));
        }
    }
}
