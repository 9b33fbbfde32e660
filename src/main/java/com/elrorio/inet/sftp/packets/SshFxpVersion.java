/*
 * Models the SFTP version packet: a protocol version number followed by zero or more extension
 * pairs, each a name string and a byte-array value. Unlike the request packets, neither readFrom
 * nor writeTo handles a request id. writeTo emits the type byte itself instead of calling
 * super.writeTo. The constructor copies the caller's map into a private HashMap, and getExtensions
 * exposes that map read-only.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class handles all the details of handling an SSH FXP_VERSION packet.
 */
public class SshFxpVersion
    extends SftpPacket
{

  public static final int TYPE = 2;

////////////////////////////////////////////////////////////////////////////
// Data members

  private final int version;
  /**
   * Keys are Strings and values are byte arrays. writeTo and toString cast them to those types, so
   * any other entry type throws ClassCastException.
   */
  private final Map extensions;

////////////////////////////////////////////////////////////////////////////
// Constructors

  public static SftpPacket readFrom(InputStream inputstream, String s)
      throws IOException
  {
    boolean flag = SftpFileAttributes.singleIteration;
    // The version number follows the type byte directly, with no id before it.
    int i = SshUint32.readIntFrom(inputstream);
    HashMap hashmap = new HashMap();
    do
    {
      // Extension pairs are read until available() reports no bytes left. An empty remainder
      // therefore yields an empty map. When SftpFileAttributes.singleIteration is set, at most one
      // pair is read.
      if (inputstream.available() <= 0)
      {
        break;
      }
      // The name is decoded with s, and the value is kept as raw bytes. If a name repeats, the
      // later value replaces the earlier one.
      hashmap.put(SshString.readValue(inputstream, s), SshString.readValue(inputstream));
    }
    while (!flag);
    return new SshFxpVersion(i, hashmap);
  }

  public SshFxpVersion(int i, Map map)
  {
    super(TYPE);
    // Copying the caller's map here means later changes to that map do not reach this packet. The
    // byte arrays themselves are still shared.
    extensions = new HashMap();
    Checks.checkNotNull(map);
    version = i;
    extensions.putAll(map);
  }

  public int getVersion()
  {
    return version;
  }

  public Map getExtensions()
  {
    // The returned view rejects changes, but the byte arrays inside it can still be mutated.
    return Collections.unmodifiableMap(extensions);
  }

  @Override
  public void writeTo(OutputStream outputstream, String s) throws IOException
  {
    boolean flag = SftpFileAttributes.singleIteration;
    Checks.checkNotNull(outputstream);
    // The type is written as a single byte and no id follows, which matches readFrom.
    SshByte.writeIntTo(type, outputstream);
    SshUint32.writeIntTo(version, outputstream);
    // HashMap iteration order is unspecified, so extensions may be written in a different order
    // from the one in which they were read.
    for (Iterator iterator = extensions.entrySet().iterator(); iterator.hasNext(); )
    {
      java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
      SshString.writeValue((String) entry.getKey(), s, outputstream);
      SshString.writeValue((byte[]) entry.getValue(), outputstream);
      if (!flag)
      {
        continue;
      }
      break;
    }

  }

  private static final String labels[] = {
      "".intern(),
      "".intern(),
      "".intern(),
      "".intern()
  };

  @Override
  public String toString()
  {
    boolean flag = SftpFileAttributes.singleIteration;
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append(labels[3]);
    stringbuffer.append(labels[2]).append(version);
    Iterator iterator = extensions.entrySet().iterator();
    do
    {
      // Each entry adds labels 0 and 1 around its name. If singleIteration is set, the method
      // stops after the first name, before printing any value bytes.
      if (!iterator.hasNext())
      {
        break;
      }
      java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
      stringbuffer.append(labels[0]).append(entry.getKey());
      stringbuffer.append(labels[1]);
      if (flag)
      {
        break;
      }
      byte value[];
      int i;
      value = (byte[]) (byte[]) entry.getValue();
      i = 0;
      do
      {
        if (i >= value.length)
        {
          break;
        }
        // StringBuffer has no byte overload, so each byte is widened to int and printed in signed
        // decimal. For example, the bytes {10, -1} print as "10 -1", with a space only between
        // bytes.
        stringbuffer.append(value[i]);
        if (!flag)
        {
          if (i < value.length - 1)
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
    }
    while (!flag);
    return stringbuffer.toString();
  }
}
