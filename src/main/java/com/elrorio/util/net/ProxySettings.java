package com.elrorio.util.net;

import com.elrorio.util.Checks;

import java.net.Proxy;
import java.util.Map;

// The proxy of the control connection and the parameters of the transfer session.
public class ProxySettings {

    private final Proxy proxy;
    private final Map<String, String> parameters;

    public ProxySettings(Proxy proxy, Map<String, String> parameters) {
        Checks.checkNotNull(proxy);
        this.proxy = proxy;
        Checks.checkNotNull(parameters);
        this.parameters = parameters;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
