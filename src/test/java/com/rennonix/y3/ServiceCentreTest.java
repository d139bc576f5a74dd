/*
 * Exercises the service centre activity end to end: FAQ tabs filled from the server's faq.txt,
 * sending questions with pictures, the paged record list, a question thread with staff replies,
 * read marks and closing, the picture browser, and requests that finish after the activity is
 * destroyed. Views are found by resource name under an activity, a dialog or a view through v(),
 * and fragments by walking nested child fragment managers. The picture picker never runs: pick()
 * writes the PNG bytes to temporary files and hands them to PictureSelectionConfig.listener.
 * openCentre keeps the current ServiceActivity and its controller in centre and centreController,
 * which the page helpers read.
 */
package com.rennonix.y3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bratevio.sdk.inner.activity.*;
import com.bratevio.sdk.inner.adapter.MyImageAdapter;
import com.bratevio.sdk.inner.fragment.service.*;
import com.bratevio.sdk.inner.ui.uiUtils;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

public class ServiceCentreTest extends AppTestBase {
    /**
     * Bytes written into every picked file and compared with what the server stores for an upload.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /**
     * A per-test folder for the picked files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<ServiceActivity> centreController;
    private ServiceActivity centre;

    private static int id(String name) {
        return uiUtils.getResId(name, "id");
    }

    /** The view of that id under a view, an activity or a dialog. */
    private static View v(Object root, String id) {
        // An activity or dialog is searched from its window's decor view; any other root must
        // already be a View, or the cast fails.
        View r = root instanceof Activity ? ((Activity) root).getWindow().getDecorView()
                : root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
        return r.findViewById(id(id));
    }

    private static void click(Object root, String id) {
        v(root, id).performClick();
    }

    private static void type(Object root, String id, String text) {
        ((EditText) v(root, id)).setText(text);
    }

    private static String text(Object root, String id) {
        return ((TextView) v(root, id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A ListView holds children only for visible rows, so the adapter position is shifted by
        // the first visible one; an out-of-range position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String footer(ListView list) {
        // The list's adapter is a HeaderViewListAdapter; its last position is the footer, a
        // TextView holding the loading, error or end message.
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return ((TextView) a.getView(a.getCount() - 1, null, list)).getText().toString();
    }

    private static int rows(ListView list) {
        // Counts only the wrapped adapter's rows, leaving the footer out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void idleFor(long ms) {
        // Advances the main looper clock by milliseconds, running the posts that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets this class, then builds and sets up the activity it
        // starts.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launch, visitor login, then the game opens the service centre. */
    private void openCentre(boolean login) {
        // With login false the earlier session is reused, as when the centre is opened a second
        // time.
        if (login) {
            loginAsVisitor();
        }
        game("skipServiceCenterNative", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), intent.getComponent().getClassName());
        centreController = Robolectric.buildActivity(ServiceActivity.class, intent).setup();
        centre = centreController.get();
        // The record page asks for the user's questions as the centre opens; its footer holds 載入中…
        // until that reply is shown.
        waitFor("records", new Callable<Boolean>() {
            public Boolean call() {
                return !footer(records()).equals("載入中…");
            }
        });
    }

    /** The fragment of that type in the centre, the FAQ tabs being nested in the home page's. */
    private Fragment fragment(Class<?> type) {
        // The search is breadth-first: each fragment's children are appended while the list is
        // walked by index, so nested tab fragments are reached. If nothing matches, the test fails
        // with the type's name.
        List<Fragment> all = new ArrayList<Fragment>(centre.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) return all.get(i);
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError(type.getSimpleName());
    }

    private View page(Class<?> type) {
        return fragment(type).getView();
    }

    private ListView records() {
        return (ListView) v(page(ProRecordFragment.class), "com_bratevio_record_list");
    }

    private String qid(String title) {
        // Returns the id of the first question whose title matches, or null if none does.
        for (Map<String, String> q : server.questions.values()) {
            if (q.get("title").equals(title)) return q.get("id");
        }
        return null;
    }

    /** Taps the add tile; the picker's result comes back, as the host gives it, to the listener it was given. */
    private void pick(Activity host, RecyclerView grid, int n) throws Exception {
        // The add tile is the grid's last child; tapping it must start PictureSelectorActivity.
        click(grid.getChildAt(grid.getChildCount() - 1), "com_bratevio_fiv");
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
        // The picked list goes straight to the static result listener; n = 2 gives a grid of two
        // pictures plus the add tile, 3 children.
        PictureSelectionConfig.listener.onResult(picked);
        idle();
        assertEquals(n + 1, grid.getChildCount());
    }

    private String ask(final String title, String desc, int pictures) throws Exception {
        // Opens the form from the home page, attaches pictures when asked, fills in the title and
        // description and sends. It returns the new question's id once the server holds it and the
        // success toast shows.
        click(page(ServiceCenterFragment.class), "com_bratevio_service_center_send");
        View form = page(SendQuestionFragment.class);
        if (pictures > 0) pick(centre, (RecyclerView) v(form, "com_bratevio_sdk_service_send_rcy"), pictures);
        type(form, "com_bratevio_sdk_service_send_ed_title", title);
        type(form, "com_bratevio_sdk_service_send_ed_content", desc);
        ShadowToast.reset(); // an earlier question's "提交成功" must not pass for this one's
        click(form, "com_bratevio_sdk_service_send");
        waitFor("question sent", new Callable<Boolean>() {
            public Boolean call() {
                return qid(title) != null && "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return qid(title);
    }

    /** Waits until the record list's first row is this question with this state icon. */
    private View head(final String title, final String icon) {
        waitFor("record list head " + title, new Callable<Boolean>() {
            public Boolean call() {
                View r = records().getChildAt(0);
                // While the list is empty its first child is the footer, which has no record views.
                return r != null && v(r, "com_bratevio_record_content") != null
                        && text(r, "com_bratevio_record_content").equals(title)
                        && shadowOf(((ImageView) v(r, "com_bratevio_record_isrecord")).getDrawable())
                        .getCreatedFromResId() == uiUtils.getResId(icon, "mipmap");
            }
        });
        return records().getChildAt(0);
    }

    @Test
    public void faqTabsListTheServersArticlesThatOpenWithLinksAndImages() throws Exception {
        openCentre(true);
        View home = page(ServiceCenterFragment.class);
        assertEquals(3, ((TabLayout) v(home, "com_bratevio_service_center_tab")).getTabCount());
        List<String> expected = new ArrayList<String>();
        // faq.txt lines are split on '|'; lines starting with '#' are skipped and the third field
        // is the title, so expected follows the file order across the three tabs.
        Scanner faq = new Scanner(server.getClass().getResourceAsStream("faq.txt"), "UTF-8");
        while (faq.hasNextLine()) {
            String[] f = faq.nextLine().split("\\|");
            if (!f[0].startsWith("#")) expected.add(f[2]);
        }
        List<String> shown = new ArrayList<String>();
        ListView[] lists = new ListView[3];
        Class<?>[] tabs = {ServiceAccountFragment.class, ServiceQuestionFragment.class, ServiceRecordFragment.class};
        for (int t = 0; t < 3; t++) {
            final ListView list = lists[t] = (ListView) v(page(tabs[t]), "com_bratevio_service_pro_list");
            waitFor("faq list " + t, new Callable<Boolean>() {
                public Boolean call() {
                    // Each tab shows three articles, so the nine titles collected must equal the
                    // lines kept from faq.txt.
                    return list.getChildCount() == 3;
                }
            });
            for (int i = 0; i < 3; i++) shown.add(text(list.getChildAt(i), "com_bratevio_pro_title"));
        }
        assertEquals(expected, shown);

        // The second article of the first tab opens QAActivity, which fetches its text and picture
        // from the server.
        click(lists[0].getChildAt(1), "com_bratevio_pro_title");
        QAActivity qa = start(QAActivity.class, shadowOf(centre).getNextStartedActivity());
        final TextView content = (TextView) v(qa, "com_bratevio_sdk_service_qa_content");
        waitFor("picture fetched from the server", new Callable<Boolean>() {
            public Boolean call() {
                // Until the article arrives the view holds its empty String, not a Spanned.
                if (!(content.getText() instanceof Spanned)) return false;
                ImageSpan[] img = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
                // Done once the single ImageSpan's drawable has been loaded and sized 24 wide.
                return img.length == 1 && img[0].getDrawable().getBounds().width() == 24;
            }
        });
        assertEquals(expected.get(1), text(qa, "com_bratevio_sdk_service_qa_title"));
        assertTrue(content.getText().toString().startsWith("在會員中心點選「綁定手機」"));

        // The third article holds one link; clicking it starts an ACTION_VIEW intent for the
        // online page.
        click(lists[0].getChildAt(2), "com_bratevio_pro_title");
        qa = start(QAActivity.class, shadowOf(centre).getNextStartedActivity());
        final TextView linked = (TextView) v(qa, "com_bratevio_sdk_service_qa_content");
        waitFor("article", new Callable<Boolean>() {
            public Boolean call() {
                return linked.getText().toString().contains("線上客服");
            }
        });
        ClickableSpan[] links = ((Spanned) linked.getText()).getSpans(0, linked.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(linked);
        Intent view = shadowOf(qa).getNextStartedActivity();
        String onlinePage = server.baseUrl() + "index.php?r=sdk/online";
        assertEquals(Intent.ACTION_VIEW + " " + onlinePage, view.getAction() + " " + view.getDataString());

        // The home page's kefu button opens OnlineActivity on the same page URL.
        click(home, "com_bratevio_service_center_kefu");
        OnlineActivity online = start(OnlineActivity.class, shadowOf(centre).getNextStartedActivity());
        assertEquals(onlinePage, shadowOf((WebView) v(online, "com_bratevio_service_online_web")).getLastLoadedUrl());
    }

    @Test
    public void questionWithTwoPicturesIsSentAndHeadsTheRecordList() throws Exception {
        openCentre(true);
        click(page(ServiceCenterFragment.class), "com_bratevio_service_center_send");
        assertEquals("提交問題", text(centre, "com_bratevio_service_title"));
        View form = page(SendQuestionFragment.class);
        int before = server.questions.size();
        // An empty title is refused by a toast; the next send has a title but no description.
        click(form, "com_bratevio_sdk_service_send");
        idle();
        assertEquals("請輸入問題標題！", ShadowToast.getTextOfLatestToast());
        type(form, "com_bratevio_sdk_service_send_ed_title", "儲值未到帳");
        click(form, "com_bratevio_sdk_service_send");
        idle();
        assertEquals("請描述您的問題！", ShadowToast.getTextOfLatestToast());
        // Neither refused send stored a question.
        assertEquals(before, server.questions.size());

        // This choice makes the question's type pointQA, as checked below.
        click(form, "com_bratevio_sdk_service_send_pay");
        Map<String, String> q = server.questions.get(ask("儲值未到帳", "付款後沒有收到鑽石", 2));
        assertEquals("pointQA 付款後沒有收到鑽石", q.get("type") + " " + q.get("content"));
        // The last path segment of pic is the server's upload key; the bytes stored under it equal
        // PNG.
        assertArrayEquals(PNG, server.uploads.get(q.get("pic").substring(q.get("pic").lastIndexOf('/') + 1)));
        assertTrue(q.get("pic2").startsWith(server.baseUrl() + "upload/"));
        // Two pictures fill pic and pic2 and leave pic3 empty.
        assertEquals("", q.get("pic3"));

        // After 1000 ms the centre has switched to the record page, where the new question heads
        // the list with the states1 icon.
        idleFor(1000);
        assertEquals("問題記錄", text(centre, "com_bratevio_service_title"));
        head("儲值未到帳", "com_bratevio_sdk_service_list_states1");
    }

    @Test
    public void moreThanTenQuestionsLoadPageByPage() throws Exception {
        // A reply without a list shows no rows.
        server.overrides.put("get_quest_my", "{\"code\":200,\"msg\":\"ok\",\"data\":{}}");
        openCentre(true);
        // A data object without a list gives zero rows.
        assertEquals(0, rows(records()));
        server.overrides.clear();
        // Eleven questions are one more than the ten rows the first page shows.
        for (int i = 0; i < 11; i++) ask("分頁問題" + i, "內容" + i, 0);
        openCentre(false);
        click(page(ServiceCenterFragment.class), "com_bratevio_service_center_jilu");
        final ListView list = records();
        // The first page holds ten rows, newest first, so 分頁問題10 is on top and 分頁問題0 is left for
        // the next page.
        assertEquals(10, rows(list));
        assertEquals("分頁問題10", text(list.getChildAt(0), "com_bratevio_record_content"));
        // Scrolled to the end, the list asks for the next page; a failed page is asked for again.
        server.overrides.put("get_quest_my", "{\"code\":0,\"msg\":\"伺服器忙碌\"}");
        // Scrolls to the last row so the list is at its end.
        list.setSelection(rows(list) - 1);
        idle();
        // The scroll listener is taken from AbsListView's private field and called directly with
        // the idle scroll state.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) getField(AbsListView.class, list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("failed page", new Callable<Boolean>() {
            public Boolean call() {
                // The failed page leaves the server's message in the footer.
                return footer(list).equals("伺服器忙碌");
            }
        });
        server.overrides.clear();
        // The same call asks for the page again once the override is gone.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", new Callable<Boolean>() {
            public Boolean call() {
                // With all eleven loaded, the footer shows the end message.
                return rows(list) > 10 && footer(list).equals("無更多提交問題");
            }
        });
        assertEquals("分頁問題0", text(row(list, 10), "com_bratevio_record_content"));
    }

    @Test
    public void openingAQuestionMarksItReadTakesAPictureReplyAndCloses() throws Exception {
        openCentre(true);
        final String qid = ask("無法登入", "登入時一直轉圈", 0);
        // A staff reply with HTML markup; the thread shows it without the tags.
        server.addStaffReply(qid, "請提供<b>截圖</b>");
        openCentre(false);
        // A question with a staff reply shows the states2 icon and the unread mark.
        View r = head("無法登入", "com_bratevio_sdk_service_list_states2");
        assertEquals(View.VISIBLE, v(r, "com_bratevio_record_unread").getVisibility());
        click(r, "com_bratevio_record_rl");
        final ProContentActivity thread = start(ProContentActivity.class, shadowOf(centre).getNextStartedActivity());
        final ListView replies = (ListView) v(thread, "com_bratevio_sdk_service_procontent_list");
        waitFor("thread and read mark", new Callable<Boolean>() {
            public Boolean call() {
                // Row 1 is the staff reply; opening the thread sets isread to "0" on the server.
                return row(replies, 1) != null && "0".equals(server.questions.get(qid).get("isread"));
            }
        });
        assertEquals("無法登入", text(thread, "com_bratevio_sdk_service_procontent_title"));
        assertEquals("請提供截圖", text(row(replies, 1), "reply_content_right"));

        // This time the picker result comes back to the thread.
        pick(thread, (RecyclerView) v(thread, "com_bratevio_sdk_service_procontent_rcy"), 1);
        type(thread, "com_bratevio_sdk_service_procontent_ed_content", "截圖如附");
        click(thread, "com_bratevio_sdk_service_procontent_send");
        // Row 2 is the user's reply, with its text and one picture.
        waitFor("reply in thread", new Callable<Boolean>() {
            public Boolean call() {
                View last = row(replies, 2);
                return last != null && text(last, "reply_custom_left").equals("截圖如附")
                        && ((RecyclerView) v(last, "reply_custom_rcy_left")).getChildCount() == 1;
            }
        });
        // The reply stored second in the thread carries the uploaded picture URL.
        assertTrue(server.replies.get(qid).get(1).get("pic").startsWith(server.baseUrl() + "upload/"));

        // Closing sets status "2" on the server and hides the reply entry layout.
        click(thread, "com_bratevio_sdk_service_procontent_state");
        waitFor("closed", new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(server.questions.get(qid).get("status"))
                        && v(thread, "com_bratevio_sdk_service_procontent_ll").getVisibility() == View.GONE;
            }
        });
        click(thread, "com_bratevio_service_procontent_back");
        assertTrue(thread.isFinishing());
        // Back on the list, the question shows the states3 icon and no unread mark.
        r = head("無法登入", "com_bratevio_sdk_service_list_states3");
        assertEquals(View.GONE, v(r, "com_bratevio_record_unread").getVisibility());
    }

    @Test
    public void leavingBeforeTheRepliesArriveStillEndsTheirWork() throws Exception {
        openCentre(true);
        // Every reply is held back 300 ms, long enough to destroy the centre first.
        server.delayMillis = 300;
        // A question is sent, then the centre closes before the reply.
        click(page(ServiceCenterFragment.class), "com_bratevio_service_center_send");
        View form = page(SendQuestionFragment.class);
        type(form, "com_bratevio_sdk_service_send_ed_title", "離開前送出");
        type(form, "com_bratevio_sdk_service_send_ed_content", "送出後關閉");
        click(form, "com_bratevio_sdk_service_send");
        idle();
        // The loading dialog is up, so the request is still out when the centre goes.
        assertTrue(loading());
        centreController.pause().stop().destroy();
        waitFor("question sent after leaving", new Callable<Boolean>() {
            public Boolean call() {
                // The question is stored and the success toast shows even though the form's
                // activity is gone.
                return !loading() && qid("離開前送出") != null && "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The same, refused by the server.
        openCentre(false);
        // The send reply is replaced by a refusal with a message.
        server.overrides.put("get_quest_send", "{\"code\":0,\"msg\":\"提交過於頻繁\"}");
        click(page(ServiceCenterFragment.class), "com_bratevio_service_center_send");
        form = page(SendQuestionFragment.class);
        type(form, "com_bratevio_sdk_service_send_ed_title", "再次送出");
        type(form, "com_bratevio_sdk_service_send_ed_content", "送出後關閉");
        click(form, "com_bratevio_sdk_service_send");
        idle();
        centreController.pause().stop().destroy();
        waitFor("refusal after leaving", new Callable<Boolean>() {
            public Boolean call() {
                return !loading() && "提交過於頻繁".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The FAQ tabs ask as the centre opens; it closes before their replies.
        server.overrides.clear();
        // Built directly: openCentre would wait on the record footer, and the loading check must
        // run before any reply arrives.
        game("skipServiceCenterNative", "");
        centreController = Robolectric.buildActivity(ServiceActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        centre = centreController.get();
        // The tab fragments are taken before destroy, so their adapters can still be read
        // afterwards.
        final Fragment[] tabs = {fragment(ServiceQuestionFragment.class), fragment(ServiceRecordFragment.class)};
        assertTrue(loading());
        centreController.pause().stop().destroy();
        waitFor("FAQ lists after leaving", new Callable<Boolean>() {
            public Boolean call() {
                // Each FAQ adapter, read by reflection, reaches three articles after the activity
                // is destroyed.
                return !loading() && ((Adapter) getField(ServiceQuestionFragment.class, tabs[0], "adapter")).getCount() == 3
                        && ((Adapter) getField(ServiceRecordFragment.class, tabs[1], "adapter")).getCount() == 3;
            }
        });
    }

    /** A finger on the view, held for holdMs, then lifted. */
    private static void touch(View v, long holdMs) {
        // Down and up carry the same down time at point (5, 5); the idle between them is the hold.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(holdMs);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // 500 ms more lets delayed tap handling run.
        idleFor(500);
    }

    @Test
    public void threadPictureOpensTheBrowserWhereTapClosesAndLongPressOffersSave() throws Exception {
        openCentre(true);
        Map<String, String> q = server.questions.get(ask("畫面異常", "見附圖", 2));
        click(head("畫面異常", "com_bratevio_sdk_service_list_states1"), "com_bratevio_record_rl");
        ProContentActivity thread = start(ProContentActivity.class, shadowOf(centre).getNextStartedActivity());
        final ListView replies = (ListView) v(thread, "com_bratevio_sdk_service_procontent_list");
        waitFor("thread pictures", new Callable<Boolean>() {
            public Boolean call() {
                View first = replies.getChildAt(0);
                // Row 0 is the question itself, with its two pictures.
                return first != null && ((RecyclerView) v(first, "reply_custom_rcy_left")).getChildCount() == 2;
            }
        });
        ((RecyclerView) v(replies.getChildAt(0), "reply_custom_rcy_left")).getChildAt(1).performClick();
        Intent intent = shadowOf(thread).getNextStartedActivity();
        // The intent carries both picture URLs and the tapped index 1.
        assertEquals(Arrays.asList(q.get("pic"), q.get("pic2")), intent.getStringArrayListExtra("images"));
        assertEquals(1, intent.getIntExtra("clickedIndex", -1));

        PhotoBrowseActivity browse = start(PhotoBrowseActivity.class, intent);
        ViewPager pager = (ViewPager) v(browse, "com_bratevio_photo_pager");
        // The pager opens on the tapped picture.
        assertEquals(1, pager.getCurrentItem());
        final ImageView photo = (ImageView) pager.getChildAt(0);
        waitFor("photo loaded", new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        // A 1000 ms hold counts as a long press and shows the save popup.
        touch(photo, 1000);
        PopupWindow popup = (PopupWindow) getField(MyImageAdapter.class, pager.getAdapter(), "popupWindow");
        assertTrue(popup.isShowing());
        // Anchored to the photo view (MyImageAdapter's anchor slip), so it shows over the photo's window.
        assertEquals(photo.getRootView(), ((WeakReference<?>) getField(PopupWindow.class, popup, "mParentRootView")).get());
        assertEquals("保存圖片", text(popup.getContentView(), "com_bratevio_image_save_pic"));
        popup.dismiss();
        // A 50 ms tap after dismissing the popup closes the browser.
        touch(photo, 50);
        assertTrue(browse.isFinishing());
    }
}
