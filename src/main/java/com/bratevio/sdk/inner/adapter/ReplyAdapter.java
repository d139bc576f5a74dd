/*
 * Renders a conversation of questions and replies as list rows of two kinds, chosen by each item's
 * auid. "0" uses the left layout with plain-text content, and "1" uses the right layout with
 * content rendered from HTML. Each row shows a name, a time and the content, plus a grid of up to
 * three pictures built from the item's non-empty picture paths. Tapping a picture opens a photo
 * browser with that row's picture list and the tapped index.
 */
package com.bratevio.sdk.inner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratevio.sdk.inner.activity.PhotoBrowseActivity;
import com.bratevio.sdk.inner.base.CustomResult;
import com.bratevio.sdk.inner.fragment.FullyGridLayoutManager;
import com.bratevio.sdk.inner.fragment.GridSpacingItemDecoration;
import com.bratevio.sdk.inner.log.LogUtil;
import com.bratevio.sdk.inner.ui.uiUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    /**
     * Used to build each picture grid's layout manager and adapter, and to start the photo
     * browser.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private List<CustomResult> replies = new ArrayList<>();

    public ReplyAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setReplies(List<CustomResult> replies) {
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return replies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two row kinds; the list view recycles views only within one kind, so a recycled row matches
     * the kind of the position being drawn.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Parses auid as the view type, so it must be a decimal integer, and BaseAdapter needs it to
     * be 0 or 1 to stay below the type count; a non-numeric auid throws NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(replies.get(position).getAuid());
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only the holder for this row's kind gets a value; the other stays null.
        ReplyLeftHolder leftHolder = null;
        ReplyRightHolder rightHolder = null;
        int type = getItemViewType(position);
        LogUtil.e("type:" + type);
        if (view == null) {
            if (type == 0) {//提问，左侧气泡
                leftHolder = new ReplyLeftHolder();
                view = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_reply_item_one", "layout"), viewGroup, false);
                leftHolder.title = view.findViewById(uiUtils.getResId("reply_acc_left", "id"));
                leftHolder.time = view.findViewById(uiUtils.getResId("replyTimeCustom_left", "id"));
                leftHolder.content = view.findViewById(uiUtils.getResId("reply_custom_left", "id"));
                leftHolder.list = view.findViewById(uiUtils.getResId("reply_custom_rcy_left", "id"));
                view.setTag(leftHolder);
            } else if (type == 1) {//客服回复，右侧气泡
                rightHolder = new ReplyRightHolder();
                view = inflater.inflate(uiUtils.getResId("com_bratevio_sdk_service_reply_item_two", "layout"), viewGroup, false);
                rightHolder.title = view.findViewById(uiUtils.getResId("reply_kefu_right", "id"));
                rightHolder.time = view.findViewById(uiUtils.getResId("replyTimeCustom_right", "id"));
                rightHolder.content = view.findViewById(uiUtils.getResId("reply_content_right", "id"));
                rightHolder.list = view.findViewById(uiUtils.getResId("reply_custom_rcy_right", "id"));
                view.setTag(rightHolder);

            }
        } else {
            // The recycled view carries the holder made for the same kind, so the cast matches the
            // type.
            if (type == 0) {
                leftHolder = (ReplyLeftHolder) view.getTag();
            } else if (type == 1) {
                rightHolder = (ReplyRightHolder) view.getTag();
            }
        }
        final CustomResult result = replies.get(position);
        if (replies.get(position).getAuid().equals("0")) {
            leftHolder.title.setText(result.getName());
            leftHolder.time.setText("提問時間：" + result.getCtime());
            leftHolder.content.setText(result.getContent());

            // Collects up to three picture paths in field order, skipping null or empty ones; for
            // example, pic empty, pic2 "a" and pic3 "b" give pics ["a", "b"].
            String path1 = result.getPic();
            String path2 = result.getPic2();
            String path3 = result.getPic3();
            final ArrayList<String> pics = new ArrayList<>();
            if (!TextUtils.isEmpty(path1)) pics.add(path1);
            if (!TextUtils.isEmpty(path2)) pics.add(path2);
            if (!TextUtils.isEmpty(path3)) pics.add(path3);

            // With no pictures the grid is hidden and binding stops here; hiding it also clears a
            // grid left visible by a recycled row.
            if (pics.size() > 0) {
                leftHolder.list.setVisibility(View.VISIBLE);
            } else {
                leftHolder.list.setVisibility(View.GONE);
                return view;
            }

            //相片列表
            FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(activity, pics.size(), RecyclerView.VERTICAL, false);
            // The layout manager is rebuilt on each bind with the picture count, because that
            // count varies from row to row.
            leftHolder.list.setLayoutManager(layoutManager);
            LeftPicAdapter picAdapter = new LeftPicAdapter(activity);

            picAdapter.setPaths(pics);

            // RecyclerView keeps every decoration added to it, so the old one is removed first;
            // without this, a recycled row would gain one more spacing decoration each time it is
            // bound.
            if (leftHolder.list.getItemDecorationCount() > 0)
                leftHolder.list.removeItemDecorationAt(0);
            leftHolder.list.addItemDecoration(new GridSpacingItemDecoration(3, 16, false));
            leftHolder.list.setAdapter(picAdapter);
            // The handler closes over this bind's pics list, so taps open exactly the pictures
            // shown in this row.
            picAdapter.setOnItemClickListener(new LeftPicAdapter.LeftPicClickListener() {
                @Override
                public void onItemClick(int picIndex, View v) {
                    // picIndex indexes pics, not the pic/pic2/pic3 fields.
                    if (pics != null && pics.size() > 0) {
                        openPhotoBrowser(picIndex, pics);
                    }
                }
            });
        } else {
            rightHolder.title.setText(result.getName());
            rightHolder.time.setText("回應時間：" + result.getCtime());
            // Reply content is parsed as HTML, unlike the question text on the left, which is set
            // as plain text.
            rightHolder.content.setText(Html.fromHtml(result.getContent()));

            String path1 = result.getPic();
            String path2 = result.getPic2();
            String path3 = result.getPic3();
            final ArrayList<String> pics = new ArrayList<>();
            if (!TextUtils.isEmpty(path1)) pics.add(path1);
            if (!TextUtils.isEmpty(path2)) pics.add(path2);
            if (!TextUtils.isEmpty(path3)) pics.add(path3);

            // Same empty-list handling as the left row: hide the grid and return early.
            if (pics.size() > 0) {
                rightHolder.list.setVisibility(View.VISIBLE);
            } else {
                rightHolder.list.setVisibility(View.GONE);
                return view;
            }

            //相片列表
            FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(activity, pics.size(), RecyclerView.VERTICAL, false);
            rightHolder.list.setLayoutManager(layoutManager);
            // Reuses the left picture adapter and the same grid setup, including removal of the
            // previous decoration before a new one is added.
            LeftPicAdapter picAdapter = new LeftPicAdapter(activity);
            picAdapter.setPaths(pics);
            if (rightHolder.list.getItemDecorationCount() > 0)
                rightHolder.list.removeItemDecorationAt(0);
            rightHolder.list.addItemDecoration(new GridSpacingItemDecoration(3, 16, false));
            rightHolder.list.setAdapter(picAdapter);
            picAdapter.setOnItemClickListener(new LeftPicAdapter.LeftPicClickListener() {
                @Override
                public void onItemClick(int picIndex, View v) {
                    if (pics != null && pics.size() > 0) {
                        openPhotoBrowser(picIndex, pics);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Sends the row's picture paths under "images" and the tapped index into that list under
     * "clickedIndex", then starts the browser from the hosting activity.
     */
    private void openPhotoBrowser(int position, ArrayList<String> pics) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("images", pics);
        intent.putExtra("clickedIndex", position);
        intent.setClass(activity, PhotoBrowseActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Views of a left-side question row, created once per inflated row and kept in its tag.
     */
    class ReplyLeftHolder {
        TextView title;
        TextView time;
        TextView content;
        RecyclerView list;
    }

    class ReplyRightHolder {
        TextView title;
        TextView time;
        TextView content;
        RecyclerView list;
    }

}
