/*
 * Shows one image from the "url" extra, with the "title" extra in the toolbar, and closes at once
 * when no URL is given. Picasso loads the image, with ic_no_image as both placeholder and error
 * image. Only timeout, unknown-host and connection failures show the network client's error
 * dialog.
 */
package id.co.melleno.mone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.network.TokenManager;

import app.util.AppUtilsKt;

public class ImageDetailActivity extends AppCompatActivity {
    public String imageUrl;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_detail);
        Bundle extras = getIntent().getExtras();
        String title = "";
        if (extras != null) {
            imageUrl = extras.getString("url");
            title = extras.getString("title", "");
        }
        // Finishes before inflating the toolbar or starting a load when the URL is null or empty.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return;
        }
        // Created here only so the error callback can show the connection error dialog.
        TokenManager apiClient = new TokenManager(this);
        AppUtilsKt.setupToolbar(this, R.id.toolbar_image_detail, title, false).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation button closes this screen.
                ImageDetailActivity.this.finish();
            }
        });
        ImageView imageView = findViewById(R.id.image_detail_view);
        // Any exception while building or starting the Picasso request is ignored, leaving the
        // empty image view.
        try {
            RequestCreator request = Picasso.get().load(imageUrl);
            request.error(R.drawable.ic_no_image);
            request.placeholder(R.drawable.ic_no_image);
            request.into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    // Only connection problems show the connection error
                    if (e instanceof SocketTimeoutException || e instanceof UnknownHostException
                            || e instanceof ConnectException) {
                        apiClient.showErrorDialog();
                    }
                }

                @Override
                public void onSuccess() {}
            });
        } catch (Exception ignored) {}
    }
}
