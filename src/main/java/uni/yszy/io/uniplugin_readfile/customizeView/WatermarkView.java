/*
 * Draws one or two text lines repeated diagonally across the view as a watermark. Settings come
 * from the single setters or from a JSON string passed to show(String). Both routes call init,
 * which rebuilds the bold, centered paint, measures the wider of the two strings and calls
 * initData to lay out one straight path per repetition. onLayout reruns initData once the size is
 * known, and onDraw writes both strings along every path, the second one below the first.
 */
package uni.yszy.io.uniplugin_readfile.customizeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import uni.yszy.io.uniplugin_readfile.util.TypeUtils;

public class WatermarkView extends View{

    private Paint mPaint;//绘制水印的画笔
    private float mAngle = 0.7853982F;//水印角度（弧度，45度）
    private boolean isShow = true;//显示水印
    private String mShowStr1 = "";//显示文字1
    private String mShowStr2 = "";//显示文字2
    /**
     * Field initializers run after the View constructor, so getResources is already usable by
     * sp2px here.
     */
    private float mTxtSize = sp2px(12.0F);//文字大小
    private int mTxtColor = Color.argb(255, 20, 7, 0);//文字颜色
    private int mVerSpacing = 200;//竖向文字间距
    private int mHorSpacing = 400;//横向文字间距
    private int mStrSpacing = 20;//两条字符串间距
    private int mVerPadding = 20;//竖向填充
    private int mHorPadding = 20;//横向填充

    /**
     * Set by init from the text bounds of both strings; the width fixes each path's length and the
     * height fixes the second line's offset.
     */
    private float mShowWidth = 0.0F;//字符串大的宽
    private float mShowHeight = 0.0F;//字符串大的高

    private List<Path> mAllPath = new ArrayList<>();//绘制路径列表

    public WatermarkView(Context context) {
        super(context);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        //重置画笔参数
        mPaint = new Paint();
        mPaint.setTextSize(mTxtSize);
        mPaint.setColor(mTxtColor);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);

        Rect rect1 = new Rect(0, 0, 0, 0);
        Rect rect2 = new Rect(0, 0, 0, 0);
        if (mShowStr1.length() > 0) mPaint.getTextBounds(mShowStr1, 0, mShowStr1.length(), rect1);
        if (mShowStr2.length() > 0) mPaint.getTextBounds(mShowStr2, 0, mShowStr2.length(), rect2);
        // An empty string keeps its zero rect, so only non-empty strings count toward the size.
        mShowWidth = Math.max(rect1.width(), rect2.width());
        mShowHeight = Math.max(rect1.height(), rect2.height());//取得宽高
        initData();
    }

    //初始化绘制路径Path
    private void initData() {
        mAllPath.clear();
        // With no text there are no paths, and onDraw then draws nothing.
        if (TextUtils.isEmpty(mShowStr1) && TextUtils.isEmpty(mShowStr2)) return;
        // Projecting the text width onto the angle makes each path as long as the widest string;
        // at 45° with a width of 100, both diff_x and diff_y are about 70.7.
        float diff_x = mShowWidth * (float) Math.cos(mAngle);
        float diff_y = mShowWidth * (float) Math.sin(mAngle);
        // Rows are filled left to right from the padding. With diff_x 70.7 each step adds 470.7,
        // so on a 1080 px view the paths start at 20, 490.7 and 961.4. The next value, 1432.1,
        // wraps to a new row 270.7 lower. Before layout the height is 0 and no paths are made.
        for (float hor = mHorPadding, ver = mVerPadding; ver < getHeight(); ) {
            if (hor > getWidth()) {
                hor = mHorPadding;
                ver += (diff_y + mVerSpacing);
            }
            Path path = new Path();
            path.moveTo(hor, ver);
            path.lineTo(hor + diff_x, ver + diff_y);
            mAllPath.add(path);
            hor += (diff_x + mHorSpacing);
        }
    }

    /**
     * sp转px工具
     */
    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isShow) {
            // Centered alignment puts each string at the middle of its path; the second call's
            // vertical offset shifts it below the first by the text height plus mStrSpacing.
            for (int i=0;i<mAllPath.size();i++) {
                canvas.drawTextOnPath(mShowStr1, mAllPath.get(i), 0, 0, mPaint);
                canvas.drawTextOnPath(mShowStr2, mAllPath.get(i), 0, mShowHeight + mStrSpacing, mPaint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Paths depend on getWidth and getHeight, which are only meaningful after layout, so they
        // are rebuilt here.
        initData();
    }

    //设置文字1
    public void setShowStr1(String str1) {
        this.mShowStr1 = str1;
        // Each setter rebuilds the paint and paths through show() and redraws.
        show();
    }

    //设置文字2
    public void setShowStr2(String str2) {
        this.mShowStr2 = str2;
        show();
    }

    //设置文字颜色
    public void setTxtColor(String txtColor) {
        this.mTxtColor = TypeUtils.getColor(txtColor, this.mTxtColor);
        show();
    }

    //设置文字大小
    public void setTxtSize(String txtSize) {
        // The number is read as sp, with 12 as the fallback, and converted to pixels.
        this.mTxtSize = sp2px(TypeUtils.getNumber(txtSize, 12f));
        show();
    }


    //显示，参数是JSON
    public void show(String json) {
        // Every field is overwritten from Setting, so values missing from the JSON reset to
        // Setting's defaults instead of keeping earlier setter values.
        Setting setting = new Setting(json);
        this.mShowStr1 = setting.mShowStr1;
        this.mShowStr2 = setting.mShowStr2;
        // Converts degrees to radians: 45 gives PI/(180/45) = PI/4.
        this.mAngle = (float) Math.PI / (180 / setting.mAngle);
        this.mTxtSize = sp2px(setting.mTxtSize);
        this.mTxtColor = setting.mTxtColor;
        this.isShow = setting.isShow;
        this.mVerSpacing = setting.mVerSpacing;
        this.mHorSpacing = setting.mHorSpacing;
        this.mStrSpacing = setting.mStrSpacing;
        this.mVerPadding = setting.mVerPadding;
        this.mHorPadding = setting.mHorPadding;
        init();
        invalidate();
    }

    //显示，用字段配置的参数
    public void show() {
        init();
        invalidate();
    }

    //水印参数配置类
    private class Setting{
        private float mAngle = 45f;//水印角度
        private boolean isShow = true;//显示水印
        private String mShowStr1 = "";//显示文字1
        private String mShowStr2 = "";//显示文字2
        private int mTxtColor = Color.argb(255, 20, 7, 0);//文字颜色
        private float mTxtSize = 12;//文字大小
        private int mVerSpacing = 200;//竖向文字间距
        private int mHorSpacing = 400;//横向文字间距
        private int mStrSpacing = 20;//两条字符串间距
        private int mVerPadding = 20;//竖向填充
        private int mHorPadding = 20;//横向填充
        //从JSON初始化
        Setting(String json){
            // Empty input keeps every default. Only text, subtext, textcolor and textsize are
            // read, and an empty string for the first three leaves the default in place.
            if (TextUtils.isEmpty(json)) return;
            JSONObject settingJSON = JSON.parseObject(json);
            if(!TextUtils.isEmpty(settingJSON.getString("text"))) mShowStr1 = settingJSON.getString("text");
            if(!TextUtils.isEmpty(settingJSON.getString("subtext"))) mShowStr2 = settingJSON.getString("subtext");
            if(!TextUtils.isEmpty(settingJSON.getString("textcolor"))) mTxtColor = TypeUtils.getColor(settingJSON.getString("textcolor"),mTxtColor);
            mTxtSize = TypeUtils.getNumber(settingJSON.getString("textsize"),mTxtSize);
        }
    }
}
