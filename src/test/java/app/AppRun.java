package app;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.SplashActivity;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start here (not a test: its name matches no Surefire pattern). Robolectric is the host:
 * it starts the API server replacement, launches SplashActivity, follows it into the main screen,
 * prints what the screen shows and writes a screenshot (target/run.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        System.out.println("API server replacement at " + TestHost.server().url());
        SplashActivity splash = TestHost.start(SplashActivity.class, new Intent());
        Intent next = TestHost.nextStarted(splash);
        System.out.println("splash opened " + next.getComponent().getShortClassName());
        MainActivity main = TestHost.start(MainActivity.class, next);
        TestHost.waitFor(() -> {
            RecyclerView songs = main.findViewById(R.id.rv_home_songs);
            return songs != null && songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0;
        });
        View root = main.getWindow().getDecorView();
        System.out.println("screen shows: " + TestHost.texts(root));
        File out = new File(System.getProperty("run.screenshot", "target/run.png"));
        Screenshots.write(root, out);
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
