/*
 * Holds the app-wide set of layout templates, magazine templates and per-layout variations parsed
 * from XML assets, and tracks which layout is being edited. The parse methods must run before any
 * lookup, selection or shuffle, because every list starts empty and each parse clears its own list
 * first. selectLayout and selectMagazineLayout both write the single currentLayout, so the two
 * number fields tell which path produced it. The shuffle helpers filter the parsed lists against a
 * target layout. applyRandomVariation moves the pivots of a layout using the variations stored
 * under that layout's number.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.text.format.Time;
import android.util.SparseArray;

import com.privodex.Moldiv.edit.sub.BgIndexList;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.LayoutVariation;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Util.BitmapResourceManager;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayoutManager {
	
	private static final String TAG = "LayoutManager";

	/**
	 * Created lazily by sharedInstance() and reused afterwards, so all callers see the same lists
	 * and the same current selection.
	 */
	private static LayoutManager sharedInstance = null;
	
	public enum LayoutShuffleType {
			Basic,
			Premium,
			ALL,
	};
	
	/**
	 * Regular layout templates in file order; selectLayout and layoutAt treat a layout number as
	 * an index into this list.
	 */
	private ArrayList<Layout> layouts = null;
	/**
	 * Variation lists keyed by a layout's getNumber() value; each list holds only real variations,
	 * not the unchanged default.
	 */
	private SparseArray<ArrayList<LayoutVariation>> layoutVariations = null;
    /**
     * Magazine templates, looked up by their getNumber() value rather than by position.
     */
    private ArrayList<Layout> magazineLayouts = null;

    /**
     * Shared by both selection paths, so it may hold either a regular or a magazine layout; -1 in
     * the number fields below means nothing is selected.
     */
    private Layout currentLayout = null;
    private int currentLayoutNumber = -1;
    /**
     * Set only by selectMagazineLayout, while currentLayoutNumber is set only by selectLayout.
     */
    private int currentMagazineLayoutNumber = -1;

    private int cachedLayoutNumber = -1;
    /**
     * Written by setCurrentLayoutAsResetTarget and not cleared by reset().
     */
    private int resetTargetLayoutNumber = -1;
	
	
	private LayoutManager() {
		// layout initialize
		layouts = new ArrayList<Layout>();
		
		// variation initialize
		layoutVariations = new SparseArray<ArrayList<LayoutVariation>>();

        // magazine layout initialize
        magazineLayouts = new ArrayList<Layout>();
	}
	
	
	
	// =============================================== public static ===============================================
	
	public static LayoutManager sharedInstance() {
		
		if (sharedInstance == null) {
			sharedInstance = new LayoutManager();
		}
		
		return sharedInstance;
	}
	
	
	
	// =============================================== private ===============================================
	
	// XML String => PointF
	private static final PointF stringToPointF(String str) {
		
		// Turns a string such as "{-0.15, -0.15}" into PointF(-0.15, -0.15): braces become spaces,
		// all spaces are removed, and the rest is split on the comma; fewer than two parts or a
		// non-number throws.
		str = str.replace('{', ' ');
		str = str.replace('}', ' ');
		str = str.replaceAll(" ", "");
		String[] s = str.split(",");
		
		return new PointF(Float.valueOf(s[0]), Float.valueOf(s[1]));
	}
	
	
	
	// =============================================== public ===============================================
	
	public void applyRandomVariation(Layout targetLayout) {
		
		// Layouts that report no variations are left unchanged.
		if (targetLayout.getNumberOfVariations() == 0) {
			return;
		}
		
		ArrayList<LayoutVariation> variationList = layoutVariations.get(targetLayout.getNumber());
		
		int randomIndex;
		Time now = new Time();
	    now.setToNow();
	    // Seeded from the current wall-clock time in milliseconds.
	    Random random = new Random(now.toMillis(false));
	    
		/* 인덱스 0: 기본값. 그 외: 실제 Variation. variationList에는 실제 Variation만 있기때문에 +1을 해줌! */
		randomIndex = random.nextInt(variationList.size() + 1);
		// nextInt(size + 1) gives 0..size, and the decrement shifts it to -1..size-1; with 3
		// variations the draw is one of -1, 0, 1, 2, so the default is kept one time in four.
		randomIndex--;
    
	    // randomIndex가 음수이면 기본값이므로 적용하지 않음
	    if (randomIndex >= 0) {
	    	variationList.get(randomIndex).applyToLayout(targetLayout);
	    }
	}
	

	/**
	 * Counts slots of the current layout whose SlotManager image key is nonzero, checking slot
	 * indexes 0 to getNumberOfSlots()-1; a layout must be selected first.
	 */
	public int countImageFilledSlotFromCurrentLayout() {

		int result = 0;

		for (int i = 0; i < currentLayout.getNumberOfSlots(); i++) {

			if (SlotManager.sharedInstance().getSlot(i).getImageKey() != 0) {
				result++;
			}
		}

		return result;
	}

    public int getCachedLayoutNumber() {
        return cachedLayoutNumber;
    }

    public Layout getCurrentLayout() {
		return currentLayout;
	}
	
	public int getCurrentLayoutNumber() {
		return currentLayoutNumber;
	}

    public int getCurrentMagazineLayoutNumber() {
        return currentMagazineLayoutNumber;
    }

    public int getResetTargetLayoutNumber() {
        return resetTargetLayoutNumber;
    }

    public ArrayList<Layout> getShufflePool(Layout targetLayout, LayoutShuffleType shuffleType) {

		ArrayList<Layout> layoutList = new ArrayList<Layout>();

		/*
		 *  MAGAZINE: 채워진 이미지 개수 이상의 슬롯을 가진 매거진 레이아웃
		 *  그 외: 자기자신과 같은 슬롯 개수를 가지며 COLLAGE, STITCH가 아닌 레이아웃
		 *  & premium or basic에 따른 구분
		 */

		if (targetLayout.getType() == Layout.LayoutType.Magazine) {

			for (int i = 0; i < magazineLayouts.size(); i++) {

				Layout tmpLayout = magazineLayouts.get(i);
				// A magazine candidate only needs at least as many slots as there are filled
				// images; with 3 filled slots, magazine layouts of 2, 3 and 5 slots yield the 3-
				// and 5-slot ones.
				boolean isIn = tmpLayout.getNumberOfSlots() >= countImageFilledSlotFromCurrentLayout();

				/* shuffle 버튼 타입에 따라서 구분 */
				if (shuffleType == LayoutShuffleType.Basic && tmpLayout.getCategory() == Layout.LayoutCategory.Premium) {
					// Basic drops premium candidates, Premium keeps only premium ones, and ALL
					// applies no category filter.
					isIn = false;
				}
			    else if (shuffleType == LayoutShuffleType.Premium && !(tmpLayout.getCategory() == Layout.LayoutCategory.Premium)) {
                    isIn = false;
                }

				if(isIn) {
					layoutList.add(tmpLayout);
				}
			}

		} else {

			for (int i = 0; i < layouts.size(); i++) {

				Layout tmpLayout = layouts.get(i);

				// Regular targets take only layouts with exactly the same slot count that are
				// neither Collage nor Stitch; the target's own template passes this test too, so
				// it can appear in the pool.
				boolean isIn = tmpLayout.getNumberOfSlots() == targetLayout.getNumberOfSlots()
						&& tmpLayout.getType() != Layout.LayoutType.Collage
						&& tmpLayout.getType() != Layout.LayoutType.Stitch;

				/* shuffle 버튼 타입에 따라서 구분 */
				if (shuffleType == LayoutShuffleType.Basic && tmpLayout.getCategory() == Layout.LayoutCategory.Premium) {
					isIn = false;
				}
                else if (shuffleType == LayoutShuffleType.Premium && !(tmpLayout.getCategory() == Layout.LayoutCategory.Premium)) {
                    isIn = false;
                }

				if(isIn) {
					layoutList.add(tmpLayout);
				}
			}
		}

		return layoutList;
	}


    /**
     * Same pool test as isShuffleAvailable, except that a Magazine layout always reports true,
     * even with an empty pool.
     */
    public boolean isAdjustResetAvailable(Layout layout) {

        boolean result = false;

        /*
		 *	레이아웃 Shuffle이 있는 경우/가능한 경우
		 */

        if(layout.getType() == Layout.LayoutType.Collage || layout.getType() == Layout.LayoutType.Stitch) {
            return false;
        }

        ArrayList<Layout> shufflePool = getShufflePool(layout, LayoutShuffleType.ALL);

        // True when there are at least two candidates, or a single candidate that has variations
        // to draw from.
        if(shufflePool.size() > 1 ||
                (shufflePool.size() > 0 && shufflePool.get(0).getNumberOfVariations() > 0)) {
            result = true;
        } 

        // default in
        if(layout.getType() == Layout.LayoutType.Magazine) {
            result = true;
        }

        return result;
    }

    public boolean isShuffleAvailable(Layout targetLayout) {

		/*
		 *  COLLAGE, STITCH 레이아웃은 Shuffle 불가.
		 *	Shuffle 후보가 둘 이상이거나, 하나뿐이면 Variation이 있어야 가능.
		 */
        if(targetLayout.getType() == Layout.LayoutType.Collage || targetLayout.getType() == Layout.LayoutType.Stitch) {
            return false;
        }

        // Uses the ALL pool, so availability ignores the premium split of the shuffle buttons.
        ArrayList<Layout> shufflePool = getShufflePool(targetLayout, LayoutShuffleType.ALL);

        /* two or more in */
        if(shufflePool.size() > 1) {
            return true;
        } else if(shufflePool.size() == 1) {

            /* variation in */
            if(shufflePool.get(0).getNumberOfVariations() > 0) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }

	/**
	 * Index-based: layoutNumber is a position in the parsed list, and an out-of-range value
	 * throws.
	 */
	public Layout layoutAt(int layoutNumber) {
		return layouts.get(layoutNumber);
	}
	
	/**
	 * Linear search by getNumber(); returns null when no magazine layout carries that number.
	 */
	public Layout magazineLayoutOfNumber(int number){
		
		for (Layout magazineLayout: magazineLayouts) {
			if (magazineLayout.getNumber() == number) {
				return magazineLayout;
			}
		}
		
		return null;
	}

	public int numberOfLayout() {
		return layouts.size();
	}
	
	public int numberOfMagazineLayouts() {
		return magazineLayouts.size();
	}
	
	
	// Parses an XML asset. The stream is closed whether or not the parse succeeds.
	private static Document parseAssetXML(Context mContext, String fileName) throws Exception {
		AssetManager assetManger = mContext.getAssets();
		InputStream is = assetManger.open(fileName);
		try {
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return docBuilder.parse(is);
		} finally {
			is.close();
		}
	}
	
	/**
	 * Rebuilds layoutVariations from variation elements that carry layoutNumber, pivots and
	 * positions attributes. Any parse or number error is only printed, and entries added before
	 * the failure stay in the map.
	 */
	public void parseLayoutVariationXML(Context mContext, String fileName) {
		
		layoutVariations.clear();
		
		try {
			
			Document document = parseAssetXML(mContext, fileName);
			
			// parse XML from document
			document.getDocumentElement().normalize();
			NodeList variations = document.getElementsByTagName("variation");
			
			Node vi;
			
			for (int i = 0; i < variations.getLength(); i++) {
				
				vi = variations.item(i);
				
				if (vi.getNodeType() == Node.ELEMENT_NODE) {
					
					Element variation = (Element) vi;
					
					// get layoutNumber.
					int layoutNumber = Integer.valueOf(variation.getAttribute("layoutNumber"));
					
					// Several variation elements with the same layoutNumber are appended to one
					// shared list in file order.
					ArrayList<LayoutVariation> variationList = layoutVariations.get(layoutNumber);
					
					if (variationList == null) {
						variationList = new ArrayList<LayoutVariation>();
						layoutVariations.put(layoutNumber, variationList);
					}
					
					// get slotNumbers of pivots. (ex : 1 / 2 / 3)
					String pivotString = variation.getAttribute("pivots").replaceAll(" ", ""); // remove all of space
					String[] pivotStrings = pivotString.split("/");
					
					// get positions of pivots. (ex : {-0.15, -0.15} / {0.35, -0.15} / {0, -1})
					String posString = variation.getAttribute("positions").replaceAll(" ", ""); // remove all of space
					String[] posStrings = posString.split("/");
							
					LayoutVariation layoutVariation = new LayoutVariation();
					
					// Pivot j is paired with position j, so positions must have at least as many
					// "/"-separated entries as pivots; extra positions are ignored.
					for (int j = 0; j < pivotStrings.length; j++) {
						layoutVariation.addPivot(Integer.valueOf(pivotStrings[j]), 
								stringToPointF(posStrings[j]));
					}
					
					variationList.add(layoutVariation);
				} // if - variation
			} // for - variations
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	
	/**
	 * Replaces the regular layout list with one Layout per layout element; on an error it prints
	 * the stack trace and keeps whatever was added before it.
	 */
	public void parseLayoutXML(Context mContext, String fileName) {
		
		layouts.clear();
		
		try {
			
			Document document = parseAssetXML(mContext, fileName);
			
			// parse XML from document
			document.getDocumentElement().normalize();
			NodeList root = document.getElementsByTagName("layout");
			
			for (int i = 0; i < root.getLength(); i++) {
			
				Node r = root.item(i);
				
				if (r.getNodeType() == Node.ELEMENT_NODE) {
					
					layouts.add(new Layout(r));
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Fills magazineLayouts the same way parseLayoutXML fills the regular list.
	 */
	public void parseMagazineLayoutXML(Context mContext, String fileName) {
		
		magazineLayouts.clear();
		
		try {
			
			Document document = parseAssetXML(mContext, fileName);
			
			// parse XML from document
			document.getDocumentElement().normalize();
			NodeList root = document.getElementsByTagName("layout");
			
			for (int i = 0; i < root.getLength(); i++) {
			
				Node r = root.item(i);
				
				magazineLayouts.add(new Layout(r));
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}

    /**
     * Clears the selection and the cached number but keeps the parsed lists and
     * resetTargetLayoutNumber.
     */
    public void reset() {

        currentLayout = null;
        currentLayoutNumber = -1;
        currentMagazineLayoutNumber = -1;

        cachedLayoutNumber = -1;
    }


    public Layout selectLayout(int layoutNumber) {
		return selectLayout(layoutNumber, true);
	}
	
	/**
	 * Returns the existing object only when the same regular layout is reselected with
	 * keepSettings; a magazine current layout never matches, because currentLayout is shared with
	 * selectMagazineLayout.
	 */
	public Layout selectLayout(int layoutNumber, boolean keepSettings) {
		
		if (currentLayoutNumber == layoutNumber
				&& currentLayout != null
				&& currentLayout.getType() != Layout.LayoutType.Magazine
				&& keepSettings) {
			
			return currentLayout;
		}
		
		// A fresh Layout is built from the template at this index every time the early return is
		// not taken.
		Layout layout = new Layout(layouts.get(layoutNumber));
		
		// A zero precision in the layout falls back to 0.55 for the static SVGSmartPath.a_3.
		SVGSmartPath.a_3 = layout.getPathFlattenPrecision() != 0 ? 
				layout.getPathFlattenPrecision() : (float) 0.55;

        // Only the first matching branch runs, since each one leaves the block with break init, so
        // the order of the checks decides which defaults apply.
        init: {

            // keep the settings of the previous layout
            if (currentLayout != null
                    && keepSettings) {

                // With keepSettings and any prior layout, including a magazine one, the previous
                // background, ratio, roundness, spacing, margin, shadow and their defaults carry
                // over, and the type-based defaults below are skipped.
                layout.setBackgroundType(currentLayout.getBackgroundType());
                layout.setBackgroundInfo(currentLayout.getBackgroundInfo());
                layout.setBackgroundNumber(currentLayout.getBackgroundNumber());
                layout.setBackgroundDetail(currentLayout.getBackgroundDetail());

                layout.setRatio(currentLayout.getRatio());
                layout.setRoundness(currentLayout.getRoundness());
                layout.setBorderSpacing(currentLayout.getBorderSpacing());
                layout.setBorderMargin(currentLayout.getBorderMargin());
                layout.setShadowStrength(currentLayout.getShadowStrength());

                layout.setDefaultRoundness(currentLayout.getDefaultRoundness());
                layout.setDefaultBorderSpacing(currentLayout.getDefaultBorderSpacing());
                layout.setDefaultShadowStrength(currentLayout.getDefaultShadowStrength());
                layout.setDefaultBorderMargin(currentLayout.getDefaultBorderMargin());

                break init;
            }

            // COLLAGE
            if (layout.getType() == Layout.LayoutType.Collage) {
                // Collage starts with ratio 1.3333334 (getViewRect makes the height that multiple
                // of the width), a 0.2 margin and the second entry of the basic pattern list as a
                // pattern background.
                layout.setRatio(1.3333334f);
                layout.setBorderMargin(0.2f);
                layout.setBackgroundType(Layout.LayoutBGType.Pattern);
                layout.setBackgroundInfo(BitmapResourceManager.loadBitmapNonScale(BgIndexList.basic_bg_pattern_list[1]));

                layout.setDefaultBorderMargin(0.2f);

                break init;
            }

            // SHAPE without outside clipping
            if (layout.getType() == Layout.LayoutType.Shape && !layout.isOutsideClipped()) {

                // Unclipped shapes get a 0.2 border margin instead of spacing.
                layout.setBorderMargin(0.2f);
                layout.setDefaultBorderMargin(0.2f);

                break init;
            }

            // OTHERS
            layout.setBorderSpacing(0.2f);
            // Together with the line above, every remaining type, including outside-clipped
            // shapes, gets 0.2 border spacing as both value and default.
            layout.setDefaultBorderSpacing(0.2f);
        }
		
		// The number is recorded only after the new layout is built, so the early-return check
		// compares against the last completed selection.
		currentLayoutNumber = layoutNumber;
		currentLayout = layout;
		
		return currentLayout;
	}
	
	
	public Layout selectMagazineLayout(int layoutNumber) {
		return selectMagazineLayout(layoutNumber, true);
	}
	
	/**
	 * Here layoutNumber is a magazine layout's number, not an index; keepSettings only decides the
	 * early return, and no settings are carried over from the previous layout.
	 */
	public Layout selectMagazineLayout(int layoutNumber, boolean keepSettings) {
		
		if (currentMagazineLayoutNumber == layoutNumber
				&& currentLayout != null
				&& currentLayout.getType() == Layout.LayoutType.Magazine
				&& keepSettings) {
			return currentLayout;
		}
		
		currentLayout = new Layout(magazineLayoutOfNumber(layoutNumber));
		
		SVGSmartPath.a_3 = currentLayout.getPathFlattenPrecision() != 0 ? 
				currentLayout.getPathFlattenPrecision() : (float) 0.55;
		
		// currentLayoutNumber is left as it was, so it still names the last regular layout.
		currentMagazineLayoutNumber = layoutNumber;
		
		return currentLayout;
	}

    public void setCachedLayoutNumber(int cachedLayoutNumber) {
        this.cachedLayoutNumber = cachedLayoutNumber;
    }

    public void setCurrentLayoutAsResetTarget() {
        // Magazine layouts keep their number, matching the lookup in selectMagazineLayout; other
        // layouts store number minus one, so a layout numbered 5 gives 4, the kind of index
        // selectLayout and layoutAt take. A layout must be selected first.
        resetTargetLayoutNumber = currentLayout.getType() == Layout.LayoutType.Magazine ?
                currentLayout.getNumber() : currentLayout.getNumber() - 1;
    }
}
