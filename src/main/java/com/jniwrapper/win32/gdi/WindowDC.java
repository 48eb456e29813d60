package com.jniwrapper.win32.gdi;

import com.jniwrapper.Int;
import com.jniwrapper.win32.ui.User32;
import com.jniwrapper.win32.ui.Wnd;

/**
 * Device context of a window, retrieved from user32 and released with
 * <code>ReleaseDC</code>.
 */
public class WindowDC extends DC
{
    private final Wnd window;

    /**
     * Retrieves the device context of the client area of <code>window</code>:
     * <code>GetDC(HWND)</code>; a NULL window gives the device context of the screen.
     */
    public WindowDC(Wnd window)
    {
        this.window = window;
        User32.getInstance().getFunction("GetDC").invoke(this, window);
    }

    private WindowDC(Wnd window, long value)
    {
        super(value);
        this.window = window;
    }

    /**
     * Retrieves the device context of the entire <code>window</code>, non-client area included:
     * <code>GetWindowDC(HWND)</code>; a NULL window gives the device context of the screen.
     */
    public static WindowDC getWindowDC(Wnd window)
    {
        WindowDC dc = new WindowDC(window, 0);
        User32.getInstance().getFunction("GetWindowDC").invoke(dc, window);
        return dc;
    }

    /**
     * Implements <code>ReleaseDC(HWND, HDC)</code>.
     */
    public void release()
    {
        if (!isNull())
        {
            User32.getInstance().getFunction("ReleaseDC").invoke(new Int(), window, this);
            setValue(0);
        }
    }

    public Object clone()
    {
        return new WindowDC(window, getValue());
    }
}
