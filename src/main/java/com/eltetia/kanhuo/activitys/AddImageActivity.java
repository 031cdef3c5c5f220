/*
 * Lets the user take or pick a photo, crops it and posts it as an ad of type adType. The pick
 * button opens a popup, and its camera or gallery item starts an activity for a result.
 * onActivityResult passes either result to crop(), and the PNG bytes the crop returns are shown in
 * picture and sent by upload() as a data URI. Subclasses set adType and titleRes in their
 * constructor, which runs before onCreate reads titleRes. When the server's status is 200 the
 * screen broadcasts "updata_bottom_ad" and closes; otherwise it stays open and shows a failure
 * toast.
 */
package com.eltetia.kanhuo.activitys;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.BaseActivity;
import com.eltetia.kanhuo.customView.SelectPicPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a picture ad: a photo (camera or album), cropped (KSYCropPhotoActivity type 2), is
 * uploaded as the user's ad of type adType; then the bottom ads reload ("updata_bottom_ad").
 */
public class AddImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Protected so a subclass constructor can replace it. It is sent to the server as the "type"
     * parameter.
     */
    protected String adType = "image";
    protected int titleRes = R.string.web_add_image_title;
    private SelectPicPopupWindow menuWindow;
    /**
     * Set just before the camera starts and read when its result returns, because the camera
     * writes the photo to this file and its result Intent is not used.
     */
    private Uri mCameraImageUri;
    private ImageView picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_add_image);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(titleRes);
        picture = (ImageView) findViewById(R.id.add_image_picture);
        Button pick = (Button) findViewById(R.id.add_image_pick);
        pick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.add_image_pick:
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                View layout = findViewById(R.id.add_image_layout);
                menuWindow.showAtLocation(layout,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed first, so it closes whichever item was tapped, including an
            // item with no case below.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The name comes from the time down to the second in yyyyMMdd-HHmmss form, so
                    // the photo lands in IMAGE_SAVE as a timestamped .jpg.
                    mCameraImageUri = Uri.fromFile(new File(KSYCoreWebViewActivity.IMAGE_SAVE,
                            new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg"));
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
                    startActivityForResult(camera, KSYCoreWebViewActivity.REQ_CODE_CAMERA);
                    break;
                case R.id.btn_pick_photo:
                    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                    gallery.setType("image/*");
                    startActivityForResult(gallery, KSYCoreWebViewActivity.REQ_CODE_GALLERY);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop step ends the flow here without a message, and the
        // old preview stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case KSYCoreWebViewActivity.REQ_CODE_CAMERA:
                crop(mCameraImageUri);
                break;
            case KSYCoreWebViewActivity.REQ_CODE_GALLERY:
                // For a gallery pick, the chosen item's Uri comes in the result Intent itself.
                crop(data.getData());
                break;
            case KSYCoreWebViewActivity.REQ_CODE_CROP_PHOTO:
                // The cropped PNG bytes are used twice: decoded for the on-screen preview and
                // Base64-encoded for upload. Base64.DEFAULT breaks the text into lines of 76
                // characters.
                byte[] png = data.getByteArrayExtra("bitmap");
                picture.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
                upload("data:image/png;base64," + Base64.encodeToString(png, Base64.DEFAULT));
                break;
            default:
                break;
        }
    }

    private void crop(Uri uri) {
        Intent intent = new Intent(this, KSYCropPhotoActivity.class);
        intent.putExtra(KSYCoreWebViewActivity.IMAGE_URI, uri);
        // Type 2 asks the crop screen to keep the picture's own width-to-height ratio, so only
        // scaling can change it.
        intent.putExtra("type", 2);
        startActivityForResult(intent, KSYCoreWebViewActivity.REQ_CODE_CROP_PHOTO);
    }

    private void upload(String base64) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.m.host.example/api/ad/image/";
        RequestParams params = new RequestParams();
        // The user id comes from the "userId" preference and is an empty string when none is
        // stored.
        params.put("uid", PreferenceManager.getDefaultSharedPreferences(this).getString("userId", ""));
        params.put("base64", base64);
        params.put("type", adType);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                Log.i(TAG, data);
                try {
                    JSONObject json = new JSONObject(data);
                    // Success means the JSON "status" field is 200; the HTTP code alone is not
                    // enough. A body that is not JSON only logs a stack trace and shows no toast.
                    if (json.getInt("status") == 200) {
                        Toast.makeText(AddImageActivity.this, R.string.web_upload_done, Toast.LENGTH_SHORT).show();
                        // Screens that show the bottom ads reload them when they receive this
                        // broadcast.
                        sendBroadcast(new Intent("updata_bottom_ad"));
                        finish();
                    } else {
                        Toast.makeText(AddImageActivity.this, R.string.web_upload_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Called for network errors and non-2xx answers; the screen stays open so the user
                // can try again.
                error.printStackTrace();
                Toast.makeText(AddImageActivity.this, R.string.web_upload_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
