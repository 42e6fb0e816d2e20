/*
 * Shows a navigation bar with a back button above a paging viewer of five introduction images, and
 * reapplies the app's shared background whenever the screen resumes. onCreate inflates the layout,
 * sets up navigation, builds one ImageView per drawable through initImage into arrayViews, then
 * hands that list to fliper.
 */
package com.pelmefen.kevin.ledcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmefen.kevin.kview.ScrollFliperView;

import java.util.ArrayList;

public class OperateActivity extends BaseActivity{

    private ArrayList<ImageView> arrayViews;
    ScrollFliperView fliper = null;
    private LinearLayout layout = null;

    @Override
    protected void initNavigation() {
        super.initNavigation();
        title.setText(R.string.operate);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        leftBtn.setBackgroundResource(R.drawable.detail_navigation_back_item_click);
        // Back button simply finishes this activity.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operate_activity);

        layout = (LinearLayout) findViewById(R.id.parentLayout);
        this.initNavigation();
        fliper = (ScrollFliperView) findViewById(R.id.operateScrollFliper);
        arrayViews = new ArrayList<ImageView>();

        // The order of these calls sets the order of images in the list given to fliper.
        this.initImage(R.drawable.introduce01);
        this.initImage(R.drawable.introduce02);
        this.initImage(R.drawable.introduce03);
        this.initImage(R.drawable.introduce04);
        this.initImage(R.drawable.introduce05);

        fliper.setAdapter(arrayViews);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a background changed in the app while away shows up on return.
        if (layout.getBackground()!= null) {
            layout.setBackground(null);
        }
        layout.setBackground(app.getBackground());
    }

    private void initImage(int source) {
        ImageView image = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        // setPadding takes raw pixels, not density-independent units.
        image.setPadding(20, 20, 20, 20);
        image.setImageResource(source);
        // Requires arrayViews to already exist, so this only works after its creation in onCreate.
        arrayViews.add(image);
    }
}
