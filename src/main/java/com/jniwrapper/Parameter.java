/*
 * Abstract base for values passed to and returned from native functions. Each value lives in a
 * DataBuffer at an offset, and subclasses copy it to and from other buffers through write and
 * read. push and pop use these two methods around a call, depending on whether the value is passed
 * by address. equals serialises both objects into byte arrays through an array-backed buffer and
 * compares the bytes. hashCode uses only the class, so objects that are equal always hash the
 * same.
 */
package com.jniwrapper;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * All function parameters must be instances of subclasses of this class.
 * Classes that extend this class are able to write and read itself.
 * <p/>
 * The general contract of the {@code equals} method for {@code Parameter}
 * class is the following:
 * <ul>
 * <li>{@code equals} method returns {@code true} if and only if the comparing
 * objects belong to the same class and the values stored in the
 * native memory blocks are equal.</li>
 * <li>{@code equals} method is reflexive,
 * i.e. for any reference value of {@code x} {@code x.equals(x)} always
 * returns {@code true}.</li>
 * <li>{@code equals} method is symmetric,
 * i.e. for any reference values {@code x} and {@code y},
 * {@code x.equals(y)} always returns {@code true} if and only if
 * {@code y.equals(x)} returns {@code true}.</li>
 * <li>{@code equals} method is transitive,
 * i.e. for any reference values {@code x}, {@code y}, and {@code z:}
 * {@code if x.equals(y)} returns {@code true} and
 * {@code y.equals(z)} returns {@code true} then
 * {@code x.equals(z)} should return {@code true}.</li>
 * </ul>
 * <p/>
 * The general contract of the {@code hashCode} method for {@code Parameter}
 * class says that a hashcode is the result of the {@link Object#hashCode()}
 * method call for a standard object that represents the class of the data
 * stored in the memory block.
 * <p/>
 * So, whenever you override {@code equals} method, you must also
 * override {@code hashCode} method to keep the {@code equals} and
 * {@code hashCode} {@link Object class} contract:
 * <ul>
 * <li>if objects are equal according to the {@code equals} method,
 * then calling the {@code hashCode} method on each of the two objects
 * must return the same integer result.</li>
 * </ul>
 * <p/>
 * See the {@link Object class} {@code equals} and {@code hashCode} description
 * for more information.
 */
public abstract class Parameter {
    /**
     * Data buffer to store this parameter's value.
     */
    private DataBuffer dataBuffer;

    /**
     * Offset in {@code dataBuffer}, where the value of this parameter is stored.
     */
    private int dataBufferOffset;

    /**
     * Constructs new parameter.
     *
     * @param dataBuffer data buffer to associate with this parameter.
     * @param offset     offset in data buffer, from which the parameter value begins.
     */
    public Parameter(DataBuffer dataBuffer, int offset) {
        // The buffer and offset are stored before dataBufferAssigned runs, so an override of that
        // hook can already read them.
        this.dataBuffer = dataBuffer;
        dataBufferOffset = offset;

        // This overridable hook runs inside the constructor, before subclass field initializers,
        // so an override must not rely on subclass fields.
        dataBufferAssigned();
    }

    /**
     * Override this to do something after assigning the data buffer
     */
    protected void dataBufferAssigned() {
    }

    /**
     * Returns the value length in bytes.
     */
    public abstract int getLength();

    /**
     * Stores the memory copy (dump) of the parameter's value
     * to the {@code dataBuffer} on {@code offset}.
     * The {@code immediate} value shows whether the parameter
     * is passed by the pointer, i.e. if the parameter
     * should write pointer to its own data buffer on the
     * specified offset.
     * For instance, the {@code Pointer} class is the
     * {@code Parameter} implementation.
     * The {@code Pointer}'s parameter is not passed as pointer
     * to pointer of value but as value of pointer.
     *
     * @param dataBuffer data buffer to store to.
     * @param offset     offset of the parameter value in data buffer.
     * @param immediate  if passed by pointer.
     */
    public abstract void write(DataBuffer dataBuffer, int offset, boolean immediate) throws MemoryAccessViolationException;

    /**
     * The mirror functionality of {@link #write} method.
     * Reads the memory copy (dump) from the {@code dataBuffer}
     * on {@code offset} and sets up to the parameter's value.
     *
     * @param dataBuffer data buffer to read from.
     * @param offset     offset of the parameter value in data buffer.
     * @param immediate  if passed by pointer.
     */
    public abstract void read(DataBuffer dataBuffer, int offset, boolean immediate) throws MemoryAccessViolationException;

    /**
     * Replaces the backing storage, for example when ReadPerformer binds a parameter to existing
     * memory, and fires the same hook as the constructor.
     */
    protected void setDataBuffer(DataBuffer dataBuffer, int offset) {
        this.dataBuffer = dataBuffer;
        dataBufferOffset = offset;
        dataBufferAssigned();
    }

    /**
     * Returns data buffer of parameter value.
     */
    protected DataBuffer getDataBuffer() {
        return dataBuffer;
    }

    /**
     * Returns offset in data buffer of parameter value.
     */
    protected int getDataBufferOffset() {
        return dataBufferOffset;
    }

    public boolean equals(Object obj) {
        // Comparing the exact runtime class means a subclass instance is never equal to a parent
        // instance with the same bytes.
        if (!(obj instanceof Parameter) || !getClass().equals(obj.getClass())) {
            return false;
        }

        // Each side is serialised at its own length, so values of different lengths compare
        // unequal through Arrays.equals.
        byte[] thisData = new byte[getLength()];
        write(thisData, 0);
        byte[] thatData = new byte[((Parameter) obj).getLength()];
        ((Parameter) obj).write(thatData, 0);
        return Arrays.equals(thisData, thatData);
    }

    public int hashCode() {
        // Equal objects always share a class, so this hash meets the equals contract, but all
        // instances of one class land in the same hash bucket.
        return getClass().hashCode();
    }

    public abstract Object clone();

    protected int getAlignedLength() {
        return PlatformContext.getAlignedParameterLength(getLength());
    }

    /**
     * @return proper value for __alignof__ for the parameter.
     */
    public int getAlignmentRequirement() {
        // By default a value aligns to its own size, so a 4-byte value needs 4-byte alignment;
        // subclasses such as arrays override this.
        return getLength();
    }

    /**
     * These package-level hooks exist so subclasses can change how they are pushed or popped
     * without changing the public push and pop.
     */
    void pushArgument(DataBuffer dbuf, int offs, boolean immediate) throws MemoryAccessViolationException {
        push(dbuf, offs, immediate);
    }

    public void push(DataBuffer dbuf, int offs, boolean immediate) throws MemoryAccessViolationException {
        // A value passed directly is copied into the argument area before the call; an immediate
        // one is not written here.
        if (!immediate) {
            write(dbuf, offs, false);
        }
    }

    void popArgument(DataBuffer dbuf, int offs, boolean immediate) throws MemoryAccessViolationException {
        pop(dbuf, offs, immediate);
    }

    public void pop(DataBuffer dbuf, int offs, boolean immediate) throws MemoryAccessViolationException {
        // Only immediate parameters are read back after the call, which is the counterpart of push
        // skipping them.
        if (immediate) {
            read(dbuf, offs, true);
        }
    }

    /**
     * Tells the native side how a return value of this type comes back: 0 integer, pointer or
     * nothing, 1 floating point, 2 structure by value, 4 small integer.
     */
    long getCallFlags() {
        return 0;
    }

    protected Parameter asReturnValue() {
        return this;
    }

    protected void acceptIOPerformer(IOPerformer performer, DataBuffer buffer, int offset, boolean deffed, boolean immediate) {
        // The deffed flag is not used here; the parameter always goes to doIO.
        performer.doIO(this, buffer, offset, immediate);
    }

    /**
     * Write the value to specified array of bytes
     *
     * @param array  buffer to write the parameter value to
     * @param offset offset in buffer to write the value to
     */
    public void write(byte[] array, int offset) {
        // The byte array is wrapped in a buffer, so the array must hold at least offset plus
        // getLength bytes.
        write(DataBufferFactory.getInstance().createArrayBuffer(array), offset, false);
    }

    /**
     * Read the parameter value from specified array of bytes
     *
     * @param array  to read value from
     * @param offset offset in the buffer
     */
    public void read(byte[] array, int offset) {
        read(DataBufferFactory.getInstance().createArrayBuffer(array), offset, false);
    }

    /**
     * Returns the byte array represents the parameter value in the platform byte order
     * @param parameter
     */
    public static byte[] toByteArray(Parameter parameter) {
        // The array is sized from getLength, so it always holds exactly one value written at
        // offset 0.
        byte[] buffer = new byte[parameter.getLength()];
        parameter.write(buffer, 0);
        return buffer;
    }

    /**
     * Returns specified number of spaces
     * @param length (int) count of spaces
     */
    private static String spaces(int length) {
        StringBuffer spaces = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            spaces.append(" ");
        }
        return spaces.toString();
    }

    /**
     * Indents each line of the string by a fixed count of spaces
     * @param source (String)
     * @param n (int) count of spaces
     */
    protected static String indent(String source, int n) {
        // Each newline-separated piece gets n leading spaces; for example, n=2 and "a\nb" gives
        // "  a\n  b".
        StringBuffer indented = new StringBuffer(source.length());
        String del = "\n";
        // token of indentation
        String block = spaces(n);

        StringTokenizer stok = new StringTokenizer(source, del, true);
        while (stok.hasMoreTokens()) {
            String token = stok.nextToken();
            indented.append(token.equals(del) ? token : block + token);
        }

        return indented.toString();
    }

    /**
     * @return returns value stored in C type normalized to long
     */
    long getNativeValue() {
        // The default is 0, and subclasses that hold a C integer value override it.
        return 0;
    }


    /**
     * Returns the debug information about parameter.
     * This method must be implemented for all types of Parameters.
     *
     * @return the debug information about parameter
     */
    public abstract String getDebugInfo();

}
