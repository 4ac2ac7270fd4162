package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;

import com.alexvasilkov.gestures.animation.ViewPosition;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.lot.R;

/**
 * Shows one image full screen, zoomable. It grows out of the thumbnail whose position arrives as
 * "pos" (ViewPosition.pack()) and shrinks back into it on back or tap.
 */
public class FullImageActivity extends BaseActivity {

    private GestureImageView imageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_image;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageView = findViewById(R.id.giv_full_image);
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        // The thumbnail's size stands in for the image's until it is loaded, so the enter
        // animation has a shape to start from.
        if (width > 0 && height > 0) {
            imageView.getController().getSettings().setImage(width, height);
        }
        imageView.getController().getSettings().setMaxZoom(4f);
        Glide.with(this).load(getIntent().getStringExtra("imageUrl")).into(imageView);
        imageView.getPositionAnimator().addPositionUpdateListener((position, isLeaving) -> {
            if (isLeaving && position == 0f) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        imageView.setOnClickListener(v -> onBackPressed());
        String pos = getIntent().getStringExtra("pos");
        if (pos != null) {
            imageView.getPositionAnimator().enter(ViewPosition.unpack(pos), savedInstanceState == null);
        } else {
            imageView.getPositionAnimator().enter(savedInstanceState == null);
        }
    }

    @Override
    public void onBackPressed() {
        if (!imageView.getPositionAnimator().isLeaving()) {
            imageView.getPositionAnimator().exit(true);
        }
    }
}
