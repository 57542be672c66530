/*
 * Keeps the list of poster templates for a UI. It reads PostCardInfoEntity rows from the default
 * Realm and from a second "localPoster.realm" file, and mirrors up to PAGESIZE of them into an
 * in-memory list of plain copies. More pages come from a REST API, either for the whole list or
 * for one tag. Each response is checked against the poster download folder, written into Realm
 * asynchronously and announced by posting OperationResult on the primary EventBus, sometimes only
 * after a Realm change listener fires. Templates download through DownloadEventBus, and a finished
 * download marks the row, copies it into the local realm and adds its id to the "Downloaded" tag.
 * After clear() closes both realms, the lookups return null until initPostCardSources reopens
 * them.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AndroidException;
import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.postcard2.model.FuckPostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoListEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.view.tabui.OperationResult;
import com.LorreLio.potobase.utils.JsonUtil;
import com.LorreLio.potobase.utils.PrefsUtil;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.download.DownloadEventBus;
import com.LorreLio.potobase.utils.network.DownloadEvent;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class PostcardListViewModel {

    /**
     * Used both as the page size asked of the server and as the cap on rows copied into
     * mAllDataList when it is rebuilt from Realm.
     */
    private static final int PAGESIZE = 50;
    private final String TAG = "PostcardListViewModel";
    private final String TAG_DOWNLOAD = "Downloaded";
    /**
     * Live query over every PostCardInfoEntity in the default realm. It is null until
     * initPostCardSources builds it and is reset to null whenever that method reopens the realm.
     */
    private RealmResults<PostCardInfoEntity> mAllPostInfoSources;
    /**
     * Stays -1 until setCurrentId is called. The getters below use it as a post id.
     */
    private int mCurrentId = -1;
    /**
     * Page of the untagged list. doGetDataFromServer requests this page and treats page 1 as a
     * full refresh of the stored rows.
     */
    private int mPage = 1;
    /**
     * Page number per tag. A tag not yet in the map counts as page 1 (see getPage).
     */
    private HashMap<String, Integer> mPageMap = new HashMap<>();
    private List<String> mTags = new ArrayList<>();
    private Realm mRealm = Realm.getDefaultInstance();
    /**
     * Separate realm file holding copies of downloaded posters. Lookups by id fall back to it, and
     * the Downloaded tag reads only from it.
     */
    private Realm mLocalPosterRealm = Realm.getInstance(new RealmConfiguration.Builder().name("localPoster.realm").build());
    /**
     * Task ids from DownloadEventBus that have not completed. onComplete removes its own id, and
     * cancelDownload cancels and forgets the rest.
     */
    private Set<String> mDownloadTasks = new HashSet<>();
    /**
     * Plain copies of the rows shown in the untagged list, in the order they were added. mSetIndex
     * holds the same ids, so no id is added twice.
     */
    private List<FuckPostCardInfoEntity> mAllDataList = new ArrayList<>();
    private Set<Integer> mSetIndex=new HashSet<>();


    /**
     * Returns the live list itself, so callers see later merges and rebuilds, including the
     * clear() at the start of a rebuild.
     */
    public List<FuckPostCardInfoEntity> getAllDataList(){
        return mAllDataList;
    }

    /**
     * Downloads are cancelled and listeners removed before the realm closes, because the query
     * result belongs to that realm instance.
     */
    public void clear() {
        cancelDownload();
        if (mAllPostInfoSources != null)
            mAllPostInfoSources.removeAllChangeListeners();
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
        if (!mLocalPosterRealm.isClosed()) {
            mLocalPosterRealm.close();
        }
    }

    public int posterCount() {
        return mAllDataList.size();

    }

    /**
     * Counts the ids PostTagUtils keeps under the tag, not the rows loaded into this object.
     */
    public int posterCount(String tag) {
        List<Integer> ids = PostTagUtils.get(tag);
        return ids.size();
    }

    /**
     * Maps a position in the tag's id list to a stored row. Returns null for a negative index, an
     * index at or past the end of the id list, or a closed realm. For the Downloaded tag the row
     * comes only from the local realm, so it can be null even when the default realm has that id.
     * For every other tag the default realm's row is used.
     */
    public PostCardInfoEntity getEntity(int index, String tag) {
        if (index < 0) {
            return null;
        }
        List<Integer> ids = PostTagUtils.get(tag);
        if (ids.size() <= index) {
            return null;
        }
        int id = ids.get(index);
        PostCardInfoEntity entity = null;
        if (mRealm != null && !mRealm.isClosed()) {
            entity = mRealm.where(PostCardInfoEntity.class).equalTo("id", Integer.valueOf(id)).findFirst();
            PostCardInfoEntity localEntity = mLocalPosterRealm.where(PostCardInfoEntity.class).equalTo("id", Integer.valueOf(id)).findFirst();
            if (tag.equals(TAG_DOWNLOAD)) {
                entity = localEntity;
            }
        }
        return entity;
    }

    /**
     * Finds a row by id in the default realm, then tries the local realm. If both lookups miss, a
     * new entity carrying only that id is copied into the default realm inside a transaction and
     * returned. Because of this, the result is null only when the default realm is closed.
     */
    public PostCardInfoEntity getEntity(final int id) {
        PostCardInfoEntity entity = null;
        if (mRealm != null && !mRealm.isClosed()) {
            entity = mRealm.where(PostCardInfoEntity.class).equalTo("id", Integer.valueOf(id)).findFirst();
            // A default-realm row without a cover uri counts as incomplete, so the local realm's
            // copy is tried in its place.
            if (entity == null || entity.getCoverUri() == null) {
                entity = mLocalPosterRealm.where(PostCardInfoEntity.class).equalTo("id", Integer.valueOf(id)).findFirst();
            }
            if (entity == null) {
                entity = new PostCardInfoEntity();
                entity.realmSet$id(id);

                final PostCardInfoEntity created = entity;
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        mRealm.copyToRealm(created);
                    }
                });
            }
        }
        return entity;
    }

    /**
     * Returns the id at that position of the untagged list, or -1 when the position is out of
     * range.
     */
    public int getIdInAll(int index){
        FuckPostCardInfoEntity entity = infoEntityAtIndex(index);
        if (entity == null) {
            return -1;
        }
        return entity.id;
    }

    /**
     * The flag comes back as a raw int, and 0 means there is no row.
     */
    public int getIsVip(int index, String tag) {
        PostCardInfoEntity entity = getEntity(index, tag);
        return entity == null ? 0 : entity.realmGet$isVip();
    }

    public int getIsNew(int index, String tag) {
        PostCardInfoEntity entity = getEntity(index, tag);
        return entity == null ? 0 : entity.realmGet$isNew();
    }

    /**
     * Downloaded-tag rows count as present because they come from the local realm. Rows under
     * other tags also need hasDownload == 1 on the row found by id.
     */
    public boolean isTemplateExist(int index, String tag) {
        PostCardInfoEntity entity = getEntity(index, tag);
        return entity != null && (tag.equals(TAG_DOWNLOAD) || templateIsExists(entity.realmGet$id()));
    }

    /**
     * Returns the placeholder "noUrl" when there is no row at that position.
     */
    public String coverUriAtIndex(int index, String tag) {
        PostCardInfoEntity entity = getEntity(index, tag);
        return entity == null ? "noUrl" : entity.getCoverUri();
    }

    public String coverUriAtIndex(int index) {
        FuckPostCardInfoEntity entity = infoEntityAtIndex(index);
        return entity == null ? "noUrl" : entity.getCoverUri();
    }

    /**
     * While the realm is open, getEntity(mCurrentId) never returns null, so the list fallback runs
     * only on a closed realm. In that case indexInAll returns -1 for an unlisted id, and
     * coverUriAtIndex turns that into "noUrl".
     */
    public String currentCoverUri() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity == null ? coverUriAtIndex(indexInAll(mCurrentId)) : entity.getCoverUri();
    }

    /**
     * Linear scan of mAllDataList that returns the first match, or -1 when no match is found.
     */
    private int indexInAll(int id) {
        for (int i = 0; i < mAllDataList.size(); i++) {
            if (mAllDataList.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null when there is no row or the row has no download folder. Otherwise the folder's
     * config.json is parsed through getBundle.
     */
    public PosterBundle currentSelectedBundle() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity == null || entity.realmGet$absolutePath() == null ? null : getBundle(entity.realmGet$absolutePath());
    }

    public String getCurrentPosterPath() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity == null ? null : entity.realmGet$absolutePath();
    }

    private FuckPostCardInfoEntity infoEntityAtIndex(int index) {
        if (index < 0 || index >= mAllDataList.size()) {
            return null;
        }
        return mAllDataList.get(index);
    }

    public boolean currentTemplateIsExists() {
        return templateIsExists(mCurrentId);
    }

    /**
     * A template counts as downloaded only when the row from getEntity(id) has hasDownload equal
     * to 1.
     */
    public boolean templateIsExists(int id) {
        PostCardInfoEntity entity = getEntity(id);
        return entity != null && entity.realmGet$hasDownload() == 1;
    }

    public boolean getIsVipById(int id) {
        PostCardInfoEntity entity = getEntity(id);
        return entity != null && entity.realmGet$isVip() != 0;
    }

    public boolean getIsNewById(int id) {
        PostCardInfoEntity entity = getEntity(id);
        return entity != null && entity.realmGet$isNew() != 0;
    }

    public String downloadCurrentTemp(DownloadEventBus.DownloadListener listener) {
        return downloadTemplate(mCurrentId, listener);
    }

    /**
     * Starts fetching the template for id and returns the task id, or null when no binaryData can
     * be found. The fetch uses the row's id, version and binaryData. Progress goes to the caller's
     * listener unchanged. On completion, the folder is accepted only if it holds a non-empty
     * config.json, and the task id is always dropped from mDownloadTasks.
     */
    public String downloadTemplate(int id, final DownloadEventBus.DownloadListener listener) {
        final PostCardInfoEntity entity = getEntity(id);
        String taskId=null;

        // A missing or empty binaryData can only be filled from PotoApplication.pushMessages.
        // With no usable entry, the method returns null and starts no download.
        if (entity.realmGet$binaryData() == null || entity.realmGet$binaryData().equals("")) {
            // The push message stored under the current pendingCount supplies "ver" and
            // "binaryData", and all other keys are ignored. A "ver" value that is not numeric
            // makes Integer.parseInt throw inside the transaction.
            if (PotoApplication.pendingCount > 0&&PotoApplication.pushMessages.containsKey(PotoApplication.pendingCount)) {
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        HashMap<String, String> deviceInfoMap = PotoApplication.pushMessages.get(PotoApplication.pendingCount);
                        Set<String> keys = deviceInfoMap.keySet();
                        for (String key : keys) {
                            String value = deviceInfoMap.get(key);
                            if (key.equals("ver")) {
                                entity.realmSet$ver(Integer.parseInt(value));
                            } else if (key.equals("binaryData")) {
                                entity.realmSet$binaryData(value);
                            }
                        }
                    }
                });
            }else {
                return taskId;
            }
        }
        taskId = DownloadEventBus.getInstance().download(entity.realmGet$id(), "poster", entity.realmGet$ver(), entity.realmGet$binaryData(), null, new DownloadEventBus.DownloadListener() {
            @Override
            public void onProgress(String taskId, long count, long total) {
                if (listener != null) {
                    listener.onProgress(taskId, count, total);
                }
            }

            @Override
            public void onComplete(String taskId, AndroidException e, String path) {
                mDownloadTasks.remove(taskId);
                if (e == null) {
                    String configFileName=path+"/config.json";
                    File configFile=new File(configFileName);
                    // For example, a folder whose config.json is zero bytes long goes to the else
                    // branch and is treated as a failed download.
                    if (configFile.exists()&&configFile.exists() && configFile.length() > 0) {
                        // If clear() closed the realm while the download ran, the method returns
                        // here without marking the row and without calling the caller's listener.
                        if (mRealm == null || mRealm.isClosed()) {
                            return;
                        }
                        final String posterPath = path;
                        // The row is marked as downloaded with its folder first, so the copy
                        // written to the local realm carries hasDownload 1 and the path. After
                        // that, the id joins the Downloaded tag, the "hasNewDownloadPoster"
                        // preference is set and a DownloadEvent is posted.
                        mRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                entity.realmSet$hasDownload(1);
                                entity.realmSet$absolutePath(posterPath);
                            }
                        });

                        mLocalPosterRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                mLocalPosterRealm.copyToRealm(entity);
                            }
                        });
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        ids.add(entity.realmGet$id());
                        PostTagUtils.merge(TAG_DOWNLOAD, ids);
                        PrefsUtil.openPrefs("downloadSign").edit().putBoolean("hasNewDownloadPoster", true).apply();
                        EventBus.getPrimaryBus().post(new DownloadEvent());
                    }else{
                        // The partial folder is deleted, and the result is turned into a failure:
                        // e becomes an AndroidException and path becomes null before the listener
                        // is called.
                        File targetFile = new File(path);
                        if (targetFile.exists()) {
                            try {
                                BitmapSaver.deleteDir(targetFile);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        Throwable throwable=new Throwable("Download Failed!");
                        e = new AndroidException(getClass().getSimpleName(), throwable);
                        path = null;
                    }
                }
                if (listener != null) {
                    listener.onComplete(taskId, e, path);
                }
            }
        });
        // The task id is recorded so that cancelDownload, and through it clear(), can stop the
        // task.
        if (!mDownloadTasks.contains(taskId)) {
            mDownloadTasks.add(taskId);
        }
        return taskId;
    }

    /**
     * Cancels each tracked task, then forgets them all. Tasks that finish later call remove on a
     * set that no longer holds their id, and nothing changes.
     */
    public void cancelDownload() {
        Iterator<String> iterator = mDownloadTasks.iterator();
        while (iterator.hasNext()) {
            DownloadEventBus.getInstance().cancel(iterator.next());
        }
        mDownloadTasks.clear();
    }

    /**
     * Runs the untagged variant, which ends by requesting the untagged page 1 from the server.
     */
    public void initPostCardSources() {
        initPostCardSources(null);
    }

    /**
     * Reopens the realms that clear() closed, dropping the closed realm's query result, and builds
     * the query result only once per realm. mPage and the tag's page go back to 1.
     */
    public synchronized void initPostCardSources(String tag) {
        // Both realms are reopened together, because clear() closes both of them.
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
            mLocalPosterRealm = Realm.getInstance(new RealmConfiguration.Builder().name("localPoster.realm").build());
            mAllPostInfoSources = null;
        }
        if (mAllPostInfoSources == null) {
            mAllPostInfoSources = mRealm.where(PostCardInfoEntity.class).findAll();
        }
        mPage = 1;
        if (tag != null) {
            mPageMap.put(tag, 1);
        }
        // The Downloaded tag rebuilds the list from Realm with the tag scan and posts a result at
        // once, with no server call. Any other tag, and the untagged case, builds the list only if
        // it is empty, posts a first OperationResult and then asks the server for page 1.
        if (tag != null && tag.equals(TAG_DOWNLOAD)) {
            initAllPostList(false, true);
            EventBus.getPrimaryBus().post(new OperationResult(null, tag, true));
        } else {
            initAllPostList(false);
            EventBus.getPrimaryBus().post(new OperationResult(null, false));
        }
        if (tag == null) {
            doGetDataFromServer();
        } else if (!tag.equals(TAG_DOWNLOAD)) {
            doGetTagDataFromServer(mAllPostInfoSources, tag);
        }
    }

    /**
     * Appends copies of response rows whose ids are not listed yet and keeps mSetIndex in step.
     * There is no PAGESIZE cap here: if the list holds ids 1 to 50 and a page brings ids 49 to 60,
     * only 51 to 60 are appended.
     */
    private void mergeAllPostList(PostCardInfoListEntity listEntity) {
        for (PostCardInfoEntity entity : listEntity.list) {
            if(!mSetIndex.contains(entity.realmGet$id())) {
                FuckPostCardInfoEntity newEntity = new FuckPostCardInfoEntity();
                newEntity.id = entity.realmGet$id();
                newEntity.height = entity.realmGet$height();
                newEntity.width = entity.realmGet$width();
                newEntity.imageUrl = entity.realmGet$imageUrl();
                newEntity.isNew = entity.realmGet$isNew();
                newEntity.mainCoverValue = entity.realmGet$mainCoverValue();
                newEntity.name = entity.realmGet$name();
                newEntity.ver = entity.realmGet$ver();
                newEntity.absolutePath = entity.realmGet$absolutePath();
                newEntity.hasDownload = entity.realmGet$hasDownload();
                newEntity.binaryData = entity.realmGet$binaryData();
                newEntity.isVip = entity.realmGet$isVip();
                mAllDataList.add(newEntity);
                mSetIndex.add(newEntity.id);
            }
        }
    }

    /**
     * Rebuilds mAllDataList only when forced or when it is empty. Rows are copied in query order,
     * and the loop stops at the first new id past PAGESIZE. Repeated ids are skipped before
     * counting, so rows with ids 7, 7 and 8 count as two.
     */
    private void initAllPostList(boolean isforce) {
        if (isforce || mAllDataList.size() <= 0) {
            // TODO: need performance test
            mAllDataList.clear();
            mSetIndex.clear();
            Iterator<PostCardInfoEntity> iterator = mAllPostInfoSources.iterator();
            PostCardInfoEntity entity;
            FuckPostCardInfoEntity newEntity;
            int i = 0;
            while (iterator.hasNext()) {
                entity = iterator.next();
                if(!mSetIndex.contains(entity.realmGet$id())) {
                    i++;
                    if(i<=PAGESIZE) {
                        newEntity = new FuckPostCardInfoEntity();
                        newEntity.id = entity.realmGet$id();
                        newEntity.height = entity.realmGet$height();
                        newEntity.width = entity.realmGet$width();
                        newEntity.imageUrl = entity.realmGet$imageUrl();
                        newEntity.isNew = entity.realmGet$isNew();
                        newEntity.mainCoverValue = entity.realmGet$mainCoverValue();
                        newEntity.name = entity.realmGet$name();
                        newEntity.ver = entity.realmGet$ver();
                        newEntity.absolutePath = entity.realmGet$absolutePath();
                        newEntity.hasDownload = entity.realmGet$hasDownload();
                        newEntity.binaryData = entity.realmGet$binaryData();
                        newEntity.isVip = entity.realmGet$isVip();

                        mAllDataList.add(newEntity);
                        mSetIndex.add(newEntity.id);
                    }else{
                        break;
                    }
                }
            }
        }
    }


    /**
     * Works like initAllPostList(isforce), but the loop never breaks, so every row of the query is
     * visited. For example, with 120 rows, 50 are listed and all 120 are scanned for downloads. A
     * null or empty query leaves the list cleared.
     */
    private void initAllPostList(boolean isforce, boolean isforTag) {
        if (isforce || mAllDataList.size() <= 0) {
            // TODO: need performance test
            mAllDataList.clear();
            mSetIndex.clear();
            PostCardInfoEntity entity;
            FuckPostCardInfoEntity newEntity;
            if (mAllPostInfoSources != null && mAllPostInfoSources.size() > 0) {
                Iterator<PostCardInfoEntity> iterator = mAllPostInfoSources.iterator();
                // Holds the ids of downloaded rows found during the scan. It is also checked so
                // that an id gathered once is skipped on later rows.
                List<Integer> list = new ArrayList<>();
                int i=0;
                while (iterator.hasNext()) {
                    entity = iterator.next();
                    if(mSetIndex.contains(entity.realmGet$id()) || list.contains(entity.realmGet$id())) {
                        continue;
                    }
                    i++;

                    newEntity = new FuckPostCardInfoEntity();
                    newEntity.id = entity.realmGet$id();
                    newEntity.height = entity.realmGet$height();
                    newEntity.width = entity.realmGet$width();
                    newEntity.imageUrl = entity.realmGet$imageUrl();
                    newEntity.isNew = entity.realmGet$isNew();
                    newEntity.mainCoverValue = entity.realmGet$mainCoverValue();
                    newEntity.name = entity.realmGet$name();
                    newEntity.ver = entity.realmGet$ver();
                    newEntity.absolutePath = entity.realmGet$absolutePath();
                    newEntity.hasDownload = entity.realmGet$hasDownload();
                    newEntity.binaryData = entity.realmGet$binaryData();
                    newEntity.isVip = entity.realmGet$isVip();
                    // The first PAGESIZE distinct entries are listed, as initAllPostList(isforce) does.
                    // With isforTag set, every entry whose hasDownload is 1, wherever it stands,
                    // has its id sent to the Downloaded tag.
                    if (i <= PAGESIZE) {
                        mAllDataList.add(newEntity);
                        mSetIndex.add(newEntity.id);
                    }
                    if (isforTag && entity.realmGet$hasDownload() == 1) {
                        list.add(newEntity.id);
                    }
                }

                // The collected ids go to PostTagUtils.update for the Downloaded tag, even when
                // the list is empty because nothing is downloaded.
                if (isforTag && mAllPostInfoSources.size() > 0) {
                    PostTagUtils.update(TAG_DOWNLOAD, list);
                }
            }
        }
    }

    /**
     * mPage is raised before the request and is not lowered again if the request fails.
     */
    public void getPostCardInfoListLoadMore() {
        mPage = mPage + 1;
        doGetDataFromServer();
    }

    /**
     * The Downloaded tag has no server paging, so only a result is posted and no request is made.
     */
    public void getPostCardLoadMoreByTag(String tag) {
        if (!tag.equals(TAG_DOWNLOAD)) {
            int page = getPage(tag);
            page++;
            mPageMap.put(tag, page);
            doGetTagDataFromServer(mAllPostInfoSources, tag);
        } else {
            EventBus.getPrimaryBus().post(new OperationResult(null, tag, true));
        }
    }

    /**
     * A tag seen for the first time is stored with page 1, so later load-more calls count up from
     * there.
     */
    private int getPage(String tag) {
        Integer page = mPageMap.get(tag);
        if (page == null) {
            page = 1;
            mPageMap.put(tag, page);
        }
        return page.intValue();
    }

    /**
     * Requests page getPage(tag) of size PAGESIZE for the tag. The map step runs on the io
     * scheduler and marks each row as downloaded or not, depending on whether its poster folder
     * exists. The results are handled on the main thread.
     */
    private void doGetTagDataFromServer(final RealmResults<PostCardInfoEntity> sources, final String tag) {
        RESTfulFactory.handleRequest(RESTfulFactory.getInstance().create(PostcardApi.class).getPostCardListByTag(getPage(tag), PAGESIZE, PotoApplication.getInstance().getVersionCode(), tag)).observeOn(Schedulers.io()).map(new Func1<PostCardInfoListEntity, PostCardInfoListEntity>() {

            @Override
            public PostCardInfoListEntity call(PostCardInfoListEntity listEntity) {
                for (PostCardInfoEntity entity : listEntity.list) {
                    String downloadFolderPath = BitmapSaver.getInstance().getFolderPath("poster");
                    // The folder name is derived by BitmapSaver from the row's binaryData and ver,
                    // in the same way for both server paths.
                    String folderName = BitmapSaver.getInstance().getFolderName(entity.realmGet$binaryData(), entity.realmGet$ver());
                    String posterFolderPath = downloadFolderPath + File.separator + folderName;

                    File folder = new File(posterFolderPath);
                    if (folder.exists() && folder.isDirectory()) {
                        entity.realmSet$absolutePath(posterFolderPath);
                        entity.realmSet$hasDownload(1);
                    } else {
                        entity.realmSet$absolutePath(null);
                        entity.realmSet$hasDownload(0);
                    }
                }
                return listEntity;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostCardInfoListEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Logging happens only in debug mode and only for the "Featured" tag.
                if (PotoApplication.isDebugMode()&&"Featured".equals(tag)) {
                    Log.e("ssoo","onerror");
                }
                // The failure reaches listeners as an OperationResult carrying the wrapped
                // exception and the tag.
                AndroidException exception = new AndroidException("download failed!", e);
                EventBus.getPrimaryBus().post(new OperationResult(exception, tag, false));
            }

            @Override
            public void onNext(PostCardInfoListEntity output) {
                handleResult(output);
            }

            public void handleResult(final PostCardInfoListEntity entity) {
                if (PotoApplication.isDebugMode()&&"Featured".equals(tag)) {
                    Log.e("ssoo","onnext");
                }
                // Every tagged response is also merged into the untagged list, whatever the tag.
                mergeAllPostList(entity);
                // On page 1, the tag's ids are replaced with update, the rows are inserted
                // asynchronously, and a one-shot listener posts the final result once the query
                // changes. The listener is added before the insert, so the change caused by the
                // insert reaches it. Later pages merge the ids and post immediately, without
                // waiting for the insert to finish.
                if (getPage(tag) == 1) {
                    if (PotoApplication.isDebugMode()&&"Featured".equals(tag)) {
                        Log.e("ssoo","tag 1 ");
                    }
                    sources.addChangeListener(new RealmChangeListener<RealmResults<PostCardInfoEntity>>() {

                        @Override
                        public void onChange(RealmResults<PostCardInfoEntity> element) {
                            // The listener removes itself, so later realm changes do not post the
                            // result again.
                            sources.removeChangeListener(this);
                            if (PotoApplication.isDebugMode()&&"Featured".equals(tag)) {
                                Log.e("ssoo","final chagned listener");
                            }
                            EventBus.getPrimaryBus().post(new OperationResult(null, tag, true));
                        }
                    });
                    List<Integer> ids = PostTagUtils.getIds(entity);
                    PostTagUtils.update(tag, ids);
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insert(entity.list);
                        }
                    });
                } else {
                    if (PotoApplication.isDebugMode()&&"Featured".equals(tag)) {
                        Log.e("ssoo","final else");
                    }
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insert(entity.list);
                        }
                    });
                    List<Integer> ids = PostTagUtils.getIds(entity);
                    PostTagUtils.merge(tag, ids);
                    EventBus.getPrimaryBus().post(new OperationResult(null, tag, false));
                }
            }
        });
    }

    /**
     * Untagged counterpart of doGetTagDataFromServer. It requests page mPage and uses the same
     * folder check before handling the rows on the main thread.
     */
    private void doGetDataFromServer() {
        RESTfulFactory.handleRequest(RESTfulFactory.getInstance().create(PostcardApi.class).getPostCardList(mPage, PAGESIZE,PotoApplication.getInstance().getVersionCode())).observeOn(Schedulers.io()).map(new Func1<PostCardInfoListEntity, PostCardInfoListEntity>() {

            @Override
            public PostCardInfoListEntity call(PostCardInfoListEntity listEntity) {
                for (PostCardInfoEntity entity : listEntity.list) {
                    String downloadFolderPath = BitmapSaver.getInstance().getFolderPath("poster");
                    String folderName = BitmapSaver.getInstance().getFolderName(entity.realmGet$binaryData(), entity.realmGet$ver());
                    String posterFolderPath = downloadFolderPath + File.separator + folderName;

                    File folder = new File(posterFolderPath);
                    if (folder.exists() && folder.isDirectory()) {
                        entity.realmSet$absolutePath(posterFolderPath);
                        entity.realmSet$hasDownload(1);
                    } else {
                        entity.realmSet$absolutePath(null);
                        entity.realmSet$hasDownload(0);
                    }
                }
                return listEntity;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PostCardInfoListEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AndroidException exception = new AndroidException("download failed!", e);
                EventBus.getPrimaryBus().post(new OperationResult(exception, false));
            }

            @Override
            public void onNext(PostCardInfoListEntity listEntity) {
                handleResult(listEntity);
            }

            public void handleResult(final PostCardInfoListEntity listEntity) {
                // On page 1, the async transaction deletes every stored PostCardInfoEntity,
                // including rows that came from tag requests, and inserts this page. The one-shot
                // listener then rebuilds mAllDataList by force from the new rows and posts the
                // result.
                if (mPage == 1) {
                    mAllPostInfoSources.addChangeListener(new RealmChangeListener<RealmResults<PostCardInfoEntity>>() {
                        @Override
                        public void onChange(RealmResults<PostCardInfoEntity> element) {
                            mAllPostInfoSources.removeChangeListener(this);
                            initAllPostList(true);
                            //TODO: need performance test
                            EventBus.getPrimaryBus().post(new OperationResult(null, true));
                        }
                    });
                    if (mRealm != null && !mRealm.isClosed()) {
                        mRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.delete(PostCardInfoEntity.class);
                                realm.insert(listEntity.list);
                            }
                        });
                    }
                } else {
                    // Later pages are appended both in Realm and in mAllDataList, and the result
                    // is posted without waiting for the insert.
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.insert(listEntity.list);
                        }
                    });
                    mergeAllPostList(listEntity);
                    EventBus.getPrimaryBus().post(new OperationResult(null, false));
                }
            }
        });
    }

    /**
     * The stored id is used by every current* method and by downloadCurrentTemp.
     */
    public void setCurrentId(int currentId) {
        mCurrentId = currentId;
    }

    public int getCurrentId() {
        return mCurrentId;
    }

    /**
     * Returns 0 only when getEntity(mCurrentId) gives no row, which happens when the realm is
     * closed.
     */
    public int getCurrentResourceId() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity != null ? entity.realmGet$id() : 0;
    }

    /**
     * Copies the default realm to backup.realm in the external cache directory and opens a share
     * chooser with that file attached as a stream. Any old copy is deleted first, because
     * writeCopyTo needs the destination not to exist. A separate Realm instance is opened and
     * closed here, so mRealm is left untouched.
     */
    public void exportDatabaseViaEmail(Context context) {
        Realm realm = Realm.getDefaultInstance();
        File file = new File(context.getExternalCacheDir(), "backup.realm");
        file.delete();
        realm.writeCopyTo(file);
        realm.close();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"dev@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Realm database");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Realm database file");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(sendIntent, "YOUR CHOOSER TITLE"));
    }

    /**
     * Returns null when the folder is missing. Otherwise it parses the folder's config.json and
     * sets the bundle's path to the folder's absolute path. A null from parseFile is returned
     * unchanged.
     */
    public static PosterBundle getBundle(String posterPath) {
        File posterFolder = new File(posterPath);
        if (!posterFolder.exists()) {
            return null;
        }

        PosterBundle bundle = JsonUtil.parseFile(new File(posterFolder, "config.json"), PosterBundle.class);
        if (bundle != null) {
            bundle.setPath(posterFolder.getAbsolutePath());
        }
        return bundle;
    }

    /**
     * Gives the same answer as getIsVipById(mCurrentId).
     */
    public boolean isCurrentTemplateNeedVip() {
        PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity != null && entity.realmGet$isVip() != 0;
    }
}
