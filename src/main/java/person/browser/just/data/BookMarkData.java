/*
 * Maps bookmark rows of table T_Book_Mark_Data through ORMLite, with static helpers that query,
 * insert and delete them via the DAO from the application's database helper. New objects get a
 * fresh id from UUIDUtil and the BOOKMARK source value 4. Before an insert, createBookMarkData
 * looks for a row with the same name or URL.
 */
package person.browser.just.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import person.browser.just.app.MyApplication;
import person.browser.just.db.UUIDUtil;

@DatabaseTable(tableName = "T_Book_Mark_Data")
public class BookMarkData {
    //id
    @DatabaseField(columnName = "id", id = true)
    private String id;

    //书签名
    @DatabaseField(columnName = "Name")
    public String Name;

    //书签url
    @DatabaseField(columnName = "Href")
    public String Href;

    //显示在主页还是书签中 收藏夹中from = 4
    @DatabaseField(columnName = "from")
    public int from;

    //添加过的
    @DatabaseField(columnName = "isAdd")
    public boolean isAdd;

    /**
     * Each new object gets its own id, so createOrUpdate on it inserts a new row rather than
     * updating one.
     */
    public BookMarkData() {
        id = UUIDUtil.getGid();
        from = NavFrom.BOOKMARK.getValue();
        isAdd = false;
    }

    public static final String TABLE_NAME = "T_Book_Mark_Data";
    public static final String NAME = "Name";
    public static final String HREF = "Href";
    public static final String FROM = "from";

    public static List<BookMarkData> queryAll() {
        Dao<BookMarkData, String> bookMarkDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(BookMarkData.class);
        List<BookMarkData> bookMarkDataList = null;

        try {
            // A SQLException is swallowed silently, so callers get null, not an empty list.
            bookMarkDataList = bookMarkDataDao.queryForAll();
        } catch (SQLException e) {
        }

        return bookMarkDataList;

    }

    /**
     * Inserts only when no row shares the name or the URL. isFaverate true inserts even when such
     * a row exists. Example: a stored "News" row blocks a second "News" unless isFaverate is true.
     */
    public static void createBookMarkData(String Name, String Url, boolean isAdd, boolean isFaverate) {
        //查询数据库，增加数据

        List<BookMarkData> bookMarkDataList = BookMarkData.queryByNameOrUrl(Name, Url);
        //没有重复的数据

        if (bookMarkDataList == null || bookMarkDataList.size() <= 0 || isFaverate) {
            BookMarkData bookMarkData = new BookMarkData();
            bookMarkData.Name = Name;
            bookMarkData.Href = Url;
            bookMarkData.isAdd = isAdd;
            bookMarkData.from = NavFrom.BOOKMARK.getValue();

            bookMarkData.createNavData();
        }
    }

    /**
     * 增加或者更新数据
     */
    public void createNavData() {
        Dao<BookMarkData, String> bookMarkDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(BookMarkData.class);
        try {
            // createOrUpdate matches on the id column: a row loaded from the table is updated, and
            // a new object is inserted.
            bookMarkDataDao.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteByUrl(String url) {
        Dao<BookMarkData, String> bookMarkDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(BookMarkData.class);
        QueryBuilder<BookMarkData, String> builder = bookMarkDataDao.queryBuilder();
        try {
            // Deletes every row whose Href equals the URL, not only the first.
            builder.where().eq(HREF, url);
            bookMarkDataDao.delete(builder.query());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void remove(BookMarkData bookMarkData) {
        Dao<BookMarkData, String> bookMarkDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(BookMarkData.class);
        try {
            bookMarkDataDao.delete(bookMarkData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<BookMarkData> queryByNameOrUrl(String Name, String Url) {
        Dao<BookMarkData, String> bookMarkDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(BookMarkData.class);
        QueryBuilder<BookMarkData, String> builder = bookMarkDataDao.queryBuilder();
        List<BookMarkData> bookMarkDataList = null;

        try {
            // Matches rows where Name equals Name OR Href equals Url. On error the trace is
            // printed and null is returned.
            builder.where().eq(NAME, Name).or().eq(HREF, Url);
            PreparedQuery<BookMarkData> query = builder.prepare();
            //查询Name或Href相同的data
            bookMarkDataList = bookMarkDataDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bookMarkDataList;
    }


}
