/*
 * Tests for PU_Crypt covering random salts, round trips under a stored or passed password, and
 * that decryption recovers the plain bytes only when the password, algorithm name and iteration
 * count all match.
 */
package com.peltedor.crypt;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PU_CryptTest {
  private static final byte[] PLAIN = "mail=secret".getBytes();

  /** Decrypting under the wrong password or settings must not give the original bytes back. */
  private static void assertNotRecovered(PU_Crypt crypt, String pwd, PU_Crypt_buf eb) {
    try {
      // A failed assertion throws AssertionError, which is an Error rather than an Exception, so
      // recovered plain bytes still fail the test despite the catch.
      assertFalse(Arrays.equals(PLAIN, crypt.decrypt(pwd, eb)));
    } catch (Exception expected) { }
  }

  @Test
  public void encryptGivesRandomSaltAndCipherText() throws Exception {
    PU_Crypt crypt = new PU_Crypt();
    crypt.setPassword("master");
    PU_Crypt_buf a = crypt.encrypt(PLAIN);
    PU_Crypt_buf b = crypt.encrypt("master", PLAIN);
    // Encrypting the same bytes twice must give different salts and cipher texts, and the salt is
    // expected to be 8 bytes.
    assertEquals(8, a.salt.length);
    assertFalse(Arrays.equals(a.salt, b.salt));
    assertFalse(Arrays.equals(a.data, b.data));
    assertFalse(Arrays.equals(PLAIN, a.data));
  }

  @Test
  public void decryptGivesBytesBackUnderTheRightPasswordOnly() throws Exception {
    PU_Crypt crypt = new PU_Crypt();
    crypt.setPassword("master");
    PU_Crypt_buf eb = crypt.encrypt(PLAIN);
    assertArrayEquals(PLAIN, crypt.decrypt(eb));
    assertArrayEquals(PLAIN, crypt.decrypt("master", crypt.encrypt("master", PLAIN)));
    assertNotRecovered(crypt, "wrong", eb);
  }

  @Test
  public void namedAlgorithmAndCountAreUsed() throws Exception {
    PU_Crypt crypt = new PU_Crypt("PBEWithSHA1AndDESede", 2048);
    PU_Crypt_buf eb = crypt.encrypt("master", PLAIN);
    assertArrayEquals(PLAIN, crypt.decrypt("master", eb));
    // The same algorithm with a count of 1000 instead of 2048, and then the default settings, must
    // both fail to recover the bytes.
    assertNotRecovered(new PU_Crypt("PBEWithSHA1AndDESede", 1000), "master", eb);
    assertNotRecovered(new PU_Crypt(), "master", eb);
  }
}
