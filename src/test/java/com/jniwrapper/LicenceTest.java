/*
 * Checks what happens when nothing marks the licence valid. A libc call with plain values still
 * works. The first native memory buffer fails while its class is initialised and prints where the
 * licence file is expected. Later calls that need native memory keep failing.
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;

/** Runs in JVMs of their own (default and unsafe back ends), without a licence file: the build excludes it from the other tests. */
public class LicenceTest {

    @Test
    public void withoutLicenceTheFirstUseOfNativeMemoryFails() {
        Int absolute = new Int();
        Library libc = new Library("libc.so.6");
        // Loading from an explicit folder avoids touching TestSupport, whose static block would
        // mark the licence valid; the folder name follows os.arch, aarch64 or else x86_64.
        libc.load(new File("/usr/lib/" + ("aarch64".equals(System.getProperty("os.arch")) ? "aarch64" : "x86_64") + "-linux-gnu"));
        libc.getFunction("abs").invoke(absolute, new Int(-3));
        assertEquals("calls with plain values need no native memory", 3, absolute.getValue());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so the licence message printed during the failed
        // initialisation can be checked; finally restores it even when fail() throws.
        System.setOut(new PrintStream(printed, true));
        try {
            LongInt block = new LongInt();
            libc.getFunction("malloc").invoke(block, new Int(4));
            // Writing to a buffer over the malloc'd block is the first use of native memory, so
            // the failure surfaces here as ExceptionInInitializerError.
            DataBufferFactory.getInstance().createExternMemoryBuffer(block.getValue(), 4).writeInt(0, 1);
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof FunctionExecutionException);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("license not found."));
        assertTrue(printed.toString().contains("A valid license file is expected in the following folder: "
                + new File("target/native").getAbsolutePath()));

        try {
            // AnsiString needs native memory; once a class initialiser has failed, the JVM answers
            // each later use of that class with NoClassDefFoundError.
            libc.getFunction("strlen").invoke(absolute, new AnsiString("no licence"));
            fail();
        } catch (NoClassDefFoundError e) {
            // native memory stays unusable
        }
    }
}
