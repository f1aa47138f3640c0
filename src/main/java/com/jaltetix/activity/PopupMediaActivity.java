package com.jaltetix.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.R;

/**
 * A full-screen popup for one media item: a toolbar that closes it and, below, the view the
 * subclass makes for the item at {@link #mURL} (the {@code "imageUrl"} extra).
 */
public abstract class PopupMediaActivity extends AppCompatActivity {

    protected ViewGroup mContentView;
    protected String mURL;

    /** The view that shows {@link #mURL}; it goes into {@link #mContentView}. */
    public abstract View getContentView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_media_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        mContentView = findViewById(R.id.popup_content);
        mURL = getIntent().getStringExtra("imageUrl");
        mContentView.addView(getContentView());
    }
}
