/*
 * Base for configuration readers that load one properties file from the app's assets when
 * constructed and return its entries as strings or ints. A subclass passes the asset file name to
 * the constructor. If reading fails, the error is only logged and the Properties object stays
 * empty, so later lookups return null or 0.
 */
package com.rd.mbservice.utils.config;

import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.log.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * @功能描述 : 配置信息基类<br />
 */
public abstract class PropertyConfig {

    private static LOG logger = LOG.getLogger(PropertyConfig.class);
    /** 配置名称 */
    protected String configName;

    private Properties properties = null;


    protected PropertyConfig(String fileName) {

        properties = new Properties();
        try {
            InputStream is = MyApplication.getInstance().getAssets().open(fileName);
            properties.load(is);
        }
        catch (IOException e) {
            logger.warn("加载配置文件(" + fileName + ")出错", e);
        }
    }

    

    public String getConfigName() {
        return configName;
    }

    /**
     * 功能描述 ：获取属性值<br />
     * 
     * @param key
     * @return
     */
    public String getValue(String key) {

        String value = properties.getProperty(key);
        // Every lookup is logged at debug level, including ones that find no key and log a null
        // value.
        logger.debug(key + "->" + value);
        return value;
    }

    /**
     * 功能描述 ：获取整数值<br />
     * 
     * @param key
     * @return
     */
    public int getInt(String key) {

        // A missing key, or text that fails to parse such as "12a", leaves the result at 0. The
        // caller therefore cannot tell it apart from a configured 0.
        String value = getValue(key);
        int intValue = 0;
        if (value != null) {
            try {
                intValue = Integer.parseInt(value);
            }
            catch (Exception e) {
                logger.debug("数字转化失败", e);
            }
        }
        logger.debug(key + "->" + intValue);
        return intValue;
    }

    /**
     * 功能描述 ：将属性的配置输出在LOG中。<br />
     * 
     * @param key
     */
    public void traceInfo(String key) {

        logger.info(key + "->" + properties.getProperty(key));
    }
}
