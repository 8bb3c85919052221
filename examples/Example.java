/*
 * Command-line demo that opens a password file under a master password, stores one name and
 * password in it, then reads the name back and prints name=value.
 */
import com.peltedor.crypt.PU_Pwd;

/** Stores NAME=PASSWORD in FILE under MASTER_PASSWORD, then prints what the file recalls for NAME. */
public class Example {
  public static void main(String[] args) throws Exception {
    // Fewer than four arguments exit with status 2 before any file is opened.
    if (args.length < 4) {
      System.err.println("usage: java -cp target/classes examples/Example.java FILE MASTER_PASSWORD NAME PASSWORD");
      System.exit(2);
    }
    PU_Pwd pwd = new PU_Pwd(args[0], args[1]);
    pwd.appendPair(args[2], args[3]);
    System.out.println(args[2] + "=" + pwd.getPwd(args[2]));
  }
}
