package com.jniwrapper.win32.gdi;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.WinFunctionCache;

/**
 * Device context handle (HDC), over gdi32's device context functions.
 */
public class DC extends Handle
{
    private static final WinFunctionCache gdi32 = new WinFunctionCache("gdi32");

    public DC()
    {
    }

    public DC(long value)
    {
        super(value);
    }

    /**
     * Implements <code>GetDeviceCaps(HDC, int)</code>.
     *
     * @param index the capability, e.g. 88 (LOGPIXELSX) or 90 (LOGPIXELSY)
     * @return the value of the capability
     */
    public int getDeviceCaps(int index)
    {
        Int result = new Int();
        gdi32.getFunction("GetDeviceCaps").invoke(result, this, new Int(index));
        return (int) result.getValue();
    }

    /**
     * Implements <code>IntersectClipRect(HDC, int, int, int, int)</code>: the new clipping region
     * is the intersection of the current one and the given rectangle, in logical units.
     *
     * @return the region type (NULLREGION 1, SIMPLEREGION 2, COMPLEXREGION 3), 0 (ERROR) on failure
     */
    public int intersectClipRect(int left, int top, int right, int bottom)
    {
        Int result = new Int();
        gdi32.getFunction("IntersectClipRect").invoke(result, new Parameter[]{this, new Int(left), new Int(top),
            new Int(right), new Int(bottom)});
        return (int) result.getValue();
    }

    /**
     * Releases the device context: <code>DeleteDC(HDC)</code> for a device context that was
     * created; {@link WindowDC} overrides this for one that was retrieved from a window.
     */
    public void release()
    {
        if (!isNull())
        {
            gdi32.getFunction("DeleteDC").invoke(new Int(), this);
            setValue(0);
        }
    }

    public Object clone()
    {
        return new DC(getValue());
    }
}
