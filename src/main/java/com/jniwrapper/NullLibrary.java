/*
 * A Library named "null" whose getLibraryId returns 0.
 */
package com.jniwrapper;

class NullLibrary extends Library {

    public NullLibrary() {
        super("null");
    }

    int getLibraryId() {
        return 0;
    }
}
