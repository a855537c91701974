// Stand-in for the takephoto library's TakePhoto interface, not served by any registry; only the members this app calls.
package com.jph.takephoto.app;

import android.net.Uri;

import com.jph.takephoto.model.TakePhotoOptions;

/**
 * Takes a photo with the camera or picks photos from the gallery; the outcome comes back to the
 * owning {@link TakePhotoActivity} as takeSuccess / takeFail / takeCancel.
 */
public interface TakePhoto {

    /**
     * Compression settings for the images delivered. The stand-in never compresses; the app
     * passes null (no compression) every time.
     */
    void onEnableCompress(Object compressConfig, boolean showCompressDialog);

    /**
     * takephoto's TakePhoto also declares crop and single-pick calls, which this stub leaves out.
     */
    void setTakePhotoOptions(TakePhotoOptions options);

    /** Takes one photo with the camera and writes it to outputUri. */
    void onPickFromCapture(Uri outputUri);

    /** Picks up to limit photos from the gallery. */
    void onPickMultiple(int limit);
}
