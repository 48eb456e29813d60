package com.jniwrapper.win32.automation;

import com.jniwrapper.win32.com.IUnknown;

/**
 * The IRecordInfo COM interface, which describes the user-defined type of a record (VT_RECORD)
 * held in a VARIANT.
 */
public interface IRecordInfo extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{0000002F-0000-0000-C000-000000000046}";
}
