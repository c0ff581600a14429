package com.valrara.chunyu.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrara.chunyu.activity.ArticleDetailActivity;
import com.valrara.chunyu.activity.TestActivity;
import com.valrara.chunyu.activity.VideoDetailActivity;
import com.valrara.chunyu.activity.WebViewActivity;

/**
 * A banner's link. BannerController fills it from the banner table: the banner's action in type,
 * its link in url, its picture in imageUrl and the id of the linked item (the banner's topic.id)
 * in itemId.
 */
public class LinkRouter {

    /** Banner actions: a web page (url), an article (url, itemId = article id), a questionnaire
     *  (itemId = group id) or a video (itemId = video id). */
    public static final String TYPE_WEB = "1";
    public static final String TYPE_ARTICLE = "2";
    public static final String TYPE_TEST = "3";
    public static final String TYPE_VIDEO = "4";

    public String imageUrl;
    public String title;
    public String url;
    public String itemId;
    public String summary;
    public String type;

    /**
     * Opens the screen the link's type names; other types are ignored. From an activity the screen
     * is started for a result, so ArticleDetailActivity's result reaches it.
     */
    public static void open(Context context, LinkRouter router) {
        Intent intent;
        if (TYPE_WEB.equals(router.type)) {
            intent = new Intent(context, WebViewActivity.class).putExtra("name", router.title).putExtra("url", router.url);
        } else if (TYPE_ARTICLE.equals(router.type)) {
            intent = new Intent(context, ArticleDetailActivity.class).putExtra("url", router.url).putExtra("article_id", router.itemId);
        } else if (TYPE_TEST.equals(router.type)) {
            intent = new Intent(context, TestActivity.class).putExtra("group_id", Integer.parseInt(router.itemId));
        } else if (TYPE_VIDEO.equals(router.type)) {
            intent = new Intent(context, VideoDetailActivity.class).putExtra("id", router.itemId);
        } else {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
