/*
 * Builds the document screen from three intent extras: an optional nav bar given as JSON, a
 * watermark string passed to WatermarkView, and a document path passed, together with the reader
 * view, to ReadDocView.isLoadingX5. The reader is created in code and inserted at index 0 of the
 * container so the watermark view declared in the layout draws above it. Pauses and resumes are
 * forwarded to the Anti_Utils singleton, and destroy stops the reader.
 */
package uni.yszy.io.uniplugin_readfile.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.TbsReaderView;

import uni.yszy.io.uniplugin_readfile.R;
import uni.yszy.io.uniplugin_readfile.ReadDocView;
import uni.yszy.io.uniplugin_readfile.customizeView.WatermarkView;
import uni.yszy.io.uniplugin_readfile.util.Anti_Utils;
import uni.yszy.io.uniplugin_readfile.util.TypeUtils;

/**
 * 文档展示页：头部、X5阅读组件和上面的水印
 */
public class DocDisplayActivity extends Activity {

    private TbsReaderView mTbsReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_display);

        // 头部布局，没有配置时不显示
        String navBar = getIntent().getStringExtra("navBar");
        View navBarView = findViewById(R.id.nav_bar);
        // An absent or empty extra hides the bar. Otherwise title, textcolor and bgcolor may each
        // be missing, and missing or unreadable colours fall back to black text on a white bar.
        if (TextUtils.isEmpty(navBar)) {
            navBarView.setVisibility(View.GONE);
        } else {
            JSONObject navBarJSON = JSON.parseObject(navBar);
            TextView title = findViewById(R.id.nav_title);
            TextView back = findViewById(R.id.nav_back);
            title.setText(navBarJSON.getString("title"));
            int textColor = TypeUtils.getColor(navBarJSON.getString("textcolor"), Color.BLACK);
            title.setTextColor(textColor);
            back.setTextColor(textColor);
            navBarView.setBackgroundColor(TypeUtils.getColor(navBarJSON.getString("bgcolor"), Color.WHITE));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // 阅读组件放在水印下面
        mTbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {

            }
        });
        ((ViewGroup) findViewById(R.id.doc_container)).addView(mTbsReaderView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((WatermarkView) findViewById(R.id.water_mark)).show(getIntent().getStringExtra("waterMark"));
        ReadDocView.isLoadingX5(this, mTbsReaderView, getIntent().getStringExtra("docPath"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Anti_Utils.getinstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Anti_Utils.getinstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DocumentViewsTest expects the container to show no document once the activity is
        // destroyed, which depends on this stop.
        mTbsReaderView.onStop();
    }
}
