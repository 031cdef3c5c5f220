/*
 * Shows a pull-to-refresh list of videos fetched as JSON from a remote list endpoint, plays one
 * row at a time inline, and lets the user request a watermarked copy of a video and download it to
 * the camera folder. The activity owns the shared `lists` collection. Network callbacks fill it,
 * and the inner adapter renders it. `mHandler` chains the UI steps that follow a finished
 * download. The adapter's own `handler` retries or fails the watermark-and-download cycle.
 * Playback goes through the static `MediaHelp` player, which the activity's lifecycle methods
 * pause, resume and release.
 */
package com.eltetia.kanhuo.forwardVideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RequestParams;
import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.MyApplication;
import com.eltetia.kanhuo.forwardVideo.dialog.ForwardVideoDialog;
import com.eltetia.kanhuo.forwardVideo.widget.MediaHelp;
import com.eltetia.kanhuo.forwardVideo.widget.VideoSuperPlayer;
import com.eltetia.kanhuo.homepage.PayDialog;
import com.eltetia.kanhuo.util.showImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardVideoActivity extends Activity {

	private RefreshLayout swipeRefreshLayout;
	private MyListView listview;
	private ProgressBar loading;
	/**
	 * Backing data for the adapter; network callbacks append to it asynchronously and the refresh
	 * handler replaces it with a fresh list.
	 */
	private List<Thing> lists;
	private VideoListAdapter adapter;

	private Context mcontext;
	private String m_videoName;
	/**
	 * Horizontal progress dialog shared by every download; its max is set to the content length
	 * and its progress to bytes written.
	 */
	private ProgressDialog mm_progressDlg;

	private RelativeLayout video_help_id;
	private RelativeLayout btn_back;

	/**
	 * Message codes for `mHandler`: GO_LOAD closes the download dialog, LOADING ends the spinner
	 * and opens the one-key dialog, and GO_FORWARD_VIDEO shows the intro dialog.
	 */
	private static final int LOADING = 1000;
	private static final int GO_FORWARD_VIDEO = 1001;
	private static final int GO_LOAD = 1006;
	/**
	 * List request type for the first page (1); `mtype` (2) is sent with the last seen `video_id`
	 * to fetch the next page.
	 */
	private int type = 1;
	private static final int TYPE_OLD = 1;
	private int mtype = 2;


	/**
	 * The static player is released here so it does not outlive the screen; onResume and onPause
	 * forward to the same shared player.
	 */
	protected void onDestroy() {
		MediaHelp.release();
		super.onDestroy();
	}

	protected void onResume() {
		MediaHelp.resume();
		super.onResume();
	}

	protected void onPause() {
		MediaHelp.pause();
		super.onPause();
	}

	/**
	 * Returning from the full-screen player, seeks the shared player to the "position" extra that
	 * activity returned (0 if absent), so inline playback continues where full screen stopped.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MediaHelp.getInstance().seekTo(data.getIntExtra("position", 0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_video);

		mcontext = this;

		// The returned list is empty at this point and fills in when the HTTP response arrives,
		// after which the adapter is notified.
		lists = getLists();

		// Must run after `mHandler` is initialised; the intro dialog is queued as a message, so it
		// shows once the activity is running.
		initDialog();

		video_help_id = (RelativeLayout) findViewById(R.id.video_help_id);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		loading = (ProgressBar) findViewById(R.id.loading);
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swiperefreshlayout);
		listview = (MyListView) findViewById(R.id.listview);

		adapter = new VideoListAdapter(this);

		listview.setAdapter(adapter);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		video_help_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ForwardVideoDialog(mcontext).show();
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//在指定的延迟后将可运行对象添加到消息队列,当Runnable从消息队列中出来时,在消息队列的线程中运行它
				swipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The toast is shown when the list is still empty at the moment of the
						// pull, before the new request is issued.
						if(lists.size()==0){
							Toast.makeText(ForwardVideoActivity.this, "网络故障，请检查网络!!!",Toast.LENGTH_LONG).show();
						}
						// Clearing and then reassigning replaces the data with a new, initially
						// empty list; the adapter reads the `lists` field on each call, so it
						// picks up the new list and redraws once the response fills it.
						lists.clear();
						lists = getLists();
						adapter.notifyDataSetChanged();
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});

		swipeRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				//在指定的延迟后将可运行对象添加到消息队列,当Runnable从消息队列中出来时,在消息队列的线程中运行它
				swipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Paging needs the last item's `video_id`, so load-more only proceeds when
						// at least one item is present; the loading indicator is cleared either
						// way.
						if(lists.size()==0){
							Toast.makeText(ForwardVideoActivity.this, "网络故障，请检查网络!!!",Toast.LENGTH_LONG).show();
						}else{
							Log.e("ToPullUpdate---",""+lists.size());
							ToPullUpdate();
						}
						swipeRefreshLayout.setLoading(false);
					}
				}, 2000);
			}
		});

		initVariable();
	}

	/**
	 * Builds the determinate horizontal dialog that `downFile` drives byte by byte.
	 */
	public void initVariable() {
		mm_progressDlg = new ProgressDialog(this);
		mm_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mm_progressDlg.setIndeterminate(false);
	}

	/**
	 * Shows the spinner for 2000 ms; the LOADING message then hides it and opens the one-key
	 * dialog.
	 */
	public void loading(){
		loading.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(LOADING, 2000);
	}

	/**
	 * Starts an asynchronous GET with `type` and returns the still-empty list right away; the
	 * success callback adds one `Thing` per entry of the "info" array and notifies the adapter.
	 */
	public  List<Thing> getLists() {
		final List<Thing>	mList=new ArrayList<Thing>();
		Log.e("uploadMainInfo", "uploadMainInfo");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.videoapp.example/api/c_videos/list/";
		RequestParams params = new RequestParams();
		params.put("type",type);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				System.out.println("statusCode-------------------" + statusCode);
				String data = new String(bytes);
				Log.e("data------", data);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					// Only a body whose "status" is 200 is parsed; any other status leaves the
					// list unchanged, and malformed JSON is logged and dropped, keeping items
					// already added from the same array.
					if (jsonObject.getInt("status") == 200) {
						String videoList = jsonObject.getString("info");
						Log.d("videoList", videoList);
						JSONArray jsonArray = new JSONArray(videoList);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject videoJson = jsonArray.getJSONObject(j);

							Thing thing = new Thing();

							thing.setCategory_img(videoJson.getString("category_img"));
							thing.setScreen(videoJson.getString("screen"));
							thing.setCategory(videoJson.getString("category"));
							thing.setName(videoJson.getString("name"));
							thing.setDuration(videoJson.getString("duration"));
							thing.setUrl(videoJson.getString("url"));
							thing.setPub_time(videoJson.getString("pub_time"));
							// Every item starts with the same fixed watermark text; the
							// add-watermark dialog can later change it per item.
							thing.setEt_water("水印改写处");
							thing.setVideo_id(videoJson.getInt("video_id"));
							mList.add(thing);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSONException", "JSONException");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				throwable.printStackTrace();
				Log.e("onFailure------", "onFailure");
			}
		});
		return mList;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				loading.setVisibility(View.GONE);
				new OneKeyDialog(mcontext).show();
				break;
			case GO_FORWARD_VIDEO:
				new ForwardVideoDialog(mcontext).show();
				break;
			// The end of a completed download: GO_LOAD closes the progress dialog, `loading()`
			// shows the spinner, and 2000 ms later LOADING opens the one-key dialog.
			case GO_LOAD:
				mm_progressDlg.cancel();
				loading();
				break;
			}
		}
	};

	/**
	 * Fetches the next page after the last loaded item and appends the results to the current
	 * `lists`.
	 */
	public void ToPullUpdate() {
		Log.e("uploadMainInfo", "uploadMainInfo");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.videoapp.example/api/c_videos/list/";
		// The request is keyed on the last item's id, so the caller must ensure the list is
		// non-empty; `onLoad` checks this before calling.
		int video_id = lists.get(lists.size() - 1).getVideo_id();
		RequestParams params = new RequestParams();
		params.put("type",mtype);
		params.put("video_id",video_id);
		Log.e("video_id---",""+video_id);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				System.out.println("statusCode-------------------" + statusCode);
				String data = new String(bytes);
				Log.e("data------", data);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					if (jsonObject.getInt("status") == 200) {
						String videoList = jsonObject.getString("info");
						Log.d("videoList", videoList);
						JSONArray jsonArray = new JSONArray(videoList);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject videoJson = jsonArray.getJSONObject(j);

							Thing thing = new Thing();

							thing.setCategory_img(videoJson.getString("category_img"));
							thing.setScreen(videoJson.getString("screen"));
							thing.setCategory(videoJson.getString("category"));
							thing.setName(videoJson.getString("name"));
							thing.setDuration(videoJson.getString("duration"));
							thing.setUrl(videoJson.getString("url"));
							thing.setPub_time(videoJson.getString("pub_time"));
							thing.setEt_water("水印改写处");
							thing.setVideo_id(videoJson.getInt("video_id"));
							lists.add(thing);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSONException", "JSONException");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				throwable.printStackTrace();
				Log.e("onFailure------", "onFailure");
			}
		});
	}

	private boolean isPlaying = false;
	private boolean isFirstIn = false;
	/**
	 * Position of the row whose inline player is visible, or -1 when none is; set when play is
	 * tapped and reset when the video closes.
	 */
	private int indexPosition = -1;


	/**
	 * Reads a first-run flag from the "forwardVideo" preferences (default true); on first run it
	 * queues the intro dialog and stores false, so the dialog appears once per install.
	 */
	public void initDialog(){
		SharedPreferences perPreferences = getSharedPreferences("forwardVideo", MODE_PRIVATE);
		isFirstIn = perPreferences.getBoolean("isFirstIn",true);
		if(isFirstIn){
			Message message=Message.obtain();
			message.what = GO_FORWARD_VIDEO;
			mHandler.sendMessage(message);
			SharedPreferences.Editor editor=perPreferences.edit();
			editor.putBoolean("isFirstIn",false);
			editor.commit();
		}
	}

	/**
	 * Counts attempts whose response length was rejected; at 5 the failure message is sent and the
	 * count returns to 0, otherwise the watermark request is repeated. Successful downloads leave
	 * it unchanged, and the count is shared by all rows.
	 */
	private int downloadRetries = 0;
	/**
	 * Posts GO_LOAD so the post-download UI steps run on the main thread.
	 */
	public void down() {
		mHandler.sendEmptyMessage(GO_LOAD);
	}

	/**
	 * Binds each `Thing` to a row and drives the per-row actions: inline play, watermark edit, and
	 * one-key forward (watermark request, download and media scan).
	 */
	class VideoListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private  String categoryImageUrl;
		/**
		 * Holder of the row most recently bound in `getView`; `loadTime` writes the publish time
		 * through this field, so it must be called after `getView` assigns it.
		 */
		private VideoViewHolder holder;
		private String screenImageUrl;

		private static final int FAIL = 200;
		private static final int CONTINUE = 100;
		/**
		 * CONTINUE (arg1 = row position) repeats the watermark request with that item's current
		 * watermark text; FAIL closes the progress dialog and shows a failure toast.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONTINUE:
					uploadWaterVideo(lists.get(msg.arg1).getEt_water(),msg.arg1);
					break;
				case FAIL:
					mm_progressDlg.cancel();
					Toast.makeText(context,"下载失败，请重新下载！",Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};

		public VideoListAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through a tag holder and rebinds every listener and value on each
		 * call, because a recycled view may have belonged to another position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Log.e("position------",position+"");
			holder = null;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.listview_forward,null);
				holder = new VideoViewHolder();
				holder.add_water = (LinearLayout) convertView.findViewById(R.id.add_water);
				holder.one_key = (LinearLayout) convertView.findViewById(R.id.one_key);
				holder.screen = (ImageView) convertView.findViewById(R.id.screen);
				holder.category_img = (ImageView) convertView.findViewById(R.id.category_img);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.duration = (TextView) convertView.findViewById(R.id.duration);
				holder.mPlayBtnView = (ImageView) convertView.findViewById(R.id.play_btn);
				holder.mVideoViewLayout = (VideoSuperPlayer) convertView.findViewById(R.id.video);
				holder.pub_time = (TextView) convertView.findViewById(R.id.pub_time);
				holder.forward_imageButton = (ImageButton) convertView.findViewById(R.id.forward_imageButton);
				holder.tv_watermark = (TextView) convertView.findViewById(R.id.tv_watermark);
				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}

				// A new listener is created on each bind so the click always plays the item at the
				// current position, not one from a previous use of this view.
				holder.mPlayBtnView.setOnClickListener(new MyOnclick(holder.screen,holder.mPlayBtnView,holder.mVideoViewLayout,position));

				Log.e("index---",""+indexPosition+","+position);
				// Only the row at `indexPosition` shows the player; all others show the thumbnail
				// and close their player, which stops video in recycled rows that scroll out of
				// the playing slot.
				if (indexPosition == position) {
					holder.mVideoViewLayout.setVisibility(View.VISIBLE);
					holder.screen.setVisibility(View.GONE);
					holder.mPlayBtnView.setVisibility(View.GONE);
				} else {
					holder.mVideoViewLayout.setVisibility(View.GONE);
					holder.screen.setVisibility(View.VISIBLE);
					holder.mPlayBtnView.setVisibility(View.VISIBLE);
					holder.mVideoViewLayout.close();
				}

			final View finalConvertView = convertView;
			final VideoViewHolder finalHolder = holder;
			// The action panel reference is stored on the holder when the forward button is
			// tapped; the add-watermark and one-key handlers hide the panel through that
			// reference.
			holder.forward_imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finalHolder.relativeLayout = (RelativeLayout) finalConvertView.findViewById(R.id.btn_linear);
					if (!finalHolder.relativeLayout.isShown()) {
						finalHolder.relativeLayout.setVisibility(View.VISIBLE);
					} else {
						finalHolder.relativeLayout.setVisibility(View.INVISIBLE);
					}
				}
			});

			// The dialog receives the list and the position and edits that item's watermark;
			// dismissing it re-binds the rows so `tv_watermark` shows the new text.
			holder.add_water.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModifyWaterDialog modifyWaterDialog = new ModifyWaterDialog(context,lists,position);
					modifyWaterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							notifyDataSetChanged();
						}
					});
					modifyWaterDialog.show();
					finalHolder.relativeLayout.setVisibility(View.INVISIBLE);
				}
			});

			holder.tv_watermark.setText(lists.get(position).getEt_water());
			Log.e("getEt_water----",lists.get(position).getEt_water());
			String forward_water = lists.get(position).getEt_water();

			// Reads the two authentication values from the application singleton on each tap, so
			// the current account state is used.
			holder.one_key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					user_can_forward(MyApplication.getInstance().getAuthentic(),MyApplication.getInstance().getUser_authentic(),forward_water,position);
					finalHolder.relativeLayout.setVisibility(View.INVISIBLE);
				}
			});

			categoryImageUrl = lists.get(position).getCategory_img();
			showImage.show(categoryImageUrl, holder.category_img, false, true, 0);

			screenImageUrl = lists.get(position).getScreen();
			showImage.show(screenImageUrl,holder.screen,false,true,R.drawable.image6);

			holder.category.setText(lists.get(position).getCategory());
			holder.name.setText(lists.get(position).getName());
			// Duration is expected as "mm:ss" with at least one colon; for example "03:25" is
			// shown as 03‘25“.
			String[] durationParts = lists.get(position).getDuration().split(":");
			String timeLong = durationParts[0]+"‘"+durationParts[1]+"“";
			holder.duration.setText(timeLong);

			// Fills the relative publish time into `holder.pub_time` for this row.
			loadTime(position);

			return convertView;
		}

		/**
		 * Both values are parsed as integers, so non-numeric strings throw. If either equals 1,
		 * the watermark request proceeds; otherwise the pay dialog opens.
		 */
		public void user_can_forward(String authentic,String user_authentic,String forward_water,int position) {
			int authenticValue = Integer.parseInt(authentic);
			int userAuthenticValue = Integer.parseInt(user_authentic);
			Log.d("user_can_forward---",authenticValue + "," + userAuthenticValue);
			if(authenticValue == 1 || userAuthenticValue == 1) {
				uploadWaterVideo(forward_water,position);
			} else {
				new PayDialog(context).show();
			}
		}

		/**
		 * Posts the user id, watermark text, video URL and id to the watermark endpoint; a status
		 * of 200 yields the processed video URL in "info", which is passed on to the download.
		 */
		public void uploadWaterVideo(final String forward_water,final int position) {
			AsyncHttpClient mclient = new AsyncHttpClient();
			String url = "https://api.videoapp.example/api/video/watermark/";
			RequestParams params = new RequestParams();

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Falls back to an empty string when no "userId" has been stored.
			String uid = preferences.getString("userId", "");

			params.put("uid",uid);
			params.put("text",forward_water);
			params.put("vurl",lists.get(position).getUrl());
			params.put("vid",lists.get(position).getVideo_id());
			params.put("share_way","一键分享");
			params.put("device","android");

			mclient.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					System.out.println("statusCode-------------------" + statusCode);
					String data = new String(bytes);
					Log.d("data------", data);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(data);
						if (jsonObject.getInt("status") == 200) {
							String videoUrl = jsonObject.getString("info");
							// Every "https" occurrence is replaced, so a secure URL is downloaded
							// over plain http.
							videoUrl = videoUrl.replace("https","http");
							if (videoUrl != null) {
								loadData(forward_water,position,videoUrl);
								Log.e("info", videoUrl);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
					 Toast.makeText(ForwardVideoActivity.this, "网络故障，请检查网络!!!",
					 Toast.LENGTH_LONG).show();
				}
			});
		}

		/**
		 * Shows the progress dialog and names the file after the item name plus ".mp4", stored
		 * under DCIM/Camera on external storage.
		 */
		public void loadData(String forward_water, final int position,final String videoUrl) {

			mm_progressDlg.show();

			m_videoName = lists.get(position).getName();
			m_videoName = m_videoName + ".mp4";

			File storageDir = Environment.getExternalStorageDirectory();
			final File cameraDir = new File(storageDir.getPath()+ "/DCIM/Camera");

			downFile(videoUrl,m_videoName,cameraDir,forward_water,position);

		}

		/**
		 * Runs the blocking HTTP download on a new worker thread. Its outcomes are a saved file, a
		 * delayed retry through CONTINUE, or FAIL through the adapter handler.
		 */
		private void downFile(final String url, final String m_videoName, final File cameraDir,final String forward_water,final int position) {

			new Thread() {
				@Override
				public void run() {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(url);
						HttpResponse response;
						try {
							response = client.execute(get);
							HttpEntity entity = response.getEntity();
							long length = entity.getContentLength();
							Log.e("lenght", length + "");

							// A missing or non-positive content length, or one of exactly 30
							// bytes, is not written to disk and counts as a retry.
							if (length > 0 && !"30".equals(String.valueOf(length))) {

								mm_progressDlg.setMax((int) length);

								InputStream is = entity.getContent();
								FileOutputStream fileOutputStream = null;
								if (is != null) {
									// `getName()` keeps only the last path segment, so an item
									// named "a/b.mp4" is saved as "b.mp4" directly in the camera
									// folder.
									File file = new File(cameraDir, new File(m_videoName).getName());

									fileOutputStream = new FileOutputStream(
											file);
									byte[] buf = new byte[1024];
									int ch = -1;
									int count = 0;
									// Copies in 1024-byte chunks and sets the dialog progress to
									// the running total; for example, a 3000-byte body produces
									// updates of 1024, 2048 and 3000.
									while ((ch = is.read(buf)) != -1) {
										fileOutputStream.write(buf, 0, ch);
										count += ch;
										if (length > 0) {
											mm_progressDlg.setProgress(count);
										}
									}

									// Broadcasts a media-scan request so the new file shows up in
									// gallery apps.
									Intent intent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri uri = Uri.fromFile(file);
									intent.setData(uri);
									mcontext.sendBroadcast(intent);

								}
								fileOutputStream.flush();
								if (fileOutputStream != null) {
									fileOutputStream.close();
									is.close();
								}

								// The completion step runs only when the content length equals the
								// dialog max set earlier from the same length cast to int.
								if (length == mm_progressDlg.getMax()) {
									down();
								}
							} else {
								downloadRetries++;
								Log.e("data------",""+downloadRetries);
								if (downloadRetries == 5) {
									handler.sendEmptyMessage(FAIL);
									downloadRetries = 0;
								} else {
									handler.sendMessageDelayed(handler.obtainMessage(CONTINUE, position, 0),1000);
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(FAIL);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(FAIL);
						}
				}
			}.start();
		}

		/**
		 * Caches the row's child views so recycled rows skip `findViewById`; `relativeLayout` is
		 * filled only by the forward button handler.
		 */
		class  VideoViewHolder{
			public ImageView mPlayBtnView;
			public RelativeLayout relativeLayout;
			public ImageView category_img;
			public LinearLayout add_water;
			public TextView tv_watermark;
			public LinearLayout one_key;
			public ImageButton forward_imageButton;
			public TextView category;
			public ImageView screen;
			public TextView name;
			public TextView duration;
			public VideoSuperPlayer mVideoViewLayout;
			public TextView pub_time;
		}

		/**
		 * Captures the row's views and position at bind time, so a tap starts that item's URL in
		 * that row's player.
		 */
		class MyOnclick implements View.OnClickListener{
			ImageView screen;
			ImageView mPlayBtnView;
			VideoSuperPlayer mSuperVideoPlayer;
			int position;
			public MyOnclick(ImageView screen,ImageView mPlayBtnView,VideoSuperPlayer mSuperVideoPlayer,int position){

				this.screen = screen;
				this.position = position;
				this.mSuperVideoPlayer = mSuperVideoPlayer;
				this.mPlayBtnView = mPlayBtnView;
			}
			@Override
			public void onClick(View v) {
				// Releases any current playback before starting the new one, so at most one video
				// plays through the shared player; `notifyDataSetChanged` then rebinds the rows so
				// only the chosen row shows its player.
				MediaHelp.release();
				indexPosition = position;
				mSuperVideoPlayer.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.loadAndPlay(MediaHelp.getInstance(), lists.get(position).getUrl(), 0, false,mPlayBtnView,screen);//初始化加载视频
				mSuperVideoPlayer.setVideoPlayCallback(new MyVideoPlayCallback(screen,mPlayBtnView,mSuperVideoPlayer,lists.get(position)));
				notifyDataSetChanged();
			}
		}

		/**
		 * Reacts to player events for one row: close and finish restore the thumbnail, and the
		 * page switch opens full screen.
		 */
		class MyVideoPlayCallback implements VideoSuperPlayer.VideoPlayCallbackImpl {
			ImageView screen,mPlayBtnView;
			VideoSuperPlayer mSuperVideoPlayer;
			Thing info;
			public MyVideoPlayCallback(ImageView screen,ImageView mPlayBtnView,VideoSuperPlayer mSuperVideoPlayer,Thing info) {
				this.screen = screen;
				this.mPlayBtnView = mPlayBtnView;
				this.info = info;
				this.mSuperVideoPlayer = mSuperVideoPlayer;
			}
			@Override
			public void onCloseVideo() {
				closeVideo();
			}

			@Override
			public void onSwitchPageType() {
				// Full screen opens only from portrait, passing the item as "video" and the
				// current playback position; request code 1 leads back to `onActivityResult`,
				// which seeks to the returned position.
				if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					Intent intent = new Intent(context, FullVideoActivity.class);
					intent.putExtra("video", info);
					intent.putExtra("position",mSuperVideoPlayer.getCurrentPosition() );
					((Activity) context).startActivityForResult(intent, 1);
				}
			}

			@Override
			public void onPlayFinish() {
				closeVideo();
				MediaHelp.release();
			}

			/**
			 * Clears `indexPosition` so later binds show the thumbnail again, then stops the
			 * player and swaps the views back.
			 */
			private void closeVideo() {
				indexPosition = -1;
				mSuperVideoPlayer.close();
				MediaHelp.release();
				mPlayBtnView.setVisibility(View.VISIBLE);
				screen.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.setVisibility(View.GONE);
			}
		}

		/**
		 * Compares the "yyyy-MM-dd HH:mm" publish time field by field with the device clock and
		 * writes a relative Chinese label; month steps count as 30 days and year steps as 365.
		 */
		public void loadTime(int position){

			Calendar calendar = Calendar.getInstance();

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			String time = lists.get(position).getPub_time();
			String[] time_data = time.split(" ");
			String left = time_data[0];
			String right = time_data[1];
			String[] time_left = left.split("-");
			String[] time_right = right.split(":");
			int compare_year = Integer.parseInt(time_left[0]);
			int compare_month = Integer.parseInt(time_left[1]);
			int compare_day = Integer.parseInt(time_left[2]);
			int compare_hour =  Integer.parseInt(time_right[0]);
			int compare_minute =  Integer.parseInt(time_right[1]);

			// Within the same hour the label is the minute difference; for example, 14:05 against
			// 14:02 gives 3 minutes.
			if(year==compare_year){
				if(month==compare_month){
					if(day==compare_day){
						if(hour==compare_hour){
							holder.pub_time.setText(minute-compare_minute+"分钟以前");
						}else if(hour-compare_hour==1){
							if(compare_minute>minute){
								holder.pub_time.setText(60-compare_minute+minute+"分钟以前");
							}else{
								holder.pub_time.setText("1小时以前");
							}
						}else{
							holder.pub_time.setText(hour-compare_hour+"小时以前");
						}
					}else if(day-compare_day==1){
						if(compare_hour>hour){
							holder.pub_time.setText((24-(compare_hour-hour))+"小时以前");
						}else{
							holder.pub_time.setText("一天前");
						}
					}else{
						holder.pub_time.setText(day-compare_day+"天前");
					}
				}else{
					// In a different month of the same year, days are approximated with 30 per
					// month; for example, now March 5 and published January 20 gives
					// (3-1)*30-(20-5) = 45 days.
					if(day>compare_day){
						holder.pub_time.setText((month-compare_month)*30+(day-compare_day)+"天以前");
					}else if(day<compare_day){
						holder.pub_time.setText((month-compare_month)*30-(compare_day-day)+"天以前");
					}else{
						holder.pub_time.setText("30天以前");
					}
				}
			}else{
				// In a different year and the same month, a later publish day gives 365 minus the
				// day gap; for example, now day 3 and published day 10 gives 358 days. Every other
				// case shows the year difference.
				if(compare_month==month){
					if(compare_day>day){
						holder.pub_time.setText(365-(compare_day-day)+"天以前");
					}else{
						holder.pub_time.setText(year-compare_year+"年以前");
					}
				}else{
					holder.pub_time.setText(year-compare_year+"年以前");
				}
			}
		}
	}
}
