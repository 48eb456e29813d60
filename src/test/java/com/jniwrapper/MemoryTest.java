/*
 * Exercises the memory layer and the platform queries. It covers the buffer class the factory
 * picks for the back end chosen by system property, typed reads and writes, resizing, buffers that
 * share an address or wrap a Java array, and the native type sizes. It also checks that the
 * resource collector releases resources on garbage collection and at JVM exit. The static block
 * runs TestSupport's setup first so the licence check passes and system libraries are found. Exit
 * behaviour is checked in a child JVM running ShutdownProbe, whose output is compared once that
 * JVM has ended.
 */
package com.jniwrapper;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class MemoryTest {
    static {
        TestSupport.init();
    }

    /** Run once per back end: the build runs this class again with each memory property set. */
    @Test
    public void buffersOfTheSelectedBackEnd() {
        DataBufferFactory factory = DataBufferFactory.getInstance();
        MemoryBuffer memory = factory.allocateMemoryBuffer(16);
        // The safe-memory property wins over the unsafe one; with neither set the default
        // allocated buffer is expected.
        String expected = System.getProperty(DataBufferFactory.PROPERTY_SAFEMEM) != null ? "NativeMemoryFactory"
                : System.getProperty(DataBufferFactory.PROPERTY_UNSAFE) != null ? "UnsafeMemoryBuffer" : "AllocatedMemoryBuffer";
        assertEquals(expected, memory.getClass().getSimpleName());

        memory.writeInt(0, 0x01020304);
        memory.writeShort(4, (short) -7);
        memory.writeByte(6, (byte) 9);
        memory.writeLong(8, 0x1122334455667788L);
        assertEquals(0x01020304, memory.readInt(0));
        assertEquals(-7, memory.readShort(4));
        assertEquals(9, memory.readByte(6));
        assertEquals(0x1122334455667788L, memory.readLong(8));
        // 0x01020304 is stored little-endian, so the byte at offset 0 is the lowest one, 4.
        assertEquals(4, memory.readByteArray(0, 1)[0]);

        memory.writePointer(8, 0x7f0012345678L);
        assertEquals(0x7f0012345678L, memory.readPointer(8));
        memory.writeCallbackReference(8, 0x7f00abcdef00L);
        assertEquals(0x7f00abcdef00L, memory.readCallbackReference(8));

        // Growing from 16 to 4096 bytes must keep what was written before, as the readInt at
        // offset 0 shows.
        memory.resize(4096);
        assertEquals(4096, memory.getLength());
        assertEquals(0x01020304, memory.readInt(0));

        // A second buffer over the same address: writing bytes 6 and 7 (source offset 1, length 2)
        // at offset 1 through it makes the first buffer read 4, 6, 7 and the untouched 1 of
        // 0x01020304.
        MemoryBuffer external = factory.createExternMemoryBuffer(memory.getHandle(), 16);
        assertEquals(memory.getHandle(), external.getHandle());
        external.writeByteArray(1, new byte[]{5, 6, 7}, 1, 2);
        byte[] read = new byte[4];
        memory.readByteArray(0, read, 0, 4);
        assertArrayEquals(new byte[]{4, 6, 7, 1}, read);

        byte[] array = new byte[16];
        DataBuffer arrayBuffer = factory.createArrayBuffer(array);
        // Pointers take 8 bytes here, so -2 fills offsets 0 to 7 and the int lands at array[8],
        // whose low byte 1 comes first in little-endian order.
        arrayBuffer.writePointer(0, -2L);
        arrayBuffer.writeInt(8, 1);
        assertEquals(-2L, arrayBuffer.readPointer(0));
        assertEquals(1, array[8]);
    }

    @Test
    public void collectorReleasesResourceOnceItsOwnerIsGarbage() throws Exception {
        final CountDownLatch released = new CountDownLatch(1);
        NativeResourceCollector.getInstance().addNativeResource(new Object(), new NativeResource() {
            public void release() {
                released.countDown();
            }
        });
        // Polls up to 100 rounds of 50 ms, calling System.gc between waits; the new Object owner
        // is unreachable right after registration, so a collection lets the collector release the
        // resource.
        for (int i = 0; i < 100 && !released.await(50, TimeUnit.MILLISECONDS); i++) {
            System.gc();
        }
        assertEquals(0, released.getCount());
    }

    @Test
    public void collectorRunsShutdownActionsAtExit() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The child JVM gets the same class path and library path so ShutdownProbe finds the
        // classes and the native bridge; stderr is merged, so a stack trace would also show up in
        // the compared text.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"), ShutdownProbe.class.getName())
                .redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder text = new StringBuilder();
        for (String line; (line = output.readLine()) != null;) {
            text.append(line).append('\n');
        }
        // Exit code 0 and exactly these lines: the removed action prints nothing, the kept action
        // prints before the resources are released.
        assertEquals(0, process.waitFor());
        // the newest first
        assertEquals("action ran\nreleased 2\nreleased 1\n", text.toString());
    }

    /** Registers a shutdown action and two resources whose owner stays reachable, then exits. */
    public static class ShutdownProbe {
        /**
         * Held in a static field so the owner stays reachable and garbage collection cannot
         * release the resources before exit.
         */
        static final Object OWNER = new Object();

        public static void main(String[] args) {
            NativeResourceCollector collector = NativeResourceCollector.getInstance();
            Runnable removed = new Runnable() {
                public void run() {
                    System.out.println("removed action ran");
                }
            };
            collector.addShutdownAction(removed);
            collector.addShutdownAction(new Runnable() {
                public void run() {
                    System.out.println("action ran");
                }
            });
            // Removing an action after registering it keeps it from running at exit.
            collector.removeShutdownAction(removed);
            for (int i = 1; i <= 2; i++) {
                final int n = i;
                collector.addNativeResource(OWNER, new NativeResource() {
                    public void release() {
                        System.out.println("released " + n);
                    }
                });
            }
        }
    }

    @Test
    public void platformFacts() {
        // The expected sizes describe 64-bit little-endian Linux: 8-byte pointers and longs,
        // 4-byte wide characters.
        assertEquals(8, PlatformContext.getPointerLength());
        assertEquals(4, PlatformContext.getWideCharLength());
        assertEquals(8, PlatformContext.getLongLength());
        assertEquals(4, PlatformContext.getIntLength());
        assertEquals(2, PlatformContext.getShortLength());
        assertEquals(4, PlatformContext.getFloatLength());
        assertEquals(8, PlatformContext.getDoubleLength());
        assertTrue(PlatformContext.getLongDoubleLength() >= 8);
        assertTrue(PlatformContext.isLittleEndian());
        assertEquals(8, PlatformContext.getParameterAlignment());
        // Parameters are padded to multiples of 8: 5 bytes round up to 8, 9 to 16.
        assertEquals(8, PlatformContext.getAlignedParameterLength(5));
        assertEquals(16, PlatformContext.getAlignedParameterLength(9));
        assertEquals(8, PlatformContext.getAlignedPointerLength());
        assertEquals(Function.CDECL_CALLING_CONVENTION, PlatformContext.getDefaultCallingConvention());

        assertEquals(1.5, PlatformContext.convertCFloatToDouble(PlatformContext.convertDoubleToCFloat(1.5)), 0);
        // The conversion yields the 4 little-endian bytes of a C float, so reading them as a
        // little-endian int must match Java's bits for 0.1f.
        assertEquals(Float.floatToIntBits(0.1f), java.nio.ByteBuffer.wrap(PlatformContext.convertDoubleToCFloat(0.1))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals(-2.75, PlatformContext.convertCDoubleToDouble(PlatformContext.convertDoubleToCDouble(-2.75)), 0);
        assertEquals(1e300, PlatformContext.convertCLongDoubleToDouble(PlatformContext.convertDoubleToCLongDouble(1e300)), 0);

        AnsiString ansi = new AnsiString("four");
        WideString wide = new WideString("three");
        Pointer.Void ansiAddress = new Pointer.Void();
        Pointer.Void wideAddress = new Pointer.Void();
        // asVoidPointer stores the native address of each string's buffer, which strlen and wcslen
        // then measure in characters: 4 and 5.
        new Pointer(ansi).asVoidPointer(ansiAddress);
        new Pointer(wide).asVoidPointer(wideAddress);
        assertEquals(4, PlatformContext.strlen(ansiAddress.getValue()));
        assertEquals(5, PlatformContext.wcslen(wideAddress.getValue()));
        assertEquals("four" + "three", ansi.getValue() + wide.getValue());
    }
}
