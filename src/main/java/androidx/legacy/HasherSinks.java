/*
 * Each static method passes one value to a put method of the given Hasher and returns what that
 * method returns, typed as PrimitiveSink. Nothing is stored here, so values reach the Hasher in
 * exactly the order these methods are called. A null hasher makes any of them throw
 * NullPointerException.
 */
package androidx.legacy;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Puts values into a {@link Hasher} and returns the result as a {@link PrimitiveSink}.
 */
public abstract class HasherSinks {

  public static PrimitiveSink putBoolean(Hasher hasher, boolean boolArg) {
    return hasher.putBoolean_2(boolArg);
  }

  public static PrimitiveSink putByte(Hasher hasher, byte byteArg)  {
    return hasher.putByte_2(byteArg);
  }

  /**
   * The buffer is handed over as is; this method neither reads it nor moves its position.
   */
  public static PrimitiveSink putByteBuffer(Hasher hasher, ByteBuffer bufferArg) {
    return hasher.putBytes_4(bufferArg);
  }

  public static PrimitiveSink putByteArray(Hasher hasher, byte[] arrArg) {
    return hasher.putBytes_2(arrArg);
  }

  /**
   * Offset and length pass through unchanged; nothing here checks them against arr.length.
   */
  public static PrimitiveSink putByteRange(Hasher hasher, byte[] arr, int offset, int length) {
    return hasher.putBytes_3(arr,offset,length);
  }

  public static PrimitiveSink putChar(Hasher hasher, char charArg) {
    return hasher.putChar_2(charArg);
  }

  public static PrimitiveSink putDouble(Hasher hasher, double doubleArg) {
    return hasher.putDouble_2(doubleArg);
  }

  public static PrimitiveSink putFloat(Hasher hasher, float floatArg) {
    return hasher.putFloat_2(floatArg);
  }

  public static PrimitiveSink putInt(Hasher hasher, int intArg) {
    return hasher.putInt_2(intArg);
  }

  public static PrimitiveSink putLong(Hasher hasher, long longArg) {
    return hasher.putLong_2(longArg);
  }

  public static PrimitiveSink putShort(Hasher hasher, short shortArg) {
    return hasher.putShort_2(shortArg);
  }

  /**
   * Takes an explicit Charset, unlike putUnencodedChars below, which passes only the characters.
   */
  public static PrimitiveSink putString(Hasher hasher, CharSequence charSequence, Charset charset) {
    return hasher.putString_2(charSequence, charset);
  }

  public static PrimitiveSink putUnencodedChars(Hasher hasher, CharSequence charSeq) {
    return hasher.putUnencodedChars_2(charSeq);
  }
}
