/*
 * Checks that WrappedAdapter and WrappedExpandableAdapter survive a parcel round trip. Each one
 * writes the adapter it holds, and its CREATOR reads back a new adapter whose @Restore list
 * matches the one written. Both halves of the test share the write-then-rewind step in parcel.
 */
package com.jaltatia.mobile.leviathan.restoreinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HeaderViewListAdapter;

import com.jaltatia.mobile.leviathan.LeviathanTest.RowsAdapter;
import com.jaltatia.mobile.leviathan.restoreinstance.annotation.Restore;
import com.jaltatia.mobile.leviathan.restoreinstance.annotation.RestoreInstanceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The wrapped adapters carry their adapter's @Restore fields through a parcel. */
@RunWith(RobolectricTestRunner.class)
public class WrappedAdapterTest {

    @RestoreInstanceState
    public static class Groups extends BaseExpandableListAdapter {
        @Restore
        public ArrayList<String> groups = new ArrayList<String>();

        public int getGroupCount() {
            return groups.size();
        }

        public int getChildrenCount(int g) {
            return 0;
        }

        public Object getGroup(int g) {
            return groups.get(g);
        }

        public Object getChild(int g, int c) {
            return null;
        }

        public long getGroupId(int g) {
            return g;
        }

        public long getChildId(int g, int c) {
            return c;
        }

        public boolean hasStableIds() {
            return false;
        }

        public View getGroupView(int g, boolean expanded, View v, ViewGroup parent) {
            return null;
        }

        public View getChildView(int g, int c, boolean last, View v, ViewGroup parent) {
            return null;
        }

        public boolean isChildSelectable(int g, int c) {
            return false;
        }
    }

    /**
     * Writes with flags 0 into a Parcel taken from the pool, then returns it ready for reading.
     */
    private static Parcel parcel(android.os.Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // writeToParcel leaves the data position at the end of what it wrote, so without rewinding
        // to 0, createFromParcel would start reading past the data.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void wrappedAdaptersRebuildTheirAdapterFromAParcel() {
        RowsAdapter rows = new RowsAdapter();
        rows.rows.add("r1");
        // HeaderViewListAdapter with null header and footer lists wraps rows. The cast on
        // getAdapter below then expects the RowsAdapter inside to come back, not the header
        // wrapper.
        WrappedAdapter wrapped = new WrappedAdapter(new HeaderViewListAdapter(null, null, rows));
        RowsAdapter back = (RowsAdapter) WrappedAdapter.CREATOR.createFromParcel(parcel(wrapped)).getAdapter();
        // A different instance with equal contents proves the adapter was rebuilt from the parcel
        // rather than handed back.
        assertNotSame(rows, back);
        assertEquals(Arrays.asList("r1"), back.rows);

        Groups groups = new Groups();
        groups.groups.add("g1");
        Groups gBack = (Groups) WrappedExpandableAdapter.CREATOR
                .createFromParcel(parcel(new WrappedExpandableAdapter(groups))).getAdapter();
        assertEquals(Arrays.asList("g1"), gBack.groups);
    }
}
