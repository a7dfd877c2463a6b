/*
 * Holds one app entry as four public string fields; all four have setters, and every field but
 * name has a getter.
 */
package com.telrania.blendcollage.POJO;

public class PlayStorePOJO {

    /**
     * name has no getter, so reading it goes through the public field.
     */
    public String name;
    public String icon;
    public String appId;
    public String packageAp;

    public String getIcon() {
        return icon;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageAp() {
        return packageAp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageAp(String packageAp) {
        this.packageAp = packageAp;
    }
}
