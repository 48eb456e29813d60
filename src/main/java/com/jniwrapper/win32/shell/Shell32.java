package com.jniwrapper.win32.shell;

import com.jniwrapper.win32.WinFunctionCache;

/**
 * Cache of the API functions of SHELL32.DLL library
 *
 */
public class Shell32 extends WinFunctionCache {
  private static Shell32 instance;

  public static Shell32 getInstance() {
    if (instance == null) {
      instance = new Shell32();
    }
    return instance;
  }

  Shell32() {
    super("shell32");
  }
}
