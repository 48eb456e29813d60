/*
 * Holds a single inline array of six Int32 menu-group widths as a structure registered by
 * initFields. getWidth returns the live array, so callers read and write the counts by index.
 */
package com.jniwrapper.win32.ole.types;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OleMenuGroupWidths extends Structure {
    private ComplexArray width;

    public OleMenuGroupWidths() {
        // Six elements, indexed 0 to 5; the array is the only member, so its length fixes the size
        // of the structure.
        width = new ComplexArray(new Int32(), 6);
        initFields();
    }

    public OleMenuGroupWidths(OleMenuGroupWidths oleMenuGroupWidths) {
        width = (ComplexArray)oleMenuGroupWidths.width.clone();
        initFields();
    }

    private void initFields() {
        init(new Parameter[]{
            width
        }, (short)4);
    }

    public ComplexArray getWidth() {
        return width;
    }

    public Object clone() {
        return new OleMenuGroupWidths(this);
    }
}
