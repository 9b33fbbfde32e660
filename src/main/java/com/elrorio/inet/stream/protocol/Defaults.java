package com.elrorio.inet.stream.protocol;

import com.elrorio.c.stream.Codec;
import com.elrorio.inet.codec.messages.MessageCodec;
import com.elrorio.inet.stream.protocol.transfer.SessionFactory;
import com.elrorio.inet.stream.protocol.transfer.TransferOptionsFactory;
import com.elrorio.inet.transfer.protocol.message.Message2;

public final class Defaults {

    public static final Codec<Message2> codec = MessageCodec.createDefault();
    public static final SslConfig sslConfig = new SslConfig();
    public static final SessionFactory sessionFactory = new SessionFactory();
    public static final TransferOptionsFactory transferOptionsFactory = new TransferOptionsFactory(0L);
    public static final Compressor compressor = new Compressor();

    private Defaults() {
    }
}
