package com.jniwrapper;

/**
 * A parameter holding a C integer value.
 */
public interface IntegerParameter {
    long getValue();

    void setValue(long value);
}
