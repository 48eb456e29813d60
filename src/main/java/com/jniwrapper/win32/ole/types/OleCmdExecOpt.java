/*
 * Wraps an OLECMDEXECOPT value, the option argument that IOleCommandTargetVTBL declares for Exec;
 * clone rebuilds it as a new OleCmdExecOpt.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Options of IOleCommandTarget::Exec (OLECMDEXECOPT).
 */
public class OleCmdExecOpt extends ComEnumeration
{
    public OleCmdExecOpt()
    {
    }

    public OleCmdExecOpt(long value)
    {
        super(value);
    }

    public OleCmdExecOpt(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new OleCmdExecOpt(getValue());
    }
}
