/*
 * Extends the version 2 client to SFTP version 3. It registers reply type 101 as SshFxpStatus2,
 * returns SftpFile3 objects from getFile, and adds readlink and symlink requests. Replies are
 * checked by two overrides. assertNoError turns a status reply into an exception, and
 * assertStatusOK requires a status reply with code 0. readLink sends its request, rejects status
 * replies, and then takes the first name from an SshFxpName reply.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.connection.stream.Connection;
import com.elrorio.util.Checks;

import java.io.IOException;

public class SftpClient3 extends SftpClient2 {
   public static final int VERSION = 3;
   /**
    * Shared static flag. When it is true, readLink, assertNoError, assertStatusOK and
    * SftpFile3.createNewLink skip their type, emptiness and existence checks.
    */
   public static boolean toggled2;
   private static final String[] messages;

   public SftpClient3(Connection channel, SftpConfiguration configuration) throws IOException {
      super(3, channel, configuration);
      this.setupReader();
      this.initProtocol();
   }

   protected SftpClient3(int version, Connection channel, SftpConfiguration configuration) throws IOException {
      super(version, channel, configuration);
   }

   @Override
   protected void setupReader() {
      // Calling super first keeps the base registrations. Both public constructors run setupReader
      // before initProtocol, so type 101 is known before any reply is read.
      super.setupReader();
      this.registerPacket(101, SshFxpStatus2.class);
   }

   @Override
   public RemoteFile getFile(String path) {
      Checks.check((Object) path);
      return new SftpFile3(path, this);
   }

   @Override
   public RemoteFile getFile(RemoteFile parent, String name) {
      Checks.check(parent);
      Checks.check((Object) name);
      Checks.check(parent instanceof SftpFile3, messages[0]);
      return new SftpFile3((SftpFile3) parent, name, this);
   }

   @Override
   public RemoteFile getFile(RemoteFile parent, String name, SftpFileAttributes attributes) {
      boolean previous = toggled2;
      Checks.check(parent);
      Checks.check((Object) name);
      Checks.check(parent instanceof SftpFile3, messages[0]);
      SftpFile3 file = new SftpFile3((SftpFile3) parent, name, attributes, this);
      if (Checks.toggled) {
         toggled2 = !previous;
      }

      return file;
   }

   /**
    * Sends an SshFxpReadlink and lets assertNoError reject a status reply. It then requires an
    * SshFxpName with at least one entry and returns that entry's file name, decoded with the
    * client's charset.
    */
   public String readLink(String path) throws SftpException {
      boolean flag = toggled2;
      SshFxpReadlink request = new SshFxpReadlink(path);
      SftpPacket response = this.sendRequest(request);
      this.assertNoError(request, response);
      if (!flag) {
         if (!(response instanceof SshFxpName)) {
            // Uses messages[2], the same message assertStatusOK uses for a reply that is not a
            // status packet.
            throw new RequestException(messages[2], request, response);
         }
      }

      SftpName[] names = ((SshFxpName) response).getNames();
      if (!flag) {
         if (names.length == 0) {
            throw new RequestException(messages[1], request, response);
         }
      }

      // Only names[0] is used; for a reply with two names, the second is ignored.
      String fileName = names[0].getFileName(this.getCharset());
      if (flag) {
         Checks.toggled = !Checks.toggled;
      }

      return fileName;
   }

   public void symlink(String linkPath, String targetPath) throws SftpException {
      this.sendStatusRequest(new SshFxpSymlink(linkPath, targetPath));
   }

   @Override
   protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
      SftpPacket packet = response;
      if (!toggled2) {
         if (!(response instanceof SshFxpStatus2)) {
            return;
         }

         packet = response;
      }

      SshFxpStatus2 status = (SshFxpStatus2) packet;
      throw new RequestException(status.getMessage(), request, response);
   }

   @Override
   protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
      SftpPacket packet = response;
      if (!toggled2) {
         if (!(response instanceof SshFxpStatus2)) {
            throw new RequestException(messages[2], request, response);
         }

         packet = response;
      }

      SshFxpStatus2 status = (SshFxpStatus2) packet;
      // Code 0 is the only accepted status; for example, code 2 throws with the server's message.
      if (status.getCode() != 0) {
         throw new RequestException(status.getMessage(), request, response);
      }
   }

   static {
      // XOR-decode the masked message constants
      String[] decoded = new String[3];

      // The three messages are built alike: each character is XORed with one of the same five
      // keys, chosen by its index modulo 5, and the result is interned.
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 57;
            break;
         case 1:
            key = 126;
            break;
         case 2:
            key = 126;
            break;
         case 3:
            key = 33;
            break;
         default:
            key = 113;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      decoded[0] = new String(chars).intern();

      chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 57;
            break;
         case 1:
            key = 126;
            break;
         case 2:
            key = 126;
            break;
         case 3:
            key = 33;
            break;
         default:
            key = 113;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      decoded[1] = new String(chars).intern();

      chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 57;
            break;
         case 1:
            key = 126;
            break;
         case 2:
            key = 126;
            break;
         case 3:
            key = 33;
            break;
         default:
            key = 113;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      decoded[2] = new String(chars).intern();

      messages = decoded;
   }
}
