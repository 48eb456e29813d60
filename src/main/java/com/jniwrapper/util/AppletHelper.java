package com.jniwrapper.util;

import com.jniwrapper.DefaultLibraryLoader;
import com.jniwrapper.NativeResourceCollector;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 
 * <p>Utility class for using JNIWrapper in Applets.</p>
 *
 */
public class AppletHelper {

    /**
     * 
     * <p>Singleton.</p>
     *
     */
    private static AppletHelper instance = new AppletHelper();

    /**
     * 
     * <p>Gets AppletHelper instance.</p>
     * @return AppletHelper instance.
     */
    public static AppletHelper getInstance() {
        return instance;
    }

    /**
     * <p>Sets AppletHelper instance.</p>
     * It may be used if a developer have his own AppletHelper.
     * @param instance AppletHelper instance
     */
    protected static void setInstance(AppletHelper instance) {
        AppletHelper.instance = instance;
    }

    /**
     * <p>Creates a helper for using JNIWrapper in Applets.</p>
     * 
     */
    protected AppletHelper() {
    }

    /**
     * <p>Loads native library from Applet's code base.</p>
     * @param applet Applet from which JNIWrapper native library is downloading.
     * @throws IOException I/O error has occurs
     */
    private void loadFromApplet(Applet applet) throws IOException {
        String spec = buildLibraryUrl(applet);
        loadLibrary(new URL(spec));
    }

    /**
     * <p>Builds URL of JNIWrapper native library in the Applet's code base.</p>
     * @param applet Applet from which JNIWrapper native library is downloading.
     * @return URL of JNIWrapper native library
     */
    private static String buildLibraryUrl(Applet applet) {
        StringBuffer url = new StringBuffer();
        String base = applet.getCodeBase().toString();
        url.append(base);
        if (!base.endsWith("/")) {
            url.append("/");
        }
        url.append(getLibraryFileName());
        return url.toString();
    }

    /**
     * <p>Loads JNIWrapper native library from specified address.</p>
     * @param url URL there JNIWrapper native library is located.
     * @throws IOException I/O error has occurs
     */
    private void loadLibrary(URL url) throws IOException {
        File lib = getLocalLibraryFile();
        download(url, lib);
        DefaultLibraryLoader.getInstance().addPath(lib.getParentFile());
    }

    /**
     * <p>Downloads file from specified URL.</p>
     * @param url URL from which a file is downloading
     * @param destination Destination file
     * @throws IOException I/O error has occurs
     */
    private void download(URL url, File destination) throws IOException {
        InputStream in = new BufferedInputStream(url.openStream());
        OutputStream out = new BufferedOutputStream(new FileOutputStream(destination));
        StreamUtils.copy(in, out, 1024);
        in.close();
        out.close();
    }

    /**
     * <p>Returns the native library file in a newly created directory
     * under the temporary directory.</p>
     */
    private File getLocalLibraryFile() throws IOException {
        File dir = File.createTempFile("jniwrap", "");
        if (!dir.delete() || !dir.mkdir()) {
            throw new IOException("Cannot create directory " + dir);
        }
        return new File(dir, getLibraryFileName());
    }

    /**
     * <p>Loads JNIWrapper library from Applet's code base.</p>
     * Calls this method from Applet.init().
     * @param applet Applet from which JNIWrapper library will be loaded
     * @throws IOException I/O error has occurs
     */
    public void init(Applet applet) throws IOException {
        loadFromApplet(applet);
    }

    /**
     * <p>Loads JNIWrapper library from URL.</p>
     * Calls this method from Applet.init().
     * @param url URL from which JNIWrapper library will be loaded
     * @throws IOException I/O error has occurs
     */
    public void init(URL url) throws IOException {
        loadLibrary(url);
    }

    /**
     * <p>Starts NativeResourceCollector.</p>
     * Calls this method from Applet.start(). <br>
     */
    public void start() {
        NativeResourceCollector.getInstance().start();
    }

    /**
     * <p>Stops NativeResourceCollector.</p>
     * Calls this method from Applet.stop(). <br>
     */
    public void stop() {
        NativeResourceCollector.getInstance().stop();
    }

    /**
     * <p>Gets name of JNIWrapper native library name.</p>
     * @return name of JNIWrapper native library file
     */
    private static String getLibraryFileName() {
        return System.mapLibraryName("jniwrap");
    }

}
