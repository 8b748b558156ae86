// Stand-in for Fresco's native JPEG transcoder (com.facebook.fresco:nativeimagetranscoder, served only with an
// Android-native library that cannot load on a JVM). Fresco's pipeline looks this class up by name for every
// image it resizes or rotates and stalls the request when it is missing; here JPEGs go to Fresco's own Java
// transcoder, and other formats get none, as from the native factory.
package com.facebook.imagepipeline.nativecode;

import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.transcoder.ImageTranscoder;
import com.facebook.imagepipeline.transcoder.ImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.SimpleImageTranscoder;

public class NativeJpegTranscoderFactory implements ImageTranscoderFactory {

    private final int mMaxBitmapSize;

    public NativeJpegTranscoderFactory(int maxBitmapSize, boolean useDownSamplingRatio) {
        mMaxBitmapSize = maxBitmapSize;
    }

    @Override
    public ImageTranscoder createImageTranscoder(ImageFormat imageFormat, boolean isResizingEnabled) {
        if (imageFormat != DefaultImageFormats.JPEG) {
            return null;
        }
        return new SimpleImageTranscoder(isResizingEnabled, mMaxBitmapSize);
    }
}
