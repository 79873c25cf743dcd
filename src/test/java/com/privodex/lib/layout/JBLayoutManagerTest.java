/*
 * Loads the camera layouts asset into the layout manager singleton and checks lookups by
 * collection name and layout name, including a name that is absent. It then checks that turning a
 * cloned layout's aspect twice, by either changeAspect or exchangeAspect, leaves its ratio width
 * and its join count options in agreement. Each test calls setLayouts before getManager, so
 * neither depends on the other running first.
 */
package com.privodex.lib.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privodex.lib.others.JBOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JBLayoutManagerTest {

    @Test
    public void cameraLayoutAssetGivesItsCollectionsAndLayoutsByName() {
        JBLayoutManager.setLayouts("xml/capture_layouts_photo.xml");

        // Collections and layouts are looked up by the names used in the asset, and the lookup is
        // case as written.
        JBLayoutCollection basic = JBLayoutManager.getManager().getCollection("Basic");
        assertEquals(2, basic.getLayouts().size());
        assertEquals("Basic_2", basic.getLayouts().get(1).name);
        JBLayout square = JBLayoutManager.getManager().getLayout("Square_4");
        // assertSame: the layout refers to the same collection object that the manager returns by
        // name.
        assertSame(JBLayoutManager.getManager().getCollection("Square"), square.getCollection());
        // An unknown layout name gives null rather than an exception.
        assertNull(JBLayoutManager.getManager().getLayout("Missing"));
    }

    @Test
    public void landscapeTwiceKeepsTheJoinCountsMatchingTheRatio() {
        JBLayoutManager.setLayouts("xml/capture_layouts_photo.xml");
        // Works on clones, so the turns below act on copies and not on the instance the manager
        // hands out.
        JBLayout changed = JBLayoutManager.getManager().getLayout("Basic_2").clone();
        JBLayout exchanged = changed.clone();

        changed.changeAspect(JBOrientation.DEGREE_90);
        // Two quarter turns make a half turn, so the ratio and the join counts must agree again;
        // if only one of them were swapped on each turn, the options would no longer match the
        // ratio.
        changed.changeAspect(JBOrientation.DEGREE_90);
        exchanged.exchangeAspect();
        exchanged.exchangeAspect();

        for (JBLayout layout : new JBLayout[]{changed, exchanged}) {
            assertEquals(4f, layout.ratio.width, 0f);
            // Options are stored as strings, so the counts are compared as text.
            assertEquals("1", layout.getOptions().get("joinWidth"));
            assertEquals("2", layout.getOptions().get("joinHeight"));
        }
    }
}
