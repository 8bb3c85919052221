/*
 * Tests for PU_Pwd against one file in a fresh temporary folder for each test. Pairs are either
 * appended straight to the file with appendPair, or built in memory with addPair and saved
 * together with writeBuf. readBuf loads the file into the in-memory list, which getPairFromBuf
 * reads back by index as "name=value". A name that is missing or cannot be decrypted reads as an
 * empty string from getPwd, and an index past the end reads as null.
 */
package com.peltedor.crypt;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PU_PwdTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Every call within one test gives the same path, so separate PU_Pwd objects share a single
   * file.
   */
  private String file() { return new File(tmp.getRoot(), "pwd.dat").getPath(); }

  /** A list of a=1, b=2, c=3 built in memory for file(). */
  private PU_Pwd threePairs() {
    PU_Pwd pwd = new PU_Pwd(file(), "master");
    pwd.addPair("a", "1");
    pwd.addPair("b", "2");
    pwd.addPair("c", "3");
    return pwd;
  }

  @Test
  public void appendPairAddsAndUpdatesInTheFile() throws Exception {
    PU_Pwd pwd = new PU_Pwd(file(), "master");
    pwd.appendPair("mail", "m1");
    pwd.appendPair("bank", "b1");
    // Appending mail a second time replaces m1, and the reopened object sees m2.
    pwd.appendPair("mail", "m2");
    PU_Pwd again = new PU_Pwd(file(), "master");
    assertEquals("m2", again.getPwd("mail"));
    assertEquals("b1", again.getPwd("bank"));
  }

  @Test
  public void getPwdFindsOnlyTheNameUnderTheMasterPassword() throws Exception {
    new PU_Pwd(file(), "master").appendPair("bank", "b=2");
    // A value that contains = comes back whole.
    assertEquals("b=2", new PU_Pwd(file(), "master").getPwd("bank"));
    // Lookup matches the whole name, so the prefix ban finds nothing.
    assertEquals("", new PU_Pwd(file(), "master").getPwd("ban"));
    assertEquals("", new PU_Pwd(file(), "wrong").getPwd("bank"));
  }

  @Test
  public void namedAlgorithmStoresAndRecalls() throws Exception {
    new PU_Pwd(file(), "master", "PBEWithSHA1AndDESede").appendPair("mail", "m1");
    assertEquals("m1", new PU_Pwd(file(), "master", "PBEWithSHA1AndDESede").getPwd("mail"));
    // The default algorithm cannot read what the named one wrote, so the lookup gives an empty
    // string.
    assertEquals("", new PU_Pwd(file(), "master").getPwd("mail"));
    try {
      // With an unknown algorithm, addPair must throw IllegalStateException rather than keep the
      // pair.
      new PU_Pwd(file(), "master", "PBEWithNoSuchCipher").addPair("mail", "m2");
      fail("addPair kept a pair it could not encrypt");
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void pairsBuiltInMemoryAreSavedAndReadBackInOrder() throws Exception {
    PU_Pwd pwd = threePairs();
    pwd.writeBuf();
    PU_Pwd read = new PU_Pwd(file(), "master");
    read.readBuf();
    assertEquals("a=1", read.getPairFromBuf(0));
    assertEquals("b=2", read.getPairFromBuf(1));
    assertEquals("c=3", read.getPairFromBuf(2));
    assertNull(read.getPairFromBuf(3));

    PU_Pwd missing = new PU_Pwd(new File(tmp.getRoot(), "none").getPath(), "master");
    missing.addPair("a", "1");
    // readBuf on a file that does not exist leaves the list empty, so the pair added before it is
    // gone.
    missing.readBuf();
    assertNull(missing.getPairFromBuf(0));
  }

  @Test
  public void deletePairRemovesOnlyThatEntryFromTheFile() throws Exception {
    PU_Pwd pwd = threePairs();
    // Indexes follow insertion order, an absent name gives -1, and deletePair returns the index it
    // removed.
    assertEquals(1, pwd.bufIndex("b"));
    assertEquals(-1, pwd.bufIndex("x"));
    assertEquals(-1, pwd.deletePair("x"));
    assertEquals(1, pwd.deletePair("b"));
    pwd.writeBuf();
    PU_Pwd read = new PU_Pwd(file(), "master");
    assertEquals("", read.getPwd("b"));
    assertEquals("1", read.getPwd("a"));
    assertEquals("3", read.getPwd("c"));
  }
}
