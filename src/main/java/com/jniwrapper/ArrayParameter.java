package com.jniwrapper;

/**
 * A parameter holding an array, passed to native code as a pointer to its elements.
 */
public interface ArrayParameter {
    int getElementCount();

    void forceElementCount(int count);

    Parameter getElement(int index);

    void setElement(int index, Parameter element);

    Parameter[] toParameterArray();

    void fromParameterArray(Parameter[] elements);
}
