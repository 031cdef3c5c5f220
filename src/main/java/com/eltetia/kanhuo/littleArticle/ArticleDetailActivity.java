/*
 * Lays a text passage from the "text" extra over a photo inside the paint layout, then captures
 * that layout as an image to save or share. Timer tasks wait two seconds and then post message
 * codes to the main-thread handler: 1 saves to the gallery, 2 writes a file and leads to
 * CALL_SHARE, which opens the MoreWindow share panel, and SHARE_TO_SERVER uploads the capture
 * together with a share way. The photo comes from the camera or the gallery through
 * onActivityResult, which first measures it and then decodes it downsampled into MyImageView.
 * Share platform results reach the PlatformActionListener callbacks, which re-post them through
 * UIHandler to the Handler.Callback handleMessage; that method shows a toast and closes the panel.
 * imagePath and bitmap are shared state: call_share or case 1 sets the path, saveImageAction fills
 * bitmap, and later steps read both.
 */
package com.eltetia.kanhuo.littleArticle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.eltetia.kanhuo.ImageEdit.Constants;
import com.eltetia.kanhuo.ImageEdit.FileUtils;
import com.eltetia.kanhuo.ImageEdit.RotateLoading;
import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.BaseActivity;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.socialShare.ShareModel;
import com.eltetia.kanhuo.ui.MoreWindow;
import com.eltetia.kanhuo.ui.RoundSpinView2;
import com.eltetia.kanhuo.util.showImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 段子分享
 *
 */
public class ArticleDetailActivity extends BaseActivity implements PlatformActionListener, Handler.Callback,View.OnClickListener {

    private TextView tvTitle;
    private RelativeLayout btn_back;
    private ImageView image_share;
    private LinearLayout nav_view;
    /**
     * SHARE_TO_SERVER and CALL_SHARE are message codes for the handler field, beside the literal 1
     * (save to gallery) and 2 (share) posted by save_images and call_share, so all four values
     * must stay distinct.
     */
    private static final int SHARE_TO_SERVER=3;
    private static final int CALL_SHARE=6;
    private String joke_id;
    private String info;
    private ImageView ditu2;
    private Bitmap bitmap;
    private String share_way;
    private Context context;
    private SharedPreferences sp;
    private MoreWindow mMoreWindow;
    private String base64;
    private TextView name,mark;
    private ImageView pozhehao,pozhehao2;
    private RotateLoading rotateloading;
    private ImageView write_style,write_style2;
    /**
     * True while the alternate look is on, with custom fonts, pozhehao2 and detail_article_bg_3;
     * change_style reads and flips it.
     */
    private Boolean style_flag=false;
    /**
     * Marks the share panel as open; CALL_SHARE sets it, and the dismiss listener or any share
     * result clears it.
     */
    private boolean showShare=false;
    private RelativeLayout right_button;
    private MyImageView myImageView;
    private Bitmap mBitmap;
    /**
     * getBitmap resets this to 2 before each decode, so the initial value only matters before the
     * first photo is chosen.
     */
    private int sampleSize=2;
    private ContentResolver mContentResolver;
    private TextView first_word,first_line,main_text;
    private RelativeLayout paint;
    private String imagePath;
    /**
     * Each starter method makes a new Timer and stores it here, and onDestroy cancels whichever
     * one each field holds at that moment.
     */
    private Timer timer,shareTimer,uploadTimer,saveTimer;
    private Uri localUri;
    private File mCurrentPhotoFile;
    private String tempPhotoPath;
    private Uri targetUri;
    /**
     * Pixel size of the chosen source image, filled by getBitmapSize and read by the sample-size
     * loop in getBitmap.
     */
    private int width,height;
    /**
     * These two values bound the downsampled decode in getBitmap, scaled by the sample size
     * itself.
     */
    private static final int DEFAULT_WIDTH=720;
    private static final int DEFAULT_HEIGHT=1280;
    private static final int REQ_CODE_CAMERA = 203;
    private static final int REQ_CODE_GALLERY = 201;
    /**
     * Built on the main thread with no Looper argument, so it binds to the main looper; the timer
     * tasks run on their own threads and post here, which keeps view access and layout capture on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHARE_TO_SERVER:

                    // Uses the bitmap left by the most recent saveImageAction, so a save or share
                    // must have run before this message arrives.
                    base64 = "data:image/jpeg;base64," + showImage.bitmapToBase64(bitmap);
                    // The upload's result is only logged, and nothing on screen changes on success
                    // or failure.
                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = "https://api.m.share.example/api/save/share_joke/";
                    RequestParams rp = new RequestParams();
                    rp.put("uid", sp.getString("userId", ""));
                    rp.put("share_way", share_way);
                    rp.put("image", base64);
                    rp.put("device", "android");
                    client.post(url, rp, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            System.out.println("status--------------------" + statusCode);
                            String shareImageStr = new String(binaryData);
                            try {
                                JSONObject jsonObject = new JSONObject(shareImageStr);
                                int status = jsonObject.getInt("status");
                                Log.i("status----", "" + status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            System.out.println("status--------------------" + statusCode);
                            error.printStackTrace();
                        }
                    });

                    break;
                    // Arrives from saveImageAction(0). That method also runs on this handler's
                    // thread, so this message is queued behind it and handled only after the file
                    // at imagePath has been flushed and closed.
                    case CALL_SHARE:

                        //显示分享界面
                        rotateloading.stop();
                        // showShare is set just before the test below, so the block runs each time
                        // this message is handled.
                        showShare=true;
                       ShareSDK.initSDK(getApplicationContext()); //初始化

                        if (showShare) {
                            Log.i("2222", "232323");
                            // showMoreWindow only creates the panel and wires its listeners; the
                            // lines below fill in the share data and show it.
                            showMoreWindow(paint);
                            ShareModel model = new ShareModel();
                            // With an empty image URL, text and title and share type 2, the local
                            // file at imagePath is the content handed to the panel.
                            String shareImageurl = "";
                            String ShareText = "";
                            String shareTitle = "";
                            String shareUrl = "http://www.m.share.example";
                            model.setImageUrl(shareImageurl);
                            model.setText(ShareText);
                            model.setTitle(shareTitle);
                            model.setUrl(shareUrl);
                            Log.i("imagePath---",imagePath);
                            model.setImagePath(imagePath);
                            model.setShareType(2);
                            mMoreWindow.initShareParams(model);
                            MyApplication.getInstance().setMoreWindow(mMoreWindow);
                            mMoreWindow.showMoreWindow(paint, 100);
                            mMoreWindow.setCopyUrl(shareUrl);
                            mMoreWindow.showAtLocation((View) findViewById(R.id.root_layout_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                            mMoreWindow.setShareDismissListener(new RoundSpinView2.OnShareDismissListener() {

                                @Override
                                public void onShareDismiss() {
                                    showShare = false;
                                    Log.d("shareListner", "shareListner");
                                }
                            });
                        }
                        break;
                // Posted by save_images: picks a fresh millisecond-stamped path under DCIM/Camera,
                // then saves in gallery mode and stops the spinner that save_images started.
                case 1:
                    imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera/"+System.currentTimeMillis()+".jpg";
                    saveImageAction(1);
                    rotateloading.stop();
                    break;
                // Posted by call_share, which has already set imagePath and started the spinner;
                // the spinner stops later, in CALL_SHARE.
                case 2:
                    saveImageAction(0);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // info must be non-null and hold at least one character, because init takes its first
        // character with substring.
        info = getIntent().getStringExtra("text");
        context=this;
        sp= PreferenceManager.getDefaultSharedPreferences(context);
        Log.i("info---",info);
        mContentResolver=getContentResolver();
        init();
    }
    public void init(){
        nav_view=(LinearLayout)findViewById(R.id.nav_view);
        nav_view.setBackgroundColor(getResources().getColor(R.color.white));
        write_style=(ImageView)findViewById(R.id.write_style);
        write_style2=(ImageView)findViewById(R.id.write_style2);
        write_style.setVisibility(View.VISIBLE);
        rotateloading=(RotateLoading)findViewById(R.id.rotateloading);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("段子分享");
        tvTitle.setTextColor(getResources().getColor(R.color.article_color));
        ditu2=(ImageView)findViewById(R.id.ditu2);
        btn_back=(RelativeLayout)findViewById(R.id.btn_back);
        image_share=(ImageView)findViewById(R.id.image);
        image_share.setVisibility(View.VISIBLE);
        image_share.setImageResource(R.drawable.share_article);
        right_button=(RelativeLayout)findViewById(R.id.right_button);
        myImageView=(MyImageView)findViewById(R.id.my_image);
        first_word=(TextView)findViewById(R.id.first_word);
        first_line=(TextView)findViewById(R.id.first_line);
        paint=(RelativeLayout)findViewById(R.id.paint);
        main_text=(TextView)findViewById(R.id.main_text);
        name=(TextView)findViewById(R.id.name);
        name.setText(sp.getString("userName", ""));
        mark=(TextView)findViewById(R.id.mark);
        mark.setText(sp.getString("appName","")+"--"+"图片推广神器");
        pozhehao=(ImageView)findViewById(R.id.pozhehao);
        pozhehao2=(ImageView)findViewById(R.id.pozhehao2);
        first_word.setText(info.substring(0,1));
        // Splits the text into three parts: character 0 goes to first_word as a drop cap,
        // characters 1 to line_word-1 go to first_line, and the rest go to main_text. For a
        // 50-character text, first_line gets indices 1 to 38 and main_text gets 39 to 49. A text
        // of 39 characters or fewer puts everything after the first character in first_line and
        // leaves main_text empty.
        int line_word;
        // Both density branches pick 39, so the split point does not depend on screen density.
        if(MyApplication.getInstance().getDensityDpi()>=480){
            line_word=39;
        }else{
            line_word=39;
        }
        if(info.length()<=line_word){
            first_line.setText(info.substring(1,info.length()));
            main_text.setText("");
        }else{
            first_line.setText(info.substring(1,line_word));
            main_text.setText(info.substring(line_word,info.length()));
        }
        write_style.setOnClickListener(this);
        write_style2.setOnClickListener(this);
        right_button.setOnClickListener(this);
        name.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // Tapping the picture opens the take-photo or gallery menu, whose result replaces the
        // image through onActivityResult.
        myImageView.setMyClickListener(new MyImageView.MyClickListener() {
            @Override
            public void onMyClick() {
                showPostMenu();
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.name:
                change_name();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.write_style:
                change_style();
                break;
            case R.id.right_button:
                call_share();
                break;
            case R.id.write_style2:
                change_style();
                break;
        }
    }
    /**
     * Scales to exactly w by h with a separate factor per axis, so the aspect ratio is not kept. A
     * 720x1280 capture gets 1.5 on both axes and becomes 1080x1920, while a 720x1000 one gets 1.5
     * and 1.92 and is stretched vertically.
     */
    public Bitmap resizeBitmap(Bitmap bitMap,int w,int h){
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        float scaleWidth = ((float)w)/((float)bitMap.getWidth());
        float scaleHeight = ((float)h)/((float)bitMap.getHeight());
        Log.i("scaleWight---",""+scaleWidth);
        Log.i("scaleWight---",""+scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleHeight);

        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix,
                true);
    }
    /**
     * Captures the paint layout as it is on screen and writes it to imagePath, so imagePath must
     * be set first. mode==1 saves to the gallery and shows a toast; any other value posts CALL_SHARE
     * to open the share window on the written file. Every failure path prints the stack trace;
     * when the file can't be opened the spinner stops too.
     */
    public void saveImageAction(int mode){
        // The drawing cache makes getDrawingCache return the layout as it is currently drawn; the
        // copy is taken before the cache is disabled, because disabling it may release that cache
        // bitmap.
        paint.setDrawingCacheEnabled(true);
        Bitmap map = Bitmap.createBitmap(paint.getDrawingCache());
        bitmap = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight());
        paint.setDrawingCacheEnabled(false);
        //将要保存图片的路径
        File screenshot_image=new File(imagePath);
        Log.i("imagePath---",imagePath);
        if(bitmap!=null){
            // The saved image is always 1080x1920, whatever size the layout has on this screen.
            bitmap = resizeBitmap(bitmap,1080,1920);
            System.out.println("bitmap got!");
            try {
                FileOutputStream fout;
                    try {
                        File screenshot_path=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera");
                        // The directory is created only when it is missing; FileOutputStream
                        // creates the file itself when it does not exist yet.
                        if(!screenshot_path.exists()){
                            screenshot_path.mkdirs();
                            if(!screenshot_image.exists()){
                                screenshot_image.createNewFile();
                            }
                        }
                        fout = new FileOutputStream(screenshot_image);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        rotateloading.stop();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        rotateloading.stop();
                        return;
                    }

                try {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    if(mode==1){
                        // The media scanner broadcast makes the new file appear in the gallery.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(screenshot_image));
                        context.sendBroadcast(intent);
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Message message=new Message();
                        message.what=CALL_SHARE;
                        handler.sendMessage(message);
                    }
                    fout.flush();
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(context,"没有图片",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sets a fresh timestamped target path and starts the spinner, then after 2 seconds posts 2,
     * so that saveImageAction(0) captures the layout on the UI thread.
     */
    public void call_share(){
        imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera/"+System.currentTimeMillis()+".jpg";
        Log.i("111", "1111");
        Log.i("111", imagePath);
        rotateloading.start();
        shareTimer=new Timer();
        shareTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=2;
                handler.sendMessage(message);
            }
        },2000);
    }

    /**
     * Toggles between the two looks; write_style and write_style2 swap visibility, and both of
     * them call this method. The font assets are loaded again on each switch to the alternate
     * look, and the default look restores Typeface NORMAL on the four text views.
     */
    public void change_style(){
        if(!style_flag){
            write_style.setVisibility(View.GONE);
            write_style2.setVisibility(View.VISIBLE);
            style_flag=true;
            //绘制字体
            Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/ygyjfcs.ttf");
            first_word.setTypeface(typeFace);
            first_line.setTypeface(typeFace);
            main_text.setTypeface(typeFace);
            pozhehao.setVisibility(View.GONE);
            pozhehao2.setVisibility(View.VISIBLE);
            Typeface typeFace1 =Typeface.createFromAsset(getAssets(),"fonts/ygyjfcs2.ttf");
            name.setTypeface(typeFace1);
            ditu2.setImageResource(R.drawable.detail_article_bg_3);
        }else {
            write_style.setVisibility(View.VISIBLE);
            write_style2.setVisibility(View.GONE);
            style_flag=false;
            first_word.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            first_line.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            main_text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            name.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            ditu2.setImageResource(R.drawable.detail_article_bg_2);
            pozhehao.setVisibility(View.VISIBLE);
            pozhehao2.setVisibility(View.GONE);
        }
    }

    /**
     * Edits only the on-screen name; the confirm button copies the field into name even when it is
     * empty, and the value is not written back to sp.
     */
    public void change_name(){
        final EditText inputText=new EditText(context);
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("编辑姓名").setView(inputText);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(inputText.getText().length()>0){
                    String newName=inputText.getText().toString();
                }
                Log.i("inputText---",inputText.getText().toString());
                name.setText(inputText.getText().toString());
            }
        });
        builder.show();
        // After 200 ms the soft keyboard is toggled, so it opens for the dialog's input field once
        // the dialog is showing.
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //系统服务，调用系统输入法
                InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        },200);
    }
    public void showPostMenu() {
        new AlertDialog.Builder(context).setItems(new String[] {"拍照","相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full-size image to the file named in EXTRA_OUTPUT,
                        // so the file is created first and its Uri is kept in localUri for
                        // onActivityResult to read back.
                        tempPhotoPath=FileUtils.DCIMCamera_PATH+FileUtils.getNewFileName()+".jpg";

                        Log.i("getPictureFormCamera---",tempPhotoPath);
                        mCurrentPhotoFile = new File(tempPhotoPath);// 随机生成文件名
                        if (!mCurrentPhotoFile.exists()) {
                            try {
                                mCurrentPhotoFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        localUri = Uri.fromFile(mCurrentPhotoFile);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, localUri);//指定图片输出地址

                        Log.i("localUri---",localUri+"");
                        startActivityForResult(intentCamera, REQ_CODE_CAMERA);
                        break;
                    case 1:
                        // ACTION_GET_CONTENT returns the chosen image's Uri in the result intent's
                        // data, which onActivityResult then reads.
                        Intent intentImg = new Intent(Intent.ACTION_GET_CONTENT);
                        intentImg.addCategory(Intent.CATEGORY_OPENABLE);
                        intentImg.setType("image/*");
                        startActivityForResult(intentImg,
                                REQ_CODE_GALLERY);
                        break;
                }
            }
        }).show();
    }
    @Override
    protected void onDestroy() {

        // Cancelling removes any task still pending, so none of them posts to the handler after
        // the activity is gone.
        if(timer!=null){
            timer.cancel();
        }
        if(shareTimer!=null){
            shareTimer.cancel();
        }
        if(uploadTimer!=null){
            uploadTimer.cancel();
        }
        if(saveTimer!=null){
            saveTimer.cancel();
        }

        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns a result other than RESULT_OK and leaves the
        // current image in place.
        if (resultCode == Activity.RESULT_OK) {
                // The gallery and camera checks are separate ifs; the camera branch does not need
                // data, because its image is written to localUri.
                if(requestCode==REQ_CODE_GALLERY&&data!=null){
                    targetUri = data.getData();
                    //获取原图宽和高
                    getBitmapSize();
                    //为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
                    getBitmap();
                    myImageView.setupView();
                    //将处理过的图片显示在界面上
                    myImageView.setImageBitmap(mBitmap);
                }if(requestCode==REQ_CODE_CAMERA){
                    // In both branches getBitmapSize must run before getBitmap, because the
                    // sample-size loop reads the width and height it sets; setupView is called
                    // before the new bitmap is set.
                    targetUri=localUri;
                    //获取原图宽和高
                    getBitmapSize();
                    //为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
                    getBitmap();
                    Log.i("REQ_CODE_CAMERA---","REQCODECAMERA");
                    myImageView.setupView();
                    //将处理过的图片显示在界面上
                    myImageView.setImageBitmap(mBitmap);
            }
        }
    }
    /**
     * 由图片的Uri来获取输入流
     *
     * @param mUri
     * @return
     * @throws IOException
     */
    private InputStream getInputStream(Uri mUri) throws IOException {
        // Opens file-scheme Uris directly by path and any other scheme through the
        // ContentResolver; a FileNotFoundException is swallowed, so the caller receives null.
        InputStream mInputStream = null;
        try {
            // 判断Uri是不是本地file文件
            if (mUri.getScheme().equals("file")) {
                mInputStream = new FileInputStream(mUri.getPath());
                Log.i("mUri---",""+mInputStream);
            } else {
                mInputStream = mContentResolver.openInputStream(mUri);
                Log.i("nUri------",""+mInputStream);
            }
        } catch (FileNotFoundException e) {
            /* do nothing */
        }
        return mInputStream;
    }

    /**
     * 获取图片的宽和高
     */
    private void getBitmapSize() {
        BitmapFactory.Options mOptions;
        InputStream is = null;
        try {
            is = getInputStream(targetUri);
            mOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the header is read: outWidth and outHeight are
            // filled and no pixel memory is allocated, so even a very large photo is measured
            // cheaply. This stream is consumed and closed here, so getBitmap opens a new one.
            mOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, mOptions);
            width = mOptions.outWidth;
            height = mOptions.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    /* do nothing */
                }
            }
        }
    }
    /**
     * 缩小图片并释放内存
     */
    private void getBitmap() {
        InputStream is = null;
        try {
            try {
                is = getInputStream(targetUri);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            //动态缩小图片
            Log.i("width---",""+width);
            Log.i("height---",""+height);
            // Doubles the sample size until the decoded image is at most about sampleSize times
            // 720x1280. For a 4000x3000 source starting at 2: 4000/2=2000 > 1440, so it doubles to
            // 4; then 1000 <= 2880 and 750 <= 5120, so it decodes at 1000x750. Each pick starts
            // again from 2.
            sampleSize = 2;
            while(width/sampleSize>sampleSize*DEFAULT_WIDTH||height/sampleSize>sampleSize*DEFAULT_HEIGHT){
                sampleSize *= 2;
            }
            // 计算可用内存：虚拟机可以使用的内存数（单位：MB）
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            Log.d("TAG","Max memory is " + maxMemory/1024 + "MB");
            //BitmapFactory.Options类是从网络、硬盘读取图片（decode）的过程所需要设置的参数
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep one pixel in every sampleSize along each axis,
            // so a value of 4 yields a quarter of the width and height.
            options.inSampleSize = sampleSize; // 设置缩放比例
            Log.i("samoleSize----", "" + sampleSize);
            mBitmap=BitmapFactory.decodeStream(is, null,options);
            final int ww = mBitmap.getWidth();
            final int wh = mBitmap.getHeight();
            float scaleWidth;
            // The factor is Constants.IMAGEWIDTH divided by the shorter side and is applied to
            // both axes, so the shorter side becomes IMAGEWIDTH and the aspect ratio is kept; for
            // a 1000x750 decode the factor is IMAGEWIDTH/750.
            if(ww>wh){
                scaleWidth = (float) Constants.IMAGEWIDTH/wh;
            }else{
                scaleWidth = (float) Constants.IMAGEWIDTH/ww;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth); //长和宽放大缩小的比例
            mBitmap=Bitmap.createBitmap(mBitmap, 0, 0, ww, wh, matrix, false);
            System.gc();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * way must be effectively final to be read inside the anonymous task. The task stores it in
     * share_way on the timer thread before posting, and SHARE_TO_SERVER reads it on the UI thread.
     */
    public void shareTypeToServer(String way){
        Log.i("shareToServer---",way);
        uploadTimer=new Timer();
        uploadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                share_way=way;
                Message message=new Message();
                message.what=SHARE_TO_SERVER;
                handler.sendMessage(message);
            }
        },2000);
    }
    /**
     * Starts the spinner and, after 2 seconds, posts 1, whose case picks the path, saves to the
     * gallery and stops the spinner.
     */
    public void save_images(){
        rotateloading.start();
        saveTimer=new Timer();
        saveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        },2000);

    }
    /**
     * The panel is created once and reused on later shares. context is this activity, so the casts
     * hand this activity's onComplete, onError and onCancel to the panel and to MyApplication as
     * the platform result listener.
     */
    private void showMoreWindow(View parent) {
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.setPlatformActionListener((PlatformActionListener) context);
        MyApplication.getInstance().setPlatformActionListener((PlatformActionListener) context);
    }
    /**
     * 处理分享结果的回调消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The codes here come from the three callbacks below through UIHandler, not from the
        // handler field: onError sends 1, and both onComplete and onCancel arrive as 0.
        Log.e("share", "handleMessage");
        int what = msg.what;
        Log.e("handleMessage", " msg.what:" + msg.what);
        Log.e("handleMessage", " msg.what: onComplete:" + msg.obj+" action:"+msg.arg2);

        // 分享失败
        if (what == 1) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();

        }
        // 分享成功 弹出toast
        else if (what == 0) {
            // A non-null obj carries the platform from onComplete; its string is matched by class
            // name, and only the two listed platforms get a toast. A null obj comes from onCancel
            // and only closes the panel.
            Log.i("msg.obj", "" + msg.obj);
            if (msg.obj != null) {
                String str = msg.obj.toString();
                if (str.contains("cn.sharesdk.wechat.moments.WechatMoments")) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();

                } else if (str.contains("cn.sharesdk.sina.weibo.SinaWeibo")) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                } else if (str.contains("cn.sharesdk.tencent.qq")) {
                }
            } else if (mMoreWindow != null) {
                mMoreWindow.dismiss();
                mMoreWindow.hideHUD();
            }


        }
        // Every result, whichever branch ran above, closes the panel and clears showShare when a
        // panel exists; returning false reports the message as unhandled to the caller.
        if (mMoreWindow != null) {
            showShare = false;
            mMoreWindow.dismiss();
            mMoreWindow.hideHUD();
        }
        return false;
    }

    /** 平台操作成功的触发方法 */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only arg1, arg2 and obj are set, so what keeps its default of 0 and handleMessage takes
        // the success branch with the platform in obj.
        Log.e("share", "onComplete");
        Log.e("onComplete", " msg.what: onComplete:" + platform+"action:"+action);
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);

    }

    /** 平台分享失败的触发方法 */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // what 1 makes handleMessage show the failure toast and then close the panel.
        Log.e("share", "onError");
        Log.e("onError", " msg.what: onError arg1："+action);
        Log.e("onError", " msg.what: onError arg0："+platform.getName());
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    /** 平台分享取消的触发方法 */
    @Override
    public void onCancel(Platform platform, int action) {
        // what 0 with no obj makes handleMessage skip the toasts and only close the panel.
        Log.e("share", "onCancel");
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }
}
