/*
 * Supplies one page per banner to a ViewPager. In instantiateItem each page is inflated, filled
 * with the banner's name and image, given a click handler and added to the container; destroyItem
 * removes it again. The page view itself is the key object the pager keeps, which is why
 * isViewFromObject compares by identity.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorvaza.onlinemp3.SongByCatActivity;
import com.saint_seiya.kamen_rider.ultraman.ost_anime.anime_channel.mp3_anime.R;

import java.util.ArrayList;

import app.items.Banner;

/**
 * Home's banner pages: the banner's image and name. A tap opens SongByCatActivity with the
 * banner's id, name and song list (type = the "banner" string).
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Banner> banners;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a view belongs to a key only when
        // they are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so the click listener below can read it; each page's listener keeps its own
        // banner.
        final Banner banner = banners.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        ImageView image = page.findViewById(R.id.iv_banner);
        TextView name = page.findViewById(R.id.tv_banner_name);
        name.setText(banner.getName());
        ListRows.loadImage(image, banner.getImage());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SongByCatActivity.class);
                intent.putExtra("type", context.getString(R.string.banner));
                intent.putExtra("id", banner.getId());
                intent.putExtra("name", banner.getName());
                intent.putExtra("songs", banner.getSongs());
                context.startActivity(intent);
            }
        });
        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // undoes exactly this step.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
