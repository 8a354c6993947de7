package com.melberel.project.app;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.widget.BottomButton;
import com.melberel.project.widget.TopMenu;

import org.junit.Test;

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
        assertNull(activity.findViewById(R.id.mine_login_btn));

        buttons.getChildAt(1).performClick();
        settle();
        View mine = activity.findViewById(R.id.mine_login_btn);
        assertNotNull(mine);
        assertTrue(mine.isShown());
        assertFalse(menus.isShown());
    }
}
