package com.jniwrapper;

/**
 * Moves a parameter's value to or from a buffer: {@link DefaultIOPerformer} writes it there and
 * {@link ReadPerformer} binds it to the buffer.
 */
public interface IOPerformer {
    void doIO(Parameter parameter, DataBuffer buffer, int offset, boolean immediate);

    void doPointerIO(Pointer pointer, DataBuffer buffer, int offset, boolean immediate);
}
