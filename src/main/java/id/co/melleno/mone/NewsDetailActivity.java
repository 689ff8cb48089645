/*
 * Shows one CMS article, identified by the "id" intent extra, in a WebView. loadArticle asks for a
 * single matching record and builds a styled HTML page from it: a header with category, title,
 * author and relative date, an optional header image, then the content. The page is loaded with
 * the asset base URL, and every link tap is routed through openLink instead of navigating inside
 * the WebView. The activity closes when the extras or id are missing, or when a non-network reply
 * does not hold exactly one article. A network error shows a dialog and keeps the activity open.
 */
package id.co.melleno.mone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.network.ApiCallback;
import app.network.TokenManager;
import app.network.api.CmsApi;
import app.ui.dialog.ProgressDialog;
import app.attendance.DateUtils;
import app.util.AppUtilsKt;

import retrofit2.Response;

public class NewsDetailActivity extends AppCompatActivity {

    public TokenManager apiClient;
    public ProgressDialog loadingDialog;


    public String articleId;
    public WebView webView;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        AppUtilsKt.setupToolbar(this, R.id.toolbar_news_detail, "", false).setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );

        final Bundle extras = getIntent().getExtras();

        if (extras == null) {
            finish();
            return;
        }

        // A missing id gives "", and the empty check below then closes the activity.
        articleId = extras.getString("id", "");

        if(TextUtils.isEmpty(articleId)) {
            finish();
            return;
        }

        this.webView = findViewById(R.id.blog_webview);

        // Both shouldOverrideUrlLoading overloads send the URL to openLink, which always returns
        // true. The request-based one is used on newer Android versions and the String one on
        // older ones. shouldInterceptRequest only delegates to the default.
        this.webView.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        return super.shouldInterceptRequest(view, request);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return NewsDetailActivity.openLink(NewsDetailActivity.this, request.getUrl().toString());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return NewsDetailActivity.openLink(NewsDetailActivity.this, url);

                    }
                }
        );

        this.refreshLayout = findViewById(R.id.news_detail_refresh);

        this.refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe indicator is hidden at once, because loadArticle shows its own
                        // progress dialog while it reloads.
                        NewsDetailActivity.this.refreshLayout.setRefreshing(false);
                        NewsDetailActivity.this.loadArticle();
                    }
                }
        );


        // Both loadingDialog and apiClient have to exist before loadArticle runs, and openLink
        // reads apiClient.baseUrl. Link taps can only arrive after this point.
        loadingDialog = new ProgressDialog(this);

        this.apiClient = new TokenManager(this);
        loadArticle();
    }

    /**
     * Always returns true, so the WebView never navigates by itself. Root-relative links, which
     * the WebView hands over resolved against the asset base URL (e.g. "file:///news/a"), are
     * resolved against the API base URL; for example, "/news/a" becomes base + "news/a". This
     * assumes the base URL ends with "/". Only links starting with "http", which covers https,
     * open externally. Other links are ignored.
     */
    public static boolean openLink(NewsDetailActivity activity, String link) {
        if(!TextUtils.isEmpty(link)) {
            // Asset URLs are left as they are. They then match neither "/" nor "http" below, so
            // they are ignored.
            if(link.startsWith("file:///") && !link.startsWith("file:///android_asset/")) {
                link = link.substring("file://".length());
            }
            if(link.startsWith("/")) {
                link = activity.apiClient.baseUrl + link.substring(1);
            }

            if(link.startsWith("http")) {
                final Intent browsable = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(link)
                );

                browsable.setData(Uri.parse(link));
                activity.startActivity(browsable);
            }
        }
        return true;
    }

    public final void loadArticle() {

        // Skips showing the dialog again when it is already open, for example during a refresh
        // while a load is still pending.
        if(!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage("Memuat data...");
        }

        // Hidden until a valid article arrives; it is only made visible again in the single-item
        // branch of the callback.
        this.webView.setVisibility(View.GONE);

        final Map<String, String> q = new HashMap<>();
        q.put("size", "1");
        q.put("page", "0");
        // Page 0 with size 1 asks for one record, filtered by the ["id", value] pair.
        q.put("filters", "[\"id\",\""+articleId+"\"]");

        final CmsApi newsApi = this.apiClient.retrofit.create(CmsApi.class);

        newsApi.getCms(q).enqueue(
            new ApiCallback<JsonObject>() {
                @Override
                public void handleResult(Response<JsonObject> response, Throwable t) {

                    // The dialog is dismissed on every reply, before any branch, so it never stays
                    // open.
                    loadingDialog.dismiss();

                    if(this.networkError) {
                        NewsDetailActivity.this.apiClient.showErrorDialog();
                        return;
                    }

                    final JsonObject body = response.body();

                    if (!this.failed && body != null) {
                        JsonArray items = body.getAsJsonArray("items");

                        // Anything other than exactly one item, including an empty list, skips
                        // rendering and falls through to finish().
                        if(items != null &&items.size() == 1) {

                            final JsonObject article = items.get(0).getAsJsonObject();

                            NewsDetailActivity.this.webView.setVisibility(View.VISIBLE);

                            final String baseHostUrl = NewsDetailActivity.this.apiClient.baseUrl;

                            // Each field is read in its own try block, so a missing or non-string
                            // field leaves "" and the page is still built.
                            String kind = "";
                            try {
                                kind = article.get("kind").getAsString();
                            } catch (Exception e) {

                            }

                            String extraStyle = "";

                            String htmlContent = "";

                            try {
                                htmlContent = article.get("content").getAsString();
                                // Rewrites root-relative image sources against the API base URL.
                                // For example, src="/img/a.png" becomes src="<base>img/a.png",
                                // which only forms a correct URL when the base ends with "/".
                                htmlContent = htmlContent.replaceAll("src=\"/", "src=\"" + baseHostUrl);
                            } catch (Exception e) {

                            }

                            String publishedStr = "";

                            // The base style sets a black page with white text, light-gold links
                            // and images capped at the page width, and it styles the three header
                            // ids used in headerCaption.
                            final String style = "body {padding:16px;margin:0;background-color:#000000;color: #ffffff !important;line-height: 1.42857143;font-size: 14px;font-family: PT Sans, Verdana, Arial, Helvetica;}*, :after, :before {\n" +
                                    "    box-sizing: border-box;\n" +
                                    "}img {max-width: 100%;vertical-align: middle;}p {text-align: left;}a {color: #DCCC8A !important;}#blog-category {color: #EDE1A3 !important;font-size: 12px;display: block;width: 100%;text-transform: capitalize;}#blog-title {font-size: 16px;font-weight: bold;width: 100%;}#blog-desc {font-size: 12px;display: block;width: 100%;margin-bottom: 10px;}";


                            String title = "";
                            try {
                                title = article.get("title").getAsString();
                            } catch (Exception exc) {

                            }

                            String imageUrl = "";

                            try {
                                imageUrl = article.get("url").getAsString();
                            } catch (Exception e) {

                            }

                            try {
                                Date today = new Date();
                                // A missing or unparsable created_at leaves publishedStr empty,
                                // and the header then ends with " • ".
                                Date publishDate = DateUtils.parseDate(article.get("created_at").getAsString(), "yyyy-MM-dd'T'HH:mm:ss");
                                publishedStr = DateUtils.timeAgo(publishDate, today);

                                // When the relative text contains "tahun", an absolute date is
                                // shown instead. Calendar.MONTH is zero-based, so monthNames must
                                // be ordered from index 0 to 11.
                                if(publishedStr.contains("tahun")) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(publishDate);
                                    publishedStr = cal.get(Calendar.DAY_OF_MONTH)+" "+DateUtils.monthNames[cal.get(Calendar.MONTH)]+" "+cal.get(Calendar.YEAR);
                                }

                            } catch (Exception exc) {

                            }

                            String category = "";

                            try {
                                // The name lookup sits inside the category try, so when "category"
                                // is missing or not a string, projects and products also end up
                                // with an empty category.
                                category = AppUtilsKt.translateCategory(article.get("category").getAsString());

                                // Projects and products show their name instead of the category
                                try {
                                    if("projects".equals(kind) || "products".equals(kind)) {
                                        category = AppUtilsKt.translateCategory(article.get("name").getAsString());
                                    }
                                } catch (Exception exc) {

                                }
                            } catch (Exception exc) {

                            }


                            String author = "";
                            try {
                                author = article.get("author").getAsString();
                            } catch (Exception exc) {

                            }

                            // The header is a category line, a title heading, and the author and
                            // date separated by a bullet (&#8226;).
                            String headerCaption = "<div id=\"blog-category\">"+category+"</div>" +
                                    "<h1 id=\"blog-title\">"+title+"</h1>" +
                                    "<div id=\"blog-desc\">"+author+" &#8226; "+publishedStr+"</div>";

                            String headerImage = "";

                            // Without a "url" value, no header image element is added.
                            if(!TextUtils.isEmpty(imageUrl)) {
                                headerImage ="<img class=\"header-image\" src=\""+imageUrl+"\"/>";
                            }

                            // Every kind except products gets a full-width block header image.
                            // Product images keep their own size, limited only by img max-width:
                            // 100%.
                            if(!"products".equals(kind)) {
                                extraStyle = extraStyle + ".header-image{width:100%;display:block;}";
                            }

                            // The article body goes after the header and image, and extraStyle
                            // follows the base style so its rule is added last.
                            htmlContent = "<!DOCTYPE html>" +
                                    "<html>" +
                                    "<head>" +
                                    "<meta charset=\"utf-8\">" +
                                    "<meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=1.0, user-scalable=no, width=device-width\">" +
                                    "<title>Document</title>" +
                                    "<style>" +
                                    style +
                                    extraStyle +
                                    "</style>" +
                                    "</head>" +
                                    "<body>" +
                                    headerCaption+
                                    headerImage+
                                    htmlContent +
                                    "</body>" +
                                    "</html>";

                            NewsDetailActivity.this.webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);

                            // Returning here is the only way a reply avoids the finish() below.
                            return;
                        }
                    }

                    // Reached when the reply failed, had no body, or did not hold exactly one
                    // item, so the screen closes instead of staying blank.
                    finish();
                }
            }
        );

    }
}
