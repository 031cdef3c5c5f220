/*
 * Fills a RecyclerView through getArticleList. The first load and pull-to-refresh call it with
 * null, and a scroll that ends on the last row calls it with that row's joke_id. The loading flag
 * keeps one request in flight at a time and is cleared in both callbacks, which also stop the
 * refresh spinner. A 200 reply is parsed with Gson and either replaces the adapter's list or
 * extends it. sendJokeIdToServer is public and reports a copied text to a second endpoint; its
 * reply is only logged.
 */
package com.eltetia.kanhuo.littleArticle;

import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.bean.ArticleListBean;
import com.eltetia.kanhuo.common.BaseActivity;

import org.apache.http.Header;

/**
 * 段子列表: the newest texts, pull down to refresh, scroll to the end for older ones.
 */
public class LittleArticleListActivity extends BaseActivity {

	private static final String LIST_URL = "https://api.m.host.example/api/joke/list/";
	private static final String COPY_URL = "https://api.m.host.example/api/joke/copy/";

	private RelativeLayout btn_back;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private SampleAdapter1 adapter;
	private SharedPreferences sp;
	/**
	 * Guards getArticleList so a refresh and a scroll to the end cannot send overlapping requests;
	 * both callbacks reset it.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_little_article_list);
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.little_refresh);
		recyclerView = (RecyclerView) findViewById(R.id.little_list);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new SampleAdapter1(this,
				(ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
		recyclerView.setAdapter(adapter);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getArticleList(null);
			}
		});

		// Older texts are asked for when a scroll comes to rest on the last row.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				super.onScrollStateChanged(view, newState);
				// Example: with 20 rows, a scroll that stops with row 19 visible asks for texts
				// older than row 19's joke_id. The count > 0 check keeps an empty list from
				// reading index -1.
				int count = adapter.getItemCount();
				if (newState == RecyclerView.SCROLL_STATE_IDLE && count > 0
						&& layoutManager.findLastVisibleItemPosition() == count - 1) {
					getArticleList(adapter.getInfo_list().get(count - 1).getJoke_id());
				}
			}
		});

		// setRefreshing does not call onRefresh, so the spinner is set by hand and the first load
		// is started on the next line.
		swipeRefreshLayout.setRefreshing(true);
		getArticleList(null);
	}

	/**
	 * Loads the newest texts when joke_id is null (they replace the list), else the texts older
	 * than joke_id (added at the end).
	 */
	private void getArticleList(final String joke_id) {
		// A call made while a request is out is dropped, not queued; a later scroll or pull has to
		// ask again.
		if (loading) {
			return;
		}
		loading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Without a stored userId, an empty uid is sent.
		params.put("uid", sp.getString("userId", ""));
		if (joke_id != null) {
			// Left out for a refresh, so the request asks for the newest page.
			params.put("joke_id", joke_id);
		}
		client.get(LIST_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// The flag is cleared before parsing, so an exception below still lets the next
				// request through.
				loading = false;
				swipeRefreshLayout.setRefreshing(false);
				String data = new String(bytes);
				Log.i("joke list---", data);
				ArticleListBean bean = new Gson().fromJson(data, ArticleListBean.class);
				// Any other status leaves the list as it was.
				if (bean.getStatus() == 200) {
					if (joke_id == null) {
						// Clearing only for a refresh makes a refresh replace the list, while an
						// older page is appended.
						adapter.getInfo_list().clear();
					}
					adapter.getInfo_list().addAll(bean.getInfo());
					// Redraws every row, since a refresh may have changed all positions.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// Failure also releases the guard, so the next pull or scroll can retry.
				loading = false;
				swipeRefreshLayout.setRefreshing(false);
				throwable.printStackTrace();
				Toast.makeText(LittleArticleListActivity.this, "网络故障，请检查网络!!!",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Records that the user copied the text joke_id. */
	public void sendJokeIdToServer(String joke_id) {
		// Nothing on screen changes, whatever the reply.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", sp.getString("userId", ""));
		params.put("joke_id", joke_id);
		client.get(COPY_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				Log.i("joke copy---", new String(bytes));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}
}
