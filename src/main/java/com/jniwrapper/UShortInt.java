package com.jniwrapper;

/**
 * Representation of the C++ <code>unsigned short int</code> data type.
 *
 * @see PlatformContext#getShortLength
 */
public class UShortInt extends SizedIntegerParameter {
    /**
     * Constructs <b>UShortInt</b> object for current platform.
     *
     * @see PlatformContext#getShortLength
     */
    public UShortInt()  {
        super(PlatformContext.getShortLength(), true);
    }

    /**
     * Constructs <b>UShortInt</b> object for current platform and sets specified <code>value</code>
     *
     * @param value a value
     * @see PlatformContext#getShortLength
     */
    public UShortInt(long value) {
        this();
        setValue(value);
    }

    /**
     * Constructs <b>UShortInt</b> object for current platform and sets value same to the <code>parameter</code> value.
     *
     * @param parameter an integer parameter
     * @see PlatformContext#getShortLength
     */
    public UShortInt(IntegerParameter parameter) {
        this();
        setValue(parameter.getValue());
    }

    public Object clone() {
        return new UShortInt(this);
    }
}
