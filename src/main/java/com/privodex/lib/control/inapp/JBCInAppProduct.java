package com.privodex.lib.control.inapp;

/**
 * A store product kept in JBCInAppService's product cache (getCacheProduct / setCacheProduct),
 * under its in-app key.
 */
public class JBCInAppProduct {
}
