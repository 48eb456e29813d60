package com.jniwrapper;

/**
 * Thrown when native memory cannot be read or written.
 */
public class MemoryAccessViolationException extends JNIWrapperException {
    public MemoryAccessViolationException(String message) {
        super(message);
    }
}
