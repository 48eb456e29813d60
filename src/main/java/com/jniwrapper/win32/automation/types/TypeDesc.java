package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

/**
 * TYPEDESC structure: the type of a variable or parameter. The union of a pointer to the element
 * type, a pointer to an array description or a type reference is kept as a raw pointer.
 */
public class TypeDesc extends Structure
{
    private final Pointer.Void reference = new Pointer.Void();
    private final VarType vt = new VarType();

    public TypeDesc()
    {
        init(new Parameter[]{reference, vt}, (short) 8);
    }

    public TypeDesc(TypeDesc that)
    {
        this();
        reference.setValue(that.reference.getValue());
        vt.setValue(that.vt.getValue());
    }

    public Object clone()
    {
        return new TypeDesc(this);
    }
}
