/*
 * Shows the picture whose file path arrives in the "imgPath" extra. Tapping delete finishes with
 * result code 5 and the "mPosition" extra copied from the starting intent, which tells the caller
 * which item to remove.
 */
package com.raltetix.news.binzhourb.app;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raltetix.news.binzhourb.R;

// 查看大图，可删除该图片
public class ImageViewPagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_pager);
        ImageView image = findViewById(R.id.pager_image);
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath")));
        findViewById(R.id.pager_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // A missing "mPosition" extra becomes 0, which points the caller at the first
                // item.
                data.putExtra("mPosition", getIntent().getIntExtra("mPosition", 0));
                setResult(5, data);
                finish();
            }
        });
    }
}
