/*
 * Tests PostcardListViewModel's catalogue loading, paging, template downloads and the
 * downloaded-ids query against PotoServer on Robolectric. The test object registers on the primary
 * event bus, so each OperationResult the model posts lands in results. The waits poll that list
 * for a result by tag. tearDown unregisters and clears the model so no later test gets its events
 * or state. The download helper turns the listener's callback into a returned path, or the text
 * failed.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.AndroidException;

import com.LorreLio.potobase.Idle;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.postcard2.model.PostCardDownloadEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import server.PotoServer;

@RunWith(RobolectricTestRunner.class)
public class PostcardListViewModelTest {

    /**
     * Every OperationResult received since setUp, in arrival order; a test clears it when older
     * results could match.
     */
    private final List<OperationResult> results = new ArrayList<>();
    private PostcardListViewModel model;

    /**
     * Otto calls this for each posted OperationResult once setUp has registered the object.
     */
    @Subscribe
    public void on(OperationResult result) {
        results.add(result);
    }

    @Before
    public void setUp() {
        PotoServer.start();
        PostTagUtils.sCache.clear();
        EventBus.getPrimaryBus().register(this);
        model = new PostcardListViewModel();
    }

    @After
    public void tearDown() {
        EventBus.getPrimaryBus().unregister(this);
        model.clear();
    }

    /**
     * Waits for a result whose message is the tag and whose dismissable flag equals first. As the
     * tests use it, that is true after a tag's first page and false after load more.
     */
    private void awaitResult(final String tag, final boolean first) throws Exception {
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (OperationResult r : results) {
                    if (tag.equals(r.getMessage()) && r.isDismissable() == first) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aTagPagesBy50AndLoadMoreBringsTheRest() throws Exception {
        model.initPostCardSources("Featured");
        awaitResult("Featured", true);
        assertEquals(50, model.posterCount("Featured"));
        // The first row of Featured is poster 1.
        assertEquals(1, model.getEntity(0, "Featured").realmGet$id());

        model.getPostCardLoadMoreByTag("Featured");
        awaitResult("Featured", false);
        // Load more adds the last 8 rows, bringing the count from 50 to 58.
        assertEquals(58, model.posterCount("Featured"));
    }

    @Test
    public void aSecondTagsRowsStayOutOfTheFirst() throws Exception {
        model.initPostCardSources("Featured");
        awaitResult("Featured", true);
        model.initPostCardSources("Birthday");
        awaitResult("Birthday", true);
        List<Integer> birthday = PostTagUtils.get("Birthday");
        assertEquals(12, birthday.size());
        assertTrue(birthday.contains(53));
        // Loading Birthday second leaves Featured's list without poster 59.
        assertFalse(PostTagUtils.get("Featured").contains(59));
    }

    private String download(int id) throws Exception {
        // A one-slot array lets the listener hand back the path; it stays null until completion.
        final String[] path = {null};
        model.downloadTemplate(id, new DownloadEventBus.DownloadListener() {
            @Override
            public void onProgress(String taskId, long count, long total) {
            }

            @Override
            public void onComplete(String taskId, AndroidException e, String p) {
                // On an error the text failed is stored instead of a path, so the wait below still
                // ends.
                path[0] = e == null ? p : "failed";
            }
        });
        Idle.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return path[0] != null;
            }
        });
        return path[0];
    }

    @Test
    public void aDownloadedTemplateIsListedAndItsConfigIsOnDisk() throws Exception {
        model.initPostCardSources("Featured");
        awaitResult("Featured", true);
        // On failure the path is failed and config.json under it has length 0, so this assertion
        // fails too.
        assertTrue(new File(download(2), "config.json").length() > 0);
        assertTrue(model.templateIsExists(2));

        // Old results are dropped so only those after this point can match.
        results.clear();
        model.initPostCardSources("Downloaded");
        awaitResult("Downloaded", true);
        // Only poster 2 was downloaded, so the Downloaded tag holds just that poster.
        assertEquals(1, model.posterCount("Downloaded"));
        assertEquals(2, model.getEntity(0, "Downloaded").realmGet$id());
        assertTrue(model.isTemplateExist(0, "Downloaded"));
    }

    @Test
    public void aDownloadBeyondTheFirst50RowsStaysInTheDownloadedTagAndTheListKeepsAllPosters() throws Exception {
        // Emptying the stored rows first means only the Featured and Birthday loads below fill the
        // store.
        Realm.getDefaultInstance().executeTransaction(r -> r.delete(PostCardInfoEntity.class));
        model.initPostCardSources("Featured");
        awaitResult("Featured", true);
        model.initPostCardSources("Birthday");
        awaitResult("Birthday", true);
        // Poster 60, Birthday's, stands 58th among the stored rows.
        download(60);
        // A new model is built on the stored state left by the first one.
        PostcardListViewModel reopened = new PostcardListViewModel();
        try {
            reopened.initPostCardSources("Downloaded");
            // Poster 60 lies past row 50 yet is the Downloaded tag's only id, while posterCount()
            // with no tag reports 50. These checks follow the call with no wait for a result.
            assertEquals(Collections.singletonList(60), PostTagUtils.get("Downloaded"));
            assertEquals(50, reopened.posterCount());
        } finally {
            reopened.clear();
        }
    }

    @Test
    public void withNoCurrentPosterThereIsNoBundle() {
        assertNull(model.currentSelectedBundle());
    }

    @Test
    public void queryDownloadedMarksIdsNoLongerInTheCatalogue() {
        // Sends the Downloaded title with ids 3 and 9999 and blocks until the single reply list
        // arrives.
        List<PostCardDownloadEntity> reply = RESTfulFactory.handleRequest(RESTfulFactory.getInstance()
                .create(PostApi.class).queryDownloaded("{\"title\":\"Downloaded\",\"ids\":[3,9999]}"))
                .toBlocking().single();
        assertEquals(2, reply.size());
        // Replies come in request order: 3 is flagged 0 and 9999 is flagged 1.
        assertEquals("0", reply.get(0).deleted);
        assertEquals(9999, reply.get(1).id);
        assertEquals("1", reply.get(1).deleted);
    }

    @Test
    public void aServerThatIsDownGivesAFailedResult() throws Exception {
        // With the server down, the load must post a failed Featured result and leave the tag
        // empty.
        PotoServer.stop();
        try {
            model.initPostCardSources("Featured");
            Idle.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (OperationResult r : results) {
                        if ("Featured".equals(r.getMessage()) && !r.isSuccessful()) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            assertEquals(0, model.posterCount("Featured"));
            assertNull(model.getEntity(0, "Featured"));
        } finally {
            // Restarted in finally so later tests find the server up.
            PotoServer.start();
        }
    }
}
