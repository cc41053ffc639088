/*
 * Gives page scripts five key/value stores: a static Bundle, a SharedPreferences file named
 * JS_CONFIG, two InnerFlashSharedPeference handles on the TALMEFEN_CONFIGURATION file opened with
 * different modes, and a PropertyContentProviderUtil store. The Bundle and the JS_CONFIG cache are
 * static, so every Parameters instance sees the same values. The two flash handles belong to each
 * instance and are opened lazily on first use. The plain add, remove and clear methods for the
 * flash stores only put changes on the handle's editor, and the matching commit method writes
 * them; the WithAutoCommit variants and the JS_CONFIG methods commit at once. destory drops or
 * closes every store and empties the static Bundle.
 */
package com.prisavo.wae.jsobject.DATA;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.prisavo.tools.data.PropertyContentProviderUtil;
import com.prisavo.tools.file.InnerFlashSharedPeference;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;

import java.util.Random;

public class Parameters extends WaePersistentJsObject {
    /**
     * Both flash handles use this one name; they differ only in the mode argument passed when
     * opening.
     */
    public static final String CONFIGURATION_FILE_NAME = "TALMEFEN_CONFIGURATION";
    /**
     * Process-wide store behind the add/get/remove/clear methods. Its values outlive any single
     * WebView object until clear, setBundle or destory runs.
     */
    private static Bundle params = new Bundle();

    private static final String SP_TAG = "JS_CONFIG";
    /**
     * Filled by getJsSharedPreferences on first use and reset to null in destory, so the next call
     * opens the file again.
     */
    private static SharedPreferences jsConfig_SP = null;
    private InnerFlashSharedPeference innerPrivateFlashSharedPeference = null;
    private InnerFlashSharedPeference innerSharedFlashSharedPeference = null;

    /**
     * Calls the static InnerFlashSharedPeference.close() at initialisation; the lazy getters below
     * open their own handles when they are first used.
     */
    @Override
    protected void init() {
        InnerFlashSharedPeference.close();
    }

    public Parameters() {
    }

    public Parameters(WaeWebView v) {
        super(v);
    }

    /**
     * Opens JS_CONFIG in private mode with the first context passed in. Later calls return the
     * cached object whatever context they are given.
     */
    private SharedPreferences getJsSharedPreferences(Context context) {
        if (jsConfig_SP == null) {
            jsConfig_SP = context.getSharedPreferences(SP_TAG, Context.MODE_PRIVATE);
        }
        return jsConfig_SP;
    }

    /**
     * Opens the configuration file with mode argument 1 on the first call and keeps that handle
     * for this instance.
     */
    private InnerFlashSharedPeference getInnerPrivateFlashSharedPeference() {
        if (innerPrivateFlashSharedPeference == null) {
            innerPrivateFlashSharedPeference = InnerFlashSharedPeference.getInnerFlashSharedPeference(this.view.activity, CONFIGURATION_FILE_NAME,
                    1);
        }
        return innerPrivateFlashSharedPeference;
    }

    /**
     * Uses the same file name as the private handle but with the world-readable and
     * world-writeable flags; the handle is cached per instance.
     */
    private InnerFlashSharedPeference getInnerSharedFlashSharedPeference() {
        if (innerSharedFlashSharedPeference == null) {
            // the world flags pick the shared area; its file is still kept private to this app
            innerSharedFlashSharedPeference = InnerFlashSharedPeference.getInnerFlashSharedPeference(this.view.activity, CONFIGURATION_FILE_NAME,
                    Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
        }
        return innerSharedFlashSharedPeference;
    }

    /**
     * Replaces the whole store rather than merging into it, so the Bundle passed in becomes the
     * live store itself.
     */
    public static void setBundle(Bundle bundle) {
        params = bundle;// reset
    }

    /**
     * Merges the entries in, overwriting any equal keys; a null bundle is ignored.
     */
    public static void addBundle(Bundle bundle) {
        if (bundle != null) {
            params.putAll(bundle);// add
        }
    }

    /**
     * Always returns true. A null content is stored as a key mapped to null, which get_static then
     * treats as absent.
     */
    public static boolean add_static(String key, String content) {
        params.putString(key, content);
        return true;
    }

    public static String get_static(String key) {
        return get_static(key, "");
    }

    /**
     * Turns any stored value into a String: Strings as they are, Integers by concatenation (42
     * becomes "42") and anything else through toString. A missing key or a stored null yields
     * defaultValue, which may itself be null.
     */
    public static String get_static(String key, String defaultValue) {
        Object o = defaultValue;
        Object temp = params.get(key);
        if (temp != null) {
            if (temp instanceof String) {
                o = temp;
            } else if (temp instanceof Integer) {
                o = temp + "";
            } else {
                o = temp.toString();
            }
        }
        return (String) o;
    }

    public static void remove_static(String key) {
        if (key != null) {
            params.remove(key);
        }
    }

    public static void clear_static() {
        params.clear();
    }

    public boolean add(String key, String content) {
        return add_static(key, content);
    }

    public String get(String key) {
        return get_static(key);
    }

    public String get(String key, String defaultValue) {
        return get_static(key, defaultValue);
    }

    public void remove(String key) {
        remove_static(key);
    }

    public void clear() {
        clear_static();
    }

    /**
     * Reads from JS_CONFIG, whose values persist across app restarts, unlike the Bundle store
     * above.
     */
    public String getPersistence(String key) {
        return getJsSharedPreferences(this.view.activity).getString(key, "");
    }

    public String getPersistence(String key, String defaultValue) {
        return getJsSharedPreferences(this.view.activity).getString(key, defaultValue);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded.
     */
    public void addPersistence(String key, String value) {
        getJsSharedPreferences(this.view.activity).edit().putString(key, value).commit();
    }

    public void removePersistence(String key) {
        getJsSharedPreferences(this.view.activity).edit().remove(key).commit();
    }

    public void clearPersistence() {
        getJsSharedPreferences(this.view.activity).edit().clear().commit();
    }

    /************************* inner flash private area( DATA ) start **************************/

    /**
     * 调用InnerFlashSharedPeference 进行APP 内部flash文件的Private级别的shared
     * Peferences存储。(记得commit) <br/>
     * 
     * @param key
     * @param value
     */
    public void addPrivateInnerFlashPersistence(String key, String value) {
        // Only puts the value on the handle's editor; commitPrivateInnerFlashPersistence is what
        // commits it.
        getInnerPrivateFlashSharedPeference().editor.putString(key, value);
    }

    /**
     * 调用InnerFlashSharedPeference 进行APP 内部flash文件的Private级别的shared
     * Peferences存储。自动提交 <br/>
     * 
     * @param key
     * @param value
     */
    public void addPrivateInnerFlashPersistenceWithAutoCommit(String key, String value) {
        getInnerPrivateFlashSharedPeference().editor.putString(key, value).commit();
    }

    /**
     * An absent key yields the empty string.
     */
    public String getPrivateInnerFlashPersistence(String key) {
        return getPrivateInnerFlashPersistence(key, "");
    }

    public String getPrivateInnerFlashPersistence(String key, String defaultValue) {
        return getInnerPrivateFlashSharedPeference().getString(key, defaultValue);
    }

    public void removePrivateInnerFlashPersistence(String key) {
        // Staged on the editor in the same way as add, so it also needs a commit.
        getInnerPrivateFlashSharedPeference().editor.remove(key);
    }

    public void clearPrivateInnerFlashPersistence() {
        getInnerPrivateFlashSharedPeference().editor.clear();
    }

    /**
     * Commits the puts, removes and clears staged through the cached handle's editor field,
     * whichever of the private methods made them.
     */
    public void commitPrivateInnerFlashPersistence() {
        getInnerPrivateFlashSharedPeference().editor.commit();
    }

    /************************* inner flash private area( end ) **************************/

    /************************* inner flash shared area( SHARED_DATA ) start **************************/

    /**
     * 重新打开当前APP的shared区存储（文件仍只有本APP可读写）
     */
    public void letSharedInnerFlashPersistenceCanbeWritedEveryone() {
        // Replaces the cached shared handle with one fetched again using the same flags as the
        // lazy getter.
        innerSharedFlashSharedPeference = InnerFlashSharedPeference.getInnerFlashSharedPeference(this.view.activity, CONFIGURATION_FILE_NAME,
                Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
    }

    /**
     * 调用InnerFlashSharedPeference 进行APP 内部flash文件的Shared级别的shared
     * Peferences存储。(记得commit) <br/>
     * 
     * @param key
     * @param value
     */
    public void addSharedInnerFlashPersistence(String key, String value) {
        Log.d("test", "key: " + key + " value : " + value);
        // Staged only; commitSharedInnerFlashPersistence writes it.
        getInnerSharedFlashSharedPeference().editor.putString(key, value);
    }

    public void addSharedInnerFlashPersistenceWithAutoCommit(String key, String value) {
        Log.d("test", "key: " + key + " value : " + value);
        getInnerSharedFlashSharedPeference().editor.putString(key, value).commit();
    }

    public String getSharedInnerFlashPersistence(String key) {
        return getSharedInnerFlashPersistence(key, "");
    }

    public String getSharedInnerFlashPersistence(String key, String defaultValue) {
        return getInnerSharedFlashSharedPeference().getString(key, defaultValue);
    }

    public void removeSharedInnerFlashPersistence(String key) {
        getInnerSharedFlashSharedPeference().editor.remove(key);
    }

    public void clearSharedInnerFlashPersistence() {
        getInnerSharedFlashSharedPeference().editor.clear();
    }

    /**
     * Commits the changes staged by the shared add, remove and clear methods on the current
     * handle.
     */
    public void commitSharedInnerFlashPersistence() {
        getInnerSharedFlashSharedPeference().editor.commit();
    }

    /************************* inner flash shared area( SHARED_DATA ) end **************************/

    /************************* content provider flash area( INNER_DATA ) start **************************/
    private PropertyContentProviderUtil getPropertyContentProviderUtil() {
        // 获取ContentProvider存储对象，
        PropertyContentProviderUtil propertyUtil = PropertyContentProviderUtil.getPropertyContentProviderUtil(this.view.activity);

        return propertyUtil;
    }

    /**
     * There is no staging step here: the value goes straight to the util's putString, and this
     * class has no commit call for it.
     */
    public void addContentProviderPersistenceWithAutoCommit(String key, String value) {
        Log.d("wae", "addContentProviderPersistenceWithAutoCommit key: " + key + " value : " + value);
        PropertyContentProviderUtil propertyUtil = getPropertyContentProviderUtil();
        propertyUtil.putString(key, value);

    }

    /**
     * Returns whatever the util gives for a missing key, unlike the overload below, which maps
     * that case to defaultValue.
     */
    public String getContentProviderPersistence(String key) {
        Log.d("wae", "getContentProviderPersistence key: " + key);
        PropertyContentProviderUtil propertyUtil = getPropertyContentProviderUtil();

        return propertyUtil.getString(key);
    }

    public String getContentProviderPersistence(String key, String defaultValue) {
        Log.d("wae", "getContentProviderPersistence key: " + key + " defaultValue : " + defaultValue);
        PropertyContentProviderUtil propertyUtil = getPropertyContentProviderUtil();
        String result = propertyUtil.getString(key);

        // Only a null result is replaced, so a stored empty string is returned as it is.
        return result == null ? defaultValue : result;
    }

    public void removeContentProviderPersistenceWithAutoCommit(String key) {
        Log.d("wae", "removeContentProviderPersistenceWithAutoCommit key: " + key);
        PropertyContentProviderUtil propertyUtil = getPropertyContentProviderUtil();

        propertyUtil.remove(key);
    }

    public void clearContentProviderPersistenceWithAutoCommit() {
        Log.d("wae", "clearContentProviderPersistenceWithAutoCommit ");
        PropertyContentProviderUtil propertyUtil = getPropertyContentProviderUtil();

        propertyUtil.clear();
    }

    /**
     * 多线程并发读写删除ContentProvider存储的压力测试，线程不会结束
     */
    public void testBaoli() {
        // The two passes of this loop start six threads in all. Each pass starts one writer, one
        // reader and one remover, which share that pass's Random and spin forever over keys URL0
        // to URL9999. For example, i = 42 writes key "URL42" with the value
        // "&&&&&&&&&&&&&Value:42".
        for (int ddd = 0; ddd < 2; ddd++) {

            final Random random = new Random();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    while (true) {
                        int i = random.nextInt(10000);
                        addContentProviderPersistenceWithAutoCommit("URL" + i, "&&&&&&&&&&&&&Value:" + i);
                        Log.d("db_1", "addContentProviderPersistenceWithAutoCommit:" + "URL" + i);
                    }

                }
            }).start();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    while (true) {
                        int i = random.nextInt(10000);
                        getContentProviderPersistence("URL" + i, "&&&&&&&&&&&&&Value:" + i);
                        Log.d("db_1", "getContentProviderPersistence: " + Thread.currentThread().getId());
                    }

                }
            }).start();

            new Thread(new Runnable() {

                @Override
                public void run() {

                    while (true) {
                        int i = random.nextInt(10000);
                        removeContentProviderPersistenceWithAutoCommit("URL" + i);
                        Log.d("db_1", "removeContentProviderPersistenceWithAutoCommit: " + Thread.currentThread().getId());
                    }

                }
            }).start();
        }

    }

    /************************* content provider flash area( INNER_DATA ) end **************************/

    @Override
    public void destory() {
        // Dropping the per-instance handles makes the lazy getters open new ones if this object is
        // used again.
        innerPrivateFlashSharedPeference = null;
        innerSharedFlashSharedPeference = null;
        InnerFlashSharedPeference.close();
        // This fetches the util from its factory and then closes it.
        getPropertyContentProviderUtil().close();
        // params is static, so clearing it also empties the store for every other Parameters
        // object.
        if (params != null) {
            params.clear();
        }

        // Nulling the cache makes the next persistence call open JS_CONFIG again.
        if (jsConfig_SP != null) {
            jsConfig_SP = null;
        }

        super.destory();
    }

}
