package com.jniwrapper;

/**
 * This exception is used to report internal JNIWrapper exceptions
 */
public class JNIWrapperException extends RuntimeException {
    private static boolean throwableConstructorAvailable = false;

    static {
        checkThrowableConstructor();
    }

    private static void checkThrowableConstructor() {
        try {
            RuntimeException.class.getDeclaredConstructor(Throwable.class);
            throwableConstructorAvailable = true;
        }
        catch (NoSuchMethodException ex) {
            throwableConstructorAvailable = false;
        }
    }

    public JNIWrapperException() {
    }

    public JNIWrapperException(String message) {
        super(message);
    }

    protected JNIWrapperException(Throwable cause) {
        super(cause);
    }

    /**
     * Checks if constructor "RuntimeException(Throwable cause)" of superclass exists.
     *
     * @return true if the constructor exists
     */
    protected static boolean isThrowableConstructorAvailable() {
        return throwableConstructorAvailable;
    }

    /**
     * Throws new JNIWrapperException with the selected cause.
     *
     * @param cause exception cause
     */
    public static void throwException(Throwable cause) {
        throw createException(cause);
    }

    /**
     * Creates new JNIWrapperException with the specified cause.
     *
     * @param cause exception cause
     * @return the exception
     */
    public static JNIWrapperException createException(Throwable cause) {
        JNIWrapperException ie;
        if (isThrowableConstructorAvailable()) {
            ie = new JNIWrapperException(cause);
        }
        else {
            ie = new JNIWrapperException(cause.getMessage());
        }
        return ie;
    }
}
