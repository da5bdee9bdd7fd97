/*
 * Sets up process-wide state when the app starts: a static reference to the Application for
 * getAppContext, and one shared Picasso instance used by the activities, built with three extra
 * request handlers (AudioArtHandler, ApkIconHandler, VideoThumbnailHandler). It also turns off
 * Logger2 debug output, registers console and disk log adapters, and resets the StrictMode VM
 * policy.
 */
package com.midatec.filemanager.ui;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import app.thumbnail.ApkIconHandler;
import app.thumbnail.AudioArtHandler;
import app.thumbnail.VideoThumbnailHandler;
import app.ui.Logger2;
import app.ui.util.AppLinks;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.squareup.picasso.Picasso;

public class MyApplication extends Application {

   public static Picasso picasso;
   private static MyApplication instance;

   /**
    * Works only after onCreate has set instance; an earlier call throws NullPointerException.
    */
   public static Context getAppContext() {
      return instance.getApplicationContext();
   }

   @Override
   public void onCreate() {
      super.onCreate();

      Logger2.setDebugEnabled(false);
      AppLinks.init(0);
      instance = this;
      picasso = new Picasso.Builder(getApplicationContext())
              .addRequestHandler(new AudioArtHandler())
              .addRequestHandler(new ApkIconHandler(this))
              .addRequestHandler(new VideoThumbnailHandler())
              .build();

      PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
              .showThreadInfo(false)
              .tag("File manager")
              .build();

      // Both adapters return false from isLoggable, so Logger writes nothing to logcat or to disk.
      Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
         @Override
         public boolean isLoggable(int priority, String tag) {
            return false;
         }
      });
      Logger.addLogAdapter(new DiskLogAdapter() {
         @Override
         public boolean isLoggable(int priority, String tag) {
            return false;
         }
      });

      // A builder with no detections or penalties replaces any VM policy in effect with an empty
      // one.
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
   }
}
