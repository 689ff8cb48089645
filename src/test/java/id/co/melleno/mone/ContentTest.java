/*
 * Robolectric tests for the content screens: the news and help lists, the about screen and
 * gallery, and the company and colleague screens, all run against the test server from AppRun.
 * Each test signs in, builds an activity, and polls the activity's public fields until the
 * expected data has arrived. It then clicks rows and reads back the intents that were started. One
 * test swaps newsApi for a Retrofit client that delays second-page reads, to check that a search
 * started during paging drops the late page.
 */
package id.co.melleno.mone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.network.TokenManager;
import app.network.api.CmsApi;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /** Lets the app's calls end within the test, so no late reply reaches the next one. */
    @After
    public void settle() {
        AppRun.settle();
    }

    static final String BUDI = "budi.santoso@mone.example";

    /**
     * Appends each title followed by ';', so an empty list gives "" and the result depends on item
     * order. An item without a title throws.
     */
    static String titles(List<JsonObject> items) {
        StringBuilder out = new StringBuilder();
        for (JsonObject item : items) {
            out.append(item.get("title").getAsString()).append(';');
        }
        return out.toString();
    }

    /** J36, J37: the news list by tab and title search, and an article read from it. */
    @Test
    public void newsListsFilterAndOpenAnArticle() {
        AppRun.server();
        AppRun.signIn(BUDI);
        // The type extra chooses the list: 0 gives news here, and 2 gives help further down.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("type", 0)).setup().get();
        AppRun.waitUntil("the news", () -> news.items.size() == 3);
        assertEquals("Rapat kerja tahunan;Libur akhir tahun;Lowongan staf gudang;", titles(news.items));

        TabLayout tabs = news.tabLayout;
        // The tab at index 3 lists only the one announcement.
        tabs.selectTab(tabs.getTabAt(3));
        // Waiting for refreshing to stop as well keeps the previous tab's count from meeting the
        // wait too early.
        AppRun.waitUntil("the announcements", () -> !news.refreshLayout.isRefreshing() && news.items.size() == 1);
        assertEquals("Libur akhir tahun;", titles(news.items));

        tabs.selectTab(tabs.getTabAt(0));
        AppRun.waitUntil("the news again", () -> !news.refreshLayout.isRefreshing() && news.items.size() == 3);
        news.searchInput.setText("staf gudang");
        // Sends the keyboard's search action, the same thing that pressing search on the IME does.
        news.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitUntil("the search", () -> !news.refreshLayout.isRefreshing() && news.items.size() == 1);
        assertEquals("Lowongan staf gudang;", titles(news.items));

        AppRun.row(news.recyclerView, 0).performClick();
        NewsDetailActivity detail = AppRun.next(NewsDetailActivity.class);
        AppRun.waitUntil("the article", () -> detail.webView.getVisibility() == View.VISIBLE);
        // Reads the HTML the detail screen gave to its WebView.
        String html = shadowOf(detail.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Lowongan staf gudang") && html.contains("Dibuka lowongan staf gudang di Bandung."));
        // A root-relative link, which the WebView hands over resolved against the asset base, opens on the server.
        shadowOf(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, "file:///uploads/files/office.png");
        assertEquals(AppRun.server.baseUrl() + "uploads/files/office.png", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** J36: the help list by its translated tab, and the news list paged by scrolling. */
    @Test
    public void helpTabsAndPaging() {
        AppRun.server();
        AppRun.signIn(BUDI);
        NewsActivity help = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("type", 2)).setup().get();
        AppRun.waitUntil("the help", () -> help.items.size() == 2);
        // The help tab's label comes out translated as "Bantuan".
        assertEquals("Bantuan", help.tabLayout.getTabAt(2).getText().toString());
        help.tabLayout.selectTab(help.tabLayout.getTabAt(2));
        AppRun.waitUntil("the guides", () -> !help.refreshLayout.isRefreshing() && help.items.size() == 1);
        assertEquals("Cara melakukan absensi;", titles(help.items));

        // Adds nine copies of the first cms item with their own ids, titles and early-2020
        // created_at values (day 1 to 9). With the three seeded news items that makes twelve, more
        // than the ten on one page.
        for (int i = 0; i < 9; i++) {
            JsonObject more = AppRun.server.data("cms").get(0).getAsJsonObject().deepCopy();
            more.addProperty("id", "NX" + i);
            more.addProperty("title", "Berita lama " + i);
            more.addProperty("created_at", "2020-01-0" + (i + 1) + "T08:00:00+07:00");
            AppRun.server.data("cms").add(more);
        }
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("type", 0)).setup().get();
        // A full first page of ten means there is a second page left to ask for.
        AppRun.waitUntil("the first page", () -> news.items.size() == 10);

        // A search started while the second page is slow empties the list at once, and that page's late reply is dropped.
        CountDownLatch slow = new CountDownLatch(1);
        // Holds only page=1 requests, the second page since pages count from zero, until slow is
        // released; every other request passes through unchanged.
        news.newsApi = TokenManager.buildRetrofit(AppRun.server.baseUrl(), chain -> {
            if ("1".equals(chain.request().url().queryParameter("page"))) {
                try {
                    slow.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }, news, false).create(CmsApi.class);
        news.recyclerView.scrollToPosition(9);
        // news.page reaching 1 shows the scroll to the last row asked for the second page.
        AppRun.waitUntil("the second page asked", () -> news.page == 1);
        // A search with the same empty text restarts from the first page while the second page is
        // still held.
        news.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Scrolls back to the top, away from the end of the list where paging is triggered.
        news.recyclerView.scrollBy(0, -5000);
        AppRun.waitUntil("the first page again", () -> !news.refreshLayout.isRefreshing() && news.items.size() == 10);
        slow.countDown();
        // The server's log shows the held page was actually answered before the list is checked.
        AppRun.waitUntil("the late page", () -> new ArrayList<>(AppRun.server.requests).stream().anyMatch(r -> r.contains("page=1")));
        AppRun.settle();
        // Still ten items, so the late second page was not appended to the fresh first page.
        assertEquals(10, news.items.size());
        assertEquals("Rapat kerja tahunan", news.items.get(0).get("title").getAsString());

        news.recyclerView.scrollToPosition(9);
        // Paging now works: 10 + 2 remaining items gives 12, and the last of them is the oldest
        // added copy.
        AppRun.waitUntil("the second page", () -> news.items.size() == 12);
        assertEquals("Berita lama 0", news.items.get(11).get("title").getAsString());
    }

    /** J38, J39: about, vision and mission from the CMS, the gallery strip, the paged gallery and one picture. */
    @Test
    public void aboutAndGallery() {
        AppRun.server();
        AppRun.signIn(BUDI);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppRun.waitUntil("the gallery strip", () -> about.galleryItems.size() == 2);
        // The three CMS texts are joined with spaces into a single string to compare.
        assertEquals("Tentang Kami Visi Misi", about.companyText.getText() + " " + about.visionText.getText() + " " + about.missionText.getText());

        about.visionButton.performClick();
        // The sheet has a view only once it is shown.
        AppRun.waitUntil("the vision sheet", () -> about.infoSheet.getView() != null);
        // AppRun.texts collects the sheet's texts in order: title, close button, then the vision
        // text.
        assertTrue(AppRun.texts(about.infoSheet.getView()).toString().contains("Visi, Tutup, Menjadi mitra logistik terpercaya."));

        about.galleryButton.performClick();
        GalleryActivity gallery = AppRun.next(GalleryActivity.class);
        AppRun.waitUntil("the gallery", () -> gallery.items.size() == 2);
        // Clicking the second gallery item opens the picture screen with its title.
        AppRun.row((RecyclerView) gallery.findViewById(R.id.gallery_list_recycler), 1).performClick();
        Intent picture = AppRun.nextIntent(ImageDetailActivity.class);
        assertEquals("Peresmian cabang Bandung", picture.getStringExtra("title"));
        // Building the picture screen from that intent shows it resolves the second image's URL.
        assertTrue(Robolectric.buildActivity(ImageDetailActivity.class, picture).setup().get().imageUrl.endsWith("gallery2.png"));
    }

    /** J40: the companies, one company's members and products, and a product read with its picture. */
    @Test
    public void companiesAndTheirDetails() {
        AppRun.server();
        AppRun.signIn(BUDI);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        AppRun.waitUntil("the companies", () -> team.branches.size() == 1);
        AppRun.row(team.recyclerView, 0).performClick();
        CompanyActivity company = AppRun.next(CompanyActivity.class);
        // detailAdapter stays null until the company has loaded.
        AppRun.waitUntil("the company", () -> company.detailAdapter != null);
        assertEquals("Kantor Pusat Jakarta", company.nameView.getText().toString());
        // The expanded header shows the logo in the toolbar, the collapsed one the company's name.
        assertTrue(company.getSupportActionBar().getCustomView() instanceof ImageView);
        ((AppBarLayout) company.findViewById(R.id.app_bar_company)).setExpanded(false, false);
        // Collapsing without animation makes the toolbar swap the logo for a TextView holding the
        // name.
        AppRun.waitUntil("the collapsed header", () -> company.getSupportActionBar().getCustomView() instanceof TextView);
        assertEquals("Kantor Pusat Jakarta", ((TextView) company.getSupportActionBar().getCustomView()).getText().toString());
        // Fragment 0 lists the members, and fragment 2, reached below, lists the products.
        RecyclerView members = company.detailAdapter.fragments.get(0).getView().findViewById(R.id.company_page_recycler);
        AppRun.waitUntil("the members", () -> members.getAdapter().getItemCount() == 2);
        company.detailPager.setCurrentItem(2);
        // page reaching 1 marks that the products' first page has come in.
        AppRun.waitUntil("the products", () -> company.detailAdapter.fragments.get(2).page == 1);
        AppRun.row(company.detailAdapter.fragments.get(2).getView().findViewById(R.id.company_page_recycler), 0).performClick();
        // A product opens in NewsDetailActivity, with its id in the extras.
        assertEquals("PD1", AppRun.nextIntent(NewsDetailActivity.class).getStringExtra("id"));
        // The picture is asked for cropped to 200 by 200.
        AppRun.waitUntil("the product picture", () -> AppRun.server.requests.contains("GET /uploads/files/office.png?width=200&height=200&mode=crop"));
    }

    /** J41: a colleague found by a keyword with stray characters, and the profile. */
    @Test
    public void searchColleaguesAndViewAProfile() {
        AppRun.server();
        AppRun.signIn(BUDI);
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        AppRun.waitUntil("the companies", () -> team.branches.size() == 1);
        // The quote is taken out of the keyword, so the filter stays valid JSON.
        team.searchInput.setText("Sari\"");
        team.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one colleague matches despite the stray quote in the keyword.
        AppRun.waitUntil("the colleague", () -> team.teamMembers.size() == 1);
        AppRun.row(team.recyclerView, 0).performClick();
        TeamDetailActivity detail = AppRun.next(TeamDetailActivity.class);
        AppRun.waitUntil("the profile", () -> "Sari Wulandari".equals(detail.nameText.getText().toString()));
        // The designation line joins the job title and the branch with " @ ".
        assertEquals("Team Leader Operasional @ Kantor Pusat Jakarta", detail.designationText.getText().toString());
        detail.phoneWrapper.performClick();
        // Tapping the phone row starts a tel: intent with the number.
        assertEquals("tel:081234567802", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
