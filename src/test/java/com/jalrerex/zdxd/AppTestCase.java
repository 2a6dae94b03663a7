package com.jalrerex.zdxd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrerex.zdxd.base.BaseApplication;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.utils.MD5;
import com.jalrerex.zdxd.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend replacement, which starts once and is
 * named to the app by the zdxd.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static BackendServer backend;
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    @Before
    public void startBackend() throws Exception {
        synchronized (AppTestCase.class) {
            if (backend == null) {
                backend = new BackendServer(0);
                System.setProperty("zdxd.url", backend.url());
            }
        }
        backend.setDown(false);
        // Public keeps one preferences object for the whole run: start each test logged out.
        SharedPreferencesUtil sp = Public.getSp(BaseApplication.baseApplicationContext);
        sp.remove("userInfo");
        sp.remove("isLogin");
        sp.remove("autoLogin");
        sp.remove("push");
    }

    /** Makes every later call of the app fail, as with no network, or work again. */
    protected static void serverDown(boolean down) {
        backend.setDown(down);
    }

    /** Each address the app has asked of the backend, with its query. */
    protected static java.util.List<String> asked() {
        return backend.asked();
    }

    /** Runs the main looper until the condition holds; Retrofit answers on it. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100; i++) {
            main.idle();
            if (condition.call()) {
                return;
            }
            main.poll(100);
        }
        main.idle();
        assertTrue("timed out", condition.call());
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Callable<Boolean> toastIs(final String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    protected static String hash(String password) {
        return MD5.encodeMD5String(android.util.Base64.encodeToString(password.getBytes(), android.util.Base64.DEFAULT).trim());
    }

    protected static String newAccount() {
        return "user" + ACCOUNTS.incrementAndGet() + "_" + System.nanoTime() % 100000;
    }

    /** Registers a new account and logs in with it, as LoginActivity does. */
    protected static UserInfo loggedIn() throws Exception {
        final String account = newAccount();
        final UserInfo[] user = new UserInfo[1];
        UserManager.getInstance().register(BaseApplication.baseApplicationContext, account, hash("secret"),
                "昵称" + account, account + "@example.com", 1, (ok, info) -> { });
        until(() -> UserManager.getInstance().getUserInfo() != null
                && account.equals(UserManager.getInstance().getUserInfo().getAccount()));
        UserManager.getInstance().login(BaseApplication.baseApplicationContext, account, hash("secret"),
                (ok, info) -> user[0] = ok ? info : null);
        until(() -> user[0] != null);
        return user[0];
    }

    protected static View click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        return view;
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Lays out the list and clicks its data row at that index, past any header rows. */
    protected static void clickRow(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** Data rows of a list that has XListView's header and footer rows. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** XListView's header (refresh) or footer (load more) text, as a user taps it. */
    protected static TextView listEnd(ListView list, boolean header) {
        int position = header ? 0 : list.getAdapter().getCount() - 1;
        return (TextView) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    /** The first view under root that shows exactly this text. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
