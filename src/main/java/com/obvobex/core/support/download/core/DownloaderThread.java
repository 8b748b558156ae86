/*
 * Downloads one byte range of a file into a shared save file on a pooled thread. Each instance
 * gets an open HttpURLConnection, a block size, its 1-based thread id and the number of bytes
 * already saved for that block. run() requests the rest of the range, writes at the matching
 * offset and reports each chunk to its Listener, which can end the loop by reporting a pause. All
 * instances share one thread pool that creates threads on demand and drops idle ones after 60
 * seconds.
 */
package com.obvobex.core.support.download.core;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloaderThread implements Runnable {

    private static ExecutorService sExecutorService;

    static {
        // A core size of 0 with a SynchronousQueue means each start either reuses an idle thread
        // or creates a new one; no task waits in a queue.
        sExecutorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new DownloaderThreadFactory(DownloaderThread.class.getSimpleName()));
    }

    /**
     * Set only when the read loop ends without an exception, which includes a break for a pause.
     */
    private boolean mFinish = false;
    private int mThreadId;
    /**
     * Bytes of this block already saved; set to -1 after any exception.
     */
    private long mDownLength;
    private HttpURLConnection mConnection;
    private Listener mListener;
    private File mFile;
    private long mBlock;
    private final byte[] mBuffer = new byte[10240];

    DownloaderThread(HttpURLConnection conn, File saveFile, long block, long downLength, int threadId, Listener listener) {
        this.mConnection = conn;
        this.mFile = saveFile;
        this.mBlock = block;
        this.mThreadId = threadId;
        this.mDownLength = downLength;
        this.mListener = listener;
    }

    public void start() {
        sExecutorService.execute(this);
    }

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onStart();
        }
        try {
            // Each thread fetches its own block, resuming after the bytes it already has.
            long startPos = mBlock * (mThreadId - 1) + mDownLength;
            // The end is inclusive. For example, block 1000 and thread 2 with 100 bytes done
            // requests bytes 1100-1999.
            long endPos = mBlock * mThreadId - 1;
            mConnection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
            InputStream in = mConnection.getInputStream();
            // Mode "rwd" writes file content to the device synchronously; each thread opens the
            // same file and seeks to its own range.
            RandomAccessFile out = new RandomAccessFile(mFile, "rwd");
            out.seek(startPos);
            int len;
            while ((len = in.read(mBuffer, 0, mBuffer.length)) != -1) {
                out.write(mBuffer, 0, len);
                mDownLength += len;
                if (mListener != null) {
                    mListener.onUpdateRecord(mThreadId, mDownLength);
                    mListener.onAppendSize(len);
                    // The pause check comes after each chunk has been written and reported, so the
                    // recorded length matches what is on disk.
                    if (mListener.isPaused()) {
                        break;
                    }
                }
            }
            out.close();
            in.close();
            mFinish = true;
        } catch (Exception e) {
            mDownLength = -1;
        }

    }

    boolean isFinish() {
        return mFinish;
    }

    long getDownLength() {
        return mDownLength;
    }

    public interface Listener {

        void onStart();

        void onAppendSize(long size);

        void onUpdateRecord(int threadId, long length);

        boolean isPaused();

    }

    /**
     * Names each thread after the class, a pool number and a thread count, and forces it to be
     * non-daemon with normal priority.
     */
    private static class DownloaderThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DownloaderThreadFactory(String threadName) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = threadName + poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

}
