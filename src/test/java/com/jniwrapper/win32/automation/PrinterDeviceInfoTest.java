/*
 * Checks that PrinterDeviceInfo turns a DEVNAMES block and a DEVMODE block into one target-device
 * block. The helpers copy hand-built bytes into moveable global memory and read wide strings back
 * from native addresses. The test reads the result through a DvTargetDevice view and follows its
 * offsets to the three names and the copied mode bytes. It also checks that the whole mode fits in
 * the reported size.
 */
package com.jniwrapper.win32.automation;

import static org.junit.Assert.*;

import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt8;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.ole.types.DvTargetDevice;
import com.jniwrapper.win32.system.GlobalMemoryBlock;
import com.jniwrapper.win32.system.MemoryAllocationAttributes;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

public class PrinterDeviceInfoTest {
    static {
        TestSupport.init();
    }

    /**
     * Allocates a moveable block of the same size, locks it to get its address, fills it through a
     * byte array view bound there, then unlocks it so the callee can lock it again.
     */
    private static GlobalMemoryBlock block(byte[] bytes) {
        GlobalMemoryBlock block = new GlobalMemoryBlock(bytes.length, MemoryAllocationAttributes.MOVEABLE);
        PrimitiveArray data = new PrimitiveArray(UInt8.class, bytes.length);
        block.lock().asTypedPointer(new Pointer(data));
        data.read(bytes, 0);
        block.unlock();
        return block;
    }

    /**
     * Reads the wide string that starts offset bytes past base.
     */
    private static String wideAt(Handle base, int offset) {
        WideString text = new WideString();
        new Handle(base.getValue() + offset).asTypedPointer(new Pointer(text));
        return text.getValue();
    }

    @Test
    public void printTargetDevice() {
        int ch = com.jniwrapper.PlatformContext.getWideCharLength();
        // DEVNAMES: four WORD offsets in characters, then the driver, device and port names
        ByteBuffer names = ByteBuffer.allocate(8 + 20 * ch).order(ByteOrder.LITTLE_ENDIAN);
        // Each character below is written as four bytes, so the offsets count four-byte units: the
        // eight-byte header takes units 0 and 1, "drv" with its terminator 2 to 5, "laser" 6 to 11
        // and "lpt1" 12 to 16.
        names.putShort((short) 2).putShort((short) 6).putShort((short) 12).putShort((short) 0);
        for (String name : new String[]{"drv", "laser", "lpt1"}) {
            for (char c : (name + "\0").toCharArray()) {
                names.putInt(c);
            }
        }
        GlobalMemoryBlock devNames = block(names.array());
        // 352 bytes of mode data, zero apart from the first byte and the flag set below.
        byte[] devMode = new byte[352];
        devMode[0] = 'L';
        devMode[136] = 1; // DM_ORIENTATION, kept beside the fields the target device adds
        GlobalMemoryBlock devModeBlock = block(devMode);

        Handle target = new PrinterDeviceInfo(devNames, devModeBlock, 3).createPrintDevice();
        DvTargetDevice device = new DvTargetDevice();
        target.asTypedPointer(new Pointer(device));
        // Each offset in the target device is counted in bytes from the start of the target block.
        assertEquals("drv", wideAt(target, device.getDriverNameOffset()));
        assertEquals("laser", wideAt(target, device.getDeviceNameOffset()));
        assertEquals("lpt1", wideAt(target, device.getPortNameOffset()));

        PrimitiveArray mode = new PrimitiveArray(UInt8.class, 352);
        new Handle(target.getValue() + device.getExtDevModeOffset()).asTypedPointer(new Pointer(mode));
        ByteBuffer copied = ByteBuffer.wrap(mode.getBytes()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals('L', copied.get(0));
        // The constructor's third argument, 3, must appear as a 16-bit value at byte 150 of the
        // copy, and the int at 136 must keep the bit set above while gaining 0x8100.
        assertEquals(3, copied.getShort(150));
        assertEquals(0x8101, copied.getInt(136));
        // The target's size must cover its mode offset plus all 352 mode bytes.
        assertTrue(device.getSize() >= device.getExtDevModeOffset() + 352);
    }
}
