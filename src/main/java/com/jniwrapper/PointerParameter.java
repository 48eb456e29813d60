package com.jniwrapper;

/**
 * Represents parameter that can be converted to a {@link com.jniwrapper.Pointer} object
 */
public interface PointerParameter {
    /**
     * Converts a parameter to {@link com.jniwrapper.Pointer} object
     */
    public Pointer toPointer();
}
