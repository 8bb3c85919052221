/*
 * Encrypts and decrypts byte arrays with a password-based cipher whose algorithm and iteration
 * count are fixed for each instance. Each encryption draws a fresh 8-byte random salt, derives a
 * key from the password, and returns the salt together with the ciphertext in a PU_Crypt_buf.
 * Decryption rebuilds the key and parameters from that stored salt, so it needs the same
 * algorithm, iteration count and password that were used to encrypt.
 */
package com.peltedor.crypt;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PU_Crypt implements an encryption/decryption service. It generates 8 random bytes
 * which are used as the salt to encrypt.
 * This information is stored in the PU_Crypt_buf object: byte[] salt and byte[] data.
 */
public class PU_Crypt {
  /**
   * Goes into the PBE parameters, so it must match the count used when a buffer was encrypted.
   */
  private int ITERATIONS=1000;
  private String ALGO="";
  /**
   * Used by the one-argument encrypt and decrypt, and stays empty until setPassword is called.
   */
  private String _password="";

  public PU_Crypt(String algo, int itr) {
    ITERATIONS=itr;
    ALGO=algo;
  }
  /**
   * Delegates with PBEWithMD5AndDES and 1000 iterations.
   */
  public PU_Crypt() { this("PBEWithMD5AndDES", 1000); }

  /**
   * Sets the password to use to encrypt/decrypt.
   * @param pwd password to use
   */
  public void setPassword(String pwd){ _password=pwd; }

  /**
   * Returns a PU_Crypt_buf object which contains the random salt and encrypted data bytes.
   * @param dataBytes bytes to encrypt
   * @return the PU_Crypt_buf object which contains the salt and encrypted data bytes.
   * @throws Exception exception during encryption
   */
  public PU_Crypt_buf encrypt(byte[] dataBytes) throws Exception {
    return encrypt(_password, dataBytes);
  }
  /**
   * Returns a PU_Crypt_buf object which contains the random salt and encrypted data bytes.
   * @param pwd password to use
   * @param dataBytes bytes to encrypt
   * @return the PU_Crypt_buf object which contains the salt and encrypted data bytes.
   * @throws Exception exception during encryption
   */
  public PU_Crypt_buf encrypt(String pwd, byte[] dataBytes) throws Exception {
    // A new salt on every call makes equal inputs give different ciphertexts; the salt is returned
    // with the data because decrypt needs it.
    byte[] salt = new byte[8];
    (new SecureRandom()).nextBytes(salt);

    // pwd must not be null; only its characters go into the key spec, while the salt and iteration
    // count come through the parameter spec.
    SecretKey key = SecretKeyFactory.getInstance(ALGO).generateSecret(new PBEKeySpec(pwd.toCharArray()));

    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, ITERATIONS);

    Cipher pbeCipher = Cipher.getInstance(ALGO);

    pbeCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);

    PU_Crypt_buf eb = new PU_Crypt_buf();
    eb.salt = salt;
    eb.data = pbeCipher.doFinal(dataBytes);

    return eb;
  }

  /**
   * Returns the decrypted data.
   * @param eb PU_Crypt_buf object to decrypt.
   * @return the decrypted bytes.
   * @throws Exception exception during decryption
   */
  public byte[] decrypt(PU_Crypt_buf eb) throws Exception {
    return decrypt(_password, eb);
  }
  /**
   * Returns the decrypted data.
   * @param pwd Password to use to decrypt.
   * @param eb PU_Crypt_buf object to decrypt.
   * @return the decrypted bytes.
   * @throws Exception exception during decryption
   */
  public byte[] decrypt(String pwd, PU_Crypt_buf eb) throws Exception {
    SecretKey key = SecretKeyFactory.getInstance(ALGO).generateSecret(new PBEKeySpec(pwd.toCharArray()));
    // Reuses the salt stored in the buffer; if the password, algorithm or iteration count differ
    // from the encrypting call, doFinal throws or returns wrong bytes.
    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(eb.salt, ITERATIONS);
    Cipher pbeCipher = Cipher.getInstance(ALGO);
    pbeCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
    return pbeCipher.doFinal(eb.data);
  }

}
