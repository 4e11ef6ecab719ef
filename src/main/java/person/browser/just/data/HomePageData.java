/*
 * Stores home-page site entries in table T_Home_Page_Data through ORMLite: name, link, display
 * URL, icon URL, description, a source value and a deleted flag. addData copies a
 * SiteEntranceNewData into a new row. updateData finds rows by link and clears their deleted flag.
 * Every write goes through createOrUpdate keyed on the id.
 */
package person.browser.just.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import person.browser.just.app.MyApplication;
import person.browser.just.data.NetData.SiteEntranceNewData;
import person.browser.just.db.UUIDUtil;

@DatabaseTable(tableName = "T_Home_Page_Data")
public class HomePageData {
    //id
    @DatabaseField(columnName = "id", id = true)
    private String id;

    //网站名字
    @DatabaseField(columnName = "Name")
    public String Name;

    //网站链接
    @DatabaseField(columnName = "Href")
    public String Href;

    //显示的链接
    @DatabaseField(columnName = "displayUrl")
    public String displayUrl;

    //显示的链接对应的IconUrl
    @DatabaseField(columnName = "IconUrl")
    public String IconUrl;

    //网站描述
    @DatabaseField(columnName = "discription")
    public String discription;

    //DataFrom(数据来源: 1推荐表,2添加,3官方定制表(文件定义))
    @DatabaseField(columnName = "from")
    public int from;

    //是否被删除
    @DatabaseField(columnName = "isDelete")
    public boolean isDelete;

    public HomePageData() {
        id = UUIDUtil.getGid();
        isDelete = false;
        // New entries default to the recommended-list source, value 1, and are not marked deleted.
        from = NavFrom.RECOMMENEDLIST.getValue();
    }

    public static final String TABLE_NAME = "T_Home_Page_Data";
    public static final String NAME = "Name";
    public static final String HREF = "Href";
    public static final String FROM = "from";

    public static List<HomePageData> queryForAllIsDelete() {
        Dao<HomePageData, String> homePageDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(HomePageData.class);
        QueryBuilder<HomePageData, String> build = homePageDataDao.queryBuilder();
        List<HomePageData> homePageDataList = null;
        try {
            // Returns the rows flagged deleted. A SQLException is swallowed without printing and
            // gives null.
            build.where().eq("isDelete", true);
            homePageDataList = homePageDataDao.query(build.prepare());
        } catch (SQLException e) {
        }
        return homePageDataList;
    }

    //增加数据
    public static void addData(SiteEntranceNewData data) {

        // from is not copied, so added rows keep the default source 1. isDelete is taken from the
        // input's isDetele.
        HomePageData homePageData = new HomePageData();
        homePageData.Name = data.Name;
        homePageData.Href = data.Href;
        homePageData.displayUrl = data.displayUrl;
        homePageData.IconUrl = data.IconUrl;
        homePageData.discription = data.discription;
        homePageData.isDelete = data.isDetele;

        homePageData.createNavData();
    }

    /**
     * 增加或者更新数据
     */
    private synchronized void createNavData() {
        // synchronized locks only this instance, so it orders writes of the same object but not
        // writes from different objects.
        Dao<HomePageData, String> homePageDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(HomePageData.class);
        try {
            homePageDataDao.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //更新数据
    public static void updateData(SiteEntranceNewData data) {
        // Only recommended-list input with a non-null name and link is handled; anything else is
        // ignored. Every row with the same link, duplicates included, is set to not deleted and
        // written back, and no other field is copied from the input. Example: two rows with Href
        // "x" both get isDelete false.
        if (data.from == NavFrom.RECOMMENEDLIST.getValue() && data.Name != null && data.Href != null) {
            //查询数据库
            List<HomePageData> homePageDataList = HomePageData.queryByUrl(data.Href);
            if (homePageDataList != null && homePageDataList.size() > 0) {
                for (int index = 0; index < homePageDataList.size(); index++) {
                    //直接更新数据
                    homePageDataList.get(index).isDelete = false;
                    homePageDataList.get(index).createNavData();
                }
            }
        }
    }

    public static List<HomePageData> queryByUrl(String url) {
        Dao<HomePageData, String> homePageDataDao = MyApplication.mApplication.getDatabaseHelper().getDao(HomePageData.class);
        QueryBuilder<HomePageData, String> build = homePageDataDao.queryBuilder();
        List<HomePageData> homePageDataList = null;
        try {
            // Exact match on Href. On error the trace is printed and null is returned.
            build.where().eq(HomePageData.HREF, url);
            homePageDataList = homePageDataDao.query(build.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return homePageDataList;

    }

}
