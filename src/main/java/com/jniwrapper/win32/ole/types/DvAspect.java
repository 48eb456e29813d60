/*
 * Wraps a DVASPECT value for COM calls. Its four constants are the single bits 1, 2, 4 and 8, one
 * per aspect, and clone rebuilds the value as a new DvAspect.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.win32.com.types.ComEnumeration;

/**
 * Aspect of an object to draw (DVASPECT).
 */
public class DvAspect extends ComEnumeration
{
    public static final DvAspect CONTENT = new DvAspect(1);
    public static final DvAspect THUMBNAIL = new DvAspect(2);
    public static final DvAspect ICON = new DvAspect(4);
    public static final DvAspect DOCPRINT = new DvAspect(8);

    public DvAspect()
    {
    }

    public DvAspect(long value)
    {
        super(value);
    }

    public DvAspect(IntegerParameter value)
    {
        super(value);
    }

    public Object clone()
    {
        return new DvAspect(getValue());
    }
}
