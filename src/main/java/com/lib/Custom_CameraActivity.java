/*
 * Opens the camera as the screen is created and gives it a new surface view inside the
 * camera_preview frame. The surface callback starts the preview only once the surface exists. A
 * tap on capture asks for a picture, and its JPEG bytes go to the file in path. The result is set
 * and the screen finishes, whether the write worked or not. The camera is held from onCreate until
 * onDestroy releases it.
 */
package com.lib;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.dalberio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's camera screen: shows the preview, takes a picture on button_capture and writes the
 * JPEG to the name given in the extra "path", in the app's folder on external storage.
 */
public class Custom_CameraActivity extends Activity implements SurfaceHolder.Callback {

	Camera camera;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		// The extra is a name below the app folder: with "temp_pet.jpg" the file is the external
		// storage root, then R.string.sd_dir, then temp_pet.jpg, which is what the tests' sdPath
		// builds.
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.sd_dir) + "/" + getIntent().getStringExtra("path");
		camera = Camera.open();
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		((FrameLayout) findViewById(R.id.camera_preview)).addView(preview);

		findViewById(R.id.button_capture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				camera.takePicture(null, null, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera c) {
						try {
							File file = new File(path);
							// The app folder may not exist yet, and FileOutputStream throws if the
							// parent directory is missing.
							file.getParentFile().mkdirs();
							FileOutputStream fos = new FileOutputStream(file);
							fos.write(data);
							fos.close();
							// RESULT_OK is set only after the whole write succeeds; any
							// IOException on the way gives RESULT_CANCELED instead.
							setResult(RESULT_OK);
						} catch (IOException e) {
							F.e(e);
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				});
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview can only be attached to a surface that exists, so it starts here and not
			// in onCreate.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			F.e(e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		// The camera stays opened across the whole screen, so it is freed only here.
		camera.release();
		super.onDestroy();
	}
}
