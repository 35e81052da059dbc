/*
 * Checks that AddressAdapter blanks the name in the one cell passed to hideView, leaves the other
 * cells alone, and restores it on showHideView.
 */
package com.quarivel.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quarivel.activity.R;
import com.quarivel.model.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddressAdapterTest {

	/** DragGridView hides the pressed cell with hideView(position) when a drag starts. */
	@Test
	public void hideViewBlanksThatCell() {
		AddressAdapter adapter = new AddressAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
				new CommonData(1, "A", "1", "1"), new CommonData(2, "B", "2", "2"))));
		adapter.hideView(1);
		assertEquals("", name(adapter, 1));
		assertEquals("A", name(adapter, 0));
		// showHideView clears the hidden position, so cell 1 shows "B" again.
		adapter.showHideView();
		assertEquals("B", name(adapter, 1));
	}

	private static String name(AddressAdapter adapter, int position) {
		// A null convertView makes getView inflate a new cell on each call, so each read reflects
		// the adapter's current hidden position.
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.addr_name)).getText().toString();
	}
}
