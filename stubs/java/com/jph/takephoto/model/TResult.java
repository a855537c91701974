// Stand-in for the takephoto library's TResult, not served by any registry; only the members this app calls.
package com.jph.takephoto.model;

import java.util.ArrayList;

/**
 * The outcome of one capture or pick: the images that came back.
 */
public class TResult {
    /**
     * takephoto's TResult also has a single-image getImage(); this stub lacks it.
     */
    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    /** The images delivered, in the order the device handed them over. */
    public ArrayList<TImage> getImages() {
        return images;
    }
}
