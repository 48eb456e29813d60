package com.jniwrapper.win32.automation.types;

/**
 * Member identifier of a type description (MEMBERID), the same value as a DISPID.
 */
public class MemberID extends DispID
{
    public MemberID()
    {
    }

    public MemberID(int value)
    {
        super(value);
    }

    public Object clone()
    {
        return new MemberID((int) getValue());
    }
}
