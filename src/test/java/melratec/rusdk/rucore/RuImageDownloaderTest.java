/*
 * Robolectric tests for the image download task, which fetches URLs on a worker thread and reports
 * each one to a listener as scaled ARGB bytes or as a failure. One test serves a PNG from a local
 * HTTP server, and the other reads file URLs for a missing file, a non-image and a valid image.
 * Results are collected from the listener through a blocking queue and waited for with a timeout.
 * Each test stops the task in a finally block so the worker thread ends even when an assertion
 * fails.
 */
package melratec.rusdk.rucore;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import melratec.app.game.rushrally2.RushRally2Activity;
import melratec.rusdk.rucore.RuImageDownloader.RuDownloadImagesTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class RuImageDownloaderTest {
    /**
     * Listener calls arrive on the worker thread, so they go into a blocking queue that the test
     * polls with a timeout, in the order they were made.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final RuImageDownloader.RuImageDownloaderListener listener = new RuImageDownloader.RuImageDownloaderListener() {
        public void onDownloadImageSuccess(String url, int w, int h, byte[] data) {
            heard.add(url + " " + w + "x" + h + " " + data.length);
        }

        public void onDownloadImageFailure(String url, String error) {
            heard.add(url + " failed");
        }
    };

    /**
     * Writes a 2x2 bitmap as PNG and closes the stream, which also ends the HTTP response body.
     */
    private static void png(OutputStream out) throws IOException {
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    // stopTask returns once the worker has stopped, also while the main thread waits for it
    private static void stop(RuDownloadImagesTask task) throws Exception {
        // stopTask runs on its own daemon thread so that a hang fails the five-second join instead
        // of blocking the test runner.
        Thread game = new Thread(() -> RuImageDownloader.stopTask(task));
        game.setDaemon(true);
        game.start();
        game.join(5000);
        assertFalse(game.isAlive());
        // Polls for up to about one second, 100 rounds of 10 ms, idling the main looper each round
        // so that anything the task posted there can run and its status can reach FINISHED.
        for (int i = 0; i < 100 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void anImageFromTheServerArrivesScaledAsArgbBytes() throws Exception {
        Robolectric.buildActivity(RushRally2Activity.class).create();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the built-in HTTP server send a chunked body of any length,
            // ended when png() closes the stream.
            exchange.sendResponseHeaders(200, 0);
            png(exchange.getResponseBody());
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
        // The 2x2 PNG is scaled to the requested 4x3 and delivered as ARGB bytes: 4 × 3 pixels × 4
        // bytes = 48.
        RuDownloadImagesTask task = RuImageDownloader.startTask(listener, 4, 3);
        task.addImages(new String[] {url});
        try {
            assertEquals(url + " 4x3 48", heard.poll(10, SECONDS));
        } finally {
            stop(task);
            server.stop(0);
        }
    }

    @Test
    public void failedImagesAreReportedInOrderAndTheNextOneStillRuns() throws Exception {
        // With invalid data disallowed, Robolectric's BitmapFactory returns null for the text file
        // instead of a fake bitmap, so that file counts as a failure.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String dir = Files.createTempDirectory("img") + "/";
        png(new FileOutputStream(dir + "good.png"));
        Files.writeString(Path.of(dir + "text.png"), "no image");
        // Two failures come before a good image, to show that each failure is reported in order
        // and doesn't stop the next URL.
        String[] urls = {"file:" + dir + "missing.png", "file:" + dir + "text.png", "file:" + dir + "good.png"};
        RuDownloadImagesTask task = RuImageDownloader.startTask(listener, 2, 5);
        task.addImages(urls);
        try {
            assertEquals(urls[0] + " failed", heard.poll(10, SECONDS));
            assertEquals(urls[1] + " failed", heard.poll(10, SECONDS));
            // 2 × 5 pixels × 4 bytes = 40.
            assertEquals(urls[2] + " 2x5 40", heard.poll(10, SECONDS));
        } finally {
            stop(task);
        }
    }
}
