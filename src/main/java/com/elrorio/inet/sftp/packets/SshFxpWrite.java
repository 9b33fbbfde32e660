/*
 * Models an SFTP write request: a request id, a file handle, a 64-bit offset, and the data to
 * write. readFrom reads these in that order and sets the id after construction. writeTo emits the
 * handle, offset and data after the superclass output. The handle and data arrays are stored and
 * returned by reference, so a caller that changes them afterwards changes the packet. accept sends
 * the packet to the PacketDispatcher's write handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles all the details of handling an SSH FXP_WRITE packet.
 */
public class SshFxpWrite
    extends SftpPacket implements Dispatchable
{
  public static final int TYPE = 6;

////////////////////////////////////////////////////////////////////////////
// Data members

  private final byte handle[];
  private final long offset;
  private final byte data[];

////////////////////////////////////////////////////////////////////////////
// Constructors

  public static SftpPacket readFrom(InputStream inputstream, String s)
      throws IOException
  {
    long l = SshUint32.readLongFrom(inputstream);
    // The handle and the data are read as raw byte strings without the string argument s. The
    // 64-bit offset between them is read as a signed long.
    SftpPacket sftppacket = new SshFxpWrite(SshString.readValue(inputstream),
        SshUint64.readLongFrom(inputstream), SshString.readValue(inputstream));
    sftppacket.setId(l);
    return sftppacket;
  }

  public SshFxpWrite(byte handle[], long l, byte data[])
  {
    super(TYPE);
    // Only the two arrays are checked for null. Any long value is accepted as the offset.
    Checks.checkNotNull(handle);
    Checks.checkNotNull(data);
    this.handle = handle;
    offset = l;
    this.data = data;
  }

  public byte[] getHandle()
  {
    return handle;
  }

  public long getOffset()
  {
    return offset;
  }

  public byte[] getData()
  {
    return data;
  }

  @Override
  public void writeTo(OutputStream outputstream, String s) throws IOException
  {
    super.writeTo(outputstream, s);
    SshString.writeValue(handle, outputstream);
    // The offset goes out as eight bytes between the handle and the data, matching the read order.
    SshUint64.writeLongTo(offset, outputstream);
    SshString.writeValue(data, outputstream);
  }

  public SftpPacket accept(PacketDispatcher packetdispatcher) throws IOException
  {
    Checks.checkNotNull(packetdispatcher);
    return packetdispatcher.onSshFxpWrite(this);
  }

  private static final String[] labels = {
      "".intern(),
      "".intern(),
      "".intern()
  };

  /**
   * The string shows the handle bytes and the offset but never the data. For example, a handle of
   * {0, 7} prints as "0 7", followed by label 0 and the offset.
   */
  @Override
  public String toString()
  {
    boolean flag = SftpFileAttributes.singleIteration;
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append(labels[1]);
    stringbuffer.append(labels[2]);
    int i = 0;
    do
    {
      if (i >= handle.length)
      {
        break;
      }
      stringbuffer.append(handle[i]);
      // When SftpFileAttributes.singleIteration is set, the method returns after the first handle
      // byte and the offset is left out.
      if (flag)
      {
        return stringbuffer.toString();
      }
      if (!flag)
      {
        if (i < handle.length - 1)
        {
          stringbuffer.append(' ');
        }
        i++;
      }
      if (!flag)
      {
        continue;
      }
      break;
    }
    while (true);
    stringbuffer.append(labels[0]).append(offset);
    return stringbuffer.toString();
  }
}
