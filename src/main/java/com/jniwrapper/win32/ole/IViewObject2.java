package com.jniwrapper.win32.ole;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.ole.types.DvAspect;
import com.jniwrapper.win32.ole.types.DvTargetDevice;

/**
 * The IViewObject2 COM interface: IViewObject (slots 3-8) plus the extent of a drawing aspect.
 */
public interface IViewObject2 extends IUnknown
{
    String INTERFACE_IDENTIFIER = "{00000127-0000-0000-C000-000000000046}";

    /**
     * IViewObject2::GetExtent (slot 9).
     *
     * @param targetDevice the target device, or <code>null</code> for the screen
     * @return the extent in HIMETRIC units
     */
    Size getExtent(DvAspect drawAspect, Int32 lindex, DvTargetDevice targetDevice) throws ComException;
}
