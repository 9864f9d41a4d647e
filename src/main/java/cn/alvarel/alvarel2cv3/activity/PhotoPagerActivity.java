/*
 * Shows a swipeable full-screen gallery of images with a "current / total" indicator. setupViews
 * takes the image list and start page either from the "files" and "position" extras or from a
 * k12toc link's query, and stores them in the files and position fields. SamplePagerAdapter reads
 * files to build one PhotoView per page. The page-change listener rewrites the indicator from the
 * adapter count. The view fields must be bound before setupViews runs.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.BaseActivity;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.widget.HackyViewPager;
import cn.alvarel.alvarel2cv3.widget.PhotoView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 图片浏览
 */
@EActivity(R.layout.activity_photoview)
public class PhotoPagerActivity extends BaseActivity {

    /**
     * Image entries, one per page; the extras branch replaces this list, while the link branch
     * appends to it.
     */
    private ArrayList<String> files = new ArrayList<>();

    @ViewById(R.id.photo_view_pager)
    HackyViewPager photoViewPager;
    @ViewById(R.id.indicator)
    TextView indicator;

    /**
     * Zero-based index of the page shown first.
     */
    private int position;

    @AfterViews
    void setupViews() {
        String scheme = getIntent().getScheme();
        String urlString = getIntent().getDataString();
        // Without both a scheme and a data string, the page list comes from extras, as
        // PhotoPickerActivity's preview sends them; the start page defaults to 0.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(urlString)) {
            files = getIntent().getStringArrayListExtra("files");
            position = getIntent().getIntExtra("position", 0);
        } else {
            // Any other scheme leaves the list empty, so the pager shows no pages.
            if (scheme.equals("k12toc")) {
                // The query holds the file entries separated by '&', followed by the 1-based start position
                Uri uris = getIntent().getData();
                String files = uris.getQuery();
                // Example: query "a.jpg&b.jpg&2" gives files [a.jpg, b.jpg] and position 1. A link
                // with no query, or whose last entry is not an integer, shows no pages.
                if (files != null) {
                    List<String> filesArray = Arrays.asList(files.split("&"));
                    try {
                        position = Integer.parseInt(filesArray.get(filesArray.size()-1)) - 1;
                        for (int i = 0; i < filesArray.size() - 1; i++) {
                            this.files.add(filesArray.get(i));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        photoViewPager.setAdapter(new SamplePagerAdapter());
        // The indicator starts at 1 of the count. The listener below is attached before
        // setCurrentItem, so a jump to a start page other than 0 updates the text through
        // onPageSelected.
        String text = getString(R.string.viewpager_indicator, 1, photoViewPager.getAdapter().getCount());
        indicator.setText(text);
        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // onPageSelected gets a zero-based index, hence position + 1; e.g. the third of
                // five pages shows 3 and 5.
                String text = getString(R.string.viewpager_indicator, position + 1, photoViewPager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        photoViewPager.setCurrentItem(position);
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(PhotoPagerActivity.this);
            if (TextUtils.isEmpty(files.get(position))){
                photoView.setImageUri("http://error");
            }else{
                photoView.setImageUri(Utils.getImageUrl(container.getContext(), files.get(position)));
            }
            // The page view is added to the container and returned as its own key object, which
            // isViewFromObject and destroyItem rely on.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
