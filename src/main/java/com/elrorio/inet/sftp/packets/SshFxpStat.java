/*
 * Models an SFTP stat request made up of a request id and one path. readFrom reads the uint32 id,
 * builds the packet from the path, and then attaches the id. writeTo adds the path after the
 * superclass output. accept hands the packet to the PacketDispatcher's stat handler.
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
 * This class handles all the details of handling an SSH FXP_STAT packet.
 */
public class SshFxpStat
    extends SftpPacket implements Dispatchable
{

  public static final int TYPE = 17;

////////////////////////////////////////////////////////////////////////////
// Data members

  private final String path;

////////////////////////////////////////////////////////////////////////////
// Constructors

  public static SftpPacket readFrom(InputStream inputstream, String s)
      throws IOException
  {
    long l = SshUint32.readLongFrom(inputstream);
    // The path string is read only after the id, which reflects their order in the stream.
    SftpPacket sftppacket = new SshFxpStat(SshString.readValue(inputstream, s));
    sftppacket.setId(l);
    return sftppacket;
  }

  public SshFxpStat(String s)
  {
    super(TYPE);
    Checks.checkNotNull((Object) s);
    path = s;
  }

  public String getPath()
  {
    return path;
  }

  @Override
  public void writeTo(OutputStream outputstream, String s)
      throws IOException
  {
    super.writeTo(outputstream, s);
    // Only the path is written here. The fields before it come from super.writeTo.
    SshString.writeValue(path, s, outputstream);
  }

  public SftpPacket accept(PacketDispatcher packetdispatcher) throws IOException
  {
    Checks.checkNotNull(packetdispatcher);
    return packetdispatcher.onSshFxpStat(this);
  }

  private static final String prefix = "".intern();

  @Override
  public String toString()
  {
    return prefix + path;
  }
}
