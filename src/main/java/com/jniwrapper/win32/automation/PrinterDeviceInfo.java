/*
 * Builds a DVTARGETDEVICE block for a printer from global-memory DEVNAMES and DEVMODE handles plus
 * a copy count. createPrintDevice locks both blocks and maps them onto DevNames and DevMode
 * structures. It then allocates COM task memory sized for the header, the three names as wide
 * strings and the DEVMODE. Next it writes the name offsets and strings and copies the DEVMODE
 * after them. Copy count and collation are set in the copied DEVMODE only. Both global blocks are
 * unlocked in finally blocks, and the returned task-memory block is not freed by this class.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.PlatformContext;
import com.jniwrapper.Pointer;
import com.jniwrapper.ULongInt;
import com.jniwrapper.WideString;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.gdi.DevMode;
import com.jniwrapper.win32.ole.types.DvTargetDevice;
import com.jniwrapper.win32.system.GlobalMemoryBlock;
import com.jniwrapper.win32.system.Kernel32;
import com.jniwrapper.win32.system.WinNT;
import com.jniwrapper.win32.ui.dialogs.DevNames;

public class PrinterDeviceInfo
{
    private static final int wideCharLength = PlatformContext.getWideCharLength();
    private static final int charLength = PlatformContext.getCharLength();

    private GlobalMemoryBlock devNamesBlock = new GlobalMemoryBlock();
    private GlobalMemoryBlock devModeBlock = new GlobalMemoryBlock();
    /**
     * Stored as a long but truncated to int by getNumCopies and when written into the DEVMODE.
     */
    private long numCopies;

    /**
     * These handles and structures are valid only while createPrintDevice holds the locks, and the
     * helper methods read through them.
     */
    private Handle devNamesHandle;
    private Handle devModeHandle;
    private DevNames devNames;
    private DevMode devMode;

    public PrinterDeviceInfo()
    {
    }

    public PrinterDeviceInfo(Handle devNamesHandle, Handle devModeHandle, int numCopies)
    {
        setDevNames(devNamesHandle);
        setDevMode(devModeHandle);
        setNumCopies(numCopies);
    }

    /**
     * Only the handle value is kept, so devNamesHandle must not be null; the memory is locked
     * later, in createPrintDevice.
     */
    public void setDevNames(Handle devNamesHandle)
    {
        devNamesBlock.setValue(devNamesHandle.getValue());
    }

    public void setDevMode(Handle devModeHandle)
    {
        devModeBlock.setValue(devModeHandle.getValue());
    }

    public int getNumCopies()
    {
        return (int)numCopies;
    }

    public void setNumCopies(long numCopies)
    {
        this.numCopies = numCopies;
    }

    /**
     * Returns null when either block fails to lock. The locks nest, so the DEVMODE block is
     * unlocked before the DEVNAMES block, and both are unlocked even if building throws.
     */
    public Handle createPrintDevice()
    {
        devNamesHandle = devNamesBlock.lock();
        if (devNamesHandle.isNull())
        {
            return null;
        }
        try
        {
            devModeHandle = devModeBlock.lock();
            if (devModeHandle.isNull())
            {
                return null;
            }
            try
            {
                // Must run first, because the size computation in buildPrintDevice reads devNames
                // and devMode.
                initStructures();
                return buildPrintDevice();
            }
            finally
            {
                devModeBlock.unlock();
            }
        }
        finally
        {
            devNamesBlock.unlock();
        }
    }

    private void initStructures()
    {
        devNames = new DevNames();
        Pointer devNamesPtr = new Pointer(devNames);
        devNamesHandle.asTypedPointer(devNamesPtr);

        devMode = new DevMode();
        Pointer devModePtr = new Pointer(devMode);
        devModeHandle.asTypedPointer(devModePtr);
    }

    private Handle buildPrintDevice()
    {
        // Fills the names before the DEVMODE, because fillDevMode reads the extended-DEVMODE
        // offset that fillTargetDevice writes last.
        Handle targetDevice = allocateBlock();
        fillTargetDevice(targetDevice);
        fillDevMode(targetDevice);
        return targetDevice;
    }

    private Handle allocateBlock()
    {
        // Size is 4, plus the DevNames length, plus each name in wide characters with its
        // terminator, plus the DEVMODE with its driver-extra bytes. For example, with 2-byte wide
        // characters and names of 6, 8 and 4 characters, the names add 2*(7+9+5) = 42 bytes.
        int len = 4 + computeBlockLength() + devModeSize();
        Pointer.Void ptr = ComFunctions.coTaskMemAlloc(new ULongInt(len));
        if (ptr == null || ptr.isNull())
        {
            return null;
        }
        Handle deviceHandle = new Handle(ptr.getValue());
        // Zeroing the block leaves every byte not written below at 0; the first field then records
        // the total size.
        WinNT.zeroMemory(deviceHandle, len);
        setTargetDeviceSize(deviceHandle, len);
        return deviceHandle;
    }

    private DvTargetDevice getTargetDevice(Handle deviceHandle)
    {
        DvTargetDevice dvDevice = new DvTargetDevice();
        deviceHandle.asTypedPointer(new Pointer(dvDevice));
        return dvDevice;
    }

    private void setTargetDeviceSize(Handle deviceHandle, int targetDeviceSize)
    {
        getTargetDevice(deviceHandle).setSize(targetDeviceSize);
    }

    private void fillDevMode(Handle deviceHandle)
    {
        DvTargetDevice dvDevice = getTargetDevice(deviceHandle);
        int extDevModeOffset = dvDevice.getExtDevModeOffset();

        // The DEVMODE copy goes at the extended-DEVMODE offset, directly after the port name.
        Handle devModeInTargetDevice = new Handle(deviceHandle.getValue() + extDevModeOffset);
        WinNT.copyMemory(devModeInTargetDevice, devModeHandle, devMode.getLength());

        DevMode mode = new DevMode();
        devModeInTargetDevice.asTypedPointer(new Pointer(mode));
        // DM_COLLATE | DM_COPIES
        mode.setDmFields(mode.getDmFields() | 33024L);
        // Collation is turned off and the copy count is set in the copy only; the source DEVMODE
        // block stays unchanged.
        mode.setDmCollate(0);
        mode.setDmCopies((int)numCopies);
    }

    /**
     * Copies one DEVNAMES name into the target block as a wide string and returns the offset just
     * past it. offset counts characters, so it is scaled by the character size. In the Unicode
     * branch a 7-character name written at offset 12 with 2-byte characters returns 12 + 8*2 = 28.
     */
    private int copyName(int offset, Handle deviceHandle, int targetOffset)
    {
        int charSize = Kernel32.getInstance().isUnicode()
                       ? wideCharLength
                       : charLength;
        Handle sourceNamePtr = offsetHandle(devNamesHandle, offset * charSize);
        Handle targetNamePtr = offsetHandle(deviceHandle, targetOffset);
        if (Kernel32.getInstance().isUnicode())
        {
            WideString tempString = new WideString();
            sourceNamePtr.asTypedPointer(new Pointer(tempString));
            WideString targetString = new WideString();
            targetNamePtr.asTypedPointer(new Pointer(targetString));
            targetString.setValue(tempString.getValue());            
            return targetOffset + (tempString.getValue().length() + 1) * wideCharLength;
        }
        else
        {
            int strLen = stringLength(devNamesHandle, offset);
            // The ANSI name, terminator included, is converted to wide characters, and the offset
            // advances by strLen wide characters.
            Kernel32.multiByteToWideChar(0, 0, sourceNamePtr, strLen, targetNamePtr, strLen);
            return targetOffset + strLen * wideCharLength;
        }
    }

    /**
     * Writes the offsets as shorts in the order driver, device, port, with each name directly
     * after the previous one. The final offset becomes the extended-DEVMODE offset that
     * fillDevMode reads.
     */
    private void fillTargetDevice(Handle deviceHandle)
    {
        DevNames names = new DevNames();
        Pointer namesPtr = new Pointer(names);
        devNamesHandle.asTypedPointer(namesPtr);

        DvTargetDevice dvDevice = new DvTargetDevice();
        deviceHandle.asTypedPointer(new Pointer(dvDevice));
        // names start right after the fixed-size header of the target device structure
        int targetOffset = 12;
        dvDevice.setDriverNameOffset((short)targetOffset);
        targetOffset = copyName(names.getDriverOffset(), deviceHandle, targetOffset);
        dvDevice.setDeviceNameOffset((short)targetOffset);
        targetOffset = copyName(names.getDeviceOffset(), deviceHandle, targetOffset);
        dvDevice.setPortNameOffset((short)targetOffset);
        targetOffset = copyName(names.getOutputOffset(), deviceHandle, targetOffset);
        dvDevice.setExtDevModeOffset((short)targetOffset);
    }

    private int computeBlockLength()
    {
        // Starts from the DevNames structure length and adds each name's size in wide characters;
        // allocateBlock adds the rest.
        int length = devNames.getLength();
        int[] offsets = {devNames.getDriverOffset(), devNames.getDeviceOffset(), devNames.getOutputOffset()};
        // the offsets count characters, as in copyName
        int charSize = Kernel32.getInstance().isUnicode() ? wideCharLength : charLength;
        for (int i = 0; i < offsets.length; i++)
        {
            length += wideCharLength * stringLength(devNamesHandle, offsets[i] * charSize);
        }
        return length;
    }

    private int devModeSize()
    {
        return devMode.getLength() + devMode.getDmDriverExtra();
    }

    private static int stringLength(Handle handle, int offset)
    {
        // Adds 1 to lstrlen's result, so the count includes the terminating character.
        return Kernel32.lstrlen(offsetHandle(handle, offset)) + 1;
    }
    
    private static Handle offsetHandle(Handle handle, int offset) {
        return new Handle(handle.getValue() + offset);
    }
}
