/*
 * Static wrappers over native COM entry points. Most calls fetch the named function from
 * OleFunctions, while SysAllocString and GetActiveObject come from this class's own function cache
 * on oleaut32. Each checked wrapper builds an HResult, invokes the function with its arguments in
 * native order, and passes the result to ComException.checkResult. A negative code therefore
 * becomes an exception, and output objects supplied by the caller are filled in place and are
 * valid only after that check. COM must be initialised by coInitialize or coInitializeEx before
 * the creation calls. coRegisterClassObject returns the cookie that coRevokeClassObject needs.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Function;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt32;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.WinFunctionCache;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.ClsCtx;
import com.jniwrapper.win32.com.types.GUID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.RegCls;
import com.jniwrapper.win32.ole.OleFunctions;

/**
 * This class provides an easy way to call functions from oleaut32 library, and 
 * an easy way to call other COM functions from other libraries.
 */
public class ComFunctions extends WinFunctionCache
{
    /**
     * Sent in place of a null outer or registered object in the calls below, so a Parameter is
     * always supplied.
     */
    private static final IUnknown defaultUnknown = new IUnknownImpl();

    /**
     * Created on first use by getInstance and reused after that.
     */
    private static ComFunctions instance;

    private ComFunctions()
    {
        // The function cache is bound to oleaut32; only lookups made through getInstance() use it.
        super("oleaut32");
    }

    /**
     * Returns singleton's instance for <code>ComFunction</code> class.
     *
     * @return Instance for the <code>ComFunctions</code> class.
     */
    public static ComFunctions getInstance()
    {
        if (instance == null)
        {
            instance = new ComFunctions();
        }

        return instance;
    }

    /**
     * Returns a function with specified <code>functionName</code> from <code>OleFunctions</code>.
     *
     * @param functionName String with function name.
     *
     * @return <code>Function</code> object with specified signature.
     */
    private static Function getOleFunction(String functionName)
    {
        // Looks up through OleFunctions, which is a separate cache from this class's oleaut32 one.
        return OleFunctions.getInstance().getFunction(functionName);
    }

    /**
     * Implements method <code>CoInitialize()</code>.
     */
    public static void coInitialize() throws ComException
    {
        Function function = getOleFunction("CoInitialize");

        HResult hResult = new HResult();
        // The fresh Handle fills the reserved argument; checkResult then throws for a negative
        // code.
        function.invoke(hResult, new Handle());
        
        ComException.checkResult(hResult);
    }

    /**
     * Implements the method <code>CoInitializeEx(LPVOID pvReserved, DWORD dwCoInit)</code>.
     */
    public static void coInitializeEx(CoInit coInit)
    {
        Function function = getOleFunction("CoInitializeEx");

        HResult hr = new HResult();
        // Only the numeric value of coInit is passed, as an unsigned 32-bit argument.
        function.invoke(hr, new Handle(), new UInt32(coInit.getValue()));

        ComException.checkResult(hr);
    }

    /**
     * Implements method <code>CoUninitialize()</code>.
     */
    public static void coUninitialize()
    {
        Function function = getOleFunction("CoUninitialize");
        // A null return parameter means no result is read back, so this call never throws
        // ComException.
        function.invoke(null);
    }

    /**
     * Implements <code>CoCreateInstance(REFCLSID, LPUNKNOWN, DWORD,
     * REFIID, LPVOID*)</code>.
     */
    public static void coCreateInstance(CLSID classId, IUnknown outer, ClsCtx executionFlags, IUnknown iTfObj)
        throws ComException
    {
        Function function = getOleFunction("CoCreateInstance");

        HResult hr = new HResult();
        // Arguments go in native order: the CLSID by const pointer, outer or defaultUnknown, the
        // context flags, the IID taken from iTfObj, and iTfObj as an out-only pointer that native
        // code fills. iTfObj must be an IUnknownImpl, or the cast throws ClassCastException.
        function.invoke(hr,
                new Parameter[]{
                new Pointer.Const(classId),
                outer != null ? (Parameter)outer : (Parameter)defaultUnknown,
                new UInt32(executionFlags.getValue()),
                new Pointer.Const(((IUnknownImpl)iTfObj).getIID()),
                new Pointer.OutOnly((Parameter)iTfObj)});

        ComException.checkResult(hr);
    }

    /**
     * Implements <code>CoCreateInstanceEx</code> method.
     *
     * @param classId The CLSID to create.
     * @param outer Outer unknown.
     * @param executionFlags Execution context flags.
     * @param serverInfo Optional pointer to structure describing the remote server used for instantiation.
     * @param iTfObj The interface to be instantiated.
     */
    public static void coCreateInstanceEx(CLSID classId, IUnknown outer, ClsCtx executionFlags,
                                          CoServerInfo serverInfo, IUnknownImpl iTfObj)
    {
        // A one-entry MultiQI carries the wanted IID; the count argument of 1 below must match
        // that single entry.
        MultiQI multiqi = new MultiQI();
        multiqi.setIID(iTfObj.getIID());

        Function function = OleFunctions.getInstance().getFunction("CoCreateInstanceEx");
        HResult hr = new HResult();
        // A null serverInfo becomes a zero void pointer, so no remote server description is sent.
        function.invoke(hr,
                new Parameter[]{
                new Pointer.Const(classId),
                outer != null ? (Parameter)outer : (Parameter)defaultUnknown,
                new UInt32(executionFlags.getValue()),
                serverInfo != null ? new Pointer(serverInfo) : new Pointer.Void(0l),
                new UInt32(1),
                new Pointer(multiqi)});

        ComException.checkResult(hr);

        // Initialize iTfObj using QueryInterface method
        IUnknown resultItfObj = multiqi.getInterface();
        IID iid = iTfObj.getIID();
        // The interface returned in the MultiQI is queried again for the same IID, and the result
        // is written into the caller's iTfObj.
        resultItfObj.queryInterface(iid, iTfObj);
    }

    public static void coGetClassObject(CLSID clsid, ClsCtx clsCtx, Pointer.Void serverInfo, IUnknown iTfObj)
        throws ComException
    {
        Function function = getOleFunction("CoGetClassObject");

        HResult hr = new HResult();
        // serverInfo is passed through unchanged, so the caller decides whether it is null. The
        // class object lands in iTfObj through the out-only pointer.
        function.invoke(hr,
                   new Parameter[] {
                   new Pointer.Const(clsid),
                   new UInt32(clsCtx.getValue()),
                   serverInfo,
                   new Pointer.Const(((IUnknownImpl)iTfObj).getIID()),
                   new Pointer.OutOnly((Parameter)iTfObj)
            }
        );

        ComException.checkResult(hr);
    }

    public static void coGetObject(String URI, IUnknownImpl iTFObj)
    {
        Function function = getOleFunction("CoGetObject");

        HResult hr = new HResult();
        // The URI goes as a Str, and a fresh Handle fills the bind-options slot; iTFObj receives
        // the object through a plain pointer.
        function.invoke(hr,
                   new Parameter[] {
                       new Str(URI),
                       new Handle(),
                       new Pointer(iTFObj.getIID()),
                       new Pointer(iTFObj)});

        ComException.checkResult(hr);
    }

    public static UInt32 coRegisterClassObject(CLSID clsid, IUnknown pUnk,
                                               ClsCtx clsCtx, RegCls regCls)
        throws ComException
    {
        UInt32 clsRegister = new UInt32();
        Function function = getOleFunction("CoRegisterClassObject");

        HResult hr = new HResult();
        // Native code writes clsRegister through the out-only pointer; it is meaningful only once
        // checkResult passes.
        function.invoke(hr,
                   new Parameter[]{
                        new Pointer.Const(clsid),
                        pUnk != null ? (Parameter)pUnk : (Parameter)defaultUnknown,
                        new UInt32(clsCtx.getValue()),
                        new UInt32(regCls.getValue()),
                        new Pointer.OutOnly(clsRegister)
            });

        ComException.checkResult(hr);
        // The returned registration cookie is what coRevokeClassObject later expects.
        return clsRegister;
    }


    public static void coRevokeClassObject(UInt32 clsRegister) throws ComException
    {
        Function function = getOleFunction("CoRevokeClassObject");

        HResult hr = new HResult();
        function.invoke(hr, clsRegister);
        ComException.checkResult(hr);
    }

    public static IUnknown coCreateInstance(CLSID classId, IUnknown outer,
                                            ClsCtx executionFlags)
        throws ComException
    {
        IUnknownImpl iTfObj = new IUnknownImpl();
        // The fresh IUnknownImpl supplies the IID that is requested, then is filled by the call
        // and returned.
        coCreateInstance(classId, outer, executionFlags, iTfObj);
        return iTfObj;
    }

    /**
     * Creates a new globally unique identifier (GUID).
     * Implements <code>CoCreateGuid</code> OLE function.
     */
    public static GUID coCreateGuid() throws ComException
    {
        GUID guid = new GUID();
        Function function = getOleFunction("CoCreateGuid");

        HResult hr = new HResult();
        // The GUID is an out-only argument, so its prior contents are not sent.
        function.invoke(hr, new Pointer.OutOnly(guid));

        ComException.checkResult(hr);
        
        return guid;
    }

    /**
     * Allocates new string. Calls <code>SysAllocString</code> OLE function.
     */
    public static BStr sysAllocString(BStr s)
    {
        BStr newStr = new BStr();

        // Looked up in this class's oleaut32 cache. The new string arrives as the return value in
        // newStr, and no HResult is checked.
        getInstance().getFunction("SysAllocString").invoke(newStr, s);
        
        return newStr;
    }

    /**
     * Frees the resources associated with a string.
     */
    public static void sysFreeString(BStr s)
    {
        s.setValue(null);
    }

    /** Calls CoTaskMemAlloc function from <code>OleFunctions</code>.
     *
     * @param size Number of bytes to allocate.
     * @return Pointer to a buffer.
     */
    public static Pointer.Void coTaskMemAlloc(ULongInt size)
    {
        Pointer.Void pv = new Pointer.Void();
        // No HResult is involved; the returned address itself is the result, written into pv.
        getOleFunction("CoTaskMemAlloc").invoke(pv, size);
         
        return pv;
    }

    /** Calls CoTaskMemRealloc function from <code>OleFunctions</code>.
     *
     * @param lpMem Pointer to previously allocated memory block.
     * @param size Number of bytes to allocate.
     * @return Pointer to a buffer.
     */
    public static Pointer.Void coTaskMemRealloc(Pointer.Void lpMem, ULongInt size)
    {
        Pointer.Void pv = new Pointer.Void();
        // lpMem must come from coTaskMemAlloc or coTaskMemRealloc; the new address comes back in
        // pv.
        getOleFunction("CoTaskMemRealloc").invoke(pv, lpMem, size);
         
        return pv;
    }

    /**
     * Frees a memory block allocated with the <code>coTaskMemAlloc</code> or
     * <code>coTaskMemRealloc</code> function by a previous call.
     */
    public static void coTaskMemFree(Pointer.Void lpMem)
    {
        // The null return parameter means nothing is read back.
        getOleFunction("CoTaskMemFree").invoke(null, lpMem);
    }

    /**
     * Returns the CLSID associated with the given file name.
     */
    public static CLSID getClassFromFile(String fileName)
            throws ComException
    {
        CLSID clsid = new CLSID();

        Function function = getOleFunction("GetClassFile");

        HResult hr = new HResult();
        // The file name travels as a BStr, and the CLSID is filled through the pointer.
        function.invoke(hr, new BStr(fileName), new Pointer(clsid));

        ComException.checkResult(hr);

        return clsid;
    }

    /** Retrieves a pointer to a running object that has been registered with OLE.
     *
     * @param clsid    Reference to the CLSID of the object to be located.
     * @return An interface pointer to the requested object.
     */
    public static IUnknown getActiveObject(CLSID clsid) {
        Function function = ComFunctions.getInstance().getFunction("GetActiveObject");

        IUnknownImpl iTfObj = new IUnknownImpl();

        HResult hr = new HResult();
        // Looked up through getInstance(), so in oleaut32. The fresh Handle fills the reserved
        // slot, and iTfObj receives the running object.
        function.invoke(hr,
                   new Parameter[]{
                       new Pointer(clsid),
                       new Handle(),
                       new Pointer(iTfObj)
                   }
        );

        ComException.checkResult(hr);

        return iTfObj;
    }
}
