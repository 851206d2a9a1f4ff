/*
 * Checks that the state and district list adapters render a JSON object's name field into each
 * row's label view. The label helper inflates a row with no recycled view and a throwaway parent,
 * then reads R.id.label.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListArrayAdaptersTest {

    private static String label(android.widget.ArrayAdapter<Object> adapter, int position) {
        // A null convertView forces a fresh inflation. The FrameLayout only supplies layout
        // parameters.
        return ((TextView) adapter.getView(position, null, new FrameLayout(Host.app())).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void rowsShowTheNamesOfJsonObjects() throws Exception {
        StatesListArrayAdapter states = new StatesListArrayAdapter(Host.app(), new ArrayList<Object>(Arrays.asList(
                new JSONObject("{\"StateCode\":\"AP\",\"StateName\":\"Andhra Pradesh\"}"),
                new JSONObject("{\"StateCode\":\"TS\",\"StateName\":\"Telangana\"}"))));
        assertEquals(2, states.getCount());
        // Position 1 is Telangana, so each row shows the StateName of the object at its own
        // position.
        assertEquals("Telangana", label(states, 1));
        DistrictsListArrayAdapter districts = new DistrictsListArrayAdapter(Host.app(), new ArrayList<Object>(Arrays.asList(
                new JSONObject("{\"DistrictCode\":\"D01\",\"DistrictName\":\"Krishna\"}"))));
        assertEquals("Krishna", label(districts, 0));
    }
}
