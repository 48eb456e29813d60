/*
 * Logging facade whose getInstance builds an implementation by reflection when the static block
 * found one; otherwise it returns a single shared DefaultLogger.
 */
package com.jniwrapper.util;

import java.lang.reflect.Constructor;

public abstract class Logger {
    private static Constructor implConstructor = null;
    private static DefaultLogger fallbackLogger = new DefaultLogger();

    static {
        // Any failure, including a missing class, is swallowed and leaves implConstructor null, so
        // logging falls back without an error.
        try {
            // log4j-based implementation is used only when log4j is on the classpath
            Class.forName("org.apache.log4j.Logger");
            implConstructor = Class.forName("com.jniwrapper.util.e").getConstructor(
                    new Class[]{Class.class});
        } catch (Throwable e) {
        }
    }

    Logger() {
    }

    public abstract void info(Object message);

    public abstract void info(Object message, Throwable throwable);

    public abstract void warn(Object message);

    public abstract void warn(Object message, Throwable throwable);

    public abstract void debug(Object message);

    public abstract void debug(Object message, Throwable throwable);

    public abstract void error(Object message);

    public abstract void error(Object message, Throwable throwable);

    public abstract void fatal(Object message);

    public abstract void fatal(Object message, Throwable throwable);

    /**
     * Creates a new implementation on each call when one is available; if construction throws, the
     * shared fallback is returned, so the result is never null.
     */
    public static Logger getInstance(Class clazz) {
        if (implConstructor != null) {
            try {
                return (Logger) implConstructor.newInstance(new Object[]{clazz});
            } catch (Throwable e) {
            }
        }
        return fallbackLogger;
    }
}
