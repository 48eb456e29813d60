/*
 * Reports C type sizes, byte order, alignment and calling convention for the running platform. The
 * values are fetched once from native code into static fields. The first getter call runs
 * initialize, which loads the native library and fills every field before setting the initialized
 * flag. getAlignedParameterLength rounds a size up to the platform parameter alignment, and the
 * aligned pointer length is cached the first time it is asked for. Unicode support is decided from
 * the os.name system property rather than from native code.
 */
package com.jniwrapper;

/**
 * The {@code PlatformContext} class gives the information about the
 * parameters of the current platform.
 */
public final class PlatformContext {

    /**
     * Every getter checks this flag, so the native queries run only once.
     */
    private static volatile boolean initialized = false;

    private static int boolLength;
    private static int wideCharLength;
    private static int pointerLength;
    /**
     * The value -1 means not yet computed, because a real aligned length is never negative.
     */
    private static int alignedPointerLength = -1;
    private static int shortLength;
    private static int intLength;
    private static int longLength;
    private static int floatLength;
    private static int doubleLength;
    private static int longDoubleLength;
    private static boolean littleEndian;
    private static short parameterAlignment;
    private static short defaultStructureAlignment;
    private static byte defaultCallingConvention;
    private static boolean unicode;

    private PlatformContext() {
    }

    public static int getCharLength() {
        // Whatever the platform, the length of 
        // the char is always 1 byte.
        return 1;
    }

    public static int getWideCharLength() {
        // Each getter repeats this check, so any of them can be the first call and still trigger
        // loading of the native library.
        if (!initialized) {
            initialize();
        }
        return wideCharLength;
    }

    private static native int doGetWideCharLength();

    public static int getBoolLength() {

        if (!initialized) {
            initialize();
        }

        return boolLength;
    }

    private static native int doGetBoolLength();

    public static int getPointerLength() {

        if (!initialized) {
            initialize();
        }

        return pointerLength;
    }

    private static native int doGetPointerLength();

    public static int getShortLength() {

        if (!initialized) {
            initialize();
        }

        return shortLength;
    }

    private static native int doGetShortLength();

    public static int getIntLength() {

        if (!initialized) {
            initialize();
        }

        return intLength;
    }

    private static native int doGetIntLength();

    public static int getLongLength() {

        if (!initialized) {
            initialize();
        }

        return longLength;
    }

    private static native int doGetLongLength();

    public static int getFloatLength() {

        if (!initialized) {
            initialize();
        }

        return floatLength;
    }

    private static native int doGetFloatLength();

    public static int getDoubleLength() {

        if (!initialized) {
            initialize();
        }

        return doubleLength;
    }

    private static native int doGetDoubleLength();

    public static int getLongDoubleLength() {

        if (!initialized) {
            initialize();
        }

        return longDoubleLength;
    }

    private static native int doGetLongDoubleLength();

    public static boolean isLittleEndian() {

        if (!initialized) {
            initialize();
        }

        return littleEndian;
    }

    private static native boolean doIsLittleEndian();

    public static short getParameterAlignment() {

        if (!initialized) {
            initialize();
        }

        return parameterAlignment;
    }

    private static native short doGetParameterAlignment();

    public static short getDefaultStructureAlignment() {

        if (!initialized) {
            initialize();
        }

        return defaultStructureAlignment;
    }

    private static native short doGetDefaultStructureAlignment();

    public static byte getDefaultCallingConvention() {

        if (!initialized) {
            initialize();
        }

        return defaultCallingConvention;
    }

    private static native byte doGetDefaultCallingConvention();

    /**
     * These converters hand back, or take, the raw bytes of a C float, double or long double,
     * whose layout and byte order come from native code.
     */
    public static native byte[] convertDoubleToCFloat(double value);

    public static native double convertCFloatToDouble(byte[] value);

    public static native byte[] convertDoubleToCDouble(double value);

    public static native double convertCDoubleToDouble(byte[] value);

    public static native byte[] convertDoubleToCLongDouble(double value);

    public static native double convertCLongDoubleToDouble(byte[] value);

    /**
     * These take a raw native address and return the string length that the native code computes
     * there.
     */
    public static native int strlen(long address);

    public static native int wcslen(long address);

    private static void initialize() {
        if (initialized) {
            return;
        }

        // load the native library
        Library.ensureNativeCode();

        boolLength = doGetBoolLength();
        wideCharLength = doGetWideCharLength();
        pointerLength = doGetPointerLength();
        shortLength = doGetShortLength();
        intLength = doGetIntLength();
        longLength = doGetLongLength();
        floatLength = doGetFloatLength();
        doubleLength = doGetDoubleLength();
        longDoubleLength = doGetLongDoubleLength();
        littleEndian = doIsLittleEndian();
        parameterAlignment = doGetParameterAlignment();
        defaultStructureAlignment = doGetDefaultStructureAlignment();
        defaultCallingConvention = doGetDefaultCallingConvention();
        unicode = detectUnicode();

        // The flag is set last, so it only reads true after every field has been filled.
        initialized = true;
    }

    private static boolean detectUnicode() {
        boolean normalWindowsPlatform = true;
        String osName = System.getProperties().getProperty("os.name");
        // Windows 95, 98 and ME are treated as non-Unicode; for example "Windows ME" lower-cases
        // to "windows me", which ends with "me". Any other OS name yields true.
        if (osName.startsWith("Windows")) {
            if (osName.endsWith("95")
                    || osName.endsWith("98")
                    || osName.toLowerCase().endsWith("me")) {
                normalWindowsPlatform = false;
            }
        }

        return normalWindowsPlatform;
    }

    public static boolean isUnicode() {
        if (!initialized) {
            initialize();
        }
        return unicode;
    }

    public static int getAlignedPointerLength() {
        // The pointer length goes through the alignment rounding once, and the result is reused
        // afterwards.
        if (alignedPointerLength == -1) {
            alignedPointerLength = getAlignedParameterLength(getPointerLength());
        }
        return alignedPointerLength;
    }

    public static int getAlignedParameterLength(int length) {
        // Initialization is needed first because parameterAlignment is only set by initialize.
        if (!initialized) {
            initialize();
        }
        // round up to a multiple of the parameter alignment
        int rounded = length + (parameterAlignment - 1);
        // With an alignment of 4 and a length of 6, rounded is 9 and 9 - 9%4 gives 8. A length of
        // 0 gives 3 - 3, which is 0.
        return rounded - rounded % parameterAlignment;
    }

    public static int getAlignedParameterLength(Parameter parameter) {
        return getAlignedParameterLength(parameter.getLength());
    }
}
