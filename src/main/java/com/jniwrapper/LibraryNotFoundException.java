package com.jniwrapper;

/**
 * Thrown when a shared library cannot be found or loaded.
 */
public class LibraryNotFoundException extends JNIWrapperException {
    public LibraryNotFoundException(String message) {
        super(message);
    }
}
