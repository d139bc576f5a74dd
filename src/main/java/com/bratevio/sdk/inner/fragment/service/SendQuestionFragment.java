/*
 * Builds a question form with three category tabs, a title limited to 25 characters, a description
 * limited to 240 with a live counter, and a grid of up to three pictures picked through
 * PictureSelector. Picked images are stored in the static selectedMedia list, either through
 * PictureResultCallback or through onActivityResult, and each path then points the grid adapter at
 * that list. Pressing submit checks the fields, shows a loading dialog and passes the category
 * code, the trimmed texts and selectedMedia to NetworkManager.submitQuest. On success the form and
 * pictures are cleared, a broadcast is sent and, one second later, ServiceCenterFragment's static
 * listener is asked for index 2.
 */
package com.bratevio.sdk.inner.fragment.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.adapter.SetPicAdapter;
import com.bratevio.sdk.inner.fragment.FullyGridLayoutManager;
import com.bratevio.sdk.inner.fragment.ImageEngineProvider;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;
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

/**
 * Every view field is bound in initViews from onViewCreated, so the click and text callbacks below
 * only run once that has happened.
 */
public class SendQuestionFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private TextView tabGame;
    private TextView tabPay;
    private TextView tabAccount;

    private EditText titleEdit;
    private EditText contentEdit;
    private RecyclerView picRecycler;
    private ImageView submitButton;

    private TextView wordCountView;

    //图片选择集合
    public static List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Created in initViews over selectedMedia; both picker result paths give it a new list and
     * call notifyDataSetChanged themselves.
     */
    private SetPicAdapter picAdapter;

    /**
     * Receives the gallery result. The adapter is held weakly, so a result that arrives after the
     * adapter has been collected finds null and changes nothing, not even selectedMedia.
     */
    private static class PictureResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<SetPicAdapter> adapterRef;
        public PictureResultCallback(SetPicAdapter adapter) {
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> resultList) {
            // Logs each picked item's compression, crop, path, size and dimensions for debugging;
            // the list itself is not changed here.
            for (LocalMedia media : resultList) {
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
            // The result becomes both the shared selectedMedia and the grid's data only while the
            // adapter is still reachable; otherwise the previous selection stays.
            if(adapterRef.get()!=null) {
                selectedMedia = resultList;
                adapterRef.get().setMedias(resultList);
                adapterRef.get().notifyDataSetChanged();
            }
        }

        @Override
        public void onCancel() {
            Log.i("TAG", "PictureSelector Cancel");
        }
    }

    /**
     * Runs when the adapter's add tile is tapped. It opens the image gallery for 1 to 3 images, 3
     * per row, with a camera button, preview and compression at quality 80, and leaves files under
     * 100 KB uncompressed. selectionData passes the grid's current media so the picker opens with
     * them already chosen, and the result goes to PictureResultCallback.
     */
    private SetPicAdapter.AddPicListener addPicListener = new SetPicAdapter.AddPicListener() {
        @Override
        public void onAddPic() {
            //打开图片选择
            PictureSelector.create(SendQuestionFragment.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineProvider.getEngine())
                    .maxSelectNum(3)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .imageSpanCount(3)// 每行显示个数 int
                    .isPreviewImage(true)
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .setCameraImageFormat(PictureMimeType.PNG)//设置自定义拍照保存图片格式
                    .isCompress(true)//是否压缩
                    .compressQuality(80)// int
                    .synOrAsy(true)//同步true或异步false 压缩
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .selectionData(picAdapter.getMedias())
                    .forResult(new PictureResultCallback(picAdapter));
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and every view id below are looked up by name through uiUtils.getResId, not
        // through R constants.
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_send","layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view){

        tabGame = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send_game","id"));
        tabPay = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send_pay","id"));
        tabAccount = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send_acc","id"));

        titleEdit = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send_ed_title","id"));
        contentEdit = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send_ed_content","id"));
        picRecycler = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send_rcy","id"));
        submitButton = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send","id"));

        wordCountView = view.findViewById(uiUtils.getResId("com_bratevio_sdk_service_send_ed_num","id"));

        submitButton.setOnClickListener(this);

        tabGame.setOnClickListener(this);
        tabPay.setOnClickListener(this);
        tabAccount.setOnClickListener(this);

        // Game starts as the selected category; the tab branches of onClick then keep exactly one
        // tab selected.
        tabGame.setSelected(true);

        //清空图片和缓存文件
        if (selectedMedia != null && selectedMedia.size() > 0) {
            // A new view starts with no pictures. Picks left in the static list by an earlier
            // instance are dropped along with the picker's image cache, and the cache is only
            // deleted when something was selected.
            PictureFileUtils.deleteCacheDirFile(getActivity(), PictureMimeType.ofImage());
            selectedMedia.clear();
        }

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Past 25 characters the text is cut back and the cursor moved to its end. setText
                // calls this watcher again with exactly 25 characters, which stops the repetition;
                // pasting 30 characters keeps the first 25.
                if (s.length() > 25) {
                    titleEdit.setText(s.toString().substring(0, 25));
                    titleEdit.setSelection(25);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 25) {
                    ControlCenter.getInstance().showToastOn(getActivity(), "已超出25字限制！");
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same cut-back as the title, at 240 characters.
                if (s.length() > 240) {
                    contentEdit.setText(s.toString().substring(0, 240));
                    contentEdit.setSelection(240);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the real length below 240 and stays at "240/240" from 240
                // upward; for example, 120 characters reads "120/240".
                int contentLen = s.toString().length();
                if (contentLen < 240) {
                    wordCountView.setText(s.length() + "/240");
                } else {
                    wordCountView.setText("240/240");
                }
                if (contentLen > 240) {
                    ControlCenter.getInstance().showToastOn(getActivity(), "已超出240字限制！");
                }
            }
        });

        // Lets the multi-line description scroll inside its own box.
        contentEdit.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Four pictures per grid row.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        picRecycler.setLayoutManager(manager);
        picAdapter = new SetPicAdapter(getActivity(), addPicListener);
        // The adapter starts from the shared list, which the check above has already emptied if it
        // held anything.
        picAdapter.setMedias(selectedMedia);
        picRecycler.setAdapter(picAdapter);
        picAdapter.setOnItemClickListener(new SetPicAdapter.SetPicClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Taps are ignored while nothing is selected. The tapped position is used directly
                // as an index into selectedMedia, the list the adapter was last given.
                if (selectedMedia.size() > 0) {
                    LocalMedia media = selectedMedia.get(position);
                    // The MIME type picks the preview: video and audio open in external players,
                    // and anything else opens in the image previewer at the tapped position with
                    // downloading turned off.
                    int pictureType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (pictureType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(SendQuestionFragment.this).externalPictureVideo(media.getPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(SendQuestionFragment.this).externalPictureAudio(media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureSelector.create(SendQuestionFragment.this)
                                    .themeStyle(uiUtils.getResId("picture_default_style","style"))
                                    .isNotPreviewDownload(true)
                                    .imageEngine(ImageEngineProvider.getEngine())//加载图片
                                    .openExternalPreview(position, selectedMedia);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Handles picker results that arrive as an activity result. Only RESULT_OK with CHOOSE_REQUEST
     * is handled: the returned list replaces selectedMedia, the grid is refilled from it, and then
     * the picker's image cache is deleted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectedMedia) {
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
                    // The adapter is cleared first so it ends up holding only the new list.
                    picAdapter.clearMedias();
                    LogUtil.e("selectList: "+selectedMedia.size());
                    picAdapter.setMedias(selectedMedia);
                    picAdapter.notifyDataSetChanged();

                    PictureFileUtils.deleteCacheDirFile(getActivity(), PictureMimeType.ofImage());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v==tabGame){
            // Tapping the tab that is already selected does nothing; otherwise that tab becomes
            // the only selected one. The other two tab branches follow the same pattern.
            if(tabGame.isSelected()){
                return;
            }
            tabGame.setSelected(true);
            tabPay.setSelected(false);
            tabAccount.setSelected(false);
        }else if(v==tabPay){
            if(tabPay.isSelected()){
                return;
            }
            tabPay.setSelected(true);
            tabGame.setSelected(false);
            tabAccount.setSelected(false);
        }else if(v==tabAccount){
            if(tabAccount.isSelected()){
                return;
            }
            tabAccount.setSelected(true);
            tabGame.setSelected(false);
            tabPay.setSelected(false);
        }else if(v==submitButton){

            // Submitting checks the category, then the title, then the description, and stops at
            // the first failure with a toast, before any loading dialog or request.
            boolean isAccount = tabAccount.isSelected();
            boolean isPay = tabPay.isSelected();
            boolean isGame = tabGame.isSelected();

            if(!isAccount && !isPay && !isGame){
                ControlCenter.getInstance().showToast("請選擇問題類型");
                return;
            }

            // Input is trimmed first, so a title or description made only of whitespace counts as
            // empty and is rejected.
            String title = titleEdit.getText().toString().trim();
            if(TextUtils.isEmpty(title)){
                ControlCenter.getInstance().showToast("請輸入問題標題！");
                return;
            }

            String des = contentEdit.getText().toString().trim();
            if(TextUtils.isEmpty(des)){
                ControlCenter.getInstance().showToast("請描述您的問題！");
                return;
            }

            // Each tab maps to the category code sent to the server. Account is checked first,
            // then pay, then game, so at most one code is chosen.
            String type = "";
            if(isAccount){
                type = "accountQA";
            }else if(isPay){
                type = "pointQA";
            }else if(isGame){
                type = "gameQA";
            }

            // The loading dialog stays on screen until one of submitQuestion's callbacks dismisses
            // it.
            ControlUI.getInstance().showLoading(getActivity(),"提交咨詢中...");

            submitQuestion(type,title,des);

        }
    }

    /**
     * Sends the shared selectedMedia together with the form values. Both callbacks post their UI
     * work through runOnMainThread, and they use the activity captured below instead of calling
     * getActivity again.
     */
    private void submitQuestion(String type,String title,String desc){

        LogUtil.e("selectList: "+selectedMedia.size());
        // Kept for the callbacks, which may arrive after the fragment has left its activity.
        final Activity activity = getActivity();

        NetworkManager.getInstance().submitQuest(selectedMedia, type, title, desc, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        ControlCenter.getInstance().showToastOn(activity,"提交成功");
                        //清空输入
                        titleEdit.setText("");
                        contentEdit.setText("");

                        //清空图片和缓存文件
                        if (selectedMedia != null && selectedMedia.size() > 0) {
                            // The shared list is cleared in place and passed to the adapter again,
                            // so the grid empties.
                            selectedMedia.clear();
                            picAdapter.setMedias(selectedMedia);
                            picAdapter.notifyDataSetChanged();
                        }
                        // The image cache is deleted after every success, whether or not any
                        // picture was attached.
                        PictureFileUtils.deleteCacheDirFile(activity, PictureMimeType.ofImage());

                        // Sends a broadcast with only this action string and no extras, so any
                        // receiver registered for it is told that a question was submitted.
                        Intent intent = new Intent();
                        intent.setAction("com.bratevio.sdk.inner.fragment.service.ProRecordFragment");
                        activity.sendBroadcast(intent);

                        // This Handler is created inside the main-thread runnable, so it posts to
                        // the main thread. After one second the host listener, if one is still
                        // set, receives index 2, the same index the record button in
                        // ServiceCenterFragment sends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ServiceCenterFragment.ServiceListener l = ServiceCenterFragment.listener;
                                if(l!=null){
                                    l.onService(2);
                                }
                            }
                        },1000);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, String errorDetail) {
                ControlCenter.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ControlUI.getInstance().dismissLoading();
                        // Shows the server's message unchanged; code and errorDetail are not used
                        // here.
                        ControlCenter.getInstance().showToastOn(activity,msg);
                    }
                });
            }
        });
    }
}
