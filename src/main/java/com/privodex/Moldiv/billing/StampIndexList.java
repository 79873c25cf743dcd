/*
 * Holds two Integer arrays of image resource ids for each stamp group. The ThumbIds array gives
 * the thumbnails, whose count getListHeight turns into grid rows. The plain array gives the full
 * stamps, which getStampList picks by file index.
 */
package com.privodex.Moldiv.billing;

/**
 * Image resource ids of each stamp group, as thumbnails and as full stamps.
 */
public class StampIndexList {

    // for free basic image
    public static final Integer basic_stamp_ThumbIds[] = {
    };

    /**
     * getStampList reads the full array by _fileIndex, while the grid size comes from the ThumbIds
     * length, so keeping both arrays the same length keeps every grid cell resolvable.
     */
    public static final Integer basic_stamp[] = {
    };

    // for free bubble image
    public static final Integer bubble_stamp_ThumbIds[] = {
    };

    public static final Integer bubble_stamp[] = {
    };

    public static final Integer princess_stamp_ThumbIds[] = {
    };

    public static final Integer princess_stamp[] = {
    };

    public static final Integer fashionista_stamp_ThumbIds[] = {
    };

    public static final Integer fashionista_stamp[] = {

    };

    public static final Integer black_stamp_ThumbIds[] = {
    };

    public static final Integer black_stamp[] = {

    };

    public static final Integer white_stamp_ThumbIds[] = {
    };

    public static final Integer white_stamp[] = {

    };
    public static final Integer lovely_stamp_ThumbIds[] = {
    };
    public static final Integer lovely_stamp[] = {
    };

    public static final Integer english_stamp_ThumbIds[] = {
    };
    public static final Integer english_stamp[] = {
    };

    public static final Integer japan_stamp_ThumbIds[] = {
    };
    public static final Integer japan_stamp[] = {
    };

    public static final Integer korea_stamp_ThumbIds[] = {
    };
    public static final Integer korea_stamp[] = {
    };

    public static final Integer cotton_stamp_ThumbIds[] = {
    };

    public static final Integer cotton_stamp[] = {
    };

    public static final Integer masq_stamp_ThumbIds[] = {
    };

    // current disabled to using this stamp items
    public static final Integer girltalk_stamp_ThumbIds[] = {
    };

    public static final Integer girltalk_stamp[] = {
    };

    /**
     * Declared after the girltalk arrays, but getListHeight and getStampList still pair it with
     * masq_stamp_ThumbIds for group 5.
     */
    public static final Integer masq_stamp[] = {
    };
}
