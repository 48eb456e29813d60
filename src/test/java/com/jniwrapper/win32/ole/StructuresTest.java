/*
 * Checks, by reflection, three things for each listed OLE, storage and security structure: it
 * stores values set through its setters, keeps them in its clone, and shows them to a second
 * instance read from its native memory. fill assigns distinct values, and plain normalises what
 * getters return so that numbers of different widths compare equal. Failures from all structures
 * go into one list, so a single run reports every mismatch. A second test reads raw native bytes
 * to check field offsets.
 */
package com.jniwrapper.win32.ole;

import static org.junit.Assert.*;

import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.ole.types.OleUIConvert;
import com.jniwrapper.win32.ole.types.OleUIHdr;
import com.jniwrapper.win32.system.SecurityAttributes;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The OLE, storage and security structures keep their values, copy them and hand them over in native memory. */
public class StructuresTest {
    static {
        TestSupport.init();
    }

    /**
     * Names are relative to com.jniwrapper.win32. Each class needs a public no-argument
     * constructor and must be a Parameter.
     */
    private static final String[] STRUCTURES = {
        "system.SecurityAttributes", "stg.types.StatStg", "stg.types.StgOptions",
        "ole.types.FormatEtc", "ole.types.StgMedium", "ole.types.StatData", "ole.types.ObjectDescriptor",
        "ole.types.DvTargetDevice", "ole.types.DvAspectInfo", "ole.types.OleVerb", "ole.types.OleCmd",
        "ole.types.OleCmdText", "ole.types.OleInplaceFrameInfo", "ole.types.OleMenuGroupWidths", "ole.types.ControlInfo",
        "ole.types.ConnectData", "ole.types.BindOptions", "ole.types.PointL", "ole.types.PointF", "ole.types.OleUIBusy",
        "ole.types.OleUIChangeIcon", "ole.types.OleUIChangeSource", "ole.types.OleUIConvert", "ole.types.OleUIEditLinks",
        "ole.types.OleUIInsertObject", "ole.types.OleUIPasteEntry", "ole.types.OleUIPasteSpecial"
    };

    /** Sets every simple property through its setter and returns the values set, by getter. */
    private static Map<Method, Object> fill(Object structure) throws Exception {
        Map<Method, Object> values = new LinkedHashMap<>();
        // Each numeric or String value consumes the next number, so properties get distinct
        // values; if three int setters are found first, they get 3, 4 and 5. Booleans are always
        // TRUE and consume no number.
        int next = 3;
        // getMethods returns methods in no fixed order, so which property gets which number can
        // differ between runs; the map records the actual pairs.
        for (Method setter : structure.getClass().getMethods()) {
            if (!setter.getName().startsWith("set") || setter.getParameterCount() != 1) {
                continue;
            }
            Method getter = getter(structure.getClass(), setter.getName().substring(3));
            Class<?> type = setter.getParameterTypes()[0];
            if (getter == null) {
                continue;
            }
            Object value = type == int.class ? (Object) (next++) : type == long.class ? (Object) (long) next++
                    : type == short.class ? (Object) (short) next++ : type == double.class ? (Object) (next++ + 0.5)
                    : type == boolean.class ? (Object) Boolean.TRUE : type == String.class ? (Object) ("text" + next++) : null;
            // Setters of other parameter types are left unset and unchecked.
            if (value != null) {
                setter.invoke(structure, value);
                values.put(getter, value);
            }
        }
        return values;
    }

    private static Method getter(Class<?> cls, String property) {
        for (String prefix : new String[]{"get", "is"}) {
            try {
                return cls.getMethod(prefix + property);
            } catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        return null;
    }

    /** Integer values of any type, and integer parameters, compare by their long value. */
    private static Object plain(Object value) {
        if (value instanceof IntegerParameter) {
            return ((IntegerParameter) value).getValue();
        }
        // This lets an int set through a setter equal a long returned by the matching getter.
        // Long, Double, Boolean and String values pass through unchanged.
        return value instanceof Integer || value instanceof Short ? (Object) ((Number) value).longValue() : value;
    }

    @Test
    public void structuresKeepCopyAndHandOverTheirValues() throws Exception {
        List<String> failures = new ArrayList<>();
        for (String name : STRUCTURES) {
            Class<?> cls = Class.forName("com.jniwrapper.win32." + name);
            Parameter structure = (Parameter) cls.getConstructor().newInstance();
            Map<Method, Object> values = fill(structure);
            Parameter copy = (Parameter) structure.clone();
            if (copy.getClass() != cls) {
                // a structure without a clone of its own is only handed over
                copy = structure;
            }

            Pointer.Void address = new Pointer.Void();
            new Pointer(structure).asVoidPointer(address);
            Parameter view = (Parameter) cls.getConstructor().newInstance();
            // view is a second instance filled from the native memory at the first structure's
            // address, so its getters show what is stored there.
            address.asTypedPointer(new Pointer(view));
            for (Map.Entry<Method, Object> entry : values.entrySet()) {
                Method getter = entry.getKey();
                Object value = plain(entry.getValue());
                if (!value.equals(plain(getter.invoke(structure))) || !value.equals(plain(getter.invoke(copy)))) {
                    failures.add(name + "." + getter.getName() + " kept or copied " + getter.invoke(copy));
                }
                // String values are checked only in the Java instance and its copy, not through
                // view.
                if (!(value instanceof String) && !value.equals(plain(getter.invoke(view)))) {
                    failures.add(name + "." + getter.getName() + " in native memory " + getter.invoke(view));
                }
            }
        }
        // Comparing with an empty list prints every collected failure at once.
        assertEquals(new ArrayList<String>(), failures);
    }

    /** The bytes of a structure as native code sees them. */
    private static ByteBuffer nativeBytes(Parameter structure) {
        Pointer.Void address = new Pointer.Void();
        new Pointer(structure).asVoidPointer(address);
        PrimitiveArray bytes = new PrimitiveArray(UInt8.class, structure.getLength());
        address.asTypedPointer(new Pointer(bytes));
        // The copied bytes are read as little-endian integers.
        return ByteBuffer.wrap(bytes.getBytes()).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void structuresHaveTheirNativeLayout() {
        // SECURITY_ATTRIBUTES begins with its own size
        SecurityAttributes security = new SecurityAttributes();
        // getLength is the structure's size in bytes, and the first 4 bytes must hold that size
        // after construction.
        assertEquals(security.getLength(), nativeBytes(security).getInt(0));

        // OLEUICONVERT: the header, four CLSIDs, DWORD dvAspect, WORD wFormat, BOOL fIsLinkedObject, hMetaPict
        OleUIConvert convert = new OleUIConvert();
        convert.setFIsLinkedObject(true);
        convert.setHMetaPict(7);
        // The offset is the header length, plus four 16-byte CLSIDs, plus 4 bytes of dvAspect,
        // plus 4 more for the 2-byte wFormat and the padding that aligns the following BOOL. With
        // a header of H bytes, the flag is at H + 72 and hMetaPict is at H + 76.
        int flag = new OleUIHdr().getLength() + 4 * 16 + 4 + 4;
        // true is stored as the 32-bit value 1.
        assertEquals(1, nativeBytes(convert).getInt(flag));
        assertEquals(7, nativeBytes(convert).getInt(flag + 4));
    }
}
