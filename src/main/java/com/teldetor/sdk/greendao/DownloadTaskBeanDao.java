/*
 * Maps DownloadTaskBean objects to rows of the DOWNLOAD_TASK_BEAN SQLite table and back, as a
 * greenDAO AbstractDao keyed by a Long id. createTable and dropTable manage the table's schema,
 * and the Properties constants describe each of the 48 columns by ordinal. The bindValues
 * overloads copy an entity's fields into the parameters of a prepared insert or update statement,
 * and the readEntity overloads copy a cursor row back into a new or existing entity. All of these
 * share one ordinal order: schema column i is Property ordinal i, statement parameter i + 1, and
 * cursor column offset + i. The metadataBean field is the one non-scalar value; it passes through
 * a MetadataConverter as JSON text in both directions, and after an insert the base class hands
 * the generated row id to updateKeyAfterInsert.
 */
package com.teldetor.sdk.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.teldetor.sdk.bean.response.MetadataBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_TASK_BEAN".
 */
public class DownloadTaskBeanDao extends AbstractDao<DownloadTaskBean, Long> {

    /**
     * Table name for this DAO; createTable and dropTable spell the same name out as literals, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "DOWNLOAD_TASK_BEAN";
    /**
     * One converter per DAO instance serves both directions: bindValues turns a MetadataBean into
     * the text stored in METADATA_BEAN, and both readEntity overloads turn that text back into a
     * MetadataBean.
     */
    private final MetadataConverter metadataBeanConverter = new MetadataConverter();

    /**
     * Properties of entity DownloadTaskBean.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, entity field name, primary-key flag and
         * column name; the ordinal must equal the column's position in createTable, because bind
         * and cursor indices are derived from it. Id is the only primary key and maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as String even though the entity field is a MetadataBean, because the column
         * holds the converter's JSON text; a query on this property compares against that text.
         */
        public final static Property MetadataBean = new Property(1, String.class, "metadataBean", false, "METADATA_BEAN");
        public final static Property Thumbnail = new Property(2, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property SeriesThumbnail = new Property(3, String.class, "seriesThumbnail", false, "SERIES_THUMBNAIL");
        /**
         * Int properties map to INTEGER NOT NULL columns, bound with bindLong after widening and
         * read back with getInt.
         */
        public final static Property SeriesNumber = new Property(4, int.class, "seriesNumber", false, "SERIES_NUMBER");
        public final static Property EpisodeNumber = new Property(5, int.class, "episodeNumber", false, "EPISODE_NUMBER");
        public final static Property EpisodeCount = new Property(6, int.class, "episodeCount", false, "EPISODE_COUNT");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property LicenseLink = new Property(8, String.class, "licenseLink", false, "LICENSE_LINK");
        public final static Property ContentId = new Property(9, String.class, "contentId", false, "CONTENT_ID");
        public final static Property ContentType = new Property(10, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property SeriesContentId = new Property(11, String.class, "seriesContentId", false, "SERIES_CONTENT_ID");
        public final static Property FileName = new Property(12, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(13, String.class, "filePath", false, "FILE_PATH");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
        /**
         * Long properties, such as these expiry and download times, also map to INTEGER NOT NULL
         * columns and round-trip unchanged through bindLong and getLong.
         */
        public final static Property DownloadExpiryMillisecond = new Property(15, long.class, "downloadExpiryMillisecond", false, "DOWNLOAD_EXPIRY_MILLISECOND");
        public final static Property WatchExpiryMillisecond = new Property(16, long.class, "watchExpiryMillisecond", false, "WATCH_EXPIRY_MILLISECOND");
        public final static Property FileExpirationTime = new Property(17, long.class, "fileExpirationTime", false, "FILE_EXPIRATION_TIME");
        public final static Property WatchExpirationTime = new Property(18, long.class, "watchExpirationTime", false, "WATCH_EXPIRATION_TIME");
        public final static Property DownloadTime = new Property(19, long.class, "downloadTime", false, "DOWNLOAD_TIME");
        public final static Property DownloadCompleteTime = new Property(20, long.class, "downloadCompleteTime", false, "DOWNLOAD_COMPLETE_TIME");
        public final static Property CopyrightTime = new Property(21, long.class, "copyrightTime", false, "COPYRIGHT_TIME");
        public final static Property SpAccountID = new Property(22, String.class, "spAccountID", false, "SP_ACCOUNT_ID");
        public final static Property Rating = new Property(23, String.class, "rating", false, "RATING");
        public final static Property AdvisoryImage = new Property(24, String.class, "advisoryImage", false, "ADVISORY_IMAGE");
        public final static Property LastContinueWatchTime = new Property(25, long.class, "lastContinueWatchTime", false, "LAST_CONTINUE_WATCH_TIME");
        public final static Property Duration = new Property(26, long.class, "duration", false, "DURATION");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0, as bindValues writes them,
         * and readEntity turns them back into booleans with a nonzero test.
         */
        public final static Property CanDelete = new Property(27, boolean.class, "canDelete", false, "CAN_DELETE");
        public final static Property Genre = new Property(28, String.class, "genre", false, "GENRE");
        /**
         * Float properties map to REAL columns; they are written with bindDouble and read back
         * with getFloat.
         */
        public final static Property DownloadPercentage = new Property(29, float.class, "downloadPercentage", false, "DOWNLOAD_PERCENTAGE");
        public final static Property Complete50percent = new Property(30, boolean.class, "complete50percent", false, "COMPLETE50PERCENT");
        public final static Property CanStartAuto = new Property(31, boolean.class, "canStartAuto", false, "CAN_START_AUTO");
        public final static Property HadDownLicense = new Property(32, boolean.class, "hadDownLicense", false, "HAD_DOWN_LICENSE");
        public final static Property HadDownAdvisoryImage = new Property(33, boolean.class, "hadDownAdvisoryImage", false, "HAD_DOWN_ADVISORY_IMAGE");
        public final static Property HadDownThumbnailImage = new Property(34, boolean.class, "hadDownThumbnailImage", false, "HAD_DOWN_THUMBNAIL_IMAGE");
        public final static Property HadDownSeriesImage = new Property(35, boolean.class, "hadDownSeriesImage", false, "HAD_DOWN_SERIES_IMAGE");
        public final static Property NeedSendContinueWatch = new Property(36, boolean.class, "needSendContinueWatch", false, "NEED_SEND_CONTINUE_WATCH");
        public final static Property ErrorNotAllowRestart = new Property(37, boolean.class, "errorNotAllowRestart", false, "ERROR_NOT_ALLOW_RESTART");
        public final static Property SendContinueWatchTimeUtc = new Property(38, String.class, "sendContinueWatchTimeUtc", false, "SEND_CONTINUE_WATCH_TIME_UTC");
        public final static Property Year = new Property(39, String.class, "year", false, "YEAR");
        public final static Property Lang = new Property(40, String.class, "lang", false, "LANG");
        public final static Property Score = new Property(41, float.class, "score", false, "SCORE");
        public final static Property TimeoutDownloading = new Property(42, long.class, "timeoutDownloading", false, "TIMEOUT_DOWNLOADING");
        public final static Property TimeoutPaused = new Property(43, long.class, "timeoutPaused", false, "TIMEOUT_PAUSED");
        public final static Property DownloadingExpirationTime = new Property(44, long.class, "downloadingExpirationTime", false, "DOWNLOADING_EXPIRATION_TIME");
        public final static Property PausedExpirationTime = new Property(45, long.class, "pausedExpirationTime", false, "PAUSED_EXPIRATION_TIME");
        public final static Property SeriesName = new Property(46, String.class, "seriesName", false, "SERIES_NAME");
        /**
         * The last ordinal is 47, so a row has 48 columns and the highest bind index is 48. A new
         * property would take ordinal 48 and must be added at that position to the schema, both
         * bindValues overloads and both readEntity overloads.
         */
        public final static Property SeasonNumber = new Property(47, int.class, "seasonNumber", false, "SEASON_NUMBER");
    }

    /**
     * Passes only the table configuration to AbstractDao, with no DaoSession.
     */
    public DownloadTaskBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes both the table configuration and the owning DaoSession to AbstractDao.
     */
    public DownloadTaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT columns allow NULL, so null String fields and a null metadataBean round-trip as
        // null. Every primitive-typed column is NOT NULL, matching the fields that bindValues
        // binds unconditionally. AUTOINCREMENT on _id makes SQLite assign a new id whenever an
        // insert leaves that column NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"METADATA_BEAN\" TEXT," + // 1: metadataBean
                "\"THUMBNAIL\" TEXT," + // 2: thumbnail
                "\"SERIES_THUMBNAIL\" TEXT," + // 3: seriesThumbnail
                "\"SERIES_NUMBER\" INTEGER NOT NULL ," + // 4: seriesNumber
                "\"EPISODE_NUMBER\" INTEGER NOT NULL ," + // 5: episodeNumber
                "\"EPISODE_COUNT\" INTEGER NOT NULL ," + // 6: episodeCount
                "\"URL\" TEXT," + // 7: url
                "\"LICENSE_LINK\" TEXT," + // 8: licenseLink
                "\"CONTENT_ID\" TEXT," + // 9: contentId
                "\"CONTENT_TYPE\" TEXT," + // 10: contentType
                "\"SERIES_CONTENT_ID\" TEXT," + // 11: seriesContentId
                "\"FILE_NAME\" TEXT," + // 12: fileName
                "\"FILE_PATH\" TEXT," + // 13: filePath
                "\"STATUS\" INTEGER NOT NULL ," + // 14: status
                "\"DOWNLOAD_EXPIRY_MILLISECOND\" INTEGER NOT NULL ," + // 15: downloadExpiryMillisecond
                "\"WATCH_EXPIRY_MILLISECOND\" INTEGER NOT NULL ," + // 16: watchExpiryMillisecond
                "\"FILE_EXPIRATION_TIME\" INTEGER NOT NULL ," + // 17: fileExpirationTime
                "\"WATCH_EXPIRATION_TIME\" INTEGER NOT NULL ," + // 18: watchExpirationTime
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL ," + // 19: downloadTime
                "\"DOWNLOAD_COMPLETE_TIME\" INTEGER NOT NULL ," + // 20: downloadCompleteTime
                "\"COPYRIGHT_TIME\" INTEGER NOT NULL ," + // 21: copyrightTime
                "\"SP_ACCOUNT_ID\" TEXT," + // 22: spAccountID
                "\"RATING\" TEXT," + // 23: rating
                "\"ADVISORY_IMAGE\" TEXT," + // 24: advisoryImage
                "\"LAST_CONTINUE_WATCH_TIME\" INTEGER NOT NULL ," + // 25: lastContinueWatchTime
                "\"DURATION\" INTEGER NOT NULL ," + // 26: duration
                "\"CAN_DELETE\" INTEGER NOT NULL ," + // 27: canDelete
                "\"GENRE\" TEXT," + // 28: genre
                "\"DOWNLOAD_PERCENTAGE\" REAL NOT NULL ," + // 29: downloadPercentage
                "\"COMPLETE50PERCENT\" INTEGER NOT NULL ," + // 30: complete50percent
                "\"CAN_START_AUTO\" INTEGER NOT NULL ," + // 31: canStartAuto
                "\"HAD_DOWN_LICENSE\" INTEGER NOT NULL ," + // 32: hadDownLicense
                "\"HAD_DOWN_ADVISORY_IMAGE\" INTEGER NOT NULL ," + // 33: hadDownAdvisoryImage
                "\"HAD_DOWN_THUMBNAIL_IMAGE\" INTEGER NOT NULL ," + // 34: hadDownThumbnailImage
                "\"HAD_DOWN_SERIES_IMAGE\" INTEGER NOT NULL ," + // 35: hadDownSeriesImage
                "\"NEED_SEND_CONTINUE_WATCH\" INTEGER NOT NULL ," + // 36: needSendContinueWatch
                "\"ERROR_NOT_ALLOW_RESTART\" INTEGER NOT NULL ," + // 37: errorNotAllowRestart
                "\"SEND_CONTINUE_WATCH_TIME_UTC\" TEXT," + // 38: sendContinueWatchTimeUtc
                "\"YEAR\" TEXT," + // 39: year
                "\"LANG\" TEXT," + // 40: lang
                "\"SCORE\" REAL NOT NULL ," + // 41: score
                "\"TIMEOUT_DOWNLOADING\" INTEGER NOT NULL ," + // 42: timeoutDownloading
                "\"TIMEOUT_PAUSED\" INTEGER NOT NULL ," + // 43: timeoutPaused
                "\"DOWNLOADING_EXPIRATION_TIME\" INTEGER NOT NULL ," + // 44: downloadingExpirationTime
                "\"PAUSED_EXPIRATION_TIME\" INTEGER NOT NULL ," + // 45: pausedExpirationTime
                "\"SERIES_NAME\" TEXT," + // 46: seriesName
                "\"SEASON_NUMBER\" INTEGER NOT NULL );"); // 47: seasonNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there succeeds silently; without it
        // SQLite reports an error. Either way, all stored rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTaskBean entity) {
        // Statements are reused across entities, and null fields below are skipped rather than
        // bound. Clearing first resets every parameter to NULL, so a skipped field cannot keep the
        // previous entity's value.
        stmt.clearBindings();
 
        // Bind indices are 1-based: parameter n carries the column with Property ordinal n - 1, so
        // seasonNumber, ordinal 47, goes to parameter 48.
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which on insert lets SQLite generate the key;
        // updateKeyAfterInsert then stores that key in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        MetadataBean metadataBean = entity.getMetadataBean();
        // A null MetadataBean leaves the column NULL. Otherwise the converter's JSON text is
        // stored, and readEntity decodes it again with fromJson.
        if (metadataBean != null) {
            stmt.bindString(2, metadataBeanConverter.toJson(metadataBean));
        }
 
        // Each nullable String is bound only when non-null; otherwise its parameter stays NULL
        // from clearBindings, and readEntity turns that NULL back into null.
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(3, thumbnail);
        }
 
        String seriesThumbnail = entity.getSeriesThumbnail();
        if (seriesThumbnail != null) {
            stmt.bindString(4, seriesThumbnail);
        }
        // Primitive fields cannot be null, so they are bound unconditionally; int values widen to
        // long for bindLong.
        stmt.bindLong(5, entity.getSeriesNumber());
        stmt.bindLong(6, entity.getEpisodeNumber());
        stmt.bindLong(7, entity.getEpisodeCount());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        String licenseLink = entity.getLicenseLink();
        if (licenseLink != null) {
            stmt.bindString(9, licenseLink);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(10, contentId);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(11, contentType);
        }
 
        String seriesContentId = entity.getSeriesContentId();
        if (seriesContentId != null) {
            stmt.bindString(12, seriesContentId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(13, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(14, filePath);
        }
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getDownloadExpiryMillisecond());
        stmt.bindLong(17, entity.getWatchExpiryMillisecond());
        stmt.bindLong(18, entity.getFileExpirationTime());
        stmt.bindLong(19, entity.getWatchExpirationTime());
        stmt.bindLong(20, entity.getDownloadTime());
        stmt.bindLong(21, entity.getDownloadCompleteTime());
        stmt.bindLong(22, entity.getCopyrightTime());
 
        String spAccountID = entity.getSpAccountID();
        if (spAccountID != null) {
            stmt.bindString(23, spAccountID);
        }
 
        String rating = entity.getRating();
        if (rating != null) {
            stmt.bindString(24, rating);
        }
 
        String advisoryImage = entity.getAdvisoryImage();
        if (advisoryImage != null) {
            stmt.bindString(25, advisoryImage);
        }
        stmt.bindLong(26, entity.getLastContinueWatchTime());
        stmt.bindLong(27, entity.getDuration());
        // Booleans are bound as 1L for true and 0L for false, for example canDelete true stores 1
        // in CAN_DELETE.
        stmt.bindLong(28, entity.getCanDelete() ? 1L: 0L);
 
        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(29, genre);
        }
        // The float percentage widens to double for binding, and readEntity narrows it back with
        // getFloat.
        stmt.bindDouble(30, entity.getDownloadPercentage());
        stmt.bindLong(31, entity.getComplete50percent() ? 1L: 0L);
        stmt.bindLong(32, entity.getCanStartAuto() ? 1L: 0L);
        stmt.bindLong(33, entity.getHadDownLicense() ? 1L: 0L);
        stmt.bindLong(34, entity.getHadDownAdvisoryImage() ? 1L: 0L);
        stmt.bindLong(35, entity.getHadDownThumbnailImage() ? 1L: 0L);
        stmt.bindLong(36, entity.getHadDownSeriesImage() ? 1L: 0L);
        stmt.bindLong(37, entity.getNeedSendContinueWatch() ? 1L: 0L);
        stmt.bindLong(38, entity.getErrorNotAllowRestart() ? 1L: 0L);
 
        String sendContinueWatchTimeUtc = entity.getSendContinueWatchTimeUtc();
        if (sendContinueWatchTimeUtc != null) {
            stmt.bindString(39, sendContinueWatchTimeUtc);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(40, year);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(41, lang);
        }
        stmt.bindDouble(42, entity.getScore());
        stmt.bindLong(43, entity.getTimeoutDownloading());
        stmt.bindLong(44, entity.getTimeoutPaused());
        stmt.bindLong(45, entity.getDownloadingExpirationTime());
        stmt.bindLong(46, entity.getPausedExpirationTime());
 
        String seriesName = entity.getSeriesName();
        if (seriesName != null) {
            stmt.bindString(47, seriesName);
        }
        // Parameter 48 is the last one, matching the 48 columns that createTable declares.
        stmt.bindLong(48, entity.getSeasonNumber());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement. The
     * two must stay identical, index for index, or rows written through one path would read back
     * differently from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTaskBean entity) {
        // Cleared for the same reason as in the other overload: skipped null fields must bind as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        MetadataBean metadataBean = entity.getMetadataBean();
        if (metadataBean != null) {
            stmt.bindString(2, metadataBeanConverter.toJson(metadataBean));
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(3, thumbnail);
        }
 
        String seriesThumbnail = entity.getSeriesThumbnail();
        if (seriesThumbnail != null) {
            stmt.bindString(4, seriesThumbnail);
        }
        stmt.bindLong(5, entity.getSeriesNumber());
        stmt.bindLong(6, entity.getEpisodeNumber());
        stmt.bindLong(7, entity.getEpisodeCount());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
 
        String licenseLink = entity.getLicenseLink();
        if (licenseLink != null) {
            stmt.bindString(9, licenseLink);
        }
 
        String contentId = entity.getContentId();
        if (contentId != null) {
            stmt.bindString(10, contentId);
        }
 
        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(11, contentType);
        }
 
        String seriesContentId = entity.getSeriesContentId();
        if (seriesContentId != null) {
            stmt.bindString(12, seriesContentId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(13, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(14, filePath);
        }
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getDownloadExpiryMillisecond());
        stmt.bindLong(17, entity.getWatchExpiryMillisecond());
        stmt.bindLong(18, entity.getFileExpirationTime());
        stmt.bindLong(19, entity.getWatchExpirationTime());
        stmt.bindLong(20, entity.getDownloadTime());
        stmt.bindLong(21, entity.getDownloadCompleteTime());
        stmt.bindLong(22, entity.getCopyrightTime());
 
        String spAccountID = entity.getSpAccountID();
        if (spAccountID != null) {
            stmt.bindString(23, spAccountID);
        }
 
        String rating = entity.getRating();
        if (rating != null) {
            stmt.bindString(24, rating);
        }
 
        String advisoryImage = entity.getAdvisoryImage();
        if (advisoryImage != null) {
            stmt.bindString(25, advisoryImage);
        }
        stmt.bindLong(26, entity.getLastContinueWatchTime());
        stmt.bindLong(27, entity.getDuration());
        stmt.bindLong(28, entity.getCanDelete() ? 1L: 0L);
 
        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(29, genre);
        }
        stmt.bindDouble(30, entity.getDownloadPercentage());
        stmt.bindLong(31, entity.getComplete50percent() ? 1L: 0L);
        stmt.bindLong(32, entity.getCanStartAuto() ? 1L: 0L);
        stmt.bindLong(33, entity.getHadDownLicense() ? 1L: 0L);
        stmt.bindLong(34, entity.getHadDownAdvisoryImage() ? 1L: 0L);
        stmt.bindLong(35, entity.getHadDownThumbnailImage() ? 1L: 0L);
        stmt.bindLong(36, entity.getHadDownSeriesImage() ? 1L: 0L);
        stmt.bindLong(37, entity.getNeedSendContinueWatch() ? 1L: 0L);
        stmt.bindLong(38, entity.getErrorNotAllowRestart() ? 1L: 0L);
 
        String sendContinueWatchTimeUtc = entity.getSendContinueWatchTimeUtc();
        if (sendContinueWatchTimeUtc != null) {
            stmt.bindString(39, sendContinueWatchTimeUtc);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(40, year);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(41, lang);
        }
        stmt.bindDouble(42, entity.getScore());
        stmt.bindLong(43, entity.getTimeoutDownloading());
        stmt.bindLong(44, entity.getTimeoutPaused());
        stmt.bindLong(45, entity.getDownloadingExpirationTime());
        stmt.bindLong(46, entity.getPausedExpirationTime());
 
        String seriesName = entity.getSeriesName();
        if (seriesName != null) {
            stmt.bindString(47, seriesName);
        }
        stmt.bindLong(48, entity.getSeasonNumber());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key from column offset + 0 of the current row and returns null
        // when that column is NULL. Offset is the index of this table's first column within the
        // cursor row, which is 0 for a plain query on this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Long getKey(DownloadTaskBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTaskBean entity) {
        // Unlike getKey, this dereferences entity, so the caller must pass a non-null entity. An
        // entity whose id is null has no key, as happens before an insert assigns one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO write the generated row id back into inserted entities
        // through updateKeyAfterInsert.
        return true;
    }
    
    @Override
    public DownloadTaskBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one cursor row, passing every column as a positional
        // constructor argument in ordinal order. Cursor column offset + i holds Property ordinal
        // i, so with offset 3 the id comes from column 3 and seasonNumber from column 50. Nullable
        // columns become null when NULL, and booleans are rebuilt from a nonzero test.
        DownloadTaskBean entity = new DownloadTaskBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : metadataBeanConverter.fromJson(cursor.getString(offset + 1)), // metadataBean
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbnail
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // seriesThumbnail
            cursor.getInt(offset + 4), // seriesNumber
            cursor.getInt(offset + 5), // episodeNumber
            cursor.getInt(offset + 6), // episodeCount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // licenseLink
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // contentId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // contentType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // seriesContentId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fileName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // filePath
            cursor.getInt(offset + 14), // status
            cursor.getLong(offset + 15), // downloadExpiryMillisecond
            cursor.getLong(offset + 16), // watchExpiryMillisecond
            cursor.getLong(offset + 17), // fileExpirationTime
            cursor.getLong(offset + 18), // watchExpirationTime
            cursor.getLong(offset + 19), // downloadTime
            cursor.getLong(offset + 20), // downloadCompleteTime
            cursor.getLong(offset + 21), // copyrightTime
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // spAccountID
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // rating
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // advisoryImage
            cursor.getLong(offset + 25), // lastContinueWatchTime
            cursor.getLong(offset + 26), // duration
            cursor.getShort(offset + 27) != 0, // canDelete
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // genre
            cursor.getFloat(offset + 29), // downloadPercentage
            cursor.getShort(offset + 30) != 0, // complete50percent
            cursor.getShort(offset + 31) != 0, // canStartAuto
            cursor.getShort(offset + 32) != 0, // hadDownLicense
            cursor.getShort(offset + 33) != 0, // hadDownAdvisoryImage
            cursor.getShort(offset + 34) != 0, // hadDownThumbnailImage
            cursor.getShort(offset + 35) != 0, // hadDownSeriesImage
            cursor.getShort(offset + 36) != 0, // needSendContinueWatch
            cursor.getShort(offset + 37) != 0, // errorNotAllowRestart
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // sendContinueWatchTimeUtc
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // year
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // lang
            cursor.getFloat(offset + 41), // score
            cursor.getLong(offset + 42), // timeoutDownloading
            cursor.getLong(offset + 43), // timeoutPaused
            cursor.getLong(offset + 44), // downloadingExpirationTime
            cursor.getLong(offset + 45), // pausedExpirationTime
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // seriesName
            cursor.getInt(offset + 47) // seasonNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadTaskBean entity, int offset) {
        // Refills an existing entity in place from the cursor row, using the same offset and
        // column order as the overload that constructs a new entity; every field, including the
        // id, is overwritten.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL column sets metadataBean to null; otherwise the stored JSON text is decoded into
        // a MetadataBean by the converter.
        entity.setMetadataBean(cursor.isNull(offset + 1) ? null : metadataBeanConverter.fromJson(cursor.getString(offset + 1)));
        entity.setThumbnail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSeriesThumbnail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSeriesNumber(cursor.getInt(offset + 4));
        entity.setEpisodeNumber(cursor.getInt(offset + 5));
        entity.setEpisodeCount(cursor.getInt(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLicenseLink(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContentId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContentType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSeriesContentId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFilePath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setDownloadExpiryMillisecond(cursor.getLong(offset + 15));
        entity.setWatchExpiryMillisecond(cursor.getLong(offset + 16));
        entity.setFileExpirationTime(cursor.getLong(offset + 17));
        entity.setWatchExpirationTime(cursor.getLong(offset + 18));
        entity.setDownloadTime(cursor.getLong(offset + 19));
        entity.setDownloadCompleteTime(cursor.getLong(offset + 20));
        entity.setCopyrightTime(cursor.getLong(offset + 21));
        entity.setSpAccountID(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRating(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAdvisoryImage(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setLastContinueWatchTime(cursor.getLong(offset + 25));
        entity.setDuration(cursor.getLong(offset + 26));
        // Any nonzero value reads back as true, so the 1 written by bindValues gives true and 0
        // gives false.
        entity.setCanDelete(cursor.getShort(offset + 27) != 0);
        entity.setGenre(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // The REAL column is narrowed to float here, mirroring the bindDouble widening on write.
        entity.setDownloadPercentage(cursor.getFloat(offset + 29));
        entity.setComplete50percent(cursor.getShort(offset + 30) != 0);
        entity.setCanStartAuto(cursor.getShort(offset + 31) != 0);
        entity.setHadDownLicense(cursor.getShort(offset + 32) != 0);
        entity.setHadDownAdvisoryImage(cursor.getShort(offset + 33) != 0);
        entity.setHadDownThumbnailImage(cursor.getShort(offset + 34) != 0);
        entity.setHadDownSeriesImage(cursor.getShort(offset + 35) != 0);
        entity.setNeedSendContinueWatch(cursor.getShort(offset + 36) != 0);
        entity.setErrorNotAllowRestart(cursor.getShort(offset + 37) != 0);
        entity.setSendContinueWatchTimeUtc(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setYear(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setLang(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setScore(cursor.getFloat(offset + 41));
        entity.setTimeoutDownloading(cursor.getLong(offset + 42));
        entity.setTimeoutPaused(cursor.getLong(offset + 43));
        entity.setDownloadingExpirationTime(cursor.getLong(offset + 44));
        entity.setPausedExpirationTime(cursor.getLong(offset + 45));
        entity.setSeriesName(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        // Column offset + 47, seasonNumber, is the last one; a new column must be read here and in
        // the constructor call above at the same ordinal.
        entity.setSeasonNumber(cursor.getInt(offset + 47));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadTaskBean entity, long rowId) {
        // The base DAO calls this after an insert, passing the row id that SQLite assigned.
        // Storing it in the entity makes later updates and deletes of this entity target that row.
        entity.setId(rowId);
        // The same id is returned as the entity's key, so getKey now returns the value just
        // stored.
        return rowId;
    }
    
}
