/*
 * Renders photo-collage layouts of three kinds onto an Android Canvas and computes the sizes,
 * frames and clip paths that go with them: JOIN is a uniform grid, MOLDIV_BASIC is a set of
 * polygons built from normalized points, and MAGAZINE is a list of elements placed in base-size
 * units. One drawLayout overload paints a geometry preview of outlines, slot fills and a
 * highlight, and the other composes real images into the slots. getSize turns a DrawingOptions
 * into pixel dimensions, and the thumbnail helpers use those to allocate an ARGB_8888 bitmap
 * before calling drawLayout. getFrame and getMaskPath fit one cell's shape, centred, into a
 * caller-given bounds size. getSize writes the static joinWidth, joinHeight and joinTotalWidth
 * fields on its JOIN paths, so those fields hold the values from the most recent such call.
 */
package com.privodex.lib.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBDrawUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers never create an instance.
 */
public class JBLayoutDrawer {

    private static String TAG = "JBLayoutDrawer";

    /**
     * Holds the inputs to getSize, and which fields are read depends on standardType. SIZE and
     * SIZE_LIMIT_PIXELS read size, while LONG_LENGTH and SHORT_LENGTH read length and, for JOIN
     * layouts, lineWidth. The thumbnail helpers also pass lineWidth on as the stroke width.
     */
    public static class DrawingOptions {
        public StandardType standardType;
        public JBSize<Float> size = new JBSize<Float>();
        public float length;
        public float lineWidth;
    }
    /**
     * Tells getSize how to size the output. SIZE scales size by the default scale. LONG_LENGTH
     * puts length on the longer side of the layout, with a square counting as taller. SHORT_LENGTH
     * puts it on the shorter side. SIZE_LIMIT_PIXELS caps the area at
     * JBLayoutSetting.limitPixelsCount.
     */
    public static enum StandardType {
        SIZE,
        LONG_LENGTH,
        SHORT_LENGTH,
        SIZE_LIMIT_PIXELS
    }

    // Draw
    public static void drawLayout(JBLayout layout, Canvas canvas, float lineWidth, int lineColor, boolean showSlot, int slotColor, List<Integer> showSlotIndexes, boolean showSelected, int selectedColor, int selectedIndex) {
        // Paints a preview of the layout geometry, not photos. With showSelected false it strokes
        // JOIN cells and fills the slots listed in showSlotIndexes with slotColor. With
        // showSelected true it fills only the cell whose index equals selectedIndex. The outer
        // save and restore hand the canvas back in the state the caller left it.
        canvas.save();

        // All geometry in this method is derived from the canvas pixel size.
        JBSize<Float> size = new JBSize<Float>((float) canvas.getWidth(), (float) canvas.getHeight());
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(slotColor);

        if (layout.type == JBLayout.Type.JOIN) {
            // The grid counts are stored as strings in the options map. A missing key or
            // non-numeric text makes Integer.parseInt throw here.
            int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
            int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

            // Cells are inset by lineWidth on every edge so the outer strokes stay on the canvas.
            // For a 300x200 canvas, a line width of 2 and a 3x2 grid, each cell is 296/3 ≈ 98.67
            // wide and 196/2 = 98 high.
            JBPoint<Float> origin = new JBPoint<Float>(lineWidth, lineWidth);
            JBSize<Float> cellSize = new JBSize<Float>((size.width - lineWidth * 2) / joinWidth, (size.height - lineWidth * 2) / joinHeight);

            for (int i = 0; i < joinWidth; i++) {
                for (int j = 0; j < joinHeight; j++) {

                    Path path = JBDrawUtil.getRectPath(new JBRect<Float>(origin.x + cellSize.width * i, origin.y + cellSize.height * j, cellSize.width, cellSize.height));
                    // The index is row-major, the same order the image-drawing overload uses to
                    // pick bitmaps. In a 3-wide grid, column 1 of row 1 is index 1*3+1 = 4.
                    int pathIndex = j * joinWidth + i;

                    // In selected mode only the matching cell is filled and nothing is stroked.
                    // Otherwise the optional fill is drawn first, so the stroke stays visible on
                    // top of it.
                    if (showSelected && pathIndex == selectedIndex) {
                        canvas.drawPath(path, JBDrawUtil.getFillPaint(selectedColor));
                    }

                    if (!showSelected) {
                        if (showSlot && showSlotIndexes != null && showSlotIndexes.contains(pathIndex)) {
                            canvas.drawPath(path, JBDrawUtil.getFillPaint(slotColor));
                        }
                        canvas.drawPath(path, JBDrawUtil.getStrokePaint(lineColor, lineWidth));
                    }
                }
            }

        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            float margin = lineWidth * 2;
            JBSize<Float> layoutRenderSize = new JBSize<Float>(size.width - margin, size.height - margin);

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");

        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            // 배경 이미지 그리기.
            if (!showSelected) {
                // The background thumbnail is the layout's jpg asset stretched over the whole
                // canvas. It is drawn only outside selected mode, and a load failure is printed
                // while the slots are still drawn.
                canvas.save();

                String backgroundImagePath = layout.getThumbnailPath("jpg");
                try {
                    Bitmap bitmap = JBAssetUtil.getBitmap(backgroundImagePath);
                    canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap),
                            new RectF(0, 0, size.width, size.height),
                            JBDrawUtil.getBitmapPaint());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                canvas.restore();
            }

            canvas.save();

            JBSize<Float> layoutSize = new JBSize<Float>(size);
            for (JBLayoutElement element : layout.getElements()) {
                if (element.type == JBLayoutElement.Type.SLOT) {
                    // Element geometry is in baseSize units, so this ratio maps it to canvas
                    // pixels. A 1000x1500 base drawn on a 200x300 canvas gives 0.2 on both axes.
                    JBSize<Float> sizeRatio = new JBSize<Float>(layoutSize.width / layout.baseSize.width, layoutSize.height / layout.baseSize.height);
                    Path path = element.getDrawPath(sizeRatio);

                    if (!showSelected && showSlot) {
                        // Slots are matched by their tag, not by their position in the element
                        // list.
                        if (showSlotIndexes != null && showSlotIndexes.contains(element.tag)) {
                            canvas.drawPath(path, JBDrawUtil.getFillPaint(slotColor));
                            // Stroking in the fill colour widens the filled area by half the line
                            // width on each side, because a stroke is centred on the path.
                            canvas.drawPath(path, JBDrawUtil.getStrokePaint(slotColor, lineWidth));
                        }
                    }

                    // Selected mode compares selectedIndex with the tag, so only the slot with
                    // that tag is highlighted.
                    if (showSelected) {
                        if (selectedIndex == element.tag) {
                            canvas.drawPath(path, JBDrawUtil.getFillPaint(selectedColor));
                            canvas.drawPath(path, JBDrawUtil.getStrokePaint(selectedColor, lineWidth));
                        }
                    }
                }
            }

            canvas.restore();
        }

        canvas.restore();
    }

    public static void drawLayout(JBLayout layout, Canvas canvas, List<String> assetImagePaths, List<Bitmap> bitmaps) {
        // Composes real images into the layout. For each cell the bitmap is decoded from
        // assetImagePaths at that index when the list is non-null, and otherwise taken from
        // bitmaps. Decoded bitmaps are recycled right after drawing, while caller-supplied ones
        // are left untouched. Either list must have an entry for every cell, polygon or referenced
        // tag.
        canvas.save();

        if (layout.type == JBLayout.Type.JOIN) {
            int widthCount = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
            int heightCount = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

            // Unlike the preview there is no line inset, so the cells tile the canvas exactly:
            // 600x400 with a 3x2 grid gives 200x200 cells.
            JBSize<Float> cellSize = new JBSize<Float>(canvas.getWidth() / (float) widthCount, canvas.getHeight() / (float) heightCount);
            // The loops run from the last column and row back to the first. Each cell has its own
            // rectangle, so the order only affects which image wins on a shared edge.
            for (int i = widthCount - 1; i >= 0; i--) {
                for (int j = heightCount - 1; j >= 0; j--) {

                    int cellIndex = j * widthCount + i;
                    JBRect<Float> rect = new JBRect<Float>(cellSize.width * i, cellSize.height * j, cellSize.width, cellSize.height);

                    Bitmap bitmap;
                    if (assetImagePaths != null) {
                        bitmap = BitmapFactory.decodeFile(assetImagePaths.get(cellIndex));
                    } else {
                        bitmap = bitmaps.get(cellIndex);
                    }

                    canvas.drawBitmap(bitmap,
                            JBDrawUtil.getBitmapRect(bitmap),
                            rect.getRectF(),
                            JBDrawUtil.getBitmapPaint());

                    if (assetImagePaths != null && bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {
            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            // "points" holds fractions of the canvas size, and "slots" is a list of polygons, each
            // given as indexes into points.
            List<List<Integer>> slotsCellIndexes = (List<List<Integer>>) layout.getOptions().get("slots");
            List<Path> slotsCellPaths = new ArrayList<Path>();

            JBSize<Float> size = new JBSize<Float>((float) canvas.getWidth(), (float) canvas.getHeight());

            for (List<Integer> cellIndexes : slotsCellIndexes) {
                Path path = new Path();
                JBPoint<Float> firstPoint = new JBPoint<Float>();

                for (int i = 0; i < cellIndexes.size(); i++) {
                    // The clone keeps the scaling below from changing the layout's stored points.
                    JBPoint<Float> point = points.get(cellIndexes.get(i)).clone();
                    // For example, (0.5, 0.25) on a 400x800 canvas becomes (200, 200).
                    point.set(size.width * point.x, size.height * point.y);

                    if (i == 0) {
                        firstPoint.set(point);
                        path.moveTo(point.x, point.y);
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }

                // 최종 점을 첫점과 연결.
                path.lineTo(firstPoint.x, firstPoint.y);
                path.close();

                slotsCellPaths.add(path);
            }

            {
                // Each image is drawn twice. This pass stretches it over its polygon's bounding
                // rectangle, and the next pass draws the polygon with getClearPaint and then draws
                // the image again with getBitmapOverPaint. slotIndex restarts at zero in each
                // pass, so polygon k always pairs with image k, and with file paths each file is
                // decoded again.
                int slotIndex = 0;
                for (Path slotCellPath : slotsCellPaths) {

                    canvas.save();

                    Bitmap bitmap;
                    if (assetImagePaths != null) {
                        bitmap = BitmapFactory.decodeFile(assetImagePaths.get(slotIndex++));
                    } else {
                        bitmap = bitmaps.get(slotIndex++);
                    }

                    canvas.drawBitmap(bitmap,
                            JBDrawUtil.getBitmapRect(bitmap),
                            JBDrawUtil.getPathBounds(slotCellPath),
                            JBDrawUtil.getBitmapPaint());

                    if (assetImagePaths != null && bitmap != null) {
                        bitmap.recycle();
                    }

                    canvas.restore();
                }
            }

            {
                int slotIndex = 0;
                for (Path slotCellPath : slotsCellPaths) {

                    canvas.save();

                    Bitmap bitmap;
                    if (assetImagePaths != null) {
                        bitmap = BitmapFactory.decodeFile(assetImagePaths.get(slotIndex++));
                    } else {
                        bitmap = bitmaps.get(slotIndex++);
                    }

                    canvas.drawPath(slotCellPath, JBDrawUtil.getClearPaint());
                    canvas.drawBitmap(bitmap,
                            JBDrawUtil.getBitmapRect(bitmap),
                            JBDrawUtil.getPathBounds(slotCellPath),
                            JBDrawUtil.getBitmapOverPaint());

                    if (assetImagePaths != null && bitmap != null) {
                        bitmap.recycle();
                    }

                    canvas.restore();
                }
            }
        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            // 기본적으로 배경색 하얀색으로 채움.
            canvas.drawColor(Color.WHITE);

            JBSize<Float> layoutSize = new JBSize<Float>((float) canvas.getWidth(), (float) canvas.getHeight());

            for (JBLayoutElement element : layout.getElements()) {

                // Elements are drawn in list order, so later ones paint over earlier ones.
                // Attachments follow after the loop, so stamps end up on top of every element.
                canvas.save();

                if (element.type == JBLayoutElement.Type.SLOT) {

                    JBSize<Float> sizeRatio = new JBSize<Float>(layoutSize.width / layout.baseSize.width, layoutSize.height / layout.baseSize.height);
                    Path path = element.getDrawPath(sizeRatio);
                    RectF drawRect = new RectF();
                    // With exact set to true the bounds fit the scaled path itself, and the image
                    // is stretched to this rectangle.
                    path.computeBounds(drawRect, true);

                    // 그리기 전 클리어 패스.
                    canvas.drawPath(path, JBDrawUtil.getClearPaint());

                    Bitmap bitmap = null;

                    // File paths take precedence over bitmaps. When both lists are null the bitmap
                    // stays null, and the slot only gets the clear-paint pass.
                    if (assetImagePaths != null) {
                        bitmap = BitmapFactory.decodeFile(assetImagePaths.get(element.tag));
                    } else if (bitmaps != null) {
                        bitmap = bitmaps.get(element.tag);
                    }

                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), drawRect, JBDrawUtil.getBitmapOverPaint());
                    }

                    if (assetImagePaths != null && bitmap != null) {
                        bitmap.recycle();
                    }

                } else if (element.type == JBLayoutElement.Type.GLASS) {

                    JBSize<Float> sizeRatio = new JBSize<Float>(layoutSize.width / layout.baseSize.width, layoutSize.height / layout.baseSize.height);

                    // A GLASS element shows a blurred copy of the image of another slot, whose
                    // index is parsed from element.source, drawn into the element's own frame. The
                    // strength option is unboxed from a Float, so a missing key throws a
                    // NullPointerException.
                    JBRect<Float> drawRect = element.getFrame(sizeRatio);
                    float strength = (Float) element.getOptions().get("strength");
                    int referenceIndex = Integer.parseInt(element.source);

                    Bitmap bitmap = null;

                    if (assetImagePaths != null) {
                        bitmap = BitmapFactory.decodeFile(assetImagePaths.get(referenceIndex));
                    } else if (bitmaps != null) {
                        bitmap = bitmaps.get(referenceIndex);
                    }

                    // The restore is needed before continue because the loop's closing restore is
                    // skipped; this keeps save and restore calls balanced.
                    if (bitmap == null) {
                        canvas.restore();
                        continue;
                    }

                    // The blur input is scaled so its longer side is at most 599. A 2400x1600
                    // image gives 599x399.33, which createScaledBitmap truncates to 599x399.
                    JBSize<Float> filterResizeSize = sizeForResize(new JBSize<Float>((float) bitmap.getWidth(), (float) bitmap.getHeight()), 599);
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, filterResizeSize.width.intValue(), filterResizeSize.height.intValue(), false);

                    JBBitmapInfo resizedBitmapInfo = JBImage.createBitmapInfoWithBitmap(resizedBitmap);
                    // The blur radius grows with the image size. For 599x399.33, sqrt(239200.7) ≈
                    // 489.1, times 0.15 ≈ 73.4; with strength 0.5 that is 36.7, which the int cast
                    // truncates to 36.
                    double degree = Math.sqrt(filterResizeSize.height * filterResizeSize.width) * 0.15f;
                    JBBitmapInfo filteredBitmapInfo = JBImage.BlurImage((int) (degree * strength),
                            resizedBitmapInfo);

                    // The resized info can be released as soon as the blur has produced its
                    // output. The filtered info is released once its Bitmap has been taken out.
                    JBImage.releaseBitmapInfo(resizedBitmapInfo);

                    Bitmap filteredBitmap = filteredBitmapInfo.getBitmap();
                    JBImage.releaseBitmapInfo(filteredBitmapInfo);

                    if (filteredBitmap != null) {
                        canvas.drawBitmap(filteredBitmap, JBDrawUtil.getBitmapRect(filteredBitmap), drawRect.getRectF(), JBDrawUtil.getBitmapPaint());
                    }

                    // The reference image is recycled only when it was decoded here; the resized
                    // and blurred copies are always created here.
                    if (assetImagePaths != null) {
                        bitmap.recycle();
                    }
                    resizedBitmap.recycle();
                    filteredBitmap.recycle();

                } else if (element.type == JBLayoutElement.Type.SHAPE) {
                    JBSize<Float> sizeRatio = new JBSize<Float>(layoutSize.width / layout.baseSize.width, layoutSize.height / layout.baseSize.height);
                    JBRect<Float> drawRect = element.getFrame(sizeRatio);

                    // A SHAPE is a rectangle at its scaled frame, filled with its backgroundColor.
                    canvas.drawRect(drawRect.getRectF(), JBDrawUtil.getFillPaint(element.backgroundColor));

                } else if (element.type == JBLayoutElement.Type.IMAGE) {
                    JBSize<Float> sizeRatio = new JBSize<Float>(layoutSize.width / layout.baseSize.width, layoutSize.height / layout.baseSize.height);
                    JBRect<Float> drawRect = element.getFrame(sizeRatio);

                    try {
                        // An IMAGE element loads a png asset from its own source path. A failure
                        // is printed and that element is skipped.
                        Bitmap bitmap = JBAssetUtil.getBitmap(element.getSourcePath("png"));
                        canvas.drawBitmap(bitmap,
                                JBDrawUtil.getBitmapRect(bitmap),
                                drawRect.getRectF(),
                                JBDrawUtil.getBitmapPaint());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                canvas.restore();
            }

            for (JBLayoutAttachment attachment : layout.getAttachments()) {
                // A STAMP attachment is scaled with the same base-size ratio as the elements and
                // drawn from its png asset. A load failure is only printed.
                if (attachment.type == JBLayoutAttachment.Type.STAMP) {

                    JBSize<Float> sizeRatio = new JBSize<Float>(layoutSize.width / layout.baseSize.width, layoutSize.height / layout.baseSize.height);
                    JBRect<Float> drawRect = attachment.getFrame(sizeRatio);
                    try {
                        Bitmap bitmap = JBAssetUtil.getBitmap(attachment.getSourcePath("png"));
                        canvas.drawBitmap(bitmap,
                                JBDrawUtil.getBitmapRect(bitmap),
                                drawRect.getRectF(),
                                JBDrawUtil.getBitmapPaint());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        canvas.restore();
    }

    // Mask
    public static Path getMaskPath(JBLayout layout, int cellIndex, JBSize<Float> boundsSize) {
        // Uses layout.ratio as the layout size.
        return getMaskPath(layout, layout.ratio, cellIndex, boundsSize);
    }

    // Size
    public static JBSize<Float> getSize(JBLayout layout, DrawingOptions drawingOptions) {

        // Only the proportions of ratio are used below.
        JBSize<Float> layoutSize = new JBSize<Float>(layout.ratio);

        if (drawingOptions.standardType == StandardType.SIZE) {
            // SIZE ignores both the layout type and its ratio. A size of 100x150 at a default
            // scale of 2 gives 200x300.
            return new JBSize<Float>(drawingOptions.size.width * JBLayoutUtil.getDefaultScale(), drawingOptions.size.height * JBLayoutUtil.getDefaultScale());
        } else if (drawingOptions.standardType == StandardType.LONG_LENGTH ||
                drawingOptions.standardType == StandardType.SHORT_LENGTH) {

            if (layout.type == JBLayout.Type.JOIN) {
                // These assignments overwrite the static cache fields, and the values are read
                // back at once below.
                joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));
                joinTotalWidth = layoutSize.width * joinWidth;

                // The grid's aspect is one cell's ratio times the column and row counts: a 1x1
                // ratio in a 3x2 grid gives 3 by 2.
                JBSize<Float> marginLayoutSize = new JBSize<Float>(joinTotalWidth, layoutSize.height * joinHeight);

                // Chooses which axis receives length. LONG_LENGTH picks width when the grid is
                // wider than tall, and SHORT_LENGTH picks width when it is taller than wide.
                if (!(marginLayoutSize.height >= marginLayoutSize.width) && drawingOptions.standardType == StandardType.LONG_LENGTH ||
                        !(marginLayoutSize.height <= marginLayoutSize.width) && drawingOptions.standardType == StandardType.SHORT_LENGTH) {
                    // Length minus joinWidth+1 separator lines is split among the columns. With
                    // length 300, line width 3 and a 3x2 grid of square cells, 300-12 = 288 gives
                    // 96-pixel cells. The height is then 192 plus 3*3 = 9 for the lines, so the
                    // result is 300x201.
                    float marginSize = drawingOptions.length - (drawingOptions.lineWidth * (joinWidth + 1));
                    float cellWidth = marginSize / joinWidth;
                    float cellHeight = cellWidth * layoutSize.height / layoutSize.width;

                    float totalHeight = cellHeight * joinHeight;
                    float newMarginSize = drawingOptions.lineWidth * (joinHeight + 1);

                    float recalculatedLength = totalHeight + newMarginSize;

                    return new JBSize<Float>(drawingOptions.length, (float) Math.floor(recalculatedLength));
                } else {
                    // This is the mirror case: length fixes the height, and the width is rebuilt
                    // from the cell aspect plus joinWidth+1 lines.
                    float marginSize = drawingOptions.length - (drawingOptions.lineWidth * (joinHeight + 1));
                    float cellHeight = marginSize / joinHeight;
                    float cellWidth = cellHeight * layoutSize.width / layoutSize.height;

                    float totalWidth = cellWidth * joinWidth;
                    float newMarginSize = drawingOptions.lineWidth * (joinWidth + 1);

                    float recalculatedLength = totalWidth + newMarginSize;

                    return new JBSize<Float>((float) Math.floor(recalculatedLength), drawingOptions.length);
                }

            } else {
                if (!(layoutSize.height >= layoutSize.width) && drawingOptions.standardType == StandardType.LONG_LENGTH ||
                        !(layoutSize.height <= layoutSize.width) && drawingOptions.standardType == StandardType.SHORT_LENGTH) {
                    // For other layout types only the aspect matters. A 4:3 ratio with LONG_LENGTH
                    // and length 200 gives 200 x floor(150) = 150.
                    return new JBSize<Float>(drawingOptions.length, (float) Math.floor(drawingOptions.length * layoutSize.height / layoutSize.width));
                } else {
                    return new JBSize<Float>((float) Math.floor(drawingOptions.length * layoutSize.width / layoutSize.height), drawingOptions.length);
                }
            }
        } else if (drawingOptions.standardType == StandardType.SIZE_LIMIT_PIXELS) {
            JBSize<Float> marginSize = new JBSize<Float>();

            // For JOIN the requested size is multiplied by the grid counts before the limit is
            // checked.
            if (layout.type == JBLayout.Type.JOIN) {
                joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));
                joinTotalWidth = drawingOptions.size.width * joinWidth;

                marginSize.set(joinTotalWidth, drawingOptions.size.height * joinHeight);
            } else {
                marginSize.set(drawingOptions.size);
            }

            // A size whose area is below the limit is returned unchanged.
            int drawingSize = (int) (marginSize.height * marginSize.width);
            int limitSize = JBLayoutSetting.limitPixelsCount;

            if (drawingSize < limitSize) {
                return marginSize;
            } else {
                // Otherwise the area is scaled down to the limit while the aspect is kept. A limit
                // of 1,000,000 with 4000x3000 gives floor(sqrt(1,333,333)) = 1154 wide and
                // floor(1154*0.75) = 865 high.
                float width = (float) Math.floor(Math.sqrt(limitSize * (marginSize.width / marginSize.height)));
                float height = (float) Math.floor(width * (marginSize.height / marginSize.width));

                marginSize.set(width, height);
                return marginSize;
            }
        }

        // Reached only when standardType is null, since every enum value returns above. The height
        // is length and the width follows layout.ratio.
        return new JBSize<Float>((float) Math.floor(drawingOptions.length * layout.ratio.width / layout.ratio.height), drawingOptions.length);
    }

    // Frame
    public static JBRect<Float> getFrame(JBLayout layout, int cellIndex, JBSize<Float> boundsSize) {
        // Uses layout.ratio as the layout size.
        return getFrame(layout, layout.ratio, cellIndex, boundsSize);
    }

    public static JBRect<Float> getFrame(JBLayout layout, JBSize<Float> layoutSize, int cellIndex, JBSize<Float> boundsSize) {

        // Returns an aspect-fit rectangle for the cell's shape, centred in boundsSize, and not the
        // cell's position inside the layout. For a 1x1 shape in 300x200 bounds the ratio 1 is not
        // above 1.5, so the frame is 200x200 at x 50, y 0.
        float boundsRatio = boundsSize.width / boundsSize.height;

        JBRect<Float> frame = new JBRect<Float>();

        if (layout.type == JBLayout.Type.JOIN) {

            // Every JOIN cell has the same shape, so the layout ratio is used and cellIndex plays
            // no part.
            float layoutRatio = layoutSize.width / layoutSize.height;
            JBSize<Float> size = new JBSize<Float>();

            if (layoutRatio > boundsRatio) {
                size.width = boundsSize.width;
                size.height = size.width * layoutSize.height / layoutSize.width;
            } else {
                size.height = boundsSize.height;
                size.width = size.height * layoutSize.width / layoutSize.height;
            }

            float x = (boundsSize.width - size.width) / 2;
            float y = (boundsSize.height - size.height) / 2;

            frame.set(x, y, size.width, size.height);

        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            // cellIndex selects a polygon, and the scan below finds the bounding box of its points
            // in normalized units.
            List<Integer> cellIndexes = ((List<List<Integer>>) layout.getOptions().get("slots")).get(cellIndex);

            JBSize<Float> boundsLayoutSize = new JBSize<Float>();

            float maxX = Float.MIN_VALUE;
            float minX = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            for (int index : cellIndexes) {
                JBPoint<Float> point = points.get(index).clone();
                if (point.x < minX) {
                    minX = point.x;
                }
                if (point.x > maxX) {
                    maxX = point.x;
                }
                if (point.y < minY) {
                    minY = point.y;
                }
                if (point.y > maxY) {
                    maxY = point.y;
                }
            }

            boundsLayoutSize.set(maxX - minX, maxY - minY);

            JBSize<Float> size = new JBSize<Float>();

            if (boundsLayoutSize.width / boundsLayoutSize.height > boundsRatio) {
                size.width = boundsSize.width;
                size.height = size.width * boundsLayoutSize.height / boundsLayoutSize.width;
            } else {
                size.height = boundsSize.height;
                size.width = size.height * boundsLayoutSize.width / boundsLayoutSize.height;
            }

            float x = (boundsSize.width - size.width) / 2;
            float y = (boundsSize.height - size.height) / 2;

            frame.set(x, y, size.width, size.height);

        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            for (JBLayoutElement cell : layout.getElements()) {
                if (cell.type == JBLayoutElement.Type.SLOT) {
                    // A slot is matched by tag, and when several share the tag the last one wins.
                    // If none matches, the frame created at the start is returned as it is.
                    if (cell.tag == cellIndex) {
                        float layoutRatio = cell.frame.size.width / cell.frame.size.height;
                        JBSize<Float> size = new JBSize<Float>();

                        if (layoutRatio > boundsRatio) {
                            size.width = boundsSize.width;
                            size.height = size.width * cell.frame.size.height / cell.frame.size.width;
                        } else {
                            size.height = boundsSize.height;
                            size.width = size.height * cell.frame.size.width / cell.frame.size.height;
                        }

                        float x = (boundsSize.width - size.width) / 2;
                        float y = (boundsSize.height - size.height) / 2;

                        frame = new JBRect<Float>();
                        frame.set(x, y, size.width, size.height);
                    }
                }
            }
        }

        return frame;
    }

    // Mask
    public static Path getMaskPath(JBLayout layout, JBSize<Float> layoutSize, int cellIndex, JBSize<Float> boundsSize) {

        // Uses the same fit and centring as getFrame, but returns the outline of the cell's shape
        // within that frame.
        float boundsRatio = boundsSize.width / boundsSize.height;

        if (layout.type == JBLayout.Type.JOIN) {

            float layoutRatio = layoutSize.width / layoutSize.height;
            JBSize<Float> size = new JBSize<Float>();

            if (layoutRatio > boundsRatio) {
                size.width = boundsSize.width;
                size.height = size.width * layoutSize.height / layoutSize.width;
            } else {
                size.height = boundsSize.height;
                size.width = size.height * layoutSize.width / layoutSize.height;
            }

            float x = (boundsSize.width - size.width) / 2;
            float y = (boundsSize.height - size.height) / 2;

            // A JOIN mask is simply the fitted rectangle.
            Path path = new Path();
            RectF rectF = new RectF(x, y, x + size.width, y + size.height);
            path.addRect(rectF, Path.Direction.CW);
            path.close();

            return path;

        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            List<Integer> cellIndexes = ((List<List<Integer>>) layout.getOptions().get("slots")).get(cellIndex);

            JBSize<Float> boundsLayoutSize = new JBSize<Float>();

            float maxX = Float.MIN_VALUE;
            float minX = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            for (int index : cellIndexes) {
                JBPoint<Float> point = points.get(index).clone();
                if (point.x < minX) {
                    minX = point.x;
                }
                if (point.x > maxX) {
                    maxX = point.x;
                }
                if (point.y < minY) {
                    minY = point.y;
                }
                if (point.y > maxY) {
                    maxY = point.y;
                }
            }

            boundsLayoutSize.set(maxX - minX, maxY - minY);

            JBSize<Float> size = new JBSize<Float>();

            if (boundsLayoutSize.width / boundsLayoutSize.height > boundsRatio) {
                size.width = boundsSize.width;
                size.height = size.width * boundsLayoutSize.height / boundsLayoutSize.width;
            } else {
                size.height = boundsSize.height;
                size.width = size.height * boundsLayoutSize.width / boundsLayoutSize.height;
            }

            float x = (boundsSize.width - size.width) / 2;
            float y = (boundsSize.height - size.height) / 2;
            JBPoint<Float> origin = new JBPoint<Float>(x, y);

            Path path = new Path();
            int index = 0;
            for (int i : cellIndexes) {
                JBPoint<Float> point = points.get(i).clone();
                // Each vertex is shifted to the box origin, scaled to the fitted size and offset
                // to the centred origin. With the box spanning x 0.5 to 1.0, a fitted width of 200
                // and origin x 50, a point at x 0.75 goes to 0.25, then 100, then 150.
                point.x = point.x - minX;
                point.y = point.y - minY;

                point.x = (size.width / boundsLayoutSize.width) * point.x;
                point.y = (size.height / boundsLayoutSize.height) * point.y;

                point.x = origin.x + point.x;
                point.y = origin.y + point.y;

                if (index == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }

                index++;
            }

            path.close();

            return path;

        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            // Stays null when no slot carries the requested tag.
            Path path = null;

            for (JBLayoutElement cell : layout.getElements()) {
                if (cell.type == JBLayoutElement.Type.SLOT) {
                    if (cell.tag == cellIndex) {

                        float layoutRatio = cell.frame.size.width / cell.frame.size.height;
                        JBSize<Float> size = new JBSize<Float>();

                        if (layoutRatio > boundsRatio) {
                            size.width = boundsSize.width;
                            size.height = size.width * cell.frame.size.height / cell.frame.size.width;
                        } else {
                            size.height = boundsSize.height;
                            size.width = size.height * cell.frame.size.width / cell.frame.size.height;
                        }

                        float x = (boundsSize.width - size.width) / 2;
                        float y = (boundsSize.height - size.height) / 2;
                        JBPoint<Float> origin = new JBPoint<Float>(x, y);
                        JBSize<Float> scale = new JBSize<Float>(size.width / cell.frame.size.width, size.height / cell.frame.size.height);

                        RectF rawRectF = new RectF();
                        Matrix matrix = new Matrix();
                        // Because getDrawPath is called without a ratio, the matrix maps the
                        // path's own bounds. It moves their top-left corner to zero, scales by
                        // fitted size over frame size, then moves the result to the centred
                        // origin, with postTranslate and postScale applied in call order.
                        path = cell.getDrawPath();
                        path.computeBounds(rawRectF, true);
                        matrix.postTranslate(-rawRectF.left, -rawRectF.top);
                        matrix.postScale(scale.width, scale.height);
                        matrix.postTranslate(origin.x, origin.y);
                        path.transform(matrix);
                    }
                }
            }

            return path;
        }

        // Returned for any layout type not handled above.
        return null;
    }

    /**
     * 해당 Cell 이 투명 마스크를 적용해야하는지 확인.
     * 레이아웃 내에서 해당 Cell 에 해당하는 JBLayoutElement 가 있는지 확인.
     */
    public static boolean getUseTransparentMask(JBLayout layout, int cellIndex) {
        // Only MAGAZINE layouts can return true, and only when some slot with this tag has
        // useTransparentMask set.
        if (layout.type == JBLayout.Type.MAGAZINE) {
            for (JBLayoutElement cell : layout.getElements()) {
                if (cell.type == JBLayoutElement.Type.SLOT) {
                    if (cell.tag == cellIndex) {
                        if (cell.useTransparentMask) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * When the longer side is within newLimitSize, the ceiled original size is kept. Otherwise the
     * longer side becomes the limit and the other side is scaled without rounding. A square takes
     * the height branch. For example, 800x1200 with a limit of 599 gives 399.33x599.
     */
    private static JBSize<Float> sizeForResize(JBSize<Float> originSize, float newLimitSize) {

        JBSize<Float> newSize = new JBSize<Float>();
        newSize.set((float) Math.ceil(originSize.width), (float) Math.ceil(originSize.height));

        if (originSize.width > originSize.height) {
            if (originSize.width > newLimitSize) {
                newSize.set(newLimitSize, newLimitSize * originSize.height / originSize.width);
            }
        } else {
            if (originSize.height > newLimitSize) {
                newSize.set(originSize.width * newLimitSize / originSize.height, newLimitSize);
            }
        }

        return newSize;
    }

    // Cache
    private static int joinWidth;
    private static int joinHeight;
    private static Float joinTotalWidth;

    public static Bitmap getLayoutBitmap(JBLayout layout, List<String> assetImagePaths, List<Bitmap> bitmaps, JBSize<Float> size) {
        // intValue truncates the float size. Bitmap.createBitmap throws an
        // IllegalArgumentException if either side ends up at zero or below.
        Bitmap bitmap = Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is painted with getTransparentFillPaint before the layout is drawn on
        // top of it.
        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());
        JBLayoutDrawer.drawLayout(layout, canvas, assetImagePaths, bitmaps);
        return bitmap;
    }

    // Start

    public static float getListMagazineStandardLength() {
        // These standard lengths are in unscaled units, and callers multiply them by
        // JBLayoutUtil.getDefaultScale().
        return 76;
    }
    public static float getListBasicStandardLength() {
        return 50;
    }

    public static float getMainStandardLength() {
        // The margin of 17 is doubled to 34 and then converted with JBResource.getPxInt.
        int margin = 17;
        return JBResource.getPxInt(margin * 2);
    }

    public static Bitmap getListThumbnailBitmap(JBLayout layout, DrawingOptions drawingOptions) {

        // The bitmap takes its size from getSize. Only non-MAGAZINE layouts are drawn, as white
        // outlines with no slot fill or selection, so a MAGAZINE layout yields a bitmap with only
        // the initial fill.
        JBSize<Float> size = getSize(layout, drawingOptions);

        Bitmap bitmap = Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());

        if (layout.type != JBLayout.Type.MAGAZINE) {
            drawLayout(layout, canvas, drawingOptions.lineWidth, Color.WHITE, false, 0, null, false, 0, 0);
        }

        return bitmap;
    }

    public static DrawingOptions getListThumbnailDrawingOptions(JBLayout layout) {

        float standardLength = 0;
        StandardType drawingMode;
        JBSize<Float> standardSize = new JBSize<Float>();

        // MAGAZINE layouts put 76 scaled units on the long side. Other layouts use their baseSize
        // through SIZE when it is not empty, and otherwise put 50 scaled units on the long side.
        // The line width is the default scale itself.
        if (layout.type == JBLayout.Type.MAGAZINE) {
            standardLength = getListMagazineStandardLength() * JBLayoutUtil.getDefaultScale();
            drawingMode = StandardType.LONG_LENGTH;
        } else {
            if (!layout.baseSize.isEmpty()) {
                standardSize.set(layout.baseSize);
                drawingMode = StandardType.SIZE;
            } else {
                standardLength = getListBasicStandardLength() * JBLayoutUtil.getDefaultScale();
                drawingMode = StandardType.LONG_LENGTH;
            }
        }

        DrawingOptions drawingOptions = new DrawingOptions();
        drawingOptions.standardType = drawingMode;
        drawingOptions.size = standardSize;
        drawingOptions.length = standardLength;
        drawingOptions.lineWidth = JBLayoutUtil.getDefaultScale();

        return drawingOptions;
    }

    public static Bitmap getMainThumbnailBitmap(JBLayout layout, int selectedIndex, boolean showSelected, DrawingOptions drawingOptions) {

        // Both branches call the same preview with white outlines and an orange highlight at alpha
        // 229; only the slot fill alpha differs. The slot indexes come from
        // JBDrawUtil.getIndexSet(0, selectedIndex).
        JBSize<Float> size = getSize(layout, drawingOptions);

        Bitmap bitmap = Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());

        if (layout.type == JBLayout.Type.MAGAZINE) {
            // In integer arithmetic this is 255*70/100 = 178, about 70% opacity, against 127 for
            // other layout types.
            int alpha = 255 * 70 / 100;
            int whiteRGB = Color.argb(alpha, 255, 255, 255);
            int orangeRGB = Color.argb(229, 255, 136, 35);
            drawLayout(layout, canvas, drawingOptions.lineWidth, Color.WHITE, true, whiteRGB, JBDrawUtil.getIndexSet(0, selectedIndex), showSelected, orangeRGB, selectedIndex);
        } else {
            int alpha = 255 / 2;
            int whiteRGB = Color.argb(alpha, 255, 255, 255);
            int orangeRGB = Color.argb(229, 255, 136, 35);
            drawLayout(layout, canvas, drawingOptions.lineWidth, Color.WHITE, true, whiteRGB, JBDrawUtil.getIndexSet(0, selectedIndex), showSelected, orangeRGB, selectedIndex);
        }

        return bitmap;
    }

    public static DrawingOptions getMainThumbnailDrawingOptions(JBLayout layout) {

        // Sizes the main thumbnail by its long side, using getMainStandardLength() times the
        // default scale. The line width is one converted pixel times the same scale.
        float standardLength = getMainStandardLength() * JBLayoutUtil.getDefaultScale();
        StandardType drawingMode = StandardType.LONG_LENGTH;

        DrawingOptions drawingOptions = new DrawingOptions();
        drawingOptions.standardType = drawingMode;
        drawingOptions.size = new JBSize<Float>();
        drawingOptions.length = standardLength;
        drawingOptions.lineWidth = (JBResource.getPxInt(1)) * JBLayoutUtil.getDefaultScale();

        return drawingOptions;
    }
    // End
}
