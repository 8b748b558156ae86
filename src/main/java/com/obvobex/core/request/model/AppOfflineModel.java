/*
 * Gson model of one offline package entry from the server. The SerializedName keys map the JSON
 * names host and url to hostUrl and packageUrl. The setters let code build an entry by hand.
 */
package com.obvobex.core.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * An offline package: status 1 installs the package of url for host, any other value uninstalls
 * the host's package.
 */
public class AppOfflineModel {
    /**
     * Compared with 1 to choose install. Any other number means uninstall, and that includes 0,
     * which Gson leaves in place when the key is missing.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("host")
    private String hostUrl;
    @SerializedName("url")
    private String packageUrl;
    @SerializedName("version")
    private String version;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
