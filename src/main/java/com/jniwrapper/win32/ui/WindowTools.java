package com.jniwrapper.win32.ui;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.util.JAWT;
import com.jniwrapper.util.JAWT_DrawingSurface;
import com.jniwrapper.util.JAWT_DrawingSurfaceInfo;

import java.awt.Component;

/**
 * Helpers for the native windows of AWT components.
 */
public class WindowTools
{
    private WindowTools()
    {
    }

    /**
     * Returns the native window handle of <code>component</code>, taken from its JAWT drawing
     * surface: the HWND on Windows, the X drawable (window id) on X11. Both stand first in the
     * platform's drawing surface information structure.
     *
     * @return the handle, 0 if the component is not displayable or has no native surface
     */
    public static long getWindowHandle(Component component)
    {
        if (component == null || !component.isDisplayable())
        {
            return 0;
        }
        JAWT_DrawingSurface surface = JAWT.getDrawingSurface(component);
        // member 2 is the surface's lock function; it stays NULL when JAWT gave no surface
        if (((Pointer.Void) surface.getMember(2)).isNull())
        {
            return 0;
        }
        try
        {
            if ((surface.lock() & JAWT.JAWT_LOCK_ERROR) != 0)
            {
                return 0;
            }
            try
            {
                Pointer.Void drawable = new Pointer.Void();
                JAWT_DrawingSurfaceInfo info = new JAWT_DrawingSurfaceInfo(
                    new Structure(new Parameter[]{drawable, new Pointer.Void()}));
                Pointer infoPointer = new Pointer(info);
                surface.getDrawingSurfaceInfo(infoPointer);
                if (infoPointer.isNull())
                {
                    return 0;
                }
                long handle = drawable.getValue();
                surface.freeDrawingSurfaceInfo(infoPointer);
                return handle;
            }
            finally
            {
                surface.unlock();
            }
        }
        finally
        {
            JAWT.freeDrawingSurface(surface);
        }
    }
}
