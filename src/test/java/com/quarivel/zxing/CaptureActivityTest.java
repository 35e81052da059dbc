/*
 * Grants the camera permission and builds CaptureActivity under Robolectric. It then calls
 * surfaceCreated by hand with the preview's holder so that the activity's camera is previewing.
 * Frames are pushed through ShadowCamera's preview callback: a blank frame must leave the activity
 * running, and a frame from frame holding a QR code must finish it with result code 600 and the
 * decoded text in the "code" extra.
 */
package com.quarivel.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarivel.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** CaptureActivity on Robolectric's camera: preview frames are decoded until one holds a QR code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * An NV21 buffer holds W*H luminance bytes plus W*H/2 chroma bytes: 640*480*3/2 = 460800.
	 */
	private static final int W = 640, H = 480;

	/** An NV21 preview frame: the QR code of text, black on white, in the middle. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] nv21 = new byte[W * H * 3 / 2];
		// 128 is neutral chroma, so the frame has no colour; the loop below overwrites only the
		// luminance plane.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// These offsets centre the 300x300 code: (640-300)/2 = 170 and (480-300)/2 = 90,
				// so pixel (170, 90) maps to module (0, 0).
				int qx = x - (W - 300) / 2, qy = y - (H - 300) / 2;
				// Pixels outside the code square stay white, which leaves a light margin around
				// it.
				boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
				nv21[y * W + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void qrFrameComesBackAsCode() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.capture_preview)).getHolder());
		ShadowCamera camera = shadowOf(activity.camera);
		assertTrue(camera.isPreviewing());

		// An all-zero frame is uniformly black, with nothing to decode.
		camera.invokePreviewCallback(new byte[W * H * 3 / 2]);
		assertFalse(activity.isFinishing());
		camera.invokePreviewCallback(frame("ABCDEF123456"));
		assertTrue(activity.isFinishing());
		assertEquals(600, shadowOf(activity).getResultCode());
		assertEquals("ABCDEF123456", shadowOf(activity).getResultIntent().getStringExtra("code"));
	}
}
