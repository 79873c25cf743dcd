/*
 * Defines a fixed catalogue of 87 panel layouts. Each layout is a static array of MaskRegion, and
 * each region is built from four floats between 0 and 1 plus a boolean. AllLayouts lists every
 * layout in declaration order. There are no methods: all state is these static final arrays,
 * created once when the class initializes and then shared by every caller. If each region's floats
 * are read as opposite corners (first, second) and (third, fourth), most layouts tile the unit
 * square edge to edge, with neighbours repeating the same edge value. The last six layouts leave
 * part of the square uncovered.
 */
package unnamed;

/**
 * A collection of visual layout templates.
 * Each layout is defined by arrays of {@link MaskRegion} instances.
 **/
public final class PanelLayouts {

  /**
   * Two halves cut at 0.5 on the first axis. The shared edge 0.5 is the third argument of one
   * region and the first argument of the next; neighbouring regions meet this way throughout.
   */
  public static final MaskRegion[] SplitVertical =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.5f,1.0f,true),
      new MaskRegion(0.5f,0.0f,1.0f,1.0f,false)
    };

  /**
   * The cut of SplitVertical moved to the second axis: the second and fourth arguments split at
   * 0.5, while the first and third span 0 to 1.
   */
  public static final MaskRegion[] SplitHorizontal =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,0.5f,true),
      new MaskRegion(0.0f,0.5f,1.0f,1.0f,false)
    };

  /**
   * The 0 to 0.5 strip spans the whole second axis, and the 0.5 to 1 strip is halved at 0.5,
   * giving areas 0.5, 0.25 and 0.25.
   */
  public static final MaskRegion[] LeftTallRightStack =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.5f,1.0f,true),
      new MaskRegion(0.5f,0.0f,1.0f,0.5f,false),
      new MaskRegion(0.5f,0.5f,1.0f,1.0f,false)
    };

  /**
   * The full-length strip is listed last, so the true flag here goes with the (0,0)-(0.5,0.5)
   * quarter in slot 0, not with the largest region.
   */
  public static final MaskRegion[] LeftStackRightTall =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.5f,0.5f,true),
      new MaskRegion(0.0f,0.5f,0.5f,1.0f,false),
      new MaskRegion(0.5f,0.0f,1.0f,1.0f,false)
    };

  /**
   * Two quarters share the 0 to 0.5 band of the second axis and meet at 0.5 on the first axis;
   * slot 2 fills the whole 0.5 to 1 band.
   */
  public static final MaskRegion[] RightStackLeftTall =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.5f,0.5f,true),
      new MaskRegion(0.5f,0.0f,1.0f,0.5f,false),
      new MaskRegion(0.0f,0.5f,1.0f,1.0f,false)
    };

  /**
   * RightStackLeftTall flipped along the second axis: the full-width half takes the 0 to 0.5 band
   * and slot 0, and the two quarters split the 0.5 to 1 band.
   */
  public static final MaskRegion[] TopWideBottomStack =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,0.5f,true),
      new MaskRegion(0.0f,0.5f,0.5f,1.0f,false),
      new MaskRegion(0.5f,0.5f,1.0f,1.0f,false)
    };

  /**
   * Quarters ordered column by column: slots 0 and 1 share first-axis range 0 to 0.5, and slots 2
   * and 3 share 0.5 to 1.
   */
  public static final MaskRegion[] FourQuadrants =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.5f,0.5f,true),
      new MaskRegion(0.0f,0.5f,0.5f,1.0f,false),
      new MaskRegion(0.5f,0.0f,1.0f,0.5f,false),
      new MaskRegion(0.5f,0.5f,1.0f,1.0f,false)
    };

  /**
   * Java folds 1.0f/3 and 2.0f/3 to float constants at compile time. Neighbours repeat the same
   * expression, so a shared edge is the identical float on both sides. The trailing comma after
   * the last element adds no element, so the array still holds three regions.
   */
  public static final MaskRegion[] ThreeColumns =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f,false),
    };

  /**
   * The ThreeColumns cut applied to the second axis; here too the trailing comma adds no fourth
   * region.
   */
  public static final MaskRegion[] ThreeRows =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,false),
    };

  /**
   * A full-width band from 0 to 1/3, then the rest cut into three columns at 1/3 and 2/3; the
   * areas are 1/3 and then 2/9 for each column.
   */
  public static final MaskRegion[] TopWideBottomThirds =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,1.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,1.0f,false)
    };

  /**
   * The full-width band lies at 2/3 to 1 but stays in slot 0, and the three columns fill the 0 to
   * 2/3 band.
   */
  public static final MaskRegion[] BottomWideTopThirds =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,1.0f/3,2.0f/3,false),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,2.0f/3,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,2.0f/3,false)
    };

  /**
   * Slot 0 is the block from 1/3 to 1 on the first axis; the strip from 0 to 1/3 is cut into three
   * cells of area 1/9.
   */
  public static final MaskRegion[] LeftWideRightThirds =
    new MaskRegion[]
    {
      new MaskRegion(1.0f/3,0.0f,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,false),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false)
    };

  /**
   * Slot 0 is the block from 0 to 2/3 on the first axis; the three cells stack in the 2/3 to 1
   * strip, each 1/3 long.
   */
  public static final MaskRegion[] RightWideLeftThirds =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,2.0f/3,1.0f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Slot 0 is the full-width band from 0 to 2/3; the band from 2/3 to 1 holds three cells of 1/3 ×
   * 1/3 = 1/9.
   */
  public static final MaskRegion[] TopThirdsBottomWide =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,2.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Slot 0 is the larger band, 1/3 to 1 with area 2/3, and the three 1/9 cells fill the band
   * before it.
   */
  public static final MaskRegion[] BottomThirdsTopWide =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,1.0f/3,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,false),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false)
    };

  /**
   * A 2/3-area block from 1/3 to 1 in slot 0, then the 1/3 strip before it.
   */
  public static final MaskRegion[] LeftWideRightTall =
    new MaskRegion[]
    {
      new MaskRegion(1.0f/3,0.0f,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,false)
    };

  /**
   * The same 2/3 and 1/3 split as LeftWideRightTall, with the larger block starting at 0.
   */
  public static final MaskRegion[] LeftTwoThirdsRightTall =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,2.0f/3,1.0f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f,false)
    };

  /**
   * Split at 2/3 on the second axis, with the larger band listed first.
   */
  public static final MaskRegion[] TopWideBottomSplit =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Split at 1/3 on the second axis; the larger 1/3 to 1 band is again in slot 0.
   */
  public static final MaskRegion[] BottomWideTopSplit =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,1.0f/3,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/3,false)
    };

  /**
   * Areas are 4/9 for the block in slot 0, 3/9 for the full strip from 0 to 1/3, and 2/9 for the
   * strip under the block, which sum to 1.
   */
  public static final MaskRegion[] RightTwoThirdsLeftSplit =
    new MaskRegion[]
    {
      new MaskRegion(1.0f/3,0.0f,1.0f,2.0f/3,true),
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * The 2/3 × 2/3 block (0,1/3)-(2/3,1) comes first, then the full-width band 0 to 1/3, then the
   * strip beside the block: areas 4/9, 3/9 and 2/9.
   */
  public static final MaskRegion[] TopWideBottomSplitThirds =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,1.0f/3,2.0f/3,1.0f,true),
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,1.0f,false)
    };

  /**
   * The block (0,0)-(2/3,2/3) comes first, then the full-length strip from 2/3 to 1 on the first
   * axis, then the 2/3 × 1/3 strip under the block.
   */
  public static final MaskRegion[] TopLeftBlockLayout =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,2.0f/3,2.0f/3,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f,false),
      new MaskRegion(0.0f,2.0f/3,2.0f/3,1.0f,false)
    };

  /**
   * The same block as TopLeftBlockLayout, but the full-length strip runs along the first axis at
   * 2/3 to 1 on the second axis.
   */
  public static final MaskRegion[] TopRightBlockLayout =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,2.0f/3,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,2.0f/3,false)
    };

  /**
   * Slot 0 covers 1/3 to 1 with area 2/3, and the 0 to 1/3 band is halved into two 1/6 cells. Both
   * 0.5f here and 1.0f/2 elsewhere give exactly the same float.
   */
  public static final MaskRegion[] TopWideBottomPair =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,1.0f/3,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,0.5f,1.0f/3,false),
      new MaskRegion(0.5f,0.0f,1.0f,1.0f/3,false)
    };

  /**
   * TopWideBottomPair mirrored on the second axis: the 0 to 2/3 band comes first, then two 1/6
   * cells split at 0.5.
   */
  public static final MaskRegion[] BottomWidePair =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,0.5f,1.0f,false),
      new MaskRegion(0.5f,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * A 3 × 3 grid of 1/9 cells listed band by band: slots 0 to 2 share second-axis range 0 to 1/3,
   * slots 3 to 5 share 1/3 to 2/3, and slots 6 to 8 share 2/3 to 1. Only slot 0 is true.
   */
  public static final MaskRegion[] NineGrid =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,2.0f/3,false),
      new MaskRegion(1.0f/3,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,2.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Slots 0 to 5 match those of NineGrid; the last band is one full-width region, so 6 × 1/9 + 1/3
   * = 1.
   */
  public static final MaskRegion[] SevenCellGrid =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,2.0f/3,false),
      new MaskRegion(1.0f/3,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Slot 0 is the full-length strip from 0 to 1/3; the rest is cut into three rows of area 2/9
   * each.
   */
  public static final MaskRegion[] FourColumnRightWide =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(1.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(1.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Slot 0 sits at the far end, 2/3 to 1 on the first axis, and the three 2/3-wide rows fill 0 to
   * 2/3.
   */
  public static final MaskRegion[] LeftTallFourStack =
    new MaskRegion[]
    {
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,2.0f/3,1.0f/3,false),
      new MaskRegion(0.0f,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,2.0f/3,1.0f,false)
    };

  /**
   * Two bands split at 0.5: the first band is cut at 1/3, giving widths 1/3 and 2/3, and the
   * second at 2/3, giving widths 2/3 and 1/3.
   */
  public static final MaskRegion[] HalfTopFourCell =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,0.5f,true),
      new MaskRegion(1.0f/3,0.0f,1.0f,0.5f,false),
      new MaskRegion(0.0f,0.5f,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.5f,1.0f,1.0f,false)
    };

  /**
   * HalfTopFourCell with the cuts swapped: at 2/3 in the first band and at 1/3 in the second.
   */
  public static final MaskRegion[] HalfBottomFourCell =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,2.0f/3,0.5f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,0.5f,false),
      new MaskRegion(0.0f,0.5f,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,0.5f,1.0f,1.0f,false)
    };

  /**
   * The 4/9 block (1/3,1/3)-(1,1) comes first, then the 1/9 corner cell and two 2/9 strips: 4/9 +
   * 1/9 + 2/9 + 2/9 = 1.
   */
  public static final MaskRegion[] CornerTripleLayout =
    new MaskRegion[]
    {
      new MaskRegion(1.0f/3,1.0f/3,1.0f,1.0f,true),
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,false),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,0.0f,1.0f,1.0f/3,false)
    };

  /**
   * Slot 0 is the block (1/3,0)-(1,2/3); the corner cell (0,2/3)-(1/3,1) is listed before the
   * strip (0,0)-(1/3,2/3) that lies above it.
   */
  public static final MaskRegion[] LeftTallRightTriple =
    new MaskRegion[]
    {
      new MaskRegion(1.0f/3,0.0f,1.0f,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(0.0f,0.0f,1.0f/3,2.0f/3,false),
      new MaskRegion(1.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Single cuts at 2/3 on both axes give areas 4/9, 2/9, 2/9 and 1/9, in slot order.
   */
  public static final MaskRegion[] FourBlockGrid =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,2.0f/3,2.0f/3,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Slots 1 and 2 split the 0 to 1/3 band at 2/3, and slot 3 is the 1/3 × 2/3 strip beside the
   * block in slot 0.
   */
  public static final MaskRegion[] TopWideBottomTriple =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,1.0f/3,2.0f/3,1.0f,true),
      new MaskRegion(0.0f,0.0f,2.0f/3,1.0f/3,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,1.0f,false)
    };

  /**
   * Columns are cut at 1/3 and 2/3, and only the middle column is halved at 0.5, giving areas 1/3,
   * 1/6, 1/6 and 1/3.
   */
  public static final MaskRegion[] LeftTallRightSplitThirds =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,0.5f,false),
      new MaskRegion(1.0f/3,0.5f,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f,false)
    };

  /**
   * The edges 0.2555555, 0.511111 and 0.7666665 give three columns 0.2555555 wide and a last
   * column 1 − 0.7666665 = 0.2333335 wide.
   */
  public static final MaskRegion[] FourEqualColumns =
    new MaskRegion[]
    {
      new MaskRegion(0.0f            ,0.0f,0.2555555f,1.0f,true),
      new MaskRegion(0.2555555f      ,0.0f,0.511111f,1.0f,false),
      new MaskRegion(0.511111f       ,0.0f,0.7666665f,1.0f,false),
      new MaskRegion(0.7666665f      ,0.0f,1.0f,1.0f,false)
    };

  /**
   * Two full-length columns 1/3 wide, then the 2/3 to 1 column cut into three 1/9 cells.
   */
  public static final MaskRegion[] FiveCellMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Two full-width bands 1/3 long, then the last band cut into three 1/9 cells.
   */
  public static final MaskRegion[] FiveCellBottomRow =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,2.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Both outer columns span the full second axis; the middle column holds the three 1/9 cells, and
   * the far column is last in slot 4.
   */
  public static final MaskRegion[] LeftTallFiveCell =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,false),
      new MaskRegion(1.0f/3,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(1.0f/3,2.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f,false)
    };

  /**
   * The only layout with slot 0 false: slots 0 to 2 are the 1/9 cells of the first band, and the
   * true flag is on slot 3, the half (0,1/3)-(1/2,2/3).
   */
  public static final MaskRegion[] BottomHalfSixCell =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,false),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(0.0f,1.0f/3,1.0f/2,2.0f/3,true),
      new MaskRegion(1.0f/2,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * The first column is whole, the second is halved, and the third is cut into thirds, so 1 + 2 +
   * 3 = 6 regions.
   */
  public static final MaskRegion[] SixCellMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/2,false),
      new MaskRegion(1.0f/3,1.0f/2,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Two rows split at 1/2, each cut at 0.2555555, 1/2 and 0.7444444, giving widths 0.2555555,
   * 0.2444445, 0.2444444 and 0.2555556. Slots 0 and 4, which start each row, are true.
   */
  public static final MaskRegion[] EightCellGrid =
    new MaskRegion[]
    {
      new MaskRegion(0.0f              ,0.0f,0.2555555f,1.0f/2,true),
      new MaskRegion(0.2555555f        ,0.0f,1.0f/2,1.0f/2,false),
      new MaskRegion(1.0f/2            ,0.0f,0.7444444f,1.0f/2,false),
      new MaskRegion(0.7444444f        ,0.0f,1.0f,1.0f/2,false),
      new MaskRegion(0.0f              ,1.0f/2,0.2555555f,1.0f,true),
      new MaskRegion(0.2555555f        ,1.0f/2,1.0f/2,1.0f,false),
      new MaskRegion(1.0f/2            ,1.0f/2,0.7444444f,1.0f,false),
      new MaskRegion(0.7444444f        ,1.0f/2,1.0f,1.0f,false)
    };

  /**
   * EightCellGrid transposed: two columns, each cut at 0.2555555, 1/2 and 0.7444444 on the second
   * axis, with slots 0 and 4 true.
   */
  public static final MaskRegion[] TwoColumnFourEach =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/2,0.2555555f,true),
      new MaskRegion(0.0f,0.2555555f,1.0f/2,1.0f/2,false),
      new MaskRegion(0.0f,1.0f/2,1.0f/2,0.7444444f,false),
      new MaskRegion(0.0f,0.7444444f,1.0f/2,1.0f,false),
      new MaskRegion(1.0f/2,0.0f,1.0f,0.2555555f,true),
      new MaskRegion(1.0f/2,0.2555555f,1.0f,1.0f/2,false),
      new MaskRegion(1.0f/2,1.0f/2,1.0f,0.7444444f,false),
      new MaskRegion(1.0f/2,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * A full-width half from 0 to 1/2, then three 1/6 cells in the second half.
   */
  public static final MaskRegion[] TopWideBottomFour =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/2,true),
      new MaskRegion(0.0f,1.0f/2,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,1.0f/2,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,1.0f/2,1.0f,1.0f,false)
    };

  /**
   * Single cuts at 1/3 on both axes. Slots 0 and 1 are both true, with areas 1/9 and 2/9; slots 2
   * and 3 have areas 2/9 and 4/9.
   */
  public static final MaskRegion[] FourCornerMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(1.0f/3,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,1.0f/3,1.0f,1.0f,false)
    };

  /**
   * After the full-width first band, two 1/9 cells stack from 0 to 1/3 on the first axis beside
   * the 4/9 block in slot 3; slots 0 and 1 are true.
   */
  public static final MaskRegion[] ThreeRowMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,1.0f/3,1.0f,1.0f,false)
    };

  /**
   * Bands are cut at 0.2555555 and 0.7444445, and the middle band, about 0.4889 long, is halved at
   * 1/2; slots 0 and 1 are true.
   */
  public static final MaskRegion[] FourRowMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,0.2555555f,true),
      new MaskRegion(0.0f,0.2555555f,1.0f/2,0.7444445f,true),
      new MaskRegion(1.0f/2,0.2555555f,1.0f,0.7444445f,false),
      new MaskRegion(0.0f,0.7444445f,1.0f,1.0f,false)
    };

  /**
   * Edges at 0.2555555, 2.0f/4 (exactly 0.5) and 0.74444443 give band lengths of about 0.2556,
   * 0.2444, 0.2444 and 0.2556.
   */
  public static final MaskRegion[] FourRowStack =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,0.2555555f,true),
      new MaskRegion(0.0f,0.2555555f,1.0f,2.0f/4,false),
      new MaskRegion(0.0f,2.0f/4,1.0f,0.74444443f,false),
      new MaskRegion(0.0f,0.74444443f,1.0f,1.0f,false)
    };

  /**
   * The 0 to 0.7 band is split at 0.7 into two true cells of area 0.49 and 0.21, and the 0.3 band
   * is cut into thirds of area 0.1 each.
   */
  public static final MaskRegion[] TopSevenBottomFive =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.7f,0.7f,true),
      new MaskRegion(0.7f,0.0f,1.0f,0.7f,true),
      new MaskRegion(0.0f                 ,0.7f,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3                 ,0.7f,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3                 ,0.7f,1.0f,1.0f,false)
    };

  /**
   * Slot 0 is the full-length 0 to 0.7 column; the 0.7 to 1 column uses the FourRowStack edges for
   * its four cells. Slots 0 and 1 are true.
   */
  public static final MaskRegion[] RightSevenLeftFive =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.7f,1.0f,true),
      new MaskRegion(0.7f,0.0f,1.0f,0.2555555f,true),
      new MaskRegion(0.7f,0.2555555f,1.0f,2.0f/4,false),
      new MaskRegion(0.7f,2.0f/4,1.0f,0.74444443f,false),
      new MaskRegion(0.7f,0.74444443f,1.0f,1.0f,false)
    };

  /**
   * Cut at 0.6 on both axes, with 0.6f/2 = 0.3 splitting the two side strips; the areas are 0.36,
   * 0.12, 0.12, 0.12 and 0.28, summing to 1.
   */
  public static final MaskRegion[] SixTenthsCross =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.6f,0.6f,true),
      new MaskRegion(0.6f,0.0f,1.0f,0.6f/2,true),
      new MaskRegion(0.6f,0.6f/2,1.0f,0.6f,false),
      new MaskRegion(0.0f                 ,0.6f,0.6f/2,1.0f,false),
      new MaskRegion(0.6f/2                 ,0.6f,1.0f,1.0f,false)
    };

  /**
   * The 0 to 0.3 strip is split at 0.6 into two true cells of area 0.18 and 0.12; beside it, the 0
   * to 0.4 band is cut at 2/3, and (0.3,0.4)-(1,1) has area 0.42.
   */
  public static final MaskRegion[] SixTenthsPair =
    new MaskRegion[]
    {
      new MaskRegion(0.0f                 ,0.0f,0.6f/2,0.6f,true),
      new MaskRegion(0.0f                 ,0.6f,0.6f/2,1.0f,true),
      new MaskRegion(0.6f/2                 ,0.0f,2.0f/3,0.4f,false),
      new MaskRegion(2.0f/3                 ,0.0f,1.0f,0.4f,false),
      new MaskRegion(0.6f/2                 ,0.4f,1.0f,1.0f,false)
    };

  /**
   * Full-width bands at 0 to 1/3 and 2/3 to 1 enclose a middle band of three 1/9 cells; slots 0
   * and 1 are true.
   */
  public static final MaskRegion[] FiveCellTopStack =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,2.0f/3,true),
      new MaskRegion(1.0f/3,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Decimal tenths mix with thirds. The areas are 0.18, about 0.2667, 0.21, about 0.11 and about
   * 0.2333, and the 2/3 edges of slots 1, 3 and 4 line up.
   */
  public static final MaskRegion[] SixTenthsTriple =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.3f,0.6f,true),
      new MaskRegion(0.0f,0.6f,2.0f/3,1.0f,true),
      new MaskRegion(0.3f,0.0f,1.0f,0.3f,false),
      new MaskRegion(0.3f,0.3f,2.0f/3,0.6f,false),
      new MaskRegion(2.0f/3,0.3f,1.0f,1.0f,false)
    };

  /**
   * The cut moves from 0.3 in the first band to 1/2 below it, so the true slots have areas 0.1 and
   * 1/3. The other half, from 1/2 to 1, is split at 2/3.
   */
  public static final MaskRegion[] ThreeThirdsMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.3f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f/2,1.0f,true),
      new MaskRegion(0.3f,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(1.0f/2,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(1.0f/2,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * The outer columns are cut into thirds and the middle column is halved; slots 0, 1, 5 and 6 are
   * true.
   */
  public static final MaskRegion[] EightCellMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/2,false),
      new MaskRegion(1.0f/3,1.0f/2,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,true),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * Slots 0 to 3 make a 2 × 2 grid of 0.3 cells, slot 4 is the 0.6 × 0.4 band, and slots 5 to 7
   * split the 0.6 to 1 column into thirds: 0.36 + 0.24 + 0.4 = 1.
   */
  public static final MaskRegion[] EightCellSixTenths =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.3f,0.3f,true),
      new MaskRegion(0.0f,0.3f,0.3f,0.6f,true),
      new MaskRegion(0.3f,0.0f,0.6f,0.3f,false),
      new MaskRegion(0.3f,0.3f,0.6f,0.6f,false),
      new MaskRegion(0.0f,0.6f,0.6f,1.0f,false),
      new MaskRegion(0.6f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.6f,1.0f/3,1.0f,2.0f/3,true),
      new MaskRegion(0.6f,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * The middle band, from 0.2555555 to 0.7444444, is halved. The outer bands are cut at 0.4 and
   * 0.7 in the first and at 0.3 and 0.6 in the last.
   */
  public static final MaskRegion[] EightCellWideBottom =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.4f,0.2555555f,true),
      new MaskRegion(0.4f,0.0f,0.7f,0.2555555f,true),
      new MaskRegion(0.7f,0.0f,1.0f,0.2555555f,false),
      new MaskRegion(0.0f                 ,0.2555555f,1.0f/2,0.7444444f,false),
      new MaskRegion(1.0f/2                 ,0.2555555f,1.0f,0.7444444f,false),
      new MaskRegion(0.0f,0.7444444f,0.3f,1.0f,true),
      new MaskRegion(0.3f,0.7444444f,0.6f,1.0f,true),
      new MaskRegion(0.6f,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * The last band is cut at 0.2555555, 1/2 and 0.7555555, giving widths 0.2555555, 0.2444445,
   * 0.2555555 and 0.2444445.
   */
  public static final MaskRegion[] NineCellWideBottom =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,0.2555555f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,0.2555555f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,0.2555555f,false),
      new MaskRegion(0.0f                 ,0.2555555f,1.0f/2,0.7444444f,false),
      new MaskRegion(1.0f/2                 ,0.2555555f,1.0f,0.7444444f,false),
      new MaskRegion(0.0f,0.7444444f,0.2555555f,1.0f,true),
      new MaskRegion(0.2555555f,0.7444444f,1.0f/2,1.0f,true),
      new MaskRegion(1.0f/2                 ,0.7444444f,0.7555555f,1.0f,false),
      new MaskRegion(0.7555555f,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * The middle band holds a 0.6-wide cell and a column cut at 0.4222222 and 0.5888888, giving
   * lengths of about 0.1667, 0.1667 and 0.1556; slots 0, 1, 5 and 6 are true.
   */
  public static final MaskRegion[] NineCellMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/2,0.2555555f,true),
      new MaskRegion(1.0f/2,0.0f,1.0f,0.2555555f,true),
      new MaskRegion(0.0f,0.2555555f,0.6f,0.7444444f,false),
      new MaskRegion(0.6f,0.2555555f,1.0f,0.4222222f,false),
      new MaskRegion(0.6f,0.4222222f,1.0f,0.5888888f,false),
      new MaskRegion(0.6f,0.5888888f,1.0f,0.7444444f,true),
      new MaskRegion(0.0f,0.7444444f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.7444444f,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * Blank lines group the bands. The middle band is split at 0.3, and each side is halved at 1/2
   * on the second axis.
   */
  public static final MaskRegion[] NineCellSplit =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,0.2555555f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,0.2555555f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,0.2555555f,false),

      new MaskRegion(0.0f,0.2555555f,0.3f,1.0f/2,false),
      new MaskRegion(0.0f,1.0f/2,0.3f,0.7444444f,false),
      new MaskRegion(0.3f,0.2555555f,1.0f,1.0f/2,true),
      new MaskRegion(0.3f,1.0f/2,1.0f,0.7444444f,true),

      new MaskRegion(0.0f,0.7444444f,1.0f/2,1.0f,false),
      new MaskRegion(1.0f/2,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * The block (0,0)-(2/3,1/2) has a strip beside it that is split at 0.2555555; the two bands
   * below are each cut into thirds.
   */
  public static final MaskRegion[] NineCellRightTall =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,2.0f/3,1.0f/2,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,0.2555555f,true),
      new MaskRegion(2.0f/3,0.2555555f,1.0f,1.0f/2,false),

      new MaskRegion(0.0f,1.0f/2,1.0f/3,0.7444444f,false),
      new MaskRegion(1.0f/3,1.0f/2,2.0f/3,0.7444444f,false),
      new MaskRegion(2.0f/3,1.0f/2,1.0f,0.7444444f,true),

      new MaskRegion(0.0f,0.7444444f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.7444444f,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * Each side has its own break points: 0.3777777 in the 2/3 to 1 column, 0.6444444 in the 0 to
   * 0.2555555 column, and 0.6333333 in the last band.
   */
  public static final MaskRegion[] NineCellLeftTall =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,0.2555555f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,0.2555555f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,0.3777777f,false),
      new MaskRegion(2.0f/3,0.3777777f,1.0f,0.7444444f,false),
      new MaskRegion(0.0f,0.2555555f,0.2555555f,0.6444444f,false),
      new MaskRegion(0.0f,0.6444444f,0.2555555f,1.0f,false),
      new MaskRegion(0.2555555f,0.2555555f,2.0f/3,0.7444444f,true),
      new MaskRegion(0.2555555f,0.7444444f,0.6333333f,1.0f,true),
      new MaskRegion(0.6333333f,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * Slot 0 runs from 0 to 3.0f/5 = 0.6; beside it, two rows meet at 3.0f/10 = 0.3, and the band
   * from 0.6 to 1 is cut at 0.3.
   */
  public static final MaskRegion[] NineCellGridMixed =
    new MaskRegion[]
    {
      new MaskRegion(0.0f                 ,0.0f,0.2555555f,3.0f/5,true),
      new MaskRegion(0.2555555f,0.0f,1.0f/2,3.0f/10        ,true),
      new MaskRegion(1.0f/2         ,0.0f,0.7444445f,3.0f/10        ,false),
      new MaskRegion(0.7444445f,0.0f,1.0f,3.0f/10        ,false),
      new MaskRegion(0.2555555f,3.0f/10        ,1.0f/2,3.0f/5,false),
      new MaskRegion(1.0f/2         ,3.0f/10        ,0.7444444f,3.0f/5,false),
      new MaskRegion(0.7444444f,3.0f/10        ,1.0f,3.0f/5,true),
      new MaskRegion(0.0f                 ,3.0f/5      ,0.3f,1.0f,true),
      new MaskRegion(0.3f,3.0f/5      ,1.0f,1.0f,false)
    };

  /**
   * Both axes are cut at 0.2555555 and 0.7444444, so the outer strips are 0.2555555 long and the
   * middle ones 0.4888889; slots 0, 1, 5 and 6 are true.
   */
  public static final MaskRegion[] NineCellEqual =
    new MaskRegion[]
    {
      new MaskRegion(0.0f                 ,0.0f,0.2555555f,0.2555555f,true),
      new MaskRegion(0.2555555f,0.0f,0.7444444f,0.2555555f,true),
      new MaskRegion(0.7444444f,0.0f,1.0f,0.2555555f,false),
      new MaskRegion(0.0f                 ,0.2555555f,0.2555555f,0.7444444f,false),
      new MaskRegion(0.2555555f,0.2555555f,0.7444444f,0.7444444f,false),
      new MaskRegion(0.7444444f,0.2555555f,1.0f,0.7444444f,true),
      new MaskRegion(0.0f                 ,0.7444444f,0.2555555f,1.0f,true),
      new MaskRegion(0.2555555f,0.7444444f,0.7444444f,1.0f,false),
      new MaskRegion(0.7444444f,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * A first band of thirds, then three bands at 1/2 and 0.7444444, each halved; slots 0, 1, 5 and
   * 6 are true.
   */
  public static final MaskRegion[] NineCellCentered =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,0.2555555f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,0.2555555f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,0.2555555f,false),
      new MaskRegion(0.0f                 ,0.2555555f,1.0f/2,1.0f/2,false),
      new MaskRegion(1.0f/2                 ,0.2555555f,1.0f,1.0f/2,false),
      new MaskRegion(0.0f                 ,1.0f/2,1.0f/2,0.7444444f,true),
      new MaskRegion(1.0f/2                 ,1.0f/2,1.0f,0.7444444f,true),
      new MaskRegion(0.0f                 ,0.7444444f,1.0f/2,1.0f,false),
      new MaskRegion(1.0f/2                 ,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * Holds eight regions. The 0.6-wide column splits at 0.3722222, half of 0.7444444. 3.0f/5 and
   * 0.6f are the same float.
   */
  public static final MaskRegion[] NineCellSixTenths =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.6f,0.3722222f,true),
      new MaskRegion(0.0f,0.3722222f,3.0f/5,0.7444444f,true),
      new MaskRegion(0.0f,0.7444444f,0.3f,1.0f,false),
      new MaskRegion(0.3f,0.7444444f,3.0f/5,1.0f,false),
      new MaskRegion(0.6f,0.0f,1.0f,0.2555555f,false),
      new MaskRegion(0.6f,0.2555555f,1.0f,1.0f/2,true),
      new MaskRegion(0.6f,1.0f/2,1.0f,0.7444444f,true),
      new MaskRegion(0.6f,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * The outer bands are cut into thirds, and the two middle bands, which meet at 1/2, run full
   * width.
   */
  public static final MaskRegion[] EightCellTopWide =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,0.2555555f,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,0.2555555f,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,0.2555555f,false),
      new MaskRegion(0.0f                 ,0.2555555f,1.0f,1.0f/2,false),
      new MaskRegion(0.0f                 ,1.0f/2,1.0f,0.7444444f,false),
      new MaskRegion(0.0f,0.7444444f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.7444444f,2.0f/3,1.0f,true),
      new MaskRegion(2.0f/3,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * The middle band is split at 2/3 into regions of area 2/9 and 1/9; slots 0, 1, 5 and 6 are
   * true.
   */
  public static final MaskRegion[] EightCellBorder =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(0.0f                 ,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(2.0f/3                 ,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,2.0f/3,2.0f/3,1.0f,true),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,false)
    };

  /**
   * The first half is split at 0.6 into two true cells, and the two bands after it are each cut
   * into thirds.
   */
  public static final MaskRegion[] EightCellSplitBottom =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.6f,1.0f/2,true),
      new MaskRegion(0.6f,0.0f,1.0f,1.0f/2,true),
      new MaskRegion(0.0f,1.0f/2,1.0f/3,0.7444444f,false),
      new MaskRegion(1.0f/3,1.0f/2,2.0f/3,0.7444444f,false),
      new MaskRegion(2.0f/3,1.0f/2,1.0f,0.7444444f,false),
      new MaskRegion(0.0f,0.7444444f,1.0f/3,1.0f,true),
      new MaskRegion(1.0f/3,0.7444444f,2.0f/3,1.0f,true),
      new MaskRegion(2.0f/3,0.7444444f,1.0f,1.0f,false)
    };

  /**
   * The strip beside the block in slot 0 is halved at 1/3; the last cell of the final band of
   * thirds, slot 5, is true.
   */
  public static final MaskRegion[] SixCellRightSplit =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.6f,2.0f/3,true),
      new MaskRegion(0.6f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.6f,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f                 ,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3                 ,2.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,2.0f/3,1.0f,1.0f,true)
    };

  /**
   * The 0.6-wide column has four cells, and the 0.6 to 1 column splits at 0.7444444; slots 0, 1
   * and 5 are true.
   */
  public static final MaskRegion[] SixCellLeftSplit =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.6f,0.2555555f,true),
      new MaskRegion(0.0f,0.2555555f,0.6f,1.0f/2,true),
      new MaskRegion(0.0f,1.0f/2,0.6f,0.7444444f,false),
      new MaskRegion(0.0f,0.7444444f,0.6f,1.0f,false),
      new MaskRegion(0.6f,0.0f,1.0f,0.7444444f,false),
      new MaskRegion(0.6f,0.7444444f,1.0f,1.0f,true)
    };

  /**
   * The first band is halved, the middle band is cut into thirds, and the last band is whole;
   * slots 0, 1 and 5 are true.
   */
  public static final MaskRegion[] SixCellTopSplit =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/2,1.0f/3,true),
      new MaskRegion(1.0f/2,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,1.0f/3,2.0f/3,false),
      new MaskRegion(1.0f/3,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(2.0f/3,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,1.0f,1.0f,true)
    };

  /**
   * The two halves of the first axis break at different points: at 3.0f/5 with a cut at 0.2555555,
   * and at 0.4 with a cut at 0.7444444.
   */
  public static final MaskRegion[] SixCellMixedBottom =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/2,3.0f/5,true),
      new MaskRegion(1.0f/2,0.0f,0.7444444f,0.4f,true),
      new MaskRegion(0.7444444f,0.0f,1.0f,0.4f,false),
      new MaskRegion(0.0f,3.0f/5,0.2555555f,1.0f,false),
      new MaskRegion(0.2555555f,3.0f/5,1.0f/2,1.0f,false),
      new MaskRegion(1.0f/2                 ,0.4f,1.0f,1.0f,true)
    };

  /**
   * The outer bands are cut at 0.7 and the middle band at 0.3; slots 0, 1 and 5 are true.
   */
  public static final MaskRegion[] SixCellWideTop =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.7f,1.0f/3,true),
      new MaskRegion(0.7f,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,0.3f,2.0f/3,false),
      new MaskRegion(0.3f,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f                 ,2.0f/3,0.7f,1.0f,false),
      new MaskRegion(0.7f,2.0f/3,1.0f,1.0f,true)
    };

  /**
   * The 0 to 1/3 column is cut into thirds; the rest is halved at 1/2, and its second half is
   * split at 2/3.
   */
  public static final MaskRegion[] SixCellTallLeft =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(0.0f                 ,1.0f/3,1.0f/3,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3,0.0f,1.0f,1.0f/2,false),
      new MaskRegion(1.0f/3,1.0f/2,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3,1.0f/2,1.0f,1.0f,true)
    };

  /**
   * Thirds in both outer bands surround a full-width middle band; true flags sit on slots 0, 1, 5
   * and 6.
   */
  public static final MaskRegion[] SevenCellCorner =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,true),
      new MaskRegion(2.0f/3,0.0f,1.0f,1.0f/3,false),
      new MaskRegion(0.0f                 ,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f                 ,2.0f/3,1.0f/3,1.0f,false),
      new MaskRegion(1.0f/3                 ,2.0f/3,2.0f/3,1.0f,true),
      new MaskRegion(2.0f/3                 ,2.0f/3,1.0f,1.0f,true)
    };

  /**
   * The 0.6-wide column is cut into thirds, and the 0.6 to 1 column into four using the 0.2555555,
   * 1/2 and 0.7444444 edges.
   */
  public static final MaskRegion[] SevenCellTallRight =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.6f,1.0f/3,true),
      new MaskRegion(0.0f                 ,1.0f/3,0.6f,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,0.6f,1.0f,false),
      new MaskRegion(0.6f,0.0f,1.0f,0.2555555f,false),
      new MaskRegion(0.6f,0.2555555f,1.0f,1.0f/2,false),
      new MaskRegion(0.6f                 ,1.0f/2,1.0f,0.7444444f,true),
      new MaskRegion(0.6f                 ,0.7444444f,1.0f,1.0f,true)
    };

  /**
   * The first band splits into 1/9 and 2/9, the middle band into thirds, and the last into 2/9 and
   * 1/9; slots 0, 1 and 6 are true.
   */
  public static final MaskRegion[] SevenCellCenter =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,1.0f/3,1.0f/3,true),
      new MaskRegion(1.0f/3,0.0f,1.0f,1.0f/3,true),
      new MaskRegion(0.0f                 ,1.0f/3,1.0f/3,2.0f/3,false),
      new MaskRegion(1.0f/3                 ,1.0f/3,2.0f/3,2.0f/3,false),
      new MaskRegion(2.0f/3                 ,1.0f/3,1.0f,2.0f/3,false),
      new MaskRegion(0.0f,2.0f/3,2.0f/3,1.0f,false),
      new MaskRegion(2.0f/3                 ,2.0f/3,1.0f,1.0f,true)
    };

  /**
   * The edge 0.6177777 is used on both axes, dividing the area beside the first column into cells
   * about 0.3622 and 0.3822 wide.
   */
  public static final MaskRegion[] SevenCellMixedTall =
    new MaskRegion[]
    {
      new MaskRegion(0.0f,0.0f,0.2555555f,1.0f/3,true),
      new MaskRegion(0.0f,1.0f/3,0.2555555f,2.0f/3,true),
      new MaskRegion(0.0f,2.0f/3,0.2555555f,1.0f,false),
      new MaskRegion(0.2555555f,0.0f,0.6177777f,0.6177777f,false),
      new MaskRegion(0.6177777f,0.0f,1.0f,0.6177777f,false),
      new MaskRegion(0.2555555f,0.6177777f,1.0f/2,1.0f,false),
      new MaskRegion(1.0f/2                 ,0.6177777f,1.0f,1.0f,true)
    };

  /**
   * A 0.1 margin on every side leaves 0.8 × 0.8 = 0.64 of the square covered.
   */
  public static final MaskRegion[] SingleInset =
    new MaskRegion[]
    {
      new MaskRegion(0.1f,0.1f,0.9f,0.9f,true)
    };

  /**
   * Two 0.4 × 0.37 regions meet at 0.5; both lie between 0.33 and 0.7 on the second axis and both
   * are true.
   */
  public static final MaskRegion[] TwoInsetPanels =
    new MaskRegion[]
    {
      new MaskRegion(0.1f,0.33f,0.5f,0.7f,true),
      new MaskRegion(0.5f,0.33f,0.9f,0.7f,true)
    };

  /**
   * Two 0.6 × 0.4 regions span 0.2 to 0.8 on the first axis and meet at 0.5 on the second.
   */
  public static final MaskRegion[] TwoInsetStacked =
    new MaskRegion[]
    {
      new MaskRegion(0.2f,0.1f,0.8f,0.5f,true),
      new MaskRegion(0.2f,0.5f,0.8f,0.9f,true)
    };

  /**
   * Each region is about 0.2444 wide, and they start at 0.07, 0.2 and 0.3 on the second axis; the
   * gaps on the first axis are about 0.022 and 0.044.
   */
  public static final MaskRegion[] ThreeStaggeredPanels =
    new MaskRegion[]
    {
      new MaskRegion(0.1f,0.07f,0.34444445f,0.7333f,true),
      new MaskRegion(0.36666667f,0.2f,0.6111111f,0.8666f,true),
      new MaskRegion(0.6555555f,0.3f,0.9f,0.9666f,true)
    };

  /**
   * Rows about 0.244 long start at 0.1, 0.25 and 0.4 on the first axis, with widths 0.6, 0.6 and
   * 0.55.
   */
  public static final MaskRegion[] ThreeStaggeredRows =
    new MaskRegion[]
    {
      new MaskRegion(0.1f,0.09f,0.7f,0.33333334f,true),
      new MaskRegion(0.25f,0.36666667f,0.85f,0.6111111f,true),
      new MaskRegion(0.4f,0.6555555f,0.95f,0.9f,true)
    };

  /**
   * Three 1/9 cells stack in the 1/3 to 2/3 strip, so two thirds of the square stay uncovered.
   */
  public static final MaskRegion[] ThreeCenteredStack =
    new MaskRegion[]
    {
      new MaskRegion(1.0f/3,0.0f,2.0f/3,1.0f/3,true),
      new MaskRegion(1.0f/3,1.0f/3,2.0f/3,2.0f/3,true),
      new MaskRegion(1.0f/3,2.0f/3,2.0f/3,1.0f,true)
    };

  /**
   * Lists all 87 layouts in declaration order, from SplitVertical at index 0 to ThreeCenteredStack
   * at index 86. It holds the same array objects, so a write into a field's slots is seen through
   * this array too. It must stay after the layouts it names, because a simple-name forward
   * reference in a static initializer does not compile.
   */
  public static final MaskRegion[][] AllLayouts =
    new MaskRegion[][]
    {
      SplitVertical,
      SplitHorizontal,
      LeftTallRightStack,
      LeftStackRightTall,
      RightStackLeftTall,
      TopWideBottomStack,
      FourQuadrants,
      ThreeColumns,
      ThreeRows,
      TopWideBottomThirds,
      BottomWideTopThirds,
      LeftWideRightThirds,
      RightWideLeftThirds,
      TopThirdsBottomWide,
      BottomThirdsTopWide,
      LeftWideRightTall,
      LeftTwoThirdsRightTall,
      TopWideBottomSplit,
      BottomWideTopSplit,
      RightTwoThirdsLeftSplit,
      TopWideBottomSplitThirds,
      TopLeftBlockLayout,
      TopRightBlockLayout,
      TopWideBottomPair,
      BottomWidePair,
      NineGrid,
      SevenCellGrid,
      FourColumnRightWide,
      LeftTallFourStack,
      HalfTopFourCell,
      HalfBottomFourCell,
      CornerTripleLayout,
      LeftTallRightTriple,
      FourBlockGrid,
      TopWideBottomTriple,
      LeftTallRightSplitThirds,
      FourEqualColumns,
      FiveCellMixed,
      FiveCellBottomRow,
      LeftTallFiveCell,
      BottomHalfSixCell,
      SixCellMixed,
      EightCellGrid,
      TwoColumnFourEach,
      TopWideBottomFour,
      FourCornerMixed,
      ThreeRowMixed,
      FourRowMixed,
      FourRowStack,
      TopSevenBottomFive,
      RightSevenLeftFive,
      SixTenthsCross,
      SixTenthsPair,
      FiveCellTopStack,
      SixTenthsTriple,
      ThreeThirdsMixed,
      EightCellMixed,
      EightCellSixTenths,
      EightCellWideBottom,
      NineCellWideBottom,
      NineCellMixed,
      NineCellSplit,
      NineCellRightTall,
      NineCellLeftTall,
      NineCellGridMixed,
      NineCellEqual,
      NineCellCentered,
      NineCellSixTenths,
      EightCellTopWide,
      EightCellBorder,
      EightCellSplitBottom,
      SixCellRightSplit,
      SixCellLeftSplit,
      SixCellTopSplit,
      SixCellMixedBottom,
      SixCellWideTop,
      SixCellTallLeft,
      SevenCellCorner,
      SevenCellTallRight,
      SevenCellCenter,
      SevenCellMixedTall,
      SingleInset,
      TwoInsetPanels,
      TwoInsetStacked,
      ThreeStaggeredPanels,
      ThreeStaggeredRows,
      ThreeCenteredStack
    };

} // class PanelLayouts
