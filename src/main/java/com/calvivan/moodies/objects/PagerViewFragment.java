/*
 * Shows one mood as a page: onCreate copies the meta group, primary and secondary strings out of
 * the fragment arguments, and onCreateView uses them to fill three title views and five face
 * images. The meta group's position in the meta_groups resource array picks the face drawable from
 * meta_group_images. On a tap of the first face, the same position picks the English name from
 * engArray, so all three arrays must list groups in the same order. The faces then grow, move and
 * fade in together with different targets and timings. onCreate must run first, because
 * onCreateView and the click handler read the strings it stores.
 */
package com.calvivan.moodies.objects;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivan.moodies.MoodiesConstants;
import com.calvivan.moodies.R;

import java.util.Arrays;
import java.util.List;

public class PagerViewFragment extends Fragment {
    private String[] mMetaGroupsCodes;
    private String[] mMetaGroupsStrings;
    private List<String> mMetaGroupsList;
    private TypedArray mImageRes;
    private String mMoodMeta;
    private String mMoodPrimary;
    private String mMoodSeconadry;
    /**
     * Indexed by the same position as the meta_groups resource array; the click handler needs that
     * array to have no more than these 21 entries.
     */
    private String[] engArray =  {"admiration","anger", "anxiety", "belief", "creativity","desire", "disliking", "unhappiness", "dominance","egoism", "excitement","friendliness","happiness", "hope","hostility","inferiority","loneliness", "love", "motivation", "self esteem", "self control"};
    int mCurrentPage;
    String TAG = "PagerViewFragment";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; the reads below dereference the
        // bundle directly.
        Bundle data = getArguments();

        mMoodMeta = data.getString(MoodiesConstants.MOOD_META, null);
        mMoodPrimary = data.getString(MoodiesConstants.MOOD_PRIMARY, null);
        mMoodSeconadry = data.getString(MoodiesConstants.MOOD_SECONDARY, null);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.page_viewer_fragment, container, false);
        mMetaGroupsCodes = v.getResources().getStringArray(R.array.meta_groups);
        mMetaGroupsStrings = v.getResources().getStringArray(R.array.meta_groups_strings);
        // Obtained on each view creation and recycled a few steps later, so it is readable only
        // until the icon lookup below.
        mImageRes = v.getResources().obtainTypedArray(R.array.meta_group_images);

        // Wraps the codes array as a list so indexOf can find a meta group's position.
        mMetaGroupsList = Arrays.asList(mMetaGroupsCodes);

        TextView metaTitleTxtView = (TextView) v.findViewById(R.id.metaTitleTxtView);
        TextView primaryTitleTxtView = (TextView) v.findViewById(R.id.primaryTitleTxtView);
        TextView secondaryTitleTxtView = (TextView) v.findViewById(R.id.secondaryTitleTxtView);

        ImageView face1 = (ImageView) v.findViewById(R.id.face_image1);
        ImageView face2 = (ImageView) v.findViewById(R.id.face_image2);
        ImageView face3 = (ImageView) v.findViewById(R.id.face_image3);
        ImageView face4 = (ImageView) v.findViewById(R.id.face_image4);
        ImageView face5 = (ImageView) v.findViewById(R.id.face_image5);

        //********************************************* POP UP
        face1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the index up again at tap time; a meta group missing from the array gives
                // -1 and the tap does nothing.
                int metaIndex = getIndexOf(mMoodMeta);
                if (metaIndex < 0) {
                    return;
                }
                Toast.makeText(getActivity(),engArray[metaIndex], Toast.LENGTH_SHORT).show();
            }
        });
        int index = getIndexOf(mMoodMeta);

        Drawable metaGroupIcon = getMetaGroupIcon(index);
        // Once recycled, the TypedArray must not be read again, so getMetaGroupIcon is usable only
        // before this point in each onCreateView.
        mImageRes.recycle();
        // A null icon, from an unknown meta group, leaves the faces with the images the layout
        // gives them.
        if (null != metaGroupIcon){
            face1.setImageDrawable(metaGroupIcon);
            face2.setImageDrawable(metaGroupIcon);
            face3.setImageDrawable(metaGroupIcon);
            face4.setImageDrawable(metaGroupIcon);
            face5.setImageDrawable(metaGroupIcon);
        }



        // Each face starts invisible at zero scale and animates to its own offset, size and
        // opacity: face1 ends near its place at full size and opacity. The others move by a
        // fraction of their size and end smaller and fainter, over 500 to 800 ms.
        face1.startAnimation(animation(0.0f, 0.03f, 1.0f, 1f, 400));
        face2.startAnimation(animation(-0.4F, -0.05f, 0.15f, 0.2f, 700));
        face3.startAnimation(animation(0.6F, -0.05f, 0.43f, 0.6f, 800));
        face4.startAnimation(animation(0.8F, 0.6f, 0.29f, 0.4f, 500));
        face5.startAnimation(animation(-0.5F, 0.4f, 0.29f, 0.4f, 600));

        metaTitleTxtView.setText(mMoodMeta);
        primaryTitleTxtView.setText(mMoodPrimary);
        secondaryTitleTxtView.setText(mMoodSeconadry);

        return v;
    }
    private Animation animation(float translationXTo, float translationYTo, float scaleTo, float alphaTo, long duration){
        // With false, each child animation keeps its own interpolator instead of sharing the
        // set's.
        AnimationSet setAnimation = new AnimationSet(false);

        // Offsets are fractions of the view's own size, so face2's -0.4 moves it left by 40% of
        // its width.
        Animation translateAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, translationXTo,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, translationYTo);
        setAnimation.addAnimation( translateAnim);

        // This form of ScaleAnimation pivots at the view's top-left corner, so the face grows out
        // from that corner starting at zero size.
        Animation scaleAnimation = new ScaleAnimation(
                0f, scaleTo,
                0f, scaleTo);
        setAnimation.addAnimation(scaleAnimation);

        Animation alphaAnimation = new AlphaAnimation(0.0f, alphaTo);
        setAnimation.addAnimation(alphaAnimation);

        setAnimation.setDuration(duration);
        // Fill after holds the end offset, size and opacity once the animation ends; fill before
        // applies the zero scale and alpha before it starts.
        setAnimation.setFillAfter(true);
        setAnimation.setFillEnabled(true);
        setAnimation.setFillBefore(true);

        return setAnimation;
    }
    private Drawable getMetaGroupIcon(int indexOf) {
        // A negative index from getIndexOf means no icon; otherwise mImageRes must not yet be
        // recycled.
        return indexOf < 0 ? null : mImageRes.getDrawable(indexOf);
    }

    private int getIndexOf(String metaGroup) {
        // Returns -1 when the meta group is not in meta_groups, which both callers treat as
        // unknown.
        int indexOf = mMetaGroupsList.indexOf(metaGroup);
        if (indexOf < 0){
            Log.d(TAG, "#### metaGroup not exist : " +metaGroup);
        }
        return indexOf;
    }

}
