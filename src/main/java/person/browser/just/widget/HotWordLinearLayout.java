/*
 * Fills six fixed slots, each a text view with a flag image, from a list of hot-word items. The
 * child views are looked up once after inflation. setHotWordList copies the given items into this
 * layout's own list, and initTextData then resets every slot and writes item i into slot i + 1,
 * showing its title and choosing a flag image from its hot and newest booleans. Only the first
 * slot's layout takes a click listener, through setListenr.
 */
package person.browser.just.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import person.browser.just.R;
import person.browser.just.data.NetData.HotWordData;

public class HotWordLinearLayout extends LinearLayout {
    private Context mContext;
    private ImageView mHotWordImage1;
    private ImageView mHotWordImage2;
    private ImageView mHotWordImage3;
    private ImageView mHotWordImage4;
    private ImageView mHotWordImage5;
    private ImageView mHotWordImage6;
    private TextView mHotWordTv1;
    private TextView mHotWordTv2;
    private TextView mHotWordTv3;
    private TextView mHotWordTv4;
    private TextView mHotWordTv5;
    private TextView mHotWordTv6;
    private LinearLayout mHotWordLayout1;

    /**
     * Holds this layout's own copy of the last list given. setHotWordList replaces its contents,
     * so later changes to the caller's list do not show here.
     */
    private ArrayList<HotWordData> mHotWordList;
    public HotWordLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation finishes, so these lookups cannot run in the
        // constructor.
        init(this);
    }

    public void init(View v) {
        mHotWordList = new ArrayList<HotWordData>();
        // initTextData uses all twelve views, so each of these ids must be found among the
        // inflated children.
        mHotWordTv1 = findViewById(R.id.hot_word1);
        mHotWordTv2 = findViewById(R.id.hot_word2);
        mHotWordTv3 = findViewById(R.id.hot_word3);
        mHotWordTv4 = findViewById(R.id.hot_word4);
        mHotWordTv5 = findViewById(R.id.hot_word5);
        mHotWordTv6 = findViewById(R.id.hot_word6);

        mHotWordLayout1 = findViewById(R.id.hot_word_layout1);

        mHotWordImage1 = findViewById(R.id.hot_word_image1);
        mHotWordImage2 = findViewById(R.id.hot_word_image2);
        mHotWordImage3 = findViewById(R.id.hot_word_image3);
        mHotWordImage4 = findViewById(R.id.hot_word_image4);
        mHotWordImage5 = findViewById(R.id.hot_word_image5);
        mHotWordImage6 = findViewById(R.id.hot_word_image6);

        // The list is new and empty here, so this call only leaves every slot empty, as inflated.
        initTextData();
    }

    public void setHotWordList(ArrayList<HotWordData> hotwordlist) {
        // Clearing before addAll replaces the contents rather than appending to them, and
        // initTextData then redraws every slot from the new items.
        mHotWordList.clear();
        mHotWordList.addAll(hotwordlist);
        initTextData();
    }

    private void initTextData() {
        // Every slot goes back to its inflated look first, hidden and without a flag, so a
        // shorter list keeps nothing of the earlier one.
        for (TextView word : new TextView[] {mHotWordTv1, mHotWordTv2, mHotWordTv3, mHotWordTv4, mHotWordTv5, mHotWordTv6}) {
            // INVISIBLE rather than GONE keeps each unused slot's space, so the layout does not
            // reflow. The old text stays on the view but is not shown.
            word.setVisibility(View.INVISIBLE);
        }
        for (ImageView flag : new ImageView[] {mHotWordImage1, mHotWordImage2, mHotWordImage3, mHotWordImage4, mHotWordImage5, mHotWordImage6}) {
            // Setting resource 0 removes the background, which clears any flag.
            flag.setBackgroundResource(0);
        }
        // An empty list returns early and leaves every slot empty.
        if (mHotWordList == null || mHotWordList.isEmpty()) {
            return ;
        }
        // Items past the sixth have no slot and are skipped.
        for (int i = 0; i < mHotWordList.size(); i++) {
            // Index i fills slot i + 1. With four items, slots 1 to 4 show and slots 5 and 6 stay
            // hidden.
            switch (i) {
            case 0: {
                mHotWordTv1.setText(mHotWordList.get(i).title);
                if (mHotWordList.get(i).hot) {
                    mHotWordImage1.setBackgroundResource(R.drawable.file_manager_apk);
                }

                // This is set after the hot image, so an item flagged both hot and newest shows
                // the newest image. An item with neither flag shows none.
                if (mHotWordList.get(i).newest) {
                    mHotWordImage1.setBackgroundResource(R.drawable.file_manager_image);
                }

                mHotWordTv1.setVisibility(View.VISIBLE);
                break;
            }
            // The cases for slots 2 to 6 repeat the first case's steps on their own views.
            case 1: {
                mHotWordTv2.setText(mHotWordList.get(i).title);
                if (mHotWordList.get(i).hot) {
                    mHotWordImage2.setBackgroundResource(R.drawable.file_manager_apk);
                }

                if (mHotWordList.get(i).newest) {
                    mHotWordImage2.setBackgroundResource(R.drawable.file_manager_image);
                }

                mHotWordTv2.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                mHotWordTv3.setText(mHotWordList.get(i).title);
                if (mHotWordList.get(i).hot) {
                    mHotWordImage3.setBackgroundResource(R.drawable.file_manager_apk);
                }

                if (mHotWordList.get(i).newest) {
                    mHotWordImage3.setBackgroundResource(R.drawable.file_manager_image);
                }

                mHotWordTv3.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                mHotWordTv4.setText(mHotWordList.get(i).title);
                if (mHotWordList.get(i).hot) {
                    mHotWordImage4.setBackgroundResource(R.drawable.file_manager_apk);
                }

                if (mHotWordList.get(i).newest) {
                    mHotWordImage4.setBackgroundResource(R.drawable.file_manager_image);
                }

                mHotWordTv4.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                mHotWordTv5.setText(mHotWordList.get(i).title);
                if (mHotWordList.get(i).hot) {
                    mHotWordImage5.setBackgroundResource(R.drawable.file_manager_apk);
                }

                if (mHotWordList.get(i).newest) {
                    mHotWordImage5.setBackgroundResource(R.drawable.file_manager_image);
                }

                mHotWordTv5.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                mHotWordTv6.setText(mHotWordList.get(i).title);
                if (mHotWordList.get(i).hot) {
                    mHotWordImage6.setBackgroundResource(R.drawable.file_manager_apk);
                }

                if (mHotWordList.get(i).newest) {
                    mHotWordImage6.setBackgroundResource(R.drawable.file_manager_image);
                }

                mHotWordTv6.setVisibility(View.VISIBLE);
                break;
            }
            }
        }
    }

    public void setListenr(OnClickListener listener) {
        // Only the first slot becomes clickable here; the other five slots get no listener.
        mHotWordLayout1.setOnClickListener(listener);
    }

    private class HotWordOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Toast.makeText(mContext, "Onclick", Toast.LENGTH_SHORT).show();
        }

    }
}
