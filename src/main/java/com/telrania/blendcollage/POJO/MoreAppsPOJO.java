/*
 * Holds one app entry as three public string fields, each with a getter and a setter that store
 * and return the value unchanged, null included.
 */
package com.telrania.blendcollage.POJO;

public class MoreAppsPOJO {

    public String appName;
    public String appIconImage;
    public String appId;

    public String getAppName() {
        return appName;
    }

    public String getAppIconImage() {
        return appIconImage;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIconImage(String appIconImage) {
        this.appIconImage = appIconImage;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
