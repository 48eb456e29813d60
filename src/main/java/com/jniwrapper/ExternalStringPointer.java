package com.jniwrapper;

/**
 * Represents pointer to native string.
 */
public class ExternalStringPointer extends Pointer.Void {
    private PrimitiveArray charArray;
    private ExternalArrayPointer arrayPointer;
    private boolean unicode;
    private long lastAddress;
    private String cachedString;

    /**
     * Constructs ExternalStringPointer in accordance with PlatformContext.isUnicode() value.
     * May contain string in charset and encoding defined by the current JVM default locale,
     * or in Unicode (depending on isUnicode() value).
     */
    public ExternalStringPointer() {
        this(PlatformContext.isUnicode());
    }

    /**
     * Constructs ExternalStringPointer.
     * @param isUnicode if true points to wide-char-string.
     */
    public ExternalStringPointer(boolean isUnicode) {
        this.unicode = isUnicode;
        Class elementClass;
        if (isUnicode) {
            elementClass = WideChar.class;
        } else {
            elementClass = Char.class;
        }

        charArray = new PrimitiveArray(elementClass, 0);
        arrayPointer = new ExternalArrayPointer(charArray);
    }

    /**
     * Constructs ExternalStringPointer on base of Pointer.Void.
     * @param pointer Pointer.Void instance
     */
    public ExternalStringPointer(Pointer.Void pointer) {
        this();

        setValue(pointer.getValue());
    }

    /**
     * Constructs ExternalStringPointer on base of address.
     * @param ptr address of the string
     */
    public ExternalStringPointer(long ptr) {
        this();
        setValue(ptr);
    }

    /**
     * Reads string contained by pointed text-buffer and returns it.
     * Reads native string out of the memory and returns it as java-String object.
     * @return string represented by the byte array.
     */
    public String readString() {
        long currAddress = getValue();
        if (currAddress != lastAddress) {
            lastAddress = currAddress;

            int strlen = unicode ? PlatformContext.wcslen(currAddress) : PlatformContext.strlen(currAddress);

            arrayPointer.setExternalSource(currAddress, getLength());
            arrayPointer.readArray(strlen);

            byte[] data = charArray.getBytes();
            if (unicode) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int index = 0; index < strlen; index++) {
                    stringBuffer.append(((WideChar) charArray.getElement(index)).getValue());
                }
                cachedString = stringBuffer.toString();
            } else {
                cachedString = new String(data);
            }
        }

        return cachedString;
    }

    public boolean isUnicodeString() {
        return unicode;
    }
}
