package com.jniwrapper;

/**
 * Representation of the C++ <code>unsigned long int</code> data type.
 *
 * @see PlatformContext#getLongLength
 */
public class ULongInt extends SizedIntegerParameter {
    /**
     * Constructs <b>ULongInt</b> object for current platform.
     *
     * @see PlatformContext#getLongLength
     */
    public ULongInt() {
        super(PlatformContext.getLongLength(), true);
    }

    /**
     * Constructs <b>ULongInt</b> object for current platform and sets specified <code>value</code>
     *
     * @param value a value
     * @see PlatformContext#getLongLength
     */
    public ULongInt(long value) {
        this();
        setValue(value);
    }

    /**
     * Constructs <b>ULongInt</b> object for current platform and sets value same to the <code>parameter</code> value.
     *
     * @param parameter an integer parameter
     * @see PlatformContext#getLongLength
     */
    public ULongInt(IntegerParameter parameter) {
        this();
        setValue(parameter.getValue());
    }

    public Object clone() {
        return new ULongInt(this);
    }
}
