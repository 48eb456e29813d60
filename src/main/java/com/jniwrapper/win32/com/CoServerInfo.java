/*
 * Native server description: a reserved word, a pointer to a wide server name, an optional pointer
 * to a CoAuthInfo, and another reserved word. Every convenience constructor calls this() first, so
 * init has registered the members before the name or auth info is written.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideString;

/**
 * Store information about a remote server holding one or more class objects.
 */
public class CoServerInfo extends Structure
{
    private UInt32 reserved1 = new UInt32();
    private WideString nameValue = new WideString();
    private Pointer namePtr = new Pointer(nameValue);
    private Pointer authInfoPtr = new Pointer(null, true);
    private UInt32 reserved2 = new UInt32();

    public CoServerInfo()
    {
        init(new Parameter[]{reserved1, namePtr, authInfoPtr, reserved2});
    }

    public CoServerInfo(String name)
    {
        this();
        setName(name);
    }

    public CoServerInfo(String name, CoAuthInfo authInfo)
    {
        this();
        setName(name);
        setAuthInfo(authInfo);
    }

    public CoServerInfo(CoAuthInfo authInfo)
    {
        this();
        setAuthInfo(authInfo);
    }



    public String getName()
    {
        return nameValue.getValue();
    }

    public void setName(String name)
    {
        nameValue.setValue(name);
    }

    public CoAuthInfo getAuthInfo()
    {
        return (CoAuthInfo)authInfoPtr.getReferencedObject();
    }

    public void setAuthInfo(CoAuthInfo authInfo)
    {
        // Passing null marks the pointer null, so native code sees no auth info rather than a
        // pointer to an empty structure.
        authInfoPtr.setReferencedObject(authInfo, authInfo == null);
    }
}
