/*
 * Tracks media downloads through one shared instance that links the download manager's task states
 * to download records kept in a database. Starting a download inserts a record and prepares a DASH
 * download action. It then waits for a DRM license, an advisory image and a result from G().a()
 * before handing the action to the download service. Each task-state update is matched by URI
 * against an in-memory map of records rebuilt from the database. The update moves the record's
 * status and is reported to static listeners on the main thread. Removal sends a remove action,
 * and when its state returns the per-URI license file is deleted and the record is marked deleted
 * or expired.
 */
package com.teldetor.sdk.download;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.a.a;
import com.teldetor.sdk.api.G;
import com.teldetor.sdk.bean.response.LanguageMapBean;
import com.teldetor.sdk.bean.response.TitleInformationsBean;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.utils.HboSpUtils;
import com.teldetor.sdk.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTrackerImpl extends DownloadTracker {

  /**
   * Created lazily by getInstance, which also registers it with DemoDownloadService and the
   * download manager.
   */
  private static DownloadTrackerImpl mDownloadTracker;

  /**
   * Static, so every caller shares one list; the notify methods read it on the main thread when
   * their posted runnables run.
   */
  private static ArrayList<DownloadTrackerCallback> listeners = new ArrayList<>();


  private static String TAG = DownloadTrackerImpl.class.getSimpleName();

  private static String DOWNLOAD_ACTION_LOG = "DownloadActionLog";

  /**
   * Preference keys under which setSessionToken persists the token and profile id; the getters
   * read them back when the fields are empty.
   */
  private static final String SP_PROFILE_ID = "sp profile id";

  private static final String SP_SESSION_TOKEN = "sp sessionToken mark";

  private String sessionToken;

  private String profileId;

  /**
   * Guards both singleton creation and the license download section, so a license fetch holding it
   * also holds up a first getInstance call, and the reverse.
   */
  private static final byte[] LOCK = new byte[1];

  /**
   * Listener callbacks are posted here so they run on the main thread, whatever thread delivered
   * the task state or license result.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * File name of the action file that getInstance places in the directory a.a() returns.
   */
  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

  /**
   * Records keyed by their URL string, which must equal taskState.action.uri.toString() for
   * updates to find them; rebuildTaskMap adds or replaces entries and nothing here removes them.
   */
  private Map<String, DownloadTaskBean> mDownloadTaskBeanMap;


  /**
   * Result callback shared by downloadLicense and downloadImage; each chain of retries ends by
   * calling one of its two methods.
   */
  private interface LicenseAndPicDownloadCallback {

    void onSuccess();

    void onFailure();

  }


  /**
   * Fills the record map from the database at once, so task states arriving right after
   * construction can be matched.
   */
  public DownloadTrackerImpl(DataSource.Factory dataSourceFactory, File actionFile,
      DownloadAction.Deserializer... deserializers) {
    super(dataSourceFactory, actionFile, deserializers);
    mDownloadTaskBeanMap = new HashMap<>();
    rebuildTaskMap();
  }


  /**
   * Receives task-state updates; getInstance registers this object with DemoDownloadService for
   * them. Superclass handling runs before the record bookkeeping.
   */
  @Override
  public void onTaskStateUpdater(DownloadManager.TaskState taskState) {
    super.onTaskStateUpdater(taskState);
    notifyListeners(taskState);
  }

  /**
   * The order of checks matters: an unknown URI is dropped, a remove state deletes the record, a
   * state of 2 completes it, and only the other states reach the status moves and the progress
   * notification, so completion and removal never send onDataChange.
   */
  private void notifyListeners(DownloadManager.TaskState taskState) {
    LogUtils
        .d(TAG, "onDownloadsChanged() [" + taskState.action.uri + "]" + taskState.downloadPercentage
            + "               " + taskState.state + "   " + taskState.isRemove());
    DownloadTaskBean mDownloadTaskBean = mDownloadTaskBeanMap.get(taskState.action.uri.toString());


    //如果没有则一定要清掉exo缓存
    if (mDownloadTaskBean == null) {
      // A remove state for an unknown URI is ignored rather than answered with another remove
      // action.
      if (!taskState.isRemove()) {
        removeDownload(taskState.action.uri);
      }
      return;
    }

    if (!mDownloadTaskBean.getComplete50percent()) {
      if (taskState.downloadPercentage >= (float) 49.9) {

      }
    }

    //删除逻辑
    if (taskState.isRemove()) {
      deleteDownloadTaskBean(mDownloadTaskBean);
      return;
    }

    //完成
    if (taskState.state == 2 && mDownloadTaskBean
        .changeState(taskState.downloadPercentage, 4, 2)) {
      // Reached only when changeState, given target status 4 and status 2, returns true. The
      // completion goes to DownloadTrackerModel with the cached token and profile, and listeners
      // get onComplete after a one-second delay.
      LogUtils.d(TAG, "已完成");
      DownloadTrackerModel downloadTrackerModel = new DownloadTrackerModel();
      downloadTrackerModel
          .setHboDownloadComplete(mDownloadTaskBean.getContentId(), sessionToken, profileId);
      rebuildTaskMap();
      notifyOnCompleteListeners(mDownloadTaskBean);
      return;
    }



    //主动变化状态变化
    if (taskState.state == 1 && mDownloadTaskBean
        .changeState(taskState.downloadPercentage, 2, -1, 0, 1, 3)) {
      // taskState.state holds one value, so at most one of these three status moves applies. Each
      // accepted move refreshes the map from the database, and a refused move still lets the
      // progress update below run.
      LogUtils.d(TAG, "开始下载");
      rebuildTaskMap();
    }

    if (taskState.state == 0 && mDownloadTaskBean
        .changeState(taskState.downloadPercentage, 3, 1, 2)) {
      LogUtils.d(TAG, "暂停下载");
      rebuildTaskMap();
    }

    if (taskState.state == 5 && mDownloadTaskBean
        .changeState(taskState.downloadPercentage, 1, -1, 0, 2, 3)) {
      LogUtils.d(TAG, "加入等待队列");
      rebuildTaskMap();
    }

    // Progress is copied onto the in-memory record even when no status move was accepted, and
    // listeners get onDataChange without delay.
    mDownloadTaskBean.setDownloadPercentage(taskState.downloadPercentage);
    notifyDataChangeListeners(mDownloadTaskBean);
  }

  /**
   * Replays onComplete for each record the database returns as not deleted, so listeners learn
   * about stored downloads.
   */
  private void initUpdate() {

    List<DownloadTaskBean> downloadTaskBeanList = DbUtils.findAllNoDeleteDownloads();
    for (DownloadTaskBean mDownloadTaskBean : downloadTaskBeanList) {
      notifyOnCompleteListeners(mDownloadTaskBean);
    }
  }


  /**
   * Posts onComplete to the main thread after 1000 ms.
   */
  private void notifyOnCompleteListeners(DownloadTaskBean downloadTaskBean) {
    if (listeners != null) {
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          for (DownloadTrackerCallback listener : listeners) {
            listener.onComplete(downloadTaskBean);
          }
        }
      }, 1000);
    }
  }

  /**
   * Posted without delay, so onDataChange sent at the same moment reaches listeners before
   * onComplete or onRemoveFinish, which wait 1000 ms.
   */
  private void notifyDataChangeListeners(DownloadTaskBean downloadTaskBean) {
    if (listeners != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          for (DownloadTrackerCallback listener : listeners) {
            listener.onDataChange(downloadTaskBean);
          }
        }
      });
    }
  }

  /**
   * Posts onRemoveFinish after 1000 ms, walking the list by index as it stands when the runnable
   * runs.
   */
  private void notifyRemoveFinishListeners(DownloadTaskBean downloadTaskBean) {
    if (listeners != null) {
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemoveFinish(downloadTaskBean);
          }
        }
      }, 1000);

    }
  }


  /**
   * Merges database rows into the map instead of replacing it. A URL already mapped to a record
   * with status below 5 keeps its existing object, so progress set on it survives. For example, a
   * mapped record at status 2 stays in place, while one at status 5 or 6 is swapped for the
   * database row with the same URL. URLs missing from the query stay in the map.
   */
  private void rebuildTaskMap() {
    LogUtils.d("onDownloadsChanged", "rebuildTaskMap");
    //每次状态发生改变都从数据库中恢复
    List<DownloadTaskBean> downloadTaskBeans = DbUtils.findAllNoDeleteDownloads();
    for (DownloadTaskBean mDownloadTaskBean : downloadTaskBeans) {
      DownloadTaskBean mCanDownloadTaskBean = mDownloadTaskBeanMap
          .get(mDownloadTaskBean.getUrl());
      if (mCanDownloadTaskBean == null
          || mCanDownloadTaskBean.getStatus() >= 5) {
        mDownloadTaskBeanMap.put(mDownloadTaskBean.getUrl(), mDownloadTaskBean);
      }
    }
  }

  /**
   * Creates the singleton if needed, then handles expired downloads and replays onComplete for
   * stored records to every listener, including ones added earlier.
   */
  public static void addListener(DownloadTrackerCallback mDownloadTrackerCallback) {
    listeners.add(mDownloadTrackerCallback);
    DownloadTrackerImpl.getInstance().rebuildExpired();
    DownloadTrackerImpl.getInstance().initUpdate();
  }

  public static void removeListener(DownloadTrackerCallback mDownloadTrackerCallback) {
    listeners.remove(mDownloadTrackerCallback);
  }


  /**
   * 双重校验锁保证线程安全
   */
  public static DownloadTrackerImpl getInstance() {
    // The first creation builds the action file path and registers the instance as
    // DemoDownloadService's state updater and as a download manager listener; later calls return
    // the same object.
    if (mDownloadTracker == null) {
      synchronized (LOCK) {
        if (mDownloadTracker == null) {
          mDownloadTracker = new DownloadTrackerImpl(HboSdk.buildDataSourceFactory(),
              new File(a.a(),
                  DOWNLOAD_TRACKER_ACTION_FILE));
          DemoDownloadService.setTaskStateUpdater(mDownloadTracker);
          HboSdk.getDownloadManager().addListener(mDownloadTracker);
        }
      }
    }
    return mDownloadTracker;
  }


  /**
   * Falls back to the persisted value when the field is empty, so a value saved in an earlier run
   * is used before setSessionToken runs again.
   */
  public String getProfileId() {
    return TextUtils.isEmpty(profileId) ? (String) HboSpUtils.get(SP_PROFILE_ID, "") : profileId;
  }

  public String getSessionToken() {
    return TextUtils.isEmpty(sessionToken) ? (String) HboSpUtils.get(SP_SESSION_TOKEN, "")
        : sessionToken;
  }

  /**
   * Persists both values before caching them, then refreshes the record map and handles expired
   * downloads, which needs the token just stored.
   */
  public void setSessionToken(String sessionToken, String profileId) {
    HboSpUtils.put(SP_SESSION_TOKEN, sessionToken);
    HboSpUtils.put(SP_PROFILE_ID, profileId);
    this.sessionToken = sessionToken;
    this.profileId = profileId;
    rebuildTaskMap();
    rebuildExpired();
  }


  /**
   * Reads the sessionToken field rather than getSessionToken, so it returns early until
   * setSessionToken has run in this process, even if a token was persisted.
   */
  public void startDownload(DownloadTaskBean mDownloadTaskBean) {

    if (sessionToken == null) {
      return;
    }
    LogUtils.d(DOWNLOAD_ACTION_LOG, "startDownload:  " + mDownloadTaskBean.getContentId());
    // The rest of the method works on the record this insert returns, not on the argument.
    DownloadTaskBean lastDownloadTaskBean = DbUtils.insertDownloadTask(mDownloadTaskBean);

    //下载中的任务不足
    if (!HboSdk.getDownloadManager().isSkipDownloadActions()
        && DbUtils.findDownloadingStateDownloadTask().size() != 3) {
      // If the manager is not skipping actions and the count of downloading tasks is not 3, the
      // record is moved toward status 2; otherwise it goes toward status 1. For example, two
      // active downloads give status 2 and three give status 1.
      lastDownloadTaskBean.changeState(lastDownloadTaskBean.getDownloadPercentage(),
          2, -1, 0, 3);
    } else {
      lastDownloadTaskBean.changeState(lastDownloadTaskBean.getDownloadPercentage(),
          1, -1, 0, 3);
    }

    notifyDataChangeListeners(lastDownloadTaskBean);
    // The first title entry's name becomes the action's custom data; it stays empty when there is
    // no metadata or title list.
    String name = "";
    if (lastDownloadTaskBean.getMetadataBean() != null && lastDownloadTaskBean.getMetadataBean()
        .getTitleInformations() != null && lastDownloadTaskBean.getMetadataBean()
        .getTitleInformations().size() > 0) {
      name = ((TitleInformationsBean) lastDownloadTaskBean.getMetadataBean()
          .getTitleInformations().get(0)).getName();
    }

    // A URI that already has a tracked action reuses it and goes straight to the license and image
    // step without preparing the manifest again.
    if (trackedDownloadStates.get(Uri.parse(lastDownloadTaskBean.getUrl())) != null) {
      rebuildTaskMap();
      startServiceWithAction(lastDownloadTaskBean,
          trackedDownloadStates.get(Uri.parse(lastDownloadTaskBean.getUrl())));
      return;
    }
    // Otherwise the DASH manifest is prepared asynchronously, and the work continues in
    // onPrepared.
    new StartDownloadDialogHelper(lastDownloadTaskBean,
        getDownloadHelper(Uri.parse(lastDownloadTaskBean.getUrl()), "mpd"),
        name)
        .prepare();
  }


  //清除所有映射数据库
  private void deleteDownloadTaskBean(DownloadTaskBean mCanDownloadTaskBean) {
    // Runs when a remove state arrives for a known URI. The file at a.a(uri), where
    // downloadLicense stores the key set id, is deleted first. Then DownloadTrackerModel reports
    // the deletion for every stored record with this URI.
    Uri uri = Uri.parse(mCanDownloadTaskBean.getUrl());

    File snapFile = new File(a.a(uri));
    if (snapFile.exists()) {
      snapFile.delete();
    }

    List<DownloadTaskBean> downloadTaskBeanList = DbUtils.findAllDownloadTasksByUri(uri);
    for (DownloadTaskBean mDownloadTaskBean : downloadTaskBeanList) {
      //执行删除操作
      DownloadTrackerModel downloadTrackerModel = new DownloadTrackerModel();
      downloadTrackerModel.deleteHboDownload(mDownloadTaskBean.getContentId(), getSessionToken(),
          getProfileId());
    }


    // A record flagged canDelete goes to status 6, otherwise to status 5, and both moves reset the
    // percentage to 0. Once the status is 5 or more, rebuildTaskMap replaces the mapped entry, and
    // listeners get onRemoveFinish after 1000 ms.
    if (mCanDownloadTaskBean.getCanDelete()) {
      mCanDownloadTaskBean
          .changeState(0, 6, -1, 0, 1, 2, 3, 4, 5);
      LogUtils.d(TAG, "已删除");
    } else {
      //删一个状态置为过期
      if (!mCanDownloadTaskBean.getCanDelete()) {
        mCanDownloadTaskBean
            .changeState(0, 5, -1, 0, 1, 2, 3, 4);
        LogUtils.d(TAG, "已过期");
      }
    }
    rebuildTaskMap();
    notifyRemoveFinishListeners(mCanDownloadTaskBean);
  }

  //执行删除逻辑
  private void delteExoDownloadActionFiles(DownloadTaskBean mCanDownloadTaskBean) {


    // A record missing from the map has no tracked action to cancel, so its cleanup runs directly.
    // Otherwise a remove action goes to the download service, and deleteDownloadTaskBean runs
    // later, when the remove state comes back through notifyListeners.
    DownloadTaskBean mDownloadTaskBean = mDownloadTaskBeanMap
        .get(mCanDownloadTaskBean.getUrl());
    if (mDownloadTaskBean == null) {
      deleteDownloadTaskBean(mCanDownloadTaskBean);
      return;
    }

    // The title name is encoded as the remove action's data, the same way start actions carry it.
    String name = "";
    if (mCanDownloadTaskBean.getMetadataBean() != null && mCanDownloadTaskBean.getMetadataBean()
        .getTitleInformations() != null && mCanDownloadTaskBean.getMetadataBean()
        .getTitleInformations().size() > 0) {
      name = ((TitleInformationsBean) mCanDownloadTaskBean.getMetadataBean()
          .getTitleInformations().get(0)).getName();
    }

    DownloadAction removeAction;
    removeAction = getDownloadHelper(
        Uri.parse(mCanDownloadTaskBean.getUrl()), "mpd")
        .getRemoveAction(Util.getUtf8Bytes(name));
    DownloadService.startWithAction(HboSdk.getContext(),
        DemoDownloadService.class, removeAction, false /* foreground */);
  }

  /**
   * Returns the number of tracked actions that remove actions were sent for, or 0 without a
   * session token. Records whose changeState call to status 6 is refused get canDelete set, so
   * when their remove state returns they become deleted (6) rather than expired (5).
   */
  public int removeAllDownloads() {
    if (TextUtils.isEmpty(getSessionToken())) {
      return 0;
    }
    LogUtils.d(DOWNLOAD_ACTION_LOG, "removeAllDownloads");

    List<DownloadTaskBean> downloadTaskBeanList = DbUtils.findAllNoDeleteDownloads();

    for (DownloadTaskBean mDownloadTaskBean : downloadTaskBeanList) {
      if (!mDownloadTaskBean
          .changeState(0, 6, 5)) {
        mDownloadTaskBean.setCanDelete(true);
      }
    }

    // The size is read before any removal is sent; the removals finish asynchronously through the
    // service.
    int size = trackedDownloadStates.size();
    for (Map.Entry<Uri, DownloadAction> entry : trackedDownloadStates.entrySet()) {
      removeDownload(entry.getKey());
    }

    return size;
  }

  /**
   * Returns early without a session token; otherwise hands the record to
   * delteExoDownloadActionFiles.
   */
  public void removeDownload(DownloadTaskBean downloadTaskBean) {
    if (TextUtils.isEmpty(getSessionToken())) {
      return;
    }
    LogUtils.d(DOWNLOAD_ACTION_LOG, "removeContentBeans Download: " + downloadTaskBean.getContentId());
    delteExoDownloadActionFiles(downloadTaskBean);
  }

  /**
   * Checks the sessionToken field directly, like startDownload.
   */
  public void pauseDownload(Uri uri) {
    if (sessionToken == null) {
      return;
    }

    // A record that still lacks the license or the advisory image is handled on the record alone:
    // it moves to status 3 and listeners are notified.
    DownloadTaskBean mCanDownloadTaskBean = DbUtils.findActivityDownloadTaskByUri(uri);
    if (mCanDownloadTaskBean != null && !(mCanDownloadTaskBean.getHadDownLicense()
        && mCanDownloadTaskBean.getHadDownAdvisoryImage())) {
      LogUtils
          .d(DOWNLOAD_ACTION_LOG, mCanDownloadTaskBean.getContentId() + " pause a no start download");
      mCanDownloadTaskBean.changeState(mCanDownloadTaskBean.getDownloadPercentage(),
          3, mCanDownloadTaskBean.getStatus());
      notifyDataChangeListeners(mCanDownloadTaskBean);
      return;
    }
    // Otherwise the tracked action is stopped through the manager; an untracked URI is ignored.
    DownloadAction downloadAction = trackedDownloadStates.get(uri);
    LogUtils.d(DOWNLOAD_ACTION_LOG, "pause a normal download");
    if (downloadAction != null) {
      HboSdk.getDownloadManager().stopOneTask(downloadAction);
    }
  }

  /**
   * Prepares a DASH manifest and, once it is ready, builds an action that selects every track. The
   * record given at construction is the one later passed to startServiceWithAction.
   */
  protected final class StartDownloadDialogHelper
      implements DownloadHelper.Callback {

    private DownloadTaskBean mDownloadTaskBean;

    private final DownloadHelper downloadHelper;
    private final String name;
    private final List<TrackKey> trackKeys;

    public StartDownloadDialogHelper(DownloadTaskBean downloadTaskBean, DownloadHelper downloadHelper,
        String name) {
      this.mDownloadTaskBean = downloadTaskBean;
      this.downloadHelper = downloadHelper;
      this.name = name;
      trackKeys = new ArrayList<>();
    }

    public void prepare() {
      downloadHelper.prepare(this);
    }

    // DownloadHelper.Callback implementation.

    @Override
    public void onPrepared(DownloadHelper helper) {
      // Adds a TrackKey for each track of each group of each period. For example, one period with
      // groups of 3 and 1 tracks yields (0,0,0), (0,0,1), (0,0,2) and (0,1,0).
      for (int i = 0; i < downloadHelper.getPeriodCount(); i++) {
        TrackGroupArray trackGroups = downloadHelper.getTrackGroups(i);
        for (int j = 0; j < trackGroups.length; j++) {
          TrackGroup trackGroup = trackGroups.get(j);
          for (int k = 0; k < trackGroup.length; k++) {
            trackKeys.add(new TrackKey(i, j, k));
          }
        }
      }
      startDownload(downloadHelper.getDownloadAction(Util.getUtf8Bytes(name), trackKeys));
    }

    @Override
    public void onPrepareError(DownloadHelper helper, IOException e) {
      // A failed preparation is only logged; the record keeps the status startDownload gave it.
      Log.e(TAG, "Failed to start download", e);
    }

    // Internal methods.

    private void startDownload(DownloadAction action) {
      // An action already tracked for the URI is not started twice. The new action is recorded
      // before the service step begins.
      if (trackedDownloadStates.containsKey(action.uri)) {
        return;
      }
      trackedDownloadStates.put(action.uri, action);
      startServiceWithAction(mDownloadTaskBean, action);
      rebuildTaskMap();
    }


  }

  /**
   * Gates the real download on three asynchronous sources combined with zip: the license, the
   * advisory image and a non-null map from G().a(). The outcome is decided once each source has
   * emitted a value. The license and image flags are set on the stored record, so a later start
   * skips the parts already done.
   */
  private void startServiceWithAction(DownloadTaskBean downloadTaskBean,
      DownloadAction downloadAction) {

    LogUtils
        .d(DOWNLOAD_ACTION_LOG, "startServiceWithAction:  " + downloadTaskBean.getContentId());

    // Looked up by content id, so the flags below are set on the stored record rather than on the
    // argument.
    DownloadTaskBean mCanDownloadTaskBean = DbUtils
        .findActivityDownloadTaskByContentId(downloadTaskBean.getContentId());

    Observable<Boolean> licenseObserver = Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        if (!mCanDownloadTaskBean.getHadDownLicense()) {
          LogUtils.d(DOWNLOAD_ACTION_LOG,
              downloadTaskBean.getContentId() + " no license,  start download license: " + mCanDownloadTaskBean
                  .getUrl());
          // Allows five retries. The callback runs on a background thread, or synchronously here
          // when the license file already has content.
          downloadLicense(Uri.parse(mCanDownloadTaskBean.getUrl()),
              mCanDownloadTaskBean.getLicenseLink(), 5,
              new LicenseAndPicDownloadCallback() {
                @Override
                public void onSuccess() {
                  LogUtils.d(DOWNLOAD_ACTION_LOG,
                      downloadTaskBean.getContentId() + " start download license success");
                  emitter.onNext(true);
                }

                @Override
                public void onFailure() {
                  LogUtils.d(DOWNLOAD_ACTION_LOG,
                      downloadTaskBean.getContentId() + " start download license failure");
                  emitter.onNext(false);
                }
              });
        } else {
          LogUtils.d(DOWNLOAD_ACTION_LOG, downloadTaskBean.getContentId() + " had license");
          emitter.onNext(true);
        }
      }
    }).doOnNext(new Consumer<Boolean>() {
      @Override
      public void accept(Boolean aBoolean) throws Exception {
        if (aBoolean) {
          // Only a success sets the flag, so after a failure a later start tries the license
          // again.
          mCanDownloadTaskBean.setHadDownLicense(true);
        }
      }
    });


    Observable<Boolean> imageObserver = Observable.create(new ObservableOnSubscribe<Boolean>() {
      @Override
      public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        if (!mCanDownloadTaskBean.getHadDownAdvisoryImage()) {
          LogUtils.d(DOWNLOAD_ACTION_LOG,
              downloadTaskBean.getContentId() + " no image,  start download image: " + mCanDownloadTaskBean
                  .getAdvisoryImage());
          // Glide delivers its callbacks on the main thread, so zip may emit from either thread,
          // depending on which source finishes last.
          downloadImage(mCanDownloadTaskBean.getAdvisoryImage(), 5,
              new LicenseAndPicDownloadCallback() {
                @Override
                public void onSuccess() {
                  LogUtils.d(DOWNLOAD_ACTION_LOG,
                      downloadTaskBean.getContentId() + " start download image success");
                  emitter.onNext(true);
                }

                @Override
                public void onFailure() {
                  LogUtils.d(DOWNLOAD_ACTION_LOG,
                      downloadTaskBean.getContentId() + " start download image failure");
                  emitter.onNext(false);
                }

              });
        } else {
          LogUtils.d(DOWNLOAD_ACTION_LOG, downloadTaskBean.getContentId() + " had image");
          emitter.onNext(true);
        }
      }
    }).doOnNext(new Consumer<Boolean>() {
      @Override
      public void accept(Boolean aBoolean) throws Exception {
        if (aBoolean) {
          mCanDownloadTaskBean.setHadDownAdvisoryImage(true);
        }
      }
    });

    // Third zip source; its map only needs to be non-null for the combined result to be true.
    Observable<Map<Integer, List<LanguageMapBean>>> raceListObserver = new G().a();


    Observable.zip(licenseObserver, imageObserver, raceListObserver,
        new Function3<Boolean, Boolean, Map<Integer, List<LanguageMapBean>>, Boolean>() {

          @Override
          public Boolean apply(Boolean aBoolean, Boolean aBoolean2,
              Map<Integer, List<LanguageMapBean>> languageMapMap) throws Exception {
            // True only when both the license and the image succeeded and the map is present.
            return aBoolean && aBoolean2 && languageMapMap != null;
          }
        })
        .subscribe(new Observer<Boolean>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(Boolean aBoolean) {
            // Re-read because the record can change while the sources run; a missing record ends
            // the start with no notification.
            DownloadTaskBean currentDownloadTaskBean = DbUtils
                .findActivityDownloadTaskByContentId(downloadTaskBean.getContentId());

            if (currentDownloadTaskBean != null) {

              if (aBoolean) { //都成功 开始下载
                LogUtils.d(DOWNLOAD_ACTION_LOG, "license and image download success");
                // changeState is asked for status 2, with statuses 1 and 2 listed; only a true
                // result starts the service.
                if (currentDownloadTaskBean
                    .changeState(currentDownloadTaskBean.getDownloadPercentage(), 2, 1, 2)) {
                  startServiceWithActionStep2(downloadAction);
                }
              } else { //一个失败都失败 置为开始失败
                LogUtils.d(DOWNLOAD_ACTION_LOG, "license and image download failure");
                // A failure asks for status -1 under the same listed statuses, and listeners are
                // notified only when that move is accepted.
                if (currentDownloadTaskBean
                    .changeState(currentDownloadTaskBean.getDownloadPercentage(), -1, 1, 2)) {
                  LogUtils.d(DOWNLOAD_ACTION_LOG, "license and image download failure, notify ERROR!");
                  notifyDataChangeListeners(currentDownloadTaskBean);
                }
              }

            }
          }

          // An error from any source ends the chain with no status change or notification.
          @Override
          public void onError(Throwable e) {

          }

          @Override
          public void onComplete() {

          }
        });

  }


  /**
   * Final hand-off of the prepared action to the download service, started without foreground
   * mode.
   */
  private void startServiceWithActionStep2(DownloadAction downloadAction) {

    LogUtils.d(DOWNLOAD_ACTION_LOG, "startServiceWithActionStep2 , SUCCESS !!!");

    DownloadService.startWithAction(HboSdk.getContext(),
        DemoDownloadService.class, downloadAction, false /* foreground */);
  }

  /**
   * Does nothing without a session token. Each record DbUtils.rebuildExpired returns goes through
   * delteExoDownloadActionFiles.
   */
  public void rebuildExpired() {
    if (TextUtils.isEmpty(getSessionToken())) {
      return;
    }
    List<DownloadTaskBean> expiredDownloadTaskBeanList = DbUtils.rebuildExpired();
    if (expiredDownloadTaskBeanList != null && expiredDownloadTaskBeanList.size() > 0) {
      for (DownloadTaskBean mCanDownloadTaskBean : expiredDownloadTaskBeanList) {
        delteExoDownloadActionFiles(mCanDownloadTaskBean);
      }
    }
  }

  /**
   * Removes the download with the given uri
   *
   * @param uri, the uri of content to be deleted.
   */
  public void removeDownload(Uri uri) {

    // This remove action carries the fixed text removeContentBeans as its data instead of a title
    // name; when its state returns, notifyListeners clears the matching record.
    if (TextUtils.isEmpty(getSessionToken())) {
      return;
    }
    LogUtils.d(DOWNLOAD_ACTION_LOG, "removeContentBeans Download: " + uri);

    DownloadAction removeAction;
    removeAction = getDownloadHelper(
        uri, "mpd")
        .getRemoveAction(Util.getUtf8Bytes("removeContentBeans"));
    DownloadService.startWithAction(HboSdk.getContext(),
        DemoDownloadService.class, removeAction, false /* foreground */);
  }

  /**
   * Tries Glide until retryTime reaches 0, retrying from onLoadFailed. For example, retryTime 5
   * gives loads at 5, 4, 3, 2 and 1, and the call with 0 reports onFailure without loading. The
   * drawable is not kept; a delivered image only counts as success.
   */
  private void downloadImage(final String imageUri, final int retryTime,
      final LicenseAndPicDownloadCallback licenseAndPicDownloadCallback) {
    if (retryTime > 0) {
      Glide.with(HboSdk.getContext())
          .load(imageUri).into(new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(@NonNull Drawable resource,
            @Nullable Transition<? super Drawable> transition) {
          licenseAndPicDownloadCallback.onSuccess();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
          downloadImage(imageUri, retryTime - 1, licenseAndPicDownloadCallback);
        }
      });
    } else {
      licenseAndPicDownloadCallback.onFailure();
    }
  }


  /**
   * Fetches an offline Widevine license for the DASH content at uri and saves the returned key set
   * id in the file at a.a(uri); an existing non-empty file counts as already downloaded.
   */
  private void downloadLicense(final Uri uri, final String licenseUrl, final int retryTime,
      final LicenseAndPicDownloadCallback licenseAndPicDownloadCallback) {
    LogUtils.d(TAG, "start download license dashUri:  " + uri);
    LogUtils.d(TAG, "start download license widevineLicenseUrl:  " + licenseUrl);
    // A missing URI or license URL fails at once, without retries.
    if (uri == null || TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(licenseUrl)) {
      LogUtils.d(TAG, "onfailure 1");
      licenseAndPicDownloadCallback.onFailure();
      return;
    }

    final File file = new File(a.a(uri));
    if (file.exists() && file.length() != 0) {
      //已经下载过licence
      licenseAndPicDownloadCallback.onSuccess();
    } else {
      // Each attempt runs on a new thread. The file is checked before and after taking LOCK, so
      // parallel attempts for the same URI fetch the license once.
      new Thread(new Runnable() {
        @Override
        public void run() {


          if (file.exists() && file.length() > 0) {
            LogUtils.d(TAG, "onSuccess 1");
            licenseAndPicDownloadCallback.onSuccess();
            return;
          }

          synchronized (LOCK) {

            if (file.exists() && file.length() > 0) {
              LogUtils.d(TAG, "onSuccess 2");
              licenseAndPicDownloadCallback.onSuccess();
              return;
            }

            final DefaultHttpDataSourceFactory httpDataSourceFactory =
                new DefaultHttpDataSourceFactory("ExoPlayerDemo");
            final DataSource dataSource = httpDataSourceFactory.createDataSource();
            try {

              file.getParentFile().mkdirs();
              boolean isCreate = file.createNewFile();
              // The DRM init data comes from the first period only.
              DashManifest dashManifest = DashUtil.loadManifest(dataSource, uri);
              OfflineLicenseHelper offlineLicenseHelper = OfflineLicenseHelper
                  .newWidevineInstance(licenseUrl, httpDataSourceFactory);
              DrmInitData drmInitData = DashUtil
                  .loadDrmInitData(dataSource, dashManifest.getPeriod(0));
              byte[] keySetId = offlineLicenseHelper.downloadLicense(drmInitData);

              // The remaining duration is read for logging only.
              Pair<Long, Long> remainingDurationPair = offlineLicenseHelper
                  .getLicenseDurationRemainingSec(keySetId);
              long licenseDuration = remainingDurationPair.first;
              LogUtils.d(TAG,
                  "Check the downloaded license duration: " + licenseDuration + " seconds");
              // The key set id is written only when createNewFile reported that this attempt
              // created the file.
              if (isCreate) {
                BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
                bos.write(keySetId);
                bos.flush();
                dataSource.close();
              }

              LogUtils.d(TAG, "onSuccess 3");
              licenseAndPicDownloadCallback.onSuccess();
              return;
            } catch (Exception e) {
              LogUtils.d(DOWNLOAD_ACTION_LOG, "license exception: " + e.getLocalizedMessage());
              e.printStackTrace();
            }
          }


          // Reached after an exception. Each retry is a new call with one fewer try, so retryTime
          // 5 allows six attempts (5, 4, 3, 2, 1, 0) before onFailure.
          if (retryTime > 0) {
            LogUtils.d(TAG, "retry:  " + retryTime);
            downloadLicense(uri, licenseUrl, retryTime - 1, licenseAndPicDownloadCallback);
          } else {
            LogUtils.d(TAG, "onFailure 2");
            licenseAndPicDownloadCallback.onFailure();
          }

        }
      }).start();
    }
  }

}
