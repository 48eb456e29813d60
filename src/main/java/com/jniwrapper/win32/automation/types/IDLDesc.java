package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.ULongInt;
import com.jniwrapper.UShortInt;

/**
 * Structure wraps IDLDESC native structure.
 */
public class IDLDesc extends Structure
{

    /**
     * Reserved field
     */
    private ULongInt reserved = new ULongInt();
    /**
     * IDL flags field
     */
    private UShortInt wIDLFlags = new UShortInt();

    /**
     * Initialies parameters.
     */
    private void initParameters()
    {
        init(new Parameter[]{
            reserved, wIDLFlags
        }, (short) 8);
    }

    /**
     * Creates instance of  <code>IDLDesc</code> 
     */
    public IDLDesc()
    {
        initParameters();
    }

    /**
     * Returns low 2 bytes of <code>wIDLFlags</code> field.
     *
     * @return an low 2 bytes of <code>wIDLFlags</code> field.
     */
    public long getWIDLFlags()
    {
        return wIDLFlags.getValue();
    }

    /**
     * Sets value of <code>wIDLFlags</code> field.
     *
     * @param value value to set.
     */
    public void setWIDLFlags(long value)
    {
        wIDLFlags.setValue(value);
    }

    /**
     * Creates and returns a copy of this object.
     *
     * @return a copy of this object.
     */
    public Object clone()
    {
        return new IDLDesc(this);
    }

    //////////////////////////////////////////////////////////////////////

    /**
     * Creates a copy of the given <code>IDLDesc</code>
     */
    public IDLDesc(IDLDesc other)
    {
        wIDLFlags = (UShortInt)other.wIDLFlags.clone();
        initParameters();
    }

}
