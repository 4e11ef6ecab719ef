/*
 * Numbers the sources of navigation entries; getValue gives the integer stored in the from
 * columns.
 */
package person.browser.just.data;

//导航数据来源(数据来源: 1推荐表,2添加,3官方定制表(文件定义)) 4表示收藏夹  5表示右下角
public enum NavFrom {
    RECOMMENEDLIST(1), ADD(2), CUSTOM(3), BOOKMARK(4), RIGHTPAGE(5);

    private int value;

    NavFrom(int v) {
        this.value = v;
    }

    public int getValue() {
        return value;
    }
}
