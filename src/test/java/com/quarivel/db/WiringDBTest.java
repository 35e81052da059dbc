package com.quarivel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.quarivel.common.StaticDatas;
import com.quarivel.model.ChannelData;
import com.quarivel.model.DeviceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WiringDBTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static void useBox(String loginId) {
		DeviceData d = new DeviceData();
		d.setLoginId(loginId);
		StaticDatas.deviceData = d;
	}

	/** Stores a parent the way the realtime parsers do: insert when unknown, update when changed. */
	private static void save(WiringDB db, String addr, String total) {
		String old = db.getTotalChannelId(addr);
		if (old != null && old.length() > 0) {
			if (!total.equals(old))
				db.update(addr, total);
		} else {
			db.insert(addr, total);
		}
	}

	@After
	public void tearDown() {
		StaticDatas.deviceData = null;
	}

	/** Line 1 on the incoming line with 2 under it, 3 on the line alone, 4 under 2. */
	@Test
	public void parentLookup() {
		useBox("a1b2c3d4e5f6");
		WiringDB db = new WiringDB(context);
		db.open();
		save(db, "1", "-1");
		save(db, "2", "3");
		save(db, "3", "-1");
		save(db, "4", "2");
		save(db, "2", "1");
		db.close();

		db.open();
		assertEquals("1", db.getTotalChannelId("2"));
		assertEquals("-1", db.getTotalChannelId("1"));
		assertNull(db.getTotalChannelId("9"));
		// ElectricityActivity: a head has children, a plain line has none
		assertTrue(db.checkTotalChannel("1"));
		assertTrue(db.checkTotalChannel("2"));
		assertFalse(db.checkTotalChannel("3"));
		// the box total sums only the lines on the incoming line
		assertEquals(Arrays.asList("1", "3"), db.getDatas());

		db.delete("2");
		assertNull(db.getTotalChannelId("2"));
		assertFalse(db.checkTotalChannel("1"));
		db.close();
	}

	/** Line addresses repeat from box to box: each box sees only its own wiring and tiles. */
	@Test
	public void rowsBelongToTheCurrentBox() {
		useBox("A1B2C3D4E5F6");
		WiringDB wiring = new WiringDB(context);
		ControlSwitchsDB tiles = new ControlSwitchsDB(context);
		wiring.open();
		tiles.open();
		wiring.insert("1", "-1");
		ChannelData line = new ChannelData();
		line.setInfoId("1");
		line.setName("Kitchen");
		tiles.insert(line);

		useBox("112233445566");
		assertNull(wiring.getTotalChannelId("1"));
		assertTrue(wiring.getDatas().isEmpty());
		assertFalse(tiles.check("1"));
		wiring.insert("1", "2");
		tiles.insert(line);
		line.setName("Garage");
		line.setOc(true);
		tiles.updateDevice(line);
		int other = tiles.getDatas().get(0).getIndexId();

		useBox("a1b2c3d4e5f6");
		assertEquals("-1", wiring.getTotalChannelId("1"));
		assertTrue(tiles.check("1"));
		ChannelData tile = tiles.getDatas().get(0);
		assertEquals("Kitchen", tile.getName());
		assertFalse(tile.isOc());

		// EditEleBox deletes a box's tiles by its id, MainActivity one tile by indexId
		tiles.delete("112233445566");
		assertFalse(tiles.delete(other));
		assertTrue(tiles.delete(tile.getIndexId()));
		assertFalse(tiles.check("1"));
		wiring.close();
		tiles.close();
	}
}
