// Stand-in for the takephoto library's TakePhotoActivity, not served by any registry; only the members this app calls.
//
// The camera and the gallery are a device, which this host does not have. The TakePhoto that
// getTakePhoto() gives hands back the image files whose paths a test or the start command put in
// with setDeviceImages(...); it never makes up images. With no paths set, a capture or pick is
// reported as cancelled (takeCancel); a listed file that cannot be read is reported as failed (takeFail).
package com.jph.takephoto.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of a screen that takes photos with the camera or picks them from the gallery.
 * Subclasses start a capture or pick through {@link #getTakePhoto()} and get the outcome in
 * {@link #takeSuccess}, {@link #takeFail} or {@link #takeCancel}, on the main thread, after the
 * call that started it has returned (as an activity result would come back).
 */
public class TakePhotoActivity extends Activity {
    private static final String TAG = "TakePhoto";

    /** The image files the device's camera and gallery hold, as set by a test or the start command. */
    private static final List<String> deviceImages = new ArrayList<>();

    private TakePhoto takePhoto;

    /**
     * Sets the image files that the stand-in camera and gallery hand back: a capture delivers the
     * first, a pick of up to n images the first n. Null or empty means no image is available.
     */
    public static void setDeviceImages(List<String> paths) {
        synchronized (deviceImages) {
            deviceImages.clear();
            if (paths != null) {
                deviceImages.addAll(paths);
            }
        }
    }

    private static List<String> deviceImages() {
        synchronized (deviceImages) {
            return new ArrayList<>(deviceImages);
        }
    }

    /**
     * Builds a plain DeviceTakePhoto with no permission check, whereas takephoto's getTakePhoto
     * binds its TakePhoto through a proxy that checks runtime permissions before each call.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new DeviceTakePhoto();
        }
        return takePhoto;
    }

    public void takeSuccess(TResult result) {
        Log.i(TAG, "takeSuccess: " + result.getImages().size() + " image(s)");
    }

    public void takeFail(TResult result, String msg) {
        Log.i(TAG, "takeFail: " + msg);
    }

    public void takeCancel() {
        Log.i(TAG, "takeCancel");
    }

    /** The TakePhoto of this screen, served from the device images set above. */
    private class DeviceTakePhoto implements TakePhoto {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private TakePhotoOptions options;
        private Object compressConfig;
        private boolean showCompressDialog;

        @Override
        public void onEnableCompress(Object compressConfig, boolean showCompressDialog) {
            this.compressConfig = compressConfig;
            this.showCompressDialog = showCompressDialog;
        }

        @Override
        public void setTakePhotoOptions(TakePhotoOptions options) {
            this.options = options;
        }

        @Override
        public void onPickFromCapture(Uri outputUri) {
            List<String> paths = deviceImages();
            if (paths.isEmpty()) {
                deliverCancel();
                return;
            }
            File source = new File(paths.get(0));
            if (!source.canRead()) {
                deliverFail("无法读取照片: " + source.getPath());
                return;
            }
            // The camera writes the photo to the file that the caller named.
            String target = source.getPath();
            // A content URI or a null one gets no copy, and the device file's own path is
            // delivered instead; a real camera writes the photo to whatever URI it is given.
            if (outputUri != null && "file".equals(outputUri.getScheme()) && outputUri.getPath() != null) {
                target = outputUri.getPath();
                try {
                    copy(source, new File(target));
                } catch (IOException e) {
                    deliverFail("无法保存照片: " + e.getMessage());
                    return;
                }
            }
            ArrayList<TImage> images = new ArrayList<>();
            images.add(new TImage(target));
            deliverSuccess(images);
        }

        @Override
        public void onPickMultiple(int limit) {
            List<String> paths = deviceImages();
            if (paths.isEmpty() || limit < 1) {
                deliverCancel();
                return;
            }
            ArrayList<TImage> images = new ArrayList<>();
            for (String path : paths.subList(0, Math.min(limit, paths.size()))) {
                if (!new File(path).canRead()) {
                    deliverFail("无法读取图片: " + path);
                    return;
                }
                images.add(new TImage(path));
            }
            deliverSuccess(images);
        }

        private void deliverSuccess(final ArrayList<TImage> images) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        takeSuccess(new TResult(images));
                    }
                }
            });
        }

        private void deliverFail(final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        takeFail(new TResult(new ArrayList<TImage>()), msg);
                    }
                }
            });
        }

        private void deliverCancel() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        takeCancel();
                    }
                }
            });
        }

        private void copy(File from, File to) throws IOException {
            File dir = to.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
