/*
 * Bundles a context, a response parser, a request body and a flag for one server call.
 */
package com.rd.mbservice.info;

import android.content.Context;

import com.rd.mbservice.parser.BaseParser;

public class RequestVo {
    public Context context;
    public BaseParser jsonParser; //返回数据解析器
    public String requestSoap;
    /**
     * 是否显示网络提示框
     */
    public boolean isShowNoNetDialog = true;
}
