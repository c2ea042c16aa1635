/*
 * Reports failures to a remote form endpoint: as the process's uncaught-exception handler it
 * uploads the crash trace and then forwards the exception to the handler it replaced, and its
 * static helpers let other code upload a handled exception or a formatted log line. Every path
 * ends in sendToServer, which form-encodes the package string, device model, SDK level and text,
 * and posts them on a worker thread while the caller waits.
 */
package net.jalsaza.objs;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.jalsaza.math.atomUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads stack traces of uncaught exceptions to the server,
 * then passes them on to the previous default handler.
 */
public class CalcExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CalcExceptionHandler";
    /**
     * Static and shared by every upload path, so instance and static senders all post to the same
     * endpoint.
     */
    private static String _url = "http://crash-reports.example/scripts/php/uploadStackTrace.php";
    private String _package = null;
    private Thread.UncaughtExceptionHandler _defaultUEH;

    public CalcExceptionHandler(String PackageName) {
        _package = PackageName;
        // Captured once at construction, so an instance must be created before it is installed as
        // the default handler, or it would chain to itself.
        _defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        atomUtils.logDebug(TAG, "uncaughtException(): starting new Uncaught Exception handler...");
        String stackTrace = exceptionToString(ex);
        // The upload finishes or fails before the previous handler gets the exception.
        sendToServer(_package, stackTrace);
        _defaultUEH.uncaughtException(thread, ex);
    }

    /**
     * printStackTrace writes the full trace, including any "Caused by" chain, into the
     * StringWriter; the text is read before the writer is closed.
     */
    public static String exceptionToString(Throwable e) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        return stacktrace;
    }

    /**
     * Posts four form fields: package, model, sdk and stacktrace. Any IO, runtime or interrupt
     * failure is printed and swallowed, so callers on the crash path always continue.
     */
    private static void sendToServer(String Package, String StackTrace) {
        String currModel = android.os.Build.MODEL;
        // SDK level as a decimal string, e.g. 19 becomes "19".
        String currVer = String.format("%d", android.os.Build.VERSION.SDK_INT);

        // Create a new HttpClient and Post Header
        final DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost(_url);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("package", Package));
        nvps.add(new BasicNameValuePair("model", currModel));
        nvps.add(new BasicNameValuePair("sdk", currVer));
        nvps.add(new BasicNameValuePair("stacktrace", StackTrace));

        try {
            atomUtils.logDebug(TAG, "sendToServer(): Uploading stack trace to the server...");
            // UTF-8 form encoding; an encoding failure is an IOException and lands in the outer
            // catch before any thread starts.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            // Android refuses the network on the main thread, where most crashes happen, so the
            // post runs on a thread of its own while the caller waits for it.
            Thread upload = new Thread(new Runnable() {
                public void run() {
                    try {
                        httpClient.execute(httpPost);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so the connection manager is released whether the post
                        // succeeded or threw.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            });
            upload.start();
            // Blocks the caller until the upload thread ends; an interrupt drops into the catch
            // and returns without waiting further.
            upload.join();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * For exceptions that were caught; a null context or exception sends nothing, and the package
     * field carries CalcHandler's package info rather than a bare name.
     */
    public static void sendStackTraceToServer(Context context, Exception e) {
        if (context == null || e == null) return;
        String packageInfo = CalcHandler.getPackageInfo(context);
        String stackTrace = exceptionToString(e);
        sendToServer(packageInfo, stackTrace);
    }

    public static void sendLogToServer(Context context, String fmt, Object... args) {
        if (context == null || fmt == null) return;
        String packageInfo = CalcHandler.getPackageInfo(context);
        // A format string that does not match args throws from String.format here, before anything
        // is sent.
        String message = String.format(fmt, args);
        sendToServer(packageInfo, message);
    }
}
