package com.jniwrapper;

/**
 * Thrown when a shared library has no variable of the requested name.
 */
public class NoSuchVariableException extends JNIWrapperException {
    public NoSuchVariableException(String message) {
        super(message);
    }
}
