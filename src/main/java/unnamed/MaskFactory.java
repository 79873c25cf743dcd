/*
 * Maps an integer mask type to a MaskShape. Type 87 and any value with no case give the plain
 * rectangle MaskShape. Types 89, 90, 91, 92 and 97 give the path-based subclasses. Type 88, types
 * 93 to 96 and types 98 to 125 wrap a bitmap drawable resource in BitmapMaskShape. Each call loads
 * its drawable again from resources, so callers get a fresh Drawable with its own paint.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import velderex.photomixer.photoeditor.collagemaker.R;

// Mask factory
public final class MaskFactory {

	/**
	 * Create Mask instance
	 */
	public final MaskShape createMask(int type, Context context) {
		// The local bitmap is declared in case 125 and reused by later cases, because a switch
		// block shares one scope. Case 125 must stay textually above the other bitmap cases, or
		// they will not compile.
		switch (type) {
		case 87:
			return new MaskShape();
		case 89:
			return new TrianglePointUpMaskShape();
		case 90:
			return new TrianglePointDownMaskShape();
		case 91:
			return new DiamondMaskShape();
		case 92:
			return new CrossMaskShape();
		case 97:
			return new InsetMaskShape();
		case 125:
			// The cast throws ClassCastException if the resource does not inflate to a
			// BitmapDrawable.
			BitmapDrawable bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.nedit_tool_colage_mask2));
			return new BitmapMaskShape(bitmap);
		case 93:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_7));
			return new BitmapMaskShape(bitmap);
		case 94:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_8));
			return new BitmapMaskShape(bitmap);
		case 95:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_9));
			return new BitmapMaskShape(bitmap);
		case 96:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_10));
			return new BitmapMaskShape(bitmap);
		case 88:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_tool_mask_pattern_2));
			return new BitmapMaskShape(bitmap);
		case 98:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask1));
			return new BitmapMaskShape(bitmap);
		case 99:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask2));
			return new BitmapMaskShape(bitmap);
		case 100:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask3));
			return new BitmapMaskShape(bitmap);
		case 101:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask4));
			return new BitmapMaskShape(bitmap);
		case 102:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask5));
			return new BitmapMaskShape(bitmap);
		case 103:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask6));
			return new BitmapMaskShape(bitmap);
		case 104:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask7));
			return new BitmapMaskShape(bitmap);
		case 105:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask8));
			return new BitmapMaskShape(bitmap);
		case 106:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask9));
			return new BitmapMaskShape(bitmap);
		case 107:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask10));
			return new BitmapMaskShape(bitmap);
		case 108:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask11));
			return new BitmapMaskShape(bitmap);
		case 109:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask12));
			return new BitmapMaskShape(bitmap);
		case 110:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask13));
			return new BitmapMaskShape(bitmap);
		case 111:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask14));
			return new BitmapMaskShape(bitmap);
		case 112:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask15));
			return new BitmapMaskShape(bitmap);
		case 113:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask16));
			return new BitmapMaskShape(bitmap);
		case 114:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask17));
			return new BitmapMaskShape(bitmap);
		case 115:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask18));
			return new BitmapMaskShape(bitmap);
		case 116:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask19));
			return new BitmapMaskShape(bitmap);
		case 117:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask20));
			return new BitmapMaskShape(bitmap);
		case 118:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask21));
			return new BitmapMaskShape(bitmap);
		case 119:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask22));
			return new BitmapMaskShape(bitmap);
		case 120:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask23));
			return new BitmapMaskShape(bitmap);
		case 121:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask24));
			return new BitmapMaskShape(bitmap);
		case 122:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask25));
			return new BitmapMaskShape(bitmap);
		case 123:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask26));
			return new BitmapMaskShape(bitmap);
		case 124:
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.collage_shape_mask27));
			return new BitmapMaskShape(bitmap);
		// If constructing the shape throws, for example on running out of memory, the image caches
		// are cleared, a GC is requested, and construction is retried once. A second failure
		// propagates to the caller.
		default:
			try {
				return new MaskShape();
			} catch (Throwable e) {
				e.printStackTrace();
				ImageLoader.getInstance().clearCache();
				BitmapCache.getInstance().cache.clear();
				System.gc();
				return new MaskShape();
			}
		}
	}
}
