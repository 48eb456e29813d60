package com.jniwrapper;

/**
 * Wrapper class for the <code>long</code> native type.
 * <p/>
 * Size of a native <code>long</code> depends on the platform.
 * <p/>
 * <b>Sample of usage:</b>
 * <pre>
 * LongInt myInt = new LongInt();
 * myInt.setValue(0x12345678);
 * long memoryAddress = myInt.getValue();
 * </pre>
 */
public class LongInt extends SizedIntegerParameter {

    /**
     * Constructs a <code>LongInt</code> instance with a value of 0.
     */
    public LongInt() {
        super(PlatformContext.getLongLength(), false);
    }

    /**
     * Constructs a <code>LongInt</code> instance with the selected value.
     *
     * @param value initial value
     */
    public LongInt(long value) {
        this();
        setValue(value);
    }

    /**
     * Constructs a <code>LongInt</code> instance with the selected value.
     *
     * @param integer source value
     */
    public LongInt(IntegerParameter integer) {
        this();
        setValue(integer.getValue());
    }

    /**
     * Returns an exact copy of this <code>LongInt</code>.
     *
     * @return the copy
     */
    public Object clone() {
        return new LongInt(this);
    }
}
