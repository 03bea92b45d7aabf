package app.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.TestHost;
import app.stub.ApiServer;

import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.utils.AppState;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Host for the browsing tests: the server, the main screen, its drawer, tabs, lists and search box. */
@RunWith(RobolectricTestRunner.class)
public abstract class Browse {
    ApiServer server;
    MainActivity main;

    /** Before and after each test: the server answers, AppState's queue and search text are empty. */
    @Before
    @After
    public void reset() throws Exception {
        server = TestHost.server();
        server.refuse = false;
        AppState.playList.clear();
        AppState.playListType = AppState.searchQuery = "";
        AppState.playPosition = 0;
        AppState.isNewList = AppState.isPlayStarted = false;
    }

    /** MainActivity with Home loaded (so the access check is done). */
    void startMain() throws Exception {
        main = TestHost.start(MainActivity.class, new Intent());
        TestHost.waitFor(() -> main.findViewById(R.id.rv_home_songs) != null);
        rows(main.findViewById(R.id.rv_home_songs), 10);
    }

    void drawer(int item) throws Exception {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        TestHost.waitFor(() -> true);
    }

    /** Taps the dashboard's bottom-bar tab named so. */
    void tab(int name) throws Exception {
        ViewGroup bar = main.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (TestHost.texts(bar.getChildAt(i)).contains(main.getString(name))) bar.getChildAt(i).performClick();
        TestHost.waitFor(() -> true);
    }

    /** The list with that id in the screen shown last (the fragment added last, or the activity). */
    RecyclerView list(Activity a, int id) {
        List<Fragment> all = main == null ? null : main.getSupportFragmentManager().getFragments();
        View root = a != main ? a.getWindow().getDecorView() : all.get(all.size() - 1).getView();
        return root.findViewById(id);
    }

    /** Drags the list up until it holds n items and no loading row (paging ended); the rows' texts. */
    static List<String> rows(RecyclerView rv, int n) throws Exception {
        int[] c = new int[2];
        boolean ok = TestHost.waitFor(() -> {
            touch(rv, rv.getHeight() * .9f, rv.getHeight() * .1f);
            c[0] = 0;
            c[1] = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
            for (int i = 0; i < c[1]; i++)
                if (rv.getAdapter().getItemViewType(i) == 0) c[0]++;
            return c[0] == n && c[1] == n && rv.isShown();
        });
        assertTrue(n + " rows, not " + c[0] + " of " + c[1], ok);
        rv.scrollToPosition(0);
        TestHost.waitFor(() -> true);
        return TestHost.texts(rv);
    }

    static void touch(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** A tap in the middle of the row at position of a list beneath the top screen: nothing opens. */
    void tapBeneath(RecyclerView below, int position) {
        View row = below.findViewHolderForAdapterPosition(position).itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // past the double-tap time of an earlier tap
        TestHost.tap(main.getWindow().getDecorView(), at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the toolbar's search box and types text into it, submitting it or not; "a|b" types a, then at once b. */
    void search(String text, boolean submit) throws Exception {
        TestHost.waitFor(() -> true);
        Toolbar bar = main.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.menu_search).expandActionView();
        for (String typed : text.split("\\|"))
            ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(typed, submit);
        TestHost.waitFor(() -> true);
    }

    /** "Screen type id name" of the activity a started last. */
    static String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("type")
                + " " + i.getStringExtra("id") + " " + i.getStringExtra("name");
    }

    /** "Service action source position title size" of the player start and AppState's queue. */
    static String played() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getAction() + " "
                + AppState.playListType + " " + AppState.playPosition + " "
                + AppState.playList.get(AppState.playPosition).getTitle() + " " + AppState.playList.size();
    }
}
