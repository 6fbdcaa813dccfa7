/*
 * Static forwarders onto a relocated Guava Hasher, one for each put method. Each feeds a value
 * into the running hash and returns whatever the hasher returns, which for Guava's Hasher is the
 * hasher itself, so calls can be chained. Equal hashes need the same values supplied in the same
 * order.
 */
package androidx.legacy;

import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class HasherSinks2 {

	public static PrimitiveSink putBoolean(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, boolean value) {
		return hasher.putBoolean(value);
	}

	public static PrimitiveSink putByte(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, byte value) {
		return hasher.putByte(value);
	}

	/**
	 * Feeds the buffer's remaining bytes, from its position to its limit, and leaves the position
	 * at the limit.
	 */
	public static PrimitiveSink putByteBuffer(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, ByteBuffer bytes) {
		return hasher.putBytes(bytes);
	}

	public static PrimitiveSink putBytes(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, byte[] bytes) {
		return hasher.putBytes(bytes);
	}

	/**
	 * Feeds len bytes starting at off; off and len must lie inside the array, or an
	 * IndexOutOfBoundsException is thrown.
	 */
	public static PrimitiveSink putByteRange(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, byte[] bytes, int off, int len) {
		return hasher.putBytes(bytes, off, len);
	}

	public static PrimitiveSink putChar(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, char c) {
		return hasher.putChar(c);
	}

	/**
	 * Feeds the double's raw 64-bit pattern, so distinct NaN bit patterns hash differently.
	 */
	public static PrimitiveSink putDouble(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, double d) {
		return hasher.putDouble(d);
	}

	public static PrimitiveSink putFloat(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, float f) {
		return hasher.putFloat(f);
	}

	public static PrimitiveSink putInt(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, int i) {
		return hasher.putInt(i);
	}

	public static PrimitiveSink putLong(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, long l) {
		return hasher.putLong(l);
	}

	public static PrimitiveSink putShort(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, short s) {
		return hasher.putShort(s);
	}

	/**
	 * Encodes the text with the charset before hashing, so the same text under different charsets
	 * can give different bytes.
	 */
	public static PrimitiveSink putString(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, CharSequence charSequence, Charset charset) {
		return hasher.putString(charSequence, charset);
	}

	/**
	 * Feeds each char's two bytes with no charset encoding, so the hash differs from putString on
	 * the same text.
	 */
	public static PrimitiveSink putUnencodedChars(com.google.firebase.crashlytics.buildtools.reloc.com.google.common.hash.Hasher hasher, CharSequence charSequence) {
		return hasher.putUnencodedChars(charSequence);
	}
}
