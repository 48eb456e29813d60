/*
 * Signals a native call that cannot be made or fails; the factory attaches a cause as a chained
 * cause, or keeps only its message when that constructor is unavailable.
 */
package com.jniwrapper;

/**
 * Thrown when a native function cannot be called or fails.
 */
public class FunctionExecutionException extends JNIWrapperException {
    protected FunctionExecutionException() {
    }

    public FunctionExecutionException(String message) {
        super(message);
    }

    protected FunctionExecutionException(Throwable cause) {
        super(cause);
    }

    public static FunctionExecutionException createFunctionExecutionException(Throwable cause) {
        if (isThrowableConstructorAvailable()) {
            return new FunctionExecutionException(cause);
        }
        // In this branch only the cause's message text survives, not its stack trace.
        return new FunctionExecutionException(cause.getMessage());
    }
}
