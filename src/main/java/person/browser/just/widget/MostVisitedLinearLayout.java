/*
 * Holds an image view and a text view for one most-visited entry, looked up after inflation.
 * setMostVisitedData stores a HistoryCountData without changing either view.
 */
package person.browser.just.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import person.browser.just.R;
import person.browser.just.data.HistoryCountData;

public class MostVisitedLinearLayout extends RelativeLayout {
    private Context mContext;
    private ImageView mMostVisitedImageView;
    private TextView mMostVisitedTextView;
    private DisplayImageOptions mOptions;
    private HistoryCountData mMostVisitedData;
    /**
     * A view made from code gets no onFinishInflate call, so the child lookups in init run only
     * when init is called directly.
     */
    public MostVisitedLinearLayout(Context context) {
        super(context);
        mContext = context;
    }
    public MostVisitedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init(this);
    }

    public void init(View v) {
        // Both ids must be among this layout's children, or the fields stay null.
        mMostVisitedImageView = findViewById(R.id.most_visited_image);
        mMostVisitedTextView = findViewById(R.id.most_visited_text);
    }

    public void setMostVisitedData(HistoryCountData mostVisited) {
        // Only the reference is kept, and neither view is updated.
        mMostVisitedData = mostVisited;
    }

    private void initTextData() {
    }

    public void setListenr(OnClickListener listener) {
    }

    private class HotWordOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Toast.makeText(mContext, "Onclick", Toast.LENGTH_SHORT).show();
        }

    }
}
