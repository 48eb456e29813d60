package com.jniwrapper.win32.system;

import com.jniwrapper.Bool;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

/**
 * The {@link SecurityAttributes} structure is a standard Win32
 * <code>SECURITY_ATTRIBUTES</code> structure that can be explicitly used as a parameter of some functions.
 */
public class SecurityAttributes extends Structure
{
    private UInt32 _length = new UInt32();
    private Pointer.Void securityDescriptor = new Pointer.Void();
    private Bool inheritHandle = new Bool();

    public SecurityAttributes() {
        init(new Parameter[]{
            _length,
            securityDescriptor,
            inheritHandle
        });
        _length.setValue(getLength());
    }

    public Pointer.Void getSecurityDescriptor() {
        return securityDescriptor;
    }

    public boolean getInheritHandle() {
        return inheritHandle.getValue();
    }
}
