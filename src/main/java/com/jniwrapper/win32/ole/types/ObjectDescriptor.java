/*
 * Models an eight-field object-descriptor record: size, CLSID, draw aspect, object extent, drag
 * origin, OleMisc status, and two Int32 values for the user type name and copy source. Both
 * constructors create or clone all eight fields before initFields registers them in declaration
 * order as the native layout. Simple Int32 fields are reached through int getters and setters,
 * while the CLSID, aspect, Size, Point and status objects are returned live so callers edit them
 * in place.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.win32.Point;
import com.jniwrapper.win32.Size;
import com.jniwrapper.win32.com.types.CLSID;

/**
 * The OBJECTDESCRIPTOR structure
 * <p/>
 * is a protocol that describes how much additional information may be held about a data-transfer operation using the
 * HGLOBAL medium in the TYMED enumeration and CF_OBJECTDESCRIPTOR clipboard format.
 */
public class ObjectDescriptor extends Structure {
    private Int32 size;
    private CLSID clsid;
    private DvAspect drawAspect;
    private Size objectSize;
    private Point dragOrigin;
    private OleMisc status;
    /**
     * fullUserTypeName and srcOfCopy are Int32 values, not strings; this class stores whatever
     * number the caller sets and does no text handling.
     */
    private Int32 fullUserTypeName;
    private Int32 srcOfCopy;

    public ObjectDescriptor() {
        size = new Int32();
        clsid = new CLSID();
        drawAspect = new DvAspect();
        objectSize = new Size();
        dragOrigin = new Point();
        status = new OleMisc();
        fullUserTypeName = new Int32();
        srcOfCopy = new Int32();

        initFields();
    }

    public ObjectDescriptor(ObjectDescriptor objectDescriptor) {
        size = (Int32)objectDescriptor.size.clone();
        clsid = (CLSID)objectDescriptor.clsid.clone();
        drawAspect = (DvAspect)objectDescriptor.drawAspect.clone();
        objectSize = (Size)objectDescriptor.objectSize.clone();
        dragOrigin = (Point)objectDescriptor.dragOrigin.clone();
        status = (OleMisc)objectDescriptor.status.clone();
        fullUserTypeName = (Int32)objectDescriptor.fullUserTypeName.clone();
        srcOfCopy = (Int32)objectDescriptor.srcOfCopy.clone();

        initFields();
    }

    /**
     * Order matters: clsid, objectSize and dragOrigin are nested structures, so moving one changes
     * the offsets of every field after it.
     */
    private void initFields() {
        init(new Parameter[]{
            size,
            clsid,
            drawAspect,
            objectSize,
            dragOrigin,
            status,
            fullUserTypeName,
            srcOfCopy
        }, (short)4);

    }

    /**
     * The size field is only stored and nothing here derives it from the layout, so the caller
     * sets it.
     */
    public int getSize() {
        return (int)size.getValue();
    }

    public void setSize(int size) {
        this.size.setValue(size);
    }

    public CLSID getClsid() {
        return clsid;
    }

    public DvAspect getDrawAspect() {
        return drawAspect;
    }

    public Size getObjectSize() {
        return objectSize;
    }

    public Point getDragOrigin() {
        return dragOrigin;
    }

    public OleMisc getStatus() {
        return status;
    }

    public int getFullUserTypeName() {
        return (int)fullUserTypeName.getValue();
    }

    public void setFullUserTypeName(int fullUserTypeName) {
        this.fullUserTypeName.setValue(fullUserTypeName);
    }

    public int getSrcOfCopy() {
        return (int)srcOfCopy.getValue();
    }

    public void setSrcOfCopy(int srcOfCopy) {
        this.srcOfCopy.setValue(srcOfCopy);
    }

    /**
     * Goes through the copy constructor, so the copy owns separate field objects.
     */
    public Object clone() {
        return new ObjectDescriptor(this);
    }
}
