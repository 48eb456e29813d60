package com.jniwrapper.util;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.Int;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

/**
 * <p>Wrapper for JAWT_DrawingSurfaceInfo structure.</p>
 * Wrapper for platform-specific structure that is returned from
 * JAWT_DrawingSurface method <code>getDrawingSurfaceInfo()</code>.
 * C analog is JAWT_DrawingSurfaceInfo structure.
 */
public class JAWT_DrawingSurfaceInfo extends Structure {
    /**
     * Pointer to the platform specific information structure.
     */
    private com.jniwrapper.Pointer platformInfoPointer;
    /**
     * Raw pointer field of the native structure.
     */
    private Pointer.Void drawableHandle = new Pointer.Void();
    /**
     * Bounds of the drawing surface.
     */
    private JAWT_Rectangle bounds = new JAWT_Rectangle();
    /**
     * Number of rectangles that comprise the clip region.
     */
    private Int clipSize = new Int();
    /**
     * Clip region as array of Rectangle structures.
     */
    private ComplexArray clipArray = new ComplexArray(new JAWT_Rectangle(), 0); 
    private ClipArrayPointer clipArrayPointer = new ClipArrayPointer();
    /**
     * Platform specific information
     */
    private Structure platformInfoStructure;

    /**
     * Constructs a JAWT_DrawingSurfaceInfo object which is the
     * representation of a JAWT_DrawingSurfaceInfo structure.
     * @param platformStructure structure containing platform specific
     * information for this drawing surface
     * @see #getPlatformInfo
     */
    public JAWT_DrawingSurfaceInfo(Structure platformStructure) {
        this.platformInfoPointer = new com.jniwrapper.Pointer(platformStructure);
        this.platformInfoStructure = platformStructure;
        init(new Parameter[] {
            platformInfoPointer, drawableHandle, bounds, clipSize, clipArrayPointer
        });
    }

    /**
     * Returns the bounds of the drawing surface.
     * @return a rectangle object representation of the bounds of this drawing surface
     */
    public JAWT_Rectangle getBounds() {
        return bounds;
    }

    /**
     * Returns the clip region of the drawing surface.
     * @return an array representation of the clip bounds of this drawing surface
     */
    public ComplexArray getClip() {
        return clipArray;
    }

    /**
     * Gets size of the clip region into the return value.
     * @return size of the clip region
     */
    public Int getClipSize() {
        return clipSize;
    }

    /**
     * Returns structure containing platform specific information. For example,
     * information respective to the Win32 graphics library is stored in a native
     * <code>structure</code> JAWT_Win32DrawingSurfaceInfo.
     * @return a structure containing platform specific information.
     */
    public Structure getPlatformInfo() {
        return platformInfoStructure;
    }

    /**
     * Internal class for processing clip array pointer since it is external.
     */
    class ClipArrayPointer extends ExternalArrayPointer {

        public ClipArrayPointer() {
            super(clipArray);
        }

        public void read(DataBuffer buffer, int position, boolean copyBuffer) throws MemoryAccessViolationException {
            super.read(buffer, position, copyBuffer);
            readArray((int)clipSize.getValue());
        }
    }

}
