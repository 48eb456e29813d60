package com.jniwrapper;

/**
 * Public base of the integers whose size depends on the platform, such as Int and LongInt.
 */
public abstract class SizedIntegerParameter extends g {
    protected SizedIntegerParameter(int length, boolean unsigned) {
        super(length, unsigned);
    }
}
