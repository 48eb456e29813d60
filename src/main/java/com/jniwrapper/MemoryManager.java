/*
 * Gives static access to native memory blocks: allocation, release, resizing, and wrapping an
 * address and length as a ByteBuffer. The static initializer loads the native code and constructs
 * a LicenseChecker before any of these native methods can run.
 */
package com.jniwrapper;

import java.nio.ByteBuffer;

final class MemoryManager {
    static {
        Library.ensureNativeCode();
        new LicenseChecker();
    }


    protected MemoryManager() {
    }

    static native ByteBuffer createBuffer(long ptr, int len);

    static native long alloc(int len);

    static native void free(long ptr);

    static native long realloc(long ptr, int len);

}
