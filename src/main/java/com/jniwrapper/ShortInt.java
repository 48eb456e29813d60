package com.jniwrapper;

/**
 * Representation of the C++ <code>short int</code> data type.
 *
 * @see PlatformContext#getShortLength
 */
public class ShortInt extends SizedIntegerParameter {
    /**
     * Constructs <b>ShortInt</b> object for current platform.
     *
     * @see PlatformContext#getShortLength
     */
    public ShortInt()  {
        super(PlatformContext.getShortLength(), false);
    }

    /**
     * Constructs <b>ShortInt</b> object for current platform and sets specified <code>value</code>
     *
     * @param value a value
     * @see PlatformContext#getShortLength
     */
    public ShortInt(long value) {
        this();
        setValue(value);
    }

    /**
     * Constructs <b>ShortInt</b> object for current platform and sets value same to the <code>parameter</code> value.
     *
     * @param parameter an integer parameter
     * @see PlatformContext#getShortLength
     */
    public ShortInt(IntegerParameter parameter) {
        this();
        setValue(parameter.getValue());
    }

    /**
     * Creates a copy of this <b>ShortInt</b> object.
     *
     * @return a copy of this <b>ShortInt</b> object
     */
    public Object clone() {
        return new ShortInt(this);
    }

}
