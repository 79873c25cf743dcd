/*
 * Renders the current layout into one full-resolution bitmap and writes bitmaps to storage.
 * createSaveImage picks a builder by layout type. Each builder sizes the output with
 * saveImageSizeFor, paints the background, precomputes slot paths, packs its values into an
 * options map and starts a process method. That method handles one slot or element per call and
 * passes the next call to the progress executor. Except for Collage, drawing goes through the
 * static JNICanvas: the background is handed over first, each slot image is set, drawn and
 * cleared, and a completion runnable fetches the result, clears the native canvas, adds deco
 * stamps and passes the bitmap on. Slot photos come from the SlotManager and ImageManager
 * singletons by slot number, and deco stamps come from the static DecoLayout.deco_list.
 */
package com.privodex.Moldiv.layout;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.privodex.lib.engine.JBImage;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.model.Polygon;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.Util.Size;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LayoutSaveImageCreator {
	
	private static final String TAG = "LayoutSaveImageCreator";
	
	// 원형 레이아웃 우측 코너 인덱스 버퍼
	private static int[] cornerIndices;
	
	// 마지막으로 저장된 파일 정보
	public static String savedPath;
	/**
	 * Together with savedPath, assigned by saveImage whenever it compresses a non-null bitmap, so
	 * both describe only the most recent write; being static, every caller reads the same pair.
	 */
	public static Uri savedUri;
	
	/**
	 * 이미지 품질 설정
	 */
	public static enum SaveQuality {
		/**
		 * Each quality starts from a square box in saveImageSizeFor: High 2560 (the square root of
		 * maximumSaveResolution's 6553600), Medium 2048, Low 1200 and Thumbnail 640, before the
		 * box is reshaped to the layout's ratio.
		 */
		High,
		Medium,
		Low,
		Thumbnail;
		
		/**
		 * When Common.MAX_MEMORY is below 256, High and Medium both map to "Maximum" and Low to
		 * "Standard"; otherwise each of the three gets its own label. Thumbnail returns null in
		 * both branches, so callers must handle a null label.
		 */
		public final String asFlurryString() {
			if (Common.MAX_MEMORY < 256) {
				if (this == SaveQuality.High || this == SaveQuality.Medium) {
					return "Maximum";
				}
				else if (this == SaveQuality.Low) {
					return "Standard";
				}
				
				return null;
				
			} else {
				if (this == SaveQuality.High) {
					return "Maximum";
				}
				else if (this == SaveQuality.Medium) {
					return "Medium";
				}
				else if (this == SaveQuality.Low) {
					return "Standard";
				}
				
				return null;
			}
		}
	}
	
	/**
	 * 이미지 저장을 위한 콜백
	 */
	public static interface SaveCallback {
		/**
		 * Receives the finished composite; the receiver owns the bitmap from then on, as
		 * saveCurrentLayout shows by recycling it after writing.
		 */
		public void onSaveFinished(Bitmap image);
	}
	
	/**
	 * 현재 LAYOUT에 대한 이미지 저장 콜백
	 */
	public static interface SaveCurrentLayoutCallback {
		/**
		 * Receives the directory and file name joined with "/", built before the write is
		 * attempted, so it is passed even when writing failed.
		 */
		public void onSaveFinished(String filepath);
	}
	
	/**
	 * 최대 저장 해상도(총 픽셀수)를 얻는다.
	 * @return
	 */
	private static float maximumSaveResolution() {
		// 6553600 is 2560 squared, so the High box in saveImageSizeFor is 2560 x 2560 before being
		// reshaped.
		return 6553600.0f;
	}
	
	/**
	 * 레이아웃과 저장 품질에 대한 저장 이미지 사이즈를 얻는다.
	 * @param layout
	 * @param saveType
	 * @param viewSize
	 * @return
	 */
	public static Size<Integer> saveImageSizeFor(Layout layout, SaveQuality saveType, Size<Integer> viewSize) {
		
		// 이미지 사이즈, 총 픽셀값
		Size<Integer> rect = null;
		// Pixel budget read only by the Stitch branch; it is set apart from the box size, e.g.
		// Medium uses 4000000 against a 2048 x 2048 box and Low 2000000 against a 1200 x 1200 box.
		float totalPixel = 0.0f;
		
		// 해상도에 따른 이미지 사이즈
		int resolutionSize = (int) Math.sqrt(maximumSaveResolution());
		
		switch (saveType) {
			case High:
				rect = new Size<Integer>(resolutionSize, resolutionSize);
				totalPixel = resolutionSize * resolutionSize;
				break;
			case Medium:
				rect = new Size<Integer>(2048, 2048);
				totalPixel = 4000000.0f;
				break;
			case Low:
				rect = new Size<Integer>(1200, 1200);
				totalPixel = 2000000.0f;
				break;
			case Thumbnail:
				rect = new Size<Integer>(640, 640);
				totalPixel = 640000.0f;
				break;
		}
		
		// STITCH는 총 픽셀수에 맞춰 화면 비율대로 결정
		if (layout.getType() == Layout.LayoutType.Stitch) {
			
			// Scales the on-screen size so width times height matches the budget while keeping the
			// screen aspect: a 400 x 800 view at Low gives sqrt(2000000 / 320000) = 2.5, so the
			// save size is 1000 x 2000.
			float ratio = viewSize.height * viewSize.width;
			ratio = (float) Math.sqrt(totalPixel / ratio);
			
			// 픽셀 결정
			rect = new Size<Integer>(
					(int) Math.floor(viewSize.width * ratio),
					(int) Math.floor(viewSize.height * ratio));
			
		} else {
			
			// The ratio acts as height over width: above 1 the box keeps its height and narrows,
			// below 1 it keeps its width and shortens, and exactly 1 stays square. At Medium, 1.5
			// yields floor(2048 / 1.5) = 1365 x 2048 and 0.75 yields 2048 x 1536.
			float ratio = layout.getRatio();
			
			if (ratio > 1.0) {
				rect = new Size<Integer>((int) Math.floor((float) rect.height.intValue() * (1 / ratio)), rect.height.intValue());
			}
			else if (ratio < 1.0) {
				rect = new Size<Integer>(rect.width.intValue(), (int) Math.floor((float) rect.width.intValue() * ratio));
			}
			else {
				rect = new Size<Integer>(rect.width.intValue(), rect.width.intValue());
			}
		}
		
		// 썸네일의 경우 최대 가능한 GL 텍스쳐 사이즈 조정
		if (saveType == SaveQuality.Thumbnail &&
			(rect.width.intValue() > Common.DEVICE_OPENGL_TEXTURE_SIZE ||
			rect.height.intValue() > Common.DEVICE_OPENGL_TEXTURE_SIZE)) {

			// Only Thumbnail is clamped to Common.DEVICE_OPENGL_TEXTURE_SIZE. The smaller of the
			// two factors scales both sides, so the longer side ends at or just under the limit
			// and the aspect holds. This can apply to Stitch, whose budget-based size may exceed
			// 640 on one side. rect is changed in place before it is returned.
			float ratioWidth = (float) Common.DEVICE_OPENGL_TEXTURE_SIZE / rect.width;
			float ratioHeight = (float) Common.DEVICE_OPENGL_TEXTURE_SIZE / rect.height;
			float ratio = (ratioWidth < ratioHeight) ? ratioWidth : ratioHeight;
			rect.width = (int) (rect.width * ratio);
			rect.height = (int) (rect.height * ratio);
		}
		
		return rect;
	}
	
	/**
	 * 썸네일 저장시 Height에 대한 offset
	 * @return
	 */
	public static final int saveSizeHeightException(SaveQuality quality) {
		// Every builder subtracts this from its canvas height, so Thumbnail canvases are one row
		// shorter than the computed save height.
		if (quality == SaveQuality.Thumbnail) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * 딱 맞는 사진의 경우 Shape이 정상적으로 clipping되도록 하는 shape offset
	 * @return
	 */
	public static final int savePathOffsetException(SaveQuality quality) {
		// Passed as the first argument of the path's a(...) call in the slot steps when no spacing
		// (for Stack, no margin) separates the slots; 2 for Thumbnail, 1 for every other quality.
		if (quality == SaveQuality.Thumbnail) {
			return 2;
		}
		return 1;
	}
	
	/**
	 * 레이아웃 타입에 따라 저장 이미지를 만든다.
	 * @param layout
	 * @param quality
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param callback
	 */
	public static void createSaveImage(final Layout layout, final SaveQuality quality, final Size<Integer> viewSize,
			final Context context, final ProgressChangeExecutor executor, final SaveCallback callback) {
		
		// Dispatches on layout type. Each builder calls callback only once its last slot or deco
		// item is done, which may be after asynchronous executor steps. A type without a case here
		// returns without ever calling callback.
		switch (layout.getType()) {
			case Polygon:
				getPolygonSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
			case Shape:
				getShapeSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
			case Collage:
				getCollageSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
			case Stitch:
				getStitchSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
			case Curve:
				getCurveSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
			case Circle:
				getCircleSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
			case Stack:
				getStackSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
			case Magazine:
				getMagazineSaveImage(layout, quality, viewSize, context, executor, callback);
				break;
		}
	}
	
	/**
	 * 현재 LAYOUT에 대한 이미지 저장을 수행한다.
	 * @param context
	 * @param controller
	 * @param quality
	 * @param viewSize
	 * @param executor
	 * @param callback
	 */
	public static void saveCurrentLayout(final Context context, final LayoutViewController controller,
			SaveQuality quality, Size<Integer> viewSize, final ProgressChangeExecutor executor,
			final SaveCurrentLayoutCallback callback) {
		
		// The extension later decides the format in saveImage: outside-clipped layouts get ".png"
		// so the transparent area cleared by clipOutside keeps its alpha, which JPEG cannot store;
		// all others get ".jpg".
		String path = JBFeature.getStorePath();
		final String imgName = JBFeature.getTimeStampName() + (controller.layout.isOutsideClipped() ? ".png" : ".jpg");
		
		createSaveImage(controller.layout,
				quality,
				viewSize,
				context,
				executor,
				new LayoutSaveImageCreator.SaveCallback() {

					@Override
					public void onSaveFinished(Bitmap image) {

						// 파일 저장
						try {
							// A failed write is only printed, so the bitmap is still recycled,
							// progress still reaches 101 and callback still receives the intended
							// path.
							LayoutSaveImageCreator.saveImage(context, image, path, imgName);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// saveCurrentLayout owns the composite handed to this SaveCallback and
						// frees it here; nothing after this point may read image.
						image.recycle();
						
						if (executor != null) {
							// Sent after the builder's own 100 once the file write has been
							// attempted, so a progress listener can tell rendering and writing
							// apart.
							executor.execute(101);
						}
						
						if (callback != null) {
							callback.onSaveFinished(path + "/" + imgName);
						}
					}
				});
	}
	
	/**
	 * 이미지를 파일로 저장한다.
	 * @param context
	 * @param bitmap
	 * @param path
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveImage(Context context, Bitmap bitmap, String path, String fileName) throws IOException {
		// The format comes from the last three characters compared ignoring case: "a.PNG" selects
		// PNG and any other ending selects JPEG. A name shorter than three characters makes
		// substring throw.
		boolean isPng = fileName.substring(fileName.length() - 3, fileName.length()).compareToIgnoreCase("png") == 0;
		File directory = new File(path);
		if (!directory.exists()) {
			// The mkdirs result is not checked; if the directory still cannot be made, the failure
			// surfaces when the output stream opens.
			directory.mkdirs();
		}
		try {
			File file = new File(path, fileName);
			// Opening the stream creates or truncates the file before the bitmap is checked, so a
			// null bitmap leaves an empty file and leaves savedPath and savedUri unchanged.
			OutputStream stream = new FileOutputStream(file);
			if (bitmap != null) {
				try {
					Bitmap.CompressFormat format = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
					// Quality 95 matters for JPEG only; Android's PNG encoder is lossless and
					// ignores the quality argument.
					bitmap.compress(format, 95, stream);
					stream.close();
					// The normal path records the result and returns here; the finally block below
					// still runs on this return.
					savedPath = path + "/" + fileName;
					savedUri = Uri.fromFile(file);
					return;
				} catch (Exception e) {
					// Reached when compress or close throws. It adds a row for the path to
					// MediaStore's external images table, with title and display name stripped of
					// the extension and JPEG as mime type, writes EXIF date, size and description
					// tags, compresses as JPEG to the same stream, and then repeats the row insert
					// and EXIF tagging before returning.
					String filePath = savedPath = path + "/" + fileName;
					String name = file.getName();
					// Strips only the last extension: "a.b.jpg" becomes "a.b", and a name without
					// a dot is kept whole.
					int lastIndexOf = name.lastIndexOf(".");
					if (lastIndexOf != -1) {
						name = name.substring(0, lastIndexOf);
					}
					ContentResolver contentResolver = context.getContentResolver();
					ContentValues values = new ContentValues();
					values.put("_data", filePath);
					values.put("title", name);
					values.put("_display_name", name);
					values.put("mime_type", "image/jpeg");
					values.put("orientation", Integer.valueOf(0));
					values.put("description", "Processed with " + JBFeature.getAppName());
					// date_added and date_modified are in seconds, while datetaken is in
					// milliseconds, each read from a separate currentTimeMillis call.
					values.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
					values.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000));
					values.put("datetaken", Long.valueOf(System.currentTimeMillis()));
					values.put("width", Integer.valueOf(bitmap.getWidth()));
					values.put("height", Integer.valueOf(bitmap.getHeight()));
					contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					// EXIF DateTime uses the "yyyy:MM:dd HH:mm:ss" layout with the default locale
					// and time zone.
					String dateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date());
					ExifInterface exif = new ExifInterface(filePath);
					exif.setAttribute("DateTime", dateTime);
					exif.setAttribute("ImageWidth", "" + bitmap.getWidth());
					exif.setAttribute("ImageLength", "" + bitmap.getHeight());
					exif.setAttribute("Software", JBFeature.getAppName());
					exif.setAttribute("Make", "Lumio Labs");
					exif.setAttribute("ImageDescription", "Processed with " + JBFeature.getAppName());
					exif.saveAttributes();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
					stream.close();
					savedUri = Uri.fromFile(file);
					String filePath2 = savedPath = path + "/" + fileName;
					String name2 = file.getName();
					int lastIndexOf2 = name2.lastIndexOf(".");
					if (lastIndexOf2 != -1) {
						name2 = name2.substring(0, lastIndexOf2);
					}
					ContentResolver contentResolver2 = context.getContentResolver();
					ContentValues values2 = new ContentValues();
					values2.put("_data", filePath2);
					values2.put("title", name2);
					values2.put("_display_name", name2);
					values2.put("mime_type", "image/jpeg");
					values2.put("orientation", Integer.valueOf(0));
					values2.put("description", "Processed with " + JBFeature.getAppName());
					values2.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
					values2.put("date_modified", Long.valueOf(System.currentTimeMillis() / 1000));
					values2.put("datetaken", Long.valueOf(System.currentTimeMillis()));
					values2.put("width", Integer.valueOf(bitmap.getWidth()));
					values2.put("height", Integer.valueOf(bitmap.getHeight()));
					contentResolver2.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values2);
					// Only this second EXIF write is guarded; its IOException is printed and the
					// method still returns normally.
					try {
						String dateTime2 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date());
						ExifInterface exif2 = new ExifInterface(filePath2);
						exif2.setAttribute("DateTime", dateTime2);
						exif2.setAttribute("ImageWidth", "" + bitmap.getWidth());
						exif2.setAttribute("ImageLength", "" + bitmap.getHeight());
						exif2.setAttribute("Software", JBFeature.getAppName());
						exif2.setAttribute("Make", "Lumio Labs");
						exif2.setAttribute("ImageDescription", "Processed with " + JBFeature.getAppName());
						exif2.saveAttributes();
						return;
					} catch (IOException e1) {
						e1.printStackTrace();
						return;
					}
				} finally {
					// Runs on every exit from the inner try, including each return above.
					stream.close();
				}
			} else {
				stream.close();
			}
		} catch (Exception e) {
			// IOExceptions are rethrown unchanged and any other exception is wrapped in one, so
			// callers only ever handle IOException.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException(e);
		}
	}
	
	/**
	 * 폴리곤 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getPolygonSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> viewSize, Context context, 
			final ProgressChangeExecutor executor, final SaveCallback finished) {
		
		// 시작 0%
		if (executor != null) executor.execute(0);

		// ratio turns on-screen units (slot offsets, shadow position, deco stamps) into save
		// pixels: a 1024-wide view saved 2048 wide gives 2.0.
		final Size<Integer> saveSize = saveImageSizeFor(panes, saveType, viewSize);
        final float ratio = (float)saveSize.width / (float)viewSize.width;
		final ArrayList<PointF> points = panes.getPoints();
		final ArrayList<Polygon> polygons = panes.getPolygons();
		final ArrayList<Float> angles = panes.getAngles();
		
		// 사각형 사이즈에 대한 BorderMargin과 BorderSpacing 정의
		final int longSide = saveSize.getLongSide();
		// Margin is 15% of the long side per unit of getBorderMargin, truncated and then doubled
		// so both edges get the same whole number: 0.5 at 2048 gives (int) 153.6 = 153, 306 in
		// total. Spacing is 10% of what remains: 0.5 gives (int)(0.05 x 1742) = 87, half 43.
		final int borderMargin = (int)(panes.getBorderMargin() * 0.15f * (float)longSide) * 2;
		final int halfBorderMargin = borderMargin / 2;
		int borderSpacing = (int)(panes.getBorderSpacing() * 0.1f * (longSide - borderMargin));
		int halfBorderSpacing = borderSpacing / 2;
		
		float shadowValue = panes.getShadowStrength();
		final float shadowStrength = Layout.getShadowStrength(shadowValue);
		final float shadowPosition = Layout.getShadowPosition(shadowValue);
		// Shadow strength, offset and radius are derived once from the layout value and the long
		// side, and every slot uses the same three.
		int shadowRadius = Layout.getShadowRadius(shadowStrength, (float)longSide);
		
		// SHAPE 외곽 클리핑의 경우 BorderSpacing을 적용하지 않는다.
		if (panes.getOutsideClipType() == Layout.OutsideClippingType.Shape) {
			// With Shape outside clipping spacing is zeroed, so the slot area below keeps it, the
			// slot step skips its shrink, and the completion's scaling flag for clipOutside ends
			// up true.
			borderSpacing = 0;
			halfBorderSpacing = 0;
		}
		
		// 실제 사진이 놓여질 수 있는 사각형 사이즈를 구한다.
		int width = saveSize.width - borderMargin - borderSpacing;
		// The area the polygon points are mapped into, e.g. 2048 - 306 - 87 = 1655. The slot step
		// later shifts paths by halfBorderMargin + halfBorderSpacing (153 + 43 = 196), leaving 197
		// on the far side.
		int height = saveSize.height - borderMargin - borderSpacing;

		// Path에 대한 XferMode Paint
		final Paint xferPathPaint = new Paint();
		// These three paints are built once and passed through options to every slot step;
		// xferPaint only carries a DST_IN mode around each mask draw and is reset afterwards.
		xferPathPaint.setAntiAlias(true);
		xferPathPaint.setStyle(Paint.Style.FILL);
		xferPathPaint.setColor(Color.BLACK);

		// Bitmap에 대한 XferMode Paint
		final Paint xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
		xferPaint.setColor(Color.BLACK);
		
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		
		// OUTSIDE CLIPPING 수행
		SVGSmartPath outerClippingPath = null;
		// The outside path from a() is fitted to the whole canvas, then run through a(...) with
		// minus halfBorderMargin plus the full spacing, e.g. -(153 + 87) = -240; when that sum is
		// 0, +1 is passed instead. Each slot path is later combined with the result.
		if (panes.isOutsideClipped()) {
			outerClippingPath = panes.getOutsideClippingPath().a();
			outerClippingPath.a(new RectF(0, 0, saveSize.width, saveSize.height));
			float offset = (float)(halfBorderMargin + borderSpacing);
			if (offset != 0) {
				offset = -offset;
			}
			else {
				offset = 1;
			}
			
			// PADDING을 위한 SCALE
			outerClippingPath = outerClippingPath.a(offset, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
		}
		
        // Builds one path per polygon in order, so path i, polygon i, angle i and slot i share an
        // index. Among paths for which d() is true, outerMinimum keeps the largest short side of
        // the RectF from b(); 800 with roundness 0.5 gives a shared radius of 800 x 0.5 / 2 = 200.
        final ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        int outerMinimum = 0;
        for (int i = 0; i < polygons.size(); i++) {
        	
        	// 폴리곤만큼 순회하면서 SmartPath에 갱신한다.
        	SVGSmartPath polyPath = polygons.get(i).getSmartPath(points, width, height);
        	polyPaths.add(polyPath);
            
        	// ROUNDNESS 기준 크기를 결정한다.
        	if (polyPath.d()) {
        		RectF bounds = polyPath.b();
        		float border = bounds.width() > bounds.height() ? bounds.height() : bounds.width();
        		if ((int)border > outerMinimum)
        			outerMinimum = (int)border;
        	}
        }
        
        // 반경 = 기준 크기 * ROUNDNESS / 2
        final float roundRadius = outerMinimum * panes.getRoundness() / 2.0f;
        
        // 배경 컬러가 채워진 비트맵 생성	
        Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
        // The background is painted on this bitmap, which is then handed to JNICanvas and recycled
        // at once; from here on every slot is drawn on the native canvas, and no later step reads
        // cavasImage.
        final Canvas canvas = new Canvas(cavasImage);
        drawBackground(canvas, panes);
        JNICanvas.nativeSetCanvas(cavasImage);
        cavasImage.recycle();
        
        // 10%
        if (executor != null) executor.execute(10);
        
        // A final copy is needed because the completion runnable reads it and borderSpacing may
        // have been reassigned above.
        final int finalBorderSpacing = borderSpacing;
        
        // 이미지 처리를 수행한다.
        final Runnable completion = new Runnable() {

			@Override
			public void run() {
		        
        		// 이미지 처리 완료에 따른 로딩바 업데이트
        		if (executor != null) executor.execute(80);
		        
        		// Runs once after the last polygon. The composite is fetched before
        		// nativeClearCanvas, deco stamps are drawn on it in save pixels, and for clipped
        		// layouts clipOutside runs last, so deco items are clipped as well. Progress goes
        		// to 80 and then 100.
        		Bitmap image = JNICanvas.nativeGetCanvasBitmap();

		        // render all data
		        JNICanvas.nativeClearCanvas();

		        // add the deco drawable
		        Canvas c = new Canvas(image);
		        drawDecoItem(c, ratio, panes.getType());

		        /**
				 * 필요에 따라 외곽을 투명하게 클리핑해야 한다.
				 */
				if (panes.isOutsideClipped()) {
					// For Shape clipping spacing was set to 0 above, so this flag is true exactly
					// when the clip type is Shape.
					boolean scaling = panes.getOutsideClipType() == Layout.OutsideClippingType.Shape &&
							(float)finalBorderSpacing <= 0.0f;
					clipOutside(c, panes, saveSize, xferPathPaint, xferPaint, scaling);
				}
		        
		        // 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        finished.onSaveFinished(image);
			}
        };
		
        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        // The map is the only state carried between slot steps. Each process method casts values
        // back, so the boxed type put here must match its cast there (halfBorderMargin is an
        // Integer here but a Float in the Circle builder). Only "index" changes as the chain
        // advances.
        options.put("index", 0);
        options.put("polygons", polygons);
        options.put("polyPaths", polyPaths);
        options.put("angles", angles);
        options.put("layout", panes);
        options.put("halfBorderMargin", halfBorderMargin);
        options.put("halfBorderSpacing", halfBorderSpacing);
        options.put("roundRadius", roundRadius);
        options.put("shadowRadius", shadowRadius);
        options.put("shadowPosition", shadowPosition);
        options.put("shadowValue", shadowValue);
        options.put("ratio", ratio);
        options.put("quality", saveType);
        options.put("outerClippingPath", outerClippingPath);
        options.put("xferPathPaint", xferPathPaint);
        options.put("xferPaint", xferPaint);
        options.put("fillPaint", fillPaint);
        options.put("executor", executor);
        options.put("completion", completion);
        // Starts the chain on this call; whether later slots run on this stack or later depends on
        // the executor.
        processPolygonSaveImage(options);		
	}
	
	/**
	 * Draws polygon slot "index" onto the native canvas and schedules index + 1; once the index
	 * reaches the polygon count it runs completion instead. For each slot it shifts and shapes the
	 * path, skips an empty slot, draws the transformed photo into a slot-sized bitmap, masks it
	 * with the path, applies the polygon angle and draws shadow and photo.
	 */
	private static void processPolygonSaveImage(HashMap<String, Object> options) {
		
        // 기본 필요 요소들
		final int i = (Integer) options.get("index");
		final ArrayList<Polygon> polygons = (ArrayList<Polygon>) options.get("polygons");
        final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) options.get("polyPaths");
        final ArrayList<Float> angles = (ArrayList<Float>) options.get("angles");
        final Layout panes = (Layout) options.get("layout");
        final int halfBorderMargin = (Integer) options.get("halfBorderMargin");
        final int halfBorderSpacing = (Integer) options.get("halfBorderSpacing");
        final float roundRadius = (Float) options.get("roundRadius");
        final int radius = (Integer) options.get("shadowRadius");
        final float position = (Float) options.get("shadowPosition");
        final float strength = (Float) options.get("shadowValue");
        final float ratio = (Float) options.get("ratio");
        final SaveQuality type = (SaveQuality) options.get("quality");
        final SVGSmartPath outerClippingPath = (SVGSmartPath) options.get("outerClippingPath"); 
        final Paint xferPathPaint = (Paint) options.get("xferPathPaint");
        final Paint xferPaint = (Paint) options.get("xferPaint");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");

		// 모든 항목을 처리했으면 종료
		if (i >= polygons.size()) {
			completion.run();
			return;
		}
		
    	SVGSmartPath polyPath = polyPaths.get(i);
    	
    	// border margin과 spacing만큼 이동
    	polyPath.a((float)(halfBorderMargin + halfBorderSpacing), (float)(halfBorderMargin + halfBorderSpacing));
    	
    	// border spacing이 있을 경우 긁어냄
    	if (halfBorderSpacing > 0) {
    		// Each slot takes half the spacing through b(...), so two neighbours together account
    		// for 2 x 43 = 86 of 87 spacing pixels.
    		polyPath = polyPath.b(-(float)halfBorderSpacing);
        }
    	
    	// ROUNDNESS 크기를 적용해줌
    	if (panes.getRoundness() > 0.0f && panes.getOutsideClipType() != Layout.OutsideClippingType.Shape) {
    		if ((polyPath).d()) {
    			polyPath = (polyPath).c(roundRadius);
    		}
    		else {
    			polyPath = polyPath.d(panes.getRoundness());
    		}
    		polyPath.g();
    	}
    	
    	// Without spacing the path goes through a(...) with savePathOffsetException for the chosen
    	// quality instead of the shrink.
    	if (halfBorderSpacing <= 0.0f) {
    		polyPath = polyPath.a(LayoutSaveImageCreator.savePathOffsetException(type), SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
    	}
    	
    	/**
		 * 외곽 영역 투명 처리
		 */
		if (panes.isOutsideClipped()) {
			// outerClippingPath is non-null here because it and this branch both depend on
			// isOutsideClipped.
			polyPath = polyPath.a(outerClippingPath);
		}
        
        // A slot must exist for every polygon index; it supplies image key, zoom, offset, rotation
        // and flips.
        final SlotView slot = SlotManager.sharedInstance().getSlot(i);
        final int imageKey = slot.getImageKey();
        
        // 사진이 없으면 다음 슬롯으로 넘어간다.
        if (imageKey <= 0) {
        	options.put("index", i + 1);
        	processPolygonSaveImage(options);
        	return;
        }
        	
        // 이미지를 잘라낼 클리핑 영역에 대한 canvas만들기
        ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);
        RectF rect = polyPath.b();
        float zoomScale = slot.getZoomScale();
        // The source bitmap for this quality is used for one draw and released right after;
        // bitmapInfo must not be used past that release.
        JBBitmapInfo bitmapInfo = imageSet.getSourceImage(type);
        
        // 사각형을 채우기 위한 scale 공식
        Size<Integer> previewSize = imageSet.getPreviewSize();
        int previewSquareSize = Math.min(previewSize.width, previewSize.height);
        int realSquareSize = Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
        // Maps preview-space zoom onto source pixels: a 600 x 400 preview of a 3000 x 2000 source
        // gives 400 / 2000 = 0.2; with zoom 1.5 and ratio 2 the photo is drawn 3000 x 0.3 x 2 =
        // 1800 wide.
        float scale = (float)(previewSquareSize) / (float) realSquareSize;

        // bitmap width, height
        int wp = (int)(rect.width());
        int hp = (int)(rect.height());
        // The slot bitmap matches the path's RectF; with a shadow it grows by radius on every
        // side, e.g. 500 x 400 with radius 12 becomes 524 x 424, and everything inside is shifted
        // by offset = 12.
        int offset = 0;
        
        // shadow width와 height를 뽑아내야 함
        if (strength > 0.0f) {
        	wp = (int)(rect.width()) + radius * 2;
        	hp = (int)(rect.height()) + radius * 2;
        	offset = radius;
        }
        
        // 최소 1픽셀 크기 보장
        wp = Math.max(1, wp);
        hp = Math.max(1, hp);
        
        // bitmap image
        Bitmap image = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        
        // image
        float imageScale = zoomScale * scale;
        float scaledWidth = (float) bitmapInfo.getWidth() * imageScale * ratio;
        float scaledHeight = (float) bitmapInfo.getHeight() * imageScale * ratio;
        PointF offsets = slot.getOffset();
        // Slot offsets are stored in view units, so they are scaled by ratio and then moved by the
        // shadow offset.
        offsets = new PointF(offsets.x * ratio + offset, offsets.y * ratio + offset);
        
        // Each side reaches 2 px beyond the scaled photo: offset 10 and width 100 give left 8 and
        // right 112.
        Rect desRect = new Rect((int) (offsets.x - 2.0f), (int) (offsets.y - 2.0f), (int) (offsets.x + scaledWidth) + 2, (int) (offsets.y + scaledHeight) + 2);
        
        // slot 회전각을 구한다.
        float degree = slot.getInnerDegree() + slot.getOuterDegree();
        boolean horizontalFlipped = slot.getHorizontalFlipped();
        boolean verticalFlipped = slot.getVerticalFlipped();
        
        // 이미지 추출 이전 rotate 적용
        Matrix snapMatrix = new Matrix();
        // Rotation and then mirroring both pivot on the photo centre; concat between save and
        // restore limits them to this one draw, so the mask below stays untransformed.
        snapMatrix.postRotate(degree, desRect.centerX(), desRect.centerY());
        snapMatrix.postScale((horizontalFlipped) ? -1 : 1, (verticalFlipped) ? -1 : 1, desRect.centerX(), desRect.centerY());
        c.save();
        c.concat(snapMatrix);
        c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
        c.restore();
        com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
    	
        // mask image
        Bitmap maskImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskImage);
        // The path is copied and moved so its RectF corner sits at (offset, offset), lining up
        // with the shifted photo. DST_IN keeps photo pixels only where the mask is opaque; the
        // mode is cleared because xferPaint is shared with later slots and with clipOutside.
        SVGSmartPath maskPath = (new SVGSmartPath(polyPath)).a(-rect.left + offset, -rect.top + offset);
        maskCanvas.drawPath(maskPath.e(), xferPathPaint);

        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(maskImage, 0, 0, xferPaint);
        xferPaint.setXfermode(null);
        
        // 메모리 해제
        maskImage.recycle();
        
        // 회전각에 대한 이미지 변경
        float rotateOffsetX = 0.0f;
        float rotateOffsetY = 0.0f;
        // angles may be null. A non-zero angle rotates the masked bitmap, and half the size growth
        // is subtracted from the draw position so the centre stays put: a rotated bitmap 40 px
        // wider is drawn 20 px further left.
        if (angles != null && angles.get(i).floatValue() != 0.0f) {
    	    Bitmap rotateImg = JBImage.rotate(image, angles.get(i)); 
        	rotateOffsetX = (rotateImg.getWidth() - image.getWidth()) / 2.0f;
        	rotateOffsetY = (rotateImg.getHeight() - image.getHeight()) / 2.0f;
        	image.recycle();
        	image = rotateImg;
        }
        
        // 그림자 이미지 생성
        if (strength > 0.0f) {
        	// The shadow is drawn first so the photo lands over it, shifted by position x ratio;
        	// this builder rounds draw positions up with Math.ceil.
        	Bitmap shadowImage = JBImage.createShadowImage(image, radius);
        	JNICanvas.nativeSetTargetImage(shadowImage);
        	shadowImage.recycle();
        	JNICanvas.nativeDrawTargetImage((int)(Math.ceil(rect.left - rotateOffsetX + (position * ratio) - offset)), (int)(Math.ceil(rect.top - rotateOffsetY + (position * ratio) - offset)));
        	JNICanvas.nativeClearTargetItem();
        }
		
        // 실제 이미지 추가
        JNICanvas.nativeSetTargetImage(image);
    	image.recycle();
        JNICanvas.nativeDrawTargetImage((int)Math.ceil(rect.left - offset - rotateOffsetX), (int)Math.ceil(rect.top - offset - rotateOffsetY));
        JNICanvas.nativeClearTargetItem();
        
        // 다음 change를 위한 재귀 호출
        final int nextIndex = i;
        final HashMap<String, Object> nextOptions = options;
        final Runnable next = new Runnable() {

			@Override
			public void run() {
				nextOptions.put("index", nextIndex + 1);
				processPolygonSaveImage(nextOptions);
			}
        };
		if (executor != null) {
			// Progress spans 10 to 70 across polygons: with 4 polygons, slot 0 reports 25 and slot
			// 3 reports 70. The executor receives next as its completion; without an executor the
			// next slot is drawn on this stack.
			executor.executeWithCompletion((int)(60.0f / polygons.size() * (i+1) + (10.0f)), next);
		}
		else {
			next.run();
		}
	}
	
	/**
	 * 스택 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getStackSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> viewSize, Context context, final ProgressChangeExecutor executor,
			final SaveCallback finished) {

		// 시작 0%
		if (executor != null) executor.execute(0);
		
		// Same sizing and ratio as Polygon; Stack differs in slot area, roundness base and the
		// per-slot spacing rule.
		final Size<Integer> saveSize = saveImageSizeFor(panes, saveType, viewSize);
        final float ratio = (float)saveSize.width / (float)viewSize.width;
		final ArrayList<PointF> points = panes.getPoints();
		final ArrayList<Polygon> polygons = panes.getPolygons();
		
		// 사각형 사이즈에 대한 BorderMargin과 BorderSpacing 정의
		int longSide = saveSize.getLongSide();
		// Margin and spacing use the Polygon formulas, but the slot area below subtracts only the
		// margin, so every box is mapped over the whole inner area.
		final int borderMargin = (int)(panes.getBorderMargin() * 0.15f * (float)longSide) * 2;
		final int halfBorderMargin = borderMargin / 2;
		final int borderSpacing = (int)(panes.getBorderSpacing() * 0.1f * (longSide - borderMargin));
		final int halfBorderSpacing = borderSpacing / 2;

		float shadowValue = panes.getShadowStrength();
		final float shadowStrength = Layout.getShadowStrength(shadowValue);
		final float shadowPosition = Layout.getShadowPosition(shadowValue);
		int shadowRadius = Layout.getShadowRadius(shadowStrength, (float)longSide);
		
		// 실제 사진이 놓여질 수 있는 사각형 사이즈를 구한다.
		int width = saveSize.width - borderMargin;
		int height = saveSize.height - borderMargin;

		// Path에 대한 XferMode Paint
		final Paint xferPathPaint = new Paint();
		xferPathPaint.setAntiAlias(true);
		xferPathPaint.setStyle(Paint.Style.FILL);
		xferPathPaint.setColor(Color.BLACK);

		// Bitmap에 대한 XferMode Paint
		final Paint xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
		xferPaint.setColor(Color.BLACK);
		
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		
		// STACK에서는 가장 작은 박스를 ROUNDNESS 기준으로 사용
        final ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        // Stack takes the smallest short side among paths passing d(), with -1 meaning none yet:
        // sides 900, 600 and 400 keep 400, so roundness 0.5 gives a radius of 100.
        int outerMinimum = -1;
        for (int i = 0; i < polygons.size(); i++) {
        	
        	// 폴리곤만큼 순회하면서 SmartPath에 갱신한다.
        	SVGSmartPath polyPath = polygons.get(i).getSmartPath(points, width, height);
        	polyPaths.add(polyPath);
            
        	// 최소 가능한 ROUNDNESS 크기를 결정한다.
        	if (polyPath.d()) {
        		RectF bounds = polyPath.b();
        		float border = bounds.width() > bounds.height() ? bounds.height() : bounds.width();
        		if ((int)border < outerMinimum || outerMinimum == -1) {
        			outerMinimum = (int)border;
        		}
        	}
        }
        
        // 반경 = 기준 크기 * ROUNDNESS / 2
        final float roundRadius = outerMinimum * panes.getRoundness() / 2.0f;
        
        // 배경 컬러가 채워진 비트맵 생성	
        Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
        // Same native-canvas handoff as Polygon: painted, handed to JNICanvas, recycled.
        final Canvas canvas = new Canvas(cavasImage);
        drawBackground(canvas, panes);
        JNICanvas.nativeSetCanvas(cavasImage);
        cavasImage.recycle();
        
        // 10%
        if (executor != null) executor.execute(10);
        
        // 이미지 처리를 수행한다.
        final Runnable completion = new Runnable() {

			@Override
			public void run() {

				// 이미지 처리 완료에 따른 로딩바 업데이트
	        	if (executor != null) executor.execute(80);
		        
				// The Stack completion adds deco stamps and returns the image without any outside
				// clipping.
				Bitmap image = JNICanvas.nativeGetCanvasBitmap();
		
		        // render all data
		        JNICanvas.nativeClearCanvas();
		
		        // add the deco drawable
		        Canvas c = new Canvas(image);
		        drawDecoItem(c, ratio, panes.getType());
		        
		        // 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        finished.onSaveFinished(image);
			}
        };
		
        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        // Unlike Polygon, borderSpacing goes in because the step tests it, and there are no angles
        // or outer clipping entries.
        options.put("index", 0);
        options.put("polygons", polygons);
        options.put("polyPaths", polyPaths);
        options.put("layout", panes);
        options.put("halfBorderMargin", halfBorderMargin);
        options.put("halfBorderSpacing", halfBorderSpacing);
        options.put("roundRadius", roundRadius);
        options.put("shadowRadius", shadowRadius);
        options.put("shadowPosition", shadowPosition);
        options.put("shadowValue", shadowValue);
        options.put("ratio", ratio);
        options.put("borderSpacing", borderSpacing);
        options.put("quality", saveType);
        options.put("xferPathPaint", xferPathPaint);
        options.put("xferPaint", xferPaint);
        options.put("fillPaint", fillPaint);
        options.put("executor", executor);
        options.put("completion", completion);
        processStackSaveImage(options);		
	}
	
	/**
	 * Stack slot step: index 0 is only shifted by the margin, while later boxes are also shrunk by
	 * half the spacing, so the first box keeps its full size. Slots are painted in index order, so
	 * later boxes cover earlier ones.
	 */
	private static void processStackSaveImage(HashMap<String, Object> options) {
		
        // 기본 필요 요소들
		final int i = (Integer) options.get("index");
		final ArrayList<Polygon> polygons = (ArrayList<Polygon>) options.get("polygons");
        final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) options.get("polyPaths");
        final Layout panes = (Layout) options.get("layout");
        final int halfBorderMargin = (Integer) options.get("halfBorderMargin");
        final int halfBorderSpacing = (Integer) options.get("halfBorderSpacing");
        final float roundRadius = (Float) options.get("roundRadius");
        final int radius = (Integer) options.get("shadowRadius");
        final float position = (Float) options.get("shadowPosition");
        final float strength = (Float) options.get("shadowValue");
        final float ratio = (Float) options.get("ratio");
        final int borderSpacing = (Integer) options.get("borderSpacing");
        final SaveQuality type = (SaveQuality) options.get("quality");
        final Paint xferPathPaint = (Paint) options.get("xferPathPaint");
        final Paint xferPaint = (Paint) options.get("xferPaint");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");

		// 모든 항목을 처리했으면 종료
		if (i >= polygons.size()) {
			completion.run();
			return;
		}
		
    	SVGSmartPath currentPath = polyPaths.get(i);
    	
    	// border margin만큼 이동
    	if (i == 0) {
    		currentPath.a((float)(halfBorderMargin), (float)(halfBorderMargin));
    	}
    	else {
    		currentPath.a((float)(halfBorderMargin), (float)(halfBorderMargin));
    		
    		// border spacing이 있을 경우 긁어냄
    		if (borderSpacing > 0) {
    			currentPath = currentPath.b(-(float)halfBorderSpacing);
    	    }
    	}
    	
    	// ROUNDNESS 크기를 적용해줌
    	if (panes.getRoundness() > 0.0f) {
    		if ((currentPath).d()) {
        		currentPath = (currentPath).c(roundRadius);
        	}
        	else {
        		currentPath = currentPath.d(panes.getRoundness());
        	}
    	}

    	// 마지막 SCALE 만들어줌
    	if (halfBorderMargin <= 0.0f) {
    		currentPath = currentPath.a(LayoutSaveImageCreator.savePathOffsetException(type), SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
    	}
    	
        SlotView slot = SlotManager.sharedInstance().getSlot(i);
        int imageKey = slot.getImageKey();
        
        // 사진이 없으면 다음 슬롯으로 넘어간다.
        if (imageKey <= 0) {
        	options.put("index", i + 1);
        	processStackSaveImage(options);
        	return;
        }
        	
        // 이미지를 잘라낼 클리핑 영역에 대한 canvas만들기
        ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);
        RectF rect = currentPath.b();
        float zoomScale = slot.getZoomScale();
        JBBitmapInfo bitmapInfo = imageSet.getSourceImage(type);
        
        // 사각형을 채우기 위한 scale 공식
        Size<Integer> previewSize = imageSet.getPreviewSize();
        int previewSquareSize = Math.min(previewSize.width, previewSize.height);
        int realSquareSize = Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
        float scale = (float)(previewSquareSize) / (float) realSquareSize;

        // bitmap width, height
        int wp = (int)(rect.width());
        int hp = (int)(rect.height());
        // offset starts at radius and is zeroed without a shadow, ending the same as in the other
        // builders.
        int offset = radius;
        
        // shadow width와 height를 뽑아내야 함
        if (strength > 0.0f) {
        	wp = (int)(rect.width()) + radius * 2;
        	hp = (int)(rect.height()) + radius * 2;
        }
        else {
        	offset = 0;
        }
        
        // 최소 1픽셀 크기 보장
        wp = Math.max(1, wp);
        hp = Math.max(1, hp);
        
        // bitmap image
        Bitmap image = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        
        // image
        float imageScale = zoomScale * scale;
        float scaledWidth = (float) bitmapInfo.getWidth() * imageScale * ratio;
        float scaledHeight = (float) bitmapInfo.getHeight() * imageScale * ratio;
        PointF offsets = slot.getOffset();
        offsets = new PointF(offsets.x * ratio + offset, offsets.y * ratio + offset);
        
        // Stack widens the photo by 3 px per side instead of 2.
        Rect desRect = new Rect((int) (offsets.x - 3.0f), (int) (offsets.y - 3.0f), (int) (offsets.x + scaledWidth) + 3, (int) (offsets.y + scaledHeight) + 3);
        
        // slot 회전각을 구한다.
        float degree = slot.getInnerDegree() + slot.getOuterDegree();
        boolean horizontalFlipped = slot.getHorizontalFlipped();
        boolean verticalFlipped = slot.getVerticalFlipped();
        
        // 이미지 추출 이전 rotate 적용
        Matrix snapMatrix = new Matrix();
        snapMatrix.postRotate(degree, desRect.centerX(), desRect.centerY());
        snapMatrix.postScale((horizontalFlipped) ? -1 : 1, (verticalFlipped) ? -1 : 1, desRect.centerX(), desRect.centerY());
        c.save();
        c.concat(snapMatrix);
        c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
        c.restore();
        com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
        
        // mask image
        Bitmap maskImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskImage);
        SVGSmartPath maskPath = (new SVGSmartPath(currentPath)).a(-rect.left + offset, -rect.top + offset);
        maskCanvas.drawPath(maskPath.e(), xferPathPaint);

        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(maskImage, 0, 0, xferPaint);
        xferPaint.setXfermode(null);
        
        // 메모리 해제
        maskImage.recycle();
        
        // 그림자 이미지 생성
        if (strength > 0.0f) {
        	Bitmap shadowImage = JBImage.createShadowImage(image, radius);
        	JNICanvas.nativeSetTargetImage(shadowImage);
        	shadowImage.recycle();
        	// Positions here are truncated with (int) rather than rounded up, and no per-slot
        	// angle is applied.
        	JNICanvas.nativeDrawTargetImage((int)(rect.left + (position * ratio) - (float) offset), (int)(rect.top + (position * ratio) - (float) offset));
        	JNICanvas.nativeClearTargetItem();
        }
		
        // 실제 이미지 추가
        JNICanvas.nativeSetTargetImage(image);
    	image.recycle();
        JNICanvas.nativeDrawTargetImage((int)(rect.left - (float) offset), (int)(rect.top - (float) offset));
        JNICanvas.nativeClearTargetItem();        	

        // 다음 change를 위한 재귀 호출
        final int nextIndex = i;
        final HashMap<String, Object> nextOptions = options;
        final Runnable next = new Runnable() {

			@Override
			public void run() {
				nextOptions.put("index", nextIndex + 1);
				processStackSaveImage(nextOptions);
			}
        };
		if (executor != null) {
			// Same 10-to-70 progress spread as Polygon, computed in float.
			executor.executeWithCompletion((int)(60.0f / (float) polygons.size() * (float) (i+1) + (10.0f)), next);
		}
		else {
			next.run();
		}
	}
	
	/**
	 * 커브 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getCurveSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> viewSize, Context context, 
			final ProgressChangeExecutor executor, final SaveCallback finished) {
		
		// 시작 0%
		if (executor != null) executor.execute(0);

		// 이미지 저장 옵션
		final Size<Integer> saveSize = saveImageSizeFor(panes, saveType, viewSize);
		final float ratio = (float)saveSize.width / (float)viewSize.width;
		final ArrayList<PointF> points = panes.getPoints();
		final ArrayList<Polygon> polygons = panes.getPolygons();
		// roundingPoint holds one list per polygon, passed with the roundness to the path's a(...)
		// call in the slot step.
		final ArrayList<ArrayList<Integer>> roundingPoint = panes.getRoundingPoint();
		final int longSide = saveSize.getLongSide();
		
		// 사각형 사이즈에 대한 BorderMargin과 BorderSpacing 정의
		final int borderMargin = (int)(panes.getBorderMargin() * 0.15f * (float)longSide) * 2;
		final int halfBorderMargin = borderMargin / 2;
		final int borderSpacing = (int)(panes.getBorderSpacing() * 0.1f * (longSide - borderMargin));
		final int halfBorderSpacing = borderSpacing / 2;
		
		float shadowValue = panes.getShadowStrength();
		final float shadowStrength = Layout.getShadowStrength(shadowValue);
		final float shadowPosition = Layout.getShadowPosition(shadowValue);
		int shadowRadius = Layout.getShadowRadius(shadowStrength, (float)longSide);
		
		// 실제 사진이 놓여질 수 있는 사각형 사이즈를 구한다.
		int width = saveSize.width - borderMargin - borderSpacing;
		int height = saveSize.height - borderMargin - borderSpacing;

		// Path에 대한 XferMode Paint
		final Paint xferPathPaint = new Paint();
		xferPathPaint.setAntiAlias(true);
		xferPathPaint.setStyle(Paint.Style.FILL);
		xferPathPaint.setColor(Color.BLACK);

		// Bitmap에 대한 XferMode Paint
		final Paint xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
		xferPaint.setColor(Color.BLACK);
		
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		
        // Paths are built in polygon order over the area without margin and spacing; roundness is
        // applied later per polygon, so no shared radius is computed.
        final ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        for (int i = 0; i < polygons.size(); i++) {
        	
        	// 폴리곤만큼 순회하면서 SmartPath에 갱신한다.
        	polyPaths.add(polygons.get(i).getSmartPath(points, width, height));
        }
        
        // 배경 컬러가 채워진 비트맵 생성	
        Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(cavasImage);
        drawBackground(canvas, panes);
        JNICanvas.nativeSetCanvas(cavasImage);
        cavasImage.recycle();
        
        // 10%
        if (executor != null) executor.execute(10);

        // 이미지 처리를 수행한다.
        final Runnable completion = new Runnable() {

			@Override
			public void run() {
				// 이미지 처리 완료에 따른 로딩바 업데이트
	        	if (executor != null) executor.execute(80);
		        
				Bitmap image = JNICanvas.nativeGetCanvasBitmap();
		        // render all data
		        JNICanvas.nativeClearCanvas();
		        // add the deco drawable
		        Canvas c = new Canvas(image);
		        drawDecoItem(c, ratio, panes.getType());
		        // 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        finished.onSaveFinished(image);				
			}
        };
		
        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("index", 0);
        options.put("polygons", polygons);
        options.put("polyPaths", polyPaths);
        options.put("roundingPoint", roundingPoint);
        options.put("layout", panes);
        options.put("halfBorderMargin", halfBorderMargin);
        options.put("halfBorderSpacing", halfBorderSpacing);
        options.put("shadowRadius", shadowRadius);
        options.put("shadowPosition", shadowPosition);
        options.put("shadowValue", shadowValue);
        options.put("ratio", ratio);
        options.put("quality", saveType);
        options.put("xferPathPaint", xferPathPaint);
        options.put("xferPaint", xferPaint);
        options.put("fillPaint", fillPaint);
        options.put("executor", executor);
        options.put("completion", completion);
        processCurveSaveImage(options);
	}
	
	/**
	 * Curve slot step: rounding is applied first, to the unshifted path, followed by g(); then
	 * comes the shift by margin plus half spacing and either the spacing shrink or the a(...)
	 * step. The photo rectangle gets no extra pixels.
	 */
	private static void processCurveSaveImage(HashMap<String, Object> options) {
		
        // 기본 필요 요소들
		final int i = (Integer) options.get("index");
		final ArrayList<Polygon> polygons = (ArrayList<Polygon>) options.get("polygons");
        final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) options.get("polyPaths");
        final ArrayList<ArrayList<Integer>> roundingPoint = (ArrayList<ArrayList<Integer>>) options.get("roundingPoint");
        final Layout panes = (Layout) options.get("layout");
        final int halfBorderMargin = (Integer) options.get("halfBorderMargin");
        final int halfBorderSpacing = (Integer) options.get("halfBorderSpacing");
        final int radius = (Integer) options.get("shadowRadius");
        final float position = (Float) options.get("shadowPosition");
        final float strength = (Float) options.get("shadowValue");
        final float ratio = (Float) options.get("ratio");
        final SaveQuality type = (SaveQuality) options.get("quality");
        final Paint xferPathPaint = (Paint) options.get("xferPathPaint");
        final Paint xferPaint = (Paint) options.get("xferPaint");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");

		// 모든 항목을 처리했으면 종료
		if (i >= polygons.size()) {
			completion.run();
			return;
		}
		
    	SVGSmartPath currentPath = polyPaths.get(i);
        
    	// ROUNDNESS 크기를 적용해줌
    	currentPath = currentPath.a(panes.getRoundness(), roundingPoint.get(i));
    	currentPath.g();
    	
    	// border margin과 spacing만큼 이동
    	currentPath.a((float)(halfBorderMargin + halfBorderSpacing), (float)(halfBorderMargin + halfBorderSpacing));
    	
    	if (halfBorderSpacing > 0) {
    		currentPath = currentPath.b(-(float)halfBorderSpacing);
	    }
    	else {
    		currentPath = currentPath.a(LayoutSaveImageCreator.savePathOffsetException(type), SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
    	}
    	
        SlotView slot = SlotManager.sharedInstance().getSlot(i);
        int imageKey = slot.getImageKey();
        
        // 사진이 없으면 다음 슬롯으로 넘어간다.
        if (imageKey <= 0) {
        	options.put("index", i + 1);
        	processCurveSaveImage(options);
        	return;
        }
        	
        // 이미지를 잘라낼 클리핑 영역에 대한 canvas만들기
        ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);
        
        RectF rect = currentPath.b();
        float zoomScale = slot.getZoomScale();
        
        JBBitmapInfo bitmapInfo = imageSet.getSourceImage(type);

        // 사각형을 채우기 위한 scale 공식
        Size<Integer> previewSize = imageSet.getPreviewSize();
        int previewSquareSize = Math.min(previewSize.width, previewSize.height);
        int realSquareSize = Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
        float scale = (float)(previewSquareSize) / (float) realSquareSize;

        // bitmap width, height
        int wp = (int)(rect.width());
        int hp = (int)(rect.height());
        int offset = 0;
        
        // shadow width와 height를 뽑아내야 함
        if (strength > 0.0f) {
        	wp = (int)(rect.width()) + radius * 2;
        	hp = (int)(rect.height()) + radius * 2;
        	offset = radius;
        }
        
        // 최소 1픽셀 크기 보장
        wp = Math.max(1, wp);
        hp = Math.max(1, hp);
        
        // bitmap image
        Bitmap image = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        
        // image
        float imageScale = zoomScale * scale;
        float scaledWidth = (float) bitmapInfo.getWidth() * imageScale * ratio;
        float scaledHeight = (float) bitmapInfo.getHeight() * imageScale * ratio;
        PointF offsets = slot.getOffset();
        offsets = new PointF(offsets.x * ratio + offset, offsets.y * ratio + offset);
        
        // desRect is exactly the scaled photo, without the extra pixels Polygon and Stack add.
        Rect desRect = new Rect((int) offsets.x, (int) offsets.y, (int) (offsets.x + scaledWidth), (int) (offsets.y + scaledHeight));
        
        // slot 회전각을 구한다.
        float degree = slot.getInnerDegree() + slot.getOuterDegree();
        boolean horizontalFlipped = slot.getHorizontalFlipped();
        boolean verticalFlipped = slot.getVerticalFlipped();
        
        // 이미지 추출 이전 rotate 적용
        Matrix snapMatrix = new Matrix();
        snapMatrix.postRotate(degree, desRect.centerX(), desRect.centerY());
        snapMatrix.postScale((horizontalFlipped) ? -1 : 1, (verticalFlipped) ? -1 : 1, desRect.centerX(), desRect.centerY());
        c.save();
        c.concat(snapMatrix);
        c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
        c.restore();
        com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
    	
        // mask image
        Bitmap maskImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskImage);
        SVGSmartPath maskPath = (new SVGSmartPath(currentPath)).a(-rect.left + offset, -rect.top + offset);
        maskCanvas.drawPath(maskPath.e(), xferPathPaint);

        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(maskImage, 0, 0, xferPaint);
        xferPaint.setXfermode(null);
        
        // 메모리 해제
        maskImage.recycle();
		
        // 그림자 이미지 생성
        if (strength > 0.0f) {
        	Bitmap shadowImage = JBImage.createShadowImage(image, radius);
        	JNICanvas.nativeSetTargetImage(shadowImage);
        	shadowImage.recycle();
        	JNICanvas.nativeDrawTargetImage((int)(rect.left + (position * ratio) - (float) offset), (int)(rect.top + (position * ratio) - (float) offset));
        	JNICanvas.nativeClearTargetItem();
        }
        
        // 실제 이미지 추가
        JNICanvas.nativeSetTargetImage(image);
    	image.recycle();
        JNICanvas.nativeDrawTargetImage((int)(rect.left - (float) offset), (int)(rect.top - (float) offset));
        JNICanvas.nativeClearTargetItem();
        
        // 다음 change를 위한 재귀 호출
        final int nextIndex = i;
        final HashMap<String, Object> nextOptions = options;
        final Runnable next = new Runnable() {

			@Override
			public void run() {
				nextOptions.put("index", nextIndex + 1);
				processCurveSaveImage(nextOptions);
			}
        };
		if (executor != null) {
			// Same 10-to-70 progress spread as Polygon.
			executor.executeWithCompletion((int)(60.0f / polygons.size() * (i+1) + (10.0f)), next);
		}
		else {
			next.run();
		}
	}
	
	/**
	 * 타원형 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getCircleSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> viewSize, Context context, final ProgressChangeExecutor executor,
			final SaveCallback finished	) {
		
		// 시작 0%
		if (executor != null) executor.execute(0);

		final Size<Integer> saveSize = saveImageSizeFor(panes, saveType, viewSize);
		final float ratio = (float)saveSize.width / (float)viewSize.width;
		final float longSide = saveSize.getLongSide();
		// The margin here is not doubled and values stay float after truncation: margin 0.5 at
		// 2048 gives 153, half 76.5; spacing 0.5 gives (int)(0.05 x 1895) = 94, half 47.
		final float borderMargin = (int)(panes.getBorderMargin() * 0.15f * longSide);
		final float halfBorderMargin = borderMargin / 2;
		final float borderSpacing = (int)(panes.getBorderSpacing() * 0.1f * (longSide - borderMargin));
		final float halfBorderSpacing = borderSpacing / 2;
		
		float shadowValue = panes.getShadowStrength();
		final float shadowStrength = Layout.getShadowStrength(shadowValue);
		final float shadowPosition = Layout.getShadowPosition(shadowValue);
		int shadowRadius = Layout.getShadowRadius(shadowStrength, longSide);

		// 실제 사진이 놓여질 수 있는 사각형 사이즈를 구한다.
		float width = saveSize.width - borderMargin - borderSpacing;
		float height = saveSize.height - borderMargin - borderSpacing;
		// minSide sizes both the circle and the side rounding: a 1000 x 800 area gives 800, and
		// roundness 0.5 gives 800 / 4 x 0.5 = 100 for round.
		float minSide = (width > height) ? height : width;
		
		// 좌우 슬롯의 ROUNDNESS 반경
		float round = minSide / 4.0f * panes.getRoundness();

		// Path에 대한 XferMode Paint
		final Paint xferPathPaint = new Paint();
		xferPathPaint.setAntiAlias(true);
		xferPathPaint.setStyle(Paint.Style.FILL);
		xferPathPaint.setColor(Color.BLACK);

		// Bitmap에 대한 XferMode Paint
		final Paint xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
		xferPaint.setColor(Color.BLACK);
		
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		
		// 배경 컬러가 채워진 비트맵 생성	
        Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(cavasImage);
        drawBackground(canvas, panes);
        JNICanvas.nativeSetCanvas(cavasImage);
        cavasImage.recycle();
        
        // 10%
        if (executor != null) executor.execute(10);
		
        // 중앙 원형 경로
		int circleSize = (int) (minSide * 0.6f);
		// The circle spans 60% of minSide and is centred in the area: 0.6 x 800 = 480, left (1000
		// - 480) / 2 = 260, top (800 - 480) / 2 = 160.
		int circleLeft = (int) ((width - circleSize) / 2.0f);
		int circleTop = (int) ((height - circleSize) / 2.0f);
		SVGSmartPath circlePath = (new SVGSmartPath(new RectF(circleLeft, circleTop, circleLeft + circleSize, circleTop + circleSize))).c(circleSize / 2);
		circlePath.g();
		
		// 좌측 마스킹 경로
		float halfWidth = width / 2.0f;
		// The left half gets corners 2 and 3 rounded and the right half corners 0 and 1, only when
		// round is positive; each half is then combined with circlePath through a(...).
		SVGSmartPath shapeLeftRect = new SVGSmartPath(new RectF(0.0f, 0.0f, halfWidth, height));
		if (round > 0.0f) {
			shapeLeftRect = shapeLeftRect.a(round, new int[]{2, 3});
			shapeLeftRect.g();
		}
		SVGSmartPath leftPath = shapeLeftRect.a(circlePath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);
		
		// 우측 마스킹 경로
		SVGSmartPath shapeRightRect = new SVGSmartPath(new RectF(halfWidth, 0.0f, width, height));
		if (round > 0.0f) {
			cornerIndices = new int[2];
			shapeRightRect = shapeRightRect.a(round, new int[]{0, 1});
			shapeRightRect.g();
		}
		SVGSmartPath rightPath = shapeRightRect.a(circlePath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);
		
		// Array order is slot order: slot 0 takes the circle, slot 1 the left side and slot 2 the
		// right, and the slot step indexes this array by slot number.
		final SVGSmartPath[] paths = {circlePath, leftPath, rightPath};
		
		// 이미지 처리를 수행한다.
		final Runnable completion = new Runnable() {

			@Override
			public void run() {
				// 이미지 처리 완료에 따른 로딩바 업데이트
	        	if (executor != null) executor.execute(80);
		        
				Bitmap image = JNICanvas.nativeGetCanvasBitmap();
		
		        // render all data
		        JNICanvas.nativeClearCanvas();
		
		        // add the deco drawable
		        Canvas c = new Canvas(image);
		        drawDecoItem(c, ratio, panes.getType());
		        
		        // 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        finished.onSaveFinished(image);				
			}
		};		

        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        // halfBorderMargin, halfBorderSpacing and borderSpacing go in as Float here and
        // processCircleSaveImage unboxes them as Float; storing ints would fail those casts.
        options.put("index", 0);
        options.put("slotPaths", paths);
        options.put("layout", panes);
        options.put("halfBorderMargin", halfBorderMargin);
        options.put("halfBorderSpacing", halfBorderSpacing);
        options.put("shadowRadius", shadowRadius);
        options.put("shadowPosition", shadowPosition);
        options.put("shadowValue", shadowValue);
        options.put("ratio", ratio);
        options.put("borderSpacing", borderSpacing);
        options.put("quality", saveType);
        options.put("xferPathPaint", xferPathPaint);
        options.put("xferPaint", xferPaint);
        options.put("fillPaint", fillPaint);
        options.put("executor", executor);
        options.put("completion", completion);
		processCircleSaveImage(options);	
	}
	
	/**
	 * Circle slot step: it iterates getNumberOfSlots() instead of the path count, checks for an
	 * image before touching the path, and shifts the stored path by margin plus half spacing only
	 * for slots that draw.
	 */
	private static void processCircleSaveImage(HashMap<String, Object> options) {
		
        // 기본 필요 요소들
		final int i = (Integer) options.get("index");
		final SVGSmartPath[] paths = (SVGSmartPath[]) options.get("slotPaths");
        final Layout panes = (Layout) options.get("layout");
        final float halfBorderMargin = (Float) options.get("halfBorderMargin");
        final float halfBorderSpacing = (Float) options.get("halfBorderSpacing");
        final int radius = (Integer) options.get("shadowRadius");
        final float position = (Float) options.get("shadowPosition");
        final float strength = (Float) options.get("shadowValue");
        final float ratio = (Float) options.get("ratio");
        final float borderSpacing = (Float) options.get("borderSpacing");
        final SaveQuality type = (SaveQuality) options.get("quality");
        final Paint xferPathPaint = (Paint) options.get("xferPathPaint");
        final Paint xferPaint = (Paint) options.get("xferPaint");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");

		// 모든 슬롯을 처리했으면 종료
		if (i >= panes.getNumberOfSlots()) {
			completion.run();
			return;
		}
		
		// slot을 가져온다.
		SlotView slot = SlotManager.sharedInstance().getSlot(i);
		
		// 사진이 없으면 다음 슬롯으로 넘어간다.
		int imageKey = slot.getImageKey();
		if (imageKey <= 0) {
			options.put("index", i + 1);
			processCircleSaveImage(options);
			return;
		}
		
		// clipping path를 가져온다.
		SVGSmartPath path = paths[i];
		path.a(halfBorderMargin + halfBorderSpacing, halfBorderMargin + halfBorderSpacing);
        
		// BORDER SPACING이 있으면 긁어내고, 없으면 SCALE 보정
		if (borderSpacing > 0.0f) {
			path = path.b(-halfBorderSpacing);
		}
		else {
			path = path.a(savePathOffsetException(type), SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
		}
		
        // The ImageSet is looked up twice, once for the source bitmap and once for its preview
        // size.
        JBBitmapInfo bitmapInfo = ImageManager.sharedInstance().getImage(imageKey).getSourceImage(type);
    	Size<Integer> imagePreviewSize = ImageManager.sharedInstance().getImage(imageKey).getPreviewSize();
    	float scale = (float)(Math.min(imagePreviewSize.width, imagePreviewSize.height)) / (float)Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
        
        // bitmap width, height
        RectF rect = path.b();
        float zoomScale = slot.getZoomScale();
        int wp = (int) rect.width();
        int hp = (int) rect.height();
        int offset = 0;
        
        // shadow width와 height를 뽑아내야 함
        if (strength > 0.0f) {
        	wp = (int)(rect.width()) + radius * 2;
        	hp = (int)(rect.height()) + radius * 2;
        	offset = radius;
        }
        
        // 최소 1픽셀 크기 보장
        wp = Math.max(1, wp);
        hp = Math.max(1, hp);
        
        // bitmap image
        Bitmap image = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        
        // image
        float imageScale = zoomScale * scale;
        float scaledWidth = (float) bitmapInfo.getWidth() * imageScale * ratio;
        float scaledHeight = (float) bitmapInfo.getHeight() * imageScale * ratio;
        PointF offsets = slot.getOffset();
        offsets = new PointF(offsets.x * ratio + offset, offsets.y * ratio + offset);
        
        Rect desRect = new Rect((int) offsets.x, (int) offsets.y, (int) (offsets.x + scaledWidth), (int) (offsets.y + scaledHeight));
        
        // 이미지 추출 이전 rotate 적용
        Matrix snapMatrix = new Matrix();
        snapMatrix.postRotate(slot.getInnerDegree() + slot.getOuterDegree(), desRect.centerX(), desRect.centerY());
        snapMatrix.postScale((slot.getHorizontalFlipped()) ? -1 : 1, (slot.getVerticalFlipped()) ? -1 : 1, desRect.centerX(), desRect.centerY());
        
        c.save();
        c.concat(snapMatrix);
        c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
        com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
        c.restore();
    	
		// mask image
		Bitmap maskImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskImage);
		maskCanvas.drawPath((new SVGSmartPath(path)).a(-rect.left + offset, -rect.top + offset).e(), xferPathPaint);
		
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		c.drawBitmap(maskImage, 0, 0, xferPaint);
        xferPaint.setXfermode(null);
		
		// 메모리 해제
		maskImage.recycle();
		
        // 그림자 이미지 생성
        if (strength > 0.0f) {
        	Bitmap shadowImage = JBImage.createShadowImage(image, radius);
        	JNICanvas.nativeSetTargetImage(shadowImage);
        	shadowImage.recycle();
        	JNICanvas.nativeDrawTargetImage((int)(rect.left + (position * ratio) - (float) offset), (int)(rect.top + (position * ratio) - (float) offset));
        	JNICanvas.nativeClearTargetItem();
        }
		
        // 실제 이미지 추가
        JNICanvas.nativeSetTargetImage(image);
    	image.recycle();
        JNICanvas.nativeDrawTargetImage((int)(rect.left - (float) offset), (int)(rect.top - (float) offset));
        JNICanvas.nativeClearTargetItem();

        // 다음 change를 위한 재귀 호출
        final int nextIndex = i;
        final HashMap<String, Object> nextOptions = options;
        final Runnable next = new Runnable() {

			@Override
			public void run() {
				nextOptions.put("index", nextIndex + 1);
				processCircleSaveImage(nextOptions);
			}
        };
		if (executor != null) {
			// Progress divides by the slot count: with 3 slots the steps report 30, 50 and 70.
			executor.executeWithCompletion((int)(60.0f / (float) panes.getNumberOfSlots() * (float) (i+1) + (10.0f)), next);
		}
		else {
			next.run();
		}
	}
	
	/**
	 * 콜라주 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getCollageSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> viewSize, Context context, 
			final ProgressChangeExecutor executor, final SaveCallback finished) {
		
		// 시작 0%
		if (executor != null) executor.execute(0);
        
		// 이미지 저장 옵션
		Size<Integer> saveSize = saveImageSizeFor(panes, saveType, viewSize);
		// Collage draws straight onto this Java bitmap without JNICanvas, and the completion hands
		// this same bitmap to the callback.
		Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cavasImage);
		drawBackground(canvas, panes);
		
		// 10%
		if (executor != null) executor.execute(10);
		
        // ratio here is canvas width over view width. Items are sized to half the short side, e.g.
        // 768 on a 2048 x 1536 canvas, and collageItemRatioToPreview scales preview offsets to
        // that size.
        final float ratio = (float)canvas.getWidth() / (float)viewSize.width;
        final float collageItemSize = (float)Math.min(canvas.getWidth(), canvas.getHeight()) / 2.0f;
		final float collageItemRatioToPreview = collageItemSize / Common.getCollageItemStandardSize();

		// 콜라주에 대한 paint
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		
		// 콜라주 아이템 총 개수 계산 루틴
		int numberOfCollageItem = SlotManager.sharedInstance().countImageFilledSlot();
		final float shadowValue = panes.getShadowStrength();
		// The shadow offset is scaled from preview units to item size, and the radius follows the
		// item size rather than the canvas.
		float shadowPosition = Layout.getShadowPosition(shadowValue) * collageItemRatioToPreview;
		int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowValue), collageItemSize);
		

		// 이미지 처리를 수행한다.
		final Bitmap saveImage = cavasImage;
		final Runnable completion = new Runnable() {

			@Override
			public void run() {
				// 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        // No 80 step here: drawing ends with the last deco item, so progress jumps from
		        // the last item to 100.
		        finished.onSaveFinished(saveImage);
			}
		};		
		
        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("index", 0);
        options.put("scale", ratio);
        options.put("collageItemSize", collageItemSize);
        options.put("collageItemCounter", 0);
        options.put("collageItemRatioToPreview", collageItemRatioToPreview);
        options.put("fillPaint", fillPaint);
        options.put("numberOfCollageItem", numberOfCollageItem);
        options.put("shadowPosition", shadowPosition);
        options.put("shadowRadius", shadowRadius);
        options.put("viewSize", viewSize);
        options.put("canvas", canvas);
        options.put("layout", panes);
        options.put("quality", saveType);
        options.put("context", context);
        options.put("executor", executor);
        options.put("completion", completion);
        drawDecoItemHighQuality(options);
	}
	
	/**
	 * Walks DecoLayout.deco_list in order, so later items paint over earlier ones. A collage item
	 * first renders its slot photo into a tile, wraps it with createCollageImage and swaps it into
	 * the item's drawable; then every item is drawn onto the save canvas at its stamp position
	 * scaled to save pixels. Only collage items give a progress step.
	 */
	private static void drawDecoItemHighQuality(HashMap<String, Object> options) {

		// 필요 요소 추출
		final int i = (Integer) options.get("index");
		int collageItemCounter = (Integer) options.get("collageItemCounter");
		final float scale = (Float) options.get("scale");
		final float collageItemSize = (Float) options.get("collageItemSize");
		final float collageItemRatioToPreview = (Float) options.get("collageItemRatioToPreview");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final int numberOfCollageItem = (Integer) options.get("numberOfCollageItem");
        final float shadowPosition = (Float) options.get("shadowPosition");
        final int shadowRadius = (Integer) options.get("shadowRadius");
        final Canvas canvas = (Canvas) options.get("canvas");
        final Layout panes = (Layout) options.get("layout");
        final SaveQuality quality = (SaveQuality) options.get("quality");
        final Context context = (Context) options.get("context");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");
        
		// 모든 항목을 처리했으면 종료
		if (i >= DecoLayout.deco_list.size()) {
			completion.run();
			return;
		}
		
		// 이미지 불러오기
        DecoControlView item = DecoLayout.deco_list.get(i);
        
    	// 콜라주 아이템(300)에 대한 canvas sync
    	if (item.item_type == DecoControlView.COLLAGE_ITEM) {
    		
    		// The counter is written back at once because later steps read it from options, not
    		// from this local.
    		collageItemCounter++;
    		options.put("collageItemCounter", collageItemCounter);
            // The item's slot key picks which slot's image, zoom, offset, rotation and flips fill
            // the tile.
            final SlotView slot = SlotManager.sharedInstance().getSlot(item.getSlotKey());
            JBBitmapInfo bitmapInfo = ImageManager.sharedInstance().getImage(slot.getImageKey()).getSourceImage(quality);

            // Zoom is taken relative to the slot's default zoom, and the tile's long side equals
            // collageItemSize: a 4000 x 3000 source with 768 gives s = 0.192 and a 768 x 576 tile.
            float zoomScale = slot.getZoomScale() / slot.getDefaultZoomScale();
            float s = collageItemSize / Math.max(bitmapInfo.getWidth(), bitmapInfo.getHeight());
            int w = (int) (bitmapInfo.getWidth() * s);
            int h = (int) (bitmapInfo.getHeight() * s);
            
			Bitmap collageItemImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(collageItemImage);

            // 이미지 원점에 대한 보정공식 루틴
            PointF offsets = slot.getOffset();
            offsets = new PointF(offsets.x * collageItemRatioToPreview, offsets.y * collageItemRatioToPreview);
            // The far edges are rounded up so the zoomed photo covers at least w x zoomScale by h
            // x zoomScale.
            Rect desRect = new Rect((int) offsets.x, (int) offsets.y, (int) Math.ceil(offsets.x + (float) w * zoomScale), (int) Math.ceil(offsets.y + (float) h * zoomScale));
            
            // 회전 및 플리핑 처리에 대한 matrix scale
            float degree = slot.getInnerDegree() + slot.getOuterDegree();
            boolean horizontalFlipped = slot.getHorizontalFlipped();
            boolean verticalFlipped = slot.getVerticalFlipped();

            Matrix snapMatrix = new Matrix();
        	snapMatrix.postRotate(degree, desRect.centerX(), desRect.centerY());
        	snapMatrix.postScale((horizontalFlipped) ? -1 : 1, (verticalFlipped) ? -1 : 1, desRect.centerX(), desRect.centerY());
        	
        	// 테두리가 없으면 흰 바탕을 채운다.
            float borderOffset = (float) Math.floor(panes.getBorderMargin() * collageItemSize * 0.15f);
			// borderOffset is 15% of collageItemSize per unit of margin, floored: margin 0.2 gives
			// floor(23.04) = 23. With no border the tile gets a white fill under the photo.
			if (borderOffset == 0) {
				Paint paintBackground = new Paint();
				paintBackground.setColor(Color.WHITE);
				paintBackground.setStyle(Paint.Style.FILL);
				c.drawPaint(paintBackground);
			}
			
			c.save();
        	c.concat(snapMatrix);
        	c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
        	c.restore();
            // After this release the tile goes to createCollageImage, which recycles it, and the
            // result becomes the item's drawable through changeDrawableForSave.
            com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
    		
            // collage의 경우 drawable을 바꿔줘야 함..
            collageItemImage = createCollageImage(collageItemImage, (int) borderOffset, collageItemRatioToPreview, shadowPosition, shadowRadius, panes, context);
            ((CollageControlView) item).changeDrawableForSave(new BitmapDrawable(context.getResources(), collageItemImage));
    	}
    	
    	// canvas render
        canvas.save();
        // Stamp positions are relative to DecoParentLayout.clipRect and multiplied by scale, the
        // canvas-to-view width ratio.
        float stamp_x = (item.getStampX() - (float) DecoParentLayout.clipRect.left) * scale;
        float stamp_y = (item.getStampY() - (float) DecoParentLayout.clipRect.top) * scale;
        
        // item refire
        float trans_scale = item.getScale();
        // On tablets the item scale is also multiplied by the current configuration ratio.
        if (JBDevice.getScreenType().isTablet()) {
        	trans_scale *= DecoParentLayout.getCurrentConfigurationRatio();
        }
        float trans_angle = item.getAngle();
        float half_width = item.getHalfStampW() * scale;
        float half_height = item.getHalfStampH() * scale;
	    Rect dest = new Rect((int) (stamp_x - half_width), (int) (stamp_y - half_height), (int) (stamp_x + half_width), (int) (stamp_y + half_height));
        // m multiplies both the x scale and the angle, so a negative value mirrors the stamp and
        // turns its rotation the other way.
        float m = item.getFlip();
        canvas.scale(trans_scale * m, trans_scale, dest.centerX(), dest.centerY());
        canvas.rotate(trans_angle * m, dest.centerX(), dest.centerY());
        // Bounds are set on deco_stamp itself, so the drawable keeps these save-sized bounds after
        // the save.
        item.deco_stamp.setBounds(dest);
        item.deco_stamp.draw(canvas);
        canvas.restore();
        
        // 다음 change를 위한 재귀 호출
        final int nextIndex = i;
        final HashMap<String, Object> nextOptions = options;
        Runnable next = new Runnable() {

			@Override
			public void run() {
				nextOptions.put("index", nextIndex + 1);
				drawDecoItemHighQuality(nextOptions);
			}
        };
		// Non-collage items recurse directly, deepening the stack; collage items with an executor
		// go through it with progress 60 / count x counter + 10, e.g. item 2 of 4 reports 40.
		if (item.item_type == DecoControlView.COLLAGE_ITEM && executor != null) {
			executor.executeWithCompletion((int)(60.0f / (float) numberOfCollageItem * (float) (collageItemCounter) + (10.0f)), next);
		}
		else {
			next.run();
		}
	}
	
	/**
	 * 콜라주의 아이템에 대한 총 이미지를 만든다.
	 * @param inputImage
	 * @param radius
	 * @param ratioToViewWidth
	 * @param offsetF
	 * @param shadow
	 * @param panes
	 * @param context
	 * @return
	 */
	private static Bitmap createCollageImage(Bitmap inputImage, int radius,
			float ratioToViewWidth, float offsetF, int shadow, Layout panes,
			Context context) {
		
		// 기본적인 paint 정보
		final Paint fillPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Wraps a collage tile in a frame, an outer margin and optionally a shadow. radius
		// receives the border width and picks the frame colour, transparent for 0 and white
		// otherwise; offsetF receives the shadow offset and shadow the shadow radius. inputImage
		// is recycled, so callers use only the returned bitmap.
		final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clipPaint.setStyle(Paint.Style.FILL);
		if (radius == 0) {
			clipPaint.setColor(Color.TRANSPARENT);
		}
		else {
			clipPaint.setColor(Color.WHITE);
		}
        
        // canvas 기본 사이즈
        int wp = inputImage.getWidth() + (radius == 0 ? 0 : radius) * 2;
        // The size grows by twice the border and twice MARGIN, which is 20 preview units scaled: a
        // 768 x 576 tile with border 23 and ratio 2 gives MARGIN 40 and 894 x 702.
        int hp = inputImage.getHeight() + (radius == 0 ? 0 : radius) * 2;
        
        // collage의 crop을 위한 bitmap render
        int MARGIN = (int) (20.0f * ratioToViewWidth);
        wp += MARGIN * 2;
		hp += MARGIN * 2;
        Bitmap resultImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        BitmapDrawable resultDrawable = new BitmapDrawable(context.getResources(), resultImage);
		Canvas collageCanvas = new Canvas(resultImage);
		
        // 흰 바탕 그려주기
		float offset = (float) MARGIN;
        // The frame fills the area inside MARGIN (40 to 854 across in that example) and the photo
        // sits border pixels further in, at (63, 63).
        collageCanvas.drawRect(offset, offset, offset + (float) wp - (float) MARGIN * 2, offset + (float) hp - (float) MARGIN * 2, clipPaint);
		offset += radius;
        collageCanvas.drawBitmap(inputImage, offset, offset, fillPaint);
        inputImage.recycle();
        
        // Without a shadow the framed bitmap is returned as it is.
        if (shadow <= 0.0f) {
        	return resultImage;
        }
        // The shadow is made from a half-size copy and drawn stretched to twice the shadow
        // bitmap's size, shifted right and down by offsetF; the framed image is then painted over
        // it on a bitmap of the same size.
        Bitmap shadowImage = JBImage.resizeByRatio(resultImage, 0.5f);
		shadowImage = JBImage.createShadowImage(shadowImage, shadow);
		BitmapDrawable shadowDrawable = new BitmapDrawable(context.getResources(), shadowImage);
        Bitmap finalImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
		Canvas finalCanvas = new Canvas(finalImage);
		shadowDrawable.setBounds((int) offsetF, (int) offsetF, (shadowImage.getWidth() * 2) + (int) offsetF, (shadowImage.getHeight() * 2) + (int) offsetF);
		shadowDrawable.draw(finalCanvas);
		shadowImage.recycle();
		resultDrawable.setBounds(0, 0, resultImage.getWidth(), resultImage.getHeight());
		resultDrawable.draw(finalCanvas);
		resultImage.recycle();
		
		return finalImage;
	}
	
	/**
	 * 맥거진 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getMagazineSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> viewSize, final Context context, 
			final ProgressChangeExecutor executor, final SaveCallback finished) {

		
		// 시작 0%
		if (executor != null) executor.execute(0);

		// Element frames are fractions of this width and height, and ratio scales slot offsets
		// from view units.
		final Size<Integer> saveSize = saveImageSizeFor(panes, saveType, viewSize);
		final float ratio = (float)saveSize.width / (float)viewSize.width;
		final int width = saveSize.width;
		final int height = saveSize.height;

		// Path에 대한 XferMode Paint
		final Paint xferPathPaint = new Paint();
		xferPathPaint.setAntiAlias(true);
		xferPathPaint.setStyle(Paint.Style.FILL);
		xferPathPaint.setColor(Color.BLACK);

		// Bitmap에 대한 XferMode Paint
		final Paint xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
		xferPaint.setColor(Color.BLACK);
		
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		
		// 배경 컬러가 채워진 비트맵 생성	
        Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(cavasImage);
        drawBackground(canvas, panes);
        JNICanvas.nativeSetCanvas(cavasImage);
        cavasImage.recycle();
        
        // 10%
        if (executor != null) executor.execute(10);

		final ArrayList<MagazineElement> elements = panes.getMagazineElements();
		
        // 이미지 처리를 수행한다.
        final Runnable completion = new Runnable() {

			@Override
			public void run() {
				// 이미지 처리 완료에 따른 로딩바 업데이트
	        	if (executor != null) executor.execute(80);
		        
				Bitmap image = JNICanvas.nativeGetCanvasBitmap();
		
		        // render all data
		        JNICanvas.nativeClearCanvas();
		
		        // add the deco drawable
		        Canvas c = new Canvas(image);
		        drawDecoItem(c, ratio, panes.getType());
		        
		        // 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        finished.onSaveFinished(image);				
			}
		};		
		
        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        // slotCount counts Slot elements seen so far and feeds the progress value.
        options.put("index", 0);
        options.put("context", context);
        options.put("slotCount", 0);
        options.put("elements", elements);
        options.put("layout", panes);
        options.put("width", width);
        options.put("height", height);
        options.put("ratio", ratio);
        options.put("quality", saveType);
        options.put("xferPathPaint", xferPathPaint);
        options.put("xferPaint", xferPaint);
        options.put("fillPaint", fillPaint);
        options.put("executor", executor);
        options.put("completion", completion);
		processMagazineSaveImage(options);	
	}
	
	/**
	 * 맥거진 이미지 저장(with high resolution)
	 * @param options
	 */
	private static void processMagazineSaveImage(HashMap<String, Object> options) {
		
        // 기본 필요 요소들
		final int i = (Integer) options.get("index");
		final Context context = (Context) options.get("context");
		int slotCount = (Integer) options.get("slotCount");
		final ArrayList<MagazineElement> elements = (ArrayList<MagazineElement>) options.get("elements");
		final Layout panes = (Layout) options.get("layout");
		final int width = (Integer) options.get("width");
		final int height = (Integer) options.get("height");
        final float ratio = (Float) options.get("ratio");
        final SaveQuality type = (SaveQuality) options.get("quality");
        final Paint xferPathPaint = (Paint) options.get("xferPathPaint");
        final Paint xferPaint = (Paint) options.get("xferPaint");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");

		// 모든 요소를 처리했으면 종료
		if (i >= elements.size()) {
			completion.run();
			return;
		}
		
    	// 요소 모양에 대한 샘플
    	MagazineElement element = elements.get(i);
    	
    	// Elements paint in list order. A Slot element with an image is cropped to its path,
    	// turned by the element degree, drawn, and continues through the executor; empty Slot
    	// elements and Shape or Image elements fall through to a direct call for the next index.
    	if (element.getType() == MagazineElement.Type.Slot) {
    		slotCount++;
    		options.put("slotCount", slotCount);
    		
    		// 프레임 사이즈를 적용시켜줘야 함
    		RectF frame = element.getFrame();
    		// Frame (0.1, 0.2, 0.6, 0.7) at 2048 x 1536 becomes (204.8, 307.2, 1228.8, 1075.2).
    		RectF frameRect = new RectF(frame.left * (float) width, frame.top * (float) height, frame.right * (float) width, frame.bottom * (float) height);
            SVGSmartPath path = null;
    		
    		// 픽셀크기를 보정해야 함
    		if (element.useSavePXCorrection()) {

    			// pixel offset 크기를 적용시켜야 한다.
    			RectF expand = new RectF(frameRect.left - 1, frameRect.top - 1, frameRect.right + 1, frameRect.bottom + 1);
    			// With save pixel correction the frame is widened by 1 on every side before the
    			// path is built; otherwise pathWithFrame receives null.
    			path = element.pathWithFrame(context, expand);
    		}
    		else {
    			path = element.pathWithFrame(context, null);
    		}
    		
    		final SlotView slot = SlotManager.sharedInstance().getSlot(element.getSlotNumber());
    		
    		int imageKey = slot.getImageKey();
    		if (imageKey > 0) {
            
	    		// image info
	            final ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);
	            RectF rect = path.b();
	            float zoomScale = slot.getZoomScale();
	            
	            // 이미지를 잘라낼 클리핑 영역에 대한 canvas만들기
	            JBBitmapInfo bitmapInfo = imageSet.getSourceImage(type);
	    		Size<Integer> imagePreviewSize = imageSet.getPreviewSize();
	    		float scale = (float)(Math.min(imagePreviewSize.width, imagePreviewSize.height)) / (float)Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
	            
	            // 최소 1픽셀 크기 보장
	    		int rectWidth = (int) rect.width();
	    		int rectHeight = (int) rect.height();
	    		rectWidth = Math.max(1, rectWidth);
	    		rectHeight = Math.max(1, rectHeight);
	            
	            Bitmap image = Bitmap.createBitmap(rectWidth, rectHeight, Bitmap.Config.ARGB_8888);
	            Canvas c = new Canvas(image);
	            float imageScale = zoomScale * scale;
	            float scaledWidth = (float) bitmapInfo.getWidth() * imageScale * ratio;
	            float scaledHeight = (float) bitmapInfo.getHeight() * imageScale * ratio;
	            
	            // 이미지 추출 이전 rotate 적용
	            PointF offsets = slot.getOffset();
	            offsets = new PointF(offsets.x * ratio, offsets.y * ratio);
	            // No shadow margin here: offsets are only scaled by ratio, and the photo is
	            // widened by 2 px per side.
	            Rect desRect = new Rect((int) offsets.x - 2, (int) offsets.y - 2, (int) (offsets.x + scaledWidth) + 2, (int) (offsets.y + scaledHeight) + 2);
	            Matrix snapMatrix = new Matrix();
	            snapMatrix.postRotate(slot.getInnerDegree() + slot.getOuterDegree(), desRect.centerX(), desRect.centerY());
	            snapMatrix.postScale((slot.getHorizontalFlipped()) ? -1 : 1, (slot.getVerticalFlipped()) ? -1 : 1, desRect.centerX(), desRect.centerY());
	            
	            c.save();
	            c.concat(snapMatrix);
	            c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
	            c.restore();
	            com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
	        	
	            // mask image
	            Bitmap maskImage = Bitmap.createBitmap(rectWidth, rectHeight, Bitmap.Config.ARGB_8888);
	            Canvas maskCanvas = new Canvas(maskImage);
	            maskCanvas.drawPath((new SVGSmartPath(path)).a(-rect.left, -rect.top).e(), xferPathPaint);
	
	            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	            c.drawBitmap(maskImage, 0, 0, xferPaint);
	            xferPaint.setXfermode(null);
	            
	            // 메모리 해제
	            maskImage.recycle();
	            
	            // 최종 이미지를 정의한다.
	            Bitmap finalImage = image;
	            float adjustAngle = element.getDegree();
	            float adjustWidth = 0;
	            float adjustHeight = 0;
	            
	            // A non-zero element degree rotates the cropped bitmap, and half the size growth
	            // is subtracted from the draw position so the centre stays fixed.
	            if (adjustAngle != 0) {
	            	finalImage = JBImage.rotate(image, adjustAngle);
	            	adjustWidth = ((float) finalImage.getWidth() - (float) image.getWidth()) / 2;
	            	adjustHeight = ((float) finalImage.getHeight() - (float) image.getHeight()) / 2;
	            	image.recycle();
	            }
	            
	            // 실제 이미지 추가
	            JNICanvas.nativeSetTargetImage(finalImage);
	        	finalImage.recycle();
	            JNICanvas.nativeDrawTargetImage((int)Math.ceil(rect.left - adjustWidth), (int)Math.ceil(rect.top - adjustHeight));
	            JNICanvas.nativeClearTargetItem();
	
	            // 다음 change를 위한 재귀 호출
	            final int nextIndex = i;
	            final HashMap<String, Object> nextOptions = options;
	            final Runnable next = new Runnable() {
	
	    			@Override
	    			public void run() {
	    				nextOptions.put("index", nextIndex + 1);
	    				processMagazineSaveImage(nextOptions);
	    			}
	            };
	    		if (executor != null) {
	    			// Progress uses slotCount over getNumberOfSlots(), so empty slots still raise
	    			// the count that the next filled slot reports.
	    			executor.executeWithCompletion((int)(60.0f / (float) panes.getNumberOfSlots() * (float) (slotCount) + (10.0f)), next);
	    		}
	    		else {
	    			next.run();
	    		}
	    		return;
    		}
    	}
    	else {
    		RectF ofsetRect;
    		if (element.getType() == MagazineElement.Type.Shape) {
	            RectF frame = element.getFrame();
	            ofsetRect = new RectF(frame.left * (float) width, frame.top * (float) height, frame.right * (float) width, frame.bottom * (float) height);
	            
	    		// The bitmap is the frame size, truncated. A "rectangle" masking source, compared
	    		// ignoring case, fills it with the background colour; any other source fills
	    		// pathWithFrame's path in that colour.
	    		Bitmap image = Bitmap.createBitmap((int) ofsetRect.width(), (int) ofsetRect.height(), Bitmap.Config.ARGB_8888);
	    		Canvas c = new Canvas(image);
	    		Paint paint = new Paint();
	    		paint.setStyle(Paint.Style.FILL);
	    		paint.setStrokeJoin(Paint.Join.MITER);
	    		paint.setAntiAlias(true);
	    		paint.setFilterBitmap(true);
	    		paint.setColor(element.getBackgroundColor());
	    		
	    		// 마스킹 요소에 따라 그려줌
	    		if (element.getMaskingPathSource().equalsIgnoreCase("rectangle")) {
	    			RectF offsetRect = new RectF(0, 0, ofsetRect.width(), ofsetRect.height());
	    			c.drawRect(offsetRect, paint);
	    		}
	    		else {
	    			SVGSmartPath path = element.pathWithFrame(context, new RectF(0, 0, ofsetRect.width(), ofsetRect.height()));
	        		c.drawPath(path.e(), paint);
	    		}
	    		
	    		JNICanvas.nativeSetTargetImage(image);
	        	image.recycle();
    		}
    		else if (element.getType() == MagazineElement.Type.Image) {
	            RectF frame = element.getFrame();
	            ofsetRect = new RectF(frame.left * (float) width, frame.top * (float) height, frame.right * (float) width, frame.bottom * (float) height);
	            // Image elements load the thumbnail-sized source only for Thumbnail quality,
	            // resize it to the frame and recycle the loaded original.
	            boolean thumbnail = (type == SaveQuality.Thumbnail) ? true : false;
	            Bitmap image = element.sourceImageBitmap(context, thumbnail);
	            Bitmap resultImage = JBImage.resize(image, new Size<Integer>((int) ofsetRect.width(), (int) ofsetRect.height()));
	            image.recycle();
	            
	            JNICanvas.nativeSetTargetImage(resultImage);
	            resultImage.recycle();
    		}
    		else {
    			return;
    		}
            // Both non-slot kinds draw at the frame corner rounded up.
            JNICanvas.nativeDrawTargetImage((int) Math.ceil(ofsetRect.left), (int) Math.ceil(ofsetRect.top));
            JNICanvas.nativeClearTargetItem();
    	}
    	
    	// 다음 요소로 넘어간다.
    	options.put("index", i + 1);
    	processMagazineSaveImage(options);
	}
	
	/**
	 * 쉐입 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param view
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getShapeSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> view, Context context, final ProgressChangeExecutor executor,
			final SaveCallback finished) {
		
		// 시작 0%
		if (executor != null) executor.execute(0);
		
		final Size<Integer> saveSize = saveImageSizeFor(panes, saveType, view);
		final float ratio = (float)saveSize.width / (float)view.width;
		// Shape measures margin from the short side: margin 0.5 at 1536 gives (int) 115.2 = 115,
		// doubled to 230.
		final int screenSize = saveSize.getShortSide();
		final int borderMargin = (int)(panes.getBorderMargin() * 0.15f * (float)screenSize) * 2;
		final int halfBorderMargin = borderMargin / 2;
		
		// 그림자 정의
		float shadowValue = panes.getShadowStrength();
		float shadowStrength = Layout.getShadowStrength(shadowValue);
		float shadowPosition = Layout.getShadowPosition(shadowValue);
		int shadowRadius = Layout.getShadowRadius(shadowStrength, (float)screenSize);
		
		// 실제 사진이 놓여질 수 있는 사각형 사이즈를 구한다.
		int width = saveSize.width - borderMargin;
		int height = saveSize.height - borderMargin;
		int minSize = Math.min(width, height);
		
		// Path에 대한 XferMode Paint
		final Paint xferPathPaint = new Paint();
		xferPathPaint.setAntiAlias(true);
		xferPathPaint.setStyle(Paint.Style.FILL);
		xferPathPaint.setColor(Color.BLACK);

		// Path 외곽선에 대한 XferMode Paint
		final Paint xferPathStrokePaint = new Paint();
		xferPathStrokePaint.setAntiAlias(true);
		xferPathStrokePaint.setStyle(Paint.Style.STROKE);
		xferPathStrokePaint.setColor(Color.BLACK);
		// Used only for slot 1, whose mask gets this outline drawn 2.5 px wide over the filled
		// path.
		xferPathStrokePaint.setStrokeWidth(2.5f);
		
		// Bitmap에 대한 XferMode Paint
		final Paint xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
		xferPaint.setColor(Color.BLACK);
		// DST_IN is set once here and stays on xferPaint for every slot; only clipOutside sets and
		// then clears its own mode.
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		// 쉐입에 대한 paint
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		
		// OUTSIDE CLIPPING 수행
		SVGSmartPath outerClippingPath = null;
		if (panes.isOutsideClipped()) {
			outerClippingPath = panes.getOutsideClippingPath().a();
			// The outside clipping path is fitted to the area inside the margin, not to the whole
			// canvas.
			outerClippingPath.a(new RectF(halfBorderMargin, halfBorderMargin, halfBorderMargin + width, halfBorderMargin + height));
		}

		// 배경 컬러가 채워진 비트맵 생성	
        Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, saveSize.height - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(cavasImage);
        drawBackground(canvas, panes);
        JNICanvas.nativeSetCanvas(cavasImage);
        cavasImage.recycle();
        
        // 10%
        if (executor != null) executor.execute(10);
        
		final ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
		SVGSmartPath shapePath = panes.getShapePath();
		RectF shapeRect = panes.getShapeRect();
		
		// 정렬 타입에 따른 offset
		float offsetX;
		float offsetY;
		// Center puts a minSize square in the middle, TopLeft at the margin corner and any other
		// type at the top right: width 1800, height 1200 and margin 100 give Center (400, 100) and
		// top right (700, 100). Offsets are floored to whole pixels.
		if (panes.getShapeArrangeType() == Layout.ShapeArrangeType.Center) {
			offsetY = halfBorderMargin + (height - minSize) / 2.0f;
			offsetX = (width - minSize) / 2.0f + halfBorderMargin;
		}
		else if (panes.getShapeArrangeType() == Layout.ShapeArrangeType.TopLeft) {
			offsetX = halfBorderMargin;
			offsetY = halfBorderMargin;
		} else {
			offsetX = width - minSize + halfBorderMargin;
			offsetY = halfBorderMargin;
		}
		
		// 정수 offset으로 내림
		offsetX = (float) Math.floor(offsetX);
		offsetY = (float) Math.floor(offsetY);

		// 보정 offset 적용
		float initPath = minSize;
		// shapeRect holds fractions of that square: (0.1, 0.1, 0.9, 0.9) with the Center example
		// gives (520, 220, 1480, 1060).
		RectF shapeRectResult = new RectF(shapeRect.left * initPath + offsetX,
				shapeRect.top * initPath + offsetY,
				shapeRect.right * initPath + offsetX,
				shapeRect.bottom * initPath + offsetY);
		shapePath.a(shapeRectResult);
		
		// 외곽 클리핑 마스크 적용
		if (panes.isOutsideClipped()) {
			shapePath = shapePath.a(outerClippingPath, SVGSmartPath.a.a, SVGSmartPath.c.b, SVGSmartPath.c.b);
		}
		// Path 0 is the shape; unless the layout is single-slot, path 1 is the inner rectangle
		// combined with the shape through a(...). Both are combined with the outside path first
		// when clipped.
		polyPaths.add(shapePath);
		
		// 쉐입을 제외한 외곽 영역 경로
		if (!panes.getIsSingleSlot()) {
			RectF rect = new RectF(halfBorderMargin, halfBorderMargin, width + halfBorderMargin, halfBorderMargin + height);
			SVGSmartPath edgePath = new SVGSmartPath(rect);
			if (panes.isOutsideClipped()) {
				edgePath = edgePath.a(outerClippingPath, SVGSmartPath.a.a, SVGSmartPath.c.b, SVGSmartPath.c.b);
			}
	        polyPaths.add(edgePath.a(shapePath, SVGSmartPath.a.b, SVGSmartPath.c.b, SVGSmartPath.c.b));
		}
        
		// 이미지 처리를 수행한다.
		final Runnable completion = new Runnable() {

			@Override
			public void run() {
				// 이미지 처리 완료에 따른 로딩바 업데이트
	        	if (executor != null) executor.execute(80);
		        
				Bitmap image = JNICanvas.nativeGetCanvasBitmap();
		
		        // render all data
		        JNICanvas.nativeClearCanvas();
		
		        // add the deco drawable
		        Canvas c = new Canvas(image);
		        drawDecoItem(c, ratio, panes.getType());
		        
		        /**
				 * 필요에 따라 외곽을 투명하게 클리핑해야 한다.
				 */
				if (panes.isOutsideClipped()) {
					boolean scaling = panes.getOutsideClipType() == Layout.OutsideClippingType.Shape &&
							borderMargin <= 0.0f;
					clipOutside(c, panes, saveSize, xferPathPaint, xferPaint, scaling);
				}
		        
		        // 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        finished.onSaveFinished(image);				
			}
		};
		
        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        // Slots run from the last index down to 0, so slot 1 is drawn first and the shape in slot
        // 0 ends on top.
        options.put("index", panes.getNumberOfSlots() - 1);
        options.put("slotPaths", polyPaths);
        options.put("layout", panes);
        options.put("shadowRadius", shadowRadius);
        options.put("shadowPosition", shadowPosition);
        options.put("shadowValue", shadowValue);
        options.put("ratio", ratio);
        options.put("quality", saveType);
        options.put("outerClippingPath", outerClippingPath);
        options.put("xferPathStrokePaint", xferPathStrokePaint);
        options.put("xferPathPaint", xferPathPaint);
        options.put("xferPaint", xferPaint);
        options.put("fillPaint", fillPaint);
        options.put("executor", executor);
        options.put("completion", completion);
        processShapeSaveImage(options);		
	}
	
	/**
	 * Shape slot step running downward: an index below 0 runs completion, an empty slot moves to
	 * index - 1 directly, and a filled slot uses polyPaths.get(i), so every slot index needs a
	 * path built in getShapeSaveImage.
	 */
	private static void processShapeSaveImage(HashMap<String, Object> options) {
		
        // 기본 필요 요소들
		int i = (Integer) options.get("index");
		final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) options.get("slotPaths");
        final Layout panes = (Layout) options.get("layout");
        final int radius = (Integer) options.get("shadowRadius");
        final float position = (Float) options.get("shadowPosition");
        final float strength = (Float) options.get("shadowValue");
        final float ratio = (Float) options.get("ratio");
        final SaveQuality type = (SaveQuality) options.get("quality");
        final Paint xferPathStrokePaint = (Paint) options.get("xferPathStrokePaint");
        final Paint xferPathPaint = (Paint) options.get("xferPathPaint");
        final Paint xferPaint = (Paint) options.get("xferPaint");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");
		
		// 모든 슬롯을 역순으로 처리했으면 종료
		if (i < 0) {
			completion.run();
			return;
		}
		
        final SlotView slot = SlotManager.sharedInstance().getSlot(i);
        int imageKey = slot.getImageKey();
        
        // 사진이 없으면 다음 슬롯으로 넘어간다.
        if (imageKey <= 0) {
        	options.put("index", i - 1);
        	processShapeSaveImage(options);
        	return;
        }
        	
        // path에 대한 클리핑 항목
        SVGSmartPath path = polyPaths.get(i);
        
        JBBitmapInfo bitmapInfo = ImageManager.sharedInstance().getImage(imageKey).getSourceImage(type);
        Size<Integer> previewSize = ImageManager.sharedInstance().getImage(imageKey).getPreviewSize();
        int previewSquareSize = Math.min(previewSize.width, previewSize.height);
        int realSquareSize = Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
        float scale = (float)(previewSquareSize) / (float) realSquareSize;

        // Slot 0 is zoomed by an extra 0.5%.
        float zoomScale = slot.getZoomScale() * ((i == 0) ? 1.005f : 1.0f);
        
        // bitmap width, height
        RectF rect = path.b();
        int wp = (int)(rect.width());
        int hp = (int)(rect.height());
        int offset = 0;

        // shadow width와 height를 뽑아내야 함
        if (strength > 0.0f) {
        	wp = (int)(rect.width()) + radius * 2;
        	hp = (int)(rect.height()) + radius * 2;
        	offset = radius;
        }

        // 최소 1픽셀 크기 보장
        wp = Math.max(1, wp);
        hp = Math.max(1, hp);
        
        // bitmap image
        Bitmap image = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        
        // image
        float imageScale = zoomScale * scale;
        float scaledWidth = (float) bitmapInfo.getWidth() * imageScale * ratio;
        float scaledHeight = (float) bitmapInfo.getHeight() * imageScale * ratio;
        PointF offsets = slot.getOffset();
        // Offsets are floored after scaling and shifting, and desRect is the scaled size with no
        // extra pixels.
        offsets = new PointF((float) Math.floor(offsets.x * ratio + offset), (float) Math.floor(offsets.y * ratio + offset));
        
        Rect desRect = new Rect((int) offsets.x, (int) offsets.y, (int) (offsets.x + scaledWidth), (int) (offsets.y + scaledHeight));

        // slot 회전각
        float degree = slot.getInnerDegree() + slot.getOuterDegree();
        
        // 이미지 추출 이전 rotate 적용
        Matrix snapMatrix = new Matrix();
        snapMatrix.postRotate(degree, desRect.centerX(), desRect.centerY());
        snapMatrix.postScale((slot.getHorizontalFlipped()) ? -1 : 1, (slot.getVerticalFlipped()) ? -1 : 1, desRect.centerX(), desRect.centerY());
        c.save();
        c.concat(snapMatrix);
        c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
        com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
        c.restore();
    	
        // mask image
        Bitmap maskImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskImage);

        SVGSmartPath maskPath = (new SVGSmartPath(path)).a(-rect.left + offset, -rect.top + offset);
        
        maskCanvas.drawPath(maskPath.e(), xferPathPaint);
        // Only slot 1 adds the stroke, which pushes its mask 1.25 px past the filled outline on
        // each side.
        if (i == 1) {
        	maskCanvas.drawPath(maskPath.e(), xferPathStrokePaint);
        }
        // Relies on the DST_IN mode set once in getShapeSaveImage.
        c.drawBitmap(maskImage, 0, 0, xferPaint);
        
        // 메모리 해제
        maskImage.recycle();
        
        // 그림자 이미지 생성
        if (strength > 0.0f) {
        	Bitmap shadowImage = JBImage.createShadowImage(image, radius);
        	JNICanvas.nativeSetTargetImage(shadowImage);
        	shadowImage.recycle();
        	JNICanvas.nativeDrawTargetImage((int) Math.ceil(rect.left + (position * ratio) - (float) offset), (int) Math.ceil(rect.top + (position * ratio) - (float) offset));
        	JNICanvas.nativeClearTargetItem();
        }
		
        // 실제 이미지 추가
        JNICanvas.nativeSetTargetImage(image);
    	image.recycle();
        JNICanvas.nativeDrawTargetImage((int) Math.ceil(rect.left -(float) offset), (int) Math.ceil(rect.top - (float) offset));
        JNICanvas.nativeClearTargetItem();
        
        // 다음 change를 위한 재귀 호출
        final int nextIndex = i;
        final HashMap<String, Object> nextOptions = options;
        final Runnable next = new Runnable() {

			@Override
			public void run() {
				nextOptions.put("index", nextIndex - 1);
				processShapeSaveImage(nextOptions);
			}
        };
		if (executor != null) {
			// Progress counts finished slots from the top: with 2 slots, slot 1 reports 40 and
			// slot 0 reports 70.
			executor.executeWithCompletion((int)(60.0f / (float) panes.getNumberOfSlots() * (float) (panes.getNumberOfSlots() - i) + (10.0f)), next);
		}
		else {
			next.run();
		}
	}
	
	/**
	 * 스티치 이미지 저장(with high resolution)
	 * @param panes
	 * @param saveType
	 * @param viewSize
	 * @param context
	 * @param executor
	 * @param finished
	 */
	private static void getStitchSaveImage(final Layout panes, final SaveQuality saveType,
			final Size<Integer> viewSize, Context context,
			final ProgressChangeExecutor executor, final SaveCallback finished) {
		
		// 시작 0%
		if (executor != null) executor.execute(0);
		
		final Size<Integer> saveSize = saveImageSizeFor(panes, saveType, viewSize);
		final float ratio = (float)saveSize.width / (float)viewSize.width;
		
		// 사각형 사이즈에 대한 BorderMargin과 BorderSpacing 정의
		float viewWidth = (float)saveSize.width;
		// Stitch takes margin and spacing from the save width without doubling: margin 0.2 at 1200
		// gives 36, spacing 0.1 gives 12.
		final int borderMargin = (int) (panes.getBorderMargin() * viewWidth * 0.15f);
		final int borderSpacing = (int) (panes.getBorderSpacing() * viewWidth * 0.1f);
		
		// 스티치에 대한 radius, 그림자
		float shadowValue = panes.getShadowStrength();
		float shadowStrength = Layout.getShadowStrength(shadowValue);
		float shadowPosition = Layout.getShadowPosition(shadowValue);
		int shadowRadius = Layout.getShadowRadius(shadowStrength, viewWidth);
		
		// 실제 사진이 놓여질 수 있는 width
		int width = saveSize.width - borderMargin * 2 - borderSpacing * 2;

		// Path에 대한 XferMode Paint
		final Paint xferPathPaint = new Paint();
		xferPathPaint.setAntiAlias(true);
		xferPathPaint.setStyle(Paint.Style.FILL);
		xferPathPaint.setColor(Color.BLACK);

		// Bitmap에 대한 XferMode Paint
		final Paint xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setStyle(Paint.Style.FILL);
		xferPaint.setColor(Color.BLACK);
		
		final Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);

		// 이미지 사이즈를 구한다.
        final ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        // Each slot with an image becomes one full-width box whose height follows the photo's
        // original aspect: width 1200 - 72 - 24 = 1104 and a 4000 x 3000 photo give 828. Boxes
        // stack downward, each starting spacing below the previous bottom, and slotIndices records
        // each box's slot.
        final ArrayList<Integer> slotIndices = new ArrayList<Integer>();
		
		// 위에서부터 border margin만큼 띄워서 시작한다.
		int offsetY = borderMargin;
		int outerMinimum = 0;
		int slotCount = SlotManager.sharedInstance().getSlotCount();
		for (int i = 0; i < slotCount; i++) {
			int image = SlotManager.sharedInstance().getSlot(i).getImageKey();
			if (image != 0) {
				
				// 실제 이미지 정보를 구한다.
				PictureInfo info = ImageManager.sharedInstance().getImage(image).getSourceInfo();
                Size<Integer> selSize = info.getOriginalSize(info.orientation);
				float height = (float) selSize.height * ((float) width / (float) selSize.width);
				
				// SmartPath를 구한다.
				int left = borderSpacing + borderMargin;
				// Boxes start spacing plus margin from the left while width removes both twice, so
				// both sides keep 48 in the example.
				float top = offsetY + borderSpacing;
				RectF bounds = new RectF(left, top, left + width, height + top);
				polyPaths.add(new SVGSmartPath(bounds));
				slotIndices.add(i);

				// ROUNDNESS 기준 크기를 결정한다.
        		float border = bounds.width() > bounds.height() ? bounds.height() : bounds.width();
        		// As in Polygon, the roundness base is the largest short side among the boxes.
        		if ((int)border > outerMinimum)
        			outerMinimum = (int)border;

				offsetY = (int) (height + top);
			}
		}
		float roundRadius = outerMinimum * panes.getRoundness() / 2.0f;
		
		// 배경 컬러가 채워진 비트맵 생성	
        Bitmap cavasImage = Bitmap.createBitmap(saveSize.width, offsetY + (borderMargin + borderSpacing) - saveSizeHeightException(saveType), Bitmap.Config.ARGB_8888);
        // The canvas height comes from the stacked boxes, not saveSize: last bottom plus margin
        // and spacing, less the Thumbnail row; one 828-high box gives 36 + 12 + 828 + 36 + 12 =
        // 924.
        final Canvas canvas = new Canvas(cavasImage);
        drawBackground(canvas, panes);
        JNICanvas.nativeSetCanvas(cavasImage);
        cavasImage.recycle();
        
        // 10%
        if (executor != null) executor.execute(10);
		
		// 이미지 처리를 수행한다.
		final Runnable completion = new Runnable() {

			@Override
			public void run() {

				// 이미지 처리 완료에 따른 로딩바 업데이트
	        	if (executor != null) executor.execute(80);
		        
				Bitmap image = JNICanvas.nativeGetCanvasBitmap();
		
		        // render all data
		        JNICanvas.nativeClearCanvas();
		
		        // add the deco drawable
		        Canvas c = new Canvas(image);
		        drawDecoItem(c, ratio, panes.getType());
		        
		        // 저장 완료시 로딩바 업데이트 100%
		        if (executor != null) executor.execute(100);
		        finished.onSaveFinished(image);				
			}
		};
		
        // function draw slot
        final HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("index", 0);
        options.put("polyPaths", polyPaths);
        options.put("layout", panes);
        options.put("roundRadius", roundRadius);
        options.put("slotIndices", slotIndices);
        options.put("borderSpacing", borderSpacing);
        options.put("shadowRadius", shadowRadius);
        options.put("shadowPosition", shadowPosition);
        options.put("shadowValue", shadowValue);
        options.put("ratio", ratio);
        options.put("quality", saveType);
        options.put("xferPathPaint", xferPathPaint);
        options.put("xferPaint", xferPaint);
        options.put("fillPaint", fillPaint);
        options.put("executor", executor);
        options.put("completion", completion);
        processStitchSaveImage(options);
	}
	
	/**
	 * Stitch box step: box i draws slot slotIndices.get(i). Rounding is applied before the empty
	 * check, and progress divides by the number of boxes, not slots.
	 */
	private static void processStitchSaveImage(HashMap<String, Object> options) {
		
        // 기본 필요 요소들
		final int i = (Integer) options.get("index");
		final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) options.get("polyPaths");
        final Layout panes = (Layout) options.get("layout");
        final float roundRadius = (Float) options.get("roundRadius");
        final ArrayList<Integer> slotIndices = (ArrayList<Integer>) options.get("slotIndices");
        final int borderSpacing = (Integer) options.get("borderSpacing");
        final int radius = (Integer) options.get("shadowRadius");
        final float position = (Float) options.get("shadowPosition");
        final float strength = (Float) options.get("shadowValue");
        final float ratio = (Float) options.get("ratio");
        final SaveQuality type = (SaveQuality) options.get("quality");
        final Paint xferPathPaint = (Paint) options.get("xferPathPaint");
        final Paint xferPaint = (Paint) options.get("xferPaint");
        final Paint fillPaint = (Paint) options.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) options.get("executor");
        final Runnable completion = (Runnable) options.get("completion");

		// 모든 항목을 처리했으면 종료
		if (i >= polyPaths.size()) {
			completion.run();
			return;
		}
		
    	SVGSmartPath currentPath = polyPaths.get(i);
    	
    	// ROUNDNESS 크기를 적용해줌
    	if (panes.getRoundness() > 0.0f) {
    		if ((currentPath).d()) {
    			currentPath = (currentPath).c(roundRadius);
        	}
        	else {
        		currentPath = currentPath.d(panes.getRoundness());
        	}
    		currentPath.g();
    	}
    	
        SlotView slot = SlotManager.sharedInstance().getSlot(slotIndices.get(i));
        int imageKey = slot.getImageKey();
        
        // 사진이 없으면 다음 슬롯으로 넘어간다.
        if (imageKey <= 0) {
        	options.put("index", i + 1);
        	processStitchSaveImage(options);
        	return;
        }
        	
        // image info
        final ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);
        JBBitmapInfo bitmapInfo = imageSet.getSourceImage(type);
        Size<Integer> previewSize = imageSet.getPreviewSize();
        int previewSquareSize = Math.min(previewSize.width, previewSize.height);
        int realSquareSize = Math.min(bitmapInfo.getWidth(), bitmapInfo.getHeight());
        float scale = (float)(previewSquareSize) / (float) realSquareSize;
        
        RectF rect = currentPath.b();
        // Without spacing each photo is zoomed 0.5% more.
        float zoomScale = slot.getZoomScale() * ((borderSpacing <= 0) ? 1.005f : 1.0f);
        
        // bitmap width, height
        int wp = (int)(rect.width());
        int hp = (int)(rect.height());
        int offset = 0;
        
        // shadow width와 height를 뽑아내야 함
        if (strength > 0.0f) {
        	wp = (int)(rect.width()) + radius * 2;
        	hp = (int)(rect.height()) + radius * 2;
        	offset = radius;
        }
        
        // 최소 1픽셀 크기 보장
        wp = Math.max(1, wp);
        hp = Math.max(1, hp);
        
        // bitmap image
        Bitmap image = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        
        // image
        float imageScale = zoomScale * scale;
        float scaledWidth = (float) bitmapInfo.getWidth() * imageScale * ratio;
        float scaledHeight = (float) bitmapInfo.getHeight() * imageScale * ratio;
        PointF offsets = slot.getOffset();
        offsets = new PointF(offsets.x * ratio + offset, offsets.y * ratio + offset);
        Rect desRect = new Rect((int) offsets.x, (int) offsets.y, (int) (offsets.x + scaledWidth), (int) (offsets.y + scaledHeight));

        // 이미지 추출 이전 rotate 적용
        Matrix snapMatrix = new Matrix();
        snapMatrix.postRotate(slot.getInnerDegree() + slot.getOuterDegree(), desRect.centerX(), desRect.centerY());
        snapMatrix.postScale((slot.getHorizontalFlipped()) ? -1 : 1, (slot.getVerticalFlipped()) ? -1 : 1, desRect.centerX(), desRect.centerY());
        c.save();
        c.concat(snapMatrix);
        c.drawBitmap(bitmapInfo.getBitmap(), new Rect(0, 0, bitmapInfo.getWidth(), bitmapInfo.getHeight()), desRect, fillPaint);
        c.restore();
        com.privodex.lib.engine.JBImage.releaseBitmapInfo(bitmapInfo);
    	
        // mask image
        Bitmap maskImage = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskImage);
        
        SVGSmartPath maskPath = (new SVGSmartPath(currentPath)).a(-rect.left + offset, -rect.top + offset);
        maskCanvas.drawPath(maskPath.e(), xferPathPaint);

        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(maskImage, 0, 0, xferPaint);
        xferPaint.setXfermode(null);
        
        // 메모리 해제
        maskImage.recycle();
        
        // 그림자 이미지 생성
        if (strength > 0.0f) {
        	Bitmap shadowImage = JBImage.createShadowImage(image, radius);
        	JNICanvas.nativeSetTargetImage(shadowImage);
        	shadowImage.recycle();
        	JNICanvas.nativeDrawTargetImage((int) (rect.left + (position * ratio) - (float) offset), (int) (rect.top + (position * ratio) - (float) offset));
        	JNICanvas.nativeClearTargetItem();
        }
		
        // 실제 이미지 추가
        JNICanvas.nativeSetTargetImage(image);
    	image.recycle();
        JNICanvas.nativeDrawTargetImage((int) (rect.left - (float) offset), (int) (rect.top - (float) offset));
        JNICanvas.nativeClearTargetItem();
        
        // 다음 change를 위한 재귀 호출
        final int nextIndex = i;
        final HashMap<String, Object> nextOptions = options;
        final Runnable next = new Runnable() {

			@Override
			public void run() {
				nextOptions.put("index", nextIndex + 1);
				processStitchSaveImage(nextOptions);
			}
        };
        
		if (executor != null) {
			// Same 10-to-70 spread as Polygon, over boxes.
			executor.executeWithCompletion((int)(60.0f / (float) polyPaths.size() * (float) (i+1) + (10.0f)), next);
		}
		else {
			next.run();
		}
	}
	
	/**
	 * 필요에 따라 외곽을 투명하게 클리핑해야 한다.
	 */
	private static void clipOutside(Canvas canvas, final Layout panes,
			Size<Integer> size,
			Paint pathPaint,
			Paint xferPaint,
			boolean scaling) {

		// 크기가 0 이하일 경우 1로 보정
        int wp = (size.width > 0) ? size.width : 1;
        // Builds a full-size mask from a fresh copy of the layout's outside path fitted to size,
        // runs it through g() and a(-1, ...) when scaling is set, and combines it with the canvas
        // using DST_IN, so pixels outside the path become transparent.
        int hp = (size.height > 0) ? size.height : 1;

		// 새롭게 만들어진 bitmap을 만들고 이를 원본과 merge한다.
		Bitmap bitmap = Bitmap.createBitmap(wp, hp, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		
		// draw path
        SVGSmartPath maskOuterPath = new SVGSmartPath(panes.getOutsideClippingPath());
		maskOuterPath.a(new RectF(0, 0, wp, hp));
        if (scaling) {
        	maskOuterPath.g();
        	maskOuterPath = maskOuterPath.a(-1, SVGSmartPath.d.c, SVGSmartPath.b.a, 9999.9f);
        }
		c.drawPath(maskOuterPath.e(), pathPaint);
		
		// merge canvas
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// The mode is cleared afterwards because the same paint is shared with slot steps.
		canvas.drawBitmap(bitmap, 0, 0, xferPaint);
		xferPaint.setXfermode(null);
		
		// 메모리 해제
		bitmap.recycle();
	}
	
	/**
	 * render default background
	 */
	private static void drawBackground(Canvas canvas, final Layout panes) {
		
		// field 정의
		final Object background = panes.getBackgroundInfo();
		
		// type에 따른 분기
		switch (panes.getBackgroundType()) {
		
			// The factor reduces to canvas width / BG_PATTERN_BASE_SIZE, so the tile keeps the
			// same share of the width at every save size, then repeats in both directions.
			case Pattern:
                Bitmap patternImage = (Bitmap) background;
				float patternRatio = Constants.BG_PATTERN_BASE_SIZE / patternImage.getWidth();
				float scaled = canvas.getWidth() / patternRatio / patternImage.getWidth();
				patternImage = JBImage.resizeByRatio(patternImage, scaled);
		        BitmapShader shader = new BitmapShader(patternImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		        Paint p = new Paint();
		        p.setShader(shader);
		        canvas.drawPaint (p);
				break;

			case Image:
                // The photo background comes from JNICanvas and is recycled here in both branches
                // after use.
                Bitmap photoBg = JNICanvas.nativeGetPhotoBGImage();
				
				// STITCH일 경우 가로 폭에 맞춰 세로로 반복한다.
				if (panes.getType() == Layout.LayoutType.Stitch) {
					float screenWidth = canvas.getWidth();
					float imgWidth = photoBg.getWidth();
					float inc = screenWidth / imgWidth;
					Bitmap image = JBImage.resizeByRatio(photoBg, inc);
					photoBg.recycle();
					// Stitch scales the photo to the canvas width and repeats it downward, which
					// covers any canvas height.
					BitmapShader repeat = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
					Paint paint = new Paint();
			        paint.setStyle(Paint.Style.FILL);
					paint.setShader(repeat);
					canvas.drawPaint(paint);
				}
				else {
			        // 그려질 비트맵 사이즈를 구한다.
			        int targetWidth = photoBg.getWidth() - 2;
					int targetHeight = photoBg.getHeight() - 2;
					float s;
			        Size<Integer> size = new Size<Integer>(canvas.getWidth(), canvas.getHeight());
					// Scales by the photo's longer side minus 2: a 1002 x 752 photo on a 2048 x
					// 1536 canvas gives s = 2048 / 1000 = 2.048, drawn about 2052 x 1540 at (-2,
					// -2). The other side is not forced to cover, so the white fill can show.
					if (targetWidth > targetHeight) {
			            s = ((float)size.width / targetWidth);
			        }
			        else {
			        	s = ((float)size.height / targetHeight);
			        }
			        
			        // 중앙 정렬이 되도록 좌표를 구한다.
			        int offsetX = (int) (((float)size.width - photoBg.getWidth() * s) / 2.0f);
			        int offsetY = (int) (((float)size.height - photoBg.getHeight() * s) / 2.0f);
			        
			        Matrix snapMatrix = new Matrix();
		            snapMatrix.postScale(s, s);
		            snapMatrix.postTranslate((float)offsetX, (float)offsetY);
		            
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(photoBg, snapMatrix, new Paint());
					photoBg.recycle();
				}
				break;

			case Color:
				// The background value is turned into text and parsed as a decimal int, so it must
				// print as a plain integer colour.
				canvas.drawColor(Integer.parseInt(String.valueOf(background)));
				break;
		}
	}
	
	/**
	 * drawDecoItem
	 */
	private static void drawDecoItem(Canvas canvas, float scale, Layout.LayoutType type) {

		// 모든 리스트에 대해 drawing 수행한다.
		for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
			
			// 이미지 불러오기
			DecoControlView item = DecoLayout.deco_list.get(i);
			
	    	// 콜라주 아이템(300)은 콜라주 레이아웃에서만 그린다.
	    	if (type != Layout.LayoutType.Collage && 
					item.item_type == DecoControlView.COLLAGE_ITEM) {
	    		// Collage items skip before save(), so no save and restore pair is left open.
	    		continue;
	    	}
	        
	    	// canvas render
            canvas.save();
            // Non-collage items are drawn in list order at stamp positions relative to
            // DecoParentLayout.clipRect, scaled to save pixels; the Collage builder draws through
            // drawDecoItemHighQuality instead.
            float stamp_x = (item.getStampX() - (float) DecoParentLayout.clipRect.left) * scale;
            float stamp_y = (item.getStampY() - (float) DecoParentLayout.clipRect.top) * scale;
            
            // Stitch adds DecoLayout.stitchOffset before subtracting the clip origin.
            if (type == Layout.LayoutType.Stitch) {
            	float offsetY = DecoLayout.stitchOffset.y;
            	float offsetX = DecoLayout.stitchOffset.x;
            	stamp_x = (item.getStampX() + offsetX - (float) DecoParentLayout.clipRect.left) * scale;
            	stamp_y = (item.getStampY() + offsetY - (float) DecoParentLayout.clipRect.top) * scale;
            }
            
            // item refire
            float trans_scale = item.getScale();
            if (JBDevice.getScreenType().isTablet()) {
            	trans_scale *= DecoParentLayout.getCurrentConfigurationRatio();
            }
            float trans_angle = item.getAngle();
            float half_width = item.getHalfStampW() * scale;
            float half_height = item.getHalfStampH() * scale;
            Rect dest = new Rect((int) (stamp_x - half_width), (int) (stamp_y - half_height), (int) (stamp_x + half_width), (int) (stamp_y + half_height));
            float m = item.getFlip();
            // Same tablet scale, flip and rotation rules as drawDecoItemHighQuality.
            canvas.scale(trans_scale * m, trans_scale, dest.centerX(), dest.centerY());
            canvas.rotate(trans_angle * m, dest.centerX(), dest.centerY());
            item.deco_stamp.setBounds(dest);
            item.deco_stamp.draw(canvas);
            canvas.restore();
		}
	}
		
}
