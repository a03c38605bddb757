package com.apptimize;

// what the library reports about itself and the app it runs in (see DeviceInfoMap)
class ClientInfo {
    private final String sdkVersion;
    private final String appVersion;
    private final String packageName;
    private final String osVersion;
    private final String model;
    private final String manufacturer;

    ClientInfo(String sdkVersion, String appVersion, String packageName, String osVersion, String model, String manufacturer) {
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.osVersion = osVersion;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    static String _access$000(ClientInfo info) {
        return info.sdkVersion;
    }

    static String _access$100(ClientInfo info) {
        return info.appVersion;
    }

    static String _access$200(ClientInfo info) {
        return info.packageName;
    }

    static String _access$300(ClientInfo info) {
        return info.osVersion;
    }

    static String _access$400(ClientInfo info) {
        return info.model;
    }

    static String _access$500(ClientInfo info) {
        return info.manufacturer;
    }
}
