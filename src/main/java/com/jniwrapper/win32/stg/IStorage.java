package com.jniwrapper.win32.stg;

import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.stg.types.StgCommit;

/**
 * The IStorage COM interface: a storage of a compound file, holding streams and storages.
 */
public interface IStorage extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000000B-0000-0000-C000-000000000046}";

    void commit(StgCommit flags) throws ComException;

    void setAutoDelete(boolean autoDelete);
}
