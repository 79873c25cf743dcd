package com.privodex.Moldiv.model;

import java.io.Serializable;

import unnamed.JsonField;
import unnamed.JsonName;

public class StickerModel implements Serializable {

    @JsonField
    @JsonName(value = "id")
    public String id;
    @JsonField
    @JsonName(value = "name")
    public String name;
    @JsonField
    @JsonName(value = "link")
    public String link;
    @JsonField
    @JsonName(value = "banner")
    public String banner;


}
