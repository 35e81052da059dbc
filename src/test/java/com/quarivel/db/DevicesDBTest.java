/*
 * Checks two SQLite box tables through their wrappers: DevicesDB keeps many boxes by login id,
 * while AutoDeviceDB keeps at most one. Each test closes and reopens the wrapper between writing
 * and reading, so the rows must come from the database and not from the object.
 */
package com.quarivel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.quarivel.model.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesDBTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static DeviceData device(String id, String pwd, String name) {
		DeviceData d = new DeviceData();
		d.setLoginId(id);
		d.setPasswork(pwd);
		d.setName(name);
		d.setCity("Hangzhou");
		return d;
	}

	/** AddEleBox stores a box the server did not take; Main/Login read it back, EditEleBox updates, deletes. */
	@Test
	public void storedDeviceSurvivesDevicesDB() {
		DevicesDB db = new DevicesDB(context);
		db.open();
		// The id goes in lower case; both lookups below match it, and the listing returns it
		// upper-cased.
		db.insert(device("a1b2c3d4e5f6", "pw1", "Home"));
		db.insert(device("112233445566", "pw2", "Shop"));
		db.close();

		db.open();
		assertTrue(db.checkDeviceId("A1B2C3D4E5F6"));
		assertTrue(db.checkDeviceId("a1b2c3d4e5f6"));
		List<DeviceData> list = db.getDevices();
		// Rows come back in insertion order here, so index 0 is the first box.
		assertEquals(2, list.size());
		assertEquals("A1B2C3D4E5F6", list.get(0).getLoginId());
		assertEquals("pw1", list.get(0).getPasswork());
		assertEquals("Home", list.get(0).getName());
		assertEquals("Hangzhou", list.get(0).getCity());

		assertTrue(db.updateDevice(device("A1B2C3D4E5F6", "new", "Office")));
		// An id with no row makes updateDevice return false, and a second delete of the same id
		// returns false too.
		assertFalse(db.updateDevice(device("FFFFFFFFFFFF", "x", "y")));
		assertEquals("new", db.getDevices().get(0).getPasswork());
		assertEquals("Office", db.getDevices().get(0).getName());

		assertTrue(db.delete("A1B2C3D4E5F6"));
		assertFalse(db.delete("A1B2C3D4E5F6"));
		assertFalse(db.checkDeviceId("A1B2C3D4E5F6"));
		assertEquals(1, db.getDevices().size());
		db.close();
	}

	/** Login/Verify insert the start-up box while one is stored: the new one replaces it. */
	@Test
	public void autoDeviceKeepsOneBox() {
		AutoDeviceDB db = new AutoDeviceDB(context);
		db.open();
		assertNull(db.getData());
		db.insert(device("A1B2C3D4E5F6", "pw1", "Home"));
		// A second insert replaces the first box instead of adding a row.
		db.insert(device("112233445566", "pw2", "Shop"));
		db.close();

		db.open();
		DeviceData d = db.getData();
		assertEquals("112233445566", d.getLoginId());
		assertEquals("pw2", d.getPasswork());

		d.setPasswork("changed");
		db.updateData(d);
		assertEquals("changed", db.getData().getPasswork());

		// Deleting an id other than the stored box's leaves the stored box in place.
		db.delete("A1B2C3D4E5F6");
		assertEquals("112233445566", db.getData().getLoginId());
		db.delete("112233445566");
		assertNull(db.getData());
		db.close();
	}
}
