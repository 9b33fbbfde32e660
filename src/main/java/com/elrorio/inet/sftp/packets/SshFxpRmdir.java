/*
 * Models an SFTP rmdir request that carries a request id and the directory path. Decoding reads
 * the 32-bit id and then the path, using the same string argument s that writeTo passes to
 * SshString. The private constructor runs the public one and then stamps the id read from the
 * stream. Dispatch goes to the PacketDispatcher's rmdir handler.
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
 * This class handles all the details of handling an SSH FXP_RMDIR packet.
 */
public class SshFxpRmdir
    extends SftpPacket implements Dispatchable
{

  public static final int TYPE = 15;

////////////////////////////////////////////////////////////////////////////
// Data members

  private final String path;

////////////////////////////////////////////////////////////////////////////
// Constructors

  public static SftpPacket readFrom(InputStream inputstream, String s)
      throws IOException
  {
    // Reading order matters here: the uint32 id is read before the path string, and it is kept as
    // a long so that large unsigned ids do not turn negative.
    long l = SshUint32.readLongFrom(inputstream);
    return new SshFxpRmdir(l, SshString.readValue(inputstream, s));
  }

  /**
   * This constructor is reached only from readFrom, and it reuses the public constructor's null
   * check on the path.
   */
  private SshFxpRmdir(long l, String s)
  {
    this(s);
    setId(l);
  }

  public SshFxpRmdir(String s)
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
    // The path follows whatever super.writeTo has already written, which matches the read order in
    // readFrom.
    SshString.writeValue(path, s, outputstream);
  }

  public SftpPacket accept(PacketDispatcher packetdispatcher) throws IOException
  {
    Checks.checkNotNull(packetdispatcher);
    return packetdispatcher.onSshFxpRmdir(this);
  }

  private static final String prefix = "".intern();

  @Override
  public String toString()
  {
    return prefix + path;
  }

}
