package com.rennonix.y3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bratevio.sdk.inner.activity.OnlineActivity;
import com.bratevio.sdk.inner.activity.PhotoBrowseActivity;
import com.bratevio.sdk.inner.activity.ProContentActivity;
import com.bratevio.sdk.inner.activity.QAActivity;
import com.bratevio.sdk.inner.activity.ServiceActivity;
import com.bratevio.sdk.inner.adapter.MyImageAdapter;
import com.bratevio.sdk.inner.fragment.service.ProRecordFragment;
import com.bratevio.sdk.inner.fragment.service.SendQuestionFragment;
import com.bratevio.sdk.inner.fragment.service.ServiceAccountFragment;
import com.bratevio.sdk.inner.fragment.service.ServiceCenterFragment;
import com.bratevio.sdk.inner.fragment.service.ServiceQuestionFragment;
import com.bratevio.sdk.inner.fragment.service.ServiceRecordFragment;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class ServiceCentreTest extends AppTestBase {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ServiceActivity centre;

    private static int id(String name) {
        return uiUtils.getResId(name, "id");
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void login() {
        launch();
        game("loginNative", "");
        ShadowDialog.getLatestDialog().findViewById(id("com_bratevio_login_visitor")).performClick();
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return jsCalls().toString().contains("loginNativeCallBack#");
            }
        });
    }

    /** The game opens the service centre; its record list is loaded. */
    private void openCentre() {
        game("skipServiceCenterNative", "");
        centre = Robolectric.buildActivity(ServiceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor("records", new Callable<Boolean>() {
            public Boolean call() {
                return !footer(records()).equals("載入中…");
            }
        });
    }

    private <T extends Fragment> View page(Class<T> type) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    private ListView records() {
        return (ListView) page(ProRecordFragment.class).findViewById(id("com_bratevio_record_list"));
    }

    private static String footer(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return ((TextView) a.getView(a.getCount() - 1, null, list)).getText().toString();
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(View v, String id) {
        return ((TextView) v.findViewById(id(id))).getText().toString();
    }

    private String qid(String title) {
        for (Map<String, String> q : server.questions.values()) {
            if (q.get("title").equals(title)) return q.get("id");
        }
        return null;
    }

    /** Taps the grid's add tile and, as the picker would, hands back n pictures through the listener it was given. */
    private void pick(Activity host, RecyclerView grid, int n) throws Exception {
        grid.getChildAt(grid.getChildCount() - 1).findViewById(id("com_bratevio_fiv")).performClick();
        assertEquals(PictureSelectorActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        List<LocalMedia> picked = new ArrayList<LocalMedia>();
        for (int i = 0; i < n; i++) {
            File f = tmp.newFile();
            Files.write(f.toPath(), PNG);
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setMimeType("image/png");
            picked.add(m);
        }
        PictureSelectionConfig.listener.onResult(picked);
        idle();
        assertEquals(Math.min(n + 1, 3), grid.getChildCount());
    }

    /** Fills in and sends a question on the send page; returns its id once the server has it. */
    private String ask(final String title, String desc, int pictures) throws Exception {
        page(ServiceCenterFragment.class).findViewById(id("com_bratevio_service_center_send")).performClick();
        View form = page(SendQuestionFragment.class);
        if (pictures > 0) {
            pick(centre, (RecyclerView) form.findViewById(id("com_bratevio_sdk_service_send_rcy")), pictures);
        }
        ((EditText) form.findViewById(id("com_bratevio_sdk_service_send_ed_title"))).setText(title);
        ((EditText) form.findViewById(id("com_bratevio_sdk_service_send_ed_content"))).setText(desc);
        form.findViewById(id("com_bratevio_sdk_service_send")).performClick();
        waitFor("question sent", new Callable<Boolean>() {
            public Boolean call() {
                return qid(title) != null && "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return qid(title);
    }

    private void waitForHead(final String title, final String statusIcon) {
        waitFor("record list head " + title, new Callable<Boolean>() {
            public Boolean call() {
                View row = records().getChildAt(0);
                return row != null && text(row, "com_bratevio_record_content").equals(title)
                        && shadowOf(((ImageView) row.findViewById(id("com_bratevio_record_isrecord"))).getDrawable())
                        .getCreatedFromResId() == uiUtils.getResId(statusIcon, "mipmap");
            }
        });
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void faqTabsListTheServersArticlesWhichOpenWithLinksAndImages() throws Exception {
        login();
        openCentre();
        TabLayout tabs = (TabLayout) page(ServiceCenterFragment.class).findViewById(id("com_bratevio_service_center_tab"));
        assertEquals(3, tabs.getTabCount());
        assertEquals("儲值問題", tabs.getTabAt(1).getText().toString());
        Scanner faq = new Scanner(server.getClass().getResourceAsStream("faq.txt"), "UTF-8");
        List<String> expected = new ArrayList<String>();
        while (faq.hasNextLine()) {
            String line = faq.nextLine();
            if (!line.startsWith("#")) expected.add(line.split("\\|")[0] + ":" + line.split("\\|")[2]);
        }
        final List<String> shown = new ArrayList<String>();
        String[] tabNames = {"account", "recharge", "game"};
        Class<?>[] lists = {ServiceAccountFragment.class, ServiceQuestionFragment.class, ServiceRecordFragment.class};
        for (int t = 0; t < 3; t++) {
            final ListView list = (ListView) page(lists[t].asSubclass(Fragment.class)).findViewById(id("com_bratevio_service_pro_list"));
            waitFor("faq list " + t, new Callable<Boolean>() {
                public Boolean call() {
                    return list.getChildCount() == 3;
                }
            });
            for (int i = 0; i < 3; i++) shown.add(tabNames[t] + ":" + text(list.getChildAt(i), "com_bratevio_pro_title"));
        }
        assertEquals(expected, shown);

        // An article with a picture, then one with a link.
        ListView account = (ListView) page(ServiceAccountFragment.class).findViewById(id("com_bratevio_service_pro_list"));
        account.getChildAt(1).findViewById(id("com_bratevio_pro_title")).performClick();
        QAActivity qa = start(QAActivity.class, shadowOf(centre).getNextStartedActivity());
        final TextView content = (TextView) qa.findViewById(id("com_bratevio_sdk_service_qa_content"));
        waitFor("picture from the server", new Callable<Boolean>() {
            public Boolean call() {
                ImageSpan[] img = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
                return img.length == 1 && img[0].getDrawable().getBounds().width() == 24;
            }
        });
        assertEquals("如何綁定手機？", text(qa.getWindow().getDecorView(), "com_bratevio_sdk_service_qa_title"));
        assertTrue(content.getText().toString().startsWith("在會員中心點選「綁定手機」"));

        account.getChildAt(2).findViewById(id("com_bratevio_pro_title")).performClick();
        qa = start(QAActivity.class, shadowOf(centre).getNextStartedActivity());
        final TextView linked = (TextView) qa.findViewById(id("com_bratevio_sdk_service_qa_content"));
        waitFor("article", new Callable<Boolean>() {
            public Boolean call() {
                return linked.getText().toString().contains("線上客服");
            }
        });
        ClickableSpan[] links = ((Spanned) linked.getText()).getSpans(0, linked.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(linked);
        Intent view = shadowOf(qa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "index.php?r=sdk/online", view.getDataString());

        // The online-service button shows the server's online page.
        page(ServiceCenterFragment.class).findViewById(id("com_bratevio_service_center_kefu")).performClick();
        OnlineActivity online = start(OnlineActivity.class, shadowOf(centre).getNextStartedActivity());
        assertEquals(server.baseUrl() + "index.php?r=sdk/online",
                shadowOf((android.webkit.WebView) online.findViewById(id("com_bratevio_service_online_web"))).getLastLoadedUrl());
    }

    @Test
    public void questionWithTwoPicturesIsSentAndHeadsTheRecordList() throws Exception {
        login();
        openCentre();
        page(ServiceCenterFragment.class).findViewById(id("com_bratevio_service_center_send")).performClick();
        assertEquals("提交問題", text(centre.getWindow().getDecorView(), "com_bratevio_service_title"));
        View form = page(SendQuestionFragment.class);
        int before = server.questions.size();
        form.findViewById(id("com_bratevio_sdk_service_send")).performClick();
        idle();
        assertEquals("請輸入問題標題！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(id("com_bratevio_sdk_service_send_ed_title"))).setText("儲值未到帳");
        form.findViewById(id("com_bratevio_sdk_service_send")).performClick();
        idle();
        assertEquals("請描述您的問題！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.questions.size());

        form.findViewById(id("com_bratevio_sdk_service_send_pay")).performClick();
        String qid = ask("儲值未到帳", "付款後沒有收到鑽石", 2);
        Map<String, String> q = server.questions.get(qid);
        assertEquals("pointQA", q.get("type"));
        assertEquals("付款後沒有收到鑽石", q.get("content"));
        assertArrayEquals(PNG, server.uploads.get(q.get("pic").substring(q.get("pic").lastIndexOf('/') + 1)));
        assertTrue(q.get("pic2").startsWith(server.baseUrl() + "upload/"));
        assertEquals("", q.get("pic3"));

        idleFor(1000);
        assertEquals("問題記錄", text(centre.getWindow().getDecorView(), "com_bratevio_service_title"));
        waitForHead("儲值未到帳", "com_bratevio_sdk_service_list_states1");
    }

    @Test
    public void moreThanTenQuestionsLoadPageByPage() throws Exception {
        login();
        openCentre();
        for (int i = 0; i < 11; i++) ask("分頁問題" + i, "內容" + i, 0);
        openCentre();
        final ListView list = records();
        int mine = 0;
        String uid = ((String) server.questions.get(qid("分頁問題0")).get("uid"));
        for (Map<String, String> q : server.questions.values()) if (q.get("uid").equals(uid)) mine++;
        assertEquals(10, rows(list));
        assertEquals("分頁問題10", text(list.getChildAt(0), "com_bratevio_record_content"));
        final int total = mine;
        // Scrolled to the end, the list asks for the next page.
        page(ServiceCenterFragment.class).findViewById(id("com_bratevio_service_center_jilu")).performClick();
        idle();
        list.setSelection(rows(list));
        idle();
        System.out.println("DBG3 " + list.isLayoutRequested() + " " + list.getFirstVisiblePosition() + " h=" + list.getHeight() + " shown=" + list.isShown());
        idleFor(100);
        System.out.println("DBG3 " + list.isLayoutRequested() + " " + list.getFirstVisiblePosition() + " h=" + list.getHeight());
        System.out.println("DBG total=" + total + " last=" + list.getLastVisiblePosition() + " count=" + list.getCount() + " footer=" + footer(list));
        getScrollListener(list).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", new Callable<Boolean>() {
            public Boolean call() {
                System.out.println("DBG rows=" + rows(list) + " footer=" + footer(list));
                return rows(list) == total && footer(list).equals("無更多提交問題");
            }
        });
    }

    private static android.widget.AbsListView.OnScrollListener getScrollListener(ListView list) {
        return (android.widget.AbsListView.OnScrollListener) getField(android.widget.AbsListView.class, list, "mOnScrollListener");
    }

    @Test
    public void openingAQuestionMarksItReadTakesAPictureReplyAndCloses() throws Exception {
        login();
        openCentre();
        final String qid = ask("無法登入", "登入時一直轉圈", 0);
        server.addStaffReply(qid, "請提供<b>截圖</b>");
        openCentre();
        waitForHead("無法登入", "com_bratevio_sdk_service_list_states2");
        View row = records().getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(id("com_bratevio_record_unread")).getVisibility());
        row.findViewById(id("com_bratevio_record_rl")).performClick();
        final ProContentActivity thread = start(ProContentActivity.class, shadowOf(centre).getNextStartedActivity());
        final ListView replies = (ListView) thread.findViewById(id("com_bratevio_sdk_service_procontent_list"));
        waitFor("thread and read mark", new Callable<Boolean>() {
            public Boolean call() {
                System.out.println("DBG2 " + replies.getChildCount() + " " + replies.getAdapter().getCount() + " " + replies.getHeight() + " " + server.questions.get(qid).get("isread"));
                return replies.getChildCount() == 2 && "0".equals(server.questions.get(qid).get("isread"));
            }
        });
        assertEquals("無法登入", text(thread.getWindow().getDecorView(), "com_bratevio_sdk_service_procontent_title"));
        assertEquals("請提供截圖", text(replies.getChildAt(1), "reply_content_right"));

        pick(thread, (RecyclerView) thread.findViewById(id("com_bratevio_sdk_service_procontent_rcy")), 1);
        ((EditText) thread.findViewById(id("com_bratevio_sdk_service_procontent_ed_content"))).setText("截圖如附");
        thread.findViewById(id("com_bratevio_sdk_service_procontent_send")).performClick();
        waitFor("reply in thread", new Callable<Boolean>() {
            public Boolean call() {
                View last = replies.getChildAt(2 - replies.getFirstVisiblePosition());
                return last != null && text(last, "reply_custom_left").equals("截圖如附")
                        && ((RecyclerView) last.findViewById(id("reply_custom_rcy_left"))).getChildCount() == 1;
            }
        });
        assertTrue(server.replies.get(qid).get(1).get("pic").startsWith(server.baseUrl() + "upload/"));

        thread.findViewById(id("com_bratevio_sdk_service_procontent_state")).performClick();
        waitFor("closed", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(server.questions.get(qid).get("status"))
                        && thread.findViewById(id("com_bratevio_sdk_service_procontent_ll")).getVisibility() == View.GONE;
            }
        });
        thread.findViewById(id("com_bratevio_service_procontent_back")).performClick();
        assertTrue(thread.isFinishing());
        waitForHead("無法登入", "com_bratevio_sdk_service_list_states3");
        assertEquals(View.GONE, records().getChildAt(0).findViewById(id("com_bratevio_record_unread")).getVisibility());
    }

    /** A touch on the photo: held for holdMs, then released. */
    private static void touch(View v, long holdMs) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(holdMs);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(500);
    }

    @Test
    public void aPictureInTheThreadOpensTheBrowserWhereTapClosesAndLongPressOffersSave() throws Exception {
        login();
        openCentre();
        String qid = ask("畫面異常", "見附圖", 2);
        waitForHead("畫面異常", "com_bratevio_sdk_service_list_states1");
        records().getChildAt(0).findViewById(id("com_bratevio_record_rl")).performClick();
        ProContentActivity thread = start(ProContentActivity.class, shadowOf(centre).getNextStartedActivity());
        final ListView replies = (ListView) thread.findViewById(id("com_bratevio_sdk_service_procontent_list"));
        waitFor("thread pictures", new Callable<Boolean>() {
            public Boolean call() {
                View first = replies.getChildAt(0);
                return first != null && ((RecyclerView) first.findViewById(id("reply_custom_rcy_left"))).getChildCount() == 2;
            }
        });
        ((RecyclerView) replies.getChildAt(0).findViewById(id("reply_custom_rcy_left"))).getChildAt(1).performClick();
        Intent intent = shadowOf(thread).getNextStartedActivity();
        Map<String, String> q = server.questions.get(qid);
        List<String> both = new ArrayList<String>();
        both.add(q.get("pic"));
        both.add(q.get("pic2"));
        assertEquals(both, intent.getStringArrayListExtra("images"));
        assertEquals(1, intent.getIntExtra("clickedIndex", -1));

        final PhotoBrowseActivity browse = start(PhotoBrowseActivity.class, intent);
        ViewPager pager = (ViewPager) browse.findViewById(id("com_bratevio_photo_pager"));
        assertEquals(1, pager.getCurrentItem());
        final ImageView photo = (ImageView) pager.getChildAt(0);
        waitFor("photo loaded", new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        touch(photo, 1000);
        PopupWindow popup = (PopupWindow) getField(MyImageAdapter.class, pager.getAdapter(), "popupWindow");
        assertTrue(popup.isShowing());
        assertEquals("保存圖片", text(popup.getContentView(), "com_bratevio_image_save_pic"));
        popup.dismiss();
        touch(photo, 50);
        assertTrue(browse.isFinishing());
    }
}
