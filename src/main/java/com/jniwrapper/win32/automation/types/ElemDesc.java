/*
 * Describes one function element as a type descriptor followed by a union that holds either IDL or
 * parameter flags, aligned to 8 bytes. The union is built in initParameters from the member
 * objects, so both constructors assign the members before calling it. The getters for union
 * members switch which member is active before returning it.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.Union;

/**
 * Defines an element of a function.
 * @see com.jniwrapper.win32.automation.ITypeComp
 */
public class ElemDesc extends Structure
{
    private TypeDesc tdesc;
    private Union union;
    private IDLDesc idlDesc;
    private ParamDesc paramDesc;

    private void initParameters()
    {
        // Both descriptors share the union's storage, so only the member made active is read or
        // written.
        union = new Union(new Parameter[]{
            idlDesc,
            paramDesc
        });
        init(new Parameter[]{
            tdesc,
            union
        }, (short) 8);
    }

    public ElemDesc()
    {
        tdesc = new TypeDesc();
        idlDesc = new IDLDesc();
        paramDesc = new ParamDesc();
        initParameters();
    }

    public ElemDesc(ElemDesc source)
    {
        // Each member is cloned, so the copy shares no parameter objects with the source.
        tdesc = (TypeDesc)source.tdesc.clone();
        idlDesc = (IDLDesc)source.idlDesc.clone();
        paramDesc = (ParamDesc)source.paramDesc.clone();
        initParameters();
    }

    public TypeDesc getTdesc()
    {
        return tdesc;
    }

    public IDLDesc getIdldesc()
    {
        union.setActiveMember(idlDesc, true);
        return idlDesc;
    }

    public ParamDesc getParamdesc()
    {
        union.setActiveMember(paramDesc, true);
        return paramDesc;
    }

    /**
     * Clones this element of a function.
     * @return Object The new ElemDesc.
     *
     * @see TypeDesc#clone()
     */
    public Object clone()
    {
        return new ElemDesc(this);
    }
}
