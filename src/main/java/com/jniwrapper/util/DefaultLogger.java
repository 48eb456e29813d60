/*
 * Writes warnings, errors and fatal messages to standard error as a level prefix followed by the
 * message. Info and debug messages are dropped because those methods are empty. Every method that
 * reports something goes through one private helper, which also prints the stack trace of any
 * throwable it is given.
 */
package com.jniwrapper.util;

/**
 * Logger used when log4j is not available: warnings and errors go to the standard error stream,
 * info and debug messages are dropped.
 */
class DefaultLogger extends Logger {

    DefaultLogger() {
    }

    public void info(Object message) {
    }

    public void info(Object message, Throwable throwable) {
    }

    public void warn(Object message) {
        log("WARN", message, null);
    }

    public void warn(Object message, Throwable throwable) {
        log("WARN", message, throwable);
    }

    public void debug(Object message) {
    }

    public void debug(Object message, Throwable throwable) {
    }

    public void error(Object message) {
        log("ERROR", message, null);
    }

    public void error(Object message, Throwable throwable) {
        log("ERROR", message, throwable);
    }

    public void fatal(Object message) {
        log("FATAL", message, null);
    }

    public void fatal(Object message, Throwable throwable) {
        log("FATAL", message, throwable);
    }

    /**
     * A null throwable means no stack trace is printed; printStackTrace also writes to standard
     * error, right after the message line.
     */
    private void log(String level, Object message, Throwable throwable) {
        System.err.println(level + ": " + message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
