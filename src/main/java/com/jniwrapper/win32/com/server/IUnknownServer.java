package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.ULongInt;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A COM object written in Java. Native callers reach it through its interface pointers: for each
 * interface of its class, a native cell holding the address of that interface's vtable, whose
 * callbacks call the public methods of this object.
 */
public class IUnknownServer implements IUnknown
{
    private static final int E_NOINTERFACE = 0x80004002;

    private final CoClassMetaInfo metaInfo;
    private final Map interfacePointers = new HashMap();
    private long refCount = 0;

    public IUnknownServer(CoClassMetaInfo metaInfo)
    {
        this.metaInfo = metaInfo;
        for (Iterator i = metaInfo.getMapIIDToVTBLPointer().entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            Pointer.Void vtbl = new Pointer.Void();
            ((Pointer) entry.getValue()).asVoidPointer(vtbl);
            Pointer cell = new Pointer(vtbl);
            // places the cell in native memory, so that its address is known from now on
            cell.asVoidPointer(new Pointer.Void());
            interfacePointers.put(entry.getKey(), cell);
        }
    }

    /**
     * Maps each IID to a Pointer whose address is this object's interface pointer for it.
     */
    public Map getInterfacePointers()
    {
        return interfacePointers;
    }

    /**
     * Registers this object with its class and fills <code>ppvObject</code> with its interface
     * <code>riid</code>.
     */
    public void create(IUnknown pUnkOuter, IID riid, IUnknown ppvObject) throws ComException
    {
        metaInfo.registerInstance(this);
        doQueryInterface(riid, ppvObject);
    }

    /**
     * Fills <code>result</code> with this object's interface <code>iid</code> and adds a reference.
     *
     * @throws ComException E_NOINTERFACE if this object has no such interface
     */
    protected void doQueryInterface(IID iid, IUnknown result) throws ComException
    {
        Pointer cell = (Pointer) interfacePointers.get(iid);
        if (cell == null)
        {
            throw new ComException(E_NOINTERFACE);
        }
        Pointer.Void pointer = new Pointer.Void();
        cell.asVoidPointer(pointer);
        ((IUnknownImpl) result).fromVoidPointer(pointer);
        addRef();
    }

    public void queryInterface(IID iid, IUnknown result) throws ComException
    {
        doQueryInterface(iid, result);
    }

    public void queryInterface(IUnknown result) throws ComException
    {
        doQueryInterface(((IUnknownImpl) result).getIID(), result);
    }

    public synchronized ULongInt addRef()
    {
        return new ULongInt(++refCount);
    }

    /**
     * Drops a reference; the last one unregisters this object from its class.
     */
    public ULongInt release()
    {
        long count;
        synchronized (this)
        {
            count = --refCount;
        }
        if (count == 0)
        {
            metaInfo.unregisterInstance(this);
        }
        return new ULongInt(count);
    }

    public boolean isNull()
    {
        return false;
    }
}
