/*
 * Holds the state of one placed stamp: its source (resource index or drawable), bitmap size,
 * bounding rect, current center, and rotation and scale values used by gesture handling. Both
 * constructors build a rect the size of the bitmap. The index constructor can place the rect's
 * center at a random point inside the bitmap's own width and height, and copyStamp clones the
 * transform values into a new, randomly placed stamp.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import java.util.Random;

public class Stamp {
	public int bitmapIdx = 0;
    public Drawable bitmap;
    public float curX;
    public float curY;
    public RectF rect;
    public float scale = 1;
	public float curAngle;
	public float startAngle;
	public float basicDegree;
	public float startDegree;
	public float multiDegree;
	public float startDistance;
    public float startScale;
	public float multiScale;
	public boolean isPhotoStamp;
    public String path;
    
    /**
     * The half sizes use integer division, so odd sizes round down; for example, a width of 101
     * gives bmCenterX 50.
     */
    public float bmW, bmH, bmCenterX, bmCenterY;
    public int remove_alpha;
    public String groupName;
	
    public int stamp_index = 0;
    public int childPosition = 0;
	
	public Stamp(int bitmapIdx, int bitmapW, int bitmapH, boolean photoStampFlag , boolean randomFlag) {
		this.bitmapIdx = bitmapIdx;
		this.isPhotoStamp = photoStampFlag;

	    bmW = bitmapW;
	    bmH = bitmapH;
	    bmCenterX = bitmapW / 2;
	    bmCenterY = bitmapH / 2;
	    float flCenterX, flCenterY;
	    
	    // nextInt needs a positive bound, so a random stamp with zero width or height throws
	    // IllegalArgumentException.
	    if(randomFlag) {
	    	flCenterX = randomInt(bitmapW);
	    	flCenterY = randomInt(bitmapH);
	    } else {
	    	flCenterX = bitmapW / 2;
	    	flCenterY = bitmapH / 2;
	    }
	    
	    rect = new RectF(flCenterX - bmCenterX, flCenterY - bmCenterY, flCenterX + bmCenterX, flCenterY + bmCenterY);
	    curX = rect.centerX();
	    curY = rect.centerY();
	    
        if(!randomFlag) {
        	// Angle from the center to the top-right corner. For a 100×100 stamp, atan2(50, -50)
        	// gives 135°, and startDistance, the half diagonal, is √(50² + 50²) ≈ 70.7.
        	basicDegree = (float) Math.toDegrees((float) Math.atan2(rect.centerY() - rect.top, rect.centerX() - rect.right));
        	startAngle = basicDegree;

        	float xDiff = Math.abs((rect.centerX() - rect.right));
        	float yDiff = Math.abs((rect.centerY() - rect.top));
        	
        	startDistance = (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
        }

        // Randomly placed stamps start with alpha 0; centered ones start fully opaque at 255.
        if(randomFlag)
			this.remove_alpha = 0;
		else
			this.remove_alpha = 255;
	}
	
	public Stamp(Drawable bitmap, int bitmapW, int bitmapH, boolean photoStampFlag , boolean randomFlag) {
		this.bitmap = bitmap;
		this.isPhotoStamp = photoStampFlag;

	    bmW = bitmapW;
	    bmH = bitmapH;
	    bmCenterX = bitmapW / 2;
	    bmCenterY = bitmapH / 2;
	    float flCenterX, flCenterY;
	    
	    // This constructor always centers the rect; randomFlag only controls the angle and
	    // distance setup and the starting alpha.
	    flCenterX = bitmapW / 2;
	    flCenterY = bitmapH / 2;
	    
	    rect = new RectF(flCenterX - bmCenterX, flCenterY - bmCenterY, flCenterX + bmCenterX, flCenterY + bmCenterY);
	    curX = rect.centerX();
	    curY = rect.centerY();
	    
        if(!randomFlag) {
        	basicDegree = (float) Math.toDegrees((float) Math.atan2(rect.centerY() - rect.top, rect.centerX() - rect.right));
        	startAngle = basicDegree;

        	float xDiff = Math.abs((rect.centerX() - rect.right));
        	float yDiff = Math.abs((rect.centerY() - rect.top));
        	
        	startDistance = (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
        }

        if(randomFlag)
			this.remove_alpha = 0;
		else
			this.remove_alpha = 255;
	}
	
	/**
	 * Created on first use, seeded from the current time, and shared by all stamps.
	 */
	private static Random randomGenerator = null;
    private static int randomInt(int max) {
    	if(randomGenerator == null) {
        	Time calendar = new Time();
        	calendar.setToNow();
        	
        	randomGenerator = new Random( calendar.toMillis(false) );
    	}
    	
        return randomGenerator.nextInt( max );
    }

    /**
     * Passes index -1 and randomFlag true, so the copy gets a random position and alpha 0. Only
     * the angle, scale, distance and path fields are carried over; bitmap, groupName, stamp_index
     * and childPosition are not copied.
     */
    public Stamp copyStamp(){
        Stamp newStamp = new Stamp( -1, (int) bmW,(int) bmH, this.isPhotoStamp, true );
    	newStamp.curAngle = this.curAngle;
        newStamp.startAngle = this.startAngle;
        newStamp.basicDegree = this.basicDegree;
        newStamp.startDegree = this.startDegree;
        newStamp.multiDegree = this.multiDegree;
        newStamp.scale = this.scale;
        newStamp.startScale = this.startScale;
        newStamp.multiScale = this.multiScale;
        newStamp.startDistance = this.startDistance;
        newStamp.path = this.path;

    	return newStamp;
    }

    public void setPhotoStampPath(String path)
    {
        this.path = path;
    }
}
