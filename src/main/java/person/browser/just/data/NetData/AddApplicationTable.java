/*
 * Maps application entries to the ADD_APPLICATION_TABLE table through ORMLite, and offers static
 * helpers to add, look up by name, list and delete rows. Each helper gets a DAO keyed by the
 * String id from the application's database helper, then runs one ORMLite operation on it. add
 * copies a SiteEntranceNewData into a new row and saves it through createApplictionNavData. Every
 * DAO call is wrapped in a catch for SQLException. Most helpers print the trace and carry on,
 * while queryForAll returns null without printing.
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

@DatabaseTable(tableName = AddApplicationTable.TABLE_NAME)
public class AddApplicationTable {
    public static final String TABLE_NAME = "ADD_APPLICATION_TABLE";


    /**
     * The column name comes from the NAME constant, so queryByName's where clause always filters
     * this same column.
     */
    @DatabaseField(columnName = AddApplicationTable.NAME)
    public String Name;
    @DatabaseField(columnName = "DisplayUrl")//显示的时候使用
    public String DisplayUrl;
    @DatabaseField(columnName = AddApplicationTable.HREF)
    public String Href;
    @DatabaseField(columnName = "IconUrl")
    public String IconUrl;
    @DatabaseField(columnName = AddApplicationTable.DATE)
    public String Date;
    @DatabaseField(columnName = "Discription")
    public String Discription;
    /**
     * This is the primary key. Each new instance draws its value from UUIDUtil.getGid(), and
     * createOrUpdate and delete pick the row by this value alone.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id = UUIDUtil.getGid();
    /**
     * Defaults to NavFrom.ADD's value. deleteAllFromRecommend removes only rows holding exactly
     * that value.
     */
    @DatabaseField(columnName = AddApplicationTable.FROM)

    public int from = NavFrom.ADD.getValue();
    @DatabaseField(columnName = "isAdded")
    public boolean isAdded = false;

    @DatabaseField(columnName = AddApplicationTable.INDEX)
    public int index = 0;


    /**
     * These column name constants are shared by the field annotations and the query builders.
     * Changing one renames the column and every query that filters by it.
     */
    public static final String HREF = "Href";
    public static final String FROM = "from";
    public static final String NAME = "Name";
    public static final String DATE = "Date";
    public static final String INDEX = "index";

    /**
     * Copies the display fields, origin, added flag and index from a SiteEntranceNewData into a
     * fresh row and saves it. The source's id, Date and visibility flags are not copied, so the
     * row keeps its own generated id and a null Date.
     */
    public static void add(SiteEntranceNewData data) {
        AddApplicationTable applicationEffectData = new AddApplicationTable();
        applicationEffectData.DisplayUrl = data.IconUrl;
        applicationEffectData.IconUrl = data.IconUrl;
        applicationEffectData.Href = data.Href;
        applicationEffectData.Name = data.Name;
        applicationEffectData.Discription = data.discription;
        applicationEffectData.from = data.from;
        applicationEffectData.isAdded = data.isAdd;
        applicationEffectData.index = data.index;


        applicationEffectData.createApplictionNavData();

    }

    public void createApplictionNavData() {
        Dao<AddApplicationTable, String> applicationEffectDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(AddApplicationTable.class);
        try {
            // createOrUpdate inserts when no row has this id and otherwise overwrites every mapped
            // column of that row. On SQLException the trace is printed and the method returns the
            // same way as on success.
            applicationEffectDaoOpe.createOrUpdate(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static AddApplicationTable queryByName(String name) {
        // Stays null when no row matches and also when the query throws, so a null result covers
        // both cases.
        AddApplicationTable keyInfo = null;
        Dao<AddApplicationTable, String> applicationEffectDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(AddApplicationTable.class);

        try {
            QueryBuilder<AddApplicationTable, String> queryBuilder = applicationEffectDaoOpe.queryBuilder();
            queryBuilder.where().eq(NAME, name);
            // When several rows share the name, queryForFirst keeps only the first one returned.
            // No orderBy is set, so which row that is is not fixed.
            keyInfo = applicationEffectDaoOpe.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return keyInfo;
    }


    /**
     * ORMLite deletes by the object's id column. The argument therefore needs the id of a stored
     * row, and its other fields play no part.
     */
    public static void DeleteAddApplictionTableData(AddApplicationTable applicationEffectData) {
        Dao<AddApplicationTable, String> applicationEffectDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(AddApplicationTable.class);
        try {
            applicationEffectDaoOpe.delete(applicationEffectData);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static List<AddApplicationTable> queryForAll() {

        Dao<AddApplicationTable, String> applicationEffectDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(AddApplicationTable.class);

        try {
            // Rows come back in no set order. On SQLException this returns null instead of an
            // empty list, so callers must null-check.
            return applicationEffectDaoOpe.queryForAll();
        } catch (SQLException e) {
            return null;
        }
    }

    public static void deleteAllFromRecommend() {
        Dao<AddApplicationTable, String> applicationEffectDaoOpe = MyApplication.mApplication.getDatabaseHelper().getDao(AddApplicationTable.class);

        try {
            QueryBuilder<AddApplicationTable, String> queryBuilder = applicationEffectDaoOpe.queryBuilder();
            // Matches rows whose from column equals NavFrom.ADD's value, which is also the default
            // for rows built in this class.
            queryBuilder.where().eq(FROM, NavFrom.ADD.getValue());
            // The matching rows are loaded first and then deleted as one collection, each by its
            // id.
            List<AddApplicationTable> rows = queryBuilder.query();
            applicationEffectDaoOpe.delete(rows);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
