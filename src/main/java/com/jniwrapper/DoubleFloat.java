package com.jniwrapper;

/**
 * @see com.jniwrapper.SingleFloat
 */
public class DoubleFloat extends AbstractFloat {

    public static final int DOUBLE_LENGTH = PlatformContext.getDoubleLength();



    /**
     * Creates an instance of <code>DoubleFloat</code> and initializes
     * it with 0.
     */
    public DoubleFloat() {
        this(0.0);
    }

    /**
     * Creates an instance of <code>DoubleFloat</code> and initializes
     * it with <code>FloatParameter</code> value.
     * @param fp parameter whose value is used.
     */
    public DoubleFloat(FloatParameter fp) {
        this(fp.getValue());
    }

    /**
     * Creates an instance of <code>DoubleFloat</code> and initializes
     * it with <code>value</code>.
     * @param value double value to be used.
     */
    public DoubleFloat(double value) {
        super(value, DOUBLE_LENGTH);
    }

    public DoubleFloat(DoubleFloat that) {
        this(that.getValue());
    }

    public Object clone() {
        return new DoubleFloat(this);
    }

    protected double convertToDouble(byte[] data) {
        return PlatformContext.convertCDoubleToDouble(data);
    }

    protected byte[] convertToBytes(double data) {
        return PlatformContext.convertDoubleToCDouble(data);
    }
}
