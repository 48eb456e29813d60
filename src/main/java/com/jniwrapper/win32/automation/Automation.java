package com.jniwrapper.win32.automation;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.ComEnumeration;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Implementation of client-side automation.
 */
public class Automation
{
    private static final Logger logger = Logger.getInstance(Automation.class);

    private IDispatchImpl dispatch;

    private InvocationHelper invocationHelper = new InvocationHelper();
    private boolean useCurrentThread = false;
    private boolean dispInterface = false;

    /**
     * Creates instance that references an {@link IDispatch} with help of {@link IUnknown} interface.
     *
     * @param unknown An {@link IUnknown} instance that references an {@link IDispatch} instance.
     * @param useCurrentThread Indicates whether the queries should be invoked in the current thread or they should
     * be invoked on the "main" Automation thread.
     */
    public Automation(IUnknown unknown, boolean useCurrentThread)
    {
        dispatch = new IDispatchImpl(unknown);
        dispatch.setAutoDelete(false);
        this.useCurrentThread = useCurrentThread;
    }

    /**
     *
     * @return if true then the arguments and named arguments are passed in reversed order
     */
    public boolean isDispInterface()
    {
        return dispInterface;
    }

    /**
     * Set to true to pass the arguments and named arguments in reversed order
     * @param dispInterface whether the arguments are reversed before invocation
     */
    public void setDispInterface(boolean dispInterface)
    {
        this.dispInterface = dispInterface;
    }

    /**
     * Creates instance that references an {@link IDispatch} with help of {@link IUnknown} interface. All queries are invoked on the "main" Automation thread.
     *
     * @param unknown An {@link IUnknown} instance that references an {@link IDispatch} instance.
     */
    public Automation(IUnknown unknown)
    {
        dispatch = new IDispatchImpl(unknown);
        dispatch.setAutoDelete(false);
    }

    /**
     * Queries whether property setting methods must be executed in the current thread instead of the "main" Automation thread.
     * By default the Automation methods are invoked on the "main" Automation thread.
     *
     * @return {@code true} if property access methods are invoked in the current thread, {@code false} if method are invoked
     * on the "main" Automation thread.
     * @see #setUseCurrentThread(boolean)
     */
    public boolean isUseCurrentThread()
    {
        return useCurrentThread;
    }

    /**
     * Indicates that all access methods (getProperty(), SetProperty(), Invoke(), etc.) should be invoked on the caller thread instead of the "main" Automation thread.
     * By default the Automation methods are invoked on the "main" Automation thread.
     *
     * @param useCurrentThread Specify {@code false} in order to invoke all methods on the "main" Automation thread
     * and {@code true} to invoke methods in the current thread.
     */
    public void setUseCurrentThread(boolean useCurrentThread)
    {
        this.useCurrentThread = useCurrentThread;
    }

    /**
     * Gets value of the property specified by <code>name</code>.
     * @param name The name of the property to retrieve.
     * @return The value of the property.
     * @throws com.jniwrapper.win32.com.ComException If a Win32 error occurs while discpatching this method.
     */
    public Variant getProperty(String name) throws ComException
    {
        return (useCurrentThread) ? invocationHelper.getProperty(name) : (Variant)invokeOnMessageLoop("getProperty", new Object[] {name});
    }

    public static Object getDispatchProperty(IDispatch dispatch, String name, Class clazz) {
        return convertValue(forDispatch(dispatch).getProperty(name), clazz);
    }

    private static Automation forDispatch(IDispatch dispatch) {
        Automation automation = new Automation(dispatch, true);
        automation.setDispInterface(true);
        return automation;
    }

    private static Object convertValue(Variant value, Class clazz) {
        if (Variant.class.equals(clazz)) {
            return value;
        }
        Object valueObject= value.getValue();
        if (ComEnumeration.class.isAssignableFrom(clazz)
                && value.getVt().getValue()== Variant.VT_I4) {
            try {
                Constructor constructor = clazz.getConstructor(new Class[]{IntegerParameter.class});
                valueObject = constructor.newInstance(new Object[]{valueObject});
            } catch (Exception ex) {
                logger.error(ex);
            }
        }else {
            if ((valueObject instanceof IUnknown)
                    && IUnknownImpl.class.isAssignableFrom(clazz)) {
                if (((IUnknown)valueObject).isNull()) {
                    return null;
                }
                try {
                    Constructor constructor = clazz.getConstructor(new Class[]{IUnknown.class});
                    valueObject = constructor.newInstance(new Object[]{valueObject});
                } catch (Exception e) {
                    if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() instanceof ComException) {
                        throw (ComException) ((InvocationTargetException) e).getTargetException();
                    } else {
                        logger.error(e);
                    }
                }
            }
        }
        return valueObject;
    }

    public static Object getDispatchProperty(IDispatch dispatch, String name, Object arg, Class clazz) {
        return convertValue(forDispatch(dispatch).getProperty(name, arg), clazz);
    }

    public static Object getDispatchProperty(IDispatch dispatch, String name, Object arg1, Object arg2, Class clazz) {
        return getDispatchProperty(dispatch, name, new Object[]{arg1, arg2}, clazz);
    }

    public static Object getDispatchProperty(IDispatch dispatch, String name, Object arg1, Object arg2, Object arg3, Class clazz) {
        return getDispatchProperty(dispatch, name, new Object[]{arg1, arg2, arg3}, clazz);
    }

    public static Object getDispatchProperty(IDispatch dispatch, String name, Object[] args,  Class clazz) {
        return convertValue(forDispatch(dispatch).getProperty(name, args), clazz);
    }

    public static Object getDispatchProperty(IDispatch dispatch, String name, int arg, Class clazz) {
        return getDispatchProperty(dispatch, name, new Integer(arg), clazz);
    }

    /**
     * Gets value of the indexed property specified by <code>name</code>.
     * @param name The name of the property to retrieve.
     * @param arg The first array index.
     * @return The value of the property.
     * @throws com.jniwrapper.win32.com.ComException If a Win32 error occurs while discpatching this method.
     */
    public Variant getProperty(String name, int arg) throws ComException
    {
        return getProperty(name, new Integer(arg));
    }

    /**
     * Gets value of the indexed property specified by <code>name</code>.
     * @param name The name of the property to retrieve.
     * @param arg The array index.
     * @return The value of the property.
     * @throws com.jniwrapper.win32.com.ComException If a Win32 error occurs while discpatching this method.
     */
    public Variant getProperty(String name, Object arg) throws ComException
    {
        return getProperty(name, asVariant(arg));
    }

    /**
     * Gets value of the indexed property specified by <code>name</code>.
     * @param name The name of the property to retrieve.
     * @param arg The array index.
     * @return The value of the property.
     * @throws com.jniwrapper.win32.com.ComException If a Win32 error occurs while discpatching this method.
     */
    public Variant getProperty(String name, Variant arg) throws ComException
    {
        return (useCurrentThread) ? invocationHelper.getProperty(name, arg) : (Variant)invokeOnMessageLoop("getProperty", new Object[] {name, arg});
    }

    /**
     * Gets value of the indexed property specified by <code>name</code>.
     * @param name The name of the property to retrieve.
     * @param args The array indexes.
     * @return The value of the property.
     * @throws com.jniwrapper.win32.com.ComException If a Win32 error occurs while discpatching this method.
     */
    public Variant getProperty(String name, Object[] args) throws ComException
    {
        return getProperty(name, toVariantArray(args));
    }

    /**
     * Gets value of the indexed property specified by <code>name</code>.
     * @param name The name of the property to retrieve.
     * @param args The array indexes.
     * @return The value of the property.
     * @throws com.jniwrapper.win32.com.ComException If a Win32 error occurs while discpatching this method.
     */
    public Variant getProperty(String name, Variant[] args) throws ComException
    {
        return (useCurrentThread) ? invocationHelper.getProperty(name, args) : (Variant)invokeOnMessageLoop("getProperty", new Object[] {name, args});
    }


    /**
     * Sets value of the property specified by <code>name</code>.
     * @param name The name of the property.
     * @param arg The new value of the property.
     * @throws com.jniwrapper.win32.com.ComException If a Win32 error occurs while discpatching this method
     */
    public void setProperty(String name, Variant arg) throws ComException
    {
        if (useCurrentThread)
        {
            invocationHelper.setProperty(name, arg);
        }
        else
        {
            invokeOnMessageLoop("setProperty", new Object[] {name, arg});
        }
    }

    /**
     * Sets value of the indexed property specified by <code>name</code>.
     * @param name The name of the property.
     * @param args The variant array that contains index values and the new value of the property.
     */
    public void setProperty(String name, Variant[] args) throws ComException
    {
        if (useCurrentThread)
        {
            invocationHelper.setProperty(name, args);
        }
        else
        {
            invokeOnMessageLoop("setProperty", new Object[] {name, args});
        }
    }

    /**
     * Sets value of the property specified by <code>name</code>.
     * @param name The name of the property.
     * @param arg  The new value of the property.
     */
    public void setProperty(String name, Object arg) throws ComException
    {
        setProperty(name, asVariant(arg));
    }

    /**
     * Sets value of the indexed property specified by <code>name</code>.
     * @param name The name of the property.
     * @param args The array that contains index values and the new value of the property.
     */
    public void setProperty(String name, Object[] args) throws ComException
    {
        setProperty(name, toVariantArray(args));
    }

    public static void setDispatchProperty(IDispatch dispatch, String name, Object arg) {
        forDispatch(dispatch).setProperty(name, arg);
    }

    public static void setDispatchProperty(IDispatch dispatch, String name, Object arg1, Object arg2) {
        setDispatchProperty(dispatch, name, new Object[]{arg1, arg2});
    }

    public static void setDispatchProperty(IDispatch dispatch, String name, Object arg1, Object arg2, Object arg3) {
        setDispatchProperty(dispatch, name, new Object[]{arg1, arg2, arg3});
    }

    public static void setDispatchProperty(IDispatch dispatch, String name, Object[] args) {
        forDispatch(dispatch).setProperty(name, args);
    }
    /**
     * Invokes method specified by <code>name</code>.
     * @param name The name of the method.
     */
    public Variant invoke(String name) throws ComException
    {
        return invoke(name, new Object[0]);
    }

    /**
     * Invokes method specified by <code>name</code>.
     * @param name The name of the method.
     * @param args The argument array.
     * @return The value returned from the dispatched method.
     */
    public Variant invoke(String name, Variant[] args) throws ComException
    {
        return (useCurrentThread) ? invocationHelper.invoke(name, args) : (Variant)invokeOnMessageLoop("invoke", new Object[] {name, args});
    }

    Object invokeOnMessageLoop(String name, Object[] args)
    {
        try
        {
            return OleMessageLoop.invokeMethod(invocationHelper, name, args);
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

    /**
     * Invokes method specified by <code>name</code>.
     * @param name The name of the method.
     * @param args The argument array.
     * @return The value returned from the dispatched method.
     */
    public Variant invoke(String name, Object[] args) throws ComException
    {
        return invoke(name, toVariantArray(args));
    }

    /**
     * Converts array of objects into array of {@link Variant} instances.
     * @param args The array of objects.
     * @return Array of {@link Variant} instances.
     */
    public static Variant[] toVariantArray(Object[] args)
    {
        Variant[] vargs = new Variant[args.length];
        for (int i = 0; i < vargs.length; i++)
        {
            vargs[i] = asVariant(args[i]);
        }
        return vargs;
    }

    /**
     * Represents an instance of java.lang.Object as an automation variant
     * @param arg an instance of Object
     * @return Variant that represents <code>arg</code>
     */
    public static Variant asVariant(Object arg)
    {
        if (arg instanceof Variant)
        {
            return (Variant)arg;
        }
        else
        {
            Variant variant = new Variant();

            if (arg == null)
            {
                variant.getVt().setValue(Variant.VT_EMPTY);
            }
            else
            {
                variant.setValue(arg);
            }

            return variant;
        }
    }

    private static void reverseParameterOrder(Parameter[] params)
    {
        if ((params == null) || (params.length < 2))
        {
            return;
        }

        int maxCount = params.length / 2;
        for (int i = 0; i < maxCount; i++)
        {
            int maxIndex = params.length - i - 1;
            Parameter temp = params[i];
            params[i] = params[maxIndex];
            params[maxIndex] = temp;
        }
    }

    private static Variant invokeDispatchHelper(IDispatch dispatch, DispID methodId, DispParams dispParams) {
        InvocationHelper helper = forDispatch(dispatch).invocationHelper;
        // 1 = DISPATCH_METHOD
        return helper.invokeById(methodId, dispParams, 1);
    }

    /**
     * Invokes method specified by <code>dispatch</code> .
     * @param dispatch IDispatch instance.
     * @param method The method name.
     * @param params Information about the arguments and named parameters used by the method.
     * @param returnClass The class the returned value is converted to.
     * @return returnClass instance.
     */
    public static synchronized Object invokeDispatch(IDispatch dispatch, String method, Parameter[] params, Class returnClass)
    {
        Automation automation = forDispatch(dispatch);
        return convertValue(automation.invoke(method, params), returnClass);
    }

    /**
     * Invokes method specified by <code>methodId</code> on <code>dispatch</code>.
     * @param dispatch IDispatch instance.
     * @param methodId The method dispatch ID.
     * @param dispParams The dispatch parameters.
     * @return return value.
     */
    public static Variant invokeDispatch(IDispatch dispatch, DispID methodId, DispParams dispParams) {
        return invokeDispatchHelper(dispatch, methodId, dispParams);
    }

    /**
     * Invokes method specified by <code>methodId</code> on <code>dispatch</code>.
     * @param dispatch IDispatch instance.
     * @param methodId The method dispatch ID.
     * @param dispParams The dispatch parameters.
     * @param returnClass The return class.
     * @return returnClass instance.
     */
    public static Object invokeDispatch(IDispatch dispatch, DispID methodId, DispParams dispParams, Class returnClass) {
        return convertValue(invokeDispatchHelper(dispatch, methodId, dispParams), returnClass);
    }

    public void release() {
        dispatch.release();
    }

    public class InvocationHelper
    {
        private final Automation automation;

        public InvocationHelper()
        {
            this.automation = Automation.this;
        }

        /**
         * Gets value of the property specified by <code>name</code>.
         * @param name The name of the property to retrieve.
         * @return The value of the property.
         */
        public Variant getProperty(String name) throws ComException
        {
            return invokeGet(name, new DispParams());
        }

        /**
         * Gets value of the indexed property specified by <code>name</code>.
         * @param name The name of the property to retrieve.
         * @param arg The array index.
         * @return The value of the property.
         */
        public Variant getProperty(String name, Variant arg) throws ComException
        {
            Variant[] args = new Variant[] {arg};
            DispParams dispParams = new DispParams(args, null);
            return invokeGet(name, dispParams);
        }

        /**
         * Gets value of the indexed property specified by <code>name</code>.
         * @param name The name of the property to retrieve.
         * @param args The array indexes.
         * @return The value of the property.
         */
        public Variant getProperty(String name, Variant[] args) throws ComException
        {
            DispParams dispParams = new DispParams(args, null);
            return invokeGet(name, dispParams);
        }


        /**
         * Sets value of the property specified by <code>name</code>.
         * @param name The name of the property.
         * @param arg The new value of the property.
         */
        public void setProperty(String name, Variant arg) throws ComException
        {
            Variant[] args = new Variant[] {arg};
            // -3 = DISPID_PROPERTYPUT
            Parameter[] namedArgs = new Parameter[] {new DispID(-3)};
            DispParams dispParams = new DispParams(args, namedArgs);
            invokePut(name, dispParams);
        }

        /**
         * Sets value of the indexed property specified by <code>name</code>.
         * @param name The name of the property.
         * @param args The variant array that contains index values and the new value of the property.
         */
        public void setProperty(String name, Variant[] args) throws ComException
        {
            // -3 = DISPID_PROPERTYPUT
            Parameter[] namedArgs = new Parameter[] {new DispID(-3)};
            DispParams dispParams = new DispParams(args, namedArgs);
            invokePut(name, dispParams);
        }

        /**
         * Invokes method specified by <code>name</code>.
         * @param name The name of the method.
         * @param args The argument array.
         * @return The value returned from the dispatched method.
         */
        public Variant invoke(String name, Variant[] args) throws ComException
        {
            DispParams dispParams = new DispParams(args, null);
            return invokeFunc(name, dispParams);
        }

        private Variant invokeGet(String name, DispParams dispParams)
        {
            // 2 = DISPATCH_PROPERTYGET
            return invokeWithFlags(name, dispParams, 2);
        }

        private void invokePut(String name, DispParams dispParams)
        {
            // 4 = DISPATCH_PROPERTYPUT
            invokeWithFlags(name, dispParams, 4);
        }

        private Variant invokeFunc(String name, DispParams dispParams)
        {
            // 1 = DISPATCH_METHOD
            return invokeWithFlags(name, dispParams, 1);
        }

        private Variant invokeWithFlags(String name, DispParams dispParams, int flags)
        {
            DispID dispId = resolveDispId(name);
            return invokeById(dispId, dispParams, flags);
        }

        private Variant invokeById(DispID dispId, DispParams dispParams, int flags)
        {
            if (automation.dispInterface)
            {
                reverseParameterOrder(dispParams.getArgs());
                reverseParameterOrder(dispParams.getNamedArgs());
            }
            return invokeHelper(dispId, dispParams, flags);
        }

        private Variant invokeHelper(DispID dispId, DispParams dispParams, int flags) {
            ExcepInfo excepInfo = new ExcepInfo();
            Variant retval = new Variant();
            try
            {
                automation.dispatch.invoke(dispId, IID.IID_NULL, LocaleID.LOCALE_SYSTEM_DEFAULT, new UInt16(flags),
                        dispParams, retval, excepInfo, null);
                return retval;
            }
            catch (ComException e)
            {
                // DISP_E_EXCEPTION
                if (e.getHResult() == -2147352567)
                {
                    throw new AutomationException(e, excepInfo);
                }
                else
                {
                    throw e;
                }
            }
        }

        private DispID resolveDispId(String name)
        {
            Parameter[] args = new Parameter[] {new OleStr(name)};
            ComplexArray argc = new ComplexArray(args);
            DispID dispID = new DispID();
            ComplexArray pDispID = new ComplexArray(dispID, 1);
            automation.dispatch.getIDsOfNames(IID.IID_NULL, argc, new UInt(1L), LocaleID.LOCALE_SYSTEM_DEFAULT, pDispID);
            return (DispID)pDispID.getElement(0);
        }
    }

}
