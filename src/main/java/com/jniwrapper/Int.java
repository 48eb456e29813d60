package com.jniwrapper;

/**
 * Wrapper class for the <code>int</code> native type.
 * <p/>
 * Size of a native <code>int</code> depends on the platform.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * Int myInt = new Int();
 * myInt.setValue(0x12345678);
 * long memoryAddress = myInt.getValue();
 * </pre>
 */
public class Int extends SizedIntegerParameter {

    /**
     * Constructs an <code>Int</code> instance with a value of 0.
     */
    public Int() {
        super(PlatformContext.getIntLength(), false);
    }

    /**
     * Constructs an <code>Int</code> instance with the selected value.
     *
     * @param value initial value
     */
    public Int(long value) {
        this();
        setValue(value);
    }

    /**
     * Constructs an <code>Int</code> instance with the selected value.
     *
     * @param integer source value
     */
    public Int(IntegerParameter integer) {
        this();
        setValue(integer.getValue());
    }

    /**
     * Returns an exact copy of this <code>Int</code>.
     *
     * @return the copy
     */
    public Object clone() {
        return new Int(this);
    }
}
