/*
 * Downloads zipped html5 surveys, unpacks them into private app storage and turns a cached survey
 * into an intent for a new instance. registerResource queues a URL unless it is already queued,
 * already recorded in Html5ResourceDb or already present on disk. A CacheThread takes URLs from
 * the shared queue, fetches https URLs, extracts the zip into a temporary directory, renames it to
 * a directory named from the URL's hash and only then records the URL-to-directory mapping.
 * newSurveyIntent looks up that mapping and asks Html5InstanceTracker for an instance. getInstance
 * must run before startup, and startup before shutDown.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.Context;
import android.content.Intent;

import com.ralvetor.mobile_performance.client.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Html5Manager {

    private Context mContext;

    private static Html5Manager sInstance = null;

    // DB abstractions
    private static Html5ResourceDb sResource = null;
    /**
     * Static collaborators set on the first getInstance call and also used by CacheThread.
     */
    private static Html5InstanceTracker sTracker = null;

    // ------------ Caching mechanism --------------------
    private static CacheThread sCacheThread = null;
    /**
     * URLs waiting for download, filled by registerResource, drained by CacheThread and cleared
     * when that thread is interrupted.
     */
    private static final LinkedBlockingQueue<String> sCacheRequest = new LinkedBlockingQueue<String>();

    private Html5Manager(Context context) {
        mContext = context;
    }

    //  ---------------------- Singleton accessor ----------------------------
    public static synchronized Html5Manager getInstance(Context context){
        if (sInstance == null) {
            sInstance = new Html5Manager(context);
            sResource = new Html5ResourceDb(context);
            sTracker = Html5InstanceTracker.getInstance(context);
        }
        return sInstance;
    }

    // --------------- Management interface --------------------------
    public synchronized void unregisterResources() {
        Log.d("IQAgent", "Html5 Removing old resources");
        sTracker.deleteEverything();
        sResource.removeAllDirectories();
        recursiveDelete(mContext.getDir("html5", Context.MODE_PRIVATE));
        Log.d("IQAgent", "Html5 Resource removal complete");
    }

    public synchronized void registerResource(String url) {

        Log.d("IQAgent", "Html5Manager register request for:" + url);
        // Three checks avoid a second download: the URL is still waiting in the queue, the URL is
        // already mapped in the database, or its target directory already exists.
        if (sCacheRequest.contains(url)) {
            Log.d("IQAgent", "Html5 resource " + url + " already queued for Caching");
        } else if (sResource.getDirectory(url) != null) {
            Log.d("IQAgent", "Html5 resource " + url + " previously stored");
        } else {
            try {
                if (!urlCacheLocation(url).exists()){
                    Log.d("IQAgent", "Sending Cache request for " + url);
                    // The default LinkedBlockingQueue has no practical capacity limit, so put does
                    // not wait for space here.
                    sCacheRequest.put(url);
                }
            } catch (InterruptedException ie) {
                Log.d("IQAgent", "Cache request for " + url +" interrupted", ie);
            }
        }
    }

    /**
     * The directory name is the hex form of the URL's hashCode. A hashCode of 255 gives "ff", and
     * -1 gives "ffffffff".
     */
    private File urlCacheLocation(String url) {
        File cacheDir = mContext.getDir("html5", Context.MODE_PRIVATE);
        File outDir = new File(cacheDir, Integer.toHexString(url.hashCode()));
        return outDir;
    }

    //
    //  This bit is all about caching from a URL
    //
    private static void startCacheThread() {
        // The inner thread needs an enclosing object, so getInstance must have run before startup.
        sCacheThread = sInstance.new CacheThread();
        sCacheThread.start();
    }

    private static void stopCacheThread() {
        // Calling shutDown before any startup ends here with a RuntimeException.
        if (sCacheThread == null) {
            throw new RuntimeException("stopCacheThread called without startCacheThread()");
        }
        // The thread stops at its next take. A download in progress finishes first, and take then
        // throws because the interrupt status is already set.
        sCacheThread.interrupt();
    }

    public synchronized void startup() {
        startCacheThread();
    }

    public synchronized void shutDown() {
        Log.d("IQAgent", "Shutting down Html5 cache thread");
        stopCacheThread();
    }

// File operations that report failure by throwing an IOException.
    protected static void renameToWithException(File f, File t) throws
            IOException {
        // renameTo only reports failure as false; turning that into an IOException sends unZip
        // into its cleanup path.
        if (!f.renameTo(t)){
            throw new IOException("Directory rename failure:"+f.getPath());
        }
    }

    protected static void mkdirsWithException(File t) throws
            IOException {
        // File.mkdirs also returns false when the directory already exists, so an existing path
        // raises the exception too.
        if (!t.mkdirs()){
            throw new IOException("Directory creation failure:"+t.getPath());
        }
    }

    /**
     * Null is ignored, and a failing close is logged, not thrown.
     */
    protected static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException oops) {
                Log.d("IQAgent", "Html5 close failed", oops);
            }
        }
    }

    protected static void recursiveDelete(File path){
        if (path.exists()){
            if (path.isDirectory()){
                // Children go first because File.delete fails on a directory that is not empty.
                for(File f : path.listFiles()){
                    recursiveDelete(f);
                }
            }
            if (!path.delete()){
                Log.d("IQAgent", "Html5 cleanup failed on:"+path.toString());
            }
        }
    }


    // #####################################################################
    //
    //  ------------- This custom thread does the caching -------------------
    //
    // #####################################################################

    private class CacheThread extends Thread {

        @Override
        public void run() {
            try {
                for(;;) {
                    Log.d("IQAgent", "CacheThread for Html5 ready to consume");
                    // take blocks until a URL is queued, and each URL is fully handled before the
                    // next is taken.
                    consume(sCacheRequest.take());
                    Log.d("IQAgent", "CacheThread for Html5 consumption complete");
                }
            }
            catch (InterruptedException e) {
                Log.d("IQAgent", "CacheThread.run() interrupted", e);
                // URLs still queued at shutdown are dropped and must be registered again after a
                // later startup.
                sCacheRequest.clear();
            }
        }


        /**
         * Streams the HTTP response body straight into unZip. An IOException is logged and passed
         * on to consume.
         */
        public void httpGetResponse(String urlstr) throws IOException {
            URL url = new URL(urlstr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection == null) {
                throw new IOException("Html5 no response");
            }
            try {
                File outDir = urlCacheLocation(urlstr);
                Log.d("IQAgent", "CacheThread Loading Html5:" + urlstr + " to:" + outDir.getPath());
                // Load into temporary directory and then rename.
                unZip(urlConnection.getInputStream(),outDir);
                // The mapping is written only after a complete extraction. A failed download
                // leaves no row and no target directory, so registerResource can queue the URL
                // again.
                sResource.setDirectory(urlstr, outDir.getAbsolutePath());
                Log.d("IQAgent","CacheThread file unzipped");
            }
            catch(IOException e){
                Log.d("IQAgent","IOException in httpGetResponse(): " + e.getMessage());
                throw e;
            }
            finally {
                // Runs on success and failure alike, releasing the connection.
                urlConnection.disconnect();
            }
        }

        /**
         * Only https URLs are fetched. An IOException is logged here so one failed URL does not
         * end the thread loop.
         */
        public void consume(String urlstr) {
            // Only https urls are fetched and cached.
            if (urlstr.startsWith("https://")) {
                try {
                    Log.d("IQAgent", "CacheThread doing get");
                    httpGetResponse(urlstr);
                    Log.d("IQAgent", "CacheThread get complete");
                } catch (IOException e) {
                    Log.d("IQAgent", "IOException executing get for:" + urlstr);
                }
            } else {
                Log.d("IQAgent", "Html5 url did not start with https://:");
            }
        }

        // Rejects zip entry names that would resolve outside the extraction directory.
        private void checkEntryPath(File baseDir, String name) throws IOException {
            // The trailing separator keeps a sibling such as "/d/x-temp2" from passing. With base
            // "/d/x-temp", entry "../y" resolves to "/d/y" and is rejected.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (!new File(baseDir, name).getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Zip entry outside target:" + name);
            }
        }

        // unZip:
        //
        //  target directory is NOT created; the zip is extracted into a temporary
        //  directory which is then renamed to the target directory.
        //  Directories within the zip file are created as they are encountered. These
        //  correspond to the zipped relative path.
        //
        private void unZip(InputStream in, File targetDir) throws IOException {
            ZipInputStream zin = null;
            // A target of "/app/html5/ff" is extracted into "/app/html5/ff-temp".
            File tempDir = new File(targetDir.getPath() + "-temp");

            try {
                zin = new ZipInputStream(in);
                mkdirsWithException(tempDir);
                byte[] buffer = new byte[2048];
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // Checked before anything is created for the entry.
                    checkEntryPath(tempDir, ze.getName());
                    if (ze.isDirectory()) {
                        File f = new File(tempDir, ze.getName());
                        mkdirsWithException(f);
                        Log.d("IQAgent", "New Directory:" + f.getPath());
                    } else {
                        String outName = ze.getName();
                        // Creates parent directories for files whose directory entries did not
                        // come first in the zip; the result of mkdirs is not checked here.
                        new File(tempDir, outName).getParentFile().mkdirs();
                        BufferedOutputStream bout = new BufferedOutputStream(
                                new FileOutputStream(tempDir + "/" + outName), buffer.length);
                        try {
                            Log.d("IQAgent", "New File start:" + outName);

                            // Read until the end of the entry rather than relying on the entry size.
                            int size = 0;
                            // ZipInputStream.read returns -1 at the end of the current entry, so
                            // the loop copies exactly one entry.
                            while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                                bout.write(buffer, 0, size);
                            }
                            zin.closeEntry();
                            bout.flush();
                        } finally {
                            close(bout);
                        }
                    }
                }
                // Renaming comes last, so the target directory appears only with every entry
                // written.
                renameToWithException(tempDir,targetDir);
            }
            catch(IOException e){
                Log.d("IQAgent","Unzip io exception", e);
                // Any failure removes the partial temp directory and raises a new IOException
                // naming the target; the cause is only logged.
                recursiveDelete(tempDir);
                throw new IOException("Zip extraction failure:"+targetDir);
            }
            finally {
                // Closing the ZipInputStream also closes the connection's input stream it wraps.
                close(zin);
            }
        }

    }

    // #######################################################################
    //            End of Caching
    // #######################################################################


    public Intent newSurveyIntent(String url) {
        // Returns null when the URL has no cached directory, when newInstance rejects it, or when
        // checkChance declines. In the last case the just-created instance data is deleted.
        Intent result = null;
        String location = sResource.getDirectory(url);
        long token = location == null ? Html5Instance.INVALIDINSTANCE : sTracker.newInstance(location, url);
        if (token != Html5Instance.INVALIDINSTANCE){
            Html5Instance tempInst = new Html5Instance(mContext,token);
            if (tempInst.checkChance()){
                result = sTracker.getSurveyIntent(token);
            }
            else {
                tempInst.deleteInstanceData();
            }
        }
        else {
            Log.d("IQAgent", "Html5 uncached survey triggered:"+url);
        }
        return result;
    }

    /**
     * True once the cache thread has recorded a directory for this URL.
     */
    public boolean previouslyCached(String url) {
        return sResource.getDirectory(url) != null;
    }
}
