/*
 * Obtains a file's icon handle in one of three ways: ExtractIcon by index, ExtractAssociatedIcon,
 * or a small-icon lookup through SHFileInfo by path. Each constructor stores the native result in
 * the inherited Icon value, and the first two also record an icon index.
 */
package com.jniwrapper.win32.shell;

import com.jniwrapper.Function;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.FunctionName;
import com.jniwrapper.win32.gdi.Icon;
import com.jniwrapper.win32.system.Module;

import java.io.File;

/**
 * Class <code>ShellIcon</code> provides convenient way to obtain to icon associated with particular file.
 *
 * @see Icon
 */
public class ShellIcon extends Icon {
  private static final FunctionName extractIconFunctionName = new FunctionName("ExtractIcon");
  private static final FunctionName extractAssociatedIconFunctionName = new FunctionName("ExtractAssociatedIcon");
  /**
   * Remains -1 when the path constructor is used, since that constructor never assigns it.
   */
  private int index = -1;

  static Function findFunction(Object functionName) {
    return (Shell32.getInstance().getFunction(functionName.toString()));
  }

  public ShellIcon(File file, int index) {
    this.index = index;
    findFunction(extractIconFunctionName).invoke(this, Module.getCurrent(), new Str(file.getAbsolutePath()),
            new UInt(index));
  }

  public ShellIcon(File file) {
    // Passed by pointer as an in/out buffer, seeded with -1, so the native call can write back the
    // icon index it used.
    UInt16 iconIndex = new UInt16(index);
    findFunction(extractAssociatedIconFunctionName).invoke(this, Module.getCurrent(),
            new Str(file.getAbsolutePath()), new Pointer(iconIndex));
    // Copies that written-back index into the field.
    index = (int) iconIndex.getValue();
  }

  public ShellIcon(String path) {
    // 257 = SHGFI_ICON | SHGFI_SMALLICON
    setValue(SHFileInfo.getFileInfo(path, 257).getIcon().getValue());
  }

  public int getIndex() {
    return index;
  }
}
