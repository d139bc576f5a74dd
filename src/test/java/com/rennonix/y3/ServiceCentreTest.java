package com.rennonix.y3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratevio.sdk.inner.activity.ServiceActivity;
import com.bratevio.sdk.inner.fragment.service.ServiceAccountFragment;
import com.bratevio.sdk.inner.ui.uiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class ServiceCentreTest extends AppTestBase {
    private ServiceActivity service;

    private static int id(String name) {
        return uiUtils.getResId(name, "id");
    }

    private void openService() {
        launch();
        game("loginNative", "");
        ShadowDialog.getLatestDialog().findViewById(id("com_bratevio_login_visitor")).performClick();
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                for (String c : jsCalls()) {
                    if (c.startsWith("loginNativeCallBack")) return true;
                }
                return false;
            }
        });
        game("skipServiceCenterNative", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        service = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        idle();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : service.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void explore() {
        openService();
        System.out.println("FRAGS " + service.getSupportFragmentManager().getFragments());
        final ListView acc = (ListView) fragment(ServiceAccountFragment.class).getView().findViewById(id("com_bratevio_service_pro_list"));
        waitFor("acc", new Callable<Boolean>() {
            public Boolean call() {
                return acc.getAdapter().getCount() == 3;
            }
        });
        System.out.println("CHILDREN " + acc.getChildCount());
    }
}
