package com.telrania.blendcollage.json.pojo;

/**
 * Plain holder for one background category's display name and refcode, reachable directly or
 * through the getters and setters; either value stays null when the parser found no matching key.
 */
public class BgCategoryPojo {

    public String name;
    public String refcode;

    public String getName() {
        return name;
    }

    public String getRefcode() {
        return refcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }
}
