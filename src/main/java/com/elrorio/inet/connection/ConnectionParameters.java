package com.elrorio.inet.connection;

import java.io.Serializable;

// Timeouts are in milliseconds.
public class ConnectionParameters implements Serializable {

    private String hostname;
    private int port;
    private long connectionTimeout;
    private long readingTimeout;
    private Integer trafficClass;
    private Boolean tcpNoDelay;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;

    public ConnectionParameters(String hostname, int port, int timeout) {
        this.hostname = hostname;
        this.port = port;
        this.connectionTimeout = timeout;
    }

    public ConnectionParameters(ConnectionParameters other) {
        this(other.hostname, other.port, 0);
        connectionTimeout = other.connectionTimeout;
        readingTimeout = other.readingTimeout;
        trafficClass = other.trafficClass;
        tcpNoDelay = other.tcpNoDelay;
        proxyHost = other.proxyHost;
        proxyPort = other.proxyPort;
        proxyUserId = other.proxyUserId;
        proxyPassword = other.proxyPassword;
        proxyType = other.proxyType;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getReadingTimeout() {
        return readingTimeout;
    }

    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }

    public int getTrafficClass() {
        return trafficClass == null ? -1 : trafficClass.intValue();
    }

    public void setTrafficClass(Integer trafficClass) {
        this.trafficClass = trafficClass;
    }

    // Nagle's algorithm is off unless asked for: request-reply protocols would wait on it
    public boolean isTcpNoDelay() {
        return tcpNoDelay == null || tcpNoDelay.booleanValue();
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    @Override
    public String toString() {
        return hostname + ":" + port;
    }
}
