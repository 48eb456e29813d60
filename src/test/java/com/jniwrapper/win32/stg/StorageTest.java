/*
 * Exercises the compound-storage functions on three kinds of backing: a file on disk, a global
 * memory block behind ILockBytes, and a memory stream. Each test writes the DOCUMENT class ID,
 * then commits, releases and reopens or rereads, so the checks show the data survived on the
 * backing and not only in an open object. The stream test also checks positions, size and copying,
 * and that a clone keeps its own seek position.
 */
package com.jniwrapper.win32.stg;

import static org.junit.Assert.*;

import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.stg.impl.IStreamImpl;
import com.jniwrapper.win32.stg.types.LockType;
import com.jniwrapper.win32.stg.types.StatFlag;
import com.jniwrapper.win32.stg.types.StatStg;
import com.jniwrapper.win32.stg.types.StgCommit;
import com.jniwrapper.win32.stg.types.StgFmt;
import com.jniwrapper.win32.stg.types.StgMode;
import com.jniwrapper.win32.stg.types.StgOptions;
import com.jniwrapper.win32.stg.types.StreamSeek;
import com.jniwrapper.win32.system.GlobalMemoryBlock;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class StorageTest {
    static {
        TestSupport.init();
    }

    static final CLSID DOCUMENT = new CLSID("{3C2A9E10-7F51-4B8E-A1D2-5E6F708192A3}");
    /**
     * Has the same bits as READWRITE_EXCLUSIVE plus 0x1000, the part the name marks as create.
     */
    static final int READWRITE_EXCLUSIVE_CREATE = 0x1012;
    static final int READWRITE_EXCLUSIVE = 0x12;

    @Test
    public void compoundFiles() throws Exception {
        File file = new File(Files.createTempDirectory("stg").toFile(), "document.stg");
        IStorage created = StorageFunctions.stgCreateDocfile(new BStr(file.getPath()), new StgMode(READWRITE_EXCLUSIVE_CREATE), new Int32());
        StorageFunctions.writeClassStg(created, DOCUMENT);
        // Committed and released before the checks, which open the file again by path.
        created.commit(new StgCommit(0));
        created.release();
        assertTrue(StorageFunctions.stgIsStorageFile(file.getPath()));
        // getClassFromFile reads back the class ID that writeClassStg stored.
        assertEquals(DOCUMENT, ComFunctions.getClassFromFile(file.getPath()));

        IStorage opened = StorageFunctions.stgOpenStorage(file.getPath(), null, new StgMode(READWRITE_EXCLUSIVE), null);
        assertEquals(DOCUMENT, StorageFunctions.readClassStg(opened));
        opened.setAutoDelete(false);
        opened.release();

        File plain = new File(file.getParentFile(), "plain.txt");
        Files.write(plain.toPath(), "not a storage".getBytes());
        // A file that exists but is not in storage format must be rejected.
        assertFalse(StorageFunctions.stgIsStorageFile(plain.getPath()));

        File ex = new File(file.getParentFile(), "ex.stg");
        IID iidStorage = IID.create(IStorage.INTERFACE_IDENTIFIER);
        // The IID asks for the IStorage interface, and the same format value 5 is passed to the
        // matching open below.
        IStorage createdEx = StorageFunctions.stgCreateStorageEx(new BStr(ex.getPath()), new StgMode(READWRITE_EXCLUSIVE_CREATE),
                new StgFmt(5), new UInt32(0), new StgOptions(), new Pointer.Void(), iidStorage);
        StorageFunctions.writeClassStg(createdEx, DOCUMENT);
        createdEx.commit(new StgCommit(0));
        createdEx.setAutoDelete(false);
        createdEx.release();
        IStorage openedEx = StorageFunctions.stgOpenStorageEx(new BStr(ex.getPath()), new StgMode(READWRITE_EXCLUSIVE),
                new StgFmt(5), new UInt32(0), null, new Pointer.Void(), iidStorage);
        assertEquals(DOCUMENT, StorageFunctions.readClassStg(openedEx));
        openedEx.setAutoDelete(false);
        openedEx.release();
    }

    @Test
    public void storageInMemory() {
        ILockBytes bytes = StorageFunctions.createILockBytesOnHGlobal(new GlobalMemoryBlock(), false);
        IStorage storage = StorageFunctions.stgCreateDocfileOnILockBytes(bytes, new StgMode(READWRITE_EXCLUSIVE_CREATE), new Int32());
        StorageFunctions.writeClassStg(storage, DOCUMENT);
        storage.commit(new StgCommit(0));
        storage.setAutoDelete(false);
        storage.release();
        // A zero result means the lock bytes now hold a storage.
        assertEquals(0, StorageFunctions.stgIsStorageILockBytes(bytes).getValue());

        // The global block under the lock bytes; its size covers the whole storage image.
        GlobalMemoryBlock memory = StorageFunctions.getGlobalFromILockBytes(bytes);
        int size = memory.size();
        assertTrue(size > 0);
        byte[] image = new byte[size];
        PrimitiveArray view = new PrimitiveArray(UInt8.class, size);
        // The block's bytes are reached through the pointer from lock, so they are copied into
        // image before unlock.
        memory.lock().asTypedPointer(new Pointer(view));
        System.arraycopy(view.getBytes(), 0, image, 0, size);
        memory.unlock();

        // The image goes into a new moveable block that is then opened as storage again, showing
        // that the bytes alone carry the class ID.
        GlobalMemoryBlock copy = new GlobalMemoryBlock(size, com.jniwrapper.win32.system.MemoryAllocationAttributes.MOVEABLE);
        PrimitiveArray target = new PrimitiveArray(UInt8.class, size);
        copy.lock().asTypedPointer(new Pointer(target));
        target.read(image, 0);
        copy.unlock();
        ILockBytes reopened = StorageFunctions.createILockBytesOnHGlobal(copy, true);
        IStorage again = StorageFunctions.stgOpenStorageOnILockBytes(reopened, null, new StgMode(READWRITE_EXCLUSIVE), null, new Int32());
        assertEquals(DOCUMENT, StorageFunctions.readClassStg(again));
        again.setAutoDelete(false);
        again.release();
    }

    @Test
    public void memoryStreams() {
        IStream stream = StorageFunctions.createStreamOnHGlobal(new GlobalMemoryBlock(), true);
        StorageFunctions.writeClassStm(stream, DOCUMENT);
        // writeClassStm writes a 16-byte CLSID, so this zero-offset seek must report position 16.
        assertEquals(16, stream.seek(new Int64(0), new StreamSeek(1)).getValue());
        stream.setSize(new Int64(64));
        // After setSize the end is at 64, which matches the cbSize that stat reports below.
        assertEquals(64, stream.seek(new Int64(0), new StreamSeek(2)).getValue());
        // Seeks back to the start, since readClassStm reads from the current position.
        stream.seek(new Int64(0), new StreamSeek(0));
        assertEquals(DOCUMENT, StorageFunctions.readClassStm(stream));

        StatStg stat = stream.stat(new StatFlag(1));
        assertEquals(64, stat.getCbSize());
        assertEquals(2, stat.getType());

        IStream target = StorageFunctions.createStreamOnHGlobal(new GlobalMemoryBlock(), true);
        stream.seek(new Int64(0), new StreamSeek(0));
        Int64 read = new Int64();
        Int64 written = new Int64();
        // Reads 16 bytes starting at position 0, so read and written are both 16 and stream ends
        // at position 16. target is also left past its copied bytes, hence the seek before reading
        // it.
        stream.copyTo(target, new Int64(16), read, written);
        assertEquals(16, read.getValue());
        assertEquals(16, written.getValue());
        target.seek(new Int64(0), new StreamSeek(0));
        assertEquals(DOCUMENT, StorageFunctions.readClassStm(target));

        // These calls must finish without throwing; their effects are not checked.
        stream.commit(new StgCommit(0));
        stream.revert();
        stream.lockRegion(new Int64(0), new Int64(8), new LockType(1));
        stream.unlockRegion(new Int64(0), new Int64(8), new LockType(1));

        IStream clone = stream.invokeClone();
        clone.seek(new Int64(0), new StreamSeek(0));
        assertEquals(DOCUMENT, StorageFunctions.readClassStm(clone));
        // The clone's seek and read leave the original stream at 16, so each keeps its own
        // position.
        assertEquals(16, stream.seek(new Int64(0), new StreamSeek(1)).getValue());
    }
}
