/*
 * Holds one banner entry as ten plain string fields with no checks or defaults, so each starts
 * null until set. Every field has a setter, but only four have getters; the other six are read
 * through their public fields directly.
 */
package com.telrania.blendcollage.POJO;

public class BannerPOJO {

    /**
     * The fields are public, so a setter and a direct write change the same value, and a getter
     * returns whatever was last stored there, null included.
     */
    public String imageNew;
    public String promoApp;
    public String refCode;
    public String icon;
    public String cta;
    public String version;
    public String packageDesc;
    public String packageId;
    public String packageName;
    public String frameType;

    public String getImageNew() {
        return imageNew;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setImageNew(String imageNew) {
        this.imageNew = imageNew;
    }

    public void setPromoApp(String promoApp) {
        this.promoApp = promoApp;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }
}
