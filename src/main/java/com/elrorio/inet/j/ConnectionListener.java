package com.elrorio.inet.j;

import com.elrorio.util.StateFlag;

// Told by a ProxySocketThread when its connection attempt has ended.
class ConnectionListener extends StateFlag {

    ConnectionListener() {
        super(false);
    }

    public void setFinished(boolean finished) {
        set(finished);
    }
}
