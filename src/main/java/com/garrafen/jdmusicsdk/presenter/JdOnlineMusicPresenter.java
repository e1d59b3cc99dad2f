/*
 * Loads online categories and songs page by page through JdMusicOpenApi.queryOnlineMusic and
 * reports them to an IOnlineCallBack view. getMusicResource(BCategory) turns a category into a
 * RequestParam, serializes it to JSON and sends it. The asynchronous answer is routed by the
 * prefix of its data string, and the items are parsed from extra and passed to the view through a
 * listener. The most recent request is kept in mLastRequestParam, and its PageInfo page index is
 * advanced whenever another page is expected. getMusicResourceMore re-sends that same object to
 * fetch the next page, so it must follow at least one getMusicResource call.
 */
package com.garrafen.jdmusicsdk.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdmusicsdk.JdMusicConstant;
import com.garrafen.jdmusicsdk.JdMusicOpenApi;
import com.garrafen.jdmusicsdk.callback.IJdMusicResourceListener;
import com.garrafen.jdmusicsdk.callback.IOnlineCallBack;
import com.garrafen.jdmusicsdk.entity.BCategory;
import com.garrafen.jdmusicsdk.entity.EglSong;
import com.garrafen.jdmusicsdk.entity.MusicSource;
import com.garrafen.jdmusicsdk.entity.PageInfo;
import com.garrafen.jdmusicsdk.entity.RequestParam;
import com.garrafen.jdmusicsdk.entity.SongListType;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.List;

public class JdOnlineMusicPresenter {
	private static final String TAG = "JdOnlineMusicPresenter";
	private JdMusicOpenApi musicOpenApi = JdMusicOpenApi.getInstance();
	private IOnlineCallBack mView;
	private Context mContext;
	private RequestParam mLastRequestParam;

	public JdOnlineMusicPresenter(Context context, IOnlineCallBack view) {
		this.mView = view;
		this.mContext = context;
	}

	/**
	 * Song lists and category lists both go to the same view method, setMusicResource. Service
	 * failures pass through with their code, and a missing network is reported as code -8 with the
	 * text "no net".
	 */
	private IJdMusicResourceListener createJdMusicResourceListener() {
		return new IJdMusicResourceListener() {

			@Override
			public void onGetSongList(List<EglSong> source, boolean isLast, boolean hasMore) {
				Log.d(TAG, "onGetSongList size=" + (source == null ? 0 : source.size()) + " last=" + isLast + " more=" + hasMore);
				mView.setMusicResource(source, isLast, hasMore);
			}

			@Override
			public void onGetCategoryList(List<BCategory> source, boolean isLast, boolean hasMore) {
				Log.d(TAG, "onGetCategoryList size=" + (source == null ? 0 : source.size()) + " last=" + isLast + " more=" + hasMore);
				mView.setMusicResource(source, isLast, hasMore);
			}

			@Override
			public void onGetCategoryGroup(List<List<BCategory>> source, boolean isLast) {

			}

			@Override
			public void onFail(int code, String msg) {
				mView.onOperationFail(code, msg);
			}

			@Override
			public void onNoNet() {
				mView.onOperationFail(-8, "no net");
			}
		};
	}

	/**
	 * Re-sends the last request, whose page index was already advanced when its previous answer
	 * reported more data. It returns 0, like every call here.
	 */
	public int getMusicResourceMore() {
		return getMusicResource(mLastRequestParam, createJdMusicResourceListener());
	}

	public int getMusicResource(BCategory parent) {
		// A null parent becomes a bare category that only carries the All list type. Every other
		// field stays at its default when createRequestParam copies it.
		if (parent == null) {
			parent = new BCategory();
			parent.setSongListType(SongListType.All.getId());
		}
		return getMusicResource(createRequestParam(parent), createJdMusicResourceListener());
	}

	private int getMusicResource(final RequestParam requestParam, final IJdMusicResourceListener listener) {
		// Every request, including re-sent ones, is marked version 1 before it is serialized.
		requestParam.setVersion(1);
		// Stored before the async call, so getMusicResourceMore always works on the most recent
		// request. The paging code below works on the request its answer belongs to.
		mLastRequestParam = requestParam;
		musicOpenApi.queryOnlineMusic(JSON.toJSONString(requestParam), new JdbaseCallback() {
			@Override
			public void onResult(int code, String data, String extra) {
				// On failure the data string is forwarded as the failure message.
				if (code != JdMusicConstant.RESULT_OK) {
					listener.onFail(code, data);
					return;
				}
				// The two markers are read from the data string, not from extra. ":last" is only
				// passed through to the listener, while ":end" stops further paging.
				boolean last = data.contains(":last");
				boolean end = data.contains(":end");
				if (data.startsWith("categroup")) {

				} else if (data.startsWith("category")) {
					List<BCategory> bCategories = JSON.parseArray(extra, BCategory.class);
					// hasMore needs no ":end", a PageInfo, and either a null list or a full page.
					// For example, with pageSize 20, 20 items give hasMore true and 15 give false.
					// A request built without PageInfo never pages.
					boolean hasMore = !end && requestParam.getPageInfo() != null && (bCategories == null || bCategories.size() >= requestParam.getPageInfo().getPageSize());
					if(hasMore){
						// Advances the page index on this request's own PageInfo, so the next
						// getMusicResourceMore on the same object asks for the following page.
						requestParam.getPageInfo().edit().putPageIndex(requestParam.getPageInfo().getPageIndex() + 1).commit();
					}
					listener.onGetCategoryList(bCategories, last, hasMore);
				} else if (data.startsWith("songs")) {
					List<EglSong> eglSongs = JSON.parseArray(extra, EglSong.class);
					// Uses the same paging rule as the category branch, applied to the song count.
					boolean hasMore = !end && requestParam.getPageInfo() != null && (eglSongs == null || eglSongs.size() >= requestParam.getPageInfo().getPageSize());
					if(hasMore){
						requestParam.getPageInfo().edit().putPageIndex(requestParam.getPageInfo().getPageIndex() + 1).commit();
					}
					listener.onGetSongList(eglSongs, last, hasMore);
				}
			}
		});
		// The query is asynchronous, so this value carries no result or request id; it is always
		// 0.
		return 0;
	}

	/**
	 * Copies the category's fields into a new request. ext1 goes in as a string, with null
	 * becoming "", while putTransportable receives the raw ext1 object. The music source id comes
	 * from the list type.
	 */
	private RequestParam createRequestParam(BCategory category) {
		RequestParam.Editor editor = new RequestParam().edit();
		editor.putId(category.getId());
		editor.putName(category.getName());
		editor.putExt1(category.getExt1() == null ? "" : category.getExt1().toString());
		editor.putLevel(category.getNextlevel());
		editor.putMusicSourceId(MusicSource.valueOf(SongListType.valueOf(category.getSongListType())).getId());
		editor.putParent(category);
		editor.putType(category.getSongListType());
		// Only list types whose isAvailablePage is true get a PageInfo. That PageInfo is what
		// later enables hasMore and page advancing.
		boolean isPaged = SongListType.valueOf(category.getSongListType()).isAvailablePage();//分页判断
		if (isPaged)
			editor.putPageInfo(new PageInfo().edit().putAvailablePage(true).commit());
		editor.putTransportable(category.getExt1());
		return editor.commit();
	}
}
