/*
 * Models an SFTP status reply, which carries a request id and an integer status code. readFrom
 * reads the id as an unsigned 32-bit long and the code as an int, and the private constructor sets
 * the id after the public one has stored the code. writeTo writes the code as a uint32 after the
 * superclass output. This class has no accept method.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles all the details of handling an SSH FXP_STATUS packet.
 */
public class SshFxpStatus
    extends SftpPacket
{
  public static final int TYPE = 101;

////////////////////////////////////////////////////////////////////////////
// Data members

  protected final int code;

////////////////////////////////////////////////////////////////////////////
// Constructors

  public static SftpPacket readFrom(InputStream inputstream, String s)
      throws IOException
  {
    long l = SshUint32.readLongFrom(inputstream);
    // The code is read with readIntFrom rather than as a long, so a uint32 above the int range
    // would come back negative.
    return new SshFxpStatus(l, SshUint32.readIntFrom(inputstream));
  }

  private SshFxpStatus(long l, int i)
  {
    this(i);
    setId(l);
  }

  public SshFxpStatus(int i)
  {
    super(TYPE);
    code = i;
  }

  public int getCode()
  {
    return code;
  }

  @Override
  public void writeTo(OutputStream outputstream, String s)
      throws IOException
  {
    super.writeTo(outputstream, s);
    // The code is written as a uint32, which mirrors readIntFrom in readFrom.
    SshUint32.writeIntTo(code, outputstream);
  }

  private static final String[] labels = {
      "".intern(),
      "".intern()
  };

  @Override
  public String toString()
  {
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append(labels[0]);
    stringbuffer.append(labels[1]).append(code);
    return stringbuffer.toString();
  }
}
