/*
 * Checks that AppletHelper copies the native bridge from a URL into a temporary directory and that
 * the library loader finds and loads that copy. After that, native calls work. After start, stop
 * and start again, the resource collector still releases resources whose owners were collected.
 */
package com.jniwrapper.util;

import static org.junit.Assert.*;

import com.jniwrapper.DefaultLibraryLoader;
import com.jniwrapper.Library;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.PlatformContext;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** Runs in a JVM of its own, without the bridge on java.library.path. */
public class AppletHelperTest {

    @Test
    public void bridgeFetchedFromUrlIsLoadedFromItsCopy() throws Exception {
        File bridge = new File("target/native/libjniwrap.so").getAbsoluteFile();
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // One second of slack lets a directory whose time stamp is rounded down still count as
        // new.
        long before = System.currentTimeMillis() - 1000;

        AppletHelper helper = AppletHelper.getInstance();
        helper.init(bridge.toURI().toURL());

        File copy = null;
        // Picks a temp directory with the jniwrap prefix that changed since the start and holds
        // the library; if several match, the last one listed is kept.
        for (File dir : tmp.listFiles()) {
            File candidate = new File(dir, "libjniwrap.so");
            if (dir.getName().startsWith("jniwrap") && dir.lastModified() >= before && candidate.isFile()) {
                copy = candidate;
            }
        }
        assertNotNull(copy);
        assertArrayEquals(Files.readAllBytes(bridge.toPath()), Files.readAllBytes(copy.toPath()));
        // this JVM has no bridge on java.library.path: the downloaded copy is the one found and loaded
        assertEquals(copy, DefaultLibraryLoader.getInstance().findLibrary("jniwrap"));
        Library.ensureNativeCode();
        assertEquals(8, PlatformContext.getPointerLength());
        helper.start();
        helper.stop();
        helper.start();
        // an applet visited again: the collector releases again
        final AtomicInteger released = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            // Each owner is a new unreachable Object, so both resources become releasable; the
            // loop allows up to 100 rounds of 20 ms.
            NativeResourceCollector.getInstance().addNativeResource(new Object(), () -> released.incrementAndGet());
        }
        for (int i = 0; i < 100 && released.get() < 2; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(2, released.get());
    }
}
