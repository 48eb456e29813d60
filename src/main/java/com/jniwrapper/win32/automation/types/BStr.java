/*
 * Wraps an OLE Automation string handle as a pointer-sized parameter, and allocates, measures and
 * frees the native string through oleaut32 functions. The parameter's own data buffer is a
 * PtrBuffer that holds only the handle. setValue allocates a native string, wraps it in an
 * LPOLEStringDataBuffer and stores its handle there. getValue, isNull and write read that stored
 * pointer again and rewrap it before use. Each wrapped handle is owned by an LPOLEStringResource
 * registered with the NativeResourceCollector, and that resource's autoDelete flag decides whether
 * its release frees the string. Popping, and read with unregisterBuffer, turn auto delete off so
 * strings that came from native code are not freed from Java.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.AutoDeleteParameter;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.DataBufferFactory;
import com.jniwrapper.Function;
import com.jniwrapper.IOPerformer;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.MemoryBuffer;
import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.NullBuffer;
import com.jniwrapper.Parameter;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.StringParameter;
import com.jniwrapper.UInt;
import com.jniwrapper.WideChar;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.com.ComException;

/**
 * Represents a BStr string (BasicString is used in OLE Automation to pass data between different
 * run-time environments).
 * @see com.jniwrapper.WideString
 */
public class BStr
    extends Parameter
    implements StringParameter, AutoDeleteParameter
{
    /**
     * This is the size of a native pointer, and getLength reports it because only the handle
     * travels inside the parameter.
     */
    private static final int pointerLength = PlatformContext.getPointerLength();
    private static final int wideCharLength = PlatformContext.getWideCharLength();

    /**
     * Holds the current wrapper of the native string, or null when the stored pointer is zero or
     * could not be adopted; every length and read method checks it first.
     */
    private LPOLEStringDataBuffer buffer;

    /**
     * Each new resource copies this flag when a string is set or adopted, and setAutoDelete also
     * pushes a changed value to the current resource.
     */
    private boolean autoDelete = true;

    private static Function sysAllocString;
    private static Function sysAllocStringLen;
    private static Function sysStringLen;
    private static Function sysStringByteLen;
    private static Function sysFreeString;

    /**
     * The oleaut32 entry points are resolved once, when the class loads, and every allocation,
     * measurement and free below goes through them.
     */
    static
    {
        Library lib = new Library("oleaut32");
        sysAllocString = lib.getFunction("SysAllocString");
        sysAllocStringLen = lib.getFunction("SysAllocStringLen");
        sysFreeString = lib.getFunction("SysFreeString");
        sysStringLen = lib.getFunction("SysStringLen");
        sysStringByteLen = lib.getFunction("SysStringByteLen");
    }

    /**
     * Returns the character count from SysStringLen, which leaves out the length prefix and the
     * terminator.
     */
    private static final int stringLength(long handle)
    {
        Int result = new Int();
        sysStringLen.invoke(result, new Pointer.Void(handle));
        int chars = (int)result.getValue();
        if (chars == 0)
        {// fall back to counting the characters up to the terminating zero
            chars = PlatformContext.wcslen(handle);
        }
        return chars;
    }

    /**
     * Returns the byte count from SysStringByteLen. readString and LPOLEStringResource use it to
     * size the memory they read over the string.
     */
    private static final int byteLength(long handle)
    {
        Int result = new Int();
        sysStringByteLen.invoke(result, new Pointer.Void(handle));
        return (int)result.getValue();
    }

    /**
     * Allocates a native copy of the string from a temporary wide string. A zero handle means the
     * allocation failed and is reported as a ComException.
     */
    private static final long allocate(String string)
    {
        Pointer.Void result = new Pointer.Void();
        sysAllocString.invoke(result, new Pointer(new WideString(string)));
        if (result.isNull())
        {
            // E_OUTOFMEMORY
            throw new ComException(-2147024882);
        }
        return result.getValue();
    }

    /**
     * Allocates exactly length characters through SysAllocStringLen, so embedded zeros survive;
     * for example, "a\0b" with length 3 becomes a three-character native string. A null string
     * gives a zero handle without any native call.
     */
    private static final long allocateLen(String string, int length)
    {
        if (string == null)
        {
            return 0;
        }

        Pointer.Void result = new Pointer.Void();
        // The Java chars are laid out as wide-character bytes because SysAllocStringLen copies raw
        // characters rather than a terminated string.
        byte[] bytes = toWideBytes(string);
        PrimitiveArray wideString = new PrimitiveArray(bytes);
        sysAllocStringLen.invoke(result, new Pointer.Const(wideString), new UInt(length));
        if (result.isNull())
        {
            // E_OUTOFMEMORY
            throw new ComException(-2147024882);
        }
        return result.getValue();
    }

    /**
     * The only caller is LPOLEStringResource.free, which passes only non-zero handles.
     */
    private static final void free(long handle)
    {
        sysFreeString.invoke(null, new Pointer.Void(handle));
    }

    /**
     * Creates a BStr parameter.
     */
    public BStr()
    {
        // The PtrBuffer at offset 0 holds the raw handle that the native side reads and writes.
        super(new PtrBuffer(), 0);
    }

    /**
     * Creates a BStr parameter holding the specified string.
     *
     * @param s the string to store in the parameter
     */
    public BStr(String s)
    {
        this();
        setValue(s);
    }

    /**
     * Creates a BStr parameter holding the specified string of specified length.
     * The resulting parameter may contain '\0'.
     *
     * @param s the string to store in the parameter
     * @param length the length of the string
     */
    public BStr(String s, int length)
    {
        this();
        setValue(s, length);
    }

    /**
     * Records the specified string in this BStr parameter.
     *
     * @param s the string to record
     */
    public void setValue(String s)
    {
        if (s != null)
        {
            // Each call allocates a fresh native string and replaces the wrapper. This method does
            // not free the previous resource, which stays registered with the collector.
            buffer = new LPOLEStringDataBuffer(s, autoDelete);
            getDataBuffer().writePointer(getDataBufferOffset(), buffer.getHandle());
        }
        else
        {
            // A null string stores a zero handle, and isNull and getValue later report that as
            // null.
            buffer = null;
            getDataBuffer().writePointer(getDataBufferOffset(), 0);
        }
    }

    /**
     * Records the specified string of specified length in this BStr parameter.
     * The resulting parameter may contain '\0'.
     *
     * @param s the string to record
     * @param length the length of the string to record
     */
    public void setValue(String s, int length)
    {
        if (s != null)
        {
            // Works like setValue(String), but allocates through allocateLen so the native string
            // holds exactly length characters.
            buffer = new LPOLEStringDataBuffer(s, length, autoDelete);
            getDataBuffer().writePointer(getDataBufferOffset(), buffer.getHandle());
        }
        else
        {
            buffer = null;
            getDataBuffer().writePointer(getDataBufferOffset(), 0);
        }
    }

    /**
     * Returns the string stored in the parameter.
     *
     * @return a string recorded in this parameter
     */
    public String getValue()
    {
        // The stored pointer is read again and rewrapped first, so a handle written into the data
        // buffer by native code is picked up before the string is decoded.
        read(getDataBuffer(), getDataBufferOffset(), false);
        return readString();
    }

    /**
     * Returns the length of the string stored in this BStr parameter.
     * The value does not count the length field.
     *
     * @return a length of the string
     */
    public int length()
    {
        if (buffer == null)
        {
            // Returns zero for a null string instead of calling native code with a zero handle.
            return 0;
        }
        return stringLength(buffer.getHandle());
    }

    /**
     * Returns the number of bytes of the string stored in this BStr parameter.
     *
     * @return a number of bytes of the string
     */
    public int lengthInBytes()
    {
        if (buffer == null)
        {
            return 0;
        }
        return byteLength(buffer.getHandle());
    }

    /**
     * Indicates whether the parameter is set to auto delete the underlying memory
     * when it is invalidated. By default auto delete is turned on.
     *
     * @see #setAutoDelete
     *
     * @return boolean <code>true</code> if the parameter is in the auto delete mode,
     *         <code>false</code> otherwise
     */
    public boolean isAutoDelete()
    {
        return autoDelete;
    }

    /**
     * Toggles the auto delete mode for this parameter. By default it is on.
     *
     * @param autoDelete boolean <code>true</code> to set auto delete mode, <code>false</code> otherwise
     */
    public void setAutoDelete(boolean autoDelete)
    {
        this.autoDelete = autoDelete;
        if (buffer != null)
        {
            // The flag is also pushed to the current resource, so a string that is already
            // allocated follows the new mode.
            buffer.applyAutoDelete(autoDelete);
        }
    }

    public void release()
    {
        // Frees the current native string at once, whatever the auto delete mode, and then stores
        // a zero handle. Because free zeroes the resource's handle, a later release through the
        // collector makes no second native free. Any failure is swallowed.
        if (buffer != null)
        {
            LPOLEStringResource res = buffer.resource;
            if (res != null)
            {
                try
                {
                    res.free();
                    setNull();
                }
                catch (Throwable e)
                {
                    // ignored
                }
            }
        }
    }

    /**
     * Returns the fixed length of this parameter (which is the length of native pointers on the platform).
     */
    public int getLength()
    {
        return pointerLength;
    }

    /**
     * Is used internally to find out when the parameter is empty (null).
     *
     * @return <code>true</code> if this parameter is empty (null), <code>false</code> otherwise
     */
    public boolean isNull()
    {
        // Reads the stored pointer again, so a handle placed there by native code counts as
        // non-null.
        read(getDataBuffer(), getDataBufferOffset(), false);
        return buffer == null;
    }

    /**
     * Is used internally to setup the parameter as empty (null).
     * The method sets the stored pointer to zero.
     */
    public void setNull()
    {
        setValue(null);
    }

    //
    // implementation issues
    //

    long getCurrentHandle()
    {
        // Returns the handle the wrapper currently owns, or 0 when there is none; write and
        // getDebugInfo use it.
        return buffer != null ? buffer.getHandle() : 0L;
    }

    /**
     * Writes the handle of the string to the specified buffer.
     *
     * @param dataBuffer the buffer to write to
     * @param offset the offset in the buffer
     * @param force <code>true</code> to force writing, <code>false</code> otherwise
     * @throws MemoryAccessViolationException if an error occurs
     */
    public void write(DataBuffer dataBuffer, int offset, boolean force)
        throws MemoryAccessViolationException
    {
        // With no wrapper and no force, the pointer already in this parameter's own buffer is
        // adopted first, so a value written there directly is what gets copied out.
        if (buffer == null && !force)
        {
            adoptPointer(getDataBuffer().readPointer(getDataBufferOffset()));
        }
        dataBuffer.writePointer(offset, getCurrentHandle());
    }

    /**
     * Reads a pointer from the buffer and wraps the string it points to.
     * If <code>unregisterBuffer</code> is <code>true</code>
     * the auto delete mode is turned off.
     *
     * @param dataBuffer
     * @param offset
     * @param unregisterBuffer if <code>true</code> auto delete will be turned off
     * @throws MemoryAccessViolationException
     */
    public void read(DataBuffer dataBuffer, int offset, boolean unregisterBuffer)
        throws MemoryAccessViolationException
    {
        long ptr = dataBuffer.readPointer(offset);
        adoptPointer(ptr);
        // The adopted pointer is also mirrored into the own PtrBuffer, so later getValue and
        // isNull calls see the same handle.
        getDataBuffer().writePointer(getDataBufferOffset(), ptr);
        if (unregisterBuffer)
        {
            setAutoDelete(false);
        }
    }

    /**
     * Returns a clone of this parameter.
     */
    public Object clone()
    {
        // The value is allocated again through setValue, so the clone owns a separate native copy;
        // a null value gives a null clone.
        return new BStr(getValue());
    }

    //
    // private helper methods
    //

    private void adoptPointer(long ptr)
    {
        // A zero pointer or a negative byte length leaves the parameter null. The handle already
        // held is kept; any other handle is taken by a new wrapper with the current auto delete
        // mode.
        if (buffer != null && buffer.getHandle() == ptr)
        {
            return;
        }
        if (ptr != 0)
        {
            if (byteLength(ptr) >= 0)
            {
                buffer = new LPOLEStringDataBuffer(ptr, autoDelete);
            }
            else
            {
                buffer = null;
            }
        }
        else
        {
            buffer = null;
        }
    }

    /**
     * Reads the string.
     * @return string value
     */
    private String readString()
    {
        String value;
        if (buffer == null)
        {// setNull has been invoked
            value = null;
        }
        else
        {
            long handle = buffer.getHandle();
            // For the string "hi" with 2-byte wide characters, length is 2 and byteLength is 4, so
            // four bytes are read and decoded into two characters.
            int length = stringLength(handle);
            int byteLength = byteLength(handle);
            value = fromWideBytes(buffer.readByteArray(0, byteLength), length);
        }
        return value;
    }

    /**
     * A string that a callback hands back to its caller's memory belongs to that caller, which
     * frees it.
     */
    protected void acceptIOPerformer(IOPerformer performer, DataBuffer buffer, int offset, boolean isUpcall,
                                     boolean isCallback)
    {
        super.acceptIOPerformer(performer, buffer, offset, isUpcall, isCallback);
        if (!isUpcall && isCallback)
        {
            setAutoDelete(false);
        }
    }

    /**
     * Pushes the parameter only when it is not the largest member.
     */
    public void push(DataBuffer buffer, int start, boolean largestMember)
    {
        if (!largestMember)
        {// default behaviour
            super.push(buffer, start, largestMember);
        }
    }

    /**
     * Pops the parameter only when it is the largest member and turns off auto delete then.
     */
    public void pop(DataBuffer buffer, int start, boolean largestMember)
        throws MemoryAccessViolationException
    {
        if (largestMember)
        {
            super.pop(buffer, start, true);
            // Auto delete is switched off after popping, so the handle that came back from native
            // code is not freed through this wrapper's resource.
            setAutoDelete(false);
        }
    }

    /**
     * Converts a string to bytes composed of wide (2-byte) characters.
     */
    private static byte[] toWideBytes(String codeString)
    {
        char[] codeChars = codeString.toCharArray();
        byte[] bytes = new byte[codeChars.length * wideCharLength];

        for (int i = 0; i < codeChars.length; i++)
        {
            // Character i is written at i times wideCharLength; with 2-byte wide characters, "ab"
            // becomes 4 bytes with 'b' at offset 2.
            int p = i * wideCharLength;
            new WideChar(codeChars[i]).write(bytes, p);
        }
        return bytes;
    }

    /**
     * Converts memory block composed of wide (2-byte) characters to a string.
     *
     * @param length required length of resulting string.
     *
     * @return a string consisting of wide characters, <code>length</code> characters long.
     */
    private static String fromWideBytes(byte[] buf, int length)
    {
        char chars[] = new char[length];
        int p = 0;
        int i = 0;
        // Decodes one character from every wide character until the buffer ends, and the result
        // keeps the first length characters.
        while (p < buf.length)
        {
            WideChar wideChar = new WideChar();
            wideChar.read(buf, p);
            chars[i] = wideChar.getValue();
            p += wideCharLength;
            i++;
        }
        return new String(chars, 0, length);
    }

    public String getDebugInfo()
    {
        // Formats the text as "0x", the handle in hex, ": ", and then the decoded value.
        return new StringBuffer().append("0x").append(Long.toHexString(getCurrentHandle())).append(": ").append(getValue()).toString();
    }

    public String toString()
    {
        return getValue();
    }

    //
    // helper classes
    //

    private static class PtrBuffer
        extends NullBuffer
    {
        public void writePointer(int offset, long value)
        {
            // Only offset 0 is accepted, because this buffer holds a single pointer value and no
            // real memory.
            assertZero(offset);
            pointer = value;
        }

        public long readPointer(int offset)
        {
            assertZero(offset);
            return pointer;
        }

        private long pointer;
    }

    /**
     * Pairs the native string resource with an external memory view over its bytes, so reads go
     * straight to the native string.
     */
    private static class LPOLEStringDataBuffer
        extends NullBuffer
        implements MemoryBuffer
    {
        private LPOLEStringResource resource;
        private MemoryBuffer buffer;

        private void createBuffer()
        {
            // The view spans the handle and byte length that were captured when the resource was
            // created, so resource must be set before this runs.
            buffer = DataBufferFactory.getInstance().createExternMemoryBuffer(
                resource.handle,
                resource.byteLength);
        }

        private void registerResource()
        {
            NativeResourceCollector.getInstance().addNativeResource(this, resource);
        }

        private LPOLEStringDataBuffer(String text, boolean autoDelete)
        {
            // The order matters. The resource allocates or takes the handle first, registration
            // ties it to this buffer, the view is then built over it, and the auto delete mode is
            // applied last.
            resource = new LPOLEStringResource(text);
            registerResource();
            createBuffer();
            applyAutoDelete(autoDelete);
        }

        private LPOLEStringDataBuffer(String text, int length, boolean autoDelete)
        {
            resource = new LPOLEStringResource(text, length);
            registerResource();
            createBuffer();
            applyAutoDelete(autoDelete);
        }

        private LPOLEStringDataBuffer(long handle, boolean autoDelete)
        {
            resource = new LPOLEStringResource(handle);
            registerResource();
            createBuffer();
            applyAutoDelete(autoDelete);
        }

        public void readByteArray(int offset, byte[] dst, int dstOffset, int length)
        {
            buffer.readByteArray(offset, dst, dstOffset, length);
        }

        public byte[] readByteArray(int offset, int bufferLength)
        {
            byte[] readBuffer = new byte[bufferLength];
            readByteArray(offset, readBuffer, 0, bufferLength);
            return readBuffer;
        }

        public long getHandle()
        {
            return resource.handle;
        }

        public int getLength()
        {
            return resource.byteLength;
        }

        public void setupReallocation(long newHandle, int newLength)
        {
            // The view is fixed to the original allocation, so reallocation is refused.
            throw new UnsupportedOperationException();
        }

        private void applyAutoDelete(boolean autoDelete)
        {
            resource.autoDelete = autoDelete;
        }
    }

    /**
     * Holds one native string handle together with its byte length, measured once at construction.
     */
    private static class LPOLEStringResource
        implements NativeResource
    {
        private long handle;
        private int byteLength;

        private boolean autoDelete;

        private LPOLEStringResource(String text)
        {
            handle = allocate(text);
            byteLength = BStr.byteLength(handle);
        }

        private LPOLEStringResource(String text, int length)
        {
            handle = allocateLen(text, length);
            byteLength = BStr.byteLength(handle);
        }

        private LPOLEStringResource(long handle)
        {
            this.handle = handle;
            byteLength = BStr.byteLength(this.handle);
        }

        public void release()
            throws Throwable
        {
            // This NativeResource hook frees the string only in auto delete mode, so strings
            // handed off with auto delete off stay allocated.
            if(autoDelete)
            {
                free();
            }
        }

        void free()
        {
            if (handle != 0L)
            {
                BStr.free(handle);
            }
            // Because the handle is zeroed after freeing, a second call makes no native call.
            handle = 0L;
        }
    }
}
