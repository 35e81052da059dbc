/*
 * Exercises the box list screen with real requests. setUp logs in a fresh user for every test;
 * each test creates boxes on the cloud through TestSupport and IntefaceManager, opens
 * ElectricBoxActivity and waits for its electricDevices list to reach the expected size. Screens
 * that the list starts are built by hand from the recorded intents, and returnResult feeds their
 * results back so the list reloads. call is the shared bridge for direct requests: it routes a
 * reply through a HandlerUtil handler into the static reply slot and waits for the wanted what
 * code. Other test classes reuse call and newUser.
 */
package com.quarivel.activity;

import static com.quarivel.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.TestSupport;
import com.quarivel.common.IntefaceManager;
import com.quarivel.common.StaticDatas;
import com.quarivel.model.DeviceData;
import com.quarivel.model.UserPersonal;
import com.quarivel.toole.HandlerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** ElectricBoxActivity against the cloud and box stand-ins: pick, add, edit a box and set up its Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ElectricBoxActivityTest {
	/**
	 * One-slot holder for the latest reply. It is static and shared with other test classes, so
	 * only one call can be waiting at a time.
	 */
	private static final Message[] reply = new Message[1];
	/**
	 * Message.obtain copies the message, because the looper recycles the original once it has been
	 * handled.
	 */
	private static final HandlerUtil.OnReceiveMessage RECEIVER = msg -> reply[0] = Message.obtain(msg);
	private static int boxes;
	private ElectricBoxActivity activity;

	@Before
	public void setUp() {
		// Statics outlive each test in one JVM, so setUp resets connection mode, client, chosen
		// box, user boxes and the add flag before logging in.
		TestSupport.cloud();
		StaticDatas.WanORLan = "WAN";
		StaticDatas.client = null;
		StaticDatas.deviceData = null;
		StaticDatas.userDevices.clear();
		StaticDatas.isAddEleBox = false;
		// Each test gets its own user, so the count passed to open covers only boxes this test
		// added.
		newUser();
	}

	@After
	public void tearDown() {
		// Put back to WAN because the Wi-Fi test switches to LAN.
		StaticDatas.WanORLan = "WAN";
		StaticDatas.deviceData = null;
	}

	static Message call(Consumer<Handler> request, int what) {
		// Cleared first so a reply left from an earlier call cannot end the wait.
		reply[0] = null;
		request.accept(new HandlerUtil.HandlerMessage(RECEIVER));
		// Keeps waiting while the slot is empty or holds a reply with a different what code.
		waitUntil(() -> reply[0] != null && reply[0].what == what, 10000);
		return reply[0];
	}

	/** A new user, logged in through the app's call, becomes the app's user. */
	static String newUser() {
		// The nanoTime-based id makes every login a new third-party account. Reply 3 carries the
		// UserPersonal under "Data".
		Message m = call(h -> IntefaceManager.sendThirdPartyLogin(new String[] {"3", "boxes" + System.nanoTime(), "nick"}, h,
				RuntimeEnvironment.getApplication()), 3);
		// Also stored in StaticDatas.userId, so later app calls act for this user.
		return StaticDatas.userId = ((UserPersonal) m.getData().getSerializable("Data")).getUserId();
	}

	/** A new box on the cloud; with a name it is also added to the app's user. */
	static String newBox(String name) {
		// B0CE followed by eight digits. Example: boxes becomes 1 and nanoTime ends in 123456, so
		// 1 + 12345600 formats as B0CE12345601.
		String mac = String.format("B0CE%08d", ++boxes + System.nanoTime() % 1000000 * 100);
		// Registered on the cloud first, so both the app's add call and the add screen can find
		// it.
		TestSupport.cloud().addBox(mac, "pass-1234", 2);
		// With null the box exists only on the cloud, for tests that add it through a screen.
		if (name != null) {
			DeviceData box = new DeviceData();
			box.setLoginId(mac);
			box.setPasswork("pass-1234");
			box.setName(name);
			box.setCity("深圳");
			call(h -> IntefaceManager.sendAddDevice(box, h), 9);
		}
		return mac;
	}

	private void open(int count) {
		activity = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		// Waits for the list's own load; count is the number of boxes added to this test's user.
		waitUntil(() -> activity.electricDevices.size() == count, 10000);
	}

	private View row(int position, int id) {
		ListView list = (ListView) activity.findViewById(R.id.elebox_list);
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private int indexOf(String mac) {
		for (int i = 0; i < activity.electricDevices.size(); i++) {
			// Compares ignoring case, since the listed id may differ in case from the generated
			// one.
			if (activity.electricDevices.get(i).getLoginId().equalsIgnoreCase(mac)) {
				return i;
			}
		}
		// Returns -1 while the box is absent; the waits call this repeatedly until it appears.
		return -1;
	}

	/** Returns what the started screen set as its result to the list. */
	private void returnResult(ShadowActivity.IntentForResult started, android.app.Activity child) {
		// The child sets its result and finishes on its own timing, so the result is read only
		// once it is finishing.
		waitUntil(child::isFinishing, 10000);
		// Delivers the child's code and intent to the list's onActivityResult, matched by the
		// original request intent.
		shadowOf(activity).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void pickedBoxBecomesCurrent() {
		newBox("One");
		String mac = newBox("Two");
		open(2);
		// Looks the box up with indexOf instead of assuming the list keeps the order in which
		// boxes were added.
		row(indexOf(mac), R.id.elebox_itemselect).performClick();
		assertEquals(mac, StaticDatas.deviceData.getLoginId().toUpperCase());
		assertTrue(row(indexOf(mac), R.id.elebox_check).isSelected());
	}

	@Test
	public void addedBoxIsListed() {
		String mac = newBox(null);
		open(0);
		// addAction starts AddEleBoxActivity for a result; the test builds it from that intent.
		activity.addAction(null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		AddEleBoxActivity add = Robolectric.buildActivity(AddEleBoxActivity.class, started.intent).setup().get();
		((EditText) add.findViewById(R.id.addelebox_deviceId)).setText(mac);
		((EditText) add.findViewById(R.id.addelebox_pwd)).setText("pass-1234");
		((EditText) add.findViewById(R.id.addelebox_name)).setText("Garage");
		((TextView) add.findViewById(R.id.city)).setText("深圳");
		add.saveAction(null);
		returnResult(started, add);
		waitUntil(() -> indexOf(mac) >= 0, 10000);
	}

	/** A tag read on the list opens the add screen, which returns no result; the list shows the box on return. */
	@Test
	public void boxAddedFromAnNfcTagIsListed() {
		newBox("One");
		String mac = newBox(null);
		// NFC is reported present and enabled so the list accepts the tag intent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		// A main screen sits in StaticDatas.mainActivity only around the tag delivery, and is
		// cleared right after so later tests do not see it.
		StaticDatas.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
		ActivityController<ElectricBoxActivity> list = Robolectric.buildActivity(ElectricBoxActivity.class).setup();
		activity = list.get();
		waitUntil(() -> activity.electricDevices.size() == 1, 10000);
		list.newIntent(AddBoxJobTest.tag("0" + mac));
		StaticDatas.mainActivity = null;
		// Here the add screen comes from getNextStartedActivity, not the for-result variant, and
		// the id is not typed: only password, name and city are filled.
		ActivityController<AddEleBoxActivity> add = Robolectric.buildActivity(AddEleBoxActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		((EditText) add.get().findViewById(R.id.addelebox_pwd)).setText("pass-1234");
		((EditText) add.get().findViewById(R.id.addelebox_name)).setText("Tagged");
		((TextView) add.get().findViewById(R.id.city)).setText("深圳");
		add.get().saveAction(null);
		waitUntil(add.get()::isFinishing, 10000);
		// With no result to deliver, pausing and resuming the list is what lets it reload the
		// boxes.
		list.pause().resume(); // the add screen is destroyed after the list comes back
		add.destroy();
		waitUntil(() -> indexOf(mac) >= 0, 10000);
	}

	@Test
	public void editedNameIsListed() {
		String mac = newBox("Old");
		open(1);
		DeviceData listed = activity.electricDevices.get(0);
		row(0, R.id.elebox_edit).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The edit screen receives the listed box as a Serializable DeviceData extra.
		assertEquals(mac, ((DeviceData) started.intent.getSerializableExtra("DeviceData")).getLoginId());
		EditEleBoxActivity edit = Robolectric.buildActivity(EditEleBoxActivity.class, started.intent).setup().get();
		((EditText) edit.findViewById(R.id.eleboxedit_name)).setText("New");
		edit.saveAction(null);
		returnResult(started, edit);
		// Waits for a different object at position 0, which shows a reload happened rather than
		// relying on the name alone.
		waitUntil(() -> activity.electricDevices.get(0) != listed, 10000);
		assertEquals("New", activity.electricDevices.get(0).getName());
	}

	@Test
	public void wifiListOpensPasswordScreenThatSendsIt() {
		open(0);
		activity.wifiAction(null);
		// With no chosen box the action stops at a toast.
		assertEquals("请先选择电箱", ShadowToast.getTextOfLatestToast());

		DeviceData box = new DeviceData();
		box.setLoginId(TestSupport.BOX_ID);
		box.setPasswork(TestSupport.BOX_PASSWORD);
		// Points the box at TestSupport's local box server, reached directly in LAN mode.
		box.setIp("127.0.0.1");
		box.setPort("" + TestSupport.box().httpPort());
		StaticDatas.deviceData = box;
		StaticDatas.WanORLan = "LAN";
		// Reset so an earlier dialog cannot satisfy the wait below.
		ShadowDialog.reset();
		activity.wifiAction(null);
		// The Wi-Fi list arrives asynchronously, so the wait needs a dialog that already contains
		// the list view.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_list) != null, 10000);
		ListView wifis = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
		assertEquals("BoxWiFi", wifis.getAdapter().getItem(0));
		wifis.performItemClick(null, 0, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("BoxWiFi", started.getStringExtra("SSID"));
		WifiPwdActivity pwd = Robolectric.buildActivity(WifiPwdActivity.class, started).setup().get();
		((EditText) pwd.findViewById(R.id.edit)).setText("wifi-pass");
		pwd.sureAction(null);
		// The password is sent in the background; the next screen is started only after the reply.
		waitUntil(() -> shadowOf(pwd).peekNextStartedActivity() != null, 10000);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The box recorded the SSID and password joined by a slash.
		assertEquals("BoxWiFi/wifi-pass", TestSupport.box().wifi());
		Intent back = shadowOf(pwd).getNextStartedActivity();
		assertEquals(ElectricBoxActivity.class.getName(), back.getComponent().getClassName());
		// Returns to the list with CLEAR_TOP, so the screens above it are dropped.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
