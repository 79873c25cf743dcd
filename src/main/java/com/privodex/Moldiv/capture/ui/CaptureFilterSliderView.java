package com.privodex.Moldiv.capture.ui;

public class CaptureFilterSliderView {
}
