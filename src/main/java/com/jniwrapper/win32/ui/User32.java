package com.jniwrapper.win32.ui;

import com.jniwrapper.Int;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.WinFunctionCache;

/**
 * Functions of the user32 library.
 */
public class User32 extends WinFunctionCache
{
    private static User32 instance;

    private User32()
    {
        super("user32");
    }

    public static synchronized User32 getInstance()
    {
        if (instance == null)
        {
            instance = new User32();
        }
        return instance;
    }

    /**
     * Attaches the input processing of thread <code>attachThreadId</code> to that of thread
     * <code>attachToThreadId</code>: <code>AttachThreadInput(idAttach, idAttachTo, TRUE)</code>.
     *
     * @return <code>true</code> on success
     */
    public static boolean attachThreadInput(int attachThreadId, int attachToThreadId)
    {
        return attachThreadInput(attachThreadId, attachToThreadId, true);
    }

    /**
     * Detaches input processing attached by {@link #attachThreadInput(int, int)}:
     * <code>AttachThreadInput(idAttach, idAttachTo, FALSE)</code>.
     *
     * @return <code>true</code> on success
     */
    public static boolean detachThreadInput(int attachThreadId, int attachToThreadId)
    {
        return attachThreadInput(attachThreadId, attachToThreadId, false);
    }

    private static boolean attachThreadInput(int attachThreadId, int attachToThreadId, boolean attach)
    {
        Int result = new Int();
        getInstance().getFunction("AttachThreadInput").invoke(result, new UInt32(attachThreadId & 0xFFFFFFFFL),
            new UInt32(attachToThreadId & 0xFFFFFFFFL), new Int(attach ? 1 : 0));
        return result.getValue() != 0;
    }
}
