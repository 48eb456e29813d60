package com.jniwrapper.win32.automation;

import com.jniwrapper.DelegatingParameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.StringParameter;
import com.jniwrapper.WideString;

/**
 * Represents strings passed to Automation.
 */
public class OleStr extends DelegatingParameter implements StringParameter
{
    /**
     * Constructs new uninitialized instance.
     */
    public OleStr()
    {
        super(new Pointer(new WideString()));
    }

    /**
     * Constructs new instance with predefined string.
     *
     * @param value new string
     */
    public OleStr(String value)
    {
        this();
        setValue(value);
    }

    /**
     * Constructs new instance based on supplied StringParameter.
     *
     * @param stringParameter string parameter to wrap
     */
    public OleStr(StringParameter stringParameter)
    {
        this(stringParameter.getValue());
    }

    /**
     * Returns deep copy of this instance
     *
     * @return result object
     */
    public Object clone()
    {
        return new OleStr(this);
    }

    /**
     * Compares this OleStr with the specified object for equality. Returns
     * true if the given object is also a OleStr and the two wrapped Strings are equal.
     *
     * @param obj another object to compare
     * @return true if both objects are equals, false otherwise
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof OleStr) {
            OleStr trg = (OleStr)obj;
            String value = getValue();

            return value != null ? value.equals(trg.getValue()) : trg.getValue() == null;
        }
        else {
            return super.equals(obj);
        }
    }

    /**
     * Returns the hash code of this object.
     *
     * @return hash code of the wrapped string, or 0 if it is null
     */
    public int hashCode()
    {
        String value = getValue();

        return value != null ? value.hashCode() : 0;
    }

    /**
     * Sets string value.
     *
     * @param value new string value
     */
    public void setValue(String value)
    {
        if (value == null) {
            setNull();
        }
        else {
            Pointer ptr = (Pointer)getValueObject();
            if (ptr.isNull()) {
                ptr.setReferencedObject(new WideString(value));
            }
            else {
                ((WideString)ptr.getReferencedObject()).setValue(value);
            }
        }
    }

    /**
     * Returns string value.
     *
     * @return stored string
     */
    public String getValue()
    {
        Pointer ptr = (Pointer)getValueObject();

        return !ptr.isNull() ? ((WideString)ptr.getReferencedObject()).getValue() : null;
    }

    public String getDebugInfo()
    {
        return getClass().getName() + " Delegate: " + getValue();
    }

    public String toString()
    {
        return getValue();
    }

    /**
     * Returns true if and only if referenced string is null.
     *
     * @return true if this object is null
     */
    public boolean isNull()
    {
        return ((Pointer)getValueObject()).isNull();
    }

    /**
     * Sets referenced string to null.
     */
    public void setNull()
    {
        ((Pointer)getValueObject()).setNull(true);
    }
}
