package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.ndk.NativeSymbolGenerator;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.FilenameUtils;

/** Methods related to symbol file naming. */
public abstract class SymbolFileNames {
  static {
    // Only reads the suffixes, which initializes NativeSymbolGenerator.
    String[] suffixes = NativeSymbolGenerator.SYMBOL_FILE_SUFFIXES;
  }

  /**
   * Builds a symbol file name of the form {@code name-abi-buildId}, where {@code name} is the
   * given filename without its extension and without a leading "lib".
   *
   * @param name A filename.
   * @param abi String representation of what ABI the file belongs to.
   * @param buildId The library's build ID.
   */
  public static String formatSymbolFileName(String name, String abi, String buildId) {
    // Only the last extension is dropped, so "libfoo.so.1" becomes "libfoo.so".
    name = FilenameUtils.removeExtension(name);
    // The check is case-sensitive, so "Libfoo" keeps its prefix.
    if (name.startsWith("lib")) {
      name = name.substring(3);
    }
    // For example, "libfoo.so", "x86" and "ab12" give "foo-x86-ab12".
    return String.format("%s-%s-%s", name, abi, buildId);
  }
}
