/*
 * Models an SFTP remove request that carries a request id and one file name. readFrom reads the
 * 32-bit id and then the name, in the order writeTo emits them after the superclass has written
 * its own part. The private constructor joins the two by building the packet through the public
 * constructor and then attaching the id. accept passes the packet to the PacketDispatcher's remove
 * handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles all the details of handling an SSH FXP_REMOVE packet.
 */
public class SshFxpRemove
    extends SftpPacket implements Dispatchable
{
  public static final int TYPE = 13;

////////////////////////////////////////////////////////////////////////////
// Data members

  private final String fileName;

////////////////////////////////////////////////////////////////////////////
// Constructors

  public static SftpPacket readFrom(InputStream inputstream, String s)
      throws IOException
  {
    // The id comes before the name in the stream, so it has to be read first. It is held in a long
    // so that any unsigned 32-bit value stays non-negative.
    long l = SshUint32.readLongFrom(inputstream);
    return new SshFxpRemove(l, SshString.readValue(inputstream, s));
  }

  /**
   * Only readFrom calls this constructor, so decoded packets still pass the public constructor's
   * null check before the id is set.
   */
  private SshFxpRemove(long l, String s)
  {
    this(s);
    setId(l);
  }

  public SshFxpRemove(String s)
  {
    super(TYPE);
    Checks.checkNotNull((Object) s);
    fileName = s;
  }

  public String getFileName()
  {
    return fileName;
  }

  @Override
  public void writeTo(OutputStream outputstream, String s)
      throws IOException
  {
    super.writeTo(outputstream, s);
    SshString.writeValue(fileName, s, outputstream);
  }

  public SftpPacket accept(PacketDispatcher packetdispatcher) throws IOException
  {
    Checks.checkNotNull(packetdispatcher);
    // The dispatcher's remove handler produces the packet that accept returns.
    return packetdispatcher.onSshFxpRemove(this);
  }

  private static final String prefix = "".intern();

  @Override
  public String toString()
  {
    return prefix + fileName;
  }
}
