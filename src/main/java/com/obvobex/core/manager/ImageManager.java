/*
 * Configures Fresco with a disk cache under the app root directory, a progressive JPEG policy,
 * downsampling and Java-buffer memory chunks. It then loads images into a SimpleDraweeView from a
 * resource id or URL, or as a decoded Bitmap handed to a callback. init must run before any load
 * call, because the loaders use Fresco's static builders and pipeline.
 */
package com.obvobex.core.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obvobex.core.QDooFile;
import com.obvobex.core.inters.ICallback;

import java.io.File;

public class ImageManager {

    public static void init(Context context) {

        // 渐进式 JPEG：每隔两次扫描解码一次，第 5 次扫描起视为足够清晰
        ProgressiveJpegConfig progressiveJpegConfig = new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                // After decoding scan n, the next decode waits for scan n + 2; for example, 1, 3,
                // 5.
                return scanNumber + 2;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                boolean isGoodEnough = (scanNumber >= 5);
                // The final false means no intermediate scan is reported as full quality.
                return ImmutableQualityInfo.of(scanNumber, isGoodEnough, false);
            }
        };

        // 200 MiB
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(QDooFile.getRootDir(context)))
                .setBaseDirectoryName("fresco")
                .setMaxCacheSize(209715200L)
                .build();

        // Disk entries go into a "fresco" folder under QDooFile's root directory. Network images
        // may be resized and rotated while decoding, and downsampling lets large images decode at
        // reduced size.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setProgressiveJpegConfig(progressiveJpegConfig)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                // Encoded images are held in Java buffers, which need no native library.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();

        // Installs the configuration globally for the process.
        Fresco.initialize(context, config);
    }

    public static void load(int res, SimpleDraweeView spImg) {
        // Refers to the drawable by its numeric id under the "res" scheme, which Fresco resolves
        // as an app resource.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(res))
                .build();
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        // Animated images start playing as soon as they load.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(uri)
                .setImageRequest(request)
                .build();
        spImg.setController(draweeController);
    }

    public static void load(String url, SimpleDraweeView spImg) {
        Uri uri = Uri.parse(url);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        // Tap to retry is off, so a failed load stays failed until a new controller is set.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(false)
                .setUri(uri)
                .setImageRequest(request)
                .build();
        spImg.setController(draweeController);
    }

    public static void loadAsBitmap(Context context, String url, final ICallback<Bitmap> callback) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource
                = imagePipeline.fetchDecodedImage(request, context);
        // Null is delivered both on failure and when the result is not a plain bitmap, so callers
        // must handle null. CallerThreadExecutor runs the callback on whichever pipeline thread
        // completes the request, not necessarily the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // The bitmap belongs to the pipeline and is released after this method returns, so
                // keep a copy if it is needed later.
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

}
