/*
 * Holder that pairs a random salt with the bytes encrypted under it, so both travel together from
 * encryption to decryption.
 */
package com.peltedor.crypt;

/**
 * PU_Crypt_buf holds what PU_Crypt.encrypt returns and PU_Crypt.decrypt takes:
 * the random salt and the encrypted data bytes.
 */
public class PU_Crypt_buf {
  /**
   * Both fields are public, and each getter returns the very same array rather than a copy.
   */
  public byte[] salt;
  public byte[] data;

  /**
   * Returns the salt used to encrypt the data.
   * @return salt bytes
   */
  public byte[] getSalt(){ return salt; }

  /**
   * Returns the encrypted data bytes.
   * @return encrypted data bytes
   */
  public byte[] getData(){ return data; }
}
