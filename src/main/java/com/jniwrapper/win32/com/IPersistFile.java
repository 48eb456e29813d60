/*
 * Declares the file persistence operations of a COM object. They check for unsaved changes, load
 * from and save to a named file, confirm a save, and read the current file name. Every operation
 * except isDirty reports failure as ComException.
 */
package com.jniwrapper.win32.com;

import com.jniwrapper.Int32;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.stg.types.StgMode;

public interface IPersistFile extends IPersist
{
    /**
     * Identifier string that marks an implementation as this interface.
     */
    String INTERFACE_IDENTIFIER = "{0000010B-0000-0000-C000-000000000046}";

    /**
     * Implements <code>IPersistFile.IsDirty()</code> method.
     */
    Int32 isDirty();

    /**
     * Implements <code>IPersistFile.Load()</code> method.
     */
    void load(OleStr fileName, StgMode stgMode) throws ComException;

    /**
     * Implements <code>IPersistFile.Save()</code> method.
     */
    void save(OleStr filename, VariantBool remember) throws ComException;

    /**
     * Implements <code>IPersistFile.SaveCompleted()</code> method.
     */
    void saveCompleted(OleStr filename) throws ComException;

    /**
     * Implements <code>IPersistFile.GetCurFile()</code> method.
     */
    OleStr getCurFile() throws ComException;
}
