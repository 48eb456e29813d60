/*
 * Reads a parameter from a data buffer. Pointer gets the first chance to read the value. If
 * Pointer does not handle it, the parameter is bound to the buffer and offset instead of having
 * its bytes copied.
 */
package com.jniwrapper;

class ReadPerformer implements IOPerformer {

    public void doIO(Parameter parameter, DataBuffer dataBuffer, int offset, boolean immediate) {
        // let Pointer handle the value first
        if (Pointer.tryReadValue(parameter, dataBuffer, offset)) {
            return;
        }

        // not handled, bind the parameter to the data buffer.
        parameter.setDataBuffer(dataBuffer, offset);
    }

    public void doPointerIO(Pointer parameter, DataBuffer dataBuffer, int offset, boolean immediate) {
        // For a pointer, the immediate flag is passed on to its read; doIO ignores that flag.
        parameter.read(dataBuffer, offset, immediate);
    }
}
