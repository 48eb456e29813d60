/*
 * Serves as the class meta information for the Java-side class factories. The constructor builds
 * one IUnknown vtable and one IClassFactory vtable, handing each of them this registry.
 * registerInstance records every interface pointer of a factory server so that
 * getInstanceByInterfacePointer can map a native pointer back to its server, and
 * unregisterInstance drops those entries. The three instance methods synchronize on the registry.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.IClassFactory;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.IID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Meta information of the class factories themselves: the IUnknown and IClassFactory vtables
 * that every IClassFactoryServer answers through, and the factories reachable by their interface
 * pointers.
 */
class ServerRegistry implements CoClassMetaInfo
{
    private final Map vtblByIID = new HashMap();
    /**
     * Keyed by the native address of each interface pointer, so one server with two interfaces has
     * two entries.
     */
    private final Map instanceByPointer = new HashMap();
    private final IID defaultIID = IID.create(IClassFactory.INTERFACE_IDENTIFIER);

    ServerRegistry()
    {
        vtblByIID.put(IID.create(IUnknown.INTERFACE_IDENTIFIER), new Pointer(new IUnknownVTBL(this)));
        vtblByIID.put(defaultIID, new Pointer(new IClassFactoryVTBL(this)));
    }

    public Class getInstanceClass()
    {
        return IClassFactoryServer.class;
    }

    public Map getMapIIDToVTBLPointer()
    {
        return vtblByIID;
    }

    public IID getDefaultInterfaceIID()
    {
        return defaultIID;
    }

    public synchronized void registerInstance(IUnknownServer server)
    {
        for (Iterator i = server.getInterfacePointers().values().iterator(); i.hasNext();)
        {
            Pointer.Void pointer = new Pointer.Void();
            ((Pointer) i.next()).asVoidPointer(pointer);
            instanceByPointer.put(pointer, server);
        }
    }

    public synchronized void unregisterInstance(IUnknownServer server)
    {
        // Removing through the values view drops every entry that maps to this server, whatever
        // its key.
        instanceByPointer.values().removeAll(Collections.singleton(server));
    }

    public synchronized IUnknownServer getInstanceByInterfacePointer(Pointer.Void ptr)
    {
        return (IUnknownServer) instanceByPointer.get(ptr);
    }
}
