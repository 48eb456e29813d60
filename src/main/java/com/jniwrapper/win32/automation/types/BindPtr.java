/*
 * Overlays a function descriptor pointer, a variable descriptor pointer and a type-comp interface
 * in one union, matching the native bind result. Each getter makes its member active, read from
 * the union's memory, before returning it, so the union reads and writes memory as that member.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Union;
import com.jniwrapper.win32.automation.ITypeComp;
import com.jniwrapper.win32.automation.impl.ITypeCompImpl;

/**
 * @see com.jniwrapper.win32.automation.ITypeComp
 */
public class BindPtr extends Union
{
    private Pointer lpfuncdesc;
    private Pointer lpvardesc;
    private ITypeCompImpl lptcomp;

    public BindPtr()
    {
        lpfuncdesc = new Pointer(new FuncDesc());
        lpvardesc = new Pointer(new VarDesc());
        lptcomp = new ITypeCompImpl();
        initParameters();
    }

    public BindPtr(BindPtr source)
    {
        lpfuncdesc = new Pointer(new FuncDesc());
        lpvardesc = new Pointer(new VarDesc());
        lptcomp = new ITypeCompImpl();
        initParameters();
        getDataBuffer().writeByteArray(getDataBufferOffset(),
                source.getDataBuffer().readByteArray(source.getDataBufferOffset(), getLength()));
    }

    private void initParameters()
    {
        // All three members are registered with the union so that any one of them can be made
        // active later.
        init(new Parameter[]{
            lpfuncdesc,
            lpvardesc,
            lptcomp
        });
    }

    public Pointer getLpfuncdesc()
    {
        setActiveMember(lpfuncdesc, true);
        return lpfuncdesc;
    }

    public Pointer getLpvardesc()
    {
        setActiveMember(lpvardesc, true);
        return lpvardesc;
    }

    public ITypeComp getLptcomp()
    {
        setActiveMember(lptcomp, true);
        return lptcomp;
    }

    public Object clone()
    {
        return new BindPtr(this);
    }
}
