/*
 * Shows one article, chosen by the "article_id" intent extra, with its banner pictures, title,
 * time, view count and HTML body, followed by a paged list of comments that the reader can like,
 * unlike and add to. initView wires the views and then starts two independent requests: getDetail
 * fills the header and stores category_id, which sendComment later sends with each new comment,
 * and getComment loads the first page of comments. Scrolling the outer NestedScrollView exactly to
 * its bottom asks for the next page. The shared currPage counter is rolled back when a page comes
 * back empty or fails. When there is no stored user with a token, requests send the user id "0".
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.m7.imkfsdk.utils.StatusBarUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.ArticleCommentAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.ArticeEntity;
import com.evlador.user.model.ArticleCommentBean;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichText;

import java.util.List;

public class ArticleDetailActivity extends BaseActivity {
    private BGABanner banner;
    private TextView title_tv, time_tv, views_tv, content_tv;
    private ImageView back_iv;
    private RecyclerView article_comment_rv;
    private ArticleCommentAdapter articleCommentAdapter;
    /**
     * Page number of the last comment page requested, starting at 1; getComment resets it to 1 or
     * increments it, and steps it back when a load-more brings nothing or fails.
     */
    private int currPage = 1;
    private TextView tvSend;
    private EditText etSend;
    private String article_id;
    /**
     * Stays 0 until getDetail succeeds, so a comment sent before the detail arrives carries "0" as
     * its category.
     */
    private int category_id;
    private NestedScrollView nsv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForImageView(this, null);
        setContentView(R.layout.activity_article_detail);
        initView();
    }

    private void initView() {
        // Read once here; every request on this screen uses it, so it has to be set before
        // getDetail and getComment run at the end of this method.
        article_id = getIntent().getStringExtra("article_id");

        banner = findViewById(R.id.article_banner);
        banner.setAspectRatio(1.6f);
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {
                // Each banner item is one picture URL string from getPictures; dontAnimate stops
                // Glide from fading the image in.
                Glide.with(ArticleDetailActivity.this).load(model).dontAnimate().into(itemView);
            }
        });
        title_tv = findViewById(R.id.article_title_tv);
        time_tv = findViewById(R.id.article_time_tv);
        views_tv = findViewById(R.id.article_views_tv);
        content_tv = findViewById(R.id.article_content_tv);
        back_iv = findViewById(R.id.back_iv);

        article_comment_rv = findViewById(R.id.article_comment_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        article_comment_rv.setLayoutManager(manager);
        articleCommentAdapter = new ArticleCommentAdapter();
        article_comment_rv.setAdapter(articleCommentAdapter);

        articleCommentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Is_star 0 means this user has not liked the comment, so a tap toggles between
                // like and cancelLike; the "2" status is passed through unchanged to the request.
                if (((ArticleCommentBean) adapter.getItem(position)).getIs_star() == 0) {
                    //点赞
                    like((ArticleCommentBean) adapter.getItem(position), position, "2");
                } else {
                    //取消点赞
                    cancelLike((ArticleCommentBean) adapter.getItem(position), position, "2");
                }
            }
        });

        etSend = findViewById(R.id.et_send);
        tvSend = findViewById(R.id.tv_send);

        etSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending, including text made only of spaces; clearing
                // the field switches the button back to the grey background and makes it
                // unclickable.
                if (s.length() > 0) {
                    tvSend.setBackgroundResource(R.drawable.shape_corner_send_red_bg);
                    tvSend.setClickable(true);
                } else {
                    tvSend.setBackgroundResource(R.drawable.shape_corner_send_bg);
                    tvSend.setClickable(false);
                }
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // Must come after setOnClickListener above, because setting a click listener makes the
        // view clickable again; the field starts empty, so sending starts disabled.
        tvSend.setClickable(false);
        nsv = findViewById(R.id.nsv);
        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //滑动到底部时 scrollY==v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    getComment(true);
                }
            }
        });

        // The two requests run independently and may finish in either order, since the comment
        // list does not depend on the article detail.
        getDetail();
        getComment(false);
    }

    private void sendComment() {
        // The stored user's id is used only when a token is present, otherwise "0" is sent;
        // getComment uses the same rule.
        UserInfoEntity user = UserInfoEntity.getInstance().read();
        String user_id = "0";
        if (user != null) {
            if (user.getToken() != null)
                user_id = user.getId();
        }
        // category_id is turned into a string by concatenation, and the comment text is sent
        // exactly as typed.
        RxRequestApi.getInstance().addComment(article_id, user_id, category_id + "", etSend.getText().toString())
                .subscribe(new ProgressSubscriber<BaseModel>(this) {
                    @Override
                    public void onNext(BaseModel baseModel) {
                        ToastUtils.showToast(ArticleDetailActivity.this, "评论成功");
                        // Clearing the field fires afterTextChanged, which disables the send
                        // button again; reloading page 1 then replaces the list so the new comment
                        // shows.
                        etSend.setText("");
                        getComment(false);
                    }
                });
    }

    /**
     * loadMore false restarts at page 1 and replaces the adapter data; loadMore true requests the
     * next page and appends it.
     */
    private void getComment(final boolean loadMore) {
        if (loadMore) {
            currPage++;
        } else {
            currPage = 1;
        }
        UserInfoEntity user = UserInfoEntity.getInstance().read();
        String user_id = "0";
        if (user != null) {
            if (user.getToken() != null)
                user_id = user.getId();
        }
        RxRequestApi.getInstance().getArticleComment(article_id, user_id, currPage)
                .subscribe(new ProgressSubscriber<BaseModel<List<ArticleCommentBean>>>(this, false) {
                    @Override
                    public void onNext(BaseModel<List<ArticleCommentBean>> baseModel) {
                        if (!loadMore) {
                            articleCommentAdapter.setNewData(baseModel.getData());
                        } else {
                            // An empty page means there are no more comments, so the counter is
                            // stepped back. Example: page 3 comes back empty, currPage returns to
                            // 2, and the next scroll to the bottom asks for page 3 again.
                            if (baseModel.getData().size() > 0) {
                                articleCommentAdapter.addData(baseModel.getData());
                            } else
                                currPage--;//当前页数减1
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The check keeps the counter from going below 1 when a load-more fails.
                        if (loadMore && currPage > 1)
                            currPage--;//当前页数减1
                    }
                });
    }

    private void getDetail() {
        RxRequestApi.getInstance().getArticleDetail(article_id)
                .subscribe(new ProgressSubscriber<BaseModel<ArticeEntity>>(this) {
                    @Override
                    public void onNext(BaseModel<ArticeEntity> articeEntityBaseModel) {
                        // With null data the header stays as laid out and category_id stays 0.
                        if (articeEntityBaseModel.getData() != null) {
                            category_id = articeEntityBaseModel.getData().getCategory_id();
                            banner.setData(articeEntityBaseModel.getData().getPictures(), null);
                            title_tv.setText(articeEntityBaseModel.getData().getTitle());
                            time_tv.setText(articeEntityBaseModel.getData().getCreated_at() + "   发布");
                            views_tv.setText(articeEntityBaseModel.getData().getViews() + "  阅读");
                            setArticleContent(articeEntityBaseModel.getData().getContens());
                        }
                    }
                });
    }

    /**
     * The HTML body is rendered into the TextView, with embedded images scaled by fit_center and
     * not played automatically.
     */
    private void setArticleContent(String contents) {
        RichText.fromHtml(contents)
                .autoPlay(false).autoFix(true).resetSize(true).scaleType(ImageHolder.ScaleType.fit_center).into(content_tv);
    }

    /**
     * 取消点赞
     */
    private void cancelLike(final ArticleCommentBean commentBean, final int pos, String status) {
        // On success the item at pos is updated in place instead of reloading the list: the count
        // drops by one (5 becomes 4) and the star flag returns to 0. The payload passed to
        // notifyItemChanged allows a partial rebind of that row.
        RxRequestApi.getInstance().cancelLike(commentBean.getId() + "", status)
                .subscribe(new ProgressSubscriber<BaseModel<String>>(this, false) {
                    @Override
                    public void onNext(BaseModel<String> baseModel) {
                        ToastUtils.showToast(ArticleDetailActivity.this, "点赞取消");
                        articleCommentAdapter.getData().get(pos).setFabulous(commentBean.getFabulous() - 1);
                        articleCommentAdapter.getData().get(pos).setIs_star(0);
                        articleCommentAdapter.notifyItemChanged(pos, 1);
                    }
                });
    }

    /**
     * 点赞
     */
    private void like(final ArticleCommentBean commentBean, final int pos, String status) {
        // Mirrors cancelLike: on success the count rises by one (5 becomes 6), the star flag
        // becomes 1, and only that row is notified.
        RxRequestApi.getInstance().like(commentBean.getId() + "", status)
                .subscribe(new ProgressSubscriber<BaseModel<String>>(this, false) {
                    @Override
                    public void onNext(BaseModel<String> baseModel) {
                        ToastUtils.showToast(ArticleDetailActivity.this, "点赞成功");
                        articleCommentAdapter.getData().get(pos).setFabulous(commentBean.getFabulous() + 1);
                        articleCommentAdapter.getData().get(pos).setIs_star(1);
                        articleCommentAdapter.notifyItemChanged(pos, 1);
                    }
                });
    }
}
