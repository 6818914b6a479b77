package com.altavex.net.activity;

import android.content.Intent;
import android.widget.ListView;

import com.altavex.net.R;
import com.altavex.net.StandInTestBase;
import com.altavex.net.util.SPUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.altavex.net.activity.ContactsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WorkSpaceActivityTest extends StandInTestBase {

    @Test
    public void tickingATileSavesWhetherTheWorkbenchShowsIt() throws Exception {
        SPUtils.put(RuntimeEnvironment.getApplication(), "workspace_manager",
                "[{\"id\":0,\"title\":\"学校要闻\",\"descrepiton\":\"\",\"type\":1},{\"id\":2,\"title\":\"行政审批\",\"descrepiton\":\"\",\"type\":0}]");
        WorkSpaceActivity a = open(WorkSpaceActivity.class, new Intent());
        ListView list = (ListView) a.findViewById(R.id.workspace_list);
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        JSONArray saved = new JSONArray((String) SPUtils.get(a, "workspace_manager", ""));
        assertEquals(0, saved.getJSONObject(0).getInt("type"));
        assertEquals(1, saved.getJSONObject(1).getInt("type"));
    }
}
