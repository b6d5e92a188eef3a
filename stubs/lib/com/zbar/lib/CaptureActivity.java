/*
 * Stand-in for the ZBar scanner module's com.zbar.lib.CaptureActivity (camera scanner, source + .so,
 * not served by any registry). Own code: in place of the camera it reads a QR code from an image with
 * zxing core. The image comes from the intent's data Uri, or the extra "path" (a file path); without
 * either it shows a button that opens the system picker (ACTION_GET_CONTENT, image/*). The text read
 * is shown on screen and returned with RESULT_OK in the extra "result".
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.InputStream;

public class CaptureActivity extends Activity {
	private static final int REQUEST_PICK = 1;
	private TextView mResultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		mResultText = new TextView(this);
		layout.addView(mResultText);
		setContentView(layout);

		Uri uri = getIntent().getData();
		String path = getIntent().getStringExtra("path");
		if (uri == null && path != null) {
			uri = Uri.fromFile(new File(path));
		}
		if (uri != null) {
			decode(uri);
		} else {
			Button button = new Button(this);
			button.setText("选择二维码图片");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_PICK);
				}
			});
			layout.addView(button, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			decode(data.getData());
		}
	}

	private void decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			String text = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
			mResultText.setText(text);
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} catch (Exception e) {
			mResultText.setText("未识别到二维码");
		}
	}
}
