package com.elrorio.inet.stream.protocol;

/** TLS settings for the data stream; the server offers no TLS, so nothing of it is used. */
public class SslConfig {
}
