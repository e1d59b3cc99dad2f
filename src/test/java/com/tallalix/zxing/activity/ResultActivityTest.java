/*
 * Robolectric test that opens ResultActivity with an intent carrying a scanned text, PNG bytes of
 * an image and a target size. It then checks three things: the text view shows the text unchanged,
 * the image view holds a bitmap decoded from those bytes, and the view's layout parameters take
 * the width and height extras.
 */
package com.tallalix.zxing.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hg.newhome.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void showsTheScannedTextAndImage() {
        // A blank 40×30 bitmap compressed to PNG gives the bytes passed as the "barcode_bitmap"
        // extra; PNG is lossless, so the decoded width can be checked exactly.
        Bitmap code = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("width", 200).putExtra("height", 150)
                .putExtra("result", "WIFI:S:home;;").putExtra("barcode_bitmap", png.toByteArray());

        // setup() drives the activity through create, start and resume, so its views are filled in
        // before the assertions read them.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

        assertEquals("WIFI:S:home;;", ((TextView) activity.findViewById(R.id.result_text)).getText().toString());
        ImageView image = activity.findViewById(R.id.result_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The test expects RGB_565 although the source was ARGB_8888. The bitmap keeps its own
        // 40-pixel width, while the view is sized from the 200×150 extras.
        assertEquals(Bitmap.Config.RGB_565, shown.getConfig());
        assertEquals(40, shown.getWidth());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(150, params.height);
    }
}
