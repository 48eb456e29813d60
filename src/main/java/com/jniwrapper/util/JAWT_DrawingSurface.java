package com.jniwrapper.util;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

/**
 * <p>Structure mapping a structure used in JAWT native interface.</p>
 * This structure contains pointers to functions that allow native code to
 * lock and unlock access to drawing surface parts of a <code>Component</code> object.
 * In addition functions are provided to retrieve the drawing surface information.
 */

public class JAWT_DrawingSurface extends Structure {
    private Pointer.Void reservedPointer1 = new Pointer.Void();
    private Pointer.Void reservedPointer2 = new Pointer.Void();
    private Pointer.Void lockFn = new Pointer.Void();
    private Pointer.Void getInfoFn = new Pointer.Void();
    private Pointer.Void freeInfoFn = new Pointer.Void();
    private Pointer.Void unlockFn = new Pointer.Void();
    private com.jniwrapper.Pointer surfacePointer;

    /**
     * Constructs JAWT_DrawingSurface object.
     */
    JAWT_DrawingSurface() {
        init(new Parameter[] {reservedPointer1, reservedPointer2, lockFn, getInfoFn, freeInfoFn, unlockFn});
        this.surfacePointer = new com.jniwrapper.Pointer(this);
    }

    /**
     * Returns JAWT_DrawingSurface structure as pointer.
     * @return pointer to JAWT_DrawingSurface object.
     */
    Pointer getSurfacePointer() {
        return surfacePointer;
    }

    /**
     * Locks the surface of this drawing surface from being edited by another thread.
     * @return a bit mask consisting of some of the
     * <code>JAWT.JAWT_LOCK</code> constants:
     * <ul>
     * <li><code>JAWT_LOCK_ERROR</code></li>
     * <li><code>JAWT_LOCK_CLIP_CHANGED</code></li>
     * <li><code>JAWT_LOCK_BOUNDS_CHANGED</code></li>
     * <li><code>JAWT_LOCK_SURFACE_CHANGED</code></li>
     * </ul>
     */
    public int lock() {
        Int result = new Int();
        lockFn.asFunction().invoke(result, surfacePointer);
        return (int)result.getValue();
    }

    /**
     * Returns all available native drawable information about the target drawing surface.
     * Developers can retrieve a wrapper class as pointer for
     * JAWT_DrawingSurfaceinfo by using JAWT function
     * <code>getDrawingSurfaceInfo()</code> that is used
     * to retrieve information about a target drawing surface
     * once the drawing surface has been locked. The information is wrapped in a
     * JAWT_DrawingSurfaceInfo structure.
     * @param info - a wrapper for JAWT_DrawingSurfaceInfo
     */
    public void getDrawingSurfaceInfo(Pointer info) {
        getInfoFn.asFunction().invoke(info, surfacePointer);
    }    

    /**
     * Frees the JAWT_DrawingSurfaceInfo structure
     * that was allocated in <code>getDrawingSurfaceInfo()</code>.
     * @param info JAWT_DrawingSurfaceInfo to free.
     * @see #getDrawingSurfaceInfo
     */
    public void freeDrawingSurfaceInfo(Pointer info) {
        freeInfoFn.asFunction().invoke(null, info);
    }      

    /**
     * Unlocks this drawing surface.
     * @see #lock
     */
    public void unlock() {
        unlockFn.asFunction().invoke(null, surfacePointer);
    }

}
