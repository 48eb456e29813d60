/*
 * Reads and writes named properties of a COM object through IDispatchEx. Each access resolves the
 * name to a DISPID and then invokes it as a property get or put. InvocationHelper makes the COM
 * calls. The outer methods call it directly on the current thread, or pass it by method name to
 * OleMessageLoop.invokeMethod and turn its failures into ComExceptions. getProperty returns the
 * Variant's value, or null when the object has no such member.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.Parameter;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.automation.impl.IDispatchExImpl;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IServiceProviderImpl;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

import java.lang.reflect.InvocationTargetException;

/**
 * Provides access to properties of OLE/Scripting objects.
 *
 * <p>Properties are accessed either directly in the current thread or
 * through the {@link OleMessageLoop}, depending on the "use current thread" mode.
 */

public class ScriptingAutomation
{
    /**
     * Wraps the IUnknown given to the constructor; both the helper and release() use it.
     */
    private IDispatchExImpl dispatch;
    private InvocationHelper helper = new InvocationHelper();
    /**
     * false by default, so calls go through OleMessageLoop unless the constructor or the setter
     * changes it.
     */
    private boolean useCurrentThread = false;

    public ScriptingAutomation(IUnknown unknown, boolean useCurrentThread)
    {
        this.dispatch = new IDispatchExImpl(unknown);
        this.useCurrentThread = useCurrentThread;
    }

    public ScriptingAutomation(IUnknown unknown)
    {
        this.dispatch = new IDispatchExImpl(unknown);
    }

    public boolean isUseCurrentThread()
    {
        return useCurrentThread;
    }

    public void setUseCurrentThread(boolean useCurrentThread)
    {
        this.useCurrentThread = useCurrentThread;
    }

    public Object getProperty(String name) throws ComException
    {
        Variant res;
        if (useCurrentThread)
        {
            res = helper.getProperty(name);
        }
        else
        {
            // The method name must match an InvocationHelper method exactly, since the call is
            // made by name; the result is cast back to Variant.
            res = (Variant)invokeOnDispatch("getProperty", new Object[]{name});
        }
        // A null Variant comes from DISP_E_MEMBERNOTFOUND in the helper, so a missing property
        // reads as null instead of raising an error.
        return res == null ? null : res.getValue();
    }

    public void setProperty(String name, Variant value) throws ComException
    {
        if (useCurrentThread)
        {
            helper.setProperty(name, value);
        }
        else
        {
            invokeOnDispatch("setProperty", new Object[]{name, value});
        }
    }

    /**
     * Invokes the given method of the invocation helper through the OLE message loop.
     */
    Object invokeOnDispatch(String methodName, Object[] arguments)
    {
        try
        {
            // An interrupted wait restores the thread's interrupt flag before converting. An
            // exception thrown inside the helper is unwrapped to its cause, so the caller sees the
            // original failure inside a ComException.
            return OleMessageLoop.invokeMethod(helper, methodName, arguments);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw ComException.createComException(e, 0);
        }
        catch (InvocationTargetException e)
        {
            throw ComException.createComException(e.getCause(), 0);
        }
    }

    public void setProperty(String name, Object value) throws ComException
    {
        // Converts any Java value with Automation.asVariant and then follows the Variant path,
        // including the thread choice.
        setProperty(name, Automation.asVariant(value));
    }

    public void release()
    {
        dispatch.setAutoDelete(false);
        dispatch.release();
    }

    public class InvocationHelper
    {
        /**
         * Named-argument DISPID that marks the single argument of a property put, as IDispatch
         * requires for DISPATCH_PROPERTYPUT.
         */
        public static final int DISPID_PROPERTYPUT = -3;

        public void setProperty(String name, Variant value) throws ComException
        {
            DispID id = lookupDispId(name);
            // One value paired with the property-put named DISPID.
            DispParams dispParams = new DispParams(
                    new Parameter[]{value},
                    new Parameter[]{new DispID(DISPID_PROPERTYPUT)}
            );
            // No result or exception info is requested for the put.
            dispatch.invokeEx(
                    id,
                    LocaleID.LOCALE_USER_DEFAULT,
                    // DISPATCH_PROPERTYPUT
                    new UInt16(4),
                    dispParams,
                    null, null,
                    new IServiceProviderImpl()
            );
        }

        public Variant getProperty(String name) throws ComException
        {
            DispID id = lookupDispId(name);
            DispParams dispParams = new DispParams();
            Variant result = new Variant();
            // Marking the result VT_EMPTY first means a get that writes nothing returns an empty
            // Variant, not null.
            result.getVt().setValue(Variant.VT_EMPTY);
            ExcepInfo info = new ExcepInfo();
            try
            {
                dispatch.invoke(
                        id,
                        IID.IID_NULL,
                        LocaleID.LOCALE_USER_DEFAULT,
                        // DISPATCH_PROPERTYGET
                        new UInt16(2),
                        dispParams,
                        result,
                        info,
                        new UInt()
                );
                return result;
            }
            catch (ComException e)
            {                  
                // DISP_E_MEMBERNOTFOUND
                if (e.getHResult() == 0x80020003)
                {
                    return null;
                }
                throw e;
            }
        }

        private DispID lookupDispId(String name)
        {
            // The name is looked up again on every get and put; no DISPID is cached.
            return dispatch.getDispID(new BStr(name), new UInt32(3L));
        }

    }
}
