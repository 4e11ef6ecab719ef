package person.browser.just.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import person.browser.just.data.BookMarkData;
import person.browser.just.data.HistoryCountData;
import person.browser.just.data.HomePageData;
import person.browser.just.data.NetData.AddApplicationTable;
import person.browser.just.data.NetData.SiteEntranceNewData;
import person.browser.just.download.DownloadItem;

/**
 * The one ORMLite database of the app, "browser.db", holding every @DatabaseTable class.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "browser.db", null, 1);
    }

    /**
     * A failure is rethrown so the database is not left at version 1 without its tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, HomePageData.class);
            TableUtils.createTable(connectionSource, BookMarkData.class);
            TableUtils.createTable(connectionSource, HistoryCountData.class);
            TableUtils.createTable(connectionSource, AddApplicationTable.class);
            TableUtils.createTable(connectionSource, SiteEntranceNewData.class);
            TableUtils.createTable(connectionSource, DownloadItem.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * The inherited getDao without its checked exception: callers use it outside a try. Returns
     * null when the DAO cannot be made.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
