/*
 * Stand-in for com.larvalabs.svgandroid.SVGSmartParser (not served by any registry): reads the
 * "d" attribute of an SVG path element into an SVGSmartPath. Written for the project's callers
 * (unnamed.SvgAssetLoader); the path data is read by the project's own unnamed.PathParser, whose
 * calls are taken into the SVGSmartPath.
 */
package com.larvalabs.svgandroid;

import android.graphics.Path;

import unnamed.PathParser;

public class SVGSmartParser {

	public static SVGSmartPath makeSmartPath(String pathData) {
		final SVGSmartPath path = new SVGSmartPath();
		if (pathData == null) return path;

		PathParser.addPathData(new Path() {
			@Override
			public void moveTo(float x, float y) {
				path.moveTo(x, y);
			}

			@Override
			public void lineTo(float x, float y) {
				path.lineTo(x, y);
			}

			@Override
			public void quadTo(float x1, float y1, float x2, float y2) {
				path.quadTo(x1, y1, x2, y2);
			}

			@Override
			public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
				path.cubicTo(x1, y1, x2, y2, x3, y3);
			}

			@Override
			public void close() {
				path.close();
			}
		}, pathData);
		return path;
	}
}
