/*
 * Gson-mapped holder for a JSON object whose "data" array becomes a list of Datum entries. Each
 * entry carries string fields read from the keys named in @SerializedName.
 */
package com.privodex.Moldiv.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MegazinModel implements Serializable {

    @Expose
    @SerializedName(value = "data")
    public List<Datum> data = null;


    public static class Datum {

        @Expose
        @SerializedName(value = "m_id")
        public String mId;
        @Expose
        @SerializedName(value = "moby_main")
        public String mobyMain;
        /**
         * Key matching is case-sensitive, so only a capitalized "Thumb" key fills this field.
         */
        @Expose
        @SerializedName(value = "Thumb")
        public String thumb;
        @Expose
        @SerializedName(value = "mask0")
        public String mask0;
        @Expose
        @SerializedName(value = "mask1")
        public String mask1;
        @Expose
        @SerializedName(value = "mask2")
        public String mask2;
        @Expose
        @SerializedName(value = "mask3")
        public String mask3;
        @Expose
        @SerializedName(value = "mask4")
        public String mask4;

    }
}
