/*
 * Robolectric checks of the main screen's bottom tabs. One test verifies the initial home tab
 * layout and then the switch to the second tab. The other recreates the activity after switching
 * and counts the tab fragments left in the content container.
 */
package com.melberel.project.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.app.fragments.MainFragment;
import com.melberel.project.widget.BottomButton;
import com.melberel.project.widget.TopMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnHomeTabAndSwitchesToMine() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.main_bottom_btns);
        assertEquals(2, buttons.getChildCount());
        assertTrue(buttons.getChildAt(0) instanceof BottomButton);
        LinearLayout menus = (LinearLayout) activity.findViewById(R.id.main_fragment_sub_menu_container);
        assertEquals(5, menus.getChildCount());
        assertTrue(menus.getChildAt(0) instanceof TopMenu);
        // The second tab's view is not in the hierarchy until its button is clicked, so the lookup
        // returns null here.
        assertNull(activity.findViewById(R.id.mine_login_btn));

        buttons.getChildAt(1).performClick();
        // Fragment transactions commit asynchronously, so settle runs after the click and before
        // the new view is looked up.
        settle();
        View mine = activity.findViewById(R.id.mine_login_btn);
        assertNotNull(mine);
        assertTrue(mine.isShown());
        // The top menu container belongs to the home tab, so it is hidden once the second tab is
        // shown.
        assertFalse(menus.isShown());
    }

    @Test
    public void recreatedScreenHoldsOnlyItsNewHomeTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((LinearLayout) controller.get().findViewById(R.id.main_bottom_btns)).getChildAt(1).performClick();
        settle();
        // recreate() runs a full destroy and restore cycle, and the fragment manager restores
        // fragments with it. The test therefore filters by the content container id and expects
        // exactly one visible MainFragment, not a restored second tab beside a new home tab.
        MainActivity again = controller.recreate().get();
        settle();
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content_fragments) {
                tabs.add(f);
            }
        }
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0) instanceof MainFragment);
        assertTrue(tabs.get(0).isVisible());
    }
}
