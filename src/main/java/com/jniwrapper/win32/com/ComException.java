/*
 * Carries a COM failure code. checkResult turns an HResult into this exception when its value is
 * negative. Every constructor stores the code, so getHResult works however the instance was built.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.JNIWrapperException;
import com.jniwrapper.win32.HResult;

/**
 * Generated when a method of COM object returns failed result code.
 */
public class ComException extends JNIWrapperException
{
    private int code;

    /**
     * Constructs a new exception with the specified error code.
     */
    public ComException(int code)
    {
        // The message holds the code as uppercase hex followed by the decoded text; a code of -1
        // shows as 0xFFFFFFFF.
        super("COM object method returns error code: 0x" + Integer.toHexString(code).toUpperCase() + "; " + HResult.decodeHResult(code));
        this.code = code;
    }

    private ComException(Throwable e, int code)
    {
        super(e);
        this.code = code;
    }

    private ComException(String s, int code)
    {
        super(s);
        this.code = code;
    }

    /**
     * Returns an integer representing an error code. 
     */
    public int getHResult()
    {
        return code;
    }

    /**
     * Returns a string containing HRESULT decoding result.
     * The string is produced by <code>HResult.decodeHResult</code> method. 
     *
     * @return string containing decoded HRESULT.
     *
     * @see HResult#decodeHResult(int)
     */
    public String getHResultHex()
    {
        // Despite its name, this returns the text from decodeHResult for the code, not a hex
        // rendering.
        return HResult.decodeHResult(getHResult());
    }

    /**
     * Creates new <code>ComException</code> and throws it if the <code>HResult</code> argument
     * contains failed return code.
     *
     * @param hr HResult to check for failed return code.
     *
     * @throws ComException in case of <code>hr</code> contains a failed return code.
     */
    public static void checkResult(HResult hr) throws ComException
    {
        // Zero and positive values pass silently. Only negative ones throw, with the value
        // narrowed to int.
        if (hr.getValue() < 0)
        {
            throw new ComException((int)hr.getValue());
        }
    }

    /**
     * Returns new instance of <code>ComException</code>.
     *
     * @param e Throwable for wrapping inside new <code>ComException</code> instance.
     * @param code int value.
     *
     * @return new <code>ComException</code> instance.
     */
    public static ComException createComException(Throwable e, int code)
    {
        // When the check reports that the cause-taking constructor is unavailable, only the
        // cause's message is kept and the cause chain is lost.
        if (isThrowableConstructorAvailable())
        {
            return new ComException(e, code);
        }
        else
        {
            return new ComException(e.getMessage(), code);
        }
    }
}
