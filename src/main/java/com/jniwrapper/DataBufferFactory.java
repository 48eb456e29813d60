/*
 * Chooses one concrete buffer factory class when the class loads, based on two system properties
 * and whether java.nio exists, creates it by reflection and returns that single instance from
 * getInstance. The chosen subclass supplies the abstract methods that wrap byte arrays, allocate
 * memory blocks and wrap external addresses.
 */
package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Creates jniwrapper data buffer objects.
 */
public abstract class DataBufferFactory {
    private static final Logger logger = Logger.getInstance(DataBufferFactory.class);
    public static final String PROPERTY_UNSAFE = "com.jniwrapper.useunsafe";
    public static final String PROPERTY_SAFEMEM = "com.jniwrapper.safemem";


    private static DataBufferFactory instance;

    static {
        // This is the default choice. The later checks run in order, so a set PROPERTY_SAFEMEM or
        // a missing ByteBuffer overrides even a choice made by PROPERTY_UNSAFE.
        String className = "com.jniwrapper.BufferFactory14";
        if (isPropertySet(PROPERTY_UNSAFE)) {
            // The class switches only if sun.misc.Unsafe can be loaded; any failure is swallowed
            // and the current choice stays.
            try {
                Class.forName("sun.misc.Unsafe");
                className = "com.jniwrapper.BufferFactory14Unsafe";
            } catch (Exception e) {
            }
        }
        if (isPropertySet(PROPERTY_SAFEMEM)) {
            className = "com.jniwrapper.BufferFactory13";
        }
        try {
            // Without java.nio.ByteBuffer the BufferFactory13 class is used whatever the
            // properties say.
            Class.forName("java.nio.ByteBuffer");
        } catch (ClassNotFoundException e) {
            className = "com.jniwrapper.BufferFactory13";
        }
        try {
            // An exception here aborts static initialization, so later uses of this class fail
            // instead of seeing a null instance.
            instance = (DataBufferFactory) Class.forName(className).newInstance();
        } catch (Exception e) {
            logger.error("", e);
            throw new IllegalStateException("Cannot load required factory class: " + className);
        }
    }

    /**
     * Only presence is tested, so a property set to any value, even "false", counts as set. The
     * lookup runs inside doPrivileged.
     */
    private static boolean isPropertySet(final String propertyName) {
        return ((Boolean) AccessController.doPrivileged(
                new PrivilegedAction() {
                    private final String name = propertyName;

                    public Object run() {
                        return new Boolean(System.getProperty(name) != null);
                    }
                }
        )).booleanValue();
    }

    /**
     * Creates an instance of <code>DataBufferFactory</code> object.
     */
    protected DataBufferFactory() {
    }

    /**
     * Returns an instance of a <code>DataBufferFactory</code> object.
     * @return the instance of a <code>DataBufferFactory</code> object.
     */
    public static DataBufferFactory getInstance() {
        return instance;
    }

    /**
     * Creates an <code>DataBuffer</code> object over the existing
     * array of bytes.
     * @return <code>DataBuffer</code> object over the existing array of bytes.
     */
    public abstract DataBuffer createArrayBuffer(byte[] data);

    public abstract MemoryBuffer allocateMemoryBuffer(int blockByteSize);

    public abstract MemoryBuffer createExternMemoryBuffer(long ptr, int length);
}
