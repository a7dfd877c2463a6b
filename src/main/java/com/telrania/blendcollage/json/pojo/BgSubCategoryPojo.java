/*
 * Holds an image string and a type string; image has a getter, while type is read only through its
 * public field.
 */
package com.telrania.blendcollage.json.pojo;

public class BgSubCategoryPojo {

    public String image;
    public String type;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }
}
