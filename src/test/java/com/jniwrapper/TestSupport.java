package com.jniwrapper;

import java.io.File;

/**
 * Test helper: lets the tests run behind the licence check, and puts the system library folder
 * on the library search path, so that libc and libm are found by name.
 */
public final class TestSupport {
    public static final File SYSTEM_LIBRARIES = new File("/usr/lib/"
            + ("aarch64".equals(System.getProperty("os.arch")) ? "aarch64" : "x86_64") + "-linux-gnu");

    static {
        LicenseChecker.licenseValid = true;
        DefaultLibraryLoader.getInstance().addPath(SYSTEM_LIBRARIES);
    }

    private TestSupport() {
    }

    public static void init() {
    }

    public static Library libc() {
        init();
        return new Library("libc.so.6");
    }

    public static Library libm() {
        init();
        return new Library("libm.so.6");
    }

    public static Library testlib() {
        init();
        return new Library("testlib");
    }
}
