package com.jniwrapper.win32.com.server;

import com.jniwrapper.Pointer;
import com.jniwrapper.win32.com.types.IID;

import java.util.Map;

/**
 * What the servers of a COM class share: the Java class of its instances, the vtable of each of
 * its interfaces, and the instances reachable through their interface pointers.
 */
public interface CoClassMetaInfo
{
    Class getInstanceClass();

    /**
     * Maps each IID to a Pointer to that interface's vtable.
     */
    Map getMapIIDToVTBLPointer();

    IID getDefaultInterfaceIID();

    void registerInstance(IUnknownServer server);

    void unregisterInstance(IUnknownServer server);

    IUnknownServer getInstanceByInterfacePointer(Pointer.Void ptr);
}
