/*
 * Holds the exception details that a dispatch call fills in. These are an error code, three native
 * strings for source, description and help file, a help context, a deferred fill-in function
 * pointer and a status code. The members are listed in native order, with two Unused placeholders
 * for reserved fields and 8-byte alignment. String getters report null when the stored handle is
 * zero, and string setters map null to a zero handle. The copy constructor builds a fresh
 * structure and copies each value, allocating new native strings so the copy shares no handles
 * with the source.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.Unused;
import com.jniwrapper.win32.com.types.SCode;

/**
 * Describes an exception that occurs during a call to the ITypeInfo#Invoke or IDispatch#Invoke methods.
 *
 * @see com.jniwrapper.win32.automation.ITypeInfo
 * @see com.jniwrapper.win32.automation.IDispatch
 */
public class ExcepInfo extends Structure
{
    private UInt16 wCode;
    private Unused reserved;
    private BStr bstrSource;
    private BStr bstrDescription;
    private BStr bstrHelpFile;
    private UInt32 dwHelpContext;
    private Unused pvReserved;
    private Pointer.Void pfnDeferredFillIn;
    private SCode scode;

    /**
     * Creates the exception information parameter.
     */
    public ExcepInfo()
    {
        wCode = new UInt16();
        // This placeholder keeps the reserved word after wCode in the layout; it carries no value
        // and is not copied.
        reserved = new Unused(new UInt16());

        // Each BStr holds only a handle inside the structure, and the string itself lives in
        // native memory.
        bstrSource = new BStr();
        bstrDescription = new BStr();
        bstrHelpFile = new BStr();
        dwHelpContext = new UInt32();

        // This is the pointer-sized placeholder for the reserved pointer field.
        pvReserved = new Unused(new Pointer(null, true));
        pfnDeferredFillIn = new Pointer.Void();
        scode = new SCode();

        init(new Parameter[]{
            wCode,
            reserved,
            bstrSource,
            bstrDescription,
            bstrHelpFile,
            dwHelpContext,
            pvReserved,
            pfnDeferredFillIn,
            scode
        }, (short) 8);
    }

    /**
     * Creates a copy of the specified exception information parameter.
     *
     * @param source the original exception information parameter.
     */
    public ExcepInfo(ExcepInfo source)
    {
        // Starts from a default structure so every member exists before the values are copied in.
        this();
        wCode.setValue(source.wCode.getValue());
        // Copying through getValue and setValue allocates a new native string for each field; a
        // null source string stays null.
        bstrSource.setValue(source.bstrSource.getValue());
        bstrDescription.setValue(source.bstrDescription.getValue());
        bstrHelpFile.setValue(source.bstrHelpFile.getValue());
        dwHelpContext.setValue(source.dwHelpContext.getValue());
        // Only the function pointer value is copied, not anything it points to.
        pfnDeferredFillIn.setValue(source.pfnDeferredFillIn.getValue());
        scode.setValue(source.scode.getValue());
    }

    /**
     * Gets the error code of the exception.
     *
     * @return the error code
     */
    public int getWCode()
    {
        return (int)wCode.getValue();
    }

    /**
     * Sets the error code for the exceptional condition.
     *
     * @param value the error code
     */
    public void setWCode(int value)
    {
        wCode.setValue(value);
    }

    /**
     * Returns the source of the exception (server application and so on).
     *
     * @return the source of the exception
     */
    public String getBstrSource()
    {
        // isNull reads the stored handle again, so a string filled in by native code is seen here;
        // a zero handle returns null instead of being decoded.
        if (bstrSource.isNull())
        {
            return null;
        }
        return bstrSource.getValue();
    }

    /**
     * Sets the source of the exception.
     *
     * @param value the the source of the exception
     */
    public void setBstrSource(String value)
    {
        if (value == null)
        {
            // Null clears the handle instead of allocating an empty native string.
            bstrSource.setNull();
        }
        else
        {
            bstrSource.setValue(value);
        }
    }

    /**
     * Returns the textual description of the exception.
     *
     * @return the description of the exception
     */
    public String getBstrDescription()
    {
        if (bstrDescription.isNull())
        {
            return null;
        }
        return bstrDescription.getValue();
    }

    /**
     * Sets the textual description of the exception.
     *
     * @param value the description of the exceptional condition
     */
    public void setBstrDescription(String value)
    {
        if (value == null)
        {
            bstrDescription.setNull();
        }
        else
        {
            bstrDescription.setValue(value);
        }
    }

    /**
     * Returns the fully qualified drive, path, and file name of a help file with more information about the exception.
     *
     * @return the help file name
     */
    public String getBstrHelpFile()
    {
        if (bstrHelpFile.isNull())
        {
            return null;
        }
        return bstrHelpFile.getValue();
    }

    /**
     * Sets the fully qualified drive, path, and file name of a help file with more information about the exception.
     *
     * @param value the help file name
     */
    public void setBstrHelpFile(String value)
    {
        if (value == null)
        {
            bstrHelpFile.setNull();
        }
        else
        {
            bstrHelpFile.setValue(value);
        }
    }

    /**
     * Returns the help context ID of the topic within the help file describing the exception.
     *
     * @return the help context ID
     */
    public long getDwHelpContext()
    {
        return dwHelpContext.getValue();
    }

    /**
     * Sets the help context ID of the topic within the help file describing the exception.
     *
     * @param value the help context ID of the topic within the help file describing the exception.
     */
    public void setDwHelpContext(long value)
    {
        dwHelpContext.setValue(value);
    }

    /**
     * Reserved for future use.
     */
    public Unused getPvReserved()
    {
        // The placeholder is returned as it is and holds no data of its own.
        return pvReserved;
    }

    /**
     * Provides a deferred fill-in routine with which an exception handler can fill in the <b>bstrSource</b>,
     * <b>bstrDescription</b>, and <b>bstrHelpFile</b> fields.
     */
    public Pointer.Void getPfnDeferredFillIn()
    {
        // The member object itself is returned, so a value set through it changes this structure.
        return pfnDeferredFillIn;
    }

    /**
     * Returns the code identifying the error. This is valid only if the return value of the method is DISP_E_EXCEPTION
     *
     * @return the error code
     * @see com.jniwrapper.win32.com.types.SCode
     */
    public SCode getScode()
    {
        // The member object itself is returned, so changes made through it alter this structure.
        return scode;
    }

    /**
     * Creates a copy of this exception information parameter.
     *
     * @return a clone of this parameter
     */
    public Object clone()
    {
        return new ExcepInfo(this);
    }

}
