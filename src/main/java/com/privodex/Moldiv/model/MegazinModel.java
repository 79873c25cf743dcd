package com.privodex.Moldiv.model;

import java.io.Serializable;
import java.util.List;

import unnamed.JsonField;
import unnamed.JsonName;

public class MegazinModel implements Serializable {

    /**
     * Stays null until assigned.
     */
    @JsonField
    @JsonName(value = "data")
    public List<Datum> data = null;


    public static class Datum {

        @JsonField
        @JsonName(value = "m_id")
        public String mId;
        @JsonField
        @JsonName(value = "moby_main")
        public String mobyMain;
        @JsonField
        @JsonName(value = "Thumb")
        public String thumb;
        @JsonField
        @JsonName(value = "mask0")
        public String mask0;
        @JsonField
        @JsonName(value = "mask1")
        public String mask1;
        @JsonField
        @JsonName(value = "mask2")
        public String mask2;
        @JsonField
        @JsonName(value = "mask3")
        public String mask3;
        @JsonField
        @JsonName(value = "mask4")
        public String mask4;

    }
}
