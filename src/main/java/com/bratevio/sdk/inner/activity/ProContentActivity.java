/*
 * Shows one support question's reply thread, lets the user post a text reply with up to three
 * images, and lets them close the question. onCreate reads the question id, state and read flag
 * from the intent, wires the views, clears the static image selection, then calls initData.
 * initData fetches the thread through NetworkManager, parses it with Gson into CustomServiceResult
 * and hands the reply list to ReplyAdapter on the UI thread. Images arrive from PictureSelector
 * through MediaResultCallback or onActivityResult; both replace the static selectList, which send
 * later uploads. Every network callback switches to the UI thread with runOnUiThread before it
 * touches views.
 */
package com.bratevio.sdk.inner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.adapter.ReplyAdapter;
import com.bratevio.sdk.inner.adapter.SetPicAdapter;
import com.bratevio.sdk.inner.base.CustomResult;
import com.bratevio.sdk.inner.base.CustomServiceResult;
import com.bratevio.sdk.inner.fragment.FullyGridLayoutManager;
import com.bratevio.sdk.inner.fragment.ImageEngineProvider;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProContentActivity extends Activity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private TextView com_bratevio_sdk_service_procontent_title;
    private ListView com_bratevio_sdk_service_procontent_list;
    private RecyclerView com_bratevio_sdk_service_procontent_rcy;
    private EditText com_bratevio_sdk_service_procontent_ed_content;
    private TextView com_bratevio_sdk_service_procontent_send;
    private LinearLayout com_bratevio_service_procontent_back;
    private RelativeLayout com_bratevio_service_procontent_close;
    private TextView com_bratevio_sdk_service_procontent_state;
    private TextView com_bratevio_sdk_service_procontent_ed_num;
    private LinearLayout com_bratevio_sdk_service_procontent_ll;
    private SwipeRefreshLayout com_bratevio_sdk_service_procontent_refresh;
    private View view;
    /**
     * Static, so it outlives each activity instance and is shared by SetPicAdapter,
     * MediaResultCallback, onActivityResult and send. Paths that reassign it must call
     * adapter.setMedias again, or the grid keeps showing the old list.
     */
    public static List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Reply rows shown by replyAdapter. Each successful initData swaps in the parsed reply list,
     * and the adapter is repointed at it on the UI thread.
     */
    private List<CustomResult> list = new ArrayList<CustomResult>();
    private SetPicAdapter adapter;
    private ReplyAdapter replyAdapter;
    private String qid = "";
    /**
     * Starts as "0" whatever the intent's state says; only a successful close in this screen sets
     * it to "2", which makes back and close send the record-list broadcast.
     */
    private String state = "0";//"2" 表示问题已关闭
    /**
     * Taken from the intent. When it is "1", every initData call, including each pull-to-refresh
     * and each reload after a send, calls markRead again. The extra must be present, because
     * initData calls equals on it.
     */
    private String isRead = "0";
    /**
     * Character cap for the reply box, enforced by the TextWatcher below and shown in the counter
     * as "n/240".
     */
    final int maxNum = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(uiUtils.getResId("com_bratevio_sdk_service_procontent", "layout"));
        // The intent must carry "id", "state" and "isRead"; statemsg is compared with equals
        // below, so a missing "state" extra is not tolerated.
        qid = getIntent().getStringExtra("id");
        String statemsg = getIntent().getStringExtra("state");
        isRead = getIntent().getStringExtra("isRead");
        com_bratevio_sdk_service_procontent_title = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_title", "id"));
        com_bratevio_sdk_service_procontent_list = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_list", "id"));
        com_bratevio_sdk_service_procontent_ed_content = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_ed_content", "id"));
        com_bratevio_sdk_service_procontent_rcy = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_rcy", "id"));
        com_bratevio_sdk_service_procontent_send = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_send", "id"));
        com_bratevio_service_procontent_back = findViewById(uiUtils.getResId("com_bratevio_service_procontent_back", "id"));
        com_bratevio_service_procontent_close = findViewById(uiUtils.getResId("com_bratevio_service_procontent_close", "id"));
        com_bratevio_sdk_service_procontent_state = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_state", "id"));
        com_bratevio_sdk_service_procontent_ed_num = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_ed_num", "id"));
        com_bratevio_sdk_service_procontent_ll = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_ll", "id"));
        com_bratevio_sdk_service_procontent_refresh = findViewById(uiUtils.getResId("com_bratevio_sdk_service_procontent_refresh", "id"));
        com_bratevio_sdk_service_procontent_send.setOnClickListener(this);
        com_bratevio_service_procontent_back.setOnClickListener(this);
        com_bratevio_service_procontent_close.setOnClickListener(this);
        com_bratevio_sdk_service_procontent_state.setOnClickListener(this);
        com_bratevio_sdk_service_procontent_refresh.setOnRefreshListener(this);
        com_bratevio_sdk_service_procontent_ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when typing or pasting pushes the text over 240 characters. For example,
                // pasting into 230 characters to make 250 cuts the text to its first 240. The
                // setText call fires the watcher again with length 240, which does not trim, so
                // the recursion ends after one pass. setSelection puts the cursor at the end of
                // the cut text.
                if (s.length() > maxNum) {
                    com_bratevio_sdk_service_procontent_ed_content.setText(s.toString().substring(0, maxNum));
                    com_bratevio_sdk_service_procontent_ed_content.setSelection(maxNum);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();

                // Counter shows the live length below the cap and stays at 240/240 once it is
                // reached. The toast fires at exactly 240 too, so typing the 240th character
                // already warns the user.
                if (length < maxNum) {
                    com_bratevio_sdk_service_procontent_ed_num.setText(s.length() + "/" + maxNum);
                } else {
                    com_bratevio_sdk_service_procontent_ed_num.setText(maxNum + "/" + maxNum);
                }
                if (length >= maxNum) {
                    ControlCenter.getInstance().showToastOn(ProContentActivity.this, "已超出" + maxNum + "字限制！");
                }

            }
        });
        // Lets a long reply scroll inside the EditText instead of growing it.
        com_bratevio_sdk_service_procontent_ed_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A question already closed ("2") hides the input bar, so no reply or close action is
        // offered.
        if (statemsg.equals("2")) {
            com_bratevio_sdk_service_procontent_ll.setVisibility(View.GONE);
        } else {
            com_bratevio_sdk_service_procontent_ll.setVisibility(View.VISIBLE);
        }
        /**
         * 清空上次选择的图片及其生成的缓存文件
         */
        if (selectList != null && selectList.size() > 0) {
            // Removes cached picture files from a previous session before the static list is
            // emptied; the list is only non-empty when an earlier instance left selections behind.
            PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage());
            selectList.clear();
        }
        if (list != null && list.size() > 0) {
            list.clear();
        }
        // This runs before initView. The reply callback touches replyAdapter through
        // runOnUiThread, which works only because that runnable runs after onCreate returns.
        initData(qid, "獲取消息中...");
        initView();


    }

    /**
     * Builds the four-column image grid and the reply list. Both adapters receive the current list
     * references, so later reassignments of selectList or list must be passed in again.
     */
    private void initView() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        com_bratevio_sdk_service_procontent_rcy.setLayoutManager(manager);
        adapter = new SetPicAdapter(this, onAddPicClickListener);
        adapter.setMedias(selectList);
        com_bratevio_sdk_service_procontent_rcy.setAdapter(adapter);
        adapter.setOnItemClickListener(new SetPicAdapter.SetPicClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // position indexes selectList, and the entry's MIME type chooses the viewer: the
                // external video player, the audio player, or, for anything else, the image
                // previewer opened at that position over the whole selection.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(ProContentActivity.this).externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(ProContentActivity.this).externalPictureAudio(media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureSelector.create(ProContentActivity.this)
                                    .themeStyle(uiUtils.getResId("picture_default_style", "style"))// xml设置主题
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(ImageEngineProvider.getEngine())
                                    .openExternalPreview(position, selectList);


                            break;
                    }
                }
            }
        });
        replyAdapter = new ReplyAdapter(this);
        replyAdapter.setReplies(list);
        com_bratevio_sdk_service_procontent_list.setAdapter(replyAdapter);
        com_bratevio_sdk_service_procontent_list.setOnScrollListener(onScrollListener);
    }

    /**
     * Pull-to-refresh is enabled only while the reply list sits at its very top, so a downward
     * drag in the middle of the thread scrolls the list instead of reloading.
     */
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View firstView = view.getChildAt(firstVisibleItem);
            // In the enabling case firstVisibleItem is 0, so getChildAt(0) is the top visible row;
            // a top of 0 means it is not scrolled partway. An empty list has no child, so
            // firstView is null and refresh stays enabled.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                com_bratevio_sdk_service_procontent_refresh.setEnabled(true);
            } else {
                com_bratevio_sdk_service_procontent_refresh.setEnabled(false);
            }
        }
    };

    /**
     * Starts a reload and stops the swipe spinner right away; the loading dialog shown by initData
     * is the only progress indicator until the fetch ends.
     */
    @Override
    public void onRefresh() {
        initData(qid, "更新消息中...");
        if (com_bratevio_sdk_service_procontent_refresh.isShown()) {
            com_bratevio_sdk_service_procontent_refresh.setRefreshing(false); //结束刷新效果
        }
    }

    private SetPicAdapter.AddPicListener onAddPicClickListener = new SetPicAdapter.AddPicListener() {
        @Override
        public void onAddPic() {

            // Opens the gallery for images only, allowing one to three picks in three columns,
            // with camera shots saved as PNG and compression at quality 80. selectionData
            // pre-ticks the images already in the grid, so reopening the picker keeps or edits the
            // current picks instead of starting over.
            PictureSelector.create(ProContentActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineProvider.getEngine())
                    .maxSelectNum(3)
                    .minSelectNum(1)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .imageSpanCount(3)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .setCameraImageFormat(PictureMimeType.PNG)
                    .isCompress(true)
                    .compressQuality(80)
                    .synOrAsy(true)
                    .minimumCompressSize(100)
                    .selectionData(adapter.getMedias())
                    .forResult(new MediaResultCallback(adapter));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a picker result delivered through the activity result. A selection under
        // CHOOSE_REQUEST replaces the static list and rebinds the grid; other request codes and
        // cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            // 图片或视频选择
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectList) {
                    Log.i("TAG", "是否压缩:" + media.isCompressed());
                    Log.i("TAG", "压缩:" + media.getCompressPath());
                    Log.i("TAG", "原图:" + media.getPath());
                    Log.i("TAG", "绝对路径:" + media.getRealPath());
                    Log.i("TAG", "是否裁剪:" + media.isCut());
                    Log.i("TAG", "裁剪:" + media.getCutPath());
                    Log.i("TAG", "是否开启原图:" + media.isOriginal());
                    Log.i("TAG", "原图路径:" + media.getOriginalPath());
                    Log.i("TAG", "Android Q 特有Path:" + media.getAndroidQToPath());
                }
                adapter.setMedias(selectList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. It keeps the adapter
     * only through a WeakReference; if the adapter has been collected when the picker returns, the
     * result is dropped and selectList keeps its old contents.
     */
    private static class MediaResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<SetPicAdapter> adapterRef;

        public MediaResultCallback(SetPicAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> medias) {
            for (LocalMedia media : medias) {
                Log.i("TAG", "是否压缩:" + media.isCompressed());
                Log.i("TAG", "压缩:" + media.getCompressPath());
                Log.i("TAG", "原图:" + media.getPath());
                Log.i("TAG", "绝对路径:" + media.getRealPath());
                Log.i("TAG", "是否裁剪:" + media.isCut());
                Log.i("TAG", "裁剪:" + media.getCutPath());
                Log.i("TAG", "是否开启原图:" + media.isOriginal());
                Log.i("TAG", "原图路径:" + media.getOriginalPath());
                Log.i("TAG", "Android Q 特有Path:" + media.getAndroidQToPath());
                Log.i("TAG", "宽高: " + media.getWidth() + "x" + media.getHeight());
                Log.i("TAG", "Size: " + media.getSize());
            }
            // The static selectList is replaced only when the grid can be refreshed too, which
            // keeps the list the user sees and the list send uploads the same.
            if (adapterRef.get() != null) {
                selectList = medias;
                adapterRef.get().setMedias(selectList);
                adapterRef.get().notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {
            Log.i("TAG", "PictureSelector Cancel");
        }
    }

    @Override
    public void onClick(View v) {
        // Send trims the text and refuses whitespace-only input with a toast and no request.
        // Images alone cannot be sent without text. The loading dialog opened here is dismissed by
        // either callback in send.
        if (v == com_bratevio_sdk_service_procontent_send) {
            String content = com_bratevio_sdk_service_procontent_ed_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ControlCenter.getInstance().showToastOn(this, "請輸入問題詳情");
                return;
            }
            ControlUI.getInstance().showLoading(this, "提交咨詢中...");
            send(content);
        } else if (v == com_bratevio_service_procontent_back) {
            // Only a close done in this screen (state "2") broadcasts the ProRecordFragment
            // action; a question that arrived already closed leaves state at "0" and sends
            // nothing.
            if (state.equals("2")) {
                Intent intent = new Intent();
                intent.setAction("com.bratevio.sdk.inner.fragment.service.ProRecordFragment");
                sendBroadcast(intent);
            }
            finish();
        } else if (v == com_bratevio_service_procontent_close) {
            // Close sends the same record broadcast as back, then a second broadcast with the
            // service action, before finishing.
            if (state.equals("2")) {
                Intent intent = new Intent();
                intent.setAction("com.bratevio.sdk.inner.fragment.service.ProRecordFragment");
                sendBroadcast(intent);
            }
            Intent intent = new Intent();
            intent.setAction("com.bratevio.sdk.inner.fragment.activity.service");
            sendBroadcast(intent);
            finish();
        } else if (v == com_bratevio_sdk_service_procontent_state) {
            ControlUI.getInstance().showLoading(this, "問題關閉中...");
            // Closing asks the server first. Only a successful response sets state to "2" and
            // hides the input bar; a failure shows a retry toast and leaves the bar visible, so
            // the user can still reply or try again.
            NetworkManager.getInstance().closeQuestMsg(qid, new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            state = "2";
                            ControlUI.getInstance().dismissLoading();
                            ControlCenter.getInstance().showToastOn(ProContentActivity.this, "問題關閉成功");
                            com_bratevio_sdk_service_procontent_ll.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailure(final int resultCode, final String resultMsg, final String errorDetail) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ControlUI.getInstance().dismissLoading();

                            ControlCenter.getInstance().showToastOn(ProContentActivity.this, "問題關閉失敗，請重試");
                            com_bratevio_sdk_service_procontent_ll.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }

    }

    /**
     * Loads the thread for qid behind a loading dialog whose text the caller chooses. It is called
     * from onCreate, onRefresh and after a successful send, so every call marks the question read
     * again when isRead is "1".
     */
    private void initData(final String qid, String loadingMessage) {
        if (isRead.equals("1")) {
            NetworkManager.getInstance().markRead(qid);
        }
        ControlUI.getInstance().showLoading(ProContentActivity.this, loadingMessage);
        NetworkManager.getInstance().getQuestReplyDetail(qid, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A fresh list, so the adapter's current one is not changed off the UI thread.
                if (list != null && list.size() > 0) {
                    list = new ArrayList<>();
                }
                // The whole response JSON is re-serialized and mapped by Gson onto
                // CustomServiceResult, which supplies both the title and the reply list.
                final CustomServiceResult serviceResult = new Gson().fromJson(result.toString(), CustomServiceResult.class);
                // The parsing and the list swap run on the callback's thread; only the view
                // updates below are posted to the UI thread.
                list = serviceResult.getReply();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        com_bratevio_sdk_service_procontent_title.setText(serviceResult.getTitle());
                        replyAdapter.setReplies(list);
                        replyAdapter.notifyDataSetChanged();
                        // Jumps to the newest reply, for example index 4 when the thread holds
                        // five replies, so the latest message is visible after each load.
                        com_bratevio_sdk_service_procontent_list.setSelection(list.size() - 1);
                    }
                });
            }

            @Override
            public void onFailure(final int resultCode, final String resultMsg, final String errorDetail) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load shows the server message and closes the screen 500 ms
                        // later, which leaves the toast on screen briefly before the activity
                        // goes.
                        ControlUI.getInstance().dismissLoading();
                        ControlCenter.getInstance().showToastOn(ProContentActivity.this, resultMsg);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                });
            }
        });
    }

    /**
     * Uploads whatever selectList holds at this moment, up to three images from the picker,
     * together with the trimmed text for qid.
     */
    private void send(String content) {
        LogUtil.e("selectList: " + selectList.size());

        NetworkManager.getInstance().submitQuestReply(selectList, qid, content, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        ControlCenter.getInstance().showToastOn(ProContentActivity.this, "提交成功");
                        com_bratevio_sdk_service_procontent_ed_content.setText("");
                        // Clearing the shared list object also empties the list the adapter holds,
                        // and setMedias plus notifyDataSetChanged redraws the grid empty.
                        if (selectList != null && selectList.size() > 0) {
                            selectList.clear();
                            adapter.setMedias(selectList);
                            adapter.notifyDataSetChanged();
                        }
                /*
                清空图片缓存，包括裁剪、压缩后的图片
                */
                        PictureFileUtils.deleteCacheDirFile(ProContentActivity.this, PictureMimeType.ofImage());
                    }
                });
                // The reload starts straight from the network callback rather than from the posted
                // runnable, so it runs alongside the UI cleanup and shows its own loading dialog.
                initData(qid, "獲取消息中...");
            }

            @Override
            public void onFailure(final int resultCode, final String resultMsg, final String errorDetail) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        ControlCenter.getInstance().showToastOn(ProContentActivity.this, resultMsg);
                    }
                });
            }
        });
    }
}
