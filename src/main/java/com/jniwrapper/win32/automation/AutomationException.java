/*
 * Keeps the HRESULT of a failed dispatch call together with the ExcepInfo that call filled, and
 * reuses the original stack trace; the constructor runs any deferred fill-in callback at once.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.Pointer;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.com.ComException;

/**
 * Signals that a Win32 COM call completed with an error.
 */
public class AutomationException extends ComException
{
    private ExcepInfo excepInfo;

    public AutomationException(ComException e, ExcepInfo excepInfo) {
        super(e.getHResult());
        setStackTrace(e.getStackTrace());
        this.excepInfo = excepInfo;
        callDeferredFillIn();
    }

    private void callDeferredFillIn()
    {
        if (excepInfo != null)
        {
            Pointer.Void pFn = excepInfo.getPfnDeferredFillIn();
            if (!pFn.isNull())
            {
                // Passes a pointer to this same ExcepInfo, so the callback fills its fields in
                // place.
                pFn.asFunction().invoke(null, new Pointer(excepInfo));
            }
        }
    }

    public ExcepInfo getExcepInfo()
    {
        return excepInfo;
    }
}
