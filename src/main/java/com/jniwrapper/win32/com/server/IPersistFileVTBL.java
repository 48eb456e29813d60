/*
 * Describes the IPersistFile vtable for a Java server, adding isDirty, load, save, saveCompleted
 * and getCurFile after the entries set up by the IPersistVTBL constructor.
 */
package com.jniwrapper.win32.com.server;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.stg.types.StgMode;

/**
 * Extends the IPersist table because IPersistFile derives from IPersist, so its slots follow
 * GetClassID.
 */
public class IPersistFileVTBL extends IPersistVTBL
{
    public IPersistFileVTBL(CoClassMetaInfo metaInfo)
    {
        super(metaInfo);
        
        // The entries keep the interface's declared order, since COM calls by slot. File names
        // arrive as OleStr, and isDirty returns a plain Int32 because S_FALSE is how it reports an
        // unchanged object. getCurFile gives 0 as the position of its single out-only OleStr.
        addMembers(
            new VirtualMethodCallback[]{
                new VirtualMethodCallback(
                    "isDirty",
                    new Int32(),
                        new Parameter[]{}),
                new VirtualMethodCallback(
                    "load",
                    new HResult(),
                        new Parameter[]{
                            new OleStr(),
                            new StgMode()}),
                new VirtualMethodCallback(
                    "save",
                    new HResult(),
                        new Parameter[]{
                            new OleStr(),
                            new VariantBool()}),
                new VirtualMethodCallback(
                    "saveCompleted",
                    new HResult(),
                        new Parameter[]{
                            new OleStr()}),
                new VirtualMethodCallback(
                    "getCurFile",
                    new HResult(),
                        new Parameter[]{
                            new Pointer.OutOnly(new OleStr())}, 0),
            }
        );
    }
}
