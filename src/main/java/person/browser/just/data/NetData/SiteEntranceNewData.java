/*
 * Maps navigation site entries to the T_Site_Entrance_New_Data table through ORMLite, with helpers
 * to save, remove, list in index order and test for a name-and-link pair. Each helper gets a DAO
 * keyed by the String id from the application's database helper. equals and hashCode compare the
 * content fields but not id, so two rows with different ids and the same content are equal.
 * isChange takes part in both even though it is not a column. SQLException is always caught:
 * queryAll returns null, queryByNameAndUrl returns false, and the other helpers print it and
 * return.
 */
package person.browser.just.data.NetData;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import person.browser.just.app.MyApplication;
import person.browser.just.data.NavFrom;
import person.browser.just.db.UUIDUtil;

@DatabaseTable(tableName = SiteEntranceNewData.TABLE_NAME)
public class SiteEntranceNewData {
    @DatabaseField(columnName = SiteEntranceNewData.NAME)
    public String Name;
    @DatabaseField(columnName = "displayUrl")//显示的时候使用
    public String displayUrl;
    @DatabaseField(columnName = SiteEntranceNewData.HREF)
    public String Href;
    @DatabaseField(columnName = "IconUrl")
    public String IconUrl;
    @DatabaseField(columnName = SiteEntranceNewData.DATE)
    public String Date;
    /**
     * This private primary key comes from UUIDUtil.getGid(). createNavData and remove pick the row
     * by it, and it is left out of equals and hashCode.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id = UUIDUtil.getGid();
    @DatabaseField(columnName = "isVisible")
    public boolean isVisible = false;
    @DatabaseField(columnName = "isFromDrawable")
    public boolean isFromDrawable = false;
    @DatabaseField(columnName = "isAdd")
    public boolean isAdd = false;

    @DatabaseField(columnName = "discription")
    public String discription;
    /**
     * Defaults to NavFrom.RECOMMENEDLIST's value. AddApplicationTable.add copies it across
     * unchanged.
     */
    @DatabaseField(columnName = SiteEntranceNewData.FROM)

    public int from = NavFrom.RECOMMENEDLIST.getValue();

    /**
     * 排序用的位置，queryAll按它升序排列
     */
    @DatabaseField(columnName = SiteEntranceNewData.INDEX)
    public int index = 0;

    @DatabaseField(columnName = "iconDrawable")
    public int IconDrawable = 0;

    @DatabaseField(columnName = "isDelete")
    public boolean isDetele = false;

    public boolean isChange = false;

    @DatabaseField(columnName = "isDownload")
    public boolean isDownload = false;//是否已经下载过了
    @DatabaseField(columnName = "filePath")
    public String filePath;//保存的路径


    public static final String TABLE_NAME = "T_Site_Entrance_New_Data";


    /**
     * These column names match the constants in AddApplicationTable, and the where and orderBy
     * clauses below build on them.
     */
    public static final String HREF = "Href";
    public static final String FROM = "from";
    public static final String NAME = "Name";
    public static final String DATE = "Date";
    public static final String INDEX = "index";


    public void createNavData() {
        Dao<SiteEntranceNewData, String> navDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(SiteEntranceNewData.class);
        try {
            // Inserts when no row has this id, otherwise overwrites that row. A failure is printed
            // and the method returns as usual.
            navDaoOpe.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    public static void remove(SiteEntranceNewData navigationData) {
        Dao<SiteEntranceNewData, String> navDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(SiteEntranceNewData.class);
        try {
            // ORMLite deletes by id, so only the argument's id decides which row goes.
            navDaoOpe.delete(navigationData);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static List<SiteEntranceNewData> queryAll() {


        Dao<SiteEntranceNewData, String> navDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(SiteEntranceNewData.class);
        // The builder is made outside the try because only orderBy and prepare are in the catch.
        QueryBuilder<SiteEntranceNewData, String> queryBuilder = navDaoOpe.queryBuilder();
        try {
            // Sorts ascending by index. Rows that share an index come back in no fixed order among
            // themselves.
            queryBuilder.orderBy(INDEX, true);
            return navDaoOpe.query(queryBuilder.prepare());

        } catch (SQLException e) {
            // Returns null rather than an empty list, and the exception is not printed.
            return null;
        }
    }


    public static boolean queryByNameAndUrl(String name, String url) {
        Dao<SiteEntranceNewData, String> navDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(SiteEntranceNewData.class);
        QueryBuilder<SiteEntranceNewData, String> queryBuilder = navDaoOpe.queryBuilder();
        try {
            // Both conditions must hold, so a row with the same name but a different Href does not
            // count.
            queryBuilder.where().eq(NAME, name).and().eq(HREF, url);
            List<SiteEntranceNewData> infoList = navDaoOpe.query(queryBuilder.prepare());
            // Only existence matters: one matching row and two matching rows both give true.
            return infoList.size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Compares every persisted content field plus isChange, but not id. Strings are compared
     * null-safely, so two null Hrefs count as equal.
     */
    @Override
    public boolean equals(Object other) {
        // 自反性：
        if (other == this) {
            return true;
        }
        // 对称性，一致性：
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        // 需要比较的字段相等，则这两个对象相等
        SiteEntranceNewData myObj = (SiteEntranceNewData) other;
        // hashCode uses this same field set. A field added to hashCode but not here would let
        // equal objects hash differently.
        return this.isVisible == myObj.isVisible && this.isFromDrawable == myObj.isFromDrawable && this.isAdd == myObj.isAdd && this.from == myObj.from && this.index == myObj.index && this.IconDrawable == myObj.IconDrawable && this.isDetele == (myObj.isDetele) && this.isChange == (myObj.isChange) && isDownload == myObj.isDownload
                && (displayUrl != null ? displayUrl.equals(myObj.displayUrl) : myObj.displayUrl == null)
                && (IconUrl != null ? IconUrl.equals(myObj.IconUrl) : myObj.IconUrl == null)
                && (Name != null ? Name.equals(myObj.Name) : myObj.Name == null)
                && (Href != null ? Href.equals(myObj.Href) : myObj.Href == null)
                && (discription != null ? discription.equals(myObj.discription) : myObj.discription == null)
                && (Date != null ? Date.equals(myObj.Date) : myObj.Date == null)
                && (filePath != null ? filePath.equals(myObj.filePath) : myObj.filePath == null);
    }

    /**
     * Chains the same fields as equals, multiplying by 31 at each step with int overflow wrapping.
     * Example: with strings null, ints zero and flags false, the result stays 0. Setting only
     * isChange to true adds 1 at its step, and the filePath and isDownload steps then multiply by
     * 31 twice, giving 961.
     */
    @Override
    public int hashCode() {
//显示用的url
        int result = displayUrl != null ? displayUrl.hashCode() : 0;
        result = 31 * result + (IconUrl != null ? IconUrl.hashCode() : 0);
        result = 31 * result + (Name != null ? Name.hashCode() : 0);
        result = 31 * result + (Href != null ? Href.hashCode() : 0);
        result = 31 * result + (isVisible ? 1 : 0);
        result = 31 * result + (isFromDrawable ? 1 : 0);
        result = 31 * result + (isAdd ? 1 : 0);
        result = 31 * result + (discription != null ? discription.hashCode() : 0);
        result = 31 * result + from;
        result = 31 * result + index;
        result = 31 * result + IconDrawable;
        result = 31 * result + (Date != null ? Date.hashCode() : 0);
        result = 31 * result + (isDetele ? 1 : 0);
        result = 31 * result + (isChange ? 1 : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (isDownload ? 1 : 0);
        return result;
    }
}
