/*
 * Implements the SFTP version 2 client. The public constructor passes version 2 to the base
 * client, then registers the packet readers and only after that starts the protocol. The getFile
 * overloads build SftpFile2 objects tied to this client, checking for null arguments and for
 * parents of another file type. rename sends one rename request through the base class's
 * sendStatusRequest.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.connection.stream.Connection;
import com.elrorio.util.Checks;

import java.io.IOException;

public class SftpClient2 extends SftpClient {
   public static final int VERSION = 2;
   /**
    * Static and so shared by every client in the process; getFile with attributes flips it when
    * Checks.toggled is set, and SftpFile2.renameTo reads it.
    */
   public static boolean toggled;
   private static final String typeMessage;

   public SftpClient2(Connection channel, SftpConfiguration configuration) throws IOException {
      super(2, channel, configuration);
      this.setupReader();
      this.initProtocol();
   }

   /**
    * Runs neither setupReader nor initProtocol, so a subclass constructor such as SftpClient3's
    * can pass its own version and call both itself, with its overrides in place.
    */
   protected SftpClient2(int version, Connection channel, SftpConfiguration configuration) throws IOException {
      super(version, channel, configuration);
   }

   @Override
   public RemoteFile getFile(String path) {
      Checks.check((Object) path);
      return new SftpFile2(path, this);
   }

   @Override
   public RemoteFile getFile(RemoteFile parent, String name) {
      Checks.check(parent);
      Checks.check((Object) name);
      // The parent must be an SftpFile2 for the cast on the next line; typeMessage is the message
      // given to the check.
      Checks.check(parent instanceof SftpFile2, typeMessage);
      return new SftpFile2((SftpFile2) parent, name, this);
   }

   @Override
   public RemoteFile getFile(RemoteFile parent, String name, SftpFileAttributes attributes) {
      boolean previous = toggled;
      Checks.check(parent);
      Checks.check((Object) name);
      Checks.check(parent instanceof SftpFile2, typeMessage);
      SftpFile2 file = new SftpFile2((SftpFile2) parent, name, attributes, this);
      if (Checks.toggled) {
         toggled = !previous;
      }

      return file;
   }

   /**
    * Builds a single SshFxpRename from the two paths, and its constructor checks both for null,
    * before handing it to sendStatusRequest.
    */
   public void rename(String oldPath, String newPath) throws SftpException {
      this.sendStatusRequest(new SshFxpRename(oldPath, newPath));
   }

   static {
      // XOR-decode the masked message constant
      char[] chars = "".toCharArray();
      // Each character is XORed with one of five fixed keys, picked by its index modulo 5, and the
      // result is interned into typeMessage.
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 120;
            break;
         case 1:
            key = 103;
            break;
         case 2:
            key = 22;
            break;
         case 3:
            key = 104;
            break;
         default:
            key = 105;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }

      typeMessage = new String(chars).intern();
   }
}
