package com.privodex.lib.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JBLayoutManagerTest {

    @Test
    public void cameraLayoutAssetGivesItsCollectionsAndLayoutsByName() {
        JBLayoutManager.setLayouts("xml/capture_layouts_photo.xml");

        JBLayoutCollection basic = JBLayoutManager.getManager().getCollection("Basic");
        assertEquals(2, basic.getLayouts().size());
        assertEquals("Basic_2", basic.getLayouts().get(1).name);
        JBLayout square = JBLayoutManager.getManager().getLayout("Square_4");
        assertSame(JBLayoutManager.getManager().getCollection("Square"), square.getCollection());
        assertNull(JBLayoutManager.getManager().getLayout("Missing"));
    }
}
