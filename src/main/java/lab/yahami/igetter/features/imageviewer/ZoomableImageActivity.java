package lab.yahami.igetter.features.imageviewer;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alexvasilkov.gestures.views.GestureImageView;

/**
 * Shows the saved image whose file path is in the extra "image_uri"; it can be pinched and moved.
 */
public class ZoomableImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GestureImageView imageView = new GestureImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image_uri")));
        setContentView(imageView);
    }
}
