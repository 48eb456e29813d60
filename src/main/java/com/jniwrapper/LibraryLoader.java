package com.jniwrapper;

import java.io.File;

/**
 * Finds shared libraries and loads native code for the JVM.
 */
public interface LibraryLoader {
    /**
     * Returns the file of the named library, or null if it is not found.
     */
    File findLibrary(String libraryName);

    /**
     * Loads the named library into the JVM.
     */
    void loadLibrary(String libraryName);
}
