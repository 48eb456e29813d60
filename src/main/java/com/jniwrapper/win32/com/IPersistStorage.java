package com.jniwrapper.win32.com;

import com.jniwrapper.win32.stg.IStorage;

/**
 * The IPersistStorage COM interface: saves and loads an object through a storage.
 */
public interface IPersistStorage extends IPersist
{
    String INTERFACE_IDENTIFIER = "{0000010A-0000-0000-C000-000000000046}";

    /**
     * IPersistStorage::InitNew (slot 5).
     */
    void initNew(IStorage storage) throws ComException;

    /**
     * IPersistStorage::SaveCompleted (slot 8). A <code>null</code> storage is passed as NULL.
     */
    void saveCompleted(IStorage newStorage) throws ComException;
}
