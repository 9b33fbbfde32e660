package com.elrorio.inet.sftp;

import java.io.PrintStream;

public class SftpConfiguration {

    public interface SftpLogger {
        void started();

        void closed();

        void packetSent(SftpPacket packet);

        void packetReceived(SftpPacket packet);

        void error(String message, Exception e);
    }

    private PrintStream logStream;

    public synchronized void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    private synchronized PrintStream getLogStream() {
        return logStream;
    }

    public SftpLogger createLogger() {
        return new SftpLogger() {
            public void started() {
                print("SFTP client started");
            }

            public void closed() {
                print("SFTP client closed");
            }

            public void packetSent(SftpPacket packet) {
                print("sent " + describe(packet));
            }

            public void packetReceived(SftpPacket packet) {
                print("received " + describe(packet));
            }

            public void error(String message, Exception e) {
                print("error " + message + ": " + e);
            }
        };
    }

    private static String describe(SftpPacket packet) {
        final String name = packet.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1) + " id " + packet.getId();
    }

    private void print(String line) {
        final PrintStream stream = getLogStream();
        if (stream != null) {
            stream.println(line);
        }
    }
}
