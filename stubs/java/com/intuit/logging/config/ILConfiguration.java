// Stands in for the configuration of the IntuitLogging (IL) Android library (outside code): the
// values read from the logging JSON (appId, oilVersion, endpoint of the logging service).
package com.intuit.logging.config;

public class ILConfiguration {
    private final String appId;
    private final String oilVersion;
    private final String endpoint;

    public ILConfiguration(String appId, String oilVersion, String endpoint) {
        this.appId = appId;
        this.oilVersion = oilVersion;
        this.endpoint = endpoint;
    }

    public String getAppId() {
        return appId;
    }

    public String getOilVersion() {
        return oilVersion;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
