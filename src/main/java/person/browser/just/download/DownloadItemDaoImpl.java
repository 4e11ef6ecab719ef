/*
 * Wraps the ORMLite DAO for DownloadItem rows behind a lazily created singleton whose public
 * methods are synchronized on that one instance. Each method fetches the DAO through getDao, which
 * is null while the application object is unset; then writes do nothing and list queries return an
 * empty list. SQL errors are printed and swallowed, so a failed write leaves no trace, isExist
 * answers false, and the list queries return null rather than an empty list.
 */
package person.browser.just.download;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import person.browser.just.app.MyApplication;

public class DownloadItemDaoImpl {

    private static DownloadItemDaoImpl mInstance;

    private DownloadItemDaoImpl() {
    }

    public static DownloadItemDaoImpl getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadItemDaoImpl();
        }
        return mInstance;
    }

    public synchronized void update(DownloadItem downloadItem) {
        Dao dao = getDao();
        if (dao != null) {
            try {
                dao.update(downloadItem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void create(DownloadItem downloadItem) {
        Dao dao = getDao();
        if (dao != null) {
            try {
                // createOrUpdate keys on id, so saving the same item twice updates its row instead
                // of adding a duplicate.
                dao.createOrUpdate(downloadItem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean isExist(DownloadItem item) {
        boolean isExist = false;
        Dao<DownloadItem, String> dao = getDao();
        if (dao != null) {
            QueryBuilder queryBuilder = dao.queryBuilder();
            queryBuilder.where();
            try {
                // Existence is decided by file name alone; an item with a different URL but the
                // same name still counts as existing.
                queryBuilder.where().eq(DownloadItem.NAME, item.getName());
                List<DownloadItem> list = queryBuilder.query();
                if (list != null && list.size() > 0) {
                    isExist = true;
                } else {
                    isExist = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return isExist;
    }

    public synchronized List<DownloadItem> getDownloadList() {
        Dao<DownloadItem, String> dao = getDao();
        if (dao == null) {
            return new ArrayList<>();
        } else {
            // Unfinished items, newest creation time first; DownloadManager loads this list when
            // it starts.
            QueryBuilder<DownloadItem, String> queryBuilder = dao.queryBuilder().orderBy(DownloadItem.CREATE_DATE, false);
            try {
                queryBuilder.where().eq(DownloadItem.DOWNLOADOK, DownloadItem.DownloadFlag.FAIL.getFlag());
                return dao.query(queryBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    public synchronized List<DownloadItem> getFinishList() {
        Dao<DownloadItem, String> dao = getDao();
        if (dao == null) {
            return new ArrayList<>();
        } else {
            // Finished items, most recently finished first.
            QueryBuilder<DownloadItem, String> queryBuilder = dao.queryBuilder().orderBy(DownloadItem.FINISH_DATE, false);
            try {
                queryBuilder.where().eq(DownloadItem.DOWNLOADOK, DownloadItem.DownloadFlag.SUCCESS.getFlag());
                return dao.query(queryBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public synchronized void removeItemByUrlOrName(DownloadItem downloadItem) {
        Dao<DownloadItem, String> dao = getDao();
        if (dao != null) {
            DeleteBuilder<DownloadItem, String> deleteBuilder = dao.deleteBuilder();
            try {
                // Deletes every row whose URL or name matches, finished or not, so one call can
                // remove several rows.
                deleteBuilder.where().eq(DownloadItem.URL, downloadItem.getUrl())
                        .or()
                        .eq(DownloadItem.NAME, downloadItem.getName());
                dao.delete(deleteBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the application's database helper for the DAO on each call instead of caching it.
     */
    public Dao<DownloadItem, String> getDao() {
        return MyApplication.mApplication != null ? MyApplication.mApplication.getDatabaseHelper().getDao(DownloadItem.class) : null;
    }

}
