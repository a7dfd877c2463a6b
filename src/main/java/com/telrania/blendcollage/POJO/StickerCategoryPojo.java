/*
 * Holds one sticker category as five public string fields, each null until set, with setters for
 * all five and getters for every field but version.
 */
package com.telrania.blendcollage.POJO;

public class StickerCategoryPojo {

    public String name;
    /**
     * version has a setter but no getter, so it can only be read through the public field.
     */
    public String version;
    public String packageId;
    public String id;
    public String image;

    public String getName() {
        return name;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
