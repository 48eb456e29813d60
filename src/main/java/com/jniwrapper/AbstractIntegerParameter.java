package com.jniwrapper;

/**
 * Public base of the fixed-size integers Int8, Int16, Int32 and Int64.
 */
public abstract class AbstractIntegerParameter extends c {
    protected AbstractIntegerParameter() {
    }
}
