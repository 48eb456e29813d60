/*
 * Mirrors a native identity record: three wide-string pointers for user, domain and password, each
 * followed by its length, then a flags word. The name setters write the text into the string the
 * pointer refers to and then record its length, so each string and its length stay paired. The
 * separate length setters can change a length without touching the string. Getters read the same
 * parameter objects, so they return whatever native code or the setters last wrote.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.Structure;
import com.jniwrapper.ULongInt;
import com.jniwrapper.WideString;

public class CoAuthIdentity extends Structure
{
    private Pointer userNamePtr = new Pointer(new WideString());  
    private ULongInt userLength = new ULongInt();
    private Pointer domainNamePtr = new Pointer(new WideString());  
    private ULongInt domainLength = new ULongInt();
    private Pointer passwordPtr = new Pointer(new WideString());  
    private ULongInt passwordLength = new ULongInt();
    private ULongInt flagsValue = new ULongInt();

    public CoAuthIdentity()
    {   
        // The array order fixes the member order of the structure: pointer, length, pointer,
        // length, pointer, length, flags.
        init(new Parameter[]{userNamePtr, userLength, domainNamePtr, domainLength, passwordPtr, passwordLength, flagsValue});
    }

    public String getUserName()
    {
        return ((StringParameter)userNamePtr.getReferencedObject()).getValue();
    }

    public void setUserName(String userName)
    {
        ((StringParameter)userNamePtr.getReferencedObject()).setValue(userName);
        // The length is String.length(), a count of UTF-16 units and not bytes; for "admin" it
        // stores 5. A null name ends in a NullPointerException at this call at the latest.
        setUserLength(userName.length());
    }

    public long getUserLength()
    {
        return userLength.getValue();
    }

    public void setUserLength(long length)
    {
        userLength.setValue(length);
    }

    public String getDomainName()
    {
        return ((StringParameter)domainNamePtr.getReferencedObject()).getValue();
    }

    public void setDomainName(String domainName)
    {
        ((StringParameter)domainNamePtr.getReferencedObject()).setValue(domainName);
        setDomainLength(domainName.length());
    }

    public long getDomainLength()
    {
        return domainLength.getValue();
    }

    public void setDomainLength(long length)
    {
        domainLength.setValue(length);
    }

    public String getPasswordName()
    {
        return ((StringParameter)passwordPtr.getReferencedObject()).getValue();
    }

    public void setPasswordName(String password)
    {
        ((StringParameter)passwordPtr.getReferencedObject()).setValue(password);
        setPasswordLength(password.length());
    }

    public long getPasswordLength()
    {
        return passwordLength.getValue();
    }

    public void setPasswordLength(long length)
    {
        passwordLength.setValue(length);
    }

    public long getFlags()
    {
        return flagsValue.getValue();
    }

    public void setFlags(long flags)
    {
        flagsValue.setValue(flags);
    }
}
