/*
 * Shows the phone-binding screen: a read-only panel when the session's user already has a phone
 * number, otherwise a form with an area-code picker, phone and code fields, a send-code button and
 * a bind button. Sending a code goes through NetworkManager.sendSmsCode, and a successful reply
 * starts a one-second Timer. Its ticks post to the handler, which works out the remaining seconds
 * from the shared field old and relabels the send button until 120 seconds have passed. The
 * area-code picker is a PopupWindow over a ListView fed by QuhaoAdapter, and picking a row sets
 * areaCode, which both the send and bind requests use. A successful bind stores the number and
 * area code in the session and switches to the bound panel, with each network callback moved to
 * the main thread before it touches views.
 */
package com.bratevio.sdk.inner.fragment.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bratevio.sdk.api.callback.ResultCallback;
import com.bratevio.sdk.inner.base.QuhaoInfo;
import com.bratevio.sdk.inner.fragment.TextColor;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.manager.NetworkManager;
import com.bratevio.sdk.inner.platform.ControlCenter;
import com.bratevio.sdk.inner.platform.ControlUI;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.bratevio.sdk.inner.utils.ImageSaveUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout ll;
    private TextView quhao;
    private ImageView quhaoxuanze;
    private EditText phoneEdt;
    private EditText codeEdt;
    TextView getcode;
    private TextView bindp;
    private LinearLayout ll1;
    private TextView zhuangtai;
    private TextView shouji;
    private View view;
    /**
     * Refilled with six fixed entries in every onViewCreated; QuhaoAdapter shows them in reverse,
     * so index 0 (886) is the default but appears last in the list.
     */
    public ArrayList<QuhaoInfo> areaCodes = new ArrayList<>();
    private PopupWindow morePopup;
    /**
     * Set only by togglePopup and the row click handler, not when the PopupWindow dismisses itself
     * on an outside touch.
     */
    private boolean morePopup_isshowing = false;
    /**
     * Digits of the selected area code without a plus sign, sent with both the SMS and bind
     * requests; set to "886" in onViewCreated and changed by row clicks.
     */
    private String areaCode = "";
    private QuhaoAdapter adapter;
    private ListView listView;
    /**
     * A new Timer is created for each countdown, and the handler cancels it once no seconds
     * remain.
     */
    Timer timer;

    /**
     * Wall-clock milliseconds of the send request whose countdown is running; it stays 0 until the
     * first successful send, so that first success always passes the 120000 ms check in
     * StartCountdownTask.
     */
    public long old = 0;
    /**
     * Message code shared by CountdownTick and the handler; messages with any other what are
     * ignored.
     */
    public int countdownWhat = 0;

    /**
     * Shows the remaining seconds and disables the button while i is positive; at zero or below it
     * restores the "獲取" label and re-enables the button.
     */
    private void changeVerifyCodeButtonState(int i) {
        if (i > 0) {
            getcode.setText(i + "秒");
            getcode.setEnabled(false);
        } else {
            getcode.setText("獲取");
            getcode.setEnabled(true);
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the fragment, and handleMessage runs there rather than on the Timer thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int secondsLeft = 0;
            if (msg.what == countdownWhat) {
                // Seconds left in a 120-second window that starts at old, truncated by integer
                // division: with old = T, a tick at T + 1500 gives (120000 - 1500) / 1000 = 118,
                // and a tick at T + 120000 or later gives 0 or less.
                secondsLeft = (int) ((120000 - System.currentTimeMillis() + old) / 1000);
                changeVerifyCodeButtonState(secondsLeft);
                // Once the window is over the timer is cancelled, so the button stays enabled
                // until the next successful send.
                if (secondsLeft <= 0) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_user_bindp", "layout"), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_ll", "id"));
        quhao = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_quhao", "id"));
        quhaoxuanze = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_quhaoxuanze", "id"));
        phoneEdt = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_phone", "id"));
        codeEdt = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_code", "id"));
        getcode = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_getcode", "id"));
        bindp = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_bind", "id"));
        ll1 = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_ll1", "id"));
        zhuangtai = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_zhuangtai", "id"));
        shouji = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_shouji", "id"));
        this.view = view.findViewById(uiUtils.getResId("com_bratevio_user_bindp_view", "id"));
        // TextUtils.isEmpty treats null as empty, so a missing or empty number shows the binding
        // form.
        if (!TextUtils.isEmpty(ControlCenter.getInstance().getSessionData().userInfo.getPhoneNumber())) {
            ll1.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            int m = ImageSaveUtils.indexOf("當前狀態：已綁定", "已綁定");
            SpannableString statusText = new SpannableString("當前狀態：已綁定");
            // The highlight covers three characters from m, the length of "已綁定".
            statusText.setSpan(new TextColor(Color.parseColor("#FFFD6B00")), m, m + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            zhuangtai.setText(statusText);
            int n = ImageSaveUtils.indexOf("綁定手機：" + ControlCenter.getInstance().getSessionData().userInfo.getAreaCode() + "-" + ControlCenter.getInstance().getSessionData().userInfo.getPhoneNumber(), ControlCenter.getInstance().getSessionData().userInfo.getAreaCode() + "-" + ControlCenter.getInstance().getSessionData().userInfo.getPhoneNumber());
            LogUtil.e("11111:" + n);
            SpannableString phoneText = new SpannableString("綁定手機：" + ControlCenter.getInstance().getSessionData().userInfo.getAreaCode() + "-" + ControlCenter.getInstance().getSessionData().userInfo.getPhoneNumber());
            // The highlight spans the area code, dash and number, so its length is that joined
            // string's length; for area code 852 and number 12345678 it covers 12 characters.
            phoneText.setSpan(new TextColor(Color.parseColor("#FFFD6B00")), n, n + (ControlCenter.getInstance().getSessionData().userInfo.getAreaCode() + "-" + ControlCenter.getInstance().getSessionData().userInfo.getPhoneNumber()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shouji.setText(phoneText);
        } else {
            ll.setVisibility(View.VISIBLE);
            ll1.setVisibility(View.GONE);
        }
        // With sticky set to true no request is sent; the call only compares the current time with
        // old.
        sendSmsCode(null, true);
        // areaCodes outlives the view, so clearing it first keeps the list at six entries when the
        // view is created again.
        if (areaCodes != null) {
            if (areaCodes.size() > 0) {
                areaCodes.clear();
            }
        }
        for (int i = 0; i < 6; i++) {
            QuhaoInfo info = new QuhaoInfo();
            if (i == 0) {
                info.setDiqu("臺灣");
                info.setQuhao("886");
            }
            if (i == 1) {
                info.setDiqu("香港");
                info.setQuhao("852");
            }
            if (i == 2) {
                info.setDiqu("馬來西亞");
                info.setQuhao("60");
            }
            if (i == 3) {
                info.setDiqu("新加坡");
                info.setQuhao("65");
            }
            if (i == 4) {
                info.setDiqu("澳門");
                info.setQuhao("853");
            }
            if (i == 5) {
                info.setDiqu("澳大利亞");
                info.setQuhao("61");
            }
            areaCodes.add(info);
        }
        // The first entry, 886, is the default until the user picks another; the quhao label is
        // not changed here.
        areaCode = areaCodes.get(0).getQuhao();
        quhaoxuanze.setOnClickListener(this);
        bindp.setOnClickListener(this);
        getcode.setOnClickListener(this);
        this.view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == quhaoxuanze) {
            togglePopup();
        } else if (v == getcode) {
            if (isPhoneEmpty()) {
                Toast.makeText(getActivity(), "請輸入手機!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The button is not disabled before the request. It is disabled only when the
            // countdown starts, and an error re-enables it.
            sendSmsCode(phoneEdt.getText().toString().trim(), false);
        } else if (v == bindp) {
            bindPhone();
        }
    }

    /**
     * Sends the code request with the current areaCode unless sticky is true. The send time goes
     * to SendCodeCallback, so a later success starts the countdown from the moment of the request
     * rather than from the reply.
     */
    private void sendSmsCode(String mobile, boolean sticky) {
        long currentTimeMillis = System.currentTimeMillis();
        if (sticky) {
            if (currentTimeMillis - old > 120000) {
                return;
            }
        } else {
            NetworkManager.getInstance().sendSmsCode(areaCode, mobile, new SendCodeCallback(this, currentTimeMillis));
        }
    }

    /**
     * Builds the popup on first use and shows it under the anchor view; after that each call flips
     * between dismissing and showing the same window. A row click discards the window, so the next
     * call builds a new ListView and popup but reuses the adapter.
     */
    private void togglePopup() {
        if (areaCodes == null || areaCodes.size() < 1) {
            return;
        }
        if (null == morePopup) {
            if (null == adapter) adapter = new QuhaoAdapter();
            listView = new ListView(getActivity());
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFAFFFFFF);
            float radius = 15;
            // Corner radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so the top corners stay square and the bottom corners round by 15
            // pixels.
            background.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
            background.setStroke(1, 0xFFD2D2D2);
            listView.setBackground(background);
            listView.setDivider(new ColorDrawable(0xFFC0C3C4));
            listView.setDividerHeight(1);
            // The popup takes the anchor view's current width, so it depends on that view having
            // been laid out before the first tap.
            morePopup = new PopupWindow(listView, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

            listView.setAdapter(adapter);
            // An empty ColorDrawable gives the popup a transparent background.
            morePopup.setBackgroundDrawable(new ColorDrawable());
            morePopup.setAnimationStyle(uiUtils.getResId("QuhaoMorePopupAnimation", "style"));
            morePopup.setOutsideTouchable(true);
            // Drops 1 pixel below the anchor with no horizontal offset.
            morePopup.showAsDropDown(view, 0, 1);
            morePopup_isshowing = true;
        } else {
            if (morePopup_isshowing) {
                morePopup.dismiss();
                morePopup_isshowing = false;
            } else {
                if (!morePopup_isshowing) {
                    morePopup.showAsDropDown(view, 0, 1);
                    morePopup_isshowing = true;
                }
            }
        }
    }

    /**
     * Lists areaCodes in reverse order, one TextView per row; a choice is made by clicking the
     * row's label, not through a ListView item listener.
     */
    class QuhaoAdapter extends BaseAdapter {

        public QuhaoAdapter() {
        }

        @Override
        public int getCount() {
            return areaCodes != null ? areaCodes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the QuhaoInfo entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;

            if (convertView == null) {
                holder = new ItemHolder();
                // buildAreaItemView stores the new label in the itemText field, so it must run
                // before itemText is read on the next line.
                convertView = buildAreaItemView(getActivity());
                // 在每个view上保存对应的holder
                holder.label = itemText;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            if (holder == null) {
                return convertView;
            }

            // 列表按倒序显示区号
            final int last = areaCodes.size() - 1;
            // Positions are mirrored: with six entries, position 0 reads index 5 (澳大利亞+61) and
            // position 5 reads index 0 (臺灣+886).
            if (areaCodes.get(last - position) == null) {
                return null;
            }
            // The label is the region name, a plus sign and the code, such as 香港+852, and the same
            // string becomes the quhao label when chosen.
            final String text = areaCodes.get(last - position).getDiqu() + "+" + areaCodes.get(last - position).getQuhao();
            convertView.setId(position);
            holder.setPosition(position);
            holder.label.setText(text);
            // A new listener is set each time a row is bound, so a recycled row always selects the
            // entry it currently shows.
            holder.label.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    quhao.setText(text);
                    areaCode = areaCodes.get(last - position).getQuhao();
                    if (morePopup_isshowing) {
                        if (morePopup != null) {
                            morePopup.dismiss();
                            // Setting morePopup to null makes the next togglePopup build a fresh
                            // popup.
                            morePopup = null;
                            morePopup_isshowing = false;
                        }
                    }

                }
            });
            return convertView;
        }

        class ItemHolder {
            public TextView label;

            void setPosition(int position) {
            }
        }

    }

    /**
     * Holds the label of the row most recently built by buildAreaItemView; getView copies it into
     * that row's holder at once.
     */
    private TextView itemText;

    /**
     * Each row is an empty spacer at weight 1 beside a vertical label column at weight 10, so the
     * text starts about one eleventh of the row width in.
     */
    private LinearLayout buildAreaItemView(Context context) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout labelColumn = new LinearLayout(context);
        labelColumn.setOrientation(LinearLayout.VERTICAL);
        labelColumn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        itemText = new TextView(context);
        itemText.setTextColor(0xC0000000);
        itemText.setTextSize(14);

        labelColumn.addView(itemText);

        itemView.addView(new View(context), createWeightParams(1));
        itemView.addView(labelColumn, createWeightParams(10));
        return itemView;

    }

    protected LinearLayout.LayoutParams createWeightParams(float weight) {
        // A zero width together with a weight lets LinearLayout split the horizontal space in
        // proportion to the weights.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
    }

    /**
     * Checks the phone first and then the code, showing a toast for the first one that is empty.
     * Only then does it show the loading indicator and send the bind request with the current
     * areaCode.
     */
    private void bindPhone() {
        String phoneNumber = phoneEdt.getText().toString().trim();
        String codeValue = codeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ControlCenter.getInstance().showToastOn(getActivity(), "手機號不能為空");
        } else if (TextUtils.isEmpty(codeValue)) {
            ControlCenter.getInstance().showToastOn(getActivity(), "驗證碼不能為空");
        } else {
            ControlUI.getInstance().showLoading(getActivity(), "綁定中");
            NetworkManager.getInstance().bindPhone(phoneNumber, codeValue, areaCode, new ResultCallback<Integer>() {

                @Override
                public void onSuccess(Integer result) {
                    // Callbacks are posted to the main thread before they touch views.
                    ControlCenter.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ControlUI.getInstance().dismissLoading();
                            ControlCenter.getInstance().showToastOn(getActivity(), "手機綁定成功");
                            // The session is updated before the panels swap, so a later
                            // onViewCreated shows the bound panel.
                            ControlCenter.getInstance().getSessionData().userInfo.setPhoneNumber(phoneNumber);
                            ControlCenter.getInstance().getSessionData().userInfo.setAreaCode(areaCode);
                            ll1.setVisibility(View.VISIBLE);
                            ll.setVisibility(View.GONE);
                            int m = ImageSaveUtils.indexOf("當前狀態：已綁定", "已綁定");
                            SpannableString statusText = new SpannableString("當前狀態：已綁定");
                            statusText.setSpan(new TextColor(Color.parseColor("#FFFD6B00")), m, m + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            zhuangtai.setText(statusText);
                            // areaCode is read when the reply arrives, not when the request was
                            // sent.
                            int n = ImageSaveUtils.indexOf("綁定手機：" + areaCode + "-" + phoneNumber, areaCode + "-" + phoneNumber);
                            LogUtil.e("11111:" + n);
                            SpannableString phoneText = new SpannableString("綁定手機：" + areaCode + "-" + phoneNumber);
                            phoneText.setSpan(new TextColor(Color.parseColor("#FFFD6B00")), n, n + (areaCode + "-" + phoneNumber).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            shouji.setText(phoneText);
                        }
                    });

                }

                @Override
                public void onFailure(final int code, final String msg, String extra) {
                    ControlCenter.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading indicator is dismissed on failure too, and the server's
                            // message is shown unchanged.
                            ControlUI.getInstance().dismissLoading();
                            ControlCenter.getInstance().showToastOn(getActivity(), msg);
                        }
                    });
                }
            });
        }
    }

    private boolean isPhoneEmpty() {
        return TextUtils.isEmpty(phoneEdt.getText().toString().trim());
    }

    /**
     * Carries the fragment and the time the request was sent; both outcomes are re-posted to the
     * main thread before they touch views.
     */
    class SendCodeCallback implements ResultCallback<Integer> {
        final BindPhoneFragment fragment;
        final long requestTime;

        SendCodeCallback(BindPhoneFragment fragment, long requestTime) {
            this.fragment = fragment;
            this.requestTime = requestTime;
        }

        @Override
        public void onSuccess(Integer result) {
            ControlCenter.getInstance().runOnMainThread(new StartCountdownTask(this));
        }

        @Override
        public void onFailure(final int code, final String msg, String extra) {
            ControlCenter.getInstance().runOnMainThread(new SendErrorTask(this, msg));
        }

        class SendErrorTask implements Runnable {
            final SendCodeCallback callback;
            final String message;

            SendErrorTask(SendCodeCallback callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public void run() {
                // Re-enables the send button so the user can retry.
                callback.fragment.getcode.setEnabled(true);
                ControlCenter.getInstance().showToastOn(callback.fragment.getActivity(), message);
            }
        }

        class StartCountdownTask implements Runnable {
            final SendCodeCallback callback;

            StartCountdownTask(SendCodeCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // The countdown starts only when this request was sent more than 120 seconds after
                // the start of the previous window. A success inside the window leaves the running
                // timer alone and shows no toast.
                if (requestTime - fragment.old > 120000) {
                    fragment.old = requestTime;
                    fragment.timer = new Timer();
                    // The first tick runs at delay 0, so the label changes at once; after that it
                    // ticks every second on the Timer thread.
                    callback.fragment.timer.schedule(new CountdownTick(this), 0, 1000);

                    ControlCenter.getInstance().showToastOn(callback.fragment.getActivity(), "驗證碼已發送");
                }
            }

            class CountdownTick extends TimerTask {

                final StartCountdownTask task;

                CountdownTick(StartCountdownTask task) {
                    this.task = task;
                }

                @Override
                public void run() {
                    // Only posts a message, and the handler does the view work on its own thread.
                    task.callback.fragment.handler.sendEmptyMessage(task.callback.fragment.countdownWhat);
                }
            }
        }
    }
}
