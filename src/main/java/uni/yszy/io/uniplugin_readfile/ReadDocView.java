/*
 * Uni-app component that shows a local document in a TbsReaderView layered over a watermark. The
 * docPath property and the setPath JS method both go through isLoadingX5. That method waits for
 * the X5 core if it cannot load yet, then hands the file and its extension to the reader. The
 * watermark properties forward to WatermarkView. Both views are created in initComponentHostView
 * and the property setters dereference them, so the setters rely on the host view existing first.
 */
package uni.yszy.io.uniplugin_readfile;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.util.HashMap;

import uni.yszy.io.uniplugin_readfile.activity.X5LoadingDialog;
import uni.yszy.io.uniplugin_readfile.customizeView.WatermarkView;
import uni.yszy.io.uniplugin_readfile.util.FileUtils;
import uni.yszy.io.uniplugin_readfile.util.StringUtils;

public class ReadDocView extends UniComponent<RelativeLayout> {

    private TbsReaderView mTbsReaderView;
    private WatermarkView watermarkView;

    public ReadDocView(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        super(instance, parent, ref, basicComponentData);
    }

    public ReadDocView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Stops the reader after the base teardown. The null check covers a component destroyed
        // before its host view was built.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    /**
     * 文档路径
     *
     * @param docPath 文档路径
     */
    @UniComponentProp(name = "docPath")
    public void setDocPath(String docPath) {
        isLoadingX5(getContext(), mTbsReaderView, docPath);
    }

    @UniComponentProp(name = "waterMaskText")
    public void setWaterMaskText(String waterMaskText) {
        watermarkView.setShowStr1(waterMaskText);
    }

    @UniComponentProp(name = "waterMaskSubText")
    public void setWaterMaskSubText(String waterMaskSubText) {
        watermarkView.setShowStr2(waterMaskSubText);
    }

    @UniComponentProp(name = "waterMaskTextColor")
    public void setTxtColor(String color) {
        watermarkView.setTxtColor(color);
    }

    @UniComponentProp(name = "waterMaskTextSize")
    public void setTxtSize(String size) {
        watermarkView.setTxtSize(size);
    }

    /**
     * 文档路径
     *
     * @param path 文档路径
     */
    @UniJSMethod
    public void setPath(String path) {
        isLoadingX5(getContext(), mTbsReaderView, path);
    }


    /**
     * 检查X5是否加载，加载后在tbsReaderView中打开文档（DocDisplayActivity也用）
     */
    public static void isLoadingX5(Context context, TbsReaderView tbsReaderView, String path) {
        // When the core cannot load yet, a loading dialog stays up while the SDK is reset,
        // configured and initialized. The file then opens only from onViewInitFinished, whether or
        // not the X5 core ended up in use. Otherwise the file opens at once.
        if (!QbSdk.canLoadX5(context)) {
            final X5LoadingDialog dialog = new X5LoadingDialog(context);
            dialog.show();
            QbSdk.reset(context);
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);
            //允许非WiFi环境下载内核
            QbSdk.setDownloadWithoutWifi(true);
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean isX5Core) {
                    dialog.dismiss();
                    setTbsReaderViewPath(context, tbsReaderView, path);
                }

                @Override
                public void onCoreInitFinished() {
                }
            };
            QbSdk.initX5Environment(context, cb);
        } else {
            setTbsReaderViewPath(context, tbsReaderView, path);
        }
    }

    private static void setTbsReaderViewPath(Context context, TbsReaderView tbsReaderView, String localPath) {
        //判空处理。
        if (StringUtils.isEmpty(localPath) || !FileUtils.isFileExist(localPath)) {
            Toast.makeText(context, "\u6587\u6863\u4e0d\u5b58\u5728!", Toast.LENGTH_SHORT).show();
            Log.d("tbsView", "localPath=" + localPath);
        } else {
            // Reader temp directory under the external storage root. Failure to create it is only
            // logged, and the open still proceeds.
            String tbsCachePath = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
            File localFile = new File(tbsCachePath);
            if (!localFile.exists()) {
                Log.d("print", "\u51c6\u5907\u521b\u5efa/TbsReaderTemp\uff01\uff01");
                if (!localFile.mkdir())
                    Log.d("print", "\u521b\u5efa/TbsReaderTemp\u5931\u8d25\uff01\uff01\uff01\uff01\uff01");
            }
            //打开文件
            Bundle bundle = new Bundle();
            bundle.putString("filePath", new File(localPath).getPath());
            bundle.putString("tempPath", tbsCachePath);
            String fileType = getFileType(new File(localPath).getPath());

            // preOpen decides from the extension alone whether the reader supports the type, e.g.
            // "pdf" for "/sdcard/docs/report.pdf". Unsupported types get a toast instead of
            // openFile.
            boolean canOpen = tbsReaderView.preOpen(fileType, false);
            Log.i("tbs", "localPath=" + localPath);
            Log.i("tbs", "docType=" + fileType + "   result=" + canOpen);
            if (canOpen) {
                tbsReaderView.openFile(bundle);
            } else {
                Toast.makeText(context, "\u4e0d\u652f\u6301\u6d4f\u89c8\u7684\u7c7b\u578b!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取文件类型，用于X5只支持的  doc、pdf等等类型文件。
     */
    private static String getFileType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.d("print", "filePath---->null");
            return "";
        }
        Log.d("print", "filePath:" + filePath);
        // Takes the text after the last dot: "report.final.docx" gives "docx" and "README" gives
        // "". A path ending in a dot also gives "".
        int i = filePath.lastIndexOf('.');
        if (i <= -1) {
            Log.d("print", "i <= -1");
            return "";
        }
        Log.d("print", "filePath.substring(i + 1)------>" + filePath.substring(i + 1));
        return filePath.substring(i + 1);
    }

    @Override
    protected RelativeLayout initComponentHostView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);

        //1、添加水印
        watermarkView = new WatermarkView(context);
        watermarkView.show();
        layout.addView(watermarkView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        //2、添加阅读组件
        mTbsReaderView = new TbsReaderView(context, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {

            }
        });

        // 设置透明度
        mTbsReaderView.setAlpha(0.9f);
        // 添加到布局上
        layout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
