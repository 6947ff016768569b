// Stand-in for the X5 engine's document reader: it opens the types X5 reads and shows the opened
// file plainly, by its name.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    /**
     * Ignores callback, which the X5 reader calls with actions.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public boolean preOpen(String fileType, boolean isTemp) {
        return Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt").contains(fileType.toLowerCase());
    }

    public void openFile(Bundle bundle) {
        removeAllViews();
        TextView name = new TextView(getContext());
        name.setText(new File(bundle.getString("filePath")).getName());
        addView(name);
    }

    public void onStop() {
        removeAllViews();
    }
}
