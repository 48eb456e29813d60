package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

/**
 * VARDESC structure: the description of a variable, constant or data member.
 */
public class VarDesc extends Structure
{
    public VarDesc()
    {
        init(new Parameter[]{new MemberID(), new Pointer.Void(), new Pointer.Void(), new ElemDesc(), new UInt16(),
            new Int32()}, (short) 8);
    }
}
