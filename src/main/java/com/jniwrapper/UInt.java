package com.jniwrapper;

/**
 * Representation of the C++ <code>unsigned int</code> data type.
 *
 * @see PlatformContext#getIntLength
 */
public class UInt extends SizedIntegerParameter {
    /**
     * Constructs <b>UInt</b> object for current platform.
     *
     * @see PlatformContext#getIntLength
     */
    public UInt() {
        super(PlatformContext.getIntLength(), true);
    }

    /**
     * Constructs <b>UInt</b> object for current platform and sets specified
     * <code>value</code>
     *
     * @param value a value
     * @see PlatformContext#getIntLength
     */
    public UInt(long value) {
        this();
        setValue(value);
    }

    /**
     * Constructs <b>UInt</b> object for current platform and sets value same to
     * the <code>parameter</code> value.
     *
     * @param parameter an integer parameter
     * @see PlatformContext#getIntLength
     */
    public UInt(IntegerParameter parameter) {
        this();
        setValue(parameter.getValue());
    }

    public Object clone() {
        return new UInt(this);
    }
}
