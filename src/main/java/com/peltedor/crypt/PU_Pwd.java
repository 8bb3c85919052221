/*
 * Keeps name=password entries, each encrypted separately under one master password, and saves them
 * to a single file or loads them from it. The file is a run of records, each a 4-byte big-endian
 * length, an 8-byte salt and that many ciphertext bytes. writeBuf writes these records, and
 * readBuf and getPwd parse them. addPair, deletePair and readBuf change only the in-memory list,
 * and only writeBuf saves it. appendPair runs read, delete, add and write in that order, and
 * getPwd reads the file directly, not the list.
 */
package com.peltedor.crypt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * PU_Pwd class is used to store password information in an encrypted
 * form and make it available for easy recall.
 */
public class PU_Pwd {
  /**
   * Shared by every method, so all entries are encrypted and decrypted with the same master
   * password.
   */
  PU_Crypt crypt;
  String _fname = "";
  /**
   * Entries in file order; indexes from bufIndex and deletePair are positions in this list.
   */
  ArrayList<PU_Crypt_buf> pwdEncBuf;

  /**
   * Constructor to create PU_Pwd object by entering the filename to store the
   * password in and password to encrypt the file contents.
   * @param fname password file name
   * @param password password to encrypt password file contents
   */
  public PU_Pwd(String fname, String password) {
    crypt = new PU_Crypt();
    crypt.setPassword(password);
    _fname = fname;
    pwdEncBuf = new ArrayList<PU_Crypt_buf>();
  }

  /**
   * Constructor to create PU_Pwd object by entering the filename to store the
   * password in, password to encrypt the file contents, and algorithm.
   * @param fname password file name
   * @param password password to encrypt password file contents
   * @param algo algorithm
   */
  public PU_Pwd(String fname, String password, String algo) {
    crypt = new PU_Crypt(algo, 1000);

    crypt.setPassword(password);
    _fname = fname;
    pwdEncBuf = new ArrayList<PU_Crypt_buf>();
  }


  /**
   * Add name/password pair to the in-memory list.
   * @param name to use as key to the password
   * @param pwd pwd to store
   * @throws IllegalStateException if the pair cannot be encrypted
   */
  public void addPair(String name, String pwd){
    // Each entry is the single string name=pwd, so lookups depend on the '=' after the name.
    String data = name+"="+pwd;
    PU_Crypt_buf eb = null;
    try{
      eb = crypt.encrypt(data.getBytes());
    }catch(Exception e){ throw new IllegalStateException(e); }
    // Nothing checks for an existing name here; appendPair calls deletePair first so that each
    // name has only one entry.
    pwdEncBuf.add(eb);
  }

  /**
   * Read password buffer from file and store in memory
   * @throws Exception exception during read
   */
  public void readBuf() throws Exception {
    // Clearing first makes the list match the file; if the file cannot be opened, the list stays
    // empty.
    pwdEncBuf.clear();

    DataInputStream dis = null;
    try {
      dis = new DataInputStream(new FileInputStream(_fname));

      // reads entries until readInt hits the end of the file
      boolean readEOF = false;
      // readEOF is never set, so the loop ends only when readInt throws at end of file, and the
      // catch below absorbs that error while keeping the entries read so far.
      while (!readEOF) {
        int dataLen = dis.readInt();

        PU_Crypt_buf eb = new PU_Crypt_buf();
        // Fixed at 8 bytes to match the salt that PU_Crypt.encrypt generates and writeBuf writes.
        eb.salt = new byte[8];
        eb.data = new byte[dataLen];
        dis.read(eb.salt, 0, 8);
        dis.read(eb.data, 0, dataLen);

        pwdEncBuf.add(eb);
      }
      dis.close();
    } catch (Exception e) {
      if (dis != null)
        dis.close();
    }
  }

  /**
   * Deletes name/password pair from in-memory list.
   * @param name to delete
   * @return index of deleted name
   */
  public int deletePair(String name){
    int index=bufIndex(name);
    if(index>-1)
      pwdEncBuf.remove(index);
    return index;
  }
  /**
   * Searches for name/password pair in in-memory list.
   * @param name to search for
   * @return index of the name, or -1 if not found
   */
  public int bufIndex(String name){
    // Each entry is decrypted in turn, with one key derivation per entry, and entries that fail to
    // decrypt are skipped.
    for(int i=0; i<pwdEncBuf.size(); i++){
      String line;
      try{
        line=new String(crypt.decrypt(pwdEncBuf.get(i)));
      }catch(Exception e){ continue; }
      // Appending '=' keeps the name ab from matching an entry for abc.
      if(line.startsWith(name+"="))
        return i;
    }
    return -1;
  }

  /**
   * Writes in-memory password list to file as an encrypted format.
   * @throws Exception exception during write
   */
  public void writeBuf() throws Exception {
    // Opening the stream truncates the file, so afterwards it holds exactly the current list.
    DataOutputStream dos = new DataOutputStream(new FileOutputStream(_fname));
    try{
      for(int i=0; i<pwdEncBuf.size(); i++){
        PU_Crypt_buf eb=pwdEncBuf.get(i);
        // The length comes first so that readers know how many bytes follow the 8-byte salt.
        dos.writeInt((eb.getData()).length);
        dos.write(eb.getSalt(), 0, 8);
        dos.write(eb.getData(), 0, (eb.getData()).length);
      }
    }finally{
      dos.close();
    }
  }

  /**
   * Searches the password file and returns the password pwd.
   * @param name name to search for
   * @return password associated with the name
   */
  public String getPwd(String name){
    int dataLen=0;
    String pwd="";

    try(DataInputStream dis = new DataInputStream(new FileInputStream(_fname))){
      boolean readEOF = false;
      // One buffer is reused because each record is decrypted before the next one is read.
      PU_Crypt_buf eb = new PU_Crypt_buf();

      String data = "";
      while (!readEOF) {
        dataLen = dis.readInt();

        eb.salt = new byte[8];
        eb.data = new byte[dataLen];
        dis.read(eb.salt, 0, 8);
        dis.read(eb.data, 0, dataLen);

        try{
          data = new String(crypt.decrypt(eb));
        }catch(Exception e){ continue; }
        int index = data.indexOf("=");
        // The name is the text before the first '=' and index>0 rejects an empty name; the
        // password is everything after it, so a=b=c gives name a and password b=c.
        if((index>0)&&(((data.substring(0, index)).equals(name)))){
          readEOF = true;
          pwd = data.substring(index+1);
        }
      }
      dis.close();
    }catch(Exception e){ ; }

    return pwd;
  }

  /**
   * Appends name/password pair to the password file by reading the
   * password file, and adding the new name/password entry back into
   * the file. If the name already exists, the password is updated.
   * @param name to add/update
   * @param pwd password to use
   * @throws Exception exception during append
   */
  public void appendPair(String name, String pwd) throws Exception {
    try{
      // Errors from readBuf are ignored, so if the file is missing the first call writes a file
      // holding just this pair.
      readBuf();
    }catch(Exception e){ ; }
    deletePair(name);
    addPair(name, pwd);
    writeBuf();
  }

  /**
   * Retrieves entry from the in-memory existing password list.
   * @param index index of the entry to retrieve
   * @return the name/password pair (name=password)
   */
  public String getPairFromBuf(int index){
    // Only the upper bound is checked here; a negative index makes get throw inside the try below,
    // so it also returns null.
    if(index>=pwdEncBuf.size())
      return null;

    String rval="";
    try{
      rval=new String(crypt.decrypt(pwdEncBuf.get(index)));
    }catch(Exception e){ return(null); }

    return rval;
  }
}
