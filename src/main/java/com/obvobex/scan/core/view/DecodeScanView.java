/*
 * Drives a camera preview, overlays a darkened viewfinder, and decodes QR codes one frame at a
 * time on a worker thread. onResume starts the worker once, opens the camera, starts the preview,
 * sets PREVIEW and asks for the first frame and the first focus. The preview callback hands each
 * frame to DecodeHandler, which always answers ScanHandler on the main thread with success or
 * failure. A failure asks for the next frame. A success moves the state to DONE until the listener
 * declines the result and ScanHandler restarts the loop. mState is the one switch shared by the
 * camera callbacks, both handlers and the lifecycle methods; frames and retries only continue
 * while it is PREVIEW.
 */
package com.obvobex.scan.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvobex.scan.R;
import com.obvobex.scan.core.camera.CameraManager;

/**
 * Camera preview with a viewfinder that decodes QR codes. While resumed it asks the camera for one
 * preview frame at a time and decodes it on a background thread; a failed frame asks for the next
 * one, a decoded one goes to the listener on the main thread. Messages between the two threads use
 * the qdoo_qrcode_* ids as codes.
 */
@SuppressWarnings("deprecation")
public class DecodeScanView extends FrameLayout {

    /**
     * Milliseconds between the end of one autofocus and the next request.
     */
    private static final long AUTO_FOCUS_INTERVAL = 1500;

    /**
     * PAUSED forwards no frames. PREVIEW forwards frames and accepts results. DONE holds one
     * accepted result until a restart or a lifecycle call changes the state.
     */
    private static final int STATE_PAUSED = 0;
    private static final int STATE_PREVIEW = 1;
    private static final int STATE_DONE = 2;

    private final SurfaceView mSurfaceView;
    private final FinderView mFinderView;
    /**
     * Main-looper handler; clearing it on pause or destroy drops pending focus requests, frame
     * retries and undelivered results together.
     */
    private final Handler mHandler;
    private SurfaceHolder mSurfaceHolder = null;
    private HandlerThread mDecodeThread = null;
    private Handler mDecodeHandler = null;
    private OnDecodeScanListener mListener = null;
    /**
     * True by default, which puts the viewfinder's top offset at 0.
     */
    private boolean mWithoutStatusBar = true;
    private int mState = STATE_PAUSED;

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            CameraManager manager = CameraManager.get();
            // Copied into a local so that onDestroy nulling the field cannot turn it null between
            // the check and the send.
            Handler decodeHandler = mDecodeHandler;
            if (data != null && decodeHandler != null && mState == STATE_PREVIEW) {
                // The preview size is read from CameraManager when each frame arrives and travels
                // in arg1 and arg2, so DecodeHandler needs no camera access.
                decodeHandler.obtainMessage(R.id.qdoo_qrcode_decode, manager.getPreviewWidth(),
                        manager.getPreviewHeight(), data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The next focus is scheduled whether or not focusing succeeded; ScanHandler only acts
            // on it while in PREVIEW.
            mHandler.sendEmptyMessageDelayed(R.id.qdoo_qrcode_auto_focus, AUTO_FOCUS_INTERVAL);
        }
    };

    public DecodeScanView(Context context) {
        this(context, null);
    }

    public DecodeScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecodeScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bound to the main looper so state changes, beeps and listener calls all happen on the UI
        // thread.
        mHandler = new ScanHandler(Looper.getMainLooper());
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFinderView = new FinderView(context);
        // Added after the SurfaceView, so the finder is drawn on top of the preview.
        addView(mFinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                // The surface may appear after onResume has already opened the camera; attaching
                // here covers that order, and onResume covers the reverse.
                attachPreviewDisplay();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so that a later attachPreviewDisplay does nothing until a new surface
                // exists.
                mSurfaceHolder = null;
            }
        });
    }

    /**
     * True when this view starts below the status bar; false when it reaches under it, so the
     * viewfinder keeps clear of the bar.
     */
    public void setWithoutStatusBar(boolean withoutStatusBar) {
        mWithoutStatusBar = withoutStatusBar;
        mFinderView.invalidate();
    }

    public void setOnDecodeScanListener(OnDecodeScanListener listener) {
        mListener = listener;
    }

    /**
     * Opens the camera, starts the preview and the decoding. The camera permission must be
     * granted.
     */
    public void onResume(Activity activity) {
        // The decode thread survives pause and resume; only onDestroy clears it, so the next
        // onResume builds a fresh one.
        if (mDecodeThread == null) {
            mDecodeThread = new HandlerThread("DecodeScanView");
            mDecodeThread.start();
            mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), mHandler);
        }
        CameraManager manager = CameraManager.get();
        // If the camera cannot be opened, the state stays as it was (PAUSED after onPause), so no
        // frames are requested.
        if (!manager.openDriver(activity)) {
            return;
        }
        attachPreviewDisplay();
        manager.startPreview();
        // Set before the frame request so the preview callback accepts the first frame.
        mState = STATE_PREVIEW;
        // Each request yields one frame; later frames are asked for only by decode_failed or
        // restart_preview.
        manager.requestPreviewFrame(mPreviewCallback);
        manager.requestAutoFocus(mAutoFocusCallback);
    }

    public void onPause(Activity activity) {
        mState = STATE_PAUSED;
        // Drops queued focus and retry messages so nothing asks the camera for work after it is
        // closed.
        mHandler.removeCallbacksAndMessages(null);
        CameraManager.get().closeDriver();
    }

    public void onDestroy(Activity activity) {
        mState = STATE_PAUSED;
        mHandler.removeCallbacksAndMessages(null);
        if (mDecodeHandler != null) {
            // Sent as a message, so the worker quits only after any decode already queued ahead of
            // it.
            mDecodeHandler.sendEmptyMessage(R.id.qdoo_qrcode_decode_quit);
            mDecodeHandler = null;
            mDecodeThread = null;
        }
    }

    private void attachPreviewDisplay() {
        if (mSurfaceHolder != null) {
            try {
                // A failure here is ignored, leaving the preview without a display until the next
                // attach.
                CameraManager.get().setPreviewDisplay(mSurfaceHolder);
            } catch (Exception ignored) {
            }
        }
    }

    private void playBeep() {
        try {
            // create can return null if the sound cannot be prepared; each player frees itself
            // when playback completes.
            MediaPlayer player = MediaPlayer.create(getContext(), R.raw.qdoo_qrcode_beep);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Main thread side: answers the decode thread and keeps the frame requests and focus going.
     */
    private class ScanHandler extends Handler {

        ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.qdoo_qrcode_decode_succeeded) {
                // Results that arrive after a pause or after a result was already taken are
                // dropped.
                if (mState != STATE_PREVIEW) {
                    return;
                }
                // Set before the listener runs, so a listener that changes the state (for example
                // by calling onPause) stops the restart at the check below.
                mState = STATE_DONE;
                DecodeResult decoded = (DecodeResult) msg.obj;
                playBeep();
                // A listener that does not take the result lets scanning go on.
                boolean handled = mListener != null && mListener.handleDecode(decoded.result, decoded.bitmap);
                if (!handled && mState == STATE_DONE) {
                    // Posted rather than run inline, so the restart happens after the listener
                    // call has returned.
                    sendEmptyMessage(R.id.qdoo_qrcode_restart_preview);
                }
            } else if (msg.what == R.id.qdoo_qrcode_decode_failed) {
                if (mState == STATE_PREVIEW) {
                    // Keeps the one-frame-at-a-time loop going only while previewing.
                    CameraManager.get().requestPreviewFrame(mPreviewCallback);
                }
            } else if (msg.what == R.id.qdoo_qrcode_auto_focus) {
                if (mState == STATE_PREVIEW) {
                    CameraManager.get().requestAutoFocus(mAutoFocusCallback);
                }
            } else if (msg.what == R.id.qdoo_qrcode_restart_preview) {
                if (mState == STATE_DONE) {
                    mState = STATE_PREVIEW;
                    // Restarts the preview, then asks for a frame, repeating the start sequence of
                    // onResume.
                    CameraManager.get().startPreview();
                    CameraManager.get().requestPreviewFrame(mPreviewCallback);
                }
            }
        }
    }

    /**
     * Decode thread side: turns one NV21 frame into a result or a failure.
     */
    private static class DecodeHandler extends Handler {

        private final Handler mResultHandler;
        /**
         * One reader per worker thread, reset after every frame in the finally below.
         */
        private final QRCodeReader mReader = new QRCodeReader();

        DecodeHandler(Looper looper, Handler resultHandler) {
            super(looper);
            mResultHandler = resultHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.qdoo_qrcode_decode) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            } else if (msg.what == R.id.qdoo_qrcode_decode_quit) {
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    // Quitting the looper ends the HandlerThread's run loop.
                    looper.quit();
                }
            }
        }

        private void decode(byte[] data, int width, int height) {
            DecodeResult decoded = null;
            // The luminance (Y) plane of an NV21 frame is its first width * height bytes.
            if (width > 0 && height > 0 && data.length >= width * height) {
                try {
                    // Crops nothing (the whole frame) and does not mirror it horizontally.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                            0, 0, width, height, false);
                    Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                    // ZXing renders the thumbnail at half size in each direction, so a 1280x720
                    // frame gives a 640x360 bitmap.
                    int[] pixels = source.renderThumbnail();
                    int thumbWidth = source.getThumbnailWidth();
                    int thumbHeight = source.getThumbnailHeight();
                    // The stride equals the thumbnail width because the pixel rows are packed.
                    Bitmap bitmap = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight,
                            Bitmap.Config.ARGB_8888);
                    decoded = new DecodeResult(result, bitmap);
                } catch (Exception ignored) {
                    // No code in this frame (NotFound, Checksum, Format).
                } finally {
                    // Clears the reader's per-image state whether decoding succeeded or threw.
                    mReader.reset();
                }
            }
            // Every decode message gets exactly one reply, which keeps the frame loop from
            // stalling.
            if (decoded != null) {
                mResultHandler.obtainMessage(R.id.qdoo_qrcode_decode_succeeded, decoded).sendToTarget();
            } else {
                // Frames with a non-positive size or too few bytes also end here as failures.
                mResultHandler.sendEmptyMessage(R.id.qdoo_qrcode_decode_failed);
            }
        }
    }

    /**
     * Carries the result and the thumbnail together as one message object.
     */
    private static class DecodeResult {
        final Result result;
        final Bitmap bitmap;

        DecodeResult(Result result, Bitmap bitmap) {
            this.result = result;
            this.bitmap = bitmap;
        }
    }

    /**
     * Darkens everything but a centred square frame and marks the frame's corners.
     */
    private class FinderView extends View {

        private final Paint mMaskPaint = new Paint();
        private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect mFrame = new Rect();

        FinderView(Context context) {
            super(context);
            mMaskPaint.setColor(getResources().getColor(R.color.qdoo_qrcode_window_color));
            mCornerPaint.setColor(Color.WHITE);
        }

        private int getStatusBarHeight() {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Looks up the platform's status-bar dimension; returns 0 when the resource id is not
            // found.
            return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            int top = mWithoutStatusBar ? 0 : getStatusBarHeight();
            // Multiplied before dividing to keep integer precision: 1080x1920 with top 0 gives
            // min(1080, 1920) * 3 / 5 = 648.
            int size = Math.min(width, height - top) * 3 / 5;
            if (size <= 0) {
                return;
            }
            int left = (width - size) / 2;
            // Centred below the top offset: left = (1080 - 648) / 2 = 216 and frameTop = (1920 -
            // 648) / 2 = 636.
            int frameTop = top + (height - top - size) / 2;
            mFrame.set(left, frameTop, left + size, frameTop + size);
            // Four bands cover the whole view except the frame: a top band, a strip to the left, a
            // strip to the right and a bottom band.
            canvas.drawRect(0, 0, width, mFrame.top, mMaskPaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
            canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mMaskPaint);
            canvas.drawRect(0, mFrame.bottom, width, height, mMaskPaint);
            float density = getResources().getDisplayMetrics().density;
            // Corner arms are 16dp long and 3dp thick, so at density 3 they are 48 and 9 pixels.
            int length = (int) (16 * density);
            int thick = (int) (3 * density);
            Rect f = mFrame;
            // Each corner is two bars, one horizontal and one vertical, that meet at the frame
            // corner.
            canvas.drawRect(f.left, f.top, f.left + length, f.top + thick, mCornerPaint);
            canvas.drawRect(f.left, f.top, f.left + thick, f.top + length, mCornerPaint);
            canvas.drawRect(f.right - length, f.top, f.right, f.top + thick, mCornerPaint);
            canvas.drawRect(f.right - thick, f.top, f.right, f.top + length, mCornerPaint);
            canvas.drawRect(f.left, f.bottom - thick, f.left + length, f.bottom, mCornerPaint);
            canvas.drawRect(f.left, f.bottom - length, f.left + thick, f.bottom, mCornerPaint);
            canvas.drawRect(f.right - length, f.bottom - thick, f.right, f.bottom, mCornerPaint);
            canvas.drawRect(f.right - thick, f.bottom - length, f.right, f.bottom, mCornerPaint);
        }
    }

    /**
     * Called on the main thread with the QR result and a half-size grey thumbnail of the frame.
     */
    public interface OnDecodeScanListener {
        /**
         * True when the result is taken; false goes on scanning.
         */
        boolean handleDecode(Result result, Bitmap bitmap);
    }
}
