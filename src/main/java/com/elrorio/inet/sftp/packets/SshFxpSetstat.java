/*
 * Models an SFTP setstat request: a request id, a path, and the file attributes to apply to it.
 * readFrom reads the id, then the path, then an SftpFileAttributes block, and sets the id after it
 * has built the packet through the public constructor. writeTo writes the path and then the
 * attributes after the superclass part, in the same order that readFrom expects. Both the path and
 * the attributes must be non-null.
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
 * This class handles all the details of handling an SSH FXP_SETSTAT packet.
 */
public class SshFxpSetstat
    extends SftpPacket implements Dispatchable
{

  public static final int TYPE = 9;

////////////////////////////////////////////////////////////////////////////
// Data members

  private final String path;
  private final SftpFileAttributes attrs;

////////////////////////////////////////////////////////////////////////////
// Constructors

  public static SftpPacket readFrom(InputStream inputstream, String s)
      throws IOException
  {
    long l = SshUint32.readLongFrom(inputstream);
    // The path has to be read before the attributes because the arguments are evaluated left to
    // right. That matches their order in the stream.
    SftpPacket sftppacket = new SshFxpSetstat(
        SshString.readValue(inputstream, s),
        SftpFileAttributes.readFrom(inputstream, s));
    // This class has no id-taking constructor, so the id read first is attached after
    // construction.
    sftppacket.setId(l);
    return sftppacket;
  }

  public SshFxpSetstat(String s, SftpFileAttributes sftpfileattributes)
  {
    super(TYPE);
    Checks.checkNotNull((Object) s);
    Checks.checkNotNull(sftpfileattributes);
    path = s;
    attrs = sftpfileattributes;
  }

  public String getPath()
  {
    return path;
  }

  public SftpFileAttributes getAttrs()
  {
    return attrs;
  }

  @Override
  public void writeTo(OutputStream outputstream, String s) throws IOException
  {
    super.writeTo(outputstream, s);
    SshString.writeValue(path, s, outputstream);
    // The attributes serialize themselves after the path using the same string argument s. A
    // reader that swaps these two would misparse the stream.
    attrs.writeTo(outputstream, s);
  }

  public SftpPacket accept(PacketDispatcher packetdispatcher) throws IOException
  {
    Checks.checkNotNull(packetdispatcher);
    return packetdispatcher.onSshFxpSetstat(this);
  }


  private static final String[] labels = {
      "".intern(),
      "".intern(),
      "".intern()
  };

  @Override
  public String toString()
  {
    // The labels are appended in the order 1, 2, 0 around the path and the attributes. The
    // attributes are rendered through their own toString.
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append(labels[1]);
    stringbuffer.append(labels[2]).append(path);
    stringbuffer.append(labels[0]).append(attrs);
    return stringbuffer.toString();
  }

}
