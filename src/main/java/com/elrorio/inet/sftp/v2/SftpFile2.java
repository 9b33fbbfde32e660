/*
 * Represents a remote SFTP path for version 2 clients. The constructors take a path, or a parent
 * and a name with optional attributes, and pass them to SftpFile. renameTo sends the rename
 * through the owning SftpClient2 and then moves this object's path to the target's path.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Checks;

public class SftpFile2 extends SftpFile {
   private static final String typeMessage;

   public SftpFile2(String path, SftpClient2 client) {
      super(path, client);
   }

   public SftpFile2(SftpFile2 parent, String name, SftpClient2 client) {
      super(parent, name, client);
   }

   protected SftpFile2(SftpFile2 parent, String name, SftpFileAttributes attributes, SftpClient2 client) {
      super(parent, name, attributes, client);
   }

   @Override
   public void renameTo(RemoteFile target) throws SftpException {
      boolean flag = SftpClient2.toggled;
      Checks.check(target);
      // The target may be any SftpFile, not only an SftpFile2; only its getPath value is used.
      Checks.check(target instanceof SftpFile, typeMessage);
      String newPath = target.getPath();
      ((SftpClient2) this.client).rename(this.path, newPath);
      // The path is updated only after rename returns, so a thrown SftpException leaves this
      // object pointing at the old path.
      this.path = newPath;
      if (flag) {
         Checks.toggled = !Checks.toggled;
      }
   }

   static {
      // XOR-decode the masked message constant
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 47;
            break;
         case 1:
            key = 4;
            break;
         case 2:
            key = 117;
            break;
         case 3:
            key = 9;
            break;
         default:
            key = 56;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }

      typeMessage = new String(chars).intern();
   }
}
