package app.browse;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.TestHost;
import app.stub.ApiServer;

import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.utils.AppState;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browsing tests' host: the server, the main screen, its lists, taps and the search box. */
@RunWith(RobolectricTestRunner.class)
public abstract class Browse {
    ApiServer server;
    MainActivity main;

    @Before
    public void up() throws Exception {
        server = TestHost.server();
        AppState.playList.clear();
        AppState.playListType = "";
        AppState.searchQuery = "";
    }

    @After
    public void down() {
        server.refuse = false;
        AppState.baseUrl = server.url();
    }

    void startMain() throws Exception {
        main = TestHost.start(MainActivity.class, new Intent());
        TestHost.waitFor(() -> top().getClass().getSimpleName().equals("HomeFragment"));
    }

    void drawer(int item) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
    }

    /** Taps the dashboard's bottom-bar tab of that name. */
    void tab(int name) throws Exception {
        android.view.ViewGroup bar = main.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (TestHost.texts(v).contains(main.getString(name))) v.performClick();
        }
        TestHost.waitFor(() -> true);
    }

    /** The view of the fragment added last. */
    View top() {
        List<androidx.fragment.app.Fragment> all = main.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1).getView();
    }

    /** The list once it shows n rows, after scrolling to its end for more pages. */
    static RecyclerView rows(Activity a, View root, int id, int n) throws Exception {
        RecyclerView[] rv = new RecyclerView[1];
        assertTrue("rows " + n, TestHost.waitFor(() -> {
            rv[0] = (root == null ? a.getWindow().getDecorView() : root).findViewById(id);
            if (rv[0] == null || rv[0].getAdapter() == null) return false;
            rv[0].scrollBy(0, 9000);
            return rv[0].getAdapter().getItemCount() == n && rv[0].isShown();
        }));
        rv[0].scrollToPosition(0);
        TestHost.waitFor(() -> true);
        return rv[0];
    }

    /** The names of the data file's items of a kind, in its order, from..to. */
    List<String> names(String kind, String key, int from, int to) throws Exception {
        JSONArray items = server.data.getJSONArray(kind);
        List<String> out = new ArrayList<>();
        for (int i = from; i < to; i++) out.add(items.getJSONObject(i).getString(key));
        return out;
    }

    static void tap(View list, int position) throws Exception {
        RecyclerView rv = (RecyclerView) list;
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.waitFor(() -> true);
    }

    /** Types into the toolbar's search box (opened first); submit as the keyboard's search key. */
    void search(String text, boolean submit) throws Exception {
        TestHost.waitFor(() -> true);
        Toolbar bar = main.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.menu_search).expandActionView();
        ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, submit);
        TestHost.waitFor(() -> true);
    }

    /** Takes the network away; the returned Runnable gives it back. */
    static Runnable offline(Activity a) {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(on);
    }

    /** The texts of the error view under root once it shows, and clicks its retry button. */
    static List<String> errorThenRetry(View root, Runnable fix) throws Exception {
        assertTrue(TestHost.waitFor(() -> root.findViewById(R.id.btn_empty_try) != null
                && root.findViewById(R.id.btn_empty_try).isShown()));
        List<String> shown = TestHost.texts(root.findViewById(R.id.fl_empty));
        fix.run();
        root.findViewById(R.id.btn_empty_try).performClick();
        return shown;
    }

    static String dialogTexts() {
        return ShadowDialog.getLatestDialog() == null ? ""
                : TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }
}
