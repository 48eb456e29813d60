/*
 * Wraps a native COM SAFEARRAY handle as a pointer-sized parameter. Arrays are created and queried
 * through COM runtime functions looked up by name, and their descriptor is read into a
 * SafeArrayStructure. The handle lives in a one-slot PointerStorage buffer. Every handle change
 * runs refreshArrayInfo, which queries the element type and dimension count and re-reads the
 * descriptor, so typed access through the data pointer matches the native array. One-dimensional
 * access uses a lazily built element array, while index-array access goes through
 * SafeArrayGetElement and SafeArrayPutElement. A SafeArrayNativeResource locks each created or
 * adopted array and is registered with the resource collector so release can unlock and destroy
 * it.
 */
package com.jniwrapper.win32.automation.types;

import com.jniwrapper.AutoDeleteParameter;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.DataBuffer;
import com.jniwrapper.ExternalArrayPointer;
import com.jniwrapper.Function;
import com.jniwrapper.IOPerformer;
import com.jniwrapper.LongInt;
import com.jniwrapper.MemoryAccessViolationException;
import com.jniwrapper.NativeResource;
import com.jniwrapper.NativeResourceCollector;
import com.jniwrapper.NullBuffer;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.util.FlagSet;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;

public class SafeArray extends Parameter implements AutoDeleteParameter
{
    private static final Logger logger = Logger.getInstance(SafeArray.class);

    /**
     * Descriptor mirror, replaced wholesale by initStructure whenever type or dimensions change,
     * which also drops any cached element array.
     */
    private SafeArrayStructure arrayStructure = new SafeArrayStructure();
    private VarType varType = new VarType(Variant.VT_EMPTY);
    /**
     * Stays null until a native array is created or adopted; from then on it holds the lock and
     * decides destruction.
     */
    private SafeArrayNativeResource nativeResource;
    private Class elementClass;
    /**
     * Cached first-dimension bounds, where -1 means not yet queried; a real bound of -1 is simply
     * queried again on each call.
     */
    private int lowerBound = -1;
    private int upperBound = -1;

    public SafeArray()
    {
        // The handle is stored at offset zero of a PointerStorage, the only offset that buffer
        // accepts.
        super(new PointerStorage(), 0);
    }

    public SafeArray(Class elementClass)
    {
        this();
        // No native array exists yet; the class is kept for refreshArrayInfo and for index-array
        // get and set.
        this.elementClass = elementClass;
    }

    public SafeArray(int count, int lowerBound, Class elementClass)
    {
        this();
        // Zero dimensions here; create writes the real dimension count into the dims field before
        // calling SafeArrayCreate.
        initStructure(elementClass, 0);
        create(new SafeArrayBound(count, lowerBound));
    }

    public SafeArray(int count, Class elementClass)
    {
        this();
        initStructure(elementClass, 0);
        create(new SafeArrayBound(count));
    }

    public SafeArray(SafeArrayBound bound, Class elementClass)
    {
        this();
        initStructure(elementClass, 0);
        create(bound);
    }

    public SafeArray(SafeArrayBound[] bounds, Class elementClass)
    {
        this();
        initStructure(elementClass, bounds.length);
        create(bounds);
    }

    public SafeArray(int[] counts, Class elementClass)
    {
        this();
        checkNotNull(counts);
        final int length = counts.length;
        SafeArrayBound[] bounds = new SafeArrayBound[length];
        for (int i = 0; i < length; i++)
        {
            // Each count becomes a bound starting at 0, so counts {2, 3} give a 2x3 array indexed
            // 0..1 by 0..2.
            bounds[i] = new SafeArrayBound(counts[i]);
        }
        initStructure(elementClass, length);
        create(bounds);
    }

    public SafeArray(byte[] bytes)
    {
        this();
        checkNotNull(bytes);
        // Builds a one-dimensional VT_UI1 array starting at index 0 and copies the bytes into it.
        initStructure(UInt8.class, 1);
        final int length = bytes.length;
        create(new SafeArrayBound(length, 0));
        ExternalArrayPointer data = arrayStructure.getData();
        // readArray sizes the referenced array to one element per byte, and that array is cached
        // so later get and set reuse it instead of re-reading.
        data.readArray(length);
        arrayStructure.setElementArray((PrimitiveArray)data.getReferencedObject());
        arrayStructure.getElementArray().read(bytes, 0);
    }

    public SafeArray(SafeArrayBound[] bounds, byte[] bytes)
    {
        this();
        checkNotNull(bytes);
        checkNotNull(bounds);
        initStructure(UInt8.class, bounds.length);
        final int length = bytes.length;
        create(bounds);
        ExternalArrayPointer data = arrayStructure.getData();
        // The bounds may describe several dimensions, but the bytes are still read as one flat run
        // of bytes.length UInt8 elements.
        data.readArray(length);
        arrayStructure.setElementArray((PrimitiveArray)data.getReferencedObject());
        arrayStructure.getElementArray().read(bytes, 0);
    }

    public SafeArray(SafeArrayBound[] bounds, byte[] bytes, Class elementClass)
    {
        this();
        checkNotNull(bytes);
        checkNotNull(bounds);
        checkNotNull(elementClass);
        initStructure(elementClass, bounds.length);
        final int length = bytes.length;
        create(bounds);
        ExternalArrayPointer data = arrayStructure.getData();
        // Element count comes from byte length divided by element size; for example, 16 bytes of a
        // 4-byte type give 4 elements, so elementClass must be instantiable.
        data.readArray(length / newElementInstance().getLength());
        arrayStructure.setElementArray((PrimitiveArray)data.getReferencedObject());
        arrayStructure.getElementArray().read(bytes, 0);
    }

    SafeArray(Pointer.Void handle)
    {
        this();
        // Adopts an existing native array: the handle must be non-null, writing it triggers
        // refreshArrayInfo, and this wrapper then takes its own lock and registration.
        checkValid(handle);
        setHandle(handle.getValue());
        nativeResource = new SafeArrayNativeResource(handle.getValue());
        NativeResourceCollector.getInstance().addNativeResource(this, nativeResource);
    }

    SafeArray(Pointer.Void handle, Class elementClass)
    {
        this(handle);
        this.elementClass = elementClass;
    }

    /**
     * Each handle change re-derives element type, dimensions and descriptor through
     * refreshArrayInfo.
     */
    void setHandle(long handle)
    {
        getDataBuffer().writePointer(getDataBufferOffset(), handle);
        refreshArrayInfo();
    }

    public long getHandle()
    {
        return getDataBuffer().readPointer(getDataBufferOffset());
    }

    /**
     * Reads the structure referenced by the current handle into the given pointer.
     */
    void readHandleFrom(Pointer pointer)
    {
        // write needs a DataBuffer target, so the handle passes through a scratch buffer from
        // which the pointer takes its address.
        PointerStorage storage = new PointerStorage();
        write(storage, 0, false);
        pointer.read(storage, 0, false);
    }

    public boolean isNull()
    {
        return getHandle() == 0;
    }

    public int getVarType()
    {
        return (int)varType.getValue();
    }

    public SafeArrayAttributes getFeatures()
    {
        return arrayStructure.getFeatures();
    }

    /**
     * Fresh descriptor whose data pointer element type and bounds capacity match the class;
     * classes without a supported variant type fail in initialize.
     */
    private void initStructure(Class elementClass, int dimensions)
    {
        arrayStructure = new SafeArrayStructure();
        this.elementClass = elementClass;
        varType.setValue(Variant.getVariantType(elementClass));
        arrayStructure.initWithType(varType, dimensions);
    }

    private void refreshArrayInfo()
    {
        // Skipped while there is no handle, so an empty wrapper keeps its initial descriptor.
        if (arrayStructure != null && !isNull())
        {
            varType.setValue(queryVarType(this).getValue());

            if (elementClass == null)
            {
                // Without a declared class, the element class is inferred from the queried variant
                // type.
                elementClass = Variant.getElementType(varType);
            }

            int dimensions = queryDimensions(this);

            // Rebuilding the structure must come first, because the following read fills the new
            // structure rather than the old one.
            initStructure(elementClass, dimensions);
            readHandleFrom(new Pointer(arrayStructure));
        }
    }

    public ExternalArrayPointer getData()
    {
        return arrayStructure == null ? null : arrayStructure.getData();
    }

    protected void acceptIOPerformer(IOPerformer performer, DataBuffer buffer, int dataBufferOffset, boolean longLength, boolean turn)
    {
        super.acceptIOPerformer(performer, buffer, dataBufferOffset, longLength, turn);
        // Generic I/O may have replaced the handle, so the descriptor is refreshed afterwards.
        refreshArrayInfo();
    }

    public void write(DataBuffer buffer, int dataBufferOffset, boolean turn) throws MemoryAccessViolationException
    {
        buffer.writePointer(dataBufferOffset, getHandle());
    }

    public void read(DataBuffer buffer, int dataBufferOffset, boolean turn) throws MemoryAccessViolationException
    {
        // Reading goes through setHandle so that the descriptor follows the new address.
        setHandle(buffer.readPointer(dataBufferOffset));
    }

    public int getLength()
    {
        return Pointer.POINTER_LENGTH;
    }

    public String getDebugInfo()
    {
        return "SafeArray, address = 0x" + Long.toHexString(getHandle()).toUpperCase();
    }

    public byte[] getBytes()
    {
        // Builds the element array lazily, sized to the product of all dimension counts; for
        // example, dimensions of 2 and 3 give 6 elements.
        if (arrayStructure.getElementArray() == null)
        {
            int dims = arrayStructure.getDims();
            int count = 0;
            for (int i = 1; i <= dims; i++)
            {
                if (count == 0)
                {
                    count = getCount(i);
                }
                else
                {
                    count *= getCount(i);
                }
            }
            ExternalArrayPointer data = arrayStructure.getData();
            data.readArray(count);
            arrayStructure.setElementArray((PrimitiveArray)data.getReferencedObject());
        }
        return arrayStructure.getElementArray().getBytes();
    }

    /**
     * Throws without a declared class; if instantiation fails the error is logged and a UInt8 is
     * returned instead.
     */
    private Parameter newElementInstance()
    {
        if (elementClass == null)
        {
            throw new IllegalStateException("Parameter classs not specified.");
        }
        Parameter parameter = new UInt8();
        try
        {
            parameter = (Parameter)elementClass.newInstance();
        } catch (InstantiationException e)
        {
            logger.error("", e);
        } catch (IllegalAccessException e)
        {
            logger.error("", e);
        }
        return parameter;
    }

    public Object clone()
    {
        // The copy shares the same native array through the handle-adopting constructor, taking
        // its own lock and registration instead of copying data.
        return new SafeArray(new Pointer.Void(getHandle()));
    }

    protected void create(SafeArrayBound bound)
    {
        create(new SafeArrayBound[]{
            bound
        });
    }

    protected void create(SafeArrayBound[] bounds)
    {
        // At least one bound is required.
        if (bounds == null || bounds.length == 0)
        {
            throw new IllegalArgumentException("Bounds for the arrays are not specified or null.");
        }
        int length = bounds.length;
        arrayStructure.getDimsField().setValue(length);
        ComplexArray array = new ComplexArray(bounds);
        // This parameter receives the returned handle; the dimension count was already stored in
        // the dims field.
        comFunction("SafeArrayCreate").invoke(this, varType, new UInt(length), new Pointer(array));

        if (isNull())
        {
            // E_OUTOFMEMORY
            throw new ComException(-2147024882);
        }
        // Only a non-null handle reaches this point, and it is locked and registered with the
        // collector.
        nativeResource = new SafeArrayNativeResource(getHandle());
        NativeResourceCollector.getInstance().addNativeResource(this, nativeResource);
    }

    public int getLowerBound()
    {
        // Cached after the first query of dimension 1.
        if (lowerBound == -1)
        {
            HResult hr = new HResult();
            LongInt laValue = new LongInt();
            comFunction("SafeArrayGetLBound").invoke(hr, this, new UInt(1), new Pointer(laValue));
            ComException.checkResult(hr);
            lowerBound = (int)laValue.getValue();
        }
        return lowerBound;
    }

    public int getLowerBound(int dimension)
    {
        HResult hr = new HResult();
        LongInt laValue = new LongInt();
        // Uncached query; dimensions count from 1, as in the COM API.
        comFunction("SafeArrayGetLBound").invoke(hr, this, new UInt(dimension), new Pointer(laValue));
        ComException.checkResult(hr);
        return (int)laValue.getValue();
    }

    public int getUpperBound()
    {
        if (upperBound == -1)
        {
            HResult hr = new HResult();
            LongInt uaValue = new LongInt();
            comFunction("SafeArrayGetUBound").invoke(hr, this, new UInt(1), new Pointer(uaValue));
            ComException.checkResult(hr);
            upperBound = (int)uaValue.getValue();
        }

        return upperBound;
    }

    public int getUpperBound(int dimension)
    {
        HResult hr = new HResult();
        LongInt uaValue = new LongInt();
        comFunction("SafeArrayGetUBound").invoke(hr, this, new UInt(dimension), new Pointer(uaValue));
        ComException.checkResult(hr);
        return (int)uaValue.getValue();
    }

    public int getCount()
    {
        return getCount(1);
    }

    public int getCount(int dimension)
    {
        // A dimension above the queried count throws.
        if (dimension > getDimensions())
        {
            throw new IllegalArgumentException();
        }

        int low = getLowerBound(dimension);
        int high = getUpperBound(dimension);
        // For example, bounds 1..5 give 5 elements.
        return high - low + 1;
    }

    public int getDimensions()
    {
        return queryDimensions(this);
    }

    public void setAutoDelete(boolean autoDelete)
    {
        // Has no effect before a native array exists, and isAutoDelete then reports false.
        if (nativeResource != null)
        {
            nativeResource.setAutoDelete(autoDelete);
        }
    }

    public boolean isAutoDelete()
    {
        if (nativeResource != null)
        {
            return nativeResource.isAutoDelete();
        }
        return false;
    }

    void unlock()
    {
        if (nativeResource != null)
        {
            nativeResource.unlock();
        }
    }

    public void release()
    {
        try
        {
            // Any throwable from the resource is discarded, so release never propagates an error.
            if (nativeResource != null)
            {
                nativeResource.release();
            }
        } catch (Throwable t)
        {
        }
    }

    public Parameter get(int index)
    {
        long low = getLowerBound();
        long high = getUpperBound();
        if ((index < low) || (index > high))
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Offsets are zero-based within the first dimension; with lower bound 1, index 3 maps to
        // offset 2.
        int offset = index - ((int)low);
        if (arrayStructure.getElementArray() == null)
        {
            ExternalArrayPointer data = arrayStructure.getData();
            // Sized by the first dimension's count only, since this accessor covers one dimension.
            data.readArray((int) (high - low + 1));
            arrayStructure.setElementArray((PrimitiveArray)data.getReferencedObject());
        }

        Parameter element = arrayStructure.getElementArray().getElement(offset);
        // Handing the element out does not give the caller ownership of the native data it refers
        // to.
        if (element instanceof AutoDeleteParameter)
        {
            // the array keeps owning what its elements hold
            ((AutoDeleteParameter) element).setAutoDelete(false);
        }
        return element;
    }

    public void set(int index, Parameter parameter)
    {
        int low = getLowerBound();
        int high = getUpperBound();
        if ((index < low) || (index > high))
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        // Matching the variant type of the value's class is enough here, unlike the exact class
        // check in set(int[], Parameter).
        if (Variant.getVariantType(parameter.getClass()) != varType.getValue())
        {
            throw new IllegalArgumentException("Value is not an instance of declared class.");
        }

        int offset = index - low;

        if (arrayStructure.getElementArray() == null)
        {
            ExternalArrayPointer data = arrayStructure.getData();
            data.readArray(high - low + 1);
            arrayStructure.setElementArray((PrimitiveArray)data.getReferencedObject());
        }

        // The array takes over what the value holds, so the value must not free it on its own.
        if (parameter instanceof AutoDeleteParameter)
        {
            ((AutoDeleteParameter)parameter).setAutoDelete(false);
        }

        arrayStructure.getElementArray().setElement(offset, parameter);
    }

    public Parameter get(int[] indices)
    {
        if (indices == null)
        {
            throw new IllegalArgumentException();
        }

        HResult hr = new HResult();
        Function getElement = comFunction("SafeArrayGetElement");
        // A fresh element of the declared class receives the value through its address; only the
        // bad-index result becomes an exception.
        Parameter element = newElementInstance();
        getElement.invoke(hr, this, new Pointer(toIndexArray(indices)), new Pointer(element));
        // DISP_E_BADINDEX
        if (hr.getValue() == -2147352565L)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        return element;
    }

    public void set(int[] indices, Parameter parameter)
    {
        if (indices == null)
        {
            throw new IllegalArgumentException("Indices cannot be null.");
        }
        if (parameter == null)
        {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        if (elementClass == null)
        {
            throw new IllegalStateException("Parameter class not specified.");
        }

        // Requires exact class equality, so subclasses are rejected.
        if (!parameter.getClass().equals(elementClass))
        {
            throw new IllegalArgumentException("Value " + parameter + " is not an instance of declared " +
                elementClass + " class.");
        }

        HResult hr = new HResult();
        Function putElement = comFunction("SafeArrayPutElement");
        // BSTR and interface elements are passed as themselves, any other value by its address
        long vt = varType.getValue();
        boolean byValue = vt == Variant.VT_BSTR || vt == Variant.VT_DISPATCH || vt == Variant.VT_UNKNOWN;
        putElement.invoke(hr, this, new Pointer(toIndexArray(indices)), byValue ? parameter : new Pointer(parameter));
        // DISP_E_BADINDEX
        if (hr.getValue() == -2147352565L)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Any null argument raises IllegalArgumentException without a message.
     */
    private static void checkNotNull(Object obj)
    {
        if (obj == null)
        {
            throw new IllegalArgumentException();
        }
    }

    private static void checkValid(Pointer.Void pointer)
    {
        if (pointer == null || pointer.isNull())
        {
            throw new IllegalArgumentException();
        }
    }

    private static int queryDimensions(Parameter array)
    {
        UInt uDims = new UInt();
        // The dimension count comes back as the function's return value, with no HRESULT.
        comFunction("SafeArrayGetDim").invoke(uDims, array);
        return (int)uDims.getValue();
    }

    private static VarType queryVarType(Parameter array)
    {
        Function getVartype = comFunction("SafeArrayGetVartype");
        HResult hr = new HResult();
        VarType vt = new VarType();
        getVartype.invoke(hr, array, new Pointer(vt));
        // VT_EMPTY is treated as VT_UI1
        if (vt.getValue() == Variant.VT_EMPTY)
        {
            vt.setValue(Variant.VT_UI1);
        }
        return vt;
    }

    /**
     * Each index becomes a LongInt in order; {1, 2} becomes a two-element LONG array.
     */
    private static PrimitiveArray toIndexArray(int[] indices)
    {
        int length = indices.length;
        PrimitiveArray indexArray = new PrimitiveArray(LongInt.class, length);
        for (int i = 0; i < length; i++)
        {
            indexArray.setElement(i, new LongInt(indices[i]));
        }
        return indexArray;
    }

    private static Function comFunction(String functionName)
    {
        // The function is looked up by name on every call.
        return ComFunctions.getInstance().getFunction(functionName);
    }

    /**
     * Buffer holding a single pointer value at offset zero.
     */
    private static class PointerStorage extends NullBuffer
    {
        private long pointer;

        private PointerStorage()
        {
        }

        public long readPointer(int dataBufferOffset)
        {
            assertZero(dataBufferOffset);
            return pointer;
        }

        public void writePointer(int dataBufferOffset, long pointer)
        {
            assertZero(dataBufferOffset);
            this.pointer = pointer;
        }
    }

    private static class SafeArrayNativeResource implements NativeResource
    {
        /**
         * Each resource locks the array once when it is constructed.
         */
        private Pointer.Void handle = new Pointer.Void();
        private boolean autoDelete = true;

        public SafeArrayNativeResource(long handle)
        {
            this.handle = new Pointer.Void(handle);
            lock();
        }

        public void setAutoDelete(boolean autoDelete)
        {
            this.autoDelete = autoDelete;
        }

        public boolean isAutoDelete()
        {
            return autoDelete;
        }

        void lock()
        {
            HResult hr = new HResult();
            comFunction("SafeArrayLock").invoke(hr, handle);

            try
            {
                ComException.checkResult(hr);
            } catch (ComException e)
            {
                logger.error("", e);
            }
        }

        void unlock()
        {
            HResult hr = new HResult();
            comFunction("SafeArrayUnlock").invoke(hr, handle);
            try
            {
                ComException.checkResult(hr);
            } catch (ComException e)
            {
                logger.error("", e);
            }
        }

        void destroy()
        {
            Function safeArrayDestroy = comFunction("SafeArrayDestroy");
            HResult hr = new HResult();
            safeArrayDestroy.invoke(hr, handle);
            try
            {
                ComException.checkResult(hr);
            } catch (ComException e)
            {
                logger.error("", e);
            }
        }

        public void release() throws Throwable
        {
            // Runs at most once, since autoDelete is cleared afterwards.
            if (autoDelete)
            {
                unlock();
                // A throwaway wrapper reads the current descriptor so the lock count can be
                // checked after unlocking; it has no native resource of its own.
                SafeArray safeArray = new SafeArray();
                safeArray.setHandle(handle.getValue());
                // Destroys only when no other lock remains, so arrays still locked elsewhere
                // survive.
                if (safeArray.arrayStructure.getLocks() == 0)
                {
                    destroy();
                }
                autoDelete = false;
            }
        }
    }


    /**
     * Fields are registered in declared order: dimension count, features, a 32-bit count, lock
     * count, data pointer and the bounds array.
     */
    public static class SafeArrayStructure extends Structure
    {
        private UInt16 dims = new UInt16(0x000A);
        private UInt16 features = new UInt16();
        private UInt32 elements = new UInt32();
        private UInt32 locks = new UInt32();
        private ExternalArrayPointer data = null;
        private ComplexArray bounds = null;
        private PrimitiveArray elementArray = null;

        public SafeArrayStructure()
        {
            initWithDims(0);
        }

        public int getDims()
        {
            return (int)dims.getValue();
        }

        public void setDims(int value)
        {
            dims.setValue(value);
        }

        private void initWithDims(int dimensions)
        {
            initialize(Variant.VT_EMPTY, dimensions);
        }


        void initWithType(VarType vt, int nDim)
        {
            initialize((int)vt.getValue(), nDim);
        }


        void initialize(int elemVT, int nDim)
        {
            if (nDim < 0) throw new IllegalArgumentException("Invalid dimensions of array");

            // The unsupported check runs on the variant code itself rather than on the resolved
            // class.
            Class elementType = Variant.getElementType(new VarType(elemVT));
            if (elemVT == Variant.UNSUPPORTED_TYPE)
            {
                throw new IllegalArgumentException("Class " + elementType + " is not supported in SafeArray.");
            }
            PrimitiveArray elementSample = new PrimitiveArray(elementType, 0);
            data = new ExternalArrayPointer(elementSample);
            // With zero dimensions the bounds array gets 10 slots; otherwise it gets exactly nDim.
            bounds = new ComplexArray(new SafeArrayBound(), ((nDim == 0) ? 10 : nDim));
            init(new Parameter[]{
                dims, features, elements, locks, data, bounds
            }, (short) 8);
        }

        public SafeArrayAttributes getFeatures()
        {
            return new SafeArrayAttributes(features.getValue());
        }

        public void setFeatures(SafeArrayAttributes features)
        {
            this.features.setValue(features.getFlags());
        }

        public int getElements()
        {
            return (int)elements.getValue();
        }

        public void setElements(long elements)
        {
            this.elements.setValue(elements);
        }

        public int getLocks()
        {
            return (int)locks.getValue();
        }

        public void setLocks(long locks)
        {
            this.locks.setValue(locks);
        }

        public ExternalArrayPointer getData()
        {
            return data;
        }

        public ComplexArray getBounds()
        {
            return bounds;
        }

        PrimitiveArray setElementArray(PrimitiveArray array)
        {
            elementArray = array;
            return elementArray;
        }

        PrimitiveArray getElementArray()
        {
            return elementArray;
        }

        UInt16 getDimsField()
        {
            return dims;
        }
    }


    /**
     * Bit flags read from the descriptor's features field; isSizable is true unless FIXEDSIZE is
     * set.
     */
    public static class SafeArrayAttributes extends FlagSet
    {
        public static final int AUTO = 0x1;
        public static final int STATIC = 0x2;
        public static final int EMBEDDED = 0x4;
        public static final int FIXEDSIZE = 0x10;
        public static final int RECORD = 0x20;
        public static final int HAVEIID = 0x40;
        public static final int HAVEVARTYPE = 0x80;
        public static final int BSTR = 0x100;
        public static final int UNKNOWN = 0x200;
        public static final int DISPATCH = 0x400;
        public static final int VARIANT = 0x800;


        public static final int RESERVED = 0xf008;

        public SafeArrayAttributes()
        {
            super();
        }

        public SafeArrayAttributes(long flags)
        {
            super(flags);
        }

        public boolean isSizable()
        {
            return !contains(FIXEDSIZE);
        }
    }
}
