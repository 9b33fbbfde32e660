/*
 * Models the SFTP rename request, packet type 18, which carries an old path and a new path.
 * writeTo writes the base packet fields and then both paths as SSH strings, old before new.
 * readFrom reads an id and the two strings in that same order to rebuild the packet. accept routes
 * the packet to the dispatcher's onSshFxpRename, and toString joins three fixed labels with the
 * two paths.
 */
package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRename extends SftpPacket implements Dispatchable {
   private final String newPath;
   private final String oldPath;
   public static final int TYPE = 18;
   public static int readCount;
   private static final String[] labels;

   /**
    * Reads a 32-bit id and then two strings. Java evaluates constructor arguments left to right,
    * so the first string read becomes oldPath and the second becomes newPath.
    */
   public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
      int count = readCount;
      long id = SshUint32.readLongFrom(stream);
      SftpPacket packet = new SshFxpRename(SshString.readValue(stream, charset), SshString.readValue(stream, charset));
      packet.setId(id);
      if (Checks.toggled) {
         readCount = count + 1;
      }

      return packet;
   }

   /**
    * Passes type 18 to SftpPacket and checks both paths for null before storing them.
    */
   public SshFxpRename(String oldPath, String newPath) {
      super(18);
      Checks.check((Object) oldPath);
      Checks.check((Object) newPath);
      this.oldPath = oldPath;
      this.newPath = newPath;
   }

   public String getOldPath() {
      return this.oldPath;
   }

   public String getNewPath() {
      return this.newPath;
   }

   @Override
   public void writeTo(OutputStream stream, String charset) throws IOException {
      // The order must match readFrom: base fields first, then oldPath, then newPath.
      super.writeTo(stream, charset);
      SshString.writeValue(this.oldPath, charset, stream);
      SshString.writeValue(this.newPath, charset, stream);
   }

   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Checks.check(dispatcher);
      // The dispatcher must actually be a PacketDispatcher2; any other implementation makes this
      // cast throw ClassCastException.
      return ((PacketDispatcher2) dispatcher).onSshFxpRename(this);
   }

   @Override
   public String toString() {
      int count = readCount;
      StringBuffer buffer = new StringBuffer();
      // The labels are used in the order 0, 2, 1: label 2 precedes oldPath and label 1 precedes
      // newPath.
      buffer.append(labels[0]);
      buffer.append(labels[2]).append(this.oldPath);
      buffer.append(labels[1]).append(this.newPath);
      String result = buffer.toString();
      if (count != 0) {
         Checks.toggled = !Checks.toggled;
      }

      return result;
   }

   static {
      // XOR-decode the masked label constants
      String[] decoded = new String[3];

      char[] chars = "".toCharArray();
      // All three labels are built the same way: each character is XORed with one of the same five
      // keys, picked by its index modulo 5, and the result is interned into the labels slot.
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
         case 0:
            key = 80;
            break;
         case 1:
            key = 84;
            break;
         case 2:
            key = 42;
            break;
         case 3:
            key = 82;
            break;
         default:
            key = 6;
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
            key = 80;
            break;
         case 1:
            key = 84;
            break;
         case 2:
            key = 42;
            break;
         case 3:
            key = 82;
            break;
         default:
            key = 6;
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
            key = 80;
            break;
         case 1:
            key = 84;
            break;
         case 2:
            key = 42;
            break;
         case 3:
            key = 82;
            break;
         default:
            key = 6;
            break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      decoded[2] = new String(chars).intern();

      labels = decoded;
   }
}
