package com.jniwrapper.win32.system;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.FunctionName;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.WinFunctionCache;

/**
 * Functions of the kernel32 library.
 */
public class Kernel32 extends WinFunctionCache
{
    private static final FunctionName lstrlenFunctionName = new FunctionName("lstrlen");

    private static Kernel32 instance;

    private Kernel32()
    {
        super("kernel32");
    }

    public static synchronized Kernel32 getInstance()
    {
        if (instance == null)
        {
            instance = new Kernel32();
        }
        return instance;
    }

    /**
     * Tells whether the wide-character (W) forms of the Windows functions and structures are
     * used; otherwise the ANSI (A) forms are.
     */
    public boolean isUnicode()
    {
        return PlatformContext.isUnicode();
    }

    /**
     * Implements <code>GetCurrentThreadId()</code>.
     *
     * @return the identifier of the calling thread
     */
    public static int getCurrentThreadId()
    {
        UInt32 id = new UInt32();
        getInstance().getFunction("GetCurrentThreadId").invoke(id);
        return (int) id.getValue();
    }

    /**
     * Implements <code>MulDiv(int, int, int)</code>: <code>number * numerator / denominator</code>
     * with a 64-bit intermediate result, rounded to the nearest integer.
     *
     * @return the result, or -1 on overflow or if <code>denominator</code> is 0
     */
    public static int mulDiv(int number, int numerator, int denominator)
    {
        Int result = new Int();
        getInstance().getFunction("MulDiv").invoke(result, new Int(number), new Int(numerator), new Int(denominator));
        return (int) result.getValue();
    }

    /**
     * Implements <code>MultiByteToWideChar(UINT, DWORD, LPCSTR, int, LPWSTR, int)</code>.
     *
     * @param codePage           code page of the source, e.g. 0 (CP_ACP)
     * @param flags              MB_* flags
     * @param multiByteString    address of the source characters
     * @param multiByteLength    number of source bytes, or -1 if the source is null-terminated
     * @param wideCharString     address of the target buffer
     * @param wideCharLength     size of the target buffer in wide characters, or 0 to ask for it
     * @return the number of wide characters written (or needed), 0 on failure
     */
    public static int multiByteToWideChar(int codePage, int flags, Handle multiByteString, int multiByteLength,
                                          Handle wideCharString, int wideCharLength)
    {
        Int result = new Int();
        getInstance().getFunction("MultiByteToWideChar").invoke(result, new Parameter[]{
            new UInt(codePage),
            new UInt32(flags),
            multiByteString,
            new Int(multiByteLength),
            wideCharString,
            new Int(wideCharLength)});
        return (int) result.getValue();
    }

    /**
     * Implements <code>lstrlen(LPCTSTR)</code>, in its W form if {@link #isUnicode()} and in its
     * A form otherwise.
     *
     * @param string address of a null-terminated string
     * @return the number of characters before the terminator
     */
    public static int lstrlen(Handle string)
    {
        Int result = new Int();
        getInstance().getFunction(lstrlenFunctionName.toString()).invoke(result, string);
        return (int) result.getValue();
    }
}
