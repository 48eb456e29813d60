package com.jniwrapper.win32.ui;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.Handle;

import java.awt.Component;

/**
 * Window handle (HWND), NULL by default.
 */
public class Wnd extends Handle
{
    public Wnd()
    {
    }

    public Wnd(long value)
    {
        super(value);
    }

    /**
     * Creates the handle of the native window of <code>component</code> (see
     * {@link WindowTools#getWindowHandle(Component)}); NULL if the component has none.
     */
    public Wnd(Component component)
    {
        this(WindowTools.getWindowHandle(component));
    }

    /**
     * Implements <code>GetFocus()</code>.
     *
     * @return the window that has the keyboard focus in the calling thread's queue, NULL if none
     */
    public static Wnd getFocus()
    {
        Wnd result = new Wnd();
        User32.getInstance().getFunction("GetFocus").invoke(result);
        return result;
    }

    /**
     * Implements <code>GetParent(HWND)</code>.
     *
     * @return the parent or owner window, NULL if none
     */
    public Wnd getParent()
    {
        Wnd result = new Wnd();
        User32.getInstance().getFunction("GetParent").invoke(result, this);
        return result;
    }

    /**
     * Implements <code>GetWindow(HWND, UINT)</code>.
     *
     * @param command GW_* relationship, e.g. 5 (GW_CHILD)
     * @return the related window, NULL if none
     */
    public Wnd getWindow(int command)
    {
        Wnd result = new Wnd();
        User32.getInstance().getFunction("GetWindow").invoke(result, this, new UInt(command));
        return result;
    }

    /**
     * Implements <code>SetParent(HWND, HWND)</code>: makes <code>parent</code> the parent of this
     * window.
     *
     * @return the previous parent window, NULL on failure
     */
    public Wnd setParent(Wnd parent)
    {
        Wnd result = new Wnd();
        User32.getInstance().getFunction("SetParent").invoke(result, this, parent);
        return result;
    }

    /**
     * Implements <code>GetWindowThreadProcessId(HWND, NULL)</code>.
     *
     * @return the identifier of the thread that created this window, 0 if the window is invalid
     */
    public int getThreadId()
    {
        UInt32 result = new UInt32();
        User32.getInstance().getFunction("GetWindowThreadProcessId").invoke(result, this, new Handle());
        return (int) result.getValue();
    }

    /**
     * Implements <code>PostMessage(HWND, UINT, WPARAM, LPARAM)</code>: places a message in the
     * queue of this window's thread and returns at once.
     *
     * @return <code>true</code> on success
     */
    public boolean postMessage(int message, int wParam, int lParam)
    {
        Int result = new Int();
        User32.getInstance().getFunction("PostMessageW").invoke(result, new Parameter[]{this,
            new UInt(message), new Pointer.Void(wParam), new Pointer.Void(lParam)});
        return result.getValue() != 0;
    }

    public Object clone()
    {
        return new Wnd(getValue());
    }
}
