/*
 * Shows a scan result. It reads width, height, result text and encoded barcode image bytes from
 * the launching intent's extras. It sizes the image view to that width and height with dp margins,
 * then displays the text and the decoded image. With no extras, both views keep their layout
 * defaults.
 */
package com.tallalix.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hg.newhome.R;

public class ResultActivity extends Activity {
	
	private ImageView mResultImage;
	private TextView  mResultText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		Bundle extras = getIntent().getExtras();
		
		mResultImage = findViewById(R.id.result_image);
		mResultText  = findViewById(R.id.result_text);
		
		if (null != extras) {
			// A missing key reads as 0, which gives a zero-sized image view.
			int width = extras.getInt("width");
			int height = extras.getInt("height");
			
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, height);
			// Converts dp to pixels using the display density; for example, at density 2.0 the 30
			// dp top margin becomes 60 px.
			lps.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
			lps.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
			lps.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());

			mResultImage.setLayoutParams(lps);

			String result = extras.getString("result");
			
			mResultText.setText(result);
			
			byte[] bitmapBytes = extras.getByteArray("barcode_bitmap");
			Bitmap rawBitmap = null;
			Bitmap bitmap    = null;
			if (null != bitmapBytes) {
				rawBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, null);
				// Copies the image into a mutable RGB_565 bitmap, which uses 2 bytes per pixel and
				// has no alpha.
				bitmap = rawBitmap.copy(Bitmap.Config.RGB_565, true);
			}
			// When no bytes were passed, the bitmap is null and the view shows no image.
			mResultImage.setImageBitmap(bitmap);
		}
	}
	
}
