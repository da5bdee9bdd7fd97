/*
 * Supplies Picasso with app icons for URIs with the "app-icon-apk" scheme. load strips the scheme
 * prefix and treats a path ending in ".apk" as an archive on disk and anything else as the package
 * name of an installed app. Either way, toBitmap renders the icon Drawable to a Bitmap, and a
 * failed lookup yields a Result with a null bitmap.
 */
package app.thumbnail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class ApkIconHandler extends RequestHandler {

    private PackageManager packageManager;

    public ApkIconHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * A BitmapDrawable that holds a bitmap is returned as is; any other drawable is drawn onto a
     * new ARGB bitmap of its intrinsic size, or onto a 1x1 bitmap when either side is zero or
     * negative.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bmp;

        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return ("app-icon-apk".equals(data.uri.getScheme()));
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        String path = request.uri.toString().replace("app-icon-apk:", "");
        Drawable image = null;
        if (path.endsWith(".apk")) {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
            if (packageInfo != null) {
                final ApplicationInfo appInfo = packageInfo.applicationInfo;
                // loadIcon reads resources through sourceDir, which for an archive that is not
                // installed must point at the file itself.
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;

                if (packageInfo.applicationInfo.loadIcon(packageManager) != null) {
                    image = packageInfo.applicationInfo.loadIcon(packageManager);
                }
            }

            Bitmap bitmap = null;
            if (image != null) {
                bitmap = toBitmap(image);
                // Gives Picasso its own bitmap instead of the one the drawable holds.
                bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            }

            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        } else {
            try {
                // A missing package is ignored here, leaving image null and the result bitmap
                // null.
                image = packageManager.getApplicationIcon(path);
            } catch (PackageManager.NameNotFoundException e) {
            }
            Bitmap bitmap = null;
            if (image != null) {
                bitmap = toBitmap(image);
                bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            }
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
