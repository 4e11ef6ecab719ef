/*
 * Pages hot-word groups in a ViewPager, showing one inner list per page in a HotWordLinearLayout.
 * With more than one group the count is Integer.MAX_VALUE, so swiping seems endless and positions
 * wrap by modulo. One group gives one page and none gives zero. Because a list's size is never
 * negative, getItemPosition always returns POSITION_NONE, so notifyDataSetChanged rebuilds every
 * page.
 */
package person.browser.just.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import person.browser.just.R;
import person.browser.just.common.LayoutInflaterUtils;
import person.browser.just.data.NetData.HotWordData;
import person.browser.just.widget.HotWordLinearLayout;

public class HotPaperAdapter extends PagerAdapter {


    private Context mContext;
    private ArrayList<ArrayList<HotWordData>> mHotWords;

    public HotPaperAdapter(Context context, ArrayList<ArrayList<HotWordData>> hotWords) {
        mHotWords = hotWords;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHotWords.size() > 1 ? Integer.MAX_VALUE : (mHotWords.isEmpty() ? 0 : 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return mHotWords.size() >= 0 ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HotWordLinearLayout childHotWord = null;
        if (mHotWords.size() <= 0) {
        } else {
            int page;
            if (mHotWords.size() == 2) {
                page = position % 3;
            } else {
                page = position % mHotWords.size();
            }
            childHotWord = (HotWordLinearLayout) LayoutInflaterUtils
                    .inflateView(mContext, R.layout.hot_word_layout);
            // Wraps the pager position to a group index. With 3 groups, position 7 shows group 1.
            page = position % mHotWords.size();
            childHotWord.setHotWordList(mHotWords.get(page));
            container.removeView(childHotWord);
            container.addView(childHotWord);
            childHotWord.setListenr(new HotWordOnClickListener());
        }
        return childHotWord;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view returned by instantiateItem is the page key, which is why isViewFromObject
        // compares identity.
        container.removeView((View) object);
    }

    private class HotWordOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every tap on a hot word only shows a short toast.
            Toast.makeText(mContext, "Onclick", Toast.LENGTH_SHORT).show();

        }
    }
}
