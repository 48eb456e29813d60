package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.ULongInt;

/**
 * Corresponds to <code>PARAMDESCEX</code> structure.
 */
public class ParamDescEx extends Structure
{

    private ULongInt cBytes = new ULongInt();
    private VariantArg varDefaultValue = new VariantArg();

    /**
     * Initialies parameters.
     */
    private void initParameters()
    {
        init(new Parameter[]{
            cBytes, varDefaultValue
        }, (short) 8);
    }

    /**
     * Creates instance of  <code>ParamDescEx</code> 
     */
    public ParamDescEx()
    {
        initParameters();
    }

    /**
     * Returns low 4 bytes of <code>cBytes</code> field.
     *
     * @return an low 4 bytes of <code>cBytes</code> field.
     */
    public long getCBytes()
    {
        return cBytes.getValue();
    }

    /**
     * Sets value of <code>cBytes</code> field.
     *
     * @param value value to set.
     */
    public void setCBytes(long value)
    {
        cBytes.setValue(value);
    }

    /**
     * Returns <code>varDefaultValue</code> field.
     *
     * @return an <code>varDefaultValue</code> field.
     */
    public VariantArg getVarDefaultValue()
    {
        return varDefaultValue;
    }

    /**
     * Creates and returns a copy of this object.
     *
     * @return a copy of this object.
     */
    public Object clone()
    {
        return new ParamDescEx(this);
    }

    //////////////////////////////////////////////////////////////////////

    /**
     * Creates a copy of the given <code>ParamDescEx</code>
     */
    public ParamDescEx(ParamDescEx other)
    {
        this.cBytes = (ULongInt)other.cBytes.clone();
        this.varDefaultValue = (VariantArg)other.varDefaultValue.clone();
        initParameters();
    }

}
