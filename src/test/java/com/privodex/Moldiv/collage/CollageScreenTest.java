/*
 * Drives the frame and magazine picker (CollageActivity) under Robolectric with native graphics,
 * loading the layout catalogue before each test. Two tests tap the first frame or magazine and
 * check that EditActivity starts with the layout LayoutManager now holds. One test switches
 * LayoutManager between a frame and a magazine selection and back, checking the type it returns
 * each way. Two tests parse small XML snippets directly to check the defaults of a
 * MagazineElement, and that a copied magazine Layout keeps its attachments.
 */
package com.privodex.Moldiv.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Util.ui.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import velderex.photomixer.photoeditor.collagemaker.R;

/** The frame and magazine picker, with the catalogues of assets/xml. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageScreenTest {

    /**
     * Polls isLayoutLoading every 10 ms until loading ends, so no test sees a partly filled
     * catalogue.
     */
    @Before
    public void startUp() throws Exception {
        // the classic home's one-time start-up
        FilterService.newService();
        CollageActivity.loadLayoutXML(RuntimeEnvironment.getApplication());
        while (CollageActivity.isLayoutLoading) Thread.sleep(10);
        // LayoutManager is a shared instance that outlives each test, so a layout selected by an
        // earlier test is dropped here.
        LayoutManager.sharedInstance().reset();
    }

    /**
     * The mode is static state, so it is set before the activity is built and set up.
     */
    private static CollageActivity open(CollageActivity.FunctionMode mode) {
        CollageActivity.changeCurrentMode(mode);
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class).setup().get();
        View screen = collage.getWindow().getDecorView();
        // A 1x1 canvas is enough because the pixels drawn are never read, only the drawing pass
        // itself.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 40 rounds of 50 ms give two simulated seconds; drawing the decor view each round lets
        // the pager and grids lay out their children, so getChildAt(0) below is not null.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        return collage;
    }

    @Test
    public void firstFrameOpensTheEditScreenWithTheTwoCellFrame() {
        CollageActivity collage = open(CollageActivity.FunctionMode.CLASSIC);
        ViewPager pages = (ViewPager) collage.findViewById(R.id.collage_frame_pager);
        GridView firstPage = (GridView) pages.getChildAt(0);
        // Position 0 of the first pager page is the first frame in the catalogue.
        firstPage.performItemClick(firstPage.getChildAt(0), 0, 0);

        Intent started = shadowOf(collage).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        Layout frame = LayoutManager.sharedInstance().getCurrentLayout();
        assertEquals(Layout.LayoutType.Polygon, frame.getType());
        // That first frame is a polygon layout with two slots.
        assertEquals(2, frame.getNumberOfSlots());
    }

    @Test
    public void magazineListOpensAMagazineLayout() {
        CollageActivity collage = open(CollageActivity.FunctionMode.MAGAZINE);
        StaggeredGridView list = (StaggeredGridView) collage.findViewById(R.id.collage_magazine_grid);
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent started = shadowOf(collage).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Layout.LayoutType.Magazine, LayoutManager.sharedInstance().getCurrentLayout().getType());
    }

    @Test
    public void frameAfterAMagazineIsTheFrameAndBack() {
        LayoutManager manager = LayoutManager.sharedInstance();
        // A magazine selected after a frame must not leave the next selectLayout(0) returning the
        // magazine, and the other way round.
        manager.selectLayout(0);
        manager.selectMagazineLayout(1);
        assertEquals(Layout.LayoutType.Polygon, manager.selectLayout(0).getType());
        assertEquals(Layout.LayoutType.Magazine, manager.selectMagazineLayout(1).getType());
    }

    @Test
    public void shapeWithoutFrameOrColourFillsThePageInWhite() throws Exception {
        // A shape element with no frame or colour attributes, so only defaults apply.
        String xml = "<elements><element type=\"shape\"/></elements>";
        org.w3c.dom.Element element = (org.w3c.dom.Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getElementsByTagName("element").item(0);
        MagazineElement shape = new MagazineElement(element);
        // The default frame is the unit square, which in page fractions is the whole page.
        assertEquals(new RectF(0, 0, 1, 1), shape.getFrame());
        assertEquals(Color.WHITE, shape.getBackgroundColor());
    }

    @Test
    public void magazineWithATextAttachmentCopiesWhenSelected() throws Exception {
        // The frame string lists left, top, right and bottom as fractions, so it reads as RectF(0,
        // 0, 1, 0.2).
        String xml = "<layouts><BasicLayout><layout num=\"9\" type=\"magazine\"><attachments>"
                + "<attachment type=\"text\" frame=\"{0,0,1,0.2}\"/></attachments></layout></BasicLayout></layouts>";
        org.w3c.dom.Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getElementsByTagName("layout").item(0);
        // The attachment is read from the copy, not from the parsed layout, so the copy
        // constructor must carry attachments across.
        Layout copy = new Layout(new Layout(node));
        assertEquals(new RectF(0, 0, 1, 0.2f), copy.getMagazineAttachments().get(0).getFrame());
    }
}
