package com.evnotix.selene.model;

import com.evnotix.selene.wxapi.WeixinPayInfo;

/**
 * The order data for the chosen pay type.
 */
public class PayResultInfo {
    private String alipay_order_info;
    private WeixinPayInfo wx_prepay_order;

    public String getAlipay_order_info() {
        return alipay_order_info;
    }

    public WeixinPayInfo getWx_prepay_order() {
        return wx_prepay_order;
    }
}
