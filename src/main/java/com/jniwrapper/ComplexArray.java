package com.jniwrapper;

/**
 * This class implements arrays of complex types.
 * An array is a sequence of elements of a certain type.
 * This class is a <code>Structure</code>, as it is an aggregate of <code>Parameter</code> objects.
 */
public class ComplexArray extends Structure implements ArrayParameter {

    private Parameter prototype;

    public ComplexArray(Parameter[] elements) {
        initElements(elements[0], elements);
    }

    private ComplexArray(ComplexArray array) {
        Parameter[] source = array.getMembers();
        Parameter[] members = new Parameter[source.length];
        for (int i = 0; i < members.length; i++) {
            members[i] = (Parameter) source[i].clone();
        }
        initElements(array.prototype, members);
    }

    /**
     * Creates an instance of <code>ComplexArray</code>.
     * @param prototype a <code>Parameter</code> instance that will be used as a prototype
     * object for array elements.
     * @param size size of the array (number of elements)
     */
    public ComplexArray(Parameter prototype, int size) {
        Parameter[] elements = new Parameter[size];
        for (int i = 0; i < size; i++) {
            elements[i] = (Parameter) prototype.clone();
        }
        initElements(prototype, elements);
    }

    private void initElements(Parameter prototype, Parameter[] elements) {
        this.prototype = prototype;
        init(elements, (short) 1);
    }

    /**
     * Not supported for complex arrays.
     * @throws UnsupportedOperationException always
     */
    public void write(byte[] data, int ptr) {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        return new ComplexArray(this);
    }

    /**
     * Returns the element specified by index
     * @param index The index of the element
     * @return element specified by index
     */
    public Parameter getElement(int index) {
        return getMember(index);
    }

    /**
     * Sets the specified element
     * @param index The index of the element
     * @param element The element to set
     */
    public void setElement(int index, Parameter element) {
        getMembers()[index] = element;
    }

    /**
     * Returns the number of elements
     * @return number of elements
     */
    public int getElementCount() {
        return getMembers().length;
    }

    /**
     * Returns the elements
     * @return the elements
     */
    public Parameter[] toParameterArray() {
        return getMembers();
    }

    /**
     * Sets the elements
     * @param elements The elements to set
     */
    public void fromParameterArray(Parameter[] elements) {
        initElements(elements[0], elements);
    }

    public String toString() {
        int count = getElementCount();
        StringBuffer s = new StringBuffer();
        s.append(getClass().getName()).append(": \\\n");
        s.append("    Array length in bytes: ").append(getLength()).append(" \\\n");
        s.append("    Entry class name: ").append(count > 0 ? getMember(0).getClass().getName() : "array is empty").append(" \\\n");
        s.append("    Entry count: ").append(count).append(" \\\n");
        s.append("    Entries: \\\n").append("{\n");
        for (int i = 0; i < count; i++) {
            s.append(indent(getMember(i).toString(), 12));
            s.append("\n");
        }
        s.append("}");
        return s.toString();
    }

    public void forceElementCount(int elementCount) {
        setElementCount(elementCount);
    }

    public void setElementCount(int count) {

        if (count == getElementCount()) {
            return;
        }

        Parameter[] origElements = getMembers();
        Parameter[] elements = new Parameter[count];

        int origCount = origElements.length;
        int newCount = elements.length;

        System.arraycopy(origElements, 0, elements, 0, Math.min(origCount, newCount));
        
        for (int i = origCount; i < newCount; i++) {
            elements[i] = (Parameter)prototype.clone();
        }

        initElements(prototype, elements);
    }

    /*
     * Copies every element from oldArray to newArray using clone() method.
     */
    public static void arrayCopy(ComplexArray oldArray, ComplexArray newArray) {
        int count = oldArray.getElementCount();

        newArray.setElementCount(count);

        for (int i = 0; i < count; i++) {
            Parameter element = oldArray.getElement(i);
            newArray.setElement(i, element != null ? (Parameter) element.clone() : null);
        }
    }

    public int getAlignmentRequirement() {
        return prototype.getAlignmentRequirement();
    }

    private Pointer pointer = null;

    private Pointer getPointer()
    {
        if (pointer == null) {
            pointer = new Pointer(this);
        }
        return pointer;
    }

    void pushArgument(DataBuffer buffer, int offset, boolean isFunctionCall) {
        if (!isFunctionCall) {
            getPointer().push(buffer, offset, false);
        }
    }

    void popArgument(DataBuffer buffer, int offset, boolean isFunctionCall) throws MemoryAccessViolationException {
        // Outside a function call the array is popped through a pointer to it.
        if (isFunctionCall) {
            super.pop(buffer, offset, isFunctionCall);
        } else {
            getPointer().pop(buffer, offset, false);
        }
    }
}
