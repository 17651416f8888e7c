/*
 * Wraps greenDAO queries and writes on the download task table, keyed mostly by content id, URL
 * and the integer Status column. Lookups that expect one row go through getUnique, which deletes
 * all but the first row when it finds duplicates, so even read methods can remove rows.
 * insertDownloadTask clears rows for the content id that have status 5 or above or
 * ErrorNotAllowRestart set, and inserts only when no row with a status other than 5 remains.
 * updateDownloadTask instead reuses the id of any row for the content id, so insertOrReplace
 * overwrites that row. Time-based queries compare stored millisecond timestamps with
 * System.currentTimeMillis(), read once per call.
 */
package com.teldetor.sdk.download;

import android.net.Uri;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.greendao.DownloadTaskBeanDao;
import com.teldetor.sdk.utils.LogUtils;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Static-only helper: all state lives in the database, apart from the insertLock monitor.
 */
public class DbUtils {
    private final static String DBUTILS_DEBUG = "DbUtils_debug";

    /**
     * Fetched from the SDK's shared DAO session on every query, so nothing here caches a DAO or a
     * query builder.
     */
    private static DownloadTaskBeanDao getDownloadTaskBeanDao() {
        return HboSdk.getDaoSession().getDownloadTaskBeanDao();
    }

    /**
     * Matches on Url with any status except 5, the status findExpiredDownloadTask selects; if
     * several rows match, getUnique keeps one and deletes the rest.
     */
    public static DownloadTaskBean findActivityDownloadTaskByUri(Uri url) {
        QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
        return getUnique(builder.where(DownloadTaskBeanDao.Properties.Url.eq(url),
                DownloadTaskBeanDao.Properties.Status.notEq(5)));
    }

    public static DownloadTaskBean findActivityDownloadTaskByContentId(String contentId) {
        QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
        return getUnique(builder.where(DownloadTaskBeanDao.Properties.ContentId.eq(contentId),
                DownloadTaskBeanDao.Properties.Status.notEq(5)));
    }

    public static DownloadTaskBean findActivityDownloadTaskByContentIdSkipSpAccountId(String contentId) {
        QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
        return getUnique(builder.where(DownloadTaskBeanDao.Properties.ContentId.eq(contentId),
                DownloadTaskBeanDao.Properties.Status.notEq(5)));
    }

    /**
     * Uses lt(5) rather than notEq(5), so rows with status 5 and rows with any status above 5 are
     * both left out.
     */
    public static List<DownloadTaskBean> findAllNoDeleteDownloads() {
        QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
        return builder.where(DownloadTaskBeanDao.Properties.Status.lt(5)).list();
    }

    public static List<DownloadTaskBean> findAllDownloadTasksByContentId(String contentId) {
        QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
        return builder.where(DownloadTaskBeanDao.Properties.ContentId.eq(contentId)).list();
    }
    
 /**
  * Excludes only status 6 and returns every match as a list, so unlike the single-row lookups,
  * duplicates are neither collapsed nor deleted.
  */
 public static List<DownloadTaskBean> findAllDownloadTasksByUri(Uri downloadUri) {
		QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
		return builder.where(DownloadTaskBeanDao.Properties.Url.eq(downloadUri), 
				DownloadTaskBeanDao.Properties.Status.notEq(6)
				).list();
	}

    /**
     * Status 4 is the value findNotCompleteDownloadTask excludes; a single match is returned, and
     * getUnique prunes any duplicates.
     */
    public static DownloadTaskBean findCompleteTasksByContentId(String contentId) {
		QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
		return getUnique(builder.where(DownloadTaskBeanDao.Properties.ContentId.eq(contentId),
				DownloadTaskBeanDao.Properties.Status.eq(4)));
	}

    /**
     * 获取未完成的下载任务
     */
    public static List<DownloadTaskBean> findNotCompleteDownloadTask() {
        // Anything other than status 4 is included, rows with status 5 as well.
        QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
        return builder.where(DownloadTaskBeanDao.Properties.Status.notEq(4)).list();
    }

    /**
	 * 获取下载中状态的下载任务
	 */
	public static List<DownloadTaskBean> findDownloadingStateDownloadTask() {
		QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
		return builder.where(DownloadTaskBeanDao.Properties.Status.eq(2)).list();
	}

	/**
	 * Selects status exactly 5, whereas the cleanup in insertDownloadTask removes status 5 and
	 * above.
	 */
	public static List<DownloadTaskBean> findExpiredDownloadTask() {
		QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
		return builder.where(DownloadTaskBeanDao.Properties.Status.eq(5)).list();
	}

	/**
	 * 获取即将过期的任务
	 */
	public static List<DownloadTaskBean> findExpiringSoonDownloadTask() {
		// The window is (now, now + 604800000 ms), where 604800000 = 7 × 24 × 3600 × 1000, i.e.
		// seven days. Both bounds are strict, so a task expiring exactly now or exactly seven days
		// out is not returned, and an expiration time of 0 never matches.
		long current = System.currentTimeMillis();
		QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
		return builder.where(DownloadTaskBeanDao.Properties.Status.notEq(5),
				DownloadTaskBeanDao.Properties.FileExpirationTime.lt(current + 604800000L),
				DownloadTaskBeanDao.Properties.FileExpirationTime.gt(current)).list();
	}

    /**
     * 获取过期时间晚于 seven days 后的任务
     */
    public static List<DownloadTaskBean> findExpiringLateDownloadTask() {
        // Strictly greater than now plus seven days, so a task expiring exactly at the seven-day
        // mark falls in neither this list nor findExpiringSoonDownloadTask's.
        long current = System.currentTimeMillis();
        QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
        return builder.where(DownloadTaskBeanDao.Properties.Status.notEq(5),
                DownloadTaskBeanDao.Properties.FileExpirationTime.gt(current + 604800000L)).list();
    }

    /**
     * 获取需要发送 continue watching 的下载列表
     */
    public static List<DownloadTaskBean> findNeedSendContinueWatchDownloads() {
        // Filters on the flag alone, with no status condition.
        return getDownloadTaskBeanDao().queryBuilder()
                .where(DownloadTaskBeanDao.Properties.NeedSendContinueWatch.eq(true)).list();
    }

    /**
	 * insert current download task to database （会先将之前的标记过期的任务删除）
	 *
	 */
    public static void insertDownloadTask(DownloadTaskBean downloadTask) {
        // Serialises inserts, so two inserts for the same content id cannot both see no active row
        // and both insert; updateDownloadTask does not take this lock.
        synchronized (insertLock) {
            if (downloadTask != null) {
                // getUnique returns one row per pass, so the loop repeats until no row with status
                // 5 or above remains for this content id; getUnique may also delete extra
                // duplicates along the way.
                while (true) {
                    QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
                    DownloadTaskBean expiredBean = getUnique(
                            builder.where(DownloadTaskBeanDao.Properties.ContentId.eq(downloadTask.getContentId()),
                                    DownloadTaskBeanDao.Properties.Status.ge(5)));
                    if (expiredBean == null) {
                        break;
                    }
                    LogUtils.d(DBUTILS_DEBUG, "000 find expiredBean to delete. status: " + expiredBean.getStatus() + " id: " +
                            expiredBean.getId());
                    getDownloadTaskBeanDao().delete(expiredBean);
                }
                // The second sweep removes rows flagged ErrorNotAllowRestart whatever their
                // status, so a fresh task can be inserted for content whose earlier row carried
                // that flag.
                while (true) {
                    DownloadTaskBean expiredBean = getUnique(
                            getDownloadTaskBeanDao().queryBuilder()
                                    .where(DownloadTaskBeanDao.Properties.ContentId.eq(downloadTask.getContentId()),
                                            DownloadTaskBeanDao.Properties.ErrorNotAllowRestart.eq(true)));
                    if (expiredBean == null) {
                        break;
                    }
                    LogUtils.d(DBUTILS_DEBUG, "000 find ErrorNotAllowRestart to delete. status: " + expiredBean.getStatus() + " id: " +
                            expiredBean.getId());
                    getDownloadTaskBeanDao().delete(expiredBean);
                }
                // After both sweeps, any remaining row has status below 5 and no
                // ErrorNotAllowRestart flag; if such a row exists, the incoming task is not
                // written at all, only logged.
                DownloadTaskBean contentIdTask = findActivityDownloadTaskByContentId(downloadTask.getContentId());
                if (contentIdTask == null) {
                    LogUtils.d(DBUTILS_DEBUG, "000 can't find DownloadTask contentIdTask: " + contentIdTask);
                } else {
                    LogUtils.d(DBUTILS_DEBUG, "000 insertOrReplace contentIdTask. status: " + contentIdTask.getStatus() + " id: " +
                            contentIdTask.getId());
                    LogUtils.d(DBUTILS_DEBUG, "000 insert download Task status:  "
                            + downloadTask.getStatus() + "   id: " + downloadTask.getId());
                }
                if (contentIdTask == null) {
                    LogUtils.d(DBUTILS_DEBUG, "000 insert !!!!!");
                    DownloadTaskBean newDeal = downloadTask;
                    // newDeal is the same object as downloadTask, so renew() changes the caller's
                    // bean before it is written.
                    newDeal.renew();
                    getDownloadTaskBeanDao().insertOrReplace(newDeal);
                }
                List<DownloadTaskBean> allDownloadTasksByContentId = findAllDownloadTasksByContentId(downloadTask.getContentId());
                LogUtils.d(DBUTILS_DEBUG, "000 allDownloadTasksByContentId size: " +
                        (allDownloadTasksByContentId != null ? allDownloadTasksByContentId.size() : 0));
            }
        }
    }
    /**
     * A one-byte array used only as the monitor object for insertDownloadTask.
     */
    private static final byte[] insertLock = new byte[1];

    /**
     * Debug helper that logs the status and id of every row for a content id, expired ones
     * included.
     */
    private static void showDownloads(String contentId) {
        List<DownloadTaskBean> downloadTasks = findAllDownloadTasksByContentId(contentId);
        if (downloadTasks != null) {
            for(DownloadTaskBean downloadTaskBean : downloadTasks) {
                LogUtils.d(DBUTILS_DEBUG, ">>>>>>>>  showDownloads " + downloadTaskBean.getStatus() + "   id: " + downloadTaskBean.getId());
            }
        }
    }

    /**
     * 按 contentId 查找已有任务，沿用其 id 后 insertOrReplace 到数据库
     */
    public static void updateDownloadTask(DownloadTaskBean downloadTask) {
        if (downloadTask != null) {
            showDownloads(downloadTask.getContentId());
            LogUtils.d(DBUTILS_DEBUG, "222 updateDownloadTask  status aaa : " + downloadTask.getStatus() + "   id: " + downloadTask.getId());
            // Looks up any row for the content id with no status filter, so an expired or errored
            // row also matches and its id is reused.
            DownloadTaskBean contentIdTask = getUnique(getDownloadTaskBeanDao().queryBuilder()
                    .where(DownloadTaskBeanDao.Properties.ContentId.eq(downloadTask.getContentId())));
            if (contentIdTask == null) {
                LogUtils.d(DBUTILS_DEBUG, "222 updateDownloadTask  status bbb NULL!");
            } else {
                LogUtils.d(DBUTILS_DEBUG, "222 updateDownloadTask  status bbb : " + contentIdTask.getStatus() + "   id: " + contentIdTask.getId());
                LogUtils.d(DBUTILS_DEBUG, "========================================");
            }
            if (contentIdTask != null) {
                // Copying the stored id makes insertOrReplace overwrite that row instead of adding
                // a second row for the same content id; e.g. a stored row with id 7 and an
                // incoming id of null gives the incoming bean id 7, replacing row 7.
                downloadTask.setId(contentIdTask.getId());
            }
            getDownloadTaskBeanDao().insertOrReplace(downloadTask);
        }
    }

    /**
     * find TaskBeans whose file, watch or copyright expiration time has passed
     */
    public static List<DownloadTaskBean> rebuildExpired() {
        long currentTimeMilliseconds = System.currentTimeMillis();

        WhereCondition expired = getDownloadTaskBeanDao()
                .queryBuilder().and(DownloadTaskBeanDao.Properties.Status.notEq(5),
                        DownloadTaskBeanDao.Properties.FileExpirationTime.lt(currentTimeMilliseconds));

        // A watch expiration of 0 is excluded because watchDownload sets this time only on rows
        // where it is still 0, so 0 marks content whose playback has not started.
        WhereCondition expiredWatchExpiration = getDownloadTaskBeanDao()
                .queryBuilder().and(DownloadTaskBeanDao.Properties.Status.notEq(5),
                        DownloadTaskBeanDao.Properties.WatchExpirationTime.notIn(0),
                        DownloadTaskBeanDao.Properties.WatchExpirationTime.lt(currentTimeMilliseconds));

        WhereCondition expiredCopyrightExpireTime = getDownloadTaskBeanDao()
                .queryBuilder().and(DownloadTaskBeanDao.Properties.Status.notEq(5),
                        DownloadTaskBeanDao.Properties.CopyrightTime.lt(currentTimeMilliseconds)
                        );

        QueryBuilder<DownloadTaskBean> or = getDownloadTaskBeanDao()
                .queryBuilder().whereOr(expired,
                        expiredWatchExpiration,
                        expiredCopyrightExpireTime
                        );

        return or.list();
    }

    public static List<DownloadTaskBean> rebuildTimeout() {
        long currentTimeMilliseconds = System.currentTimeMillis();

        // Completed (status 4) and ErrorNotAllowRestart rows are excluded; a deadline of 0 means
        // the timer is not set, so only a set deadline that has passed matches.
        WhereCondition expiredDownloading = getDownloadTaskBeanDao()
                .queryBuilder().and(DownloadTaskBeanDao.Properties.Status.notEq(4),
                        DownloadTaskBeanDao.Properties.ErrorNotAllowRestart.notIn(true),
                        DownloadTaskBeanDao.Properties.DownloadingExpirationTime.notIn(0),
                        DownloadTaskBeanDao.Properties.DownloadingExpirationTime.lt(currentTimeMilliseconds));

        WhereCondition expiredPaused = getDownloadTaskBeanDao()
                .queryBuilder().and(DownloadTaskBeanDao.Properties.Status.notEq(4),
                        DownloadTaskBeanDao.Properties.ErrorNotAllowRestart.notIn(true),
                        DownloadTaskBeanDao.Properties.PausedExpirationTime.notIn(0),
                        DownloadTaskBeanDao.Properties.PausedExpirationTime.lt(currentTimeMilliseconds));

        // Either timer alone is enough for a row to be returned.
        QueryBuilder<DownloadTaskBean> or = getDownloadTaskBeanDao()
                .queryBuilder().whereOr(expiredDownloading,
                        expiredPaused
                        );

        return or.list();
    }

    /**
     * 查找同一剧集下一集（本季最后一集时为下一季第一集）的已完成{@link DownloadTaskBean}。仅用于 episode 类型。
     */
    public static DownloadTaskBean findNextDownloadEpisode(DownloadTaskBean downloadTaskBean) {

        int seriesNumber = downloadTaskBean.getSeriesNumber();
        int episodeNumber = downloadTaskBean.getEpisodeNumber();
        int nextEpisodeOfSeason;

        // getContentType() must not be null here, since equals is called on it; non-episode
        // content, or a zero season, episode or episode count, yields null.
        if (downloadTaskBean.getContentType().equals("episode")) {
            if (seriesNumber != 0 && episodeNumber != 0 && downloadTaskBean.getEpisodeCount() != 0) {

                nextEpisodeOfSeason = episodeNumber + 1;
                int nextSeason = seriesNumber;
                // Rolls over to the next season when the current episode is the last: season 2
                // episode 10 with an episode count of 10 looks up season 3 episode 1, while season
                // 2 episode 4 looks up season 2 episode 5.
                if (episodeNumber >= downloadTaskBean.getEpisodeCount()) {
                    nextEpisodeOfSeason = 1;
                    nextSeason++;
                }

                QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
                // Returns only a completed row (status 4) of the same series; no match gives null.
                DownloadTaskBean nextEpisode = getUnique(
                        builder.where(DownloadTaskBeanDao.Properties.SeriesContentId.eq(downloadTaskBean.getSeriesContentId()),
                                        DownloadTaskBeanDao.Properties.SeriesNumber.eq(nextSeason),
                                        DownloadTaskBeanDao.Properties.EpisodeNumber.eq(nextEpisodeOfSeason),
                                        DownloadTaskBeanDao.Properties.Status.eq(4)
                                ));
                return nextEpisode;
            }
        }
        return null;
    }

    public static DownloadTaskBean findNextDownloadEpisode(ContentBean contentBean) {

        int seriesNumber = contentBean.getSeasonNumber();
        int episodeNumber = contentBean.getEpisodeNumber();
        int nextEpisodeOfSeason;

        if (contentBean.getContentType().equals("episode")) {
            // There is no episode count to check, so the lookup always stays in the same season:
            // season 2 episode 10 looks up season 2 episode 11, matched by the tvseries id against
            // SeriesContentId.
            if (seriesNumber != 0 && episodeNumber != 0) {

                nextEpisodeOfSeason = episodeNumber + 1;
                int nextSeason = seriesNumber;

                QueryBuilder<DownloadTaskBean> builder = getDownloadTaskBeanDao().queryBuilder();
                DownloadTaskBean nextEpisode = getUnique(
                        builder.where(DownloadTaskBeanDao.Properties.SeriesContentId.eq(contentBean.getTvseriesId()),
                                DownloadTaskBeanDao.Properties.SeriesNumber.eq(nextSeason),
                                DownloadTaskBeanDao.Properties.EpisodeNumber.eq(nextEpisodeOfSeason),
                                DownloadTaskBeanDao.Properties.Status.eq(4)
                        ));
                return nextEpisode;
            }
        }
        return null;
    }


    /**
     * builder.unique() throws DaoException when more than one row matches. The catch then lists
     * all matches, deletes every one after index 0 from the database and returns index 0; with
     * three matches, indices 2 and 1 are deleted and index 0 is kept. If the list holds one row or
     * none, null is returned.
     */
    private static DownloadTaskBean getUnique(QueryBuilder<DownloadTaskBean> builder) {
        DownloadTaskBean downloadTaskBean = null;
        try {
            downloadTaskBean = builder.unique();
        } catch (DaoException e) {
            List<DownloadTaskBean> listTaskBeans = builder.list();
            if (listTaskBeans.size() > 1) {
                for (int i = listTaskBeans.size() - 1; i > 0; i--) {
                    DownloadTaskBean taskBean = listTaskBeans.get(i);
                    getDownloadTaskBeanDao().delete(taskBean);
                }
                return listTaskBeans.get(0);
            }
        }
        return downloadTaskBean;
    }

    public static void watchDownload(Uri downloadTaskUri) {
        long now = System.currentTimeMillis();
        // Picks only rows whose watch expiration is still 0, so starting playback a second time
        // does not push the expiry further out.
        List<DownloadTaskBean> list = getDownloadTaskBeanDao().queryBuilder()
                .where(DownloadTaskBeanDao.Properties.Url.eq(downloadTaskUri)
                        , DownloadTaskBeanDao.Properties.Status.notEq(5)
                        , DownloadTaskBeanDao.Properties.WatchExpirationTime.eq(0)).list();
        for (DownloadTaskBean downloadTaskBean : list) {
            // Both deadlines become now plus the per-task watch window, e.g. a window of 172800000
            // ms started at time T gives T + 172800000 for both the watch and the file expiration,
            // replacing any earlier file expiration.
            downloadTaskBean.setWatchExpirationTime(downloadTaskBean.getWatchExpiryMillisecond() + now);

            //start playing content will change the expiration time to the watch expiration time
            downloadTaskBean.setFileExpirationTime(downloadTaskBean.getWatchExpiryMillisecond() + now);

            // Hit When play content
            DownloadTrackerModel trackerModel = new DownloadTrackerModel();
            trackerModel.setPlayNow(downloadTaskBean.getContentId(), 0L);
        }
        // Writes all changed rows in one transaction after the loop; an empty list leaves the
        // table unchanged.
        getDownloadTaskBeanDao().updateInTx(list);
    }

}
