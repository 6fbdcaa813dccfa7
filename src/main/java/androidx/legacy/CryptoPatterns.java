/*
 * Builds a MediaCodec.CryptoInfo.Pattern by passing the counts of encrypted and skipped blocks
 * straight to the platform constructor.
 */
package androidx.legacy;

import android.media.MediaCodec;

/** Factory for {@link MediaCodec.CryptoInfo.Pattern}. */
public abstract class CryptoPatterns {
  public static MediaCodec.CryptoInfo.Pattern createPattern(int blocksToEncrypt, int blocksToSkip) {
    return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
  }
}
