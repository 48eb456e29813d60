/*
 * Three-member native record used by coCreateInstanceEx: a pointer to the requested IID, an
 * embedded IUnknownImpl that receives the interface, and an Int32 result for that entry. The
 * caller sets the IID before the call and reads getInterface afterwards.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.com.impl.IUnknownImpl;
import com.jniwrapper.win32.com.types.IID;

/**
 * Contains information about a multiple interface in the CoCreateInstanceEx function.
 * <p>
 * The information includes an interface identifier, a pointer to the interfaces, and the interface results. 
 */
public class MultiQI extends Structure
{
    private Pointer iidPtr = new Pointer(new IID());
    private IUnknownImpl interfaceImpl = new IUnknownImpl();
    private Int32 hresultValue = new Int32();

    public MultiQI()
    {
        init(new Parameter[]{iidPtr, interfaceImpl, hresultValue});
    }

    public IID getIID()
    {
        // A null pointer yields null rather than a cast of a missing object.
        if (!iidPtr.isNull())
        {
            return (IID)iidPtr.getReferencedObject();
        }
        else
        {
            return null;
        }
    }

    public void setIID(IID iid)
    {
        iidPtr.setReferencedObject(iid);
    }

    public IUnknown getInterface()
    {
        return interfaceImpl;
    }

    public Int32 getHresult()
    {
        return hresultValue;
    }
}
