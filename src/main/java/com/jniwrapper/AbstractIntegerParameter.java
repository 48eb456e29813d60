/*
 * Gives the sized integer types a shared single-value buffer at offset 0, plus equality, hashing
 * and text forms that are all built on getValue.
 */
package com.jniwrapper;

/**
 * Common parent for Int8, Int16 ...Int64 classes.
 */
public abstract class AbstractIntegerParameter extends Parameter implements IntegerParameter {
    protected AbstractIntegerParameter() {
        super(new SingleValueBuffer(), 0);
    }

    public boolean equals(Object obj) {
        if (obj instanceof IntegerParameter) {
            // Any IntegerParameter with the same numeric value compares equal, whatever its
            // concrete class or width.
            return getValue() == ((IntegerParameter) obj).getValue();
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        final long value = getValue();
        // Folds the high 32 bits into the low ones, so bits above 31 still affect the hash.
        return (int)(value ^ (value >>> 32));
    }

    public Long toLong() {
        return new Long(getValue());
    }

    public String getDebugInfo()
    {
        return getClass().getName()+" value: "+getValue();
    }

    public String toString() {
        return Long.toString(getValue());
    }
}
