/*
 * Holds one overlay item as four public string fields; each has a setter, while only name and
 * image have getters.
 */
package com.telrania.blendcollage.POJO;

public class SubBannerOverlayPojo {

    public String name;
    /**
     * changeTag and productId can only be read through their public fields.
     */
    public String changeTag;
    public String image;
    public String productId;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChangeTag(String changeTag) {
        this.changeTag = changeTag;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
