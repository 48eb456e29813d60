/*
 * Assigns each Parameter a numeric type code from its class and builds the flat descriptor lists
 * that go with native calls and callbacks. Class lookups go through one shared map, which the
 * static block seeds and which grows with every newly resolved subclass; for that reason the
 * lookup is synchronized. Values passed as raw bytes also get their scalar leaves listed by type,
 * offset and length, found by walking structures, unions and arrays recursively.
 */
package com.jniwrapper;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ParameterTypes {

    private static final int EMBEDDED = 0;

    private static final int INTEGER = 1;

    private static final int INT64 = 2;

    private static final int SINGLE_FLOAT = 3;

    private static final int DOUBLE_FLOAT = 4;

    private static final int SEQUENCE_DATA = 5;

    /**
     * Both flags are read once from the os.name system property when the class loads.
     */
    private static final boolean macOs = System.getProperty("os.name").startsWith("Mac");

    private static final boolean windows = System.getProperty("os.name").startsWith("Windows");

    // Insertion order decides which entry a subclass matches first: ArrayParameter before Structure.
    private static final Map typeIds = new LinkedHashMap();

    static {
        final Integer pointerTypeId = new Integer(EMBEDDED);
        typeIds.put(Pointer.class, pointerTypeId);
        typeIds.put(Pointer.Void.class, pointerTypeId);
        typeIds.put(Callback.class, pointerTypeId);
        typeIds.put(StringParameter.class, pointerTypeId);
        typeIds.put(StringArray.class, pointerTypeId);

        final Integer integerTypeId = new Integer(INTEGER);
        typeIds.put(Char.class, integerTypeId);
        typeIds.put(WideChar.class, integerTypeId);
        typeIds.put(SizedIntegerParameter.class, integerTypeId);
        typeIds.put(AbstractIntegerParameter.class, integerTypeId);
        typeIds.put(Bool.class, integerTypeId);

        final Integer int64TypeId = new Integer(INT64);
        typeIds.put(Int64.class, int64TypeId);

        final Integer singleFloatTypeId = new Integer(SINGLE_FLOAT);
        typeIds.put(SingleFloat.class, singleFloatTypeId);

        final Integer doubleFloatTypeId = new Integer(DOUBLE_FLOAT);
        typeIds.put(DoubleFloat.class, doubleFloatTypeId);

        final Integer sequenceDataTypeId = new Integer(SEQUENCE_DATA);
        // arrays are passed as a pointer to their elements
        typeIds.put(ArrayParameter.class, pointerTypeId);
        typeIds.put(Structure.class, sequenceDataTypeId);
        typeIds.put(Union.class, sequenceDataTypeId);
    }

    static final boolean isMacOs() {
        return macOs;
    }

    /**
     * Whether the native side needs the type of each argument: everywhere but on Windows, where
     * argument slots alone tell it how to pass them.
     */
    static final boolean isTypeEncodingRequired() {
        return !windows;
    }

    /**
     * Tries an exact class match first; otherwise the first seeded entry in insertion order that
     * is a supertype wins. The answer is cached under the exact class, so later lookups take the
     * direct path. Example: a Structure subclass not seen before maps to SEQUENCE_DATA and is
     * stored under its own class.
     */
    static synchronized final int getParameterType(Parameter param) {
        final Class paramClass = param.getClass();
        Integer index = (Integer) typeIds.get(paramClass);
        if (index == null) {
            for (Iterator iterator = typeIds.entrySet().iterator(); iterator.hasNext();) {
                final Map.Entry entry = (Map.Entry) iterator.next();
                final Class someClass = (Class) entry.getKey();
                if (someClass.isAssignableFrom(paramClass)) {
                    index = (Integer) entry.getValue();
                    typeIds.put(paramClass, index);
                    break;
                }
            }
            if (index == null) {
                // any other value, such as a COM interface pointer, travels as its raw bytes
                index = new Integer(SEQUENCE_DATA);
                typeIds.put(paramClass, index);
            }
        }

        return index.intValue();
    }

    /**
     * Output layout: the argument count, then for each argument its type code, then for raw-byte
     * values their length and member list, then the argument itself. Example: an INTEGER argument
     * followed by an 8-byte structure of two 4-byte INTEGER members gives 2, 1, arg0, 5, 8, 2, 1,
     * 0, 4, 1, 4, 4, arg1.
     */
    static Parameter[] encodeParameters(Parameter result, Parameter[] parameters) {
        final List helpList = new LinkedList();
        final int count = parameters.length;
        helpList.add(new UInt32(count));
        for (int i = 0; i < count; i++) {
            final Parameter arg = parameters[i];
            final int paramType = ParameterTypes.getParameterType(arg);
            helpList.add(new UInt32(paramType));
            if (paramType == SEQUENCE_DATA) {
                int sequenceLength = arg.getLength();
                helpList.add(new UInt32(sequenceLength));
                addMembers(helpList, arg);
            }
            helpList.add(arg);
        }
        // A result with call flags 2 gets only its member list appended, without a type code or
        // length.
        if (result != null && result.getCallFlags() == 2) {
            addMembers(helpList, result);
        }
        final Parameter[] ret = new Parameter[helpList.size()];
        helpList.toArray(ret);
        return ret;
    }

    /**
     * Unlike encodeParameters, this produces only descriptors and never the argument values: the
     * count, the result type (or -1 when there is no result), and each argument's type with its
     * member list. A null argument array counts as zero arguments.
     */
    static Parameter[] encodeCallbackParameters(Parameter result, Parameter[] arguments) {
        final List helpList = new LinkedList();
        final int count = arguments == null ? 0 : arguments.length;
        helpList.add(new UInt32(count));
        if (result != null) {
            final int resultType = ParameterTypes.getParameterType(result);
            helpList.add(new UInt32(resultType));
            if (resultType == SEQUENCE_DATA) {
                int sequenceLength = result.getLength();
                helpList.add(new UInt32(sequenceLength));
                addMembers(helpList, result);
            }
        } else {
            helpList.add(new UInt32(-1L));
        }

        for (int i = 0; i < count; i++) {
            final Parameter arg = arguments[i];
            final int paramType = ParameterTypes.getParameterType(arg);
            helpList.add(new UInt32(paramType));
            if (paramType == SEQUENCE_DATA) {
                int sequenceLength = arg.getLength();
                helpList.add(new UInt32(sequenceLength));
                addMembers(helpList, arg);
            }
        }
        final Parameter[] ret = new Parameter[helpList.size()];
        helpList.toArray(ret);
        return ret;
    }

    /**
     * Adds the scalar members of a value passed as raw bytes, so the native side passes it as C
     * does: their count, then the type, offset and length of each, taken from nested structures,
     * arrays and all members of unions.
     */
    private static void addMembers(List helpList, Parameter param) {
        final List members = new LinkedList();
        addMembers(members, param, 0);
        // Each leaf adds exactly three entries, so dividing by three gives the member count.
        helpList.add(new UInt32(members.size() / 3));
        helpList.addAll(members);
    }

    private static void addMembers(List members, Parameter param, int offset) {
        if (param instanceof Structure) {
            final Structure structure = (Structure) param;
            for (int i = 0; i < structure.getMembers().length; i++) {
                // Adding each member offset to the enclosing one keeps every nested leaf's offset
                // relative to the start of the outermost value.
                addMembers(members, structure.getMember(i), offset + structure.getMemberOffset(i));
            }
        } else if (param instanceof Union) {
            final Parameter[] unionMembers = ((Union) param).getMembers();
            for (int i = 0; i < unionMembers.length; i++) {
                // All union members share the union's offset, so leaves that overlap in memory are
                // each listed.
                addMembers(members, unionMembers[i], offset);
            }
        } else if (param instanceof ArrayParameter) {
            final ArrayParameter array = (ArrayParameter) param;
            for (int i = 0; i < array.getElementCount(); i++) {
                final Parameter element = array.getElement(i);
                // Element i sits at offset + i * element length: three 2-byte elements of an array
                // at offset 4 give leaves at 4, 6 and 8.
                addMembers(members, element, offset + i * element.getLength());
            }
        } else {
            // Any other parameter is a leaf, whether its type code is INTEGER, EMBEDDED or
            // SEQUENCE_DATA.
            members.add(new UInt32(getParameterType(param)));
            members.add(new UInt32(offset));
            members.add(new UInt32(param.getLength()));
        }
    }
}
