/*
 * Parses one sticker item element: the type keyword, source and thumb file names, arrangement, and
 * scale. It also keeps the category number it was created with. All values are set in the
 * constructor and only read through the getters.
 */
package com.privodex.Moldiv.deco.sticker;

import com.privodex.Util.SVGUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StickerItem {
	public enum JBStickerArrangeType {
		FILL_SQUARE3, ASPECT_FIT2
	}

	/**
	 * Stays null when the type attribute is empty.
	 */
	private SVGUtil.JBDecoItemType itemType;
	private JBStickerArrangeType arrangeType;
	private float arrangeValue = 0f;
	private String sourceFileName;
	private String thumbFileName;
	private int category = -1;
	private float scale = 1.0f;

	public StickerItem(Node node, int category){
		Element eElement = (Element) node;
		// setting param
		setItemType(eElement.getAttribute("type"));
		sourceFileName = eElement.getAttribute("source");
		thumbFileName = eElement.getAttribute("thumb");
		this.category = category;
		setArrange(eElement.getAttribute("arrange"));
		scale = setFloat(eElement.getAttribute("scale"));
	}

	/**
	 * Matching ignores case: svg, png, gray or gry, and bmp each pick their type, and any other
	 * non-empty text gives UNKNOWN.
	 */
	private void setItemType(String param) {
		if (param == null || param.equals("")) {

		}
		else {
			if (param.equalsIgnoreCase("svg")) {
				itemType = SVGUtil.JBDecoItemType.SVG;
			}
			else if (param.equalsIgnoreCase("png")) {
				itemType = SVGUtil.JBDecoItemType.PNG;
			}
			else if (param.equalsIgnoreCase("gray") || param.equalsIgnoreCase("gry")) {
				itemType = SVGUtil.JBDecoItemType.GRAY_PNG;
			}
			else if (param.equalsIgnoreCase("bmp")) {
				itemType = SVGUtil.JBDecoItemType.BMP;
			}
			else {
				itemType = SVGUtil.JBDecoItemType.UNKNOWN;
			}
		}
	}

	/**
	 * The expected form is "index:value". For example, "1:0.5" gives ASPECT_FIT2 with value 0.5.
	 * An empty attribute gives FILL_SQUARE3 and leaves the value at 0. A missing colon, a
	 * non-number, or an index other than 0 or 1 throws.
	 */
	private void setArrange(String param) {
		if (param == null || param.equals("")) {
			arrangeType = JBStickerArrangeType.FILL_SQUARE3;
		} else {
			String tempString[] = param.split("\\:");
			arrangeType = JBStickerArrangeType.values()[Integer.valueOf(tempString[0])];
			arrangeValue = Float.valueOf(tempString[1]);
		}
	}

	/**
	 * An empty attribute gives 1.0; "0.8" gives 0.8. Text that is not a number throws
	 * NumberFormatException.
	 */
	private float setFloat(String param) {
		float scale = 1.0f;
		if (param == null || param.equals("")) {
			scale = 1.0f;
		}
		else {
			scale = Float.valueOf(param);
		}
		return scale;
	}

	public void toStringAll() {
		new StringBuilder().append("ITEM")
				.append("-----------------------------------------")
				.append("\nitemType : ")
				.append(itemType)
				.append("\narrangeType : ")
				.append(arrangeType)
				.append("\narrangeValue : ")
				.append(arrangeValue)
				.append("\nsourceFileName : ")
				.append(sourceFileName)
				.append("\nthumbFileName : ")
				.append(thumbFileName)
				.append("\nscale : ")
				.append(scale)
				.append("\n-----------------------------------------");
	}

	/**
	 * GETTER
	 */
	public SVGUtil.JBDecoItemType getItemType() {
		return itemType;
	}
	public JBStickerArrangeType getArrangeType() {
		return arrangeType;
	}
	public float getArrangeValue() {
		return arrangeValue;
	}
	public String getSourceFileName() {
		return sourceFileName;
	}
	public String getThumbFileName() {
		return thumbFileName;
	}
	public int getCategory() {
		return category;
	}
	public float getScale() {
		return scale;
	}
}
