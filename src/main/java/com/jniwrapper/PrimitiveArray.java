/*
 * A fixed-type array of parameters stored in its own memory buffer. It is backed by one prototype
 * element that is cloned to read elements and written to fill slots. Element i sits at the buffer
 * offset plus i times the entry length. The byte length can change on its own through
 * forceElementCount, or together with a buffer resize through setElementCount and resizeAndRead.
 * When pushed as a call argument, the array is passed as a Pointer to its data. Copies go through
 * raw bytes, so the entry class needs a public no-argument constructor.
 */
package com.jniwrapper;

/**
 * This class implementing primitive arrays.
 * Each element of such a primitive array must be the same type.
 * The Entry class instance is a prototype for all other array elements.
 * Any two entry class instances must have the same length
 */

public class PrimitiveArray extends Parameter
        implements ArrayParameter {

    /**
     * The size of one element in bytes, taken from the prototype, which also fixes this array's
     * alignment.
     */
    private int entryLength;
    private Parameter entryPrototype;
    /**
     * The array size in bytes, tracked separately from the buffer so forceElementCount can change
     * it without reallocating.
     */
    private int length;
    private Pointer pointer = null;


    /**
     * This constructor creates a new instance of an array of elements.
     * The array will contain elements, initialized with the prototype parameters.
     * The elements will be copies of the prototype
     *
     * @param entryPrototype - the entry class instance, initialized to desired value.
     *                       This parameter is called <b>prototype</b>
     * @param entryCount     - number of elements to be placed in the array
     */
    public PrimitiveArray(Parameter entryPrototype, int entryCount) {
        // Memory is allocated before the fields are set; for example, a 4-byte prototype and 5
        // entries give 20 bytes.
        super(DataBufferFactory.getInstance().allocateMemoryBuffer(entryPrototype.getLength() * entryCount), 0);
        initElements(entryPrototype, entryCount);
    }

    /**
     * Constructor creates a primitive array
     *
     * @param buffer     helper buffer holding the array elements to be appended
     * @param entryClass a class to be instantiated as the array elements.
     *                   This class must have a default constructor and length, which can be set using this constructor.
     *                   Example: PrimitiveArray array = new PrimitiveArray(bytes, Int8.class);
     */
    public PrimitiveArray(byte[] buffer, Class entryClass) {
        super(DataBufferFactory.getInstance().allocateMemoryBuffer(buffer.length), 0);
        // The constructed parameter reads the bytes into its own buffer, so later changes to the
        // caller's array are not seen.
        initFromBytes(buffer, entryClass);
    }

    /**
     * Constructor creates a primitive array
     *
     * @param buffer helper buffer holding Int8 array elements to be appended
     */
    public PrimitiveArray(byte[] buffer) {
        this(buffer, Int8.class);
    }

    /**
     * Constructor creates a primitive array
     *
     * @param entry class instance
     */
    public PrimitiveArray(Parameter[] entry) {
        // The first element sets the entry size, so the array must be non-empty and every element
        // must share that length.
        super(DataBufferFactory.getInstance().allocateMemoryBuffer(entry.length * entry[0].getLength()), 0);
        fromParameterArray(entry);
    }

    /**
     * This constructor creates an exact copy of the given array
     *
     * @param array the model of the array to be copied
     */
    public PrimitiveArray(PrimitiveArray array) {
        // The copy gets a fresh prototype from the entry class's no-argument constructor, not a
        // clone of the original prototype.
        this(array.getBytes(), array.getEntryClass());
    }


    /**
     * This constructor creates an empty array of given initial length and entry class.
     * The entry class will be instantiated using newInstance() method of the entryClass.
     *
     * @param entryClass   - class instance for array elements
     * @param initialCount - initial number of array elements. Array length in bytes is initialCount*length of entry
     */
    public PrimitiveArray(Class entryClass, int initialCount) {
        this(createEntry(entryClass), initialCount);
    }

    private static Parameter createEntry(Class cl) {
        try {
            // Any reflection failure, such as a missing no-argument constructor, is rethrown
            // through FunctionExecutionException.
            return (Parameter) cl.newInstance();
        } catch (Exception e) {
            throw FunctionExecutionException.createFunctionExecutionException(e);
        }
    }

    /**
     * Returns the class of the entry class instances.
     *
     * @return the class of the array elements
     */
    public Class getEntryClass() {
        return entryPrototype.getClass();
    }

    private void initElements(Parameter entryPrototype, int initialEntryCount) {
        // The prototype is cloned, so later changes to the caller's object do not affect the
        // array.
        this.entryPrototype = (Parameter) entryPrototype.clone();
        entryLength = this.entryPrototype.getLength();
        length = entryLength * initialEntryCount;
        for (int i = 0; i < initialEntryCount; i++) {
            // Every slot starts as a copy of the prototype's value.
            setElement(i, this.entryPrototype);
        }
    }

    private void initFromBytes(byte[] bytes, Class entryClass) {
        this.entryPrototype = createEntry(entryClass);
        entryLength = this.entryPrototype.getLength();
        // length must be set before read, because read copies getLength bytes.
        length = bytes.length;

        read(bytes, 0);
    }

    /**
     * Returns the length of the array in bytes
     *
     * @return the length of the array in bytes
     */
    public int getLength() {
        return length;
    }

    private void setLength(int length) {
        this.length = length;
    }

    /**
     * Returns the byte array representation of this array
     *
     * @return the byte array representation of this array
     */
    public byte[] getBytes() {
        return toByteArray(this);
    }

    public Object clone() {
        return new PrimitiveArray(this);
    }

    /**
     * Returns the debug information about parameter.
     *
     * @return the debug information about parameter
     */
    public String getDebugInfo() {
        StringBuffer dis = new StringBuffer(getClass().getName() + "value: \\" + "\n" +
                "    Array length in bytes: " + Integer.toString(getLength()) + " \\" + "\n" +
                "    Entry class name: " + entryPrototype.getClass().getName() + " \\" + "\n" +
                "    Entry count: " + Integer.toString(getElementCount()) + " \\" + "\n" +
                "    Entry length in bytes: " + Integer.toString(getEntryLength()) + " \\" + "\n" +
                "    Array data: \\" + "\n" +
                "{" + "\n");
        int blockSize = 16;
        byte[] bytes = getBytes();
        for (int i = 0; i < bytes.length; i += blockSize) {
            // Masking with 255 makes the byte unsigned, so the byte -1 prints as "ff" rather than
            // a negative value.
            if (i + blockSize >= bytes.length) {
                for (int t = 0; i + t < bytes.length; t++) {
                    dis.append(indent(Integer.toHexString(bytes[i + t] & 255), blockSize) + " ");
                }
            } else {
                for (int t = 0; t < blockSize; t++) {
                    dis.append(indent(Integer.toHexString(bytes[i + t] & 255), blockSize) + " ");
                }
            }
            dis.append("\n");
        }
        dis.append("}");

        return dis.toString();
    }

    /**
     * Obtains the element N from this array.
     * Zero based index is used
     *
     * @param index - the index of the obtaining element
     * @return the element instance
     */
    public Parameter getElement(int index) {
        // Each call returns a new copy; changing it does not touch the array until setElement
        // writes it back.
        Parameter param = (Parameter) entryPrototype.clone();
        // With a base offset of 0, entryLength 4 and index 3, the element is read from offset 12.
        int offset = getDataBufferOffset() + index * entryLength;
        param.read(getDataBuffer(), offset, false);
        return param;
    }

    /**
     * Puts the specified element at the specified position in this array.
     *
     * @param index - the index of the inserting element
     * @param param - the inserting element
     */
    public void setElement(int index, Parameter param) {
        // The element's bytes are copied into the slot, so the element object stays independent of
        // the array.
        param.write(getDataBuffer(), getDataBufferOffset() + index * entryLength, false);
    }

    /**
     * Returns the element count in this array
     *
     * @return the element count in this array
     */
    public int getElementCount() {
        // Integer division drops any partial entry; for example, 10 bytes of 4-byte entries count
        // as 2 elements.
        return getLength() / getEntryLength();
    }

    private int getEntryLength() {
        return entryLength;
    }


    /**
     * Returns the array of elements
     *
     * @return the array of elements
     */
    public Parameter[] toParameterArray() {
        int elementCount = getElementCount();
        Parameter[] elements = new Parameter[elementCount];
        for (int i = 0; i < elementCount; i++) {
            elements[i] = getElement(i);
        }
        return elements;
    }

    /**
     * Initializes the array using the array of the function parameters
     *
     * @param parameters - the array of elements
     */
    public void fromParameterArray(Parameter[] parameters) {
        // Called from the constructor, this sizes the fields from the first element and fills
        // every slot with it before writing each element in turn.
        initElements(parameters[0], parameters.length);
        for (int i = 0; i < parameters.length; i++) {
            setElement(i, parameters[i]);
        }
    }

    public void write(DataBuffer dataBuffer, int offset, boolean immediate) throws MemoryAccessViolationException {
        // The byte copy goes through a temporary array sized by getLength, and the immediate flag
        // is ignored.
        byte[] bytes = new byte[getLength()];
        getDataBuffer().readByteArray(getDataBufferOffset(), bytes, 0, getLength());
        dataBuffer.writeByteArray(offset, bytes, 0, getLength());
    }

    public void read(DataBuffer dataBuffer, int offset, boolean immediate) throws MemoryAccessViolationException {
        byte[] bytes = new byte[getLength()];
        // Exactly getLength bytes are taken from the source at offset and copied over the array's
        // own storage.
        dataBuffer.readByteArray(offset, bytes, 0, getLength());
        getDataBuffer().writeByteArray(getDataBufferOffset(), bytes, 0, getLength());
    }

    /**
     * Reads the buffer to the array starting from the offset given.
     * Array length in bytes left unchanged
     *
     * @param buffer helper buffer holding the array elements to be appended
     * @param offset offset in the buffer
     */
    public void readPartially(byte[] buffer, int offset) {
        // The recorded byte length stays as it was, whatever the size of the incoming array.
        getDataBuffer().writeByteArray(getDataBufferOffset(), buffer, offset, buffer.length - offset);
    }

    /**
     * Reallocates the internal buffer to the new size in bytes
     * and reads the buffer into the native array
     *
     * @param buffer  the new buffer to be read
     * @param offset  the offset in the buffer
     * @param newSize the new size of the array in bytes
     */
    public void resizeAndRead(byte[] buffer, int offset, int newSize) {
        // The length is updated before the read, so the read copies newSize bytes from buffer
        // starting at offset.
        resizeBuffer(newSize);
        super.read(buffer, offset);
    }


    /**
     * Sets the element count of this array to {@code count} without
     * resizing the internal buffer.
     * Array length in bytes is changed
     *
     * @param count the new element count
     */
    public void forceElementCount(int count) {
        int newArrayLength = count * getEntryLength();
        // Only the recorded length changes; the memory buffer keeps its size.
        setLength(newArrayLength);
    }

    /**
     * Sets the array to the new size specified in the number of elements
     *
     * @param newSize the array element count
     */
    public void setElementCount(int newSize) {
        int newArrayLength = newSize * getEntryLength();
        // Both the recorded length and the buffer change; for example, 8 elements of 4 bytes give
        // 32 bytes.
        resizeBuffer(newArrayLength);
    }

    private void resizeBuffer(int newArrayLength) {
        setLength(newArrayLength);
        getDataBuffer().resize(newArrayLength);
    }

    public int getAlignmentRequirement() {
        // An array aligns like one of its elements, not like its total size.
        return entryLength;
    }

    private Pointer getPointer() {
        if (pointer == null) {
            // One Pointer is created on first use and reused for every later push and pop.
            pointer = new Pointer(this);
        }
        return pointer;
    }

    void pushArgument(DataBuffer dbuf, int offs, boolean immediate) {
        // the array is pushed as a pointer to its data
        if (!immediate) {
            // Instead of copying its bytes, the array places a pointer to its own memory in the
            // argument area.
            getPointer().push(dbuf, offs, false);
        }
    }

    void popArgument(DataBuffer dbuf, int offs, boolean immediate) throws MemoryAccessViolationException {
        if (immediate) {
            // An immediate array is read back by value through the base class; otherwise the
            // pointer handles the pop.
            super.pop(dbuf, offs, immediate);
        } else {
            getPointer().pop(dbuf, offs, false);
        }
    }

}
