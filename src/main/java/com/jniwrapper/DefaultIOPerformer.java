/*
 * Writes a parameter into a buffer unless Pointer reports it already written at that offset, then
 * records the buffer and offset on it; pointers are always written.
 */
package com.jniwrapper;

class DefaultIOPerformer implements IOPerformer {

    public void doIO(Parameter parameter, DataBuffer buffer, int ptr, boolean isFunctionCall) {
        if (!Pointer.isAlreadyWritten(parameter, buffer, ptr)) {
            parameter.write(buffer, ptr, isFunctionCall);
            parameter.setDataBuffer(buffer, ptr);
        }
    }

    public void doPointerIO(Pointer pointer, DataBuffer data, int ptr, boolean isFunctionCall) {
        pointer.write(data, ptr, isFunctionCall);
    }
}
