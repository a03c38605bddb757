/*
 * Once the service binds, the bridge gets a messenger for it and then registers; when the
 * connection drops, the bridge is reset.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

// Connection of a ServiceBridge to the library's service: registers the bridge once bound.
class BridgeServiceConnection implements ServiceConnection {
    final ServiceBridge bridge;

    BridgeServiceConnection(ServiceBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Set before sendRegistration, so the registration has the service to go to.
        bridge.serviceMessenger = new Messenger(service);
        bridge.sendRegistration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bridge.reset();
    }
}
