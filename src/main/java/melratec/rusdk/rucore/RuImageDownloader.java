/*
 * Downloads images from a growing queue of URLs on one AsyncTask worker, scales each one to a
 * fixed size and hands its raw pixels to a listener. startTask fixes the listener and size for the
 * task's lifetime and starts it. addImages may add URLs at any time from other threads, and
 * stopTask cancels the task and waits for its loop to end. The worker takes URLs first-in
 * first-out, sleeps while the queue is empty, and reports each taken URL once, as success or
 * failure.
 */
package melratec.rusdk.rucore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuImageDownloader
{
    /**
     * Width and height apply to every image this task delivers; queue URLs with addImages on the
     * returned task.
     */
    public static RuDownloadImagesTask startTask(RuImageDownloaderListener listener, int imageWidth, int imageHeight)
    {
        DownloadImagesTaskParams params = new DownloadImagesTaskParams();

        params.listener = listener;
        params.imageWidth = imageWidth;
        params.imageHeight = imageHeight;

        RuDownloadImagesTask task = new RuDownloadImagesTask();

        task.execute(params);

        return task;
    }

    public static void stopTask(RuDownloadImagesTask task)
    {
        // A null task is ignored.
        if (null != task)
        {
            task.cancel(true);

            // Blocks the calling thread, polling every 5 ms, until the worker has left
            // doInBackground; that needs no main-thread message, so the main thread may call this.
            // cancel(true) interrupts the worker, which can cut its 500 ms sleep short.
            while (task.m_running)
                try
                {
                    Thread.sleep(5);
                }
                catch (Exception e)
                {
                }
        }
    }

    /**
     * Carries the per-task settings through execute into doInBackground.
     */
    private static class DownloadImagesTaskParams
    {
        int imageWidth;
        int imageHeight;
        RuImageDownloaderListener listener;
    }

    /**
     * Callbacks run on the task's background thread, not the main thread.
     */
    public interface RuImageDownloaderListener
    {
        /**
         * For ARGB_8888, data holds width*height*4 bytes in the bitmap's in-memory order, e.g.
         * 64x32 gives 8192 bytes.
         */
        void onDownloadImageSuccess(String url, int width, int height, byte[] data);

        /**
         * error is the exception message, which may be null.
         */
        void onDownloadImageFailure(String url, String error);
    }

    public static class RuDownloadImagesTask extends AsyncTask<DownloadImagesTaskParams, Void, Void>
    {
        /**
         * Pending URLs, guarded by the task's monitor; index 0 is fetched next.
         */
        private List<String> m_imageUrls;
        // True while doInBackground runs; it is set before the first isCancelled check.
        private volatile boolean m_running = false;

        public RuDownloadImagesTask()
        {
            m_imageUrls = new ArrayList<String>();
        }

        /**
         * Stretches the whole source onto the destination size with filtering, ignoring aspect
         * ratio, then recycles the source, so the passed bitmap must not be used afterwards.
         */
        private Bitmap convertImage(Bitmap bitmap, Bitmap.Config format, int destWidth, int destHeight)
        {
            Bitmap convertedBitmap = Bitmap.createBitmap(destWidth, destHeight, format);

            Canvas canvas = new Canvas();
            canvas.setBitmap(convertedBitmap);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            canvas.drawBitmap(bitmap, null, new Rect(0, 0, destWidth, destHeight), paint);

            bitmap.recycle();

            return convertedBitmap;
        }

        /**
         * Works before or during the run; duplicates are kept and fetched again.
         */
        public void addImages(String[] urls)
        {
            synchronized(this)
            {
                m_imageUrls.addAll(Arrays.asList(urls));
            }
        }

        @Override
        public Void doInBackground(DownloadImagesTaskParams... downloadImagesTaskParams)
        {
            DownloadImagesTaskParams params = downloadImagesTaskParams[0];
            m_running = true;

            while (!isCancelled())
            {
                boolean listEmpty;
                String url = "";

                synchronized(this)
                {
                    // The check and the removal share one lock, so addImages cannot change the
                    // list between them.
                    if (listEmpty = m_imageUrls.isEmpty())
                    {
                        // do nuttin'
                    }
                    else
                    {
                        url = m_imageUrls.get(0);
                        m_imageUrls.remove(0);
                    }
                }

                if (listEmpty)
                {
                    try
                    {
                        // A URL queued during this sleep waits up to 500 ms before it is fetched.
                        Thread.sleep(500);
                    } catch (Exception e)
                    {
                    }
                }
                else
                {
                    try
                    {
                        URL imageUrl = new URL(url);

                        System.out.println(url);

                        Bitmap bitmap;
                        // try-with-resources closes the stream even when decoding throws.
                        try (InputStream stream = imageUrl.openConnection().getInputStream())
                        {
                            bitmap = BitmapFactory.decodeStream(stream);
                        }

                        bitmap = convertImage(bitmap, Bitmap.Config.ARGB_8888, params.imageWidth, params.imageHeight);

                        // The buffer is sized exactly to the pixel bytes that copyPixelsToBuffer
                        // writes.
                        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                        bitmap.copyPixelsToBuffer(buffer);

                        if (null != params.listener)
                            params.listener.onDownloadImageSuccess(url, params.imageWidth, params.imageHeight,
                                    buffer.array());
                    } catch (Exception e)
                    {
                        // Failures in parsing, fetching, decoding or scaling all land here, and
                        // the URL is not retried.
                        if (null != params.listener)
                            params.listener.onDownloadImageFailure(url, e.getMessage());
                    }
                }
            }

            // Clearing the flag ends stopTask's wait; the return value is unused.
            m_running = false;
            return null;
        }
    }
}
