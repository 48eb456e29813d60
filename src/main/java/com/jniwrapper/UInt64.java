package com.jniwrapper;

import java.math.BigInteger;

/**
 * Representation of the C++ unsigned 64bit integer data type.
 * This class can hold values in the range from 0 up to maximum unsigned 64bit integer.
 */
public class UInt64 extends Int64 {

    /**
     * Max value of unsigned long long 
     */
    public static final BigInteger MAX_UINT64 = new BigInteger("18446744073709551615");

    private static final BigInteger UINT64_RANGE = MAX_UINT64.add(BigInteger.ONE);

    /**
     * Constructs <b>UInt64</b> object with zero value.
     */
    public UInt64() {
        super(0L);
    }

    /**
     * Constructs <b>UInt64</b> object and sets specified <code>value</code>
     *
     * @param value a value
     * @throws IllegalArgumentException if value is less than zero
     */
    public UInt64(long value) {
        super();
        if (value < 0) {
            throw new IllegalArgumentException("The value is less than zero");
        }
        setValue(value);
    }

    /**
     * Constructs <b>UInt64</b> object and sets value same to the <code>parameter</code> value.
     *
     * @param parameter an integer parameter
     * @throws IllegalArgumentException if value is less than zero
     */
    public UInt64(IntegerParameter parameter) {
        this(parameter instanceof UInt64 ? ((UInt64) parameter).toBigInteger() : BigInteger.valueOf(parameter.getValue()));
    }

    public UInt64(BigInteger value) {
        super();
        setValue(value);
    }

    public void setValue(BigInteger value) {
        if (value.compareTo(MAX_UINT64) > 0) {
            throw new IllegalArgumentException("The value "+value.toString()+" is bigger than"
                    +" maximum allowed value " + MAX_UINT64.toString());
        }
        if (value.compareTo(BigInteger.ZERO) < 0) {
            throw new IllegalArgumentException("The value is less than zero");
        }
        setValue(toSignedLong(value));
    }

    public Object clone() {
        return new UInt64(toBigInteger());
    }

    public long getValue() {
        return super.getValue();
    }

    public BigInteger toBigInteger() {
        return toUnsignedBigInteger(getValue());
    }

    private static BigInteger toUnsignedBigInteger(long value) {
        BigInteger result = BigInteger.valueOf(value);
        if (value < 0) {
            return UINT64_RANGE.add(result);
        }
        return result;
    }

    private static long toSignedLong(BigInteger value) {
        if (value.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0) {
            return -UINT64_RANGE.subtract(value).longValue();
        }
        return value.longValue();
    }
}
