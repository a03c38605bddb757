/*
 * A plain holder of six strings describing the library and its host: the SDK and app versions,
 * package name, OS version, device model and maker. All are final and set together in the
 * constructor.
 */
package com.apptimize;

// what the library reports about itself and the app it runs in (see DeviceInfoMap)
class ClientInfo {
    final String sdkVersion;
    final String appVersion;
    final String packageName;
    final String osVersion;
    final String model;
    final String manufacturer;

    ClientInfo(String sdkVersion, String appVersion, String packageName, String osVersion, String model, String manufacturer) {
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.osVersion = osVersion;
        this.model = model;
        this.manufacturer = manufacturer;
    }
}
