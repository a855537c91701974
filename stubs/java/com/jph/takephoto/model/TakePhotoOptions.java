// Stand-in for the takephoto library's TakePhotoOptions, not served by any registry; only the members this app calls.
package com.jph.takephoto.model;

/**
 * Options for a capture or pick. The app only ever builds the defaults
 * ({@code new TakePhotoOptions.Builder().create()}), so the stand-in carries no settings.
 */
public class TakePhotoOptions {

    private TakePhotoOptions() {
    }

    /** Builds a {@link TakePhotoOptions}. */
    public static class Builder {

        /**
         * takephoto's Builder also has setWithOwnGallery and setCorrectImage; this one sets
         * nothing.
         */
        public Builder() {
        }

        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
