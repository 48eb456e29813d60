package com.jniwrapper.win32.ole;

import com.jniwrapper.Int;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.WinFunctionCache;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IPersistStorage;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.gdi.DC;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.FormatEtc;
import com.jniwrapper.win32.ole.types.OleRender;
import com.jniwrapper.win32.stg.IStorage;

/**
 * Functions of the ole32 library.
 */
public class OleFunctions extends WinFunctionCache
{
    private static OleFunctions instance;

    private OleFunctions()
    {
        super("ole32");
    }

    public static synchronized OleFunctions getInstance()
    {
        if (instance == null)
        {
            instance = new OleFunctions();
        }
        return instance;
    }

    public static void oleInitialize() throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleInitialize").invoke(hr, new Handle());
        ComException.checkResult(hr);
    }

    public static void oleUninitialize()
    {
        getInstance().getFunction("OleUninitialize").invoke(null);
    }

    /**
     * Implements <code>OleLoad(LPSTORAGE, REFIID, LPOLECLIENTSITE, LPVOID*)</code>: loads an
     * embedded object from a storage.
     *
     * @param storage    the storage to load from
     * @param iid        the interface wanted, usually IID_IOleObject
     * @param clientSite the client site of the object; may be <code>null</code>
     * @return the loaded object's interface <code>iid</code>
     */
    public static IUnknown oleLoad(IStorage storage, IID iid, IOleClientSite clientSite) throws ComException
    {
        IUnknownImpl result = new IUnknownImpl();
        HResult hr = new HResult();
        getInstance().getFunction("OleLoad").invoke(hr, new Parameter[]{
            (Parameter) storage,
            new Pointer.Const(iid),
            clientSite == null ? new Handle() : (Parameter) clientSite,
            new Pointer.OutOnly(result)});
        ComException.checkResult(hr);
        return result;
    }

    /**
     * Implements <code>OleRun(LPUNKNOWN)</code>: puts an object in the running state.
     */
    public static void oleRun(IUnknown object) throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleRun").invoke(hr, (Parameter) object);
        ComException.checkResult(hr);
    }

    /**
     * Implements <code>OleLockRunning(LPUNKNOWN, BOOL, BOOL)</code>: locks a running object in the
     * running state, or unlocks it.
     *
     * @param lock              lock if true, unlock if false
     * @param lastUnlockCloses  whether the last unlock closes the object
     */
    public static void oleLockRunning(IUnknown object, VariantBool lock, VariantBool lastUnlockCloses)
        throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleLockRunning").invoke(hr, (Parameter) object, toBool(lock), toBool(lastUnlockCloses));
        ComException.checkResult(hr);
    }

    /**
     * Implements <code>OleSetContainedObject(LPUNKNOWN, BOOL)</code>: tells a running object
     * whether it is embedded.
     *
     * @param contained non-zero (TRUE) if the object is embedded
     */
    public static void oleSetContainedObject(IUnknown object, Int32 contained) throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleSetContainedObject").invoke(hr, (Parameter) object, contained);
        ComException.checkResult(hr);
    }

    /**
     * Implements <code>OleCreateFromFile(REFCLSID, LPCOLESTR, REFIID, DWORD, LPFORMATETC,
     * LPOLECLIENTSITE, LPSTORAGE, LPVOID*)</code>: creates an embedded object from the contents of a
     * file.
     *
     * @param clsid      reserved, CLSID_NULL
     * @param fileName   the file
     * @param iid        the interface wanted, usually IID_IOleObject
     * @param render     OLERENDER_* value
     * @param formatEtc  the format to cache when <code>render</code> is OLERENDER_FORMAT; may be
     *                   <code>null</code>
     * @param clientSite the client site of the object; may be <code>null</code>
     * @param storage    the storage of the object
     * @param result     receives the interface <code>iid</code> of the new object
     */
    public static void oleCreateFromFile(CLSID clsid, BStr fileName, IID iid, OleRender render, FormatEtc formatEtc,
                                         IOleClientSite clientSite, IStorage storage, IUnknown result)
        throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleCreateFromFile").invoke(hr, new Parameter[]{
            new Pointer.Const(clsid),
            fileName,
            new Pointer.Const(iid),
            render,
            formatEtc == null ? new Handle() : (Parameter) new Pointer.Const(formatEtc),
            clientSite == null ? new Handle() : (Parameter) clientSite,
            (Parameter) storage,
            new Pointer.OutOnly((Parameter) result)});
        ComException.checkResult(hr);
    }

    /**
     * Implements <code>OleSave(LPPERSISTSTORAGE, LPSTORAGE, BOOL)</code>: saves an object into a
     * storage.
     *
     * @param sameAsLoad whether <code>storage</code> is the storage the object was loaded from
     */
    public static void oleSave(IPersistStorage persistStorage, IStorage storage, VariantBool sameAsLoad)
        throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleSave").invoke(hr, (Parameter) persistStorage, (Parameter) storage, toBool(sameAsLoad));
        ComException.checkResult(hr);
    }

    /**
     * Implements <code>CoDisconnectObject(LPUNKNOWN, 0)</code>: disconnects the remote clients of
     * an object.
     */
    public static void coDisconnectObject(IUnknown object) throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("CoDisconnectObject").invoke(hr, (Parameter) object, new UInt32(0));
        ComException.checkResult(hr);
    }

    /**
     * Implements <code>OleDraw(LPUNKNOWN, DWORD, HDC, LPCRECT)</code>: draws an object into a device
     * context.
     *
     * @param aspect DVASPECT_* value
     * @param bounds the rectangle to draw in, in logical units of <code>dc</code>
     */
    public static void oleDraw(IUnknown object, DvAspect aspect, DC dc, Rect bounds) throws ComException
    {
        HResult hr = new HResult();
        getInstance().getFunction("OleDraw").invoke(hr, new Parameter[]{
            (Parameter) object,
            aspect,
            dc,
            new Pointer.Const(bounds)});
        ComException.checkResult(hr);
    }

    /**
     * Turns a VARIANT_BOOL into the 4-byte Win32 BOOL (TRUE is 1) that these functions take.
     */
    private static Int toBool(VariantBool value)
    {
        return new Int(value.getBooleanValue() ? 1 : 0);
    }
}
