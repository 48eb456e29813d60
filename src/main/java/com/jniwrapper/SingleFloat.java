/*
 * Holds a C float by passing the value and the platform float length to the parent, which converts
 * it through the two hooks below.
 */
package com.jniwrapper;

/**
 * C <code>float</code> value.
 */
public class SingleFloat extends AbstractFloat {

    public static final int FLOAT_LENGTH = PlatformContext.getFloatLength();

    public SingleFloat() {
        this(0.0);
    }

    /**
     * Copies the value from any FloatParameter, so a double-typed source is narrowed to the float
     * format when stored.
     */
    public SingleFloat(FloatParameter fp) {
        this(fp.getValue());
    }

    public SingleFloat(double value) {
        super(value, FLOAT_LENGTH);
    }

    public SingleFloat(SingleFloat that) {
        this(that.getValue());
    }

    public Object clone() {
        return new SingleFloat(this);
    }

    /**
     * Both hooks use PlatformContext to decode and encode the platform's C float byte layout.
     */
    protected double convertToDouble(byte[] data) {
        return PlatformContext.convertCFloatToDouble(data);
    }

    protected byte[] convertToBytes(double data) {
        return PlatformContext.convertDoubleToCFloat(data);
    }
}
