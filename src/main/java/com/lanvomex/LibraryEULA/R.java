package com.lanvomex.LibraryEULA;

/**
 * Class R is used for constants which are defined in the XML files.
 */
public final class R {
    private R() {}

    public static final class string {
      private string() {}
      public static final int eula_accept=0x7f07002a;
      public static final int eula_refuse=0x7f07002b;
      public static final int eula_title=0x7f07002c;
    }
}
