/*
 * Gson-mapped record of four string fields, id, name, link and banner, each filled from the JSON
 * key of the same name; any absent key leaves its field null.
 */
package com.privodex.Moldiv.model;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StickerModel implements Serializable {

    @Expose
    @SerializedName(value = "id")
    public String id;
    @Expose
    @SerializedName(value = "name")
    public String name;
    @Expose
    @SerializedName(value = "link")
    public String link;
    @Expose
    @SerializedName(value = "banner")
    public String banner;


}
