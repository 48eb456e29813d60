/*
 * Describes authentication settings as a native structure. It holds service and level numbers, a
 * pointer to a wide server principal name, an optional pointer to a CoAuthIdentity, and a
 * capabilities word. Both constructors run initParameters first, so the member list is fixed
 * before any value is written. The int getters narrow the stored unsigned 32-bit values, and the
 * setters widen ints back. CoServerInfo reaches it through its auth-info pointer.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.WideString;

/**
 * Store information about a security credentials and binding handles.
 */
public class CoAuthInfo extends Structure
{
    private UInt32 authnSvcValue = new UInt32();
    private UInt32 authzSvcValue = new UInt32();
    private WideString serverPrincNameValue = new WideString();
    private Pointer serverPrincNamePtr = new Pointer(serverPrincNameValue);
    private UInt32 authnLevelValue = new UInt32();
    private UInt32 impersonationLevelValue = new UInt32();
    /**
     * Created null, and it stays null until an identity is supplied.
     */
    private Pointer authIdentityPtr = new Pointer(null, true);
    private UInt32 capabilitiesValue = new UInt32();

    /**
     * Default constructor.
     */
    public CoAuthInfo()
    {
        initParameters();
    }

    /**
     * Constructor with ability to set NULL value.
     */
    public CoAuthInfo(String serverPrincName, CoAuthIdentity identity)
    {
        initParameters();
        serverPrincNameValue.setValue(serverPrincName);
        // A null identity keeps the pointer marked null instead of pointing at an empty record.
        authIdentityPtr.setReferencedObject(identity, identity == null);
    }

    private void initParameters()
    {
        // Member order here is the native layout; moving an entry shifts every later field.
        init(new Parameter[]{authnSvcValue, authzSvcValue, serverPrincNamePtr, authnLevelValue, impersonationLevelValue,
                             authIdentityPtr, capabilitiesValue});
    }

    public int getAuthnSvc()
    {
        // Casting to int wraps values above Integer.MAX_VALUE, so a stored 4294967295 comes back
        // as -1; the other int getters behave the same.
        return (int)authnSvcValue.getValue();
    }

    public void setAuthnSvc(int authnSvc)
    {
        this.authnSvcValue.setValue(authnSvc);
    }

    public int getAuthzSvc()
    {
        return (int)authzSvcValue.getValue();
    }

    public void setAuthzSvc(int authzSvc)
    {
        this.authzSvcValue.setValue(authzSvc);
    }

    public String getServerPrincName()
    {
        // Reads through the pointer, which refers to serverPrincNameValue, the same string the
        // two-argument constructor sets.
        return ((StringParameter)serverPrincNamePtr.getReferencedObject()).getValue();
    }

    public void setServerPrincName(String serverPrincName)
    {
        ((StringParameter)serverPrincNamePtr.getReferencedObject()).setValue(serverPrincName);
    }

    public int getAuthnLevel()
    {
        return (int)authnLevelValue.getValue();
    }

    public void setAuthnLevel(int authnLevel)
    {
        this.authnLevelValue.setValue(authnLevel);
    }

    public int getImpersonationLevel()
    {
        return (int)impersonationLevelValue.getValue();
    }

    public void setImpersonationLevel(int impersonationLevel)
    {
        this.impersonationLevelValue.setValue(impersonationLevel);
    }

    public CoAuthIdentity getpAuthIdentityData()
    {
        return (CoAuthIdentity)authIdentityPtr.getReferencedObject();
    }

    public void setpAuthIdentityData(CoAuthIdentity pAuthIdentityData)
    {
        authIdentityPtr.setReferencedObject(pAuthIdentityData);
    }

    public int getCapabilities()
    {
        return (int)capabilitiesValue.getValue();
    }

    public void setCapabilities(int capabilities)
    {
        this.capabilitiesValue.setValue(capabilities);
    }

}
