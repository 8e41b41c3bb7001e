/*
 * Reads the v8.properties asset through one lazily created instance and defines the key names for
 * the CA base URL, the general base URL and the APK environment code. Callers pass these names to
 * getValue or getInt.
 */
package com.rd.mbservice.utils.config;

/**
 * @功能描述 : v8配置文件<br />
 */
public class V8ConfigFile extends PropertyConfig {

    private static volatile V8ConfigFile instance = null;

    private static final String FILE_NAME = "v8.properties";

    protected V8ConfigFile() {

        super(FILE_NAME);
    }

    /**
     * 功能描述 ：获取配置实例<br />
     * 
     * @return
     */
    public static V8ConfigFile getInstance() {

        // The field is volatile, so a thread passing the first check without the lock sees a fully
        // constructed instance.
        if (instance == null) {
            synchronized (V8ConfigFile.class) {
                if (instance == null) {
                    instance = new V8ConfigFile();
                }
            }
        }
        return instance;
    }

    /**
     * CA接口的基础路径
     */
    public static final String CA_URL = "caUrl";
    
    
    /**
     * 接口的基础路径
     */
    public static final String BASE_URL = "baseUrl";
    
    /**
     * APK环境标识
     */
    public static final String APK_CODE = "apkCode";

}
