/*
 * Three outcomes reported to a listener: a saved file path, a return, or an exception.
 */
package uni.yszy.io.uniplugin_readfile.wps;

/**
 * WPS保存、关闭后的回调
 */
public interface WpsInterface {

    void onEditComplete(String filePath);

    void onBack();

    void onError(Exception e);
}
