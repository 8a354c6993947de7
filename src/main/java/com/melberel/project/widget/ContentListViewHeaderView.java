/*
 * Header view for a content list that shows news items as an auto-playing image banner with titles
 * and opens a detail screen on tap. The constructor and updateData both copy each item's typeImg
 * and title into the parallel images and texts lists. slideShows keeps the same items, so a banner
 * position maps back to its NewsItem. Images are loaded through the inner Glide-based loader.
 */
package com.melberel.project.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenvero.project.demo.R;
import com.melberel.project.api.NewsList;
import com.melberel.project.api.NewsList.NewsItem;
import com.melberel.project.app.DetailsActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

public class ContentListViewHeaderView extends LinearLayout
{
    private Banner banner;
    private ArrayList<NewsItem> slideShows = null;
    private ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> texts = new ArrayList<String>();
    private Activity activity;

    /**
     * The context must be an Activity because it is cast and later used to start DetailsActivity,
     * and dat.dataList must be an ArrayList for the cast.
     */
    public ContentListViewHeaderView(Context context, NewsList dat)
    {
        super(context);
        activity = (Activity) context;
        slideShows = (ArrayList<NewsItem>) dat.dataList;

        for (int i = 0; i < slideShows.size(); i++)
        {
            images.add(slideShows.get(i).typeImg);
            texts.add(slideShows.get(i).title);
        }
        // Called after the lists are filled so the banner starts with data.
        this.init();
    }

    public void updateData(NewsList dat)
    {
        // Reassigned before the lists are rebuilt so that click positions resolve against the new
        // items; images and texts are reused, not replaced.
        slideShows = (ArrayList<NewsItem>) dat.dataList;
        images.clear();
        texts.clear();
        for (int i = 0; i < slideShows.size(); i++)
        {
            images.add(slideShows.get(i).typeImg);
            texts.add(slideShows.get(i).title);
        }
        banner.setImages(images).setBannerTitles(texts).start();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.content_listview_header, this);

        banner = (Banner) findViewById(R.id.banner);
        // 设置加载器
        banner.setImageLoader(new GlideImageLoader());
        // 设置banner样式
        banner.setBannerStyle(5);
        // 设置图片集合
        banner.setImages(images);
        // 设置标题
        banner.setBannerTitles(texts);
        // 设置banner动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        // 设置自动轮播图片
        banner.isAutoPlay(true);
        // 设置轮播时间
        banner.setDelayTime(3500);
        // 设置指示器位置
        banner.setIndicatorGravity(7);
        // 设置点击监听
        banner.setOnBannerListener(new OnBannerListener()
        {
            @Override
            public void OnBannerClick(int position)
            {
                Intent intent = new Intent(activity, DetailsActivity.class);
                // position indexes slideShows, which lines up with the banner because images was
                // built from the same list in the same order.
                intent.putExtra("newsItem", slideShows.get(position));
                activity.startActivity(intent);
            }
        });
        banner.start();
    }

    public class GlideImageLoader extends ImageLoader
    {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView)
        {
            // path is whatever was put in images, here the typeImg values.
            Glide.with(context).load(path).into(imageView);
        }
    }

}
