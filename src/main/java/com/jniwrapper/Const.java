package com.jniwrapper;

/**
 * Passes the wrapped value itself (for example a COM interface pointer) and never reads it back.
 */
public class Const extends DelegatingParameter {

    public Const(Parameter value) {
        super(value);
    }

    public void pop(DataBuffer data, int ptr, boolean isFunctionCall) {
    }

    void popArgument(DataBuffer data, int ptr, boolean isFunctionCall) {
    }

    public Object clone() {
        return new Const((Parameter) getValueObject().clone());
    }
}
