/*
 * Declares a class with no fields, methods or behavior.
 */
package com.privodex.Moldiv.capture.service;

public class CaptureTapHereService {
}
