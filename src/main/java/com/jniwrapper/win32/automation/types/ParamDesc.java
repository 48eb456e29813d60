package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UShortInt;

/**
 * Corresponds to <code>PARAMDESC</code> structure.
 */
public class ParamDesc extends Structure
{

    private Pointer pparamdescex = new Pointer(new ParamDescEx());
    private UShortInt wParamFlags = new UShortInt();

    /**
     * Initialies parameters.
     */
    private void initParameters()
    {
        init(new Parameter[]{
            pparamdescex, wParamFlags
        }, (short) 8);
    }

    /**
     * Creates instance of  <code>ParamDesc</code> 
     */
    public ParamDesc()
    {
        initParameters();
    }

    /**
     * Returns <code>pparamdescex</code> field.
     *
     * @return an <code>pparamdescex</code> field.
     */
    public Pointer getPparamdescex()
    {
        return pparamdescex;
    }

    /**
     * Returns low 2 bytes of <code>wParamFlags</code> field.
     *
     * @return an low 2 bytes of <code>wParamFlags</code> field.
     */
    public long getWParamFlags()
    {
        return wParamFlags.getValue();
    }

    /**
     * Sets value of <code>wParamFlags</code> field.
     *
     * @param value value to set.
     */
    public void setWParamFlags(long value)
    {
        wParamFlags.setValue(value);
    }

    /**
     * Creates and returns a copy of this object.
     *
     * @return a copy of this object.
     */
    public Object clone()
    {
        return new ParamDesc(this);
    }

    //////////////////////////////////////////////////////////////////////

    /**
     * Creates a copy of the given <code>ParamDesc</code>
     */
    public ParamDesc(ParamDesc other)
    {
        this.pparamdescex = (Pointer)other.pparamdescex.clone();
        this.wParamFlags = (UShortInt)other.wParamFlags.clone();
        initParameters();
    }

}
