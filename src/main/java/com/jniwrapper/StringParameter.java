package com.jniwrapper;

/**
 * A parameter holding a string, passed to native code as a pointer to its characters.
 */
public interface StringParameter {
    String getValue();

    void setValue(String value);
}
