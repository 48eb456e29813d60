/*
 * Wraps one fixed-width integer parameter, chosen from a byte length and a signedness flag, and
 * forwards value reads and writes to it through the delegate. Subclasses fix the size in their
 * constructor and must supply clone. Equality, hashing and the text forms all go through getValue.
 */
package com.jniwrapper;

/**
 * A common base class for integer classes of different size.<br>
 */
public abstract class SizedIntegerParameter extends DelegatingParameter implements IntegerParameter
{

    protected SizedIntegerParameter(int length, boolean unsigned)
    {
        super(createIntegerValue(length, unsigned));
    }

    private static AbstractIntegerParameter createIntegerValue(int length, boolean unsigned) {
        AbstractIntegerParameter res = null;
        // Only the lengths 1, 2, 4 and 8 are accepted, and any other length throws
        // IllegalArgumentException; length 8 always gives a signed Int64, whatever the unsigned
        // flag says.
        switch (length) {
        case 1:
            res = unsigned ? new UInt8() : new Int8();
            break;
        case 2:
            res = unsigned ? new UInt16() : new Int16();
            break;
        case 4:
            res = unsigned ? new UInt32() : new Int32();
            break;
        case 8:
            res = new Int64();
            break;
        default:
            throw new IllegalArgumentException();
        }
        return res;
    }

    public abstract Object clone();

    IntegerParameter getIntegerValue()
    {
        // The cast relies on the constructor having installed one of the integer types as the
        // delegate.
        return (IntegerParameter) getValueObject();
    }

    public long getValue()
    {
        return getIntegerValue().getValue();
    }

    public void setValue(long value) {
        getIntegerValue().setValue(value);
    }

    public boolean equals(Object obj) {
        if (obj instanceof IntegerParameter) {
            // Compares numerically with any IntegerParameter, so a wrapper can equal a bare
            // integer parameter that holds the same value.
            return getValue() == ((IntegerParameter) obj).getValue();
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        // Uses only the low 32 bits of the value.
        return (int) getValue();
    }

    public String getDebugInfo()
    {
        return getClass().getName()+" value: "+getValue();
    }

    public String toString() {
        return Long.toString(getValue());
    }

    public Long toLong() {
        return new Long(getValue());
    }
}
