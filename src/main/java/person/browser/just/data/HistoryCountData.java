/*
 * Counts visits per host URL in table T_Histroy_Count_Data through ORMLite. Recording a host looks
 * it up by Main_url, then either creates a row with count 0 or raises the stored count, and writes
 * it back with createOrUpdate keyed on the id. Rows can be deleted by host and listed most-visited
 * first. SQL errors are printed and yield null or no change.
 */
package person.browser.just.data;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import person.browser.just.app.MyApplication;
import person.browser.just.db.UUIDUtil;

@DatabaseTable(tableName = "T_Histroy_Count_Data")
public class HistoryCountData {
    //返回的ID
    @DatabaseField(columnName = "id", id = true)
    private String id = UUIDUtil.getGid();

    //主域名地址
    @DatabaseField(columnName = "Main_url")
    public String Main_url;

    //打开次数
    @DatabaseField(columnName = "Count")
    public int Count = 0;

    //主域名地址title
    @DatabaseField(columnName = "Url_title")
    public String Url_title;

    public static final String TABLE_NAME = "T_Histroy_Count_Data";
    public static final String MAIN_URL = "Main_url";
    public static final String COUNT = "Count";
    public static final String URL_TITLE = "Url_title";

    //添加host url和title
    public static void createHistoryCountData(String hostUrl, String urlTitle) {
        // Null or empty hosts are ignored. The title is stored only when the row is first created.
        // Example: three calls with one host leave Count at 2, since the first call stores 0.
        if (!TextUtils.isEmpty(hostUrl)) {
            HistoryCountData countData = HistoryCountData.queryByMainUrl(hostUrl);
            if (countData == null) {
                countData = new HistoryCountData();
                countData.Main_url = hostUrl;
                countData.Url_title = urlTitle;
            } else {
                countData.Count++;
            }
            countData.createNavData();
        }
    }

    /**
     * 删除历史记录
     */
    public static boolean deleteHistoryCountData(String hostUrl) {
        boolean ret = false;
        if (!TextUtils.isEmpty(hostUrl)) {
            HistoryCountData countData = HistoryCountData.queryByMainUrl(hostUrl);
            // true means a row with this host was found and passed to delete.
            if (countData != null) {
                countData.deleteData();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 查询此数据库，根据打开的次数降序排列
     */
    public static List<HistoryCountData> queryForAllOrderBy() {
        Dao<HistoryCountData, String> dao = MyApplication.mApplication.getDatabaseHelper().getDao(HistoryCountData.class);
        QueryBuilder<HistoryCountData, String> builder = dao.queryBuilder();
        List<HistoryCountData> list = null;
        try {
            // false sorts descending, so the most-opened hosts come first.
            builder.orderBy(HistoryCountData.COUNT, false);
            PreparedQuery<HistoryCountData> query = builder.prepare();
            list = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    private void deleteData() {
        Dao<HistoryCountData, String> dao = MyApplication.mApplication.getDatabaseHelper().getDao(HistoryCountData.class);
        try {
            dao.delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void createNavData() {
        Dao<HistoryCountData, String> dao = MyApplication.mApplication.getDatabaseHelper().getDao(HistoryCountData.class);
        try {
            dao.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    public static HistoryCountData queryByMainUrl(String mainUrl) {
        Dao<HistoryCountData, String> dao = MyApplication.mApplication.getDatabaseHelper().getDao(HistoryCountData.class);
        QueryBuilder<HistoryCountData, String> builder = dao.queryBuilder();
        HistoryCountData target = null;
        try {
            List<HistoryCountData> list = dao.query(builder.where().
                    eq(HistoryCountData.MAIN_URL, mainUrl).prepare());
            // If several rows share the host, only the first match is used.
            if (list != null && list.size() != 0) {
                target = list.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return target;
    }
}
