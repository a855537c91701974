// Stand-in for the takephoto library's TImage, not served by any registry; only the members this app calls.
package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * One image handed back by the camera or the gallery: the path of its file on the device.
 * Serializable because the app passes lists of them through Intent extras (and inside Limage).
 */
public class TImage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unlike takephoto's TImage, no compressed path or source kind is kept.
     */
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The path of the image file as the camera or gallery delivered it. */
    public String getOriginalPath() {
        return originalPath;
    }
}
