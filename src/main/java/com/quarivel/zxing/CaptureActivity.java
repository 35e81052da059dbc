/*
 * Starts the camera only once both the preview surface exists and camera permission is held;
 * startCamera checks both and is called from surfaceCreated and from the permission result, so
 * whichever comes last opens it. Frames are asked for one at a time: onPreviewFrame decodes the
 * frame's luminance with ZXing's QRCodeReader and either returns the text with result code 600 and
 * finishes, or asks for another single frame. The camera is released when the surface goes away or
 * the activity is destroyed.
 */
package com.quarivel.zxing;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarivel.activity.BaseActivity;
import com.quarivel.activity.R;
import com.quarivel.application.SysApplication;
import com.quarivel.toole.Tooles;

import java.util.List;

/**
 * Scans a QR code from the camera preview (ZXing core on the NV21 frames); returns its text as
 * "code" with result code 600.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Non-null only while the camera is open; startCamera and stopCamera both key on it.
	 */
	Camera camera;
	/**
	 * Read after the parameters are applied; onPreviewFrame needs it to read each frame's bytes.
	 */
	private Camera.Size previewSize;
	private SurfaceHolder holder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		if (!Tooles.setCAMERAPermission(this))
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 1);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopCamera();
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (Tooles.setCAMERAPermission(this)) {
			startCamera();
		} else {
			Toast.makeText(this, "没有摄像头权限，无法扫码", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		stopCamera();
	}

	private void startCamera() {
		// Returns if the camera is already open, there is no surface yet, or permission is still
		// missing.
		if (camera != null || holder == null || !Tooles.setCAMERAPermission(this))
			return;
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only when the camera lists it.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			previewSize = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			// A one-shot callback delivers a single frame, so decoding never queues up;
			// onPreviewFrame re-arms it after a failed read.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Frees a partly opened camera before leaving.
			stopCamera();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Decodes one frame; without a readable QR code it waits for the next one. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		int width = previewSize.width, height = previewSize.height;
		try {
			// PlanarYUVLuminanceSource reads the first width × height bytes as luminance, which is
			// the Y plane that starts an NV21 frame; the crop covers the whole frame and is not
			// mirrored.
			String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
			Intent intent = new Intent();
			intent.putExtra("code", code);
			setResult(600, intent);
			finish();
		} catch (ReaderException e) {
			// No QR code could be read from this frame, so one more frame is requested.
			cam.setOneShotPreviewCallback(this);
		}
	}

	public void backAction(View view) {
		finish();
	}
}
