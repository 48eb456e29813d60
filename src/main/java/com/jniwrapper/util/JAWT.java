package com.jniwrapper.util;

import com.jniwrapper.Library;
import com.jniwrapper.NullBuffer;
import com.jniwrapper.Pointer;

import java.awt.Component;

/**
 * <p>Wrapper class for Java AWT Native Interface.</p>
 * The Java AWT Native Interface (JAWT) is a native interface for performing
 * low-level operations in AWT components.
 */
public class JAWT {
    /**
     * Specifies that an error occurred.
     */
    public static final int JAWT_LOCK_ERROR           = 0x00000001;

    /**
     * Specifies that the clipping bounds have changed.
     */
    public static final int JAWT_LOCK_CLIP_CHANGED    = 0x00000002;

    /**
     * Specifies that the bounds of the surface changed.
     */
    public static final int JAWT_LOCK_BOUNDS_CHANGED  = 0x00000004;

    /**
     * Specifies that the surface changed.
     */
    public static final int JAWT_LOCK_SURFACE_CHANGED = 0x00000008;

    static {
        Library.ensureNativeCode();
    }

    /**
     * <p>Determines whether the JDK 1.4 JAWT methods are available in the current JDK.</p>
     */
    public static final boolean JDK_1_4;

    static {
        boolean isJDK14 = false;
        try {
            Class.forName("java.nio.Buffer");
            isJDK14 = true;
        } catch (ClassNotFoundException e) { }
        JDK_1_4 = isJDK14;
    }

    private JAWT() {
    }

    /**
     * <p> Returns a drawing surface from an AWT component.</p>
     * The native drawing surface pointer is read into the created
     * JAWT_DrawingSurface structure.
     * @param component AWT component to get the drawing surface from
     * @return created drawing surface structure
     */
    public static JAWT_DrawingSurface getDrawingSurface(Component component) {
        JAWT_DrawingSurface ds = new JAWT_DrawingSurface();
        PointerBuffer buffer = new PointerBuffer();
        buffer.pointer = doGetDrawingSurface(component);
        ds.getSurfacePointer().read(buffer, 0, false);
        return ds;
    }

    /**
     * JAWT native implementation for getting drawing surface from AWT component.
     * @param component AWT component from which drawing surface will be retrieved
     * @return native pointer to drawing surface
     */
    private static native long doGetDrawingSurface(Component component);

    /**
     * Frees the native drawing surface information.<br>
     * This method should be called after <code>getDrawingSurface()</code>
     * when the drawing surface representation is no longer needed.
     * @param ds surface
     * @see #getDrawingSurface
     */
    public static void freeDrawingSurface(JAWT_DrawingSurface ds) {
        PointerBuffer buffer = new PointerBuffer();
        ds.getSurfacePointer().write(buffer, 0, false);
        doFreeDrawingSurface(buffer.pointer);
    }

    private static native void doFreeDrawingSurface(long pointer);

    /**
     * <p>Waits until the AWT lock can be acquired and then locks AWT. </p>
     */
    public static void lockAWT() {
        if (!JDK_1_4) {
            throw new UnsupportedOperationException("lockAWT is supported only since JDK 1.4");
        }
        doLockAWT();
    }

    /**
     * JAWT implementation for locking AWT.
     */
    private static native void doLockAWT();

    /**
     * <p>Unlocks AWT.</p>
     * This method must be called after locking AWT with
     * <code>lockAWT()</code> or <code>lock()</code> methods of JAWT_DrawingSurface.
     */
    public static void unlockAWT() {
        if (!JDK_1_4) {
            throw new UnsupportedOperationException("unlockAWT is supported only since JDK 1.4");
        }
        doUnlockAWT();
    }

    /**
     * JAWT implementation for unlock AWT.
     */
    private static native void doUnlockAWT();

    /**
     * Returns a component from a platform-specific drawable handler.
     * A platform-specific drawable handle can be either an <code>HWND</code>
     * (Windows) or an <code>Drawable</code> (X). This method will not
     * perform any validation of the handle.
     * @param drawable - a platform-specific drawable
     * @return AWT component associated with specified handle or null
     * if no such component exists.
     */
    public static Component getComponentFromHandle(Pointer.Void drawable) {
        if (!JDK_1_4) {
            throw new UnsupportedOperationException("getComponentFromHandle is supported only since JDK 1.4");
        }
        return doGetComponentFromHandle(drawable.getValue());
    }

    /**
     * Returns a component from a platform-specific drawable handler.
     * @param drawable - a platform-specific drawable
     * @return AWT component associated with specified handle or null
     * if no such component exists.
     */
    private static native Component doGetComponentFromHandle(long drawable);

    /**
     * Internal class for processing pointers.
     */
    private static class PointerBuffer extends NullBuffer {
        long pointer;

        public void writePointer(int position, long value) {
            assertZero(position);
            pointer = value;
        }

        public long readPointer(int position) {
            assertZero(position);
            return pointer;
        }
    }
}
